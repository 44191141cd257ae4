package objects;

import android.graphics.Bitmap;

import common.Alert;
import common.F;
import common.Point;

import data.DataCollection;

import definitions.ObjectDefinition;

import drawables.Image;

import engine.Engine;
import engine.GameActivity;
import engine.Scene;
import engine.Tile;
import engine.Viewport;

import game.Game;
import game.GameState;
import game.Sfx;

import interfaces.Grid;

import java.util.ArrayList;
import java.util.HashMap;

import managers.ObjectManager;

/**
 * Unit that stands on the grid (buildings and tracks), stored as a row of the objects table.
 * States: 1 placing (new, not built), 2 under construction, 3 built, 4 upgrading, 5 demolishing;
 * states 2, 4 and 5 run on constructionTimer, upgradeTimer and demolishTimer.
 * The footprint covers gridX..gridX+blocksX-1 and gridY..gridY+blocksY-1.
 */
public class StaticUnit extends SpriteHolder
{
	protected String key;
	protected Icon icon;
	protected Alert constructionTimer, upgradeTimer, demolishTimer;

	private Integer id;
	private int state;
	private int currentLevel = 0;
	private int imageIndex = 0;
	private int blocksX, blocksY;
	private Integer gridX, gridY;
	private Point oldLocation; // grid position before a relocation
	private boolean markedForDemolishing = false;
	private boolean hasRoad = false;

	public StaticUnit(Integer id, String key, int state)
	{
		this(id, key, state, true);
	}

	/**
	 * withImage: give the unit its status icon and its sprite (tracks pick their sprites themselves).
	 */
	public StaticUnit(Integer id, String key, int state, boolean withImage)
	{
		this.id = id;
		this.key = key;
		this.state = state;
		// A missing or unreadable size counts as 1 block.
		this.blocksX = F.toInt(ObjectDefinition.getProperty(key, "blocksX"), 1);
		this.blocksY = F.toInt(ObjectDefinition.getProperty(key, "blocksY"), 1);

		if (withImage)
		{
			icon = new Icon(this);
			updateImage();
		}
	}

	/* Factory and loading */

	/**
	 * New unit of the class that belongs to the key; null for a key that is no grid unit.
	 */
	public static StaticUnit create(Integer id, String key, int state)
	{
		// Hangar and Runway match by prefix and are tested first. Moving a narrower check above
		// them would change which class a key gets.
		if (key == null)
			return null;
		else if (key.startsWith(Hangar.KEY))
			return new Hangar(id, key, state);
		else if (key.startsWith(Runway.KEY))
			return new Runway(id, key, state);
		else if (key.equals(Terminal.KEY))
			return new Terminal(id, key, state);
		else if (key.equals(TrafficTower.KEY))
			return new TrafficTower(id, key, state);
		else if (key.equals(FuelDepot.KEY))
			return new FuelDepot(id, key, state);
		else if (key.equals(FuelPump.KEY))
			return new FuelPump(id, key, state);
		else if (key.equals(FuelSilo.KEY))
			return new FuelSilo(id, key, state);
		else if (key.equals(CargoFacility.KEY))
			return new CargoFacility(id, key, state);
		else if (key.equals(RepairFacility.KEY))
			return new RepairFacility(id, key, state);
		else if (ObjectManager.isHouse(key))
			return new House(id, key, state);
		else if (ObjectManager.isAccomodation(key))
			return new Accomodation(id, key, state);
		else if (ObjectManager.isAttraction(key))
			return new Attraction(id, key, state);
		else if (ObjectManager.isDecoration(key))
			return new Decoration(id, key, state);
		else if (ObjectManager.isLandmark(key))
			return new GridObject(id, key, state);
		else if (key.equals(Road.KEY))
			return new Road(id);
		else if (key.equals(Walkway.KEY))
			return new Walkway(id);
		else if (key.equals(River.KEY))
			return new River(id);

		// loadAll skips rows whose key gives null here.
		return null;
	}

