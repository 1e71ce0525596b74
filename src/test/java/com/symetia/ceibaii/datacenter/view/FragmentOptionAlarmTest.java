/*
 * Exercises the alarm list that the data-center tab shows a user without the data-center right.
 * The shared static helpers open that tab, read its rows through the pull-to-refresh list's
 * wrapped adapter, and scroll a row into view. They also fake a pull by calling the screen's
 * registered refresh listener. FragmentDataCenterTest reuses openMapAndTapMarker, text and
 * waitRows. The tests cover filtering by treated state and alarm type and paging, and handling or
 * ignoring an alarm, which the server records. They also open the map and playback screens for an
 * alarm, and the older server versions 2.5.2 and 2.4.1, which page differently or push alarms.
 */
package com.symetia.ceibaii.datacenter.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.ProgramTest;
import com.symetia.ceibaii.TestSupport;
import com.symetia.ceibaii.adapter.AlarmListAdapter;
import com.symetia.ceibaii.back.view.RealPlaybackActivity;
import com.symetia.ceibaii.entity.AlarmEntity;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.tab.view.MainActivity;
import com.symetia.ceibaii.view.DragView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The alarm list: the data-center tab of a user without the data-center right ("desk"). */
@RunWith(RobolectricTestRunner.class)
public class FragmentOptionAlarmTest extends ProgramTest {

    /**
     * Waits for the vehicle tree first so rows can show plates instead of bare device ids, then
     * clicks the data-center tab. It returns whatever fragment sits under "optionDataCenter", cast
     * to FragmentOptionAlarm, so it only fits users whose tab opens the alarm list.
     */
    static FragmentOptionAlarm openAlarmTab(MainActivity main) {
        // once the vehicle tree is in, the rows name the vehicles
        ListView tree = main.findViewById(R.id.carlist_tree);
        TestSupport.waitUntil("the vehicle tree", () -> tree.getAdapter() != null && tree.getAdapter().getCount() > 0);
        Fragment options = main.getSupportFragmentManager().getFragments().get(0);
        options.getView().findViewById(R.id.tab_datacenter_relativelayout).performClick();
        TestSupport.waitUntil("the alarm tab", () -> options.getChildFragmentManager().findFragmentByTag("optionDataCenter") != null);
        return (FragmentOptionAlarm) options.getChildFragmentManager().findFragmentByTag("optionDataCenter");
    }

