/*
 * Shows a server-hosted data center report in a WebView and lets that page call back into the app.
 * The report URL is built from the server address, the session key, the language and a speed unit
 * resolved in onCreate, so onCreate must run before initViews loads it. The page calls the
 * "AndroidWebView" bridge, whose loadGps turns a JSON record into an alarm record off the main
 * thread and opens a map screen with it. A sticky AlarmOption event switches the header alarm icon
 * between its plain and marked image. The inflated layout is kept in mContentView so the loaded
 * page survives view recreation.
 */
package com.symetia.ceibaii.datacenter.view;

import android.content.Context;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.common.DataCenterType;
import com.symetia.ceibaii.common.UserPower;
import com.symetia.ceibaii.entity.DataCenterGps;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.network.ServerUtils;
import com.symetia.ceibaii.tab.view.FragmentOptions;
import com.symetia.ceibaii.utils.LanguageUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.rmmapdemo.entity.OSIAlarmInfo;
import com.symetia.rmmapdemo.entity.OSIGPSInfo;
import com.symetia.rmmapdemo.utils.DateUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentDataCenter extends DataCenterFragment implements View.OnTouchListener {
    private static final int NOT_FULL_SCREEN = 0;
    private static final int FULL_SCREEN = 1;
    private static final String TAG = FragmentDataCenter.class.getSimpleName();

    private boolean isNetInterrupt = true; // false 表示网络中断，默认有网
    private boolean isLoadSuccess = true; // 是否加载成功
    private final UserPower mUserPower = UserPower.getInstance();
    @BindView(R.id.webview_datacenter)
    public WebView mDataCenterWebView;

    @BindView(R.id.header_right_iv)
    public ImageView mRightIv;


    @BindView(R.id.dialog_linearlayout)
    public LinearLayout mDialogLay;
    /**
     * Holds the first inflated layout, which later initViews calls reuse so the WebView and its
     * page are not rebuilt.
     */
    private View mContentView;

    /**
     * Speed unit sent to the page in the speedunit query parameter.
     */
    private String mWebSpeedUnit;

    public static FragmentDataCenter newInstance() {
        FragmentDataCenter fragment = new FragmentDataCenter();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventBus();
        String speedUnit = SharedPreferencesUtil.getInstance().getSpeedUnit();
        // The stored unit is compared with the localized km label: a match sends the fixed code
        // "KMH", and any other stored text is sent unchanged.
        if (speedUnit.equals(getString(R.string.setting_speedunit_km))) {
            mWebSpeedUnit = "KMH";
        } else {
            mWebSpeedUnit = speedUnit;
        }
        eventBusPost(new MsgEvent.LockDrawer());
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_data_center;
    }

    @Override
    public void initViews() {
        // On a re-created view the kept layout is first detached from its old parent, because
        // Android throws if a view that already has a parent is added to another.
        if(mContentView != null)
        {
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
            initViews(mContentView);
        }
        else
        {
            // First pass only: the page is loaded and the bridge registered here, so later passes
            // keep the page as it is without reloading.
            mContentView = mBaseView;
            initViews(mContentView);
            String url = ServerUtils.getInstance().getDataCenterIpPort()
                    + "/jump.html?action=report&token=" + ServerUtils.getInstance().getKey()
                    + "&source=mobile" + "&lang=" + LanguageUtils.getLanguage()
                    + "&speedunit=" + mWebSpeedUnit;
            mDataCenterWebView.loadUrl(url);
            // 日志中不输出 token
            LogUtils.INSTANCE.e("DataCenter", "url == " + url.substring(0, url.indexOf("token=")) + "token=***");
            JsInterface ji = new JsInterface(getActivity());
            // Registered under the name the page script uses to reach loadGps and fullWeb.
            mDataCenterWebView.addJavascriptInterface(ji, "AndroidWebView");
        }

        // Touches that reach the root layout itself are consumed by onTouch returning true.
        mContentView.setOnTouchListener(this);

        // The alarm button is shown only to users whose rights allow checking alarms.
        mRightIv.setVisibility(mUserPower.isCheckAlarm() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void doBusiness() {
        LogUtils.INSTANCE.d(TAG, "doBusiness");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads when the last load is marked failed or when the network flag reports an
        // interruption. The flag is reset first, so one interruption causes one reload. Otherwise
        // only the loading overlay is hidden.
        if ((mDataCenterWebView != null && !isLoadSuccess)
                || (!isNetInterrupt)) {  // 网络中断的状态下也要重新刷新下 。
            if (!isNetInterrupt) {  // 在网络中断的状态下
                isNetInterrupt = true;
            }
            Objects.requireNonNull(mDataCenterWebView).clearFormData();
            isLoadSuccess = true;
            String url = ServerUtils.getInstance().getDataCenterIpPort()
                    + "/jump.html?action=report&token=" + ServerUtils.getInstance().getKey()
                    + "&source=mobile" + "&lang=" + LanguageUtils.getLanguage()
                    + "&speedunit=" + mWebSpeedUnit;
            mDataCenterWebView.loadUrl(url);
            // 日志中不输出 token
            LogUtils.INSTANCE.e("DataCenter", "url == " + url.substring(0, url.indexOf("token=")) + "token=***");
            JsInterface ji = new JsInterface(getActivity());
            mDataCenterWebView.addJavascriptInterface(ji, "AndroidWebView");
        } else {
            mDialogLay.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.header_right_iv})
    public void alarmList(View view) {
        // Only a FragmentOptions host can push the alarm list; with any other host only the event
        // below is posted.
        if (mFragment instanceof FragmentOptions) {
            ((FragmentOptions) mFragment).addDataCenterFragment(DataCenterType.ALARMDATA);
        }
        // With false, alarmOption resets the icon to the plain image while this fragment is
        // registered.
        eventBusPost(new MsgEvent.AlarmOption(false));
    }

    /**
     * Guards the one-time cleanup in initViews, so a re-created view does not wipe the cache and
     * cookies again.
     */
    private boolean isFirstOpenWebView = true;

    private void initViews(View mBaseView) {
        if (isFirstOpenWebView) {
            mDataCenterWebView.clearCache(true);
            mDataCenterWebView.clearFormData();
            getActivity().getCacheDir().delete();
            // CookieManager is shared by every WebView in the app process, so this clears their
            // cookies as well.
            CookieManager.getInstance().removeAllCookie();
            isFirstOpenWebView = false;
        }
        mDataCenterWebView.setVerticalScrollbarOverlay(true);
        mDataCenterWebView.setDrawingCacheEnabled(true);
        mDataCenterWebView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        mDataCenterWebView.buildDrawingCache();
        WebSettings mWebSettings = mDataCenterWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);//开启js支持
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓存
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setDefaultTextEncodingName("utf-8");
        mWebSettings.setBlockNetworkImage(false);
        // Together with setLoadWithOverviewMode, this lays the page out at its viewport width and
        // zooms out to fit the screen.
        mWebSettings.setUseWideViewPort(true);
        mDataCenterWebView.setBackgroundColor(0);
        mDataCenterWebView.setWebChromeClient(new MyWebChromeClient());
        mDataCenterWebView.setWebViewClient(new WebViewClient() {

            // Keeps every link inside this WebView; returning true tells the WebView the app has
            // handled the navigation itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //使用WebView加载显示url
                view.loadUrl(url);
                //返回true
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//设置加载https和http的混合页面
                    mDataCenterWebView.getSettings().setMixedContentMode(0);
                }
            }
        });

        // Posted to the image view's queue, so the plain alarm image is set on the UI thread after
        // any work already pending there.
        mRightIv.post(() -> mRightIv.setImageResource(R.drawable.data_center_alarm));
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LogUtils.INSTANCE.d(TAG, "newProgress is " + newProgress);
            // The callback can arrive after the bound views are released, so a null overlay ends
            // it early.
            if(mDialogLay == null)
            {
                return;
            }
            // Progress runs from 0 to 100, so the overlay shows at 60 and hides at 100.
            mDialogLay.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            super.onProgressChanged(view, newProgress);
        }
    }

    public class JsInterface {

        /**
         * One Gson per bridge instance parses every loadGps payload.
         */
        private final Gson gson = new Gson();

        JsInterface(Context mContext) {

        }


        /**
         * Bridge methods run on a WebView thread, not the main thread. The JSON is parsed there,
         * the record is built on a new thread, and the map activity is started back on the main
         * thread with the record under the key "OSIALARMINFO". The subscription is handed to
         * addSubscription.
         */
        @JavascriptInterface
        public void loadGps(String str) {
            DataCenterGps gps = gson.fromJson(str, DataCenterGps.class);
            Disposable disposable = Observable.fromCallable(() -> createdOSIAlarmInfo(gps)).
                    subscribeOn(Schedulers.newThread()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(osiAlarmInfo -> {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("OSIALARMINFO", osiAlarmInfo);
                        startActivity(DataCenterMapActivity.class, bundle, false);
                    });
            addSubscription(disposable);
        }

        @JavascriptInterface
        public void fullWeb(int fullweb) {
            LogUtils.INSTANCE.d(TAG, "fullweb is " + fullweb);
            if(mFragment instanceof FragmentOptions)
            {

            }
        }

    }

    /**
     * Copies position, heading, speed, device, plate and alarm type from the page's record into a
     * new OSIAlarmInfo with a fresh OSIGPSInfo.
     */
    private OSIAlarmInfo createdOSIAlarmInfo(DataCenterGps gps)
    {
        OSIAlarmInfo osiAlarmInfo = new OSIAlarmInfo();
        osiAlarmInfo.gpsEntity = new OSIGPSInfo();
        // Handed on as the device reported it: DataCenterMapActivity converts it for the map.
        osiAlarmInfo.gpsEntity.latitude = gps.lat;
        osiAlarmInfo.gpsEntity.longitude = gps.lng;
        osiAlarmInfo.deviceId = gps.device;
        osiAlarmInfo.setVehicleName(gps.carLicense);
        osiAlarmInfo.gpsEntity.course = gps.angle;
        osiAlarmInfo.alarmType = gps.alarmType;
        osiAlarmInfo.gpsEntity.speed = gps.speed;
        // The converted time is divided by 1000 with integer division, which drops any remainder,
        // so 1234567 becomes 1234.
        osiAlarmInfo.alarmTime = DateUtils.getInstance().date2Millisecond(gps.alarmTime) / 1000;
        return osiAlarmInfo;
    }


    /**
     * Sticky, so a sticky AlarmOption posted before registration is still delivered, on the main
     * thread, when this fragment registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void alarmOption(MsgEvent.AlarmOption event) {
        boolean isHasAlarm = event.isHasAlarm();
        // Returns early when the header views are not bound, such as an event that arrives while
        // no view exists.
        if(mRightIv == null)
        {
            return ;
        }
        // True shows the marked alarm image, and false shows the plain one.
        mRightIv.setImageResource(isHasAlarm ? R.drawable.data_center_alarm_point : R.drawable.data_center_alarm);
    }

    @Override
    public void onDestroyView() {
        // Stops event delivery before the base class runs its view teardown.
        unRegisterEventBus();
        super.onDestroyView();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