	/**
	 * Puts every row of the objects table on the grid as it was saved (no checks, no costs).
	 */
	public static void loadAll()
	{
		ArrayList<StaticUnit> loaded = new ArrayList<StaticUnit>();
		ArrayList<DataCollection.Record> rows = GameActivity.dcm.getObjects();

		for (DataCollection.Record row : rows)
		{
			// A missing or unreadable state loads as 3 (built). A missing id stays null, so the
			// first save assigns a new one.
			StaticUnit unit = create(F.toInt(row.getId(), null), row.getValue("key"), F.toInt(row.getValue("state"), 3));
			// Rows without a grid position are never placed or added to the game.
			if (unit == null || row.getValue("gridX") == null || row.getValue("gridY") == null)
				continue;

			unit.constructionTimer = toAlert(row.getValue("constructionTimeStamp"));
			unit.upgradeTimer = toAlert(row.getValue("upgradeTimeStamp"));
			unit.demolishTimer = toAlert(row.getValue("demolishTimeStamp"));
			unit.setCurrentUpgradeLevel(F.toInt(row.getValue("currentLevel"), 0));
			unit.setMirrored("1".equals(row.getValue("mirrored")));
			Alert profitTimer = toAlert(row.getValue("profitTimeStamp"));
			if (unit instanceof GridObject && profitTimer != null)
				((GridObject) unit).setProfitTimer(profitTimer);

			// Coordinates must be set before placeOnTiles, which reads gridX and gridY.
			unit.setCoordinates(F.toInt(row.getValue("gridX"), 0), F.toInt(row.getValue("gridY"), 0));
			unit.placeOnTiles();
			// The state is unchanged here, so the base setState saves nothing.
			unit.setState(unit.getState()); // its look
			if (unit.getState() == 4)
				unit.activateUpdateIcon();

			GameState.addUnit(unit);
			loaded.add(unit);
		}
		rows.clear();

		// Roads are all on their tiles now
		for (StaticUnit unit : loaded)
			unit.performRoadCheck();
		Track.checkImages();
	}

	/**
	 * Takes the loaded units off the grid and out of the scene; the bridge's roads (ids below 0,
	 * laid once per process by Tasks.startUp) stay.
	 */
	public static void unloadAll()
	{
		// Iterates over a copy because removeUnit changes the list being walked.
		for (StaticUnit unit : new ArrayList<StaticUnit>(GameState.getUnits()))
			if (unit.getId() == null || unit.getId() >= 0)
			{
				unit.removeFromTiles();
				GameState.removeUnit(unit);
				unit.clear();
			}
	}

	/**
	 * A saved time stamp (yyyyMMddHHmmss) as a timer; null for none ("null" or empty).
	 */
	private static Alert toAlert(String stamp)
	{
		// "null", an empty string, or any stamp of 0 or less gives no timer.
		long value = F.toLong(stamp, 0L);
		return (value > 0 ? new Alert(value) : null);
	}

	/* Identity and definition */

	public Integer getId()
	{
		return id;
	}

	public String getKey()
	{
		return key;
	}

	public String getName()
	{
		return ObjectDefinition.getProperty(key, "name");
	}

	/**
	 * Definition key of a level: the key itself at level 0, else key + "_level" + level.
	 */
	public String getKeyWithLevel(int level)
	{
		// For example, key "runway" at level 2 gives "runway_level2".
		return (level > 0 ? key + "_level" + level : key);
	}

	public String getKeyWithCurrentLevel()
	{
		return getKeyWithLevel(getCurrentUpgradeLevel());
	}

	public String getKeyWithNextLevel()
	{
		return getKeyWithLevel(getCurrentUpgradeLevel() + 1);
	}

	public Icon getIcon()
	{
		return icon;
	}

	public int getBlocksSizeX()
	{
		return blocksX;
	}

	public int getBlocksSizeY()
	{
		return blocksY;
	}

