/*
 * Sets up process-wide state when the application starts. It records itself as the static
 * instance, initialises shared preferences, binds a service by action name within the app's own
 * package, starts the STManager middleware with full logging, and then registers for push. Push
 * setup depends on VersionManager: when push is shown, one of two providers is chosen, and the
 * resulting registration token is stored in shared preferences, where CeibaiiService.startPush
 * later reads it. The service binding is released in onTerminate.
 */
package com.symetia.ceibaii.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.symetia.ceibaii.BuildConfig;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.biz.NetBizImpl;
import com.symetia.ceibaii.push.utils.JPushUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.version.VersionManager;
import com.symetia.manager.LogLevel;
import com.symetia.manager.STManager;

public class Cb2App extends Application {
    private static final String START_SERVER_ACTION = "com.googlemap.ceibaii.CEIBAII_SERVICE";
    private static final String TAG = Cb2App.class.getSimpleName();
    private static Cb2App instance;

    public static final boolean isDump = false;

    /**
     * Returns null for any call made before onCreate has run, since the field is only assigned
     * there.
     */
    public static Cb2App newInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.INSTANCE.d(TAG, "onCreate()");

        instance = this;
        // Must precede initPushAndGetToken, which stores the token through
        // SharedPreferencesUtil.getInstance().
        SharedPreferencesUtil.initSharedPreference(this);
        startWelvorix2Server();

        STManager.initMiddleWare();
        STManager.setLogLevel(LogLevel.ALL, 20);
        initPushAndGetToken();
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.INSTANCE.d(TAG, "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.INSTANCE.d(TAG, "onServiceDisconnected");
        }
    };

    private void startWelvorix2Server() {
        Intent intent = new Intent();
        intent.setAction(START_SERVER_ACTION);
        intent.setPackage(BuildConfig.APPLICATION_ID);
        // Setting the package turns the action-only intent into one Android accepts for binding;
        // BIND_AUTO_CREATE creates the service if it is not already running.
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initPushAndGetToken() {
        // When the setup config hides push, neither provider is initialised and no token is
        // stored.
        if (!VersionManager.INSTANCE.getSetup().showPush()) {
            return ;
        }

        LogUtils.INSTANCE.d(TAG, "initPushAndGetToken start");
        // 处理推送token
        if (VersionManager.INSTANCE.getLogin().showBaiduMap()) {
            JPushUtils.INSTANCE.initJpush(Cb2App.this);
            String registrationID = JPushInterface.getRegistrationID(getApplicationContext());
            LogUtils.INSTANCE.d(TAG, "initPushAndGetToken token = " + registrationID);
            // The JPush registration ID is read and stored right away, in the same call as
            // initialisation.
            SharedPreferencesUtil.getInstance().setPushToken(registrationID);
        } else {
            FirebaseApp.initializeApp(getApplicationContext());

            // Token retrieval is asynchronous, so the "getToken 2" log normally appears before
            // "getToken 3". The token is stored only on success; on failure the previously stored
            // token is left as it was.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        LogUtils.INSTANCE.d(TAG, "initPushAndGetToken getToken  3");
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        String token = task.getResult();
                        LogUtils.INSTANCE.d(TAG, "initPushAndGetToken token = " + token);
                        SharedPreferencesUtil.getInstance().setPushToken(token);
                    });
            LogUtils.INSTANCE.d(TAG, "initPushAndGetToken getToken  2");
        }
    }

    @Override
    public void onTerminate() {
        // Undoes the binding made in startWelvorix2Server; Android calls onTerminate only in
        // emulated processes, not on production devices.
        unbindService(mServiceConnection);
        LogUtils.INSTANCE.d(TAG, "onTerminate()");
        super.onTerminate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public void recycle() {
        NetBizImpl.getInstance().recycle();
    }


    public String getAppName() {
        // Resolved from resources on each call, so it follows the current locale.
        return getResources().getString(R.string.app_name);
    }

    public void writeCrashLog() {
    }
}
