/*
 * Checks how BalanceServer, parsed from JSON with Gson, turns each service section into a base
 * URL. A section whose ip is the placeholder takes the login host from the current login user
 * instead. A section with usesecure 1 uses its ips and ports pair with https, while 0 keeps the
 * plain pair with http.
 */
package com.symetia.ceibaii.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.symetia.ceibaii.biz.LoginBizImpl;
import com.symetia.ceibaii.entity.LoginUserEntity;

import org.junit.Test;

/** How the balance reply's service sections become the addresses the app calls. */
public class BalanceServerTest {

    /**
     * Replaces the login user held by the LoginBizImpl singleton on every call, so the host must
     * be set before baseUrl is called.
     */
    private BalanceServer parse(String loginHost, String json) {
        LoginUserEntity user = new LoginUserEntity();
        user.setServerIpAndDomain(loginHost);
        LoginBizImpl.getInstance().setLoginUserEntity(user);
        return new Gson().fromJson(json, BalanceServer.class);
    }

    @Test
    public void placeholderAddressMeansTheLoginHost() {
        BalanceServer b = parse("fleet.example.org", "{\"webclient\":{\"ip\":\"0.0.0.0\",\"port\":12056},"
                + "\"addrdata\":{\"ip\":\"10.1.1.5\",\"port\":9966}}");
        assertEquals("http://fleet.example.org:12056", b.webclient.baseUrl());
        assertEquals("http://10.1.1.5:9966", b.addrData.baseUrl());
    }

    @Test
    public void useSecurePicksTheSecurePairAndHttps() {
        BalanceServer b = parse("fleet.example.org", "{\"gt\":{\"ip\":\"0.0.0.0\",\"port\":6608,"
                + "\"ips\":\"gate.example.org\",\"ports\":6609,\"usesecure\":1},"
                + "\"msg\":{\"ip\":\"0.0.0.0\",\"port\":5556,\"ips\":\"x\",\"ports\":5557,\"usesecure\":0}}");
        assertEquals("https://gate.example.org:6609", b.gt.baseUrl());
        assertEquals(6609, b.gt.basePort());
        assertEquals("http://fleet.example.org:5556", b.msg.baseUrl());
    }

    @Test
    public void ipv6HostsAreBracketed() {
        // An IPv6 login host is put in brackets before the port, as URL syntax requires.
        BalanceServer b = parse("fe80::1", "{\"webclient\":{\"ip\":\"0.0.0.0\",\"port\":80}}");
        assertEquals("http://[fe80::1]:80", b.webclient.baseUrl());
    }

    @Test
    public void clientGateAndNewBalanceNeedTheirFields() {
        // A client gate with the placeholder ip does not count as in use, and gtbalance with
        // enable 1 but no privateversion is not a new balance. A real ip and a privateversion turn
        // both on.
        BalanceServer b = parse("h", "{\"clientgate\":{\"ip\":\"0.0.0.0\",\"port\":1},\"gtbalance\":{\"enable\":1}}");
        assertFalse(b.clientGate.isUseClientGate());
        assertFalse(b.gtBalance.isNewBalance());
        b = parse("h", "{\"clientgate\":{\"ip\":\"10.0.0.2\",\"port\":1},"
                + "\"gtbalance\":{\"enable\":1,\"privateversion\":\"1.0\"}}");
        assertTrue(b.clientGate.isUseClientGate());
        assertTrue(b.gtBalance.isNewBalance());
    }
}
