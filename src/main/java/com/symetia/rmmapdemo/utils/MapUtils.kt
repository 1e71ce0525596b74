/*
 * Builds map marker views and answers per-device status lookups. `getBitMap` inflates a marker
 * layout, shortens long device names and picks an arrow drawable. The drawable depends on the
 * heading sector and the line state, chosen through one of three strategy classes. `isOnLine` and
 * `isAlarm` only read the maps passed in and keep no state of their own.
 */
package com.symetia.rmmapdemo.utils

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.symetia.rmmapdemo.R
import com.symetia.rmmapdemo.entity.OSIAlarmInfo
import com.symetia.rmmapdemo.view.AlarmStrategy
import com.symetia.rmmapdemo.view.OffLineStrategy
import com.symetia.rmmapdemo.view.OnLineStrategy

import kotlin.jvm.JvmStatic

object MapUtils {
    @JvmStatic
    fun getBitMap(activity: Activity?, deviceName: String?, course: Int, lineState: Int): View? {
        if (activity == null) return null
        val inflater = activity.layoutInflater
        val view = inflater.inflate(R.layout.map_marker_overlay, null)
        val textView = view.findViewById<TextView>(R.id.map_overlay_txt)!!
        val markImageview = view.findViewById<ImageView>(R.id.map_overlay_img)!!
        var tmp = deviceName
        // Scale is the name length divided by 10, or 1.0 for a null name. An 18-character name
        // gives 1.8, so the font shrinks; a 25-character name is also cut to 20 characters plus
        // "...".
        var scale = deviceName?.length?.times(1.0f)?.div(10) ?: 1.0f
        if (scale > 1.5f) {
            if (deviceName?.length!! > 20) {
                tmp = deviceName.substring(0, 20) + "..."
            }
            // Unit 2 is `TypedValue.COMPLEX_UNIT_SP`, so this sets 10sp.
            textView.setTextSize(2, 10f)
        } else if (scale > 1.0f) {
        }else{

        }
        textView.text = tmp
        val overlay = getMarkImageId(course, lineState)
        markImageview.setBackgroundResource(overlay)
        return view
    }

    private fun getMarkImageId(course: Int, lineState: Int): Int {
        // Divides course by 100, wraps it at 360 and adds 22.5 so each 45° sector is centred on
        // its direction. For example, 9000 gives 112.5, which is flag 2; 35000 gives 372.5, which
        // is flag 8. Any non-negative course gives a flag from 0 to 8.
        val cou = ((course * 1.0f) / 100 % 360 + 45 / 2.0).toDouble()
        val flag = (cou / 45).toInt()
        val drawableId: Int
        // Line state 1 picks `OnLineStrategy` and 2 picks `AlarmStrategy`; every other value,
        // including 0, falls to `OffLineStrategy`.
        when (lineState) {
            1 -> drawableId = OnLineStrategy(flag).drawableId
            2 -> drawableId = AlarmStrategy(flag).drawableId
            else -> {
                val offLineStrategy = OffLineStrategy(flag)
                drawableId = offLineStrategy.drawableId
            }
        }
        return drawableId
    }

    @JvmStatic
    fun isOnLine(onOfflineMap: Map<String, Int>, deviceId: String?): Int {
        // A device missing from the map, or a null id with no null key, reports 0.
        return if (onOfflineMap[deviceId] == null) 0
        else onOfflineMap[deviceId]!!

    }

    @JvmStatic
    fun isAlarm(
        alarmGPSInfoList: Map<String, OSIAlarmInfo>,
        deviceId: String?
    ): Boolean {
        // Only key presence counts; the stored alarm info is not inspected.
        return if (alarmGPSInfoList.containsKey(deviceId)) {
            true
        } else false
    }
}
