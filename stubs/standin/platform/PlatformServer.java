/*
 * Stand-in for the fleet platform's HTTP services the app calls (balance server, login and two-factor, rights,
 * vehicle tree, alarms, GPS tracks, server playback calendars and file lists, the 3.x playback and text paths,
 * evidence, media files, encryption keys, system config, vehicle detail, data-center page, load balance), for the
 * public reverse-geocoding services (OSM, Google, Baidu), and for the /sdk/ paths of the SDK stand-ins in stubs/
 * (com.welvorix.apis session SDK, com.symetia.net* device SDK). Answers are computed from data.json and the request.
 * It binds to the loopback only. Plain JDK (com.sun.net.httpserver) and Gson.
 */
package standin.platform;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PlatformServer {
  /** errorcode answered for a missing or unknown key. */
  public static final int BAD_KEY = 209;
  private static final String[] RIGHTS = {"303", "303-2", "314", "306", "306-1", "301-10", "G", "312", "301-4", "308",
      "309", "302-1", "I", "K"};
  private static final List<Integer> DOOR_USAGES = Arrays.asList(1, 3, 11, 14, 46, 47, 48, 49, 50);
  private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
  private static final DateTimeFormatter DIGITS = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
  private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

  private HttpServer http;
  private ExecutorService pool;
  private Data d;
  private LocalDate anchor;
  private String version = System.getProperty("standin.platform.version", "2.6.2.100");
  private int gtBalance = Integer.getInteger("standin.platform.gtbalance", 0);
  private String cipherKey, cipherIv;
  private int liveAlarms;
  private final Map<String, Key> keys = new HashMap<>();
  private final Map<String, Sdk> sessions = new HashMap<>();
  private final Map<String, List<String>> records = new HashMap<>();

  // ---- data file ----
  static class Data {
    Config config = new Config();
    List<User> users = new ArrayList<>();
    List<Group> groups = new ArrayList<>();
    List<Vehicle> vehicles = new ArrayList<>();
    List<Alarm> alarms = new ArrayList<>();
    List<Evidence> evidence = new ArrayList<>();
    List<Place> places = new ArrayList<>();
  }
  static class Config { String googlekey = "", baidukey = "", avkey = ""; int speedlimit = 80, expiredays = 365, tipdays = 15; JsonArray rsa = new JsonArray(), aes = new JsonArray(); }
  static class User { int id; String name, password, twofactor; List<String> rights = new ArrayList<>(); List<Integer> groups = new ArrayList<>(); }
  static class Group { int groupid, groupfatherid; String groupname; }
  static class Vehicle {
    String id, plate, type = "", user = "", password = "", sim = "", color = "", driver = "";
    int vid, group, channels, link = 1;
    boolean online;
    Gps gps = new Gps();
    List<Io> io = new ArrayList<>();
    List<Trip> trips = new ArrayList<>();
    List<Rec> recs = new ArrayList<>();
  }
  static class Gps { int day, course, alt; String date, time = "00:00:00"; double lat, lng, speed; transient long t; }
  static class Io { int num, state, usage; String name; }
  static class Trip { int day; String date, start, end; double[] from, to; double speed; transient long s, e; }
  static class Rec { int day, type; String date, start, end, src = "both"; int[] chn = {}; transient long s, e; }
  static class Alarm { String id, dev, date, time, dealtime, eid = "", user = "", desc = ""; int type, day, deal = 1, course; double lat, lng, speed; transient long t, dt; }
  static class Evidence {
    int id, type, day, len, isread; String dev, date, time, name = "", keyword = "", desc = "", location = "";
    double lat, lng, speed; int[] video = {}, pics = {}; List<Map<String, Object>> log = new ArrayList<>(); transient long t;
  }
  static class Place { String name; double lat, lng; }
  /** One channel of a recording or of an evidence video; chn is 1-based. */
  static class F { String dev; int chn, type; long s, e; F(String dev, int chn, int type, long s, long e) { this.dev = dev; this.chn = chn; this.type = type; this.s = s; this.e = e; } }
  static class Key { User u; boolean ok; Key(User u, boolean ok) { this.u = u; this.ok = ok; } }
  static class Sdk { User u; Set<String> gps = new HashSet<>(); boolean online, alarm; List<Object> ev = new ArrayList<>(); Sdk(User u) { this.u = u; } }

  // ---- public API ----
  public static PlatformServer start(int port, String dataPath) throws IOException {
    PlatformServer s = new PlatformServer();
    try (Reader r = Files.newBufferedReader(Paths.get(dataPath), UTF_8)) {
      s.d = GSON.fromJson(r, Data.class);
    }
    s.prepare();
    s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    s.pool = Executors.newCachedThreadPool(run -> { Thread t = new Thread(run, "platform-standin"); t.setDaemon(true); return t; });
    s.http.setExecutor(s.pool);
    s.http.createContext("/", s::handle);
    s.http.start();
    return s;
  }

  public int getPort() { return http.getAddress().getPort(); }

  public void stop() { http.stop(0); pool.shutdownNow(); }

  /** Version announced in the balance reply (at least 9 characters, e.g. "2.6.2.100", "3.2.1.100"). */
  public synchronized void setVersion(String v) { version = v; }

  /** gtbalance.enable in the balance reply (1 turns the device load-balance path on). */
  public synchronized void setGtBalance(int enable) { gtBalance = enable; }

  /** Key and IV of the AES-GCM user name and password sent with enpwd=true; without them such logins fail. */
  public synchronized void setLoginCipher(String key, String iv) { cipherKey = key; cipherIv = iv; }

  /** The date (yyyy-MM-dd) that a data file's "day" offset stands for. */
  public synchronized String dateOf(int day) { return anchor.plusDays(day).toString(); }

  /** What the server was given, as JSON text, per kind: login-log, opt-log, two-factor, evidence-read, alarm-deal,
   * push, text, device-login, device-event, session, receive (online-state and alarm receiving on/off), gps-sub, ping,
   * load-balance. */
  public synchronized List<String> getRecords(String kind) { return new ArrayList<>(records.getOrDefault(kind, new ArrayList<>())); }

  public synchronized void clearRecords() { records.clear(); }

  /** Changes a vehicle's online state; sessions receiving online states get message 11. */
  public synchronized void setOnline(String dev, boolean on) {
    Vehicle v = veh(dev);
    v.online = on;
    for (Sdk x : sessions.values()) if (x.online && sees(x.u, v)) x.ev.add(ev(11, m("terid", list(dev), "status", list(on ? 1 : 0))));
  }

  /** Moves a vehicle now; sessions subscribed to it get message 7. */
  public synchronized void setGps(String dev, double lat, double lng, double speed, int course) {
    Vehicle v = veh(dev);
    v.gps.lat = lat; v.gps.lng = lng; v.gps.speed = speed; v.gps.course = course; v.gps.t = now();
    for (Sdk x : sessions.values()) if (x.gps.contains(dev) && sees(x.u, v)) x.ev.add(ev(7, list(gpsItem(v))));
  }

  /** Raises an untreated alarm now at the vehicle's position; sessions receiving alarms get message 5. */
  public synchronized String addAlarm(String dev, int type) {
    Vehicle v = veh(dev);
    Alarm a = new Alarm();
    a.id = "L" + (++liveAlarms); a.dev = dev; a.type = type; a.t = now();
    a.lat = v.gps.lat; a.lng = v.gps.lng; a.speed = v.gps.speed; a.course = v.gps.course;
    d.alarms.add(a);
    for (Sdk x : sessions.values()) if (x.alarm && sees(x.u, v)) x.ev.add(ev(5, list(shortAlarm(a, 100))));
    return a.id;
  }

  public static void main(String[] args) throws Exception {
    PlatformServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : "stubs/standin/platform/data.json");
    System.out.println("Stand-in platform server at http://127.0.0.1:" + s.getPort() + "/ (version " + s.version + ")");
    Thread.currentThread().join();
  }

  // ---- times ----
  /** "day" offsets count from today, or from yesterday when some of today's data would lie in the future
   * (system property standin.platform.today=yyyy-MM-dd fixes the date). */
  private void prepare() {
    String fixed = System.getProperty("standin.platform.today");
    anchor = fixed != null ? LocalDate.parse(fixed) : LocalDate.now();
    if (fixed == null && place() > now()) anchor = anchor.minusDays(1);
    place();
  }

  /** Sets the times of the data; answers the latest of them. */
  private long place() {
    long max = Long.MIN_VALUE;
    for (Vehicle v : d.vehicles) {
      max = Math.max(max, v.gps.t = at(v.gps.day, v.gps.date, v.gps.time));
      for (Trip t : v.trips) { t.s = at(t.day, t.date, t.start); max = Math.max(max, t.e = at(t.day, t.date, t.end)); }
      for (Rec r : v.recs) { r.s = at(r.day, r.date, r.start); max = Math.max(max, r.e = at(r.day, r.date, r.end)); }
    }
    for (Alarm a : d.alarms) {
      a.t = at(a.day, a.date, a.time);
      a.dt = a.dealtime == null ? 0 : at(a.day, a.date, a.dealtime);
      max = Math.max(max, Math.max(a.t, a.dt));
    }
    for (Evidence e : d.evidence) max = Math.max(max, (e.t = at(e.day, e.date, e.time)) + e.len);
    return max;
  }

  private long at(int day, String date, String hms) {
    LocalDate ld = date == null ? anchor.plusDays(day) : LocalDate.parse(date);
    return ld.atTime(LocalTime.parse(hms)).atZone(ZoneId.systemDefault()).toEpochSecond();
  }

  private static long now() { return System.currentTimeMillis() / 1000; }

  private static String fmt(long t) { return FMT.format(Instant.ofEpochSecond(t).atZone(ZoneId.systemDefault())); }

  /** Reads yyyy-MM-dd[ HH:mm[:ss]] or yyyyMMdd[HHmmss]; a missing time is the start or the end of the day. */
  private static long tm(String v, boolean end) {
    String s = v.replaceAll("\\D", ""), fill = end ? "235959" : "000000";
    if (s.length() < 8) return end ? Long.MAX_VALUE : Long.MIN_VALUE;
    s = s.length() >= 14 ? s.substring(0, 14) : s + fill.substring(s.length() - 8);
    try {
      return LocalDateTime.parse(s, DIGITS).atZone(ZoneId.systemDefault()).toEpochSecond();
    } catch (RuntimeException e) {
      return end ? Long.MAX_VALUE : Long.MIN_VALUE;
    }
  }

  private static long from(JsonObject q, String k) { return tm(s(q, k), false); }

  private static long to(JsonObject q, String k) { return tm(s(q, k), true); }

  // ---- HTTP plumbing ----
  private void handle(HttpExchange ex) throws IOException {
    Object r;
    try {
      JsonObject q = params(ex);
      synchronized (this) {
        r = route(ex.getRequestURI().getPath(), q, ex);
      }
    } catch (RuntimeException e) {
      r = m("errorcode", 500, "message", String.valueOf(e));
    }
    byte[] b = r instanceof byte[] ? (byte[]) r : (r instanceof String ? (String) r : GSON.toJson(r == null ? m("errorcode", 404) : r)).getBytes(UTF_8);
    ex.getResponseHeaders().set("Content-Type", r instanceof byte[] ? "image/png" : r instanceof String ? "text/html; charset=utf-8" : "application/json;charset=utf-8");
    ex.sendResponseHeaders(r == null ? 404 : 200, b.length);
    try (OutputStream o = ex.getResponseBody()) {
      o.write(b);
    }
  }

  /** Query parameters and the fields of a JSON body in one object; the raw body is kept as "_body". */
  private static JsonObject params(HttpExchange ex) throws IOException {
    JsonObject q = new JsonObject();
    String raw = ex.getRequestURI().getRawQuery();
    for (String kv : raw == null ? new String[0] : raw.split("&")) {
      int i = kv.indexOf('=');
      q.addProperty(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
    }
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    try (InputStream in = ex.getRequestBody()) {
      byte[] buf = new byte[4096];
      for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
    }
    String body = new String(b.toByteArray(), UTF_8);
    q.addProperty("_body", body);
    if (body.trim().startsWith("{")) {
      for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) q.add(e.getKey(), e.getValue());
    }
    return q;
  }

  private static String dec(String s) {
    try {
      return URLDecoder.decode(s, "UTF-8");
    } catch (Exception e) {
      return s;
    }
  }

  private static Map<String, Object> m(Object... kv) {
    Map<String, Object> r = new LinkedHashMap<>();
    for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
    return r;
  }

  private static List<Object> list(Object... items) { return new ArrayList<>(Arrays.asList(items)); }

  private static Map<String, Object> ok(Object data) { return m("errorcode", 200, "data", data); }

  private static String s(JsonObject q, String k) {
    JsonElement e = q.get(k);
    return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
  }

  private static int i(JsonObject q, String k, int def) {
    try {
      return (int) Double.parseDouble(s(q, k).trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }

  /** A JSON array, a JSON array written as text, or comma-separated text. */
  private static List<String> strs(JsonObject q, String k) {
    List<String> r = new ArrayList<>();
    JsonElement e = q.get(k);
    String v = e != null && e.isJsonPrimitive() ? e.getAsString().trim() : "[";
    if (!v.startsWith("[")) {
      for (String x : v.split(",")) if (!x.trim().isEmpty()) r.add(x.trim());
    } else if ((e = v.length() > 1 ? JsonParser.parseString(v) : e) != null && e.isJsonArray()) {
      for (JsonElement x : e.getAsJsonArray()) r.add(x.isJsonPrimitive() ? x.getAsString() : x.toString());
    }
    return r;
  }

  private static Set<Integer> ints(JsonObject q, String k) {
    Set<Integer> r = new HashSet<>();
    for (String v : strs(q, k)) r.add((int) Double.parseDouble(v));
    return r;
  }

  private static <T> List<T> page(List<T> l, int from, int n) {
    int a = Math.max(0, Math.min(from, l.size()));
    return new ArrayList<>(l.subList(a, Math.min(l.size(), a + Math.max(0, n))));
  }

  private void rec(String kind, Object o) { records.computeIfAbsent(kind, k -> new ArrayList<>()).add(o instanceof String ? (String) o : GSON.toJson(o)); }

  private static String host(HttpExchange ex) {
    String h = ex.getRequestHeaders().getFirst("Host");
    if (h == null || h.isEmpty()) return ex.getLocalAddress().getAddress().getHostAddress();
    return h.startsWith("[") ? h.substring(1, h.indexOf(']')) : h.split(":")[0];
  }

  private static String newId() { return UUID.randomUUID().toString().replace("-", ""); }

  // ---- routing ----
  private Object route(String path, JsonObject q, HttpExchange ex) {
    String p = path.startsWith("/api/v1/inner/") && !path.matches(".*/(two-factor|getEncryptionKey|getAesKey)") ? "/api/v1/basic/" + path.substring(14) : path;
    switch (p) {
      case "/serversforclient/BalanceServer.ashx": return balance();
      case "/key": return loginOld(q);
      case "/api/v1/basic/key": return login(q);
      case "/api/v1/inner/two-factor": return twoFactor(q);
      case "/api/v1/basic/logs/login":
      case "/logs/login/add":
        q.remove("_body");
        rec("login-log", q);
        return m("errorcode", 200);
      case "/api/v1/loadbalance": rec("load-balance", q); return ok(m("gtip", host(ex), "gtport", getPort(), "msgip", host(ex), "msgport", getPort()));
      case "/api/v1/loadBalance": return m("code", 200, "data", m("ip", host(ex), "gtPort", getPort()));
      // Always answers JSON, whatever the format parameter says, and only from data.json places
      // within 50 km, giving just display_name, lat and lon; Nominatim honours format and also
      // returns fields such as address and boundingbox.
      case "/reverse": {
        Place pl = near(s(q, "lat") + "," + s(q, "lon"));
        return pl == null ? m("error", "Unable to geocode") : m("display_name", pl.name, "lat", String.valueOf(pl.lat), "lon", String.valueOf(pl.lng));
      }
      // Results carry only formatted_address, for the single nearest data.json place within 50 km,
      // whereas Google's reverse geocoding usually returns several results, each also holding
      // address_components, geometry and place_id.
      case "/maps/api/geocode/json": {
        if (!s(q, "key").equals(d.config.googlekey)) return m("results", list(), "status", "REQUEST_DENIED", "error_message", "The provided API key is invalid.");
        Place pl = near(s(q, "latlng"));
        return pl == null ? m("results", list(), "status", "ZERO_RESULTS") : m("results", list(m("formatted_address", pl.name)), "status", "OK");
      }
      // The result holds only formatted_address, left empty while status stays 0 when no data.json
      // place lies within 50 km; Baidu's result also carries the location and the address
      // components.
      case "/reverse_geocoding/v3": {
        if (!s(q, "ak").equals(d.config.baidukey)) return m("status", 240, "message", "APP key invalid");
        Place pl = near(s(q, "location"));
        return m("status", 0, "result", m("formatted_address", pl == null ? "" : pl.name));
      }
      default: break;
    }
    if (p.startsWith("/sdk/")) return sdk(p.substring(5), q);
    if (p.startsWith("/mediafile/")) return png(96, 64, p);
    User u = auth(q, ex);
    if (p.equals("/jump.html")) return jump(u);
    if (u == null) return p.startsWith("/api/v1.0/") ? m("code", 401, "message", "token invalid") : m("errorcode", BAD_KEY, "message", "key invalid");
    if (p.startsWith("/video/")) {
      Vehicle v = seen(u, p.substring(p.lastIndexOf('/') + 1));
      List<Object> r = new ArrayList<>();
      List<F> files = v == null ? new ArrayList<>() : files(v, true, from(q, "starttime"), to(q, "endtime"));
      if (p.startsWith("/video/dates/")) {
        for (Map.Entry<String, Integer> e : days(files).entrySet()) r.add(m("date", e.getKey(), "filetype", e.getValue()));
      } else {
        Set<Integer> chn = ints(q, "chn");
        int type = i(q, "filetype", 0);
        for (F f : files) if ((chn.isEmpty() || chn.contains(f.chn)) && (type == 0 || type == f.type + 1)) r.add(m("chn", f.chn, "name", fileName(f), "filetype", f.type));
      }
      return ok(r);
    }
    List<Object> r = new ArrayList<>();
    switch (p) {
      case "/api/v1/basic/authority":
        for (String k : RIGHTS) r.add(m("k", k, "v", u.rights.contains(k) ? 1 : 0));
        return ok(r);
      case "/api/v1/basic/groups":
      case "/center/group":
        for (Group g : d.groups) if (u.groups.isEmpty() || u.groups.contains(g.groupid)) r.add(g);
        return m("errorcode", p.startsWith("/api") ? 200 : 0, "data", r);
      case "/api/v1/basic/devices":
      case "/center/device":
        for (Vehicle v : d.vehicles) if (sees(u, v)) r.add(device(v));
        return m("errorcode", p.startsWith("/api") ? 200 : 0, "data", r);
      case "/api/v1/basic/logs/opt":
      case "/opt/add":
      case "/logs/opt/add":
        q.remove("_body");
        rec("opt-log", q);
        return m("errorcode", 200);
      case "/alarm/query/untreated2":
        return m("errorcode", 0, "d", shortAlarms(page(alarms(u, strs(q, "idlist"), from(q, "starttime"), to(q, "endtime"), i(q, "dealtype", 0),
            ints(q, "atype")), i(q, "skip", 0), i(q, "limit", 30)), 1));
      case "/alarm/query/untreated": {
        Set<Integer> types = ints(q, "atype");
        types.remove(0);
        int n = i(q, "curcount", 50);
        return m("errorcode", 0, "d", shortAlarms(page(alarms(u, strs(q, "idlist"), now() - i(q, "latetime", 259200), Long.MAX_VALUE,
            i(q, "dealtype", 0), types), i(q, "pageindex", 0) * n, n), 1));
      }
      case "/api/v1/basic/alarm/offsetdetail":
        for (Alarm a : page(alarms(u, strs(q, "terid"), from(q, "starttime"), to(q, "endtime"), i(q, "dealtype", 0), ints(q, "alarmtype")),
            i(q, "index", 0), i(q, "count", 30))) {
          r.add(m("alarmtype", a.type, "dealtype", a.deal, "direction", a.course, "gpslat", a.lat, "gpslng", a.lng, "speed", a.speed, "terid", a.dev,
              "eid", a.eid, "alarmid", a.id, "alarmdesc", a.desc, "alarmtime", fmt(a.t), "dealuser", a.user, "dealtime", a.dt == 0 ? "" : fmt(a.dt)));
        }
        return ok(r);
      case "/api/v1/basic/gps/day": {
        Vehicle v = seen(u, s(q, "terid"));
        Set<String> days = new TreeSet<>();
        for (Trip t : v == null ? new ArrayList<Trip>() : v.trips) {
          String day = fmt(t.s).substring(0, 10);
          if (day.startsWith(String.format(Locale.ROOT, "%04d-%02d", i(q, "year", 0), i(q, "month", 0)))) days.add(day);
        }
        return ok(days);
      }
      case "/api/v1/basic/gps/detail": {
        Vehicle v = seen(u, s(q, "terid"));
        return ok(v == null ? r : track(v, from(q, "starttime"), to(q, "endtime")));
      }
      case "/api/v1.0/playback/device/calendar/month": {
        Vehicle v = byVid(u, i(q, "vehicleId", -1));
        String st = s(q, "storageType");
        Boolean server = "CENTER".equals(st) ? Boolean.TRUE : "ALL".equals(st) || st.isEmpty() ? null : Boolean.FALSE;
        for (Map.Entry<String, Integer> e : days(v == null ? new ArrayList<>() : files(v, server, from(q, "beginTime"), to(q, "endTime"))).entrySet()) {
          r.add(m("existsDate", e.getKey(), "alarmFlag", (e.getValue() & 2) >> 1, "videoFlag", 1));
        }
        return m("code", 200, "data", r);
      }
      case "/api/v1.0/playback/device/calendar/day": {
        Vehicle v = byVid(u, i(q, "vehicleId", -1));
        boolean server = "server".equals(s(q, "sourceType"));
        Map<Integer, List<Object>> byChn = new TreeMap<>();
        for (F f : v == null ? new ArrayList<F>() : files(v, server, from(q, "beginTime"), to(q, "endTime"))) {
          byChn.computeIfAbsent(f.chn, k -> new ArrayList<>()).add(m("beginTime", fmt(f.s).substring(11), "endTime", fmt(f.e).substring(11),
              "vodFileType", f.type == 1 ? "ALARM" : "NORMAL", "storageType", server ? "CENTER" : "MASTER", "fileId", fileName(f), "fileSize", (f.e - f.s) * 65536));
        }
        for (Map.Entry<Integer, List<Object>> e : byChn.entrySet()) r.add(m("channelNo", e.getKey(), "fileList", e.getValue()));
        return m("code", 200, "data", r);
      }
      case "/api/v1.0/alarm/handle/downtext": {
        Vehicle v = byVid(u, i(q, "vehicleId", -1));
        if (v == null) return m("code", 404, "message", "vehicle not found");
        rec("text", m("devid", v.id, "text", s(q, "content"), "via", "downtext"));
        return m("code", 200, "message", "success");
      }
      case "/api/v1/basic/evidence/list": {
        String kw = s(q, "keyword").toLowerCase();
        boolean unread = i(q, "isread", 0) == 2;
        for (Evidence e : page(evidence(u, strs(q, "terid"), from(q, "starttime"), to(q, "endtime"), new HashSet<>(), e -> (!unread || e.isread < 2)
            && (e.name + " " + e.keyword + " " + e.desc + " " + veh(e.dev).plate).toLowerCase().contains(kw)), i(q, "startIndex", 0), i(q, "pageSize", 10))) {
          r.add(oldEvidence(e));
        }
        return ok(r);
      }
      case "/api/v1/basic/evidence/detail": {
        Evidence e = ev(u, s(q, "evidenceid"));
        return e == null ? m("errorcode", 404) : ok(oldEvidence(e));
      }
      case "/api/v1/basic/evidence/log": {
        Evidence e = ev(u, s(q, "evidenceid"));
        if (e == null) return m("errorcode", 404);
        e.isread += e.isread < 2 ? 255 : 0;
        e.log.add(m("user", u.name, "time", fmt(now())));
        rec("evidence-read", m("user", u.name, "evidenceid", e.id));
        return m("errorcode", 200);
      }
      case "/api/v1/basic/evidence-center/offsetlist": {
        int kt = i(q, "keytype", -1); // as GeneralConditionPw sends it: 0 driver, 1 terminal, 2 evidence
        String kw = s(q, "keyword").toLowerCase();
        for (Evidence e : page(evidence(u, strs(q, "terid"), from(q, "starttime"), to(q, "endtime"), ints(q, "alarmtype"), e -> {
          Vehicle v = veh(e.dev);
          return kt < 0 || (kt == 0 ? v.driver : kt == 1 ? v.id + " " + v.plate : e.name + " " + e.keyword).toLowerCase().contains(kw);
        }), i(q, "index", 0), i(q, "count", 10))) {
          r.add(m("eid", String.valueOf(e.id), "pic", e.pics.length == 0 ? "" : pic(e, e.pics[0]), "alarmtype", e.type, "time", fmt(e.t),
              "createtime", fmt(e.t + 120), "starttime", fmt(e.t), "endtime", fmt(e.t + e.len), "ename", e.name, "gpslat", e.lat,
              "gpslng", e.lng, "terid", e.dev, "vehicle", veh(e.dev).plate, "size", size(e) / 1048576.0));
        }
        return ok(r);
      }
      case "/api/v1/basic/evidence-center/picture/list": {
        Evidence e = ev(u, s(q, "eid"));
        for (int c : e == null ? new int[0] : e.pics) r.add(m("path", pic(e, c), "channel", c));
        return ok(r);
      }
      case "/api/v1/basic/evidence-center/video/list": {
        Evidence e = ev(u, s(q, "eid"));
        for (int c : e == null ? new int[0] : e.video) {
          r.add(m("channel", c, "video", list(m("starttime", fmt(e.t), "endtime", fmt(e.t + e.len), "fileid", "/evidence/" + e.id + "/ch" + c + ".mp4"))));
        }
        return ok(r);
      }
      case "/api/v1/basic/evidence-center/detail":
        for (String id : strs(q, "eid")) {
          Evidence e = ev(u, id);
          if (e == null) continue;
          Vehicle v = veh(e.dev);
          Place pl = near(e.lat + "," + e.lng);
          r.add(m("alarmtype", e.type, "lat", e.lat, "lng", e.lng, "size", size(e), "speed", e.speed, "groupname", groupName(v.group),
              "carlicense", v.plate, "drivername", v.driver, "driverphone", "", "driverlicense", "", "certificate", "", "driverimg", "",
              "starttime", fmt(e.t), "endtime", fmt(e.t + e.len), "location", !e.location.isEmpty() || pl == null ? e.location : pl.name, "terid", e.dev));
        }
        return ok(r);
      case "/api/v1/basic/mediafile/view": return png(96, 64, s(q, "dir"));
      case "/api/v1/inner/getEncryptionKey": return ok(m("EncryptionKey", d.config.avkey));
      case "/api/v1/basic/inner/getEncryptionKey": return ok(m("rsaSecretKey", d.config.rsa));
      case "/api/v1/inner/getAesKey": return ok(d.config.aes);
      case "/api/v1/basic/systemconfig": return ok(m("googlekey", d.config.googlekey, "baidukey", d.config.baidukey));
      default: break;
    }
    if (!p.startsWith("/api/v1/basic/vehicle/detail/")) return null;
    Vehicle v = seen(u, s(q, "terid"));
    return v == null ? m("errorcode", 404) : ok(detail(v, p.substring(p.lastIndexOf('/') + 1)));
  }

  // ---- login ----
  private Map<String, Object> balance() {
    Map<String, Object> r = m("version", version);
    for (String k : new String[] {"addrdata", "gt", "msg", "clientgate", "webclient", "playback", "web"}) {
      r.put(k, m("ip", "0.0.0.0", "ips", "0.0.0.0", "port", getPort(), "ports", getPort(), "usesecure", 0));
    }
    r.put("gtbalance", m("ip", "0.0.0.0", "ips", "0.0.0.0", "port", getPort(), "ports", getPort(), "usesecure", 0,
        "enable", gtBalance, "privateversion", gtBalance == 1 ? "1.0.0" : ""));
    return r;
  }

  private User user(String name) {
    for (User u : d.users) if (u.name.equals(name)) return u;
    return null;
  }

  /** Accepts the plain password, its URL-encoded form or its MD5 (as the app's MD5 option sends). */
  private static boolean pwdOk(User u, String p) {
    if (p == null) return false;
    StringBuilder md5 = new StringBuilder();
    try {
      for (byte x : MessageDigest.getInstance("MD5").digest(u.password.getBytes(UTF_8))) md5.append(String.format(Locale.ROOT, "%02x", x));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    return p.equals(u.password) || dec(p).equals(u.password) || p.equalsIgnoreCase(md5.toString());
  }

  private String plain(String v, boolean encrypted) {
    if (!encrypted) return v;
    try {
      Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
      c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(cipherKey.getBytes(UTF_8), "AES"), new GCMParameterSpec(128, cipherIv.getBytes(UTF_8)));
      return new String(c.doFinal(Base64.getMimeDecoder().decode(v)), UTF_8);
    } catch (Exception e) {
      return null;
    }
  }

  private Object login(JsonObject q) {
    boolean enc = "true".equals(s(q, "enpwd"));
    User u = user(plain(s(q, "username"), enc));
    if (u == null || !pwdOk(u, plain(s(q, "password"), enc))) return m("errorcode", 206, "data", m("key", "", "sessionId", newId()));
    boolean two = u.twofactor != null && !u.twofactor.isEmpty();
    String key = newId();
    keys.put(key, new Key(u, !two));
    LocalDate today = LocalDate.now();
    return m("errorcode", two ? 221 : 200, "data", m("key", key, "userId", u.id, "sessionId", key, "tipdays", d.config.tipdays,
        "expirationtime", today.plusDays(d.config.expiredays).toString(), "serverdate", today.toString()));
  }

  private Object loginOld(JsonObject q) {
    User u = user(s(q, "username"));
    if (u == null || !pwdOk(u, s(q, "password"))) return m("errorcode", 206, "data", "");
    String key = newId();
    keys.put(key, new Key(u, true));
    return m("errorcode", 0, "data", key);
  }

  private Object twoFactor(JsonObject q) {
    Key k = keys.get(s(q, "key"));
    if (k == null) return m("errorcode", BAD_KEY, "message", "key invalid");
    boolean good = s(q, "factor").equals(k.u.twofactor);
    rec("two-factor", m("user", k.u.name, "factor", s(q, "factor"), "ok", good));
    k.ok |= good;
    return m("errorcode", good ? 200 : 222);
  }

  /** The user of the key in "key", "token" or the _token header, once any two-factor check has passed. */
  private User auth(JsonObject q, HttpExchange ex) {
    String k = s(q, "key").isEmpty() ? s(q, "token") : s(q, "key");
    Key key = keys.get(k.isEmpty() ? String.valueOf(ex.getRequestHeaders().getFirst("_token")) : k);
    return key != null && key.ok ? key.u : null;
  }

  // ---- vehicles ----
  private Vehicle veh(String id) {
    for (Vehicle v : d.vehicles) if (v.id.equals(id)) return v;
    return null;
  }

  private static boolean sees(User u, Vehicle v) { return v != null && (u.groups.isEmpty() || u.groups.contains(v.group)); }

  private Vehicle seen(User u, String id) { return sees(u, veh(id)) ? veh(id) : null; }

  private Vehicle byVid(User u, int vid) {
    for (Vehicle v : d.vehicles) if (v.vid == vid && sees(u, v)) return v;
    return null;
  }

  private String groupName(int id) {
    for (Group g : d.groups) if (g.groupid == id) return g.groupname;
    return "";
  }

  private Map<String, Object> device(Vehicle v) {
    return m("deviceid", v.id, "devicetype", v.type, "deviceusername", v.user, "devicepassword", v.password, "linktype", v.link,
        "registerip", "0.0.0.0", "registerport", getPort(), "transmitip", "0.0.0.0", "transmitport", getPort(), "channelcount", v.channels,
        "carlicence", v.plate, "cname", v.plate, "sim", v.sim, "platecolor", v.color, "groupid", v.group, "vehicleId", v.vid, "en", (1L << v.channels) - 1);
  }

  /** A GPS record; in the session's GPS and alarm-GPS messages (scale 100) course and speed go in hundredths, as the
   * map divides them. */
  private static Map<String, Object> gpsObj(double lat, double lng, int course, double speed, int alt, long t, int scale) {
    return m("j", lng, "w", lat, "c", course * scale, "s", scale == 1 ? speed : Math.round(speed * scale), "h", alt, "t", t, "dt", fmt(t));
  }

  private static Map<String, Object> gpsItem(Vehicle v) {
    return m("d", v.id, "p", GSON.toJson(gpsObj(v.gps.lat, v.gps.lng, v.gps.course, v.gps.speed, v.gps.alt, v.gps.t, 100)));
  }

  private List<Object> gpsList(User u, List<String> ids) {
    List<Object> r = new ArrayList<>();
    for (String id : ids) if (seen(u, id) != null) r.add(gpsItem(veh(id)));
    return r;
  }

  private static double km(double la1, double lo1, double la2, double lo2) {
    double a = Math.pow(Math.sin(Math.toRadians(la2 - la1) / 2), 2)
        + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(Math.toRadians(lo2 - lo1) / 2), 2);
    return 12742 * Math.asin(Math.sqrt(a));
  }

  private static double km(Trip t) { return km(t.from[0], t.from[1], t.to[0], t.to[1]); }

  /** Track points, one a minute along each trip (straight lines), inside [s, e]. */
  private static List<Object> track(Vehicle v, long s, long e) {
    List<Object> r = new ArrayList<>();
    List<Trip> trips = new ArrayList<>(v.trips);
    trips.sort((a, b) -> Long.compare(a.s, b.s));
    for (Trip t : trips) {
      double dy = t.to[0] - t.from[0], dx = t.to[1] - t.from[1];
      int dir = (int) ((Math.toDegrees(Math.atan2(dx * Math.cos(Math.toRadians(t.from[0])), dy)) + 360) % 360);
      for (long x = Math.max(t.s, s); x <= Math.min(t.e, e); x += 60) {
        double f = t.e == t.s ? 1 : (double) (x - t.s) / (t.e - t.s);
        r.add(m("gpslat", t.from[0] + dy * f, "gpslng", t.from[1] + dx * f, "gpstime", fmt(x), "direction", dir, "speed", t.speed));
      }
    }
    return r;
  }

  private Object detail(Vehicle v, String kind) {
    long dayStart = tm(anchor.toString(), false);
    List<Trip> today = new ArrayList<>();
    Trip last = null;
    double max = 0, dist = 0;
    long time = 0;
    int over = 0;
    for (Trip t : v.trips) {
      if (last == null || t.e > last.e) last = t;
      if (t.s < dayStart || t.s >= dayStart + 86400) continue;
      today.add(t);
      max = Math.max(max, t.speed);
      dist += km(t);
      time += t.e - t.s;
      over += t.speed > d.config.speedlimit ? 1 : 0;
    }
    List<Object> r = new ArrayList<>();
    switch (kind) {
      case "gps":
        return m("gpstime", fmt(v.gps.t), "speed", num(v.gps.speed), "maxspeed", num(max), "lat", String.valueOf(v.gps.lat),
            "lng", String.valueOf(v.gps.lng), "parktime", String.valueOf(v.gps.speed == 0 ? Math.max(0, now() - v.gps.t) : 0));
      case "io":
        for (Io io : v.io) r.add(m("num", io.num, "state", String.valueOf(io.state), "name", io.name, "usage", io.usage));
        return r;
      case "lasttrip":
        if (last == null) return m();
        for (Io io : v.io) if (DOOR_USAGES.contains(io.usage)) r.add(m("iousage", io.usage, "opencount", today.size(), "closecount", today.size()));
        return m("starttime", fmt(last.s), "endtime", fmt(last.e), "lat", String.valueOf(last.to[0]), "lng", String.valueOf(last.to[1]),
            "triptime", String.valueOf(last.e - last.s), "distance", num(km(last)), "overspeedcount", last.speed > d.config.speedlimit ? "1" : "0", "doorcount", r);
      default:
        return m("triptime", String.valueOf(time), "distance", num(dist), "stopcount", String.valueOf(today.size()),
            "overspeedcount", String.valueOf(over), "maxspeed", num(max));
    }
  }

  private static String num(double x) { return new BigDecimal(String.format(Locale.ROOT, "%.2f", x)).stripTrailingZeros().toPlainString(); }

  // ---- alarms ----
  private List<Alarm> alarms(User u, List<String> devs, long s, long e, int deal, Set<Integer> types) {
    List<Alarm> r = new ArrayList<>();
    for (Alarm a : d.alarms) {
      if (sees(u, veh(a.dev)) && (devs.isEmpty() || devs.contains(a.dev)) && a.t >= s && a.t <= e
          && (deal != 1 && deal != 2 || a.deal == deal) && (types.isEmpty() || types.contains(a.type))) r.add(a);
    }
    r.sort((x, y) -> Long.compare(y.t, x.t));
    return r;
  }

  private static Map<String, Object> shortAlarm(Alarm a, int scale) {
    return m("a", a.id, "c", 0, "d", a.dev, "f", a.desc, "m", a.dt == 0 ? "" : fmt(a.dt), "y", a.type, "u", a.user, "t", a.t,
        "dt", fmt(a.t), "p", gpsObj(a.lat, a.lng, a.course, a.speed, 0, a.t, scale), "l", a.deal);
  }

  private static List<Object> shortAlarms(List<Alarm> l, int scale) {
    List<Object> r = new ArrayList<>();
    for (Alarm a : l) r.add(shortAlarm(a, scale));
    return r;
  }

  // ---- recordings ----
  /** Recordings of a vehicle overlapping [s, e]; server true: kept on the server, false: on the device, null: any. */
  private static List<F> files(Vehicle v, Boolean server, long s, long e) {
    List<F> r = new ArrayList<>();
    for (Rec x : v.recs) {
      if (server != null && !"both".equals(x.src) && "server".equals(x.src) != server || x.e < s || x.s > e) continue;
      for (int c : x.chn) r.add(new F(v.id, c, x.type, x.s, x.e));
    }
    r.sort((a, b) -> a.s != b.s ? Long.compare(a.s, b.s) : Integer.compare(a.chn, b.chn));
    return r;
  }

  /** yyyy-MM-dd to a mask: 1 normal recordings, 2 alarm recordings. */
  private static TreeMap<String, Integer> days(List<F> files) {
    TreeMap<String, Integer> r = new TreeMap<>();
    for (F f : files) r.merge(fmt(f.s).substring(0, 10), f.type == 1 ? 2 : 1, (a, b) -> a | b);
    return r;
  }

  /** The app reads the start and end times from the third and fourth "-" fields of the last path segment. */
  private static String fileName(F f) {
    String a = fmt(f.s).replaceAll("\\D", ""), b = fmt(f.e).replaceAll("\\D", "");
    return "/record/" + f.dev + "/" + a.substring(0, 8) + "/" + f.dev + "-" + f.chn + "-" + a.substring(8) + "-" + b.substring(8) + "-" + f.type + ".mp4";
  }

  // ---- evidence ----
  private Evidence ev(User u, String id) {
    for (Evidence e : d.evidence) if (String.valueOf(e.id).equals(id) && sees(u, veh(e.dev))) return e;
    return null;
  }

  private List<Evidence> evidence(User u, List<String> devs, long s, long e, Set<Integer> types, Predicate<Evidence> extra) {
    List<Evidence> r = new ArrayList<>();
    for (Evidence x : d.evidence) {
      if (sees(u, veh(x.dev)) && (devs.isEmpty() || devs.contains(x.dev)) && x.t >= s && x.t <= e
          && (types.isEmpty() || types.contains(x.type)) && extra.test(x)) r.add(x);
    }
    r.sort((a, b) -> Long.compare(b.t, a.t));
    return r;
  }

  private static String pic(Evidence e, int chn) { return "/mediafile/evidence/" + e.id + "/ch" + chn + ".png"; }

  private static long size(Evidence e) { return (long) e.len * Math.max(1, e.video.length) * 262144; }

  private Map<String, Object> oldEvidence(Evidence e) {
    Vehicle v = veh(e.dev);
    List<Object> video = new ArrayList<>(), img = new ArrayList<>();
    for (int c : e.video) video.add(m("chn", c, "start", fmt(e.t), "end", fmt(e.t + e.len)));
    for (int c : e.pics) img.add(pic(e, c));
    return m("evidenceid", e.id, "isread", e.isread, "carlicense", v.plate, "terid", e.dev, "name", e.name, "starttime", fmt(e.t),
        "endtime", fmt(e.t + e.len), "timeslot", e.len, "size", size(e), "image", img.isEmpty() ? "" : img.get(0), "keyword", e.keyword,
        "desc", e.desc, "evitime", fmt(e.t), "mark", 0, "createtime", fmt(e.t + 120), "driver", v.driver, "video", video, "img", img, "log", e.log);
  }

  // ---- data-center page, geocoding, images ----
  /** The report page; each alarm link calls window.AndroidWebView.loadGps(json) as FragmentDataCenter expects. */
  private String jump(User u) {
    StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Report</title></head><body>");
    if (u == null) return b.append("<p id=\"error\">token invalid</p></body></html>").toString();
    List<Object> rows = new ArrayList<>();
    b.append("<h3>Alarm report</h3><button id=\"full\" onclick=\"window.AndroidWebView.fullWeb(1)\">Full screen</button><ul>");
    for (Alarm a : alarms(u, new ArrayList<>(), Long.MIN_VALUE, Long.MAX_VALUE, 0, new HashSet<>())) {
      Vehicle v = veh(a.dev);
      b.append("<li><a href=\"#\" id=\"alarm-").append(rows.size()).append("\" onclick=\"go(").append(rows.size()).append(");return false;\">")
          .append(v.plate.replace("&", "&amp;").replace("<", "&lt;")).append(' ').append(fmt(a.t)).append(" type ").append(a.type).append("</a></li>");
      rows.add(m("carlicense", v.plate, "alarm", a.type, "angle", a.course, "lng", a.lng, "lat", a.lat, "speed", a.speed, "alarmtime", fmt(a.t), "device", a.dev));
    }
    // Gson's default escaping of <, > and & keeps the JSON safe inside the script element.
    return b.append("</ul><script>var rows=").append(new Gson().toJson(rows))
        .append(";function go(i){window.AndroidWebView.loadGps(JSON.stringify(rows[i]));}</script></body></html>").toString();
  }

  /** The named place within 50 km nearest to "lat,lng". */
  private Place near(String latlng) {
    Place best = null;
    double bd = 50;
    try {
      String[] a = latlng.split(",");
      for (Place p : d.places) {
        double k = km(Double.parseDouble(a[0].trim()), Double.parseDouble(a[1].trim()), p.lat, p.lng);
        if (k < bd) { bd = k; best = p; }
      }
    } catch (RuntimeException e) {
      return null;
    }
    return best;
  }

  /** A plain PNG in one colour chosen from the seed. */
  static byte[] png(int w, int h, String seed) {
    try {
      int rgb = 0x305070 ^ (seed.hashCode() & 0x7f7f7f);
      ByteArrayOutputStream raw = new ByteArrayOutputStream(), o = new ByteArrayOutputStream();
      try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
        byte[] row = new byte[1 + 3 * w];
        for (int x = 0; x < w; x++) { row[1 + 3 * x] = (byte) (rgb >> 16); row[2 + 3 * x] = (byte) (rgb >> 8); row[3 + 3 * x] = (byte) rgb; }
        for (int y = 0; y < h; y++) z.write(row);
      }
      o.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
      chunk(o, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
      chunk(o, "IDAT", raw.toByteArray());
      chunk(o, "IEND", new byte[0]);
      return o.toByteArray();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private static void chunk(ByteArrayOutputStream o, String type, byte[] data) throws IOException {
    CRC32 crc = new CRC32();
    byte[] t = type.getBytes(UTF_8);
    crc.update(t);
    crc.update(data);
    o.write(ByteBuffer.allocate(4).putInt(data.length).array());
    o.write(t);
    o.write(data);
    o.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
  }

  // ---- /sdk/ paths of the SDK stand-ins ----
  private static Map<String, Object> ev(int id, Object body) { return m("id", id, "body", GSON.toJson(body)); }

  private Object sdk(String op, JsonObject q) {
    if (op.equals("ping")) {
      rec("ping", s(q, "from"));
      return m("errorcode", 0);
    }
    if (op.equals("image")) return png(i(q, "w", 96), i(q, "h", 64), s(q, "seed"));
    if (op.startsWith("device/")) return device(op.substring(7), q);
    return op.startsWith("session/") ? session(op.substring(8), q) : null;
  }

  /** Device protocol: a vehicle id, or "EVID:n" for an evidence (its vehicle, its videos as alarm recordings). */
  private Object device(String op, JsonObject q) {
    String devid = s(q, "devid");
    Evidence x = null;
    for (Evidence e : d.evidence) if (devid.equals("EVID:" + e.id)) x = e;
    Vehicle v = veh(x == null ? devid : x.dev);
    if (v == null) return m("errorcode", 404, "message", "unknown device");
    boolean server = "server".equals(s(q, "src")) || x != null;
    List<Object> r = new ArrayList<>();
    switch (op) {
      case "login": {
        if (!server && !v.online) return m("errorcode", 408, "message", "device offline");
        String user = s(q, "user");
        if (!user.isEmpty() && !(user.equals(v.user) && s(q, "pwd").equals(v.password))) return m("errorcode", 401, "message", "wrong user or password");
        rec("device-login", m("devid", devid, "src", server ? "server" : "device"));
        return m("errorcode", 0, "devid", devid, "channelcount", v.channels, "online", v.online ? 1 : 0);
      }
      case "calendar": {
        int y = i(q, "year", 0), mo = i(q, "month", 0);
        String month = y > 0 && mo > 0 ? String.format(Locale.ROOT, "%04d-%02d", y, mo) : "";
        for (Map.Entry<String, Integer> e : days(devFiles(v, x, server, Long.MIN_VALUE, Long.MAX_VALUE)).entrySet()) {
          if (e.getKey().startsWith(month)) r.add(m("date", e.getKey().replace("-", ""), "normal", (e.getValue() & 1) != 0, "alarm", (e.getValue() & 2) != 0));
        }
        return m("errorcode", 0, "days", r);
      }
      case "files": {
        long bits = s(q, "chn").trim().isEmpty() ? -1L : Long.parseLong(s(q, "chn").trim());
        for (F f : devFiles(v, x, server, from(q, "start"), to(q, "end"))) {
          if ((bits >> (f.chn - 1) & 1) != 0) r.add(m("chn", f.chn - 1, "start", fmt(f.s), "end", fmt(f.e), "type", f.type));
        }
        return m("errorcode", 0, "files", r);
      }
      case "text":
        rec("text", m("devid", devid, "text", s(q, "_body"), "via", "device"));
        return m("errorcode", 0);
      case "event":
        rec("device-event", m("devid", devid, "kind", s(q, "kind"), "chn", i(q, "chn", -1)));
        return m("errorcode", 0);
      default:
        return null;
    }
  }

  private static List<F> devFiles(Vehicle v, Evidence x, boolean server, long s, long e) {
    if (x == null) return files(v, server, s, e);
    List<F> r = new ArrayList<>();
    for (int c : x.t + x.len < s || x.t > e ? new int[0] : x.video) r.add(new F(x.dev, c, 1, x.t, x.t + x.len));
    return r;
  }

  /** Session SDK: every answer carries the listener messages to deliver, {"events":[{"id":n,"body":"json"}]}. */
  private Object session(String op, JsonObject q) {
    List<Object> out = new ArrayList<>();
    if (op.equals("login")) {
      User u = user(s(q, "user"));
      boolean good = u != null && pwdOk(u, s(q, "pwd"));
      rec("session", m("op", "login", "user", s(q, "user"), "ok", good));
      if (!good) return m("errorcode", 206, "events", list(ev(3, m("errorcode", 206))));
      String sid = newId();
      sessions.put(sid, new Sdk(u));
      return m("errorcode", 0, "sid", sid, "events", list(ev(4, m("errorcode", 0))));
    }
    Sdk x = sessions.get(s(q, "sid"));
    if (x == null) return m("errorcode", 401, "message", "no session", "events", out);
    boolean on = i(q, "on", 1) == 1;
    switch (op) {
      case "logout":
        sessions.remove(s(q, "sid"));
        rec("session", m("op", s(q, "kind"), "user", x.u.name));
        break;
      case "poll":
        out.addAll(x.ev);
        x.ev.clear();
        break;
      case "lastgps":
        out.add(ev(10, m("key", "getlastgps", "response", m("d", gpsList(x.u, strs(q, "ids"))))));
        break;
      case "gpssub": {
        x.gps = new HashSet<>(strs(q, "ids"));
        rec("gps-sub", m("user", x.u.name, "ids", strs(q, "ids")));
        List<Object> g = gpsList(x.u, strs(q, "ids"));
        if (!g.isEmpty()) out.add(ev(7, g));
        break;
      }
      case "online": {
        x.online = on;
        rec("receive", m("op", op, "on", on, "user", x.u.name));
        List<Object> ids = new ArrayList<>(), st = new ArrayList<>();
        for (Vehicle v : d.vehicles) if (sees(x.u, v)) { ids.add(v.id); st.add(v.online ? 1 : 0); }
        if (on) out.add(ev(11, m("terid", ids, "status", st)));
        break;
      }
      case "alarm": {
        x.alarm = on;
        rec("receive", m("op", op, "on", on, "user", x.u.name));
        List<Alarm> l = alarms(x.u, new ArrayList<>(), tm(anchor.toString(), false), Long.MAX_VALUE, 1, new HashSet<>());
        if (on && !l.isEmpty()) out.add(ev(5, shortAlarms(l, 100)));
        break;
      }
      case "push":
        rec("push", m("user", x.u.name, "on", on, "type", i(q, "type", 0), "token", s(q, "token"), "pwd", s(q, "pwd"), "lang", i(q, "lang", 0)));
        break;
      case "deal": {
        List<String> ids = strs(q, "ids");
        for (Alarm a : d.alarms) {
          if (ids.contains(a.id) && sees(x.u, veh(a.dev))) { a.deal = 2; a.user = x.u.name; a.dt = now(); a.desc = s(q, "deal"); }
        }
        rec("alarm-deal", m("user", x.u.name, "deal", s(q, "deal"), "ids", ids, "state", i(q, "state", 0), "types", strs(q, "types"), "devs", strs(q, "devs")));
        break;
      }
      case "recent":
        out.add(ev(10, m("key", "queryofflinealm", "response", m("d", shortAlarms(page(alarms(x.u, strs(q, "ids"), now() - i(q, "range", 259200),
            Long.MAX_VALUE, i(q, "deal", 0), new HashSet<>()), i(q, "start", 0), i(q, "count", 30)), 1)))));
        break;
      default:
        return null;
    }
    return m("errorcode", 0, "events", out);
  }
}
