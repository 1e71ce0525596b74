/*
 * Shows images loaded from URLs in a full-screen popup that pages between them. It opens on a
 * chosen index and has a row of dot buttons for jumping to a page. The constructor makes one
 * black-backed ImageView per URL, each dismissing the popup when tapped, then init sizes the popup
 * to the screen and wires the pager and the dots. The activity is held through a WeakReference and
 * read again throughout init. show toggles between showing and dismissing.
 */
package com.symetia.ceibaii.view;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.adapter.SlipViewPageAdapter;
import com.symetia.ceibaii.utils.GlideUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * <b>类名称：</b> PictureBrowserWindow<br/>
 * <b>类描述：</b> 图片展示<br/>
 */
public class PictureBrowserWindow extends PopupWindow implements ViewPager.OnPageChangeListener {

    private final List<ImageView> mImageViewList = new ArrayList<>();
    private final WeakReference<Activity> activityWeakReference;
    private final int mSelectItemIndex;

    private RadioGroup mRadioGroup;

    /**
     * Page order follows the order of urls, and selectItemIndex is the page shown first.
     */
    public PictureBrowserWindow(Activity activity, List<String> urls, int selectItemIndex) {
        this.activityWeakReference = new WeakReference<>(activity);

        mSelectItemIndex = selectItemIndex;
        for (String url : urls) {
            ImageView imageView = new ImageView(activity);
            GlideUtils.getInstance().loadUrlImage(activity, url, imageView);
            imageView.setBackgroundColor(activity.getResources().getColor(R.color.black));
            mImageViewList.add(imageView);
            // A tap on any image closes the browser.
            imageView.setOnClickListener(v -> dismiss());
        }
        // Runs after the image list is filled, because the pager adapter and the number of dots
        // both come from it.
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) activityWeakReference.get()
                .getSystemService(activityWeakReference.get().LAYOUT_INFLATER_SERVICE);

        // 创建视图
        View contentView = inflater.inflate(R.layout.picture_browser_window, null);

        DisplayMetrics dm = new DisplayMetrics();
        // 获取屏幕宽高
        activityWeakReference.get().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        setContentView(contentView);
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        setOutsideTouchable(true);

        /** 滑动的viewpager **/
        ViewPager vp = contentView.findViewById(R.id.picture_viewpager);
        vp.setAdapter(new SlipViewPageAdapter(mImageViewList));
        vp.setCurrentItem(mSelectItemIndex);
        vp.addOnPageChangeListener(this);

        // 指示点
        int dp = (int) activityWeakReference.get().getResources().getDisplayMetrics().density;
        mRadioGroup = contentView.findViewById(R.id.evidence_picture_tips);

        for (int i = 0; i < mImageViewList.size(); i++){
            RadioButton mRadioButton = new RadioButton(activityWeakReference.get());
            // The tag holds the page index, which the click listener below reads back to jump the
            // pager.
            mRadioButton.setTag(i);
            mRadioButton.setBackgroundResource(R.drawable.btn_channel_selector);
            mRadioButton.setButtonDrawable(ContextCompat.getDrawable(activityWeakReference.get(), R.color.transparent));
            mRadioGroup.addView(mRadioButton, 15*dp, 15*dp);
            mRadioButton.setOnClickListener(v ->vp.setCurrentItem((int)v.getTag()));
        }
    }

    /**
     * 显示PopupWindow
     *
     * @param parent 依附的父view
     */
    public void show(View parent) {
        // A second call while showing closes the window instead of showing it again.
        if (this.isShowing()) {
            dismiss();
        } else {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Checks the dot for the page under scroll; since the dots share one RadioGroup, checking
        // one clears the others.
        if (mRadioGroup.getChildAt(position) != null && mRadioGroup.getChildAt(position) instanceof RadioButton){
            ((RadioButton)mRadioGroup.getChildAt(position)).setChecked(true);
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
