package ixneno.mfaprokey;

import android.view.View;

/**
 * Forwards every click to the activity's ClickSpeciesButton, passing the clicked view unchanged.
 */
final class ClickListener implements View.OnClickListener {

	mfa	activity;
	
	ClickListener(mfa activity) {
		this.activity = activity;
	}
	
	
	public final void onClick(View v) {
		activity.ClickSpeciesButton(v);
		
	}

}
