/*
 * Starts the JPush SDK and passes its registration ID to the rest of the app as a sticky EventBus
 * event. It also clears shown notifications on request.
 */
package com.symetia.ceibaii.push.utils

import android.content.Context
import cn.jpush.android.api.JPushInterface
import com.symetia.baselibary.utils.LogManager
import com.symetia.rmmapdemo.entity.MessageEvent
import org.greenrobot.eventbus.EventBus

object JPushUtils {

    private val TAG: String = JPushUtils::class.java.simpleName

    fun initJpush(context: Context) {
        JPushInterface.init(context)
        JPushInterface.setDebugMode(true)
        val token = JPushInterface.getRegistrationID(context)
        LogManager.d(TAG, "Jpush init , token = $token")
        // Posted sticky so a subscriber that registers after init still receives the latest token.
        eventBusPostSticky(MessageEvent.PushToken(token))
    }

    private fun eventBusPostSticky(any: Any) {
        EventBus.getDefault().postSticky(any)
    }

    fun clearJPushMessage(context: Context) {
        JPushInterface.clearAllNotifications(context)
    }
}