	public boolean isRoad()
	{
		return this instanceof Road;
	}

	/* State and upgrades */

	public int getState()
	{
		return state;
	}

	/**
	 * A new state of a placed unit is stored at once, also when a subclass sets it itself (the
	 * upgrades paid in diamonds).
	 */
	public void setState(int state)
	{
		// Saves only on a real change of a placed unit. A unit in state 1 (being placed) is never
		// written by this.
		boolean changed = this.state != state;
		this.state = state;
		if (changed && state != 1 && gridX != null)
			saveToDb();
	}

	public int getCurrentUpgradeLevel()
	{
		return currentLevel;
	}

	public void setCurrentUpgradeLevel(int level)
	{
		this.currentLevel = level;
	}

	public int getUpgradeMaxLevel()
	{
		// With the base maximum of 0, mayUpgrade is false unless a subclass raises it.
		return 0;
	}

	public boolean allowUpgrades()
	{
		return true;
	}

	public boolean mayUpgrade()
	{
		return allowUpgrades() && getState() == 3 && getCurrentUpgradeLevel() < getUpgradeMaxLevel();
	}

	/**
	 * Charges the upgrade and starts the upgrade timer (state 4).
	 */
	public boolean startUpgrade()
	{
		if (getState() == 3 && mayUpgrade())
		{
			// The timer is set before setState(4) so the save inside setState already stores its
			// stamp.
			upgradeTimer = Alert.setRelativeExpirationSeconds(getUpgradeTime());
			setState(4);
			GameState.substractCash(getUpgradeCostCash());
			GameState.substractDiamonds(getUpgradeCostDiamonds());
			activateUpdateIcon();
			Sfx.construction();
			saveToDb();
			return true;
		}
		return false;
	}

	/**
	 * Seconds; an upgrade takes as long as the construction.
	 */
	public long getUpgradeTime()
	{
		return getConstructionTime();
	}

	public long getUpgradeCostCash()
	{
		return F.toLong(ObjectDefinition.getProperty(key, "upgradeCostCash"), 0L);
	}

	public long getUpgradeCostGold()
	{
		return F.toLong(ObjectDefinition.getProperty(key, "upgradeCostGold"), 0L);
	}

	public long getUpgradeCostDiamonds()
	{
		return F.toLong(ObjectDefinition.getProperty(key, "upgradeCostDiamonds"), 0L);
	}

	public long getUpgradeXP()
	{
		return 0;
	}

	public long getConstructionXP()
	{
		return F.toLong(ObjectDefinition.getProperty(key, "constructionXP"), 0L);
	}

	public void activateUpdateIcon()
	{
	}

	public void activateNoRoadIcon()
	{
	}

	/* Construction, cost and speed-up */

	/**
	 * Seconds.
	 */
	public long getConstructionTime()
	{
		return F.toLong(ObjectDefinition.getProperty(key, "constructionTime"), 0L);
	}

	public long getConstructionCash()
	{
		return F.toLong(ObjectDefinition.getProperty(key, "constructionCash"), 0L);
	}

	public long getConstructionDiamonds()
	{
		return F.toLong(ObjectDefinition.getProperty(key, "constructionDiamonds"), 0L);
	}

	public boolean iCanAffordToBuildThis()
	{
		return getConstructionCash() <= GameState.getAmountCash() && getConstructionDiamonds() <= GameState.getAmountDiamonds();
	}

	public boolean maximumFacilitiesReached()
	{
		return ObjectManager.maximumFacilitiesReached(key);
	}

