/*
 * Routes each click on the attached view to the mfa activity's ClickTechniqueButton, passing the
 * clicked view.
 */
package ixneno.mfaprokey;

import android.view.View;

final class TechniqueButtonListener implements View.OnClickListener {

	mfa	activity;
	
	TechniqueButtonListener(mfa activity) {
		this.activity = activity;
	}
	
	
	public final void onClick(View v) {
		activity.ClickTechniqueButton(v);
		
	}

}
