/*
 * Holds app-wide state and runs startup for the app process. onCreate stores the singleton,
 * initializes shared preferences, binds a remote service, starts the STManager middleware and sets
 * up push, in that order. Screens reach the shared session data through newInstance(): login
 * entity, map marker points, alarm timers, video frame type and playback item.
 * unRegisterIOListener is the logout counterpart that clears that session state.
 */
package com.symetia.ceibaii.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lazy.library.logging.Builder;
import com.lazy.library.logging.Logcat;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.biz.NetBizImpl;
import com.symetia.ceibaii.common.PlayBackItem;
import com.symetia.ceibaii.common.VideoFrameType;
import com.symetia.ceibaii.entity.LoginUserEntity;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.push.utils.JPushUtils;
import com.symetia.ceibaii.utils.WelvorixUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.version.VersionHolder;
import com.symetia.manager.LogLevel;
import com.symetia.manager.STManager;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.utils.FileUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class CeibaiiApp extends Application {
    private static final String TAG = "CeibaiiApp";
    /**
     * Assigned in onCreate, so newInstance() returns null for any caller that runs before the
     * Application has been created.
     */
    private static CeibaiiApp instance;
    public static final boolean isDump = false; //是否需要DUMP调试信息

    //线程安全：Map<下级id，下级实体信息类>
    private Map<String, RMGPSPoint> mMapMarkerPointMap = new ConcurrentHashMap<>();
    /**
     * Alarm timing values keyed by String id. unRegisterIOListener clears this map together with
     * the marker map and the login entity.
     */
    private Map<String, Long> mAlarmIntervalTimeMap = new ConcurrentHashMap<>();

    //登陆以后保存的一些临时变量。
    private LoginUserEntity mLoginUserEntity; // 登录所用账号

    private VideoFrameType mVideoFrameType = VideoFrameType.GROUP; //当前视频帧格式，默认是GROUP格式

    /**
     * Both callbacks only log. The binding lasts for the app's lifetime and is released in
     * onTerminate with this same connection object.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.INSTANCE.d(TAG, "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.INSTANCE.d(TAG, "onServiceDisconnected");
        }
    };

    private boolean isFirstOpenWebView = true;
    private PlayBackItem playbackItem;

    //播放回放时的场景参数
    private int currentItemOptions = 1; // 默认为 1

    public static CeibaiiApp newInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtils.INSTANCE.d(TAG, "onCreate()");

        // Set before the rest of initialization so code reached during startup through
        // newInstance() gets this instance rather than null.
        instance = this;

        // Must run before initPushAndGetToken, which writes the push token through
        // SharedPreferencesUtil.getInstance().
        SharedPreferencesUtil.initSharedPreference(this);

        startWelvorix2Server();

        // The middleware is initialized before its video log level is set.
        STManager.initMiddleWare();

        STManager.setLogLevel(LogLevel.VIDEO, 20);

        initPushAndGetToken();
    }

    private void startWelvorix2Server() {
        Intent intent = new Intent();
        // The service is selected by action plus an explicit target package. BIND_AUTO_CREATE
        // starts the service if it is not already running.
        intent.setAction("com.symetia.ceibaii.CEIBAII_SERVICE");
        intent.setPackage("com.googlemap.ceibaii");
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initPushAndGetToken() {
        // When push is disabled in the setup config, neither push SDK is initialized and no token
        // is stored.
        if (!VersionHolder.INSTANCE.getSetup().showPush()) {
            return;
        }

        String pushToken;
        // Uses the same flag as isThisBaiduMap(). When it is true, JPush supplies the registration
        // id; otherwise Firebase is initialized and supplies the token.
        if (VersionHolder.INSTANCE.getLogin().showBaiduMap()) {
            JPushUtils.INSTANCE.initJpush(this);
            pushToken = JPushInterface.getRegistrationID(getApplicationContext());
        } else {
            FirebaseApp.initializeApp(getApplicationContext());
            pushToken = FirebaseInstanceId.getInstance().getToken();
        }
        LogUtils.INSTANCE.d("initPushAndGetToken", "token = " + pushToken);
        // Overwrites the stored token on every start where push is enabled, using whatever value
        // the SDK returns at this moment.
        SharedPreferencesUtil.getInstance().setPushToken(pushToken);
    }

    private void startBugly() {
        if (!VersionHolder.INSTANCE.getSetup().uploadBuglyLog()) {
            return;
        }

        String packageName = getPackageName();
        Context context = getApplicationContext();
        String processName = getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        //只在主进程上报
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", true, strategy);
    }

    @Override
    public void onTerminate() {
        // Releases the binding made in startWelvorix2Server.
        unbindService(mServiceConnection);

        LogUtils.INSTANCE.d(TAG, "onTerminate()");
        super.onTerminate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public int getCurrentItemOptions() {
        return currentItemOptions;
    }

    public void setCurrentItemOptions(int currentItemOptions) {
        this.currentItemOptions = currentItemOptions;
    }

    public VideoFrameType getVideoFrameType() {
        return mVideoFrameType;
    }

    public void setVideoFrameType(VideoFrameType videoFrameType) {
        this.mVideoFrameType = videoFrameType;
    }


    public void registerIOListener() {
        LogUtils.INSTANCE.e("CeibaiiService", "registerIOListener CeibaiiApp");
        EventBus.getDefault().post(new MsgEvent.RegisterIOListener());
    }

    /**
     * Posts the unregister event, then drops all per-login state. After this, getLoginUserEntity()
     * returns null until setLoginUserEntity is called again.
     */
    public void unRegisterIOListener() {
        EventBus.getDefault().post(new MsgEvent.UnRegisterIOListener());

        mMapMarkerPointMap.clear();
        mAlarmIntervalTimeMap.clear();
        mLoginUserEntity = null;

        //释放登陆初化资源.
        NetBizImpl.getInstance().recycle();
    }

    public String getAppName() {
        return this.getResources().getString(R.string.app_name);
    }

    public LoginUserEntity getLoginUserEntity() {
        return mLoginUserEntity;
    }

    public void setLoginUserEntity(LoginUserEntity userEntity) {
        this.mLoginUserEntity = userEntity;
    }

    /**
     * 在线地图上，存储最后一次收到的RMGPS信息点。
     */
    public void setMapMarkerPointMap(Map<String, RMGPSPoint> map) {
        // Replaces the reference rather than copying into it, so thread safety now depends on the
        // caller's map. A later unRegisterIOListener clears this new map.
        mMapMarkerPointMap = map;
    }

    /**
     * 在线地图上，存储最后一次收到的RMGPS信息点。
     */
    public Map<String, RMGPSPoint> getMapMarkerPointMap() {
        return mMapMarkerPointMap;
    }

    /**
     * 报警计时Map
     */
    public Map<String, Long> getAlarmIntervalTimeMap() {
        return mAlarmIntervalTimeMap;
    }

    public boolean isThisBaiduMap() {
        return VersionHolder.INSTANCE.getLogin().showBaiduMap();
    }

    public boolean isFirstOpenWebView() {
        return isFirstOpenWebView;
    }

    public void setFirstOpenWebView(boolean firstOpenWebView) {
        isFirstOpenWebView = firstOpenWebView;
    }

    public void setPlaybackItem(PlayBackItem playbackItem) {
        this.playbackItem = playbackItem;
    }

    public PlayBackItem getPlaybackItem() {
        return playbackItem;
    }

    /**
     * 获取进程号对应的进程名
     *
     * @param pid 进程号
     * @return 进程名
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // /proc/<pid>/cmdline holds the process name followed by NUL bytes, and it is read as
            // a single line.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // String.trim removes every character up to U+0020, including the trailing NUL
                // padding, so "com.app\0\0" becomes "com.app".
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // Reached only after an exception; an empty file instead returns the null from readLine
        // above.
        return null;
    }


    public void initLogCat() {
        StringBuilder sb = new StringBuilder();
        String fileBasePath = WelvorixUtils.getFileBasePath(getApplicationContext()) + File.separator;
        sb.append(fileBasePath).append("Welvorix2/standard_google");
        Builder builder = Logcat.newBuilder();

        String logPath = sb.toString();
        // The directory is created before the path is given to the builder.
        FileUtils.createDirs(logPath);
        //保存路径
        builder.logSavePath(logPath);
        builder.logCatLogLevel(24);
        builder.fileLogLevel(24);
        //日志文件保留天数，
        builder.deleteUnusedLogEntriesAfterDays(2);
        //logcat日志自动存储
        builder.autoSaveLogToFile(true);
        //是否显示堆栈信息,输出到控制台
        builder.showStackTraceInfo(true);
        //是否显示时间信息,输出到文件
        builder.showFileTimeInfo(true);
        //是否显示进程号信息,输出到文件
        builder.showFilePidInfo(true);
        //是否显示日志等级,输出到文件
        builder.showFileLogLevel(true);
        //是否显示TAG信息,输出到文件
        builder.showFileLogTag(false);
        //是否堆栈信息,输出到文件
        builder.showFileStackTraceInfo(true);

        //初始化
        Logcat.initialize(this, builder.build());
    }


    public void writeCrashLog() {
    }
}
