/*
 * Builds Retrofit proxies for one application server and three reverse-geocoding services: Baidu,
 * Google and OpenStreetMap. Each create method hands its base URL to RetrofitHelper, adds RxJava2
 * call adaptation, Gson conversion and JsonLogInterceptor logging, then builds the proxy. The base
 * URLs live in mutable companion fields, so they must be set before a create call to take effect;
 * proxies already built keep the URL they were made with. The no-argument overloads simply build a
 * WebService.
 */
package com.symetia.ceibaii.network

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class HttpApi : RetrofitHelper.HttpImpl<WebService> {
    companion object {
        private var instance: HttpApi? = null

        /**
         * Read only while the initial value of baseUrl is computed, so changing it later does not
         * alter baseUrl.
         */
        var isUseHttp : Boolean = true

        var baseUrl : String =  (if (isUseHttp) "http" else "https") + "://192.168.150.152:20710/api/v1/basic/"
        set(value) {
            field = value + "/api/v1/basic/"
        }

        var mBdMapUrl : String = "http://api.map.baidu.com/reverse_geocoding/"

        var mGoogleMapUrl : String = "https://maps.googleapis.com/maps/api/geocode/"

        var mOpenStreetUrl : String = "https://nominatim.openstreetmap.org/"

        /**
         * Lazily creates the shared instance, checking again inside the lock so two first callers
         * do not both construct one.
         */
        fun getInstance(): HttpApi {
            if (null == instance) {
                synchronized(this) {
                    if (null == instance) {
                        instance = HttpApi()
                    }
                }
            }
            return HttpApi.instance!!
        }
    }

    override fun createCommon(): WebService {
        return createCommon(WebService::class.java)
    }

    override fun <U> createCommon(clazz: Class<U>): U {
        // Every call starts fresh builders in RetrofitHelper, so each call yields a new client and
        // proxy.
        return RetrofitHelper.getInstance(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addInterceptor(JsonLogInterceptor())
                .create(clazz)!!
    }

    override fun createBd(): WebService {
       return createBd(WebService::class.java)
    }

    override fun <U> createBd(clazz: Class<U>): U {
        return RetrofitHelper.getInstance(mBdMapUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addInterceptor(JsonLogInterceptor())
                .create(clazz)!!
    }

    override fun createGoogle(): WebService {
        return createGoogle(WebService::class.java)
    }

    override fun <U> createGoogle(clazz: Class<U>): U {
        return RetrofitHelper.getInstance(mGoogleMapUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addInterceptor(JsonLogInterceptor())
                .create(clazz)!!
    }

    override fun createOpenStreet(): WebService {
        return createOpenStreet(WebService::class.java)
    }

    override fun <U> createOpenStreet(clazz: Class<U>): U {
        return RetrofitHelper.getInstance(mOpenStreetUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addInterceptor(JsonLogInterceptor())
                .create(clazz)!!
    }

}
