/*
 * Configures Glide for the app: images decode as ARGB_8888 by default, and every GlideUrl load
 * goes through an OkHttp client built here instead of Glide's default HTTP loader.
 */
package com.symetia.ceibaii.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.RequestOptions;

import java.io.InputStream;

import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class HttpsGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

        // The first trust manager from SSLSocketClient is cast because OkHttp's sslSocketFactory
        // overload needs an X509TrustManager next to the socket factory.
        X509TrustManager tm = (X509TrustManager) SSLSocketClient.getTrustManager()[0];
        OkHttpClient mClient = new OkHttpClient()
                .newBuilder()
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), tm)
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .build();

        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(mClient));
    }
}
