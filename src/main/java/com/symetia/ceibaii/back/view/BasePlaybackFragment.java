/*
 * Drives a playback selection screen with three parts: a month calendar that marks days with
 * normal video, alarm video and GPS data; a paged grid of video channel checkboxes; and GPS and
 * all-channel toggles. onCreate copies the vehicle's id, channel count and visible-channel bitmask
 * from the arguments. The GPS-day LiveData result flows through afterSearchGpsDay into
 * getMonthDatas, which merges mMonthDatas and mGpsJsonArray into day maps for the calendar and
 * rebuilds the channel pages. Channel choices are bitmasks where bit n-1 stands for channel n.
 * playOperation writes the chosen day and bits into the vehicle entity, whose start time and
 * selected bits the JSON file parsers later read back.
 */
package com.symetia.ceibaii.back.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.symetia.calendar.listener.OnItemClickListener;
import com.symetia.calendar.listener.OnSlideListener;
import com.symetia.calendar.view.CalendarView;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.adapter.CommonAdapter;
import com.symetia.ceibaii.adapter.ViewHolder;
import com.symetia.ceibaii.back.entity.BackVideoFile;
import com.symetia.ceibaii.back.viewmodel.BackViewModel;
import com.symetia.ceibaii.base.BaseFragment;
import com.symetia.ceibaii.biz.IPlaybackVideoBiz;
import com.symetia.ceibaii.biz.PlaybackVideoImpl;
import com.symetia.ceibaii.entity.ChannelInfo;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.HttpMsg;
import com.symetia.ceibaii.entity.MonthData;
import com.symetia.ceibaii.entity.VideoFileInfo;
import com.symetia.ceibaii.map.utils.MapTabUtils;
import com.symetia.ceibaii.tab.utils.ServerVersionUtil;
import com.symetia.ceibaii.utils.LanguageUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.version.VersionManager;
import com.symetia.ceibaii.view.ChannelGridView;
import com.symetia.ceibaii.view.DateDialogFragment;
import com.symetia.rmmapdemo.utils.DateUtils;
import com.symetia.rmmapdemo.utils.StringUtil;
import com.symetia.rmseekbar.Timestamp;
import com.symetia.rmseekbar.VideoTimeRangeManager;

import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the calendar's item-click and slide listener and as the change listener of
 * both checkboxes, so all these callbacks mutate the same selection fields below.
 */
public class BasePlaybackFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, OnItemClickListener, OnSlideListener {

    private static final String TAG = BasePlaybackFragment.class.getSimpleName();
    /**
     * Size of one channel page: initChannelsInfo starts a new page once a page list holds this
     * many, and updateSingleChannel uses it to turn an adapter position into an index within the
     * shown page.
     */
    protected static final int CHANNELS_PER_PAGE = 8;

    @BindView(R.id.btn_playback_current_date)
    public Button mDateButton;
    @BindView(R.id.calendar_view)
    public CalendarView mCalendarGridView;
    @BindView(R.id.gridview_playback_channel)
    public ChannelGridView mChannelGridView;
    @BindView(R.id.tv_playback_device_name)
    public TextView mDeviceNameText;
    @BindView(R.id.cb_all_channel)
    public CheckBox mAllCheckBox;
    @BindView(R.id.cb_gps)
    public CheckBox mGpsCheckBox;
    @BindView(R.id.rg_channel)
    public RadioGroup mChannelGroup;
    @BindView(R.id.btn_palyback_video)
    public Button mPlayButton;

    /**
     * 当前设备ID
     **/
    protected String mDeviceId = "";
    /**
     * 设备名称
     */
    protected String mDeviceName = "";
    /**
     * 可以查看的视频通道数量
     **/
    protected int mChannelCount = 4;
    /**
     * 当前通道页数
     **/
    private int mCurrentPage = 0;
    /**
     * 已选择通道号
     **/
    protected long mSelectedChannel = 0;

    /**
     * 当前日期，格式为yyyy-M-d
     */
    protected String mCurrentDate;
    /**
     * 当前年份
     **/
    protected int mCurrentYear;
    /**
     * 当前月份
     **/
    protected int mCurrentMonth;
    /**
     * 当前天数
     **/
    protected int mCurrentDay;
    /**
     * 当前已选的年份
     **/
    protected int mCurrentSelectedYear;
    /**
     * 当前已选月份
     **/
    protected int mCurrentSelectedMonth;
    /**
     * 当前已选天数
     **/
    protected int mCurrentSelectedDay;
    /**
     * gps显示
     **/
    protected boolean isHasGps = true;
    /**
     * 是否选择了视频
     **/
    protected boolean isSelectVideo = true;
    /**
     * 当前日历是否存在视频
     **/
    protected boolean isHasVideo = true;

    /**
     * MonthData对象集合
     **/
    protected MonthData[] mMonthDatas;
    /**
     * 车辆通道对象适配器
     **/
    protected CommonAdapter<ChannelInfo> mChannelInfoAdapter;
    /**
     * 可回放的通道位
     **/
    protected long mVisibleChannels;
    /**
     * List the adapter shows; updateChannelsInfo replaces it with the page list object from
     * mChannelsMap, so edits to it also change the stored page.
     */
    protected List<ChannelInfo> mChannelInfosList;

    /**
     * Date strings of the month that have GPS data, taken from the data array of the GPS-day
     * reply; addGpsCalendarMap reads the third dash-separated part of each as the day.
     */
    protected JSONArray mGpsJsonArray;

