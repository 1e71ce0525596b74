/*
 * Gives every business interface and implementation the one shared NetDevice.
 */
package com.symetia.ceibaii.biz;

public interface IBaseBiz {
    NetDevice mNetDevice = NetDevice.newSingletonInstance();
}
