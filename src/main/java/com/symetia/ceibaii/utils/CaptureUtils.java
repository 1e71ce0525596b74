/*
 * Static forwarder with no logic of its own: its one method passes context, path and mediaScan
 * through unchanged.
 */
package com.symetia.ceibaii.utils;

import android.content.Context;

/**
 * Keeps a snapshot (media scan) or deletes it; the work is in TextUtils.
 */
public class CaptureUtils {

    public static void saveCaptureImage(Context context, String path, boolean mediaScan) {
        TextUtils.saveCaptureImage(context, path, mediaScan);
    }
}
