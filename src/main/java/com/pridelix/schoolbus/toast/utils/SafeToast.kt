package com.pridelix.schoolbus.toast.utils

import android.content.Context
import android.os.Handler
import android.os.Message
import android.view.WindowManager
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import com.pridelix.schoolbus.utils.LogManager
import java.lang.reflect.Field
import java.lang.reflect.Proxy

object SafeToast {
    private var sField_TN: Field? = null
    private var sField_TN_Handler: Field? = null
    private var iNotificationManagerObj: Any? = null
    private var baseToast: Toast? = null

    init {
        try {
            sField_TN = Toast::class.java.getDeclaredField("mTN")
            sField_TN?.isAccessible = true
            sField_TN_Handler = sField_TN?.type?.getDeclaredField("mHandler")
            sField_TN_Handler?.isAccessible = true
        } catch (e: Exception) {
            LogManager.e("init", e.localizedMessage)
        }
    }

    @JvmOverloads
    fun makeText(
        context: Context,
        message: CharSequence,
        duration: Int,
        badTokenListener: BadTokenListener? = null
    ): SafeToast {
        baseToast = Toast.makeText(context.applicationContext, message, duration)
        baseToast?.run { hook(this, badTokenListener) }
        setDuration(duration)
        setText(message)
        return this
    }

    @JvmOverloads
    fun makeText(
        context: Context,
        resId: Int,
        duration: Int,
        badTokenListener: BadTokenListener? = null
    ): SafeToast {
        baseToast = Toast.makeText(context.applicationContext, resId, duration)
        baseToast?.run { hook(this, badTokenListener) }
        setDuration(duration)
        setText(resId)
        return this
    }

    fun show(context: Context) {
        if (isNotificationEnabled(context)) {
            baseToast?.show()
        } else {
            showSystemToast(baseToast)
        }
    }

    private fun setDuration(duration: Int) {
        baseToast?.run { setDuration(duration) }
    }

    fun setGravity(gravity: Int, xOffset: Int, yOffset: Int) {
        baseToast?.run { setGravity(gravity, xOffset, yOffset) }
    }

    private fun setText(resId: Int) {
        baseToast?.run { setText(resId) }
    }

    fun setText(s: CharSequence) {
        baseToast?.run { setText(s) }
    }

    private class SafeHandler(
        private val mToast: Toast?,
        private val mOriginImpl: Handler,
        private val mBadTokenListener: BadTokenListener?
    ) :
        Handler() {
        override fun handleMessage(msg: Message) {
            mOriginImpl.handleMessage(msg)
        }

        override fun dispatchMessage(msg: Message) {
            try {
                super.dispatchMessage(msg)
            } catch (e: WindowManager.BadTokenException) {
                e.printStackTrace()
                if (mToast != null && mBadTokenListener != null) {
                    mBadTokenListener.onBadTokenCaught(mToast)

                }
            }

        }
    }

    private fun hook(toast: Toast, badTokenListener: BadTokenListener?) {
        try {
            val tn: Any? = sField_TN?.get(toast)
            val preHandler: Handler = sField_TN_Handler?.get(tn) as Handler
            sField_TN_Handler?.set(
                tn,
                SafeHandler(toast, preHandler, badTokenListener)
            )
        } catch (throwable: Throwable) {
            LogManager.e("hook", throwable.localizedMessage)
        }

    }

    private fun showSystemToast(toast: Toast?) {
        try {
            val getServiceMethod = Toast::class.java.getDeclaredMethod("getService")
            getServiceMethod.isAccessible = true
            if (iNotificationManagerObj == null) {
                iNotificationManagerObj = getServiceMethod.invoke(null)
                val iNotificationManagerCls = Class.forName("android.app.INotificationManager")
                val classLoader = toast?.javaClass?.classLoader
                val illegalToastProxy = Proxy.newProxyInstance(
                    classLoader, arrayOf<Class<*>>(iNotificationManagerCls)
                ) { proxy, method, args ->
                    if (method.name == "enqueueToast" || method.name == "enqueueToastEx") {
                        args[0] = "android"
                    }
                    if (args == null) {
                        method.invoke(iNotificationManagerObj)
                    } else {
                        method.invoke(iNotificationManagerObj, *args)
                    }
                }
                val sServiceField = Toast::class.java.getDeclaredField("sService")
                sServiceField.isAccessible = true
                sServiceField.set(null, illegalToastProxy)
            }
            toast?.run { show() }
        } catch (e: Exception) {
            LogManager.e("showSystemToast", e.localizedMessage)
        }

    }

    private fun isNotificationEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }
}
