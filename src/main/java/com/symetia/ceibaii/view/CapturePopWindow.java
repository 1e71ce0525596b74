/*
 * Presents captured pictures in a full-screen viewer where the user either keeps or discards them.
 * initViews keeps each PicInfo whose name is non-null and does not end in '/'. It loads each kept
 * picture into an ImageView for the inherited pager, adds its path to the thumbnail strip, and
 * then opens the inherited popup. With no usable picture it only shows a failure toast. The save
 * and cancel buttons both go through dealCapture, which walks the whole picInfos array again and
 * closes the popup.
 */
package com.symetia.ceibaii.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.adapter.SlipViewPageAdapter;
import com.symetia.ceibaii.back.entity.BackCapture;
import com.symetia.ceibaii.base.BasePicPw;
import com.symetia.ceibaii.utils.GlideUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.TextUtils;
import com.symetia.ceibaii.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CapturePopWindow extends BasePicPw {
    private static final String TAG = CapturePopWindow.class.getSimpleName();
    private final BackCapture mBackCapture;

    public CapturePopWindow(Activity activity, BackCapture backCapture) {
        super(activity);
        mBackCapture = backCapture;
        initViews();
    }

    public void initViews() {
        // With no pictures, a toast is shown and no popup is created.
        if(null == mBackCapture.picInfos || 0 == mBackCapture.picInfos.length){
            ToastUtils.getInstance().showToast(getContext(),
                    getContext().getString(R.string.map_snapshot_tip_fail));
            return;
        }
        int position = 0;
        int size = mBackCapture.picInfos.length;
        List<ImageView> listviews = new ArrayList<>();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.capture_image_viewer, null);
        LogUtils.INSTANCE.d(TAG,"capture mPopViewer");
        List<String> listPhoto = new CopyOnWriteArrayList<>();
        for(int i = position; i < size; i++){
            BackCapture.PicInfo picInfo = mBackCapture.picInfos[i];
            // A name ending in '/' is skipped as a directory-like path.
            if(null != picInfo && null != picInfo.picName
                    && '/' != picInfo.picName.charAt(picInfo.picName.length() - 1)) {
                ImageView item = new ImageView(getContext());
                GlideUtils.getInstance().loadLocalImage(picInfo.picName, item);
                listviews.add(item);
                listPhoto.add(picInfo.picName);
            }
        }
        if(0 == listviews.size() || 0 == listPhoto.size()){
            ToastUtils.getInstance().showToast(getContext(),
                    getContext().getString(R.string.map_snapshot_tip_fail));
            return;
        }
        mSlipViewPager = view.findViewById(com.googlemap.ceibaii.R.id.image_viewpager);
        // The inherited class itself listens for page changes.
        mSlipViewPager.addOnPageChangeListener(this);
        mSlipViewPager.setAdapter(new SlipViewPageAdapter(listviews));

        mHorizontalScrollView = view.findViewById(com.googlemap.ceibaii.R.id.scrollView_image);
        LinearLayout layout = view.findViewById(com.googlemap.ceibaii.R.id.lay_gallery);
        // Thumbnails are built from the same filtered paths as the pager pages, so the two lists
        // line up by index.
        setThumbnailsAdapter(layout, inflater, true , listPhoto);

        // Full screen and focusable; outside touches do not close it, so only the two buttons
        // dismiss it.
        mPopupCapture = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        mPopupCapture.setOutsideTouchable(false);
        mPopupCapture.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.select_device_bg));
        mPopupCapture.showAtLocation(view, Gravity.CENTER, 0, 0);
        mPopupCapture.update();
        view.findViewById(com.googlemap.ceibaii.R.id.preview_capture_save).setOnClickListener(v -> dealCapture(true));
        view.findViewById(com.googlemap.ceibaii.R.id.preview_capture_cancel).setOnClickListener(v -> dealCapture(false));
    }

    private void dealCapture(boolean isSave){
        if(null == mBackCapture || null == mBackCapture.picInfos){
            LogUtils.INSTANCE.d(TAG,"null == mBackCapture || null == mBackCapture.picInfos");
            return;
        }
        // Covers every non-null name in the array, including ones the viewer filtered out.
        for(int i = 0; i < mBackCapture.picInfos.length; i++){
            BackCapture.PicInfo picInfo = mBackCapture.picInfos[i];
            if(null == picInfo) {
                continue;
            }
            String path = picInfo.picName;
            if(null == path) {
                continue;
            }
            if(isSave){
                TextUtils.saveCaptureImage(getContext(), path, true);
            } else {
                // Discarding deletes the file from disk; the result is only logged.
                boolean isDelete = new File(path).delete();
                LogUtils.INSTANCE.d(TAG,"isDelete = " + isDelete);
            }
        }
        mPopupCapture.dismiss();
    }
}
