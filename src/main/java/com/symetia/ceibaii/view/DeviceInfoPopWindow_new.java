/*
 * Drives a vehicle info panel on the map. It fills a supplied view from an RMGPSData fix, shows or
 * hides action buttons by user permissions and server version, and passes taps on to an
 * OnDeviceInfoPopWndListener. The constructor looks up the vehicle's ConnectedCarInfoEntity by ID
 * before binding views. updateView refreshes speed, time and alarm and, when enabled, starts a
 * reverse-geocoding request whose result is written to the location text by one of three provider
 * overrides. Most actions first check the entity's online state, and the panel is shown or hidden
 * through the animated setDevicePopViewVisibility.
 */
package com.symetia.ceibaii.view;

import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.common.UserPower;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.eventbus.EventBusUtils;
import com.symetia.ceibaii.map.utils.MapTabUtils;
import com.symetia.ceibaii.map.view.FragmentDetailDialog;
import com.symetia.ceibaii.network.HttpApi;
import com.symetia.ceibaii.tab.utils.ServerVersionUtil;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.ToastUtils;
import com.symetia.ceibaii.utils.UnitUtils;
import com.symetia.ceibaii.version.VersionManager;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.utils.StringUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfoPopWindow_new extends BasePopupWindow {


    private static final String TAG = DeviceInfoPopWindow_new.class.getSimpleName();
    private final WeakReference<AppCompatActivity> activityWeakReference;
    private RMGPSData rmgpsData;
    /**
     * Read once at construction, so a server change later does not alter which buttons this panel
     * offers.
     */
    private final boolean isNewServer;
    private ConnectedCarInfoEntity infoEntity;
    private final View devicePopView;
    private TextView speedTextView, timeTextView, alarmTextView;
    private LinearLayout alarmLayout;
    private TextView mLocationText;
    private final UserPower userPower = UserPower.getInstance();

    public DeviceInfoPopWindow_new(AppCompatActivity activity, RMGPSData rmgpsData,
                                   View popV) {
        this.activityWeakReference = new WeakReference<>(activity);
        this.rmgpsData = rmgpsData;
        // Must be set before init(), because initViews reads it to decide button visibility.
        isNewServer = ServerVersionUtil.INSTANCE.isLater241();
        devicePopView = popV;
        init();
    }


    private void init() {
        // infoEntity is resolved once from the vehicle ID here; later updateView calls replace
        // rmgpsData but not this entity, so every button callback and the online check use this
        // snapshot.
        infoEntity = MapTabUtils.Companion.get().rebuildCarInfoEntityOfId(rmgpsData.mVehicleID);
        initViews();
    }


    private void setViewVisibility(int layoutId, boolean show) {
        devicePopView.findViewById(layoutId).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * A newer server decides by the user's permission; an older one needs both the tab-level
     * old-version flag and the play option to be true.
     */
    private boolean isShowPlaybackView() {
        if (isNewServer) {
            return userPower.isDevicePlay();
        } else {
            return (VersionManager.INSTANCE.getTab().isOldVersion() &&
                    VersionManager.INSTANCE.getTab().showDevicePlay());
        }
    }

    private void initViews() {
        TextView title = devicePopView.findViewById(R.id.pop_title);
        // Returning true consumes touches that reach the panel itself, so they stop here instead
        // of passing to views behind it.
        devicePopView.setOnTouchListener((v, event) -> true);
        // Smaller title font for names longer than 15 characters
        if (rmgpsData.mVehicleName != null && rmgpsData.mVehicleName.length() > 15) {
            // For example, a 16-character name gets 15sp, while a 15-character or null name keeps
            // 22sp.
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        } else {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        }
        title.setText(rmgpsData.mVehicleName);

        speedTextView = devicePopView.findViewById(R.id.pop_speed_content);

        setViewVisibility(R.id.rl_real_video, userPower.isRealTimeVideo());
        setViewVisibility(R.id.lay_pop_playback, isShowPlaybackView());
        setViewVisibility(R.id.lay_pop_issued, isNewServer && userPower.isSendMsg());
        setViewVisibility(R.id.lay_pop_capture, userPower.isCapturePicture());
        setViewVisibility(R.id.lay_pop_intercom, isNewServer && userPower.isTalk());

        alarmTextView = devicePopView.findViewById(R.id.pop_alarmtype_content);
        alarmLayout = devicePopView.findViewById(R.id.alarmtime_layout);
        timeTextView = devicePopView.findViewById(R.id.pop_time_content);

        TextView groupText = devicePopView.findViewById(R.id.pop_group_content);
        mLocationText = devicePopView.findViewById(R.id.pop_location_content);

        // Runs only after the speed, time, alarm and location views are bound, because updateView
        // returns early while any of the first three is null and writes to mLocationText.
        updateView(true, rmgpsData);
        LinearLayout playback = devicePopView.findViewById(R.id.lay_pop_playback);
        playback.setOnClickListener(v -> {
            // The offline check comes first, so an offline vehicle only gets a toast and the panel
            // stays open.
            if (dealOffLine()) return;
            dismissPwd();
            if (onDeviceInfoPopWndListener != null) {
                // Hands over the fix's GPS time string as the playback time.
                onDeviceInfoPopWndListener.onPlayBack(infoEntity, rmgpsData.mGpsTime);
            }
        });

        LinearLayout intercom = devicePopView.findViewById(R.id.lay_pop_issued);
        intercom.setOnClickListener(v -> {
            if (dealOffLine()) return;
            if (onDeviceInfoPopWndListener != null) {
                onDeviceInfoPopWndListener.onSendText(infoEntity);
            }
        });

        LinearLayout capture = devicePopView.findViewById(R.id.lay_pop_capture);
        capture.setOnClickListener(v -> {
            if (dealOffLine()) return;
            if (onDeviceInfoPopWndListener != null) {
                onDeviceInfoPopWndListener.onCapture(infoEntity);
            }
        });
        // Overrides the permission-only visibility set above: capture is also hidden on a Cb3
        // server.
        capture.setVisibility(ServerVersionUtil.INSTANCE.isCb3Server() || !userPower.isCapturePicture() ? View.GONE : View.VISIBLE);

        LinearLayout talk = devicePopView.findViewById(R.id.lay_pop_intercom);
        talk.setOnClickListener(v -> {
            if (onDeviceInfoPopWndListener != null) {
                // Disabled before the listener runs, so repeated taps do nothing until it is
                // enabled again. Unlike the other actions, there is no offline check here.
                talk.setEnabled(false);
                onDeviceInfoPopWndListener.onTalk(talk, infoEntity);
            }
        });
        Button btn = devicePopView.findViewById(R.id.btn_realtime_play);
        btn.setOnClickListener(v -> {
            if (dealOffLine()) return;
            dismissPwd();
            if (onDeviceInfoPopWndListener != null) {
                onDeviceInfoPopWndListener.onRealTimeVideo(infoEntity);
            }
        });

        // Both top areas close the panel and post a DismissMarker event so the selected marker is
        // cleared too.
        devicePopView.findViewById(R.id.tv_marker_top_empty).setOnClickListener(v -> {
            LogUtils.INSTANCE.d(TAG, "tv_marker_top_empty click");
            setDevicePopViewVisibility(View.GONE);
            dismissMarker();
        });
        devicePopView.findViewById(R.id.tv_marker_top_view).setOnClickListener(v -> {
            LogUtils.INSTANCE.d(TAG, "tv_marker_top_view click");
            setDevicePopViewVisibility(View.GONE);
            dismissMarker();
        });

        devicePopView.findViewById(R.id.group_layout).setVisibility(VersionManager.INSTANCE.getMap().showGroup() ? View.VISIBLE : View.GONE);
        // A null or empty group name shows an empty string rather than the text "null".
        groupText.setText(StringUtil.INSTANCE.isEmpty(rmgpsData.mGroupName) ? "" : rmgpsData.mGroupName);

        // Shown only when the server is version 321 and the map config enables vehicle details.
        devicePopView.findViewById(R.id.pop_vehicle_detail).setVisibility((!ServerVersionUtil.INSTANCE.isVersion321() || !VersionManager.INSTANCE.getMap().showVehicleDetail()) ? View.GONE : View.VISIBLE);
        devicePopView.findViewById(R.id.pop_vehicle_detail).setOnClickListener(v -> {
            setDevicePopViewVisibility(View.GONE);
            dismissMarker();
            showDetailDialog();
        });
    }

    /**
     * Calls that ask for the current state return early, so no animation replays. Visibility is
     * set in onAnimationStart, not at the end. The listener still gets that start callback after
     * startAnimation, because an animation begins on its next drawn frame. A change still waiting
     * for its frame gives way to this one (a hide and a show in one frame leave the panel shown).
     */
    public void setDevicePopViewVisibility(int visibility) {
        // Clears any running animation first, so the visibility compared below is the one already
        // applied.
        devicePopView.clearAnimation();
        if (devicePopView.getVisibility() == visibility) {
            return;
        }

        Animation animation;

        // Hiding a visible panel plays push_top_in, and showing a hidden one plays push_top_out.
        if (devicePopView.getVisibility() == View.VISIBLE) {
            animation = AnimationUtils.loadAnimation(activityWeakReference.get(), R.anim.push_top_in);
        } else {
            animation = AnimationUtils.loadAnimation(activityWeakReference.get(), R.anim.push_top_out);
        }
        devicePopView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                devicePopView.setVisibility(visibility);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animation.cancel();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void dismissMarker() {
        EventBusUtils.INSTANCE.eventBusPost(new MsgEvent.DismissMarker());
    }

    /**
     * Returns true after showing the offline toast, and every caller returns at once on true.
     */
    private boolean dealOffLine() {
        if (isOffLine()) {
            showToast(activityWeakReference.get().getResources().getString(R.string.map_tip_offline));
            return true;
        }
        return false;
    }

    private boolean isOffLine() {
        // An olState of 0 counts as offline; any other value counts as online.
        return infoEntity.getOlState() == 0;
    }


    private void showToast(String msg) {
        ToastUtils.getInstance().showToast(activityWeakReference.get(), msg);
    }

    public void updateView(boolean first, RMGPSData rmgpsData) {
        // Stored before the null check, so the latest fix is kept even when the views are not yet
        // bound.
        this.rmgpsData = rmgpsData;
        String speed = UnitUtils.INSTANCE.getLastSpeedStr(activityWeakReference.get(), rmgpsData.mSpeed);
        if (speedTextView == null || timeTextView == null || alarmLayout == null) {
            return;
        }
        // Each text change is posted to its view's queue so it runs on the UI thread, whatever
        // thread calls updateView.
        speedTextView.post(() -> {
            speedTextView.setText(speed);
        });

        timeTextView.post(() -> {
            timeTextView.setText(rmgpsData.mGpsTime);
        });

        alarmLayout.post(() -> {
            if (rmgpsData.isHasAlarm) {
                alarmLayout.setVisibility(View.VISIBLE);
                alarmTextView.setText(rmgpsData.mAlarmName);
            } else {
                alarmLayout.setVisibility(View.GONE);
            }
        });

        // Without version 321 or the reverse-geocoding option, the location row is hidden and no
        // lookup is made.
        if (!ServerVersionUtil.INSTANCE.isVersion321() || !VersionManager.INSTANCE.getMap().showAddressReverseGeoCoding()) {
            devicePopView.findViewById(R.id.location_layout).setVisibility(View.GONE);
            return;
        }
        // Later updates skip the lookup while the panel is hidden; the first call always goes on.
        if (!first && devicePopView.getVisibility() == View.GONE) {
            return;
        }

        // A missing point or exactly (0.0, 0.0) is treated as no fix, and the old location text
        // stays.
        if (rmgpsData.mRMGPSPoint == null || (0.0 == rmgpsData.mRMGPSPoint.latitude && 0.0 == rmgpsData.mRMGPSPoint.longitude)) {
            return;
        }
        // The list order is latitude, then longitude, and the provider methods below read index 0
        // and index 1 in that order.
        List<Double> pos = new ArrayList<>();
        pos.add(rmgpsData.mRMGPSPoint.getLatitude());
        pos.add(rmgpsData.mRMGPSPoint.getLongitude());
        getAddressFromMap(pos);
    }

    public void showPopupWindow() {
        setDevicePopViewVisibility(View.VISIBLE);
    }

    public void dismissPwd() {
        setDevicePopViewVisibility(View.GONE);
    }

    private OnDeviceInfoPopWndListener onDeviceInfoPopWndListener;

    public void setOnDeviceInfoPopWndListener(OnDeviceInfoPopWndListener listener) {
        this.onDeviceInfoPopWndListener = listener;
    }


    public interface OnDeviceInfoPopWndListener {
        void onCapture(ConnectedCarInfoEntity carInfoEntity);

        void onPlayBack(ConnectedCarInfoEntity carInfoEntity, String playBackTime);

        void onRealTimeVideo(ConnectedCarInfoEntity carInfoEntity);

        void onTalk(View view, ConnectedCarInfoEntity carInfoEntity);

        void onSendText(ConnectedCarInfoEntity carInfoEntity);
    }

    /**
     * Cancels any pending address lookup before starting a new one.
     */
    @Override
    public void getAddressFromMap(List<Double> pos) {
        // Disposing the earlier request stops a slow old reply from overwriting the address of a
        // newer fix.
        if (mAddressDisposable != null && !mAddressDisposable.isDisposed()) {
            mAddressDisposable.dispose();
        }
        super.getAddressFromMap(pos);
    }

    /**
     * Holds only the most recent lookup, and each provider method below replaces it.
     */
    private Disposable mAddressDisposable;

    @Override
    public void getAddressFromBd(List<Double> pos, String key) {
        // Sends the point as "lat,lng", for example 22.5 and 113.9 become "22.5,113.9", tagged as
        // WGS-84 coordinates. An empty formatted address shows the service's message, and a
        // network error shows the connect-fail string.
        mAddressDisposable = HttpApi.Companion.getInstance().createBd().getAddressFromBd(String.format("%s,%s", pos.get(0), pos.get(1)),
                "wgs84ll", "json", 1, key)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(bdMapResult -> mLocationText.setText(StringUtil.INSTANCE.isEmpty(bdMapResult.getResult().getFormatted_address()) ?
                        bdMapResult.getMessage() : bdMapResult.getResult().getFormatted_address()), throwable -> mLocationText.setText(activityWeakReference.get().getString(R.string.playback_connect_fail)));
    }

    @Override
    public void getAddressFromGoogle(List<Double> pos, String language) {
        // Uses the first of the returned results. An empty list shows the service's error message
        // instead.
        mAddressDisposable = HttpApi.Companion.getInstance().createGoogle().getAddressFromGoogle(String.format("%s,%s", pos.get(0), pos.get(1)), language)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                    if (result.getResults().isEmpty()) {
                        mLocationText.setText(result.getError_message());
                    } else {
                        mLocationText.setText(result.getResults().get(0).getFormatted_address());
                    }
                }, throwable -> mLocationText.setText(activityWeakReference.get().getString(R.string.playback_connect_fail)));
    }

    @Override
    public void getAddressFromOpenStreet(List<Double> pos) {
        // Latitude and longitude go as separate arguments. An empty display name shows the
        // returned error text.
        mAddressDisposable = HttpApi.Companion.getInstance().createOpenStreet().getAddressFromOpenStreet("json", 18, 2, pos.get(0), pos.get(1))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        openStreetResult -> {
                            if (StringUtil.INSTANCE.isEmpty(openStreetResult.getDisplay_name())) {
                                mLocationText.setText(openStreetResult.getError());
                            } else {
                                mLocationText.setText(openStreetResult.getDisplay_name());
                            }
                        },
                        throwable -> mLocationText.setText(activityWeakReference.get().getString(R.string.playback_connect_fail)));
    }

    private void showDetailDialog() {
        // Opens the detail dialog for the same infoEntity the buttons use, through the activity's
        // support fragment manager.
        FragmentDetailDialog.Companion.getInstance(infoEntity)
                .show(activityWeakReference.get().getSupportFragmentManager(), "FragmentDetailDialog");
    }
}
