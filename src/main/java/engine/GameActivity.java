/*
 * Builds and runs the game's Android screen: onCreate wires the billing SDK, the engine and scene,
 * the render surface, the HUD and a loading overlay, runs game.startUp, and then starts GameLoop,
 * a background thread that runs game tasks and scene updates and hides the overlay once loading is
 * ready. The static fields (instance, game, hud, mEngine and the flags) are how the rest of the
 * game reaches this activity. onResume and onPause switch the loop, engine, sound, tasks and alarm
 * together. Touches go first to onSceneTouchEvent, and an unused finger lift becomes onTap.
 * Purchases start in payIndex and come back as messages to myHandler.
 */
package engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.e3roid.opengl.RenderSurfaceView;

import common.F;
import common.Point;

import data.Database;

import game.GameState;
import game.Grid;
import game.Tasks;

import gui.HUD;
import gui.Vip;

import interfaces.Alarm;
import interfaces.GameThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import managers.DataCollectionManager;
import managers.DataManager;
import managers.SoundManager;
import managers.WindowManager;

import mm.purchasesdk.Purchase;

import objects.StaticUnit;

import vehicles.Airplane;

/**
 * Base activity: static configuration, start-up, lifecycle, touch and billing entry points.
 */
public abstract class GameActivity extends Activity implements interfaces.Game {
	public enum Platform { GOOGLE_PLAY, AMAZON }

	/**
	 * The full background size in scene pixels; onCreate passes it to the Engine constructor, and
	 * the public getters return it.
	 */
	private static final int BACKGROUND_TOTAL_WIDTH = 3840;
	private static final int BACKGROUND_TOTAL_HEIGHT = 2880;
	// Placeholder MM app id and key; the billing stand-in takes any value
	private static final String MM_APPID = "000000000000";
	private static final String MM_APPKEY = "0000000000000000";

	/**
	 * Set in onCreate, and cleared in onDestroy only while it still points to the activity being
	 * destroyed, so a newer activity's value survives an older one's late onDestroy.
	 */
	public static GameActivity instance;
	public static DataCollectionManager dcm;
	public static interfaces.Game game, game_2;
	public static interfaces.HUD hud;
	public static Engine mEngine;
	public static View mLoadingScreen;
	public static Handler myHandler;
	/**
	 * Volatile because the game thread writes it and the UI thread reads it in onResume and
	 * onPause; onCreate resets it because static values outlive an activity in the same process.
	 */
	public static volatile boolean mLoadingCompleted = false;
	public static boolean mIsFingerDown = false;

	// billing and device state
	public static int buyIndex = 0, markNum = 0;
	public static boolean isDisPlayPrice = true;
	public static boolean isUiOpen1 = false, isUiOpen2 = false;
	public static boolean isExit = false;
	public static boolean isGenuine = false;
	public static int simType = 0;
	public static String IMEI = "";
	public static String channel = "";

	// configuration from init
	private static Alarm alarm;
	private static String resourcePackage;
	private static Platform platform = Platform.GOOGLE_PLAY;
	private static String version;
	private static boolean beta = false;
	private static boolean option6 = false; // 6th init argument, meaning unknown
	private static String appId;
	private static boolean disableSparkSocFeatures = false;

	/**
	 * Written and read on both the UI thread and the game thread, hence volatile.
	 */
	private static volatile boolean loadingScreenVisible = false;
	private static volatile boolean foreground = false;
	private static volatile long timePassedMillis = 0, lastFrameMillis = 0;

	private static Purchase purchase;
	private static IAPListener iapListener;

	private RenderSurfaceView surfaceView;
	private GameLoop gameLoop;
	private ProgressDialog progressDialog;

