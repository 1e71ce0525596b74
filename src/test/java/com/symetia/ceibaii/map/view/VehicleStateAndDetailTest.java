/*
 * Checks two vehicle screens reached from the real-time map: the vehicle state list with its
 * sorting and search, and the detail dialog opened from a marker's popup. Lists are read in two
 * ways. shown walks the laid-out rows and collects their visible TextView texts, while data reads
 * the adapter's items, so order checks do not depend on which rows are laid out. Every step waits
 * through await for the string to start with an expected prefix, since addresses and other values
 * arrive later from the server.
 */
package com.symetia.ceibaii.map.view;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.ProgramTest;
import com.symetia.ceibaii.TestSupport;
import com.symetia.ceibaii.map.entity.DetailCommon;
import com.symetia.ceibaii.tab.view.MainActivity;
import com.symetia.ceibaii.utils.UnitUtils;
import com.symetia.ceibaii.utils.VehicleTreeUtils;
import com.symetia.treeview.entity.Node;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Screens this build's flags hide, opened the way the code opens them; their addresses come from the geocoding settings. */
@RunWith(RobolectricTestRunner.class)
public class VehicleStateAndDetailTest extends ProgramTest {
    /**
     * Set at the start of each test. speed() uses it as the Context, so speed must not be called
     * before login.
     */
    private MainActivity main;

    /** The texts the list's rows show, "|" after each, ";" after each row. */
    private static String shown(ListView list) {
        StringBuilder b = new StringBuilder();
        // Only attached children are visited, so rows that have no view at the moment are not
        // included.
        for (int i = 0; i < list.getChildCount(); i++) {
            text(list.getChildAt(i), b);
            b.append(';');
        }
        return b.toString();
    }

    /**
     * Depth-first over the view tree: visible TextViews add their text and '|', other non-group
     * views add nothing. Only a TextView's own visibility is checked, so a visible TextView inside
     * a hidden group still counts.
     */
    private static void text(View v, StringBuilder b) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            b.append(((TextView) v).getText()).append('|');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                text(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    /** The list's data: plates of the vehicle list, title=value of the detail list. */
    private static String data(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            // Items that are neither Node nor DetailCommon add an empty entry but keep their ';',
            // so positions stay aligned. A detail item titled Time adds "Time=value;".
            b.append(o instanceof Node ? ((Node) o).getName() : o instanceof DetailCommon ? ((DetailCommon) o).getTitle() + "=" + ((DetailCommon) o).getValue() : "").append(';');
        }
        return b.toString();
    }

    private static void await(String what, ListView list, boolean rows, String expected) {
        // A prefix match, so items or rows past the expected part never fail the wait; rows
        // chooses rendered texts over adapter data.
        TestSupport.waitUntil(what, () -> (rows ? shown(list) : data(list)).startsWith(expected));
    }

    private static void tap(View v) {
        // Taps at (1,1) inside the view with a DOWN and an UP 50 ms apart. The detail dialog's tab
        // buttons are pressed this way rather than with performClick.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private String speed(float kmh) {
        // Formats km/h through UnitUtils so expected texts match the unit the app shows.
        return UnitUtils.INSTANCE.getLastSpeedStr(main, kmh);
    }

    @Test
    public void vehicleStateListSearchesSortsAndShowsAddresses() {
        main = TestSupport.loginToMain(server, "admin", "admin123");
        // Four last positions must be in the GPS map before the list opens, so the list starts
        // complete.
        TestSupport.waitUntil("the last positions", () -> VehicleTreeUtils.getInstance().NODE_GPS_MAP.size() == 4);
        RealTimeMapTest.mapTab(main).getView().findViewById(R.id.btn_vehicle_state).performClick();
        TestSupport.waitUntil("the vehicle list", () -> main.findViewById(R.id.lv_vehicle_state) != null);
        ListView list = main.findViewById(R.id.lv_vehicle_state);
        // The expected strings start with ';', so the first adapter item is neither a Node nor a
        // DetailCommon. The plates follow from newest to oldest.
        await("newest first", list, false, ";NL-201-C;NL-102-B;NL-101-A;NL-202-D;");
        // The first rendered row likewise shows no text, which is why the rendered string also
        // starts with ';'.
        await("the address", list, true, ";NL-201-C -- " + speed(55) + "|");
        // The address is waited on by itself because it shows up after the row does.
        TestSupport.waitUntil("the address", () -> shown(list).contains("|South Yard, 40 Canal Street|;NL-102-B"));
        // The time sort switches to oldest first. The plate sort gives descending order on its
        // first click and ascending on the second.
        main.findViewById(R.id.tv_sort_time).performClick();
        await("oldest first", list, false, ";NL-202-D;NL-101-A;NL-102-B;NL-201-C;");
        main.findViewById(R.id.tv_sort_plate).performClick();
        await("plates down", list, false, ";NL-202-D;NL-201-C;NL-102-B;NL-101-A;");
        main.findViewById(R.id.tv_sort_plate).performClick();
        await("plates up", list, false, ";NL-101-A;NL-102-B;NL-201-C;NL-202-D;");
        ((EditText) main.findViewById(R.id.et_carstate_search)).setText("20");
        await("the search", list, false, ";NL-201-C;NL-202-D;");
    }

    @Test
    public void detailDialogShowsLocationTripDayAndSensorTabs() {
        main = TestSupport.loginToMain(server, "admin", "admin123");
        VehiclePopupTest.tapMarker(RealTimeMapTest.mapTab(main), "1001");
        TestSupport.waitUntil("the popup", () -> main.findViewById(R.id.pop_window).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.pop_vehicle_detail).performClick();
        TestSupport.waitUntil("the detail", () -> main.getSupportFragmentManager().findFragmentByTag("FragmentDetailDialog") != null);
        // The list is looked up in the DialogFragment's window decor view, because it is not part
        // of the activity's own views.
        View dialog = ((FragmentDetailDialog) main.getSupportFragmentManager().findFragmentByTag("FragmentDetailDialog")).getDialog().getWindow().getDecorView();
        ListView list = dialog.findViewById(R.id.lv_vehicle_detail);
        String today = server.dateOf(0);
        // Each rendered row holds a title text and a value text. Expected speeds go through
        // speed() so they are formatted the same way the app formats them.
        await("the location", list, true, "Address|Central Depot, 1 Harbour Road|;Time|" + today + " 09:40:00|;Speed|" + speed(0)
                + "|;Max speed|" + speed(92) + "|;Location|(52.378,4.9)|;");
        tap(dialog.findViewById(R.id.rb_detail_trip));
        // A trip duration of 00:40:00 is the span from the 09:00:00 start to the 09:40:00 end.
        await("the trip", list, false, "Start time=" + today + " 09:00:00;End time=" + today + " 09:40:00;Start address=(52.378,4.9);Trip duration=00:40:00;");
        tap(dialog.findViewById(R.id.rb_detail_day));
        await("the day", list, false, "Driving time today=01:20:00;");
        // Only the first item and the last three of the day tab are checked; the items between
        // them are not compared.
        TestSupport.waitUntil("the day", () -> data(list).endsWith(";Stops today=2;Overspeed count today=1;Max speed today=" + speed(92) + ";"));
        tap(dialog.findViewById(R.id.rb_detail_sensor));
        await("the sensors", list, false, "Front door=On;Rear door=Off;Trunk=Open;");
    }
}
