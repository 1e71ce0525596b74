/*
 * Robolectric tests of the live video screen, run against the shared PlatformServer. tapLiveVideo
 * and openVideo go from the logged-in main screen's vehicle tree, through the popup's play button,
 * into RealVideoActivity. Because Robolectric never creates a real surface, openVideo fires each
 * tile's surfaceCreated callbacks by hand. The checks read what the server recorded (device-event
 * records folded by streams into one character per channel, opt-log records filtered by closeLogs)
 * and what the screen shows, through tiles. The main test runs its steps in a fixed order, and
 * each step starts from the channel and layout state the previous one left.
 */
package com.symetia.ceibaii.real.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.ProgramTest;
import com.symetia.ceibaii.TestSupport;
import com.symetia.ceibaii.tab.view.MainActivity;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.googlemapsdk.BaseMapGoogleUtil;
import com.symetia.googlemapsdk.GoogleMapView;
import com.symetia.rmsurface.RmSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.platform.PlatformServer;

/**
 * Extends ProgramTest, whose inherited server field is what both tests drive and read records
 * from.
 */
@RunWith(RobolectricTestRunner.class)
public class RealVideoTest extends ProgramTest {
    /**
     * Position i of the string that tiles returns stands for TILES[i]. So "1324" means the
     * left-top tile shows channel 1, right-top 3, left-bottom 2 and right-bottom 4.
     */
    private static final int[] TILES = {R.id.real_surface_lefttop_layout, R.id.real_surface_righttop_layout,
            R.id.real_surface_leftbottom_layout, R.id.real_surface_rightbottom_layout};

    /** Taps the vehicle's tree row (map tab) once it shows online, then the popup's live-video button (the vehicle
     * going offline at the server just before the tap, when given). */
    private static void tapLiveVideo(MainActivity main, String plate, PlatformServer offline, String devId) {
        // The tree is found on MainActivity itself, so this works while the map tab with the
        // vehicle list is the one showing.
        ListView tree = main.findViewById(R.id.carlist_tree);
        // its row shows before the online states reach it (rows re-sort then), and live video refuses an offline vehicle
        TestSupport.tapOnlineVehicle(tree, plate);
        View play = main.findViewById(R.id.btn_realtime_play);
        // The play button exists before the popup opens, so the wait is on isShown rather than on
        // a non-null lookup.
        TestSupport.waitUntil("the vehicle popup", play::isShown);
        // The vehicle goes offline only after the popup has opened for it as online, so only the
        // play request meets the offline state. openVideo passes null to skip this.
        if (offline != null) {
            offline.setOnline(devId, false);
        }
        play.performClick();
    }

