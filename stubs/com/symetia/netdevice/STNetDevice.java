// Stand-in for the maker's device/media SDK (no video decoding).
// Logs in as the device at the stand-in platform server (GET /sdk/device/login) on the address in the device info
// (the trans address; for a server login, i.e. with a play device id, the device ip and media port, src=server);
// talk, snapshot and text go to that server too. Results: error 0 = success; a refused login gives error 7 with
// {"RESPONSE":{"ERRORCODE":code}} (404 unknown, 408 offline), an unreachable server -1. A new login keeps the
// last one in use until it is answered, then replaces it, or ends it when refused.
package com.symetia.netdevice;

import com.google.gson.JsonObject;
import com.symetia.common.STResponseData;
import com.symetia.netdevice.devtype.STNetDevMsgType;
import com.symetia.netdevice.devtype.STNetDevSMSType;
import com.symetia.netdevice.devtype.STOpenCloseType;
import com.symetia.netdevice.devtype.STTalkVoiceSource;
import com.symetia.rmmiddleware.SdkLink;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class STNetDevice {
    /** A moment after a login the device reports that it is in the online list. */
    private static final long ONLINE_DELAY_MS = 1000;
    private static final int LOGIN_REFUSED = 7;
    private final Map<STOpenCloseType, Boolean> ctrl = new ConcurrentHashMap<>();

    public STNetDevice() {
    }

    public synchronized STResponseData login(PlatformBaseDeviceInfo info, STNetDeviceCallback cb) {
        boolean viaTrans = info.getTransIp() != null && !info.getTransIp().isEmpty();
        String host = viaTrans ? info.getTransIp() : info.deviceIp;
        int port = viaTrans ? info.getTransPort() : info.deviceMediaPort;
        boolean server = info.playDevID != null && !info.playDevID.isEmpty();
        String devId = server ? info.playDevID : info.deviceIp;
        if (host == null || host.isEmpty() || devId == null || devId.isEmpty() || port <= 0) return refused(-1);
        JsonObject r;
        try {
            r = new SdkLink(host, port, devId, 0, server).call("/sdk/device/login", null);
        } catch (IOException | RuntimeException e) {
            return refused(-1);
        }
        int code = r.get("errorcode").getAsInt();
        if (code == 0 && !server && r.has("online") && r.get("online").getAsInt() == 0) code = 408;
        if (code != 0) return refused(code);
        int count = r.has("channelcount") ? r.get("channelcount").getAsInt() : 0;
        SdkLink link = new SdkLink(host, port, devId, count, server);
        SdkLink.open(this, link);
        JsonObject online = new JsonObject();
        online.addProperty("DEVID", devId);
        online.addProperty("CHANNELCOUNT", count);
        SdkLink.later(ONLINE_DELAY_MS, () -> {
            if (SdkLink.of(this) == link) SdkLink.deviceMsg(STNetDevMsgType.NMSG_REG_ONLINE, online.toString(), cb);
        });
        return new STResponseData(0, response(0, online.deepCopy()).toString());
    }

    private STResponseData refused(int code) {
        SdkLink.close(this);
        return new STResponseData(code == -1 ? -1 : LOGIN_REFUSED, response(code, new JsonObject()).toString());
    }

    private static JsonObject response(int code, JsonObject r) {
        r.addProperty("ERRORCODE", code);
        JsonObject o = new JsonObject();
        o.add("RESPONSE", r);
        return o;
    }

    public int logoutDevice(STNetDeviceCallback cb) {
        return SdkLink.close(this) != null ? 0 : -1;
    }

    public int openTalk(boolean unused) {
        return talk("talk-open");
    }

    public int openTalk(boolean unused, String pcmPath) {
        return talk("talk-open");
    }

    public int openTalk(boolean unused, long chn, STTalkVoiceSource source) {
        return talk("talk-open");
    }

    public int closeTalk() {
        return talk("talk-close");
    }

    private int talk(String kind) {
        SdkLink link = SdkLink.of(this);
        if (link == null) return -1;
        return link.event(kind, -1);
    }

    public int sdkCommonCtrl(STOpenCloseType type, boolean on) {
        ctrl.put(type, on);
        return 0;
    }

    /** Remote snapshot of the lowest channel in the mask, written to path. */
    public STResponseData netSnapShot(int chnMask, String path) {
        SdkLink link = SdkLink.of(this);
        if (link == null) return new STResponseData(-1, "");
        int chn = Integer.numberOfTrailingZeros(chnMask);
        if (chnMask == 0 || chn >= link.channelCount) return new STResponseData(-2, "");
        int r = link.event("snapshot", chn);
        if (r != 0) return new STResponseData(r, "");
        JsonObject pic = SdkLink.picture(path, link.devId, chn);
        if (pic == null) return new STResponseData(-3, "");
        JsonObject o = new JsonObject();
        o.add("PARAM", pic);
        return new STResponseData(0, o.toString());
    }

    public STResponseData sendSMSToDevice(int count, STNetDevSMSType.STNetSMSType type,
                                          STNetDevSMSType.STNetSMSFlagType flag, String text, int timeoutSec) {
        SdkLink link = SdkLink.of(this);
        if (link == null) return new STResponseData(-1, "");
        try {
            JsonObject r = link.call("/sdk/device/text", text == null ? "" : text);
            return new STResponseData(r.get("errorcode").getAsInt(), r.toString());
        } catch (IOException | RuntimeException e) {
            return new STResponseData(-1, "");
        }
    }
}
