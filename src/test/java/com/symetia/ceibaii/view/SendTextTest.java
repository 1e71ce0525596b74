/*
 * Opens the send-text window from a vehicle's popup and checks what reaches the test server's text
 * records. One test manages message templates: it adds two through the edit popup, removes one
 * with a swipe and its delete button, and checks the stored list. It then sends a template and
 * typed text, whose spaces are trimmed, and shows that blank text is refused. The other test shows
 * that a server whose version starts with 3 takes the text through the downtext path. Each test
 * sets up the server before openSendText, because the login happens there.
 */
package com.symetia.ceibaii.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.ProgramTest;
import com.symetia.ceibaii.TestSupport;
import com.symetia.ceibaii.tab.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendTextTest extends ProgramTest {

    /**
     * Popups are tracked by the application's shadow; this returns the one opened most recently,
     * whatever kind it is.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Logs in, taps the vehicle NL-101-A in the tree and the popup's send-text button. */
    private View openSendText() {
        // Each test configures the server before calling this, because the login happens here.
        MainActivity main = TestSupport.loginToMain(server, "admin", "admin123");
        ListView tree = main.findViewById(R.id.carlist_tree);
        TestSupport.tapOnlineVehicle(tree, "NL-101-A");
        View send = main.findViewById(R.id.lay_pop_issued);
        TestSupport.waitUntil("the vehicle popup", send::isShown);
        send.performClick();
        // The send button must open a SendTextWindow in particular, not just any popup.
        assertTrue(latestPopup() instanceof SendTextWindow && latestPopup().isShowing());
        return latestPopup().getContentView();
    }

    /**
     * Types the text, taps send and waits for the given toast. The reset afterwards clears the
     * shown toasts, so a later wait cannot match a toast left over from this send.
     */
    private void send(View window, String text, String expectedToast) {
        ((EditText) window.findViewById(R.id.et_issoued_message)).setText(text);
        window.findViewById(R.id.issoued_send_text).performClick();
        TestSupport.waitUntil(expectedToast, () -> ShadowToast.showedCustomToast(expectedToast, R.id.tv_msg));
        ShadowToast.reset();
    }

    /**
     * Drags a template row leftward to open it. The touch starts 20 px in from the right edge at
     * mid-height, moves left five times by 100 px each at 10 ms steps, and lifts at 500 px left of
     * the start after 60 ms.
     */
    private static void swipeToStart(View row) {
        long t = SystemClock.uptimeMillis();
        // Height and width are read from the row's current layout, so the row must already be laid
        // out.
        int y = row.getHeight() / 2, x = row.getWidth() - 20;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 100, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 500, y, 0));
    }

    @Test
    public void templatesAndTypedTextReachTheVehicle() {
        server.setGtBalance(1);
        View window = openSendText();
        ListView templates = window.findViewById(R.id.listview_message);
        // This opens the template area; the visibility is forced just below.
        window.findViewById(R.id.iv_selectmessage).performClick();
        // Robolectric has no soft keyboard: the list shows where the keyboard's hiding would show it.
        templates.setVisibility(View.VISIBLE);
        // With the template list shown, each tap on send opens an edit popup, and its OK adds the
        // typed text as a template. The two rounds give two rows.
        for (String t : new String[]{"Return to depot", "Call the office"}) {
            window.findViewById(R.id.issoued_send_text).performClick();
            PopupWindow edit = latestPopup();
            ((EditText) edit.getContentView().findViewById(R.id.text_edit_et)).setText(t);
            edit.getContentView().findViewById(R.id.text_edit_ok_btn).performClick();
        }
        TestSupport.waitUntil("two templates", () -> templates.getChildCount() == 2);
        // Rows are DragViews, so they can be swiped open to show their delete button.
        DragView second = (DragView) templates.getChildAt(1);
        swipeToStart(second);
        assertTrue(second.isOpen());
        second.findViewById(R.id.text_btn_delete).performClick();
        TestSupport.waitUntil("one template", () -> templates.getChildCount() == 1);
        // Deletion reaches the preferences singleton as well, leaving only the first template
        // stored.
        assertEquals("[Return to depot]", com.symetia.ceibaii.utils.SharedPreferencesUtil.getInstance().getMessageList().toString());

        // Tapping a template's text copies it into the message field, ready to send.
        templates.getChildAt(0).findViewById(R.id.text_item_tv).performClick();
        assertEquals("Return to depot", ((TextView) window.findViewById(R.id.et_issoued_message)).getText().toString());
        window.findViewById(R.id.issoued_send_text).performClick();
        String sent = window.getContext().getString(R.string.map_send_success);
        TestSupport.waitUntil(sent, () -> ShadowToast.showedCustomToast(sent, R.id.tv_msg));
        ShadowToast.reset();
        // The spaces at both ends are trimmed before sending, as the second record shows.
        send(window, "  Road closed at A2 ", sent);
        // Text of spaces only gets the input prompt toast and sends nothing, so the records below
        // hold only two texts.
        send(window, "   ", window.getContext().getString(R.string.message_add_input_content));
        assertEquals("[{\"devid\":\"1001\",\"text\":\"Return to depot\",\"via\":\"device\"}, "
                + "{\"devid\":\"1001\",\"text\":\"Road closed at A2\",\"via\":\"device\"}]", server.getRecords("text").toString());
    }

    @Test
    public void aThreeServerSendsTheTextThroughTheDowntextPath() {
        // This test leaves balance off and sets only the version. A 3.x server gets the text
        // through downtext, where the other test's server got it via device.
        server.setVersion("3.2.1.100");
        View window = openSendText();
        send(window, "Report position", window.getContext().getString(R.string.map_send_success));
        assertEquals("[{\"devid\":\"1001\",\"text\":\"Report position\",\"via\":\"downtext\"}]", server.getRecords("text").toString());
    }
}
