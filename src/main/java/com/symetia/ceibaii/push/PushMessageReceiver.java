/*
 * Subclasses JPush's JPushMessageReceiver without overrides, keeping the library's default
 * callbacks.
 */
package com.symetia.ceibaii.push;

import cn.jpush.android.service.JPushMessageReceiver;

public class PushMessageReceiver extends JPushMessageReceiver {
}