    /** The live video screen MainActivity opens for that vehicle (by plate), its tiles' surfaces created. */
    public static ActivityController<RealVideoActivity> openVideo(MainActivity main, String plate) {
        tapLiveVideo(main, plate, null, null);
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it
        // with getNextStartedActivity.
        TestSupport.waitUntil("the live video screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        // The screen is built from MainActivity's own intent, so the chosen vehicle reaches it.
        // setup runs it through create, start and resume before the surfaces are touched.
        ActivityController<RealVideoActivity> c = Robolectric.buildActivity(RealVideoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        for (int id : TILES) {
            SurfaceView sv = ((RmSurfaceView) c.get().findViewById(id)).getVideoSurfaceView();
            // The fake holder never calls its callbacks on its own, so each registered callback is
            // told the surface exists. Without this, the tiles' surfaceCreated handling never
            // runs.
            for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(sv.getHolder());
        }
        return c;
    }

    /** Per channel from what the device stand-in recorded: - closed, s open and silent, S open with sound. */
    private String streams() {
        // All four channels start closed, and chn is used as the index. For example, box 2 opening
        // writes index 2, giving "S-s-".
        char[] st = "----".toCharArray();
        for (String e : server.getRecords("device-event")) {
            JsonObject o = JsonParser.parseString(e).getAsJsonObject();
            int ch = o.get("chn").getAsInt();
            String kind = o.get("kind").getAsString();
            // && binds tighter than ||, so every stream event counts, but a sound event counts
            // only on a channel not already closed. A sound-close arriving after stream-close
            // therefore leaves '-' instead of turning it back to 's'.
            if (kind.startsWith("stream") || kind.startsWith("sound") && st[ch] != '-') {
                // Example on one channel: stream-open gives s, sound-open gives S, sound-close
                // gives s again, and stream-close gives -.
                st[ch] = kind.equals("sound-open") ? 'S' : kind.endsWith("open") || kind.equals("sound-close") ? 's' : '-';
            }
        }
        return new String(st);
    }

    private List<String> closeLogs() {
        // The last test takes this list's size before reopening a channel, so the first record
        // past that size is the new close.
        return server.getRecords("opt-log").stream().filter(r -> r.contains("Close video")).collect(Collectors.toList());
    }

    private void await(String streams) {
        // The expected pattern doubles as the wait's description, so a timeout names the state
        // that never came.
        TestSupport.waitUntil(streams, () -> streams().equals(streams));
    }

    /** The channel each tile shows, - for a hidden tile. */
    private static String tiles(RealVideoActivity v) {
        StringBuilder b = new StringBuilder();
        for (int id : TILES) {
            RmSurfaceView t = v.findViewById(id);
            // A hidden tile appends "-"; a visible one appends its channel label text, so with the
            // labels in this test every tile adds one character.
            b.append(t.getVisibility() != View.VISIBLE ? "-" : ((TextView) t.findViewById(R.id.rm_surface_channel)).getText());
        }
        return b.toString();
    }

    private static void swipeLeft(View v) {
        // Down at x 400, move to 250, up at 100, all at y 100 and 20 ms apart. The whole gesture
        // goes straight to the given view, so its own touch handling sees a leftward swipe.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    private static void rotate(ActivityController<RealVideoActivity> c, String qualifier) {
        // The qualifiers are set first, so the copied configuration and the resources agree.
        // "+land" and "+port" change only the orientation.
        RuntimeEnvironment.setQualifiers(qualifier);
        c.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
    }

    /** The screen's own package instrumented, so that its clock (System.currentTimeMillis) is Robolectric's. */
    @Test
    @Config(instrumentedPackages = "com.symetia.ceibaii.real.view")
    public void liveVideoOpensChannelsLogsSnapshotsAndCloses() {
        // Load balance switched on at the server, so opening video sends a load-balance request,
        // checked just after for device 1001.
        server.setGtBalance(1);
        // Preview close time 1, in the minutes the settings picker shows, so the two-minute idle
        // near the end outlasts it.
        SharedPreferencesUtil.getInstance().setPreviewCloseVideoTime(1);
        MainActivity main = TestSupport.loginToMain(server, "admin", "admin123");
        ActivityController<RealVideoActivity> c = openVideo(main, "NL-101-A");
        RealVideoActivity video = c.get();
        assertTrue(server.getRecords("load-balance").toString(), server.getRecords("load-balance").toString().contains("\"devid\":\"1001\""));
        ViewGroup boxes = video.findViewById(R.id.video_channelcount_contianer);
        // Four channel boxes, but only the first channel opens by itself: one visible tile, and S
        // for stream with sound.
        assertEquals(4, boxes.getChildCount());
        assertEquals("1---", tiles(video));
        TestSupport.waitUntil("the open logged", () -> server.getRecords("opt-log").toString().contains("Open video - Channel : 1"));
        await("S---");

        // Box 2 opens chn 2, shown as channel 3 in the second tile. It streams without sound while
        // channel 1 keeps its sound, and a second click closes it again.
        boxes.getChildAt(2).performClick();
        await("S-s-");
        assertEquals("13--", tiles(video));
        boxes.getChildAt(2).performClick();
        await("S---");

        // Mute takes sound off the open channel and a second click gives it back, with the stream
        // staying open both times.
        video.findViewById(R.id.video_mute_icon).performClick();
        await("s---");
        video.findViewById(R.id.video_mute_icon).performClick();
        await("S---");

        CheckBox all = video.findViewById(R.id.video_open_all_icon);
        // Open-all opens every channel, only channel 1 with sound, and leaves the box checked. The
        // tiles then read 1324 in TILES order.
        all.performClick();
        await("Ssss");
        assertTrue(all.isChecked());
        assertEquals("1324", tiles(video));

        // One picture per open channel: four files in the first subfolder of <app name>/snapshot
        // under the external files dir. Cancelling the popup deletes them and leaves that
        // subfolder empty.
        video.findViewById(R.id.video_snapshot_icon).performClick();
        TestSupport.waitUntil("the snapshot window", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        File[] shots = new File(video.getExternalFilesDir(null), video.getString(R.string.app_name) + "/snapshot").listFiles()[0].listFiles();
        assertEquals(4, shots.length);
        PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shown.getContentView().findViewById(R.id.preview_capture_cancel).performClick();
        assertFalse(shown.isShowing());
        assertEquals(0, shots[0].getParentFile().listFiles().length);

        // Map mode hides the fourth tile. A left swipe on the slide layout then shows the
        // remaining channel 4 alone.
        video.findViewById(R.id.video_map_icon).performClick();
        assertEquals("132-", tiles(video));
        swipeLeft(video.findViewById(R.id.slide_constraintLayout));
        assertEquals("4---", tiles(video));
        // GPS for device 1001 is set only after the map is showing, and the wait also covers
        // getGoogleMap still being null.
        server.setGps("1001", 52.1, 5.2, 40, 90);
        GoogleMapView map = (GoogleMapView) ((FrameLayout) video.findViewById(R.id.real_layout_map)).getChildAt(0);
        TestSupport.waitUntil("the vehicle's marker", () -> map.getGoogleMap() != null
                && ((BaseMapGoogleUtil) map.getBaseInfoMapUtil()).markDataMap.size() == 1);
        assertEquals(52.1, ((BaseMapGoogleUtil) map.getBaseInfoMapUtil()).markDataMap.values().iterator().next().getPosition().latitude, 0.01);
        // each GPS update moves the one marker: the vehicle shows once, at its last position
        server.setGps("1001", 52.2, 5.3, 40, 180);
        // The marker map is kept so the wait checks that the entry under key "1001" moves, and the
        // next assertion that it is the only marker on the map.
        Map<Object, Marker> kept = ((BaseMapGoogleUtil) map.getBaseInfoMapUtil()).markDataMap;
        TestSupport.waitUntil("the marker at the new point", () -> Math.abs(kept.get("1001").getPosition().latitude - 52.2) < 0.01);
        assertEquals("the vehicle's one marker", Collections.singletonList(kept.get("1001")), TestSupport.markers(map.getGoogleMap()));

        // Full screen only requests landscape. Robolectric does not rotate by itself, so rotate
        // applies the new configuration before the header is checked as gone.
        video.findViewById(R.id.video_fullscreen_icon).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        rotate(c, "+land");
        assertEquals(View.GONE, video.findViewById(R.id.real_video_headerview).getVisibility());
        // The landscape back arrow requests portrait, and after the matching rotation the header
        // shows again.
        video.findViewById(R.id.header_left_iv_land).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
        rotate(c, "+port");
        assertEquals(View.VISIBLE, video.findViewById(R.id.real_video_headerview).getVisibility());

        // Two minutes on Robolectric's clock: the screen's once-a-second timer (RxJava counts real time) spaces out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        await("----");
        TestSupport.waitUntil("the close logged", () -> server.getRecords("opt-log").toString().contains("Close video - Channel : 4"));
        assertFalse(all.isChecked());

        // reopened and closed again, the close log names only the channel closed this time
        int closes = closeLogs().size();
        boxes.getChildAt(3).performClick();
        // Box 3 is channel 4 at string index 3, and either s or S counts as open.
        TestSupport.waitUntil("channel 4 open", () -> streams().charAt(3) != '-');
        // The header back arrow leaves the screen, which closes the reopened channel.
        video.findViewById(R.id.header_left_iv).performClick();
        TestSupport.waitUntil("the second close logged", () -> closeLogs().size() > closes);
        String close = closeLogs().get(closes);
        // Splitting on the phrase gives one more piece than occurrences. For example, "a Close
        // video - Channel : 4" splits into 2 pieces, so 2 - 1 = 1 close named.
        assertEquals(close, 1, close.split("Close video").length - 1);
        assertTrue(close, close.contains("Close video - Channel : 4"));
    }

    /**
     * Device 2001 goes offline between the popup and the tap. The failure toast names the device,
     * no screen starts, and no device event is recorded.
     */
    @Test
    public void aVehicleTheDeviceRefusesShowsTheConnectFailure() {
        MainActivity main = TestSupport.loginToMain(server, "admin", "admin123");
        tapLiveVideo(main, "NL-201-C", server, "2001");
        String tip = "2001 " + main.getString(R.string.back_tip_connect_fail);
        TestSupport.waitUntil(tip, () -> ShadowToast.showedCustomToast(tip, R.id.tv_msg));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertEquals("[]", server.getRecords("device-event").toString());
    }
}
