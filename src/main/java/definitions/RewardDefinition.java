/*
 * Tracks progress-based achievements. Each instance keeps three things: a counter saved in game
 * state under its property name, a table of ascending thresholds with cash, diamond and XP
 * payouts, and the highest level reached. Every change to the counter or the level runs through
 * the private three-argument setCurrentValue. It stores the value, reloads the saved level, climbs
 * past each threshold now met while posting a Reward for each, and recomputes percentage progress.
 * The static side builds the catalogue once in createAll, serves key lookups and filtered lists,
 * and caches the sorted list until a stored value changes. Constructors read saved state through
 * GameActivity.dcm, so createAll can only run once that store is usable.
 */
package definitions;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.soldarix.ciabasis.R;

import common.F;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.Quests;
import gui.Reward;
import gui.Tutorial;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import managers.ResourceManager;

import objects.CargoFacility;
import objects.DestinationForPassengers;

public class RewardDefinition implements interfaces.RewardDefinition {

	/**
	 * Holds every definition built by createAll, tutorial rewards first, including ones that are
	 * finished or unavailable; all key lookups scan this list in order.
	 */
	protected static ArrayList<RewardDefinition> all = new ArrayList<RewardDefinition>();

	/**
	 * Cache handed out by getAllSorted; the same list object is returned each time, so callers see
	 * it cleared and refilled on the next rebuild.
	 */
	private static ArrayList<RewardDefinition> sorted = new ArrayList<RewardDefinition>();
	/**
	 * Starts true so the first getAllSorted builds the cache; setCurrentValue sets it whenever a
	 * stored value actually changes, and a rebuild clears it.
	 */
	private static boolean hasChanged = true;

	/**
	 * Builds the catalogue if needed, then returns a fresh list of the currently available
	 * definitions. A definition whose key was already taken earlier in all is dropped, so the
	 * first one with a given key wins; this key comparison is case-sensitive, unlike the one in
	 * get.
	 */
	public static ArrayList<RewardDefinition> getAll() {
		createAll();
		ArrayList<RewardDefinition> list = new ArrayList<RewardDefinition>();

		// just to make sure there are no duplicates
		ArrayList<String> keys = new ArrayList<String>();

		for (RewardDefinition reward : all) {

			if (reward.isAvailable() && !keys.contains(reward.getKey())) {
				list.add(reward);
				keys.add(reward.getKey());
			}
		}
		return list;
	}

	public static ArrayList<RewardDefinition> getAllSorted() {
		// The cache is rebuilt only when a value has changed or the cache is empty, and only if
		// all already has entries; because that size check runs before getAll, some earlier call
		// must have triggered createAll or this returns the empty cache.
		if ((hasChanged || sorted.size() == 0) && all.size() > 0) {
			ArrayList<RewardDefinition> list = RewardDefinition.getAll();

			hasChanged = false;
			sorted.clear();
			// Sorts the fresh copy and then refills sorted, so the cached list object itself stays
			// the same for callers holding it.
			Collections.sort(list, comparator);

			for (RewardDefinition reward : list) {
				sorted.add(reward);
			}
		}
		return sorted;
	}

	public static ArrayList<RewardDefinition> getAllSortedAndVisible() {
		// This local shadows the static all field and is the shared sorted cache, so it is only
		// read here, never modified.
		ArrayList<RewardDefinition> all = getAllSorted();
		ArrayList<RewardDefinition> visible = new ArrayList<RewardDefinition>();

		for (RewardDefinition rd : all) {
			// Visibility is checked again at call time, because the cached order may date from
			// before some entries changed availability.
			if (rd.isVisibleInRewardsListWindow()) {
				visible.add(rd);
			}
		}
		return visible;
	}

	/**
	 * Set by the first createAll call and never reset here, so the catalogue is built at most
	 * once.
	 */
	private static boolean created = false;

	/**
	 * Linear, case-insensitive scan that returns the first match even when it is finished or
	 * unavailable; an unknown key gives null, and so does a null key, since equalsIgnoreCase(null)
	 * is false.
	 */
	public static RewardDefinition get(String key) {
		createAll();
		for (int i = 0; i < all.size(); i++) {
			RewardDefinition def = all.get(i);

			if (def.getKey().equalsIgnoreCase(key)) {
				return def;
			}
		}
		return null;
	}

	/**
	 * Increments by key; an unknown key is ignored without error.
	 */
	public static void plusOne(String key) {
		RewardDefinition def = get(key);

		if (def != null) {
			def.plusOne();
		}
	}

	/**
	 * Goes through the public instance setter, which grants rewards and persists, so crossing a
	 * threshold through this call posts rewards.
	 */
	public static void setCurrentValue(String key, long value) {
		RewardDefinition def = get(key);

		if (def != null) {
			def.setCurrentValue(value);
		}
	}

	/**
	 * Orders by priority descending, then by progress descending, returning 0 only when both are
	 * equal. Example: two entries with priority 0 and progress 40 (r1) and 70 (r2) give 1, so the
	 * 70 entry sorts first.
	 */
	private static Comparator<RewardDefinition> comparator = new Comparator<RewardDefinition>() {
		@Override
		public int compare(RewardDefinition r1, RewardDefinition r2) {
			int result = -1;
			if (r1.getPriority() <= r2.getPriority()) {
				if (r1.getPriority() < r2.getPriority()) {
					result = 1;
				}
				else if (r1.getProgress() <= r2.getProgress()) {
					result = (r1.getProgress() < r2.getProgress()) ? 1 : 0;
				}
			}
			return result;
		}
	};

