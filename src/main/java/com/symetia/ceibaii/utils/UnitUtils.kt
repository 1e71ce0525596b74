/*
 * Formats speed and distance to one decimal place, in km or miles, according to the stored
 * speed-unit preference.
 */
package com.symetia.ceibaii.utils

import android.annotation.SuppressLint
import android.content.Context
import com.symetia.ceibaii.R
import java.math.BigDecimal

object UnitUtils {
    private const val KM2PM_CONVERSION_FACTOR = 0.621

    @SuppressLint("StringFormatMatches")
    fun getLastSpeedStr(context: Context?, speed: Float): String {
        val mSpeedUnit = SharedPreferencesUtil.getInstance().speedUnit
        val kmStr = context?.getString(R.string.setting_speedunit_km)
        val mphStr = context?.getString(R.string.setting_speedunit_mph)
        // With a null context kmStr is null, and the km branch is taken only if the stored unit is
        // also null.
        return if (kmStr.equals(mSpeedUnit, ignoreCase = false)) {
            String.format("%s%s", retainOneDecimal(speed.toDouble()), kmStr)
        } else {
            String.format("%s%s", km2Pm(speed), mphStr)
        }
    }

    private fun retainOneDecimal(d: Double): String {
        // Rounds half up on the exact binary value of the double, for example 2.25 gives 2.3.
        return BigDecimal(d).setScale(1, BigDecimal.ROUND_HALF_UP).toString()
    }

    @SuppressLint("StringFormatMatches", "StringFormatMatches")
    fun getLastDistanceStr(context: Context?, distance: Float): String {
        val mSpeedUnit = SharedPreferencesUtil.getInstance().speedUnit
        val kmStr = context?.getString(R.string.setting_speedunit_km)
        return if (kmStr.equals(mSpeedUnit, ignoreCase = false)) {
            // Distance labels are the fixed texts KM and Mile, not resource strings.
            String.format("%s%s", retainOneDecimal(distance.toDouble()), "KM")
        } else {
            String.format("%s%s", km2Pm(distance), "Mile")
        }
    }


    private fun km2Pm(distance: Float): String {
        // Multiplies km by 0.621, so 100 becomes 62.1.
        return retainOneDecimal(distance * KM2PM_CONVERSION_FACTOR)
    }

}
