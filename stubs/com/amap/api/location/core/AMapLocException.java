package com.amap.api.location.core;

/**
 * 高德定位错误信息（AMapLocException）的替身：替身交来的位置都没有错误，错误码为0。
 */
public class AMapLocException extends Exception {

	public int getErrorCode() {
		return 0;
	}
}
