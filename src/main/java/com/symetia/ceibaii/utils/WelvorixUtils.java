/*
 * Business helpers that read screen size from an Activity's default display, build the list of
 * alarm types that have display names, and sort alarms newest first. They also choose a base
 * directory for stored files and copy an image file into the shared MediaStore images collection.
 * The alarm list and the sort both work on AlarmEntity, while the storage methods branch on
 * Android version and storage state.
 */
package com.symetia.ceibaii.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.symetia.ceibaii.entity.AlarmEntity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * @Description 业务工具类
 */
public class WelvorixUtils {
    private static final String TAG = WelvorixUtils.class.getSimpleName();

    /**
     * Returns the pixel width from the default display's metrics, obtained through the activity's
     * window manager.
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static Collection<AlarmEntity> addAllAlarmInfo(Context context) {
        List<AlarmEntity> list = new ArrayList<>();
        // Probes alarm types 1 to 1000 and keeps each one whose name lookup is non-empty;
        // isShowAlarm accepts every type, so the name is the only filter.
        for (int i = 1; i <= 1000; i++) {
            String stringArg = AlarmTypeUtils.getAlarmNameByType(context, i);
            if (isShowAlarm(i) && !StringUtil.INSTANCE.isEmpty(stringArg)) {
                AlarmEntity alarmEntity = new AlarmEntity();
                alarmEntity.setAlarmType(i);
                alarmEntity.setAlarmName(stringArg);
                list.add(alarmEntity);
            }
        }
        LogUtils.INSTANCE.d(TAG, list.toString());
        return list;
    }

    public static void sortAlarmList(List<AlarmEntity> list) {
        // Sorts in place by alarmTime in descending order, so an alarm at 200 comes before one at
        // 100; every element must have a non-null OSI alarm info.
        Collections.sort(list, (o1, o2) -> getCompareValue(o1.getOSIAlarmInfo().alarmTime, o2.getOSIAlarmInfo().alarmTime));
    }

    private static int getCompareValue(long a, long b) {
        // Long.compare with reversed arguments avoids the overflow that subtracting two long
        // timestamps and casting to int can cause.
        return Long.compare(b, a);
    }


    private static boolean isShowAlarm(int alarmType) {
        return true;
    }

    /**
     * 获取文件存储的根路径
     *
     * @return String file path
     */
    public static String getFileBasePath(Context context) {
        String path = "";
        // Below Android Q, or while legacy external storage is in effect, the shared external root
        // is used. Otherwise the app's external cache directory is used when storage is mounted or
        // built in, and the internal cache directory as a last resort.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy()) {
            path = Environment.getExternalStorageDirectory().getPath();
        } else {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
                path = context.getExternalCacheDir().getPath();
            } else {
                path = context.getCacheDir().getPath();
            }
        }
        return path;

    }

    /**
     * Debug helper that copies a fixed snapshot file into MediaStore, then on Android Q and later
     * logs the id, title, path and MIME type of each row in the external files collection.
     */
    private static void printFilesMsgLog(Context context){
        String path = getFileBasePath(context) + "/WELVORIX II/snapshot/20200827/2020082715430000.bmp";
        saveImgToMediaStore(context,path);
        ContentResolver resolver = context.getContentResolver();
        String[] projection = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.SIZE};
        Cursor cursor = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cursor = resolver.query(MediaStore.Files.getContentUri("external"), projection,
                    null,
                    null, null);
        }
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
            String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
            String fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE));
            String mimetype = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
            LogUtils.INSTANCE.d(TAG,"_id" + " = " + id);
            LogUtils.INSTANCE.d(TAG,"title" + " = " + fileName);
            LogUtils.INSTANCE.d(TAG,"filePath" + " = " + filePath);
            LogUtils.INSTANCE.d(TAG,"mime_type" + " = " + mimetype);
        }
        LogUtils.INSTANCE.d(TAG,"Finish Cursor Search");
    }

    /**
     * Creates a pending JPEG entry named from the current milliseconds, streams the file at path
     * into it in 2 KB chunks, and then publishes it; IS_PENDING and VOLUME_EXTERNAL_PRIMARY
     * require Android Q or later.
     */
    public static void saveImgToMediaStore(Context context,String path){
        long startTime = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, startTime + "-photo.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.IS_PENDING, 1);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
        // Try-with-resources closes the descriptor; an IOException while opening or copying
        // deletes the half-written entry and returns without publishing.
        try (ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "w", null)) {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(path));
            BufferedOutputStream bos = new BufferedOutputStream(new ParcelFileDescriptor.AutoCloseOutputStream(descriptor));
            byte[] buffer = new byte[1024 * 2];
            int count = 0;
            // read returns -1 only at end of stream, so a 0-byte read just writes nothing and
            // loops again.
            while ((count = bis.read(buffer)) >= 0){
                bos.write(buffer,0,count);
                bos.flush();;
            }
            bis.close();
            bos.close();
        }catch (IOException ex){
            ex.printStackTrace();
            resolver.delete(uri, null, null);
            return;
        }

        // The pending flag is cleared only after the copy succeeded. A failed copy removes the
        // entry instead.
        values.clear();
        values.put(MediaStore.Images.Media.IS_PENDING, 0);
        resolver.update(uri, values, null, null);
        // Logs the elapsed milliseconds for the whole insert, copy and publish.
        LogUtils.INSTANCE.d(TAG,"duration : " + (System.currentTimeMillis() - startTime));

    }

}
