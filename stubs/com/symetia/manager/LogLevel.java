// Stand-in for the maker's device/media SDK (no video decoding).
package com.symetia.manager;

public enum LogLevel { ALL, VIDEO }
