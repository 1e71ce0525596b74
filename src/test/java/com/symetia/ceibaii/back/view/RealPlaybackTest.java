/*
 * Plays back day 0 of NL-101-A on a RealPlaybackActivity built from the intent the playback tab
 * starts. It checks the screen against the time label it shows and the events the device side
 * records. The played time is parsed from the label's first eight characters as seconds of the
 * day. Speed, pause, seek and map marker are judged from that value, captures from the popup's
 * gallery, and the sound channel from server records. Surfaces are created by hand after each
 * change of the shown tiles, since their callbacks would otherwise never run. The fields screen
 * and label are set at the start of the one test and read by every helper.
 */
package com.symetia.ceibaii.back.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.ProgramTest;
import com.symetia.ceibaii.TestSupport;
import com.symetia.ceibaii.tab.view.MainActivity;
import com.symetia.ceibaii.utils.VehicleTreeUtils;
import com.symetia.ceibaii.video.base.FragmentSingleViewPager;
import com.symetia.googlemapsdk.BaseMapGoogleUtil;
import com.symetia.googlemapsdk.GoogleMapView;
import com.symetia.rmmapdemo.api.RmMapView;
import com.symetia.rmseekbar.RmSeekBar;
import com.symetia.rmseekbar.VideoTimeRangeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The playback screen on a day's device recordings: timeline, SDK clock, speed, pause, seek, map, capture, channels. */
@RunWith(RobolectricTestRunner.class)
public class RealPlaybackTest extends ProgramTest {
    private RealPlaybackActivity screen;
    private TextView label;

    @Before
    public void startServer() {
        VehicleTreeUtils.getInstance().clear(); // a fresh program: no tree of an earlier login
    }

