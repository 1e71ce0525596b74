// Stand-in for the JPush SDK (served nowhere): the push service is not connected here. Only the members called.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The SDK's service the app declares; nothing binds to it. */
public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
