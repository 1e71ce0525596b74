/*
 * Drives the login screen: it loads saved server records from SharedPreferencesUtil, each with its
 * own user list, fills two drop-down lists and the three input fields, and turns a login click
 * into a checked host and port passed to loginBalanceServerAndGetKey. mServerSelectedPosition and
 * mUserSelectedPosition tie the fields to list entries. Text watchers drop a selection once its
 * field no longer matches it, and deletes shift the indexes. The view model used by loginServer
 * exists only after afterAgreedUserAgreement has run. EventBus events bring login results and
 * record changes back to this screen.
 */
package com.symetia.ceibaii.login.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.OnClick;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.adapter.LoginListAdapter;
import com.symetia.ceibaii.biz.LoginBizImpl;
import com.symetia.ceibaii.common.ErrorCode;
import com.symetia.ceibaii.entity.LoginUserEntity;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.entity.ServerEntity;
import com.symetia.ceibaii.entity.UserEntity;
import com.symetia.ceibaii.login.viewmodel.LoginViewModel;
import com.symetia.ceibaii.mdr_526.view.AdvanceSettingActivity;
import com.symetia.ceibaii.user_argreement.UserAgreementDialog;
import com.symetia.ceibaii.utils.InputMethodManagerUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.RegexUtil;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.version.VersionManager;
import com.symetia.ceibaii.view.SoftKeyBoardListener;
import com.symetia.rmmapdemo.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives soft keyboard show and hide callbacks to scroll the form, and focus changes on the
 * three edits to fold away both record lists.
 */
