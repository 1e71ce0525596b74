/*
 * Lets the user pick a visible video channel of one device and take a remote snapshot of it. The
 * constructor builds and shows a dialog whose list sets the channel field. Confirm shows a
 * progress dialog, then either uses the device's stored transmit address or asks the load-balance
 * server for one. loginDeviceAndCapture then logs in, snapshots and logs out on an IO thread and,
 * back on the main thread, opens the save window when the image file exists. The class extends
 * PopupWindow, but the UI shown here lives in the Dialog it holds.
 */
package com.symetia.ceibaii.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.activity.CeibaiiApp;
import com.symetia.ceibaii.adapter.MapCaptureListAdapter;
import com.symetia.ceibaii.biz.IBaseBiz;
import com.symetia.ceibaii.biz.LoginBizImpl;
import com.symetia.ceibaii.dialog.FragmentProgressBarDialog;
import com.symetia.ceibaii.entity.BalanceServer;
import com.symetia.ceibaii.entity.ChannelInfo;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.LoadBalance;
import com.symetia.ceibaii.map.utils.MapTabUtils;
import com.symetia.ceibaii.tab.view.MainActivity;
import com.symetia.ceibaii.utils.WelvorixUtils;
import com.symetia.ceibaii.utils.MarkerUtils;
import com.symetia.ceibaii.utils.ServerUtils;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.StringUtil;
import com.symetia.ceibaii.utils.ToastUtils;
import com.symetia.rmmapdemo.utils.FileUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CaptureWindow extends PopupWindow{

    private final MainActivity mMainActivity;
    private final String deviceId,carLicense;
    private final ConnectedCarInfoEntity mConnectedCarTaskEntity;
    private Dialog mCaptureDialog;
    /**
     * Holds a 1-based channel number; it keeps the value 1 until a list item is tapped, whatever
     * channels the list contains.
     */
    private int channel = 1;
    /**
     * A bitmask where bit n marks channel n+1 as visible.
     */
    private final int mVisibleChannel;
    private final FragmentProgressBarDialog mFragmentProgressBarDialog = FragmentProgressBarDialog.getInstance();
    private final LoginBizImpl loginBiz = LoginBizImpl.getInstance();
    private final Gson gson = new Gson();

    public CaptureWindow(Context context, String carLicense, String deviceId, int visibleChannel) {
        this.mMainActivity = (MainActivity) context;
        this.carLicense = carLicense;
        this.deviceId = deviceId;
        this.mVisibleChannel = visibleChannel;
        this.mConnectedCarTaskEntity = MapTabUtils.Companion.get().rebuildCarInfoEntityOfId(deviceId);
        initView();
    }

    private void initView(){
        @SuppressLint("InflateParams") View view = mMainActivity.getLayoutInflater().inflate(R.layout.map_layout_capture_window,null);

        TextView carNo = view.findViewById(R.id.pop_mark_title);
        carNo.setText(carLicense);
        ListView capture = view.findViewById(R.id.pop_capture_listview);
        List<ChannelInfo> list = new ArrayList<>();
        int channelNum = MapTabUtils.Companion.get().checkChannelCount(deviceId);
        // 只列出可见的通道
        for (int index = 0; index < channelNum; index++) {
            ChannelInfo info = new ChannelInfo();
            // For example, a mask of 5 (binary 101) with 4 channels lists channels 1 and 3.
            if (((mVisibleChannel >> index) & 1) != 0) {
                info.setChannel(index + 1);
                list.add(info);
            }
        }

        final MapCaptureListAdapter adapter = new MapCaptureListAdapter(mMainActivity, list, "map_capture");
        capture.setAdapter(adapter);
        capture.setOnItemClickListener((parent, view1, position, id) -> {
            adapter.setIndex(position);
            // The adapter index selects the highlighted row, while channel keeps the real channel
            // number, because hidden channels leave gaps.
            channel = list.get(position).getChannel();
            adapter.notifyDataSetChanged();
        });
        TextView mark_confirm = view.findViewById(R.id.map_mark_confirm);
        TextView mark_cancel = view.findViewById(R.id.map_mark_cancel);
        mCaptureDialog = new Dialog(mMainActivity,R.style.DialogStyle);
        mCaptureDialog.setContentView(view);
        Window dialogWindow = mCaptureDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // 获取屏幕的宽高
        DisplayMetrics dm = new DisplayMetrics();
        Display display = dialogWindow.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // For example, a 1080 px wide screen gives a 972 px wide dialog.
        lp.width = (int) (screenWidth * 0.9); // 宽度
        // The dialog closes only through its cancel button or after a successful capture.
        mCaptureDialog.setCanceledOnTouchOutside(false);
        mCaptureDialog.show();
        mark_confirm.setOnClickListener(v -> captureTaskBymap());

        mark_cancel.setOnClickListener(v -> mCaptureDialog.cancel());
    }

    private void captureTaskBymap() {
        mFragmentProgressBarDialog.show(mMainActivity.getSupportFragmentManager(), "MapCapture");
        final BalanceServer balanceServer = SharedPreferencesUtil.getInstance().getBalanceServer();
        // When load balancing is missing or disabled, the stored transmit IP and port are used
        // directly.
        if (balanceServer.gtBalance == null || balanceServer.gtBalance.enable == 0) {// 如果用户设置没有开负载均衡，则直接拿到回传的ip和端口进行连接
            loginDeviceAndCapture(mConnectedCarTaskEntity.getTransmitIp(), mConnectedCarTaskEntity.getTransmitPort());
        } else {
            loadBalanceToLogin(balanceServer);
        }
    }

    private void loginDeviceAndCapture(final String ip, final int port) {
        // The path is fixed before the chain starts, using the channel selected at this moment.
        final String imgPath = createCaptureImgPath(carLicense);
        // The address is written into the entity first, because loginDevice receives this entity.
        mConnectedCarTaskEntity.setTransmitIp(ip);
        mConnectedCarTaskEntity.setTransmitPort(port);
        // Login, snapshot and logout run in sequence; only logout's integer reaches subscribe, so
        // success is judged by that value not being -1 and by the image file existing.
        Observable.fromCallable(() -> loginBiz.loginDevice(deviceId, mConnectedCarTaskEntity, null))
                .flatMap(integer -> Observable.fromCallable(() -> IBaseBiz.mNetDevice.netSnapShot(channel - 1, imgPath)))
                .flatMap(integer -> Observable.fromCallable(() -> loginBiz.logout(null)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {// 响应结果
                    mFragmentProgressBarDialog.dismiss();
                    if (integer != -1 && new File(imgPath).exists()) {
                        mCaptureDialog.cancel();
                        MarkerUtils.getInstance().popCaptureSaveWindow(mMainActivity, imgPath,carLicense);
                    } else {
                        ToastUtils.getInstance().showToast(mMainActivity, mMainActivity.getString(R.string.map_snapshot_tip_fail));
                    }
                });
    }

    private void loadBalanceToLogin(final BalanceServer balanceServer) {
        ServerUtils.getInstance().loadBalance(balanceServer.gtBalance.baseUrl(), mConnectedCarTaskEntity.getId(), httpMsg -> {
            // A what value of 1 ends the flow after closing the progress dialog.
            if (1 == httpMsg.getWhat()) {
                mFragmentProgressBarDialog.dismiss();
                return;
            }
            String msg = httpMsg.getMsg();
            LoadBalance loadBalance = LoadBalance.parse(gson, msg);
            if (loadBalance == null) {
                mFragmentProgressBarDialog.dismiss();
                return;
            }
            String gtip = loadBalance.getData().getGtip();
            // An empty gtip falls back to the stored transmit IP, while the port is always taken
            // from the response.
            loginDeviceAndCapture(StringUtil.INSTANCE.isEmpty(gtip) ? mConnectedCarTaskEntity.getTransmitIp() : gtip,loadBalance.getData().getGtport());
        });
    }

    /**
     * 创建截图文件保存路径
     * @param carLicense  车牌
     * @return  路径
     */
    private String createCaptureImgPath(String carLicense) {
        String appName = CeibaiiApp.newInstance().getAppName();
        // The layout is base path / app name / remote_snapshot / car license, and the directories
        // are created before the file name is appended.
        String saveDir = WelvorixUtils.getFileBasePath(mMainActivity) + "/" + appName + "/remote_snapshot" + "/" + carLicense;
        FileUtils.createDirs(saveDir);
        Date time = Calendar.getInstance().getTime();
        String format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(time);
        // The timestamp is to the second, for example <yyyyMMddHHmmss>_2.png for channel 2, so two
        // captures of one channel in the same second share a path.
        saveDir += "/" + format + "_" + channel + ".png";
        return saveDir;
    }

    public void showDialog() {
        // Re-shows the dialog built in the constructor; cancel only closes it, so the same dialog
        // can be shown again.
        mCaptureDialog.show();
    }
}
