// Stand-in for the maker's device/media SDK (no video decoding).
package com.symetia.netdevice;

public class PlatformN9mDeviceInfo extends PlatformBaseDeviceInfo {
    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public void setDeviceMediaPort(int port) {
        this.deviceMediaPort = port;
    }

    public void setPlayDevID(String devId) {
        this.playDevID = devId;
    }
}
