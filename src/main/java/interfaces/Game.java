/*
 * Contract for the central game object: cash, gold, diamond and XP balances with add and subtract
 * operations, placed units and the grid, the building or buildings being dragged, tutorial and
 * island save tracking, play time, and queued or threaded tasks. Several add methods come as
 * overload pairs, one of which takes an extra saveState flag.
 */
package interfaces;

import android.content.res.AssetManager;

import engine.Layer;
import engine.Tile;

import java.util.ArrayList;
import java.util.HashMap;

import objects.StaticUnit;

public interface Game {
	boolean isPlayerMaxedOut();

	void playApplauseSound();

	void addCash(long cash, boolean saveState);

	void addGold(long gold, boolean saveState);

	void addCash(long cash);

	void addGold(long gold);

	void addXP(long xp);

	void upDataMall();

	void addDiamonds(long diamonds);

	String getObjectProperty(String objId, String propName);
	
	void substractCash(long cash);

	void substractDiamonds(long diamonds);

	void substractGold(long gold);

	public long getAmountCash();

	public long getAmountGold();

	public long getAmountDiamonds();

	public long getAmountXP();

	public long getTotalMinutesPlayed();

	public int getMinutesPlayedInThisSession();

	void videoAdWatched();
	
	String getUserKey();
	
	/**
	 * Units are StaticUnit objects; getUnits returns all of them as an ArrayList, while
	 * getDraggingObject and getDraggingObjects expose the one or many being moved.
	 */
	void addUnit(StaticUnit unit);

	void addDiamonds(long diamonds, boolean saveState);

	void addSSAVideoCredits(long amount);

	HashMap<String, String> getGameStateAsHashMap();

	boolean objectExists(String objName);
	
	void removeUnit(StaticUnit unit);
	
	void resetViewport();
	
	void screenshotIsTaken();

	long getPalyTime();

	int getVipState();

	void addGameRes();

	void addGameRes2();

	void addGameRes(int type, int amount);

	int countFacilities(String gameResId);

	void initGameState();

	void clearQuests();

	ArrayList<StaticUnit> getUnits();

	int getCloudAmount();

	Tile.Type getTileTypeOfDraggedBuilding();

	void setTileTypeOfDraggedBuilding(Tile.Type tileType);

	String[] getAvailableLanguages();

	Grid getGrid();

	int getUserLevel();

	Integer getUserId_2();

	void releaseDraggedObjects();

	/**
	 * A two-dimensional int array of tile types, separate from the Tile.Type used by the
	 * dragged-building accessors.
	 */
	int[][] getGridTileTypes();

	boolean islandChangedSinceLastSave();

	StaticUnit getDraggingObject();

	boolean isTutorialFinished();

	void addTask(Runnable task);

	void startUp();
	
	Layer[] getListOfLayers();
	
	void setOnlyOneBuy(int purchase);

	ArrayList<StaticUnit> getDraggingObjects();

	void runThreadedTask();

	void islandSharedOnFacebook();
	
	AssetManager getAssetManager();

	public void quit();

	void islandSaved();
	
	void islandChanged();

}
