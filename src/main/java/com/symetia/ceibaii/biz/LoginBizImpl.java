/*
 * Logs in to a device, either directly or through a transmit server, and reduces the device
 * layer's response to one int code. loginDevice picks the device-info class from the link type,
 * fills in the transmit address, and sets the server protocol from the server version. For cb3
 * servers other than 264 and 267, it first asks the server's load-balance endpoint for the media
 * address. The useHttp and useIpV6Ip flags must be set beforehand because they shape that request
 * URL. Both login paths go through the shared NetDevice and getLoginResult.
 */
package com.symetia.ceibaii.biz;

import android.util.Log;

import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.LoginUserEntity;
import com.symetia.ceibaii.network.ServerUtils;
import com.symetia.ceibaii.tab.utils.ServerVersionUtil;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.common.STResponseData;
import com.symetia.netdevice.PlatformBaseDeviceInfo;
import com.symetia.netdevice.PlatformMdvrDeviceInfo;
import com.symetia.netdevice.PlatformN9mDeviceInfo;
import com.symetia.netdevice.STNetDeviceCallback;
import com.symetia.netdevice.devtype.STLinkType;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginBizImpl implements ILoginBiz {
    private static final String TAG = LoginBizImpl.class.getSimpleName();
    /**
     * When the device layer returns this code, the real code sits inside the response JSON; see
     * getLoginResult.
     */
    private static final int DEVICE_ERRORCODE = 7;
    private static LoginBizImpl instance;
    private boolean useHttp;
    private boolean useIpV6Ip;
    private LoginUserEntity loginUserEntity;

    private LoginBizImpl() {}

    /**
     * Creates the instance lazily; synchronized, so concurrent first calls get the same object.
     */
    public synchronized static LoginBizImpl getInstance() {
        if (null == instance) instance = new LoginBizImpl();
        return instance;
    }

    public void setUseHttp(boolean useHttp) {
        this.useHttp = useHttp;
    }

    public boolean isUseIpV6Ip() {
        return useIpV6Ip;
    }

    public void setUseIpV6Ip(boolean useIpV6Ip) {
        this.useIpV6Ip = useIpV6Ip;
    }

    public LoginUserEntity getLoginUserEntity() {
        return loginUserEntity;
    }

    public void setLoginUserEntity(LoginUserEntity loginUserEntity) {
        this.loginUserEntity = loginUserEntity;
    }

    @Override
    public int loginDevice(String deviceIp, ConnectedCarInfoEntity connectCarInfo, STNetDeviceCallback cb) {
        PlatformBaseDeviceInfo platformBaseDeviceInfo;
        // Only the MDVR and DVR values map away from N9M. Any other value, unknown ones included,
        // builds an N9M device info.
        if (getStLinkType(connectCarInfo.getLinkType()) == STLinkType.LINK_N9M) {
            platformBaseDeviceInfo = new PlatformN9mDeviceInfo();
            ((PlatformN9mDeviceInfo) platformBaseDeviceInfo).setDeviceIp(deviceIp);
        } else {
            platformBaseDeviceInfo = new PlatformMdvrDeviceInfo();
            ((PlatformMdvrDeviceInfo) platformBaseDeviceInfo).setDeviceIp(deviceIp);
        }

        platformBaseDeviceInfo.setTransIp(connectCarInfo.getTransmitIp());
        platformBaseDeviceInfo.setTransPort(connectCarInfo.getTransmitPort());
        // Versions 264 and 267 get protocol 2 and no load balancing. Other cb3 servers get
        // protocol 1 and may have their transmit address replaced. The remaining (cb2) case sets
        // no protocol and keeps the given address.
        if (ServerVersionUtil.INSTANCE.isVersion264() || ServerVersionUtil.INSTANCE.isVersion267()) {
            platformBaseDeviceInfo.setServerProtocol(2);
        } else if (ServerVersionUtil.INSTANCE.isCb3Server()) {
            //其它cb3的都以1方式请求
            platformBaseDeviceInfo.setServerProtocol(1);
            //3.0处理负载均衡接口
            loadBalance(platformBaseDeviceInfo);
        } else {
            LogUtils.INSTANCE.d("loginDevice", "cb2 login");
        }

        return getLoginResult(mNetDevice.login(platformBaseDeviceInfo, cb));
    }

    /**
     * Logs in through the transmit server for playback: the transmit IP is used as the device IP,
     * the playback port as the media port, and devId as the device to play.
     */
    @Override
    public int loginServer(String devId, ConnectedCarInfoEntity connectCarInfo, STNetDeviceCallback cb) {
        PlatformN9mDeviceInfo platformN9mDeviceInfo = new PlatformN9mDeviceInfo();
        platformN9mDeviceInfo.setDeviceIp(connectCarInfo.getTransmitIp());
        platformN9mDeviceInfo.setDeviceMediaPort(connectCarInfo.getPlaybackPort());
        platformN9mDeviceInfo.setPlayDevID(devId);

        return getLoginResult(mNetDevice.login(platformN9mDeviceInfo, cb));
    }

    private void loadBalance(PlatformBaseDeviceInfo platformBaseDeviceInfo) {
        // An IPv6 literal must be bracketed in a URL, or its colons would be confused with the
        // port separator.
        String transIp = useIpV6Ip ? "[" + platformBaseDeviceInfo.getTransIp() + "]" : platformBaseDeviceInfo.getTransIp();
        StringBuilder sb = new StringBuilder();
        sb.append(useHttp ? "http://" : "https://").append(transIp).append(":")
                .append(platformBaseDeviceInfo.getTransPort()).append("/api/v1/loadBalance?");

        sb.append("devId=").append(platformBaseDeviceInfo.getDeviceIp()).append("&protocolType=N9M&service=media&mediaType=&location=");

        try {
            String s = ServerUtils.getInstance().synchronizeGet(sb.toString());
            JSONObject obj = new JSONObject(s);
            if (obj.has("code") && obj.getInt("code") == 200) {
                if (obj.has("data")) {
                    JSONObject o = obj.getJSONObject("data");
                    if (o.has("ip") && o.has("gtPort")) {
                        platformBaseDeviceInfo.setTransIp(o.getString("ip"));
                        platformBaseDeviceInfo.setTransPort(o.getInt("gtPort"));
                    }
                }
            }
        } catch (JSONException e) {
            LogUtils.INSTANCE.e(TAG, "JSONException err = " + e);
        }
    }

    @Override
    public int logout(STNetDeviceCallback cb) {
        return mNetDevice.logoutDevice(cb);
    }

    /**
     * Returns the device layer's error code, except for code 7. For 7 it returns
     * RESPONSE.ERRORCODE from the response JSON, or -1 when there is no RESPONSE key. If that JSON
     * cannot be parsed, the plain 7 is returned.
     */
    private int getLoginResult(STResponseData result) {
        int errorCode = result.getError();
        if (errorCode == DEVICE_ERRORCODE) {
            try {
                JSONObject obj = new JSONObject(result.getResponseStr());
                if (obj.has("RESPONSE")) {
                    return obj.getJSONObject("RESPONSE").getInt("ERRORCODE");
                } else {
                    return -1;
                }
            } catch (JSONException e) {
                Log.e(TAG, "getLoginResult err = " + e.getMessage());
            }
        }

        return errorCode;
    }

    private STLinkType getStLinkType(int value) {
        if (STLinkType.LINK_MDVR.getValue() == value) {
            return STLinkType.LINK_MDVR;
        } else if (STLinkType.LINK_DVR.getValue() == value) {
            return STLinkType.LINK_DVR;
        } else {
            return STLinkType.LINK_N9M;
        }
    }

}
