/*
 * Retrofit contract for the application server and three reverse-geocoding services; each method
 * returns an RxJava2 Observable. Paths are relative, so the same interface resolves against
 * whichever base URL HttpApi built the proxy with, and only the methods that match that base make
 * sense to call. The Kotlin default arguments on the map methods fill fixed query values such as
 * the json output format, so callers pass just the coordinates and, where required, a key.
 */
package com.symetia.ceibaii.network

import com.symetia.ceibaii.entity.BdMapResult
import com.symetia.ceibaii.entity.GoogleMapResult
import com.symetia.ceibaii.entity.OpenStreetResult
import com.symetia.ceibaii.map.entity.DayTrip
import com.symetia.ceibaii.map.entity.IoState
import com.symetia.ceibaii.map.entity.LastTrip
import com.symetia.ceibaii.map.entity.Location
import com.symetia.ceibaii.map.entity.SystemConfig
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface WebService {

    /**
     * The vehicle endpoints take the same key and terid query pair and wrap their payload in
     * CommonResult.
     */
    @GET("vehicle/detail/gps")
    fun getGpsDetail(@Query("key") key : String , @Query("terid") terid : String ) : Observable<CommonResult<Location>>

    @GET("vehicle/detail/io")
    fun getIoState(@Query("key") key : String , @Query("terid") terid : String ) : Observable<CommonResult<List<IoState>>>

    /**
     * Unlike the vehicle endpoints, the config is returned without a CommonResult envelope.
     */
    @GET("systemconfig")
    fun getSystemConfig(@Query("key") key : String ) : Observable<SystemConfig>

    @GET("vehicle/detail/lasttrip")
    fun getLastTrip(@Query("key") key : String , @Query("terid") terid : String ) : Observable<CommonResult<LastTrip>>

    @GET("vehicle/detail/daytrip")
    fun getDayTrip(@Query("key") key : String , @Query("terid") terid : String ) : Observable<CommonResult<DayTrip>>

    /**
     * 利用百度地图获取地址
     */
    @GET("v3")
    fun getAddressFromBd(
            @Query("location") location : String ,
            @Query("coordtype") coordtype : String ="wgs84ll" ,
            @Query("output") output : String = "json" ,
            @Query("pois") pois : Int = 1 ,
            @Query("ak") ak : String
    ) : Observable<BdMapResult>


    /**
     * 利用谷歌地图获取地址
     */
    @GET("json")
    fun getAddressFromGoogle(
        @Query("latlng") latlng : String ,
        @Query("key") key : String
    ) : Observable<GoogleMapResult>

    /**
     * 利用Openstreet获取地址模式
     */
    @GET("reverse")
    fun getAddressFromOpenStreet(
        @Query("format") format: String = "json" ,
        @Query("zoom") zoom: Int = 18 ,
        @Query("addressdetails") addressdetails : Int =2,
        @Query("lat") lat : Double,
        @Query("lon") lon : Double
    ) : Observable<OpenStreetResult>
}
