/*
 * Writes a one-server login history and a Gson-parsed balance reply through one
 * SharedPreferencesUtil, then reads both back through a second instance on the same application.
 * The test passes only if the values go through the app's stored preferences and are not just held
 * by the first object.
 */
package com.symetia.ceibaii.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.symetia.ceibaii.entity.ServerEntity;
import com.symetia.ceibaii.entity.UserEntity;
import com.symetia.ceibaii.network.BalanceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The saved login history and balance reply survive a new preferences instance. */
@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilTest {

    @Test
    public void loginListAndBalanceServerAreKept() {
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
        // A fresh application has no history stored, and getLoginList gives an empty list here
        // rather than null, so isEmpty can be called on it.
        assertTrue(prefs.getLoginList().isEmpty());

        List<UserEntity> users = new ArrayList<>();
        users.add(new UserEntity("admin", "admin123"));
        ServerEntity server = new ServerEntity("127.0.0.1", "7264", users, "", false);
        List<ServerEntity> list = new ArrayList<>();
        list.add(server);
        prefs.putLoginList(list);
        // The balance reply is built the way a server reply would be, by Gson from JSON, so the
        // stored form is the parsed object and not the raw string.
        prefs.putBalanceServer(new Gson().fromJson("{\"version\":\"2.6.2.100\",\"webclient\":{\"port\":8080}}",
                BalanceServer.class));

        // A second instance over the same application can see the values only if putLoginList and
        // putBalanceServer wrote them to storage.
        SharedPreferencesUtil again = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
        List<ServerEntity> read = again.getLoginList();
        assertEquals(1, read.size());
        assertEquals("127.0.0.1", read.get(0).getServerName());
        assertEquals("7264", read.get(0).getPort());
        assertEquals("admin", read.get(0).getUserList().get(0).getUserName());
        assertEquals("admin123", read.get(0).getUserList().get(0).getPassword());
        BalanceServer balance = again.getBalanceServer();
        assertEquals("2.6.2.100", balance.version);
        // basePort() gives back the 8080 that sat under the nested webclient object in the JSON.
        assertEquals(8080, balance.webclient.basePort());
    }
}
