package com.symetia.ceibaii.login.view;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.symetia.ceibaii.TestSupport;
import com.symetia.ceibaii.map.view.FragmentRealTimeMap;
import com.symetia.ceibaii.tab.view.FragmentOptions;
import com.symetia.ceibaii.tab.view.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    private PlatformServer server;

    @Before
    public void startServer() {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        TestSupport.endProgram();
        server.stop();
    }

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
