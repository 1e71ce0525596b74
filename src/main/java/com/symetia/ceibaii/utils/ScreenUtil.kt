/*
 * Rewrites density, scaledDensity and densityDpi in the application's DisplayMetrics, and in an
 * activity's when one is given, so that a fixed design size fills the screen along the long or
 * short edge. The first call records the device's original density and scaled density and
 * registers a callback that refreshes the scaled density after a font change. Later calls reuse
 * these values so text keeps its ratio to the new density. getTargetDensity picks the density from
 * pixel dimensions and aspect ratio. The other helpers read screen size, status bar height and
 * orientation.
 */
package com.symetia.ceibaii.utils

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics
import kotlin.math.abs

object ScreenUtil {
    /**
     * Zero means not yet captured, and setCustomDensity uses that to run its one-time setup.
     */
    private var originalDensity: Float = 0.toFloat()
    private var originalScaledDensity: Float = 0.toFloat()

    fun setCustomDensityByLongEdge(activity: Activity?, application: Application) {
        setCustomDensity(activity, application, true)
    }

    fun setCustomDensityByShortEdge(activity: Activity?, application: Application) {
        setCustomDensity(activity, application, false)
    }

    private fun setCustomDensity(
        activity: Activity?,
        application: Application,
        isByLongEdge: Boolean
    ) {
        val appDisplayMetrics = application.applicationContext.resources.displayMetrics
        // Captured once, before the writes below; a later capture would record the already
        // rewritten density.
        if (originalDensity == 0f) {
            originalDensity = appDisplayMetrics.density
            originalScaledDensity = appDisplayMetrics.scaledDensity
            application.registerComponentCallbacks(object : ComponentCallbacks {
                override fun onConfigurationChanged(newConfig: Configuration) {
                    if (newConfig.fontScale > 0) {
                        // Reads the application's current metrics so that the next
                        // setCustomDensity call scales text by the new font setting.
                        originalScaledDensity =
                            application.resources.displayMetrics.scaledDensity
                    }
                }

                override fun onLowMemory() {

                }
            })
        }
        val targetDensity = getTargetDensity(activity, isByLongEdge, appDisplayMetrics)
        // Keeps the ratio of font to layout density: for example, original 3.0 and 3.3 with target
        // 2.0 gives 2.2.
        val targetScaledDensity = originalScaledDensity / originalDensity * targetDensity
        // 160 dpi matches density 1.0, so a target of 2.0 gives 320.
        val targetDensityDpi = (160 * targetDensity).toInt()
        appDisplayMetrics.density = targetDensity
        appDisplayMetrics.scaledDensity = targetScaledDensity
        appDisplayMetrics.densityDpi = targetDensityDpi
        // With a null activity, only the application's metrics change.
        if (activity != null) {
            val activityDisplayMetrics = activity.resources.displayMetrics
            activityDisplayMetrics.density = targetDensity
            activityDisplayMetrics.scaledDensity = targetScaledDensity
            activityDisplayMetrics.densityDpi = targetDensityDpi
        }
    }

    private fun getTargetDensity(
        activity: Activity?,
        isByLongEdge: Boolean,
        appDisplayMetrics: DisplayMetrics
    ): Float {
        val screenHeight: Int
        val screenWidth: Int
        // A requestedOrientation of 0, or no activity, keeps the metrics as read; any other value
        // swaps width and height.
        if ((activity?.requestedOrientation ?: 0) == 0) {
            screenHeight = appDisplayMetrics.heightPixels
            screenWidth = appDisplayMetrics.widthPixels
        } else {
            screenHeight = appDisplayMetrics.widthPixels
            screenWidth = appDisplayMetrics.heightPixels
        }
        return if (screenHeight > screenWidth) {
            val separation =
                1f * screenHeight / screenWidth//屏幕为9:16,此时screenHeight/screenWidth = 16/9 = 1.77
            // Ratios within 0.2 of 4:3, about 1.13 to 1.53, use a 640 by 480 design; for example,
            // 960x1280 px by long edge gives 1280/640 = 2.0.
            if (abs(separation - 4f / 3f) <= 0.2f/*认为是竖屏4:3*/) {
                if (isByLongEdge) {
                    screenHeight / 640f
                } else {
                    screenWidth / 480f
                }
            } else {
                if (isByLongEdge) {
                    // separation*380 equals screenWidth/380 in this case, so both edges give the
                    // same result: for 1080x1920, 1920/(1.78*380) ≈ 2.84 = 1080/380.
                    screenHeight / (separation * 380f)
                } else {
                    screenWidth / 380f
                }
            }
        } else {
            // Landscape mirrors the portrait branch, with width as the long edge.
            val separation = 1f * screenWidth / screenHeight//屏幕为16:9,此时screenWidth/screenHeight = 16/9 = 1.77
            if (abs(separation - 4f / 3f) <= 0.2f/*认为是横屏4:3*/) {
                if (isByLongEdge) {
                    screenWidth / 640f
                } else {
                    screenHeight / 480f
                }
            } else {
                if (isByLongEdge) {
                    screenWidth / (separation * 380f)
                } else {
                    screenHeight / 380f
                }
            }
        }
    }

    fun getScreenWidth(context: Activity): Int {
        val dm = DisplayMetrics()
        // Fills a new DisplayMetrics from the default display instead of reading the resource
        // metrics rewritten above.
        context.windowManager.defaultDisplay.getMetrics(dm)
        return dm.widthPixels
    }

    fun getScreenHeight(context: Activity): Int {
        val dm = DisplayMetrics()
        context.windowManager.defaultDisplay.getMetrics(dm)
        return dm.heightPixels
    }

    fun getStatusBarHeight(context: Context): Int {
        val resources = context.resources
        //获取status_bar_height资源的ID
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        // Returns 0 when the platform defines no status_bar_height dimension.
        return if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }

    /**
     * 判断当前是否是竖屏
     */
    fun isPortrait(context: Context?): Boolean {
        // A null context, resources or configuration yields false instead of throwing.
        return (context != null && context.resources != null
                && context.resources.configuration != null
                && context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
    }
}
