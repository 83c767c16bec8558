package com.amap.api.location;

import android.location.LocationListener;

/**
 * 高德定位监听（AMapLocationListener）的替身，和定位SDK 1.x一样继承系统LocationListener。
 */
public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
