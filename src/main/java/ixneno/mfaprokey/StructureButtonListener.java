package ixneno.mfaprokey;

import android.view.View;

/**
 * Forwards every click to the activity's ClickStructureButton, passing the clicked view unchanged.
 */
final class StructureButtonListener implements View.OnClickListener {

	mfa	activity;
	
	StructureButtonListener(mfa activity) {
		this.activity = activity;
	}
	
	
	public final void onClick(View v) {
		activity.ClickStructureButton(v);
		
	}

}
