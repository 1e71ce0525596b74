/*
 * Wraps the default EventBus: register and unregister first check isRegistered, so repeated calls
 * do nothing, and posts pass straight through.
 */
package com.symetia.ceibaii.eventbus

import org.greenrobot.eventbus.EventBus

object EventBusUtils {
    /**
     * 注册Eventbus
     * */
    fun registerEventBus(subscriber: Any) {
        // EventBus throws when the same subscriber registers twice.
        if (EventBus.getDefault().isRegistered(subscriber)) { //判断是否注册过，防止重复注册
            return
        }
        EventBus.getDefault().register(subscriber)
    }

    /**
     * 反注册Eventbus
     * */
    fun unRegisterEventBus(subscriber: Any) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            return
        }
        EventBus.getDefault().unregister(subscriber)
    }

    /**
     * 发送事件
     * */
    fun eventBusPost(event: Any?) {
        EventBus.getDefault().post(event)
    }

    /**
     * 发送粘性事件
     * */
    fun eventBusPostSticky(event: Any?) {
        // EventBus keeps the last sticky event of each type, so subscribers registered later still
        // receive it.
        EventBus.getDefault().postSticky(event)
    }
}
