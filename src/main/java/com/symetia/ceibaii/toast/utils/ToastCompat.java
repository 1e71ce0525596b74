/*
 * Wraps one Toast and forwards view, gravity and show calls to it. On API 25 only, makeText uses
 * reflection to reach the Handler inside the toast's private mTN object. It swaps in a Handler on
 * the same Looper whose handleMessage delegates to the original, so messages are handled as
 * before, only inside a try. If the private fields cannot be reached, the toast keeps its own
 * handler and the failure is just logged.
 */
package com.symetia.ceibaii.toast.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.symetia.ceibaii.utils.LogUtils;

import java.lang.reflect.Field;

/**
 * A Toast that survives the window-token failure of Android 7.1: there the toast's internal
 * handler throws BadTokenException when the toast shows after its token has gone. On 7.1 that
 * handler is wrapped so the exception is caught and handed to the BadTokenListener; elsewhere the
 * toast is used as it is.
 */
public class ToastCompat {

    private final Toast mToast;

    /**
     * Read when the exception is caught, not when the handler is swapped, so it may be set after
     * makeText.
     */
    private BadTokenListener mBadTokenListener;

    private ToastCompat(Toast toast) {
        mToast = toast;
    }

    public static ToastCompat makeText(Context context, CharSequence text, int duration) {
        ToastCompat toastCompat = new ToastCompat(Toast.makeText(context, text, duration));
        // N_MR1 is API 25; every other version skips the reflection.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            toastCompat.wrapHandler();
        }
        return toastCompat;
    }

    public ToastCompat setBadTokenListener(BadTokenListener listener) {
        mBadTokenListener = listener;
        return this;
    }

    public void setView(View view) {
        mToast.setView(view);
    }

    public View getView() {
        return mToast.getView();
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        mToast.setGravity(gravity, xOffset, yOffset);
    }

    public void show() {
        mToast.show();
    }

    private void wrapHandler() {
        try {
            Field tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            Object tn = tnField.get(mToast);
            Field handlerField = tn.getClass().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
            Handler origin = (Handler) handlerField.get(tn);
            // Shares the original's Looper, so messages still run on the thread that owns the
            // toast.
            handlerField.set(tn, new Handler(origin.getLooper()) {
                @Override
                public void dispatchMessage(@NonNull Message msg) {
                    try {
                        // super.dispatchMessage calls the overridden handleMessage below, which
                        // forwards to origin, so the original handling runs inside this try.
                        super.dispatchMessage(msg);
                    } catch (WindowManager.BadTokenException e) {
                        if (mBadTokenListener != null) {
                            mBadTokenListener.onBadTokenCaught(mToast);
                        }
                    }
                }

                @Override
                public void handleMessage(@NonNull Message msg) {
                    origin.handleMessage(msg);
                }
            });
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Any failure, including a null mTN or mHandler, leaves the original handler in place;
            // the toast still shows, just without the catch.
            LogUtils.INSTANCE.e("ToastCompat", "wrapHandler err = " + e.getMessage());
        }
    }
}
