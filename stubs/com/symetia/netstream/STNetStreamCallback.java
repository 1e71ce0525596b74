// Stand-in for the maker's device/media SDK (no video decoding).
package com.symetia.netstream;

import com.symetia.netdevice.devtype.STNetDevMsgType;

public interface STNetStreamCallback {
    void netstreamCallback(STNetDevMsgType type, byte[] content, int size, int userId);
}
