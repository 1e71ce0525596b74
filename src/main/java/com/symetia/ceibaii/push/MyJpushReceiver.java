/*
 * Handles JPush broadcast intents by action. It posts the registration id and notification-opened
 * events on the default EventBus, shows a system notification for custom messages, starts the main
 * activity when a notification is opened, and only logs the other actions. Every incoming intent's
 * extras are first written to the log through printBundle, which formats typed and JSON values.
 * sendNotification builds notifications the same way as the Firebase service but always sets the
 * default notification sound URI. The static notifID counter cycles ids from 0 to 9999 across all
 * received broadcasts.
 */
package com.symetia.ceibaii.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.rmmapdemo.entity.MessageEvent;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJpushReceiver extends BroadcastReceiver {

    private static final String TAG = MyJpushReceiver.class.getSimpleName();

    /**
     * Next notification id for this receiver, counted separately from the Firebase service's
     * counter; wraps from 9999 back to 0.
     */
    private static int notifID = 0;

    /**
     * Posts on the process-wide default EventBus, so only subscribers registered at that moment
     * receive the event.
     */
    private void eventBusPost(Object event) {
        EventBus.getDefault().post(event);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        // printBundle runs for every action before dispatch, so extras are logged even for
        // unhandled actions.
        LogUtils.INSTANCE.d(TAG, "[MyJpushReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {//接收Registration Id
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            LogUtils.INSTANCE.d(TAG, "[MyJpushReceiver] 接收Registration Id : " + regId);
            // The registration id is not stored here; it is handed to EventBus subscribers as a
            // PushToken event.
            eventBusPost(new MessageEvent.PushToken(regId));

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {//接收到推送下来的自定义消息
            String message = bundle.getString("cn.jpush.android.MESSAGE");
            LogUtils.INSTANCE.d(TAG, "[MyJpushReceiver] 接收到推送下来的自定义消息: " + message);
            // Null or empty custom messages produce no notification.
            if (message != null && message.length() > 0) {
                sendNotification(context, message);
            }

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {//接收到推送下来的通知
            LogUtils.INSTANCE.d(TAG, "[MyJpushReceiver] 接收到推送下来的通知");

            // getInt returns 0 when the extra is missing; this action only logs the id and posts
            // no local notification.
            int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            LogUtils.INSTANCE.d(TAG, "[MyJpushReceiver] 接收到推送下来的通知的ID: " + notificationId);

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {//用户点击打开了通知
            LogUtils.INSTANCE.d(TAG, "[MyJpushReceiver] 用户点击打开了通知");

            // The AlarmPush event is posted before the activity starts, so subscribers alive at
            // this point see it first.
            eventBusPost(new MessageEvent.AlarmPush());
            // 打开自定义的Activity
            ComponentName component = new ComponentName("com.googlemap.ceibaii", "com.symetia.ceibaii.tab.view.MainActivity");
            Intent mainIntent = new Intent();
            mainIntent.setComponent(component);
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
            // non-activity context; CLEAR_TOP brings an existing MainActivity forward by finishing
            // activities above it.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(mainIntent);

        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {//用户收到RICH PUSH CALLBACK
            LogUtils.INSTANCE.d(TAG, "[MyJpushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {

            // Defaults to false when the extra is absent.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            LogUtils.INSTANCE.d(TAG, "[MyJpushReceiver]" + intent.getAction() + " connected state change to " + connected);

        } else {
            // Any other action is only logged.
            LogUtils.INSTANCE.d(TAG, "[MyJpushReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Builds and posts one notification whose tap sends the push alarm broadcast, the same action
     * the Firebase service uses.
     */
    private void sendNotification(Context context, String messageBody) {
        Intent intent = new Intent("com.symetia.ceibaii.option.alarm.push");
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE meets the mutability requirement of Android 12 and later; earlier
        // versions use FLAG_ONE_SHOT so the broadcast fires once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8+ the channel's settings govern audio, and IMPORTANCE_LOW channels show
            // notifications without sound, so the setSound call below does not decide audio there.
            NotificationChannel notificationChannel = new NotificationChannel("", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);

            notification = new Notification.Builder(context)
                    .setChannelId(notificationChannel.getId())
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(messageBody)
                    .setSmallIcon(R.drawable.ceibaii_icon_small)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ceibaii_icon_small))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
                    .build();
        } else {
            // Below Android 8 the default sound URI set here plays with the notification.
            notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ceibaii_icon_small)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ceibaii_icon_small))
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
                    .build();
        }
        // Same wrap as the Firebase service: id 9999 is used, the counter reaches 10000 and resets
        // to 0.
        notificationManager.notify(notifID++, notification);
        if (notifID > 9999) {
            notifID = 0;
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Formats each extra as a "\nkey:..., value:..." line, reading each known JPush key with
        // the getter for its type.
        StringBuilder sb = new StringBuilder();

        for (String key : bundle.keySet()) {
            // Notification id and connection change are read with their typed getters, because
            // getString would not return their int and boolean values.
            switch (key) {
                case "cn.jpush.android.NOTIFICATION_ID":
                    sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
                    break;
                case "cn.jpush.android.CONNECTION_CHANGE":
                    sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
                    break;
                case "cn.jpush.android.EXTRA":
                    // continue leaves the switch and moves to the next key, so an empty or missing
                    // EXTRA adds nothing to the output.
                    if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                        LogUtils.INSTANCE.i(TAG, "This message has no Extra data");
                        continue;
                    }

                    try {
                        // Each JSON field becomes its own line; for EXTRA {"a":"1","b":2} the
                        // output gains "\nkey:cn.jpush.android.EXTRA, value: [a - 1]" and a "[b -
                        // 2]" line, since optString turns numbers into text.
                        JSONObject json_extra = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                        Iterator<String> it = json_extra.keys();

                        while (it.hasNext()) {
                            String myKey = it.next();
                            sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json_extra.optString(myKey) + "]");
                        }
                    } catch (JSONException e) {
                        // Malformed EXTRA JSON fails in the constructor, so it is only logged and
                        // adds no line.
                        LogUtils.INSTANCE.e(TAG, "Get message extra JSON error!");
                    }
                    break;
                default:
                    // Other keys are read as strings; a non-string value under such a key prints
                    // as null.
                    sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
                    break;
            }
        }
        // Returns an empty string when the bundle has no keys.
        return sb.toString();
    }
}
