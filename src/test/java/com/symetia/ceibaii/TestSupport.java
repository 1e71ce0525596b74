package com.symetia.ceibaii;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.android.gms.maps.GoogleMap;
import com.symetia.ceibaii.activity.CeibaiiService;
import com.symetia.ceibaii.biz.NetBizImpl;
import com.symetia.ceibaii.login.view.LoginActivity;
import com.symetia.ceibaii.network.HttpApi;
import com.symetia.ceibaii.tab.view.MainActivity;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.VehicleTreeUtils;

import com.symetia.treeview.entity.Node;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.platform.PlatformServer;

/** Shared by the tests: the stand-in platform server in-process, and waiting on the main looper. */
public final class TestSupport {
    private static ServiceController<CeibaiiService> service;
    private static long lastTap;

    private TestSupport() {
    }

    public static PlatformServer startServer() {
        try {
            // each test is a new process: the preferences singleton reads this test's application, not a former one's
            java.lang.reflect.Field prefs = SharedPreferencesUtil.class.getDeclaredField("mSharedPreferencesUtil");
            prefs.setAccessible(true);
            prefs.set(null, new SharedPreferencesUtil(RuntimeEnvironment.getApplication()));
            PlatformServer server = PlatformServer.start(0, "stubs/standin/platform/data.json");
            // the geocoding settings point at the stand-in, which answers them from its named places
            String at = "http://127.0.0.1:" + server.getPort() + "/";
            HttpApi.Companion.setMGoogleMapUrl(at + "maps/api/geocode/");
            HttpApi.Companion.setMOpenStreetUrl(at);
            HttpApi.Companion.setMBdMapUrl(at + "reverse_geocoding/");
            return server;
        } catch (java.io.IOException | ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The session service the application binds (Robolectric does not create bound services itself); one an earlier
     * test left running ends first. */
    public static void startSessionService() {
        if (service != null) {
            service.unbind().destroy();
        }
        service = Robolectric.buildService(CeibaiiService.class).create().bind();
    }

    /**
     * Ends the program as the end of its process would, so that nothing of a test reaches the next one (the JVM, the
     * app's singletons and EventBus outlive a test): the SDK session, the activities still alive or about to start, the session
     * service, the sticky events. For a test's @After.
     */
    public static void endProgram() {
        NetBizImpl.getInstance().unInit();
        destroy(false);
        if (service != null) {
            service.unbind().destroy();
            service = null;
        }
        EventBus.getDefault().removeAllStickyEvents();
        shadowOf(Looper.getMainLooper()).idle();
        VehicleTreeUtils.getInstance().clear();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // activities started but not yet shown end with the process too
        }
    }

    /** Destroys the activities that have finished, and their windows, as Android does (Robolectric destroys none by
     * itself). */
    public static void destroyFinished() {
        destroy(true);
    }

    private static void destroy(boolean finishedOnly) {
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        ActivityLifecycleMonitor monitor = ActivityLifecycleMonitorRegistry.getInstance();
        for (Activity a : monitor.getActivitiesInStage(Stage.RESUMED)) {
            if (!finishedOnly || a.isFinishing()) {
                in.callActivityOnPause(a);
            }
        }
        for (Stage stage : new Stage[] {Stage.PAUSED, Stage.STARTED, Stage.RESTARTED}) {
            for (Activity a : monitor.getActivitiesInStage(stage)) {
                if (!finishedOnly || a.isFinishing()) {
                    in.callActivityOnStop(a);
                }
            }
        }
        for (Stage stage : new Stage[] {Stage.STOPPED, Stage.CREATED}) {
            for (Activity a : monitor.getActivitiesInStage(stage)) {
                if (!finishedOnly || a.isFinishing()) {
                    in.callActivityOnDestroy(a);
                    removeWindow(a);
                }
            }
        }
    }

    /** Takes a destroyed activity's window off its window manager, as Android does on destroy (a late layout of a
     * window left attached would reach the next test). */
    private static void removeWindow(Activity a) {
        View decor = a.getWindow().peekDecorView();
        if (decor != null && decor.getParent() != null) {
            a.getWindowManager().removeViewImmediate(decor);
        }
    }

    /** Types the server address, user and password into the login screen and presses its button. */
    public static LoginActivity typeLogin(String server, String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_serveraddress)).setText(server);
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_userpassword)).setText(password);
        login.findViewById(R.id.login_connect).performClick();
        return login;
    }

    /** Logs in through the login screen as the user does and opens the main screen it starts. */
    public static MainActivity loginToMain(PlatformServer server, String user, String password) {
        startSessionService();
        LoginActivity login = typeLogin("127.0.0.1:" + server.getPort(), user, password);
        waitUntil("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null
                && MainActivity.class.getName().equals(
                        shadowOf(login).peekNextStartedActivity().getComponent().getClassName()));
        Intent main = shadowOf(login).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        destroyFinished();
        waitUntil("the main screen's looper", () -> true);
        return activity;
    }

    /**
     * Taps a vehicle in the drawer's tree once the tree shows it online: its row shows before the online states
     * reach it (rows then re-sort online first), and the program refuses an offline vehicle. The tree drops a tap
     * that comes within 100 ms of the one before, so a next tap waits that out.
     */
    public static void tapOnlineVehicle(ListView tree, String plate) {
        waitUntil(plate + " online in the tree, past the 100 ms in which the tree drops another tap",
                () -> olState(tree, plate) == 1 && System.currentTimeMillis() - lastTap > 100);
        tree.performItemClick(null, row(tree, plate), 0);
        lastTap = System.currentTimeMillis();
    }

    /** The online state the tree shows for that plate now (1 online, 0 offline), -1 while it shows no such row. */
    public static int olState(ListView tree, String plate) {
        int row = row(tree, plate);
        return row < 0 ? -1 : ((Node) tree.getAdapter().getItem(row)).getOlState();
    }

    /** The markers a map shows (the stand-in GoogleMap keeps them in its field "markers"). */
    public static List<?> markers(GoogleMap google) {
        return shapes(google, "markers");
    }

    /** The lines a map shows (the stand-in GoogleMap keeps them in its field "polylines"). */
    public static List<?> polylines(GoogleMap google) {
        return shapes(google, "polylines");
    }

    private static List<?> shapes(GoogleMap google, String field) {
        try {
            Field shapes = GoogleMap.class.getDeclaredField(field);
            shapes.setAccessible(true);
            return (List<?>) shapes.get(google);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static int row(ListView tree, String plate) {
        for (int i = 0; tree.getAdapter() != null && i < tree.getAdapter().getCount(); i++) {
            if (plate.equals(((Node) tree.getAdapter().getItem(i)).getName())) return i;
        }
        return -1;
    }

    /** Re-creates the main screen as a rotation does; the new instance once it is resumed. */
    public static MainActivity recreate(MainActivity main) {
        main.recreate();
        ActivityLifecycleMonitor monitor = ActivityLifecycleMonitorRegistry.getInstance();
        waitUntil("the main screen created again", () -> monitor.getActivitiesInStage(Stage.RESUMED).stream().anyMatch(a -> a != main));
        return (MainActivity) monitor.getActivitiesInStage(Stage.RESUMED).stream().filter(a -> a != main).findFirst().get();
    }

    /**
     * Runs the main looper (where EventBus and LiveData deliver) until the condition holds; 60 s at most, as a
     * machine with two cores running the whole suite can be slow.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
