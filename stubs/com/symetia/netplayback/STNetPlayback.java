// Stand-in for the maker's device/media SDK (no video decoding).
// Plays back the logged-in device's recordings of the asked span (files from the stand-in platform server): a clock
// on the SDK thread moves 1 s a second times the speed (-n: 1/n), skips gaps between the played channels' files and
// each second reports {"PARAM":{"TIME":"yyyyMMddHHmmss","CH","WIDTH","HEIGHT"}} per channel recorded at that time.
// The channel whose sound is on is recorded on the stand-in platform server (sound-open / sound-close). A playback
// lasts as long as the device's login it was opened on: after a logout or a new login it reports no more.
package com.symetia.netplayback;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.symetia.common.STEnumType;
import com.symetia.common.STResponseData;
import com.symetia.common.STSearchDiskType;
import com.symetia.decode.NativeSurfaceView;
import com.symetia.netdevice.STNetDevice;
import com.symetia.netsearch.STNetSearch;
import com.symetia.rmmiddleware.SdkLink;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

public class STNetPlayback {
    private static final String TS = "yyyyMMddHHmmss";
    private static final int MSG_PLAY_TIME = 1;
    private final STNetDevice device;
    private final STNetSearch search;
    private final List<long[]> files = new ArrayList<>();
    private SdkLink link;
    private long mask;
    private STEnumType.STStreamType type;
    private double pos;
    private int speed = 1, sound = -1;
    private boolean paused;
    private ScheduledFuture<?> clock;

    public STNetPlayback(STNetDevice device) {
        this.device = device;
        this.search = new STNetSearch(device);
    }

    public int openPlayback(long chnMask, STEnumType.STStreamType streamType, NativeSurfaceView[] views,
                            String begin, String end, STSearchDiskType disk) {
        return open(chnMask, streamType, begin, end, disk);
    }

    public int openPlaybackExtend(long chnMask, STEnumType.STStreamType streamType, NativeSurfaceView[] views,
                                  String begin, String end, STSearchDiskType disk, STPlayBackRotateType[] rotate,
                                  STPLaybackLocation location, String[] fileIds) {
        return open(chnMask, streamType, begin, end, disk);
    }

    /** 0 when playing; -1 not logged in, -2 bad time, else the search's error. */
    private synchronized int open(long chnMask, STEnumType.STStreamType streamType, String begin, String end,
                                  STSearchDiskType disk) {
        stopRemotePlay();
        SdkLink l = SdkLink.of(device);
        if (l == null) return -1;
        long b = SdkLink.parse(begin, TS);
        if (b < 0 || SdkLink.parse(end, TS) < 0) return -2;
        // the files of every channel, so that addStream can bring a channel in later
        STResponseData r = search.searchFilelistByDayEx(-1L, streamType, begin, end, disk);
        if (r.getError() != 0) return r.getError();
        JsonObject d = JsonParser.parseString(r.getResponseStr()).getAsJsonObject().getAsJsonObject("RESPONSE");
        for (int i = 0; i < d.get("COUNT").getAsInt(); i++) {
            files.add(new long[]{d.getAsJsonArray("CHANNEL").get(i).getAsInt(),
                    SdkLink.parse(d.getAsJsonArray("STARTTIME").get(i).getAsString(), TS),
                    SdkLink.parse(d.getAsJsonArray("ENDTIME").get(i).getAsString(), TS)});
        }
        link = l;
        mask = l.channels(chnMask);
        type = streamType;
        pos = b;
        clock = SdkLink.every(1000, this::tick);
        return 0;
    }

    private void tick() {
        List<String> out = new ArrayList<>();
        synchronized (this) {
            // a playback runs over its device's session: once that ends (logout, or a new login replaces it), it
            // reports nothing, even if it is resumed
            if (clock == null || paused || SdkLink.of(device) != link) return;
            long p = next((long) pos);
            if (p < 0) return;
            for (int ch = 0; ch < 64; ch++) {
                if (has(ch, p)) out.add(timeMsg(ch, p));
            }
            pos = p + 1000.0 * (speed >= 1 ? speed : speed <= -2 ? 1.0 / -speed : 1);
        }
        for (String m : out) SdkLink.playbackMsg(MSG_PLAY_TIME, m);
    }

