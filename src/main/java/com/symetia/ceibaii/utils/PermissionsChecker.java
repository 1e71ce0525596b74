/*
 * Keeps one process-wide checker that runs a single runtime-permission request at a time. doCheck
 * either answers at once through the listener or stores it and opens the system dialog.
 * onRequestPermissionsResult then hands the answer to that stored listener and forgets it. The
 * stored listener is the only state shared between the two calls, so if the activity does not
 * forward its result here the listener is never called.
 */
package com.symetia.ceibaii.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for one runtime permission at a time. A permission already held is reported at once;
 * otherwise the activity asks with request code 15 and passes the answer to
 * onRequestPermissionsResult (BaseActivity does).
 */
public class PermissionsChecker {

    private static final int REQUEST_CODE = 15;

    private static PermissionsChecker sInstance;

    private PermissionCheckListener mListener;

    public static synchronized PermissionsChecker getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionsChecker();
        }
        return sInstance;
    }

    public void doCheck(Context context, String permission, PermissionCheckListener listener) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.permissionAccess(permission);
            return;
        }
        // Only an Activity can show the permission dialog, so any other context is answered as a
        // refusal without asking.
        if (!(context instanceof Activity)) {
            listener.permissionDenied();
            return;
        }
        mListener = listener;
        // Only the one permission is requested, which is why the result handler reads index 0 of
        // both arrays.
        ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCheckListener listener = mListener;
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        // Cleared before calling out, so a repeated or stray result with the same code finds no
        // listener and is ignored.
        mListener = null;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listener.permissionAccess(permissions[0]);
        } else {
            listener.permissionDenied();
        }
    }

    public interface PermissionCheckListener {
        void permissionAccess(String permission);

        void permissionDenied();
    }
}
