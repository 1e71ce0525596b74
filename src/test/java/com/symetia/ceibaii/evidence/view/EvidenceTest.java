/*
 * Drives the evidence tab end to end against the shared test server: logging in, picking a
 * vehicle, filtering its evidence by keyword and by unread state, starting playback from a row's
 * image, and opening the detail, picture pager and read log. Each check either reads the list back
 * as evidence ids or reads what the server recorded ("device-login", "evidence-read"). Step order
 * matters in the first test: the playback click marks evidence 1 read on the server, and it only
 * leaves the unread list after the list is pulled again. The static helpers turn the
 * pull-to-refresh list into ids, row views and read-icon resource ids.
 */
package com.symetia.ceibaii.evidence.view;

import static com.symetia.ceibaii.evidence.view.EvidenceMainTest.latestPopup;
import static com.symetia.ceibaii.evidence.view.EvidenceMainTest.loaded;
import static com.symetia.ceibaii.evidence.view.EvidenceMainTest.pull;
import static com.symetia.ceibaii.evidence.view.EvidenceMainTest.tapVehicle;
import static com.symetia.ceibaii.evidence.view.EvidenceMainTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.ProgramTest;
import com.symetia.ceibaii.TestSupport;
import com.symetia.ceibaii.back.view.RealPlaybackActivity;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.EvidenceEntity;
import com.symetia.ceibaii.tab.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The evidence list, detail and playback of servers before 2.6.2. */
@RunWith(RobolectricTestRunner.class)
public class EvidenceTest extends ProgramTest {

    @Before
    public void startServer() {
        // Set before each test, so every login inside both tests sees this server version.
        server.setVersion("2.5.2.100");
    }

