package com.symetia.ceibaii.biz;

import com.symetia.ceibaii.back.entity.BackCapture;
import com.symetia.ceibaii.entity.MonthData;
import com.symetia.ceibaii.entity.VideoFileInfo;
import com.symetia.common.STEnumType;
import com.symetia.decode.NativeSurfaceView;
import com.symetia.netplayback.STPLaybackLocation;

public interface IPlaybackVideoBiz extends IBaseBiz {
    MonthData[] queryByMonth(int year, int month, long lOnlineHandle, int chnCout);

    VideoFileInfo[] searchFileListByDay(long lOnlineHandle, String startTime, String endTime);

    int addStream(STEnumType.STStreamType streamType, NativeSurfaceView mPreviewSurface
            , String devId, int channel);

    void closeVoice();

    void removeStream(STEnumType.STStreamType streamType, String devId, int channel);

    void switchSurface(int channel, NativeSurfaceView mSurface);

    int getPlaySpeed();

    void openPlayback(long lOnlineHandle, STEnumType.STStreamType streamType, NativeSurfaceView[] arraySurface, String playName, String playTime);

    /**
     * Like openPlayback, plus a playback location and a string array.
     */
    void openPlaybackEx(long lOnlineHandle, STEnumType.STStreamType streamType, NativeSurfaceView[] arraySurface, String playName, String playTime, STPLaybackLocation stpLaybackLocation, String[] strbuf);

    int closeAllStream();

    void pause(boolean isPause);

    void slowPlay();

    void setSpeed(int mPlaySpeed);

    void fastForward();

    void stop();

    void openVoice(int channelID);

    int seek(String strTimeStamp);

    BackCapture captureImage(long lOnlineHandle, String imagePath);
}
