/*
 * Stand-in for Google Play services' GoogleMapOptions: keeps the one option the app sets.
 */
package com.google.android.gms.maps;

public final class GoogleMapOptions {

	boolean zoomControlsEnabled = true;

	public GoogleMapOptions() {
	}

	public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
		return this;
	}
}
