package com.amap.api.maps.model;

import java.util.List;

/**
 * 高德地图标记（Marker）的替身：AMap.addMarker按选项生成。
 */
public class Marker {

	private LatLng position;
	private BitmapDescriptor icon;
	private String title;
	private List<Marker> map;

	public Marker(MarkerOptions options, List<Marker> map) {
		position = options.position;
		icon = options.icon;
		title = options.title;
		this.map = map;
	}

	/** 从地图上移除 */
	public void remove() {
		map.remove(this);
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
