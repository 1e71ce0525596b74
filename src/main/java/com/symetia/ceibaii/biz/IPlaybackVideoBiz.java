/*
 * Contract for playing recorded video. Callers find recordings by month and by day for the
 * channels set as bits in channelBits, open streams onto NativeSurfaceView surfaces, and then
 * control playback through pause, speed, seek and voice. Images can be captured from the selected
 * channels, and closeAllStream or stop ends playback. openPlaybackEx takes the same inputs as
 * openPlayback plus a location and file ids.
 */
package com.symetia.ceibaii.biz;

import com.symetia.ceibaii.back.entity.BackCapture;
import com.symetia.ceibaii.entity.MonthData;
import com.symetia.ceibaii.entity.VideoFileInfo;
import com.symetia.common.STEnumType;
import com.symetia.decode.NativeSurfaceView;
import com.symetia.netplayback.STPLaybackLocation;

public interface IPlaybackVideoBiz extends IBaseBiz {
    MonthData[] queryByMonth(int year, int month, long channelBits, int chnCout);

    VideoFileInfo[] searchFileListByDay(long channelBits, String startTime, String endTime);

    int addStream(STEnumType.STStreamType streamType, NativeSurfaceView mPreviewSurface
            , String startTime, int channel);

    void closeVoice();

    void removeStream(STEnumType.STStreamType streamType, String startTime, int channel);

    void switchSurface(int channel, NativeSurfaceView mSurface);

    int getPlaySpeed();

    void openPlayback(long channelBits, STEnumType.STStreamType streamType, NativeSurfaceView[] arraySurface, String beginTime, String endTime);

    /**
     * Like openPlayback, plus a playback location and the file ids.
     */
    void openPlaybackEx(long channelBits, STEnumType.STStreamType streamType, NativeSurfaceView[] arraySurface, String beginTime, String endTime, STPLaybackLocation stpLaybackLocation, String[] fileIds);

    int closeAllStream();

    void pause(boolean isPause);

    void slowPlay();

    void setSpeed(int mPlaySpeed);

    void fastForward();

    void stop();

    void openVoice(int channelID);

    int seek(String strTimeStamp);

    BackCapture captureImage(long channelBits, String imagePath);
}
