/*
 * Drives auto logout end to end. After logging in, the test posts the switch-on event, finds the
 * AutoLogoutService start request among the started services and creates that service from it. It
 * then moves the shared clock on in steps. A user action posted after four minutes restarts the
 * five-minute count, so there is still no logout eight minutes in. Seventy more seconds make five
 * minutes ten seconds since the action, and only then must one logout record reach the server and
 * the login screen be started.
 */
package com.symetia.ceibaii.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.symetia.ceibaii.ProgramTest;
import com.symetia.ceibaii.TestSupport;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.login.view.LoginActivity;
import com.symetia.ceibaii.tab.view.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;

/**
 * Auto logout (hidden by this build's flag): five idle minutes after the last action log the user out. The service's
 * package is instrumented so that its System.currentTimeMillis() reads Robolectric's clock (ShadowSystem).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.symetia.ceibaii.activity")
public class AutoLogoutServiceTest extends ProgramTest {

    /**
     * Counts the server's session records that carry a logout operation; the test expects 0 before
     * the idle limit and exactly 1 after it.
     */
    private long logouts() {
        return server.getRecords("session").stream().filter(r -> r.contains("\"op\":\"logout\"")).count();
    }

    /** Moves Robolectric's clock on, then gives the service's one-second timer a real tick to look at it. */
    private static void pass(Duration time) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        // This sleep is wall-clock time: moving the looper's clock alone gives the timer no real
        // tick in which to compare times.
        Thread.sleep(1100);
        // Runs whatever the tick posted to the main looper, so its effects are visible before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void idleFiveMinutesAfterTheLastActionLogsOut() throws Exception {
        MainActivity main = TestSupport.loginToMain(server, "admin", "admin123");
        // What MainActivity and the settings switch post when auto logout is on.
        EventBus.getDefault().post(new MsgEvent.AutoLogoutEvent(true));
        Intent started;
        // Other services may be started before it, so the queue is drained until the intent aimed
        // at AutoLogoutService is found.
        do {
            started = shadowOf(main).getNextStartedService();
        } while (started.getComponent() == null || !started.getComponent().getClassName().equals(AutoLogoutService.class.getName()));
        // The shadow only records the start request, so the service is created here from that same
        // intent.
        Robolectric.buildService(AutoLogoutService.class, started).create();

        pass(Duration.ofMinutes(4));
        // A user action (BaseActivity posts it on touches and keys when the flag is on) restarts the count.
        EventBus.getDefault().post(new MsgEvent.CountAutoExitTime(ShadowSystem.currentTimeMillis()));
        // This is eight minutes after the switch but only four after the action, so the limit is
        // not reached yet.
        pass(Duration.ofMinutes(4));
        assertEquals(0, logouts());
        assertTrue(shadowOf(main).peekNextStartedActivity() == null);

        // This makes five minutes ten seconds since the action, past the five-minute limit.
        pass(Duration.ofSeconds(70));
        // The logout record and the started screen may arrive later, so both are polled for
        // together.
        TestSupport.waitUntil("the logout", () -> logouts() == 1 && shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
