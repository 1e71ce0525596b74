/*
 * Exercises the playback tab through its real views. The static helpers open the tab from the
 * first fragment, pick a vehicle from the drawer's tree, pick or swipe months, read the calendar's
 * marks, and pick a day and press Play. Marks are read by reflection from CalendarView's private
 * maps and compared with the days the server gives for fixed day offsets, so the expectations
 * follow whatever date offset 0 falls on. Each test chains the helpers: login, tab, vehicle,
 * month, marks, then Play. Play's started intent carries a ConnectedCarInfoEntity, which is
 * unpacked to compare source, start time, channels and files. RealPlaybackTest reuses these
 * helpers.
 */
package com.symetia.ceibaii.back.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.symetia.calendar.view.CalendarView;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.ProgramTest;
import com.symetia.ceibaii.TestSupport;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.VideoFileInfo;
import com.symetia.ceibaii.tab.view.MainActivity;
import com.symetia.ceibaii.utils.VehicleTreeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import standin.platform.PlatformServer;

/** The playback tab: its source tabs by the user's rights, and the device and server calendars. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTabTest extends ProgramTest {

    @Before
    public void startServer() {
        VehicleTreeUtils.getInstance().clear(); // a fresh program: no tree of an earlier login
    }

    /**
     * Clicks the playback entry in the first fragment's view and waits until a visible
     * FragmentPlayBack is among that fragment's children. Both lookups go through child, so a
     * hidden instance is never returned.
     */
    static FragmentPlayBack openPlaybackTab(MainActivity main) {
        Fragment options = main.getSupportFragmentManager().getFragments().get(0);
        options.getView().findViewById(R.id.tab_realbacktime_relativelayout).performClick();
        TestSupport.waitUntil("the playback tab", () -> child(options, FragmentPlayBack.class) != null);
        return child(options, FragmentPlayBack.class);
    }

    /**
     * Returns the first visible child fragment of the given type, or null if there is none; the
     * unchecked cast is guarded by isInstance.
     */
    @SuppressWarnings("unchecked")
    static <T> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) return (T) f;
        }
        return null;
    }

    /** The vehicle button opens the tree; a tap on the plate's row chooses it for the shown tab. */
    static <T extends BasePlaybackFragment> T chooseVehicle(MainActivity main, FragmentPlayBack tab, Class<T> type, String plate) {
        TestSupport.waitUntil("the tab's page", () -> child(tab, type) != null);
        // A one-element array lets the listener, which may only capture effectively final locals,
        // keep a count. It counts settling states that begin while the drawer is still closed,
        // that is, openings.
        int[] opening = {0};
        main.mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int state) {
                opening[0] += state == DrawerLayout.STATE_SETTLING && !main.mDrawerLayout.isDrawerOpen(Gravity.LEFT) ? 1 : 0;
            }
        });
        tab.getView().findViewById(R.id.btn_vehicle).performClick();
        // 600 ms of looper time lets the drawer animation run. Exactly one opening must have been
        // seen, so no opening or a second opening fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("the drawer opens", 1, opening[0]);
        ListView tree = main.findViewById(R.id.carlist_tree);
        TestSupport.tapOnlineVehicle(tree, plate);
        // The page is taken once here, so the wait below keeps checking that same fragment
        // instance.
        T page = child(tab, type);
        // its month loaded: the GPS days (the search answered last) in, the searches counted back to 0
        TestSupport.waitUntil("the chosen vehicle's month", () -> plate.equals(page.mDeviceNameText.getText().toString())
                && page.mBackViewModel.mSearchGpsDayLiveData.getValue() != null && page.mCompletedTask == 0);
        return page;
    }

    /** The calendar's marks as "normal [days] alarm [days] gps [days]". */
    static String marks(CalendarView calendar) {
        StringBuilder b = new StringBuilder();
        for (String kind : new String[] {"normal", "alarm", "gps"}) {
            try {
                Field f = CalendarView.class.getDeclaredField(kind + "Marks");
                f.setAccessible(true);
                // Copying the map into a TreeMap sorts its keys, so the result does not depend on
                // the map's own order and can be compared with the sorted day lists that expected
                // builds.
                b.append(kind).append(' ').append(new TreeMap<>((Map<?, ?>) f.get(calendar)).keySet()).append(' ');
            } catch (ReflectiveOperationException e) {
                // A missing or unreadable field fails the test at once instead of being read as
                // having no marks.
                throw new AssertionError(e);
            }
        }
        return b.toString().trim();
    }

    /** The marks a month should show: the days of the given day offsets of the data that fall in that month. */
    static String expected(PlatformServer server, LocalDate month, int[] normal, int[] alarm, int[] gps) {
        StringBuilder b = new StringBuilder();
        String[] kinds = {"normal", "alarm", "gps"};
        int[][] offsets = {normal, alarm, gps};
        for (int k = 0; k < 3; k++) {
            TreeSet<Integer> days = new TreeSet<>();
            for (int o : offsets[k]) {
                LocalDate d = LocalDate.parse(server.dateOf(o));
                // Offsets whose date falls in another month are dropped, so the same arrays serve
                // the month before. For example, when offset 0 is the 1st, offset -1 is the last
                // day of the previous month and is expected only there.
                if (d.getYear() == month.getYear() && d.getMonth() == month.getMonth()) days.add(d.getDayOfMonth());
            }
            // A TreeSet prints sorted and without duplicates; for example, offsets 0 and -1 on the
            // 15th give "gps [14, 15]".
            b.append(kinds[k]).append(' ').append(days).append(' ');
        }
        return b.toString().trim();
    }

    /** Waits for the month's searches to be answered (the month set, the task count back to 0) and its marks. */
    static void awaitMarks(BasePlaybackFragment page, LocalDate month, String expected) {
        // All four conditions must hold in the same poll. Marks left over from the previous month
        // while its searches still run therefore cannot pass.
        TestSupport.waitUntil("the marks " + expected, () -> page.mCurrentYear == month.getYear() && page.mCurrentMonth == month.getMonthValue()
                && page.mCompletedTask == 0 && expected.equals(marks(page.mCalendarGridView)));
    }

    /** Picks the month in the year/month picker the date button opens. */
    static void pickMonth(MainActivity main, BasePlaybackFragment page, LocalDate month) {
        page.mDateButton.performClick();
        // The dialog is added to the activity's fragment manager under the tag DateDialogFragment,
        // so it is looked up there.
        TestSupport.waitUntil("the month picker", () -> main.getSupportFragmentManager().findFragmentByTag("DateDialogFragment") != null);
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DateDialogFragment");
        ((DatePicker) picker.getDialog().findViewById(R.id.datepicker)).updateDate(month.getYear(), month.getMonthValue() - 1, 1);
        // The date above is set to day 1 with a 0-based month, as DatePicker counts months (hence
        // getMonthValue() - 1); OK then applies it.
        picker.getDialog().findViewById(R.id.btn_date_ok).performClick();
        TestSupport.waitUntil("the click", () -> true);
    }

    private static void swipe(View calendar, boolean toRight) {
        // The gesture stays at mid-height and moves 20% of the width per step. A right swipe goes
        // through 10%, 30%, 50% and 70% of the width; a left swipe goes through 90%, 70%, 50% and
        // 30%.
        float y = calendar.getHeight() / 2f, from = calendar.getWidth() * (toRight ? 0.1f : 0.9f), by = calendar.getWidth() * (toRight ? 0.2f : -0.2f);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 3; i++) {
            // Four events 20 ms apart (DOWN, two MOVEs, UP) all share the down time t, so they
            // form one gesture.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, from + by * i, y, 0));
        }
        TestSupport.waitUntil("the swipe", () -> true);
    }

    /** Selects the day as a tap on it does and presses Play. */
    static void play(BasePlaybackFragment page, int day) {
        page.OnItemClick(day, false);
        page.mPlayButton.performClick();
        TestSupport.waitUntil("the click", () -> true);
    }

    static Intent playbackScreen(MainActivity main) {
        // Waits for the started activity and then takes it off the queue, so a later call only
        // sees the next one.
        TestSupport.waitUntil("the playback screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    static ConnectedCarInfoEntity entity(Intent playback) {
        return (ConnectedCarInfoEntity) playback.getExtras().getSerializable("ConnectedCarInfoEntity");
    }

    /** "channel HHmmss-HHmmss type" of each file, 0-based channels. */
    static String files(ConnectedCarInfoEntity e) {
        StringBuilder b = new StringBuilder();
        for (VideoFileInfo f : e.getRemoteFileInfos()) {
            // substring(8) drops the eight-character date at the front of the yyyyMMddHHmmss time
            // and keeps HHmmss; for example, the day's date followed by 083000 gives 083000.
            b.append(f.getChannel()).append(' ').append(f.getStartTime().substring(8)).append('-').append(f.getEndTime().substring(8))
                    .append(' ').append(f.getFileType()).append("; ");
        }
        return b.toString();
    }

    private static int day(String date) {
        return LocalDate.parse(date).getDayOfMonth();
    }

    @Test
    public void tabsFollowTheUsersRightsAndTheVehicleButtonChoosesFromTheTree() {
        MainActivity main = TestSupport.loginToMain(server, "admin", "admin123");
        FragmentPlayBack tab = openPlaybackTab(main);
        // admin sees all three sources and starts on the device source.
        assertEquals(View.VISIBLE, tab.mDevicePlaybackRb.getVisibility());
        assertEquals(View.VISIBLE, tab.mServerPlaybackRb.getVisibility());
        assertEquals(View.VISIBLE, tab.mEvidencePlaybackRb.getVisibility());
        assertTrue(tab.mDevicePlaybackRb.isChecked());
        assertEquals("NL-102-B", chooseVehicle(main, tab, FragmentDevicePlayback.class, "NL-102-B").mDeviceNameText.getText().toString());
        // Ends the program so that the clerk's login starts afresh within the same test.
        TestSupport.endProgram();

        // clerk may play back from the server only ("309"), not from the device ("308") nor see evidence ("G")
        main = TestSupport.loginToMain(server, "clerk", "clerk123");
        FragmentPlayBack clerkTab = openPlaybackTab(main);
        assertEquals(View.GONE, clerkTab.mDevicePlaybackRb.getVisibility());
        assertEquals(View.GONE, clerkTab.mEvidencePlaybackRb.getVisibility());
        assertTrue(clerkTab.mServerPlaybackRb.isChecked());
        assertNull(clerkTab.getChildFragmentManager().findFragmentByTag("devicePlay")); // no device page, not even hidden
        assertEquals("NL-201-C", chooseVehicle(main, clerkTab, FragmentServerPlayback.class, "NL-201-C").mDeviceNameText.getText().toString());
    }

    @Test
    public void deviceCalendarMarksRecordingsAndGpsAndPlayOpensTheChosenChannels() {
        MainActivity main = TestSupport.loginToMain(server, "admin", "admin123");
        FragmentDevicePlayback page = chooseVehicle(main, openPlaybackTab(main), FragmentDevicePlayback.class, "NL-101-A");
        // The first day of the month that holds day offset 0; the helpers compare marks within
        // this month.
        LocalDate month = LocalDate.parse(server.dateOf(0)).withDayOfMonth(1);
        pickMonth(main, page, month);
        // 1001 on its disk: day 0 normal and alarm recordings, day -1 normal; GPS on days 0 and -1 (day -5 is on the server only)
        int[] normal = {-1}, alarm = {0}, gps = {0, -1};
        awaitMarks(page, month, expected(server, month, normal, alarm, gps));
        swipe(page.mCalendarGridView, true); // to the right: the month before
        awaitMarks(page, month.minusMonths(1), expected(server, month.minusMonths(1), normal, alarm, gps));
        swipe(page.mCalendarGridView, false);
        awaitMarks(page, month, expected(server, month, normal, alarm, gps));
        assertEquals(1, page.mChannelGroup.getChildCount()); // 4 channels: one page, one indicator after every refresh

        // Picks a day two away from day 0: two back, or two ahead when day 0 is the 1st or 2nd. It
        // is never day -1 or -5, so it has no recordings and no GPS, and Play must start nothing
        // and show the tip toast.
        int empty = day(server.dateOf(0)) > 2 ? day(server.dateOf(0)) - 2 : day(server.dateOf(0)) + 2;
        play(page, empty);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.back_tip_choose_videoGps),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_msg)).getText().toString());

        page.OnItemClick(day(server.dateOf(0)), false);
        ViewGroup channels = page.mChannelGridView;
        // The grid gets a fixed 600x300 size and layout here, so that getChildAt(3) has a row view
        // to click.
        channels.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        channels.layout(0, 0, 600, 300);
        channels.getChildAt(3).findViewById(R.id.lay_channleview).performClick(); // channel 4 off
        page.mPlayButton.performClick();
        Intent playback = playbackScreen(main);
        assertEquals(RealPlaybackActivity.class.getName(), playback.getComponent().getClassName());
        ConnectedCarInfoEntity e = entity(playback);
        // Item 0 is expected for device playback; the server test expects 1.
        assertEquals(0, e.getPlayBackItem());
        // The start time is the chosen day at 000000, in yyyyMMddHHmmss form.
        assertEquals(server.dateOf(0).replace("-", "") + "000000", e.getStartTime());
        // Bits 0 to 2 are set: channels 1 to 3 stay on, and channel 4's bit is cleared by the
        // click above.
        assertEquals(0b0111, e.getSelectedChannelBits());
        // Only files of channels left on are passed. The 08:00 block lacks 0-based channel 3, type
        // 1 marks the 08:30 alarm block, and the 09:00 block has channels 0 and 2.
        assertEquals("0 080000-083000 0; 1 080000-083000 0; 2 080000-083000 0; 0 083000-084000 1; 1 083000-084000 1; "
                + "0 090000-094000 0; 2 090000-094000 0; ", files(e));
    }

    @Test
    public void serverCalendarAndFileListComeFromTheServersRecordings() {
        MainActivity main = TestSupport.loginToMain(server, "admin", "admin123");
        FragmentPlayBack tab = openPlaybackTab(main);
        tab.mServerPlaybackRb.performClick();
        FragmentServerPlayback page = chooseVehicle(main, tab, FragmentServerPlayback.class, "NL-101-A");
        LocalDate month = LocalDate.parse(server.dateOf(0)).withDayOfMonth(1);
        pickMonth(main, page, month);
        // kept on the server: day 0 normal and alarm, day -1 normal, day -5 alarm (09:00 on day 0 stays on the device)
        awaitMarks(page, month, expected(server, month, new int[] {-1}, new int[] {0, -5}, new int[] {0, -1}));

        // Cleared so that only the records made by Play are compared below.
        server.clearRecords();
        play(page, day(server.dateOf(0)));
        ConnectedCarInfoEntity e = entity(playbackScreen(main));
        assertEquals(1, e.getPlayBackItem());
        // Play makes exactly one device-login record, for device 1001 with the server source.
        assertEquals("[{\"devid\":\"1001\",\"src\":\"server\"}]", server.getRecords("device-login").toString());
        // All four channels of the 08:00 block plus the alarm block; the 09:00 block is absent
        // because it stays on the device.
        assertEquals("0 080000-083000 0; 1 080000-083000 0; 2 080000-083000 0; 3 080000-083000 0; 0 083000-084000 1; "
                + "1 083000-084000 1; ", files(e));
    }

    @Test
    public void on3xServersBothCalendarsReadTheMonthPath() {
        // With a 3.x version set, both calendars must still show the same marks as in the other
        // tests.
        server.setVersion("3.2.1.100");
        MainActivity main = TestSupport.loginToMain(server, "admin", "admin123");
        FragmentPlayBack tab = openPlaybackTab(main);
        LocalDate month = LocalDate.parse(server.dateOf(0)).withDayOfMonth(1);
        FragmentDevicePlayback device = chooseVehicle(main, tab, FragmentDevicePlayback.class, "NL-101-A");
        pickMonth(main, device, month);
        awaitMarks(device, month, expected(server, month, new int[] {-1}, new int[] {0}, new int[] {0, -1}));

        // Switching to the server source shows another page in the same tab, so the vehicle is
        // chosen again there.
        tab.mServerPlaybackRb.performClick();
        FragmentServerPlayback page = chooseVehicle(main, tab, FragmentServerPlayback.class, "NL-101-A");
        pickMonth(main, page, month);
        awaitMarks(page, month, expected(server, month, new int[] {-1}, new int[] {0, -5}, new int[] {0, -1}));
        play(page, day(server.dateOf(0)));
        ConnectedCarInfoEntity e = entity(playbackScreen(main));
        // Six file ids: four from 08:00 and two alarm files, none from the 09:00 block.
        assertEquals(6, e.getFileIdList().size());
        assertFalse(e.getFileIdList().toString().contains("090000"));
    }
}
