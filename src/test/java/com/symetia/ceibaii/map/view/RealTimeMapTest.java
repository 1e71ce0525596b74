/*
 * Checks the real-time map tab: the marker a ticked vehicle gets as the server changes its online
 * state, position, heading and alarms; the selection ring; the camera restored on a new
 * MainActivity; and two vehicles' alarms arriving together. The helpers reach the tab's GoogleMap,
 * its markers keyed by vehicle id and the drawable each marker icon came from, giving strings such
 * as "52.41,4.95 map_online_135". Most steps go through await, since an update sent too soon after
 * a draw would be skipped. Some steps read and change the tab's mAlarmIntervalTimeMap directly to
 * control alarm timing.
 */
package com.symetia.ceibaii.map.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.ProgramTest;
import com.symetia.ceibaii.TestSupport;
import com.symetia.ceibaii.tab.view.MainActivity;
import com.symetia.ceibaii.tab.view.VehicleTreeTest;
import com.symetia.googlemapsdk.BaseMapGoogleUtil;
import com.symetia.googlemapsdk.GoogleMapView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RealTimeMapTest extends ProgramTest {

    static FragmentRealTimeMap mapTab(MainActivity main) {
        // The map tab is the first child of the activity's first fragment.
        return (FragmentRealTimeMap) main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0);
    }

    static GoogleMap google(FragmentRealTimeMap map) {
        return ((GoogleMapView) ((ViewGroup) map.getView().findViewById(R.id.map_layout)).getChildAt(0)).getGoogleMap();
    }

    /** The vehicle's marker as "lat,lng drawable" (the heading icon drawn into it), or "" when it has none. */
    static String marker(FragmentRealTimeMap map, String id) {
        // Returns "" before mBaseInfoMap exists and when the vehicle has no marker.
        Marker m = map.mBaseInfoMap == null ? null : ((BaseMapGoogleUtil) map.mBaseInfoMap).markDataMap.get(id);
        return m == null ? "" : m.getPosition().latitude + "," + m.getPosition().longitude + " " + drawn(map, m);
    }

    /** The drawable drawn into a marker's icon. */
    private static String drawn(FragmentRealTimeMap map, Marker m) {
        try {
            // The icon field is read by reflection; its bitmap's shadow records the bitmap it was
            // made from, whose description names the drawable resource.
            Field icon = Marker.class.getDeclaredField("icon");
            icon.setAccessible(true);
            String drawn = shadowOf(shadowOf(((BitmapDescriptor) icon.get(m)).getBitmap(map.getResources())).getCreatedFromBitmap()).getDescription();
            // Keeps the word after "drawable/", e.g. "map_alarm_180"; (?s) lets the pattern span
            // line breaks in the description.
            return drawn.replaceAll("(?s).*drawable/(\\w+).*", "$1");
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test instead of returning a wrong name.
            throw new AssertionError(e);
        }
    }

    /** The selection rings on the map, each as its longitude (a ring stands just below its vehicle). */
    private static List<String> rings(FragmentRealTimeMap map) {
        List<String> rings = new ArrayList<>();
        for (Object m : TestSupport.markers(google(map))) {
            if (drawn(map, (Marker) m).startsWith("maker_outer")) {
                // Formatted with Locale.ROOT so the decimal separator is always a point, e.g.
                // "4.98".
                rings.add(String.format(Locale.ROOT, "%.2f", ((Marker) m).getPosition().longitude));
            }
        }
        return rings;
    }

    /** Waits for the vehicle's marker, then 100 ms more: the map skips a vehicle's next point or alarm that comes within
     * 100 ms of its last draw. */
    private static void await(FragmentRealTimeMap map, String id, String expected) {
        TestSupport.waitUntil(expected, () -> expected.equals(marker(map, id)));
        long drawn = System.currentTimeMillis();
        // Measured from when the expected marker was seen, so the next server change comes more
        // than 100 ms after the draw.
        TestSupport.waitUntil("100 ms past the draw", () -> System.currentTimeMillis() - drawn > 100);
    }

    @Test
    public void markersFollowPositionStateHeadingAndAlarmsAndTheMapIsRestored() {
        MainActivity main = TestSupport.loginToMain(server, "admin", "admin123");
        ListView tree = main.findViewById(R.id.carlist_tree);
        // Six rows means the vehicle tree has loaded.
        TestSupport.waitUntil("the tree", () -> tree.getAdapter().getCount() == 6);
        FragmentRealTimeMap map = mapTab(main);
        VehicleTreeTest.tick(tree, "NL-202-D");
        // The marker starts offline, with heading 360.
        await(map, "2002", "52.4,4.89 map_offline_360");
        server.setOnline("2002", true);
        await(map, "2002", "52.4,4.89 map_online_360");
        server.setGps("2002", 52.41, 4.95, 40, 135);
        // The last setGps argument is the heading, which ends the drawable name: 135 gives
        // map_online_135.
        await(map, "2002", "52.41,4.95 map_online_135");
        server.addAlarm("2002", 1);
        // An alarm switches the icon to the alarm set and keeps the heading.
        await(map, "2002", "52.41,4.95 map_alarm_135");
        server.setGps("2002", 52.42, 4.96, 40, 180);
        // While the alarm is active, a new point keeps the alarm icon with the new heading.
        await(map, "2002", "52.42,4.96 map_alarm_180");
        // 30 s after the alarm on the wall clock the map compares, its own 2 s check takes the alarm marker off
        map.mAlarmIntervalTimeMap.put("2002", map.mAlarmIntervalTimeMap.get("2002") - 30000);
        // Moving the stored alarm time back 30000 ms makes it look 30 s old; idling the main
        // looper 2 s runs the tab's check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(map, "2002", "");
        server.setGps("2002", 52.43, 4.97, 40, 225);
        // The next point draws the vehicle again, now online rather than in alarm.
        await(map, "2002", "52.43,4.97 map_online_225");

        // a picked vehicle gets the selection ring; picking another (NL-202-D, below) moves it there
        TestSupport.tapOnlineVehicle(tree, "NL-101-A");
        TestSupport.waitUntil("the ring on NL-101-A", () -> rings(map).equals(Arrays.asList("4.90")));

        // the selected vehicle's last point and the zoom come back on the next start
        TestSupport.tapOnlineVehicle(tree, "NL-202-D");
        GoogleMap google = google(map);
        google.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(google.getCameraPosition().target, 13f)));
        server.setGps("2002", 52.44, 4.98, 40, 225);
        // Zoom 13 is set at the current target, then a new point moves the camera onto the
        // selected vehicle.
        TestSupport.waitUntil("the map on the vehicle", () -> google.getCameraPosition().target.latitude == 52.44);
        // The ring follows the newly picked vehicle and sits at its new longitude 4.98.
        assertEquals("one ring, on NL-202-D", Arrays.asList("4.98"), rings(map));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        // Pause and stop let the tab save its camera; a new MainActivity from the same intent must
        // restore it.
        GoogleMap again = google(mapTab(Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get()));
        TestSupport.waitUntil("the restored map", () -> again.getCameraPosition().zoom == 13f);
        // The restored target is the selected vehicle's last point.
        assertEquals("52.44,4.98", again.getCameraPosition().target.latitude + "," + again.getCameraPosition().target.longitude);
    }

    @Test
    public void alarmsOfTwoVehiclesArrivingTogetherBothShow() {
        MainActivity main = TestSupport.loginToMain(server, "admin", "admin123");
        ListView tree = main.findViewById(R.id.carlist_tree);
        TestSupport.waitUntil("the tree", () -> tree.getAdapter().getCount() == 6);
        FragmentRealTimeMap map = mapTab(main);
        VehicleTreeTest.tick(tree, "NL-102-B");
        VehicleTreeTest.tick(tree, "NL-201-C");
        // Waits until today's alarms have given both vehicles a stored time, so there are
        // baselines to compare against.
        TestSupport.waitUntil("today's alarms", () -> map.mAlarmIntervalTimeMap.keySet().containsAll(Arrays.asList("1002", "2001")));
        long first = map.mAlarmIntervalTimeMap.get("1002"), second = map.mAlarmIntervalTimeMap.get("2001");
        // two alarms in one delivery: the map takes both
        server.addAlarm("1002", 1);
        server.addAlarm("2001", 1);
        // Both times must move forward, proving the second alarm in the same delivery was not
        // dropped.
        TestSupport.waitUntil("both new alarms", () -> map.mAlarmIntervalTimeMap.get("1002") > first && map.mAlarmIntervalTimeMap.get("2001") > second);
    }
}
