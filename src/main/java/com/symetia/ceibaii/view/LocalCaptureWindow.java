/*
 * Shows a full-screen popup that previews a batch of captured pictures from a BackCapture in a
 * swipeable pager with a thumbnail strip, then lets the user keep or discard them. The constructor
 * stores the capture and builds the popup at once, so the window appears as soon as it is
 * constructed. If no picture name is usable, only a failure toast is shown and no popup is
 * created. The save and cancel buttons both run dealCapture, which walks the same picInfos array
 * again. It either copies each .bmp to the media store on an IO thread or deletes the file, then
 * dismisses the popup. The pager, the scroll view and the popup are fields this class fills in but
 * does not declare.
 */
package com.symetia.ceibaii.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.symetia.baselibary.utils.FileUtils;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.activity.Cb2App;
import com.symetia.ceibaii.adapter.SlipViewPageAdapter;
import com.symetia.ceibaii.back.entity.BackCapture;
import com.symetia.ceibaii.base.BasePicPw;
import com.symetia.ceibaii.utils.CaptureUtils;
import com.symetia.ceibaii.utils.GlideUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <b>描述：</b> 批量抓拍预览<br/>
 */

public class LocalCaptureWindow extends BasePicPw {

    private static final String TAG = LocalCaptureWindow.class.getSimpleName();
    /**
     * Source of both the preview pages and the later save or delete pass; it is assigned before
     * initViews runs because initViews reads it.
     */
    private final BackCapture mBackCapture;

    public LocalCaptureWindow(Activity context, BackCapture captureEntity) {
        super(context);
        mBackCapture = captureEntity;
        initViews();
    }

    /**
     * 初始化view
     */
    private void initViews() {
        // With a missing or empty picture array the method shows a toast and returns, so
        // mPopupCapture is never assigned.
        if (null == mBackCapture.picInfos || mBackCapture.picInfos.length == 0) {
            ToastUtils.getInstance().showToast(getContext(), getContext().getString(R.string.map_snapshot_tip_fail));
            return;
        }
        int count = mBackCapture.picInfos.length;
        List<ImageView> viewList = new ArrayList<>();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
        View popupCapture = inflater.inflate(R.layout.capture_image_viewer, null);
        LogUtils.INSTANCE.d(TAG, "capture mPopViewer");
        // picList and viewList are appended in the same step, so index i of each refers to the
        // same picture.
        List<String> picList = new CopyOnWriteArrayList<>();

        for (int i = 0; i < count; i++) {
            BackCapture.PicInfo picInfo = mBackCapture.picInfos[i];
            // Skips null entries, null names and names ending in '/'; for example, three entries
            // whose second name is "snap/" give two pages and two thumbnails.
            if (null == picInfo || picInfo.picName == null
                    || picInfo.picName.charAt(picInfo.picName.length() - 1) == '/') {
                continue;
            }
            ImageView itemImageView = new ImageView(getContext());
            GlideUtils.getInstance().loadLocalImage(picInfo.picName, itemImageView);
            viewList.add(itemImageView);
            picList.add(picInfo.picName);
        }
        // Both lists always have the same size, so this catches the case where every entry was
        // skipped.
        if (viewList.isEmpty() || picList.isEmpty()) {
            ToastUtils.getInstance().showToast(getContext(), getContext().getString(R.string.map_snapshot_tip_fail));
            return;
        }
        mSlipViewPager = popupCapture.findViewById(R.id.image_viewpager);
        // The window itself receives page changes, which lets it keep the thumbnail strip in step
        // with the pager.
        mSlipViewPager.addOnPageChangeListener(this);
        mSlipViewPager.setAdapter(new SlipViewPageAdapter(viewList));
        mHorizontalScrollView = popupCapture.findViewById(R.id.scrollView_image);
        LinearLayout galleryLinearLayout = popupCapture.findViewById(R.id.lay_gallery);
        // Thumbnails are built from the same paths, in the same order, as the pager pages.
        setThumbnailsAdapter(galleryLinearLayout, inflater, true, picList);

        // Full-screen and focusable, and outside touches are ignored, so the popup can only be
        // left through the save or cancel buttons.
        mPopupCapture = new PopupWindow(popupCapture, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupCapture.setOutsideTouchable(false);
        mPopupCapture.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.select_device_bg));

        mPopupCapture.showAtLocation(popupCapture, Gravity.CENTER, 0, 0);
        mPopupCapture.update();

        // Both buttons end in dealCapture, which dismisses the popup after handling the files.
        popupCapture.findViewById(R.id.preview_capture_save).setOnClickListener(v -> dealCapture(true));
        popupCapture.findViewById(R.id.preview_capture_cancel).setOnClickListener(v -> dealCapture(false));
    }

    /**
     * 保存=true，不保存=false
     *
     * @param flag
     */
    private void dealCapture(boolean flag) {
        if (null == mBackCapture || null == mBackCapture.picInfos) {
            LogUtils.INSTANCE.d(TAG, "null == mBackCapture || null == mBackCapture.picInfos");
            return;
        }
        for (int i = 0; i < mBackCapture.picInfos.length; i++) {
            BackCapture.PicInfo pictureInfo = mBackCapture.picInfos[i];
            if (null == pictureInfo) {
                continue;
            }
            String path = pictureInfo.picName;
            // Only names containing ".bmp" anywhere are saved or deleted, so other names shown in
            // the preview are left untouched.
            if (null == path || !pictureInfo.picName.contains(".bmp")) {
                continue;
            }
            if (flag) {
                // 保存
                Observable.fromCallable(() ->{
                    FileUtils.saveImgToMediaStore(getContext(),path);
                    return 0;
                }).subscribeOn(Schedulers.io()).subscribe(flag2 ->{
                    CaptureUtils.saveCaptureImage(Cb2App.newInstance().getApplicationContext(), path, true);
                });
            } else {
                // 不保存
                boolean isDelete = new File(path).delete();
                LogUtils.INSTANCE.d(TAG, "isDelete = " + isDelete);
            }
        }
        // Dismissal happens right after the saves are queued, without waiting for the background
        // copies to finish.
        mPopupCapture.dismiss();
    }

}
