/*
 * Builds one info-window view for a vehicle's GPS record (name, time, coordinates, speed and
 * alarm) and asks an AbstractBaseInfoMap to show it at a point or hide it. Construction inflates
 * the layout, looks up the text views once and fills them from the first record; later records
 * reuse the same view through updateMapDetailView. isShowing mirrors what this class last asked
 * the map to do. updateInfoWindow hides a shown window before showing it again, and a click on the
 * window hides it.
 */
package com.symetia.ceibaii.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.utils.AlarmTypeUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.UnitUtils;
import com.symetia.rmmapdemo.api.AbstractBaseInfoMap;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.utils.StringUtil;

import java.text.DecimalFormat;

/**
 * detail GPS 窗口显示
 */
public class MapDetailWindow {

    private static final String TAG = MapDetailWindow.class.getSimpleName();

    private TextView mNameText;
    private TextView mTimeText;

    private TextView mLngText;

    private TextView mLatText;

    private TextView mSpeedText;

    private TextView mAlarmText;

    private LinearLayout mAlarmLay;

    private final AbstractBaseInfoMap mBaseInfoMap;
    /**
     * Changes only through calls made by this class; the map closing the window by other means is
     * not reflected here.
     */
    private       boolean             isShowing = false;
    private final  Activity context;
    /**
     * The single inflated view that is filled and handed to the map on every show.
     */
    private View view;

    /**
     * 构造方法， 加载这个窗口的Map，activity和gps数据
     *
     * @param context     map的载体
     * @param mapProvider map类
     * @param data        地理位置数据
     */
    public MapDetailWindow(Activity context, AbstractBaseInfoMap mapProvider, RMGPSData data) {
        mBaseInfoMap = mapProvider;
        this.context = context;
        init(data);
    }

    /**
     * 初始化View，点击窗口时关闭infowindow
     *
     * @param data
     */
    private void init(RMGPSData data) {
        LayoutInflater operating = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = operating.inflate(R.layout.map_detail_window, null);
        View infoWin = view.findViewById(R.id.lay_infowindow);
        // A tap anywhere on the info window closes it through the map.
        infoWin.setOnClickListener(v -> hideInfoWindow());
        SharedPreferencesUtil.getInstance().getSpeedUnit();
        initViews(data);
    }

    /**
     * infowindow初始化
     *
     * @param data
     */
    private void initViews(RMGPSData data) {
        // Must run before updateMapDetailView, which writes into these fields.
        mNameText = view.findViewById(R.id.tv_map_detail_name);
        mTimeText = view.findViewById(R.id.tv_map_detail_time);
        mLngText = view.findViewById(R.id.tv_map_detail_longitude);
        mLatText = view.findViewById(R.id.tv_map_detail_latitude);
        mSpeedText = view.findViewById(R.id.tv_map_detail_speed);
        mAlarmText = view.findViewById(R.id.tv_map_detail_alarm);
        mAlarmLay = view.findViewById(R.id.lay_alarm);

        updateMapDetailView(data);
    }

    /**
     * 保留五位小数
     * @param digit
     * @return
     */
    private String retainFiveDecimal(double digit) {
        // Always prints five decimals and at least one integer digit, e.g. 113.9 gives "113.90000"
        // and 0.123456 gives "0.12346".
        DecimalFormat decimalFormat = new DecimalFormat("#0.00000");
        return decimalFormat.format(digit);
    }

    /**
     * 更新详细GPS数据
     *
     * @param data
     */
    public void updateMapDetailView(RMGPSData data) {
        mNameText.setText(data.mVehicleName);
        mTimeText.setText(data.mGpsTime);
        // Without a point, the longitude and latitude views keep the previous record's text.
        if (data.mRMGPSPoint != null) {
            mLngText.setText(retainFiveDecimal(data.mRMGPSPoint.getLongitude()));
            mLatText.setText(retainFiveDecimal(data.mRMGPSPoint.getLatitude()));
        }
        // Speed is cast to int before formatting, which drops any fraction.
        String speed = UnitUtils.INSTANCE.getLastSpeedStr(context, (int) data.mSpeed);
        mSpeedText.setText(speed);

        // The alarm row is hidden only when there is no alarm name and the type is 0. Otherwise it
        // shows the name, falling back to a name looked up from the type.
        boolean hideAlarm = StringUtil.INSTANCE.isEmpty(data.mAlarmName) && data.mAlarmType == 0;
        mAlarmLay.setVisibility(hideAlarm ? View.GONE : View.VISIBLE);
        String alarmName = StringUtil.INSTANCE.isEmpty(data.mAlarmName) ? AlarmTypeUtils.getAlarmNameByType(context, data.mAlarmType) : data.mAlarmName;
        mAlarmText.setText(alarmName);
    }


    /**
     * Map打开infowindow
     *
     * @param data
     */
    public void showInfoWindow(RMGPSData data) {
        // The flag is set first, so updateInfoWindow hides the map's current window before showing
        // the new one.
        isShowing = true;
        updateInfoWindow(data);
        LogUtils.INSTANCE.d(TAG, "rmgpsData is " + data);
    }


    /**
     * map 关闭infowindow
     */
    public void hideInfoWindow() {
        isShowing = false;
        mBaseInfoMap.hideInfoWindow();
    }

    /**
     * 更新数据，并关闭之前的window，显示最新的infoWindow
     *
     * @param rmgpsData
     */
    public void updateInfoWindow(RMGPSData rmgpsData) {
        // A null record leaves the view and the flag unchanged.
        if (rmgpsData == null) {
            return;
        }
        RMGPSPoint gpsPoint = rmgpsData.mRMGPSPoint;
        if (isShowing) {
            hideInfoWindow();
        }
        updateMapDetailView(rmgpsData);
        // With no point the view text is refreshed but not shown, and isShowing stays false after
        // any hide above.
        if (gpsPoint == null) {
            return;
        }
        mBaseInfoMap.showInfoWindow(view, gpsPoint);
        isShowing = true;
    }

    /**
     * Map当前的InfoWindow是否显示
     *
     * @return
     */
    public boolean isShowing() {
        return isShowing;
    }


}
