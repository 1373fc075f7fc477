package ixneno.mfaprokey;

import android.widget.CompoundButton;

final class SpeciesCheckListener implements CompoundButton.OnCheckedChangeListener {

	mfa	activity;
	
	SpeciesCheckListener(mfa activity) {
		this.activity = activity;
	}
	
	
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked)
	{

		// The view ID holds the group in the thousands and the index in the remainder
		final int ViewID = buttonView.getId();
		// For example, ID 2005 gives group 2 and index 5, so it sets includeSpecies[5].
		final int rem = ViewID % 1000;
		
		// IDs in unknown groups, or with indexes outside each array's bounds, are ignored.
		switch (ViewID / 1000) {		
		case 2:
			// Includes certain species
			if (rem >= 0 && rem < 28)
				activity.includeSpecies[rem] = isChecked;
			break;
		case 1:
			// Includes certain lure types
			if (rem >= 0 && rem < 38)
				activity.includeLures[rem] = isChecked;
			break;
		case 4:
			// Includes brand-name lures
			if (rem >= 0 && rem <= 0)
				activity.includeBrandedLures = isChecked;
			break;
		case 3:		
			// Includes certain techniques
			if (rem >= 0 && rem < 7)
				activity.includeTechniques[rem] = isChecked;
			break;
		}
		
	}

}
