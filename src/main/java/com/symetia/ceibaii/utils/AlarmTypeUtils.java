/*
 * Looks up an alarm type's display name from a string resource named after the type number, with
 * -1 meaning all types.
 */
package com.symetia.ceibaii.utils;

import android.content.Context;
import android.content.res.Resources;

import com.symetia.ceibaii.R;

public class AlarmTypeUtils {
    public static String getAlarmNameByType(Context context, int type) {
        if (-1 == type) {
            return context.getResources().getString(R.string.alarmtype_all);
        }

        Resources appResource = context.getApplicationContext().getResources();
        try {
            // For type 5 this looks up "alarmtype_5". A missing name gives id 0, so getString
            // throws, and the catch returns the empty string that callers treat as an unknown
            // type.
            int id = appResource.getIdentifier("alarmtype_" + type, "string", context.getPackageName());
            String name = context.getString(id);
            return name;
        } catch (Exception e) {
            return "";
        }
    }
}
