/*
 * Exercises the saved-server list behind the login screen's advance button, without a running
 * server. Servers are added and edited through an edit dialog fragment, chosen from a list, handed
 * back to the login screen, and deleted after a confirmation dialog. The saved state lives in
 * SharedPreferencesUtil's login list, which saved() reads, while rows() reads what the list view
 * shows; each step compares the two. The main looper is idled after clicks, so posted dialog and
 * list work runs before the checks.
 */
package com.symetia.ceibaii.mdr_526.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.TestSupport;
import com.symetia.ceibaii.entity.ServerEntity;
import com.symetia.ceibaii.login.view.LoginActivity;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Advanced server settings (hidden by this build's flag): add, edit, choose and delete saved servers. */
@RunWith(RobolectricTestRunner.class)
public class AdvanceSettingActivityTest {

    @After
    public void endProgram() {
        TestSupport.endProgram();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as committing a dialog fragment, so the
        // lookups that follow can see their results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen from the login screen's advance button, as LoginActivity does. */
    private static AdvanceSettingActivity open(LoginActivity login) {
        login.findViewById(R.id.btn_server_advance).performClick();
        // Builds the screen from the intent the login screen recorded, so it starts the way that
        // button asked.
        return Robolectric.buildActivity(AdvanceSettingActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Presses add or edit, types alias and address into the dialog and presses its OK; returns the dialog. */
    private static Dialog edit(AdvanceSettingActivity screen, int button, String alias, String address) {
        screen.findViewById(button).performClick();
        idle();
        // The same EditServiceFragmentDialog tag serves both add and edit.
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("EditServiceFragmentDialog")).getDialog();
        ((EditText) dialog.findViewById(R.id.edit_another)).setText(alias);
        ((EditText) dialog.findViewById(R.id.edit_address)).setText(address);
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
        // Returned so a caller can check whether OK closed the dialog.
        return dialog;
    }

    private static String saved() {
        StringBuilder b = new StringBuilder();
        // The host name holds the alias and the server name holds the address, giving entries of
        // the form alias=address;.
        for (ServerEntity s : SharedPreferencesUtil.getInstance().getLoginList()) {
            b.append(s.getHostName()).append('=').append(s.getServerName()).append(';');
        }
        return b.toString();
    }

    private static String rows(AdvanceSettingActivity screen) {
        ListView list = screen.findViewById(R.id.serverListView);
        // Nothing lays this list out here, so it is measured and laid out at 800x1600 to give it
        // child rows to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1600);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            b.append(((TextView) row.findViewById(R.id.item_text_one)).getText()).append('=')
                    .append(((TextView) row.findViewById(R.id.item_text_two)).getText()).append(';');
        }
        return b.toString();
    }

    @Test
    public void serversAreAddedEditedChosenAndDeleted() {
        // Starts from an empty saved list so the expected strings hold exactly the servers added
        // here.
        SharedPreferencesUtil.getInstance().putLoginList(new ArrayList<>());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AdvanceSettingActivity screen = open(login);
        edit(screen, R.id.btn_add, "Depot", "127.0.0.1:7264");
        edit(screen, R.id.btn_add, "Yard", "127.0.0.1:7265");
        assertEquals("Depot=127.0.0.1:7264;Yard=127.0.0.1:7265;", saved());
        assertEquals(saved(), rows(screen));

        // A second server under a used alias is refused and the dialog stays open.
        Dialog refused = edit(screen, R.id.btn_add, "Depot", "127.0.0.1:9999");
        assertTrue(refused.isShowing());
        refused.findViewById(R.id.btn_cancel).performClick();
        idle();
        // After cancel, the refused entry has left the saved list unchanged.
        assertEquals("Depot=127.0.0.1:7264;Yard=127.0.0.1:7265;", saved());

        ListView list = screen.findViewById(R.id.serverListView);
        // performItemClick at position 1 with a null view selects the second server for the edit
        // that follows.
        list.performItemClick(null, 1, 1);
        idle();
        // Editing the selected server under its own alias is accepted and changes only its
        // address.
        edit(screen, R.id.btn_edit, "Yard", "127.0.0.1:7266");
        assertEquals("Depot=127.0.0.1:7264;Yard=127.0.0.1:7266;", saved());
        assertEquals(saved(), rows(screen));

        // OK hands the chosen server to the login screen.
        list.performItemClick(null, 1, 1);
        // Finishing puts the chosen server's alias, not its address, into the login screen's
        // server field.
        screen.findViewById(R.id.btn_ok).performClick();
        idle();
        assertTrue(screen.isFinishing());
        assertEquals("Yard", ((EditText) login.findViewById(R.id.login_serveraddress)).getText().toString());

        // The saved list persists, so the reopened screen lists both servers again.
        AdvanceSettingActivity again = open(login);
        ((ListView) again.findViewById(R.id.serverListView)).performItemClick(null, 0, 0);
        // Delete first shows showDeleteDialog; the server is removed after its yes button is
        // pressed.
        again.findViewById(R.id.btn_delete).performClick();
        idle();
        ((DialogFragment) again.getSupportFragmentManager().findFragmentByTag("showDeleteDialog")).getDialog()
                .findViewById(R.id.logout_dialog_yes).performClick();
        idle();
        assertEquals("Yard=127.0.0.1:7266;", saved());
        assertEquals(saved(), rows(again));
    }
}
