/*
 * Drives one shared remote playback session and a recorded-file search session, reached only
 * through getInstance. Opening playback sets isPlay, and that flag gates speed changes, seek and
 * pause until stop clears it. Speed moves one step at a time through the ITEM table, with
 * mCurrentItem as the cursor, and goes back to the 1x slot on stop or closeAllStream. The query
 * methods turn JSON responses into entity arrays: calendar strings become MonthData filtered to
 * one month, and day file lists are read by Gson into BackDayFile and then copied into
 * VideoFileInfo objects.
 */
package com.symetia.ceibaii.biz;

import com.google.gson.Gson;
import com.symetia.ceibaii.back.entity.BackCapture;
import com.symetia.ceibaii.back.entity.BackDayFile;
import com.symetia.ceibaii.entity.MonthData;
import com.symetia.ceibaii.entity.VideoFileInfo;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.common.STEnumType;
import com.symetia.common.STResponseData;
import com.symetia.common.STSearchDiskType;
import com.symetia.decode.NativeSurfaceView;
import com.symetia.netplayback.STNetPlayback;
import com.symetia.netplayback.STPLaybackLocation;
import com.symetia.netplayback.STPlayBackRotateType;
import com.symetia.netsearch.STNetSearch;
import com.symetia.rmmapdemo.utils.StringUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackVideoImpl implements IPlaybackVideoBiz {
    private static final boolean DEBUG = true;
    private static final String TAG = "PlaybackVideoImpl", RESPONSE = "RESPONSE";
    /**
     * Static, so it is built when the class loads, before the constructor runs, and every call in
     * this class goes through this one playback object.
     */
    private static final STNetPlayback mStNetPlayback = new STNetPlayback(mNetDevice);
    private final Gson mGson = new Gson();
    /**
     * Speed steps in the order the fast and slow controls walk them; index 5 holds 1, higher
     * indices hold larger values and lower indices hold negative values.
     */
    private static final int[] ITEM = {-32, -16, -8, -4, -2, 1, 2, 4, 8, 16, 32};
    /**
     * Starts at index 5, the entry 1 in ITEM; stop and closeAllStream reset it there.
     */
    private int mCurrentItem = 5;
    private static PlaybackVideoImpl instance;
    private final STNetSearch stNetSearch;
    private boolean isPlay;

    private PlaybackVideoImpl() {
        stNetSearch = new STNetSearch(mNetDevice);
        LogUtils.INSTANCE.d(TAG, "mStNetPlayback PlaybackVideoImpl hashcode is " + mStNetPlayback.hashCode());
    }

    /**
     * The lazy singleton is synchronized so that two threads calling at the same time cannot each
     * build an instance.
     */
    public static synchronized PlaybackVideoImpl getInstance() {
        if (instance == null) {
            instance = new PlaybackVideoImpl();
        }
        return instance;
    }

    @Override
    public void openPlayback(long channelBits, STEnumType.STStreamType videoType, NativeSurfaceView[] surfaceArray, String beginTime, String endTime) {
        // The flag is set before the native open call, so speed, seek and pause are accepted even
        // if the open itself fails.
        isPlay = true;
        LogUtils.INSTANCE.d(TAG, "open channel is all" + channelBits);
        mStNetPlayback.openPlayback(channelBits, videoType, surfaceArray, beginTime, endTime, STSearchDiskType.DISK);
    }

    @Override
    public void openPlaybackEx(long channelBits, STEnumType.STStreamType videoType, NativeSurfaceView[] surfaceArray, String beginTime, String endTime, STPLaybackLocation stpLaybackLocation, String[] fileIds) {
        // Builds one rotate setting per surface so the array lines up index for index with
        // surfaceArray; each entry is NOMAL with false.
        final int length = surfaceArray.length;
        STPlayBackRotateType[] rotateTypes = new STPlayBackRotateType[length];

        for (int i = 0; i < length; i++) {
            rotateTypes[i] = new STPlayBackRotateType(STEnumType.STRotateType.NOMAL, false);
        }
        isPlay = true;
        if (DEBUG) {
            LogUtils.INSTANCE.d(TAG, "open channel is all = " + channelBits);
        }
        mStNetPlayback.openPlaybackExtend(channelBits, videoType, surfaceArray, beginTime, endTime, STSearchDiskType.DISK, rotateTypes, stpLaybackLocation, fileIds);
    }

    /**
     * 停止播放
     */
    @Override
    public void stop() {
        isPlay = false;
        mCurrentItem = 5;
        mStNetPlayback.stopRemotePlay();
    }

    /**
     * Moves one step up the table, so from the default index 5 (1) it goes to 6 (2); at index 10
     * (32) the call does nothing.
     */
    @Override
    public void fastForward() {
        if (!isPlay) return;
        if (mCurrentItem < ITEM.length - 1) {
            mCurrentItem++;
            setSpeed(ITEM[mCurrentItem]);
        }
    }

    /**
     * Moves one step down the table, so from index 5 (1) it goes to 4 (-2); at index 0 (-32) the
     * call does nothing.
     */
    @Override
    public void slowPlay() {
        if (!isPlay) return;
        if (mCurrentItem > 0) {
            mCurrentItem--;
            setSpeed(ITEM[mCurrentItem]);
        }
    }

    /**
     * Passes the value straight through without moving mCurrentItem, so getPlaySpeed keeps
     * reporting the table entry, not a value set here directly.
     */
    @Override
    public void setSpeed(int speed) {
        mStNetPlayback.remotePlayHighSpeed(speed);
    }

    /**
     * 播放定位
     *
     * @param time 精确到秒的字符串
     * @return 定位结果, 未播放时为 -1
     * @see STNetPlayback#remotePlaySeek(String)
     */
    @SuppressWarnings("unused")
    @Override
    public int seek(String time) {
        if (!isPlay) return -1;
        return mStNetPlayback.remotePlaySeek(time);
    }

    /**
     * 暂停
     *
     * @param boIsPause 是否暂停
     */
    @Override
    public void pause(boolean boIsPause) {
        if (!isPlay) return;
        if (DEBUG) {
            LogUtils.INSTANCE.d(TAG, "MultiPlayPause(" + boIsPause + ")");
        }
        mStNetPlayback.remotePlayPause(boIsPause);
    }

    /**
     * 把json数组转换成对象数组
     *
     * @param year  输入年
     * @param month 输入月
     * @param days  json数组
     * @return 对象数组
     * @throws JSONException 异常
     */
    private MonthData[] jsonArray2MonthDatas(int year, int month, JSONArray days) throws JSONException {
        List<MonthData> array = new ArrayList<>();
        for (int i = 0; i < days.length(); i++) {
            MonthData g = new MonthData();
            if (DEBUG) {
                LogUtils.INSTANCE.d(TAG, g.toString());
            }
            String s = days.getString(i);
            if (s.length() >= 4) {
                g.year = Integer.parseInt(s.substring(0, 4));
            }
            if (s.length() >= 6) {
                g.month = Integer.parseInt(s.substring(4, 6));
            }
            if (s.length() >= 8) {
                g.day = Integer.parseInt(s.substring(6, 8));
            }
            if (s.length() >= 16) {
                g.property = Integer.parseInt(s.substring(8, 16), 16);
            }
            if (g.year == year && g.month == month) {
                array.add(g);
                if (DEBUG) {
                    LogUtils.INSTANCE.d(TAG, g.toString());
                }
            }
        }
        return array.toArray(new MonthData[0]);
    }

    @Override
    public void openVoice(int channel) {
        mStNetPlayback.openSound(channel);
    }

    @Override
    public void closeVoice() {
        mStNetPlayback.closeSound();
    }

    @Override
    public int getPlaySpeed() {
        return ITEM[mCurrentItem];
    }

    /**
     * A surface whose native pointer is 0 is skipped. The switch runs on a new thread, and its
     * result is not used.
     */
    @Override
    public void switchSurface(int channel, NativeSurfaceView surfaceView) {
        LogUtils.INSTANCE.d("changedSurface", "SURFACE id is " + surfaceView.getNativePoint() + ", " + surfaceView.hashCode());
        if (surfaceView.getNativePoint() == 0) {
            return;
        }
        Observable.fromCallable(() -> mStNetPlayback.switchSurface(channel, surfaceView))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    @Override
    public int addStream(STEnumType.STStreamType type, NativeSurfaceView surfaceView, String startTime, int channel) {
        return mStNetPlayback.addStream(type, surfaceView, startTime, channel);
    }

    @Override
    public void removeStream(STEnumType.STStreamType type, String startTime, int channel) {
        mStNetPlayback.removeStream(type, startTime, channel);
    }

    /**
     * Stops the whole remote session like stop does, but leaves isPlay as it is.
     */
    @Override
    public int closeAllStream() {
        mCurrentItem = 5;
        return mStNetPlayback.stopRemotePlay();
    }

    /**
     * Fetches the full calendar for the channel mask with the MAIN stream, then filters it here.
     * It returns null for an empty response, a missing RESPONSE or CALENDER key, an empty array,
     * or a JSON error.
     */
    @Override
    public MonthData[] queryByMonth(int year, int month, long channelBits, int type) {
        if (DEBUG) {
            LogUtils.INSTANCE.d(TAG, "queryByMonth(" + year + "," + month + "," + channelBits + "," + STEnumType.STStreamType.MAIN + ")");
        }
        STResponseData commMessage = stNetSearch.searchAllCalendar(channelBits, STEnumType.STStreamType.MAIN);
        String s = commMessage.getResponseStr();
        if (StringUtil.INSTANCE.isEmpty(s)) return null;
        try {
            JSONObject jsonObject = new JSONObject(s);
            if (!jsonObject.has(RESPONSE)) return null;
            JSONObject respond = jsonObject.getJSONObject(RESPONSE);
            if (!respond.has("CALENDER")) return null;
            JSONArray array = respond.getJSONArray("CALENDER");
            if (array.length() == 0) return null;
            return jsonArray2MonthDatas(year, month, array);
        } catch (JSONException e) {
            LogUtils.INSTANCE.e(TAG, "queryByMonth err = " + e.getMessage());
        }
        return null;
    }

    /**
     * The RESPONSE value is read as a string and then parsed again by Gson. Each failure path
     * returns an empty array rather than null.
     */
    @Override
    public VideoFileInfo[] searchFileListByDay(long channelBits, String begin, String end) {
        STResponseData commMessage = stNetSearch.searchFilelistByDayEx(channelBits, STEnumType.STStreamType.MAIN, begin, end, STSearchDiskType.DISK);
        String s = commMessage.getResponseStr();
        if (s == null) return new VideoFileInfo[0];
        try {
            JSONObject json = new JSONObject(s);
            if (!json.has(RESPONSE)) return new VideoFileInfo[0];
            String video = json.getString(RESPONSE);
            BackDayFile dayFile = mGson.fromJson(video, BackDayFile.class);
            if (dayFile == null || dayFile.channels == null || dayFile.startTimes == null || dayFile.endTimes == null) {
                return new VideoFileInfo[0];
            }
            return backDayFile2RemoteFileInfos(dayFile);
        } catch (JSONException e) {
            LogUtils.INSTANCE.e(TAG, "searchFileListByDay err = " + e.getMessage());
        }
        return new VideoFileInfo[0];
    }

    private VideoFileInfo[] backDayFile2RemoteFileInfos(BackDayFile df) {
        // count sets the result length. channels, startTimes, endTimes (and types, when present)
        // each need at least count entries, or indexing throws.
        final int len = df.count;
        VideoFileInfo[] f = new VideoFileInfo[len];
        for (int i = 0; i < len; i++) {
            final VideoFileInfo f1 = new VideoFileInfo();
            f1.setChannel(df.channels[i]);
            f1.setStartTime(df.startTimes[i]);
            f1.setEndTime(df.endTimes[i]);
            // A missing types array gives file type 0 for every entry.
            f1.setFileType(df.types == null ? 0 : df.types[i]);
            f[i] = f1;
        }
        return f;
    }

    /**
     * A null or empty response gives a new, empty BackCapture instead of null.
     */
    @Override
    public BackCapture captureImage(long channelBits, String file) {
        STResponseData commMessage = mStNetPlayback.grabLocalPlaybackPicture(channelBits, file);
        if (commMessage == null || StringUtil.INSTANCE.isEmpty(commMessage.getResponseStr())) {
            return new BackCapture();
        }
        return mGson.fromJson(commMessage.getResponseStr(), BackCapture.class);
    }
}
