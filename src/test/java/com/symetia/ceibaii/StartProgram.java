/*
 * A Robolectric test method used as a launcher. It starts the PlatformServer, binds the session
 * service and launches the manifest's launcher activity. It then lets each screen run and follows
 * whatever activity that screen starts, destroying finished ones, until a screen starts nothing.
 * Finally it prints the last screen's visible texts and renders its decor view into a PNG; the
 * server is stopped in finally whatever fails.
 */
package com.symetia.ceibaii;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import standin.platform.PlatformServer;

/**
 * The start command (README): the stand-in platform server, then the program as Android starts it (the manifest's
 * application, the session service it binds, the launcher activity, and the activities that one starts) until the
 * login screen shows; prints that screen's visible texts and saves it as target/start-screen.png. Not part of the
 * test suite (its name matches none of surefire's patterns); run it with -Dtest=StartProgram.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        PlatformServer server = TestSupport.startServer();
        System.out.println("Stand-in platform server: 127.0.0.1:" + server.getPort());
        try {
            System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
            TestSupport.startSessionService();
            Activity screen = launch();
            System.out.println("Started: " + screen.getClass().getName());
            // Each pass builds the started activity from the intent's class name and passes the
            // intent itself, so its extras arrive. The chain ends when next sees no start within
            // its time window.
            for (Intent next; (next = next(screen)) != null; ) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                // Only activities that called finish are destroyed; a screen that stays in the
                // back stack keeps running.
                TestSupport.destroyFinished();
                System.out.println("Started: " + screen.getClass().getName());
            }
            // With a condition that is already true, waitUntil just idles the main looper once,
            // letting pending layout and posted work settle before the texts are read.
            TestSupport.waitUntil("the screen", () -> true);
            System.out.println("Visible texts:");
            printTexts(screen.getWindow().getDecorView());
            View decor = screen.getWindow().getDecorView();
            // The decor view must have a nonzero size here, because createBitmap rejects a width
            // or height of 0.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new android.graphics.Canvas(bitmap));
            // The buildDir system property picks the folder, with target when it is unset; a
            // relative path resolves against the working directory.
            File png = new File(System.getProperty("buildDir", "target"), "start-screen.png").getAbsoluteFile();
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved: " + png);
        } finally {
            server.stop();
        }
    }

    /** Starts the activity the manifest names for the launcher, as the home screen does. */
    public static Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        // The same query a home screen makes: the MAIN action with the LAUNCHER category, limited
        // to this package.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        if (found.isEmpty()) {
            throw new AssertionError("no launcher activity in the manifest");
        }
        // With more than one match, the first one returned is taken.
        String name = found.get(0).activityInfo.name;
        launch.setClassName(app, name);
        try {
            // setup drives create, start, post-create, resume and visible, so the activity is on
            // screen when it is returned.
            return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the screen run for 10 s of its clock (the splash fades in over 1 s; an auto-login takes a moment) and
     * answers the activity it starts, or null when it starts none. */
    public static Intent next(Activity screen) {
        // 100 steps of 100 ms of looper time make the 10 s. The short real sleep between steps
        // lets work on other threads, such as server replies, arrive.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // getNextStartedActivity also removes the intent from the recorded list, so each start
            // is followed only once.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // An interrupt ends the wait as if no next screen came, with the interrupt flag
                // set again.
                return null;
            }
        }
        return null;
    }

    private static void printTexts(View v) {
        // A hidden or gone view skips its whole subtree, so no child of an invisible parent is
        // printed.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Checked most specific first: EditText and Button both extend TextView, and CheckBox
            // extends Button.
            String kind = v instanceof EditText ? "EditText" : v instanceof CheckBox ? "CheckBox" : v instanceof Button ? "Button" : "TextView";
            String text = v instanceof EditText && t.getText().length() == 0 ? "(hint) " + t.getHint() : String.valueOf(t.getText());
            // Empty texts are skipped, as is the "null" that String.valueOf gives for a null text.
            if (text.length() > 0 && !"null".equals(text)) {
                System.out.println("  " + kind + ": " + text);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
