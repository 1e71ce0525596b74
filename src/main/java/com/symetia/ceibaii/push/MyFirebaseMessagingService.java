/*
 * Receives Firebase Cloud Messaging messages, turns their body text into local system
 * notifications, and stores each refreshed registration token in shared preferences.
 * onMessageReceived hands the data payload's "body" entry and the notification payload's body to
 * sendNotification. sendNotification returns early when the user has push turned off, picks a
 * sound from the setup and the user's preference, builds a channel-based notification on Android
 * 8+ or a compat one below, and posts it. Tapping a notification sends the push alarm broadcast,
 * and the static notifID counter gives successive notifications different ids.
 */
package com.symetia.ceibaii.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.version.VersionManager;

import java.util.Date;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Next notification id; it cycles through 0 to 9999, so after wrapping a new notification
     * replaces any still-shown one with the same id.
     */
    private static int notifID = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtils.INSTANCE.d(TAG, "logcat start ==============================================================" + new Date());

        if (remoteMessage.getData().size() > 0) {
            LogUtils.INSTANCE.d(TAG, remoteMessage.getData().toString());
            // The cast yields null when the data map has no "body" key, and the notification is
            // then shown without text.
            sendNotification((String) remoteMessage.getData().get("body"));
        }
        // A message carrying both a data payload and a notification payload passes both checks and
        // posts two notifications.
        if (remoteMessage.getNotification() != null) {
            LogUtils.INSTANCE.e(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage.getNotification().getBody());
        }

        LogUtils.INSTANCE.d(TAG, "logcat end ==============================================================" + new Date());
    }

    private void sendNotification(String messageBody) {
        // The user's push setting gates every notification posted from this service, but not the
        // token saving in onNewToken.
        if (!SharedPreferencesUtil.getInstance().isPush()) {
            return;
        }
        Intent intent = new Intent("com.symetia.ceibaii.option.alarm.push");
        PendingIntent pendingIntent;
        // Android 12 and later reject a PendingIntent without a mutability flag, so FLAG_IMMUTABLE
        // is used there, while older versions use FLAG_ONE_SHOT so the tap broadcast fires once.
        // Request code 0 with the same action makes every notification here match one
        // PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // When the setup offers a sound alert option, play the system sound only if the user enabled it;
        // otherwise always use the system sound.
        boolean showPushSoundAlert = VersionManager.INSTANCE.getSetup().showPushSoundAlert();
        // Null stays the silent case and is passed on as such to the channel or the builder.
        Uri defaultSoundUri = null;
        if (showPushSoundAlert) {
            if (SharedPreferencesUtil.getInstance().isSoundAlerts()) {
                defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
        } else {
            defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("com.googlemap.ceibaii", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            // Audio attributes are given only with a sound, so a null URI leaves the channel
            // silent. Android keeps the sound of an existing channel, so a later change of the
            // user's choice does not reach a channel already created with this id.
            notificationChannel.setSound(defaultSoundUri, defaultSoundUri != null ? Notification.AUDIO_ATTRIBUTES_DEFAULT : null);
            notificationManager.createNotificationChannel(notificationChannel);

            notification = new Notification.Builder(this)
                    .setChannelId(notificationChannel.getId())
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(messageBody)
                    .setSmallIcon(R.drawable.ceibaii_icon_small)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ceibaii_icon_small))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .build();
        } else {
            // Below Android 8 the sound is set on the notification itself, so the current
            // preference applies to each message.
            notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ceibaii_icon_small)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ceibaii_icon_small))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
                    .build();
        }
        // notify gets the current value before the increment; after id 9999 is used the counter
        // becomes 10000, passes the check and resets to 0.
        notificationManager.notify(notifID++, notification);
        if (notifID > 9999) {
            notifID = 0;
        }
    }

    /**
     * Called when Firebase issues a new token; the token is logged and saved to shared
     * preferences.
     */
    @Override
    public void onNewToken(String s) {
        LogUtils.INSTANCE.e(TAG, "onNewToken Token : " + s);
        SharedPreferencesUtil.getInstance().setPushToken(s);
    }
}
