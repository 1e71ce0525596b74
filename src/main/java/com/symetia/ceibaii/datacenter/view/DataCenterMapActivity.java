/*
 * Shows one vehicle alarm on a map screen, using the OSIAlarmInfo passed in the launch Intent
 * under the OSIALARMINFO key. doBusiness reads that alarm from the extras. onResume then sets up
 * the map, either at once when MapTabUtils reports the Baidu map or later from onMyMapReady once
 * the map is ready. initBaseInfoMap registers the map listeners and calls addMarkToMap, which
 * builds mRmgpsData, draws the marker and centres the map on it. Clicking a marker opens a
 * MapDetailWindow; map movement re-shows that window, and a touch hides it.
 */
package com.symetia.ceibaii.datacenter.view;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.OnClick;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.base.BaseActivity;
import com.symetia.ceibaii.map.MapManager;
import com.symetia.ceibaii.map.utils.MapTabUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.view.MapDetailWindow;
import com.symetia.rmmapdemo.api.AbstractBaseInfoMap;
import com.symetia.rmmapdemo.api.OnMyMarkerClickListener;
import com.symetia.rmmapdemo.api.RmMapView;
import com.symetia.rmmapdemo.entity.OSIAlarmInfo;
import com.symetia.rmmapdemo.entity.OSIGPSInfo;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.utils.MapUtils;

public class DataCenterMapActivity extends BaseActivity implements OnMyMarkerClickListener, RmMapView.OnMyMapReadyListener, RmMapView.OnMapStatusChangeListener, RmMapView.OnMyMapTouchListener {


    private static final String TAG = DataCenterMapActivity.class.getSimpleName();
    /**
     * Built by addMarkToMap and reused by onMapStatusChange to re-show an open detail window.
     */
    private RMGPSData mRmgpsData;

    private OSIAlarmInfo mOsiAlarmInfo;
    private RmMapView mRmMapView;
    private MapDetailWindow mMapDetailWindow;
    /**
     * Null until initBaseInfoMap runs, so addMarkToMap and onMyMarkerClick check it before use.
     */
    private AbstractBaseInfoMap mBaseInfoMap;
    /**
     * The key must match the literal "OSIALARMINFO" that FragmentDataCenter.loadGps uses when it
     * starts this activity.
     */
    private final static String OSIALARMINFO = "OSIALARMINFO";

    /**
     * Bound to the header back icon by DataCenterMapActivity_ViewBinding; it just closes the
     * screen.
     */
    @OnClick({ R.id.header_left_iv })
    public void dataCenter(View view)
    {
        finish();
    }



    /**
     * Draws nothing unless the alarm, its GPS entity and the map helper are all present, so
     * calling it before doBusiness or before the map is ready is harmless.
     */
    private void addMarkToMap()
    {
        if(mOsiAlarmInfo == null || mOsiAlarmInfo.gpsEntity == null || mBaseInfoMap == null)
        {
            return ;
        }

        OSIGPSInfo vehicleInfo = mOsiAlarmInfo.getGpsEntity();

        // Any non-zero alarmType counts as an alarm. For example, alarmType 5 selects icon style
        // 2, and alarmType 0 selects style 1.
        boolean isAlarm = (mOsiAlarmInfo.alarmType != 0);

        int alarmType = isAlarm ? 2 : 1;

        View bitView = MapUtils.getBitMap(this, mOsiAlarmInfo.getVehicleName(), vehicleInfo.course, alarmType);

        LogUtils.INSTANCE.d( TAG,"bitView is " + bitView);

        // The marker needs a rendered view, so a null bitmap view ends the method before any map
        // data is built.
        if(bitView == null)
        {
            return ;
        }

        // mRmgpsData is filled before the GPS check, so it holds the vehicle details even when no
        // marker is drawn.
        mRmgpsData = new RMGPSData();
        mRmgpsData.mVehicleID = mOsiAlarmInfo.getDeviceId();
        mRmgpsData.mVehicleName = mOsiAlarmInfo.getVehicleName();
        mRmgpsData.mGpsTime = mOsiAlarmInfo.getAlarmTimeStr();
        mRmgpsData.mAlarmType = mOsiAlarmInfo.alarmType;
        mRmgpsData.mSpeed = (int)vehicleInfo.speed;

        // Without a GPS fix there is no point to place, so the marker and the map centre are left
        // unchanged.
        if(!vehicleInfo.isExistGps())
        {
            return ;
        }

        RMGPSPoint rmGpsPoint = mMapDealUtils.transBdGps(vehicleInfo.latitude, vehicleInfo.longitude);

        mRmgpsData.mRMGPSPoint = rmGpsPoint;

        mBaseInfoMap.addMarkIconToMap(bitView, mRmgpsData, true);

        // Keeps the current zoom level and only moves the centre onto the marker.
        mBaseInfoMap.setMapCenter(rmGpsPoint.latitude, rmGpsPoint.longitude, mBaseInfoMap.getMapZoomLevel());
    }



