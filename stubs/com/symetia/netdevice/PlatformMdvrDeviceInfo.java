// Stand-in for the maker's device/media SDK (no video decoding).
package com.symetia.netdevice;

public class PlatformMdvrDeviceInfo extends PlatformBaseDeviceInfo {
    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }
}
