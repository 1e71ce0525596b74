// Stand-in for the maker's device/media SDK (no video decoding).
// Stand-in internals: a device session at the stand-in platform server (HTTP to the address the app gives), the
// SDK thread delivering messages to RMNetSDK's callbacks, and a writer of small pictures (no decoded frames here).
package com.symetia.rmmiddleware;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.symetia.netdevice.STNetDeviceCallback;
import com.symetia.netdevice.devtype.STNetDevMsgType;
import com.symetia.netplayback.STNetPlaybackCallback;
import com.symetia.netstream.STNetStreamCallback;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class SdkLink {
    private static final Map<Object, SdkLink> SESSIONS = new ConcurrentHashMap<>();
    private static final ScheduledExecutorService SDK_THREAD = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "standin-sdk");
        t.setDaemon(true);
        return t;
    });

    public final String devId;
    public final int channelCount;
    private final String base, src;

    /** server: a login at the platform server for its recordings (src=server), else at the device itself. */
    public SdkLink(String host, int port, String devId, int channelCount, boolean server) {
        String h = host.contains(":") && !host.startsWith("[") ? "[" + host + "]" : host;
        this.base = "http://" + h + ":" + port;
        this.devId = devId;
        this.channelCount = channelCount;
        this.src = server ? "server" : "device";
    }

    public static void open(Object owner, SdkLink link) {
        SESSIONS.put(owner, link);
    }

    public static SdkLink close(Object owner) {
        return SESSIONS.remove(owner);
    }

    /** Reports each device logged in at a device (not at a server) as online, after delayMs, as the message server
     * does once the app connects to it. */
    public static void reportOnline(long delayMs) {
        for (SdkLink l : SESSIONS.values()) {
            if (!"device".equals(l.src)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("DEVID", l.devId);
            o.addProperty("CHANNELCOUNT", l.channelCount);
            later(delayMs, () -> deviceMsg(STNetDevMsgType.NMSG_REG_ONLINE, o.toString(), null));
        }
    }

    /** The owner's logged-in session, or null. */
    public static SdkLink of(Object owner) {
        return owner == null ? null : SESSIONS.get(owner);
    }

    /** GET or POST (body != null) of path?devid=..&src=..&k=v..; the JSON reply, or {"errorcode":status} when it is none. */
    public JsonObject call(String path, String body, String... kv) throws IOException {
        StringBuilder q = new StringBuilder(path).append("?devid=").append(enc(devId)).append("&src=").append(src);
        for (int i = 0; i + 1 < kv.length; i += 2) q.append('&').append(kv[i]).append('=').append(enc(kv[i + 1]));
        return fetch(base + q, body);
    }

    private static JsonObject fetch(String url, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(15000);
        if (body != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            byte[] b = new byte[4096];
            for (int n; in != null && (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        } finally {
            c.disconnect();
        }
        try {
            JsonElement e = JsonParser.parseString(buf.toString("UTF-8"));
            if (e.isJsonObject() && e.getAsJsonObject().has("errorcode")) return e.getAsJsonObject();
        } catch (RuntimeException notJson) {
            // the HTTP status stands for the answer
        }
        JsonObject o = new JsonObject();
        o.addProperty("errorcode", status == 200 ? -1 : status);
        return o;
    }

    /** Records an event of this device on the server (chn < 0: none); the server's errorcode, -1 when unreachable. */
    public int event(String kind, int chn) {
        try {
            JsonObject r = chn < 0 ? call("/sdk/device/event", "", "kind", kind)
                    : call("/sdk/device/event", "", "kind", kind, "chn", String.valueOf(chn));
            return r.get("errorcode").getAsInt();
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    /** The bits of a channel mask (bit n = channel n, 0-based) that this device has. */
    public long channels(long mask) {
        return channelCount >= 64 ? mask : mask & ((1L << channelCount) - 1);
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20");
    }

    public static ScheduledFuture<?> later(long delayMs, Runnable r) {
        return SDK_THREAD.schedule(r, delayMs, TimeUnit.MILLISECONDS);
    }

    public static ScheduledFuture<?> every(long periodMs, Runnable r) {
        return SDK_THREAD.scheduleAtFixedRate(r, 200, periodMs, TimeUnit.MILLISECONDS);
    }

    /** To the registered callbacks and extra (if not registered); call on the SDK thread. */
    public static void deviceMsg(STNetDevMsgType type, String json, STNetDeviceCallback extra) {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        for (STNetDeviceCallback cb : RMNetSDK.DEV) safe(() -> cb.deviceMsgCallback(type, b, b.length, 0));
        if (extra != null && !RMNetSDK.DEV.contains(extra)) safe(() -> extra.deviceMsgCallback(type, b, b.length, 0));
    }

    public static void streamMsg(STNetDevMsgType type, String json) {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        for (STNetStreamCallback cb : RMNetSDK.STREAM) safe(() -> cb.netstreamCallback(type, b, b.length, 0));
    }

    public static void playbackMsg(int type, String json) {
        for (STNetPlaybackCallback cb : RMNetSDK.PLAYBACK) safe(() -> cb.netPlaybackCallback(type, json, json.length()));
    }

    private static void safe(Runnable r) {
        try {
            r.run();
        } catch (RuntimeException e) {
            System.err.println("standin-sdk: callback failed: " + e);
        }
    }

    /** The picture size a stream reports: main 1280x720, sub 640x360. */
    public static void size(JsonObject p, boolean sub) {
        p.addProperty("WIDTH", sub ? 640 : 1280);
        p.addProperty("HEIGHT", sub ? 360 : 720);
    }

    /** Time text <-> ms; -1 when it does not parse. */
    public static long parse(String t, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(t).getTime();
        } catch (ParseException | RuntimeException e) {
            return -1;
        }
    }

    public static String format(long ms, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(ms));
    }

    /** Writes a small image (stripes in a colour per channel) at path, a PNG unless the name ends with .bmp, or a BMP
     * under a new name when path is a folder (ends with '/'), as the SDK's local grabs are; {"CH":chn,"PICNAME":file},
     * or null when it cannot be written. */
    public static JsonObject picture(String path, String devId, int chn) {
        File f = new File(path);
        if (path.endsWith("/") || f.isDirectory()) {
            f = new File(f, devId + "_" + (chn + 1) + "_" + format(System.currentTimeMillis(), "yyyyMMddHHmmss") + ".bmp");
        }
        boolean bmp = f.getName().toLowerCase(Locale.ROOT).endsWith(".bmp");
        int w = 64, h = 36, rgb = new int[]{0x3366CC, 0xCC6633, 0x33AA55, 0xAA3399}[Math.abs(chn) % 4];
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++, i += 3) {
                int c = (x + (bmp ? h - 1 - y : y)) / 6 % 2 == 0 ? rgb : rgb >> 1 & 0x7F7F7F;
                raw[i + (bmp ? 2 : 0)] = (byte) (c >> 16);
                raw[i + 1] = (byte) (c >> 8);
                raw[i + (bmp ? 0 : 2)] = (byte) c;
            }
        }
        try {
            if (bmp) return bmp(f, w, h, raw) ? pic(chn, f) : null;
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                d.write(raw);
            }
            File dir = f.getAbsoluteFile().getParentFile();
            if (dir != null) dir.mkdirs();
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
                chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
                chunk(out, "IDAT", z.toByteArray());
                chunk(out, "IEND", new byte[0]);
            }
        } catch (IOException e) {
            return null;
        }
        return pic(chn, f);
    }

    private static JsonObject pic(int chn, File f) {
        JsonObject p = new JsonObject();
        p.addProperty("CH", chn);
        p.addProperty("PICNAME", f.getPath());
        return p;
    }

    /** A 24-bit BMP of the rows in raw (each led by one filter byte, bottom row first, BGR; w * 3 a multiple of 4). */
    private static boolean bmp(File f, int w, int h, byte[] raw) {
        ByteBuffer b = ByteBuffer.allocate(54 + w * 3 * h).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'B').put((byte) 'M').putInt(b.capacity()).putInt(0).putInt(54);
        b.putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24).putInt(0).putInt(w * 3 * h);
        b.putInt(2835).putInt(2835).putInt(0).putInt(0);
        for (int y = 0; y < h; y++) b.put(raw, y * (1 + w * 3) + 1, w * 3);
        File dir = f.getAbsoluteFile().getParentFile();
        if (dir != null) dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b.array());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