    /** p if a played channel has a recording then, else the start of the next one; -1 after the last. */
    private long next(long p) {
        long n = -1;
        for (long[] f : files) {
            if ((mask >> f[0] & 1) == 0 || f[2] <= p) continue;
            if (f[1] <= p) return p;
            if (n < 0 || f[1] < n) n = f[1];
        }
        return n;
    }

    private boolean has(int ch, long p) {
        if ((mask >> ch & 1) == 0) return false;
        for (long[] f : files) {
            if (f[0] == ch && f[1] <= p && p < f[2]) return true;
        }
        return false;
    }

    private String timeMsg(int ch, long p) {
        JsonObject m = new JsonObject();
        m.addProperty("TIME", SdkLink.format(p, TS));
        m.addProperty("CH", ch);
        SdkLink.size(m, type == STEnumType.STStreamType.SUB);
        JsonObject o = new JsonObject();
        o.add("PARAM", m);
        return o.toString();
    }

    public synchronized int stopRemotePlay() {
        closeSound();
        if (clock != null) clock.cancel(false);
        clock = null;
        link = null;
        files.clear();
        mask = 0;
        speed = 1;
        paused = false;
        return 0;
    }

    /** 1 normal, 2..32 fast, -2..-32 slow (1/2..1/32). */
    public synchronized int remotePlayHighSpeed(int s) {
        speed = s;
        return link == null ? -1 : 0;
    }

    public synchronized int remotePlaySeek(String time) {
        long p = SdkLink.parse(time, TS);
        if (link == null || p < 0) return -1;
        pos = p;
        return 0;
    }

    public synchronized int remotePlayPause(boolean pause) {
        paused = pause;
        return link == null ? -1 : 0;
    }

    private boolean played(int ch) {
        return link != null && ch >= 0 && ch < 64 && (mask >> ch & 1) != 0;
    }

    /** One channel's sound at a time. */
    public synchronized int openSound(int ch) {
        if (!played(ch)) return -1;
        if (sound != ch) {
            closeSound();
            sound = link.event("sound-open", ch) == 0 ? ch : -1;
        }
        return sound == ch ? 0 : -1;
    }

    public synchronized int closeSound() {
        if (link != null && sound >= 0) link.event("sound-close", sound);
        sound = -1;
        return 0;
    }

    public synchronized int switchSurface(int ch, NativeSurfaceView view) {
        return played(ch) ? 0 : -1;
    }

    /** 0 added, 2 already played, -1 not playing or no such channel. */
    public synchronized int addStream(STEnumType.STStreamType streamType, NativeSurfaceView view, String startTime, int ch) {
        if (link == null || ch < 0 || ch >= link.channelCount || ch >= 64) return -1;
        if ((mask >> ch & 1) != 0) return 2;
        mask |= 1L << ch;
        return 0;
    }

    public synchronized int removeStream(STEnumType.STStreamType streamType, String startTime, int ch) {
        if (!played(ch)) return -1;
        if (sound == ch) closeSound();
        mask &= ~(1L << ch);
        return 0;
    }

    /** {"PARAM":[{"CH","PICNAME"}..]}: one picture for each asked channel that has a recording at the play time. */
    public synchronized STResponseData grabLocalPlaybackPicture(long chnMask, String dir) {
        if (link == null || dir == null) return new STResponseData(-1, "");
        JsonArray pics = new JsonArray();
        for (int ch = 0; ch < 64; ch++) {
            if ((chnMask >> ch & 1) == 0 || !has(ch, (long) pos)) continue;
            JsonObject pic = SdkLink.picture(dir.endsWith("/") ? dir : dir + "/", link.devId, ch);
            if (pic != null) pics.add(pic);
        }
        JsonObject o = new JsonObject();
        o.add("PARAM", pics);
        return new STResponseData(0, o.toString());
    }
}
