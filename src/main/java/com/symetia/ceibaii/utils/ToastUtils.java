/*
 * Shows short messages in one reused ToastCompat with a custom layout. Calls made off the main
 * thread are posted to it. The toast is built on first use with the duration current at that
 * moment, and later calls only change its text and gravity.
 */
package com.symetia.ceibaii.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.toast.utils.ToastCompat;

public class ToastUtils {

    private static ToastUtils mToastUtils;
    /**
     * Bound to the main looper, so a toast requested from a background thread runs on the UI
     * thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static ToastCompat mToast;
    /**
     * Read only when the toast is first built, so setDuration has no effect on a toast that
     * already exists.
     */
    private static int duration = Toast.LENGTH_SHORT;

    public static ToastUtils getInstance(){
        if(mToastUtils == null)
            mToastUtils = new ToastUtils();
        return mToastUtils;
    }

    /**
     * @param inDuration 0 为短，1 为长
     */
    public void setDuration(int inDuration){
        duration = inDuration;
    }

    public void showToast(Context mContext, String mString){
        if (Looper.getMainLooper() == Looper.myLooper()) {
            showToast(mContext, mString, Gravity.BOTTOM);
        } else {
            handler.post(() -> showToast(mContext, mString, Gravity.BOTTOM));
        }
    }
    public void showToast(Context mContext, String mString, int gravity){
        // The application context keeps the static toast from holding an Activity.
        Context context = mContext.getApplicationContext();

        initToast(context,mString);
        // Shown 45 px up from the chosen gravity edge, with no horizontal offset.
        mToast.setGravity(gravity,0,45);

        mToast.show();
    }

    private void initToast(Context context,String mString){
        if (mToast == null) {
            mToast = ToastCompat.makeText(context, mString, duration);
            View view = LayoutInflater.from(context).inflate(R.layout.toast_lyt, null);
            mToast.setView(view);
            TextView tv_msg = view.findViewById(R.id.tv_msg);
            tv_msg.setText(mString);
            // The returned toast is assigned back to the field, and bad-token reports are only
            // logged.
            mToast = mToast.setBadTokenListener(toast -> LogUtils.INSTANCE.e("ToastUtils","BadTokenListener"));
        } else {
            View view = mToast.getView();
            TextView tv_msg = view.findViewById(R.id.tv_msg);
            tv_msg.setText(mString);
        }
    }
}
