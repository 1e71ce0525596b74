/*
 * Shared base for the app's activities. onCreate builds each screen in a fixed order: density,
 * hidden overlays, layout, view binding, initViews, doBusiness, then registration with AppManager
 * and the event bus; onDestroy reverses the last steps and clears its RxJava subscriptions. Every
 * touch, key and configuration event can post a timestamp that restarts the auto-logout countdown.
 * An ExitSystem event, posted for example by the logout overlay's confirm button, runs the logout:
 * a background step stops push, alarms and the server session, then the main thread resets login
 * state, opens LoginActivity and finishes the tracked activities.
 */
package com.symetia.ceibaii.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.activity.AutoLogoutService;
import com.symetia.ceibaii.activity.Cb2App;
import com.symetia.ceibaii.activity.TalkService;
import com.symetia.ceibaii.biz.IBaseBiz;
import com.symetia.ceibaii.biz.INetBiz;
import com.symetia.ceibaii.biz.LoginBizImpl;
import com.symetia.ceibaii.biz.NetBizImpl;
import com.symetia.ceibaii.biz.PlaybackVideoImpl;
import com.symetia.ceibaii.biz.PreviewBizImpl;
import com.symetia.ceibaii.common.UserPower;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.listener.OnMultiClickListener;
import com.symetia.ceibaii.login.view.LoginActivity;
import com.symetia.ceibaii.login.view.SplashActivity;
import com.symetia.ceibaii.network.PowerUtils;
import com.symetia.ceibaii.push.utils.JPushUtils;
import com.symetia.ceibaii.utils.AppManager;
import com.symetia.ceibaii.utils.GlideUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.MapDealUtils;
import com.symetia.ceibaii.utils.PermissionsChecker;
import com.symetia.ceibaii.utils.ScreenUtil;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.VehicleTreeUtils;
import com.symetia.ceibaii.version.VersionManager;
import com.symetia.netdevice.devtype.STOpenCloseType;
import com.symetia.rmmapdemo.utils.StringUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses supply bindLayout, initViews and doBusiness from IBaseView; the OnTouchListener side
 * lets views report touches that restart the auto-logout countdown.
 */
public abstract class BaseActivity extends AppCompatActivity implements IBaseView, View.OnTouchListener {
    private static final String TAG = BaseActivity.class.getSimpleName();

    public final String EVIDENCE_DETAIL = "EvidenceDetail";
    public final String VIDEO_SIZE = "VIDEO_SIZE";
    public final String CONNECTED_CARINFO = "ConnectedCarInfoEntity";

    protected final Cb2App mCeibaiiApp = Cb2App.newInstance();
    protected final MapDealUtils mMapDealUtils = new MapDealUtils();
    protected final PermissionsChecker mPermissionsChecker = PermissionsChecker.getInstance();
    private final INetBiz netBiz = NetBizImpl.getInstance();

    /**
     * Kept from onCreate so that initViews and doBusiness in subclasses can read the restored
     * state; it is null on a fresh start.
     */
    protected Bundle baseSavedInstanceState;
    public PowerUtils mPowerUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before anything else, so settingLogOut can always call uploadLoginLog on it.
        mPowerUtils = new PowerUtils();

        if (!(this instanceof SplashActivity)) {
            setNavigationBarState();
        }

        this.baseSavedInstanceState = savedInstanceState;
        // Density is adjusted before any view is inflated, so the overlays and the content layout
        // are measured with the adjusted values.
        ScreenUtil.INSTANCE.setCustomDensityByShortEdge(this, getApplication());

        // Both overlays are attached straight to the window's decor view, outside the content
        // layout, and start hidden.
        addProgressView();
        addLogoutView();

        setContentView(bindLayout());
        // Binding must follow setContentView because it looks the views up in the layout just set;
        // initViews then runs with bound fields.
        ButterKnife.bind(this);

        initViews();
        doBusiness();

        // Tracking the activity lets initializedAnd2LoginActivity close it through
        // finishAllActivity.
        AppManager.Companion.get().addActivity(this);

