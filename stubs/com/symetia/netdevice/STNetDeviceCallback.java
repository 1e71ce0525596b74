// Stand-in for the maker's device/media SDK (no video decoding).
package com.symetia.netdevice;

import com.symetia.netdevice.devtype.STNetDevMsgType;

public interface STNetDeviceCallback {
    void deviceMsgCallback(STNetDevMsgType type, byte[] msg, int msgLen, int userData);
}
