// Stand-in for the maker's device/media SDK (no video decoding).
package com.symetia.netdevice;

/** The gateway (trans) address of a device, or for a server login its media address. */
public class PlatformBaseDeviceInfo {
    private String transIp = "";
    private int transPort;
    private int serverProtocol;
    String deviceIp = "";
    int deviceMediaPort;
    String playDevID = "";

    public String getTransIp() {
        return transIp;
    }

    public void setTransIp(String transIp) {
        this.transIp = transIp;
    }

    public int getTransPort() {
        return transPort;
    }

    public void setTransPort(int transPort) {
        this.transPort = transPort;
    }

    public void setServerProtocol(int serverProtocol) {
        this.serverProtocol = serverProtocol;
    }

    public String getDeviceIp() {
        return deviceIp;
    }
}
