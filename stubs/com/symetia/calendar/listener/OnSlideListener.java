// Stand-in for the maker's com.symetia.calendar month view (served nowhere), written from its callers.
package com.symetia.calendar.listener;

/** Horizontal swipes over the month view; the caller changes the month. */
public interface OnSlideListener {
    /** Finger moved right to left. */
    void onLeftSlideListener();

    /** Finger moved left to right. */
    void onRigthSlideListener();
}
