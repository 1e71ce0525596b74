/*
 * Dims the host activity's window while a popup is shown and brightens it again on dismiss by
 * stepping the window's alpha on the main thread. start2HalfTransparent steps it down and
 * PopDismissListener steps it back up. Both share the alpha field and write through
 * backgroundAlpha. Neither starts by itself: the caller must start the fade-in and must set a
 * PopDismissListener as the dismiss listener.
 */
package com.symetia.ceibaii.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.symetia.ceibaii.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

/**
 * Title:PopWindow的简单封装，背景渐变半透明
 * Package com.symetia.ceibaii.base
 */

public abstract class BasePopWindow extends PopupWindow{

    private float alpha = 1f;

    private Activity mContext;

    /**
     * Only the activity is kept; backgroundAlpha reads its window, so it must not be null.
     */
    public BasePopWindow(Activity context, Object o){
        this.mContext=context;

    }

    /**
     * Title: <设置PopWindow的透明度>
     * @param  bgAlpha 透明度
     */
    public void backgroundAlpha( float bgAlpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mContext.getWindow().setAttributes(lp);
    }

    /**
     * Title: <渐变成半透明>
     */
    @SuppressLint("CheckResult")
    public void start2HalfTransparent(){
        // Emits 1 to 50 after a 6 ms delay, giving alpha 0.99 down to 0.50.
        Observable.intervalRange(1, 50, 6, 0, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
            alpha = (100 - aLong) / 100f;
            LogUtils.INSTANCE.d("intervalRange","show count along = "+aLong+",alpha = "+alpha);
            if (alpha <= 0.5f) {
                return;
            }
            backgroundAlpha(alpha);
        });
    }

    /**
     * 窗口消失监听器
     */
    public  class PopDismissListener implements PopupWindow.OnDismissListener{
        @SuppressLint("CheckResult")
        @Override
        public void onDismiss() {
            // Emits 51 to 100, so alpha rises from 0.51 to 1.0 in steps of 0.01.
            Observable.intervalRange(51, 50, 6, 0, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
                alpha = aLong / 100f;
                LogUtils.INSTANCE.d("intervalRange","dismiss count along = "+aLong+",alpha = "+alpha);
                if (alpha >= 1.0f) {
                    return;
                }
                backgroundAlpha(alpha);

            });
        }
    }


}