    /**
     * Depth-first collection with parents before children, so the list follows layout order;
     * isShown leaves out views that are hidden themselves or under a hidden parent.
     */
    private static <T extends View> List<T> views(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v) && v.isShown()) out.add(type.cast(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), type, out);
        return out;
    }

    /** Robolectric makes no surfaces: the shown video tiles get theirs here. */
    private void createSurfaces() {
        for (SurfaceView sv : views(screen.getWindow().getDecorView(), SurfaceView.class, new ArrayList<>())) {
            // Calls surfaceCreated on each callback registered with the fake holder, as the
            // platform does when a surface appears.
            for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(sv.getHolder());
        }
    }

    /** The played time the label shows, in seconds of the day. */
    private int time() {
        // The label starts with HH:mm:ss and ends with the speed, such as " X2"; for example,
        // 08:00:05 gives 8*3600+5 = 28805.
        String[] t = label.getText().toString().substring(0, 8).split(":");
        return Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]);
    }

    /** How far the played time moves from one report of the SDK's clock to the next. */
    private int step() {
        // The first wait lines up t1 with a report just landed, so the next change measures one
        // full step; at X2 a report moves two seconds.
        int t0 = time();
        TestSupport.waitUntil("a report", () -> time() != t0);
        int t1 = time();
        TestSupport.waitUntil("the next report", () -> time() != t1);
        return time() - t1;
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        TestSupport.waitUntil("the click", () -> true);
    }

    /** Presses at the seek bar's end and drags to the second of the day. */
    private void drag(int second) {
        RmSeekBar bar = screen.findViewById(R.id.realback_seekBar);
        float y = bar.getHeight() / 2f, end = bar.getWidth() - bar.getPaddingRight() - 1;
        // x maps the second linearly over the bar's inner width from 0 to 86399; for example,
        // 09:15 (33300) lies 38.5% of the way. Pressing at the bar's last inner pixel keeps the
        // press far from the release point, so the gesture is a drag.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * second / 86399f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, end, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.waitUntil("the drag", () -> true);
    }

    private void tap(View v, long t) {
        // Down and up 40 ms apart at the same point make a tap; callers choose t so that two taps
        // can be 100 ms apart.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The pictures a capture shows. */
    private int capture() {
        // The latest popup is remembered so that the wait can tell when the capture's own window
        // has appeared.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(R.id.realback_capture);
        TestSupport.waitUntil("the capture window", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // One gallery child per captured picture; the window is then cancelled so that the next
        // capture starts from a closed window.
        int pictures = ((ViewGroup) shown.getContentView().findViewById(R.id.lay_gallery)).getChildCount();
        shown.getContentView().findViewById(R.id.preview_capture_cancel).performClick();
        return pictures;
    }

    /** The 0-based channel whose sound the SDK plays, from what the device stand-in recorded; -1 none. */
    private int sound() {
        int ch = -1;
        for (String e : server.getRecords("device-event")) {
            JsonObject o = JsonParser.parseString(e).getAsJsonObject();
            String kind = o.get("kind").getAsString();
            // Replays the events in order: a sound-open sets its channel, a later sound-close
            // resets to -1, and other kinds keep the value.
            ch = kind.equals("sound-open") ? o.get("chn").getAsInt() : kind.equals("sound-close") ? -1 : ch;
        }
        return ch;
    }

    /** The minute of the 09:00-09:40 trip at the track point where the map's marker of 1001 stands (52.37 to 52.378 N). */
    private static int markerMinute(RmMapView map) {
        Marker m = ((BaseMapGoogleUtil) map.getBaseInfoMapUtil()).allVehicleNameMarker.get("1001");
        // The trip's 40 minutes span 0.008 degrees of latitude from 52.37, so the minute is (lat -
        // 52.37) / 0.008 * 40; for example, 52.374 gives minute 20. A missing marker gives -99,
        // which near always rejects.
        return m == null ? -99 : (int) Math.round((m.getPosition().latitude - 52.37) / 0.008 * 40);
    }

    /** The marker stands at most 3 track points (a minute apart) ahead of the played time: it moves to the point after
     * the one it reached when the map draws. */
    private static boolean near(int markerMinute, int played) {
        // Minutes since 09:00 use integer division; for example, 09:15:40 is minute 15, so the
        // marker may stand at minute 15 to 18.
        int d = markerMinute - (played - 9 * 3600) / 60;
        return d >= 0 && d <= 3;
    }

    @Test
    public void playbackFollowsTheSdkClockAndTheUsersControls() {
        MainActivity main = TestSupport.loginToMain(server, "admin", "admin123");
        FragmentDevicePlayback page = PlaybackTabTest.chooseVehicle(main, PlaybackTabTest.openPlaybackTab(main), FragmentDevicePlayback.class, "NL-101-A");
        LocalDate month = LocalDate.parse(server.dateOf(0)).withDayOfMonth(1);
        PlaybackTabTest.pickMonth(main, page, month);
        PlaybackTabTest.awaitMarks(page, month, PlaybackTabTest.expected(server, month, new int[] {-1}, new int[] {0}, new int[] {0, -1}));
        PlaybackTabTest.play(page, LocalDate.parse(server.dateOf(0)).getDayOfMonth());
        // The tab only records the start request, so the screen is built from that intent and
        // taken through setup.
        ActivityController<RealPlaybackActivity> controller = Robolectric.buildActivity(RealPlaybackActivity.class, PlaybackTabTest.playbackScreen(main)).setup();
        screen = controller.get();
        // The first child of the moving text layout is the time label that time() parses.
        label = (TextView) ((ViewGroup) screen.findViewById(R.id.realback_textmovelayout)).getChildAt(0);

        // the timeline holds the day's files: 08:00-08:30 on 4 channels, 08:30-08:40 (alarm) on 2, 09:00-09:40 on 2
        RmSeekBar bar = screen.findViewById(R.id.realback_seekBar);
        // The bar runs from the first file's start to the last file's end.
        assertEquals(8 * 3600, bar.getMinSeconds());
        assertEquals(9 * 3600 + 40 * 60, bar.getMaxSeconds());
        // Eight entries, matching the 4 + 2 + 2 files of the day.
        assertEquals(8, VideoTimeRangeManager.newInstance().get().get(0).size());

        // Cleared so that sound() reads only events from this playback.
        server.clearRecords();
        createSurfaces();
        TestSupport.waitUntil("the first file's time", () -> time() >= 8 * 3600);
        // Within ten seconds of 08:00, at speed X1.
        assertTrue(label.getText().toString(), time() < 8 * 3600 + 10 && label.getText().toString().endsWith(" X1"));
        assertEquals(0, sound()); // the focus channel, the first

        click(R.id.realback_fast);
        TestSupport.waitUntil("X2", () -> label.getText().toString().endsWith(" X2"));
        // One fast press gives X2, two seconds per report; two slow presses from there give X1/2,
        // which moves the whole-second label one second per report.
        assertEquals(2, step());
        click(R.id.realback_slow);
        click(R.id.realback_slow);
        TestSupport.waitUntil("X1/2", () -> label.getText().toString().endsWith(" X1/2"));
        assertEquals(1, step());

        click(R.id.realback_puse);
        int paused = time();
        // Runs the pause's posted work; the 2.5 s of real time that follow must leave the played
        // time unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        long until = System.currentTimeMillis() + 2500;
        TestSupport.waitUntil("2.5 s paused", () -> System.currentTimeMillis() > until);
        assertEquals(paused, time());
        controller.pause().stop().restart().start().resume(); // to the background and back: still paused
        long back = System.currentTimeMillis() + 2500;
        TestSupport.waitUntil("2.5 s paused after the return", () -> System.currentTimeMillis() > back);
        assertEquals(paused, time());
        click(R.id.realback_puse);
        TestSupport.waitUntil("playing again", () -> time() > paused);

        drag(9 * 3600 + 15 * 60); // one pixel of the bar is about 5 minutes here
        int sought = time();
        // The accepted window runs from 09:08 to 09:22, about seven minutes either side of 09:15,
        // more than one pixel's error.
        assertTrue(label.getText().toString(), sought > 9 * 3600 + 8 * 60 && sought < 9 * 3600 + 22 * 60);
        TestSupport.waitUntil("playing from there", () -> time() > sought);
        // Less than 30 s past the sought point, so playback went on from there.
        assertTrue(label.getText().toString(), time() < sought + 30);

        // the map tile: the day's track, its marker where the playback is
        TestSupport.waitUntil("the map button", () -> screen.findViewById(R.id.realback_map).isEnabled());
        click(R.id.realback_map);
        TestSupport.waitUntil("the map tile", () -> !views(screen.getWindow().getDecorView(), RmMapView.class, new ArrayList<>()).isEmpty());
        // The tiles shown with the map get their surfaces too.
        createSurfaces();
        RmMapView map = views(screen.getWindow().getDecorView(), RmMapView.class, new ArrayList<>()).get(0);
        TestSupport.waitUntil("the marker at the played time",
                () -> near(markerMinute(map), time()));
        drag(9 * 3600 + 33 * 60);
        // The jump from about 09:15 to 09:33 must put the played time more than five minutes past
        // the first seek, with the marker near it again.
        TestSupport.waitUntil("the marker moved on", () -> time() > sought + 5 * 60 && near(markerMinute(map), time()));
        // each played second redraws the played part of the track: the old line goes, the lines stay few
        GoogleMap google = ((GoogleMapView) map).getGoogleMap();
        // Three played seconds give three redraws, in which lines that are not removed would add
        // up.
        int moved = time();
        TestSupport.waitUntil("3 s played", () -> time() >= moved + 3);
        assertTrue(TestSupport.polylines(google).size() + " lines", TestSupport.polylines(google).size() <= 4);

        // at 09:3x channels 1 and 3 have recordings: a capture shows both; with channel 3 off, one
        assertEquals(2, capture());
        ViewGroup rows = screen.findViewById(R.id.video_channelcount_contianer);
        // Row index 2 is channel 3; the click toggles its checkbox, and the unchecked state is
        // awaited before the next capture.
        rows.getChildAt(2).performClick();
        TestSupport.waitUntil("channel 3 off", () -> !((CheckBox) rows.getChildAt(2).findViewById(R.id.video_channel_cb)).isChecked());
        assertEquals(1, capture());

        // a tap on a tile moves the sound to its channel; a double tap shows that channel alone
        List<SurfaceView> tiles = views(screen.getWindow().getDecorView(), SurfaceView.class, new ArrayList<>());
        // The second shown tile is channel 2, which sound() reports as 0-based 1.
        tap(tiles.get(1), SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        TestSupport.waitUntil("the sound on channel 2", () -> sound() == 1);
        long t = SystemClock.uptimeMillis();
        // Two taps 100 ms apart on the first tile form the double tap.
        tap(tiles.get(0), t);
        tap(tiles.get(0), t + 100);
        TestSupport.waitUntil("the single view", () -> PlaybackTabTest.child(
                screen.getSupportFragmentManager().findFragmentByTag("RealPlaybackActivity"), FragmentSingleViewPager.class) != null);
        // The single view brings new tiles whose surfaces need creating.
        createSurfaces();
        // Showing channel 1 alone brings the sound back to 0-based channel 0.
        TestSupport.waitUntil("the sound on channel 1", () -> sound() == 0);
        // One picture, from the one channel shown.
        assertEquals(1, capture());
    }
}
