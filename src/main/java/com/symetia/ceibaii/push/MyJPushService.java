/*
 * Subclasses JPush's JCommonService without changes, so all behavior is inherited.
 */
package com.symetia.ceibaii.push;

import cn.jpush.android.service.JCommonService;

public class MyJPushService extends JCommonService {
}