    @Override
    public int bindLayout() {
        return R.layout.fragment_alarm_map;
    }

    @Override
    public void initViews() {

        FrameLayout alarmMapLayout = findViewById(R.id.map_alarm_layout);

        MapManager mapManager = new MapManager();

        mRmMapView = mapManager.getRmMapView(this);

        FrameLayout.LayoutParams mapParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        mRmMapView.setLayoutParams(mapParam);

        alarmMapLayout.addView(mRmMapView);

        mRmMapView.onCreate(baseSavedInstanceState);
        mRmMapView.setVisibility(View.VISIBLE);
    }

    @Override
    public void doBusiness() {
        Bundle bundle = getIntent().getExtras();

        if(bundle == null)
        {
            return ;
        }

        // If the extras hold no alarm under this key, mOsiAlarmInfo stays null and addMarkToMap
        // later draws nothing.
        mOsiAlarmInfo = (OSIAlarmInfo)bundle.getSerializable(OSIALARMINFO);

    }


    @Override
    public void onResume() {
        super.onResume();

        mRmMapView.onResume();

        // On the Baidu map the helper can be used at once; for any other map the setup waits for
        // onMyMapReady.
        boolean isBaiduMap = MapTabUtils.Companion.get().getBaiduMap();

        if(isBaiduMap)
        {
            initBaseInfoMap();
        }
        else
        {
            mRmMapView.setOnMapReadyListener(this);
        }

    }

    @Override
    public void onMyMapReady() {
        initBaseInfoMap();
    }

    /**
     * Runs on every onResume for the Baidu map, so the settings, the listeners and the marker are
     * applied again each time the screen comes back.
     */
    private void initBaseInfoMap()
    {
        mBaseInfoMap = mRmMapView.getBaseInfoMapUtil();

        mBaseInfoMap.setMapDrawType(1);

        mBaseInfoMap.setMyLocationEnabled(true);

        // Sets the zoom two steps below the maximum; for example, a maximum of 21 gives 19.
        mBaseInfoMap.setMapZoomLevel(mBaseInfoMap.getMaxZoomLevel() - 2);

        mRmMapView.setOnMapStatusChangeListener(this);

        mRmMapView.setOnMyMarkerClickListener(this);

        mRmMapView.setOnMyMapTouchListener(this);

        addMarkToMap();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mRmMapView.onDestroy();

        if(mMapDetailWindow != null)
        {
            mMapDetailWindow.hideInfoWindow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mRmMapView.onPause();
    }

    @Override
    public void onMyMarkerClick(RMGPSData rmEntity) {


        if(mBaseInfoMap == null)
        {
            return ;
        }

        // A new window is created for each click, and the field keeps only the most recent one,
        // which onDestroy, onMapStatusChange and onMyMapTouch then act on.
        mMapDetailWindow = new MapDetailWindow(this, mBaseInfoMap , rmEntity);

        mMapDetailWindow.showInfoWindow(rmEntity);
    }


    @Override
    public void onMapStatusChange() {


        // Calls showInfoWindow again, only while the window is open, so it moves with the map
        // after the map view changes.
        if(mMapDetailWindow != null && mMapDetailWindow.isShowing())
        {
            mMapDetailWindow.showInfoWindow(mRmgpsData);
        }
    }

    @Override
    public void onMyMapTouch() {

        if(mMapDetailWindow != null && mMapDetailWindow.isShowing())
        {
            mMapDetailWindow.hideInfoWindow();
        }
    }
}