    protected final IPlaybackVideoBiz mPlaybackVideoBiz = PlaybackVideoImpl.getInstance();
    /**
     * 当前视图选择车辆信息
     **/
    protected ConnectedCarInfoEntity mCarInfoEntity;
    /**
     * Index of the page being filled while initChannelsInfo builds mChannelsMap; separate from
     * mCurrentPage, which tracks the page on screen.
     */
    private int channelPage;
    /**
     * 多通道集合，通道分页
     **/
    protected Map<Integer, List<ChannelInfo>> mChannelsMap;
    /**
     * Count of finished month queries; afterSearchGpsDay increments it on every outcome and
     * getMonthDatas sets it back to 0.
     */
    protected int mCompletedTask;
    /**
     * Day maps rebuilt by getMonthDatas, mapping a day number to true for days with normal video,
     * alarm video and GPS data respectively; they are cleared and refilled in place, then handed
     * to the calendar view.
     */
    private final Map<Integer, Boolean> videoRecordMap = new ConcurrentHashMap<>();
    private final Map<Integer, Boolean> videoAlarmRecordMap = new ConcurrentHashMap<>();
    private final Map<Integer, Boolean> gpsMarkerMap = new ConcurrentHashMap<>();
    /**
     * Working collections for json2VideoFiles, cleared at the start of each call; fileIdList is
     * passed to the vehicle entity at the end.
     */
    private final Gson gson = new Gson();
    private final List<VideoFileInfo> videoFileInfos = new ArrayList<>();
    private final List<String> fileIdList = new CopyOnWriteArrayList<>();
    private final Set<Integer> channelSet = new HashSet<>();
    protected Map<String, String> mLicenseMap;
    /**
     * Disposed in onDestroy when set.
     */
    protected Disposable mDisposable;
    /**
     * Created in initBackViewModel from doBusiness; searchGpsByDay uses it directly, so that call
     * must come later.
     */
    protected BackViewModel mBackViewModel;

    /**
     * Splits today's date, formatted as year-month-day without zero padding, into mCurrentYear,
     * mCurrentMonth and mCurrentDay; a value of the form Y-3-7 gives month 3 and day 7.
     */
    public BasePlaybackFragment() {
        mChannelInfosList = new ArrayList<>();
        mChannelsMap = new ConcurrentHashMap<>();
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-M-d", Locale.getDefault());
        mCurrentDate = df.format(date);
        String[] split = mCurrentDate.split("-");
        if (split.length > 0) {
            mCurrentYear = Integer.parseInt(split[0]);
        }
        if (split.length > 1) {
            this.mCurrentMonth = Integer.parseInt(split[1]);
        }
        if (split.length > 2) {
            this.mCurrentDay = Integer.parseInt(split[2]);
        }
    }

    /**
     * Without arguments, the device fields keep their defaults (empty id, four channels, no
     * visible bits) and mCarInfoEntity stays null, which isShowSelectTip and updateSingleChannel
     * report with a toast. The selected date starts at today.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mCarInfoEntity = (ConnectedCarInfoEntity) arguments.getSerializable("ConnectedCarInfoEntity");
            initDeviceParameter();
        }
        setSelectedDate(mCurrentYear, mCurrentMonth, mCurrentDay);
        mLicenseMap = MapTabUtils.Companion.get().getCarLicenseMap();
    }

    /**
     * Passes localized weekday labels to the calendar, Sunday first.
     */
    private void initCalendar() {
        String[] weeks = {
                getString(R.string.back_calendar_sunday),
                getString(R.string.back_calendar_monday),
                getString(R.string.back_calendar_tuesday),
                getString(R.string.back_calendar_wednesday),
                getString(R.string.back_calendar_thursday),
                getString(R.string.back_calendar_friday),
                getString(R.string.back_calendar_saturday)
        };
        mCalendarGridView.setWeekArr(weeks);
    }

    /**
     * Shows the current month's header and a four-channel placeholder grid; initChannelGridView
     * calls mChannelInfoAdapter, so setChannelInfoAdapter must have run before this.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fillCalendar(mCurrentYear, mCurrentMonth, isSelectVideo, isHasVideo);
        initChannelGridView();
    }

    /**
     * The observer is bound to the fragment's lifecycle, so GPS-day results are delivered on the
     * main thread only while the fragment is active, and they stop once it is destroyed.
     */
    private void initBackViewModel() {
        mBackViewModel = ViewModelProviders.of(this).get(BackViewModel.class);
        mBackViewModel.mSearchGpsDayLiveData.observe(this, httpMsg -> afterSearchGpsDay(httpMsg));
    }

    /**
     * Copies the device fields that initChannelsInfo and the bit checks read; mVisibleChannels
     * holds bit n-1 for each channel n that can be played back.
     */
    protected void initDeviceParameter() {
        mDeviceId = mCarInfoEntity.getId();
        mChannelCount = mCarInfoEntity.getChannelCount();
        mVisibleChannels = mCarInfoEntity.getVisibleChannels();
        mDeviceName = mCarInfoEntity.getName();
    }

    protected void setSelectedDate(int currentSelectedYear, int currentSelectedMonth, int currentSelectedDay) {
        mCurrentSelectedYear = currentSelectedYear;
        mCurrentSelectedMonth = currentSelectedMonth;
        mCurrentSelectedDay = currentSelectedDay;
    }

    /**
     * Placeholder shown before any data arrives: channels 1 to 4, unchecked and disabled, whatever
     * mChannelCount is.
     */
    private void initChannelGridView() {
        mChannelInfosList.clear();
        for (int i = 1; i <= 4; i++) {
            ChannelInfo channelInfo = new ChannelInfo();
            channelInfo.setChannel(i);
            channelInfo.setChecked(false);
            channelInfo.setEnable(false);
            mChannelInfosList.add(channelInfo);
        }
        if (mChannelInfosList != null) {
            mChannelInfoAdapter.setDatas(mChannelInfosList);
        }
        mChannelInfoAdapter.notifyDataSetChanged();

    }

    /**
     * Both flags are ignored here; only the header, the selected date and the calendar listeners
     * are refreshed.
     */
    protected void fillCalendar(int currentYear, int currentMonth, boolean isSelectVideo, boolean isHasVideo) {
        upDateView(currentYear, currentMonth);
    }

    /**
     * Order matters: initChannelsInfo rebuilds the pages and resets mCurrentPage to 0,
     * updateChannelsInfo points mChannelInfosList at page 0, and setChannelInfo applies checked
     * and enabled flags to every page before the adapter refresh.
     */
    protected void updateChannelStatus(boolean isSelectVideo, boolean isHasVideo) {
        initChannelsInfo();
        updateChannelsInfo(mCurrentPage);
        setChannelInfo(isSelectVideo, isHasVideo);
        if (mChannelInfosList != null) {
            mChannelInfoAdapter.setDatas(mChannelInfosList);
        }
        mChannelInfoAdapter.notifyDataSetChanged();
    }


