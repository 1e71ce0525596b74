// Stand-in for the maker's device/media SDK (no video decoding).
package com.symetia.netplayback;

import com.symetia.common.STEnumType;

public class STPlayBackRotateType {
    final STEnumType.STRotateType rotate;
    final boolean mirror;

    public STPlayBackRotateType(STEnumType.STRotateType rotate, boolean mirror) {
        this.rotate = rotate;
        this.mirror = mirror;
    }
}
