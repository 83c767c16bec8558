package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * 高德地图图标工厂（BitmapDescriptorFactory）的替身。
 */
public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap);
	}
}
