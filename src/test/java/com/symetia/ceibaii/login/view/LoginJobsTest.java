/*
 * Exercises login through the real activities against the inherited test server: splash to login,
 * input and connection errors, the older server's path, two-factor codes, automatic login on the
 * next start, and the saved server and user history. The helpers type into the login fields and
 * click connect, then read the latest toast, the next started activity or the server's records
 * ("login-log", "session", "two-factor") to see what followed. Several tests start the session
 * service before building LoginActivity themselves. The history test depends on
 * SharedPreferencesUtil keeping saved logins across TestSupport.endProgram, so the three runs
 * accumulate in one list.
 */
package com.symetia.ceibaii.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.StartProgram;
import com.symetia.ceibaii.ProgramTest;
import com.symetia.ceibaii.TestSupport;
import com.symetia.ceibaii.common.UserPower;
import com.symetia.ceibaii.entity.ServerEntity;
import com.symetia.ceibaii.network.HttpApi;
import com.symetia.ceibaii.tab.view.MainActivity;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.platform.PlatformServer;

/** Start, log in (and its errors), two-factor, auto-login and login history, through the screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends ProgramTest {
    private String address;

    @Before
    public void serverAddress() {
        address = "127.0.0.1:" + server.getPort();
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // The program's toasts carry a custom view, so the text is read from its tv_msg; null
        // means no toast has been shown.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.tv_msg)).getText().toString();
    }

    private static void type(LoginActivity login, String server, String user, String password) {
        ((EditText) login.findViewById(R.id.login_serveraddress)).setText(server);
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_userpassword)).setText(password);
        login.findViewById(R.id.login_connect).performClick();
        // The condition is already true, so this call ends at its first check.
        TestSupport.waitUntil("the click", () -> true);
    }

    private static String started(Activity activity) {
        // Peeking does not consume the intent, so a test can check it more than once; null means
        // nothing was started.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String message(int id) {
        // Resolved from the application, so comparisons use the same text the screens show.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The login log is sent without waiting for its reply: 1 logged in, 2 refused. */
    private void awaitLoginLog(String type) {
        // Searches the text of all records, so any record carrying that type satisfies the wait.
        TestSupport.waitUntil("login log " + type, () -> server.getRecords("login-log").toString().contains("\"type\":\"" + type + "\""));
    }

    @Test
    public void startFadesTheSplashAndOpensTheLoginScreen() {
        // Checked before the splash is launched, so the binding comes from the application's own
        // start.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size()); // the session service
        Activity splash = StartProgram.launch();
        assertTrue(splash instanceof SplashActivity);
        // StartProgram.next gives the intent the splash starts once its fade ends.
        assertEquals(LoginActivity.class.getName(), StartProgram.next(splash).getComponent().getClassName());
    }

    @Test
    public void loginErrorsShowTheirMessageAndStay() throws Exception {
        TestSupport.startSessionService();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each empty field yields its own message, checked in the order server, user, password.
        type(login, "", "admin", "admin123");
        assertEquals(message(R.string.login_tip_input_server), toast());
        type(login, address, "", "admin123");
        assertEquals(message(R.string.login_tip_input_username), toast());
        type(login, address, "admin", "");
        assertEquals(message(R.string.login_tip_input_password), toast());

        type(login, address, "admin", "wrong");
        TestSupport.waitUntil("the password message", () -> message(R.string.login_tip_userpwd_error).equals(toast()));
        // After a refused password the connect button is enabled again so the user can retry.
        assertTrue(login.findViewById(R.id.login_connect).isEnabled());
        awaitLoginLog("2");
        assertTrue(server.getRecords("session").isEmpty()); // a refused password opens no session

        int closed;
        // Port 0 makes the system pick a free port; closing the socket at once leaves a port with
        // nothing listening, so the connection fails.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        type(login, "127.0.0.1:" + closed, "admin", "admin123");
        TestSupport.waitUntil("the connect-failed message", () -> message(R.string.login_tip_connect_fail).equals(toast()));
        // A failed connection starts no screen and saves no login.
        assertNull(started(login));
        assertTrue(SharedPreferencesUtil.getInstance().getLoginList().isEmpty());
    }

    @Test
    public void oldServerLogsInThroughTheOldKeyPath() {
        // This older version sends the login down the old key path, checked below through the base
        // URL and the rights.
        server.setVersion("2.4.1.100");
        TestSupport.loginToMain(server, "admin", "admin123");
        assertEquals("http://" + address + "/api/v1/basic/", HttpApi.Companion.getBaseUrl());
        // fixed rights without the data center, though admin holds "I" (the new key path would grant it)
        assertFalse(UserPower.getInstance().isHasDataCenter());
        awaitLoginLog("1");
    }

    @Test
    public void twoFactorCodeIsCheckedBeforeTheMainScreen() {
        TestSupport.startSessionService();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, address, "guard", "guard123");
        TwoFactorDialog dialog = waitForDialog(login);
        enterCode(dialog, "135790");
        TestSupport.waitUntil("the code message", () -> message(R.string.verification_code_error_tip).equals(toast()));
        // A wrong code closes the dialog and stays on the login screen, so the second attempt must
        // log in again to get a new dialog.
        assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
        assertNull(started(login));

        type(login, address, "guard", "guard123");
        enterCode(waitForDialog(login), "246810");
        TestSupport.waitUntil("the main screen", () -> MainActivity.class.getName().equals(started(login)));
        // Both attempts are recorded in order, the wrong code with ok false and the right one with
        // ok true.
        assertEquals("[{\"user\":\"guard\",\"factor\":\"135790\",\"ok\":false}, {\"user\":\"guard\",\"factor\":\"246810\",\"ok\":true}]",
                server.getRecords("two-factor").toString());
    }

    private static TwoFactorDialog waitForDialog(LoginActivity login) {
        // The dialog appears only after the server answers the login, hence the wait.
        TestSupport.waitUntil("the two-factor dialog", () -> dialog(login) != null);
        return dialog(login);
    }

    private static TwoFactorDialog dialog(LoginActivity login) {
        for (Object f : login.getSupportFragmentManager().getFragments()) {
            // Only a showing dialog counts, so one dismissed by an earlier failed code is never
            // returned.
            if (f instanceof TwoFactorDialog && ((TwoFactorDialog) f).getDialog() != null && ((TwoFactorDialog) f).getDialog().isShowing()) {
                return (TwoFactorDialog) f;
            }
        }
        return null;
    }

    private static void enterCode(TwoFactorDialog dialog, String code) {
        ((VerificationCodeInputView) dialog.getDialog().findViewById(R.id.et_input)).getEtFocus().setText(code);
        dialog.getDialog().findViewById(R.id.iv_verify_code).performClick();
        TestSupport.waitUntil("the click", () -> true);
    }

    @Test
    public void nextStartLogsInFromTheSavedLogin() {
        TestSupport.loginToMain(server, "admin", "admin123");
        awaitLoginLog("1");
        // Records are cleared so the session login found below can only come from the new start.
        server.clearRecords();
        Activity splash = StartProgram.launch();
        assertEquals(MainActivity.class.getName(), StartProgram.next(splash).getComponent().getClassName());
        assertTrue(server.getRecords("session").contains("{\"op\":\"login\",\"user\":\"admin\",\"ok\":true}"));
    }

    @Test
    public void loginHistoryListsPicksAndDeletes() {
        // A second server gives the history two addresses; it is stopped in finally even when an
        // assertion fails.
        PlatformServer second = TestSupport.startServer();
        String other = "127.0.0.1:" + second.getPort();
        try {
            // three runs of the program: admin, then guard on the same server, then admin on another one
            TestSupport.loginToMain(server, "admin", "admin123");
            TestSupport.endProgram();
            TestSupport.startSessionService();
            LoginActivity guard = Robolectric.buildActivity(LoginActivity.class).setup().get();
            type(guard, address, "guard", "guard123");
            enterCode(waitForDialog(guard), "246810");
            TestSupport.waitUntil("the main screen", () -> MainActivity.class.getName().equals(started(guard)));
            TestSupport.endProgram();
            TestSupport.loginToMain(second, "admin", "admin123");
            TestSupport.endProgram();

            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // The login screen fills in the server used last.
            assertEquals(other, text(login, R.id.login_serveraddress));
            ListView servers = open(login, R.id.login_server_indicator, R.id.login_server_list);
            // Servers are listed most recent first: the second server, then the first.
            assertEquals(Arrays.asList(other, address), rows(servers));
            servers.performItemClick(null, 1, 1);
            // Picking a server fills in its most recent user, guard, with the saved password.
            assertEquals(Arrays.asList(address, "guard", "guard123"), fields(login));
            ListView users = open(login, R.id.login_user_indicator, R.id.login_user_list);
            // Users of that server, most recent first.
            assertEquals(Arrays.asList("guard", "admin"), rows(users));
            users.performItemClick(null, 1, 1);
            assertEquals(Arrays.asList(address, "admin", "admin123"), fields(login));

            // The drop-down is opened again before each delete so the row being clicked belongs to
            // a visible list.
            open(login, R.id.login_user_indicator, R.id.login_user_list);
            delete(users, 0);
            // Deleting row 0 removes guard, leaving admin.
            assertEquals(Arrays.asList("admin"), rows(users));
            open(login, R.id.login_server_indicator, R.id.login_server_list);
            delete(servers, 0);
            // Deleting row 0 removes the second server, leaving the first.
            assertEquals(Arrays.asList(address), rows(servers));
            // The saved list matches the screen: one server holding one user.
            List<ServerEntity> saved = SharedPreferencesUtil.getInstance().getLoginList();
            assertEquals(1, saved.size());
            assertEquals(address, saved.get(0).getServerName());
            assertEquals(1, saved.get(0).getUserList().size());
            assertEquals("admin", saved.get(0).getUserList().get(0).getUserName());
        } finally {
            second.stop();
        }
    }

    private static ListView open(LoginActivity login, int indicator, int list) {
        login.findViewById(indicator).performClick();
        TestSupport.waitUntil("the click", () -> true);
        ListView view = login.findViewById(list);
        // Clicking the indicator must make the drop-down visible, else the test fails here.
        assertEquals(View.VISIBLE, view.getVisibility());
        return view;
    }

    /** The names the drop-down's rows show. */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.login_record_name)).getText().toString());
        }
        return names;
    }

    private static void delete(ListView list, int row) {
        // The delete button of a row built by getView is clicked directly, so the adapter's
        // handler runs without the row being on screen.
        list.getAdapter().getView(row, null, list).findViewById(R.id.login_delete_record).performClick();
        TestSupport.waitUntil("the click", () -> true);
    }

    private static List<String> fields(LoginActivity login) {
        return Arrays.asList(text(login, R.id.login_serveraddress), text(login, R.id.login_username), text(login, R.id.login_userpassword));
    }
}
