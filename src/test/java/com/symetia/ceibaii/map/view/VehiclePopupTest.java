/*
 * Drives the real-time map's vehicle popup under Robolectric. A vehicle's marker is taken from the
 * map helper's marker table, and the camera is moved so the marker stands alone. Touch events at
 * the marker's screen centre then open the popup. The popup is read back as one string of its
 * texts and button visibilities, so each check waits on a single value with TestSupport.waitUntil.
 * One test presses every popup button and checks the dialog, window, fragment or activity each one
 * brings up, then switches vehicles from the tree. The other logs in as a restricted user through
 * a two-factor dialog and checks which buttons remain.
 */
package com.symetia.ceibaii.map.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.ProgramTest;
import com.symetia.ceibaii.TestSupport;
import com.symetia.ceibaii.back.view.RealPlaybackActivity;
import com.symetia.ceibaii.login.view.LoginActivity;
import com.symetia.ceibaii.login.view.TwoFactorDialog;
import com.symetia.ceibaii.login.view.VerificationCodeInputView;
import com.symetia.ceibaii.real.view.RealVideoActivity;
import com.symetia.ceibaii.tab.view.MainActivity;
import com.symetia.ceibaii.utils.UnitUtils;
import com.symetia.ceibaii.utils.VehicleTreeUtils;
import com.symetia.ceibaii.view.SendTextWindow;
import com.symetia.googlemapsdk.BaseMapGoogleUtil;
import com.symetia.treeview.entity.Node;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VehiclePopupTest extends ProgramTest {

    /**
     * Zooms in on the vehicle's marker (so that it stands apart from the others) and taps it; returns where it is.
     * The marker is drawn from the last GPS point before the online state arrives, and the popup's buttons refuse a
     * vehicle the program holds offline, so the tap waits until the program holds it online.
     */
    static LatLng tapMarker(FragmentRealTimeMap map, String id) {
        // Polls the map helper and the shared node state map together. A null node or any olState
        // other than 1 keeps waiting. The cast to BaseMapGoogleUtil assumes the map tab uses the
        // Google helper.
        TestSupport.waitUntil("the marker of a vehicle held online", () -> {
            Node node = VehicleTreeUtils.getInstance().NODE_STATE_MAP.get(id);
            return map.mBaseInfoMap != null && ((BaseMapGoogleUtil) map.mBaseInfoMap).markDataMap.containsKey(id)
                    && node != null && node.getOlState() == 1;
        });
        Marker m = ((BaseMapGoogleUtil) map.mBaseInfoMap).markDataMap.get(id);
        // Centres the camera at zoom 16, 0.001 degrees of latitude north of the marker rather than
        // on it. The first test later expects the camera target to equal the marker position, so
        // the tap itself is expected to re-centre on the vehicle.
        map.mBaseInfoMap.setMapCenter(m.getPosition().latitude + 0.001, m.getPosition().longitude, 16f);
        // The first child of the map layout receives the touches. The marker's screen rectangle
        // comes from the current projection, so it must be computed after the camera move above.
        View view = ((ViewGroup) map.getView().findViewById(R.id.map_layout)).getChildAt(0);
        RectF r = m.screenRect(RealTimeMapTest.google(map).getProjection(), view.getResources());
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point, 50 ms apart, make one tap. Both carry the same down
        // time t because they belong to one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        return m.getPosition();
    }

    /** Plate | time | speed | alarm, then 1/0 for: alarm row, live video, playback, send text, capture, talk. */
    private static String popup(MainActivity main) {
        View p = main.findViewById(R.id.pop_window);
        StringBuilder b = new StringBuilder();
        // Each text is followed by " | ", so the six visibility digits come straight after the
        // last separator, as in "... | Video loss | 111111".
        for (int id : new int[] {R.id.pop_title, R.id.pop_time_content, R.id.pop_speed_content, R.id.pop_alarmtype_content}) {
            b.append(((TextView) p.findViewById(id)).getText()).append(" | ");
        }
        for (int id : new int[] {R.id.alarmtime_layout, R.id.rl_real_video, R.id.lay_pop_playback, R.id.lay_pop_issued, R.id.lay_pop_capture, R.id.lay_pop_intercom}) {
            b.append(p.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0");
        }
        // A hidden popup yields the empty string, so a wait on expected text cannot pass on views
        // that are still filled in but not shown.
        return p.getVisibility() == View.VISIBLE ? b.toString() : "";
    }

    /**
     * Waits for exact equality with the whole popup string; the expected text also serves as the
     * wait's description.
     */
    private static void awaitPopup(MainActivity main, String expected) {
        TestSupport.waitUntil(expected, () -> expected.equals(popup(main)));
    }

    private static void awaitStarted(MainActivity main, Class<?> screen) {
        // peekNextStartedActivity leaves the intent queued. getNextStartedActivity then takes it
        // off, so a later await only sees newer starts.
        TestSupport.waitUntil(screen.getSimpleName(), () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The application shadow keeps the most recently shown PopupWindow, which is how the send-text
     * window is found after its button is clicked.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void markerOrTreeOpensThePopupAndEachButtonReachesItsJob() {
        MainActivity main = TestSupport.loginToMain(server, "admin", "admin123");
        ListView tree = main.findViewById(R.id.carlist_tree);
        // Six rows are expected in the vehicle tree before the map is used.
        TestSupport.waitUntil("the tree", () -> tree.getAdapter().getCount() == 6);
        FragmentRealTimeMap map = RealTimeMapTest.mapTab(main);
        LatLng at = tapMarker(map, "1001");
        // The speed text goes through UnitUtils, so the expectation follows whatever unit formats
        // 48. The six 1s mean the alarm row and all five buttons are visible for this user.
        String shown = "NL-101-A | " + server.dateOf(0) + " 08:35:00 | " + UnitUtils.INSTANCE.getLastSpeedStr(main, 48) + " | Video loss | 111111";
        awaitPopup(main, shown);
        GoogleMap google = RealTimeMapTest.google(map);
        // The tap leaves the camera on the marker itself, not on the offset centre set in
        // tapMarker.
        assertEquals(at, google.getCameraPosition().target);

        // Capture opens a Dialog holding a map_mark_confirm view. It is dismissed so the next
        // button is pressed from the popup alone.
        main.findViewById(R.id.lay_pop_capture).performClick();
        Dialog capture = ShadowDialog.getLatestDialog();
        assertTrue(capture.isShowing() && capture.findViewById(R.id.map_mark_confirm) != null);
        capture.dismiss();
        main.findViewById(R.id.lay_pop_issued).performClick();
        assertTrue(latestPopup() instanceof SendTextWindow && latestPopup().isShowing());
        latestPopup().dismiss();
        // RECORD_AUDIO is granted first so the talk button goes on to add its TalkDialogFragment
        // to the map's child fragment manager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main.findViewById(R.id.lay_pop_intercom).performClick();
        TestSupport.waitUntil("the talk dialog", () -> map.getChildFragmentManager().findFragmentByTag("TalkDialogFragment") != null);
        // Playback is checked by the class name of the started activity's intent.
        main.findViewById(R.id.lay_pop_playback).performClick();
        awaitStarted(main, RealPlaybackActivity.class);
        // The marker is tapped again so the popup is open before the tree selection below.
        tapMarker(map, "1001");
        awaitPopup(main, shown);
        // picking another vehicle in the tree while the popup is open: the map goes to it and the popup shows it
        TestSupport.tapOnlineVehicle(tree, "NL-102-B");
        // The camera target must equal this LatLng exactly, with no tolerance.
        TestSupport.waitUntil("the map on NL-102-B", () -> new LatLng(52.385, 4.83).equals(google.getCameraPosition().target));
        TestSupport.waitUntil("the popup of NL-102-B", () -> popup(main).startsWith("NL-102-B | " + server.dateOf(0) + " 11:05:00 | "
                + UnitUtils.INSTANCE.getLastSpeedStr(main, 38)));
        // btn_realtime_play is found through the activity rather than the popup view, and is
        // expected to start RealVideoActivity.
        main.findViewById(R.id.btn_realtime_play).performClick();
        awaitStarted(main, RealVideoActivity.class);
    }

    @Test
    public void buttonsFollowTheUsersRights() {
        // This user needs a two-factor step, so login is driven by hand instead of through
        // loginToMain. The session service is started, the credentials are typed, and the code is
        // entered into the dialog's input view and verified.
        TestSupport.startSessionService();
        LoginActivity login = TestSupport.typeLogin("127.0.0.1:" + server.getPort(), "guard", "guard123");
        TestSupport.waitUntil("the two-factor dialog", () -> !login.getSupportFragmentManager().getFragments().isEmpty());
        // The two-factor dialog fragment is taken as the first fragment in the login screen's
        // manager.
        Dialog code = ((TwoFactorDialog) login.getSupportFragmentManager().getFragments().get(0)).getDialog();
        ((VerificationCodeInputView) code.findViewById(R.id.et_input)).getEtFocus().setText("246810");
        code.findViewById(R.id.iv_verify_code).performClick();
        TestSupport.waitUntil("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        // The login screen only records the start of the main screen, so MainActivity is built
        // from that recorded intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        FragmentRealTimeMap map = RealTimeMapTest.mapTab(main);
        tapMarker(map, "1001");
        // guard may watch live video and play back from the device, not send text, capture or talk
        TestSupport.waitUntil("the popup", () -> popup(main).startsWith("NL-101-A"));
        // The popup string is passed as the failure message, so a mismatch shows all of it. 111000
        // means the alarm row, live video and playback are shown, and send text, capture and talk
        // are hidden.
        assertTrue(popup(main), popup(main).endsWith(" | 111000"));
    }
}
