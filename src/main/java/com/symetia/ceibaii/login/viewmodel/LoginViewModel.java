/*
 * Runs the device login flow for the UI: each public method runs a blocking call from the login
 * business layer, LoginUtils or ServerUtils away from the main thread and reports the outcome
 * through a LiveData field that views observe. login picks a load-balance request type from the
 * entity's playback item and asks ServerUtils for gateway and message addresses. It writes those
 * addresses into the entity, then calls loginDevice, which may also connect to the message server.
 * Rx subscriptions share one CompositeDisposable that is cleared with the ViewModel.
 */
package com.symetia.ceibaii.login.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.symetia.ceibaii.biz.ILoginBiz;
import com.symetia.ceibaii.biz.LoginBizImpl;
import com.symetia.ceibaii.biz.NetBizImpl;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.LoadBalance;
import com.symetia.ceibaii.entity.LoginUserEntity;
import com.symetia.ceibaii.login.utils.LoginUtils;
import com.symetia.ceibaii.network.BalanceServer;
import com.symetia.ceibaii.network.ServerUtils;
import com.symetia.ceibaii.tab.utils.ServerVersionUtil;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.rmmapdemo.utils.StringUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class LoginViewModel extends ViewModel {
    /**
     * Result of loginSocketServer: 0 on success, -1 when the call throws.
     */
    public final MutableLiveData<Long> mLoginLiveData = new MutableLiveData<>();
    private final ILoginBiz mLoginBiz = LoginBizImpl.getInstance();
    /**
     * Holds every Rx subscription started here so onCleared can dispose them together.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    public final MutableLiveData<Integer> mLoginDeviceLiveData = new MutableLiveData<>();
    public final MutableLiveData<Integer> mLoginServerLiveData = new MutableLiveData<>();
    public final MutableLiveData<Integer> mLogoutLiveData = new MutableLiveData<>();
    private final Gson gson = new Gson();
    /**
     * Receives the entity from loadBalance, carrying the balanced addresses when the server
     * answered and left as it was otherwise.
     */
    public final MutableLiveData<ConnectedCarInfoEntity> mGtBalanceLiveData = new MutableLiveData<>();

    public void loginSocketServer(LoginUserEntity loginUserEntity) {
        LoginUtils loginUtils = new LoginUtils();
        Disposable disposable = Observable.fromCallable(() -> loginUtils.loginSocketServer(loginUserEntity))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((b) -> {
                    // The callable's return value is ignored, so any call that does not throw
                    // counts as success.
                    mLoginLiveData.postValue(0L);
                }, (e) -> {
                    LogUtils.INSTANCE.e("loginBalanceServer","loginBalanceServer = " + e.getLocalizedMessage());
                    mLoginLiveData.postValue(-1L);
                });
        mCompositeDisposable.add(disposable);

    }

    public void loginDevice(ConnectedCarInfoEntity connectedCarInfoEntity, BalanceServer balanceServer) {
        String deviceId = connectedCarInfoEntity.getId();
        // The returned Integer goes to mLoginDeviceLiveData; errors are only logged, so observers
        // get no value when the login fails.
        Disposable disposable = Observable.fromCallable(() -> mLoginBiz.loginDevice(deviceId, connectedCarInfoEntity, null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((result) -> {
                    mLoginDeviceLiveData.postValue(result);
                    // playback item 3 does not connect to the message server
                    if (balanceServer != null && connectedCarInfoEntity.getPlayBackItem() != 3) {
                        // A null balanceServer, which every fallback path of login passes, skips
                        // this connection.
                        NetBizImpl.getInstance().connectMSGServer(connectedCarInfoEntity.getMsgIp(), connectedCarInfoEntity.getMsgPort());
                    }
                }, (e) -> {
                    LogUtils.INSTANCE.e("loginDevice","loginDevice = " + e.getLocalizedMessage());
                });
        mCompositeDisposable.add(disposable);

    }

    public void loginServer(String deviceId, ConnectedCarInfoEntity connectedCarInfoEntity) {
        // Failures are only logged at debug level, and mLoginServerLiveData is not updated then.
        Disposable disposable = Observable.fromCallable(() -> mLoginBiz.loginServer(deviceId, connectedCarInfoEntity, null))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mLoginServerLiveData::postValue, (e) -> {
                    LogUtils.INSTANCE.d("loginServer","loginServer = " + e.getLocalizedMessage());
                });
        mCompositeDisposable.add(disposable);

    }

    public void logout() {
        Disposable disposable = Observable.fromCallable(() -> mLoginBiz.logout(null))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mLogoutLiveData::postValue, (e) -> {
                    LogUtils.INSTANCE.d("logout","logout = " + e.getLocalizedMessage());
                });
        mCompositeDisposable.add(disposable);

    }

    public void loadBalance(String baseUrl,ConnectedCarInfoEntity connectedCarInfoEntity,String type) {
        // A callback with what equal to 1, or a body that cannot be parsed, leaves the entity
        // unchanged but still posts it.
        ServerUtils.getInstance().loadBalance(baseUrl, connectedCarInfoEntity.getId(), type, msg -> {
            if (1 == msg.getWhat()) {
                mGtBalanceLiveData.postValue(connectedCarInfoEntity);
                return;
            }
            String message = msg.getMsg();
            LoadBalance loadBalance = LoadBalance.parse(gson, message);
            if (loadBalance == null) {
                mGtBalanceLiveData.postValue(connectedCarInfoEntity);
                return;
            }

            String gtip = loadBalance.getData().getGtip();
            // The transmit IP is kept when the server returns an empty gtip, while the port and
            // message server fields are overwritten with whatever came back.
            connectedCarInfoEntity.setTransmitIp(StringUtil.INSTANCE.isEmpty(gtip) ? connectedCarInfoEntity.getTransmitIp() : gtip);
            connectedCarInfoEntity.setTransmitPort(loadBalance.getData().getGtport());
            connectedCarInfoEntity.setMsgIp(loadBalance.getData().getMsgip());
            connectedCarInfoEntity.setMsgPort(loadBalance.getData().getMsgport());

            mGtBalanceLiveData.postValue(connectedCarInfoEntity);
        });
    }

    @Override
    protected void onCleared() {
        // Disposes pending subscriptions so their callbacks stop posting after the ViewModel is
        // gone.
        mCompositeDisposable.clear();
        super.onCleared();
    }


    public void login(ConnectedCarInfoEntity infoEntity, BalanceServer balanceServer) {
        // Without an enabled gt balance config, the device logs in on its stored addresses and
        // does not connect to the message server.
        if (balanceServer.gtBalance == null || balanceServer.gtBalance.enable == 0) {
            loginDevice(infoEntity, null);
            return;
        }

        String formType = "";
        // Maps the playback item to a request type: 3 gives "LIVE" only on the new balance API, 0
        // gives "DEVICE_VOD" and 4 gives "TALKBACK". Any other item, or 3 on the old API, sends an
        // empty type.
        switch (infoEntity.getPlayBackItem()) {
            case 3:
                if (balanceServer.gtBalance.isNewBalance()) {
                    formType = "LIVE";
                }
                break;
            case 0:
                formType = "DEVICE_VOD";
                break;
            case 4:
                formType = "TALKBACK";
                break;
        }

        if (infoEntity.getPlayBackItem() == 0
                && !balanceServer.gtBalance.isNewBalance()) {
            //历史视频查看走老接口， 否则走新的负载接口
            loginDevice(infoEntity, null);
            return;
        }
        // Each failure branch in the callback falls back to loginDevice with the unchanged entity
        // and no balance server.
        ServerUtils.getInstance().loadBalance(balanceServer.gtBalance.baseUrl(),
                infoEntity.getId(), formType, msg -> {
                    if (1 == msg.getWhat()) {
                        loginDevice(infoEntity, null);
                        return;
                    }
                    String message = msg.getMsg();
                    LoadBalance loadBalance = LoadBalance.parse(gson, message);
                    if (loadBalance == null) {
                        loginDevice(infoEntity, null);
                        return;
                    }

                    String gtip = loadBalance.getData().getGtip();
                    infoEntity.setTransmitIp(StringUtil.INSTANCE.isEmpty(gtip) ? infoEntity.getTransmitIp() : gtip);
                    infoEntity.setTransmitPort(loadBalance.getData().getGtport());
                    infoEntity.setMsgIp(loadBalance.getData().getMsgip());
                    infoEntity.setMsgPort(loadBalance.getData().getMsgport());

                    // The balance server is passed only when the server version is not 264, which
                    // lets loginDevice connect to the returned message address.
                    loginDevice(infoEntity, ServerVersionUtil.INSTANCE.isVersion264() ? null : balanceServer);
                });

    }


}
