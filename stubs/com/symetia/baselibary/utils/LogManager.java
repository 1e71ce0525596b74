// Stand-in for the maker's com.symetia.baselibary (served nowhere), written from its callers.
package com.symetia.baselibary.utils;

import android.util.Log;

public class LogManager {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
