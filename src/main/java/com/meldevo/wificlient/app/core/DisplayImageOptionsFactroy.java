/*
 * Builds Universal Image Loader display options on one shared base: memory and disk caching, EXIF
 * rotation and RGB_565 bitmaps. On top of that it adds placeholder images and, for avatars, a
 * circular displayer.
 */
package com.meldevo.wificlient.app.core;

import android.graphics.Bitmap;

import com.meldevo.owificlient.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * 图片显示参数工厂
 */
public class DisplayImageOptionsFactroy {

	/**
	 * 加载中、空地址和失败都显示同一张图
	 */
	public static DisplayImageOptions createDisplayImageOptions(int res) {
		return createDisplayImageOptions(res, res);
	}

	/**
	 * 空地址按失败处理：没有图片时调用者传 ""，要显示失败图
	 */
	public static DisplayImageOptions createDisplayImageOptions(int loading, int failed) {
		return createBuilder().showImageOnLoading(loading).showImageForEmptyUri(failed).showImageOnFail(failed)
				.build();
	}

	/**
	 * 圆形头像
	 */
	public static DisplayImageOptions createAvatarDisplayImageOptions() {
		int avatar = R.drawable.user_defaule_avatar;
		// One default avatar serves the loading, empty and failed cases, and CircleBitmapDisplayer
		// crops whatever is shown to a circle.
		return createBuilder().showImageOnLoading(avatar).showImageForEmptyUri(avatar).showImageOnFail(avatar)
				.displayer(new CircleBitmapDisplayer()).build();
	}

	private static DisplayImageOptions.Builder createBuilder() {
		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888 and has no alpha, so
		// transparent areas render opaque.
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}

}
