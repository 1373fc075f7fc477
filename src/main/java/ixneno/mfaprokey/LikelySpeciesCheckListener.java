/*
 * Keeps the "only likely species" checkbox, the mfa activity's showOnlyLikely flag and the
 * "ShowOnlyLikelySpecies" entry in the private "MFAPrefs" preferences in step. The species buttons
 * are rebuilt after the preference is written.
 */
package ixneno.mfaprokey;

import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.CompoundButton;

final class LikelySpeciesCheckListener implements CheckBox.OnCheckedChangeListener {

	
	mfa	activity;
	
	LikelySpeciesCheckListener(mfa activity) {
		this.activity = activity;
	}

	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked)
	{

		// The checkbox is looked up by ID and its state is read from it, not taken from the
		// isChecked argument.
		CheckBox checkBox = (CheckBox)activity.findViewById(R.id.check_likely_species);
		activity.showOnlyLikely = checkBox.isChecked();
		SharedPreferences preferences = activity.getSharedPreferences("MFAPrefs", activity.MODE_PRIVATE);
	    SharedPreferences.Editor editor = preferences.edit();
	    editor.putBoolean("ShowOnlyLikelySpecies", activity.showOnlyLikely);
	    editor.commit();
	    activity.createSpeciesButtons();
		
	}


	
}
