// Stand-in for the maker's device/media SDK (no video decoding).
package com.symetia.netdevice.devtype;

public enum STTalkVoiceSource { VOICE_SOURCE_MIC }
