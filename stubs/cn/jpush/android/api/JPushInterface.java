// Stand-in for the JPush SDK (served nowhere): the push service is not connected here. Only the members called.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static volatile boolean debug;

    public static void init(Context context) {
        // init here only logs when debug is on; the SDK's init starts its push service.
        if (debug) Log.d("JPushInterface", "init: push service not connected");
    }

    public static void setDebugMode(boolean enable) {
        debug = enable;
    }

    /** Empty: without the push service no registration id is ever given. */
    public static String getRegistrationID(Context context) {
        return "";
    }

    /** JPush never shows a notification here, so there is none to clear. */
    public static void clearAllNotifications(Context context) {
    }
}
