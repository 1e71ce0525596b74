/*
 * Shows the server-side recording calendar for the selected vehicle and, when Play is tapped, logs
 * in to the server, fetches the remote file list and opens RealPlaybackActivity. Two backends are
 * served: ServerVersionUtil picks either the Cb3 requests (keyed by vehicle id) or the classic
 * server requests (keyed by device id and channel list). Month lookup runs upDateView →
 * searchMonthFromServer → mBackViewModel → a LiveData observer → month parsing → searchGpsByDay.
 * Playback runs click → loginServerTask → mLoginViewModel → afterLoginServer → file list request →
 * observer → go2ServerPlayback. mSearchYear and mSearchMonth hold the requested month until a
 * reply copies them into mCurrentYear and mCurrentMonth, and an EventBus event can replace
 * mCarInfoEntity at any time.
 */
package com.symetia.ceibaii.back.view;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;

import com.symetia.ceibaii.entity.HttpMsg;
import com.symetia.ceibaii.entity.MonthData;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.entity.VideoFileInfo;
import com.symetia.ceibaii.login.viewmodel.LoginViewModel;
import com.symetia.ceibaii.tab.utils.ServerVersionUtil;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.rmmapdemo.utils.DateUtils;
import com.symetia.rmmapdemo.utils.StringUtil;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史回放查询模块：服务器回放
 */

public class FragmentServerPlayback extends BasePlaybackFragment {

    private static final String TAG = FragmentServerPlayback.class
            .getSimpleName();

    /**
     * Created in initLoginViewModel, so it is null until doBusiness has run.
     */
    private LoginViewModel mLoginViewModel;
    /**
     * The month most recently requested; it becomes mCurrentYear/mCurrentMonth only once the reply
     * arrives.
     */
    private int mSearchYear;
    private int mSearchMonth;

    private void initLoginViewModel() {
        mLoginViewModel = ViewModelProviders.of(this)
                .get(LoginViewModel.class);
        // Login results come back through this LiveData, so afterLoginServer runs on the main
        // thread and only while this fragment's lifecycle is active.
        mLoginViewModel.mLoginServerLiveData.observe(this,this::afterLoginServer);
    }

    @Override
    public void initViews() {
        super.initViews();
        // Playback needs two steps: the click only starts the login, and the file query and the
        // activity launch follow in afterLoginServer.
        mPlayButton.setOnClickListener(v -> {
            // Nothing happens when a selection tip is still showing or there is neither video nor
            // GPS to play.
            if (isShowSelectTip() || isNoneVideoOrGps()) {
                return;
            }

            playOperation();

            //登录服务器
            loginServerTask();
        });
    }

    @Override
    public void doBusiness() {
        super.doBusiness();
        initLoginViewModel();

        // Each backend replies through its own LiveData, so both the month and the file-list
        // observers are registered twice, once per backend.
        mBackViewModel.mSearchMonthCalendarFromServerLiveData.observe(this,this::afterSearchMonthFromServer);
        mBackViewModel.mSearchMonthCalendarFromCb3LiveData.observe(this,msg -> {
            LogUtils.INSTANCE.e(TAG, "mSearchMonthByCb3LiveData " + msg.getMsg());
            // On the Cb3 path the requested month is committed before the success check, so a
            // failed lookup still moves the current month.
            mCurrentYear = mSearchYear;
            mCurrentMonth = mSearchMonth;
            if (msg.getWhat() == 0) {
                dealSearchMonthSuccess(msg);
            } else {
                dealSearchMonthFail();
            }
        });

        mBackViewModel.mSearchRecordVideoFileFromCb3LiveData.observe(this,msg -> {
            hideMainDialog();
            // A null message or what == 1 is treated as failure; the dialog is already hidden, so
            // the user is simply left on this screen.
            if (msg == null || msg.getWhat() == 1) {
                return;
            }
            // Cb3 file replies are parsed by json2VideoFiles, and classic server replies below by
            // jsonObj2RemoteFiles.
            go2ServerPlayback(json2VideoFiles(msg.getMsg()));
        });

        mBackViewModel.mSearchRecordVideoFileFromServerLiveData.observe(this,msg -> {
            hideMainDialog();
            if (msg == null || msg.getWhat() == 1) {
                return;
            }
            go2ServerPlayback(jsonObj2RemoteFiles(msg.getMsg()));
        });

    }

