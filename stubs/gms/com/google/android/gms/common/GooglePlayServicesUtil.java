/*
 * Stand-in for Google Play services' GooglePlayServicesUtil: the device service is always
 * reported available, and the licence text is the stand-in's own.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

	/** Always 0, which Google's library returns when the services are available. */
	public static int isGooglePlayServicesAvailable(Context context) {
		return 0;
	}

	public static String getOpenSourceSoftwareLicenseInfo(Context context) {
		return "Map stand-in: this build uses a local stand-in for Google Play services "
				+ "in place of Google's library. It draws no map and carries no third-party "
				+ "code, so it has no licence terms of its own.";
	}
}
