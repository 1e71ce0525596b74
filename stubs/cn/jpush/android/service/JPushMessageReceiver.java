// Stand-in for the JPush SDK (served nowhere): the push service is not connected here. Only the members called.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the SDK's message broadcasts; none come without the push service. */
public class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
