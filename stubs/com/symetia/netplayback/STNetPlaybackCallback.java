// Stand-in for the maker's device/media SDK (no video decoding).
package com.symetia.netplayback;

public interface STNetPlaybackCallback {
    void netPlaybackCallback(int msgType, String json, int size);
}
