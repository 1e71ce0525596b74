// Stand-in for the maker's device/media SDK (no video decoding).
package com.symetia.netdevice.devtype;

public enum STLinkType {
    LINK_N9M(1), LINK_MDVR(2), LINK_DVR(3);

    private final int value;

    STLinkType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
