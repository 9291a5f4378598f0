package com.pridelix.schoolbus.toast.utils

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Region
import android.view.Display
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManager.BadTokenException
import android.widget.Toast

class SafeToastContext(base: Context, private val mToast: Toast) : ContextWrapper(base) {
    private var mBadTokenListener: BadTokenListener? = null

    fun setBadTokenListener(badTokenListener: BadTokenListener) {
        mBadTokenListener = badTokenListener
    }

    override fun getApplicationContext(): Context {
        return ApplicationContextWrapper(super.getApplicationContext())
    }

    private inner class ApplicationContextWrapper(base: Context) : ContextWrapper(base) {
        override fun getSystemService(name: String): Any {
            return if (Context.WINDOW_SERVICE == name) {
                WindowManagerWrapper(baseContext.getSystemService(name) as WindowManager)
            } else super.getSystemService(name)
        }
    }

    private inner class WindowManagerWrapper(private val mImpl: WindowManager) : WindowManager {

        override fun getDefaultDisplay(): Display {
            return mImpl.defaultDisplay
        }

        override fun removeViewImmediate(view: View) {
            mImpl.removeViewImmediate(view)
        }

        override fun addView(view: View, params: ViewGroup.LayoutParams) {
            try {
                mImpl.addView(view, params)
            } catch (e: BadTokenException) {
                e.printStackTrace()
                if (mBadTokenListener != null) {
                    mBadTokenListener!!.onBadTokenCaught(mToast)
                }
            }

        }

        override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams) {
            mImpl.updateViewLayout(view, params)
        }

        override fun removeView(view: View) {
            mImpl.removeView(view)
        }

        // abstract in the full framework that Robolectric runs (hidden from the public SDK)
        override fun requestAppKeyboardShortcuts(receiver: WindowManager.KeyboardShortcutsReceiver, deviceId: Int) =
            mImpl.requestAppKeyboardShortcuts(receiver, deviceId)

        override fun getCurrentImeTouchRegion(): Region = mImpl.currentImeTouchRegion
    }
}
