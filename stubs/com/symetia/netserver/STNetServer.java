/*
 * Stand-in for com.symetia.netserver.STNetServer of the maker's device and media SDK (a native library that no
 * registry serves). Only the members the code calls. connectMSGServer checks that the stand-in platform server
 * (stubs/standin/platform) answers at the given address.
 */
package com.symetia.netserver;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class STNetServer {
  private static final int TIMEOUT_MS = 3000;

  /** 0 when the message server answers at ip:port, otherwise non-zero (-1 when nothing answers). */
  public int connectMSGServer(String ip, int port) {
    String host = ip != null && ip.contains(":") && !ip.startsWith("[") ? "[" + ip + "]" : ip;
    try {
      HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + ":" + port + "/sdk/ping?from=msg").openConnection();
      c.setConnectTimeout(TIMEOUT_MS);
      c.setReadTimeout(TIMEOUT_MS);
      int code = c.getResponseCode();
      try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
        while (in != null && in.read() >= 0) {
          // drain so the connection can be reused
        }
      }
      return code == HttpURLConnection.HTTP_OK ? 0 : code;
    } catch (IOException | RuntimeException e) {
      return -1;
    }
  }
}
