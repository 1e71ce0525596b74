/*
 * Popup base that pairs a ViewPager of images with a strip of thumbnails inside a horizontal
 * scroll view. setThumbnailsAdapter builds the strip; tapping a thumbnail highlights it and moves
 * the pager, and onPageSelected highlights the matching thumbnail, so selection stays in sync both
 * ways. Subclasses must initialize the pager and scroll view before building thumbnails, since the
 * first highlight posts a scroll.
 */
package com.symetia.ceibaii.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow

import androidx.viewpager.widget.ViewPager

import com.symetia.ceibaii.R
import com.symetia.ceibaii.utils.GlideUtils
import com.symetia.ceibaii.utils.LogUtils

open class BasePicPw(context: Context) : PopupWindow(), ViewPager.OnPageChangeListener{
    protected lateinit var mSlipViewPager: ViewPager
    protected lateinit var  mPopupCapture: PopupWindow
    protected lateinit var mHorizontalScrollView: HorizontalScrollView
    var context = context
    private var mThumbnailImageViews: Array<ImageView?>? = null


    protected fun setThumbnailsAdapter(
        linearLayout: LinearLayout,
        inflater: LayoutInflater,
        isLocal: Boolean,
        urlStrs: MutableList<String>
    ) {

        // One slot per URL; expects a non-empty list, because the closing call highlights index 0.
        mThumbnailImageViews = arrayOfNulls(urlStrs.size)

        mThumbnailImageViews?.let { views ->
            for (j in urlStrs.indices) {
                // Inflated against the layout for its params but not attached; addView at the end
                // of the loop attaches it.
                val thumbnailsView = inflater.inflate(R.layout.layout_thumbnails_item, linearLayout, false)
                setImageViewSize(thumbnailsView.findViewById(R.id.iv_capture))

                if (isLocal) {
                    GlideUtils.getInstance().loadLocalImage(urlStrs[j], thumbnailsView.findViewById(R.id.iv_capture))
                } else {
                    GlideUtils.getInstance().loadUrlImage(context,urlStrs[j], thumbnailsView.findViewById(R.id.iv_capture))
                }
                views[j] = thumbnailsView.findViewById(R.id.iv_capture)
                thumbnailsView.findViewById<View>(R.id.iv_capture).setOnClickListener {
                    setImageBackground(imageViews = views, channel = j)
                    mSlipViewPager.currentItem = j
                }
                linearLayout.addView(thumbnailsView)
            }
            setImageBackground(imageViews = views, channel = 0)
        }
    }

    internal fun setImageBackground(imageViews: Array<ImageView?>, channel: Int) {
            for (view in imageViews) {
                // Color 0 is transparent, clearing the highlight from every thumbnail before the
                // selected one gets img_bg.
                view?.setBackgroundColor(0)
            }
            imageViews[channel]?.also {
                it.setBackgroundResource(R.drawable.img_bg)
                // Posted so the scroll uses widths measured after layout.
                mHorizontalScrollView.post {
                    horizontalScrollViewLeftMove(it, channel)
                }
            }
    }
    private fun setImageViewSize(view: View) {
        val layoutParams = view.layoutParams
        layoutParams.height = context.resources.getDimension(R.dimen.video_bottom_height).toInt()
        // Keeps a 16:9 frame: a height of 90 px gives a width of 160 px.
        layoutParams.width= (16 * 1.0f * layoutParams.height / 9).toInt()
        view.layoutParams = layoutParams
    }

    internal fun horizontalScrollViewLeftMove(it: ImageView, i: Int) {
        // Scroll so the selected thumbnail is centered
        val left = ((mHorizontalScrollView.width - it.width) / 2).run { it.left - this + i * it.width }
        mHorizontalScrollView.smoothScrollTo(left, 0)
    }

    override fun onPageScrollStateChanged(state: Int) {
        LogUtils.d("onPageScrollStateChanged")
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        LogUtils.d("onPageScrolled")
    }

    override fun onPageSelected(position: Int) {
        mThumbnailImageViews?.let { setImageBackground(it, position) }
    }

}
