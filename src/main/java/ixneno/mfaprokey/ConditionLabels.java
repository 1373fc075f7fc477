/*
 * Display names for the condition and choice indices the activity and FishingModel share. Each
 * array has one entry per index, in index order.
 */
package ixneno.mfaprokey;

public class ConditionLabels
{
	/** Species 0 to 27, lower case for use inside sentences. */
	public static final String[] speciesNames = { "largemouth bass", "smallmouth bass", "spotted bass",
			"rock bass", "hybrid striped bass", "white bass", "striped bass", "crappie", "bluegill",
			"yellow perch", "walleye", "sauger", "northern pike", "musky", "channel catfish",
			"blue catfish", "white catfish", "flathead catfish", "bullhead", "carp", "rainbow trout",
			"brown trout", "brook trout", "lake trout", "coho salmon", "chinook salmon", "steelhead",
			"other fish" };

	/** The same names with each word capitalized, for titles. */
	public static final String[] speciesTitles = new String[28];
	static
	{
		for (int i = 0; i < 28; i++)
		{
			String title = "";
			for (String word : speciesNames[i].split(" "))
				title += (title.length() > 0 ? " " : "") + Character.toUpperCase(word.charAt(0)) + word.substring(1);
			speciesTitles[i] = title;
		}
	}

	/** Plural forms that start a sentence ("Walleyes are currently ..."). */
	public static final String[] speciesPlurals = { "Largemouth bass", "Smallmouth bass", "Spotted bass",
			"Rock bass", "Hybrid striped bass", "White bass", "Striped bass", "Crappies", "Bluegills",
			"Yellow perch", "Walleyes", "Saugers", "Northern pike", "Muskies", "Channel catfish",
			"Blue catfish", "White catfish", "Flathead catfish", "Bullheads", "Carp", "Rainbow trout",
			"Brown trout", "Brook trout", "Lake trout", "Coho salmon", "Chinook salmon", "Steelhead",
			"Other fish" };

	public static final String[] structureNames = { "Open water", "Bay", "Point", "Shoreline", "Flat", "Hump",
			"Saddle", "Drop-off", "Hole", "Dam", "Wing dams", "Main channel", "Backwaters", "Pool" };

	public static final String[] coverNames = { "None", "Logs", "Stumps", "Bridge", "Riprap", "Emergent weeds",
			"Submergent weeds", "Crib", "Dock", "Trees", "Boulders", "Brush", "Slop" };

	/** Types 0 to 10 are baits, 11 and up lures (31 to 34 are flies). */
	public static final String[] lureNames = { "Worm", "Minnow", "Cut fish", "Grub", "Crayfish", "Stink bait",
			"Dough bait", "Cricket", "Eggs", "Corn", "Leech", "Spinnerbait", "Buzzbait", "Spinner",
			"Dressed spinner", "Weight-forward spinner", "Weedless spoon", "Spoon", "Jigging spoon",
			"Jigging minnow", "Weedless jig", "Jig", "Blade bait", "Plastic worm", "Tube", "Topwater plug",
			"Weedless frog", "Minnow plug", "Crankbait", "Lipless crankbait", "Jerkbait", "Dry fly", "Wet fly",
			"Nymph", "Streamer", "Hard swimbait", "Swimbait", "Creature bait" };

	/** Lure sizes in inches. */
	public static final String[] lureSizeNames = { "1/2", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };

	public static final String[] waterTypeNames = { "Pond", "Small lake", "Medium lake", "Large lake", "Stream",
			"Small river", "Large river" };

	public static final String[] waterLevelNames = { "Unknown", "Low", "Normal", "High" };

	public static final String[] waterLevelTrendNames = { "trend unknown", "stable", "rising", "falling" };

	public static final String[] waterClarityNames = { "Unknown", "Muddy (1 ft)", "Stained (5 ft)",
			"Clear (10 ft)", "Very clear" };

	public static final String[] waterColorNames = { "color unknown", "blue", "green", "red/brown" };

	/** FishingModel.currentType, for moving water. */
	public static final String[] currentNames = { "Slack water", "Slow current", "Moderate current",
			"Fast current", "Current breaks and eddies" };

	/** FishingModel.spawningStatus; 0 is none. */
	public static final String[] spawningNames = { "None", "Pre-spawn", "Spawning", "Post-spawn" };
}
