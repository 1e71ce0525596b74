/*
 * Int constants 0 to 4 identifying the playback mode (device, server upload, evidence or
 * real-time) plus talk, held in a source-only annotation.
 */
package com.symetia.ceibaii.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PlayBackItem {
    /**
     * 一般回放标识
     */
    int DEVICE_PLAY = 0;
    /**
     * 上传回放（服务器）标识
     */
    int SERVER_PLAY = 1;
    /**
     * 证据回放标识
     */
    int EVIDENCE_PLAY = 2;
    /**
     * 实时回放
     */
    int REALTIME_PLAY = 3;

    /**
     * 对讲
     */
    int TALK = 4;
}