    private void dealSearchMonthSuccess(HttpMsg msg) {
        // The Cb3 month reply is {data:[{existsDate, alarmFlag}]}, read as the device tab reads it.
        jsonArray2MonthDatas(msg.getMsg());

        //搜索GPS
        searchGpsByDay();
        // mCompletedTask is incremented on both success and failure, so it counts finished month
        // lookups, not successful ones.
        mCompletedTask++;
    }

    private void dealSearchMonthFail() {
        hideMainDialog();
        // Clearing mMonthDatas drops the marks from the previous month instead of leaving them on
        // the new calendar.
        mMonthDatas = null;

        mCompletedTask++;
    }

    private void searchMonthFromServer(int year, int month) {
        // Without a device id no request is sent, and the progress dialog is closed so it does not
        // stay open.
        if (StringUtil.INSTANCE.isEmpty(mDeviceId)) {
            hideMainDialog();
            return;
        }
        //搜索所选月第一天和最后一天
        String startTime = String.format(Locale.getDefault(), "%s-%02d-01",
                year, month);

        // The end day is the true length of the month; for example, a 31-day month 3 gives the
        // range day 01 to day 31, with the month padded to "03" by %02d.
        int daysOfMonth = mCalendarGridView
                .getDaysOfMonth(year, month);
        String endTime = String.format(Locale.getDefault(),
                "%s-%02d-%02d", year, month, daysOfMonth);

        mSearchYear = year;
        mSearchMonth = month;

        // The Cb3 request takes full timestamps, so the whole first and last days are covered by
        // 00:00:00 and 23:59:59; the classic request takes plain dates.
        if (ServerVersionUtil.INSTANCE.isCb3Server()) {
            if (mCarInfoEntity == null) {
                return;
            }
            mBackViewModel.searchMonthCalendarFromCb3(mCarInfoEntity.getVehicleId(),
                    startTime + " 00:00:00", endTime
                            + " 23:59:59", "CENTER");
        } else {
            mBackViewModel.searchMonthCalendarFromServer(mDeviceId,
                    startTime, endTime);
        }


    }

    /**
     * 转化月数据
     */
    private void jsonArray2MonthDatas(JSONArray dayArray) throws JSONException {
        // The array keeps the input's length, so any entry without a "date" key leaves a null slot
        // at its index.
        MonthData[] monthDatas = new MonthData[dayArray.length()];
        String date;
        JSONObject obj;

        for (int i = 0; i < dayArray.length(); i++) {
            obj = dayArray.getJSONObject(i);
            if (obj.has("date")) {
                date = obj.getString("date");
                MonthData monthData = new MonthData();
                // The date string is sliced by fixed position as yyyy-MM-dd: characters 0-3 give
                // the year, 5-6 the month and 8-9 the day.
                monthData.year = Integer.parseInt(date.substring(0, 4));
                monthData.month = Integer
                        .parseInt(date.substring(5, 7));
                monthData.day = Integer
                        .parseInt(date.substring(8, 10));
                // filetype is stored as the day's property, so a missing key throws a
                // JSONException even when "date" is present.
                monthData.property = obj.getInt("filetype");
                monthDatas[i] = monthData;
                LogUtils.INSTANCE.d(TAG, monthData.toString());
            }
        }
        mMonthDatas = monthDatas;
    }

    /**
     * 月查询后的操作
     */
    private void afterSearchMonthFromServer(HttpMsg msg) {
        String s = msg.getMsg();
        try {
            if (msg.getWhat() == 0) {
                LogUtils.INSTANCE.d(TAG, s);

                JSONObject data = new JSONObject(s);
                // A success reply without a "data" key clears the month marks and returns without
                // moving the current month or searching GPS.
                if (!data
                        .has("data")) {
                    mMonthDatas = null;
                    return;
                }

                JSONArray dayArray = data
                        .getJSONArray("data");
                jsonArray2MonthDatas(dayArray);

                mCurrentYear = mSearchYear;
                mCurrentMonth = mSearchMonth;
                searchGpsByDay();
            } else {
                LogUtils.INSTANCE.d(TAG, s);
                // One empty map is passed for all three record arguments.
                ConcurrentHashMap<Integer, Boolean> emptyMap = new ConcurrentHashMap<>();
                updateRecordData(emptyMap, emptyMap, emptyMap);
                hideMainDialog();
            }
        } catch (JSONException e) {
            hideMainDialog();
            LogUtils.INSTANCE.e(TAG,
                    "afterSearchMonthByServer err == " + e.getMessage());
        }
    }

