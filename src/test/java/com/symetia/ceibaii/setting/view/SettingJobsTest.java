/*
 * Robolectric tests of the settings tab and logout. logIn hands the app a push token through its
 * Firebase messaging service, logs in and opens the settings tab, so each test starts on that tab
 * with a known token. click asserts a view is shown before clicking it and then waits once. pick
 * drives a picker dialog and returns the label its row shows afterwards. Each test compares the
 * screen and the saved preferences with what the server recorded.
 */
package com.symetia.ceibaii.setting.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.ProgramTest;
import com.symetia.ceibaii.TestSupport;
import com.symetia.ceibaii.login.view.LoginActivity;
import com.symetia.ceibaii.push.MyFirebaseMessagingService;
import com.symetia.ceibaii.tab.view.MainActivity;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The settings tab and logout, through the screens after a login. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest extends ProgramTest {
    /**
     * Set fresh by logIn before every test, already on the settings tab.
     */
    private MainActivity main;

    @Before
    public void logIn() {
        // the push token arrives as Firebase hands it to the app's messaging service
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("fcm-token-1");
        main = TestSupport.loginToMain(server, "admin", "admin123");
        click(main, R.id.tab_setting_relativelayout);
    }

    private static void click(Activity activity, int id) {
        // The failure message is the view's resource entry name, so clicking a hidden view fails
        // by name instead of passing silently.
        assertTrue(activity.getResources().getResourceEntryName(id), activity.findViewById(id).isShown());
        activity.findViewById(id).performClick();
        // The condition holds at once; the click still passes through TestSupport.waitUntil before
        // the caller checks its effects.
        TestSupport.waitUntil("the click", () -> true);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens a picker row and chooses the item at the position; answers the label shown in the row afterwards. */
    private String pick(int row, int position, int label) {
        click(main, row);
        // The picker is the newest dialog, opened by the row click just before.
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView items = picker.findViewById(R.id.alert_selector_listView);
        // No row view is passed, and the position doubles as the item id.
        items.performItemClick(null, position, position);
        // The label is read only once the picker has closed after the choice.
        TestSupport.waitUntil("the choice", () -> !picker.isShowing());
        return text(main, label);
    }

    @Test
    public void settingsShowTheLoginAndSaveTogglesAndPicks() {
        assertEquals("127.0.0.1:" + server.getPort(), text(main, R.id.setting_server_address));
        assertEquals("admin", text(main, R.id.setting_user_name));
        assertTrue(text(main, R.id.setting_ceibaiii_version).startsWith("3.2.4 ("));

        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        // Each toggle's starting value is read first, so the check holds whichever way the
        // preference started.
        boolean alarmCenter = prefs.isAlarmCenter();
        click(main, R.id.setting_alarm_center);
        assertEquals(!alarmCenter, prefs.isAlarmCenter());
        boolean sound = prefs.isSoundAlerts();
        main.findViewById(R.id.sound_alert).performClick(); // its row is hidden in this build (showPushSoundAlert)
        assertEquals(!sound, prefs.isSoundAlerts());

        // Earlier records are cleared so the two push records counted below come only from these
        // two taps.
        server.clearRecords();
        click(main, R.id.setting_push);
        assertTrue(prefs.isPush());
        click(main, R.id.setting_push);
        assertFalse(prefs.isPush());
        // On then off, in that order, each sent with the token handed over in logIn.
        TestSupport.waitUntil("push start and stop", () -> server.getRecords("push").size() == 2);
        List<String> push = server.getRecords("push");
        assertTrue(push.get(0), push.get(0).contains("\"on\":true") && push.get(0).contains("\"token\":\"fcm-token-1\""));
        assertTrue(push.get(1), push.get(1).contains("\"on\":false") && push.get(1).contains("\"token\":\"fcm-token-1\""));

        // Position 2 reads "3 minutes" and saves 3. Position 3 reads "7 minutes before" and saves
        // 7. The speed unit starts as MPH, and position 1 switches it to KM/H.
        assertEquals("3 minutes", pick(R.id.setting_closePreviewVideoTime_view, 2, R.id.setting_closePreviewVideoTime));
        assertEquals(3, prefs.getPreviewCloseVideoTime());
        assertEquals("7 minutes before", pick(R.id.setting_closevideotime_view, 3, R.id.setting_closevideo_time));
        assertEquals(7, prefs.getBackAutoPlayTime());
        assertEquals("MPH", text(main, R.id.setting_speed_unit));
        assertEquals("KM/H", pick(R.id.setting_speedUnit_view, 1, R.id.setting_speed_unit));
        assertEquals("KM/H", prefs.getSpeedUnit());
    }

    @Test
    public void logoutEndsTheSessionAndShowsTheLastLogin() {
        // Push is turned on first, so logout has to turn it off at the server. The records are
        // then cleared to keep only logout's.
        click(main, R.id.setting_push);
        TestSupport.waitUntil("push start", () -> server.getRecords("push").size() == 1);
        server.clearRecords();
                click(main, R.id.setting_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_dialog_yes).performClick();
        Intent[] next = new Intent[1];
        TestSupport.waitUntil("the login screen", () -> {
            Intent started = shadowOf(main).getNextStartedActivity(); // after push's notification permission request
            // Intents without a component are skipped, and polling goes on until one naming an
            // activity arrives.
            if (started != null && started.getComponent() != null) {
                next[0] = started;
            }
            return next[0] != null;
        });
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        // Logout ends the session, stops push, turns off the online and alarm feeds for admin, and
        // writes a login log with type "0".
        TestSupport.waitUntil("the session's end", () -> server.getRecords("session").toString().contains("\"op\":\"logout\""));
        assertTrue(server.getRecords("push").toString(), server.getRecords("push").toString().contains("\"on\":false"));
        assertTrue(server.getRecords("receive").contains("{\"op\":\"online\",\"on\":false,\"user\":\"admin\"}"));
        assertTrue(server.getRecords("receive").contains("{\"op\":\"alarm\",\"on\":false,\"user\":\"admin\"}"));
        assertTrue(server.getRecords("login-log").toString(), server.getRecords("login-log").toString().contains("\"type\":\"0\""));

        // The login screen built from that intent refills the last server and user, and auto-login
        // is off.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next[0]).setup().get();
        assertEquals("127.0.0.1:" + server.getPort(), ((EditText) login.findViewById(R.id.login_serveraddress)).getText().toString());
        assertEquals("admin", ((EditText) login.findViewById(R.id.login_username)).getText().toString());
        assertFalse(SharedPreferencesUtil.getInstance().isAutoLogin());
    }
}
