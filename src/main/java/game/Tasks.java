package game;

import android.content.Context;

import com.soldarix.ciabasis.R;

import common.F;
import common.Timer;

import data.DataCollection;

import drawables.Image;
import drawables.Sprite;

import engine.GameActivity;
import engine.Tile;

import gui.AddCurrency;
import gui.BuildingReward;
import gui.DailyReward;
import gui.HUD;
import gui.LevelUp;
import gui.MaxedOut;
import gui.MedalReward;
import gui.Reward;
import gui.Tutorial;

import interfaces.Alarm;

import java.util.ArrayList;

import managers.ApiManager;
import managers.DataManager;
import managers.WindowManager;

import objects.DestinationForPassengers;
import objects.GridObject;
import objects.InvisibleRoad;
import objects.MovingUnit;
import objects.Road;
import objects.SpriteHolder;
import objects.StaticUnit;
import objects.Track;

import vehicles.Bus;
import vehicles.Car;
import vehicles.OwnAirplane;
import vehicles.Vehicle;

/**
 * Static game loop helpers: startup, pause and resume bookkeeping, retention rewards from alarms,
 * and the per-tick work driven by three timers.
 */
public class Tasks {
	
	/**
	 * Day thresholds for one-time return rewards; each builds the key
	 * "rewardForReturningInTheGameAfter<N>Days", so changing a value orphans its stored flag.
	 */
	private static final int[] RETENTION_REWARDS = new int[] {3, 7, 14, 30};
	
	private static final Timer unitsTimer = new Timer();		// Units update once a second
	private static final Timer rewardsTimer = new Timer();		// Update loop, checking for new reward etc
	private static final Timer vehiclesTimer = new Timer();
	
	private static Timer timePlayed;					// Used for counting minutes played in this session
	private static boolean bridgeAdded = false;
	
	private static ArrayList<Runnable> tasks = new ArrayList<Runnable>();
	
	public static void add(Runnable r) {
		tasks.add(r);
	}
	
	static boolean pushVipLibao=false;		//VIP礼包不断推送
	static int saveLevel=0;	 					//访问角色等级
	static int countSaveTime=0;				//将剩余点击余额不丢
	static int upDataGameInfoCount=0;  //秒数计数，超过300次调用一次HUD.startHttp(1)
	static long tempUpdataGameInfoTime;
	//更改为1秒运行一次的方法
	static long tempTime;
	
	
	public static void startUp() {
		// Reset all retention rewards
		clearRetentionRewards();
		
		// Check our medal reward table
		DestinationForPassengers.checkMedals();
		
		// Populate planes
		ArrayList<DataCollection.Record> planes = DataManager.planes.getAllRecords();
		
		// Removing from the front empties the list returned by getAllRecords while loading each
		// plane.
		while (planes.size() > 0) {
			OwnAirplane.loadFromDb(planes.remove(0));
		}
		
		GameState.updateAllUnits(true);		// Runs 1 cycle when loading
		
		// Static flag, so the bridge and its roads are created once per process even if startUp
		// runs again.
		if (!bridgeAdded) {
			// Add a bridge with its roads at tile 40,41
			bridgeAdded = true;
			Tile t = Game.grid.getTile(40, 41);
			// Pixel offsets place the bridge art relative to tile 40,41; back and front share one
			// location and z-index.
			int x = t.getLeftCorner().x - 12;
			int y = t.getTopCorner().y - 58;
			int z = GridObject.getZindex(t.getCoordX()-1, t.getCoordY()-1, 1, 1);
			Sprite back = Image.fromCache("images/bridge_back.png");
			Sprite front = Image.fromCache("images/bridge_front.png");
			SpriteHolder bridge_back = new SpriteHolder();
			SpriteHolder bridge_front = new SpriteHolder();
			
			bridge_back.setSprite(back);
			bridge_front.setSprite(front);
			
			bridge_back.setLocation(x, y);
			bridge_front.setLocation(x, y);
			bridge_back.setZindex(z);
			bridge_front.setZindex(z);
			
			ArrayList<Track> tracks = new ArrayList<Track>();
			// Bridge tracks get negative ids counting down from -1, e.g. seven invisible roads
			// take -1..-7 and the next seven roads -8..-14.
			int id = -1;
			
			// Tiles x 40..46 on row 41 become invisible roads under the bridge.
			for (int i = 40; i < 47; i++) {
				InvisibleRoad track = new InvisibleRoad(id--);
				track.setCoordinates(i, 41);
				track.forceBuild();
				tracks.add(track);
				GameState.addUnit(track);
			}
			
			// Column 47, rows 41..47, gets visible roads joining the bridge.
			for (int i = 41; i < 48; i++) {
				Road track = new Road(id--);
				track.setCoordinates(47, i);
				track.forceBuild();
				tracks.add(track);
				GameState.addUnit(track);
			}
			
			// Images are refreshed only after all tracks exist so each can see its neighbours.
			for (Track track : tracks) {
				track.checkImage(true);
			}
		}
		
		// Save current level and reset the VIP gift push flag
		saveLevel=GameState.getLevel();
		pushVipLibao=false;
		
		addVehicles();
	}

