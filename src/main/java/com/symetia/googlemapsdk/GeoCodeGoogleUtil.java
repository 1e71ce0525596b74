/*
 * Implements GeoCodeMap's reverse lookup using the Android Geocoder, which is built once in the
 * constructor with the device's default locale. reverseGeoCode asks it for at most one address at
 * the point's latitude and longitude, and shows a short toast whenever a list comes back.
 */
package com.symetia.googlemapsdk;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.widget.Toast;

import com.symetia.rmmapdemo.api.GeoCodeCallBack;
import com.symetia.rmmapdemo.api.GeoCodeMap;
import com.symetia.rmmapdemo.entity.RMGPSPoint;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 坐标反查地址的工具类（GOOGLE实现方案）
 */
public class GeoCodeGoogleUtil extends GeoCodeMap{
	private Context mContext;
	private GeoCodeCallBack mGeoCodeCallBack;
	private Geocoder mGeocoder;
	
	public GeoCodeGoogleUtil(Context context, GeoCodeCallBack geoCodeCallBack) {
		this.mContext = context;
		this.mGeoCodeCallBack = geoCodeCallBack;
		mGeocoder = new Geocoder(mContext, Locale.getDefault());
	}
	
	@Override
	public void geocode() {
	}

	@Override
	public void reverseGeoCode(RMGPSPoint point) {
		try {
			// getFromLocation is a synchronous lookup that throws IOException when the geocoding
			// service cannot be reached; the catch below only prints that failure, so the caller
			// gets no signal.
			List<Address> addresses = mGeocoder.getFromLocation(point.latitude, point.longitude, 1);
			if (addresses != null) {
                for (Address address : addresses) {
                    address.getAddressLine(1);       
                }
                Toast.makeText(mContext, "result" + ":xxxxxxxxx", Toast.LENGTH_SHORT).show();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
