/*
 * Contract for logging in to a device directly or through a server, and for logging out, with int
 * result codes and a callback.
 */
package com.symetia.ceibaii.biz;

import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.netdevice.STNetDeviceCallback;

public interface ILoginBiz extends IBaseBiz {
    int loginDevice(String deviceIp, ConnectedCarInfoEntity connectCarInfo, STNetDeviceCallback cb);

    int loginServer(String devId, ConnectedCarInfoEntity connectCarInfo, STNetDeviceCallback cb);

    int logout(STNetDeviceCallback cb);
}
