/* Stand-in for JPush's JCommonService (its Android SDK is not served here): the service the SDK keeps its connection in; here it does nothing and binds to nothing. */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
