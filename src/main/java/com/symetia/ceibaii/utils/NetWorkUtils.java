/*
 * Walks the device's network interfaces in the order they are reported and returns the first IPv4
 * address of an active, non-loopback one as text. When none exists or the walk fails, the answer
 * is an empty string.
 */
package com.symetia.ceibaii.utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The phone's own address, sent with the login log.
 */
public class NetWorkUtils {

    /**
     * The first IPv4 address of a network interface that is up and not loopback; "" when there is
     * none.
     */
    public static String getLocalIpAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                // IPv6 addresses on the same interface are skipped, so a host with only IPv6
                // addresses gets the empty string.
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            LogUtils.INSTANCE.e("NetWorkUtils", "getLocalIpAddress err = " + e.getMessage());
        }
        return "";
    }
}
