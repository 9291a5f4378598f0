/*
 * Initializes Firebase with the application context, then stores the current instance-ID token as
 * a string in registerId and logs it.
 */
package com.pridelix.schoolbus.utils

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId

object PushUtil {
    var registerId:String = ""
    fun initRegisterId(context: Context) {
        FirebaseApp.initializeApp(context.applicationContext)
        FirebaseInstanceId.getInstance().token.let {
            registerId = it.toString()
            LogManager.d("PushUtil", "Jpush init ,token = $registerId")
        }

    }
}
