package game;

import android.content.res.AssetManager;

import common.F;

import definitions.ExpansionDefinition;
import definitions.LevelDefinition;
import definitions.RewardDefinition;

import engine.Engine;
import engine.IsometricGame;
import engine.Layer;
import engine.Scene;
import engine.Tile;

import gui.Mall;
import gui.Quests;
import gui.Tutorial;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import managers.ApiManager;
import managers.ObjectManager;
import managers.RewardManager;

import objects.MovingUnit;
import objects.StaticUnit;
import objects.Track;

import vehicles.Airplane;

/**
 * The game: grid and tile types, layers, dragging, currencies (kept by GameState), minutes played
 * and the bridge to Tasks. The launched activity extends it.
 */
public class Game extends IsometricGame implements interfaces.Game {
	public enum Character { ALEX, SARAH, TOM }

	public static boolean ASIA_VARIANT = false;

	public static Grid grid;

	/**
	 * Tile type codes [y][x] from files/tiletypes.txt: digits 0-5, '.' for -1 (unavailable).
	 */
	public static int[][] GRID_TILETYPES = new int[64][56];

	/**
	 * Holds at most one unit, because startDragging clears it before adding.
	 */
	private static final ArrayList<StaticUnit> dragging = new ArrayList<StaticUnit>();
	private static Tile.Type tileTypeOfDraggedBuilding = Tile.Type.LAND;
	private static int minutesPlayedInThisSession = 0;
	/**
	 * True at start, so a new session counts as changed until the first save.
	 */
	private static boolean islandChanged = true;

	// ==========================================
	// Start-up and tasks
	// ==========================================

	/**
	 * Builds the world; game and game_2 are already set by GameActivity.
	 */
	@Override
	public void startUp() {
		initGameState();
		// The grid and the background are made once per process, as Tasks.startUp lays the bridge;
		// a second start takes what the first one loaded away and loads the saved game again.
		if (grid == null) {
			loadTileTypes();
			ExpansionDefinition.checkExpansions();
			grid = new Grid(1920, 130);
			grid.addTiles();
			Background.create();
		} else {
			StaticUnit.unloadAll();
			// Each plane leaves the scene before the list is emptied, so no plane is drawn without
			// being in the game state.
			for (Airplane plane : GameState.getAirplanes()) {
				plane.clear();
				Scene.remove(plane);
			}
			GameState.getAirplanes().clear();
			MovingUnit.clearAllObjects();
		}
		StaticUnit.loadAll();
		Track.checkImages();
		RewardDefinition.createAll();
		Tasks.startUp();
		// The bridge roads Tasks.startUp lays come after the road checks of loadAll
		for (StaticUnit unit : GameState.getUnits()) unit.performRoadCheck();
		// Counts one session per startUp, including a second start in the same process.
		dcm.setGameStateProperty("sessions", F.toInt(dcm.getGameStateProperty("sessions", "0"), 0) + 1);
		ApiManager.apiCall();
	}

