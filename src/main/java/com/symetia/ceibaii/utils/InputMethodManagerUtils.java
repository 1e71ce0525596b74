/*
 * Hides or shows the soft keyboard through InputMethodManager. The EditText variant of
 * openInputMethod focuses the field, requests the keyboard 300 ms later on a Timer thread, then
 * moves the cursor to the end on the UI thread. The other open variant toggles the keyboard
 * without a target view.
 */
package com.symetia.ceibaii.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @description: 用于打开与关闭软键盘
 */
public class InputMethodManagerUtils {
    /**
     * //关闭输入法
     */
    public static void closeInputMethod(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Returns without effect when the service is unavailable.
        if (inputMethodManager == null) {
            return;
        }
        inputMethodManager.isActive();
        // Uses the view's window token, so the view must be attached to a window; HIDE_NOT_ALWAYS
        // does not hide a keyboard shown with SHOW_FORCED.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * //打开输入法
     */
    public static void openInputMethod(Context context,EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        // The delay lets the focus request settle before the keyboard is shown; each call creates
        // its own Timer thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // showSoftInput runs on the Timer thread, while the cursor move is posted to the
                // view so it runs on the UI thread.
                imm.showSoftInput(editText, 0);
                // move the cursor to the end of the text
                editText.post(() -> editText.setSelection(editText.getText().length()));
            }
        }, 300);
    }

    public static void openInputMethod(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        // Toggles, so it shows the keyboard when hidden and hides it when shown.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