	/**
	 * Places the unit where it was dragged to. A new unit (no old location) then goes under
	 * construction (state 2), or is built at once (state 3) when it takes no time; a relocated unit
	 * keeps its state. Saved on success.
	 */
	public boolean build()
	{
		// The unit's own tiles count as free, so rebuilding in place is allowed.
		if (!isValidLocation())
			return false;

		placeOnTiles();
		// oldLocation is null only for a new unit. A relocated unit keeps its state and timers.
		if (oldLocation == null)
		{
			long seconds = getConstructionTime();
			if (seconds > 0)
			{
				// Set before setState(2) so the save triggered by the state change stores this
				// timer.
				constructionTimer = Alert.setRelativeExpirationSeconds(seconds);
				setState(2);
				Sfx.construction();
			}
			else
				setState(3);
		}
		// Needed for a relocated unit, whose state did not change and so was not saved by
		// setState.
		saveToDb();
		return true;
	}

	/**
	 * Placed and built without any check or cost.
	 */
	public void forceBuild()
	{
		placeOnTiles();
		setState(3);
		saveToDb();
	}

	/**
	 * Takes the unit off its tiles and lets the player drag it; cancelDragging puts it back.
	 */
	public boolean relocate()
	{
		if (gridX == null || gridY == null)
			return false;

		oldLocation = new Point(gridX, gridY);
		// The old tiles are freed while dragging, so the unit can be dropped partly over them.
		removeFromTiles();
		Game.startDragging(this);
		return true;
	}

	public Point getOldLocation()
	{
		return oldLocation;
	}

	/**
	 * A relocated unit goes back to its old tiles; a new one leaves the scene.
	 */
	public void cancelDragging()
	{
		if (oldLocation != null)
		{
			setCoordinates(oldLocation.x, oldLocation.y);
			placeOnTiles();
			saveToDb();
		}
		else
		{
			// A new unit was never saved, so it only has to leave the scene.
			setSprite(null);
			clear();
		}
	}

	/**
	 * The timer of the current state (2, 4 or 5), else null.
	 */
	private Alert getStateTimer()
	{
		// In states 1 and 3 this is null: speed-up then offers 0 seconds and speedUp returns
		// false.
		return (state == 2 ? constructionTimer : (state == 4 ? upgradeTimer : (state == 5 ? demolishTimer : null)));
	}

	public long getSpeedUpSeconds()
	{
		return timeLeft(getStateTimer());
	}

	public long getSpeedUpCostCash()
	{
		return 0;
	}

	public long getSpeedUpCostGold()
	{
		return 0;
	}

	/**
	 * Shortens the running timer by the given seconds.
	 */
	public boolean speedUp(long seconds)
	{
		Alert timer = getStateTimer();
		if (timer == null)
			return false;

		timer.speedUpSeconds(seconds);
		// Ends the state at once when the speed-up has run the timer out.
		checkTimers();
		return true;
	}

	/**
	 * Moves every running timer (profit too) the given seconds ahead.
	 */
	public void warpSeconds(long seconds)
	{
		Alert[] timers = { constructionTimer, upgradeTimer, demolishTimer, (this instanceof GridObject ? ((GridObject) this).getProfitTimer() : null) };
		for (Alert timer : timers)
			if (timer != null)
				timer.speedUpSeconds(seconds);
		checkTimers();
	}

	private static long timeLeft(Alert timer)
	{
		// No timer counts as 0 seconds left, so a unit in state 2, 4 or 5 without a timer ends
		// that state on the next check. Negative times clamp to 0.
		return (timer == null ? 0 : Math.max(0, timer.getTimeLeftSeconds()));
	}

	public long getConstructionTimeLeftSeconds()
	{
		return timeLeft(constructionTimer);
	}

	public long getUpgradeTimeLeftSeconds()
	{
		return timeLeft(upgradeTimer);
	}

	public long getDemolishTimeLeftSeconds()
	{
		return timeLeft(demolishTimer);
	}

