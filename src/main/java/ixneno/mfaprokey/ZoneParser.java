package ixneno.mfaprokey;

// turns the upper-case place part of a station name into its display form
public final class ZoneParser {
	public String zoneName = "";

	// "SAINT PAUL ISLAND" gives "Saint Paul Island"; a letter after a space, '/', '.' or '-'
	// starts a word, one after an apostrophe does not ("SAINT MARY'S" gives "Saint Mary's")
	public ZoneParser(String name) {
		StringBuilder display = new StringBuilder();
		char previous = ' ';
		for (char c : name.trim().toCharArray()) {
			if (Character.isLetter(previous) || previous == '\'') display.append(Character.toLowerCase(c));
			else display.append(Character.toUpperCase(c));
			previous = c;
		}
		zoneName = display.toString();
	}
}
