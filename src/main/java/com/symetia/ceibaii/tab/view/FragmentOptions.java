/*
 * Hosts the bottom tab bar and swaps the four tab pages (real-time map, playback, data center or
 * alarm, settings) inside tab_container as child fragments. Clicks reach toOptions, which opens a
 * child transaction in mCft and hands off to one add* helper. That helper reuses a cached or
 * tag-restored page and calls showFragment, which hides the previous page, adds or shows the new
 * one and commits. currentItemOptions and mCurrentFragment record the visible page between calls.
 * User rights and the server version, re-read on every PowerOption event, decide which tabs show
 * and whether the third tab means data center or alarm; EventBus messages also lock or unlock the
 * side drawer and drive the alarm badge.
 */
package com.symetia.ceibaii.tab.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.back.view.FragmentPlayBack;
import com.symetia.ceibaii.base.BaseFragment;
import com.symetia.ceibaii.biz.IBaseBiz;
import com.symetia.ceibaii.common.DataCenterType;
import com.symetia.ceibaii.common.UserPower;
import com.symetia.ceibaii.datacenter.view.DataCenterFragment;
import com.symetia.ceibaii.datacenter.view.FragmentDataCenter;
import com.symetia.ceibaii.datacenter.view.FragmentOptionAlarm;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.map.view.BaseMapFragment;
import com.symetia.ceibaii.map.view.FragmentRealTimeMap;
import com.symetia.ceibaii.setting.view.FragmentSetting;
import com.symetia.ceibaii.tab.utils.ServerVersionUtil;
import com.symetia.ceibaii.version.VersionManager;
import com.symetia.netdevice.devtype.STOpenCloseType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Describe: 底部Tab
 */
