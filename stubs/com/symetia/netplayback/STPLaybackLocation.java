// Stand-in for the maker's device/media SDK (no video decoding).
package com.symetia.netplayback;

public enum STPLaybackLocation { PLAYBACK_DEVICE, PLAYBACK_SERVER }
