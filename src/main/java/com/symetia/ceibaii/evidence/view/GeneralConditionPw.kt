/*
 * Provides a drop-down popup of radio buttons from which the user picks a search condition, which
 * is reported as its label and a numeric key type. The constructor inflates the layout and sizes
 * the window. showPopupWindow toggles the popup under the anchor view, and a user's pick dismisses
 * it and calls the listener set by setOnConditionListener.
 */
package com.symetia.ceibaii.evidence.view

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.core.content.ContextCompat

import com.symetia.ceibaii.R

class GeneralConditionPw(var context: Context, var parentV: View?) : PopupWindow(),
	RadioGroup.OnCheckedChangeListener {

	/**
	 * Must be set before the user picks a condition, or onCheckedChanged throws when it calls the
	 * listener.
	 */
	private lateinit var mOnConditionListener: OnConditionListener

	private var mConditionPwWidth: Int = 0
	private var mButtonMarginLeft: Int = 0

	init {
		init()
	}

	override fun onCheckedChanged(radioGroup: RadioGroup?, selectId: Int) {
		val rb: RadioButton = radioGroup!!.findViewById(selectId)
		// Only checks made by the user's touch go on; checks changed in code leave the popup and
		// the listener alone.
		if (!rb.isPressed) {
			return
		}
		// The driver button maps to 0, the evidence button to 2, and any other button keeps 1.
		var keyType = 1
		when (selectId) {
			R.id.rb_search_condition_driver -> keyType = 0
			R.id.rb_search_condition_evidence -> keyType = 2
		}
		dismiss()
		mOnConditionListener.onSelectedCondition(rb.text.toString(), keyType)
	}

	private fun init() {
		val mLayoutInflater =
			context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		val maskView = mLayoutInflater.inflate(R.layout.pop_general_search_condition, null)
		maskView.findViewById<RadioGroup>(R.id.rg_evidence_condition)
			.setOnCheckedChangeListener(this)
		val dm = DisplayMetrics()
		// The context must be an Activity, or this cast fails.
		val windowManager = (context as Activity).windowManager
		windowManager.defaultDisplay.getMetrics(dm)
		height = ViewGroup.LayoutParams.WRAP_CONTENT
		val mRadioGroupWidth = context.resources.getDimensionPixelSize(R.dimen.evidence_dropdown_size)
		val mButtonWidth = context.resources.getDimensionPixelSize(R.dimen.search_btn_select_width)
		// The popup width is the radio group size plus the button width, both read from dimension
		// resources.
		mConditionPwWidth = mRadioGroupWidth + mButtonWidth

		width = mConditionPwWidth

		contentView = maskView
		isTouchable = true
		isOutsideTouchable = true
		setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.transparent)))
		update()
		mButtonMarginLeft = context.resources.getDimension(R.dimen.motorcade_search_input_padding_left).toInt()
	}

	fun showPopupWindow() {
		// Calling this while the popup is showing closes it, so the same tap toggles it.
		if (!isShowing) {
			showAsDropDown(parentV, 5, 0, 80)
		} else {
			dismiss()
		}
	}

	fun setOnConditionListener(onConditionListener: OnConditionListener) {
		mOnConditionListener = onConditionListener
	}

	fun interface OnConditionListener {
		fun onSelectedCondition(con: String, keyType: Int)
	}
}
