package com.amap.api.maps.model;

/**
 * 高德地图标记选项（MarkerOptions）的替身。
 */
public class MarkerOptions {

	LatLng position;
	BitmapDescriptor icon;
	String title;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	/**
	 * The flag is ignored in this stub, while in AMap it makes the marker icon shrink with
	 * distance.
	 */
	public MarkerOptions perspective(boolean perspective) {
		return this;
	}
}
