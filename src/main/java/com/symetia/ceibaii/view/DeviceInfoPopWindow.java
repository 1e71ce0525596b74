/*
 * A popup anchored at the bottom of the screen shows one vehicle's latest GPS snapshot (name,
 * speed, time, alarm, group and address) and offers playback, text, capture, intercom and
 * real-time video actions. The constructor reads the server version. init then sizes the window to
 * the full screen width and 40% of the screen height, looks up the vehicle entity by ID, reads the
 * speed unit and wires the views. updateView can run again with fresh data, and it starts an
 * address lookup whose answer arrives in onHttpResult. Action clicks pass the looked-up entity to
 * the registered listener, and most of them are blocked while the vehicle is offline.
 */
package com.symetia.ceibaii.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.common.UserPower;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.HttpMsg;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.entity.VersionType;
import com.symetia.ceibaii.map.utils.MapTabUtils;
import com.symetia.ceibaii.utils.GlobalDataUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.ServerUtils;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.StringUtil;
import com.symetia.ceibaii.utils.TextUtils;
import com.symetia.ceibaii.utils.ToastUtils;
import com.symetia.ceibaii.version.VersionHolder;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoPopWindow extends PopupWindow implements ServerUtils.OnHttpListener {

    private static final String TAG = DeviceInfoPopWindow.class.getSimpleName();

    private final Activity mContext;
    private View view;

    private TextView speedTextView;
    private TextView alarmTextView;
    private LinearLayout alarmLayout;
    private TextView timeTextView;
    private TextView mGroupText, mLocationText;

    private OnDeviceInfoPopWndListener onDeviceInfoPopWndListener;

    private String mSpeedUnit = "KM/H";

    private final RMGPSData rmgpsData;
    private final boolean isNewServer;

    public DeviceInfoPopWindow(Activity mContext, RMGPSData rmgpsData) {
        this.mContext = mContext;
        this.rmgpsData = rmgpsData;
        //版本
        VersionType version = ServerUtils.getInstance().getVersionType();
        // True only when the reported version is strictly above VERSION_241; it decides which
        // action buttons appear in initViews.
        isNewServer = version.getValue() > VersionType.VERSION_241.getValue();
        init();
    }

    //初始化
    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view = inflater.inflate(R.layout.activity_layout_map_pop_window, null);

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = mContext.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        setContentView(view);

        setWidth(screenWidth);
        //设置PopWindow的高
        setHeight((int) (screenHeight * 0.4));
        // 设置弹出窗体可点击
        setTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.deviceInfoPopWindow);

        update();

        // Assigned before initViews runs, so the click handlers and isOffLine can read it even
        // though the field is declared below.
        infoEntity = MapTabUtils.Companion.get().rebuildCarInfoEntityOfId(rmgpsData.mVehicleID);
        //kmh or mph
        mSpeedUnit = SharedPreferencesUtil.getInstance().getSpeedUnit();
        initViews();
    }

    /**
     * Looked up once by vehicle ID in init; passed to every listener callback and read by
     * isOffLine for the online state.
     */
    private ConnectedCarInfoEntity infoEntity;

    /**
     * GONE, not INVISIBLE, so a hidden action leaves no empty gap in the layout.
     */
    private void setViewVisibility(int viewId, boolean isVisibility) {
        view.findViewById(viewId).setVisibility(isVisibility ? View.VISIBLE : View.GONE);
    }

    //初始化控件
    private void initViews() {
        UserPower power = UserPower.getInstance();
        //车辆名称
        TextView titleName = view.findViewById(R.id.pop_title);
        //名称超过一定长度则设置为小字号
        if (rmgpsData.mVehicleName != null && rmgpsData.mVehicleName.length() > 15) {
            titleName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        } else {
            titleName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f);
        }

        titleName.setText(rmgpsData.mVehicleName);

        speedTextView = view.findViewById(R.id.pop_speed_content);

        setViewVisibility(R.id.rl_real_video, power.isRealTimeVideo());

        // On new servers the playback button follows the user's power; on older servers it depends
        // only on the version holder's tab flags.
        if (isNewServer) {
            setViewVisibility(R.id.lay_pop_playback, power.isDevicePlay());
        } else {
            setViewVisibility(R.id.lay_pop_playback, (VersionHolder.INSTANCE.getTab().isOldVersion() && VersionHolder.INSTANCE.getTab().showDevicePlay()));
        }
        setViewVisibility(R.id.lay_pop_issued, power.isSendMsg() && isNewServer);
        setViewVisibility(R.id.lay_pop_capture, power.isCapturePicture());
        setViewVisibility(R.id.lay_pop_intercom, power.isTalk() && isNewServer);

        alarmTextView = view.findViewById(R.id.pop_alarmtype_content);
        alarmLayout = view.findViewById(R.id.alarmtime_layout);
        timeTextView = view.findViewById(R.id.pop_time_content);
        mGroupText = view.findViewById(R.id.pop_group_content);
        mLocationText = view.findViewById(R.id.pop_location_content);

        //初始化数据
        updateView(rmgpsData);

        LinearLayout layoutPlayBack = view.findViewById(R.id.lay_pop_playback);
        // Playback checks the offline state first, closes the popup, then passes the entity and
        // the GPS time of this snapshot.
        layoutPlayBack.setOnClickListener(v -> {
            if (dealOffLine()) return;
            dismissPwd();
            if (onDeviceInfoPopWndListener != null) {
                onDeviceInfoPopWndListener.onPlayBack(infoEntity, rmgpsData.mGpsTime);
            }
        });

        LinearLayout layoutSendText = view.findViewById(R.id.lay_pop_issued);
        // Send text and capture keep the popup open, unlike playback and real-time video, which
        // dismiss it.
        layoutSendText.setOnClickListener(v -> {
            if (dealOffLine()) return;
            if (onDeviceInfoPopWndListener != null) {
                onDeviceInfoPopWndListener.onSendText(infoEntity);
            }
        });

        LinearLayout layoutCapture = view.findViewById(R.id.lay_pop_capture);
        layoutCapture.setOnClickListener(v -> {
            if (dealOffLine()) return;
            if (onDeviceInfoPopWndListener != null) {
                onDeviceInfoPopWndListener.onCapture(infoEntity);
            }
        });
        // Overrides the visibility set above: capture is hidden on a Cb3 server even when the
        // power allows it.
        layoutCapture.setVisibility(ServerUtils.getInstance().isCb3Server() || !power.isCapturePicture() ? View.GONE : View.VISIBLE);

        LinearLayout llTalk = view.findViewById(R.id.lay_pop_intercom);
        // Intercom has no offline check. The layout is disabled before onTalk and handed to the
        // listener, so re-enabling it is up to the listener; with no listener the click does
        // nothing.
        llTalk.setOnClickListener(v -> {
            if (onDeviceInfoPopWndListener != null) {
                llTalk.setEnabled(false);
                onDeviceInfoPopWndListener.onTalk(llTalk, infoEntity);
            }
        });

        Button alllbtn = view.findViewById(R.id.btn_realtime_play);
        alllbtn.setOnClickListener(v -> {
            if (dealOffLine()) return;
            // Stores the snapshot globally before dismissing, so the real-time video handler can
            // read it after the popup is gone.
            GlobalDataUtils.getInstance().setRmgpsData(rmgpsData);
            dismissPwd();
            if (onDeviceInfoPopWndListener != null) {
                onDeviceInfoPopWndListener.onRealTimeVideo(infoEntity);
            }
        });

        // Both top areas close the popup and post DismissMarker on the event bus, so subscribers
        // learn that the marker popup was dismissed.
        view.findViewById(R.id.tv_marker_top_empty).setOnClickListener(v -> {
            LogUtils.INSTANCE.d(TAG, "tv_marker_top_empty click");
            dismiss();
            EventBus.getDefault().post(new MsgEvent.DismissMarker());
        });
        view.findViewById(R.id.tv_marker_top_view).setOnClickListener(v -> {
            LogUtils.INSTANCE.d(TAG, "tv_marker_top_view click");
            dismiss();
            EventBus.getDefault().post(new MsgEvent.DismissMarker());
        });
    }

    /**
     * Returns true after showing the offline toast so the caller returns early; false lets the
     * action go ahead.
     */
    private boolean dealOffLine() {
        if (isOffLine()) {
            String tipOffline = mContext.getResources().getString(R.string.map_tip_offline);
            showToast(tipOffline);
            return true;
        }
        return false;
    }

    private boolean isOffLine() {
        // An online state of 0 counts as offline; any other value counts as online.
        return infoEntity.getOlState() == 0;
    }

    private void showToast(String msg) {
        ToastUtils.getInstance().showToast(mContext, msg);
    }

    /**
     * With unit "KM/H" a speed of 60 becomes "60KM/H"; any other unit is converted by km2Pm and
     * suffixed "MPH". Nothing is updated until initViews has found the views, and the speed, time
     * and alarm changes are posted to the views' message queues.
     */
    public void updateView(RMGPSData data) {
        final String speed;
        if ("KM/H".equals(mSpeedUnit)) {//set km/h
            speed = data.mSpeed + "KM/H";
        } else {
            speed = TextUtils.km2Pm(data.mSpeed) + "MPH";
        }

        if (null != speedTextView && null != timeTextView && null != alarmLayout) {
            speedTextView.post(() -> speedTextView.setText(speed));
            timeTextView.post(() -> timeTextView.setText(data.mGpsTime));

            alarmLayout.post(() -> {
                if (data.isHasAlarm) {
                    alarmLayout.setVisibility(View.VISIBLE);
                    alarmTextView.setText(data.mAlarmName);
                } else {
                    alarmLayout.setVisibility(View.GONE);
                }
            });

            if (!VersionHolder.INSTANCE.getMap().showGroupAndLocation()) {
                view.findViewById(R.id.group_layout).setVisibility(View.GONE);
                view.findViewById(R.id.location_layout).setVisibility(View.GONE);
            } else {
                String groupName = data.mGroupName;
                mGroupText.setText(StringUtil.INSTANCE.isEmpty(groupName) ? "" : groupName);
                // The address already on screen stays as a placeholder while a new lookup runs;
                // only an empty text falls back to the unknown-location string.
                String unknown = mLocationText.getText().toString().trim();
                if (StringUtil.INSTANCE.isEmpty(unknown)) {
                    unknown = mContext.getString(R.string.mapMarker_lb_unknown_location);
                }
                // Without a point no lookup starts, and the placeholder text stays.
                if (data.mRMGPSPoint != null) {
                    //查询地址，结果在onHttpResult中返回
                    ServerUtils.getInstance().getAddressByLatLng(data.mRMGPSPoint.getLatitude(), data.mRMGPSPoint.getLongitude(), DeviceInfoPopWindow.this);
                }
                mLocationText.setText(unknown);
            }
        }
    }


    public void showPopupWindow(View parent) {
        // Placed at the bottom of the parent's window with no offset.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void dismissPwd() {
        dismiss();
    }

    public interface OnDeviceInfoPopWndListener {
        void onPlayBack(ConnectedCarInfoEntity infoEntity, String gpsTime);

        void onSendText(ConnectedCarInfoEntity infoEntity);

        void onTalk(View view, ConnectedCarInfoEntity infoEntity);

        void onCapture(ConnectedCarInfoEntity infoEntity);

        void onRealTimeVideo(ConnectedCarInfoEntity infoEntity);
    }

    public void setOnDeviceInfoPopWndListener(OnDeviceInfoPopWndListener onDeviceInfoPopWndListener) {
        this.onDeviceInfoPopWndListener = onDeviceInfoPopWndListener;
    }

    @Override
    public void onHttpResult(HttpMsg msg) {
        // A what of 0 means success: result.formatted_address is read and posted to the location
        // view. A missing "result" leaves the text unchanged. A JSON error, such as a missing
        // formatted_address, is logged and reported to Bugly without changing the text. Any other
        // what shows the unknown-location string.
        String json = msg.getMsg();
        if (msg.getWhat() == 0) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.has("result")) {
                    return;
                }
                object = object.getJSONObject("result");
                String formatAddress = object.getString("formatted_address");
                mLocationText.post(() -> mLocationText.setText(formatAddress));
            } catch (JSONException e) {
                LogUtils.INSTANCE.e(TAG, e.getMessage());
                CrashReport.postCatchedException(e);
            }
        } else {
            String unknown_location = mContext.getString(R.string.mapMarker_lb_unknown_location);
            mLocationText.post(() -> mLocationText.setText(unknown_location));
        }
    }
}
