/*
 * Requests the notification-posting permission from an activity on API 33 and later. It does
 * nothing on older systems, for a null activity, or when the permission is already granted.
 */
package com.symetia.ceibaii.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for the notification permission, which Android 13 (API 33) and later require before an
 * app may post notifications.
 */
public class SDK33NotificationUtil {
    private static final int REQUEST_CODE_NOTIFICATION = 33;

    public static void requestNotificationPermission(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // The answer comes back to the activity's onRequestPermissionsResult with this request
            // code; this class never reads it, so posting stays blocked if the user refuses.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE_NOTIFICATION);
        }
    }
}