	/**
	 * Ends the state whose timer has run out: construction and upgrade end built (state 3, an
	 * upgrade one level higher), demolishing removes the unit.
	 */
	private void checkTimers()
	{
		// Only one state ends per call, and a state left on 3 is never re-checked here.
		if (state == 2 && timeLeft(constructionTimer) <= 0)
		{
			constructionTimer = null;
			setState(3);
			saveToDb();
		}
		else if (state == 4 && timeLeft(upgradeTimer) <= 0)
		{
			upgradeTimer = null;
			// The level is raised before setState(3) so the save in setState stores the new level.
			setCurrentUpgradeLevel(getCurrentUpgradeLevel() + 1);
			setState(3);
			saveToDb();
		}
		else if (state == 5 && timeLeft(demolishTimer) <= 0)
		{
			demolishTimer = null;
			demolish();
		}
	}

	/* Demolition and lifecycle */

	public boolean mayDemolish()
	{
		return true;
	}

	/**
	 * Starts the demolish timer (state 5); demolishing takes as long as the construction.
	 */
	public void startDemolish()
	{
		if (!mayDemolish())
			return;

		// Unmarking restores the original look. It also keeps updateRoadIcon from skipping this
		// unit later.
		setMarkForDemolishing(false);
		// A construction time of 0 or none ends the demolition on the next check.
		demolishTimer = Alert.setRelativeExpirationSeconds(getConstructionTime());
		setState(5);
		Sfx.bulldozer();
		saveToDb();
	}

	/**
	 * Removes the unit for good: tiles, unit list, objects table, scene.
	 */
	public void demolish()
	{
		// Taken off the tiles first, while gridX and gridY still point at them.
		removeFromTiles();
		GameActivity.game.removeUnit(this);
		removeFromDb();
		setSprite(null);
		clear();
	}

	public boolean isMarkedForDemolishing()
	{
		return markedForDemolishing;
	}

	/**
	 * Marked units show red.
	 */
	public void setMarkForDemolishing(boolean mark)
	{
		markedForDemolishing = mark;
		if (mark)
			makeRed();
		else
			restoreOriginal();
	}

	public void removeFromDb()
	{
		GameActivity.dcm.removeObject(this);
	}

	/**
	 * Takes the unit's icon, labels and sprite out of the scene.
	 */
	public void clear()
	{
		if (icon != null)
		{
			icon.remove();
			Scene.remove(icon);
		}
		clearProfitLabels();
		Scene.remove(this);
	}

	/**
	 * The per-second tick: ends expired states and shows the no-road icon.
	 */
	public void update(boolean force)
	{
		checkTimers();
		updateRoadIcon();
	}

	/* Grid, placement and depth */

	public Integer getGridX()
	{
		return gridX;
	}

	public Integer getGridY()
	{
		return gridY;
	}

	public void setCoordinates(int gridX, int gridY)
	{
		this.gridX = gridX;
		this.gridY = gridY;
		updateLocation();
		setZindex();
	}

	public void snapToTile(Tile tile)
	{
		setCoordinates(tile.getCoordX(), tile.getCoordY());
	}

	/**
	 * Sprite centred over the footprint, its bottom on the footprint's bottom corner.
	 */
	private void updateLocation()
	{
		if (gridX == null || gridY == null)
			return;

		Point top = GameActivity.game.getGrid().getTopCorner();
		int bx = getBlocksSizeX(), by = getBlocksSizeY();
		// Example for a 1x1 unit at grid (0,0): left = top.x - WIDTH/2 and bottom = top.y +
		// HEIGHT. The sprite's x then becomes top.x - width/2, centred on the top corner. Integer
		// division can drop half pixels.
		int left = top.x + (gridX - gridY - by) * Tile.WIDTH / 2;
		int bottom = top.y + (gridX + gridY + bx + by) * Tile.HEIGHT / 2;
		setLocation(left + ((bx + by) * Tile.WIDTH / 2 - getWidth()) / 2, bottom - getHeight());
	}

	public boolean isValidLocation()
	{
		return gridX != null && gridY != null && isValidLocation(gridX, gridY);
	}

