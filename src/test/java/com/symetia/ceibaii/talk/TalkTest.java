/*
 * Tests the voice talk end to end. Each test logs in, takes the talk service's start intent from
 * the queue of services the main screen started, and runs that service itself. It then opens a
 * talk from the live video screen or from a vehicle's map popup. Success is judged by the
 * "device-event" records at the server, which must contain "talk-open" and later "talk-close", and
 * by the UI: the talking bubble, or the TalkDialogFragment held in the map tab's child fragments.
 * The microphone permission is granted before each test, and the talk service is destroyed after
 * it.
 */
package com.symetia.ceibaii.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.ProgramTest;
import com.symetia.ceibaii.TestSupport;
import com.symetia.ceibaii.activity.TalkService;
import com.symetia.ceibaii.real.view.RealVideoActivity;
import com.symetia.ceibaii.real.view.RealVideoTest;
import com.symetia.ceibaii.tab.view.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TalkTest extends ProgramTest {
    private ServiceController<TalkService> talkService;

    @Before
    public void grantMicrophone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void stopTalkService() {
        // Every test here goes through loginAndRunTalkService, which is where this field is set.
        talkService.destroy();
    }

    /** Logs in and runs the talk service the main screen starts. */
    private MainActivity loginAndRunTalkService() {
        MainActivity main = TestSupport.loginToMain(server, "admin", "admin123");
        Intent started;
        // getNextStartedService removes each intent it returns, so this loop skips the other
        // services' intents. It stops at the talk service's intent, or at null once the queue is
        // empty, and the assertion below catches the null case.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && !new ComponentName(RuntimeEnvironment.getApplication(), TalkService.class).equals(started.getComponent())) {
            // other services
        }
        assertTrue("MainActivity starts the talk service", started != null);
        // Robolectric does not run a started service by itself, so the test builds it from the
        // captured intent and delivers one start command (flags 0, start id 1).
        talkService = Robolectric.buildService(TalkService.class, started).create().startCommand(0, 1);
        return main;
    }

    /** With the device load balance on: the talk waits until the message server reports the device online. */
    @Test
    public void talkFromTheLiveVideoScreen() {
        server.setGtBalance(1);
        MainActivity main = loginAndRunTalkService();
        RealVideoActivity video = RealVideoTest.openVideo(main, "NL-101-A").get();
        View talk = video.findViewById(R.id.video_talk_icon);
        ArrayList<View> bubble = new ArrayList<>();
        long shown = System.currentTimeMillis();
        // The device SDK reports the device online 1000 ms after a login. Waiting past 1500 ms
        // lets that report arrive before the tap, so the talk is not held waiting for it.
        TestSupport.waitUntil("past the device login's own online report", () -> System.currentTimeMillis() - shown > 1500);
        talk.performClick();
        TestSupport.waitUntil("the talk opened", () -> server.getRecords("device-event").toString().contains("talk-open"));
        // Collects every view in the window whose text is the "talking" string; exactly one bubble
        // must be showing while the talk is open.
        video.getWindow().getDecorView().findViewsWithText(bubble, video.getString(R.string.video_talking), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, bubble.size());
        talk.performClick();
        TestSupport.waitUntil("the talk closed", () -> server.getRecords("device-event").toString().contains("talk-close"));
        // The bubble found while talking must be taken off the window once the talk is closed.
        assertFalse(bubble.get(0).isAttachedToWindow());
    }

    /** Opens the talk from NL-101-A's popup; waits until the device opened it. */
    private void openTalkFromThePopup(MainActivity main) {
        ListView tree = main.findViewById(R.id.carlist_tree);
        TestSupport.tapOnlineVehicle(tree, "NL-101-A");
        View talk = main.findViewById(R.id.lay_pop_intercom);
        TestSupport.waitUntil("the vehicle popup", talk::isShown);
        talk.performClick();
        TestSupport.waitUntil("the talk opened", () -> server.getRecords("device-event").toString().contains("talk-open"));
    }

    /** The map tab, whose child fragments hold the talk dialog. */
    private static Fragment mapTab(MainActivity main) {
        // Relies on the map tab being the first fragment of the activity and on its first child
        // fragment being the one that hosts the dialog.
        return main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0);
    }

    @Test
    public void talkFromTheVehiclePopup() {
        MainActivity main = loginAndRunTalkService();
        openTalkFromThePopup(main);
        Fragment map = mapTab(main);
        TestSupport.waitUntil("the progress dialog gone", () -> main.getSupportFragmentManager().findFragmentByTag("popTalkWindow") == null);
        TalkDialogFragment dialog = (TalkDialogFragment) map.getChildFragmentManager().findFragmentByTag("TalkDialogFragment");
        // NL-101-A's device id is 1001, so the talk logged in to that vehicle's device.
        assertTrue(server.getRecords("device-login").toString().contains("1001"));
        dialog.getDialog().findViewById(R.id.btn_stop).performClick();
        TestSupport.waitUntil("the talk closed and the dialog gone", () -> server.getRecords("device-event").toString().contains("talk-close")
                && map.getChildFragmentManager().findFragmentByTag("TalkDialogFragment") == null);
        assertFalse(dialog.isAdded());
    }

    /** The system re-creates the shown talk dialog after a rotation. */
    @Test
    public void theTalkDialogComesBackAfterARotation() {
        MainActivity main = loginAndRunTalkService();
        openTalkFromThePopup(main);
        // After the rotation the dialog must be looked up in the new instance's map tab. It must
        // still name the vehicle it was opened for.
        MainActivity again = TestSupport.recreate(main);
        TalkDialogFragment dialog = (TalkDialogFragment) mapTab(again).getChildFragmentManager().findFragmentByTag("TalkDialogFragment");
        assertEquals("NL-101-A", dialog.getEntity().getName());
    }
}
