/*
 * Contract for live preview per channel: open a stream onto a surface, move it to another surface,
 * pause or restart it, switch voice, capture a picture, and close one or all streams.
 */
package com.symetia.ceibaii.biz;

import com.symetia.ceibaii.back.entity.BackCapture;
import com.symetia.common.STEnumType;
import com.symetia.decode.NativeSurfaceView;

public interface IPreviewBiz extends IBaseBiz {
    int openStream(int channel, STEnumType.STStreamType streamType, NativeSurfaceView surfaceView);

    BackCapture.PicInfo captureImage(int channel, String picPath);

    void closeVoice();

    void openVoice(int channel);

    void recycle();

    void closeVoice(int channel);

    void pauseVideo(int channel);

    void restartVideo(int channel, boolean isAboutBackRunningRestart);

    int changedSurface(int channel, NativeSurfaceView mainView, STEnumType.STStreamType streamType);

    void closeAllStream();

    int closeStream(int channel);
}
