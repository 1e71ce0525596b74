/*
 * Uses the same mapping as the alarm strategy but with offline marker drawables: `angel` 0 to 7
 * picks suffix 360, 45, 90 through 315, and out-of-range codes, negatives included, get 360.
 */
package com.symetia.rmmapdemo.view

import com.symetia.rmmapdemo.R

class OffLineStrategy(private val angel: Int) : IconStrategy {
    override fun getDrawableId(): Int
        = when(angel){
            0-> R.drawable.map_offline_360
            1-> R.drawable.map_offline_45
            2-> R.drawable.map_offline_90
            3-> R.drawable.map_offline_135
            4-> R.drawable.map_offline_180
            5-> R.drawable.map_offline_225
            6-> R.drawable.map_offline_270
            7-> R.drawable.map_offline_315
            else-> R.drawable.map_offline_360
        }

}
