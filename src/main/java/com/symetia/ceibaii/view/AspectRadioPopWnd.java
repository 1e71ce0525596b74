/*
 * Popup that lists four video scale choices, numbered 0 to 3, and shows a marker icon beside the
 * current one. Construction inflates the layout, sizes the window from the display and wires one
 * shared click handler to every row. It then fills three lookup maps and marks the choice stored
 * in shared preferences. A row click moves the marker, dismisses the popup, passes the scale
 * number to the registered listener and saves it as the new preference.
 */
package com.symetia.ceibaii.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AspectRadioPopWnd extends PopupWindow implements
        View.OnTouchListener {
    private static final String TAG = AspectRadioPopWnd.class.getSimpleName();
    private ImageView m4Match3RadioButton, m16Match9RadioButton,
            mAdaptiveRadioButton, mOriginalRadioButton;

    /**
     * Maps a scale number to its marker icon and is used to restore the saved choice.
     */
    private final Map<Integer, ImageView> imageViewMapFromScale = new HashMap<>();
    /**
     * Maps a row layout id to its marker icon, while videoScaleMap maps the same ids to scale
     * numbers. Both must be filled after the icons are found.
     */
    private final Map<Integer, ImageView> imageViewMap = new HashMap<>();
    private final Map<Integer, Integer> videoScaleMap = new HashMap<>();

    private OnAspectRadioClickListener mOnAspectRadioClickListener;

    /**
     * Held weakly and dereferenced only inside init, which runs from the constructor while the
     * caller still holds the activity.
     */
    private final WeakReference<Activity> activityWeakReference;

    public AspectRadioPopWnd(Activity activity) {
        activityWeakReference = new WeakReference<>(activity);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) activityWeakReference.get()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_window_video_scale, null);

        DisplayMetrics dm = new DisplayMetrics();
        activityWeakReference.get().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // 设置弹出窗体的View
        this.setContentView(view);
        // 设置弹出窗体的宽和高
        this.setWidth((int) (dm.widthPixels * 0.42));
        // The window takes 42% of display width and 80% of display height, for example 453 by 1536
        // px on a 1080 by 1920 display.
        this.setHeight((int) (dm.heightPixels * 0.8));
        // 设置弹出窗体可以点击
        this.setFocusable(true);
        // 设置点击窗体外部可以使得弹出窗体销毁
        this.setOutsideTouchable(true);
        // 注意要加这一句才会起作用
        this.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activityWeakReference.get(), R.color.transparent)));
        // 刷新状态
        this.update();

        OnMyClickListener onMyClickListener = new OnMyClickListener();
        m4Match3RadioButton = view.findViewById(R.id.iv_scale_4match3);
        View lay4Match3 = view.findViewById(R.id.lay_scale_4match3);
        lay4Match3.setOnClickListener(onMyClickListener);

        m16Match9RadioButton = view.findViewById(R.id.iv_scale_16match9);
        View lay16Match9 = view.findViewById(R.id.lay_scale_16match9);
        lay16Match9.setOnClickListener(onMyClickListener);

        mAdaptiveRadioButton = view.findViewById(R.id.iv_scale_adaptive);
        View layAdaptiveRadio = view.findViewById(R.id.lay_scale_adaptive);
        layAdaptiveRadio.setOnClickListener(onMyClickListener);

        mOriginalRadioButton = view.findViewById(R.id.iv_scale_original_ratio);
        View layOriginalRadio = view.findViewById(R.id.lay_scale_original_ratio);
        layOriginalRadio.setOnClickListener(onMyClickListener);
        // The maps are built only after all four icons are found, and setViewVisibility reads the
        // scale map, so this order matters.
        initImageViewMapFromScale();
        initImageViewMap();
        initVideoScaleMap();
        setViewVisibility();

        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimationPreview);
    }

    private void initImageViewMapFromScale() {
        imageViewMapFromScale.put(0, m4Match3RadioButton);
        imageViewMapFromScale.put(1, m16Match9RadioButton);
        imageViewMapFromScale.put(2, mAdaptiveRadioButton);
        imageViewMapFromScale.put(3, mOriginalRadioButton);
    }

    private void setViewVisibility() {
        int scale = SharedPreferencesUtil.getInstance().getVideoScale();
        LogUtils.INSTANCE.d(TAG, "scale is " + scale);
        // A stored value outside 0..3 finds no icon, so the method returns early and the icons
        // stay as inflated.
        ImageView visibilityImageView = imageViewMapFromScale.get(scale);
        if (visibilityImageView == null) {
            return;
        }
        setVisibility(visibilityImageView);
    }

    private void setVisibility(ImageView imageView) {
        // All four icons are made INVISIBLE, which keeps their space, before the chosen one is
        // shown, so at most one marker shows at a time.
        m4Match3RadioButton.setVisibility(View.INVISIBLE);
        m16Match9RadioButton.setVisibility(View.INVISIBLE);
        mAdaptiveRadioButton.setVisibility(View.INVISIBLE);
        mOriginalRadioButton.setVisibility(View.INVISIBLE);
        imageView.setVisibility(View.VISIBLE);
    }

    private void initImageViewMap() {
        imageViewMap.put(R.id.lay_scale_4match3, m4Match3RadioButton);
        imageViewMap.put(R.id.lay_scale_16match9, m16Match9RadioButton);
        imageViewMap.put(R.id.lay_scale_adaptive, mAdaptiveRadioButton);
        imageViewMap.put(R.id.lay_scale_original_ratio, mOriginalRadioButton);
    }

    private void initVideoScaleMap() {
        videoScaleMap.put(R.id.lay_scale_4match3, 0);
        videoScaleMap.put(R.id.lay_scale_16match9, 1);
        videoScaleMap.put(R.id.lay_scale_adaptive, 2);
        videoScaleMap.put(R.id.lay_scale_original_ratio, 3);
    }

    /**
     * 显示popupWindow
     */
    public void showPopupWindow(View parent) {
        // Acts as a toggle: a second call while the popup is open dismisses it. The parent only
        // supplies the window; the popup is placed at the end edge with a y offset of -30 px.
        if (!this.isShowing()) {
            this.showAtLocation(parent, Gravity.END, 0, -30);
        } else {
            this.dismiss();
        }
    }

    private class OnMyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            final ImageView imageView = imageViewMap.get(id);
            if (imageView != null) {
                setVisibility(imageView);
            }
            // Unboxing assumes the clicked id is one of the four rows, and only those rows get
            // this listener, so the lookup finds a value.
            int type = videoScaleMap.get(id);
            // The popup is dismissed before the listener runs and the preference is written after
            // it, so during the callback getVideoScale still returns the previous choice.
            AspectRadioPopWnd.this.dismiss();
            if (mOnAspectRadioClickListener != null) {
                mOnAspectRadioClickListener.onAspectRadioClick(type);
            }
            // 记录点击比例
            SharedPreferencesUtil.getInstance().setVideoScale(type);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Any touch dismisses an open popup, and returning false lets the touch continue to the
        // view.
        if (isShowing()) {

            this.dismiss();
        }
        return false;
    }

    public interface OnAspectRadioClickListener {
        void onAspectRadioClick(int position);
    }

    /**
     * 设置比例选择点击监听
     *
     * @param onAspectRadioClickListener onAspectRadioClickListener
     */
    public void setOnAspectRadioClickListener(OnAspectRadioClickListener onAspectRadioClickListener) {
        this.mOnAspectRadioClickListener = onAspectRadioClickListener;
    }

}
