/*
 * An STNetDevice subclass created once and shared; IBaseBiz's field obtains it, so every business
 * class uses the same device object.
 */
package com.symetia.ceibaii.biz;

import com.symetia.netdevice.STNetDevice;

public class NetDevice extends STNetDevice {
    private static NetDevice mNetDevice;

    private NetDevice() {
        super();
    }

    /**
     * Package-private and synchronized, so the lazy creation happens only once.
     */
    static synchronized NetDevice newSingletonInstance() {
        if (null == mNetDevice) {
            mNetDevice = new NetDevice();
        }

        return mNetDevice;
    }
}
