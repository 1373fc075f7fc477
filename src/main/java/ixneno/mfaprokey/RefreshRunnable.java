/*
 * Runnable that calls the mfa activity's setupMap each time it runs.
 */
package ixneno.mfaprokey;

final class RefreshRunnable implements Runnable {

	mfa activity;
	
	RefreshRunnable(mfa activity) {
		this.activity = activity; 
	}
	
	public final void run() {
		activity.setupMap();		
	}

}