        // Only after this call do the @Subscribe methods startTimer and settingLogOut receive
        // events.
        registerEventBus();

    }

    public void setNavigationBarState() {
        int sdk = Build.VERSION.SDK_INT;
    }

    public void setNavigationBarState(Window window) {
        int sdk = Build.VERSION.SDK_INT;
    }

    protected void showToast(String msg) {
        showToast(this, msg);
    }

    public PermissionsChecker getPermissionsChecker() {
        return mPermissionsChecker;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for request code 15 go to the PermissionsChecker first; every code, 15 included,
        // still reaches super.
        if (requestCode == 15) {
            if (mPermissionsChecker == null) return;
            mPermissionsChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void keepScreenOff() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterEventBus();

        // Cancels the subscriptions this activity added through addSubscription, including a
        // logoutTask still running when the activity is destroyed.
        disposeAll();
    }

    protected void startActivity(Class<? extends BaseActivity> cls, boolean finish) {
        startActivity(cls, null, finish);
    }

    /**
     * A null bundle launches the activity without extras; finish true closes this activity right
     * after the launch, so it leaves the back stack.
     */
    protected void startActivity(Class<? extends BaseActivity> cls, Bundle bundle, boolean finish) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);

        if (finish) {
            finish();
        }
    }

    /**
     * 开启，关闭自动退出定时器
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startTimer(MsgEvent.AutoLogoutEvent autoLogoutEvent) {
        // True starts AutoLogoutService and false stops it; EventBus delivers this on the main
        // thread.
        if (autoLogoutEvent.isAutoLogout()) {
            startService(new Intent(this, AutoLogoutService.class));
        } else {
            stopService(new Intent(this, AutoLogoutService.class));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        startCountAutoExitTime();
        // Returning false leaves the touched view free to handle the event; this listener only
        // restarts the countdown.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        startCountAutoExitTime();
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch passes through here before any child view, so a single gesture posts one
        // countdown event per MotionEvent, e.g. DOWN, each MOVE and UP.
        startCountAutoExitTime();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        startCountAutoExitTime();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        startCountAutoExitTime();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 开始计算自动退出的倒计时
     */
    private void startCountAutoExitTime() {
        // An event is posted only when the version config shows the auto-logout option and the
        // user has enabled it in preferences; the current time in milliseconds is the new start of
        // the countdown.
        if (VersionManager.INSTANCE.getLogin().showAutoLogout()) {
            if (SharedPreferencesUtil.getInstance().isAutoLogout()) {
                long startTime = System.currentTimeMillis();
                eventBusPost(new MsgEvent.CountAutoExitTime(startTime));
            }
        }
    }

    private void logoutTask(boolean isAutoLogout) {
        // Shows the main dialog and stops the countdown service before the slow teardown starts.
        showMainDialog();
        stopService(new Intent(this, AutoLogoutService.class));
        // stopAllTask runs on a new thread; both the success and the error path reach
        // initializedAnd2LoginActivity, so the user lands on the login screen even if logout
        // throws, but only the success path calls closeAllVideo.
        addSubscription(Observable.fromCallable(this::stopAllTask)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    LogUtils.INSTANCE.d(TAG, "logoutTask end thread = " + Thread.currentThread());
                    initializedAnd2LoginActivity();
                    closeAllVideo(isAutoLogout);
                }, throwable -> {
                    initializedAnd2LoginActivity();
                    LogUtils.INSTANCE.e(TAG, "logoutTask err = " + throwable.getLocalizedMessage());
                }));
    }

    /**
     * Runs off the main thread: stops online and alarm reception and push, clears push messages,
     * releases Glide, turns video mosaic off, and returns logoutServer's result, which the caller
     * ignores.
     */
    private int stopAllTask() {
        stopPushAlarm();
        JPushUtils.INSTANCE.clearJPushMessage(this);
        GlideUtils.getInstance().recycle(this);
        LogUtils.INSTANCE.d(TAG, "logoutTask start thread = " + Thread.currentThread());
        IBaseBiz.mNetDevice.sdkCommonCtrl(STOpenCloseType.VIDEO_MOSAIC, false);
        return netBiz.logoutServer();
    }

    private void closeAllVideo(boolean isAutoLogout) {
        // A manual logout stops here; an auto-logout also closes preview and playback streams and
        // logs out on another new thread, not added to the subscriptions, so onDestroy does not
        // cancel it.
        if (!isAutoLogout) return;
        Observable.fromCallable(() -> {
            PreviewBizImpl.getInstance().closeAllStream();
            PlaybackVideoImpl.getInstance().closeAllStream();
            LoginBizImpl.getInstance().logout(null);
            return 0;
        }).subscribeOn(Schedulers.newThread()).subscribe();
    }

    private void stopPushAlarm() {
        netBiz.stopRecvDevOnline();
        netBiz.stopRecvAlarm();
        // Online and alarm reception always stop; push is unregistered only when the setup shows
        // push, a token is stored and the user has push enabled.
        if (!VersionManager.INSTANCE.getSetup().showPush()) return;

        // 关闭推送
        String pushToken = SharedPreferencesUtil.getInstance().getPushToken();
        if (StringUtil.INSTANCE.isNotEmpty(pushToken) && SharedPreferencesUtil.getInstance().isPush()) {
            LogUtils.INSTANCE.d("stopPushAlarm", "token = " + pushToken);
            netBiz.stopPushAlarm(pushToken);
        }
    }

    private void initializedAnd2LoginActivity() {
        // Reset state, stop the talk service and post UnRegisterIOListener before the login screen
        // starts, then close the remaining tracked activities.
        restoreOriginalState();
        stopService(new Intent(this, TalkService.class));
        eventBusPost(new MsgEvent.UnRegisterIOListener());

        toLoginActivity();

        AppManager.Companion.get().finishAllActivity();
    }

    /**
     * 恢复最初状态 - 清空某些数据
     */
    private void restoreOriginalState() {
        // Clears the balance server, hides the main dialog, empties the vehicle tree, recycles app
        // and user-power state, passes false to loginAuto and clears the IPv6 flag.
        SharedPreferencesUtil.getInstance().putBalanceServer(null);
        hideMainDialog();
        VehicleTreeUtils.getInstance().clear();

        mCeibaiiApp.recycle();
        SharedPreferencesUtil.getInstance().loginAuto(false);

        LoginBizImpl.getInstance().setUseIpV6Ip(false);
        UserPower.getInstance().recycle();
    }

    /**
     * 跳转到登录页面
     */
    private void toLoginActivity() {
        startActivity(LoginActivity.class, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void settingLogOut(MsgEvent.ExitSystem exitSystem) {
        // Every registered activity receives ExitSystem; back-stack activities, whose decor view
        // Android hides when they stop, return here, so the logout normally runs only in the
        // foreground activity.
        if (getWindow().getDecorView().getVisibility() != View.VISIBLE) {
            LogUtils.INSTANCE.d(TAG, "settingLogOut activity= " + getClass().getSimpleName() + " invisible");
            return;
        }
        LogUtils.INSTANCE.d(TAG, "settingLogOut");
        //上传日志
        mPowerUtils.uploadLoginLog(0);
        LogUtils.INSTANCE.d(TAG, "uploadLoginLog end");
        // The event's flag decides whether closeAllVideo runs; the logout overlay posts false.
        logoutTask(exitSystem.isAutoLogout());
    }

    private Disposable mConnectMsgServerTimeoutDisposable;

    @Override
    public void dealConnectMsgServerSuccess() {
        // Disposing the pending timer means the 60-second timeout never fires after a successful
        // connect.
        dispose(mConnectMsgServerTimeoutDisposable);
    }

    @Override
    public void dealConnectMsgServerTimeOut() {
        dispose(mConnectMsgServerTimeoutDisposable);
    }

    /**
     * Each call cancels the previous timer and starts a new 60000 ms one on the main thread, so
     * the 60 seconds count from the latest call; if no success arrives in time,
     * dealConnectMsgServerTimeOut runs. The timer is not added to the subscriptions, so onDestroy
     * does not cancel it.
     */
    public void dealConnectMsgServer() {
        dispose(mConnectMsgServerTimeoutDisposable);
        mConnectMsgServerTimeoutDisposable = Observable.timer(60000L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(aLong -> dealConnectMsgServerTimeOut());
    }

    private View progressView;
    /**
     * showProgressView and hideProgressView post through this handler when called off the main
     * thread.
     */
    private static final Handler handler = new Handler();
    private void addProgressView() {
        progressView = LayoutInflater.from(this).inflate(R.layout.include_progress, null);
        ((ViewGroup) getWindow().getDecorView()).addView(progressView);
        // Consuming every touch keeps the content beneath from being tapped while the overlay is
        // visible.
        progressView.setOnTouchListener((v, event) -> true);
        progressView.setVisibility(View.GONE);
    }

    public void showProgressView() {
        // Views may only be changed on the main thread, so calls from other threads are posted
        // instead of run directly.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            handler.post(() -> progressView.setVisibility(View.VISIBLE));
        }
    }

    public void hideProgressView() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            progressView.setVisibility(View.GONE);
        } else {
            handler.post(() -> progressView.setVisibility(View.GONE));
        }
    }

    private View logoutView;

    /**
     * 添加切换账号View
     */
    private void addLogoutView() {
        logoutView = LayoutInflater.from(this).inflate(R.layout.include_logout_dialog, null);
        ((ViewGroup) getWindow().getDecorView()).addView(logoutView);
        logoutView.setOnTouchListener((v, event) -> true);


        // Confirming hides the overlay and posts ExitSystem(false), a manual logout that
        // settingLogOut handles.
        logoutView.findViewById(R.id.logout_dialog_yes).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                hideLogoutView();
                eventBusPost(new MsgEvent.ExitSystem(false));
            }
        });

        logoutView.findViewById(R.id.logout_dialog_no).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                hideLogoutView();
            }
        });

        logoutView.setVisibility(View.GONE);
    }

    /**
     * Unlike showProgressView there is no thread check, so callers must be on the main thread.
     */
    public void showLogoutView() {
        logoutView.setVisibility(View.VISIBLE);
    }

    public void hideLogoutView() {
        logoutView.setVisibility(View.GONE);
    }
}
