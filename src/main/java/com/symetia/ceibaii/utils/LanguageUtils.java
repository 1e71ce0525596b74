/*
 * Static facade with no logic: each method returns what the TextUtils method of the same name
 * returns, so any behavior change belongs there.
 */
package com.symetia.ceibaii.utils;

import android.content.Context;

/**
 * The app language as the platform wants it; the rules live in TextUtils.
 */
public class LanguageUtils {

    public static int getLanguageType() {
        return TextUtils.getLanguageType();
    }

    public static String getLanguage() {
        return TextUtils.getLanguage();
    }

    public static boolean isChinese(Context context) {
        return TextUtils.isChinese(context);
    }
}