    static AlarmListAdapter rows(FragmentOptionAlarm f) {
        // The pull-to-refresh ListView wraps its adapter in a HeaderViewListAdapter for the
        // loading header; unwrapping gives the AlarmListAdapter, whose count excludes that header.
        return (AlarmListAdapter) ((HeaderViewListAdapter) f.mPullToRefreshLv.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    static void waitRows(FragmentOptionAlarm f, int n) {
        // Waits for an exact count, so a list that passes n on its way to a larger size would only
        // match while it holds n.
        TestSupport.waitUntil(n + " alarm rows", () -> rows(f).getCount() == n);
    }

    static String text(View row, int id) {
        // Reads a TextView inside a row or detail view by id; other test classes in the package
        // reuse it.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A pull released at the list's start (or end): allowed by the list's mode, it runs the listener the screen registered. */
    @SuppressWarnings("unchecked")
    private static void pull(FragmentOptionAlarm f, boolean fromEnd) throws Exception {
        // The mode decides which ends may be pulled; a pull the mode does not allow would not
        // reach the listener in the app, so the helper fails instead.
        PullToRefreshBase.Mode mode = f.mPullToRefreshLv.getMode();
        assertTrue(fromEnd ? mode.showFooterLoadingLayout() : mode.showHeaderLoadingLayout());
        // The listener is private in PullToRefreshBase; reading it by reflection calls exactly the
        // callback the screen registered without faking a drag gesture.
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) field.get(f.mPullToRefreshLv);
        if (fromEnd) {
            l.onPullUpToRefresh(f.mPullToRefreshLv);
        } else {
            l.onPullDownToRefresh(f.mPullToRefreshLv);
        }
    }

    @Test
    public void listsAlarmsByStatusAndTypeAndPages() throws Exception {
        // desk lacks the data-center right, so the tab opens the alarm list.
        MainActivity main = TestSupport.loginToMain(server, "desk", "desk123");
        FragmentOptionAlarm alarms = openAlarmTab(main);
        // the 9 untreated alarms of data.json, newest first: NL-201-C's video loss today at 12:10
        waitRows(alarms, 9);
        // Row 0 is the newest alarm; row() skips the pull-to-refresh header view.
        View first = row(alarms, 0);
        assertEquals("NL-201-C", text(first, R.id.alm_list_deviceid_item_tv));
        assertEquals(main.getString(R.string.alarmtype_1), text(first, R.id.alm_list_alarmtype_item_tv));
        // The server supplies the date part through dateOf(0), so the expected text follows the
        // test day.
        assertEquals(server.dateOf(0) + " 12:10:00", text(first, R.id.alm_list_alt_time_item_tv));

        // treated: the 3 handled ones, with their remark
        alarms.getView().findViewById(R.id.rb_alarm_processed).performClick();
        waitRows(alarms, 3);
        View treated = row(alarms, 0);
        assertEquals("checked", text(treated, R.id.alm_list_alarmtype_item_detail));
        // A treated row has no drag_view, so it cannot be swiped open to be ignored.
        assertNull(treated.findViewById(R.id.drag_view));
        alarms.getView().findViewById(R.id.rb_alarm_unprocessed).performClick();
        waitRows(alarms, 9);

        // the type picker (every type starts chosen): "all" off, then only "video blind" (type 3)
        alarms.mAlarmTypeBtn.performClick();
        TestSupport.waitUntil("the type picker", () -> alarms.getChildFragmentManager().findFragmentByTag("mAlarmTypePopWindow_new") != null);
        AlarmTypeDialogFragment picker = (AlarmTypeDialogFragment) alarms.getChildFragmentManager().findFragmentByTag("mAlarmTypePopWindow_new");
        ListView types = picker.getDialog().findViewById(R.id.pop_listview);
        // Position 0 is the "all" entry; with every type chosen, clicking it clears them all.
        types.performItemClick(null, 0, 0);
        // Starts at 1 to skip "all" and clicks only the entry whose name is the "video blind"
        // string.
        for (int i = 1; i < types.getAdapter().getCount(); i++) {
            if (main.getString(R.string.alarmtype_3).equals(((AlarmEntity) types.getAdapter().getItem(i)).getAlarmName())) {
                types.performItemClick(null, i, i);
            }
        }
        picker.getDialog().findViewById(R.id.btn_pop_ok).performClick();
        // Only 2 of the 9 untreated alarms are of type 3.
        waitRows(alarms, 2);

        // pull down: 31 new video-blind alarms, the first page of 30; pull up: the rest
        for (int i = 0; i < 31; i++) server.addAlarm(i % 2 == 0 ? "1001" : "2002", 3);
        pull(alarms, false);
        // A pull down reloads from the start, so the list is replaced by the first page of 30, not
        // appended to.
        waitRows(alarms, 30);
        pull(alarms, true);
        // A pull up appends the next page: the remaining 3, giving 30 + 3 = 33.
        waitRows(alarms, 33);

        // after the pull up, only the type of a new alarm (5): the new alarm is listed
        server.addAlarm("1002", 5);
        alarms.mAlarmTypeBtn.performClick();
        TestSupport.waitUntil("the type picker", () -> alarms.getChildFragmentManager().findFragmentByTag("mAlarmTypePopWindow_new") != null);
        AlarmTypeDialogFragment again = (AlarmTypeDialogFragment) alarms.getChildFragmentManager().findFragmentByTag("mAlarmTypePopWindow_new");
        ListView typesAgain = again.getDialog().findViewById(R.id.pop_listview);
        // The picker keeps the last choice (only type 3), so clicking type 3 turns it off and
        // clicking type 5 turns it on, leaving type 5 alone.
        for (int i = 1; i < typesAgain.getAdapter().getCount(); i++) {
            String name = ((AlarmEntity) typesAgain.getAdapter().getItem(i)).getAlarmName();
            if (main.getString(R.string.alarmtype_3).equals(name) || main.getString(R.string.alarmtype_5).equals(name)) {
                typesAgain.performItemClick(null, i, i);
            }
        }
        again.getDialog().findViewById(R.id.btn_pop_ok).performClick();
        // Only the alarm just added is of type 5, and it belongs to device 1002, shown as
        // NL-102-B.
        waitRows(alarms, 1);
        assertEquals("NL-102-B", text(row(alarms, 0), R.id.alm_list_deviceid_item_tv));
    }

    /** The row shown for alarm i, scrolled into view (the list's first child is the pull-to-refresh header). */
    static View row(FragmentOptionAlarm f, int i) {
        ListView list = f.mPullToRefreshLv.getRefreshableView();
        // Adapter positions count the header, so alarm i is at header count + i.
        int pos = list.getHeaderViewsCount() + i;
        // Scrolls only when the row lies outside the visible range; setSelection puts that
        // position at the top.
        if (pos < list.getFirstVisiblePosition() || pos > list.getLastVisiblePosition()) {
            list.setSelection(pos);
        }
        TestSupport.waitUntil("row " + i, () -> list.getFirstVisiblePosition() <= pos && pos <= list.getLastVisiblePosition());
        // Children are indexed from the first visible position. For example, with the first
        // visible position at 1 and one header, alarm 2 is at position 3 and child 2.
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    /**
     * Sends a left swipe across the view at mid height. It starts 10 px in from the right edge and
     * makes ten moves of 1/20 of the width each, then lifts at half the width from the start point
     * after 110 ms. For a 400 px wide view: down at 390, moves from 370 to 190, up at 190.
     */
    private static void swipeToStart(View v) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f, x = v.getWidth() - 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - i * v.getWidth() / 20f, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - v.getWidth() / 2f, y, 0));
    }

