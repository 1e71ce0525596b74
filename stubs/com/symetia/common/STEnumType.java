// Stand-in for the maker's device/media SDK (no video decoding).
package com.symetia.common;

public final class STEnumType {
    private STEnumType() {
    }

    public enum STStreamType { MAIN, SUB }

    public enum STRotateType { NOMAL }
}
