/*
 * Shows a one-second fade-in splash; when it ends, the user is either sent to LoginActivity or
 * logged in automatically with saved credentials. Auto-login takes the first saved server and that
 * server's first user. It splits the stored server name into host and port, registers a
 * LoginUserEntity with LoginBizImpl, and hands host and port to loginBalanceServerAndGetKey. The
 * later socket login in loginServer uses the view model created in doBusiness, so doBusiness must
 * have run first. Errors, certification failure and back navigation all fall back to
 * LoginActivity.
 */
package com.symetia.ceibaii.login.view;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.biz.LoginBizImpl;
import com.symetia.ceibaii.biz.NetBizImpl;
import com.symetia.ceibaii.entity.LoginUserEntity;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.entity.ServerEntity;
import com.symetia.ceibaii.entity.UserEntity;
import com.symetia.ceibaii.login.viewmodel.LoginViewModel;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;

import java.util.List;

public class SplashActivity extends BaseLogin {
    private static final String TAG = SplashActivity.class.getSimpleName();

    @BindView(R.id.splash_image)
    public ImageView mSplashImageView;
    @BindView(R.id.rl_splash_welvorix)
    public ConstraintLayout mSplashLayout;
    private LoginViewModel mLoginViewModel;

    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set on the window, so it
        // comes before the base onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        //自动开启动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1.0f);
        alphaAnimation.setDuration(1000);
        // fillAfter keeps the image fully opaque once the fade finishes instead of letting it snap
        // back to transparent.
        alphaAnimation.setFillAfter(true);
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(alphaAnimation);
        // Navigation is driven by this listener, so the next screen waits for the fade to end.
        set.setAnimationListener(new MyAnimationListener());
        mSplashImageView.startAnimation(set);

    }

    @Override
    public void doBusiness() {
        initLoginViewModel();
        eventBusPost(new MsgEvent.RegisterIOListener());
    }

    private void initLoginViewModel() {
        mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        // The observer only logs each login result; it triggers no navigation.
        mLoginViewModel.mLoginLiveData.observe(this, result -> {
            LogUtils.INSTANCE.e("registerIOListener", "login success before registerIOListener result = " + result);
        });
    }

    private void login() {
        LogUtils.INSTANCE.d(TAG, "loginServer");
        // unInit runs before the saved list is read, so it runs even when the method falls back to
        // LoginActivity.
        NetBizImpl.getInstance().unInit();
        List<ServerEntity> serverEntities = SharedPreferencesUtil.getInstance().getLoginList();
        // If there is no saved server, or the first server has no user (checked below), auto-login
        // is abandoned and the manual login screen opens.
        if (serverEntities == null || serverEntities.isEmpty()) {
            startActivity(LoginActivity.class, true);
            return;
        }

        ServerEntity serverEntity = serverEntities.get(0);
        boolean isIpV6Ip = serverEntity.isIpV6Ip();
        List<UserEntity> userList = serverEntity.getUserList();
        if (userList == null || userList.isEmpty()) {
            startActivity(LoginActivity.class, true);
            return;
        }

        UserEntity userEntity = userList.get(0);
        String serverName = serverEntity.getServerName();

        String[] serverAddress;
        // For an IPv6 name, "[x]:99" splits on "]:" into "[x" and "99", while "[x]" without a port
        // splits on "]" into just "[x".
        if (serverName.contains("]:")) {
            serverAddress = serverName.split("]:");
        } else {
            serverAddress = serverName.split("]");
        }

        // A name that is not IPv6 is re-split on ":", so "x:99" gives "x" and "99", and "x" gives
        // a single part.
        if (!isIpV6Ip) {
            serverAddress = serverName.split(":");
        }

        String port;
        // A single part means no port was stored, so the default 7264 is used, as for both "[x]"
        // and "x".
        if (serverAddress.length == 1) {
            port = "7264";
        } else {
            port = serverAddress[1];
        }
        LoginUserEntity loginUserEntity = getLoginUserEntity(serverEntity, userEntity);
        // For IPv6, the leading "[" left by the split is dropped, so "[x" becomes "x" before it is
        // stored as the server host.
        String ip = isIpV6Ip ? serverAddress[0].substring(1, serverAddress[0].length()) : serverAddress[0];
        loginUserEntity.setServerIpAndDomain(ip);


        // The bracketed form "[x]" is rebuilt for the connection call, while the entity keeps the
        // bare host.
        ip = isIpV6Ip ? "[" + ip + "]" : ip;

        loginBalanceServerAndGetKey(loginUserEntity, ip, port);

    }

    private LoginUserEntity getLoginUserEntity(ServerEntity serverEntity, UserEntity user) {

        // Copies the server name, host name and the user's credentials. As a side effect, it
        // registers the entity with the LoginBizImpl singleton before returning it.
        LoginUserEntity entity = new LoginUserEntity();
        entity.setServerAddress(serverEntity.getServerName());
        entity.setUserName(user.getUserName());
        entity.setPassword(user.getPassword());
        entity.setHostName(serverEntity.getHostName());

        LoginBizImpl.getInstance().setLoginUserEntity(entity);

        return entity;
    }

    @Override
    public void dealStatusOfError(MsgEvent.DealLoginStatus event) {
        super.dealStatusOfError(event);
        startActivity(LoginActivity.class, true);
    }

    @Override
    public void loginServer() {
        // dealTimeOut runs before the socket login starts. mLoginViewModel must already have been
        // set by doBusiness, or the next call throws a NullPointerException.
        super.loginServer();
        dealTimeOut();

        mLoginViewModel.loginSocketServer(curLoginUserEntity);
    }

    public void solveNavigationBar(Window window) {

        // IMMERSIVE_STICKY, together with the hide flags, keeps both system bars hidden and lets
        // them reappear only briefly after a swipe from the screen edge.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE  //布局不变形
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION //layout占满全屏
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_splash;
    }

    @Override
    public void backPrevious() {
        startActivity(LoginActivity.class, true);
    }

    @Override
    public void certificationFailed() {
        startActivity(LoginActivity.class, true);
        super.certificationFailed();
    }

    private class MyAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The auto-login flag stored in preferences decides the route when the fade completes.
            boolean isAutoLogin = SharedPreferencesUtil.getInstance().isAutoLogin();
            LogUtils.INSTANCE.d(TAG, "start animation isAutoLogin = " + isAutoLogin);
            if (isAutoLogin) {
                login();
            } else {
                startActivity(LoginActivity.class, true);

            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
