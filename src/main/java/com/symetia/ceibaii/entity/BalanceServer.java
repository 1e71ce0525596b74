package com.symetia.ceibaii.entity;

import com.google.gson.annotations.SerializedName;
import com.symetia.ceibaii.activity.CeibaiiApp;
import com.symetia.ceibaii.common.HttpApi;

import java.io.Serializable;

/**
 * Title: <负载均衡实体类>
 * Package com.symetia.ceibaii.entity
 */

public class BalanceServer implements Serializable {




    private static final String UNAVAILABLE_IP = "0.0.0.0";

    @SerializedName("version")
    public String version = "";

    @SerializedName("addrdata")
    public AddrData addrData = new AddrData();

    @SerializedName("gt")
    public Gt gt = new Gt();

    @SerializedName("gtbalance")
    public GtBalance gtBalance;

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

    /**
     * ips, ports and usesecure carry no SerializedName, so Gson matches them by field name. The
     * class is private, but callers reach its public methods through public subclasses such as Gt.
     */
    private static class BaseServer implements Serializable {
        @SerializedName("ip")
        public String ip = "";

        @SerializedName("port")
        public int port;

        public String ips;
        public int ports;
        public int usesecure;

        public String baseIp() {
            // usesecure 1 selects the secure pair; any other value, including the default 0,
            // selects the plain one.
            return usesecure == 1 ? ips : ip;
        }

        public int basePort() {
            return usesecure == 1 ? ports : port;
        }


        /**
         * Title: <获取当前用户连接的高平台地址>
         * @return java.lang.String
        */
        private String getUrlAddress(){
            return   CeibaiiApp.newInstance().getLoginUserEntity().getServerAddress();
        }

        /**
         * Title: <根据是否开启gdpr获取服务器地址。暂不适用载获取高平台>
         */
        public String baseUrl() {
            // 判断平台有没有返回对应的ip,有就直接用，没有就取用中控去登陆的高平台ip
            String ip = getUrlAddress();
            String realIP = "0.0.0.0".equals(baseIp()) ? ip.split(":")[0] : baseIp();
            // https 需要加密加s
            String scheme = usesecure == 1 ? HttpApi.HTTPS : HttpApi.HTTP;
            return String.format("%s%s:%s", scheme, realIP, basePort());
        }

    }

    /**
     * Has the same fields and URL resolution as BaseServer, but WebClient, Web and AddrData extend
     * this one, so a change to either resolution must be copied to the other.
     */
    private static class BaseGdprServer implements Serializable {
        @SerializedName("ip")
        public String ip = "";

        @SerializedName("port")
        public int port;

        public String ips;
        public int ports;
        public int usesecure;

        public String baseIp() {
            return usesecure == 1 ? ips : ip;
        }

        public int basePort() {
            return usesecure == 1 ? ports : port;
        }


        /**
         * Title: <获取当前用户连接的高平台地址>
         * @return java.lang.String
         */
        private String getUrlAddress(){
            return   CeibaiiApp.newInstance().getLoginUserEntity().getServerAddress();
        }

        /**
         * Title: <根据是否开启gdpr获取服务器地址。暂不适用载获取高平台>
         */
        public String baseUrl() {
            // 判断平台有没有返回对应的ip,有就直接用，没有就取用中控去登陆的高平台ip
            String ip = getUrlAddress();
            String realIP = "0.0.0.0".equals(baseIp()) ? ip.split(":")[0] : baseIp();
            // https 需要加密加s
            String scheme = usesecure == 1 ? HttpApi.HTTPS : HttpApi.HTTP;
            return String.format("%s%s:%s", scheme, realIP, basePort());
        }
    }


    /**
     * Adds the enable value from the reply, matched by field name.
     */
    public static class GtBalance extends BaseServer {
        public int enable;
    }

    public static class Gt extends BaseServer {
    }

    public static class Msg extends BaseServer {
    }

    public static class ClientGate extends BaseServer {
    }

    public static class WebClient extends BaseGdprServer {
    }

    public static class Playback extends BaseServer {
    }

    public static class Web extends BaseGdprServer {
    }

    public static class AddrData extends BaseGdprServer {
    }


}
