/*
 * Two short login-screen checks: a login lands on MainActivity with the map tab showing, and a
 * saved user can still be deleted from the drop-down after the address field was changed so it no
 * longer matches the saved server. The second test seeds the saved login list directly through
 * SharedPreferencesUtil, then drives LoginActivity without logging in.
 */
package com.symetia.ceibaii.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.symetia.ceibaii.ProgramTest;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.TestSupport;
import com.symetia.ceibaii.entity.ServerEntity;
import com.symetia.ceibaii.entity.UserEntity;
import com.symetia.ceibaii.map.view.FragmentRealTimeMap;
import com.symetia.ceibaii.tab.view.FragmentOptions;
import com.symetia.ceibaii.tab.view.MainActivity;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest extends ProgramTest {

    @Test
    public void loginOpensTheMainScreenOnTheMapTab() {
        MainActivity main = TestSupport.loginToMain(server, "admin", "admin123");
        // The activity's first fragment is FragmentOptions, which holds the tabs as child
        // fragments.
        Fragment options = main.getSupportFragmentManager().getFragments().get(0);
        assertTrue(options instanceof FragmentOptions);
        Fragment tab = options.getChildFragmentManager().getFragments().get(0);
        // The first tab is the map, and it is visible after login.
        assertTrue(tab instanceof FragmentRealTimeMap);
        assertTrue(tab.isVisible());
    }

    @Test
    public void aSavedUserIsDeletedAfterTheAddressWasEdited() {
        String address = "127.0.0.1:" + server.getPort();
        // Seeds one saved server for the test server's address holding two users: admin at row 0
        // and desk at row 1.
        SharedPreferencesUtil.getInstance().putLoginList(new ArrayList<>(Collections.singletonList(new ServerEntity(address, "", new ArrayList<>(
                Arrays.asList(new UserEntity("admin", "admin123"), new UserEntity("desk", "desk123"))), address, false))));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // an edited address no longer names the saved server
        ((EditText) login.findViewById(R.id.login_serveraddress)).setText("127.0.0.1");
        login.findViewById(R.id.login_user_indicator).performClick();
        ListView users = login.findViewById(R.id.login_user_list);
        // Deletes row 1, desk, from the drop-down.
        users.getAdapter().getView(1, null, users).findViewById(R.id.login_delete_record).performClick();
        assertEquals(1, users.getAdapter().getCount());
        // Only admin is left, so the delete worked although the field no longer matched.
        assertEquals("admin", ((TextView) users.getAdapter().getView(0, null, users).findViewById(R.id.login_record_name)).getText().toString());
    }
}
