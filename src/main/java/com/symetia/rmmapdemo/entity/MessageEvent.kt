/*
 * Groups two event types: one carries a push token, the other only signals an alarm push.
 */
package com.symetia.rmmapdemo.entity

class MessageEvent {
    class PushToken(var token: String)

    class AlarmPush
}
