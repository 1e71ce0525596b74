/*
 * Chooses the alarm marker drawable for `angel`: codes 0 to 7 pick the drawables suffixed 360, 45,
 * 90 through 315, and any other code falls back to 360.
 */
package com.symetia.rmmapdemo.view

import com.symetia.rmmapdemo.R

class AlarmStrategy (private val angel:Int) : IconStrategy {

    override fun getDrawableId(): Int
        = when(angel){
            0-> R.drawable.map_alarm_360
            1-> R.drawable.map_alarm_45
            2-> R.drawable.map_alarm_90
            3-> R.drawable.map_alarm_135
            4-> R.drawable.map_alarm_180
            5-> R.drawable.map_alarm_225
            6-> R.drawable.map_alarm_270
            7-> R.drawable.map_alarm_315
            else-> R.drawable.map_alarm_360
        }
}
