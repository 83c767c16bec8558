package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/**
 * 高德地图视角变化（CameraUpdate）的替身：新的中心点（null为不变）和缩放级别（NaN为不变）。
 */
public class CameraUpdate {

	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
