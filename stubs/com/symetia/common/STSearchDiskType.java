// Stand-in for the maker's device/media SDK (no video decoding).
package com.symetia.common;

public enum STSearchDiskType { DISK }
