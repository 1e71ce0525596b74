/*
 * Settings screen that shows the logged-in server and user name and the app version, plus switches
 * and pickers for alarm centre, push, sound alerts, auto logout, ring tone, speed unit and two
 * video time limits. onCreate caches several saved values from SharedPreferencesUtil. initViews
 * fills the widgets from them and attaches change listeners. doBusiness creates the two view
 * models that the picker and push listeners call, so it must have run before the user changes
 * anything. Each change is written back to SharedPreferencesUtil, passed to a view model, or
 * posted on the event bus. Optional rows appear only when a VersionManager setup flag or a
 * UserPower permission allows them.
 */
package com.symetia.ceibaii.setting.view;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.OnClick;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.base.BaseFragment;
import com.symetia.ceibaii.common.UserPower;
import com.symetia.ceibaii.dialog.FragmentCommonDialog;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.listener.OnMultiClickListener;
import com.symetia.ceibaii.setting.utils.SettingUtils;
import com.symetia.ceibaii.setting.viewmodel.SettingViewModel;
import com.symetia.ceibaii.tab.utils.ServerVersionUtil;
import com.symetia.ceibaii.tab.viewmodel.TabViewModel;
import com.symetia.ceibaii.user_argreement.UserAgreementDetail;
import com.symetia.ceibaii.utils.AlertSelector;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.SDK33NotificationUtil;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.version.VersionManager;
import com.symetia.rmmapdemo.utils.StringUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FragmentSetting extends BaseFragment implements View.OnTouchListener {
    private static final String TAG = FragmentSetting.class.getSimpleName();

    public static FragmentSetting newInstance() {
        return new FragmentSetting();
    }

    @BindView(R.id.setting_server_address)
    public TextView mServerAddressTv;

    @BindView(R.id.setting_user_name)
    public TextView mUserNameTv;

    @BindView(R.id.setting_ceibaiii_version)
    public TextView mAppVersionTv;

    @BindView(R.id.setting_closePreviewVideoTime)
    public TextView mPreviewCloseVideoTv;

    @BindView(R.id.setting_closevideo_time)
    public TextView mCloseVideoTimeTv;

    @BindView(R.id.setting_speed_unit)
    public TextView mSpeedUnitTv;

    @BindView(R.id.setting_logout)
    public RelativeLayout mLogoutRlyt;

    @BindView(R.id.setting_alarm_center)
    public ToggleButton mAlarmCenterTb;

    @BindView(R.id.setting_push)
    public ToggleButton mPushTb;

    @BindView(R.id.setting_closevideotime_view)
    public View mClosePlaybackTimeRlyt;

    @BindView(R.id.setting_speedUnit_view)
    public RelativeLayout mSpeedUnitRlyt;

    @BindView(R.id.setting_closePreviewVideoTime_view)
    public View mClosePreviewVideoTimeRlyt;

    @BindView(R.id.iv_sound_alert_line)
    public View mSoundAlartLineView;
    @BindView(R.id.rl_sound_alert_view)
    public View mSoundAlartLineLayout;
    @BindView(R.id.iv_logout_line)
    public View mLogoutLineView;
    @BindView(R.id.rl_setting_auto_logout)
    public View mLogoutLineLayout;

    @BindView(R.id.rl_setting_user_agreement)
    public View mUserAgreementView;
    @BindView(R.id.line_setting_user_agreement)
    public View mUserAgreementLineView;

    @BindView(R.id.iv_alarm_push)
    public View mIvAlarmPush;
    @BindView(R.id.rl_alarm_push)
    public View mRlAlarmPush;

    @BindView(R.id.line_setting_ringtone)
    public View mRingToneLineView;

    @BindView(R.id.rl_setting_ringtone)
    public View mRingToneRlyt;

    @BindView(R.id.setting_ringtone)
    public ToggleButton mRingToneTb;

    private SettingViewModel mSettingViewModel;
    private TabViewModel mTabViewModel;

    /**
     * Values cached in onCreate and used only to set the first state of widgets; later changes go
     * straight to preferences and never update these fields.
     */
    private boolean isAlarmCenter = true;
    private boolean isPush = false;
    private int mCloseVideoTime = 1;
    private boolean isSoundAlerts = false;
    private boolean isAutoLogout = true;

    /**
     * Minutes for each entry of the preview picker, in the same order as its labels: index 0 is
     * the "never" label and gives 0, index 2 is "3 minutes" and gives 3. Keep both lists in step
     * when you add an entry.
     */
    private final int[] autoCloseVideoTimeArr = {0, 1, 3, 5};
    /**
     * Minutes for each entry of the playback picker, in label order: index 4 is "10 minutes" and
     * gives 10.
     */
    private final int[] backAutoPlayTimeArr = {1, 3, 5, 7, 10};

    private final UserPower mUserPower = UserPower.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.INSTANCE.d(TAG, "onCreate()");
        // Read once when the fragment is created; what initViews shows comes from these cached
        // values.
        isAlarmCenter = SharedPreferencesUtil.getInstance().isAlarmCenter();
        isPush = SharedPreferencesUtil.getInstance().isPush();
        mCloseVideoTime = SharedPreferencesUtil.getInstance().getBackAutoPlayTime();
        isSoundAlerts = SharedPreferencesUtil.getInstance().isSoundAlerts();
        isAutoLogout = SharedPreferencesUtil.getInstance().isAutoLogout();
    }

    @OnClick(R.id.setting_logout)
    public void settingLogout(View view) {
        // Asks for confirmation first; a negative answer does nothing.
        FragmentCommonDialog dialog = FragmentCommonDialog.getInstance(getResources().getString(R.string.setting_signout_suresignout));
        dialog.setOnClickListener(bo -> {
            if (bo) {

                // Only a positive answer posts ExitSystem(false); this fragment does none of the
                // exit work itself, that is left to whoever handles the event.
                eventBusPost(new MsgEvent.ExitSystem(false));

            }
        });
        dialog.show(getChildFragmentManager(), TAG);
    }

    @OnClick(R.id.setting_closePreviewVideoTime_view)
    public void setAutoCloseVideoTimeArr(View view) {
        String strMinute = getResources().getString(R.string.setting_minute);
        String strMinutes = getResources().getString(R.string.setting_minutes);
        // The position of each label in this list is the index into autoCloseVideoTimeArr, so the
        // order here must match that array.
        List<String> strAutoCloseVideoTime = Arrays.asList(getResources().getString(R.string.setting_closevideo_nerver), "1 " + strMinute, "3 " + strMinutes, "5 " + strMinutes);
        AlertSelector alertSelector = new AlertSelector(baseActivity, getString(R.string.setting_closevideo_title), strAutoCloseVideoTime);
        alertSelector.show();
        alertSelector.setItemClickListener(s -> {
            mPreviewCloseVideoTv.setText(s);
            // The chosen label is turned back into its position, so every label must be different:
            // picking "3 minutes" gives indexOf 2, which maps to 3.
            int autoCloseVideoTime = autoCloseVideoTimeByIndex(strAutoCloseVideoTime.indexOf(s));
            // mSettingViewModel is assigned in doBusiness, so this callback depends on doBusiness
            // having run.
            mSettingViewModel.setPreviewCloseVideoTime(autoCloseVideoTime);
        });
    }

    /**
     * The index must be within 0..3, the size of autoCloseVideoTimeArr.
     */
    private int autoCloseVideoTimeByIndex(int index) {
        return autoCloseVideoTimeArr[index];
    }

    @OnClick(R.id.setting_speedUnit_view)
    public void setSpeedUnit(View view) {
        // Arrays.asList returns a fixed-size list that can still be reordered in place, so
        // Collections.reverse works; when the setup flag asks for MPH, MPH is listed first.
        List<String> speedUnits = Arrays.asList("KM/H", "MPH");
        if (VersionManager.INSTANCE.getSetup().showSpeedUnitOfMph()) {
            Collections.reverse(speedUnits);
        }
        AlertSelector alertSelector = new AlertSelector(getActivity(), getString(R.string.setting_speedunit_title), speedUnits);
        alertSelector.show();
        alertSelector.setItemClickListener(s -> {
            mSpeedUnitTv.setText(s);
            // The label text itself ("KM/H" or "MPH") is the stored value, and setSpeedUnit()
            // later shows it unchanged.
            mSettingViewModel.setSpeedUnit(s);
        });
    }

    @OnClick(R.id.setting_closevideotime_view)
    public void setAutoPlaybackTime(View view) {
        String strMinute = getResources().getString(R.string.setting_before_minute);
        String strMinutes = getResources().getString(R.string.setting_before_minutes);
        List<String> autoPlaybackTime = Arrays.asList("1 " + strMinute, "3 " + strMinutes, "5 " + strMinutes, "7 " + strMinutes, "10 " + strMinutes);
        AlertSelector alertSelector = new AlertSelector(getActivity(), getString(R.string.setting_playback_title), autoPlaybackTime);
        alertSelector.show();
        alertSelector.setItemClickListener(s -> {
            mCloseVideoTimeTv.setText(s);
            // Position is mapped through backAutoPlayTimeArr: "7 minutes" is index 3 and gives 7.
            int time = backAutoPlayTimeByIndex(autoPlaybackTime.indexOf(s));
            mSettingViewModel.setBackAutoPlayTime(time);
        });
    }

    /**
     * The index must be within 0..4, the size of backAutoPlayTimeArr.
     */
    private int backAutoPlayTimeByIndex(int index) {
        return backAutoPlayTimeArr[index];
    }

    @Override
    public void initViews() {
        // onTouch returns true, so touch events that reach the root view are consumed there.
        mBaseView.setOnTouchListener(this);
        setServerMsg();
        setAppVersionMsg();
        setAlarmCenter();
        setPush();
        setSpeedUnit();
        setPreviewCloseVideoTime();
        setPlaybackCloseTime();
        showPushSoundState();
        showAutoLogoutStatus();
        showUserAgreementStatus();
        showPushViewStatus();
        setRingToneViewState();

        // These two switches are found with findViewById on the root view instead of through bound
        // fields.
        initAutoLogoutView(mBaseView);
        initSoundAlertsView(mBaseView);
        setOnClickListener();
    }


    private void setOnClickListener() {
        mUserAgreementView.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The false flag is passed on to BaseFragment.startActivity unchanged.
                FragmentSetting.this.startActivity(UserAgreementDetail.class, false);
            }
        });
    }

    private void setPlaybackCloseTime() {
        // The row's visibility is set in both directions here, unlike the show* methods, which
        // only make rows visible.
        mClosePlaybackTimeRlyt.setVisibility(isShowClosePlaybackTimeView() ? View.VISIBLE : View.GONE);
        // Singular label only for exactly 1: a value of 1 shows "1" plus setting_before_minute,
        // and 5 shows "5" plus setting_before_minutes.
        String redId = getString(mCloseVideoTime == 1 ? R.string.setting_before_minute : R.string.setting_before_minutes);
        String timeStr = String.format("%s %s", mCloseVideoTime, redId);
        mCloseVideoTimeTv.setText(timeStr);
    }

    private boolean isShowClosePlaybackTimeView() {
        // When ServerVersionUtil reports isLater241, the user's device-play permission alone
        // decides; otherwise both the old-version flag and the device-play flag of the tab setup
        // must be true.
        if (ServerVersionUtil.INSTANCE.isLater241()) {
            return mUserPower.isDevicePlay();
        }
        return VersionManager.INSTANCE.getTab().isOldVersion() && VersionManager.INSTANCE.getTab().showDevicePlay();
    }

    private void setPreviewCloseVideoTime() {
        // Read directly from preferences, not from a cached field; 0 means never close, 1 takes
        // the singular label, and any other value takes the plural.
        int time = SharedPreferencesUtil.getInstance().getPreviewCloseVideoTime();
        String time_str;
        if (time == 0)
            time_str = getResources().getString(R.string.setting_closevideo_nerver);
        else if (time == 1)
            time_str = String.format("%s %s", time, getResources().getString(R.string.setting_minute));
        else
            time_str = String.format("%s %s", time, getResources().getString(R.string.setting_minutes));
        mPreviewCloseVideoTv.setText(time_str);

        // The row is shown only if the user has the auto-close permission.
        if (mUserPower.isAutoClose())
            mClosePreviewVideoTimeRlyt.setVisibility(View.VISIBLE);
        else
            mClosePreviewVideoTimeRlyt.setVisibility(View.GONE);
    }

    private void setSpeedUnit() {
        mSpeedUnitTv.setText(SharedPreferencesUtil.getInstance().getSpeedUnit());
    }

    private void setPush() {
        mPushTb.setChecked(isPush);
        mPushTb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The setting is saved before the token check, so the switch state is kept even when
            // no push token exists yet.
            SharedPreferencesUtil.getInstance().setPush(isChecked);
            String pushToken = SharedPreferencesUtil.getInstance().getPushToken();
            // With no push token, neither view model is called.
            if (StringUtil.INSTANCE.isEmpty(pushToken)) {
                return;
            }
            if (isChecked) {
                // Turning the switch on starts alarm push through SettingViewModel and then asks
                // for notification permission; turning it off stops push through TabViewModel.
                mSettingViewModel.startAlarmPush(pushToken);

                SDK33NotificationUtil.requestNotificationPermission(getActivity());
            } else {
                mTabViewModel.stopPushAlarm(pushToken);
            }
        });
    }

    private void setAlarmCenter() {
        mAlarmCenterTb.setChecked(isAlarmCenter);
        mAlarmCenterTb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferencesUtil.getInstance().setAlarmCenter(isChecked);
            // Other parts of the app learn about the change through this event.
            eventBusPost(new MsgEvent.AlarmCenterEvent(isChecked));
        });
    }

    private void setAppVersionMsg() {
        mAppVersionTv.setText(SettingUtils.INSTANCE.getAppVersionStr());
    }

    private void setServerMsg() {
        // With no login entity, the server and user name labels keep their layout text.
        if (mLoginUserEntity == null) return;
        mServerAddressTv.setText(getServerAddress());
        mUserNameTv.setText(mLoginUserEntity.getUserName());
    }

    private String getServerAddress () {
        // The host name is used only when the advanced-setting flag is on and the host name is not
        // empty; otherwise the server address is shown.
        if (VersionManager.INSTANCE.getLogin().showAdvanceSetting() && StringUtil.INSTANCE.isNotEmpty(mLoginUserEntity.getHostName())) {
            return mLoginUserEntity.getHostName();
        }
        return mLoginUserEntity.getServerAddress();
    }

    @Override
    public void doBusiness() {
        // These three rows open pickers whose callbacks call mSettingViewModel, which is created
        // just below.
        mClosePreviewVideoTimeRlyt.setClickable(true);
        mSpeedUnitRlyt.setClickable(true);
        mClosePlaybackTimeRlyt.setClickable(true);

        // ViewModelProviders.of(this) scopes both view models to this fragment, so they are not
        // shared with the activity.
        mSettingViewModel = ViewModelProviders.of(this).get(SettingViewModel.class);
        mTabViewModel = ViewModelProviders.of(this).get(TabViewModel.class);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_options_setting;
    }

    private void showPushSoundState() {
        // The show* methods only ever make rows visible; when a flag is off, the row keeps the
        // visibility set in the layout.
        if (VersionManager.INSTANCE.getSetup().showPushSoundAlert()) {
            mSoundAlartLineView.setVisibility(View.VISIBLE);
            mSoundAlartLineLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showAutoLogoutStatus() {
        if (VersionManager.INSTANCE.getSetup().showSetupAutoLogout()) {
            mLogoutLineLayout.setVisibility(View.VISIBLE);
            mLogoutLineView.setVisibility(View.VISIBLE);
        }
    }

    private void showUserAgreementStatus() {
        if (VersionManager.INSTANCE.getUserAgreement().showUserAgreement()) {
            mUserAgreementView.setVisibility(View.VISIBLE);
            mUserAgreementLineView.setVisibility(View.VISIBLE);
        }
    }

    private void showPushViewStatus() {
        if (VersionManager.INSTANCE.getSetup().showPush()) {
            mIvAlarmPush.setVisibility(View.VISIBLE);
            mRlAlarmPush.setVisibility(View.VISIBLE);
        }
    }

    private void setRingToneViewState() {
        // When the flag is off, the row keeps its layout visibility and the switch gets no
        // listener.
        if (!VersionManager.INSTANCE.getSetup().openTalkRingTone()) {
            return;
        }
        mRingToneLineView.setVisibility(View.VISIBLE);
        mRingToneRlyt.setVisibility(View.VISIBLE);
        // The switch only persists its state; nothing else is told about the change.
        boolean isOpenRingTones = SharedPreferencesUtil.getInstance().isOpenRingTone();
        mRingToneTb.setChecked(isOpenRingTones);
        mRingToneTb.setOnCheckedChangeListener((compound, isChecked) -> {
            SharedPreferencesUtil.getInstance().setRingTone(isChecked);
        });
    }

    private void initSoundAlertsView(View view) {
        ToggleButton soundAlert = view.findViewById(R.id.sound_alert);
        soundAlert.setChecked(isSoundAlerts);
        soundAlert.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The new value is saved only; no event is posted, unlike auto logout.
            SharedPreferencesUtil.getInstance().setSoundAlerts(isChecked);
        });
    }

    private void initAutoLogoutView(View view) {
        ToggleButton soundAlert = view.findViewById(R.id.setting_auto_logout);
        soundAlert.setChecked(isAutoLogout);
        soundAlert.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferencesUtil.getInstance().setAutoLogout(isChecked);
            // The new value is saved and also broadcast, so listeners can react at once without
            // reading preferences again.
            eventBusPost(new MsgEvent.AutoLogoutEvent(isChecked));
        });
    }
}
