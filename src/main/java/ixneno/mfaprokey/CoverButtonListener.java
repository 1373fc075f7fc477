package ixneno.mfaprokey;

import android.view.View;

/**
 * Forwards every click to the activity's ClickCoverButton, passing the clicked view unchanged.
 */
final class CoverButtonListener implements View.OnClickListener {

	mfa	activity;
	
	CoverButtonListener(mfa activity) {
		this.activity = activity;
	}
	
	
	public final void onClick(View v) {
		activity.ClickCoverButton(v);
		
	}

}
