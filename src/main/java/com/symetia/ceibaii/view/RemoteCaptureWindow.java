/*
 * Shows a dialog listing a vehicle's visible video channels, lets the user pick one, then logs in
 * to the device, takes a remote snapshot of that channel into a timestamped PNG, and logs out.
 * When the stored balance server is in new-balance mode, it first asks the load-balance service
 * for transmit and message server addresses and writes them onto the car entity before logging in.
 * In that mode, unless ServerVersionUtil.isVersion264() is true, the snapshot waits until the
 * device-message callback reports the device online, and a 60-second timer gives up otherwise.
 * Progress is shown from confirm until the capture result or a failure; on success the capture
 * dialog closes and a save dialog opens with the image path.
 */
package com.symetia.ceibaii.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.symetia.baselibary.utils.FileUtils;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.activity.Cb2App;
import com.symetia.ceibaii.adapter.MapCaptureListAdapter;
import com.symetia.ceibaii.base.BaseActivity;
import com.symetia.ceibaii.biz.IBaseBiz;
import com.symetia.ceibaii.biz.LoginBizImpl;
import com.symetia.ceibaii.biz.NetBizImpl;
import com.symetia.ceibaii.biz.SdkMsgUtils;
import com.symetia.ceibaii.dialog.FragmentProgressBarDialog;
import com.symetia.ceibaii.entity.ChannelInfo;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.LoadBalance;
import com.symetia.ceibaii.map.utils.MapTabUtils;
import com.symetia.ceibaii.network.BalanceServer;
import com.symetia.ceibaii.network.ServerUtils;
import com.symetia.ceibaii.tab.utils.ServerVersionUtil;
import com.symetia.ceibaii.tab.view.MainActivity;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.ToastUtils;
import com.symetia.common.STResponseData;
import com.symetia.netdevice.STNetDeviceCallback;
import com.symetia.netdevice.devtype.STNetDevMsgType;
import com.symetia.rmmapdemo.utils.StringUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Implements STNetDeviceCallback so it can receive device messages while registered with
 * SdkMsgUtils during the new-balance flow.
 */
public class RemoteCaptureWindow extends PopupWindow implements STNetDeviceCallback {
    private static final String TAG = RemoteCaptureWindow.class.getSimpleName();

    /**
     * The host activity is held weakly; its inflater, fragment manager and strings back all UI
     * work here.
     */
    private final WeakReference<MainActivity> weakReference;
    private View parentView;

    /**
     * One-based channel chosen in the list, default 1; the snapshot turns it into a bitmask with 1
     * << (channel - 1), so channel 3 becomes 4.
     */
    private int channel = 1;
    private final String carLicense;
    private final ConnectedCarInfoEntity mConnectedCarTaskEntity;
    private final String deviceId;
    /**
     * Bitmask of offered channels: bit i set means channel i + 1 is listed.
     */
    private final long mVisibleChannel;

    private Dialog mCaptureDialog;

    private final FragmentProgressBarDialog mFragmentProgressBarDialog = FragmentProgressBarDialog.getInstance();
    private final LoginBizImpl loginBiz = LoginBizImpl.getInstance();
    private final BalanceServer balanceServer = SharedPreferencesUtil.getInstance().getBalanceServer();
    private final Gson gson = new Gson();

    /**
     * Set on each login attempt, then read by the snapshot call and handed to the save dialog.
     */
    private String netSnapShotImgPath;
    /**
     * Built again on every login in loginDeviceAndCapture, so netSnapShotAndLogout may only run
     * after that method has run.
     */
    private Disposable mConnectMsgServerTimeoutDisposable;
    private Observable<STResponseData> captureObservable;
    private Observable<Integer> logoutObservable;

    public RemoteCaptureWindow(Context context, String carLicense, String deviceId, long visibleChannel) {
        weakReference = new WeakReference<>((MainActivity) context);
        this.carLicense = carLicense;
        this.deviceId = deviceId;
        mVisibleChannel = visibleChannel;
        // Rebuilt from the device id; loadBalanceToLogin later overwrites its server addresses.
        mConnectedCarTaskEntity = MapTabUtils.Companion.get().rebuildCarInfoEntityOfId(deviceId);

        // Needs all fields above to be set first.
        initView();
    }

