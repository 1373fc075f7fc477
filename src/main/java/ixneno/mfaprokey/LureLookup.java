/*
 * Finds the first stored TimeEntry whose keys and inclusive level range fit a query and copies its
 * three texts into public fields for the caller.
 */
package ixneno.mfaprokey;

import java.util.ArrayList;

public final class LureLookup {

	private ArrayList entries = new ArrayList();

	public String primaryText = "";
	public String secondaryText = "";
	public String detailsText = "";

	// ///////////////////////////////////////////////////////////// find entry
	// for specified keys and level
	public final boolean findEntry(int keyA, int keyC, int level) {
		boolean result = false;
		// Without a match only detailsText is cleared; primaryText and secondaryText keep the last
		// values found.
		detailsText = "";

		int maxEntries = entries.size();
		for (int i = 0; i < maxEntries; i++) {
			TimeEntry entry = (TimeEntry) entries.get(i);
			// keyA may equal the entry's keyA or keyB, and keyC may equal its keyC, keyD or keyE.
			boolean keyMatchAC = (entry.keyA == keyA || entry.keyB == keyA)
					&& (entry.keyC == keyC || entry.keyD == keyC || entry.keyE == keyC);
			if (keyMatchAC == true) {
				if (entry.minLevel <= level && entry.maxLevel >= level) {
					primaryText = entry.primaryText;
					detailsText = entry.detailsText;
					secondaryText = entry.secondaryText;
					result = true;
					break;
				}
			}
		}
		return result;
	}
}
