/*
 * Validates user-typed server addresses as either a dotted IPv4 address or a host name; both
 * checks answer false for null.
 */
package com.symetia.ceibaii.utils;

import java.util.regex.Pattern;

/**
 * Checks of server addresses typed by the user.
 */
public class RegexUtil {

    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    /** Dot-separated labels of letters, digits and inner hyphens; the last label starts with a letter. */
    private static final Pattern DOMAIN = Pattern.compile(
            "^([a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)*[a-zA-Z]([a-zA-Z0-9-]*[a-zA-Z0-9])?$");

    public static boolean matchIpForRegex(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }

    public static boolean matchDomainForRegex(String domain) {
        // Names longer than 253 characters are rejected before the pattern runs.
        return domain != null && domain.length() <= 253 && DOMAIN.matcher(domain).matches();
    }
}
