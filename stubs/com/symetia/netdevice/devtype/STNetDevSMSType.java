// Stand-in for the maker's device/media SDK (no video decoding).
package com.symetia.netdevice.devtype;

public final class STNetDevSMSType {
    private STNetDevSMSType() {
    }

    public enum STNetSMSType { SMS_NOTICE }

    public enum STNetSMSFlagType { SMS_FLAG_TTS }
}