	/**
	 * Static configuration only: it also runs in the alarm receiver, with no activity.
	 */
	protected static void init(Alarm _alarm, String packageName, Platform _platform, String _version, boolean _beta, boolean _option6, String _channel, String _appId, boolean _disableSparkSocFeatures) {
		alarm = _alarm;
		resourcePackage = packageName;
		platform = _platform;
		version = _version;
		beta = _beta;
		option6 = _option6;
		channel = _channel;
		appId = _appId;
		disableSparkSocFeatures = _disableSparkSocFeatures;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display on while the game is shown.
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		instance = this;
		game = game_2 = this;
		// A recreated activity shows the loading screen again, because GameLoop ends it only while
		// this flag is false.
		mLoadingCompleted = false;

		Database.setContext(this);
		dcm = new DataManager();
		dcm.init(this);
		// created before it is installed; installed once per process, a new one only updates the URL
		CustomExceptionHandler handler = new CustomExceptionHandler(dcm.getGameStateProperty("crashReportUrl", null));
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}

		IMEI = readDeviceId();
		// Runs on the main thread and passes each message to onPurchaseMessage.
		myHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				onPurchaseMessage(msg);
			}
		};
		// payIndex uses purchase and iapListener, so both must be set here before any order is
		// placed.
		purchase = Purchase.getInstance();
		purchase.setAppInfo(MM_APPID, MM_APPKEY);
		iapListener = new IAPListener(this, new IAPHandler());
		purchase.init(this, iapListener);

		mEngine = new Engine(this, getBackgroundTotalWidth(), getBackgroundTotalHeight());
		// layers before any sprite is attached
		Scene.setLayers(game.getListOfLayers());
		// The scene and the engine get references to each other before the surface starts
		// rendering with the engine.
		Scene scene = new Scene();
		mEngine.onLoadScene(scene);
		scene.onLoadEngine(mEngine);

		surfaceView = new RenderSurfaceView(this);
		surfaceView.setRenderer(mEngine);
		surfaceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// a touch not used for dragging, zooming or track building is a tap when the finger lifts
				if (!onSceneTouchEvent(event) && event.getActionMasked() == MotionEvent.ACTION_UP) {
					onTap(event);
				}
				// Every event is consumed so that the view keeps getting the rest of the gesture;
				// Android stops sending the later events of a gesture to a listener that returns
				// false on ACTION_DOWN.
				return true;
			}
		});
		setContentView(surfaceView);

		hud = new HUD();

		// GameLoop sets this back to false when the overlay is hidden.
		loadingScreenVisible = true;
		mLoadingScreen = inflate("loading_screen");
		// As a clickable, full-size view on top, the overlay takes touches that would otherwise
		// reach the game surface during loading.
		mLoadingScreen.setClickable(true);
		addContentView(mLoadingScreen, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		LoadingScreenProgress.startProgress();

		// Runs on the UI thread and finishes before the loop starts, so the game thread never runs
		// tasks against a half-built world.
		game.startUp();

		gameLoop = new GameLoop();
		gameLoop.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		foreground = true;
		surfaceView.onResume();
		mEngine.onResume();
		// Before loading completes, no music has started yet; GameLoop starts it when the overlay
		// is hidden.
		if (mLoadingCompleted) {
			SoundManager.resume();
		}
		Tasks.gameResumed();
		if (alarm != null) {
			alarm.removeNotificationsFromStatusBar(this);
			alarm.reset(this);
		}
		// The loop resumes last, after the engine, sound and tasks are running again.
		gameLoop.resume();
	}

	@Override
	protected void onPause() {
		foreground = false;
		mEngine.onPause();
		surfaceView.onPause();
		if (mLoadingCompleted) {
			SoundManager.pause();
		}
		Tasks.gamePaused();
		if (hud != null) {
			hud.saveCountTime();
		}
		// starts the notification cycle that Alarm.onReceive keeps alive
		if (alarm != null && alarm.pushNotificationsEnabled()) {
			alarm.create(this);
		}
		gameLoop.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The loop is stopped first, waiting up to one second, so the game thread is not running
		// tasks while Tasks.quit and the engine disposal take place.
		if (gameLoop != null) {
			gameLoop.stop();
		}
		// Quits the tasks only while this activity is still the registered game.
		if (game == this) {
			game.quit();
		}
		if (mEngine != null) {
			mEngine.stop();
			mEngine.onDispose();
		}
		if (surfaceView != null) {
			surfaceView.onDestroy();
		}
		WindowManager.clear();
		dismissProgressDialog();
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * Stops the running game; returns at once (Alarm.onReceive goes on afterwards).
	 */
	public void killApp() {
		if (gameLoop != null) {
			gameLoop.stop();
		}
		if (mEngine != null) {
			mEngine.stop();
		}
		finish();
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onBackPressed() {
		// Back closes the focused window first, and only asks about leaving the game when no
		// window is open.
		if (WindowManager.isAnyWindowVisible()) {
			WindowManager.hideFocusedWindow();
		} else {
			// Vip shows the exit dialog when it closes; without an offer it is shown at once
			isExit = true;
			Vip.open(0, 0);
			// Vip.open did not show anything, so the pending exit is cancelled and the exit dialog
			// is shown at once.
			if (!Vip.isOpen()) {
				isExit = false;
				OutGameAlert();
			}
		}
	}

	/**
	 * OK finishes the activity; Cancel only closes the dialog.
	 */
	public void OutGameAlert() {
		new AlertDialog.Builder(this)
			.setMessage("确定要退出游戏吗？")
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.show();
	}

	// ==========================================
	// Touch
	// ==========================================

	public abstract boolean onSceneTouchEvent(MotionEvent event);

	public abstract void updateMousePosition(MotionEvent event);

	/**
	 * A tap goes to the front-most thing under the finger: a plane on a runway, a unit, a buy-land sign.
	 */
	protected void onTap(MotionEvent event) {
		updateMousePosition(event);
		// Taps before the viewport or grid exists are ignored.
		if (Engine.viewport == null || game.getGrid() == null) {
			return;
		}
		Point p = Engine.viewport.getPoint(event);
		try {
			// Iterates over a copy, because a click may change the list of airplanes.
			for (Airplane plane : new ArrayList<Airplane>(GameState.getAirplanes())) {
				if (plane.isOnRunway() && plane.isCLicked(p.x, p.y)) {
					plane.click();
					return;
				}
			}
			ArrayList<StaticUnit> units = new ArrayList<StaticUnit>(game.getUnits());
			// Sorts front-most first: higher z-index first, then higher z-priority. For example,
			// z-index 5 against 3 gives 3 − 5 = −2, so the z-index 5 unit is checked first.
			Collections.sort(units, new Comparator<StaticUnit>() {
				@Override
				public int compare(StaticUnit a, StaticUnit b) {
					return a.getZindex() != b.getZindex() ? b.getZindex() - a.getZindex() : b.getZpriority() - a.getZpriority();
				}
			});
			// The first unit whose checkClick returns true takes the tap, and nothing behind it is
			// checked.
			for (StaticUnit unit : units) {
				// a track marked for demolishing hides itself, and a second tap unmarks it
				if ((unit.isVisible() || unit.isMarkedForDemolishing()) && unit.checkClick(p.x, p.y)) {
					return;
				}
			}
			// Tapping the grid itself, such as a buy-land sign, only works in the default mode,
			// not while dragging.
			if (IsometricGame.getMode() == IsometricGame.Mode.DEFAULT && game.getGrid() instanceof Grid) {
				((Grid)game.getGrid()).checkClick(p.x, p.y);
			}
		} catch (Exception e) {
			// A failing tap handler is logged instead of crashing the UI thread.
			F.debug(e);
		}
	}

	public void sleep() {
		if (mEngine != null) {
			mEngine.sleep();
		}
	}

	public void wakeUp() {
		if (mEngine != null) {
			mEngine.wakeUp();
		}
	}

	// ==========================================
	// Billing
	// ==========================================

	public static void payIndex(int product, int mark) {
		buyIndex = product;
		markNum = mark;
		instance.showProgressDialog();
		// The product code is the app id followed by the product number padded to at least two
		// digits. For example, product 7 gives the app id plus "07", and product 12 gives the app
		// id plus "12". This method needs a created activity in instance.
		purchase.order(instance, MM_APPID + (product < 10 ? "0" : "") + product, iapListener);
	}

	private void showProgressDialog() {
		// On the UI thread, runOnUiThread runs at once, so any earlier dialog is closed before the
		// new one opens.
		dismissProgressDialog();
		progressDialog = ProgressDialog.show(this, null, "请稍候...", true);
	}

	public void dismissProgressDialog() {
		// Can be called from any thread; the dialog itself is only touched on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}

	private static void onPurchaseMessage(Message msg) {
		// 1000 refreshes the open mall, 1001 offers a VIP pack with the mark in arg1, and any
		// other code is only logged.
		switch (msg.what) {
			case 1000:
				game_2.upDataMall();
				break;
			case 1001:
				// the supreme VIP pack failed and the exclusive one is not bought yet: offer that one
				Vip.open(1, msg.arg1);
				break;
			default:
				Log.d("GameActivity", "purchase failed, message " + msg.what + ", mark " + msg.arg1);
		}
	}

	public static boolean isNetAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// ==========================================
	// Threads and clock
	// ==========================================

	/**
	 * Work posted for a running activity is dropped when that activity is destroyed before it runs.
	 */
	public static void executeOnUiThread(final Runnable runnable) {
		if (instance != null) {
			// Captures the activity at posting time; the posted work runs only if that same
			// activity is still the current one.
			final GameActivity activity = instance;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (instance == activity) {
						runnable.run();
					}
				}
			});
		} else {
			// With no activity, the work is posted to the main looper and always runs.
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	/**
	 * Game time: adds up the time between drawn frames (at most 1 s each), so pauses do not count.
	 */
	public static long getTimePassedMillis() {
		return timePassedMillis;
	}

	public static void updateTimePassedMillis() {
		long now = System.currentTimeMillis();
		// Each step adds the real time gap, capped at 1000 ms. For example, frames at 1000 and
		// 1050 add 50, and a 5000 ms gap adds only 1000. A clock that goes backwards adds nothing.
		// On the first call, the total becomes 1 when it is still 0, so it is nonzero from then
		// on.
		if (lastFrameMillis > 0 && now > lastFrameMillis) {
			timePassedMillis += Math.min(now - lastFrameMillis, 1000);
		} else if (timePassedMillis == 0) {
			timePassedMillis = 1;
		}
		lastFrameMillis = now;
	}

	public static boolean isLoadingCompleted() {
		return mLoadingCompleted;
	}

	public static boolean isLoadingscreenVisible() {
		return loadingScreenVisible;
	}

	public static boolean hasFocus() {
		return foreground;
	}

	/**
	 * Runs the game's threaded tasks and the scene updates, and ends the loading screen when ready.
	 */
	private static class GameLoop implements GameThread, Runnable {
		private Thread thread;
		/**
		 * Set by the UI thread and read by the game thread, hence volatile.
		 */
		private volatile boolean running = false, paused = false;

		@Override
		public void start() {
			running = true;
			thread = new Thread(this, "GameThread");
			thread.start();
		}

		@Override
		public void resume() {
			paused = false;
		}

		@Override
		public void pause() {
			paused = true;
		}

		@Override
		public void stop() {
			running = false;
			// Does not join when stop is called on the game thread itself, since a thread cannot
			// wait for itself to end; otherwise it waits at most one second.
			if (thread != null && thread != Thread.currentThread()) {
				try {
					thread.join(1000);
				} catch (InterruptedException e) {
				}
			}
		}

		@Override
		public void sleep(long delay) {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
			}
		}

		@Override
		public boolean isRunning() {
			return running;
		}

		@Override
		public void run() {
			// Each active pass is followed by a 20 ms sleep, so a pass takes 20 ms plus its own
			// work. While paused, the loop only checks the flag every 100 ms.
			while (running) {
				if (!paused) {
					try {
						game.runThreadedTask();
						Scene.update();
						// The overlay is hidden later on the UI thread, but the flags change right
						// away, so isLoadingCompleted can be true a moment before the overlay is
						// actually gone.
						if (!mLoadingCompleted && LoadingScreenProgress.isReady()) {
							executeOnUiThread(new Runnable() {
								@Override
								public void run() {
									mLoadingScreen.setVisibility(View.GONE);
									SoundManager.playMusic();
								}
							});
							loadingScreenVisible = false;
							mLoadingCompleted = true;
							hud.update(true);
						}
					} catch (Exception e) {
						// An exception in one pass is logged, and the loop goes on with the next
						// pass.
						F.debug(e);
					}
				}
				sleep(paused ? 100 : 20);
			}
		}
	}

	// ==========================================
	// Resources by name
	// ==========================================

	private static int identifier(String name, String type) {
		// Returns 0 when there is no activity or no name; getIdentifier also returns 0 for an
		// unknown name. Lookups use the package given to init, and the app's own package when none
		// was given.
		if (instance == null || name == null) {
			return 0;
		}
		return instance.getResources().getIdentifier(name, type, resourcePackage != null ? resourcePackage : instance.getPackageName());
	}

	/**
	 * String resource by name, formatted; the name itself when there is none.
	 */
	public static String string(String name, Object... fmt) {
		int id = identifier(name, "string");
		if (id == 0) {
			return name;
		}
		Resources res = instance.getResources();
		// Format arguments are only applied when some are given.
		return fmt.length > 0 ? res.getString(id, fmt) : res.getString(id);
	}

	public static int integer(String name) {
		int id = identifier(name, "integer");
		// Unknown names give 0.
		return id == 0 ? 0 : instance.getResources().getInteger(id);
	}

	public static int getLayoutResourceID(String name) {
		return identifier(name, "layout");
	}

	public static int getDrawableResourceID(String name) {
		return identifier(name, "drawable");
	}

	public static int getRawResourceID(String name) {
		return identifier(name, "raw");
	}

	public View findViewByName(View root, String idName) {
		return root.findViewById(identifier(idName, "id"));
	}

	/**
	 * Inflates a layout without attaching it.
	 */
	public View inflate(int layoutId) {
		// With a null parent, the layout parameters of the layout's root are not applied; onCreate
		// gives the loading screen its parameters through addContentView.
		return getLayoutInflater().inflate(layoutId, null);
	}

	public View inflate(String layoutName) {
		return inflate(getLayoutResourceID(layoutName));
	}

	public DisplayMetrics getDisplayMetrics() {
		return getResources().getDisplayMetrics();
	}

	// ==========================================
	// Configuration and device
	// ==========================================

	public static int getBackgroundTotalWidth() {
		return BACKGROUND_TOTAL_WIDTH;
	}

	public static int getBackgroundTotalHeight() {
		return BACKGROUND_TOTAL_HEIGHT;
	}

	public static String getVersion() {
		return version;
	}

	public static String getAppId() {
		return appId;
	}

	public static Platform getPlatform() {
		return platform;
	}

	public static boolean isBeta() {
		return beta;
	}

	public static boolean disableSparkSocFeatures() {
		return disableSparkSocFeatures;
	}

	public static boolean isTablet() {
		// True for screens of the large size class and above; false when there is no activity.
		return instance != null && (instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static void showMessageInStatusbar(String text) {
		if (alarm != null) {
			alarm.showMessageInStatusbar(text);
		}
	}

	/**
	 * The IMEI where the system gives it, else the Android id.
	 */
	private String readDeviceId() {
		String id = null;
		// Any failure, such as a missing permission or service, falls through to the Android id,
		// and the result is never null.
		try {
			id = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
		}
		if (id == null) {
			id = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}

	// ==========================================
	// Analytics: no library, only logged
	// ==========================================

	private static void track(String text) {
		// Every tracking method only writes a debug log line.
		Log.d("Tracker", text);
	}

	public static void trackClickEvent(String label) {
		track("click: " + label);
	}

	public static void trackPageview(String page) {
		track("page: " + page);
	}

	public static void trackWindowEvent(String label) {
		track("window: " + label);
	}

	public static void trackGameEvent(String action, String label) {
		track("game: " + action + ", " + label);
	}

	public static void trackDiamondsEvent(String action, long amount) {
		track("diamonds: " + action + ", " + amount);
	}

	public static void trackCashEvent(String action, long amount) {
		track("cash: " + action + ", " + amount);
	}

	public static void trackCashProfitEvent(String action, long amount) {
		track("cash profit: " + action + ", " + amount);
	}

	public static void trackXpProfitEvent(String action, long amount) {
		track("xp profit: " + action + ", " + amount);
	}
}
