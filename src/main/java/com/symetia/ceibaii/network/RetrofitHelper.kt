/*
 * Wraps a Retrofit builder and an OkHttp builder held in companion fields behind a fluent API.
 * getInstance must come first: it stores the base URL and replaces both builders, discarding
 * anything added earlier. The add and enable methods then configure those shared builders, and
 * create builds the client and the proxy from them. Because this state is global, each sequence
 * from getInstance to create must finish before another begins.
 */
package com.symetia.ceibaii.network

import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.Retrofit

class RetrofitHelper {

    companion object {
        private var mMyHttp: RetrofitHelper? = null
        private var mBuilder: Retrofit.Builder? = null
        private var mHttpBuilder: OkHttpClient.Builder? = null
        private var baseUrl: String? = null
        private var okHttpClient: OkHttpClient? = null

        @Synchronized
        fun getInstance(baseUrl: String?): RetrofitHelper {
            if (null == mMyHttp) mMyHttp = RetrofitHelper()
            this.baseUrl = baseUrl
            mBuilder = Retrofit.Builder()
            // Only the connect timeout is set; the other timeouts keep the OkHttp defaults.
            mHttpBuilder = OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
            return mMyHttp!!
        }
    }

    /**
     * Returns null only if getInstance was never called, since both builders are then null.
     */
    fun <T> create(tClass: Class<T>): T? {
        okHttpClient = mHttpBuilder?.build()
        return mBuilder?.client(okHttpClient)?.baseUrl(baseUrl.toString())?.build()?.create(tClass)
    }

    fun addConverterFactory(factory: Converter.Factory): RetrofitHelper {
        mBuilder?.addConverterFactory(factory)
        return this
    }

    fun addCallAdapterFactory(factory: CallAdapter.Factory): RetrofitHelper {
        mBuilder?.addCallAdapterFactory(factory)
        return this
    }

    fun addInterceptor(interceptor: Interceptor?): RetrofitHelper {
        if (null != interceptor) {
            mHttpBuilder?.addInterceptor(interceptor)
        }
        return this
    }

    fun enableRetryOnFailure(): RetrofitHelper {
        mHttpBuilder?.retryOnConnectionFailure(true)
        return this
    }

    /**
     * Overrides the URL given to getInstance for the next create call.
     */
    fun baseUrl(url: String?): RetrofitHelper {
        baseUrl = url
        return this
    }

    interface HttpImpl<T> {
        fun createCommon(): T
        fun <U> createCommon(clazz: Class<U>): U

        fun createBd(): T
        fun <U> createBd(clazz: Class<U>): U

        fun createGoogle(): T
        fun <U> createGoogle(clazz: Class<U>): U

        fun createOpenStreet(): T
        fun <U> createOpenStreet(clazz: Class<U>): U

    }
}
