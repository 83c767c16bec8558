package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;

/**
 * 高德定位管理（LocationManagerProxy）的替身：把请求交给系统LocationManager（主线程回调），
 * 收到的位置包成AMapLocation交给AMapLocationListener。"lbs"（网络定位）用系统的network，
 * 没有network时用gps；测试用Robolectric的ShadowLocationManager设位置。
 */
public class LocationManagerProxy {

	private LocationManager locationManager;
	private HashMap<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		if ("lbs".equals(provider))
			provider = locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)
					? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
		LocationListener wrapper = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}
		};
		removeUpdates(listener);
		listeners.put(listener, wrapper);
		locationManager.requestLocationUpdates(provider, minTime, minDistance, wrapper, Looper.getMainLooper());
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener wrapper = listeners.remove(listener);
		if (wrapper != null)
			locationManager.removeUpdates(wrapper);
	}

	public void destroy() {
		for (LocationListener wrapper : listeners.values())
			locationManager.removeUpdates(wrapper);
		listeners.clear();
	}
}
