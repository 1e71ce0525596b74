// Stand-in for the maker's device/media SDK (no video decoding).
// Settings are only kept: the stand-in encrypts nothing.
package com.symetia.manager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class STManager {
    static final Map<String, Object> SETTINGS = new ConcurrentHashMap<>();

    private STManager() {
    }

    public static void initMiddleWare() {
        SETTINGS.put("init", true);
    }

    public static void setLogLevel(LogLevel level, int days) {
        SETTINGS.put("logLevel", level + "/" + days);
    }

    public static void setTlsEncrypt(int on) {
        SETTINGS.put("tls", on);
    }

    public static void setAvEncrypt(int on, String unused, String key) {
        SETTINGS.put("av", on + "/" + key);
    }

    public static void setAllChannelAesInfo(int bits, boolean on, boolean all, String... keys) {
        SETTINGS.put("channelAes", bits + "/" + on + "/" + all + "/" + Arrays.toString(keys));
    }

    public static void setDataEncryptKey(Map<String, String> keys) {
        SETTINGS.put("dataKeys", new HashMap<>(keys));
    }

    public static void setAesInfo(int bits, String key, boolean on, boolean all) {
        SETTINGS.put("aes", bits + "/" + key + "/" + on + "/" + all);
    }
}
