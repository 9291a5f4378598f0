/*
 * Runs device login and logout off the main thread and reports results through LiveData. The view
 * model is its own MainScope coroutine scope, and each call launches on Dispatchers.IO. Results
 * are delivered with postValue, so observers get them on the main thread. onCleared cancels the
 * scope, which stops unfinished launches once the owner is gone.
 */
package com.pridelix.schoolbus.realtime.biz

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.symetia.netdevice.STNetDeviceInfo
import com.symetia.netdevice.devtype.STLinkType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class LoginViewModel(application: Application): AndroidViewModel(application), ILoginBiz,
    CoroutineScope by MainScope() {

    val loginLiveData = MutableLiveData<Int>()

    val logoutLiveData = MutableLiveData<Int>()

    override fun loginDevice(deviceId: String, transmitIp: String, transmitPort: Int) {
        // deviceId goes into deviceIP, and the connection runs through the given proxy host and
        // port using the N9M link type with blank credentials.
        val deviceInfo =
            STNetDeviceInfo().apply {
                deviceIP = deviceId
                proxyServerIP = transmitIp
                proxyServerPort = transmitPort
                linkType = STLinkType.LINK_N9M
                username = ""
                password = ""
            }

        launch(Dispatchers.IO) {
            // Observers receive the result flag of the login callback (0 = success).
            getNetDevice().loginDevice(deviceInfo) { _, _, flag, _ -> loginLiveData.postValue(flag) }
        }
    }

    override fun logout() {
        launch(Dispatchers.IO) {
            // logoutLiveData gets the Int that logoutDevice returns; the callback ignores all its
            // arguments.
            logoutLiveData.postValue(getNetDevice().logoutDevice { _, _, _, _ -> })
        }
    }

    override fun onCleared() {
        super.onCleared()
        cancel()
    }
}
