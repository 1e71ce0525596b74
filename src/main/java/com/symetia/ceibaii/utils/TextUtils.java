/*
 * Static helpers for app screens. They delete a captured image or ask the media scanner to index
 * it, and pick an outer map-marker drawable from alarm and online maps. They also convert km to
 * miles, format decimals, and map the default locale's language to a numeric id or a
 * language-country tag. No mutable state is shared, so the methods can be called in any order.
 */
package com.symetia.ceibaii.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.symetia.ceibaii.R;
import com.symetia.rmmapdemo.entity.OSIAlarmInfo;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Map;

public class TextUtils {

    private static final String TAG = TextUtils.class.getSimpleName();

    /**
     * 不保存时删除抓拍文件，保存时发送广播来更新媒体库
     *
     * @param context 上下文
     */
    public static void saveCaptureImage(Context context, String path, boolean mediaScan) {
        // When mediaScan is false the file is removed. delete() returns false instead of throwing
        // for a missing file, and that result is only logged.
        if (!mediaScan) {
            try {
                File file = new File(path); // 根据具体文件路径获得文件
                boolean isDelete = file.delete();
                LogUtils.INSTANCE.d(TAG, "isDelete is " + isDelete);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        } else {
            // Otherwise a scan broadcast with the file's Uri asks the media scanner to add it,
            // which needs a non-null context.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); // 扫描文件
            File file = new File(path); // 根据具体文件路径获得文件
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        }
    }

    /**
     * 获取设备不同的外观
     */
    public static int getMarkOuterId(Map<String, OSIAlarmInfo> alarmDevices, String device, Map<String, Integer> deviceOnline) {
        int outerMarkId;
        // Alarm takes priority over online status, so an alarmed device gets the alarm drawable
        // even when offline.
        if (alarmDevices.containsKey(device)) {
            outerMarkId = R.drawable.map_outer_alarm;
        } else {
            Integer online = deviceOnline.get(device);
            // A device absent from deviceOnline, or mapped to 0, is treated as offline. Any other
            // value, negative included, counts as online.
            if (online == null || online == 0) {
                outerMarkId = R.drawable.map_outer_offline;
            } else {
                outerMarkId = R.drawable.map_outer_online;
            }
        }
        return outerMarkId;
    }

    /**
     * 公里转英里
     *
     * @param speedKm 公里
     * @return 英里
     */
    public static String km2Pm(float speedKm) {
        // Multiplies by 0.621 and floors, so 10 km gives 6.21, returned as "6". Negative speeds
        // floor downward, so -1 gives "-1".
        return String.valueOf((int) Math.floor(speedKm * 0.621));
    }

    /**
     * 保留两位小数
     *
     * @param value 浮点数
     * @return 保留两位小数字符串
     */
    public static String retainTowDecimal(double value) {
        // "#0.00" keeps at least one integer digit and exactly two decimals, so 3.14159 gives
        // "3.14" and 0.5 gives "0.50". DecimalFormat rounds HALF_EVEN by default, and the decimal
        // separator follows the default locale.
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        return decimalFormat.format(value);
    }

    /**
     * 保留5位小数
     *
     * @param value 浮点数
     * @return 保留五位小数字符串
     */
    public static String retainFiveDecimal(double value) {
        // Same rule with five decimals, so 1.2 gives "1.20000".
        DecimalFormat decimalFormat = new DecimalFormat("#0.00000");
        return decimalFormat.format(value);
    }

    private static final String CHINESE_LANGUAGE_CODE = "zh";

    public static boolean isChinese(Context context) {
        // Reads the language from the context's resource configuration, whereas the two methods
        // below read Locale.getDefault().
        String language = context.getResources().getConfiguration().locale.getLanguage();
        if (CHINESE_LANGUAGE_CODE.equals(language)) {
            return true;
        } else {
            return false;
        }
    }

    public static int getLanguageType() {
        String language = Locale.getDefault().getLanguage();
        // Any language not listed keeps 1, the same id as English.
        int languageId = 1;
        switch (language) {
            case "zh": {
                languageId = 0;
                break;
            }
            case "en": {
                languageId = 1;
                break;
            }
            case "de": {
                languageId = 4;
                break;
            }
            case "fr": {
                languageId = 11;
                break;
            }
            case "it": {
                languageId = 3;
                break;
            }
            case "pt": {
                languageId = 7;
                break;
            }
            case "es": {
                languageId = 8;
                break;
            }
            case "nl": {
                languageId = 13;
                break;
            }
            case "ru": {
                languageId = 12;
                break;
            }
            case "pl": {
                languageId = 16;
                break;
            }
        }

        return languageId;
    }

    public static String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        switch (language) {
            case "zh":
                return "zh-CN";
            case "en":
                return "en-US";
            case "de":
                return "de-DE";
            case "fr":
                return "fr-FR";
            case "it":
                return "it-IT";
            case "pt":
                return "pt-BR";
            case "es":
                return "es-ES";
            case "nl":
                return "nl-NL";
            case "ru":
                return "ru-RU";
            case "pl":
                return "pl-PL";
            default:
                // Unlisted languages are joined from the default locale, so Japanese in Japan
                // gives "ja-JP". An empty country leaves a trailing "-".
                return language + "-" + country;
        }
    }

    /**
     * Builds a mask with the lowest channels bits set, so 3 gives 1+2+4 = 7. Zero or negative
     * gives 0. Beyond 31 channels the int overflows because shifts use only the low five bits.
     */
    public static int channels2Bits(int channels) {
        int temp = 0;
        for (int i = 0; i < channels; i++) {
            temp += (1 << i);
        }
        return temp;
    }
}