    @Override
    protected void upDateView(int year, int month) {
        super.upDateView(year, month);
        // Every calendar redraw also re-queries the server for that month.
        searchMonthFromServer(year, month);
    }

    // 登录服务器
    private void loginServerTask() {
        if (mCarInfoEntity == null) {
            return;
        }

        showMainDialog();
        // The car id doubles as the login key; the result comes back in afterLoginServer.
        mLoginViewModel.loginServer(mCarInfoEntity.getId(), mCarInfoEntity);
    }


    /**
     * 登录服务器后的操作
     */
    private void afterLoginServer(int result) {
        LogUtils.INSTANCE.d(TAG, "Login result is " + result);

        // Any non-zero login result stops the flow here.
        if (result != 0) {
            hideMainDialog();
            return;
        }

        // Without video no file list is requested; go2ServerPlayback is called with an empty array
        // and opens playback only if GPS data exists.
        if (!mCarInfoEntity.isExistVideo()) {
            go2ServerPlayback(new VideoFileInfo[0]);
            hideMainDialog();
            return;
        }

        String serialNumber = mCarInfoEntity.getId();
        // Keeps the first 8 characters of the start time and appends what getSecond2Timestamp
        // gives for 0 seconds, so the query starts from the time built that way rather than the
        // exact start.
        String startTemp = mCarInfoEntity.getStartTime()
                .substring(0, 8)
                + DateUtils.getInstance().getSecond2Timestamp(0.0f, "");
        String endTemp = mCarInfoEntity.getEndTime();

        if (ServerVersionUtil.INSTANCE.isCb3Server()) {
            String startTime = DateUtils.getInstance()
                    .formatDateTime(startTemp);
            String stopTime = DateUtils.getInstance()
                    .formatDateTime(endTemp);
            mBackViewModel.getRecordVideoFileFromCb3(mCarInfoEntity.getVehicleId(),
                    startTime, stopTime, "server");
        }else{
            StringBuilder channels = new StringBuilder();
            // Channels are sent 1-based and comma-separated, skipping disabled ones; for example,
            // with 4 channels and channel index 1 disabled this builds "1,3,4,".
            for (int index = 0; index < mChannelCount; index++) {
                if (isDisable(index)) {
                    continue;
                }
                channels.append(index + 1).append(",");
            }

            // Drops the trailing comma, so "1,3,4," becomes "1,3,4".
            String param = channels.substring(0, channels.length() - 1);

            mBackViewModel.searchFileListFromServer(serialNumber, DateUtils.getInstance()
                    .formatDateTime(startTemp), DateUtils.getInstance().formatDateTime(endTemp), param);
        }

    }

    private void go2ServerPlayback(VideoFileInfo[] files) {
        // An empty list opens playback only when GPS exists, and then marks the entity as having
        // no video so the player shows the track alone.
        if (files.length == 0) {
            if (!isHasGps) {
                return;
            } else {
                mCarInfoEntity.setExistVideo(false);
            }
        }

        Bundle bundle = new Bundle();

        mCarInfoEntity.setRemoteFileInfos(files);
        mCarInfoEntity.setPlayBackItem(1);

        // The timestamp map is saved from the same array that was stored on the entity.
        saveTimestampMap(files);

        // Throws NullPointerException right away if the fragment has no host activity, before any
        // launch is tried.
        Objects.requireNonNull(baseActivity);
        bundle.putSerializable("ConnectedCarInfoEntity", mCarInfoEntity);

        startActivity(RealPlaybackActivity.class, bundle, false);
    }


    /**
     * EventBus delivers this on the main thread; it switches the fragment to the vehicle carried
     * in the event and refills the calendar for the month already shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void searchMonthFromServer(MsgEvent.SearchMonthByServer serverAvailable) {
        mCarInfoEntity = serverAvailable.getCarInfoEntity();
        initDeviceParameter();
        setDeviceName();
        fillCalendar(mCurrentYear, mCurrentMonth, true, false);
    }

}