public class FragmentOptions extends BaseFragment implements View.OnTouchListener {
    /**
     * SOURCE retention means the annotation only lets lint check the int passed to toOptions and
     * leaves nothing at run time.
     */
    @IntDef({ItemOptions.OPTIONS_REALTIMESTATUS, ItemOptions.OPTIONS_REALBACKLIST, ItemOptions.OPTIONS_DATA_CENTER, ItemOptions.OPTIONS_SETTING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemOptions {
        int OPTIONS_REALTIMESTATUS = 1;
        int OPTIONS_REALBACKLIST = 2;
        int OPTIONS_DATA_CENTER = 3;
        int OPTIONS_SETTING = 4;
    }

    @BindView(R.id.tab_realbacktime_relativelayout)
    public RelativeLayout mPlaybackRlyt;

    @BindView(R.id.tab_realtime)
    public ImageView mRealTimeIv;
    @BindView(R.id.tab_realtime_tv)
    public TextView mRealTimeTv;

    @BindView(R.id.tab_realbacktime)
    public ImageView mRealBackIv;
    @BindView(R.id.tab_realbacktime_tv)
    public TextView mRealBackTv;

    @BindView(R.id.tab_datacenter)
    public ImageView mDatacenterIv;
    @BindView(R.id.tab_datacenter_tv)
    public TextView mDatacenterTv;

    @BindView(R.id.tab_setting)
    public ImageView mSettingIv;
    @BindView(R.id.tab_setting_tv)
    public TextView mSettingTv;

    @BindView(R.id.tab_realtime_relativelayout)
    public RelativeLayout mRealTimeRlyt;
    @BindView(R.id.tab_datacenter_relativelayout)
    public RelativeLayout mDataCenterRlyt;
    @BindView(R.id.tab_setting_relativelayout)
    public RelativeLayout mSettingRlyt;
    @BindView(R.id.tab_ll)
    public LinearLayout mAllTabLlyt;

    /**
     * Both are set afresh by every toOptions call and then used by showFragment, so showFragment
     * must only run after toOptions has begun mCft.
     */
    private FragmentManager mCfm;
    private FragmentTransaction mCft;

    /**
     * Cached tab pages, each created once and then only hidden or shown, except the data-center
     * slot, which addDataCenterFragment(DataCenterType) replaces.
     */
    private FragmentPlayBack mFragmentPlayBack;
    private BaseMapFragment mFragmentRealTimeMap;
    private FragmentSetting mFragmentOptionSetting;
    private DataCenterFragment mFragmentDataCenter;

    /**
     * Tags let the add* helpers find pages that the child fragment manager restored after
     * recreation, instead of adding duplicates.
     */
    private static final String FRAGMENT_TAG_BACK = "optionPlayback";
    private static final String FRAGMENT_TAG_DATACENTER = "optionDataCenter";
    private static final String FRAGMENT_TAG_MAP = "optionMap";
    private static final String FRAGMENT_TAG_SETTING = "optionSetting";

    /**
     * Read from UserPower in setTabsVisibility; isShowPlaybackTab resets it to false when
     * isLater241 is false, after which the data-center slot is built as an alarm page.
     */
    private boolean isHasDataCenter;
    /**
     * Page hidden on the next switch; showFragment and addDataCenterFragment(DataCenterType) both
     * update it.
     */
    private Fragment mCurrentFragment;
    private static final String ADMIN_USER = "admin";
    private final UserPower mUserPower = UserPower.getInstance();

    public static FragmentOptions newInstance() {
        return new FragmentOptions();
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_options;
    }

    @Override
    public void initViews() {
        registerEventBus();
        // These listeners only give press feedback; the clicks themselves arrive through the
        // OnClick methods. The first tab is highlighted before initTabs shows its page.
        mRealTimeRlyt.setOnTouchListener(this);
        mPlaybackRlyt.setOnTouchListener(this);
        mDataCenterRlyt.setOnTouchListener(this);
        mSettingRlyt.setOnTouchListener(this);
        setOptionColor(mRealTimeIv, mRealTimeTv);
        initTabs();
    }

    private void initTabs() {
        // currentItemOptions starts at 1, so isNeedCheck must be false here; with true the
        // same-tab guard in toOptions would return and no page would be added.
        toOptions(currentItemOptions, false);
    }

    /**
     * 显示指定fragment并隐藏当前fragment
     */
    private void showFragment(Fragment fragment, String tag) {
        mCft.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
        if (mCurrentFragment != null) {
            mCft.hide(mCurrentFragment);
        }
        // A page is added to the container only on its first visit; later visits just show it,
        // keeping its view and state.
        if (!fragment.isAdded()) {
            mCft.add(R.id.tab_container, fragment, tag);
        } else {
            mCft.show(fragment);
        }
        // commit, unlike the commitAllowingStateLoss in addDataCenterFragment(DataCenterType),
        // throws if it runs after the host state was saved.
        mCft.commit();
        mCurrentFragment = fragment;
    }

    /**
     * 是否显示回放状态 .两个版本协议不一致 版本号小于2.4.1要特殊处理 .
     */
    private boolean isShowPlaybackTab() {
        // When isLater241 is true, the tab hides only if the user lacks all three of device
        // playback, server playback and evidence-center rights. Otherwise the tab config decides:
        // an old-version config shows it if any of its three play flags is on, and any other
        // config hides it.
        boolean b = ServerVersionUtil.INSTANCE.isLater241();
        if (b) { //二代版权限
            if (!mUserPower.isDevicePlay() && !mUserPower.isServerPlay() && ! mUserPower.isCheckEvidenceCenter()) {
                return false;
            }
        } else {
            // Side effect: setTabsVisibility has just read isHasDataCenter from UserPower, and
            // clearing it here makes the rest of that method and addDataCenterFragment() treat the
            // user as alarm only.
            isHasDataCenter = false;
            if(VersionManager.INSTANCE.getTab().isOldVersion()) {
                if(!VersionManager.INSTANCE.getTab().showDevicePlay() &&
                        !VersionManager.INSTANCE.getTab().showServerPlay() &&
                        !VersionManager.INSTANCE.getTab().showEvidencePlay()) {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }

    private void setTabsVisibility() {
        // Runs from doBusiness and on each PowerOption event, so tab visibility follows the latest
        // rights.
        isHasDataCenter = mUserPower.isHasDataCenter();
        isHasAlarm = mUserPower.isCheckAlarm();
        mPlaybackRlyt.setVisibility(isShowPlaybackTab() ? View.VISIBLE : View.GONE); //是否显示回放状态
        boolean isShowDataCenter = true;
        // The third tab hides only when the user has neither data-center nor alarm rights. When it
        // shows, it is labelled data center only if that right exists and the tab config allows
        // it; for example, alarm rights alone give the alarm title and icon.
        if (!isHasDataCenter && !isHasAlarm) {
            mDataCenterRlyt.setVisibility(View.GONE);
        } else {
            mDataCenterRlyt.setVisibility(View.VISIBLE);
            if(isHasDataCenter && VersionManager.INSTANCE.getTab().showDataCenter()) { //如果存在数据中心并且版本号满足要求, 显示数据中心
                isShowDataCenter = true;
            } else {
                isShowDataCenter = false;
            }
            mDatacenterTv.setText(isShowDataCenter ? R.string.datacenter_title : R.string.alarm_title);
            Drawable top = ContextCompat.getDrawable(baseActivity.getApplicationContext(), isShowDataCenter ? R.drawable.btn_datacenter_selector : R.drawable.btn_alarm_selector);
            mDatacenterTv.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
        }
    }

    @Override
    public void doBusiness() {
        setTabsVisibility();
    }

    @OnClick(R.id.tab_realtime_relativelayout)
    public void selectedRealTimeTab(View view) {
        clearAlarmState(); //清除报警状况
        toOptions(ItemOptions.OPTIONS_REALTIMESTATUS, true);
    }

    private void clearAlarmState() {
        // Leaving the data-center tab posts AlarmOption(false), which alarmOption receives to swap
        // the badged icon for the plain one.
        if (currentItemOptions == ItemOptions.OPTIONS_DATA_CENTER) {
            eventBusPost(new MsgEvent.AlarmOption(false));
        }
    }

    @OnClick(R.id.tab_realbacktime_relativelayout)
    public void selectedRealbackTab(View view) {
        clearAlarmState(); //清除报警状况
        toOptions(ItemOptions.OPTIONS_REALBACKLIST, true);
    }

    @OnClick(R.id.tab_datacenter_relativelayout)
    public void selectedDataCenterTab(View view) {
        toOptions(ItemOptions.OPTIONS_DATA_CENTER, true);
    }

    @OnClick(R.id.tab_setting_relativelayout)
    public void selectedSettingTab(View view) {
        clearAlarmState();
        toOptions(ItemOptions.OPTIONS_SETTING,  true);
    }

    public void setOptionColor(ImageView curTabImg, TextView curTabTxt) {
        // Clears all eight tab views and then selects only the given pair, so the selector
        // drawables mark just the active tab.
        mRealTimeIv.setSelected(false);
        mRealBackIv.setSelected(false);
        mDatacenterIv.setSelected(false);
        mSettingIv.setSelected(false);

        mRealTimeTv.setSelected(false);
        mRealBackTv.setSelected(false);
        mDatacenterTv.setSelected(false);
        mSettingTv.setSelected(false);

        curTabImg.setSelected(true);
        curTabTxt.setSelected(true);
    }

    /**
     * 添加Datacenter fragment
     */
    public void addDataCenterFragment(DataCenterType dataCenterType) {
        // Rebuilds the data-center slot in its own transaction instead of reusing the cached page:
        // the old page, whether cached or found by tag, is removed, and a fresh FragmentDataCenter
        // or FragmentOptionAlarm is added. The bottom bar is shown for DATACENTER and hidden for
        // ALARMDATA, and the alarm badge is reset.
        eventBusPost(new MsgEvent.LockDrawer());
        setOptionColor(mDatacenterIv, mDatacenterTv);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Read before mFragmentDataCenter is overwritten below, so the page being replaced can
        // still be removed.
        Fragment oldDataCenter = mFragmentDataCenter != null ? mFragmentDataCenter
                : getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_DATACENTER);
        if (dataCenterType == DataCenterType.DATACENTER) {
            mFragmentDataCenter = FragmentDataCenter.newInstance();
        } else {
            // Here FragmentOptionAlarm gets true, while the tab path in addDataCenterFragment()
            // passes false.
            mFragmentDataCenter = FragmentOptionAlarm.newInstance(true);
        }
        mFragmentDataCenter.setParentFragment(this);
        if (mCurrentFragment != null) {
            ft.hide(mCurrentFragment);
        }
        if (oldDataCenter != null) {
            ft.remove(oldDataCenter);
        }
        ft.add(R.id.tab_container, mFragmentDataCenter, FRAGMENT_TAG_DATACENTER);
        mCurrentFragment = mFragmentDataCenter;
        // commitAllowingStateLoss does not throw when the host state is already saved; the change
        // may then be lost on restore.
        ft.commitAllowingStateLoss();
        currentItemOptions = ItemOptions.OPTIONS_DATA_CENTER;
        showTab(dataCenterType == DataCenterType.DATACENTER);
        eventBusPost(new MsgEvent.AlarmOption(false));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The icon is set pressed and the label half transparent on ACTION_DOWN, and both are
        // restored on ACTION_UP. Returning false leaves the event unconsumed, so the click
        // listener still fires.
        switch (v.getId()) {
            case R.id.tab_realtime_relativelayout:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mRealTimeIv.setPressed(true);
                    mRealTimeTv.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mRealTimeIv.setPressed(false);
                    mRealTimeTv.setAlpha(1.0f);
                }
                break;

            case R.id.tab_realbacktime_relativelayout:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mRealBackIv.setPressed(true);
                    mRealBackTv.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mRealBackIv.setPressed(false);
                    mRealBackTv.setAlpha(1.0f);
                }
                break;

            case R.id.tab_datacenter_relativelayout:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mDatacenterIv.setPressed(true);
                    mDatacenterTv.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mDatacenterIv.setPressed(false);
                    mDatacenterTv.setAlpha(1.0f);
                }
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * 添加首页实时状态(地图界面)
     */
    private void addRealTimeMapFragment() {
        // Lookup order is the cached field, then a page restored under its tag, then a new
        // instance; the other add* helpers follow the same order.
        if (mFragmentRealTimeMap == null) {
            mFragmentRealTimeMap = (BaseMapFragment) mCfm.findFragmentByTag(FRAGMENT_TAG_MAP);
            if (mFragmentRealTimeMap == null) {
                mFragmentRealTimeMap = FragmentRealTimeMap.newInstance();
            }
        }
        showFragment(mFragmentRealTimeMap, FRAGMENT_TAG_MAP);
        currentItemOptions = ItemOptions.OPTIONS_REALTIMESTATUS;
    }

    private void addSettingFragment() {
        if (mFragmentOptionSetting == null) {
            mFragmentOptionSetting = (FragmentSetting) mCfm.findFragmentByTag(FRAGMENT_TAG_SETTING);
            if (mFragmentOptionSetting == null) {
                mFragmentOptionSetting = FragmentSetting.newInstance();
            }
        }
        showFragment(mFragmentOptionSetting, FRAGMENT_TAG_SETTING);
        currentItemOptions = ItemOptions.OPTIONS_SETTING;
    }

    private void addDataCenterFragment() {
        if (mFragmentDataCenter == null) {
            mFragmentDataCenter = (DataCenterFragment) mCfm.findFragmentByTag(FRAGMENT_TAG_DATACENTER);
            if (mFragmentDataCenter == null) {
                // A new page follows the same rule as the tab label: FragmentDataCenter only with
                // data-center rights and a tab config that allows it, otherwise the alarm page.
                if (isHasDataCenter && VersionManager.INSTANCE.getTab().showDataCenter()) {
                    mFragmentDataCenter = FragmentDataCenter.newInstance();
                } else {
                    mFragmentDataCenter = FragmentOptionAlarm.newInstance(false);
                }
            }
        }
        // Set on every visit, so a page restored by tag also gets this fragment as its parent.
        mFragmentDataCenter.setParentFragment(this);
        showFragment(mFragmentDataCenter, FRAGMENT_TAG_DATACENTER);
        currentItemOptions = ItemOptions.OPTIONS_DATA_CENTER;
    }

    private void addPlayBackFragment() {
        if (mFragmentPlayBack == null) {
            mFragmentPlayBack = (FragmentPlayBack) mCfm.findFragmentByTag(FRAGMENT_TAG_BACK);
            if (mFragmentPlayBack == null) {
                mFragmentPlayBack = FragmentPlayBack.getInstance();
            }
        }
        showFragment(mFragmentPlayBack, FRAGMENT_TAG_BACK);
        currentItemOptions = ItemOptions.OPTIONS_REALBACKLIST;
    }

    public void toOptions(@ItemOptions int option, boolean isNeedCheck) {
        // Each call starts a new child transaction that the chosen add* helper commits. With
        // isNeedCheck true, a request for the visible tab returns early; for example,
        // currentItemOptions 4 with OPTIONS_SETTING changes nothing. Map and playback unlock the
        // side drawer, while data center and settings lock it.
        mCfm = getChildFragmentManager();
        mCft = mCfm.beginTransaction();
        if (option == ItemOptions.OPTIONS_REALTIMESTATUS) {
            if ((currentItemOptions == ItemOptions.OPTIONS_REALTIMESTATUS) && isNeedCheck) {
                return;
            }
            setOptionColor(mRealTimeIv, mRealTimeTv);
            //侧边栏不锁定
            eventBusPost(new MsgEvent.UnLockDrawer());
            addRealTimeMapFragment();
        } else if (option == ItemOptions.OPTIONS_REALBACKLIST) {
            if ((currentItemOptions == ItemOptions.OPTIONS_REALBACKLIST) && isNeedCheck) {
                return;
            }
            //侧边栏不锁定
            eventBusPost(new MsgEvent.UnLockDrawer());
            setOptionColor(mRealBackIv, mRealBackTv);
            addPlayBackFragment();
        } else if (option == ItemOptions.OPTIONS_DATA_CENTER) {
            if ((currentItemOptions == ItemOptions.OPTIONS_DATA_CENTER) && isNeedCheck) {
                return;
            }
            //侧边栏锁定
            eventBusPost(new MsgEvent.LockDrawer());
            setOptionColor(mDatacenterIv, mDatacenterTv);
            addDataCenterFragment();
        } else if (option == ItemOptions.OPTIONS_SETTING) {
            if ((currentItemOptions == ItemOptions.OPTIONS_SETTING) && isNeedCheck) {
                return;
            }
            //侧边栏锁定
            eventBusPost(new MsgEvent.LockDrawer());
            setOptionColor(mSettingIv, mSettingTv);
            addSettingFragment();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus, so no further sticky or normal events reach this instance.
        unRegisterEventBus();
        super.onDestroy();
    }

    public void recycle() {
        // No-op until the map page has been created.
        if (mFragmentRealTimeMap == null) {
            return;
        }
        mFragmentRealTimeMap.recycle();
    }

    public void showTab(boolean isShow) {
        // Null once the view bindings are cleared, so a late call is ignored. The change is posted
        // to the view's queue and applied on the main thread.
        if (mAllTabLlyt == null) {
            return;
        }
        mAllTabLlyt.post(() -> {
            mAllTabLlyt.setVisibility(isShow ? View.VISIBLE : View.GONE);
        });
    }

    public void addPlaybackFragment(Bundle bundle) {
        // Forwards the bundle only if a visit to the playback tab has already created that page;
        // otherwise the bundle is dropped.
        if (mFragmentPlayBack != null) {
            mFragmentPlayBack.showFragment(bundle);
        }
    }

    /**
     * Sticky: EventBus delivers the last posted PowerOption as soon as initViews registers, so
     * tabs are rebuilt from rights that were posted earlier.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void powerOption(MsgEvent.PowerOption powerOption) {
        setTabsVisibility();
        startMosaic();
    }

    private void startMosaic() {
        // All three checks must hold. The call here only switches mosaic on; nothing in this class
        // switches it off.
        if (VersionManager.INSTANCE.getLogin().turnOnMosaic() &&   //是否使用马赛克
                !UserPower.getInstance().isCloseMosaic() && //IPC权限是否不享有关闭马赛克功能权限
                !ADMIN_USER.equals(mLoginUserEntity.getUserName())) { //用户名不为admin
            IBaseBiz.mNetDevice.sdkCommonCtrl(STOpenCloseType.VIDEO_MOSAIC, true);
        }
    }

    /**
     * Alarm right as last read by setTabsVisibility; alarmJump ignores jumps while it is false.
     */
    private boolean isHasAlarm = false;
    /**
     * Starts at 1, OPTIONS_REALTIMESTATUS, the page initTabs opens.
     */
    private int currentItemOptions = 1;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void alarmJump(MsgEvent.AlarmJump alarmJump) {
        if (!isHasAlarm) { //没有报警权限
            return;
        }
        // With data-center rights, the alarm list replaces the data-center page and hides the bar.
        // Without them but with a config allowing data center, the normal tab switch runs and
        // builds the alarm page, because isHasDataCenter is false. Otherwise the alarm list
        // replaces the slot.
        if (isHasDataCenter) { // 拥有数据中心权限
            addDataCenterFragment(DataCenterType.ALARMDATA);
        } else {
            if(VersionManager.INSTANCE.getTab().showDataCenter()) { //版本号满足要求
                selectedDataCenterTab(mDataCenterRlyt);
            } else { //不满足条件
                addDataCenterFragment(DataCenterType.ALARMDATA);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void alarmOption(MsgEvent.AlarmOption alarmOption) {
        // Local copy from the event, shadowing the field of the same name; the icon choice runs
        // later from the main-thread queue.
        boolean isHasAlarm = alarmOption.isHasAlarm();
        mDatacenterIv.post(() -> {
            // The icon family follows the tab's meaning: data-center icons when the user has that
            // right and the config allows it, alarm icons otherwise; the event picks the badged or
            // plain variant.
            if(mUserPower.isHasDataCenter() && VersionManager.INSTANCE.getTab().showDataCenter()) {
                Drawable top = ContextCompat.getDrawable(baseActivity.getApplicationContext(), isHasAlarm ? R.drawable.btn_datacenter_alarm_selector : R.drawable.btn_datacenter_selector);
                mDatacenterTv.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            } else {
                Drawable top = ContextCompat.getDrawable(baseActivity.getApplicationContext(), isHasAlarm ? R.drawable.btn_alarm_alarm_selector : R.drawable.btn_alarm_selector);
                mDatacenterTv.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            }
        });
    }

    /**
     * item range is 1-4
     */
    public int getCurrentItemOptions() {
        return currentItemOptions;
    }
}