	/**
	 * Keys passed to get, plusOne and setCurrentValue; PASSENGER_FLIGHTS stands for the string
	 * "FLIGHTS", so callers must use the constant's value, not its name.
	 */
	public static final String MINUTES_PLAYED = "MINUTES_PLAYED";
	public static final String PASSENGER_FLIGHTS = "FLIGHTS";
	public static final String GUESTFLIGHTS = "GUESTFLIGHTS";
	public static final String CARGO_FLIGHTS = "CARGO_FLIGHTS";
	public static final String CASH_COLLECTED = "CASH_COLLECTED";
	public static final String FUEL_COLLECTED = "FUEL_COLLECTED";
	public static final String TOURISTPOINTS_COLLECTED = "TOURISTPOINTS_COLLECTED";
	public static final String HOUSES_BUILT = "HOUSES_BUILT";
	public static final String ACCOMODATIONS_BUILT = "ACCOMODATIONS_BUILT";
	public static final String ATTRACTIONS_BUILT = "ATTRACTIONS_BUILT";
	public static final String SHARE_ISLAND = "SHARE_ISLAND";
	public static final String SEND_PLANE_TO_FRIEND = "SEND_PLANE_TO_FRIEND";
	public static final String RECEIVE_PLANE_FROM_FRIEND = "RECEIVE_PLANE_FROM_FRIEND";
	public static final String SPEEDUP = "SPEEDUP";
	public static final String PASSENGERS_COLLECTED = "PASSENGERS_COLLECTED";
	public static final String EXPANSIONS = "EXPANSIONS";
	public static final String TRAFFIC_TOWER_UPGRADES = "TRAFFIC_TOWER_UPGRADES";
	public static final String TERIMINAL_UPGRADES = "TERIMINAL_UPGRADES";

	private String key;
	/**
	 * String or plurals resource used by getName; usePlurals decides which resource lookup is
	 * used.
	 */
	private int stringResId;
	private boolean usePlurals = false;
	/**
	 * Raw counter as last stored; readers use getCurrentValue, which caps it at the next
	 * threshold.
	 */
	private long value = 0;
	/**
	 * Highest level whose threshold the value has reached; setCurrentValue reloads it from the
	 * saved "<dbProperty>.level" entry, so the saved entry decides where each climb starts.
	 */
	private int level = 0;
	/**
	 * Percent of the way from the previous threshold to the next one, recomputed by
	 * setCurrentValue; it stays 0 for definitions without a dbProperty.
	 */
	private int progress;

	/**
	 * Game-state property that holds the counter; when it is null, setCurrentValue does nothing,
	 * so value and level stay 0.
	 */
	private String dbProperty;

	/**
	 * Whether the current level has been shown; persisted per level and reset to false whenever a
	 * new level is reached.
	 */
	private boolean isShown = false;

	/**
	 * Rows of {threshold, cash, diamonds, xp}; row n belongs to level n, and row 0 is a padding
	 * row of zeros.
	 */
	private long[][] definition;

	/**
	 * Boxed so that null can mean no drawable was given; the fileName constructor leaves it null.
	 */
	private Integer resourceId;

	/**
	 * Asset name under images/rewards/ and images/rewards/small/; when set, it takes precedence
	 * over resourceId in both bitmap getters.
	 */
	private String fileName = null;

	/**
	 * Builds the padded table and restores saved state; both public constructors run this first
	 * and only then set their image source.
	 */
	private RewardDefinition(String key, int stringResId, boolean usePlurals, String dbProperty, long[][] definition) {
		this.key = key;
		this.stringResId = stringResId;
		this.usePlurals = usePlurals;
		this.dbProperty = dbProperty;
		// index 0 is an empty entry, so level n maps to definition[n]
		long[][] d = new long[definition.length + 1][];
		// The padding row has threshold 0, so level 0 needs nothing, and the previous value seen
		// at level 1 is 0.
		d[0] = new long[] { 0, 0, 0, 0, 0 };
		for (int i = 0; i < definition.length; i++) {
			// Rows are stored by reference, not copied.
			d[i + 1] = definition[i];
		}
		this.definition = d;

		if (dbProperty != null) {
			// Restores the saved counter with addReward and updateValueInDb both false, so loading
			// replays no rewards and writes nothing back; the saved level is still reloaded and
			// progress recomputed, with 0 as the fallback passed to F.toInt.
			setCurrentValue(F.toInt(GameActivity.dcm.getGameStateProperty(dbProperty, null), 0), false, false);
		}

		// Read only after the value is restored, because the property name embeds the current
		// level; at level 3 of HOUSES_BUILT it reads "HOUSES_BUILT_level_3_isShown".
		this.isShown = F.toInt(GameActivity.dcm.getGameStateProperty(key + "_level_" + getCurrentLevel() + "_isShown", null), 0) == 1;
	}

	public RewardDefinition(String key, int stringResId, boolean usePlurals, String dbProperty, int resourceId, long[][] definition) {
		this(key, stringResId, usePlurals, dbProperty, definition);
		this.resourceId = resourceId;
	}

	public RewardDefinition(String key, int stringResId, boolean usePlurals, String dbProperty, String fileName, long[][] definition) {
		this(key, stringResId, usePlurals, dbProperty, definition);
		this.fileName = fileName;
	}

	@Override
	public boolean isShown() {
		return isShown;
	}

	@Override
	public void setShown(boolean isShown) {
		// Only true has an effect: it records the flag under the current level's property and
		// clears Quests; passing false leaves the flag as it was.
		if (isShown) {
			this.isShown = true;
			GameActivity.dcm.setGameStateProperty(key + "_level_" + getCurrentLevel() + "_isShown", 1);
			Quests.clear();
		}
	}

	@Override
	public void onHide() {

	}

	/**
	 * Definitions that must be finished before this one counts as available; null means there are
	 * none.
	 */
	private ArrayList<RewardDefinition> finishThisFirst;

	/**
	 * Replaces any earlier list rather than appending to it; null arguments are kept in the list
	 * but skipped by dependanciesFinished.
	 */
	public void setRewardToFinishFirst(RewardDefinition... rd) {
		finishThisFirst = new ArrayList<RewardDefinition>();
		for (RewardDefinition reward : rd) {
			finishThisFirst.add(reward);
		}
	}

	public boolean isVisibleInRewardsListWindow() {
		return isAvailable();
	}

	/**
	 * Always 0 in this class, so the comparator orders these definitions by progress alone.
	 */
	public int getPriority() {
		return 0;
	}

	/**
	 * Blocks while any listed definition is still available or not yet finished; with no list set,
	 * there is nothing to wait for.
	 */
	public boolean dependanciesFinished() {
		if (finishThisFirst != null) {
			for (RewardDefinition rd : finishThisFirst) {
				if (rd != null && (rd.isAvailable() || !rd.isFinished())) {
					return false;
				}
			}
			return true;
		}
		return true;
	}

	public boolean isFinished() {
		// Because getCurrentValue is capped at the next threshold, this holds exactly when the
		// stored value reaches that threshold; at the top level the next threshold is the final
		// one, so a maxed definition counts as finished.
		return (getCurrentValue() >= getNextValue());
	}

