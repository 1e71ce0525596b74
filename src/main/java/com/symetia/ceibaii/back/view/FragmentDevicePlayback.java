/*
 * Device-side playback screen. doBusiness subscribes to the login and CB3 search results and
 * registers for EventBus. A SearchMonthByDevice event stores the chosen car, and upDateView then
 * loads that month's calendar: through the view model on a CB3 server, or through a background
 * queryByMonth otherwise. Either path then goes on to a GPS-by-day search. The play button builds
 * a start time from the entity, fetches the file list by the matching server path, and
 * go2DevicePlayback hands the files to RealPlaybackActivity. The device is logged in each time the
 * fragment becomes visible or unhidden.
 */
package com.symetia.ceibaii.back.view;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.entity.HttpMsg;
import com.symetia.ceibaii.entity.MonthData;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.entity.VideoFileInfo;
import com.symetia.ceibaii.login.viewmodel.LoginViewModel;
import com.symetia.ceibaii.tab.utils.ServerVersionUtil;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.version.VersionManager;
import com.symetia.rmmapdemo.utils.DateUtils;
import com.symetia.rmmapdemo.utils.StringUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentDevicePlayback extends BasePlaybackFragment {

    private final static String TAG = FragmentDevicePlayback.class.getSimpleName();
    /**
     * Handle for the CB2 file-list query in flight. It is disposed before a new query starts and
     * in onDestroyView, so a stale result cannot open the playback screen.
     */
    private Disposable remoteFileInfoTaskDisposable;
    private LoginViewModel mLoginViewModel;
    /**
     * Year and month of the last CB3 month request. The LiveData reply carries no date, so the
     * observer copies these into mCurrentYear and mCurrentMonth.
     */
    private int mSearchYear;
    private int mSearchMonth;

    /**
     * Must run before loginDevice, which dereferences mLoginViewModel; doBusiness calls it first.
     * All observers are tied to this fragment's lifecycle.
     */
    private void initLoginViewModel() {
        mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        mLoginViewModel.mLoginDeviceLiveData.observe(this, integer -> LogUtils.INSTANCE.d(TAG, "login result is " + integer));
        mBackViewModel.mSearchMonthCalendarFromCb3LiveData.observe(this, msg -> {
            LogUtils.INSTANCE.e(TAG, "mSearchMonthByCb3LiveData " + msg.getMsg());
            mCurrentYear = mSearchYear;
            mCurrentMonth = mSearchMonth;
            // getWhat() == 1 marks a failed search. Any other value is treated as success, with
            // the JSON in getMsg().
            if (msg.getWhat() == 1) {
                dealSearchMonthFail();
            } else {
                dealSearchMonthSuccess(msg);
            }

        });
        mBackViewModel.mSearchRecordVideoFileFromCb3LiveData.observe(this, msg -> {
            hideMainDialog();
            // A null or failed reply only closes the dialog; nothing is navigated.
            if (msg != null && msg.getWhat() != 1) {
                VideoFileInfo[] fileInfos = json2VideoFiles(msg.getMsg());
                go2DevicePlayback(fileInfos);
            }
        });
    }

    /**
     * An empty file list is allowed only when GPS data exists. For example, zero files with
     * isHasGps false shows a toast and stops. Zero files with isHasGps true sets existVideo to
     * false and still opens playback, starting at item 0 of an empty list.
     */
    private void go2DevicePlayback(VideoFileInfo[] fileInfos) {
        Bundle bundle = new Bundle();
        if (fileInfos.length == 0) {
            if (!isHasGps) {
                showToast(getString(R.string.back_tip_choose_videoGps));
                return;
            }
            mCarInfoEntity.setExistVideo(false);
        }
        mCarInfoEntity.setRemoteFileInfos(fileInfos);
        mCarInfoEntity.setPlayBackItem(0);
        saveTimestampMap(fileInfos);
        // Throws NullPointerException when the fragment has no host activity, before any activity
        // is started.
        Objects.requireNonNull(baseActivity);
        // FragmentPlayBack.addPlayBackItemFromMain reads the entity back from a bundle under this
        // same key.
        bundle.putSerializable("ConnectedCarInfoEntity", mCarInfoEntity);
        startActivity(RealPlaybackActivity.class, bundle, false);
    }

    private void dealSearchMonthSuccess(HttpMsg msg) {
        jsonArray2MonthDatas(msg.getMsg());
        if (mCarInfoEntity != null && mCarInfoEntity.getId() != null) {
            searchGpsByDay();
        } else {
            hideMainDialog();
        }
        // The counter advances once per month reply, on both the success and the failure path.
        mCompletedTask++;
    }

    private void dealSearchMonthFail() {
        hideMainDialog();
        mMonthDatas = null;
        mCompletedTask++;
    }

    @Override
    public void initViews() {
        super.initViews();
        mPlayButton.setOnClickListener(v -> clickPlayButton());
    }

    /**
     * Either guard returning true ends the click. When the entity has no video, the file search is
     * skipped and an empty array goes straight to go2DevicePlayback.
     */
    private void clickPlayButton() {
        if (isShowSelectTip()) return;
        if (isNoneVideoOrGps()) return;
        playOperation();
        if (!mCarInfoEntity.isExistVideo()) {
            go2DevicePlayback(new VideoFileInfo[]{});
            return;
        }
        showMainDialog();
        // Keeps the first eight characters of the entity's start time as the date part and appends
        // the time string from getSecond2Timestamp(0, "").
        String date = mCarInfoEntity.getStartTime().substring(0, 8);
        String remoteTime = DateUtils.getInstance().getSecond2Timestamp(0, "");
        date = date + remoteTime;
        // On CB3 the result comes back through mSearchRecordVideoFileFromCb3LiveData's observer.
        // On CB2 it comes through the Rx subscription below.
        if (ServerVersionUtil.INSTANCE.isCb3Server()) {
            loadVideoFileFromCb3(date);
        } else {
            loadVideoFileFromCb2(date);
        }

    }

    private void loadVideoFileFromCb2(String date) {
        if (remoteFileInfoTaskDisposable != null && !remoteFileInfoTaskDisposable.isDisposed()) {
            remoteFileInfoTaskDisposable.dispose();
        }
        String finalDate = date;
        // The blocking search runs on a fresh thread. Its result is handled on the main thread
        // because it closes the dialog and starts an activity.
        remoteFileInfoTaskDisposable = Observable.fromCallable(() -> {
            LogUtils.INSTANCE.d(TAG, "remoteFileInfoTask is " + Thread.currentThread().getName());
            return mPlaybackVideoBiz.searchFileListByDay(mCarInfoEntity.getSelectedChannelBits(), finalDate, mCarInfoEntity.getEndTime());
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fileInfos -> {
                    hideMainDialog();
                    go2DevicePlayback(fileInfos);
                }, throwable -> {
                    hideMainDialog();
                    LogUtils.INSTANCE.e(TAG, "remoteFileInfoTask failed " + throwable);
                });
    }

    @Override
    public void onDestroyView() {
        // Disposed before super.onDestroyView so a late result does not act on a view that is
        // gone.
        if (remoteFileInfoTaskDisposable != null && !remoteFileInfoTaskDisposable.isDisposed()) {
            remoteFileInfoTaskDisposable.dispose();
        }
        super.onDestroyView();
    }

    private void loadVideoFileFromCb3(String date) {
        DateUtils instance = DateUtils.getInstance();
        String startTime = instance.formatDateTime(date);
        String endTime = instance.formatDateTime(mCarInfoEntity.getEndTime());
        mBackViewModel.getRecordVideoFileFromCb3(mCarInfoEntity.getVehicleId(),
                startTime, endTime, "device");
    }

    @Override
    public void doBusiness() {
        super.doBusiness();
        initLoginViewModel();
        registerEventBus();
    }

    /**
     * Returns an empty array instead of null when there is no car, the id is empty, or the query
     * yields null, so afterSearchMonth never stores null. It runs on an io thread.
     */
    private MonthData[] getMonth(int year, int month) {
        if (mCarInfoEntity == null || StringUtil.INSTANCE.isEmpty(mCarInfoEntity.getId())) return new MonthData[]{};
        MonthData[] monthData = mPlaybackVideoBiz.queryByMonth(year, month, mCarInfoEntity.getSelectedChannelBits(), 0);
        if (monthData == null) monthData = new MonthData[]{};
        return monthData;
    }

    @Override
    protected void upDateView(int currentYear, int currentMonth) {
        super.upDateView(currentYear, currentMonth);
        if (mCarInfoEntity == null) {
            hideMainDialog();
            return;
        }
        if (ServerVersionUtil.INSTANCE.isCb3Server()) {
            // The range runs from day 01 at 00:00:00 to mCurrentDay at 23:59:59, not to the
            // month's end. For month 3 with mCurrentDay 15, that is day 01 through day 15 of month
            // 03.
            String startTime = String.format(Locale.getDefault(), "%04d-%02d-01 00:00:00", currentYear, currentMonth);
            String endTime = String.format(Locale.getDefault(), "%04d-%02d-%02d 23:59:59", currentYear, currentMonth, mCurrentDay);
            mSearchYear = currentYear;
            mSearchMonth = currentMonth;
            mBackViewModel.searchMonthCalendarFromCb3(mCarInfoEntity.getVehicleId(), startTime, endTime, "MASTER");
        } else {
            searchMonthAsyncTask(currentYear, currentMonth);
        }

    }


    /**
     * Login is triggered here and in onHiddenChanged, because FragmentPlayBack may show this
     * fragment either through the visibility hint or through hide/show transactions.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loginDevice();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loginDevice();
        }
    }

    private void loginDevice() {
        // Without a selected car there is nothing to log in to.
        if (mCarInfoEntity == null) return;
        com.symetia.ceibaii.network.BalanceServer balanceServer = SharedPreferencesUtil.getInstance().getBalanceServer();
        mLoginViewModel.loginDevice(mCarInfoEntity, balanceServer);
    }

    private void searchMonthAsyncTask(int currentYear, int currentMonth) {
        // getMonth runs on an io thread, and afterSearchMonth runs on the main thread with the
        // same year and month.
        addSubscription(Observable.fromCallable(() -> getMonth(currentYear, currentMonth))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(monthDatas -> afterSearchMonth(monthDatas, currentYear, currentMonth)));
    }

    private void afterSearchMonth(MonthData[] month, int currentYear, int currentMonth) {
        mMonthDatas = month;
        mCurrentYear = currentYear;
        mCurrentMonth = currentMonth;
        // When the tab disables playback GPS, the month data is applied and the dialog closed. It
        // returns early, so no GPS search runs and mCompletedTask is not incremented.
        if (!VersionManager.INSTANCE.getTab().showPlaybackGps()) {
            getMonthDatas();
            hideMainDialog();
            return;
        }
        if (mCarInfoEntity != null && mCarInfoEntity.getId() != null) {
            searchGpsByDay();
        } else {
            hideMainDialog();
        }
        mCompletedTask += 1;
    }

    /**
     * Called on the main thread when FragmentPlayBack posts SearchMonthByDevice. It replaces the
     * car, reloads the device parameters and name, then refills the calendar for the current month
     * with the dialog showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void searchMonthByDevice(MsgEvent.SearchMonthByDevice device) {
        mCarInfoEntity = device.getCarInfoEntity();
        initDeviceParameter();
        setDeviceName();
        showMainDialog();
        fillCalendar(mCurrentYear, mCurrentMonth, isSelectVideo, isHasVideo);
    }

}
