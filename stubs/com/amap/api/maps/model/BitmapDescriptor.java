package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * 高德地图标记图标（BitmapDescriptor）的替身：只保存图片。
 */
public class BitmapDescriptor {

	private Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
