/*
 * Frame view that inflates a layout with channel and name labels and a VideoSurfaceView, styling
 * them from RmSurfaceView XML attributes during construction. The setters reach those children
 * through fields filled in initViews. setSurfaceDimensionRatio re-constrains the child with id
 * view below the channel label, and visibility changes are mirrored onto the video child.
 */
package com.symetia.rmsurface

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

class RmSurfaceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    var attrs: AttributeSet? = null
    var channelTextView: TextView? = null
    var nameTextView: TextView? = null
    var layoutParent: ConstraintLayout? = null

    lateinit var videoSurfaceView : VideoSurfaceView

    /**
     * initViews reads this field, not the constructor parameter, so it must be set first or every
     * styled value falls back to its default.
     */
    init {
        this.attrs = attrs
        initViews()
    }
    fun setChannelTextView(channelStr: String) {
        channelTextView?.setText(channelStr)
    }

    fun setNameTextView(nameStr: String) {
        nameTextView?.setText(nameStr)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        videoSurfaceView.visibility = visibility
    }

    private fun initViews() {
        val view = LayoutInflater.from(context).inflate(R.layout.rm_surfaceview, this)
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.RmSurfaceView, 0, 0)
        layoutParent = view.findViewById(R.id.rm_surfaceview)
        // A default of 0 leaves the background fully transparent when surfaceBgColor is not set.
        val layoutBgColor = typedArray.getColor(R.styleable.RmSurfaceView_surfaceBgColor, 0)
        layoutParent?.setBackgroundColor(layoutBgColor)

        channelTextView = view.findViewById(R.id.rm_surface_channel)
        // -0x1 is 0xFFFFFFFF as an ARGB int, so both labels default to opaque white.
        val channelTextColor =
            typedArray.getColor(R.styleable.RmSurfaceView_surfaceChannelColor, -0x1)
        channelTextView?.setTextColor(channelTextColor)

        // getDimension returns pixels, so the 25f and 12f defaults are raw pixels too, and text
        // sizes are applied with COMPLEX_UNIT_PX so they are not scaled a second time.
        val channelTextViewHeight =
            typedArray.getDimension(R.styleable.RmSurfaceView_surfaceTitleHeight, 25f)
        channelTextView?.layoutParams?.height = channelTextViewHeight.toInt()
        val channelTextSize =
            typedArray.getDimension(R.styleable.RmSurfaceView_surfaceChannelSize, 12f)
        channelTextView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, channelTextSize)

        nameTextView = view.findViewById(R.id.rm_surface_name)
        val nameTextColor =
            typedArray.getColor(R.styleable.RmSurfaceView_surfaceNameColor, -0x1)
        nameTextView?.setTextColor(nameTextColor)

        val nameTextSize =
            typedArray.getDimension(R.styleable.RmSurfaceView_surfaceNameSize, 12f)
        nameTextView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize)

        videoSurfaceView = view.findViewById<VideoSurfaceView>(R.id.rm_surface_view)!!

        typedArray.recycle()
    }

    //设置布局的宽高比
    fun setSurfaceDimensionRatio(dimensionRatio: String) {
        // Starts from a copy of the parent's current constraints so only the child with id view
        // changes; layoutParent!! throws if initViews found no rm_surfaceview.
        val constraintSet = ConstraintSet()
        constraintSet.clone(layoutParent)
        //必须清除此视图中的约束，以便它可以根据长宽比计算位置和大小。
        constraintSet.clear(R.id.view)
        constraintSet.connect(R.id.view, ConstraintSet.START, layoutParent!!.id, ConstraintSet.START)
        constraintSet.connect(R.id.view, ConstraintSet.BOTTOM, layoutParent!!.id, ConstraintSet.BOTTOM)
        constraintSet.connect(R.id.view, ConstraintSet.END, layoutParent!!.id, ConstraintSet.END)
        //第一个约束必须是要设置为ratio的View id，第二个必须是直接依赖的View id
        constraintSet.connect(R.id.view, ConstraintSet.TOP, R.id.rm_surface_channel, ConstraintSet.BOTTOM)
        // An empty ratio skips setDimensionRatio, so the child just stretches between the channel
        // label and the parent's edges; a value such as 16:9 sizes it to that width-to-height
        // ratio.
        if (!TextUtils.isEmpty(dimensionRatio)) {
            constraintSet.setDimensionRatio(R.id.view, dimensionRatio)
        }
        constraintSet.applyTo(layoutParent)
    }

    /**
     * Both frame methods set the same background resource, so the frame shown depends only on the
     * drawable passed in.
     */
    fun restoreCheckedChannelFrameColor(drawableId: Int) {
        layoutParent?.setBackgroundResource(drawableId)
    }

    fun setCheckedChannelFrameColor(drawableId: Int) {
        layoutParent?.setBackgroundResource(drawableId)
    }
}