	public static void quit() {
		GameActivity.dcm.setGameStateProperty("datetimeOfLastExit", F.getYYYYMMDDHHSS());
		clearRetentionRewards();
	}
	
	/**
	 * Resets every retention flag to 0, so each reward can be granted again after the next
	 * absence.
	 */
	private static void clearRetentionRewards() {
		for (int i = 0; i < RETENTION_REWARDS.length; i++) {
			GameActivity.dcm.setGameStateProperty("rewardForReturningInTheGameAfter" + RETENTION_REWARDS[i] + "Days", 0);
		}
	}
	
	public static void gameResumed() {
		timePlayed = new Timer();
		timePlayed.start();
	}
	
	public static void gamePaused() {
		timePlayed = null;
	}
	
	/**
	 * Can run with the game not loaded, so the data manager is created on demand from the given
	 * context.
	 */
	public static void alarmReceived(Alarm alarm, Context c) {
		if (GameActivity.dcm == null) {
			// Initialize the data manager if the game is not loaded
			GameActivity.dcm = new DataManager();
			GameActivity.dcm.init(c);
		}
		
		ApiManager.sendPurchaseSuccessToServer(GameActivity.instance);
		
		long datetimeOfLastExit = F.toLong(GameActivity.dcm.getGameStateProperty("datetimeOfLastExit"), 0);
		long daysSinceLastExit = 0;
		
		if (datetimeOfLastExit > 0) {
			// Whole days since last exit, truncated; e.g. 3.9 days gives 3. Stays 0 when no exit
			// time is stored.
			daysSinceLastExit = (F.getSecondsDiff(datetimeOfLastExit, F.getYYYYMMDDHHSS()) / 60 / 60 / 24);
		}
		
		// At most one notification or reward per alarm; each later check is skipped once notified
		// is true.
		boolean notified = false;
		
		// Notify when all airplanes are ready within 30 mins
		if (!notified && alarm.pushNotificationsEnabled() && (GameState.allAirplanesAreReady(30))) {
			notified = alarm.showNotification(c, 0, c.getResources().getString(R.string.notification_airplanes_ready));
		}
		
		// Notify when all profit is collectable within 30 mins
		if (!notified && alarm.pushNotificationsEnabled() && (GameState.allProfitIsCollectable(30))) {
			notified = alarm.showNotification(c, 1, c.getResources().getString(R.string.notification_accomodations_ready));
		}
		
		// Offer free (one-time) diamonds if quit > 3 days or quit > 1 week, etc.
		if (!notified) {
			for (int i = 0; i < RETENTION_REWARDS.length; i++) {
				// Strictly greater than the threshold: 3 days does not qualify for the 3-day
				// reward, 4 does. Only the first unclaimed qualifying threshold is granted.
				if (!notified &&
					daysSinceLastExit > RETENTION_REWARDS[i] &&
					F.toInt(GameActivity.dcm.getGameStateProperty("rewardForReturningInTheGameAfter" + RETENTION_REWARDS[i] + "Days"), 0) == 0) {
					
					notified = true;
					
					if (notified) {
						GameActivity.dcm.setGameStateProperty("rewardForReturningInTheGameAfter" + RETENTION_REWARDS[i] + "Days", 1);
						// Add 25 diamonds upon return/login
						AddCurrency.diamondsPurchased(25);
					}
				}
			}
		}
	}
	
