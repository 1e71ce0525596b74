// Stand-in for the maker's device/media SDK (no video decoding).
// A live channel of the logged-in device: opening and closing it and its sound are recorded on the stand-in platform
// server; the stream callbacks then get its picture size {"PARAM":{"CH","WIDTH","HEIGHT"}}. A local picture is a small
// image.
package com.symetia.netstream;

import com.google.gson.JsonObject;
import com.symetia.common.STEnumType;
import com.symetia.common.STResponseData;
import com.symetia.decode.NativeSurfaceView;
import com.symetia.netdevice.STNetDevice;
import com.symetia.netdevice.devtype.STNetDevMsgType;
import com.symetia.rmmiddleware.SdkLink;


public class STNetStream {
    private final STNetDevice device;
    private SdkLink link;
    private int channel = -1;
    private boolean sound;
    private STEnumType.STStreamType type = STEnumType.STStreamType.MAIN;

    public STNetStream(STNetDevice device) {
        this.device = device;
    }

    /** 0 when open; -1 not logged in, -2 no such channel on the device, else the server's error. */
    public synchronized int openStream(int ch, STEnumType.STStreamType streamType, NativeSurfaceView view) {
        SdkLink l = SdkLink.of(device);
        if (l == null) return -1;
        if (ch < 0 || ch >= l.channelCount) return -2;
        closeStream();
        int r = l.event("stream-open", ch);
        if (r != 0) return r;
        link = l;
        channel = ch;
        type = streamType == null ? STEnumType.STStreamType.MAIN : streamType;
        reportSize();
        return 0;
    }

    private void reportSize() {
        JsonObject p = new JsonObject();
        p.addProperty("CH", channel);
        SdkLink.size(p, type == STEnumType.STStreamType.SUB);
        JsonObject o = new JsonObject();
        o.add("PARAM", p);
        SdkLink.later(100, () -> SdkLink.streamMsg(STNetDevMsgType.NMSG_STREAM_INFO, o.toString()));
    }

    public synchronized int pauseStream(boolean pause) {
        return link == null ? -1 : 0;
    }

    public synchronized int closeStream() {
        if (link == null) return -1;
        closeSound();
        int r = link.event("stream-close", channel);
        link = null;
        return r;
    }

    public synchronized int openSound() {
        if (link == null) return -1;
        if (!sound) sound = link.event("sound-open", channel) == 0;
        return sound ? 0 : -1;
    }

    public synchronized int closeSound() {
        if (link != null && sound) link.event("sound-close", channel);
        sound = false;
        return 0;
    }

    public synchronized int switchStream(STEnumType.STStreamType streamType) {
        if (link == null || streamType == null) return -1;
        if (streamType != type) {
            type = streamType;
            reportSize();
        }
        return 0;
    }

    public synchronized int switchSurface(NativeSurfaceView view) {
        return link == null || view == null ? -1 : 0;
    }

    /** {"PARAM":{"CH":channel,"PICNAME":file}}; path may be a folder (ends with '/'). Fails when the stream is not open. */
    public synchronized STResponseData grabLocalPicture(String path) {
        if (link == null || path == null) return new STResponseData(-1, "");
        JsonObject pic = SdkLink.picture(path, link.devId, channel);
        if (pic == null) return new STResponseData(-3, "");
        JsonObject o = new JsonObject();
        o.add("PARAM", pic);
        return new STResponseData(0, o.toString());
    }
}