	public boolean isAvailable() {
		// Requires the value to be below the final threshold, all dependencies done, and the
		// current target not yet met. Example: HOUSES_BUILT at level 0 with value 1 gives 1 < 30
		// and a next threshold of 2 not yet reached, so it is available once its dependency is
		// done.
		return getCurrentValue() < definition[definition.length - 1][0] && dependanciesFinished() && !isFinished();
	}

	public void checkValue() {
		// Re-reads the stored counter and runs it through the rewarding setter, so thresholds
		// crossed by writes made elsewhere to the same property are rewarded now; the unchanged
		// value is also written back.
		if (dbProperty != null) {
			setCurrentValue(F.toInt(GameActivity.dcm.getGameStateProperty(dbProperty, null), 0));
		}
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public String getName() {
		// Built from the next threshold, so the name describes the goal still to reach, not the
		// count so far.
		return getName(getNextValue());
	}

	protected String getName(long value) {
		long v = value;
		// Minutes are shown as whole hours; v / 60 is long division, so 90 minutes is already 1
		// before Math.round sees it.
		if (key.equals(MINUTES_PLAYED)) {
			v = Math.round(v / 60);
		}
		// The plural quantity is v for 0 or 1 and 2 for anything larger, while v itself is the
		// format argument; the plain string receives v cast to int.
		return (usePlurals) ? GameActivity.instance.getResources().getQuantityString(stringResId, (v <= 1) ? (int) v : 2, v) : GameActivity.instance
				.getResources().getString(stringResId, (int) v);
	}

	@Override
	public String getButtonText() {
		return null;
	}

	@Override
	public View.OnClickListener getButtonListener() {
		return null;
	}

	@Override
	public long getCurrentValue() {
		// The raw value can run past the current target, but displays and progress never show more
		// than the next threshold.
		return Math.min(value, getNextValue());
	}

	public long getNextValue() {
		// At the top level getNextLevel stays at the maximum, so this returns the final threshold
		// instead of indexing past the table.
		return getValue(getNextLevel());
	}

	public long getPreviousValue() {
		return getValue(getPreviousLevel());
	}

	public long getValue(int level) {
		return definition[level][0];
	}

	public int getCurrentLevel() {
		return level;
	}

	public int getPreviousLevel() {
		// Clamped to the range 0 to max, so at level 0 the previous value comes from the padding
		// row and is 0.
		return Math.min(definition.length - 1, Math.max(0, level - 1));
	}

	public int getNextLevel() {
		// Capped at the maximum, which keeps getNextValue and the reward getters inside the table
		// at the top level.
		return Math.min(getMaxLevel(), getCurrentLevel() + 1);
	}

	@Override
	public long getNextLevelCash() {
		return getCashReward(getNextLevel());
	}

	@Override
	public long getNextLevelGold() {
		return 0;
	}

	@Override
	public long getNextLevelDiamonds() {
		return getDiamondReward(getNextLevel());
	}

	@Override
	public long getNextLevelXP() {
		return getXpReward(getNextLevel());
	}

	public long getCashReward(int level) {
		return definition[level][1];
	}

	public long getDiamondReward(int level) {
		return definition[level][2];
	}

	public long getXpReward(int level) {
		return definition[level][3];
	}

	/**
	 * Reads the same threshold column as getValue; the level climb in setCurrentValue uses it.
	 */
	public long getValueNeededForNextReward(int level) {
		return definition[level][0];
	}

	/**
	 * Highest level index; thanks to the padding row it equals the number of rows passed to the
	 * constructor.
	 */
	public int getMaxLevel() {
		return definition.length - 1;
	}

	/**
	 * Increments from the capped value: once the final threshold T is reached, value becomes T+1
	 * and stays there on later calls, because getCurrentValue keeps returning T.
	 */
	public void plusOne() {
		setCurrentValue(getCurrentValue() + 1);
	}

	@Override
	public String getProgressAsString() {
		long current = getCurrentValue();
		long next = getNextValue();
		// Both sides are turned into whole hours, so 125 of 180 minutes prints "2/3".
		if (key.equals(MINUTES_PLAYED)) {
			current = Math.round(current / 60);
			next = Math.round(next / 60);
		}

		// Values above 1000 go through F.numberFormat; smaller ones print as plain digits.
		return String.format("%s/%s", (current > 1000) ? F.numberFormat(current, false) : String.valueOf(current),
				(next > 1000) ? F.numberFormat(next, false) : String.valueOf(next));
	}

	/**
	 * current/next is integer division on capped values, so it is 0 or 1. The result is therefore 0
	 * or 5.
	 */
	public int getCompareProgressRelative() {
		long current = getCurrentValue();
		long next = getNextValue();

		return (int) ((current != 0 && next != 0) ? (current / next) : 0) * 5;
	}

	public int getCompareProgressAbsolute() {
		long current = getCurrentValue();
		long next = getNextValue();

		// Amount still needed for the next threshold: 3 of 5 gives 2, and the result is 0 once the
		// target is met or the top level is reached.
		return (int) (next - current);
	}

	@Override
	public int getProgressRelative(long max) {
		long current = getCurrentValue();
		long next = getNextValue();

		// Scales progress to the range 0 to max, multiplying before dividing: current 3, next 5
		// and max 100 give 60. The zero checks avoid dividing by a zero threshold.
		return (int) ((current != 0 && next != 0) ? (current * max / next) : 0);
	}

	public void setCurrentValue(long value) {
		// The public path always grants rewards for crossed thresholds and persists the value.
		setCurrentValue(value, true);
	}

	private void setCurrentValue(long value, boolean addReward) {
		setCurrentValue(value, addReward, true);
	}

	private void setCurrentValue(long value, boolean addReward, boolean updateValueInDb) {
		// Without a backing property nothing is stored, leveled or recomputed.
		if (dbProperty != null) {
			// Only a real change marks the sorted cache as stale.
			hasChanged |= this.value != value;

			this.value = value;

			if (updateValueInDb) {
				GameActivity.dcm.setGameStateProperty(dbProperty, value);
			}

			// The climb starts from the saved level, not from the in-memory field.
			level = F.toInt(GameActivity.dcm.getGameStateProperty(dbProperty + ".level"), 0);
			int prevLevel = level;
			// The loop does not stop at the first threshold met, so one call can climb several
			// levels and post one Reward per level. Example: HOUSES_BUILT with saved level 0 and
			// value 4 meets levels 1 (2) and 2 (3) but not 3 (5), so two rewards post and level
			// ends at 2.
			for (int l = level + 1, maxLevel = getMaxLevel(); l <= maxLevel; l++) {
				if (value >= getValueNeededForNextReward(l)) {
					if (addReward) {
						// At this point level is still l - 1, so getName() builds the name from
						// the threshold of level l, and each posted reward is named for its own
						// target.
						Reward.add(this, getName(), getBitmap(), l, getCashReward(l), 0, getDiamondReward(l), getXpReward(l), Tutorial.isFinished());
					}
					level = l;
					// Each newly reached level starts unshown, so setShown has to be called again
					// for it.
					isShown = false;
				}
			}
			// The saved level is written only when it moved.
			if (prevLevel != level) {
				GameActivity.dcm.setGameStateProperty(dbProperty + ".level", level);
			}

			int prev = (int) getPreviousValue();
			int curr = (int) getCurrentValue();
			int next = (int) getNextValue();

			// Continuing the example: previous value 2, current 4 and next 5 give (4 - 2) * 100 /
			// (5 - 2) = 66. At level 0 with value 0 the first formula gives 0, and at the top
			// level current equals next, which gives 100.
			if (prev == curr) {
				progress = (curr * 100) / next;
			}
			else {
				progress = ((curr - prev) * 100) / (next - prev);
			}
		}

	}

	/**
	 * Final threshold; isAvailable compares against the same entry.
	 */
	private long getMaxValue() {
		return definition[definition.length - 1][0];
	}

	public void skip() {
		// Jumps straight to the final threshold without rewards, so every level is climbed
		// silently and saved, and the definition becomes finished and unavailable; the value is
		// still written to game state.
		setCurrentValue(getMaxValue(), false);
	}

	protected int getProgress() {
		return progress;
	}

	@Override
	public Bitmap getBitmap() {
		// File assets win over resourceId, and the bundled reward drawable is the fallback; the
		// BitmapFactory paths decode a new bitmap on every call.
		if (fileName != null) {
			String location = "images/rewards/" + fileName;
			return ResourceManager.getBitmap(location, 124, 124);
		}
		if (resourceId != null) {
			return BitmapFactory.decodeResource(Game.instance.getResources(), resourceId);
		}
		return BitmapFactory.decodeResource(Game.instance.getResources(), R.drawable.reward);
	}

	public Bitmap getSmallBitmap() {
		if (fileName != null) {
			String location = "images/rewards/small/" + fileName;
			// Loads the small asset at 75x75; without a file name, the same drawable as in
			// getBitmap is decoded.
			return ResourceManager.getBitmap(location, 75, 75);
		}
		if (resourceId != null) {
			return BitmapFactory.decodeResource(Game.instance.getResources(), resourceId);
		}
		return BitmapFactory.decodeResource(Game.instance.getResources(), R.drawable.reward);
	}

	public static void createAll() {
		if (!created) {
			// The flag is set before anything is built, so a nested call made during construction
			// returns at once instead of building twice.
			created = true;

			// Tutorial rewards go into all ahead of everything else, so get and getAll meet them
			// first.
			ArrayList<RewardDefinition> tutorialRewards = TutorialReward.getAll();
			if (tutorialRewards != null) {
				for (RewardDefinition reward : tutorialRewards) {
					RewardDefinition.all.add(reward);
				}
			}
			// Fetched before the other definitions are built, so it can become their shared
			// dependency at the end.
			TutorialReward tutorial = TutorialReward.getTutorialCompletionReward();
			// At player level 10 or higher, skip is called on each tutorial reward.
			if (GameState.getLevel() >= 10) {
				for (RewardDefinition reward : tutorialRewards) {
					reward.skip();
				}
			}

			// Each table row below reads {threshold, cash, diamonds, xp}, with thresholds
			// ascending; the first row becomes level 1.
			ArrayList<RewardDefinition> rewards = new ArrayList<RewardDefinition>();

			// REWARD FOR BUILDING HOUSES
			rewards.add(new RewardDefinition(HOUSES_BUILT, R.plurals.reward_build_houses, true, "valueHousesBuilt", "reward_houses.png", new long[][] {
					{ 2, 0, 10, 200 }, { 3, 0, 10, 200 }, { 5, 0, 10, 200 }, { 8, 0, 10, 200 }, { 10, 0, 20, 200 }, { 12, 0, 20, 500 },
					{ 15, 0, 20, 500 }, { 18, 0, 20, 500 }, { 20, 0, 20, 500 }, { 25, 0, 40, 500 }, { 30, 0, 40, 500 } }));

			// REWARD FOR BUILDING ACCOMODATIONS
			rewards.add(new RewardDefinition(ACCOMODATIONS_BUILT, R.plurals.reward_build_accomodations, true, "valueAccomodationsBuilt",
					"reward_accomodations.png", new long[][] { { 2, 0, 10, 200 }, { 3, 0, 10, 200 }, { 5, 0, 10, 200 }, { 8, 0, 10, 200 },
							{ 10, 0, 20, 200 }, { 12, 0, 20, 500 }, { 15, 0, 20, 500 }, { 18, 0, 20, 500 }, { 20, 0, 10, 500 }, { 25, 0, 40, 500 },
							{ 30, 0, 40, 500 } }));

			// REWARD FOR BUILDING ATTRACTIONS
			rewards.add(new RewardDefinition(ATTRACTIONS_BUILT, R.plurals.reward_build_attractions, true, "valueAttractionsBuilt", "reward_attractions.png",
					new long[][] { { 2, 0, 10, 200 }, { 3, 0, 10, 200 }, { 5, 0, 10, 200 }, { 8, 0, 10, 200 }, { 10, 0, 20, 200 }, { 12, 0, 20, 500 },
							{ 15, 0, 20, 500 }, { 18, 0, 20, 500 }, { 20, 0, 20, 500 }, { 25, 0, 40, 500 }, { 30, 0, 40, 500 } }));

			// REWARD FOR RECEIVING PLANES
			rewards.add(new RewardDefinition(GUESTFLIGHTS, R.plurals.reward_receive_flights, true, "valueGuestFlights", "reward_flights_incoming.png",
					new long[][] { { 5, 0, 10, 0, }, { 10, 0, 10, 0, }, { 20, 0, 10, 0, }, { 30, 0, 10, 0, }, { 40, 0, 10, 0, }, { 50, 0, 10, 0, },
							{ 60, 0, 10, 0, }, { 70, 0, 10, 0, }, { 80, 0, 10, 0, }, { 90, 0, 10, 0, }, { 100, 0, 10, 0, }, { 120, 0, 10, 0 },
							{ 140, 0, 10, 0 }, { 160, 0, 10, 0 }, { 180, 0, 10, 0 }, { 200, 0, 10, 0 }, { 250, 0, 10, 0 }, { 300, 0, 10, 0 },
							{ 350, 0, 10, 0 }, { 400, 0, 10, 0 }, { 450, 0, 10, 0 }, { 500, 0, 10, 0 }, { 550, 0, 10, 0 }, { 600, 0, 10, 0 },
							{ 650, 0, 10, 0 }, { 700, 0, 10, 0 }, { 750, 0, 10, 0 }, { 800, 0, 10, 0 }, { 850, 0, 10, 0 }, { 900, 0, 10, 0 },
							{ 950, 0, 10, 0 }, { 1000, 0, 20, 0 }, { 1100, 0, 20, 0 }, { 1200, 0, 20, 0 }, { 1300, 0, 20, 0 }, { 1400, 0, 20, 0 },
							{ 1500, 0, 20, 0 }, { 1600, 0, 20, 0 }, { 1700, 0, 20, 0 }, { 1800, 0, 20, 0 }, { 1900, 0, 20, 0 }, { 2000, 0, 20, 0 },
							{ 2100, 0, 20, 0 }, { 2200, 0, 20, 0 }, { 2300, 0, 20, 0 }, { 2400, 0, 20, 0 }, { 2500, 0, 20, 0 }, { 2600, 0, 20, 0 },
							{ 2700, 0, 20, 0 }, { 2800, 0, 20, 0 }, { 2900, 0, 20, 0 }, { 3000, 0, 20, 0 }, { 3100, 0, 20, 0 }, { 3200, 0, 20, 0 },
							{ 3300, 0, 20, 0 }, { 3400, 0, 20, 0 }, { 3500, 0, 20, 0 }, { 3600, 0, 20, 0 }, { 3700, 0, 20, 0 }, { 3800, 0, 20, 0 },
							{ 3900, 0, 20, 0 }, { 4000, 0, 20, 0 } }));

			// REWARD FOR COMPLETING PASSENGER FLIGHTS
			rewards.add(new RewardDefinition(PASSENGER_FLIGHTS, R.plurals.reward_complete_flights, true, "valueFlights", "reward_complete_flights.png",
					new long[][] { { 1, 10000, 10, 0, }, { 2, 10000, 10, 0, }, { 3, 10000, 10, 0, }, { 5, 20000, 10, 0, }, { 8, 20000, 10, 0, }, { 10, 20000, 10, 0, },
							{ 12, 20000, 10, 0, }, { 15, 30000, 10, 0, }, { 18, 30000, 10, 0, }, { 20, 30000, 10, 0, }, { 30, 30000, 10, 0, }, { 40, 40000, 10, 0 },
							{ 50, 40000, 10, 0 }, { 60, 40000, 10, 0 }, { 70, 40000, 10, 0 }, { 80, 40000, 10, 0 }, { 90, 40000, 10, 0 }, { 100, 40000, 10, 0 },
							{ 120, 50000, 10, 0 }, { 140, 50000, 10, 0 }, { 160, 50000, 10, 0 }, { 180, 50000, 10, 0 }, { 200, 50000, 10, 0 }, { 300, 50000, 10, 0 },
							{ 400, 50000, 10, 0 }, { 500, 50000, 10, 0 }, { 600, 50000, 10, 0 }, { 700, 50000, 10, 0 }, { 800, 50000, 10, 0 }, { 900, 50000, 10, 0 },
							{ 950, 50000, 10, 0 }, { 1000, 50000, 20, 0 }, { 1100, 50000, 20, 0 }, { 1200, 50000, 20, 0 }, { 1300, 50000, 20, 0 }, { 1400, 50000, 20, 0 },
							{ 1500, 50000, 20, 0 }, { 1600, 50000, 20, 0 }, { 1700, 50000, 20, 0 }, { 1800, 50000, 20, 0 }, { 1900, 50000, 20, 0 }, { 2000, 50000, 20, 0 },
							{ 2100, 50000, 20, 0 }, { 2200, 50000, 20, 0 }, { 2300, 50000, 20, 0 }, { 2400, 50000, 20, 0 }, { 2500, 50000, 20, 0 }, { 2600, 50000, 20, 0 },
							{ 2700, 50000, 20, 0 }, { 2800, 50000, 20, 0 }, { 2900, 50000, 20, 0 }, { 3000, 50000, 20, 0 }, { 3100, 50000, 20, 0 }, { 3200, 50000, 20, 0 },
							{ 3300, 50000, 20, 0 }, { 3400, 50000, 20, 0 }, { 3500, 50000, 20, 0 }, { 3600, 50000, 20, 0 }, { 3700, 50000, 20, 0 }, { 3800, 50000, 20, 0 },
							{ 3900, 50000, 20, 0 }, { 4000, 50000, 20, 0 } }));

			// REWARD FOR COMPLETING CARGO FLIGHTS
			rewards.add(new RewardDefinition(CARGO_FLIGHTS, R.plurals.reward_complete_cargo_flights, true, "valueCargoFlights", "reward_complete_cargo_flights.png",
					new long[][] { { 1, 10000, 10, 0, }, { 2, 10000, 10, 0, }, { 3, 10000, 10, 0, }, { 5, 20000, 10, 0, }, { 8, 20000, 10, 0, }, { 10, 20000, 10, 0, },
							{ 12, 20000, 10, 0, }, { 15, 30000, 10, 0, }, { 18, 30000, 10, 0, }, { 20, 30000, 10, 0, }, { 30, 30000, 10, 0, }, { 40, 40000, 10, 0 },
							{ 50, 40000, 10, 0 }, { 60, 40000, 10, 0 }, { 70, 40000, 10, 0 }, { 80, 40000, 10, 0 }, { 90, 40000, 10, 0 }, { 100, 40000, 10, 0 },
							{ 120, 50000, 10, 0 }, { 140, 50000, 10, 0 }, { 160, 50000, 10, 0 }, { 180, 50000, 10, 0 }, { 200, 50000, 10, 0 }, { 300, 50000, 10, 0 },
							{ 400, 50000, 10, 0 }, { 500, 50000, 10, 0 }, { 600, 50000, 10, 0 }, { 700, 50000, 10, 0 }, { 800, 50000, 10, 0 }, { 900, 50000, 10, 0 },
							{ 950, 50000, 10, 0 }, { 1000, 50000, 20, 0 }, { 1100, 50000, 20, 0 }, { 1200, 50000, 20, 0 }, { 1300, 50000, 20, 0 }, { 1400, 50000, 20, 0 },
							{ 1500, 50000, 20, 0 }, { 1600, 50000, 20, 0 }, { 1700, 50000, 20, 0 }, { 1800, 50000, 20, 0 }, { 1900, 50000, 20, 0 }, { 2000, 50000, 20, 0 } }) {
				// This anonymous subclass makes availability depend only on
				// CargoFacility.isUnlocked(), so the final-threshold cap, finished check and
				// dependency check of the base method do not apply to it in getAll or the visible
				// list.
				@Override
				public boolean isAvailable() {
					return CargoFacility.isUnlocked();
				}
			});

			// REWARD FOR UPGRADING TRAFFIC TOWER
			rewards.add(new RewardDefinition(TRAFFIC_TOWER_UPGRADES, R.string.reward_upgrade_traffic_tower, false, "valueTrafficTowerUpgrades",
					"reward_upgrade_tower.png", new long[][] { { 1, 0, 20, 500 }, { 2, 0, 20, 1000 }, { 3, 0, 20, 2000 }, { 4, 0, 20, 3000 } }));

			// REWARD FOR UPGRADING TERMINAL
			rewards.add(new RewardDefinition(TERIMINAL_UPGRADES, R.string.reward_upgrade_terminal, false, "valueTerminalUpgrades",
					"reward_upgrade_terminal.png", new long[][] { { 1, 0, 20, 500 }, { 2, 0, 20, 1000 }, { 3, 0, 20, 2000 }, { 4, 0, 20, 3000 },
							{ 5, 0, 20, 3000 }, { 6, 0, 20, 3000 } }));

			// REWARD FOR COLLECTING PASSENGERS
			rewards.add(new RewardDefinition(PASSENGERS_COLLECTED, R.plurals.reward_collect_passengers, true, "valuePassengersCollected",
					"reward_collect_passengers.png", new long[][] { { 10, 0, 10, 0 }, { 20, 0, 10, 0 }, { 30, 0, 10, 0 }, { 40, 0, 10, 0 }, { 50, 0, 10, 0 },
							{ 60, 0, 10, 0 }, { 70, 0, 10, 0 }, { 80, 0, 10, 0 }, { 90, 0, 10, 0 }, { 100, 0, 10, 0 }, { 120, 0, 10, 0 }, { 140, 0, 10, 0 },
							{ 160, 0, 10, 0 }, { 180, 0, 10, 0 }, { 200, 0, 10, 0 }, { 250, 0, 10, 0 }, { 300, 0, 10, 0 }, { 350, 0, 10, 0 }, { 400, 0, 10, 0 },
							{ 450, 0, 10, 0 }, { 500, 0, 10, 0 }, { 600, 0, 10, 0 }, { 700, 0, 10, 0 }, { 800, 0, 10, 0 }, { 900, 0, 10, 0 }, { 1000, 0, 20, 0 },
							{ 1200, 0, 20, 0 }, { 1400, 0, 20, 0 }, { 1600, 0, 20, 0 }, { 1800, 0, 20, 0 }, { 2000, 0, 20, 0 }, { 2500, 0, 20, 0 },
							{ 3000, 0, 20, 0 }, { 3500, 0, 20, 0 }, { 4000, 0, 20, 0 }, { 4500, 0, 20, 0 }, { 5000, 0, 20, 0 }, { 5500, 0, 20, 0 },
							{ 6000, 0, 20, 0 }, { 6500, 0, 20, 0 }, { 7000, 0, 20, 0 }, { 7500, 0, 20, 0 }, { 8000, 0, 20, 0 }, { 8500, 0, 20, 0 },
							{ 9000, 0, 20, 0 }, { 9500, 0, 20, 0 }, { 10000, 0, 20, 0 }, { 10500, 0, 20, 0 }, { 11000, 0, 20, 0 }, { 11500, 0, 20, 0 },
							{ 12000, 0, 20, 0 }, { 12500, 0, 20, 0 }, { 12750, 0, 20, 0 }, { 13000, 0, 20, 0 }, { 13250, 0, 20, 0 }, { 13500, 0, 20, 0 },
							{ 13750, 0, 20, 0 }, { 14000, 0, 20, 0 }, { 14250, 0, 20, 0 }, { 14500, 0, 20, 0 }, { 14750, 0, 20, 0 }, { 15000, 0, 20, 0 },
							{ 15250, 0, 20, 0 }, { 15500, 0, 20, 0 }, { 15750, 0, 20, 0 } }));

			// REWARD FOR COLLECTING CASH
			rewards.add(new RewardDefinition(CASH_COLLECTED, R.plurals.reward_collect_cash, true, "valueCashCollected", "reward_collect_cash.png",
					new long[][] { { 10, 0, 10, 0 }, { 20, 0, 10, 0 }, { 30, 0, 10, 0 }, { 40, 0, 10, 0 }, { 50, 0, 10, 0 }, { 60, 0, 10, 0 }, { 70, 0, 10, 0 },
							{ 80, 0, 10, 0 }, { 90, 0, 10, 0 }, { 100, 0, 10, 0 }, { 120, 0, 10, 0 }, { 140, 0, 10, 0 }, { 160, 0, 10, 0 }, { 180, 0, 10, 0 },
							{ 200, 0, 10, 0 }, { 250, 0, 10, 0 }, { 300, 0, 10, 0 }, { 350, 0, 10, 0 }, { 400, 0, 10, 0 }, { 450, 0, 10, 0 }, { 500, 0, 10, 0 },
							{ 600, 0, 10, 0 }, { 700, 0, 10, 0 }, { 800, 0, 10, 0 }, { 900, 0, 10, 0 }, { 1000, 0, 20, 0 }, { 1200, 0, 20, 0 }, { 1400, 0, 20, 0 },
							{ 1600, 0, 20, 0 }, { 1800, 0, 20, 0 }, { 2000, 0, 20, 0 }, { 2500, 0, 20, 0 }, { 3000, 0, 20, 0 }, { 3500, 0, 20, 0 }, { 4000, 0, 20, 0 },
							{ 4500, 0, 20, 0 }, { 5000, 0, 20, 0 }, { 5500, 0, 20, 0 }, { 6000, 0, 20, 0 }, { 6500, 0, 20, 0 }, { 7000, 0, 20, 0 }, { 7500, 0, 20, 0 },
							{ 8000, 0, 20, 0 }, { 8500, 0, 20, 0 }, { 9000, 0, 20, 0 }, { 9500, 0, 20, 0 }, { 10000, 0, 20, 0 }, { 10500, 0, 20, 0 },
							{ 11000, 0, 20, 0 }, { 11500, 0, 20, 0 }, { 12000, 0, 20, 0 }, { 12500, 0, 20, 0 }, { 12750, 0, 20, 0 }, { 13000, 0, 20, 0 },
							{ 13250, 0, 20, 0 }, { 13500, 0, 20, 0 }, { 13750, 0, 20, 0 }, { 14000, 0, 20, 0 }, { 14250, 0, 20, 0 }, { 14500, 0, 20, 0 },
							{ 14750, 0, 20, 0 }, { 15000, 0, 20, 0 }, { 15250, 0, 20, 0 }, { 15500, 0, 20, 0 }, { 15750, 0, 20, 0 } }));

			// REWARD FOR COLLECTING FUEL
			rewards.add(new RewardDefinition(FUEL_COLLECTED, R.plurals.reward_collect_fuel, true, "valueFuelCollected", "reward_collect_fuel.png", new long[][] {
					{ 10, 0, 10, 0 }, { 20, 0, 10, 0 }, { 30, 0, 10, 0 }, { 40, 0, 10, 0 }, { 50, 0, 10, 0 }, { 60, 0, 10, 0 }, { 70, 0, 10, 0 },
					{ 80, 0, 10, 0 }, { 90, 0, 10, 0 }, { 100, 0, 10, 0 }, { 120, 0, 10, 0 }, { 140, 0, 10, 0 }, { 160, 0, 10, 0 }, { 180, 0, 10, 0 },
					{ 200, 0, 10, 0 }, { 250, 0, 10, 0 }, { 300, 0, 10, 0 }, { 350, 0, 10, 0 }, { 400, 0, 10, 0 }, { 450, 0, 10, 0 }, { 500, 0, 10, 0 },
					{ 600, 0, 10, 0 }, { 700, 0, 10, 0 }, { 800, 0, 10, 0 }, { 900, 0, 10, 0 }, { 1000, 0, 20, 0 }, { 1200, 0, 20, 0 }, { 1400, 0, 20, 0 },
					{ 1600, 0, 20, 0 }, { 1800, 0, 20, 0 }, { 2000, 0, 20, 0 }, { 2500, 0, 20, 0 }, { 3000, 0, 20, 0 }, { 3500, 0, 20, 0 }, { 4000, 0, 20, 0 },
					{ 4500, 0, 20, 0 }, { 5000, 0, 20, 0 }, { 5500, 0, 20, 0 }, { 6000, 0, 20, 0 }, { 6500, 0, 20, 0 }, { 7000, 0, 20, 0 }, { 7500, 0, 20, 0 },
					{ 8000, 0, 20, 0 }, { 8500, 0, 20, 0 }, { 9000, 0, 20, 0 }, { 9500, 0, 20, 0 }, { 10000, 0, 20, 0 }, { 10500, 0, 20, 0 }, { 11000, 0, 20, 0 },
					{ 11500, 0, 20, 0 }, { 12000, 0, 20, 0 }, { 12500, 0, 20, 0 }, { 12750, 0, 20, 0 }, { 13000, 0, 20, 0 }, { 13250, 0, 20, 0 },
					{ 13500, 0, 20, 0 }, { 13750, 0, 20, 0 }, { 14000, 0, 20, 0 }, { 14250, 0, 20, 0 }, { 14500, 0, 20, 0 }, { 14750, 0, 20, 0 },
					{ 15000, 0, 20, 0 }, { 15250, 0, 20, 0 }, { 15500, 0, 20, 0 }, { 15750, 0, 20, 0 } }));

			// REWARD FOR COLLECTING TOURISTS
			rewards.add(new RewardDefinition(TOURISTPOINTS_COLLECTED, R.plurals.reward_collect_tourist_points, true, "valueTouristPointsCollected",
					"reward_collect_tourists.png", new long[][] { { 10, 0, 10, 0 }, { 20, 0, 10, 0 }, { 30, 0, 10, 0 }, { 40, 0, 10, 0 }, { 50, 0, 10, 0 },
							{ 60, 0, 10, 0 }, { 70, 0, 10, 0 }, { 80, 0, 10, 0 }, { 90, 0, 10, 0 }, { 100, 0, 10, 0 }, { 120, 0, 10, 0 }, { 140, 0, 10, 0 },
							{ 160, 0, 10, 0 }, { 180, 0, 10, 0 }, { 200, 0, 10, 0 }, { 250, 0, 10, 0 }, { 300, 0, 10, 0 }, { 350, 0, 10, 0 }, { 400, 0, 10, 0 },
							{ 450, 0, 10, 0 }, { 500, 0, 10, 0 }, { 600, 0, 10, 0 }, { 700, 0, 10, 0 }, { 800, 0, 10, 0 }, { 900, 0, 10, 0 }, { 1000, 0, 20, 0 },
							{ 1200, 0, 20, 0 }, { 1400, 0, 20, 0 }, { 1600, 0, 20, 0 }, { 1800, 0, 20, 0 }, { 2000, 0, 20, 0 }, { 2500, 0, 20, 0 },
							{ 3000, 0, 20, 0 }, { 3500, 0, 20, 0 }, { 4000, 0, 20, 0 }, { 4500, 0, 20, 0 }, { 5000, 0, 20, 0 }, { 5500, 0, 20, 0 },
							{ 6000, 0, 20, 0 }, { 6500, 0, 20, 0 }, { 7000, 0, 20, 0 }, { 7500, 0, 20, 0 }, { 8000, 0, 20, 0 }, { 8500, 0, 20, 0 },
							{ 9000, 0, 20, 0 }, { 9500, 0, 20, 0 }, { 10000, 0, 20, 0 }, { 10500, 0, 20, 0 }, { 11000, 0, 20, 0 }, { 11500, 0, 20, 0 },
							{ 12000, 0, 20, 0 }, { 12500, 0, 20, 0 }, { 12750, 0, 20, 0 }, { 13000, 0, 20, 0 }, { 13250, 0, 20, 0 }, { 13500, 0, 20, 0 },
							{ 13750, 0, 20, 0 }, { 14000, 0, 20, 0 }, { 14250, 0, 20, 0 }, { 14500, 0, 20, 0 }, { 14750, 0, 20, 0 }, { 15000, 0, 20, 0 },
							{ 15250, 0, 20, 0 }, { 15500, 0, 20, 0 }, { 15750, 0, 20, 0 } }));

			// REWARD FOR SPENDING HOURS PLAYING
			rewards.add(new RewardDefinition(MINUTES_PLAYED, R.plurals.reward_hours_played, true, "valueMinutesPlayed", "reward_spend_hours.png", new long[][] {
					{ 60, 0, 10, 400 }, { 120, 0, 10, 600 }, { 180, 0, 10, 800 }, { 240, 0, 10, 1000 }, { 300, 0, 10, 1000 }, { 360, 0, 10, 1000 },
					{ 420, 0, 10, 2000 }, { 480, 0, 10, 2000 }, { 540, 0, 10, 2000 }, { 600, 0, 10, 2000 }, { 720, 0, 20, 2000 }, { 840, 0, 20, 3000 },
					{ 960, 0, 20, 3000 }, { 1080, 0, 20, 3000 }, { 1200, 0, 20, 3000 }, { 1320, 0, 20, 3000 }, { 1440, 0, 20, 3000 }, { 2160, 0, 20, 3000 },
					{ 2880, 0, 20, 4000 }, { 3600, 0, 20, 4000 }, { 4320, 0, 20, 4000 }, { 5040, 0, 20, 4000 }, { 5760, 0, 20, 4000 }, { 7200, 0, 20, 4000 } }));

			// REWARD FOR SPEEDUP
			rewards.add(new RewardDefinition(SPEEDUP, R.plurals.reward_speedup, true, "valueSpeedup", "reward_speedup.png", new long[][] { { 1, 0, 10, 300 },
					{ 2, 0, 10, 300 }, { 3, 0, 10, 300 }, { 5, 0, 10, 600 }, { 8, 0, 10, 600 }, { 10, 0, 10, 600 }, { 12, 0, 10, 900 }, { 15, 0, 10, 900 },
					{ 20, 0, 10, 900 }, { 25, 0, 10, 1200 }, { 30, 0, 10, 1200 }, { 35, 0, 10, 1200 }, { 40, 0, 10, 1200 }, { 45, 0, 10, 1500 }, { 50, 0, 30, 1500 },
					{ 60, 0, 30, 1500 }, { 70, 0, 30, 1500 }, { 85, 0, 30, 1800 }, { 100, 0, 30, 1800 }, { 125, 0, 30, 1800 }, { 150, 0, 30, 1800 },
					{ 175, 0, 30, 1800 }, { 200, 0, 30, 2100 }, { 250, 0, 30, 2100 }, { 300, 0, 30, 2100 }, { 325, 0, 30, 2100 }, { 350, 0, 30, 2100 }, { 375, 0, 30, 2400 },
					{ 400, 0, 30, 2400 }, { 425, 0, 30, 2400 }, { 450, 0, 30, 2400 }, { 475, 0, 30, 2400 }, { 500, 0, 30, 2700 }, { 525, 0, 30, 2700 },
					{ 550, 0, 30, 2700 }, { 575, 0, 30, 2700 }, { 600, 0, 30, 2700 }, { 625, 0, 30, 3000 }, { 650, 0, 30, 3000 }, { 675, 0, 30, 3000 },
					{ 700, 0, 30, 3000 }, { 750, 0, 30, 3000 }, { 800, 0, 30, 3000 }, { 850, 0, 30, 3000 }, { 900, 0, 30, 3000 }, { 950, 0, 30, 3000 },
					{ 1000, 0, 30, 3000 } }));

			// REWARD FOR EXPANDING
			RewardDefinition expansionReward = new RewardDefinition(EXPANSIONS, R.plurals.reward_buy_expansions, true, "valueExpansions", "reward_expansions.png", new long[][] {
					{ 1, 0, 0, 300 }, { 2, 0, 0, 600 }, { 3, 0, 0, 900 }, { 4, 0, 0, 1200 }, { 5, 0, 0, 1500 }, { 6, 0, 0, 1800 }, { 7, 0, 0, 2100 }, { 8, 0, 0, 2400 },
					{ 9, 0, 0, 2700 }, { 10, 0, 0, 3000 }, { 11, 0, 0, 3000 }, { 13, 0, 0, 3000 }, { 15, 0, 0, 3000 }, { 17, 0, 0, 3000 }, { 19, 0, 0, 3000 },
					{ 21, 0, 0, 3000 }, { 23, 0, 0, 3000 }, { 25, 0, 0, 3000 }, { 27, 0, 0, 3000 }, { 29, 0, 0, 3000 }, { 31, 0, 0, 3000 } });
			// Syncs with ExpansionDefinition.expansionsExecuted() through the rewarding setter, so
			// thresholds that count now reaches beyond the saved level are rewarded during
			// creation.
			expansionReward.setCurrentValue(ExpansionDefinition.expansionsExecuted());
			rewards.add(expansionReward);

			// REWARDS FOR DESTINATIONS
			ArrayList<String> destinations = DestinationForPassengers.getListOfNames();
			for (String key : destinations) {
				// Each destination name yields a DestinationReward over its own new
				// DestinationForPassengers instance.
				DestinationForPassengers destination = new DestinationForPassengers(key);
				rewards.add(new DestinationReward(destination));
			}

			for (RewardDefinition rd : rewards) {
				// Gives every non-tutorial definition the tutorial completion reward as its only
				// dependency, replacing any list set before.
				rd.setRewardToFinishFirst(tutorial);

				// contains relies on equals, so an entry already present in all is not added a
				// second time.
				if (!RewardDefinition.all.contains(rd)) {
					RewardDefinition.all.add(rd);
				}
			}

		}
	}
}