	/**
	 * Called repeatedly from the game thread; drains queued runnables first, then runs timed work
	 * once loading is done.
	 */
	public static void runThreadedTask() {
		// Runnables that are inserted and need to run from this thread
		if (tasks != null) {
			// Runnables added while draining are also run in this same pass.
			while (tasks.size() > 0) {
				tasks.remove(0).run();
			}
		}
		
		// Run all code below here, only if everything has been loaded
		if (Game.isLoadingCompleted()) {
			if (!Tutorial.isFinished()) {
				Tutorial.check();
			}
			
			
			// Counts elapsed seconds; the call fires when the count passes 300, i.e. on the 301st
			// second, then restarts from 0.
			if( System.currentTimeMillis() - tempUpdataGameInfoTime >= 1000){
				tempUpdataGameInfoTime =System.currentTimeMillis();
				upDataGameInfoCount++;
				if(upDataGameInfoCount>300){ //5min=300s
					upDataGameInfoCount=0;
					//仅仅定时还寻找码头传入参数为1
					HUD.startHttp(1);
					
				}
			}
			
			
			//一键收获剩余秒数每秒递减，并定期保存
			if(HUD.onekeyCountTime>=0){
				// Decrements once per second until the value goes below 0; every 30 ticks it is
				// saved with the exit time while still positive.
				if( System.currentTimeMillis() - tempTime >= 1000){//一秒
					HUD.onekeyCountTime -- ;
					tempTime=System.currentTimeMillis();
					countSaveTime++;
					//保存在大约30s 
					if(countSaveTime>=30 && HUD.onekeyCountTime>0){
						GameActivity.dcm.setGameStateProperty("counttime",HUD.onekeyCountTime);	
						GameActivity.dcm.setGameStateProperty("datetimeOfLastExit", F.getYYYYMMDDHHSS());					
						countSaveTime=0;
					}	
				}
			}
			
			
			if (unitsTimer.getProgressMillis() >= 1000) {
				unitsTimer.start();
				
				// Timer is null after a pause, so counting restarts here if resume did not set it.
				if (timePlayed == null) {
					timePlayed = new Timer();
					timePlayed.start();
				}
				
				// Increase counter with 1 minute each 60 seconds
				if (timePlayed != null && timePlayed.getProgressSeconds() >= 59) {
					timePlayed.start();
					Game.minutePlayedInThisSession();
				}
				
				// Run 1 units cycle for each second that passes
				GameState.updateAllUnits();			
				Game.hud.update();
			}
			
			// Check every 2 seconds for new rewards
			if (rewardsTimer.getProgressMillis() >= 2000) {
				rewardsTimer.start();
				// Reward windows are checked on the UI thread; at most one opens per pass because
				// each check is skipped once a window is visible.
				Game.executeOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Tutorial.isFinished();
						boolean windowVisible = WindowManager.isAnyWindowVisible();
						
						if (!windowVisible) { windowVisible = Reward.check(); }
						if (!windowVisible) { windowVisible = MedalReward.check(); }
						if (!windowVisible) { windowVisible = BuildingReward.check(); }
						if (!windowVisible) { windowVisible = LevelUp.check(); }
						if (!windowVisible) { windowVisible = MaxedOut.check(); }
						if (!windowVisible) { DailyReward.check(); }
					}
				});
			}
			
			// Add vehicles regularly, so they keep coming back
			if (vehiclesTimer.getProgressMillis() >= 10000) {
				vehiclesTimer.start();
				addVehicles();
			}
		}
	}
	
	public static void demolishMarkedObjects() {
		// Demolish all marked objects on the UI thread
		Game.executeOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// A copy, because demolishing a road takes it out of GameState's live list.
				ArrayList<StaticUnit> list = new ArrayList<StaticUnit>(GameState.getUnits());
				StaticUnit object;
				int len = list.size();
				
				for (int i = 0; i < len; i++) {
					object = list.get(i);
					
					if (object != null && object.isMarkedForDemolishing()) {
						// Roads are demolished at once, other objects start their demolish
						if (object instanceof Road) {
							object.demolish();
						}
						else {
							object.startDemolish();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Tops up vehicles so there is one per 20 roads, rounded up, with a third of the missing ones
	 * as buses.
	 */
	private static void addVehicles() {
		ArrayList<Vehicle> vehicles = new ArrayList<Vehicle>();
		ArrayList<MovingUnit> movingUnits = new ArrayList<MovingUnit>();
		
		try {
			// Works on a clone of the unit list so creating cars and buses does not change the
			// list being scanned.
			movingUnits.addAll((ArrayList<MovingUnit>) MovingUnit.getAllObjects().clone());
			
			for (MovingUnit unit : movingUnits) {
				if (unit instanceof Vehicle) {
					vehicles.add((Vehicle) unit);
				}
			}
			
			int cars = vehicles.size();
			int roads = GameState.countFacilities(Road.class);
			
			// Add 1 vehicle of any type per 20 roads
			cars = (int) Math.max(0, Math.ceil(F.toDouble("" + roads, 1) / 20)) - cars;
			
			// Integer division: 2 missing gives 0 buses and 2 cars; 7 gives 2 buses and 5 cars.
			int buses = cars / 3;
			cars -= buses;
			
			for (int i=0; i < cars; i++) {
				new Car();
			}
			
			for (int i=0; i < buses; i++) {
				new Bus();
			}
		}
		catch (Exception e) {
			F.debug(e);
		}
		
		vehicles.clear();
		movingUnits.clear();
	}
}
