// Stand-in for the maker's device/media SDK (no video decoding).
// Keeps the registered callbacks; the stand-in's classes deliver messages to them from the SDK thread (SdkLink).
package com.symetia.rmmiddleware;

import com.symetia.netdevice.STNetDeviceCallback;
import com.symetia.netplayback.STNetPlaybackCallback;
import com.symetia.netstream.STNetStreamCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RMNetSDK {
    static final List<STNetDeviceCallback> DEV = new CopyOnWriteArrayList<>();
    static final List<STNetStreamCallback> STREAM = new CopyOnWriteArrayList<>();
    static final List<STNetPlaybackCallback> PLAYBACK = new CopyOnWriteArrayList<>();

    private RMNetSDK() {
    }

    public static void registerDevMsgCallback(STNetDeviceCallback cb) {
        if (cb != null && !DEV.contains(cb)) DEV.add(cb);
    }

    public static void unregisterDevMsgCallback(STNetDeviceCallback cb) {
        DEV.remove(cb);
    }

    public static void registerStreamMsgCallback(STNetStreamCallback cb) {
        if (cb != null && !STREAM.contains(cb)) STREAM.add(cb);
    }

    public static void unregisterStreamMsgCallback(STNetStreamCallback cb) {
        STREAM.remove(cb);
    }

    public static void registerPlaybackMsgCallback(STNetPlaybackCallback cb) {
        if (cb != null && !PLAYBACK.contains(cb)) PLAYBACK.add(cb);
    }

    public static void unregisterPlaybackMsgCallback(STNetPlaybackCallback cb) {
        PLAYBACK.remove(cb);
    }
}
