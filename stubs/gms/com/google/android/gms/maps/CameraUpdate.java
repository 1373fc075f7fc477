/*
 * Stand-in for Google Play services' CameraUpdate: a new camera target (or null to keep it) and
 * a zoom change, applied by GoogleMap.moveCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	final LatLng target;
	final float zoomBy;

	CameraUpdate(LatLng target, float zoomBy) {
		this.target = target;
		this.zoomBy = zoomBy;
	}
}
