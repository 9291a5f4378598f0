/*
 * Overrides the density, scaledDensity and densityDpi of the application's display metrics, and of
 * an activity's if one is given, so that a fixed base of design units spans the screen's short or
 * long edge. The first call saves the untouched density values and registers a callback that
 * refreshes the saved scaled density, and later calls reuse those saved values.
 */
package com.pridelix.schoolbus.utils

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.util.DisplayMetrics

object ScreenUtil {
    /**
     * Zero means not yet captured; both saved values come from the metrics before any override.
     */
    private var originalDensity: Float = 0f
    internal var originalScaledDensity: Float = 0f

    fun setCustomDensityByShortEdge(activity: Activity?, application: Application) {
        setCustomDensity(activity, application, false)
    }

    fun setCustomDensityByLongEdge(activity: Activity?, application: Application) {
        setCustomDensity(activity, application, true)
    }

    private fun setCustomDensity(
        activity: Activity?,
        application: Application,
        isByLongEdge: Boolean
    ) {
        val appDisplayMetrics = application.applicationContext.resources.displayMetrics

        // Capture only once, because every later call reads metrics this method has already
        // rewritten.
        if (originalDensity == 0f) {
            originalDensity = appDisplayMetrics.density
            originalScaledDensity = appDisplayMetrics.scaledDensity

            application.registerComponentCallbacks(object : ComponentCallbacks {
                override fun onConfigurationChanged(newConfig: Configuration) {
                    if (newConfig.fontScale > 0) {
                        originalScaledDensity = application.resources.displayMetrics.scaledDensity
                    }
                }

                override fun onLowMemory() {

                }
            })
        }

        val targetDensity = getTargetDensity(activity, isByLongEdge, appDisplayMetrics)
        // Keeps the user's font scale ratio: saved values of 3.0 and 3.3 give 1.1, so a target of
        // 2.842 yields about 3.126.
        val targetScaledDensity = targetDensity * (originalScaledDensity / originalDensity)
        // DENSITY_DEFAULT is 160, so a target of 2.842 gives 454 after truncation.
        val targetDensityDpi = (DisplayMetrics.DENSITY_DEFAULT * targetDensity).toInt()

        appDisplayMetrics.density = targetDensity
        appDisplayMetrics.scaledDensity = targetScaledDensity
        appDisplayMetrics.densityDpi = targetDensityDpi

        if (activity != null) {
            val activityDisplayMetrics = activity.resources.displayMetrics
            activityDisplayMetrics?.let {
                it.density = targetDensity
                it.scaledDensity = targetScaledDensity
                it.densityDpi = targetDensityDpi
            }
        }
    }

    private fun getTargetDensity(
        activity: Activity?,
        isByLongEdge: Boolean,
        appDisplayMetrics: DisplayMetrics
    ): Float {
        // Without an activity the landscape branch is taken
        val isLandscape = (activity?.requestedOrientation ?: 0) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        val pixelLE: Int
        val pixelSE: Int

        if (isLandscape) {//横屏手机
            pixelLE = appDisplayMetrics.heightPixels
            pixelSE = appDisplayMetrics.widthPixels
        } else {//竖屏手机
            pixelLE = appDisplayMetrics.widthPixels
            pixelSE = appDisplayMetrics.heightPixels
        }

        var longEdge = pixelLE
        var shortEdge = pixelSE

        // Swaps when needed so longEdge is never smaller than shortEdge, whatever orientation was
        // assumed.
        if (longEdge <= shortEdge) {
            longEdge = pixelSE
            shortEdge = pixelLE
        }

        var basePixelLE: Float
        var basePixelSE = 380f

        val shortEdgeF = shortEdge.toFloat()
        val longEdgeF = longEdge.toFloat()

        val scale = longEdgeF / shortEdgeF// 屏幕宽高比

        // Ratios within 0.2 of 4:3 use a 480 by 640 base; 1536 by 2048 gives scale 1.333 and
        // density 3.2 by either edge.
        if (Math.abs(scale - 4f / 3f) <= 0.2f) {//近似4:3的平板
            basePixelLE = 640f
            basePixelSE = 480f
        } else {//近似16:9的手机
            // Other ratios scale the long base to match the 380 short base; 1080 by 1920 gives
            // scale 1.778 and base 675.6, so both edges yield about 2.842.
            basePixelLE = 380 * scale
        }

        return if (isByLongEdge) {//当前尺寸是否用于根据长边或者短边适配UI
            longEdgeF / basePixelLE
        } else {
            shortEdgeF / basePixelSE
        }
    }
}
