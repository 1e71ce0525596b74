/*
 * Builds a map info-window view that shows an alarm's GPS time, alarm name and location, and shows
 * or hides it through the supplied AbstractBaseInfoMap. The constructor inflates the layout and
 * fills it from the initial RMGPSData but does not show it. showInfoWindow hides any window this
 * object already has open, refills the text from the new data, then asks the map to show this view
 * at the data's RMGPSPoint. isShowing mirrors the last show or hide call made here, and tapping
 * the window's root layout hides it.
 */
package com.symetia.ceibaii.evidence.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.utils.AlarmTypeUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.rmmapdemo.api.AbstractBaseInfoMap;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;

import java.lang.ref.WeakReference;

public class EvidenceAlarmDetailPwn {
    private static final String TAG = EvidenceAlarmDetailPwn.class.getSimpleName();
    private View view;
    private TextView mAlarmTimeText, mAlarmNameText, mLocationText;
    private boolean isShowing = false;

    /**
     * Held weakly so this helper does not keep the Activity reachable; init and
     * updateMapDetailView read it through get().
     */
    private final WeakReference<Context> contextWeakReference;
    private final AbstractBaseInfoMap mBaseInfoMap;

    public EvidenceAlarmDetailPwn(Activity mActivity, AbstractBaseInfoMap mBaseInfoMap, RMGPSData gpsData) {
        this.mBaseInfoMap = mBaseInfoMap;
        contextWeakReference = new WeakReference<>(mActivity);
        init(gpsData);
    }

    private void init(RMGPSData gpsData) {
        LayoutInflater mLayoutInflater = (LayoutInflater) contextWeakReference.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the map adapter, not a view tree here, places the
        // view.
        view = mLayoutInflater.inflate(R.layout.evidence_alarm_detail, null);
        view.findViewById(R.id.lay_evalarm_detail).setOnClickListener(v -> hideInfoWindow());
        initViews(gpsData);
    }

    private void initViews(RMGPSData gpsData) {
        mAlarmTimeText = (TextView) view.findViewById(R.id.tv_evidence_alarm_time);
        mAlarmNameText = (TextView) view.findViewById(R.id.tv_evidence_alarm_name);
        mLocationText = (TextView) view.findViewById(R.id.tv_evidence_alarm_location);

        updateMapDetailView(gpsData);
    }

    private void updateMapDetailView(RMGPSData gpsData) {
        RMGPSPoint rmgpsPoint = gpsData.mRMGPSPoint;
        mAlarmTimeText.setText(rmgpsPoint.getGpsTime());
        // The alarm type code is turned into a display name using the Activity as context.
        mAlarmNameText.setText(AlarmTypeUtils.getAlarmNameByType(contextWeakReference.get(), rmgpsPoint.getAlarmType()));
        mLocationText.setText(rmgpsPoint.getLocation());
    }

    public void showInfoWindow(RMGPSData rmgpsData) {
        updateInfoWindow(rmgpsData);
        isShowing = true;
        LogUtils.INSTANCE.d(TAG, "rmgpsData is " + rmgpsData.toString());
    }

    public void hideInfoWindow() {
        isShowing = false;
        mBaseInfoMap.hideInfoWindow();
    }

    private void updateInfoWindow(RMGPSData rmgpsData) {
        RMGPSPoint rmgpsPoint = rmgpsData.mRMGPSPoint;
        // Hiding first means the map is asked to close this object's previous window before the
        // refreshed one is shown.
        if(isShowing){
            hideInfoWindow();
        }
        updateMapDetailView(rmgpsData);
        mBaseInfoMap.showInfoWindow(view, rmgpsPoint);
        isShowing = true;
    }

    public boolean isShowing() {
        return isShowing;
    }
}
