/*
 * Connects the network layer to the rest of the app through EventBus. As an IRegisterIOTCListener
 * it receives raw session messages, decodes each as UTF-8 JSON text, and turns it into events or
 * calls on VehicleTreeUtils. Binding posts a RegisterIOListener event, and this service's own
 * subscriber handles it by registering with NetBizImpl; unbinding and destruction post the
 * matching UnRegisterIOListener event. A successful login starts push alarms on a new thread and
 * then posts LoginSuccess on the main thread. A failed login posts LoginStatus followed by
 * DealLoginStatus or HideLoginDialog.
 */
package com.symetia.ceibaii.activity;

import android.content.Intent;
import android.os.IBinder;

import com.welvorix.apis.IRegisterIOTCListener;
import com.symetia.ceibaii.biz.NetBizImpl;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.tab.utils.ServerVersionUtil;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.VehicleTreeUtils;
import com.symetia.ceibaii.version.VersionManager;
import com.symetia.rmmapdemo.utils.StringUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class CeibaiiService extends BaseService implements IRegisterIOTCListener {
    private static final String TAG = CeibaiiService.class.getSimpleName();
    /**
     * Holds the pending login follow-up work so onDestroy can dispose whatever has not finished.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    private static final String ERROR_CODE = "errorcode";

    private void eventBusPost(Object obj) {
        EventBus.getDefault().post(obj);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Posted rather than calling NetBizImpl directly; the MAIN-mode subscriber
        // registerIOListener does the registration on the main thread.
        eventBusPost(new MsgEvent.RegisterIOListener());
        return super.onBind(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginTimeOut(MsgEvent.LoginTimeOutEvent message) {
        LogUtils.INSTANCE.d(TAG, "MSG_LOGIN_TIMEOUT " + this);
        eventBusPost(new MsgEvent.DealLoginStatus(-1));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.INSTANCE.d(TAG, "onCreate()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.INSTANCE.e(TAG, "onDestroy()");
        // Disposing pending push-start work here keeps LoginSuccess from being posted after the
        // service is gone.
        compositeDisposable.clear();
        // Posted both here and in onUnbind, so one bind can lead to two unregistration requests.
        eventBusPost(new MsgEvent.UnRegisterIOListener());
    }

    @Override
    public boolean onUnbind(Intent intent) {
        eventBusPost(new MsgEvent.UnRegisterIOListener());
        return super.onUnbind(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void registerIOListener(MsgEvent.RegisterIOListener message) {
        LogUtils.INSTANCE.i(TAG, "registerIOListener()");
        NetBizImpl.getInstance().registerIOListener(CeibaiiService.this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void unRegisterIOListener(MsgEvent.UnRegisterIOListener message) {
        LogUtils.INSTANCE.i(TAG, "unRegisterIOListener()");
        NetBizImpl.getInstance().unRegisterIOListener(CeibaiiService.this);
    }

    private void loginSuccess(String msg) {
        // Only an errorcode of exactly 0 continues; any other result returns without posting
        // LoginSuccess.
        boolean loginSuccess = dealLoginSuccess(msg);
        if (!loginSuccess) {
            return;
        }
        // startPush runs on a fresh thread, and LoginSuccess is posted on the main thread only
        // after it returns. The 0 is just a result value, because fromCallable must produce a
        // non-null item.
        Disposable disposable = Observable.fromCallable(() -> {
                    startPush();
                    return 0;
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> eventBusPost(new MsgEvent.LoginSuccess()));
        compositeDisposable.add(disposable);

    }
    private void startPush() {
        String token = SharedPreferencesUtil.getInstance().getPushToken();
        boolean showPush = VersionManager.INSTANCE.getSetup().showPush();
        boolean push = SharedPreferencesUtil.getInstance().isPush();
        boolean hasToken = StringUtil.INSTANCE.isNotEmpty(token);
        // All three must hold: push shown by the setup config, the isPush preference set, and a
        // non-empty stored token, which Cb2App writes at startup.
        if (showPush && push && hasToken) {
            NetBizImpl.getInstance().startPushAlarm(token);
        }
    }
    /**
     * Returns true only for JSON with errorcode 0. E.g. {"errorcode":0} gives true;
     * {"errorcode":5} or {} gives false with no further action. Unparsable text is handed to
     * dealLoginFailed and false is returned.
     */
    private boolean dealLoginSuccess(String loginSuccess) {
        boolean isSuccess = false;
        try {
            JSONObject object = new JSONObject(loginSuccess);
            if (object.has(ERROR_CODE)) {
                if (object.getInt(ERROR_CODE) == 0) {
                    isSuccess = true;
                }
            }
        } catch (JSONException e) {
            LogUtils.INSTANCE.e(TAG, "JSONException err = " + e);
            dealLoginFailed(loginSuccess);
        }
        return isSuccess;
    }

    @Override
    public void receviceSessionInfo(int msgId, byte[] msg, int len) {
        // Only the first len bytes are decoded, so buffer content past len is ignored.
        String strJson = new String(msg, 0, len, StandardCharsets.UTF_8);
        switch (msgId) {
            case 1: {
                // Going offline is reported with status -1, the same value loginTimeOut posts.
                eventBusPost(new MsgEvent.DealLoginStatus(-1));
                LogUtils.INSTANCE.d(TAG, "connect offLine");
                break;
            }
            case 2: {
                // connect online only
                LogUtils.INSTANCE.d(TAG, "connect onLine");
                break;
            }
            case 4: {
                LogUtils.INSTANCE.d(TAG, "receviceSessionInfo CLTDA_MSG_LOGIN_OK");

                // Even on this message the payload must carry errorcode 0 before success is
                // announced.
                loginSuccess(strJson);

                break;
            }
            case 3: {
                // The whole payload goes to dealLoginFailed, which posts LoginStatus even if the
                // text cannot be parsed.
                dealLoginFailed(strJson);
                break;
            }
            case 10: {
                dealOperationMsg(strJson);
                break;
            }
            case 5: {
                // GPS and online-status payloads are passed on as raw JSON strings; parsing is
                // left to VehicleTreeUtils.
                VehicleTreeUtils.getInstance().dealAlarmGpsMsg(strJson);
                break;
            }

            case 7: {
                VehicleTreeUtils.getInstance().dealNormalGpsMsg(strJson);
                break;
            }
            case 11: {
                VehicleTreeUtils.getInstance().dealOLStatusMsg(strJson);
                break;
            }

            default: {
                LogUtils.INSTANCE.d(TAG, "other msg, cmd = " + msgId);
            }
        }
    }

    private void dealOperationMsg(String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            // A message with no key, or with a key but no response field, is dropped without any
            // event.
            if (!json.has("key")) {
                return;
            }
            String key = json.getString("key");
            if (!json.has("response")) {
            } else {
                switch (key) {
                    case "getlastgps": {
                        LogUtils.INSTANCE.d(TAG, "getlastgps json == " + json);
                        // The parsed object, not the string, is handed over for last-position
                        // handling.
                        VehicleTreeUtils.getInstance().getLastGps(json);
                        break;
                    }
                    
                    case "queryofflinealm": {
                        queryOffLineAlarm(json);
                        break;
                    }

                    default: {
                        LogUtils.INSTANCE.d(TAG, "key = " + key);
                    }
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is logged and the message dropped, with no event posted.
            LogUtils.INSTANCE.e(TAG, "" + e.getMessage() + " CLTDA_MSG_OPERATION_RET");
        }
    }

    private void queryOffLineAlarm(JSONObject json) throws JSONException {
        // Offline alarms are forwarded only when ServerVersionUtil reports a server version not
        // later than 2.4.1; otherwise the response is ignored.
        if (ServerVersionUtil.INSTANCE.isLater241()) {
            return;
        }
        String response = json.getString("response");
        eventBusPost(new MsgEvent.AlarmListEvent(response));
    }


    private void dealLoginFailed(String msg) {
        // Posted before parsing, so it goes out even for unparsable text; a parse failure then
        // adds no further event.
        eventBusPost(new MsgEvent.LoginStatus());
        try {
            JSONObject obj = new JSONObject(msg);
            loginFailed(obj);
        } catch (JSONException e) {
            LogUtils.INSTANCE.d(TAG, "dealLoginFailed err = " + e.getMessage());
        }
    }

    private void loginFailed(JSONObject loginFailed) throws JSONException {
        // When errorcode is present, that code is forwarded in DealLoginStatus; when it is absent,
        // only HideLoginDialog is posted.
        if (loginFailed.has(ERROR_CODE)) {
            int errorCode = loginFailed.getInt(ERROR_CODE);
            eventBusPost(new MsgEvent.DealLoginStatus(errorCode));
        } else {
            eventBusPost(new MsgEvent.HideLoginDialog());
        }
    }

}