	/**
	 * Every footprint tile exists, is bought, free (or this unit's) and of the key's ground type.
	 */
	public boolean isValidLocation(int gridX, int gridY)
	{
		Grid grid = GameActivity.game.getGrid();
		Tile.Type type = ObjectManager.getTileType(key);
		// A footprint that runs off the grid meets a null tile and is invalid.
		for (int x = gridX; x < gridX + getBlocksSizeX(); x++)
			for (int y = gridY; y < gridY + getBlocksSizeY(); y++)
			{
				Tile tile = grid.getTile(x, y);
				if (tile == null || !tile.isUnlocked() || (tile.getObject() != null && tile.getObject() != this) || tile.getType() != type)
					return false;
			}
		return true;
	}

	private void placeOnTiles()
	{
		Grid grid = GameActivity.game.getGrid();
		// Needs gridX and gridY set. Tiles that do not exist are skipped, and whatever a tile held
		// is replaced without a check.
		for (int x = gridX; x < gridX + getBlocksSizeX(); x++)
			for (int y = gridY; y < gridY + getBlocksSizeY(); y++)
				if (grid.getTile(x, y) != null)
					grid.getTile(x, y).placeObject(this);
	}

	private void removeFromTiles()
	{
		if (gridX == null || gridY == null)
			return;

		Grid grid = GameActivity.game.getGrid();
		for (int x = gridX; x < gridX + getBlocksSizeX(); x++)
			for (int y = gridY; y < gridY + getBlocksSizeY(); y++)
				if (grid.getTile(x, y) != null && grid.getTile(x, y).getObject() == this)
					grid.getTile(x, y).removeObject();
	}

	/**
	 * Puts the unit on the tile under the middle of the screen.
	 */
	public void centerOnViewport()
	{
		Viewport v = Engine.viewport;
		if (v == null)
			return;

		Tile tile = GameActivity.game.getGrid().inside(new Point(-v.x + v.width / 2, -v.y + v.height / 2));
		if (tile != null)
			setCoordinates(tile.getCoordX() - getBlocksSizeX() / 2, tile.getCoordY() - getBlocksSizeY() / 2);
	}

	public void findSuitableBuildSpot()
	{
		centerOnViewport();
	}

	public void focus()
	{
		focus(true);
	}

	public void focus(boolean zoom)
	{
		Viewport v = Engine.viewport;
		if (v != null)
		{
			if (zoom)
				v.setZoom(Viewport.DEFAULT_ZOOM);
			v.setCenter(getX() + getWidth() / 2, getY() + getHeight() / 2);
		}
	}

	public void setZindex()
	{
		if (gridX != null && gridY != null)
			setZindex(getZindex(gridX, gridY, getBlocksSizeX(), getBlocksSizeY()));
	}

	/**
	 * Drawing depth of a footprint: twice its centre's x + y, so units further to the front draw
	 * later (tracks stay at 0).
	 */
	public static int getZindex(int gridX, int gridY, int blocksX, int blocksY)
	{
		// Doubling keeps half-tile centres whole. Example: 2x2 at (4,5) gives 8+2+10+2 = 22 = 2 *
		// (5 + 6); 1x1 at (4,5) gives 20 = 2 * (4.5 + 5.5).
		return 2 * gridX + blocksX + 2 * gridY + blocksY;
	}

	/* Road connection */

	public boolean checkForRoad()
	{
		return "true".equals(ObjectDefinition.getProperty(key, "checkForRoad"));
	}

	public boolean hasRoad()
	{
		return hasRoad;
	}

	/**
	 * A unit has a road when a road lies on a tile beside its footprint.
	 */
	public void performRoadCheck()
	{
		hasRoad = false;
		if (gridX == null || gridY == null)
			return;

		Grid grid = GameActivity.game.getGrid();
		for (int x = gridX - 1; x <= gridX + getBlocksSizeX(); x++)
			for (int y = gridY - 1; y <= gridY + getBlocksSizeY(); y++)
			{
				boolean besideX = (x == gridX - 1 || x == gridX + getBlocksSizeX());
				boolean besideY = (y == gridY - 1 || y == gridY + getBlocksSizeY());
				// besideX != besideY keeps the tiles that share an edge with the footprint. The
				// four diagonal corners and the footprint itself are excluded. For 1x1 at (0,0)
				// that is (-1,0), (1,0), (0,-1) and (0,1).
				if (besideX != besideY && grid.getTile(x, y) != null && grid.getTile(x, y).getObject() instanceof Road)
					hasRoad = true;
			}
		updateRoadIcon();
	}

