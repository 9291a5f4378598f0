/*
 * Receives Firebase token refreshes and, unless the JPush flag in Contant is set, reads the
 * current Firebase token, logs it and stores it through PushUtil as the push registration id.
 */
package com.pridelix.schoolbus.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.pridelix.schoolbus.common.Contant;
import com.pridelix.schoolbus.utils.PushUtil;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        // When Contant.ISPUSHJIGUANG is true the refresh is dropped and nothing is stored.
        if (Contant.ISPUSHJIGUANG) {
            return;
        }
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String refreshedToken) {
        PushUtil.INSTANCE.setRegisterId(refreshedToken);
    }
}
