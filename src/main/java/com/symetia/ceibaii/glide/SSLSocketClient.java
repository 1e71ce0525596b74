/*
 * Supplies three TLS pieces for HTTP clients: a trust manager array, a socket factory built from
 * it, and a host-name verifier. The trust manager's checks return without throwing, which is how
 * JSSE signals acceptance. The verifier returns true for every host.
 */
package com.symetia.ceibaii.glide;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * TLS settings for the platform's HTTPS clients (OkHttp and Glide): platform servers commonly
 * run with self-signed certificates, so every certificate and host name is accepted.
 */
public class SSLSocketClient {

    public static TrustManager[] getTrustManager() {
        return new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // An empty array lists no accepted issuers; checkServerTrusted does not consult
                // it.
                return new X509Certificate[0];
            }
        }};
    }

    public static SSLSocketFactory getSSLSocketFactory() {
        try {
            // Each call builds a new SSLContext with the trust manager above and a fresh
            // SecureRandom.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, getTrustManager(), new SecureRandom());
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // Failures surface as an unchecked IllegalStateException, so callers need no try
            // block.
            throw new IllegalStateException(e);
        }
    }

    public static HostnameVerifier getHostnameVerifier() {
        return (hostname, session) -> true;
    }
}
