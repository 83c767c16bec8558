package com.amap.api.maps;

import android.location.Location;

/**
 * 高德地图定位源（LocationSource）的替身：地图在MapView.onResume时activate定位源。
 */
public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
