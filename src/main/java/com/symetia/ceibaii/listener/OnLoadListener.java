package com.symetia.ceibaii.listener;

/**
 * Lets a fragment ask its host to show or hide a progress dialog.
 */
public interface OnLoadListener {
    /**
     * show progress Dialog
     */
    void showFragmentProgressBarDialog();

    /**
     * dismiss progress Dialog
     */
    void dismissFragmentProgressBarDialog();
}
