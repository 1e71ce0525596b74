/*
 * Follows an alarm push from token to screen. The Firebase service gets a token, and the settings
 * switch sends it to the server. A message body then becomes a notification, and tapping that
 * notification brings MainActivity back on the alarm list. The activity lifecycle is stepped by
 * hand through Instrumentation to model the user leaving and returning. Turning push off is
 * checked at the server and by a second message that adds no notification.
 */
package com.symetia.ceibaii.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.messaging.RemoteMessage;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.ProgramTest;
import com.symetia.ceibaii.TestSupport;
import com.symetia.ceibaii.datacenter.view.FragmentOptionAlarm;
import com.symetia.ceibaii.tab.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Alarm pushes through Firebase (the stand-in delivers to the service as the real one does). */
@RunWith(RobolectricTestRunner.class)
public class AlarmPushTest extends ProgramTest {

    /**
     * Delivers a message with only a body. It returns every notification posted so far, not only
     * the new one, so callers count the total.
     */
    private static List<Notification> receive(MyFirebaseMessagingService fcm, String body) {
        Bundle message = new Bundle();
        message.putString("body", body);
        fcm.onMessageReceived(new RemoteMessage(message));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void pushOnNotifiesAndOpensTheAlarmListPushOffDoesNot() throws Exception {
        // The token is set before login so that turning push on has one to send.
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        fcm.onNewToken("fcm-token-7");
        MainActivity main = TestSupport.loginToMain(server, "admin", "admin123");

        // settings: push on hands the token to the platform
        Fragment options = main.getSupportFragmentManager().getFragments().get(0);
        // The activity's first fragment is taken as the options fragment that holds the settings
        // tab and the data centre.
        options.getView().findViewById(R.id.tab_setting_relativelayout).performClick();
        TestSupport.waitUntil("the settings", () -> main.findViewById(R.id.setting_push) != null);
        main.findViewById(R.id.setting_push).performClick();
        TestSupport.waitUntil("push on", () -> server.getRecords("push").size() == 1);
        // The recorded request must contain on, type and token in this exact order and spelling.
        assertTrue(server.getRecords("push").get(0), server.getRecords("push").get(0).contains("\"on\":true,\"type\":8,\"token\":\"fcm-token-7\""));

        // an alarm message becomes a notification
        List<Notification> shown = receive(fcm, "NL-101-A: Video loss");
        assertEquals(1, shown.size());
        assertEquals("NL-101-A: Video loss", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        // the user, elsewhere, taps it: the main screen comes to the front on the alarm list
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        // Pausing and stopping puts main in the background, as when the user is in another app.
        in.callActivityOnPause(main);
        in.callActivityOnStop(main);
        // Sending the content PendingIntent starts an activity, which is recorded on main's
        // shadow.
        shown.get(0).contentIntent.send();
        TestSupport.waitUntil("the main screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent front = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // a CLEAR_TOP start reaches the running instance (onNewIntent) only if it is not launched "multiple"
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, main.getPackageManager().getActivityInfo(front.getComponent(), 0).launchMode);
        // The recorded intent is then delivered by hand through onNewIntent and the restart steps,
        // as for a single-top activity already running.
        in.callActivityOnNewIntent(main, front);
        in.callActivityOnRestart(main);
        in.callActivityOnStart(main);
        in.callActivityOnResume(main);
        TestSupport.waitUntil("the alarm list", () -> options.getChildFragmentManager().findFragmentByTag("optionDataCenter")
                instanceof FragmentOptionAlarm);

        // push off: the platform is told, and a message shows nothing
        options.getView().findViewById(R.id.tab_setting_relativelayout).performClick();
        TestSupport.waitUntil("the settings", () -> main.findViewById(R.id.setting_push).isShown());
        main.findViewById(R.id.setting_push).performClick();
        TestSupport.waitUntil("push off", () -> server.getRecords("push").size() == 2);
        assertTrue(server.getRecords("push").get(1).contains("\"on\":false"));
        // Still one notification: receive returns the total, so with push off this body added
        // none.
        assertEquals(1, receive(fcm, "NL-102-B: Overspeed").size());
    }
}
