package com.amap.api.maps.model;

/**
 * 高德地图经纬度（LatLng）的替身。
 */
public class LatLng {

	public final double latitude;
	public final double longitude;

	/**
	 * Both values are kept as given in this stub, while AMap's LatLng clamps latitude to ±90 and
	 * wraps longitude into the range from -180 to 180.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