	private void loadTileTypes() {
		for (int y = 0; y < GRID_TILETYPES.length; y++) {
			for (int x = 0; x < GRID_TILETYPES[y].length; x++) {
				// Filled first, so rows and columns the file lacks stay unavailable.
				GRID_TILETYPES[y][x] = -1;
			}
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("files/tiletypes.txt")));
			String line;
			for (int y = 0; y < GRID_TILETYPES.length && (line = reader.readLine()) != null; y++) {
				for (int x = 0; x < GRID_TILETYPES[y].length && x < line.length(); x++) {
					char c = line.charAt(x);
					// Any other character, '.' included, becomes -1: "30.5" gives 3, 0, -1, 5.
					GRID_TILETYPES[y][x] = (c >= '0' && c <= '5') ? c - '0' : -1;
				}
			}
			reader.close();
		} catch (IOException e) {
			F.debug(e);
		}
	}

	@Override
	public void addTask(Runnable task) {
		Tasks.add(task);
	}

	@Override
	public void runThreadedTask() {
		Tasks.runThreadedTask();
	}

	@Override
	public void quit() {
		Tasks.quit();
	}

	/**
	 * Sky, mountains, back clouds, background and tile highlights are drawn below everything else;
	 * the front clouds above.
	 */
	@Override
	public Layer[] getListOfLayers() {
		return new Layer[] {
			new Layer("images/sky/"),
			new Layer("images/mountains/"),
			new Layer("images/cloudBg"),
			new Layer("images/background/"),
			new Layer("images/tile"),
			new Layer(""),
			new Layer("images/cloud")
		};
	}

	@Override
	public AssetManager getAssetManager() {
		return getAssets();
	}

	@Override
	public void resetViewport() {
		if (Engine.viewport != null) {
			Engine.viewport.centerCamera();
		}
	}

	@Override
	public int getCloudAmount() {
		return 6;
	}

	// ==========================================
	// Grid and units
	// ==========================================

	@Override
	public Grid getGrid() {
		return grid;
	}

	@Override
	public int[][] getGridTileTypes() {
		return GRID_TILETYPES;
	}

	@Override
	public ArrayList<StaticUnit> getUnits() {
		return GameState.getUnits();
	}

	@Override
	public void addUnit(StaticUnit unit) {
		GameState.addUnit(unit);
	}

	@Override
	public void removeUnit(StaticUnit unit) {
		GameState.removeUnit(unit);
	}

	@Override
	public int countFacilities(String key) {
		return GameState.countFacilities(key);
	}

	/**
	 * True when a unit with that key is on the island.
	 */
	@Override
	public boolean objectExists(String objName) {
		return GameState.countFacilities(objName) > 0;
	}

	@Override
	public String getObjectProperty(String objId, String propName) {
		return dcm.getObjectProperty(objId, propName);
	}

	// ==========================================
	// Dragging
	// ==========================================

	public static void startDragging(StaticUnit unit) {
		// One unit at a time: any earlier one is dropped from the list.
		dragging.clear();
		dragging.add(unit);
		setMode(Mode.DRAGGING);
		tileTypeOfDraggedBuilding = ObjectManager.getTileType(unit.getKey());
		if (unit.getGridX() == null || unit.getGridY() == null) {
			unit.findSuitableBuildSpot();
		}
		hud.showConfirmIcons();
	}

	/**
	 * Builds the dragged unit; a new one is paid for (price read before building) and joins the
	 * units. False when it cannot be built there: nothing is charged and dragging goes on.
	 */
	public static boolean confirmDragging() {
		if (dragging.isEmpty()) {
			return false;
		}
		StaticUnit unit = dragging.get(0);
		// Only a unit with no old location is new. A moved one is neither charged nor added again.
		boolean isNew = unit.getOldLocation() == null;
		// At the facility limit only the diamond price is paid, as the shop shows.
		long cash = unit.maximumFacilitiesReached() ? 0 : unit.getConstructionCash();
		long diamonds = unit.getConstructionDiamonds();
		if (!unit.build()) {
			return false;
		}
		if (isNew) {
			GameState.substractCash(cash);
			GameState.substractDiamonds(diamonds);
			GameState.addUnit(unit);
		}
		dragging.clear();
		setMode(Mode.DEFAULT);
		hud.hideConfirmIcons();
		hud.showActionIcons();
		return true;
	}

	@Override
	public void releaseDraggedObjects() {
		for (StaticUnit unit : dragging) {
			unit.cancelDragging();
		}
		dragging.clear();
		setMode(Mode.DEFAULT);
	}

	@Override
	public StaticUnit getDraggingObject() {
		return dragging.isEmpty() ? null : dragging.get(0);
	}

	@Override
	public ArrayList<StaticUnit> getDraggingObjects() {
		// This is the live list, not a copy, so changing it changes what is dragged.
		return dragging;
	}

	@Override
	public Tile.Type getTileTypeOfDraggedBuilding() {
		return tileTypeOfDraggedBuilding;
	}

	@Override
	public void setTileTypeOfDraggedBuilding(Tile.Type tileType) {
		tileTypeOfDraggedBuilding = tileType;
	}

	// ==========================================
	// Currencies and resources (GameState)
	// ==========================================

	@Override
	public void initGameState() {
		GameState.initGameState();
	}

	@Override
	public void addCash(long cash, boolean saveState) {
		GameState.addCash(cash, saveState);
	}

	@Override
	public void addCash(long cash) {
		GameState.addCash(cash, true);
	}

	@Override
	public void addGold(long gold, boolean saveState) {
		GameState.addGold(gold);
	}

	@Override
	public void addGold(long gold) {
		GameState.addGold(gold);
	}

	@Override
	public void addDiamonds(long diamonds) {
		GameState.addDiamonds(diamonds);
	}

	@Override
	public void addDiamonds(long diamonds, boolean saveState) {
		GameState.addDiamonds(diamonds);
	}

	@Override
	public void addXP(long xp) {
		GameState.addXP(xp);
	}

	@Override
	public void substractCash(long cash) {
		GameState.substractCash(cash);
	}

	@Override
	public void substractDiamonds(long diamonds) {
		GameState.substractDiamonds(diamonds);
	}

	@Override
	public void substractGold(long gold) {
		GameState.substractGold(gold);
	}

	@Override
	public long getAmountCash() {
		return GameState.getAmountCash();
	}

	@Override
	public long getAmountGold() {
		return GameState.getAmountGold();
	}

	@Override
	public long getAmountDiamonds() {
		return GameState.getAmountDiamonds();
	}

	@Override
	public long getAmountXP() {
		return GameState.getAmountXP();
	}

	/**
	 * Resource pack (pay index 7): +3000 of every resource, not capped.
	 */
	@Override
	public void addGameRes() {
		for (int type = 1; type <= 4; type++) {
			addGameRes(type, 3000);
		}
	}

	/**
	 * Small resource pack (pay index 8): +1000 of every resource, not capped.
	 */
	@Override
	public void addGameRes2() {
		for (int type = 1; type <= 4; type++) {
			addGameRes(type, 1000);
		}
	}

	/**
	 * Bought resources, not capped: 1 fuel, 2 residents (passengers), 3 tourists, 4 cargo.
	 */
	@Override
	public void addGameRes(int type, int amount) {
		// Any other type adds nothing.
		if (type == 1) {
			GameState.addFuel(amount, true);
		} else if (type == 2) {
			GameState.addPassengers(amount, true);
		} else if (type == 3) {
			GameState.addTouristPoints(amount, true);
		} else if (type == 4) {
			GameState.addCargo(amount, true);
		}
	}

	@Override
	public void setOnlyOneBuy(int purchase) {
		GameState.setOnlyOneBuy(purchase);
	}

	@Override
	public int getVipState() {
		return GameState.getVipState();
	}

	@Override
	public int getUserLevel() {
		return GameState.getLevel();
	}

	@Override
	public boolean isPlayerMaxedOut() {
		return LevelDefinition.isMaxedOut();
	}

	@Override
	public HashMap<String, String> getGameStateAsHashMap() {
		return GameState.getGameStateAsHashMap();
	}

	// ==========================================
	// Minutes played
	// ==========================================

	/**
	 * Called by Tasks once a minute on the game thread.
	 */
	public static void minutePlayedInThisSession() {
		minutesPlayedInThisSession++;
		// The total is kept in the game state and raised by one each minute, so it carries on
		// across sessions while the session count starts at 0.
		dcm.setGameStateProperty("minutesPlayed", getTotalMinutesPlayedStatic() + 1);
		RewardManager.minutePlayed();
		ApiManager.apiCall();
	}

	public static long getTotalMinutesPlayedStatic() {
		return F.toLong(dcm.getGameStateProperty("minutesPlayed", "0"), 0);
	}

	@Override
	public long getTotalMinutesPlayed() {
		return getTotalMinutesPlayedStatic();
	}

	@Override
	public long getPalyTime() {
		return getTotalMinutesPlayedStatic();
	}

	@Override
	public int getMinutesPlayedInThisSession() {
		return minutesPlayedInThisSession;
	}

	// ==========================================
	// Other
	// ==========================================

	@Override
	public String getUserKey() {
		return GameState.getUserKey();
	}

	@Override
	public Integer getUserId_2() {
		return null;
	}

	@Override
	public String[] getAvailableLanguages() {
		return new String[] { "zh" };
	}

	@Override
	public boolean isTutorialFinished() {
		return Tutorial.isFinished();
	}

	@Override
	public void clearQuests() {
		Quests.clear();
	}

	@Override
	public void upDataMall() {
		if (Mall.isOpen()) {
			Mall.createView();
		}
	}

	@Override
	public void playApplauseSound() {
		Sfx.applause();
	}

	@Override
	public void videoAdWatched() {
		RewardManager.videoAdWatched();
	}

	@Override
	public void addSSAVideoCredits(long amount) {
		// Video credits are paid in diamonds.
		GameState.addDiamonds(amount);
	}

	@Override
	public void islandSharedOnFacebook() {
		RewardDefinition.plusOne(RewardDefinition.SHARE_ISLAND);
	}

	@Override
	public void islandSaved() {
		islandChanged = false;
	}

	@Override
	public void islandChanged() {
		islandChanged = true;
	}

	@Override
	public boolean islandChangedSinceLastSave() {
		return islandChanged;
	}
}