    @Test
    public void listsShowsAndPlaysEvidenceAndMarksItRead() {
        MainActivity main = TestSupport.loginToMain(server, "admin", "admin123");
        FragmentEvidence evidence = EvidenceMainTest.openEvidenceTab(main, FragmentEvidence.class);
        View screen = evidence.getView();
        PullToRefreshListView ptr = screen.findViewById(R.id.evidence_listView);
        tapVehicle(main, "NL-101-A");
        // The list loads asynchronously, so the test waits for the vehicle's four ids in server
        // order rather than asserting at once.
        TestSupport.waitUntil("the vehicle's evidence", () -> ids(ptr).equals(Arrays.asList(2, 1, 3, 11)));

        // By keyword, then unread only.
        ((EditText) screen.findViewById(R.id.evidence_search_et)).setText("speed");
        screen.findViewById(R.id.evidence_search_imageview).performClick();
        // The keyword "speed" keeps only evidence 2 and 3.
        TestSupport.waitUntil("evidence about speed", () -> ids(ptr).equals(Arrays.asList(2, 3)));
        screen.findViewById(R.id.evidence_filterOutRed_checkBox).performClick();
        // Unread-only applies on top of the keyword, so 3 drops out and only 2 is left; the next
        // search shows 3 is the one already read.
        TestSupport.waitUntil("unread evidence about speed", () -> ids(ptr).equals(Arrays.asList(2)));
        ((EditText) screen.findViewById(R.id.evidence_search_et)).setText("");
        screen.findViewById(R.id.evidence_search_imageview).performClick();
        // With the keyword cleared and unread-only still on, the list is 2, 1, 11, so row index 1
        // is evidence 1.
        TestSupport.waitUntil("unread evidence", () -> ids(ptr).equals(Arrays.asList(2, 1, 11)));
        assertEquals(R.drawable.deal_status_unprocessed, readIcon(ptr, 1));

        // Its image: the evidence's videos, a login to the playback server as the evidence, marked read, playback.
        row(ptr, 1).findViewById(R.id.evidence_imageView).performClick();
        // Peeking leaves the started intent in place, so getNextStartedActivity below can still
        // take it.
        TestSupport.waitUntil("the playback screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        // The playback login uses the evidence as its device, so evidence 1 appears as "EVID:1" in
        // the first device-login record.
        assertTrue(server.getRecords("device-login").get(0).contains("\"devid\":\"EVID:1\""));
        // Exactly one read mark is sent, carrying the user and evidence id 1.
        assertEquals(Arrays.asList("{\"user\":\"admin\",\"evidenceid\":1}"), server.getRecords("evidence-read"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RealPlaybackActivity.class.getName(), intent.getComponent().getClassName());
        ConnectedCarInfoEntity car = (ConnectedCarInfoEntity) intent.getSerializableExtra("ConnectedCarInfoEntity");
        // The value 3 has bits 0 and 1 set, so two channels are selected for playback.
        assertEquals(3, car.getSelectedChannelBits());

        // The list shows it read: gone from the unread list, read in the whole list.
        pull(ptr, false);
        // The refreshed unread list comes from the server, where evidence 1 is now read, so only 2
        // and 11 remain.
        TestSupport.waitUntil("unread evidence", () -> ids(ptr).equals(Arrays.asList(2, 11)));
        screen.findViewById(R.id.evidence_filterOutRed_checkBox).performClick();
        TestSupport.waitUntil("all evidence", () -> ids(ptr).equals(Arrays.asList(2, 1, 3, 11)));
        // With unread-only off, row 1 is evidence 1 again, and its icon has switched from
        // unprocessed to processed.
        assertEquals(R.drawable.deal_status_processed, readIcon(ptr, 1));

        // Its row: the detail with its rows and thumbnails, the pictures, the read log.
        row(ptr, 1).findViewById(R.id.evidence_list_item_container).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        // Robolectric does not run started activities, so the detail is built from the captured
        // intent.
        EvidenceDetailActivity detail = Robolectric.buildActivity(EvidenceDetailActivity.class, intent).setup().get();
        ListView rows = detail.findViewById(R.id.evidence_detail_listView);
        // The detail rows fill asynchronously; seven rows means the whole record arrived.
        TestSupport.waitUntil("the detail", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 7);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            values.add(text(rows.getAdapter().getView(i, null, rows), R.id.evidence_detail_rightTextView));
        }
        // The times are built from server.dateOf(0), so they match whatever day the server stamps;
        // the last row shows the read state set by the playback.
        assertEquals(Arrays.asList("NL-101-A", "Anna Berg", "Collision warning", "collision", server.dateOf(0) + " 08:35:00",
                server.dateOf(0) + " 08:37:00", detail.getString(R.string.evidenceinfo_has_read)), values);
        LinearLayout thumbnails = detail.findViewById(R.id.evidence_detail_imgscroll_layout);
        assertEquals(2, thumbnails.getChildCount());
        // Tapping the second of the two thumbnails opens the picture popup on page 1 rather than
        // page 0.
        thumbnails.getChildAt(1).findViewById(R.id.iv_capture).performClick();
        ViewPager pictures = latestPopup().getContentView().findViewById(R.id.picture_viewpager);
        assertEquals(1, pictures.getCurrentItem());
        // instantiateItem builds page 1 so its image starts loading; the wait then checks that it
        // finishes.
        ImageView second = (ImageView) ((PagerAdapter) pictures.getAdapter()).instantiateItem(pictures, 1);
        TestSupport.waitUntil("the second picture", () -> loaded(second));
        latestPopup().dismiss();

        // Row 6 is the read-state row; clicking it opens the read log, which is built from the
        // detail's started intent.
        rows.performItemClick(rows.getAdapter().getView(6, null, rows), 6, 6);
        EvidenceDetailLogActivity log = Robolectric.buildActivity(EvidenceDetailLogActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView logRows = log.findViewById(R.id.evidence_detail_listView);
        assertEquals(1, logRows.getAdapter().getCount());
        // The single log entry is the read made by admin through the playback above.
        assertEquals("admin", text(logRows.getAdapter().getView(0, null, logRows), R.id.evidence_detail_leftTextView));
    }

    @Test
    public void enablesThePlayImageAgainForAnUnsupportedDevice() {
        MainActivity main = TestSupport.loginToMain(server, "admin", "admin123");
        FragmentEvidence evidence = EvidenceMainTest.openEvidenceTab(main, FragmentEvidence.class);
        PullToRefreshListView ptr = evidence.getView().findViewById(R.id.evidence_listView);
        tapVehicle(main, "NL-102-B");
        // This vehicle's evidence is 4, 5 and 8, and row 0 is evidence 4.
        TestSupport.waitUntil("the vehicle's evidence", () -> ids(ptr).equals(Arrays.asList(4, 5, 8)));

        // its link type plays no evidence: the tapped image is off during the request, then on again
        View play = row(ptr, 0).findViewById(R.id.evidence_imageView);
        play.performClick();
        // Checked straight after the click, before any waiting, so it catches the image while the
        // request is in flight.
        assertFalse(play.isEnabled());
        TestSupport.waitUntil("the image enabled again", play::isEnabled);
        assertEquals(main.getString(R.string.dev_tip_notsupport), EvidenceMainTest.toast());
    }

    static List<Integer> ids(PullToRefreshListView ptr) {
        List<Integer> r = new ArrayList<>();
        // Maps the adapter's items to evidence ids in display order, e.g. [2, 1, 3, 11], so whole
        // lists can be compared with equals.
        for (Object e : EvidenceMainTest.items(ptr)) r.add(((EvidenceEntity) e).getEvidenceid());
        return r;
    }

    static View row(PullToRefreshListView ptr, int i) {
        return EvidenceMainTest.row(ptr, i);
    }

    static int readIcon(PullToRefreshListView ptr, int i) {
        // Returns the resource id the read-state drawable was created from, read through its
        // Robolectric shadow, so it can be compared with R.drawable values.
        return shadowOf(((ImageView) row(ptr, i).findViewById(R.id.evidence_isRead_imageView)).getDrawable()).getCreatedFromResId();
    }
}
