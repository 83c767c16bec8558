package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

/**
 * 高德定位结果（AMapLocation）的替身：包装系统LocationManager交来的位置；
 * 地址取位置附加信息里的"address"（没有则为null）。
 */
public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}

	public String getAddress() {
		return getExtras() != null ? getExtras().getString("address") : null;
	}

	public AMapLocException getAMapException() {
		return new AMapLocException();
	}
}
