/*
 * Logs the account in against the addresses stored from the balance server and then loads the
 * user's permissions. getAuthenticationKey reads the saved BalanceServer, starts a background
 * MSG-server connection except on CB3 servers, and sends the key request to the new or old HTTP
 * API depending on the server version. On success the key is stored in ServerUtils, a login log is
 * uploaded and the UserPower singleton is filled, and then MsgEvent.PowerOption is posted.
 * Failures go to dealLoginFailed, which posts MsgEvent.DealLoginStatus with a code. It also builds
 * login and video log entries for upload.
 */
package com.symetia.ceibaii.utils;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.activity.CeibaiiApp;
import com.symetia.ceibaii.common.ErrorCode;
import com.symetia.ceibaii.common.UserPower;
import com.symetia.ceibaii.entity.BalanceServer;
import com.symetia.ceibaii.entity.DataEntity;
import com.symetia.ceibaii.entity.HttpMsg;
import com.symetia.ceibaii.entity.LoginUserEntity;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.entity.VersionType;
import com.symetia.ceibaii.setting.utils.SettingUtils;
import com.symetia.netserver.STNetServer;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PowerUtils {
    /**
     * Public so callers can record a logout through uploadLoginLog; this class itself only sends
     * LOGIN_FLAG.
     */
    public static final int LOGOUT_FLAG = 0;
    private static final String TAG = PowerUtils.class.getSimpleName();
    private static final String ERROR_CODE = "errorcode";
    private static final String UNAVAILABLE_IP = "0.0.0.0";
    private static final int LOGIN_FLAG = 1;
    private static final int SOURCE_PHONE = 3;
    /**
     * Success codes differ by API: the old one returns errorcode 0, and the new one returns
     * NEW_SERVER_SUCCESS, 200.
     */
    private static final int OLD_SERVER_SUCCESS = 0;
    private static final int NEW_SERVER_SUCCESS = 200;
    private final CeibaiiApp mCeibaiiApp;
    private final ServerUtils mServerUtils;
    private final STNetServer mStNetServer;
    /**
     * Formats log timestamps as year-month-day hour:minute:second in the default locale.
     */
    private final SimpleDateFormat sDateFormat;

    public PowerUtils() {
        // The app object serves as the context for toasts, string resources and the local IP
        // lookup.
        mCeibaiiApp = CeibaiiApp.newInstance();
        mServerUtils = ServerUtils.getInstance();
        mStNetServer = new STNetServer();
        sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    /**
     * 获取登录认证密钥
     *
     * @param loginUserEntity 账号用户
     */
    public void getAuthenticationKey(final LoginUserEntity loginUserEntity, CallBackListener callBackListener) {
        SharedPreferencesUtil stringKit = SharedPreferencesUtil.getInstance();
        BalanceServer balanceServer = stringKit.getBalanceServer();
        // Without a saved BalanceServer the login fails at once with status -1, and no request is
        // sent.
        if (balanceServer == null) {
            EventBus.getDefault().post(new MsgEvent.DealLoginStatus(-1));
            return;
        }
        // The MSG-server connection runs in the background and is not awaited; the HTTP key
        // request starts right after.
        loginMsgServer(loginUserEntity, balanceServer);
        // Versions above VERSION_241 use /api/v1/basic/key on the webclient address; VERSION_241
        // itself and older use /key on the addrData address.
        final boolean isNewServer = mServerUtils.getVersionType().getValue() > VersionType.VERSION_241.getValue();
        if (isNewServer) {
            loginNewServer(callBackListener, loginUserEntity, balanceServer);
        } else {
            loginOldServer(callBackListener, loginUserEntity, balanceServer);
        }
    }

    private void loginMsgServer(final LoginUserEntity loginUserEntity, final BalanceServer balanceServer) {
        String ipOrDomain = !UNAVAILABLE_IP.equals(balanceServer.msg.baseIp())
            ?
            balanceServer.msg.baseIp() : loginUserEntity.getServerAddress();
        // On CB3 servers no MSG connection is made, though the address above is still computed.
        if (ServerUtils.getInstance().isCb3Server()) {
            return;
        }
        Observable
            .fromCallable(() -> {
                String ip = ipOrDomain;
                // A value that is not an IP is resolved inside the callable, so the lookup also
                // runs on the IO scheduler.
                if (!RegexUtil.matchIpForRegex(ipOrDomain)) {
                    ip = RegexUtil.domainToIp(ipOrDomain);
                }
                // The connect result is returned to the stream, but nothing subscribes to read it.
                return mStNetServer.connectMSGServer(ip, balanceServer.msg.basePort());
            })
            .subscribeOn(Schedulers.io())
            .subscribe();
    }

    private void loginOldServer(CallBackListener callBackListener, LoginUserEntity loginEntity, BalanceServer balanceServer) {
        final BalanceServer.AddrData addrData = balanceServer.addrData;
        // The old API's key request goes to the addrData base URL plus /key?, and that same base
        // URL is stored with the key.
        String httpUrl = addrData.baseUrl() + "/key?";
        mServerUtils.login(httpUrl, loginEntity.getUserName(), loginEntity.getPassword(),
            msg -> afterLoginByOldServer(msg, addrData.baseUrl(), callBackListener));
    }
    private void loginNewServer(CallBackListener callBackListener, LoginUserEntity loginEntity, BalanceServer balanceServer) {
        final BalanceServer.WebClient webClient = balanceServer.webclient;
        // The new API's key request goes to the webclient base URL, which is also the address
        // stored with the key.
        String httpUrl = webClient.baseUrl() + "/api/v1/basic/key?";
        mServerUtils.login(httpUrl, loginEntity.getUserName(), loginEntity.getPassword(),
            msg -> afterLoginByNewServer(msg, webClient.baseUrl(), callBackListener));
    }

    /**
     * Success needs msg.what 0, a JSON body with data and errorcode, errorcode 200, and a
     * non-empty data.key; every other case goes to dealLoginFailed with the raw body.
     */
    private void afterLoginByNewServer(HttpMsg msg, String webAddr, CallBackListener callBackListener) {
        LogUtils.INSTANCE.d("login", "login new server");
        String msgStr = msg.getMsg();
        try {
            if (msg.getWhat() == 0) {
                JSONObject jsonObject = new JSONObject(msgStr);
                if (!jsonObject.has("data") || !jsonObject.has(ERROR_CODE)) {
                    dealLoginFailed(msgStr);
                    return;
                }
                if (NEW_SERVER_SUCCESS != jsonObject.getInt(ERROR_CODE)) {
                    dealLoginFailed(msgStr);
                    return;
                }
                JSONObject jsonObjData = jsonObject.getJSONObject("data");
                if (!jsonObjData.has("key") || StringUtil.INSTANCE.isEmpty(jsonObjData.getString("key"))) {
                    dealLoginFailed(msgStr);
                    return;
                }
                // The key is stored with the web address it came from; userId is optional and is
                // set only when present.
                mServerUtils.setWebUrlKeyOnce(webAddr, jsonObjData.getString("key"));
                if (jsonObjData.has("userId")) {
                    mServerUtils.setUserId(jsonObjData.getInt("userId"));
                }
                // Logs the login, starts the asynchronous permission fetch that later posts
                // PowerOption, then calls onSuccess; callBackListener must be non-null on this
                // path, unlike the old-server one.
                uploadLoginLog(LOGIN_FLAG);
                getCenterAllPower();
                callBackListener.onSuccess();
            } else {
                dealLoginFailed(msgStr);
            }
        } catch (JSONException e) {
            // Malformed JSON or a wrongly typed field ends in dealLoginFailed with the same body,
            // which posts -1 if it cannot parse it either.
            LogUtils.INSTANCE.e(TAG, "afterLoginByNewServer err = " + e.getMessage());
            CrashReport.postCatchedException(e);
            dealLoginFailed(msgStr);
        }
        LogUtils.INSTANCE.d(TAG, msgStr);
    }

    /**
     * Old API: success is what 0 with errorcode 0, and the key is the data field read as a string.
     * Permissions are not fetched: alarm checking is turned on, the data center is turned off and
     * PowerOption is posted directly.
     */
    private void afterLoginByOldServer(HttpMsg msg, String webAddr, CallBackListener callBackListener) {
        LogUtils.INSTANCE.d("login", "login old server");
        String msgStr = msg.getMsg();
        try {
            if (msg.getWhat() == 0) {
                JSONObject jsonObject = new JSONObject(msgStr);
                if (!jsonObject.has("data") || !jsonObject.has(ERROR_CODE)) {
                    dealLoginFailed(msgStr);
                    return;
                }
                if (OLD_SERVER_SUCCESS != jsonObject.getInt(ERROR_CODE)) {
                    dealLoginFailed(msgStr);
                    return;
                }
                mServerUtils.setWebUrlKeyOnce(webAddr, jsonObject.getString("data"));
                uploadLoginLog(LOGIN_FLAG);
                UserPower.getInstance().setCheckAlarm(true);
                UserPower.getInstance().setHasDataCenter(false);
                EventBus.getDefault().post(new MsgEvent.PowerOption());
                if (callBackListener != null) {
                    callBackListener.onSuccess();
                }
            } else {
                dealLoginFailed(msgStr);
            }
        } catch (JSONException e) {
            LogUtils.INSTANCE.e(TAG, "afterLoginByOldServer err = " + e.getMessage());
            // An empty body is passed here, so the parse inside dealLoginFailed throws and status
            // -1 is posted.
            dealLoginFailed("");
            CrashReport.postCatchedException(e);
        }
        LogUtils.INSTANCE.d(TAG, msgStr);
    }

    /**
     * If the body has errorcode, a mapped toast is shown and that code is posted. Without
     * errorcode, -1 is posted. An unparseable body is logged, and -1 is posted.
     */
    private void dealLoginFailed(String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            if (!jsonObject.has(ERROR_CODE)) {
                EventBus.getDefault().post(new MsgEvent.DealLoginStatus(-1));
                return;
            }
            int errorCode = jsonObject.getInt(ERROR_CODE);
            // ErrorCode.parseCode maps the server code to a string resource for the toast.
            ToastUtils.getInstance().showToast(
                mCeibaiiApp,
                mCeibaiiApp.getResources().getString(ErrorCode.parseCode(errorCode))
            );
            EventBus.getDefault().post(new MsgEvent.DealLoginStatus(errorCode));
        } catch (JSONException e) {
            LogUtils.INSTANCE.e(TAG, "dealLoginFailed err = " + e.getLocalizedMessage());
            EventBus.getDefault().post(new MsgEvent.DealLoginStatus(-1));
        }
    }

    /**
     * 获取云中心-权限
     */
    private void getCenterAllPower() {
        // Called only after a new-server login. A non-zero what, a missing data array or bad JSON
        // leaves UserPower unchanged and posts nothing.
        mServerUtils.searchUserPower(msg -> {
            String result = msg.getMsg();
            LogUtils.INSTANCE.d(TAG,result);
            if (msg.getWhat() != 0) {
                LogUtils.INSTANCE.d(TAG,"getCenterAllPower failed");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (!jsonObject.has("data")) {
                    LogUtils.INSTANCE.d(TAG,"getCenterAllPower has not data");
                    return;
                }
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                jsonArray2UserPower(jsonArray);
            } catch (JSONException e) {
                LogUtils.INSTANCE.e(TAG,"getCenterAllPower = " + e.getMessage());
                CrashReport.postCatchedException(e);
            }
        });
    }

    /**
     * Each item carries k, a permission code, and v, where only 1 grants it; e.g.
     * {"k":"314","v":0} turns capture off. Unknown keys are logged and skipped, and keys absent
     * from the array keep their previous value. A missing k or v throws, which stops the loop and
     * leaves earlier items applied.
     */
    private void jsonArray2UserPower(JSONArray jsonArray) throws JSONException {
        LogUtils.INSTANCE.d("jsonArray2UserPower","jsonArray = " + jsonArray);
        UserPower userPower = UserPower.getInstance();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String key = jsonObject.getString("k");
            boolean isAble = jsonObject.getInt("v") == 1;

            switch (key) {
                case "303":// 实时视频
                    userPower.setRealTimeVideo(isAble);
                    break;
                case "303-2":// 主子码流
                    userPower.setMainSubStreamSwitch(isAble);
                    break;
                case "314":// 抓拍
                    userPower.setCapturePicture(isAble);
                    break;
                case "306":// 操作 报警
                    userPower.setCheckAlarm(isAble);
                    break;
                case "306-1":// 操作 报警
                    userPower.setHandleAlarm(isAble);
                    break;
                case "301-4":// 操作 音视频对讲/报警联动
                    userPower.setTalk(isAble);
                    break;
                case "301-10":// 操作 文本信息
                    userPower.setSendMsg(isAble);
                    break;
                case "309":// 服务器回放
                    userPower.setServerPlay(isAble);
                    break;
                case "308":// 设备回放
                    userPower.setDevicePlay(isAble);
                    break;
                case "G":// 证据中心
                    userPower.setCheckEvidenceCenter(isAble);
                    break;
                case "312":// 证据中心-回放
                    userPower.setEvidencePlayBack(isAble);
                    break;
                case "I":// 已有中心视频
                    userPower.setHasDataCenter(isAble);
                    break;
                case "302-1":// 空闲时中心监控
                    userPower.setAutoClose(isAble);
                    break;
                default:
                    LogUtils.INSTANCE.d("jsonArray2UserPower","default");
                    break;
            }
        }
        // CB3服务器: 查看报警权限跟随处理报警权限
        if (ServerUtils.getInstance().isCb3Server()) {
            userPower.setCheckAlarm(userPower.isHandleAlarm());
        }
        // Posted even for an empty array, so listeners refresh after every parsed permission
        // response.
        EventBus.getDefault().post(new MsgEvent.PowerOption());
    }

    public void uploadLoginLog(int type) {
        LogUtils.INSTANCE.d(TAG,"UploadLoginLog = " + type);
        // Sends the local IP, the type, the app version and the current time.
        String strDate = sDateFormat.format(new Date());
        String appVersion = SettingUtils.INSTANCE.getAppVersionStr();
        mServerUtils.uploadLoginLog(
            NetWorkUtils.getLocalIpAddress(mCeibaiiApp),
            type, appVersion, strDate
        );
    }

    /**
     * Builds one entry per non-null channel, all with one timestamp, type 201-0 and source 3; the
     * message shows the channel 1-based, e.g. channel 0 prints as 1.
     */
    public void uploadVideoLog(boolean isOpen, List<Integer> channelList, String terminalId) {
        String strDate = sDateFormat.format(new Date());
        List<DataEntity> list = new CopyOnWriteArrayList<>();
        // channelList must be non-null because its size is read before the loop.
        LogUtils.INSTANCE.d(TAG,"channelList size = " + channelList.size());
        for (Integer channel: channelList) {
            if (channel == null) {
                continue;
            }
            DataEntity dataEntity = new DataEntity();
            dataEntity.setTerid(terminalId);
            dataEntity.setTime(strDate);
            dataEntity.setType("201-0");
            dataEntity.setSource(SOURCE_PHONE);
            dataEntity.setMsg(String.format(
                Locale.getDefault(), "%s - %s : %d",
                mCeibaiiApp.getResources().getString(isOpen ? R.string.log_video_open : R.string.log_video_close),
                mCeibaiiApp.getResources().getString(R.string.log_video_channel),
                    channel + 1
            ));
            list.add(dataEntity);
        }
        // An empty or all-null channel list still makes the upload call, with an empty list.
        mServerUtils.uploadVideoLog(list);
    }

    /**
     * Reports only success; failures arrive as MsgEvent.DealLoginStatus on EventBus.
     */
    public interface CallBackListener {
        void onSuccess();
    }

}
