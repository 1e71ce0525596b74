/*
 * Stand-in for the platform session SDK com.welvorix.apis.WelvorixAPIs (a native library that no registry serves).
 * Only the members biz/NetBizImpl calls. It talks HTTP to the stand-in platform server (stubs/standin/platform) at
 * the address LoginServer is given, under /sdk/session/, and hands the messages the server computes to the
 * registered listeners as receviceSessionInfo(msgId, UTF-8 bytes, len) on its own thread, as the native SDK's
 * callbacks would arrive. While logged in it polls the server for pushed messages (GPS, online state, alarms); when
 * the server stops answering it reports message 1 (offline).
 */
package com.welvorix.apis;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class WelvorixAPIs {
  private static final int MSG_OFFLINE = 1;
  private static final long POLL_MS = Long.getLong("welvorix.standin.poll.ms", 1000L);
  private static final AtomicLong HANDLES = new AtomicLong();
  private static final Gson GSON = new Gson();

  private final List<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<>();
  private final Map<Long, Session> sessions = new ConcurrentHashMap<>();
  private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread t = new Thread(r, "welvorix-standin");
    t.setDaemon(true);
    return t;
  });
  private int tls;

  private static final class Session {
    String base;
    int timeoutMs;
    volatile String sid;
    ScheduledFuture<?> poll;
  }

  public int SetTlsEncrypt(int type) {
    tls = type;
    return 0;
  }

  /** Logs in at once on the calling thread; the outcome reaches the listeners as message 4, 3 or 1. */
  public long LoginServer(String ip, int port, int aoDebug, String user, String pwd, int timeoutSec, String[] err) {
    long h = HANDLES.incrementAndGet();
    Session s = new Session();
    String host = ip != null && ip.contains(":") && !ip.startsWith("[") ? "[" + ip + "]" : ip;
    s.base = "http://" + host + ":" + port + "/sdk/session/";
    s.timeoutMs = Math.max(1, timeoutSec) * 1000;
    sessions.put(h, s);
    try {
      JsonObject r = post(s, "login", "user", user, "pwd", pwd);
      if (r.has("sid")) {
        s.sid = r.get("sid").getAsString();
        s.poll = worker.scheduleWithFixedDelay(() -> poll(h), POLL_MS, POLL_MS, TimeUnit.MILLISECONDS);
      } else if (err != null && err.length > 0) {
        err[0] = "errorcode " + r.get("errorcode");
      }
      worker.execute(() -> deliver(r));
    } catch (IOException e) {
      if (err != null && err.length > 0) err[0] = String.valueOf(e);
      worker.execute(() -> emit(MSG_OFFLINE, "{\"errorcode\":-1}"));
    }
    return h;
  }

  public int LogoutServer(long h) { return end(h, "logout"); }

  public int UnInit(long h) { return end(h, "uninit"); }

  /** Answer: message 10 {"key":"getlastgps","response":{"d":[{"d":id,"p":"gps json"}]}}. */
  public int GetLastGPS(long h, Object[] devIds) { return call(h, "lastgps", "ids", ids(devIds)); }

  /** Replaces the GPS subscription; current positions come at once and later moves as message 7. */
  public int DynamicGpsSub(long h, Object[] devIds) { return call(h, "gpssub", "ids", ids(devIds)); }

  public int StartRecvDevOnline(long h) { return call(h, "online", "on", 1); }

  public int StopRecvDevOnline(long h) { return call(h, "online", "on", 0); }

  public int StartRecvAlarm(long h, int alarmType, int flag) { return call(h, "alarm", "on", 1, "type", alarmType, "flag", flag); }

  public int StopRecvAlarm(long h, int alarmType) { return call(h, "alarm", "on", 0, "type", alarmType); }

  public int StartPushAlarm(long h, int alarmType, String token, String pwd, int lang) {
    return call(h, "push", "on", 1, "type", alarmType, "token", token, "pwd", pwd, "lang", lang);
  }

  public int StopPushAlarm(long h, int alarmType, String token, String pwd) {
    return call(h, "push", "on", 0, "type", alarmType, "token", token, "pwd", pwd);
  }

  public int DealAlarm(long h, String deal, Object[] alarmIds, int state, int[] alarmTypes, Object[] devIds) {
    List<Integer> types = new ArrayList<>();
    if (alarmTypes != null) for (int t : alarmTypes) types.add(t);
    return call(h, "deal", "deal", deal, "ids", ids(alarmIds), "state", state, "types", types, "devs", ids(devIds));
  }

  /** Answer: message 10 {"key":"queryofflinealm","response":{"d":[alarms]}} for the last rangeSec seconds. */
  public int QueryRecentAlarm(long h, int rangeSec, Object[] devIds, int start, int deal, int type, int count, int flag) {
    return call(h, "recent", "range", rangeSec, "ids", ids(devIds), "start", start, "deal", deal, "type", type, "count", count);
  }

  public void registerIOListener(IRegisterIOTCListener listener) {
    if (!listeners.contains(listener)) listeners.add(listener);
  }

  public void unregisterIOListener(IRegisterIOTCListener listener) { listeners.remove(listener); }

  private static List<String> ids(Object[] items) {
    List<String> r = new ArrayList<>();
    if (items != null) for (Object o : items) r.add(String.valueOf(o));
    return r;
  }

  /** Sends one request on the SDK thread and delivers its messages; -1 without a logged-in session. */
  private int call(long h, String op, Object... kv) {
    Session s = sessions.get(h);
    if (s == null || s.sid == null) return -1;
    worker.execute(() -> {
      try {
        deliver(post(s, op, kv));
      } catch (IOException e) {
        lost(h, s);
      }
    });
    return 0;
  }

  private int end(long h, String kind) {
    Session s = sessions.remove(h);
    if (s == null) return -1;
    if (s.poll != null) s.poll.cancel(false);
    if (s.sid != null) {
      worker.execute(() -> {
        try {
          post(s, "logout", "kind", kind);
        } catch (IOException ignored) {
          // the server is gone already; the session ends all the same
        }
        s.sid = null;
      });
    }
    return 0;
  }

  private void poll(long h) {
    Session s = sessions.get(h);
    if (s == null || s.sid == null) return;
    try {
      JsonObject r = post(s, "poll");
      if (r.has("errorcode") && r.get("errorcode").getAsInt() != 0) {
        lost(h, s);
      } else {
        deliver(r);
      }
    } catch (IOException e) {
      lost(h, s);
    }
  }

  private void lost(long h, Session s) {
    if (s.sid == null) return;
    s.sid = null;
    if (s.poll != null) s.poll.cancel(false);
    sessions.remove(h);
    emit(MSG_OFFLINE, "{\"errorcode\":-1}");
  }

  private void deliver(JsonObject r) {
    if (!r.has("events")) return;
    for (JsonElement e : r.getAsJsonArray("events")) {
      JsonObject m = e.getAsJsonObject();
      emit(m.get("id").getAsInt(), m.get("body").getAsString());
    }
  }

  private void emit(int msgId, String json) {
    byte[] b = json.getBytes(StandardCharsets.UTF_8);
    for (IRegisterIOTCListener l : listeners) {
      try {
        l.receviceSessionInfo(msgId, b, b.length);
      } catch (RuntimeException e) {
        // a failing listener must not stop the SDK thread
      }
    }
  }

  private JsonObject post(Session s, String op, Object... kv) throws IOException {
    Map<String, Object> body = new LinkedHashMap<>();
    body.put("sid", s.sid);
    for (int i = 0; i + 1 < kv.length; i += 2) body.put((String) kv[i], kv[i + 1]);
    HttpURLConnection c = (HttpURLConnection) new URL(s.base + op).openConnection();
    c.setConnectTimeout(s.timeoutMs);
    c.setReadTimeout(s.timeoutMs);
    c.setRequestMethod("POST");
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", "application/json;charset=utf-8");
    try (OutputStream o = c.getOutputStream()) {
      o.write(GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }
    if (c.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + c.getResponseCode());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (InputStream in = c.getInputStream()) {
      byte[] buf = new byte[4096];
      for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }
    return JsonParser.parseString(new String(out.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
  }
}
