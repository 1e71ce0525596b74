/*
 * Connects FragmentSetting to its inflated layout with ButterKnife. The constructor looks up each
 * annotated view in source by its id, casts it where needed and assigns it to the fragment's
 * field. It also gives the four clickable rows click listeners that call the matching fragment
 * methods. Those four views are also kept here so that unbind can remove their listeners; unbind
 * clears every field and may run only once.
 */
package com.symetia.ceibaii.setting.view;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.symetia.ceibaii.R;

public class FragmentSetting_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind; a null target means the bindings have already been released.
   */
  private FragmentSetting target;

  /**
   * Kept only so unbind can detach click listeners from these views.
   */
  private View mLogoutRlytView;
  private View mClosePlaybackTimeRlytView;
  private View mSpeedUnitRlytView;
  private View mClosePreviewVideoTimeRlytView;

  public FragmentSetting_ViewBinding(FragmentSetting target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted field name in its message if the id is missing
    // or the view has another type.
    target.mServerAddressTv = Utils.findRequiredViewAsType(source, R.id.setting_server_address, "field 'mServerAddressTv'", TextView.class);
    target.mUserNameTv = Utils.findRequiredViewAsType(source, R.id.setting_user_name, "field 'mUserNameTv'", TextView.class);
    target.mAppVersionTv = Utils.findRequiredViewAsType(source, R.id.setting_ceibaiii_version, "field 'mAppVersionTv'", TextView.class);
    target.mPreviewCloseVideoTv = Utils.findRequiredViewAsType(source, R.id.setting_closePreviewVideoTime, "field 'mPreviewCloseVideoTv'", TextView.class);
    target.mCloseVideoTimeTv = Utils.findRequiredViewAsType(source, R.id.setting_closevideo_time, "field 'mCloseVideoTimeTv'", TextView.class);
    target.mSpeedUnitTv = Utils.findRequiredViewAsType(source, R.id.setting_speed_unit, "field 'mSpeedUnitTv'", TextView.class);
    // A single lookup serves both the field and the click method, so the error description names
    // both.
    view = Utils.findRequiredView(source, R.id.setting_logout, "field 'mLogoutRlyt' and method 'settingLogout'");
    target.mLogoutRlyt = Utils.castView(view, R.id.setting_logout, "field 'mLogoutRlyt'", RelativeLayout.class);
    mLogoutRlytView = view;
    // DebouncingOnClickListener filters rapid repeated clicks, so a quick double tap does not open
    // the logout dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.settingLogout(p0);
      }
    });
    target.mAlarmCenterTb = Utils.findRequiredViewAsType(source, R.id.setting_alarm_center, "field 'mAlarmCenterTb'", ToggleButton.class);
    target.mPushTb = Utils.findRequiredViewAsType(source, R.id.setting_push, "field 'mPushTb'", ToggleButton.class);
    // The field is a plain View, so no cast is needed, unlike mSpeedUnitRlyt below, which must be
    // a RelativeLayout.
    view = Utils.findRequiredView(source, R.id.setting_closevideotime_view, "field 'mClosePlaybackTimeRlyt' and method 'setAutoPlaybackTime'");
    target.mClosePlaybackTimeRlyt = view;
    mClosePlaybackTimeRlytView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setAutoPlaybackTime(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_speedUnit_view, "field 'mSpeedUnitRlyt' and method 'setSpeedUnit'");
    target.mSpeedUnitRlyt = Utils.castView(view, R.id.setting_speedUnit_view, "field 'mSpeedUnitRlyt'", RelativeLayout.class);
    mSpeedUnitRlytView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setSpeedUnit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_closePreviewVideoTime_view, "field 'mClosePreviewVideoTimeRlyt' and method 'setAutoCloseVideoTimeArr'");
    target.mClosePreviewVideoTimeRlyt = view;
    mClosePreviewVideoTimeRlytView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setAutoCloseVideoTimeArr(p0);
      }
    });
    // These views only need visibility changes, so they are found without listeners or type casts.
    target.mSoundAlartLineView = Utils.findRequiredView(source, R.id.iv_sound_alert_line, "field 'mSoundAlartLineView'");
    target.mSoundAlartLineLayout = Utils.findRequiredView(source, R.id.rl_sound_alert_view, "field 'mSoundAlartLineLayout'");
    target.mLogoutLineView = Utils.findRequiredView(source, R.id.iv_logout_line, "field 'mLogoutLineView'");
    target.mLogoutLineLayout = Utils.findRequiredView(source, R.id.rl_setting_auto_logout, "field 'mLogoutLineLayout'");
    target.mUserAgreementView = Utils.findRequiredView(source, R.id.rl_setting_user_agreement, "field 'mUserAgreementView'");
    target.mUserAgreementLineView = Utils.findRequiredView(source, R.id.line_setting_user_agreement, "field 'mUserAgreementLineView'");
    target.mIvAlarmPush = Utils.findRequiredView(source, R.id.iv_alarm_push, "field 'mIvAlarmPush'");
    target.mRlAlarmPush = Utils.findRequiredView(source, R.id.rl_alarm_push, "field 'mRlAlarmPush'");
    target.mRingToneLineView = Utils.findRequiredView(source, R.id.line_setting_ringtone, "field 'mRingToneLineView'");
    target.mRingToneRlyt = Utils.findRequiredView(source, R.id.rl_setting_ringtone, "field 'mRingToneRlyt'");
    target.mRingToneTb = Utils.findRequiredViewAsType(source, R.id.setting_ringtone, "field 'mRingToneTb'", ToggleButton.class);
  }

  @Override
  public void unbind() {
    FragmentSetting target = this.target;
    // Calling unbind a second time throws, because target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields stops it holding views after its layout is released; any use
    // of them afterwards finds null.
    target.mServerAddressTv = null;
    target.mUserNameTv = null;
    target.mAppVersionTv = null;
    target.mPreviewCloseVideoTv = null;
    target.mCloseVideoTimeTv = null;
    target.mSpeedUnitTv = null;
    target.mLogoutRlyt = null;
    target.mAlarmCenterTb = null;
    target.mPushTb = null;
    target.mClosePlaybackTimeRlyt = null;
    target.mSpeedUnitRlyt = null;
    target.mClosePreviewVideoTimeRlyt = null;
    target.mSoundAlartLineView = null;
    target.mSoundAlartLineLayout = null;
    target.mLogoutLineView = null;
    target.mLogoutLineLayout = null;
    target.mUserAgreementView = null;
    target.mUserAgreementLineView = null;
    target.mIvAlarmPush = null;
    target.mRlAlarmPush = null;
    target.mRingToneLineView = null;
    target.mRingToneRlyt = null;
    target.mRingToneTb = null;

    // Removing the listeners cuts the views' references to the fragment that the anonymous classes
    // kept through target.
    mLogoutRlytView.setOnClickListener(null);
    mLogoutRlytView = null;
    mClosePlaybackTimeRlytView.setOnClickListener(null);
    mClosePlaybackTimeRlytView = null;
    mSpeedUnitRlytView.setOnClickListener(null);
    mSpeedUnitRlytView = null;
    mClosePreviewVideoTimeRlytView.setOnClickListener(null);
    mClosePreviewVideoTimeRlytView = null;
  }
}
