/*
 * Stores the app's settings and cached objects in one private SharedPreferences file. A single
 * process-wide instance is created by initSharedPreference and read back by getInstance. Each
 * setting is a getter/setter pair over its own key, and getters return a default when the key is
 * absent, with some defaults coming from the VersionManager setup. Object values (login list, GPS
 * subscriptions, messages, balance server, last GPS info) are turned into strings by
 * SerializableUtil before storage and back on read, and an IOException is logged, not thrown.
 * Writes commit synchronously and log the result, except setAutoLogout, which uses apply.
 */
package com.symetia.ceibaii.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.symetia.ceibaii.entity.ServerEntity;
import com.symetia.ceibaii.network.BalanceServer;
import com.symetia.ceibaii.version.VersionManager;
import com.symetia.rmmapdemo.entity.OSIGPSInfo;
import com.symetia.rmmapdemo.utils.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SharedPreferencesUtil {

    private static final String TAG = "SharedPreferencesUtil";

    /**
     * Each key string names one entry in the preference file, so renaming a key leaves values
     * already saved under the old name unreadable through this class.
     */
    private static final String KEY_LOGIN_RECORD_LIST = "KEY_LOGIN_RECORD_LIST";
    private static final String KEY_LOGINAUTO = "KEY_LOGINAUTO";
    private static final String KEY_ALARM_CENTER = "KEY_ALARM_CENTER";
    private static final String KEY_PREVIEWCLOSEVIDEOTIME = "KEY_PREVIEWCLOSEVIDEOTIME";
    private static final String KEY_CLOSEVIDEOTIME = "KEY_CLOSEVIDEOTIME";
    private static final String KEY_SPEEDUNIT = "KEY_SPEEDUNIT";
    private static final String KEY_PUSH = "KEY_PUSH";
    private static final String KEY_PUSH_TOKEN = "KEY_PUSH_TOKEN";
    private static final String KEY_GPSSUBSCRIBE = "KEY_GPSSUBSCRIBE";
    private static final String KEY_SAVE_MESSAGE = "KEY_SAVE_MESSAGE";
    private static final String KEY_SAVE_LEVEL = "KEY_SAVE_LEVEL";
    private static final String KEY_SAVE_LATITUDE = "KEY_SAVE_LATITUDE";
    private static final String KEY_SAVE_LOGITUDE = "KEY_SAVE_LOGITUDE";
    private static final String KEY_ALARM_ISHAS = "KEY_ALARM_ISHAS";
    private static final String KEY_SOUND_ALERTS = "KEY_SOUND_ALERTS";
    private static final String KEY_BALANCE_SERVER = "KEY_BALANCE_SERVER";
    private static final String KEY_SAVE_KEYBOARD = "KEY_SAVE_KEYBOARD";

    private static final String KEY_VIDEO_SCALE = "KEY_VIDEO_SCALE";
    private static final String KEY_LAST_GPS = "KEY_LAST_GPS";
    private static final String KEY_VIDEO_MAPLEVEL = "KEY_VIDEO_MAPLEVEL";

    private static final String KEY_AUTO_LOGOUT = "KEY_AUTO_LOGOUT";
    private static final String KEY_USER_PRIVACY_AGREED = "KEY_USER_PRIVACY_AGREED";

    private static final String KEY_TALK_RINGTONE = "KEY_TALK_RINGTONE";

    /**
     * Handle to the private preference file opened in the constructor; every getter and setter
     * goes through it.
     */
    private final SharedPreferences mSharedPreferences;

    /**
     * Shared instance, null until initSharedPreference has run.
     */
    private static SharedPreferencesUtil mSharedPreferencesUtil;

    /**
     * Static cache of the login list: getLoginList replaces it on every call, and putLoginList
     * points it at the caller's own list object.
     */
    private static List<ServerEntity> mList;


    /**
     * 该类在全局只需调用一次即可。
    */
    public static synchronized void initSharedPreference(Context context) {
        // Only the first call creates the instance; later calls, even with another Context, are
        // ignored.
        if (mSharedPreferencesUtil == null) {
            mSharedPreferencesUtil = new SharedPreferencesUtil(context);
        }
    }

    /**
     * Returns null if initSharedPreference was never called, so callers must run that first.
     */
    public static synchronized SharedPreferencesUtil getInstance() {
        return mSharedPreferencesUtil;
    }

    /**
     * A public constructor, so extra instances can be made directly; they open the same file name
     * and share its data.
     */
    public SharedPreferencesUtil(Context context) {
        // MODE_PRIVATE limits the file to this app.
        this.mSharedPreferences = context.getSharedPreferences("SharedPreferencesUtil", Context.MODE_PRIVATE);
    }

    /**
     * 记录所有的登陆数据。
     */
    public synchronized List<ServerEntity> getLoginList() {
        // Starting from an empty list means that a null result from string2List or an IOException
        // still yields an empty list rather than null.
        mList = new ArrayList<ServerEntity>();
        String data = mSharedPreferences.getString(KEY_LOGIN_RECORD_LIST, "");
        List<ServerEntity> list = null;
        try {
            // When nothing has been saved, the default empty string is what gets passed to
            // string2List.
            list = SerializableUtil.string2List(data);
            if (list != null) {
                mList = list;
            }
        } catch (IOException err) {
            LogUtils.INSTANCE.e("SharedPreferencesUtils", "IOException err:" + err);
        }
        return mList;
    }

    public synchronized void putLoginList(List<ServerEntity> inList) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // If serialization fails, cache stays empty and that empty string is still written,
        // replacing any earlier saved list.
        String cache = "";
        try {
            cache = SerializableUtil.list2String(inList);
        } catch (IOException err) {
            LogUtils.INSTANCE.e("SharedPreferencesUtils", "IOException err:" + err);
        }
        editor.putString(KEY_LOGIN_RECORD_LIST, cache);
        boolean isCommit = editor.commit();
        LogUtils.INSTANCE.d(TAG, "putLoginList isCommit is " + isCommit);
        // The cache is updated whether or not the commit succeeded.
        mList = inList;
    }

    /**
     *判断是否在自动登录状态，默认关闭。
     */
    public synchronized boolean isAutoLogin() {
        // Defaults to false when never set.
        return mSharedPreferences.getBoolean(KEY_LOGINAUTO, false);
    }

    public synchronized void loginAuto(boolean auto) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(KEY_LOGINAUTO, auto);
        boolean isCommit = editor.commit();
        LogUtils.INSTANCE.d(TAG, "loginAuto isCommit is " + isCommit);
    }

    /**
     * 收到报警弹出框，默认弹
     */
    public synchronized boolean isAlarmCenter() {
        return mSharedPreferences.getBoolean(KEY_ALARM_CENTER, true);
    }

    public synchronized void setAlarmCenter(boolean isAlarm) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(KEY_ALARM_CENTER, isAlarm);
        boolean isCommit = editor.commit();
        LogUtils.INSTANCE.d(TAG, "setAlarmCenter isCommit is " + isCommit);
    }

    /**
     * 消息推送。
     */
    public synchronized boolean isPush() {
        return mSharedPreferences.getBoolean(KEY_PUSH, false);
    }
    public synchronized void setPush(boolean isPush) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(KEY_PUSH, isPush);
        boolean isCommit = editor.commit();
        LogUtils.INSTANCE.d(TAG, "setPush isCommit is " + isCommit);
    }

    public synchronized String getPushToken() {
        return mSharedPreferences.getString(KEY_PUSH_TOKEN, "");
    }
    public synchronized void setPushToken(String inToken) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(KEY_PUSH_TOKEN,inToken);
        boolean isCommit = editor.commit();
        LogUtils.INSTANCE.d(TAG, "setPushToken isCommit is " + isCommit);
    }
    /**
     * 预览自动播放时间。
     */
    public synchronized int getPreviewCloseVideoTime() {
        // The default only applies when nothing is stored: if resetAutoCloseVideoTime() returns
        // true the default is 1, otherwise 0.
        int isMap = VersionManager.INSTANCE.getSetup().resetAutoCloseVideoTime() ? 1 : 0;
        return mSharedPreferences.getInt(KEY_PREVIEWCLOSEVIDEOTIME,isMap);
    }

    public synchronized void setPreviewCloseVideoTime(int time) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(KEY_PREVIEWCLOSEVIDEOTIME,time);
        boolean  isCommit = editor.commit();
        LogUtils.INSTANCE.d(TAG,"setPreviewCloseVideoTime isCommit is " + isCommit);
    }
    /**
     * 回放自动播放时间，默认 1
     */
    public synchronized int getBackAutoPlayTime() {
        // Defaults to 1 until a value is saved.
        return mSharedPreferences.getInt(KEY_CLOSEVIDEOTIME,1);
    }

    public synchronized void setBackAutoPlayTime(int autoPlayTime) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(KEY_CLOSEVIDEOTIME,autoPlayTime);
        boolean isCommit = editor.commit();
        LogUtils.INSTANCE.d(TAG,"setBackAutoPlayTime isCommit is " + isCommit);
    }

    /**
     * 英里公里单位切换
     */

    public synchronized String getSpeedUnit() {
        // When no unit is stored, the default is "MPH" if the setup flag showSpeedUnitOfMph() is
        // true and "KM/H" otherwise; a stored string is returned exactly as saved.
        String isMap = VersionManager.INSTANCE.getSetup().showSpeedUnitOfMph() ? "MPH" : "KM/H";
        return mSharedPreferences.getString(KEY_SPEEDUNIT , isMap);
    }

    public synchronized void setSpeedUnit(String speedUnit) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(KEY_SPEEDUNIT, speedUnit);
        boolean isCommit = editor.commit();
        LogUtils.INSTANCE.d(TAG,"setSpeedUnit isCommit is " + isCommit);
    }

    /**
     * GPS的订阅
     */

    public synchronized  Set<String> getGPSSubscribe() {
        String cache = mSharedPreferences.getString(KEY_GPSSUBSCRIBE, "");
        Set<String> set = null;
        // An empty stored string (nothing saved yet) returns a fresh set without trying to
        // deserialize.
        if(StringUtil.INSTANCE.isEmpty(cache)){
            return new CopyOnWriteArraySet<>();
        }

        try {
            // Only IOException is caught here, so if the stored object is not a Set, the
            // ClassCastException propagates to the caller.
            set = (Set<String>) SerializableUtil.str2Obj(cache);
        } catch (IOException err) {
            LogUtils.INSTANCE.e("SharedPreferencesUtils", "IOException err:" + err);
        }
        if(set != null){
            return set;
        }
        // A null result or a failed read also gives a new empty set, so this method never returns
        // null.
        return new CopyOnWriteArraySet<>();
    }

    public synchronized  void putGPSSubscribe(Set<String> inList) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // As with putLoginList, a serialization failure writes an empty string, which
        // getGPSSubscribe later reads as an empty set.
        String cache = "";
        try {
            cache = SerializableUtil.obj2Str(inList);
        } catch (IOException err) {
            LogUtils.INSTANCE.e("SharedPreferencesUtils", "IOException err:" + err);
        }
        editor.putString(KEY_GPSSUBSCRIBE, cache);
        boolean isCommit = editor.commit();
        LogUtils.INSTANCE.d(TAG, "putGPSSubscribe isCommit is " + isCommit);
    }

    /**
     * 保存消息列表
     */
    public synchronized List<String> getMessageList() {
        String data = mSharedPreferences.getString(KEY_SAVE_MESSAGE, "");
        // This empty list is returned only when string2List throws; otherwise whatever string2List
        // returns is passed on.
        List<String> list = new ArrayList<>();
        try {
            list = SerializableUtil.string2List(data);
        } catch (IOException err) {
            LogUtils.INSTANCE.e("SharedPreferencesUtils", "IOException err:" + err);
        }
        return list;
    }

    public synchronized void putMessageList(List<String> inList) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // The commit is inside the try block, so if serialization fails nothing is written and the
        // previously saved list stays.
        try {
            editor.putString(KEY_SAVE_MESSAGE, SerializableUtil.list2String(inList));
             boolean isCommit = editor.commit();
            LogUtils.INSTANCE.d(TAG, "putMessageList isCommit is " + isCommit);
        } catch (IOException err) {
            LogUtils.INSTANCE.e("SharedPreferencesUtils", "IOException err:" + err);
        }
    }

    /**
     * 保存地图实时轨迹的缩放级别
     */
    public synchronized float getZoomLevel() {
        // Defaults to 7.0f until a zoom level is saved; this key is separate from the video map
        // level.
        return mSharedPreferences.getFloat(KEY_SAVE_LEVEL, 7.0f);
    }

    public synchronized void setZoomLevel(float zoomLevel) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putFloat(KEY_SAVE_LEVEL, zoomLevel);
        boolean  isCommit = editor.commit();
        LogUtils.INSTANCE.d(TAG,"setZoomLevel isCommit is " + isCommit);
    }


    /**
     * 保存地图实时轨迹地图位置，经纬度
     */
    public synchronized float getLatitude() {
        // Latitude and longitude both default to 6.0f. They are stored as float, which keeps only
        // about seven significant digits.
        return mSharedPreferences.getFloat(KEY_SAVE_LATITUDE, 6.0f);
    }

    public synchronized void setLatitude(float latitude) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putFloat(KEY_SAVE_LATITUDE, latitude);
        boolean  isCommit = editor.commit();
        LogUtils.INSTANCE.d(TAG,"setLatitude isCommit is " + isCommit);
    }
    public synchronized float getLogitude() {
        return mSharedPreferences.getFloat(KEY_SAVE_LOGITUDE, 6.0f);
    }

    public synchronized void setLogitude(float logitude) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putFloat(KEY_SAVE_LOGITUDE, logitude);
        boolean  isCommit = editor.commit();
        LogUtils.INSTANCE.d(TAG,"setLogitude isCommit is " + isCommit);
    }

    /**
     * 报警提示音
     */

    public synchronized boolean isSoundAlerts() {
        // Sound alerts are on by default.
        return mSharedPreferences.getBoolean(KEY_SOUND_ALERTS, true);
    }

    public synchronized void setSoundAlerts(boolean isNoti) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(KEY_SOUND_ALERTS, isNoti);
        boolean  isCommit = editor.commit();
        LogUtils.INSTANCE.d(TAG,"setSoundAlerts isCommit is " + isCommit);
    }

    /**
     * 负载信息 BalanceServer
     */
    public synchronized BalanceServer getBalanceServer() {
        // Returns null when nothing has been saved or reading fails, so callers must handle null.
        String balance = mSharedPreferences.getString(KEY_BALANCE_SERVER, "");
        BalanceServer infoEntity = null;
        try {
            Object obj =  SerializableUtil.str2Obj(balance);
            if (obj != null){
                infoEntity = (BalanceServer) obj;
            }

        } catch (IOException err) {
            LogUtils.INSTANCE.e("SharedPreferencesUtils", "IOException err:" + err);
        }
        return infoEntity;
    }

    public synchronized void putBalanceServer(BalanceServer balance) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // A failed serialization stores an empty string, and a later getBalanceServer then runs
        // str2Obj on that empty string.
        String cache = "";
        try {
            cache = SerializableUtil.obj2Str(balance);
        } catch (IOException err) {
            LogUtils.INSTANCE.e("SharedPreferencesUtils", "IOException err:" + err);
        }
        editor.putString(KEY_BALANCE_SERVER, cache);
        boolean isCommit = editor.commit();
        LogUtils.INSTANCE.d(TAG, "putBalanceServer isCommit is " + isCommit);
    }

    /**
     * 软键盘高度
     */
    public synchronized int getKeyBoardHeight() {
        // Defaults to 704 until a measured height is saved.
        return mSharedPreferences.getInt(KEY_SAVE_KEYBOARD, 704);
    }

    public synchronized void setKeyBoardHeight(int height) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(KEY_SAVE_KEYBOARD, height);
        boolean isCommit = editor.commit();
        LogUtils.INSTANCE.d(TAG, "setKeyBoardHeight isCommit is " + isCommit);
    }

    /**
     * 视频缩放比例
     */
    public synchronized int getVideoScale() {
        // Defaults to 3 until a scale is saved.
        return mSharedPreferences.getInt(KEY_VIDEO_SCALE, 3);
    }

    public synchronized void setVideoScale(int scale) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(KEY_VIDEO_SCALE, scale);
        boolean isCommit = editor.commit();
        LogUtils.INSTANCE.d(TAG, "setVideoScale isCommit is " + isCommit);
    }

    /**
     * 获取最后一次的GPSInfo
     */
    public synchronized OSIGPSInfo getLastGpsInfo() {
        // Returns null when nothing has been saved or reading fails, in the same way as
        // getBalanceServer.
        String cache = mSharedPreferences.getString(KEY_LAST_GPS, "");
        OSIGPSInfo gpsInfoObj = null;
        try {
            Object obj =  SerializableUtil.str2Obj(cache);
            if (obj != null){
                gpsInfoObj = (OSIGPSInfo) obj;
            }

        } catch (IOException err) {
            LogUtils.INSTANCE.e("SharedPreferencesUtils", "IOException err:" + err);
        }
        return gpsInfoObj;
    }

    public synchronized void putLastGpsInfo(OSIGPSInfo point) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        String cache = "";
        try {
            cache = SerializableUtil.obj2Str(point);
        } catch (IOException err) {
            LogUtils.INSTANCE.e("SharedPreferencesUtils", "IOException err:" + err);
        }
        editor.putString(KEY_LAST_GPS, cache);
        boolean isCommit = editor.commit();
        LogUtils.INSTANCE.d(TAG, "putLastGpsInfo isCommit is " + isCommit);
    }

    public synchronized float getVideoZoomLevel() {
        // A separate key from getZoomLevel, with a default of 15.0f.
        return mSharedPreferences.getFloat(KEY_VIDEO_MAPLEVEL, 15.0f);
    }

    public synchronized void setVideoZoomLevel(float level) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putFloat(KEY_VIDEO_MAPLEVEL, level);
        boolean  isCommit = editor.commit();
        LogUtils.INSTANCE.d(TAG,"setVideoZoomLevel isCommit is " + isCommit);
    }

    /**
     * 自动注销
     */
    public synchronized boolean isAutoLogout() {
        // Defaults to true when never set.
        return mSharedPreferences.getBoolean(KEY_AUTO_LOGOUT, true);
    }

    public synchronized void setAutoLogout(boolean isAutoLogout) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(KEY_AUTO_LOGOUT, isAutoLogout);
        // apply updates the in-memory values at once and writes to disk in the background without
        // returning a result, so nothing is logged here.
        editor.apply();
    }

    public synchronized boolean isAgreedUserPrivacy() {
        // Defaults to false, so the agreement counts as not given until it is saved.
        return mSharedPreferences.getBoolean(KEY_USER_PRIVACY_AGREED, false);
    }

    public synchronized void setAgreedUserPrivacy(boolean isAgreed) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(KEY_USER_PRIVACY_AGREED, isAgreed);
        boolean isCommit = editor.commit();
        LogUtils.INSTANCE.d(TAG, "setAgreedUserPrivacy isCommit is " + isCommit);
    }
    /**
     * 对讲响铃
     */
    public synchronized boolean isOpenRingTone() {
        // The intercom ringtone is off by default.
        return mSharedPreferences.getBoolean(KEY_TALK_RINGTONE, false);
    }
    public synchronized void setRingTone(boolean isOpenRing) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(KEY_TALK_RINGTONE, isOpenRing);
        boolean isCommit = editor.commit();
        LogUtils.INSTANCE.d(TAG, "setRingTone isCommit is " + isCommit);
    }
}
