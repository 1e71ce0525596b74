package com.symetia.ceibaii.login.view;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.symetia.ceibaii.ProgramTest;
import com.symetia.ceibaii.TestSupport;
import com.symetia.ceibaii.map.view.FragmentRealTimeMap;
import com.symetia.ceibaii.tab.view.FragmentOptions;
import com.symetia.ceibaii.tab.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest extends ProgramTest {

    @Test
    public void loginOpensTheMainScreenOnTheMapTab() {
        MainActivity main = TestSupport.loginToMain(server, "admin", "admin123");
        Fragment options = main.getSupportFragmentManager().getFragments().get(0);
        assertTrue(options instanceof FragmentOptions);
        Fragment tab = options.getChildFragmentManager().getFragments().get(0);
        assertTrue(tab instanceof FragmentRealTimeMap);
        assertTrue(tab.isVisible());
    }
}