    /**
     * 滑动跳转月份
     *
     * @param offset
     */
    protected void jumpDate2RefreshView(int offset) {
        // Normalizes the month into 1 to 12 and carries whole years. Month 12 with offset 1 gives
        // 13, so the year grows by 1 and the month becomes 1; 24 gives year plus 1 with month 12.
        // Month 1 with offset -1 gives 0, which takes the else branch: year minus 1, month 12.
        int month = mCurrentSelectedMonth + offset;
        int year;
        if (month > 0) {
            if (month % 12 == 0) {
                year = mCurrentSelectedYear + month / 12 - 1;
                month = 12;
            } else {
                year = mCurrentSelectedYear + month / 12;
                month = month % 12;
            }
        } else {
            year = mCurrentSelectedYear - 1 + (month / 12);
            month = 12 + month % 12;
        }
        upDateView(year, month);
    }

    /**
     * Keeps the previously selected day number under the new year and month and rebinds the
     * calendar listeners; addTextToTopTextView then overwrites the plain year-month header with
     * the language-dependent order.
     */
    protected void upDateView(int year, int month) {
        mDateButton.setText(String.format("%s-%s", year, month));
        // 设置选中的日期
        setSelectedDate(year, month, mCurrentSelectedDay);
        // Cleared so getMonthDatas does not mark the new month with the previous month's days
        // before new data is parsed.
        mMonthDatas = null;

        addGridView();
        addTextToTopTextView(mDateButton, year, month);
    }

    /**
     * 日历添加滑动和点击监听
     */
    protected void addGridView() {
        mCalendarGridView.setOnSlideListener(this);
        mCalendarGridView.setOnItemClickListener(this);
    }

    /**
     * 初始化通道信息适配器
     */
    protected void setChannelInfoAdapter() {
        // Must run before any method that calls setDatas or notifyDataSetChanged on
        // mChannelInfoAdapter.
        mChannelInfoAdapter = new ChannelInfoAdapter<>(baseActivity.getApplicationContext(), mChannelInfosList);
        mChannelGridView.setAdapter(mChannelInfoAdapter);
    }

