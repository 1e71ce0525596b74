/*
 * Tests the remote snapshot started from a vehicle's map popup, with the device load balance on.
 * openCapture taps the vehicle in the tree once it is online, waits until the popup shows that
 * plate, and presses capture. It can also turn one device offline at the server just before that
 * press, and it returns the capture dialog's window. The first test picks a channel and checks the
 * "device-event" record, the picture file, the save dialog after a rotation, and the copy written
 * to the media store. The second test checks that a refused device shows the failure and records
 * nothing, and that a later capture of another vehicle records a single snapshot.
 */
package com.symetia.ceibaii.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.ProgramTest;
import com.symetia.ceibaii.TestSupport;
import com.symetia.ceibaii.tab.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RemoteCaptureTest extends ProgramTest {
    /**
     * Replaced after a rotation, so later lookups reach the resumed instance.
     */
    private MainActivity main;

    /** With the device load balance on: load balance, device login, then the message server's online report. */
    @Before
    public void startServer() {
        server.setGtBalance(1);
        main = TestSupport.loginToMain(server, "admin", "admin123");
    }

    /** Taps the vehicle's tree row once it shows online, then (once the popup shows its plate) the popup's capture
     * button, the vehicle going offline at the server just before when given; the capture dialog. */
    private View openCapture(String plate, String offlineNow) {
        ListView tree = main.findViewById(R.id.carlist_tree);
        // its row shows before the online states reach it (rows re-sort then), and the popup refuses an offline vehicle
        TestSupport.tapOnlineVehicle(tree, plate);
        View capture = main.findViewById(R.id.lay_pop_capture);
        TextView title = main.findViewById(R.id.pop_title);
        TestSupport.waitUntil("the vehicle popup", () -> capture.isShown() && plate.equals(title.getText().toString()));
        if (offlineNow != null) {
            server.setOnline(offlineNow, false);
        }
        capture.performClick();
        // The capture dialog is the newest dialog shown. Its root view gives access to its confirm
        // and cancel buttons.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.pop_capture_listview).getRootView();
    }

    @Test
    public void snapshotOfThePickedChannelIsShownAndSaved() throws Exception {
        View window = openCapture("NL-101-A", null);
        ListView channels = window.findViewById(R.id.pop_capture_listview);
        // NL-101-A offers four channels, so rows 0 to 3.
        assertEquals(4, channels.getAdapter().getCount());
        // Picking row 2 shows up as "chn":2 in the server's event below, and the file name ends in
        // "_3.png". The file's suffix is therefore the channel plus one.
        channels.performItemClick(null, 2, 2);
        window.findViewById(R.id.map_mark_confirm).performClick();
        TestSupport.waitUntil("the picture", () -> main.getSupportFragmentManager().findFragmentByTag("CaptureSaveDialogFragment") != null);
        assertEquals("[{\"devid\":\"1001\",\"kind\":\"snapshot\",\"chn\":2}]", server.getRecords("device-event").toString());
        CaptureSaveDialogFragment saver = (CaptureSaveDialogFragment) main.getSupportFragmentManager().findFragmentByTag("CaptureSaveDialogFragment");
        File picture = new File(saver.getImgPath());
        assertTrue(picture.getName(), picture.isFile() && picture.getName().endsWith("_3.png"));
        assertEquals("NL-101-A", ((TextView) saver.getDialog().findViewById(R.id.pop_save_capture_title)).getText().toString());
        // a rotation: the system creates the picture's dialog again, which saves as before
        main = TestSupport.recreate(main);
        saver = (CaptureSaveDialogFragment) main.getSupportFragmentManager().findFragmentByTag("CaptureSaveDialogFragment");
        assertEquals("NL-101-A", ((TextView) saver.getDialog().findViewById(R.id.pop_save_capture_title)).getText().toString());

        // Robolectric's content resolver keeps no data. Its shadow is set up so that the first
        // insert gets id 1, and the bytes the app writes to that uri are captured in stored.
        ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        shadowOf(media).setNextDatabaseIdForInserts(0);
        shadowOf(media).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), stored);
        saver.getDialog().findViewById(R.id.map_capture_save).performClick();
        byte[] bytes = Files.readAllBytes(picture.toPath());
        // The save may finish after the click returns, so the test waits until the stored bytes
        // match the picture file exactly.
        TestSupport.waitUntil("the picture in the media store", () -> Arrays.equals(bytes, stored.toByteArray()));
        assertEquals(picture.getName(), shadowOf(media).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
    }

    /** A refused login ends that capture: the next capture (another vehicle) takes one picture only. */
    @Test
    public void aDeviceThatRefusesShowsTheFailure() {
        // Device 2001, behind NL-201-C, goes offline at the server only after its row shows
        // online. The device login then finds it offline and is refused.
        View window = openCapture("NL-201-C", "2001");
        window.findViewById(R.id.map_mark_confirm).performClick();
        String fail = main.getString(R.string.preview_connect_device_fail);
        // The failure message is a custom toast, and its text sits in the tv_msg view.
        TestSupport.waitUntil(fail, () -> ShadowToast.showedCustomToast(fail, R.id.tv_msg));
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("CaptureSaveDialogFragment"));
        // A refused login sends no snapshot, so the server records no event.
        assertEquals("[]", server.getRecords("device-event").toString());
        window.findViewById(R.id.map_mark_cancel).performClick();
        // Closes the popup so the next openCapture starts from a closed popup.
        main.findViewById(R.id.tv_marker_top_view).performClick();
        TestSupport.waitUntil("the popup closed", () -> !main.findViewById(R.id.lay_pop_capture).isShown());
        ListView tree = main.findViewById(R.id.carlist_tree);
        TestSupport.waitUntil("NL-201-C offline in the tree", () -> TestSupport.olState(tree, "NL-201-C") == 0);

        // No row is picked, so the capture takes channel 0.
        openCapture("NL-101-A", null).findViewById(R.id.map_mark_confirm).performClick();
        TestSupport.waitUntil("the picture", () -> main.getSupportFragmentManager().findFragmentByTag("CaptureSaveDialogFragment") != null);
        long shown = System.currentTimeMillis();
        // Waits past the online report the SDK sends 1000 ms after each login, so any extra
        // snapshot that could follow it has had time to be recorded. The list must still hold only
        // the one for channel 0.
        TestSupport.waitUntil("the device's later online reports", () -> System.currentTimeMillis() - shown > 1500);
        assertEquals("[{\"devid\":\"1001\",\"kind\":\"snapshot\",\"chn\":0}]", server.getRecords("device-event").toString());
    }
}
