// Stand-in for the maker's device/media SDK (no video decoding).
package com.symetia.netdevice.devtype;

/** NMSG_REG_ONLINE: the device is in the online list. NMSG_STREAM_INFO: a stream's picture size (stand-in's name). */
public enum STNetDevMsgType { NMSG_REG_ONLINE, NMSG_STREAM_INFO }
