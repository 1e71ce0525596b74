package com.symetia.ceibaii.network;

import com.google.gson.annotations.SerializedName;
import com.symetia.ceibaii.biz.LoginBizImpl;
import com.symetia.rmmapdemo.utils.StringUtil;

import java.io.Serializable;

/** ** 获取复杂平衡服务相关信息,该类老平台，新平台，3.0都适用 **/
public class BalanceServer implements Serializable {

  /**
   * Placeholder meaning the entry has no host of its own, so baseUrl uses the address the user
   * entered at login instead.
   */
  private static final String UNAVAILABLE_IP = "0.0.0.0";

  @SerializedName("version")
  public String version = "";
  @SerializedName("addrdata")
  public AddrData addrData = new AddrData();
  @SerializedName("gt")
  public Gt gt = new Gt();
  @SerializedName("msg")
  public Msg msg = new Msg();
  @SerializedName("clientgate")
  public ClientGate clientGate = new ClientGate();
  @SerializedName("webclient")
  public WebClient webclient = new WebClient();
  @SerializedName("playback")
  public Playback playback = new Playback();
  @SerializedName("web")
  public Web web = new Web();

  @SerializedName("gtbalance")
  public GtBalance gtBalance = new GtBalance();


  private static class BaseServer implements Serializable {
    public String ip = "";
    public String ips;
    public int port;
    public int ports;
    public int usesecure;

    public String baseIp() {
      return isUseHttps() ? ips : ip;
    }

    public int basePort() {
      return isUseHttps() ? ports : port;
    }

    private String getUrlAddress() {
      return LoginBizImpl.getInstance().getLoginUserEntity().getServerIpAndDomain();
    }

    /**
     * Asks LoginBizImpl for the login user's address before the ip check, so a login user entity
     * must exist even when the entry's own ip is used. Example: with usesecure 1, ips holding a
     * host name and ports 443, the result is the HTTPS prefix, that host, a colon and 443. A host
     * containing colons, such as an IPv6 literal, is wrapped in brackets so that the last colon
     * still separates the port.
     */
    public String baseUrl() {
      String urlAddress = getUrlAddress();
      if (!UNAVAILABLE_IP.equals(baseIp())) {
        urlAddress = baseIp();
      }
      if (urlAddress.contains(":")) {
        urlAddress = "[" + urlAddress + "]";
      }
      return String.format("%s%s:%s", isUseHttps() ? HttpUrl.HTTPS : HttpUrl.HTTP, urlAddress, basePort());
    }

    public boolean isUseHttps() {
      return usesecure == USE_HTTPS;
    }
  }

  public static class Gt extends BaseServer {
  }

  public static class ClientGate extends BaseServer {
    /**
     * Checks the plain ip field only, whatever usesecure says, and returns false for both an empty
     * ip and the placeholder.
     */
    public boolean isUseClientGate() {
      return StringUtil.INSTANCE.isNotEmpty(ip) && !UNAVAILABLE_IP.equals(ip);
    }
  }

  public static class Msg extends BaseServer {
  }

  /**
   * Follows the same selection and URL rules as BaseServer, but ip and port carry explicit JSON
   * names and usesecure is compared directly rather than through isUseHttps.
   */
  private static class BaseGdprServer implements Serializable {
    @SerializedName("ip")
    public String ip = "";
    public String ips;
    @SerializedName("port")
    public int port;
    public int ports;
    public int usesecure;

    public String baseIp() {
      return usesecure == USE_HTTPS ? ips : ip;
    }

    public int basePort() {
      return usesecure == USE_HTTPS ? ports : port;
    }

    private String getUrlAddress() {
      return LoginBizImpl.getInstance().getLoginUserEntity().getServerIpAndDomain();
    }

    public String baseUrl() {
      String urlAddress = getUrlAddress();
      if (!UNAVAILABLE_IP.equals(baseIp())) {
        urlAddress = baseIp();
      }
      if (urlAddress.contains(":")) {
        urlAddress = "[" + urlAddress + "]";
      }
      return String.format("%s%s:%s", USE_HTTPS == usesecure ? HttpUrl.HTTPS : HttpUrl.HTTP, urlAddress, basePort());
    }
  }

  public static class AddrData extends BaseGdprServer {
  }

  public static class WebClient extends BaseGdprServer {
  }

  public static class Web extends BaseGdprServer {
  }

  public static class Playback extends BaseServer {
  }

  public static class GtBalance extends BaseServer {
    public int enable;
    public String privateversion = "";

    /**
     * True only when enable is exactly 1 and privateversion is non-empty; any other enable value
     * gives false.
     */
    public boolean isNewBalance(){
      return (1 == enable && StringUtil.INSTANCE.isNotEmpty(privateversion));
    }

  }

  /**
   * Shared by both base classes; any usesecure value other than 1 selects the plain ip and port.
   */
  private static final int USE_HTTPS = 1;
}
