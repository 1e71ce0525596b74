/*
 * Drives the evidence screens inside the playback tab through the full app under Robolectric.
 * Shared helpers open the tab and tap a vehicle in the tree. Others run general and advanced
 * searches through popups and the wheel time picker, fake pulls by calling the registered refresh
 * listener, and read list rows and evidence ids through the adapter. One test checks search,
 * paging and what rows show. The other opens an evidence's picture pager and starts its playback,
 * checking the intent, the playback-server login and the detail popup.
 */
package com.symetia.ceibaii.evidence.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.ProgramTest;
import com.symetia.ceibaii.TestSupport;
import com.symetia.ceibaii.back.view.FragmentPlayBack;
import com.symetia.ceibaii.back.view.RealPlaybackActivity;
import com.symetia.ceibaii.entity.AlarmEntity;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.evidence.entity.EvidenceNewEntity;
import com.symetia.ceibaii.evidence.viewmodel.EvidenceViewModel;
import com.symetia.ceibaii.tab.view.MainActivity;
import com.symetia.ceibaii.view.AutoText;
import com.symetia.ceibaii.view.EvidenceButton;
import com.symetia.treeview.entity.Node;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The evidence list, pictures and playback of servers from 2.6.2 on. */
@RunWith(RobolectricTestRunner.class)
public class EvidenceMainTest extends ProgramTest {

    @Test
    public void searchesAndPagesTheEvidenceList() {
        MainActivity main = TestSupport.loginToMain(server, "admin", "admin123");
        // The evidence list is a child of the playback tab, opened through its evidence radio
        // button.
        FragmentMainEvidence evidence = openEvidenceTab(main, FragmentMainEvidence.class);
        PullToRefreshListView ptr = evidence.getView().findViewById(R.id.evidence_listView);

        // No vehicle chosen yet: a general search without a keyword pages through every vehicle.
        click(evidence, R.id.btn_general_search);
        // The first page of a search holds 10 items.
        TestSupport.waitUntil("the first page", () -> ids(ptr).size() == 10);
        // Pull up: the next page is appended; pull down: the first page replaces the list.
        pull(ptr, true);
        // The pull up appends the 2 items of the next page: 10 + 2 = 12.
        TestSupport.waitUntil("the next page", () -> ids(ptr).size() == 12);
        // The order is the one the server returns, not the numeric id order.
        assertEquals(Arrays.asList("4", "2", "1", "3", "5", "6", "7", "8", "10", "9", "11", "12"), ids(ptr));
        pull(ptr, false);
        // A pull down reloads from the start and replaces the 12 with the first 10.
        TestSupport.waitUntil("the first page again", () -> ids(ptr).size() == 10);

        // A chosen vehicle: its evidence, newest first, each row with its picture, name, plate, times and size.
        tapVehicle(main, "NL-101-A");
        // Choosing a vehicle narrows the list to that vehicle's 4 items, newest first.
        TestSupport.waitUntil("the vehicle's evidence", () -> ids(ptr).equals(Arrays.asList("2", "1", "3", "11")));
        View row = row(ptr, 0);
        assertEquals("Overspeed", text(row, R.id.tv_evidence_item_alarmname));
        assertTrue(text(row, R.id.tv_evidence_item_plate).endsWith("NL-101-A"));
        // The time texts carry a label before the value, so only their endings are compared.
        assertTrue(text(row, R.id.tv_evidence_item_created_time).endsWith(server.dateOf(0) + " 09:20:00"));
        assertTrue(text(row, R.id.tv_evidence_item_report_time).endsWith(server.dateOf(0) + " 09:22:00"));
        assertTrue(text(row, R.id.tv_evidence_item_evidence_size).endsWith("7.5 MB"));
        // The row's ImageView keeps the URI it loads under the imageloader_uri tag; the URI ends
        // with the picture path of evidence 2, channel 1.
        assertTrue(((String) row.findViewById(R.id.iv_evidence_item_pic).getTag(R.id.imageloader_uri))
                .endsWith("dir=/mediafile/evidence/2/ch1.png"));

        // General search by key type and keyword, within the chosen vehicle; nothing found says so.
        generalSearch(evidence, R.id.rb_search_condition_evidence, "speed");
        // The search stays within the chosen vehicle, so of its 4 items only 2 and 3 match
        // "speed".
        TestSupport.waitUntil("evidence named speed", () -> ids(ptr).equals(Arrays.asList("2", "3")));
        generalSearch(evidence, R.id.rb_search_condition_driver, "carla");
        TestSupport.waitUntil("no evidence", () -> ids(ptr).isEmpty());
        // An empty result is also reported in a toast.
        assertEquals(main.getString(R.string.evidenceinfo_no_search_results), toast());
        generalSearch(evidence, R.id.rb_search_condition_driver, "anna");
        // The driver search brings back all 4 of the vehicle's items.
        TestSupport.waitUntil("the driver's evidence", () -> ids(ptr).size() == 4);

        // Advanced search: alarm type 3 from the day before at 00:00 to 09:00 of the last day.
        click(evidence, R.id.rb_search_advanced);
        click(evidence, R.id.btn_advanced_alarmassort);
        // The type picker is a dialog fragment of the activity under the tag
        // "mAlarmTypePopWindow", unlike the alarm list's child picker.
        DialogFragment types = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("mAlarmTypePopWindow");
        ListView typeList = types.getDialog().findViewById(R.id.pop_listview);
        typeList.performItemClick(typeList.getChildAt(0), 0, 0); // all types start chosen: "all" clears them
        // Picks every entry whose alarm type is 3, leaving only that type chosen.
        for (int i = 0; i < typeList.getCount(); i++) {
            if (((AlarmEntity) typeList.getItemAtPosition(i)).getAlarmType() == 3) {
                typeList.performItemClick(typeList.getChildAt(i), i, i);
            }
        }
        types.getDialog().findViewById(R.id.btn_pop_ok).performClick();
        pickTime(evidence, R.id.btn_advanced_starttime, server.dateOf(-1) + " 00:00");
        pickTime(evidence, R.id.btn_advanced_endtime, server.dateOf(0) + " 09:00");
        click(evidence, R.id.btn_advanced_search);
        // Within that type and time range only evidence 3 remains.
        TestSupport.waitUntil("the type 3 evidence", () -> ids(ptr).equals(Arrays.asList("3")));
    }