public class LoginActivity extends BaseLogin implements
        SoftKeyBoardListener.OnSoftKeyBoardChangeListener,
        View.OnFocusChangeListener {
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Marks that no list entry is selected; both selection indexes fall back to it on reset,
     * deletion of the selected entry or a field edit that no longer matches.
     */
    private static final int POSITION_INITIALIZE = -1;
    @BindView(R.id.fragment_login_container)
    public View mGlobalContainerLayout;
    @BindView(R.id.iv_server_ip)
    public ImageView mIvServerIp;
    @BindView(R.id.iv_user_name)
    public ImageView mIvUserName;
    @BindView(R.id.iv_user_pwd)
    public ImageView mIvUserPwd;
    @BindView(R.id.login_body_layout)
    public View mBodyLayout;
    @BindView(R.id.login_pwd_indicator)
    public CheckBox mPwdIndicator;
    @BindView(R.id.login_server_indicator)
    public CheckBox mServerIndicator;
    @BindView(R.id.login_user_indicator)
    public CheckBox mUserIndicator;
    @BindView(R.id.login_user_list)
    public ListView mUserRecordListView;
    @BindView(R.id.login_username)
    public EditText mUserNameEdit;
    @BindView(R.id.login_server_list)
    public ListView mServerRecordListView;
    @BindView(R.id.login_serveraddress)
    public EditText mServerAddressEdit;
    @BindView(R.id.login_bottom)
    public ImageView mLoginBottomView;
    @BindView(R.id.login_userpassword)
    public EditText mPasswordEdit;
    @BindView(R.id.login_connect)
    public TextView mLoginButton;
    @BindView(R.id.iv_login_title1)
    public ImageView mLoginTitle1Image;
    @BindView(R.id.iv_login_title2)
    public ImageView mLoginTitle2Image;
    @BindView(R.id.tv_login_title)
    public TextView mLoginTitleText;
    /**
     * Set on each accepted login click and read by the private login overload to choose between
     * bracketed IPv6 parsing and plain host:port parsing.
     */
    private boolean userIpV6Ip;
    /**
     * Kept as an empty list rather than null so initViews can build the adapters when no records
     * are saved.
     */
    private List<ServerEntity> mServerRecordList = new ArrayList<>();
    private List<UserEntity> mUserRecordList = new ArrayList<>();
    private LoginListAdapter<ServerEntity> mServerAdapter;
    private LoginListAdapter<UserEntity> mUserAdapter;
    /**
     * Index into mServerRecordList of the record shown in the server field, or
     * POSITION_INITIALIZE.
     */
    private int mServerSelectedPosition = POSITION_INITIALIZE;
    /**
     * Index into mUserRecordList of the account shown in the name and password fields, or
     * POSITION_INITIALIZE.
     */
    private int mUserSelectedPosition = POSITION_INITIALIZE;
    /**
     * Null until afterAgreedUserAgreement runs, so loginServer depends on the user agreement
     * having been handled first.
     */
    private LoginViewModel mLoginViewModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_login;
    }

    /**
     * Scrolls the whole container so that the login button's bottom edge sits just above the
     * keyboard. For example, if the visible frame ends at 1200 and the button's top is at 1150
     * with a height of 80, its bottom is 1230, so the view scrolls up by 30. When the keyboard
     * closes, the scroll returns to 0.
     */
    private void setKeyBoardStatus(boolean isOpen) {
        if (mGlobalContainerLayout == null) {
            return;
        }
        if (!isOpen) {
            mGlobalContainerLayout.scrollTo(0, 0);
            return;
        }
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int[] location = new int[2];
        mLoginButton.getLocationInWindow(location);
        int mLoginButtonLocation = location[1] + mLoginButton.getHeight();
        if (r.bottom < mLoginButtonLocation) {
            int offHeight = mLoginButtonLocation - r.bottom;
            mGlobalContainerLayout.scrollTo(0, offHeight);
        }
    }

    /**
     * Takes the user list from the first saved record only. This matches initLoginStatus, which
     * selects index 0. When nothing is saved, both fields keep their current lists.
     */
    private void readLoginRecord() {
        LogUtils.INSTANCE.d(TAG, "readLoginRecord()");
        List<ServerEntity> serverList = SharedPreferencesUtil.getInstance().getLoginList();
        LogUtils.INSTANCE.d(TAG, "readLoginRecord() serverList.size()=" + serverList.size());
        if (serverList.isEmpty()) {
            return;
        }

        mServerRecordList = serverList;
        mUserRecordList = serverList.get(0).getUserList();
    }

    private void cb3Guojian() {
        mServerAddressEdit.setText("203.0.113.10:30000");
        mUserNameEdit.setText("admin");
        mPasswordEdit.setText("YOUR_PASSWORD");
    }

    private void initKeyboardChangeListener() {
        SoftKeyBoardListener.setListener(this, this);
    }

    @Override
    protected void onResume() {
        // Re-enables the login button on each resume, because a login click disables it and only
        // some return paths enable it again.
        LogUtils.INSTANCE.d(TAG, "onResume()");
        super.onResume();
        mLoginButton.setEnabled(true);
        SharedPreferencesUtil.getInstance().loginAuto(false);
    }

    /**
     * Shows the agreement dialog only when the version config asks for it and the user has not
     * agreed yet. Otherwise the setup that would follow agreement runs at once.
     */
    private void showAppUserProtocol() {
        String ERROR_TAG = "setOpenAppStatus";
        boolean isAgreed = SharedPreferencesUtil.getInstance().isAgreedUserPrivacy();
        LogUtils.INSTANCE.d(ERROR_TAG, "isAgreedUserPrivacy = " + isAgreed);
        boolean isShowProtocol = VersionManager.INSTANCE.getUserAgreement().showUserAgreement();
        if (isShowProtocol && !isAgreed) {
            UserAgreementDialog dialog = new UserAgreementDialog();
            dialog.show(getSupportFragmentManager(), "UserAgreementDialog");
        } else {
            afterAgreedUserAgreement();
        }
    }

    /**
     * {@link #loginStatus(MsgEvent.LoginStatus)}
     */
    @Override
    public void loginServer() {
        // Uses curLoginUserEntity from the base class. Results come back through loginStatus.
        mLoginViewModel.loginSocketServer(curLoginUserEntity);
    }

    @Override
    public void onBackPressed() {
        LogUtils.INSTANCE.d(TAG, "onBackPressed()");
        // After the default back handling, ends the app's own process instead of leaving it in the
        // background.
        super.onBackPressed();
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    /**
     * 点击列表外区域时收起列表, 并隐藏软键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean userChecked = mUserIndicator.isChecked();
        boolean serverChecked = mServerIndicator.isChecked();
        // On a press outside an open list, that list folds and its indicator is unchecked. The
        // user and server lists are checked separately, so both can close from one touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (userChecked && isShouldHideInput(event, mUserRecordListView)) {
                setIndicatorTouchStatus(mUserIndicator, mUserRecordListView);
            }
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (serverChecked && isShouldHideInput(event, mServerRecordListView)) {
                setIndicatorTouchStatus(mServerIndicator, mServerRecordListView);
            }
        }

        // The keyboard is hidden for every touch the activity receives, not only presses, and the
        // result of that call becomes the return value.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (imm != null && v != null) {
            return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        return false;
    }

    @Override
    public void initViews() {
        // Records must be read before the adapters and initLoginStatus use the two lists. The
        // watchers are attached before any field text is set, so they see the values that
        // initLoginStatus fills in.
        readLoginRecord();
        initLoginUserServerEdit(mServerAddressEdit);
        setServerAdapter();

        initLoginUserServerEdit(mUserNameEdit);
        setUserAdapter();

        initPasswordEdit();
        initLoginStatus();
        setLoginBackgroundStyle();
        resetLoginStyle();
        resetLoginTextColor();
        showAdvanceView();
    }

    @Override
    public void doBusiness() {
        // Posts RegisterIOListener even before agreement. login posts it again on each attempt.
        showAppUserProtocol();
        eventBusPost(new MsgEvent.RegisterIOListener());
    }

    /**
     * Runs once directly or once through agreedUserment. It creates the view model and starts
     * keyboard tracking, which nothing else sets up.
     */
    private void afterAgreedUserAgreement() {
        initLoginViewModel();
        initKeyboardChangeListener();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void agreedUserment(MsgEvent.AgreedUserAgreement agreedUserAgreement) {
        afterAgreedUserAgreement();
    }

    private void initLoginViewModel() {
        mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        // The observer only logs each value the view model publishes; it changes nothing on
        // screen.
        mLoginViewModel.mLoginLiveData.observe(this, s ->
                LogUtils.INSTANCE.e("registerIOListener", "login success before registerIOListener result = " + s));
    }

    @Override
    public void keyBoardShow(int height) {
        setKeyBoardStatus(true);
    }

    @Override
    public void keyBoardHide(int height) {
        LogUtils.INSTANCE.d(TAG, "keyBoardHide height is " + height);
        setKeyBoardStatus(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any progress dialog a login left open, so it does not outlive the activity.
        hideProgressView();
    }

    /**
     * On the first call it builds the adapter, wires item deletion and registers the click
     * handler. Later calls only swap in the current list and refresh, so the handler is attached
     * once.
     */
    private void setServerAdapter() {
        if (mServerAdapter != null) {
            mServerAdapter.setAdapterList(mServerRecordList);
            mServerAdapter.notifyDataSetChanged();
            return;
        } else {
            mServerAdapter = new LoginListAdapter<>(this, mServerRecordList);
            mServerAdapter.setDeleteItemListener(this::deleteServerAndRefresh);
            mServerRecordListView.setAdapter(mServerAdapter);
        }
        mServerRecordListView.setOnItemClickListener((parent, view, position, id) -> {
            // Reads the field at click time, so it follows a reassigned mServerRecordList, not the
            // adapter's own copy.
            ServerEntity serverEntity = mServerRecordList.get(position);
            // With advanced settings on, the field shows the host name, otherwise the server name.
            // The watcher compares against the same choice.
            String serverName = VersionManager.INSTANCE.getLogin().showAdvanceSetting() ?
                    serverEntity.getHostName() : serverEntity.getServerName();
            // The text is set before the new position is stored, so the watcher compares it with
            // the old selection. The assignment below then overrides any reset.
            mServerAddressEdit.setText(serverName);
            mServerRecordListView.setVisibility(View.GONE);
            mServerIndicator.setChecked(false);
            mServerSelectedPosition = position;

            List<UserEntity> userList = serverEntity.getUserList();
            mUserRecordList = userList;
            if (userList == null || userList.isEmpty()) {
                setAccountInfo("", "");
                mUserRecordList = new ArrayList<>();
            } else {
                // The user position is set before the fields are filled, so the name watcher sees
                // a match and keeps it.
                mUserSelectedPosition = 0;
                setAccountInfo(mUserRecordList.get(0).getUserName(), mUserRecordList.get(0).getPassword());
            }
            setUserAdapter();
        });
    }

    private void initLoginUserServerEdit(EditText editText) {
        editText.setOnFocusChangeListener(this);
        editText.addTextChangedListener(new MyTextWatcher(editText));
    }

    private void setUserAdapter() {
        // Null is possible after setSelectedUserInfo finds a record without users. In that case
        // the adapter is left as it is.
        if (mUserRecordList == null) {
            return;
        }
        if (mUserAdapter != null) {
            mUserAdapter.setAdapterList(mUserRecordList);
            mUserAdapter.notifyDataSetChanged();
            return;
        } else {
            mUserAdapter = new LoginListAdapter<>(this, mUserRecordList);
            mUserAdapter.setDeleteItemListener(this::deleteUserAndRefresh);
            mUserRecordListView.setAdapter(mUserAdapter);
        }
        mUserRecordListView.setOnItemClickListener((parent, view, position, id) -> {
            setAccountInfo(mUserRecordList.get(position).getUserName(), mUserRecordList.get(position).getPassword());
            mUserSelectedPosition = position;
            mUserRecordListView.setVisibility(View.GONE);
            mUserIndicator.setChecked(false);
        });
    }

    private void initPasswordEdit() {
        mPasswordEdit.setOnFocusChangeListener(this);
        // Android switches password input to a monospace font, so the default typeface is set
        // again right after the input type.
        mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPasswordEdit.setTypeface(Typeface.DEFAULT);
        mPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mPasswordEdit.setSelection(mPasswordEdit.getText().length());
        mPasswordEdit.addTextChangedListener(new MyTextWatcher(mPasswordEdit));
        mPasswordEdit.setImeOptions(EditorInfo.IME_ACTION_GO);
        mPasswordEdit.setOnEditorActionListener((v, actionId, event) -> {
            // Only a hardware or emulated Enter key press triggers login. A null event, as sent by
            // the GO action, returns false and leaves default handling in place.
            if (event != null) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        LogUtils.INSTANCE.d(TAG, "onEditorAction(" + event.getKeyCode() + ")");
                        mLoginButton.performClick();
                        return true;
                    }
                }
            }
            return false;
        });
        mPwdIndicator.setVisibility(VersionManager.INSTANCE.getLogin().showPwdIcon() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * When the title background is used, exactly one of the two title images is made visible; the
     * title text visibility is set on its own.
     */
    private void setLoginBackgroundStyle() {
        boolean showTitleBg = VersionManager.INSTANCE.getLogin().showLoginTitleIcon();
        if (showTitleBg) {
            mGlobalContainerLayout.setBackgroundResource(R.drawable.login_bkg);
            if (VersionManager.INSTANCE.getLogin().showLoginTitle2Image()) {
                mLoginTitle2Image.setVisibility(View.VISIBLE);
            } else {
                mLoginTitle1Image.setVisibility(View.VISIBLE);
            }
        } else {
            mGlobalContainerLayout.setBackgroundResource(R.drawable.login_bg);
        }
        mLoginTitleText.setVisibility(VersionManager.INSTANCE.getLogin().showLoginTitleText() ? View.VISIBLE : View.GONE);
    }

    private void resetLoginStyle() {
        if (VersionManager.INSTANCE.getLogin().resetLoginStyle()) {
            mIvServerIp.setVisibility(View.GONE);
            mIvUserName.setVisibility(View.GONE);
            mIvUserPwd.setVisibility(View.GONE);
        }

        if (VersionManager.INSTANCE.getLogin().showBottomStyle()) {
            mLoginBottomView.setImageResource(R.drawable.login_bottom);
            mLoginBottomView.setVisibility(View.VISIBLE);
        }
    }

    private void resetLoginTextColor() {
        if (!VersionManager.INSTANCE.getLogin().resetLoginTextColor()) {
            return;
        }
        setEditTextAndHintColor(mServerAddressEdit);
        setEditTextAndHintColor(mUserNameEdit);
        setEditTextAndHintColor(mPasswordEdit);
    }

    private void showAdvanceView() {
        if (!VersionManager.INSTANCE.getLogin().showAdvanceSetting()) {
            return;
        }
        findViewById(R.id.btn_server_advance).setVisibility(View.VISIBLE);
    }

    private void setEditTextAndHintColor(EditText editText) {
        editText.setTextColor(getResources().getColor(R.color.white));
        editText.setHintTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Selects the first saved server and its first account, if there are any. The position is
     * stored before setText so the watcher finds a match and keeps the selection.
     */
    private void initLoginStatus() {
        if (mServerRecordList == null || mServerRecordList.isEmpty()) {
            return;
        }

        mServerSelectedPosition = 0;
        ServerEntity serverEntity = mServerRecordList.get(0);
        String serverName = VersionManager.INSTANCE.getLogin().showAdvanceSetting() ?
                serverEntity.getHostName() : serverEntity.getServerName();
        mServerAddressEdit.setText(serverName);
        // Puts the cursor after the filled-in address.
        mServerAddressEdit.setSelection(mServerAddressEdit.getText().toString().length());
        if (mUserRecordList == null || mUserRecordList.isEmpty()) {
            return;
        }

        mUserSelectedPosition = 0;
        setAccountInfo(mUserRecordList.get(0).getUserName(), mUserRecordList.get(0).getPassword());
    }

    /**
     * Unchecks both indicators and hides both lists. It runs on focus changes, taps in the address
     * or name field, and pause.
     */
    private void hideListView() {
        setIndicatorTouchStatus(mUserIndicator, mUserRecordListView);
        setIndicatorTouchStatus(mServerIndicator, mServerRecordListView);
    }

    private void setAccountInfo(String userName, String userPwd) {
        mUserNameEdit.setText(userName);
        mPasswordEdit.setText(userPwd);
    }

    /**
     * Persists the shrunk list at once and then fixes the selection. With server 3 selected,
     * deleting 1 makes it 2. Deleting 3 itself clears the address, the account fields and the user
     * list. Deleting 5 leaves 3 as it is.
     */
    private void deleteServerAndRefresh(int position) {
        mServerRecordList.remove(position);
        SharedPreferencesUtil.getInstance().putLoginList(mServerRecordList);

        if (position == mServerSelectedPosition) {
            mServerSelectedPosition = POSITION_INITIALIZE;
            mUserSelectedPosition = POSITION_INITIALIZE;
            mServerAddressEdit.setText("");
            mServerIndicator.setChecked(false);
            // The cleared list object is the one the user adapter is then refreshed with, so the
            // user drop-down empties too.
            mUserRecordList.clear();
            setAccountInfo("", "");
            setUserAdapter();
        } else if (position < mServerSelectedPosition) {
            mServerSelectedPosition -= 1;
        }

        setServerAdapter();
    }

    private void deleteUserAndRefresh(int position) {
        // When a server record is selected, the user list is read again from it, not from
        // mUserRecordList, and the shrunk list is written back to that record before saving.
        if (mServerSelectedPosition != POSITION_INITIALIZE) {
            mUserRecordList = mServerRecordList.get(mServerSelectedPosition).getUserList();
        }
        // Without a selected server, only the in-memory list shrinks and nothing is saved.
        mUserRecordList.remove(position);
        if (mServerSelectedPosition != POSITION_INITIALIZE) {
            mServerRecordList.get(mServerSelectedPosition).setUserList(mUserRecordList);
            SharedPreferencesUtil.getInstance().putLoginList(mServerRecordList);
        }

        // The same index shift as for servers: deleting the selected account empties both account
        // fields, and deleting an earlier one moves the selection down by one.
        if (position == mUserSelectedPosition) {
            mUserSelectedPosition = POSITION_INITIALIZE;
            setAccountInfo("", "");
        } else if (position < mUserSelectedPosition) {
            mUserSelectedPosition -= 1;
        }

        setUserAdapter();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        hideListView();
    }

    private void setIndicatorTouchStatus(CheckBox indicator, ListView listView) {
        indicator.setChecked(false);
        listView.setVisibility(View.GONE);
    }

    /**
     * Returns true when the touch lies outside the list's window rectangle; edges count as inside.
     * For a list at (40, 300) sized 200 by 150, a touch at (250, 320) returns true, and one at
     * (100, 400) returns false.
     */
    private boolean isShouldHideInput(MotionEvent event, ListView listView) {
        int[] leftTop = {0, 0};
        listView.getLocationInWindow(leftTop);
        int l = leftTop[0];          // 获取列表当前的location位置
        int r = l + listView.getWidth();
        int t = leftTop[1];
        int b = t + listView.getHeight();
        int rawX = (int) event.getX();
        int rawY = (int) event.getY();        // 点击位置在列表区域外时返回true
        return rawX < l || rawX > r || rawY < t || rawY > b;
    }

    @OnClick(R.id.login_server_indicator)
    public void loginServerIndicatorClick(View view) {
        // true selects the server branch of setIndicatorStatus.
        setIndicatorStatus(true, mServerIndicator, mServerRecordListView);
    }

    @OnClick(R.id.login_user_indicator)
    public void loginUserIndicatorClick(View view) {
        setIndicatorStatus(false, mUserIndicator, mUserRecordListView);
    }

    @OnClick(R.id.login_pwd_indicator)
    public void loginPwdIndicatorClick(View view) {
        boolean isChecked = mPwdIndicator.isChecked();
        // The checked state after the click decides the mode: checked shows the password,
        // unchecked masks it.
        mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | (isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        mPasswordEdit.setTypeface(Typeface.DEFAULT);
        mPasswordEdit.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        CharSequence text = mPasswordEdit.getText();
        // Changing the input type resets the cursor, so it is moved back to the end of the text.
        mPasswordEdit.setSelection(text.length());
    }

    @OnClick({R.id.login_serveraddress, R.id.login_username})
    public void loginServerAddress(View view) {
        hideListView();
    }

    @OnClick(R.id.login_connect)
    public void login(View view) {
        // A full-width colon is turned into an ASCII colon before the address is matched or split.
        String serverAddress = mServerAddressEdit.getText().toString()
                .replace("：", ":");
        ServerEntity entity = getServerAddressString(serverAddress);
        String userName = mUserNameEdit.getText().toString();
        String userPwd = mPasswordEdit.getText().toString();

        // The server, the user name and the password are checked in that order. The first empty
        // one shows its toast and stops the login, with the button still enabled.
        if (StringUtil.INSTANCE.isEmpty(entity.getServerName())) {
            showToast(getString(R.string.login_tip_input_server));
            return;
        }

        if (StringUtil.INSTANCE.isEmpty(userName)) {
            showToast(getString(R.string.login_tip_input_username));
            return;
        }

        if (StringUtil.INSTANCE.isEmpty(userPwd)) {
            showToast(getString(R.string.login_tip_input_password));
            return;
        }
        // From here the button stays disabled until loginStatus, backPrevious,
        // certificationFailed, onResume or a parse failure enables it again.
        mLoginButton.setEnabled(false);
        eventBusPost(new MsgEvent.RegisterIOListener());

        showLoginDialogEvent();

        UserEntity userEntity = new UserEntity(userName, userPwd);
        // Only input of the form "[...]" with a closing bracket counts as IPv6. For example,
        // "[fe80::1]:8080" sets the flag, and "fe80::1" does not.
        userIpV6Ip = serverAddress.startsWith("[") && serverAddress.contains("]");
        LoginBizImpl.getInstance().setUseIpV6Ip(userIpV6Ip);

        InputMethodManagerUtils.closeInputMethod(this, mPasswordEdit);
        // For a saved record, its stored host and server names are used. For new input, both are
        // the typed address.
        login(entity.getHostName(), entity.getServerName(), userEntity);
    }

    private void login(String serverAddressHost, String serverAddress, UserEntity userEntity) {
        String[] addressAndPort;
        if (serverAddress.contains("]:")) {
            addressAndPort = serverAddress.split("]:");
        } else {
            addressAndPort = serverAddress.split("]");
        }
        if (!userIpV6Ip) {
            addressAndPort = serverAddress.split(":");
        }
        String host = userIpV6Ip ? addressAndPort[0].substring(1) : addressAndPort[0];
        String port = (addressAndPort.length == 2) ? addressAndPort[1] : "7264";
        // An IPv6 host skips the IP and domain patterns; any other host must match one of them. In
        // every case the port must be numeric.
        if (userIpV6Ip || RegexUtil.matchIpForRegex(host) || RegexUtil.matchDomainForRegex(host)) {
            if (StringUtil.INSTANCE.isNumeric(port)) {
                LoginUserEntity loginUserEntity = getLoginUserEntity(serverAddressHost, serverAddress, userEntity);
                loginUserEntity.setServerIpAndDomain(host);
                LoginBizImpl.getInstance().setLoginUserEntity(loginUserEntity);

                // The host gets its brackets back for IPv6 before the connection step, while the
                // entity keeps the bare form.
                host = userIpV6Ip ? "[" + host + "]" : host;
                loginBalanceServerAndGetKey(loginUserEntity, host, port);
                return;
            }
        }

        // Any address that fails parsing shows the message for code -1 and undoes the progress and
        // button state from login.
        String errMsg = getString(ErrorCode.parseCode(-1));
        showToast(errMsg);
        hideProgressView();
        mLoginButton.setEnabled(true);
    }

    /**
     * The parameter named port receives the full server address string, and ip receives the host
     * name.
     */
    private LoginUserEntity getLoginUserEntity(String ip, String port, UserEntity userEntity) {
        LoginUserEntity loginUserEntity = new LoginUserEntity();
        loginUserEntity.setServerAddress(port);
        loginUserEntity.setHostName(ip);
        loginUserEntity.setUserName(userEntity.getUserName());
        loginUserEntity.setPassword(userEntity.getPassword());
        return loginUserEntity;
    }

    /**
     * {@link #loginServer()}
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginStatus(MsgEvent.LoginStatus loginStatus) {
        // Runs for any LoginStatus event, whatever its content, so the form is usable again after
        // each attempt.
        mLoginButton.setEnabled(true);
        hideProgressView();
    }

    /**
     * The checkbox has already toggled when this runs. If it is now unchecked, the list is hidden
     * and nothing else happens. If it is checked, the list is shown, the other list closes, and
     * the data behind the opened one is refreshed.
     */
    private void setIndicatorStatus(boolean hideListView, CheckBox indicator, ListView listView) {
        boolean show = !indicator.isChecked();
        listView.setVisibility(show ? View.GONE : View.VISIBLE);

        if (show) {
            return;
        }

        if (hideListView) {
            setIndicatorTouchStatus(mUserIndicator, mUserRecordListView);
            // Re-reads the saved servers into the field, but does not hand them to the adapter.
            mServerRecordList = SharedPreferencesUtil.getInstance().getLoginList();
        } else {
            setIndicatorTouchStatus(mServerIndicator, mServerRecordListView);

            // Points mUserRecordList at the selected server's users so clicks and deletes index
            // that list.
            if (mServerSelectedPosition != POSITION_INITIALIZE) {
                List<UserEntity> userList = mServerRecordList.get(mServerSelectedPosition).getUserList();
                mUserRecordList = userList;
            }
        }
        InputMethodManagerUtils.closeInputMethod(getApplicationContext(), mServerAddressEdit);
    }

    /**
     * {@link #setServerAdapter()}
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginType(MsgEvent.LoginEvent loginEvent) {
        // readLoginRecord runs first, so the selection below indexes the stored records.
        int type = loginEvent.getType();          //判断返回的代码
        ServerEntity server = loginEvent.getServerEntity();   //传过来的server实体
        readLoginRecord();

        switch (type) {
            case 0:              //保存记录
                // Case 0 takes the position from the event, then fills the fields from the given
                // server, from the first record, or clears everything when no records exist. Codes
                // 1 to 3 only show a toast.
                mServerSelectedPosition = loginEvent.getPosition();             //保存选择的位置并且按照该位置进行显示
                if (server != null) {
                    setSelectedUserInfo(server);
                } else {
                    if (!mServerRecordList.isEmpty()) {
                        server = mServerRecordList.get(0);
                        setSelectedUserInfo(server);
                    } else {
                        initAllEdit();
                    }
                }
                setServerAdapter();
                setUserAdapter();
                break;
            case 2:           //记录已经存在
                showToast(getResources().getString(R.string.exist_toast_message));
                break;
            case 3:             //记录为空
                showToast(getResources().getString(R.string.empty_toast_message));
                break;
            case 1:            //选择记录
                showToast(getResources().getString(R.string.choose_toast_message));
                break;
            default:
                LogUtils.INSTANCE.d("loginType", "unknown err");
                break;
        }
    }

    /**
     * Positions are reset before the fields are cleared, so the watchers do not compare against
     * stale entries. The cleared address also empties the user list through afterTextChanged.
     */
    private void initAllEdit() {
        mServerSelectedPosition = POSITION_INITIALIZE;
        mUserSelectedPosition = POSITION_INITIALIZE;
        mServerAddressEdit.setText("");
        mUserNameEdit.setText("");
        mPasswordEdit.setText("");
    }

    private void setSelectedUserInfo(ServerEntity server) {
        // Always shows the host name here, whatever the advanced setting is.
        mServerAddressEdit.setText(server.getHostName());
        List<UserEntity> userList = server.getUserList();
        mUserRecordList = userList;
        if (mUserRecordList != null && !mUserRecordList.isEmpty()) {
            mUserSelectedPosition = 0;
            mUserNameEdit.setText(mUserRecordList.get(0).getUserName());
            mPasswordEdit.setText(mUserRecordList.get(0).getPassword());
        } else {
            mUserSelectedPosition = POSITION_INITIALIZE;
            mUserNameEdit.setText("");
            mPasswordEdit.setText("");
            // The list is set to null and the adapter is fed an empty list directly, because
            // setUserAdapter skips a null list.
            mUserRecordList = null;
            mUserAdapter.setAdapterList(new ArrayList<>());
            mUserAdapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.btn_server_advance)
    void advanceSetting(View view) {
        startActivity(AdvanceSettingActivity.class, false);
    }

    /**
     * 获取用户输入的服务器地址
     *
     * @return 与输入地址匹配的服务器记录, 没有时由输入地址新建
     */
    private ServerEntity getServerAddressString(String inputServerAddress) {
        if (mServerRecordList != null && !mServerRecordList.isEmpty()) {
            for (ServerEntity serverEntity : mServerRecordList) {
                if (inputServerAddress.equals(serverEntity.getHostName())) {
                    return serverEntity;
                }
            }
        }
        ServerEntity userInputServerEntity = new ServerEntity();
        userInputServerEntity.setHostName(inputServerAddress);
        userInputServerEntity.setServerName(inputServerAddress);
        return userInputServerEntity;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Folds both lists so neither is left open when the screen comes back.
        hideListView();
    }

    @Override
    public void backPrevious() {
        mLoginButton.setEnabled(true);
    }

    @Override
    public void certificationFailed() {
        super.certificationFailed();
        // Posting to the button makes the change run on the main thread, whatever thread calls
        // this.
        mLoginButton.post(() -> mLoginButton.setEnabled(true));
    }

    /**
     * One instance is attached to each of the three edits and branches on the edit's id. It keeps
     * the selection indexes in step with what the user types.
     */
    private class MyTextWatcher implements TextWatcher {
        private final EditText mEditText;

        private MyTextWatcher(EditText editText) {
            mEditText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The server field keeps its selection only while the text equals the selected
            // record's shown name. For example, changing the shown name "srvA" to "srvB" resets
            // the position. With no selection or no records, it returns before logging.
            if (mEditText.getId() == R.id.login_serveraddress) {
                if (mServerRecordList != null && !mServerRecordList.isEmpty()) {
                    if (mServerSelectedPosition != POSITION_INITIALIZE) {
                        ServerEntity serverEntity = mServerRecordList.get(mServerSelectedPosition);
                        String serverName = VersionManager.INSTANCE.getLogin().showAdvanceSetting() ?
                                serverEntity.getHostName() : serverEntity.getServerName();
                        if (!s.toString().equals(serverName)) {
                            mServerSelectedPosition = POSITION_INITIALIZE;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } else if (mEditText.getId() == R.id.login_username && mUserSelectedPosition != POSITION_INITIALIZE) {
                if (mUserRecordList != null && !mUserRecordList.isEmpty()) {
                    if (mUserSelectedPosition != POSITION_INITIALIZE) {
                        if (!s.toString().equals(mUserRecordList.get(mUserSelectedPosition).getUserName())) {
                            mUserSelectedPosition = POSITION_INITIALIZE;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }

            // 密码不写入日志
            if (mEditText.getId() != R.id.login_userpassword) {
                LogUtils.INSTANCE.d(TAG, s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            if (mEditText.getId() != R.id.login_userpassword) {
                LogUtils.INSTANCE.e(TAG, "arg0 == " + arg0.toString());
            }
            // Clearing the server field also clears the account fields and the user list, so no
            // accounts from a server that is no longer shown remain.
            if (mEditText.getId() == R.id.login_serveraddress) {
                if (StringUtil.INSTANCE.isEmpty(arg0.toString())) {
                    setAccountInfo("", "");
                    mUserRecordList = new ArrayList<>();
                    setUserAdapter();
                }
            }
        }
    }

}
