/*
 * Models a runway building whose level comes from its key and whose occupant is found by scanning
 * GameState's airplanes for one pointing at it. Clicks go to the plane on the runway unless the
 * game is in destroy or relocate mode. The static isFree and getFree methods scan all units for
 * runways in state 3 with no plane. getFree also filters by a minimum level and returns the
 * lowest-level match.
 */
package objects;

import common.F;

import engine.IsometricGame;

import game.GameState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import vehicles.Airplane;

public class Runway extends GridObject {

	public static final String KEY = "runway";

	private int level = 1;

	public Runway(Integer identifier, String key, int state) {
		super(identifier, key, state);

		// The level is the key with "runway" stripped and parsed, e.g. "runway3" gives 3; 1 is
		// passed as F.toInt's fallback.
		level = F.toInt( key.replace(KEY, ""), 1);
	}

	@Override
	public boolean allowUpgrades() {
		return false;
	}

	public int getLevel() {
		return level;
	}

	public boolean isEmpty() {
		return getAirplane() == null;
	}

	public Airplane getAirplane() {
		for (Airplane plane : GameState.getAirplanes()) {
			if (plane.getRunway() == this) {
				return plane;
			}
		}

		return null;
	}

	public static String getConstructionDetails() {
		return null;
	}

	@Override
	public boolean click() {
		boolean result = false;
		Airplane plane = getAirplane();
		// A plane on the runway takes the click outside destroy and relocate modes. An empty
		// runway passes the click to the base only when it is not in state 3 or the game is in one
		// of those modes. A plane that is not on the runway leaves the result false.
		if (plane != null && plane.isOnRunway() && IsometricGame.getMode() != IsometricGame.Mode.DESTROY && IsometricGame.getMode() != IsometricGame.Mode.RELOCATE) {
			result = plane.click();
		} else if (plane == null) {
			if (getState() != 3 || IsometricGame.getMode() == IsometricGame.Mode.DESTROY || IsometricGame.getMode() == IsometricGame.Mode.RELOCATE) {
				result = super.click();
			}
		}

		return result;
	}

	@Override
	public boolean clickIsRun() {
		Airplane plane = getAirplane();
		if(plane != null) {
			return plane.isTakeOff();
		}
		return false;
	}

	@Override
	public void mirror() {
		return;
	}

	public static boolean isFree() {
		ArrayList<StaticUnit> objects = GameState.getUnits();

		for (StaticUnit object : objects) {
			if (object instanceof Runway && object.getState() == 3) {
				Runway runway = (Runway) object;
				if (runway.isEmpty()) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns the least powerful runway (by level) free for the given airplane.
	 */
	public static Runway getFree(Airplane plane) {
		return getFree( plane.getMinimumRunwayLevel() );
	}

	public static Runway getFree(int minimumRunwayLevel) {
		/**
		 * Sorts runway list, the lowest level runway at the top.
		 */
		Comparator<Runway> runwayListComparator = new Comparator<Runway>() {

			@Override
			public int compare(Runway left, Runway right) {
				return left.getLevel() < right.getLevel() ? -1 : left.getLevel() == right.getLevel() ? 0 : 1;
			}
		};

		ArrayList<Runway> list = new ArrayList<Runway>();
		ArrayList<StaticUnit> objects = GameState.getUnits();

		// fill array
		for (StaticUnit object : objects) {
			if (object instanceof Runway && object.getState() == 3) {
				Runway runway = (Runway) object;
				if (runway.isEmpty()) {
					if( runway.getLevel() >= minimumRunwayLevel ){
						list.add(runway);
					}
				}
			}
		}

		// Example: empty runways of levels 3, 1 and 2 with minimum 2 leave levels 3 and 2; sorting
		// then returns the level 2 runway.
		if( list.size() == 0 ){
			return null;
		}

		Collections.sort(list, runwayListComparator);
		return list.get(0);
	}
}
