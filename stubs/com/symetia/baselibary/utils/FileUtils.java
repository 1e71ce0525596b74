// Stand-in for the maker's com.symetia.baselibary (served nowhere), written from its callers.
package com.symetia.baselibary.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /** The app's own external files folder (no permission needed), or its internal one when there is none. */
    public static String getFileBasePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getPath();
    }

    /** Creates the folder and its parents; true when it exists afterwards. */
    public static boolean createDirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Copies the asset named assetName to destPath unless that file is already there; true when it is. */
    public static boolean assetFile2Local(Context context, String assetName, String destPath) {
        File dest = new File(destPath);
        if (dest.isFile() && dest.length() > 0) return true;
        try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "assetFile2Local " + assetName + ": " + e);
            dest.delete();
            return false;
        }
    }

    /** Adds the image file to the shared picture collection (MediaStore); the new entry's Uri, or null. */
    public static Uri saveImgToMediaStore(Context context, String path) {
        File file = new File(path);
        String name = file.getName();
        String lower = name.toLowerCase();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".bmp") ? "image/bmp" : "image/jpeg");
        ContentResolver resolver = context.getContentResolver();
        Uri uri = null;
        try (InputStream in = new FileInputStream(file)) {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) return null;
            try (OutputStream out = resolver.openOutputStream(uri)) {
                if (out == null) throw new IOException("no stream for " + uri);
                copy(in, out);
            }
            return uri;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "saveImgToMediaStore " + path + ": " + e);
            if (uri != null) resolver.delete(uri, null, null);
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }
}