    /**
     * 将当前日期放到顶部
     */
    protected void addTextToTopTextView(TextView topText, int year, int month) {
        // Skipped when the fragment is not attached, since baseActivity is needed for the language
        // check; when LanguageUtils reports Chinese the text is year-month, otherwise month-year.
        if (topText != null && isAdded()) {
            StringBuffer textDate = new StringBuffer();
            if (LanguageUtils.isChinese(baseActivity)) {
                textDate.append(year).append("-").append(month);
            } else {
                textDate.append(month).append("-").append(year);
            }
            topText.setText(textDate);
            topText.setTextColor(Color.WHITE);
            topText.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_playback_back;
    }

    protected void setDeviceName() {
        if (StringUtil.INSTANCE.isNotEmpty(mDeviceName)) {
            mDeviceNameText.setText(mDeviceName);
        }
    }


    /**
     * 显示指定页的通道数据
     *
     * @param page
     */
    protected void updateChannelsInfo(int page) {
        // Uses the stored page list itself, so later toggles edit the page in mChannelsMap; a
        // missing page leaves mChannelInfosList null and returns before the adapter and indicators
        // are touched.
        mChannelInfosList = mChannelsMap.get(page);
        if (mChannelInfosList == null) {
            return;
        }
        // Sorting relies on ChannelInfo's natural ordering.
        Collections.sort(mChannelInfosList);
        mChannelInfoAdapter.setDatas(mChannelInfosList);
        mChannelInfoAdapter.notifyDataSetChanged();
        // Re-registered on every page change. A left swipe moves to the next page and a right
        // swipe to the previous one, each stopping at the ends; then this method runs again for
        // the new page.
        mChannelGridView.setOnSlideListener(isLeftSlide -> {
            if (isLeftSlide) {
                // 进入该方法，说明页面向右滑动
                if (mChannelsMap.isEmpty() || mCurrentPage == mChannelsMap.size() - 1) {
                    return;
                }
                mChannelGridView.setAnimation(AnimationUtils.loadAnimation(baseActivity, R.anim.push_right_in));
                mCurrentPage++;
            } else {
                // 进入该方法，说明页面向左滑动
                if (mChannelsMap.isEmpty() || mCurrentPage == 0) {
                    return;
                }
                mChannelGridView.setAnimation(AnimationUtils.loadAnimation(baseActivity, R.anim.push_left_in));
                mCurrentPage--;
            }
            // 更新页面
            updateChannelsInfo(mCurrentPage);
        });
        ((RadioButton) mChannelGroup.getChildAt(page)).setChecked(true);
    }

    /**
     * 进行通道复选框的选择
     */
    protected void updateSingleChannel(final int position, final ChannelInfo channelInfo) {
        // Without a vehicle only the placeholder grid exists, so only the tip is shown.
        if (mCarInfoEntity == null) {
            showToast(getString(R.string.back_tip_choose_carlicense));
            return;
        }

        // The modulo keeps the index below eight; for example, 9 would map to 1. The flipped item
        // is written back under mCurrentPage before the bitmask is recomputed.
        mChannelInfosList.get(position % CHANNELS_PER_PAGE).setChecked(!channelInfo.isChecked());
        mChannelsMap.put(mCurrentPage, mChannelInfosList);
        mChannelInfoAdapter.setDatas(mChannelInfosList);
        mChannelInfoAdapter.notifyDataSetChanged();
        // Recomputes mSelectedChannel and the all-channel box from every page; isSelectVideo then
        // records whether any channel is still checked.
        setAllChannelCheck();
        isSelectVideo = isSelectVideo();
    }

    /**
     * 选择部分通道的视频，设置全选框为未选状态
     */
    private void setAllChannelCheck() {
        // 初始化全选状态为选中
        boolean isAllSelect = true;
        // 置初始选中通道值为0
        mSelectedChannel = 0;
        // 遍历以页码为键、通道集合为值的Map
        for (Integer page : mChannelsMap.keySet()) {
            List<ChannelInfo> ChannelInfos = mChannelsMap.get(page);
            if (ChannelInfos == null) {
                continue;
            }

            // 遍历当前页的通道
            for (int i = 0; i < ChannelInfos.size(); i++) {
                ChannelInfo channelInfo = ChannelInfos.get(i);
                // Channel numbers are 1-based, so channel n maps to bit n-1: a checked channel 3
                // whose bit 2 is set in mVisibleChannels adds 4. A checked channel without its
                // visible bit adds nothing, and any unchecked channel clears the all-select
                // result.
                int channel = channelInfo.getChannel() - 1;
                if (channelInfo.isChecked()) {
                    if (((1L << channel) & mVisibleChannels) != 0) {
                        mSelectedChannel += (1L << channel);
                        isHasVideo = true;
                    }
                } else {
                    isAllSelect = false;
                }
            }
        }
        // This is a programmatic change, which onCheckedChanged ignores through its isPressed
        // check.
        mAllCheckBox.setChecked(isAllSelect);
    }


    /**
     * 查找所有通道中是否还有一个是选中状态
     */
    private boolean isSelectVideo() {
        // Returns on the first checked channel across all pages; missing or empty pages are
        // skipped, so an empty map gives false.
        for (Integer page : mChannelsMap.keySet()) {
            List<ChannelInfo> ChannelInfos = mChannelsMap.get(page);
            if (ChannelInfos == null || ChannelInfos.isEmpty()) {
                continue;
            }
            for (int i = 0; i < ChannelInfos.size(); i++) {
                ChannelInfo channelInfo = ChannelInfos.get(i);
                if (channelInfo.isChecked()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 初始化通道信息
     */
    protected void initChannelsInfo() {
        channelPage = 0;
        mChannelInfosList = new ArrayList<>();
        mChannelsMap.clear();
        // 每次当时用来控制当前选择的页码
        mCurrentPage = 0;

        // Only channels whose bit is set in mVisibleChannels are added, up to eight per page. With
        // 4 channels and mask 0b1011, channels 1, 2 and 4 land on page 0. With 10 channels all
        // visible, channels 1 to 8 fill page 0, channel 9 starts page 1, and channel 10 joins it.
        for (int i = 0; i < mChannelCount; i++) {
            boolean videoStatus = ((mVisibleChannels >> i) & 1L) != 0;
            ChannelInfo channelInfo = new ChannelInfo();
            channelInfo.setChannel(i + 1);
            channelInfo.setEnable(videoStatus);
            // 由于是第一个进入，设置所有复选框状态一致
            channelInfo.setChecked(videoStatus);
            // The last channel is handled only here. It is added if checked, the open page is
            // stored even when empty, and the loop ends so the channel is not added twice; any
            // positive mChannelCount therefore yields at least one page.
            if (addLastChannel(channelInfo)) {
                break;
            }
            if (videoStatus) {
                addOtherChannel(channelInfo);
            }
        }
        // One indicator button is added per page. addRadioButton adds views without removing
        // earlier ones, so the old buttons are cleared first.
        mChannelGroup.removeAllViews();
        // With mChannelCount of 0 the loop never runs and no page exists, so no indicator is
        // added.
        if (mChannelsMap.isEmpty()) {
            return;
        }
        addRadioButton(mChannelsMap.size());
    }

    /**
     * Closes the current page when it already holds CHANNELS_PER_PAGE entries, so the ninth
     * channel starts a new list under the next page index.
     */
    private void addOtherChannel(ChannelInfo channelInfo) {
        if (mChannelInfosList.size() >= CHANNELS_PER_PAGE) {
            mChannelsMap.put(channelPage, mChannelInfosList);
            ++channelPage;
            mChannelInfosList = new ArrayList<>();
        }

        mChannelInfosList.add(channelInfo);
    }

    /**
     * Returns true only for the channel whose number equals mChannelCount.
     */
    private boolean addLastChannel(ChannelInfo channelInfo) {
        if (channelInfo.getChannel() == mChannelCount) {
            if (channelInfo.isChecked()) {
                addOtherChannel(channelInfo);
            }
            mChannelsMap.put(channelPage, mChannelInfosList);
            return true;
        }
        return false;
    }

    /**
     * Adds one indicator per page. The density is truncated to an int, so on a 2.75 density screen
     * each button is 30 by 30 pixels.
     */
    protected void addRadioButton(int page) {
        for (int i = 0; i < page; i++) {
            RadioButton button = new RadioButton(getActivity());
            button.setBackgroundResource(R.drawable.btn_channel_selector);
            button.setButtonDrawable(ContextCompat.getDrawable(baseActivity.getApplicationContext(), R.color.transparent));
            int density = (int) getResources().getDisplayMetrics().density;
            mChannelGroup.addView(button, 15 * density, 15 * density);
        }
    }

    /**
     * 无选择车辆
     */
    protected boolean isShowSelectTip() {
        // Returns true and shows a tip when no vehicle is set or its id is empty.
        if (mCarInfoEntity == null || StringUtil.INSTANCE.isEmpty(mCarInfoEntity.getId())) {
            showToast(getString(R.string.back_tip_choose_carlicense));
            return true;
        } else {
            return false;
        }
    }

    /**
     * 无选择视频且无gps
     */
    protected boolean isNoneVideoOrGps() {
        // True when no channel bit is selected and GPS is off, meaning there is nothing to play.
        if (0 >= mSelectedChannel && !isHasGps) {
            showToast(getString(R.string.back_tip_choose_videoGps));
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置播放参数
     */
    protected void playOperation() {
        // Needs a non-null mCarInfoEntity. The visible-channel bits are overwritten with the
        // selected ones, so afterwards the entity reports only the chosen channels, and isDisable
        // filters files by them.
        mCarInfoEntity.setName(mDeviceName);
        mCarInfoEntity.setSelectedChannelBits(mSelectedChannel);
        mCarInfoEntity.setVisibleChannels(mSelectedChannel);
        // The start and end times span the whole selected day, from 000000 to 235959;
        // json2VideoFiles and jsonObj2RemoteFiles later take the first eight characters of the
        // start time as the date prefix.
        String startTime = DateUtils.getInstance().getPlayTime(mCurrentSelectedYear, mCurrentSelectedMonth, mCurrentSelectedDay, "000000");
        mCarInfoEntity.setStartTime(startTime);
        String endTime = DateUtils.getInstance().getPlayTime(mCurrentSelectedYear, mCurrentSelectedMonth, mCurrentSelectedDay, "235959");
        mCarInfoEntity.setEndTime(endTime);
        LogUtils.INSTANCE.d(TAG, mCarInfoEntity.toString());
        mCarInfoEntity.setExistGps(isHasGps);
        // Video counts as present only if the day has video and at least one channel is still
        // selected.
        mCarInfoEntity.setExistVideo(isHasVideo && isSelectVideo);
    }

    /**
     * 进行通道复选框的选择
     */
    protected void setChannelInfo(final boolean isSelectVideo, final boolean isHasVideo) {
        // Selecting sets mSelectedChannel to every visible channel and deselecting sets it to 0. A
        // channel is enabled only if the day has video and its own visible bit is set: with mask
        // 0b101, channel 2 tests (5 >> 1) & 1 = 0 and is disabled.
        Set<Integer> integers = mChannelsMap.keySet();
        mSelectedChannel = isSelectVideo ? mVisibleChannels : 0;
        for (Integer page : integers) {
            List<ChannelInfo> ChannelInfos = mChannelsMap.get(page);
            if (ChannelInfos == null) {
                continue;
            }
            for (ChannelInfo channelInfo : ChannelInfos) {
                // 判断没有视频的通道复选框不可选
                channelInfo.setChecked(isSelectVideo);
                long existChn = mVisibleChannels;
                int chn = channelInfo.getChannel();
                boolean channelStatus = ((existChn >> (chn - 1)) & 1L) != 0;
                channelInfo.setEnable(isHasVideo && channelStatus);
                mChannelsMap.put(page, ChannelInfos);
            }
        }
    }

    /**
     * 组装gps和视频的日历覆盖数据并更新
     */
    protected void getMonthDatas() {
        // Rebuilds the three day maps from scratch so days from an earlier month or query do not
        // linger.
        mCompletedTask = 0;
        videoRecordMap.clear();
        videoAlarmRecordMap.clear();
        gpsMarkerMap.clear();
        addVideoCalendarMap();
        addGpsCalendarMap();

        updateRecordData(videoRecordMap, videoAlarmRecordMap, gpsMarkerMap);
    }

    private void addGpsCalendarMap() {
        if (mGpsJsonArray == null) {
            return;
        }
        // A JSONException on one entry is logged and the remaining entries are still read; entries
        // with fewer than three dash parts are skipped.
        for (int i = 0; i < mGpsJsonArray.length(); i++) {
            try {
                String gpsTime = mGpsJsonArray.getString(i);
                String[] split = gpsTime.split("-");
                if (split.length > 2) {
                    int gpsDay = Integer.parseInt(split[2]);
                    gpsMarkerMap.put(gpsDay, true);
                }
            } catch (JSONException e) {
                LogUtils.INSTANCE.e(TAG, "getMonthDatas " + e.getMessage());
            }
        }
    }


    private void addVideoCalendarMap() {
        if (mMonthDatas == null) {
            return;
        }
        for (MonthData monthData : mMonthDatas) {
            if (monthData != null) {
                // Bit 1 of property marks an alarm day. jsonArray2MonthDatas stores 2 for alarms,
                // and (2 >> 1) & 1 = 1, while the normal value 1 gives 0. Null slots left by
                // skipped entries are ignored.
                if (((monthData.property >> 1) & 1) != 0) {
                    videoAlarmRecordMap.put(monthData.day, true);
                } else {
                    videoRecordMap.put(monthData.day, true);
                }
            }
        }
    }

    /**
     * postInvalidate redraws the calendar with the new maps, the selected day is applied again,
     * and then the channel pages are rebuilt from the current flags.
     */
    protected void updateRecordData(Map<Integer, Boolean> videoRecordMap, Map<Integer, Boolean> videoAlarmRecordMap, Map<Integer, Boolean> gpsRecordsMap) {
        mCalendarGridView.setVideoNormalRecordMap(videoRecordMap);
        mCalendarGridView.setVideoAlarmRecordMap(videoAlarmRecordMap);
        mCalendarGridView.setGpsMarkerMap(gpsRecordsMap);
        mCalendarGridView.postInvalidate();
        mCalendarGridView.setOnClickData(mCurrentSelectedDay);
        updateChannelStatus(isSelectVideo, isHasVideo);
    }


    /**
     * 根据车辆id和当前时间查询gps日历
     */
    protected void searchGpsByDay() {
        // The query month is mCurrentYear and mCurrentMonth, set to today in the constructor; the
        // reply reaches afterSearchGpsDay through the LiveData observer.
        mBackViewModel.searchGpsDay(mDeviceId, mCurrentYear, mCurrentMonth);
    }

    @Override
    public void doBusiness() {
        registerEventBus();
        initBackViewModel();
    }

    @Override
    public void initViews() {
        if (StringUtil.INSTANCE.isNotEmpty(mDeviceName)) {
            setDeviceName();
            if (mCarInfoEntity != null) {
                mCarInfoEntity.setName(mDeviceName);
            }
        }
        // 拦截移动事件，禁止网格自身滚动
        mChannelGridView.setOnTouchListener((v, event) -> MotionEvent.ACTION_MOVE == event.getAction());
        mAllCheckBox.setOnCheckedChangeListener(this);
        mGpsCheckBox.setOnCheckedChangeListener(this);
        initCalendar();

        View lay_back_gps = mBaseView.findViewById(R.id.lay_back_gps);
        // INVISIBLE keeps the GPS row's space in the layout when the tab hides it.
        lay_back_gps.setVisibility(VersionManager.INSTANCE.getTab().showPlaybackGps() ? View.VISIBLE : View.INVISIBLE);
        // Creates the adapter that initChannelGridView and every later refresh use.
        setChannelInfoAdapter();
    }

    /**
     * Clearing mCarInfoEntity makes later isShowSelectTip calls report no vehicle.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mCarInfoEntity = null;
        hideMainDialog();
        unRegisterEventBus();
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    /**
     * Opens the dialog at the selected year and month. On a choice, the calendar jumps there using
     * today's day number, and upDateView refreshes the header and selection.
     */
    @OnClick(R.id.btn_playback_current_date)
    public void selectDateClick(View v) {
        DateDialogFragment fragment = DateDialogFragment.getInstance(mCurrentSelectedYear, mCurrentSelectedMonth);
        fragment.setOnDateRefresh((refreshYear, refreshMonth) -> {
            mCalendarGridView.jumpDate(refreshYear, refreshMonth, mCurrentDay);
            upDateView(refreshYear, refreshMonth);
        });
        fragment.show(baseActivity.getSupportFragmentManager(), "DateDialogFragment");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ignores changes not made by a press, such as the setChecked calls in onClickData and
        // setAllChannelCheck, so only user taps alter the selection.
        if (!buttonView.isPressed()) {
            return;
        }
        switch (buttonView.getId()) {
            case R.id.cb_all_channel:
                // Applies the all-channel state to every page, then sets the bitmask to all
                // visible channels or to none.
                isSelectVideo = mAllCheckBox.isChecked();
                setChannelInfo(isSelectVideo, isHasVideo);
                mChannelInfoAdapter.setDatas(mChannelInfosList);
                mChannelInfoAdapter.notifyDataSetChanged();
                mSelectedChannel = isSelectVideo ? (int) mVisibleChannels : 0;
                break;
            case R.id.cb_gps:
                // Only the flag changes here; playOperation and isNoneVideoOrGps read it later.
                isHasGps = mGpsCheckBox.isChecked();
                LogUtils.INSTANCE.d(TAG, "mGpsCheckBox isChecked is  " + isHasGps);
                break;
            default:
                LogUtils.INSTANCE.d(TAG, "default ");
                break;
        }
    }

    /**
     * Called by the calendar with whether the chosen day has video and GPS. Each checkbox is
     * checked and enabled only when its data exists and shows a disabled background otherwise; the
     * channel grid is reset to all checked or all unchecked to match.
     */
    @Override
    public void onClickData(boolean isHasVideo, boolean isHasGps) {
        LogUtils.INSTANCE.d(TAG, "isHasVideo is " + isHasVideo);
        mGpsCheckBox.setChecked(isHasGps);
        mGpsCheckBox.setEnabled(isHasGps);
        mGpsCheckBox.setBackgroundResource(isHasGps ? R.drawable.checkbox_channel_bg_selector : R.drawable.bottom_chanell_disable);
        mAllCheckBox.setChecked(isHasVideo);
        mAllCheckBox.setEnabled(isHasVideo);
        mAllCheckBox.setBackgroundResource(isHasVideo ? R.drawable.checkbox_channel_bg_selector : R.drawable.bottom_chanell_disable);
        mChannelGridView.setEnabled(isHasVideo);
        setChannelInfo(mAllCheckBox.isChecked(), isHasVideo);
        mChannelInfoAdapter.setDatas(mChannelInfosList);
        mChannelInfoAdapter.notifyDataSetChanged();
        // The fields are updated after the widgets. A day with video keeps mSelectedChannel as
        // setChannelInfo left it, and a day without video clears it.
        BasePlaybackFragment.this.isHasGps = isHasGps;
        BasePlaybackFragment.this.isHasVideo = isHasVideo;
        BasePlaybackFragment.this.isSelectVideo = isHasVideo;
        mSelectedChannel = isHasVideo ? mSelectedChannel : 0;
    }

    @Override
    public void OnItemClick(int day, boolean isLongClick) {
        // The date string is only logged; the selection takes the calendar's year and month plus
        // the clicked day.
        String date = mCalendarGridView.getYearAndMonthAndDay();
        setSelectedDate(mCalendarGridView.getYear(), mCalendarGridView.getMonth(), day);
        LogUtils.INSTANCE.d(TAG, "OnItemClick day is " + day + ",mCurrentSelectedDay = " + mCurrentSelectedDay + ", getDay = " + date);
        mCalendarGridView.setOnClickData(day);
    }

    /**
     * A what of 0 marks a successful reply whose message is JSON with an optional data array.
     * Every path (a missing array, a parse error or a failed request) still calls getMonthDatas,
     * so the calendar and channels refresh; the loading dialog is hidden first.
     */
    private void afterSearchGpsDay(HttpMsg httpMsg) {
        String msg = httpMsg.getMsg();
        hideMainDialog();
        if (httpMsg.getWhat() == 0) {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                if (!jsonObject.has("data")) {
                    mCompletedTask++;
                    getMonthDatas();
                    return;
                }
                mGpsJsonArray = jsonObject.getJSONArray("data");
                mCompletedTask++;
                LogUtils.INSTANCE.d(TAG, "mCompletedTask is " + mCompletedTask + " in onSuccess");
                getMonthDatas();
            } catch (JSONException e) {
                LogUtils.INSTANCE.e(TAG, "afterSearchGpsDay " + e.getMessage());
                mCompletedTask++;
                getMonthDatas();
            }
        } else {
            LogUtils.INSTANCE.d(TAG, msg);
            mCompletedTask++;
            getMonthDatas();
        }
    }

    @Override
    public void OnLongPressClick(Date date) {
        LogUtils.INSTANCE.d(TAG, "OnLongPressClick date is " + date);
    }

    @Override
    public void onLeftSlideListener() {
        mCalendarGridView.clickRightMonth();
        mCalendarGridView.setAnimation(AnimationUtils.loadAnimation(baseActivity, R.anim.push_right_in));
        showMainDialog();
        jumpDate2RefreshView(1);
    }

    @Override
    public void onRigthSlideListener() {
        mCalendarGridView.clickLeftMonth();
        mCalendarGridView.setAnimation(AnimationUtils.loadAnimation(baseActivity, R.anim.push_left_in));
        showMainDialog();
        jumpDate2RefreshView(-1);
    }

    /**
     * Parses the month's video days from data entries carrying existsDate, alarmFlag and an
     * optional videoFlag. An empty string or empty array clears mMonthDatas and hides the dialog;
     * a parse error does the same after logging.
     */
    protected void jsonArray2MonthDatas(String monthJson) {
        if (StringUtil.INSTANCE.isEmpty(monthJson)) {
            hideMainDialog();
            mMonthDatas = null;
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(monthJson);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            if (jsonArray.length() == 0) {
                hideMainDialog();
                mMonthDatas = null;
                return;
            }
            // Sized to all entries, so each skipped entry leaves a null slot that
            // addVideoCalendarMap ignores.
            mMonthDatas = new MonthData[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                String existsDate = jsonObject1.getString("existsDate");
                String[] split = existsDate.split("-");
                int alarmFlag = jsonObject1.getInt("alarmFlag");
                // A missing or empty videoFlag stays -1 and counts as video; only 0 skips the
                // entry.
                int videoFlag = -1;
                if (jsonObject1.has("videoFlag") && StringUtil.INSTANCE.isNotEmpty(jsonObject1.getString("videoFlag"))) {
                    videoFlag = jsonObject1.getInt("videoFlag");
                }
                if (videoFlag == 0) {
                    continue;
                }
                List<Integer> existDates = isCurrentMonth(split);
                if (existDates.isEmpty()) {
                    continue;
                }
                int year = existDates.get(0);
                int month = existDates.get(1);
                int day = existDates.get(2);

                mMonthDatas[i] = new MonthData();
                mMonthDatas[i].year = year;
                mMonthDatas[i].month = month;
                mMonthDatas[i].day = day;
                // alarmFlag 0 is stored as 1 (normal) and any other value as 2 (alarm).
                mMonthDatas[i].property = alarmFlag == 0 ? 1 : 2;
            }
        } catch (JSONException e) {
            mMonthDatas = null;
            hideMainDialog();
            LogUtils.INSTANCE.e(TAG, "jsonArray2MonthDatas err =  " + e.getLocalizedMessage());
        }
    }


    /**
     * Returns year, month and day parsed from the split date, with missing parts as 0, or an empty
     * list to drop the entry; the month check compares against mCurrentYear and mCurrentMonth,
     * which hold today's values.
     */
    private List<Integer> isCurrentMonth(String[] dateSplit) {
        List<Integer> existDates = new ArrayList<>();
        int year = 0;
        if (dateSplit.length > 0) {
            year = Integer.parseInt(dateSplit[0]);
        }
        int month = 0;
        if (dateSplit.length > 1) {
            month = Integer.parseInt(dateSplit[1]);
        }
        int day = 0;
        if (dateSplit.length > 2) {
            day = Integer.parseInt(dateSplit[2]);
        }
        if (!ServerVersionUtil.INSTANCE.isLater262() || (ServerVersionUtil.INSTANCE.isLater262() && mCurrentYear == year && mCurrentMonth == month)) {
            //旧版本和大于2.6.2并且查询当前年月，才保存数据
            existDates.add(year);
            existDates.add(month);
            existDates.add(day);
        }
        return existDates;
    }

    /**
     * Turns files that have both times into seekbar ranges and records their channels as bits on
     * the entity, skipping null slots and files missing a time. All ranges go under key 0 of a
     * fresh map handed to VideoTimeRangeManager. A null or empty input sets the entity's bits to 0
     * and leaves the manager untouched.
     */
    protected void saveTimestampMap(VideoFileInfo[] videoFiles) {
        Set<Integer> existChannels = new CopyOnWriteArraySet<>();
        Map<Integer, List<Timestamp>> timestampMap = new ConcurrentHashMap<>();
        if (videoFiles == null || videoFiles.length == 0) {
            setCurrentExistRecordChannel(existChannels);
            return;
        }
        List<Timestamp> timestampsList = new ArrayList<>();
        for (VideoFileInfo videoFileInfo : videoFiles) {
            if (videoFileInfo == null) {
                continue;
            }
            if (StringUtil.INSTANCE.isEmpty(videoFileInfo.getStartTime()) || StringUtil.INSTANCE.isEmpty(videoFileInfo.getEndTime())) {
                continue;
            }
            Timestamp timestamp = createTimestamp(videoFileInfo.getStartTime(), videoFileInfo.getEndTime(), videoFileInfo.getFileType());
            timestampsList.add(timestamp);
            existChannels.add(videoFileInfo.getChannel());
        }

        setCurrentExistRecordChannel(existChannels);
        timestampMap.put(0, timestampsList);
        VideoTimeRangeManager.newInstance().set(timestampMap);
    }

    /**
     * Channels here are 0-based, so channel c sets bit c: channels {0, 2} give 1 + 4 = 5, and the
     * set keeps a channel from being added twice. Both visible and selected bits are overwritten,
     * which narrows what isDisable accepts on the next parse.
     */
    protected void setCurrentExistRecordChannel(Set<Integer> existChannels) {
        long bits = 0;
        for (Integer channel : existChannels) {
            bits += 1L << channel;
        }
        // 实际存在录像的通道
        mCarInfoEntity.setVisibleChannels(bits);
        mCarInfoEntity.setSelectedChannelBits(bits);
    }

    /**
     * Converts both time strings through DateUtils into seconds for the range and keeps the file
     * type.
     */
    private Timestamp createTimestamp(String startTime, String endTime, int fileType) {
        Date start = DateUtils.getInstance().formatHms2Date(startTime);
        Date end = DateUtils.getInstance().formatHms2Date(endTime);
        return new Timestamp(DateUtils.getInstance().date2Second(start), DateUtils.getInstance().date2Second(end), fileType);
    }

    /**
     * Expects data as an array of JSON strings, each parsed by Gson into BackVideoFile. The
     * entity's start time must already be set, for example by playOperation, since its first eight
     * characters prefix every time. A missing array returns an empty result without touching the
     * entity; a JSONException keeps the files gathered so far, and their channel bits and file ids
     * still reach the entity.
     */
    protected VideoFileInfo[] json2VideoFiles(String videoJson) {
        videoFileInfos.clear();
        fileIdList.clear();
        channelSet.clear();
        try {
            JSONObject jsonObject = new JSONObject(videoJson);
            if (!jsonObject.has("data")) {
                return new VideoFileInfo[0];
            }
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            String dateStart = mCarInfoEntity.getStartTime().substring(0, 8);
            for (int i = 0; i < jsonArray.length(); i++) {
                String bodyJson = jsonArray.getString(i);
                BackVideoFile backVideoFile = gson.fromJson(bodyJson, BackVideoFile.class);
                foreachFileList(dateStart, backVideoFile);
            }
        } catch (JSONException e) {
            LogUtils.INSTANCE.e(TAG, "json2VideoFiles err = " + e.getLocalizedMessage());
        }
        setCurrentExistRecordChannel(channelSet);
        mCarInfoEntity.setFileIdList(fileIdList);
        return videoFileInfos.toArray(new VideoFileInfo[0]);
    }

    /**
     * Server channel numbers are 1-based and are stored 0-based, with a null number becoming 0.
     * Files on channels outside the selected bits are dropped. Colons are removed from the times
     * before they are appended to the date prefix, so 12:30:05 becomes the prefix followed by
     * 123005. Only non-empty file ids are recorded.
     */
    private void foreachFileList(String dateStart, BackVideoFile backVideoFile) {
        for (BackVideoFile.FileList fileList : backVideoFile.getFileList()) {
            VideoFileInfo videoFileInfo = new VideoFileInfo();
            videoFileInfo.setChannel(backVideoFile.getChannelNo() == null ? 0 : backVideoFile.getChannelNo() - 1);
            if (isDisable(videoFileInfo.getChannel())) {
                // 当前视频通道不可选
                continue;
            }
            videoFileInfo.setStartTime(dateStart + fileList.getBeginTime().replaceAll(":", ""));
            videoFileInfo.setEndTime(dateStart + fileList.getEndTime().replaceAll(":", ""));
            videoFileInfos.add(videoFileInfo);
            // 记录当前页面有视频的通道号
            channelSet.add(videoFileInfo.getChannel());
            if (!StringUtil.INSTANCE.isEmpty(fileList.getFileId())) {
                fileIdList.add(fileList.getFileId());
            }
        }
    }

    /**
     * Shift binds tighter than &, so this tests bit channel of the selected bits: with bits 0b101,
     * channel 2 gives 1 and is allowed, while channel 1 gives 0 and is disabled.
     */
    protected boolean isDisable(int channel) {
        return (mCarInfoEntity.getSelectedChannelBits() >> channel & 0x01) == 0;
    }

    /**
     * Each data entry has a 1-based chn, a path in name and a filetype. Parts 2 and 3 of the last
     * path segment, split on dashes, become the start and end times after the date prefix; with
     * three or fewer parts the times stay unset. Disabled channels leave null slots, which
     * saveTimestampMap skips. A JSONException discards partial results and returns an empty array.
     */
    protected VideoFileInfo[] jsonObj2RemoteFiles(String filesJson) {
        VideoFileInfo[] videoFiles;
        try {
            LogUtils.INSTANCE.d(TAG, filesJson);
            Set<Integer> existsChannelsSet = new HashSet<>();
            JSONObject jsonObject = new JSONObject(filesJson);
            if (!jsonObject.has("data")) {
                return new VideoFileInfo[0];
            }
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            videoFiles = new VideoFileInfo[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                VideoFileInfo videoFileInfo = new VideoFileInfo();
                int channel = jsonObject1.getInt("chn");
                channel--;
                if (isDisable(channel)) {
                    // 当前视频通道不可选
                    continue;
                }
                videoFileInfo.setChannel(channel);
                String name = jsonObject1.getString("name");
                String[] split = name.split("/");
                String dateStart = mCarInfoEntity.getStartTime().substring(0, 8);
                String[] split1 = split[split.length - 1].split("-");
                if (split1.length > 3) {
                    videoFileInfo.setStartTime(dateStart + split1[2]);
                    videoFileInfo.setEndTime(dateStart + split1[3]);
                }
                videoFileInfo.setFileType(jsonObject1.getInt("filetype"));
                videoFiles[i] = videoFileInfo;
                // 记录当前页面有视频的通道号
                existsChannelsSet.add(channel);
            }
            setCurrentExistRecordChannel(existsChannelsSet);
        } catch (JSONException e) {
            LogUtils.INSTANCE.e(TAG, "jsonObj2RemoteFiles err = " + e.getMessage());
            videoFiles = new VideoFileInfo[0];
        }
        return videoFiles;
    }

    /**
     * Binds each ChannelInfo to a grid cell and routes cell clicks into updateSingleChannel.
     */
    private class ChannelInfoAdapter<T> extends CommonAdapter<ChannelInfo> {

        ChannelInfoAdapter(Context context, List<ChannelInfo> datas) {
            super(context, datas, R.layout.item_channel_gridview);
        }

        @Override
        public void convert(ViewHolder holder, final ChannelInfo channelInfo, int position) {
            View layout = holder.getConvertView().findViewById(R.id.lay_channleview);
            // The enabled flag drives the cell, checkbox and label together, while the checked
            // flag sets the checkbox and the label's selected state.
            layout.setEnabled(channelInfo.isEnable());
            CheckBox checkBox = holder.getConvertView().findViewById(R.id.cb_gridview_video_channel);
            checkBox.setChecked(channelInfo.isChecked());
            checkBox.setEnabled(channelInfo.isEnable());
            TextView channelTv = holder.getConvertView().findViewById(R.id.tv_video_channel);
            channelTv.setEnabled(channelInfo.isEnable());
            channelTv.setSelected(channelInfo.isChecked());
            channelTv.setText(String.valueOf(channelInfo.getChannel()));
            final int newPos = position;
            // Passes the bound item with its position; updateSingleChannel flips that item's
            // checked flag.
            layout.setOnClickListener((v) -> {
                updateSingleChannel(newPos, channelInfo);
            });
        }
    }
}
