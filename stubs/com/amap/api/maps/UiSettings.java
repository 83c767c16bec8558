package com.amap.api.maps;

/**
 * 高德地图界面设置（UiSettings）的替身：没有界面，设置不起作用。
 */
public class UiSettings {

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
