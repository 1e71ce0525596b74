package com.symetia.ceibaii.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.symetia.baselibary.AlarmState;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.TestSupport;
import com.symetia.ceibaii.activity.CeibaiiService;
import com.symetia.ceibaii.biz.LoginBizImpl;
import com.symetia.ceibaii.biz.NetBizImpl;
import com.symetia.ceibaii.common.ErrorCode;
import com.symetia.ceibaii.common.UserPower;
import com.symetia.ceibaii.entity.HttpMsg;
import com.symetia.ceibaii.entity.LoginUserEntity;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.login.viewmodel.LoginViewModel;
import com.symetia.ceibaii.tab.utils.ServerVersionUtil;
import com.symetia.ceibaii.tab.viewmodel.TabViewModel;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.VehicleTreeUtils;
import com.symetia.treeview.entity.Node;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import standin.platform.PlatformServer;

/** The login chain of BaseLogin against the stand-in server, with CeibaiiService turning session messages into events. */
@RunWith(RobolectricTestRunner.class)
public class LoginPathTest {

    private PlatformServer server;
    private ServiceController<CeibaiiService> service;
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private volatile boolean twoFactor;

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        UserPower.getInstance().recycle();
        VehicleTreeUtils.getInstance().clear();
        EventBus.getDefault().register(this);
        // as the app binds it: onBind posts RegisterIOListener, which hands the service to the session SDK
        service = Robolectric.buildService(CeibaiiService.class).create().bind();
    }

    @After
    public void tearDown() {
        service.unbind().destroy();
        NetBizImpl.getInstance().unInit();
        NetBizImpl.getInstance().recycle();
        VehicleTreeUtils.getInstance().clear();
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    private <T> T event(Class<T> type) {
        for (Object e : events) {
            if (type.isInstance(e)) {
                return type.cast(e);
            }
        }
        return null;
    }

    private <T> T await(Class<T> type) {
        TestSupport.waitUntil(type.getSimpleName(), () -> event(type) != null);
        return event(type);
    }

    /** The steps of BaseLogin.loginBalanceServerAndGetKey up to loginServer (LoginActivity's LoginViewModel call). */
    private void login(String user, String password) {
        LoginUserEntity entity = new LoginUserEntity();
        entity.setServerAddress("127.0.0.1:" + server.getPort());
        entity.setServerIpAndDomain("127.0.0.1");
        entity.setUserName(user);
        entity.setPassword(password);
        LoginBizImpl.getInstance().setLoginUserEntity(entity);
        AtomicReference<HttpMsg> reply = new AtomicReference<>();
        ServerUtils.getInstance().getBalanceServerByHttp("127.0.0.1", String.valueOf(server.getPort()), reply::set);
        TestSupport.waitUntil("balance reply", () -> reply.get() != null);
        assertEquals(0, reply.get().getWhat());
        BalanceServer balance = new Gson().fromJson(reply.get().getMsg(), BalanceServer.class);
        ServerVersionUtil.INSTANCE.setVersionType(balance.version);
        ServerUtils.getInstance().setAlarmUrl(balance.addrData.baseUrl());
        SharedPreferencesUtil.getInstance().putBalanceServer(balance);
        new PowerUtils().getAuthenticationKey(entity, new PowerUtils.CallBackListener() {
            @Override
            public void onSuccess() {
                new LoginViewModel().loginSocketServer(entity);
            }

            @Override
            public void twoFactor() {
                twoFactor = true;
            }
        });
    }

    /** The login log is sent without waiting for its reply. */
    private void awaitLoginLog(String type) {
        TestSupport.waitUntil("login log " + type, () -> server.getRecords("login-log").stream()
                .anyMatch(r -> r.contains("\"type\":\"" + type + "\"")));
    }

    private int twoFactorCode(String code) {
        AtomicReference<HttpMsg> reply = new AtomicReference<>();
        ServerUtils.getInstance().twoFactor(code, reply::set);
        TestSupport.waitUntil("two-factor reply", () -> reply.get() != null);
        return JsonParser.parseString(reply.get().getMsg()).getAsJsonObject().get("errorcode").getAsInt();
    }

    @Test
    public void rightPasswordLogsInAndLoadsTheRights() {
        login("admin", "admin123");
        await(MsgEvent.LoginSuccess.class);
        await(MsgEvent.PowerOption.class);
        assertNull(event(MsgEvent.DealLoginStatus.class));
        assertTrue(ServerVersionUtil.INSTANCE.isLater262());
        // admin holds "I" in data.json; this build's default for the data center is off
        assertTrue(UserPower.getInstance().isHasDataCenter());
        assertTrue(server.getRecords("session").get(0).contains("\"ok\":true"));
        awaitLoginLog("1");
    }

    @Test
    public void wrongPasswordFailsAndTwoFactorNeedsTheRightCode() {
        login("admin", "wrong");
        assertEquals(206, await(MsgEvent.DealLoginStatus.class).getErrorCode());
        assertEquals(R.string.login_tip_userpwd_error, ErrorCode.parseCode(206));
        awaitLoginLog("2");
        assertTrue(server.getRecords("session").isEmpty());

        login("guard", "guard123");
        TestSupport.waitUntil("two-factor callback", () -> twoFactor);
        assertEquals(222, twoFactorCode("135790"));
        assertNull(event(MsgEvent.LoginSuccess.class));
        assertEquals(200, twoFactorCode("246810"));
        // BaseLogin.certificationSuccess: the key now reads guard's rights ("308" but not "309"), then the session login
        new PowerUtils().uploadLoginLogAndGetPower();
        await(MsgEvent.PowerOption.class);
        assertTrue(UserPower.getInstance().isDevicePlay());
        assertFalse(UserPower.getInstance().isServerPlay());
        new LoginViewModel().loginSocketServer(LoginBizImpl.getInstance().getLoginUserEntity());
        await(MsgEvent.LoginSuccess.class);
    }

    @Test
    public void vehicleTreeFollowsTheSessionMessages() throws Exception {
        login("admin", "admin123");
        await(MsgEvent.LoginSuccess.class);
        VehicleTreeUtils tree = VehicleTreeUtils.getInstance();
        tree.loadVehicleGroup();
        // MainActivity.getVehicleTree
        tree.loadVehicleTree(await(MsgEvent.GetVehicleTree.class).getOsiGroupInfos());
        List<Node> nodes = await(MsgEvent.ParseTreeInfoTaskCompleted.class).getTreeDatasList();

        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/standin/platform/data.json")),
                "UTF-8")).getAsJsonObject();
        Map<String, Node> byName = new HashMap<>();
        for (Node n : nodes) {
            byName.put(n.getName(), n);
        }
        for (JsonElement g : data.getAsJsonArray("groups")) {
            Node n = byName.get(g.getAsJsonObject().get("groupname").getAsString());
            assertEquals(g.getAsJsonObject().get("groupid").getAsInt(), n.getGroupId());
        }
        JsonObject last = null;
        for (JsonElement e : data.getAsJsonArray("vehicles")) {
            JsonObject v = e.getAsJsonObject();
            Node n = byName.get(v.get("plate").getAsString());
            assertEquals(v.get("id").getAsString(), n.getId());
            assertEquals(v.get("group").getAsInt(), n.getParentId());
            assertEquals(v.get("channels").getAsInt(), n.getChannelCount());
            last = v;
        }
        assertEquals(data.getAsJsonArray("groups").size() + data.getAsJsonArray("vehicles").size(), nodes.size());

        // MainActivity.onParseTreeInfoTaskCompleted
        TabViewModel tab = new TabViewModel();
        tab.startRecvDevOnline();
        tab.startRecvAlarm();
        tab.subscribeGps(nodes, Collections.singleton("1002"));
        tab.subscribeLastGps(nodes);
        Map<String, Node> state = tree.NODE_STATE_MAP;
        String lastId = last.get("id").getAsString();
        TestSupport.waitUntil("online states and last GPS", () -> state.get("1001").getOlState() == 1
                && tree.NODE_GPS_MAP.size() == nodes.size() - data.getAsJsonArray("groups").size());
        assertEquals(last.get("online").getAsBoolean() ? 1 : 0, state.get(lastId).getOlState());
        assertEquals(last.getAsJsonObject("gps").get("lat").getAsDouble(), tree.NODE_GPS_MAP.get(lastId).latitude, 1e-9);
        // the last vehicle of data.json (offline) has no untreated alarm since the data's day 0
        assertEquals(AlarmState.NORMAL, state.get(lastId).getAlarmState());

        server.setOnline("1001", false);
        server.setGps("1002", 52.39, 4.84, 40, 90);
        server.addAlarm(lastId, 1);
        TestSupport.waitUntil("pushed changes", () -> state.get("1001").getOlState() == 0
                && tree.NODE_GPS_MAP.get("1002").latitude == 52.39 && state.get(lastId).getAlarmState() == AlarmState.ALARM);
        assertTrue(state.get("1002").isRefreshGps());
        boolean told = false;
        for (Object e : events) {
            told |= e instanceof MsgEvent.RefreshAlarmStatus && ((MsgEvent.RefreshAlarmStatus) e).getAlarmSet().contains(lastId);
        }
        assertTrue(told);
    }

    @Test
    public void olderServerLogsInThroughTheOldKeyPath() {
        server.setVersion("2.4.1.100");
        login("admin", "admin123");
        await(MsgEvent.LoginSuccess.class);
        await(MsgEvent.PowerOption.class);
        assertFalse(ServerVersionUtil.INSTANCE.isLater241());
        // the old key path sets fixed rights without the data center; the new path would grant admin's "I"
        assertFalse(UserPower.getInstance().isHasDataCenter());
        assertEquals("http://127.0.0.1:" + server.getPort(), ServerUtils.getInstance().getWebUrl());
        awaitLoginLog("1");
    }
}
