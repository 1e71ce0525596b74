// Stand-in for the maker's device/media SDK (no video decoding).
package com.symetia.netdevice.devtype;

public enum STOpenCloseType { VIDEO_MOSAIC }
