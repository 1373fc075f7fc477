/*
 * Copies each non-null location fix into the mfa activity's fixLatitude and fixLongitude fields.
 * Provider and status events are ignored.
 */
package ixneno.mfaprokey;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationUpdateListener implements LocationListener {

	mfa activity;

	LocationUpdateListener(mfa activity) {
		this.activity = activity;
	}


	public final void onLocationChanged(Location location) {
		// A null location leaves the previous fix unchanged.
		if (location != null) {
			// Latitude is stored in fixLatitude and longitude in fixLongitude, narrowed to float.
			activity.fixLatitude = (float) location.getLatitude();
			activity.fixLongitude = (float) location.getLongitude();
		}
	}

	public final void onProviderDisabled(String provider) {
		
	}

	public final void onProviderEnabled(String provider) {
		
	}

	public final void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

}
