/*
 * Drives the data-center tab for a user who has that right, through the whole app under
 * Robolectric. It logs in against the local test server and sets the speed unit in settings. It
 * then checks the WebView's report URL and fetches that page over HTTP to pull out its first alarm
 * row. It calls the page's JavaScript bridge with that row, follows the map screen it starts, and
 * then checks the switch to the alarm list and back under the same child fragment tag.
 */
package com.symetia.ceibaii.datacenter.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.ProgramTest;
import com.symetia.ceibaii.TestSupport;
import com.symetia.ceibaii.tab.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Scanner;

/** The data-center tab of a user with that right ("admin"): the server's report page in a WebView. */
@RunWith(RobolectricTestRunner.class)
public class FragmentDataCenterTest extends ProgramTest {

    @Test
    public void reportPageShowsAnAlarmOnTheMapAndOpensTheAlarmList() throws Exception {
        // The admin user has the data-center right, so this tab opens the WebView page rather than
        // the alarm list.
        MainActivity main = TestSupport.loginToMain(server, "admin", "admin123");
        // The first top-level fragment hosts the tabs; the tab contents live in its child fragment
        // manager under the tag "optionDataCenter".
        Fragment options = main.getSupportFragmentManager().getFragments().get(0);
        // the user's speed unit (settings): KM/H
        options.getView().findViewById(R.id.tab_setting_relativelayout).performClick();
        TestSupport.waitUntil("the settings", () -> main.findViewById(R.id.setting_speedUnit_view) != null);
        main.findViewById(R.id.setting_speedUnit_view).performClick();
        ListView units = ShadowDialog.getLatestDialog().findViewById(R.id.alert_selector_listView);
        // Scans the selector dialog's items for the "KM/H" label and clicks that position; the
        // click passes a null view and uses the position as the id.
        for (int i = 0; i < units.getAdapter().getCount(); i++) {
            if ("KM/H".equals(units.getAdapter().getItem(i))) units.performItemClick(null, i, i);
        }
        TestSupport.waitUntil("the unit stored", () -> true);
        options.getView().findViewById(R.id.tab_datacenter_relativelayout).performClick();
        TestSupport.waitUntil("the data center", () -> options.getChildFragmentManager().findFragmentByTag("optionDataCenter") != null);
        FragmentDataCenter dataCenter = (FragmentDataCenter) options.getChildFragmentManager().findFragmentByTag("optionDataCenter");

        // the report page of the server, with the session's token, the language and the speed unit
        String url = shadowOf(dataCenter.mDataCenterWebView).getLastLoadedUrl();
        Uri uri = Uri.parse(url);
        // Everything before the '?' must be the local server's jump.html; the session data travel
        // only in the query.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/jump.html", url.substring(0, url.indexOf('?')));
        assertEquals("report", uri.getQueryParameter("action"));
        assertEquals("en-US", uri.getQueryParameter("lang"));
        // The unit picked as "KM/H" in settings reaches the page as "KMH".
        assertEquals("KMH", uri.getQueryParameter("speedunit"));
        String page;
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // response body as one token.
            page = in.useDelimiter("\\A").next();
        }
        assertTrue(page, page.contains("Alarm report"));

        // its first alarm link calls AndroidWebView.loadGps(JSON.stringify(rows[0])), as the page's script does
        String rows = page.substring(page.indexOf("var rows=") + 9, page.indexOf(";function go("));
        // The first element of that array is the row the page's first alarm link would pass to
        // loadGps.
        JsonObject first = JsonParser.parseString(rows).getAsJsonArray().get(0).getAsJsonObject();
        ((FragmentDataCenter.JsInterface) shadowOf(dataCenter.mDataCenterWebView).getJavascriptInterface("AndroidWebView"))
                .loadGps(first.toString());
        // loadGps starts the map screen as an activity from main; the check waits until
        // Robolectric has that start intent queued.
        TestSupport.waitUntil("the map", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent map = shadowOf(main).getNextStartedActivity();
        // The map detail must show the plate and alarm time of the same row the page would have
        // sent.
        View detail = FragmentOptionAlarmTest.openMapAndTapMarker(map);
        assertEquals(first.get("carlicense").getAsString(), FragmentOptionAlarmTest.text(detail, R.id.tv_map_detail_name));
        assertEquals(first.get("alarmtime").getAsString(), FragmentOptionAlarmTest.text(detail, R.id.tv_map_detail_time));

        // the alarm icon opens the alarm list, whose back arrow returns to the page
        dataCenter.mRightIv.performClick();
        // The alarm list replaces the page under the same tag, so the tag's fragment changes type
        // rather than a new tag appearing.
        TestSupport.waitUntil("the alarm list", () -> options.getChildFragmentManager().findFragmentByTag("optionDataCenter")
                instanceof FragmentOptionAlarm);
        FragmentOptionAlarm alarms = (FragmentOptionAlarm) options.getChildFragmentManager().findFragmentByTag("optionDataCenter");
        // The 9 untreated alarms of the server's data set, the same count the alarm-list tests
        // expect.
        FragmentOptionAlarmTest.waitRows(alarms, 9);
        alarms.mBackIv.performClick();
        TestSupport.waitUntil("the page again", () -> options.getChildFragmentManager().findFragmentByTag("optionDataCenter")
                instanceof FragmentDataCenter);
        // the page alone under the tag: the alarm list and the first page are gone
        assertEquals(1, options.getChildFragmentManager().getFragments().stream()
                .filter(f -> "optionDataCenter".equals(f.getTag())).count());
    }
}