	/**
	 * Built units that need a road show the no-road icon while they have none.
	 */
	private void updateRoadIcon()
	{
		// Only built, unmarked units whose definition has checkForRoad "true" get this icon.
		if (icon == null || state != 3 || markedForDemolishing || !checkForRoad())
			return;

		if (!hasRoad)
			activateNoRoadIcon();
		else if ("images/icon_noroad.png".equals(icon.getImagePath()))
			icon.setImagePath("images/icon_transparent.png");
	}

	/* Clicks and images */

	public boolean checkClick(int sceneX, int sceneY)
	{
		int x = sceneX - getX();
		int y = sceneY - getY();
		// The edge pixels do not count. Within the box, click() decides, and the base class always
		// returns false.
		return (x > 0 && x < getWidth() && y > 0 && y < getHeight() && click());
	}

	public boolean click()
	{
		return false;
	}

	public boolean clickIsRun()
	{
		return false;
	}

	public Bitmap getAlphaBitmap()
	{
		return null;
	}

	public String getSummary()
	{
		return "";
	}

	public String getImageFileName(Integer level, Integer imageIndex, Integer frame, boolean preview, boolean gray)
	{
		return ObjectManager.getImageFileName(key, level, imageIndex, frame, preview, gray);
	}

	/**
	 * Picks one of the key's image variants (property "images").
	 */
	public void setImageIndex(int index)
	{
		if (index != imageIndex)
		{
			imageIndex = index;
			updateImage();
		}
	}

	/**
	 * Sets the sprite of the current image variant.
	 */
	public void updateImage()
	{
		// An index at or past the key's "images" count (default 1) falls back to variant 0.
		int index = (imageIndex < F.toInt(ObjectDefinition.getProperty(key, "images"), 1) ? imageIndex : 0);
		clearCache();
		setSprite(Image.fromCache(getImageFileName(getCurrentUpgradeLevel(), index, 0, false, false)));
		updateLocation();
	}

	/**
	 * Visual only (the footprint stays); saved with the unit.
	 */
	@Override
	public void mirror()
	{
		super.mirror();
		// A unit still being placed (state 1) is not saved.
		if (state > 1)
			saveToDb();
	}

	/* Persistence */

	/**
	 * Bridge tracks (negative ids) are not saved; a new unit gets its id on the first save.
	 */
	public void saveToDb()
	{
		if (id != null && id < 0)
			return;
		if (id == null)
			id = GameActivity.dcm.getNewIdForNewObject();

		GameActivity.dcm.saveObject(this, getObjectProperties());
	}

	/**
	 * Column -> value of the objects table (no timer is stored as "null").
	 */
	public HashMap<String, String> getObjectProperties()
	{
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("id", String.valueOf(id));
		properties.put("key", key);
		properties.put("state", String.valueOf(state));
		// toAlert reads the stored "null" back as no timer.
		properties.put("constructionTimeStamp", "" + (constructionTimer == null ? null : constructionTimer.getExpirationTimeStamp()));
		properties.put("upgradeTimeStamp", "" + (upgradeTimer == null ? null : upgradeTimer.getExpirationTimeStamp()));
		properties.put("demolishTimeStamp", "" + (demolishTimer == null ? null : demolishTimer.getExpirationTimeStamp()));
		properties.put("currentLevel", String.valueOf(currentLevel));
		properties.put("mirrored", isMirrored() ? "1" : "0");
		properties.put("gridX", String.valueOf(gridX));
		properties.put("gridY", String.valueOf(gridY));
		return properties;
	}
}
