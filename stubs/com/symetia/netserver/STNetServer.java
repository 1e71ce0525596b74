/*
 * Stand-in for com.symetia.netserver.STNetServer of the maker's device and media SDK (a native library that no
 * registry serves). Only the members the code calls. connectMSGServer checks that the stand-in platform server
 * (stubs/standin/platform) answers at the given address; once connected, the devices logged in are reported online
 * (NMSG_REG_ONLINE to the device callbacks), which is what the app waits for after connecting.
 */
package com.symetia.netserver;

import com.symetia.rmmiddleware.SdkLink;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class STNetServer {
  private static final int TIMEOUT_MS = 3000;
  private static final long ONLINE_DELAY_MS = 300;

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
      if (code != HttpURLConnection.HTTP_OK) return code;
      SdkLink.reportOnline(ONLINE_DELAY_MS);
      return 0;
    } catch (IOException | RuntimeException e) {
      return -1;
    }
  }
}