    private void initView() {
        parentView = weakReference.get().getLayoutInflater().inflate(R.layout.map_layout_capture_window, null);
        TextView carName = parentView.findViewById(R.id.pop_mark_title);
        carName.setText(carLicense);

        ListView listView = parentView.findViewById(R.id.pop_capture_listview);
        List<ChannelInfo> data = new ArrayList<>();
        // Only bits below the device's channel count are checked, so higher bits in the mask are
        // ignored.
        int channelCount = MapTabUtils.Companion.get().checkChannelCount(deviceId);
        for (int i = 0; i < channelCount; i++) {
            ChannelInfo info = new ChannelInfo();
            // Example: mask 0b101 with three channels lists channels 1 and 3 only.
            if (((mVisibleChannel >> i) & 0x01) != 0) {
                info.setChannel(i + 1);
                data.add(info);
            }
        }

        MapCaptureListAdapter mapCaptureListAdapter = new MapCaptureListAdapter(weakReference.get(), data, "map_capture");
        listView.setAdapter(mapCaptureListAdapter);
        // A tap records the highlighted row and stores that row's channel for the next capture.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            mapCaptureListAdapter.setIndex(position);
            channel = data.get(position).getChannel();
            mapCaptureListAdapter.notifyDataSetChanged();
        });

        TextView mapMarkConfirm = parentView.findViewById(R.id.map_mark_confirm);
        TextView mapMarkCancel = parentView.findViewById(R.id.map_mark_cancel);

        mCaptureDialog = new Dialog(weakReference.get(), R.style.DialogStyle);
        mCaptureDialog.setContentView(parentView);
        Window dialogWindow = mCaptureDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        ((BaseActivity) weakReference.get()).setNavigationBarState(dialogWindow);
        DisplayMetrics d = new DisplayMetrics();
        dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(d);
        int screenWidth = d.widthPixels;
        int screenHeight = d.heightPixels;
        // The dialog width is 90% of the screen width, e.g. 1080 px gives 972.
        lp.width = (int) (screenWidth * 0.9);
        mCaptureDialog.setCanceledOnTouchOutside(false);

        setOutsideTouchable(false);
        setBackgroundDrawable(new BitmapDrawable());

        mapMarkConfirm.setOnClickListener(v -> captureTaskBymap());

        mapMarkCancel.setOnClickListener(view -> mCaptureDialog.cancel());
    }

    private void showProgress(boolean isShow) {
        // The content view is disabled while progress shows and enabled again when it is hidden.
        parentView.setEnabled(!isShow);
        if (isShow) {
            mFragmentProgressBarDialog.show(weakReference.get().getSupportFragmentManager(), "showProgress");
        } else {
            mFragmentProgressBarDialog.dismiss();
        }
    }

    private void captureTaskBymap() {
        showProgress(true);

        // In new-balance mode, server addresses must be fetched before login; otherwise it logs in
        // with the entity's current ones.
        if (balanceServer.gtBalance != null && balanceServer.gtBalance.isNewBalance()) {
            loadBalanceToLogin(balanceServer);
        } else {
            loginDeviceAndCapture();
        }
    }

    private void loginDeviceAndCapture() {
        // The path embeds the channel selected at the moment confirm is pressed.
        netSnapShotImgPath = createCaptureImgPath(carLicense);

        Observable<Integer> loginObservable = Observable.fromCallable(() -> loginBiz.loginDevice(deviceId, mConnectedCarTaskEntity, null));
        // fromCallable defers the call, so channel is read when netSnapShotAndLogout subscribes;
        // observeOn(mainThread) makes the flatMap that follows run on the main thread.
        captureObservable = Observable.fromCallable(() -> IBaseBiz.mNetDevice.netSnapShot(1 << (channel - 1), netSnapShotImgPath))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        logoutObservable = Observable.fromCallable(() -> loginBiz.logout(null));

        loginObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginStatus -> {
                    // A nonzero login status is a failure: stop listening for device messages,
                    // hide progress and show a connect-failed toast.
                    if (loginStatus != 0) {
                        SdkMsgUtils.INSTANCE.unregisterDevMsgCallback(this);
                        showProgress(false);
                        ToastUtils.getInstance().showToast(weakReference.get(),
                                weakReference.get().getString(R.string.preview_connect_device_fail));
                    } else {
                        // Here the capture waits for NMSG_REG_ONLINE in deviceMsgCallback; the
                        // timeout is armed before connecting so the callback always has a timer to
                        // cancel.
                        if (balanceServer.gtBalance != null && balanceServer.gtBalance.isNewBalance()
                                && !ServerVersionUtil.INSTANCE.isVersion264()) {
                            dealConnectMsgServerTimeout();
                            NetBizImpl.getInstance().connectMSGServer(mConnectedCarTaskEntity.getMsgIp(), mConnectedCarTaskEntity.getMsgPort());
                        } else {
                            // Otherwise no device message is awaited, so the callback is dropped
                            // and the snapshot starts at once.
                            SdkMsgUtils.INSTANCE.unregisterDevMsgCallback(this);
                            netSnapShotAndLogout();
                        }
                    }
                });
    }

    private void netSnapShotAndLogout() {
        // A nonzero snapshot error is turned into an error carrying the failure text, which
        // reaches the toast handler below; on success the result dialog opens before logout is
        // chained.
        captureObservable.flatMap(responseData -> {
                    if (responseData instanceof STResponseData) {
                        STResponseData response = (STResponseData) responseData;
                        if (response.getError() != 0) {
                            return Observable.error(new NullPointerException(weakReference.get().getString(R.string.map_snapshot_tip_fail)));
                        } else {
                            dealCaptureResult(netSnapShotImgPath);
                        }
                    }

                    return logoutObservable;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(logoutStatus -> {
                    // 注销无论失败和成功，都不做处理
                    LogUtils.INSTANCE.d("loginDeviceAndCapture", "Capture success");
                }, throwable -> {
                    // Any error from the snapshot, or from the chained logout, hides progress and
                    // shows the error's message.
                    showProgress(false);
                    ToastUtils.getInstance().showToast(weakReference.get(), throwable.getLocalizedMessage());
                });
    }

    private void dealConnectMsgServerTimeout() {
        // Any earlier timer is cancelled first, so repeated attempts leave only one timeout
        // running.
        disposeDisposable(mConnectMsgServerTimeoutDisposable);
        mConnectMsgServerTimeoutDisposable = Observable.timer(60000L, TimeUnit.MILLISECONDS,
                        AndroidSchedulers.mainThread())
                .subscribe(it -> {
                    // After 60 seconds with no online message, hide progress, report failure and
                    // stop listening.
                    showProgress(false);
                    ToastUtils.getInstance().showToast(weakReference.get(), weakReference.get().getString(R.string.map_snapshot_tip_fail));
                    SdkMsgUtils.INSTANCE.unregisterDevMsgCallback(this);
                    disposeDisposable(mConnectMsgServerTimeoutDisposable);
                });
    }

    private void disposeDisposable(Disposable disposable) {
        // Tolerates null and timers that were already disposed, so it can be called from any path.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    private void dealCaptureResult(String mImgPath) {
        // Progress and the capture dialog are closed before the save dialog opens, so only the
        // save dialog remains.
        showProgress(false);
        mCaptureDialog.cancel();

        CaptureSaveDialogFragment captureSaveDialogFragment = new CaptureSaveDialogFragment(mImgPath, carLicense);
        captureSaveDialogFragment.show(weakReference.get().getSupportFragmentManager(), "CaptureSaveDialogFragment");
    }

    private void loadBalanceToLogin(BalanceServer balanceServer) {
        // Registered before the balance request so that message-server events after login reach
        // deviceMsgCallback.
        SdkMsgUtils.INSTANCE.registerDevMsgCallback(this);

        ServerUtils.getInstance().loadBalance(balanceServer.gtBalance.baseUrl(), mConnectedCarTaskEntity.getId(),
                balanceServer.gtBalance.isNewBalance() ? "LIVE" : "",
                msg -> {
                    // A message with what equal to 1 is treated as a failed request: progress is
                    // hidden and nothing else is done.
                    if (1 == msg.getWhat()) {
                        showProgress(false);
                        return;
                    }

                    String response = msg.getMsg();
                    LoadBalance balance = LoadBalance.parse(gson, response);
                    // An unparsable response also just hides progress.
                    if (balance == null) {
                        showProgress(false);
                        return;
                    }

                    String transmitIp = balance.getData().getGtip();
                    // An empty gateway IP keeps the entity's existing transmit IP; the port and
                    // message server values are used as returned.
                    if (StringUtil.INSTANCE.isEmpty(transmitIp)) {
                        transmitIp = mConnectedCarTaskEntity.getTransmitIp();
                    }

                    mConnectedCarTaskEntity.setTransmitIp(transmitIp);
                    mConnectedCarTaskEntity.setTransmitPort(balance.getData().getGtport());
                    mConnectedCarTaskEntity.setMsgIp(balance.getData().getMsgip());
                    mConnectedCarTaskEntity.setMsgPort(balance.getData().getMsgport());
                    // Login proceeds with the updated entity, now through the non-balance path.
                    loginDeviceAndCapture();
                });
    }

    /**
     * Builds base/appName/remote_snapshot/<license>/<14-digit timestamp>_<channel>.png, creating
     * the folders; the loginName parameter receives the car license.
     */
    private String createCaptureImgPath(String loginName) {
        String appName = Cb2App.newInstance().getAppName();
        String pathName = FileUtils.getFileBasePath(weakReference.get()) + "/"
                + appName + "/remote_snapshot/" + loginName;
        FileUtils.createDirs(pathName);
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        // Timestamp down to the second plus channel keeps names distinct across channels and
        // across captures made at least a second apart.
        return pathName + "/" + format.format(date) + "_" + channel + ".png";
    }

    public void showDialog() {
        // The constructor only builds the dialog; this call makes it visible.
        mCaptureDialog.show();
    }

    @Override
    public void deviceMsgCallback(STNetDevMsgType stNetDevMsgType, byte[] bytes, int i, int i1) {
        LogUtils.INSTANCE.d(TAG, "deviceMsgCallback stNetDevMsgType == " + stNetDevMsgType);
        // Device messages matter only in new-balance mode, where a login waits for the device to
        // come online.
        if (!balanceServer.gtBalance.isNewBalance()) {
            return;
        }

        // Only the online notice continues: stop listening, cancel the timeout, then take the
        // snapshot.
        if (stNetDevMsgType == STNetDevMsgType.NMSG_REG_ONLINE) {
            SdkMsgUtils.INSTANCE.unregisterDevMsgCallback(this);
            disposeDisposable(mConnectMsgServerTimeoutDisposable);

            netSnapShotAndLogout();
        }
    }
}
