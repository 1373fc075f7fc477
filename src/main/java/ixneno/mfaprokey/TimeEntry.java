package ixneno.mfaprokey;

/** One entry of LureLookup: the keys and level range it matches and the texts it gives. */
final class TimeEntry {
	int keyA, keyB, keyC, keyD, keyE;
	int minLevel, maxLevel;
	String primaryText = "";
	String secondaryText = "";
	String detailsText = "";
}
