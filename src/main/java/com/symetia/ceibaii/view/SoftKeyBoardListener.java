/*
 * Detects the soft keyboard showing or hiding by comparing the activity decor view's visible frame
 * height on every global layout pass. The first pass only records a baseline; a later drop of more
 * than 200 px reports keyBoardShow, and a rise of more than 200 px reports keyBoardHide, each with
 * the difference as the height. The baseline moves only on those two events, so smaller changes
 * are ignored and measured against the old baseline.
 */
package com.symetia.ceibaii.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

public class SoftKeyBoardListener {

    //利用当前根布局的可见高度rootViewVisibleHeight与根布局初始高度rootViewVisibleHeight，来判断软件盘的隐藏与显示状态
    private int rootViewVisibleHeight;//纪录根视图的显示高度
    private OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;
    private final View rootView;

    private SoftKeyBoardListener(Activity activity) {
        //获取Activity的根视图
        rootView = activity.getWindow().getDecorView();

        //监听视图树中全局布局发生改变或者视图树中的某个视图的可视状态发生改变
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            //获取当前根视图在屏幕上显示的大小
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int visibleHeight = r.height();
            // Example: baseline 1800 and a visible height of 1000 gives keyBoardShow(800) and a
            // new baseline of 1000.
            if (rootViewVisibleHeight == 0) {
                rootViewVisibleHeight = visibleHeight;
                return;
            }
            //根视图显示高度没有变化，可以看作软键盘的显示或隐藏状态没有改变
            if (rootViewVisibleHeight == visibleHeight) {
                return;
            }
            //根视图显示高度变小超过200，可以看作软键盘显示了
            if (rootViewVisibleHeight - visibleHeight > 200) {
                if (onSoftKeyBoardChangeListener != null) {
                    onSoftKeyBoardChangeListener.keyBoardShow(rootViewVisibleHeight - visibleHeight);
                }
                rootViewVisibleHeight = visibleHeight;
                return;
            }
            //根视图显示高度变大超过200，可以看作软键盘隐藏了
            if (visibleHeight - rootViewVisibleHeight > 200) {
                if (onSoftKeyBoardChangeListener != null) {
                    onSoftKeyBoardChangeListener.keyBoardHide(visibleHeight - rootViewVisibleHeight);
                }
                rootViewVisibleHeight = visibleHeight;
            }
        });
    }

    private void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
        this.onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener;
    }

    /**
     * Each call builds a new instance with its own layout listener on the decor view, and nothing
     * here removes it.
     */
    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener){
        SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener(activity);
        softKeyBoardListener.setOnSoftKeyBoardChangeListener(onSoftKeyBoardChangeListener);
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);
        void keyBoardHide(int height);
    }

}
