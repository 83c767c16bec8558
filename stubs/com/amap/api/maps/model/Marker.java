package com.amap.api.maps.model;

import java.util.List;

/**
 * 高德地图标记（Marker）的替身：AMap.addMarker按选项生成。
 */
public class Marker {

	private LatLng position;
	private BitmapDescriptor icon;
	private String title;
	private List<Marker> mapMarkers;

	public Marker(MarkerOptions options, List<Marker> mapMarkers) {
		position = options.position;
		icon = options.icon;
		title = options.title;
		this.mapMarkers = mapMarkers;
	}

	/** 从地图上移除 */
	public void remove() {
		mapMarkers.remove(this);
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
