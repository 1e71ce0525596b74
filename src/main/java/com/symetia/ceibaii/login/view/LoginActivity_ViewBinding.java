/*
 * Connects LoginActivity to its layout. The constructor looks up each required view in the source
 * hierarchy, checks its type and stores it in the activity's fields. For clickable views it also
 * installs a listener that forwards the click to an activity method. Views that receive a listener
 * are kept in the private view fields so that unbind can detach them later. unbind may run only
 * once: it nulls the activity's view fields and removes every listener installed here.
 */
package com.symetia.ceibaii.login.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.symetia.ceibaii.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private LoginActivity target;

  /**
   * Each of these view fields holds a view that received a click listener in the constructor, and
   * is kept only so unbind can remove that listener.
   */
  private View view7f0801ab;

  private View view7f0801a9;

  private View view7f0801ad;

  private View view7f0801ae;

  private View view7f0801b0;

  private View view7f0801a6;

  private View view7f080091;

  /**
   * Binds against the window's decor view, so views are searched across the whole activity window.
   */
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws if the id is absent from source or the view has the wrong type, and the
   * quoted description names the field or method in that error. target is final because the
   * anonymous listeners capture it.
   */
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.login_server_indicator, "field 'mServerIndicator' and method 'loginServerIndicatorClick'");
    target.mServerIndicator = Utils.castView(view, R.id.login_server_indicator, "field 'mServerIndicator'", CheckBox.class);
    view7f0801ab = view;
    // DebouncingOnClickListener drops clicks that arrive before it re-enables itself, so a rapid
    // double tap reaches the activity once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginServerIndicatorClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_pwd_indicator, "field 'mPwdIndicator' and method 'loginPwdIndicatorClick'");
    target.mPwdIndicator = Utils.castView(view, R.id.login_pwd_indicator, "field 'mPwdIndicator'", CheckBox.class);
    view7f0801a9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginPwdIndicatorClick(p0);
      }
    });
    // The record lists get no listener here, so they have no view field to clean up in unbind.
    target.mServerRecordListView = Utils.findRequiredViewAsType(source, R.id.login_server_list, "field 'mServerRecordListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.login_serveraddress, "field 'mServerAddressEdit' and method 'loginServerAddress'");
    target.mServerAddressEdit = Utils.castView(view, R.id.login_serveraddress, "field 'mServerAddressEdit'", EditText.class);
    view7f0801ad = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginServerAddress(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_user_indicator, "field 'mUserIndicator' and method 'loginUserIndicatorClick'");
    target.mUserIndicator = Utils.castView(view, R.id.login_user_indicator, "field 'mUserIndicator'", CheckBox.class);
    view7f0801ae = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginUserIndicatorClick(p0);
      }
    });
    target.mUserRecordListView = Utils.findRequiredViewAsType(source, R.id.login_user_list, "field 'mUserRecordListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.login_username, "field 'mUserNameEdit' and method 'loginServerAddress'");
    target.mUserNameEdit = Utils.castView(view, R.id.login_username, "field 'mUserNameEdit'", EditText.class);
    view7f0801b0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginServerAddress(p0);
      }
    });
    // The password field needs no listener, so it is looked up and type-checked in a single call.
    target.mPasswordEdit = Utils.findRequiredViewAsType(source, R.id.login_userpassword, "field 'mPasswordEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.login_connect, "field 'mLoginButton' and method 'login'");
    target.mLoginButton = Utils.castView(view, R.id.login_connect, "field 'mLoginButton'", TextView.class);
    view7f0801a6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login(p0);
      }
    });
    // These two layout views are bound as plain View, so no type check is done on them.
    target.mGlobalContainerLayout = Utils.findRequiredView(source, R.id.fragment_login_container, "field 'mGlobalContainerLayout'");
    target.mBodyLayout = Utils.findRequiredView(source, R.id.login_body_layout, "field 'mBodyLayout'");
    target.mLoginTitle1Image = Utils.findRequiredViewAsType(source, R.id.iv_login_title1, "field 'mLoginTitle1Image'", ImageView.class);
    target.mLoginTitle2Image = Utils.findRequiredViewAsType(source, R.id.iv_login_title2, "field 'mLoginTitle2Image'", ImageView.class);
    target.mLoginTitleText = Utils.findRequiredViewAsType(source, R.id.tv_login_title, "field 'mLoginTitleText'", TextView.class);
    target.mIvServerIp = Utils.findRequiredViewAsType(source, R.id.iv_server_ip, "field 'mIvServerIp'", ImageView.class);
    target.mIvUserName = Utils.findRequiredViewAsType(source, R.id.iv_user_name, "field 'mIvUserName'", ImageView.class);
    target.mIvUserPwd = Utils.findRequiredViewAsType(source, R.id.iv_user_pwd, "field 'mIvUserPwd'", ImageView.class);
    target.mLoginBottomView = Utils.findRequiredViewAsType(source, R.id.login_bottom, "field 'mLoginBottomView'", ImageView.class);
    // This button is bound only for its click handler: the activity gets no field for it, but the
    // listener still needs a view field so unbind can remove it.
    view = Utils.findRequiredView(source, R.id.btn_server_advance, "method 'advanceSetting'");
    view7f080091 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.advanceSetting(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind finds target already null and throws instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity no longer holds references to any bound view.
    target.mServerIndicator = null;
    target.mPwdIndicator = null;
    target.mServerRecordListView = null;
    target.mServerAddressEdit = null;
    target.mUserIndicator = null;
    target.mUserRecordListView = null;
    target.mUserNameEdit = null;
    target.mPasswordEdit = null;
    target.mLoginButton = null;
    target.mGlobalContainerLayout = null;
    target.mBodyLayout = null;
    target.mLoginTitle1Image = null;
    target.mLoginTitle2Image = null;
    target.mLoginTitleText = null;
    target.mIvServerIp = null;
    target.mIvUserName = null;
    target.mIvUserPwd = null;
    target.mLoginBottomView = null;

    // Removing the listeners breaks the link from each view back to the activity that the
    // anonymous listener captured. The view fields are then nulled as well.
    view7f0801ab.setOnClickListener(null);
    view7f0801ab = null;
    view7f0801a9.setOnClickListener(null);
    view7f0801a9 = null;
    view7f0801ad.setOnClickListener(null);
    view7f0801ad = null;
    view7f0801ae.setOnClickListener(null);
    view7f0801ae = null;
    view7f0801b0.setOnClickListener(null);
    view7f0801b0 = null;
    view7f0801a6.setOnClickListener(null);
    view7f0801a6 = null;
    view7f080091.setOnClickListener(null);
    view7f080091 = null;
  }
}
