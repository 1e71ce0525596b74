/*
 * Shows a side popup with one evidence record's vehicle, alarm, time and driver details, plus the
 * driver's header picture. On construction it inflates the layout, fills every field from the
 * EvidenceDetail, and sizes itself to a quarter of the screen width and the screen height minus
 * the status bar. showPopupWindow toggles it, showing it against the parent view's end edge or
 * dismissing it if already visible.
 */
package com.symetia.ceibaii.evidence.view

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import com.symetia.ceibaii.R
import com.symetia.ceibaii.evidence.entity.EvidenceDetail
import com.symetia.ceibaii.network.ServerUtils
import com.symetia.ceibaii.tab.utils.ServerVersionUtil
import com.symetia.ceibaii.utils.AlarmTypeUtils
import com.symetia.ceibaii.utils.GlideUtils
import com.symetia.ceibaii.utils.ScreenUtil
import com.symetia.ceibaii.utils.UnitUtils
import com.symetia.ceibaii.view.AutoText
import com.symetia.ceibaii.view.RoundImageView

/**
 * The context must be an Activity because its window manager is read for the screen size.
 */
class EvidenceBackPw(
    var context: Context,
    var parentV: View,
    var evidenceDetail: EvidenceDetail
) : PopupWindow() {

    init {
        init()
    }

    private fun init() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val pv = inflater.inflate(R.layout.pop_evidence_back_detail, null)
        setPwText(pv)
        val metrics = DisplayMetrics()
        // Reads raw display metrics, so the popup size follows the full display rather than the
        // parent view.
        val windowManager = (context as Activity).windowManager
        windowManager.defaultDisplay.getMetrics(metrics)
        val pwWidth = 4f
        val width = metrics.widthPixels
        val height = metrics.heightPixels
        // Width is a quarter of the screen width, truncated to whole pixels; for example, 1080 px
        // wide gives 270 px.
        this.width = (width / pwWidth).toInt()
        // Height leaves room for the status bar so the popup does not cover it.
        this.height = height - ScreenUtil.getStatusBarHeight(context)
        contentView = pv
        isTouchable = true
        isOutsideTouchable = true
        // A background drawable is set together with outside-touch so that a tap outside the popup
        // dismisses it.
        setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.half_app_bkg_color)))
        animationStyle = R.style.AnimationPreview
        // Applies the size and touch settings made above to the window.
        update()
    }

    private fun setPwText(pv: View) {
        pv.apply {
            evidenceDetail.let {
                findViewById<AutoText>(R.id.auto_text_car_group).text = it.carGroup
                findViewById<AutoText>(R.id.auto_text_car_name).text = it.carName
                findViewById<AutoText>(R.id.auto_text_alarm).text = AlarmTypeUtils.getAlarmNameByType(pv.context, it.alarmType)
                findViewById<AutoText>(R.id.auto_text_speed).text = UnitUtils.getLastSpeedStr(pv.context, it.speed)

                // startTime is split on the first space into date and time parts; with no space,
                // the time field is left empty and the whole string is shown as the date.
                val splitStartTime = it.startTime.split(" ")
                findViewById<AutoText>(R.id.auto_text_date).text = splitStartTime[0]
                findViewById<AutoText>(R.id.auto_text_time).text =
                    if (splitStartTime.size > 1) splitStartTime[1] else ""

                findViewById<AutoText>(R.id.auto_text_driver).text = it.driverName
                findViewById<AutoText>(R.id.auto_text_contact).text = it.contact
                findViewById<AutoText>(R.id.auto_text_license_code).text = it.licenseCode
                findViewById<AutoText>(R.id.auto_text_certificate).text = it.certificate

                // Used as-is on Cb3 servers; otherwise it is turned into a full access path by
                // ServerUtils before loading.
                val path = if (ServerVersionUtil.isCb3Server()) {
                    evidenceDetail.driverHeaderPic
                } else {
                    ServerUtils.getInstance().getPicAccessPath(evidenceDetail.driverHeaderPic)
                }
                GlideUtils.getInstance().loadHeaderUrlImage(path, findViewById<RoundImageView>(R.id.iv_driver_header))
            }
        }
    }

    fun showPopupWindow() {
        // Acts as a toggle, so calling it twice shows the popup and then hides it.
        if (!isShowing) {
            showAtLocation(parentV, Gravity.END, 0, 0)
        } else {
            dismiss()
        }
    }
}