    /** The colour the user sees at the view's top end corner (drawn as the screen draws it). */
    private static int topEnd(View v) {
        // Renders the view as the screen would into an ARGB bitmap; the view must already be laid
        // out, since a zero width or height makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // Samples 3 px in from the right and 3 px down, inside the top end corner.
        return b.getPixel(v.getWidth() - 3, 3);
    }

    /**
     * NATIVE graphics mode makes draw() produce real pixels, which the colour checks in topEnd
     * depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void handlesWithRemarkAndIgnoresBySwipe() {
        MainActivity main = TestSupport.loginToMain(server, "desk", "desk123");
        FragmentOptionAlarm alarms = openAlarmTab(main);
        waitRows(alarms, 9);

        // a tap on the newest untreated row (NL-201-C, A07) opens the handling dialog; confirm with a remark
        ((ViewGroup) row(alarms, 0).findViewById(R.id.drag_view)).getChildAt(1).performClick();
        // The handling dialog is a child dialog fragment under the tag "dealAlarmPopWnd".
        TestSupport.waitUntil("the handling dialog", () -> alarms.getChildFragmentManager().findFragmentByTag("dealAlarmPopWnd") != null);
        AlarmDealDialogFragment deal = (AlarmDealDialogFragment) alarms.getChildFragmentManager().findFragmentByTag("dealAlarmPopWnd");
        assertEquals("NL-201-C", ((TextView) deal.getDialog().findViewById(R.id.pop_mark_device_content)).getText().toString());
        ((EditText) deal.getDialog().findViewById(R.id.pop_mark_content)).setText("driver called");
        deal.getDialog().findViewById(R.id.map_mark_confirm).performClick();
        // The handled alarm leaves the untreated list: 9 - 1 = 8.
        waitRows(alarms, 8);
        TestSupport.waitUntil("the deal", () -> server.getRecords("alarm-deal").size() == 1);
        // The server records each alarm-deal request body; the first must name only alarm A07.
        assertTrue(server.getRecords("alarm-deal").get(0).contains("\"ids\":[\"A07\"]"));

        // swiping the next row (NL-102-B, A04) uncovers Ignore
        View drag = row(alarms, 0).findViewById(R.id.drag_view);
        assertEquals("NL-102-B", text(drag, R.id.alm_list_deviceid_item_tv));
        // Child 0 of the drag view is the Ignore layer that lies under the row; its own corner
        // colour is the reference.
        int ignore = topEnd(((ViewGroup) drag).getChildAt(0));
        // While the row is closed, the row's content covers that corner, so the drawn colour
        // differs.
        assertNotEquals("Ignore hidden behind the closed row", ignore, topEnd(drag));
        swipeToStart(drag);
        // The row opens after the swipe's up event, so the check waits for isOpen rather than
        // testing it at once.
        TestSupport.waitUntil("the row open", () -> ((DragView) drag).isOpen());
        assertEquals("Ignore in the uncovered space", ignore, topEnd(drag));
        ((ViewGroup) drag).getChildAt(0).performClick();
        // The ignored alarm leaves the untreated list too: 8 - 1 = 7.
        waitRows(alarms, 7);
        TestSupport.waitUntil("the ignore", () -> server.getRecords("alarm-deal").size() == 2);
        assertTrue(server.getRecords("alarm-deal").get(1).contains("\"ids\":[\"A04\"]"));

        // both are listed as treated now, the handled one with its remark
        alarms.getView().findViewById(R.id.rb_alarm_processed).performClick();
        // The 3 alarms treated from the start plus the 2 just treated give 5.
        waitRows(alarms, 5);
        assertEquals("driver called", text(row(alarms, 0), R.id.alm_list_alarmtype_item_detail));
        assertEquals("NL-102-B", text(row(alarms, 1), R.id.alm_list_deviceid_item_tv));
    }

    /**
     * Opens the map screen the intent names and taps its marker (the map centres on it); returns the MapDetailWindow
     * view that the tap puts over the map.
     */
    static View openMapAndTapMarker(Intent intent) {
        // The intent must target the map screen; this fails first if loadGps or the map button
        // opened something else.
        assertEquals(DataCenterMapActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume and makes it visible, so its
        // layout can happen.
        DataCenterMapActivity map = Robolectric.buildActivity(DataCenterMapActivity.class, intent).setup().get();
        // The map view needs a real size before its centre can be computed for the tap.
        TestSupport.waitUntil("the map laid out", () -> map.findViewById(R.id.map_alarm_layout).getWidth() > 0);
        View mapView = map.findViewById(R.id.map_alarm_layout);
        long t = SystemClock.uptimeMillis();
        // the marker icon stands on its point, so just above the centre
        float x = mapView.getWidth() / 2f, y = mapView.getHeight() / 2f - 5;
        // A down and an up at the same point 50 ms apart make a tap on the marker.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The detail window is added on the tap, so both its presence and visibility are awaited.
        TestSupport.waitUntil("the detail window", () -> map.findViewById(R.id.lay_infowindow) != null
                && map.findViewById(R.id.lay_infowindow).isShown());
        return map.findViewById(R.id.lay_infowindow);
    }

    @Test
    public void showsAnAlarmOnTheMapAndPlaysItsVideo() {
        MainActivity main = TestSupport.loginToMain(server, "desk", "desk123");
        FragmentOptionAlarm alarms = openAlarmTab(main);
        waitRows(alarms, 9);

        // map of the newest (NL-201-C, video loss today at 12:10)
        row(alarms, 0).findViewById(R.id.btn_alarm_map).performClick();
        // The map button started the map screen from main; that intent is opened and its marker
        // tapped.
        View detail = openMapAndTapMarker(shadowOf(main).getNextStartedActivity());
        assertEquals("NL-201-C", text(detail, R.id.tv_map_detail_name));
        assertEquals(server.dateOf(0) + " 12:10:00", text(detail, R.id.tv_map_detail_time));
        assertEquals(main.getString(R.string.alarmtype_1), text(detail, R.id.tv_map_detail_alarm));

        // playback of the alarm with evidence 1 (NL-101-A at 08:35): its video, from the playback server
        row(alarms, 3).findViewById(R.id.btn_alarm_video).performClick();
        // The video button starts the playback screen; nextStarted takes its intent off the queue.
        Intent evidence = nextStarted(main);
        // An alarm with evidence carries playback item 2; the one without evidence below carries
        // 0.
        assertEquals(2, ((ConnectedCarInfoEntity) evidence.getSerializableExtra("ConnectedCarInfoEntity")).getPlayBackItem());
        // Playback of an alarm with evidence first logs in to the playback server as device EVID:1
        // with source "server".
        assertTrue(server.getRecords("device-login").contains("{\"devid\":\"EVID:1\",\"src\":\"server\"}"));
        playsFrom(evidence, "08:35:00");

        // playback of one without evidence (NL-102-B at 10:45): the device's recording from that time
        row(alarms, 1).findViewById(R.id.btn_alarm_video).performClick();
        Intent device = nextStarted(main);
        assertEquals(0, ((ConnectedCarInfoEntity) device.getSerializableExtra("ConnectedCarInfoEntity")).getPlayBackItem());
        // Without evidence the login names the vehicle's own device id, 1002, with source
        // "device".
        assertTrue(server.getRecords("device-login").contains("{\"devid\":\"1002\",\"src\":\"device\"}"));
        playsFrom(device, "10:45:00");
    }

    @Test
    public void pagesThroughUntreated2OnA252Server() throws Exception {
        // The server version decides which alarm query the app uses; it must be set before login.
        server.setVersion("2.5.2.100");
        MainActivity main = TestSupport.loginToMain(server, "desk", "desk123");
        FragmentOptionAlarm alarms = openAlarmTab(main);
        waitRows(alarms, 9);
        // alarm/query/untreated2 pages by skip and limit: a pull down gives the newest 30, a pull up the other 9
        for (int i = 0; i < 30; i++) server.addAlarm(i % 2 == 0 ? "1001" : "2002", 3);
        pull(alarms, false);
        waitRows(alarms, 30);
        pull(alarms, true);
        // 30 new alarms plus the 9 from the data set give 39, the first 30 from the pull down and
        // 9 more from the pull up.
        waitRows(alarms, 39);
    }

    @Test
    public void listsRecentAlarmsOnA241Server() throws Exception {
        // With 2.4.1 the alarms arrive as a session message instead of a paged query.
        server.setVersion("2.4.1.100");
        MainActivity main = TestSupport.loginToMain(server, "desk", "desk123");
        FragmentOptionAlarm alarms = openAlarmTab(main);
        // the alarms of the last three days come as a session message; only a pull down refreshes them
        TestSupport.waitUntil("the alarms", () -> rows(alarms).getCount() > 0);
        // The list allows only a pull from the start here, so pull(alarms, true) would fail its
        // mode check.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, alarms.mPullToRefreshLv.getMode());
        assertEquals(server.dateOf(0) + " 12:10:00", text(row(alarms, 0), R.id.alm_list_alt_time_item_tv));
        // The recent-alarm count depends on the data set's dates, so it is read rather than fixed.
        int shown = rows(alarms).getCount();
        server.addAlarm("1002", 5);
        pull(alarms, false);
        // The pull down adds the new alarm to what was shown: shown + 1 rows.
        waitRows(alarms, shown + 1);
        assertEquals("NL-102-B", text(row(alarms, 0), R.id.alm_list_deviceid_item_tv));
        alarms.getView().findViewById(R.id.rb_alarm_processed).performClick();
        TestSupport.waitUntil("the treated alarms", () -> rows(alarms).getCount() > 0);
        assertEquals("checked", text(row(alarms, 0), R.id.alm_list_alarmtype_item_detail));
    }

    private static Intent nextStarted(MainActivity main) {
        // peek leaves the intent queued and get removes it, so each call returns the next screen
        // started after the previous one.
        TestSupport.waitUntil("the next screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    private static void surfaces(View v, List<SurfaceView> out) {
        // Walks the view tree depth first and collects every SurfaceView, including the root when
        // it is one.
        if (v instanceof SurfaceView) out.add((SurfaceView) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) surfaces(((ViewGroup) v).getChildAt(i), out);
    }

    /** Opens the playback screen the intent names, its video surfaces ready, until its time label shows the time. */
    private static void playsFrom(Intent intent, String time) {
        ActivityController<RealPlaybackActivity> c = Robolectric.buildActivity(RealPlaybackActivity.class, intent).setup();
        List<SurfaceView> views = new ArrayList<>();
        surfaces(c.get().getWindow().getDecorView(), views);
        // The test fires each registered surfaceCreated callback itself, as a real surface would
        // on creation, so the player can start drawing.
        for (SurfaceView v : views) {
            for (SurfaceHolder.Callback cb : shadowOf(v).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(v.getHolder());
        }
        // The time label is the first child of realback_textmovelayout; it starts with the play
        // position once playback runs.
        TextView label = (TextView) ((ViewGroup) c.get().findViewById(R.id.realback_textmovelayout)).getChildAt(0);
        TestSupport.waitUntil("playback at " + time, () -> label.getText().toString().startsWith(time));
        // Ends the playback screen's lifecycle so it stops before the next playback is opened.
        c.pause().stop().destroy();
    }
}
