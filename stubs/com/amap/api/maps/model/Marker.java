package com.amap.api.maps.model;

/**
 * 高德地图标记（Marker）的替身：AMap.addMarker按选项生成。
 */
public class Marker {

	private LatLng position;
	private BitmapDescriptor icon;
	private String title;

	public Marker(MarkerOptions options) {
		position = options.position;
		icon = options.icon;
		title = options.title;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}
}