    @Test
    public void showsPicturesAndPlaysAnEvidence() {
        MainActivity main = TestSupport.loginToMain(server, "admin", "admin123");
        FragmentMainEvidence evidence = openEvidenceTab(main, FragmentMainEvidence.class);
        PullToRefreshListView ptr = evidence.getView().findViewById(R.id.evidence_listView);
        tapVehicle(main, "NL-101-A");
        TestSupport.waitUntil("the vehicle's evidence", () -> ids(ptr).equals(Arrays.asList("2", "1", "3", "11")));

        // Its picture: a pager with the evidence's two pictures.
        row(ptr, 1).findViewById(R.id.iv_evidence_item_pic).performClick();
        // The picture pager opens in a PopupWindow, which Robolectric tracks as the latest popup.
        TestSupport.waitUntil("the pictures", () -> latestPopup() != null && latestPopup().isShowing());
        ViewPager pager = latestPopup().getContentView().findViewById(R.id.image_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // instantiateItem builds the page's view directly, so the first picture's ImageView can be
        // checked without scrolling the pager.
        ImageView first = (ImageView) ((PagerAdapter) pager.getAdapter()).instantiateItem(pager, 0);
        assertTrue(((String) first.getTag(R.id.imageloader_uri)).endsWith("dir=/mediafile/evidence/1/ch1.png"));
        // Waits until the server's picture has replaced the loading icon.
        TestSupport.waitUntil("the first picture", () -> loaded(first));
        // Dismissing it keeps the later popup check from seeing the picture pager.
        latestPopup().dismiss();

        // Play: its videos (channels 1 and 2), a login to the playback server as the evidence, the playback screen.
        row(ptr, 1).findViewById(R.id.iv_evidence_item_play).performClick();
        TestSupport.waitUntil("the playback screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        // Starting playback first logs in to the playback server as device EVID:1.
        assertTrue(server.getRecords("device-login").get(0).contains("\"devid\":\"EVID:1\""));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RealPlaybackActivity.class.getName(), intent.getComponent().getClassName());
        ConnectedCarInfoEntity car = (ConnectedCarInfoEntity) intent.getSerializableExtra("ConnectedCarInfoEntity");
        assertEquals("1", car.getEvidenceId());
        // The bits for channels 1 and 2 are 0b01 and 0b10, so 3 selects both.
        assertEquals(3, car.getSelectedChannelBits());
        assertEquals(2, car.getChannelCount());
        // 30 MB in bytes: 30 × 1024 × 1024 = 31457280.
        assertEquals(30L * 1024 * 1024, intent.getLongExtra("VIDEO_SIZE", 0));

        // Its "more" popup: the evidence detail.
        RealPlaybackActivity playback = Robolectric.buildActivity(RealPlaybackActivity.class, intent).setup().get();
        // The model is scoped to the activity, so this is the instance the playback screen fills
        // with the evidence detail.
        EvidenceViewModel model = ViewModelProviders.of(playback).get(EvidenceViewModel.class);
        TestSupport.waitUntil("the evidence detail", () -> model.mSearchEvidenceDetailData.getValue() != null);
        playback.findViewById(R.id.realback_more).performClick();
        // The "more" button opens an EvidenceBackPw popup, but only after the detail has arrived,
        // which is why the wait comes first.
        assertTrue(latestPopup() instanceof EvidenceBackPw && latestPopup().isShowing());
        View detail = latestPopup().getContentView();
        assertEquals("NL-101-A", ((AutoText) detail.findViewById(R.id.auto_text_car_name)).getText());
        assertEquals("Anna Berg", ((AutoText) detail.findViewById(R.id.auto_text_driver)).getText());
        assertEquals(server.dateOf(0), ((AutoText) detail.findViewById(R.id.auto_text_date)).getText());
        assertEquals("08:35:00", ((AutoText) detail.findViewById(R.id.auto_text_time)).getText());
    }

    /**
     * What the list does when a pull from its start (or end) is released: the pull must be allowed by its mode, then
     * the refresh listener the screen registered runs (the library calls it only from touch events).
     */
    @SuppressWarnings("unchecked")
    static void pull(PullToRefreshListView ptr, boolean fromEnd) {
        assertTrue(fromEnd ? ptr.getMode().showFooterLoadingLayout() : ptr.getMode().showHeaderLoadingLayout());
        try {
            // Reads the private listener field so the screen's own refresh callback runs.
            Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            f.setAccessible(true);
            PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr);
            if (fromEnd) {
                l.onPullUpToRefresh(ptr);
            } else {
                l.onPullDownToRefresh(ptr);
            }
        } catch (ReflectiveOperationException e) {
            // A missing field or access failure makes the test fail instead of throwing a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /**
     * Switches to general search, opens the key-type popup and picks the given radio button there.
     * It then types the keyword and starts the search, so the keyword always goes with the chosen
     * key type.
     */
    static void generalSearch(Fragment evidence, int keyType, String keyword) {
        click(evidence, R.id.rb_search_general);
        click(evidence, R.id.view_pop_condition);
        RadioButton type = latestPopup().getContentView().findViewById(keyType);
        type.setPressed(true);
        type.performClick();
        ((EditText) evidence.getView().findViewById(R.id.et_general_search)).setText(keyword);
        click(evidence, R.id.btn_general_search);
    }

    /** Opens the time picker of the button, turns its wheels to the time and confirms. */
    static void pickTime(Fragment evidence, int button, String time) {
        click(evidence, button);
        Dialog picker = ShadowDialog.getLatestDialog();
        // The wheel order matches the order of the fields in the time string: year, month, day,
        // hour, minute.
        int[] wheels = {R.id.sdp_year, R.id.sdp_month, R.id.sdp_day, R.id.sdp_hour, R.id.sdp_minute};
        // Splits on '-', space and ':'; a time "Y-M-D 09:00" gives five parts, the last two "09"
        // and "00".
        String[] values = time.split("[- :]");
        try {
            // NumberPicker.setValue does not notify the change listener, so the test reads the
            // private listener and calls it with the old and new value.
            Field listener = NumberPicker.class.getDeclaredField("mOnValueChangeListener");
            listener.setAccessible(true);
            for (int i = 0; i < wheels.length; i++) {
                NumberPicker wheel = picker.findViewById(wheels[i]);
                int old = wheel.getValue();
                // Integer.parseInt turns "09" into 9.
                wheel.setValue(Integer.parseInt(values[i]));
                ((NumberPicker.OnValueChangeListener) listener.get(wheel)).onValueChange(wheel, old, wheel.getValue());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        picker.findViewById(R.id.sdp_ok).performClick();
        // The button must then show exactly the given string, in the same format the picker was
        // fed.
        assertEquals(time, ((EvidenceButton) evidence.getView().findViewById(button)).getText());
    }

    static PopupWindow latestPopup() {
        // Robolectric keeps the last PopupWindow shown anywhere in the application.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Shows a picture that came from the server (not the loading or error icon). */
    static boolean loaded(ImageView view) {
        // A drawable from a resource, such as the loading or error icon, carries its resource id;
        // -1 means it did not come from a resource.
        return view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() == -1;
    }

    static View row(PullToRefreshListView ptr, int i) {
        ListView list = ptr.getRefreshableView();
        // Builds a fresh row view from the adapter with no view to reuse, so the row need not be
        // on screen; the position skips the header views.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String toast() {
        // The app's toasts use a custom view whose message is in tv_msg.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_msg)).getText().toString();
    }

    /**
     * Opens the playback tab, then its evidence radio button, and waits until a child fragment of
     * the asked type exists and is resumed before returning it.
     */
    static <T extends Fragment> T openEvidenceTab(MainActivity main, Class<T> type) {
        Fragment options = main.getSupportFragmentManager().getFragments().get(0);
        options.getView().findViewById(R.id.tab_realbacktime_relativelayout).performClick();
        TestSupport.waitUntil("the playback tab", () -> find(options, FragmentPlayBack.class) != null);
        FragmentPlayBack playBack = find(options, FragmentPlayBack.class);
        playBack.getView().findViewById(R.id.rb_playback_evidence).performClick();
        TestSupport.waitUntil("the evidence tab", () -> find(playBack, type) != null
                && find(playBack, type).isResumed());
        return find(playBack, type);
    }

    /**
     * Clicks the first tree node whose name matches, after the tree has loaded; no match fails the
     * test.
     */
    static void tapVehicle(MainActivity main, String name) {
        ListView tree = main.findViewById(R.id.carlist_tree);
        TestSupport.waitUntil("the vehicle tree", () -> tree.getAdapter() != null && tree.getAdapter().getCount() > 0);
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            if (((Node) tree.getAdapter().getItem(i)).getName().equals(name)) {
                tree.performItemClick(tree.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no " + name);
    }

    static void click(Fragment f, int id) {
        // The wait after the click lets the work queued by the click run before the next step.
        f.getView().findViewById(id).performClick();
        TestSupport.waitUntil("the click", () -> true);
    }

    /** The list's items, without the pull-to-refresh header. */
    static List<Object> items(PullToRefreshListView ptr) {
        List<Object> r = new ArrayList<>();
        ListAdapter a = ptr.getRefreshableView().getAdapter();
        // Unwraps the header wrapper so the header is not counted; a null adapter gives an empty
        // list.
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) r.add(a.getItem(i));
        return r;
    }

    static List<String> ids(PullToRefreshListView ptr) {
        List<String> r = new ArrayList<>();
        // Every item is cast to EvidenceNewEntity, so this only fits lists of evidence.
        for (Object e : items(ptr)) r.add(((EvidenceNewEntity) e).getEvidenceId());
        return r;
    }

    /**
     * Looks only at the direct children of parent and returns the first of the type, or null when
     * there is none.
     */
    @SuppressWarnings("unchecked")
    static <T> T find(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        return null;
    }
}
