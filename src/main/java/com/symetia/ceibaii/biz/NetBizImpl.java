/*
 * Keeps one server session for the app. loginServer stores the handle that the API returns, and
 * the later GPS, online, alarm and listener methods go through the same WelvorixAPIs object.
 * logoutServer and unInit end the session. recycle clears the API object, the handle and the
 * singleton, so the next getInstance starts over. connectMSGServer runs on BaseBiz's single-thread
 * executor, not on the caller's thread.
 */
package com.symetia.ceibaii.biz;

import com.welvorix.apis.WelvorixAPIs;
import com.welvorix.apis.IRegisterIOTCListener;
import com.symetia.ceibaii.entity.UserEntity;
import com.symetia.ceibaii.tab.utils.ServerVersionUtil;
import com.symetia.ceibaii.utils.LanguageUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.UrlUtils;
import com.symetia.netserver.STNetServer;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * Singleton wrapping WelvorixAPIs. mWelvorixApiHandle from loginServer is passed to every call below.
 */
public class NetBizImpl implements INetBiz {
    private static NetBizImpl instance;
    /**
     * 0 means no session: it starts at 0, recycle resets it to 0, and unInit checks for 0.
     */
    private long mWelvorixApiHandle;
    private WelvorixAPIs mWelvorixAPIs;
    private final STNetServer mStNetServer = new STNetServer();

    private NetBizImpl() {
        LogUtils.INSTANCE.d("NetBizImpl", "sdk init start");
        mWelvorixAPIs = new WelvorixAPIs();
        LogUtils.INSTANCE.d("NetBizImpl", "sdk init finish");
    }

    /**
     * Lazily creates the instance, which constructs a new WelvorixAPIs; a new one is built again
     * after recycle clears the instance.
     */
    public synchronized static NetBizImpl getInstance() {
        if (null == instance) instance = new NetBizImpl();
        return instance;
    }

    @Override
    public void setTlsEncrypt(int loginType) {
        mWelvorixAPIs.SetTlsEncrypt(loginType);
    }

    @Override
    public long loginServer(String serverIP, int serverPort, int aoDebug, UserEntity loginUserData
            , String[] strbuflogin) {
        // The encoded name appears only in the log line below; LoginServer receives the raw user
        // name.
        String userName = UrlUtils.INSTANCE.getURLEncoderString(loginUserData.getUserName());

        String pwd = loginUserData.getPassword();
        // When isLater241() is true the password is URL-encoded; otherwise it is sent as stored.
        if (ServerVersionUtil.INSTANCE.isLater241()) {
            pwd = UrlUtils.INSTANCE.getURLEncoderString(pwd);
        }
        LogUtils.INSTANCE.d("loginServer", "userName = " + userName + ",serverAddress == " + serverIP);
        // The handle is stored before it is returned so the session calls below can use it.
        mWelvorixApiHandle = mWelvorixAPIs.LoginServer(serverIP, serverPort, aoDebug
                , loginUserData.getUserName(), pwd, 10, strbuflogin);

        return mWelvorixApiHandle;
    }

    @Override
    public int logoutServer() {
        // Returns 0 without calling the API once recycle has run.
        if (mWelvorixAPIs == null) return 0;
        return mWelvorixAPIs.LogoutServer(mWelvorixApiHandle);
    }

    @Override
    public int unInit() {
        // Also skips the call when no handle has been stored or it has been cleared to 0.
        if (mWelvorixAPIs == null || 0 == mWelvorixApiHandle) return 0;
        return mWelvorixAPIs.UnInit(mWelvorixApiHandle);
    }

    @Override
    public int getLastGPS(Object[] arrayGPS) {
        return mWelvorixAPIs.GetLastGPS(mWelvorixApiHandle, arrayGPS);
    }

    @Override
    public int dynamicGpsSub(Object[] devIDs) {
        return mWelvorixAPIs.DynamicGpsSub(mWelvorixApiHandle, devIDs);
    }

    @Override
    public int startRecvDevOnline() {
        return mWelvorixAPIs.StartRecvDevOnline(mWelvorixApiHandle);
    }

    @Override
    public int stopRecvDevOnline() {
        return mWelvorixAPIs.StopRecvDevOnline(mWelvorixApiHandle);
    }

    @Override
    public int startRecvAlarm() {
        // The start/stop receive and push methods all pass the same alarm type 8, so each stop
        // matches its start.
        int alarmType = 8;
        return mWelvorixAPIs.StartRecvAlarm(mWelvorixApiHandle, alarmType, 1);
    }

    @Override
    public int stopRecvAlarm() {
        int alarmType = 8;
        return mWelvorixAPIs.StopRecvAlarm(mWelvorixApiHandle, alarmType);
    }

    @Override
    public int startPushAlarm(String mac) {
        int alarmType = 8;
        // Alarm pushes use the app's current language type.
        int alarmLan = LanguageUtils.getLanguageType();
        return mWelvorixAPIs.StartPushAlarm(mWelvorixApiHandle, alarmType, mac, "123456", alarmLan);
    }

    @Override
    public int stopPushAlarm(String mac) {
        int alarmType = 8;
        return mWelvorixAPIs.StopPushAlarm(mWelvorixApiHandle, alarmType, mac, "123456");
    }

    @Override
    public int dealAlarm(String dealType, Object[] alarmIds, int[] alarmTypes, Object[] deviceIds) {
        return mWelvorixAPIs.DealAlarm(mWelvorixApiHandle, dealType, alarmIds
                , 2, alarmTypes, deviceIds);
    }

    @Override
    public int queryRecentAlarm(int dealType) {
        if (mWelvorixAPIs == null) return 0;
        // An empty search list and a fixed page size of 30. dealType selects handled or unhandled
        // alarms.
        ArrayList<Object> searchList = new ArrayList<>();
        int rangeSeconds = 259200;
        int start = 0;
        int const_num_per_page = 30;
        // Because the search list is empty, an empty array is passed.
        return mWelvorixAPIs.QueryRecentAlarm(mWelvorixApiHandle, rangeSeconds, searchList.toArray()
                , start, dealType, 0, const_num_per_page, 0);
    }

    @Override
    public void registerIOListener(IRegisterIOTCListener listener) {
        // Once recycle has run, registering and unregistering do nothing.
        if (mWelvorixAPIs == null) return;
        mWelvorixAPIs.registerIOListener(listener);
    }

    @Override
    public void unRegisterIOListener(IRegisterIOTCListener listener) {
        if (mWelvorixAPIs == null) return;
        mWelvorixAPIs.unregisterIOListener(listener);
    }

    /**
     * Clearing instance makes the next getInstance build a new object with a fresh WelvorixAPIs. A
     * caller still holding this old reference finds that the null-checked methods return 0 or do
     * nothing.
     */
    @Override
    public synchronized void recycle() {
        mWelvorixAPIs = null;
        mWelvorixApiHandle = 0;

        instance = null;
    }

    @Override
    public void connectMSGServer(String ip, int port) {
        // fromCallable delays connectMSGServer until subscription, and subscribeOn runs it on the
        // single-thread executor. The caller does not wait, and the connection runs in order with
        // other executeSingle tasks.
        Observable.fromCallable(() -> mStNetServer.connectMSGServer(ip, port))
                .subscribeOn(Schedulers.from(BaseBiz.getSingleExe())).subscribe();
    }
}
