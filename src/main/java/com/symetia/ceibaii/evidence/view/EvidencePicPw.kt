/*
 * Builds a full-screen popup that shows a list of evidence pictures as a swipeable pager with a
 * row of thumbnails. The constructor does all of the building: it resolves each picture's URL,
 * loads the picture into its own ImageView through GlideUtils, and gives the views to the pager
 * and the URLs to the base class's thumbnail setup. The pager, scroll view and PopupWindow are
 * fields inherited from BasePicPw. showPicPw only displays what the constructor has already
 * prepared.
 */
package com.symetia.ceibaii.evidence.view

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.symetia.ceibaii.R
import com.symetia.ceibaii.adapter.SlipViewPageAdapter
import com.symetia.ceibaii.base.BasePicPw
import com.symetia.ceibaii.evidence.entity.EvidencePic
import com.symetia.ceibaii.network.ServerUtils
import com.symetia.ceibaii.tab.utils.ServerVersionUtil
import com.symetia.ceibaii.utils.GlideUtils
import com.symetia.ceibaii.utils.LogUtils
import com.symetia.ceibaii.utils.ToastUtils

class EvidencePicPw(context: Context, private val evidencePicArr: MutableList<EvidencePic>) :
    BasePicPw(context) {

    private lateinit var mPopViewer: View

    companion object {
        private val TAG = EvidencePicPw::class.java.simpleName
    }

    init {
        initViews()
    }

    private fun initViews() {
        // With no pictures, a toast is shown and nothing is built, so mPopViewer stays
        // uninitialized and this method never creates the popup.
        if (evidencePicArr.size == 0) {
            ToastUtils.getInstance().showToast(context, context.getString(R.string.map_snapshot_tip_fail))
            return
        }
        val size = evidencePicArr.size
        val customImageView: MutableList<ImageView> = ArrayList()
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mPopViewer = layoutInflater.inflate(R.layout.capture_image_viewer, null)
        LogUtils.d(TAG, "capture mPopViewer")
        val picList: MutableList<String> = ArrayList()
        for (i in 0 until size) {
            val evidencePic = evidencePicArr[i]
            val view = ImageView(context)
            // When isCb3Server is true, the stored evidencePath is used as it is; otherwise
            // ServerUtils turns it into an access path. The same string is used for both the full
            // image and the thumbnail list.
            val imageUrl = if (ServerVersionUtil.isCb3Server())
                evidencePic.evidencePath
            else ServerUtils.getInstance().getPicAccessPath(evidencePic.evidencePath)
            GlideUtils.getInstance().loadUrlImage(context, imageUrl, view)
            // Tapping any full-size image closes the popup. The save and cancel buttons are hidden
            // below, so this tap is the in-view way to close it.
            view.setOnClickListener {
                dismissPicPw()
            }
            customImageView.add(view)
            picList.add(imageUrl)
        }
        // Both lists get one entry per picture, so they are non-empty whenever the list passed in
        // was non-empty.
        if (customImageView.isNotEmpty() && picList.isNotEmpty()) {
            mSlipViewPager = mPopViewer.findViewById(R.id.image_viewpager)
            (mPopViewer.findViewById<View>(R.id.image_viewpager) as ViewPager).addOnPageChangeListener(this)
            (mPopViewer.findViewById<View>(R.id.image_viewpager) as ViewPager).setAdapter(SlipViewPageAdapter(customImageView));
            mHorizontalScrollView = mPopViewer.findViewById<View>(R.id.scrollView_image) as HorizontalScrollView
            val layGallery = mPopViewer.findViewById<View>(R.id.lay_gallery) as LinearLayout
            setThumbnailsAdapter(layGallery, layoutInflater, false, picList)
            // The last argument makes the popup focusable while it covers the whole screen, and
            // the next line keeps outside touches from being treated as dismiss taps.
            mPopupCapture = PopupWindow(mPopViewer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true)
            mPopupCapture?.isOutsideTouchable = false
            mPopupCapture?.setBackgroundDrawable(ContextCompat.getDrawable(mPopViewer.context, R.drawable.select_device_bg))
            mPopupCapture?.update()
            val btnCaptureSave = mPopViewer.findViewById<View>(R.id.preview_capture_save) as Button
            btnCaptureSave.visibility = View.GONE
            // 此处关闭按钮
            val btnCaptureCancel = mPopViewer.findViewById<View>(R.id.preview_capture_cancel) as Button
            btnCaptureCancel.visibility = View.GONE
        }
    }

    fun showPicPw() {
        mPopupCapture?.showAtLocation(mPopViewer, Gravity.CENTER, 0, 0)
    }

    private fun dismissPicPw() {
        mPopupCapture?.dismiss()
    }
}
