/*
 * Stand-in for Google Play services' CameraUpdateFactory: the two camera updates the app makes.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	/** Moves the camera to the point, keeping the zoom. */
	public static CameraUpdate newLatLng(LatLng latLng) {
		return new CameraUpdate(latLng, 0);
	}

	/** Zooms in one level, keeping the target. */
	public static CameraUpdate zoomIn() {
		return new CameraUpdate(null, 1);
	}
}
