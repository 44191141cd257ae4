package gui;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import common.F;

import definitions.LevelDefinition;
import definitions.RewardDefinition;

import engine.GameActivity;
import engine.IsometricGame;

import game.Game;
import game.GameState;
import game.Tasks;

import gui.component.Currency;

import java.util.ArrayList;
import java.util.EnumMap;

import managers.ApiManager;
import managers.RewardManager;
import managers.WindowManager;

import objects.Accomodation;
import objects.Attraction;
import objects.CargoFacility;
import objects.FuelDepot;
import objects.FuelPump;
import objects.House;
import objects.River;
import objects.Road;
import objects.StaticUnit;
import objects.Terminal;
import objects.Walkway;

/**
 * The controls over the island: counters, quest strip, action icons (shop, tracks, relocate,
 * demolish, rewards, ranking, friends, settings), the confirm / cancel icons of the modes, help
 * and harvest texts and the VIP one-key harvest. It is no Window: it never takes the focus, so
 * WindowManager.isAnyWindowVisible() stays false while only the HUD shows. Built by GameActivity
 * on the UI thread; update() comes from the game thread and changes views on the UI thread.
 */
public class HUD implements interfaces.HUD {

	public enum ButtonType { BUILD, ROAD, RELOCATE, DESTROY, REWARDS, RANKING, SOCIAL, SETTINGS }

	/** Seconds left of the one-key harvest, below 0 when off; Tasks counts it down and saves it */
	public static volatile int onekeyCountTime = -1;

	/**
	 * Parallel to TRACK_CLASSES, trackButtons and trackStart: index i is the same track type in
	 * all four, so the order must match.
	 */
	private static final String[] TRACK_TYPES = { "road", "walkway", "river" };
	private static final Class<?>[] TRACK_CLASSES = { Road.class, Walkway.class, River.class };

	private static HUD instance;
	private static ButtonType attention;
	/**
	 * Guards resInfo and resInfoTime, which are written from any thread and read on the UI thread.
	 */
	private static final Object lock = new Object();
	private static String resInfo;
	private static long resInfoTime = 0;

	private View root;
	private TextView level, onekey, help, resInfoView;
	private Currency xp, cash, diamonds, fuel, passengers, tourists, cargo;
	private Quests quests;
	private View actions, confirm, confirmOk, confirmMirror, trackTypes;
	private TextView[] trackButtons;
	private EnumMap<ButtonType, View> buttons = new EnumMap<ButtonType, View>(ButtonType.class);

	private boolean actionsShown = true, confirmShown = false, okShown = true, harvesting = false;
	private long lastUpdate = 0, helpTime = 0;
	private ArrayList<String> helpShown = new ArrayList<String>();
	/**
	 * Per track type, the unit count when track mode began.
	 */
	private int[] trackStart = new int[TRACK_TYPES.length];

	public HUD() {
		instance = this;
		root = GameActivity.instance.inflate(R.layout.hud);
		GameActivity.instance.addContentView(root, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Shown by the first update(), which runs once loading is completed
		root.setVisibility(View.INVISIBLE);
		getElements();
		addListeners();
		Window.setCustomFontToAllTextViews(root);

		// Only a positive saved count restarts the harvest; otherwise it stays at -1.
		int saved = F.toInt(GameActivity.dcm.getGameStateProperty("counttime"), 0);
		if (saved > 0) onekeyCountTime = saved;
		// Applies an attention request made before this HUD was built.
		showAttention();
	}

	private void getElements() {
		level = (TextView) root.findViewById(R.id.hud_level);
		xp = (Currency) root.findViewById(R.id.hud_xp);
		cash = (Currency) root.findViewById(R.id.hud_cash);
		diamonds = (Currency) root.findViewById(R.id.hud_diamonds);
		fuel = (Currency) root.findViewById(R.id.hud_fuel);
		passengers = (Currency) root.findViewById(R.id.hud_passengers);
		tourists = (Currency) root.findViewById(R.id.hud_tourists);
		cargo = (Currency) root.findViewById(R.id.hud_cargo);
		quests = (Quests) root.findViewById(R.id.hud_quests);
		onekey = (TextView) root.findViewById(R.id.hud_onekey);
		help = (TextView) root.findViewById(R.id.hud_help);
		resInfoView = (TextView) root.findViewById(R.id.hud_res_info);
		actions = root.findViewById(R.id.hud_actions);
		confirm = root.findViewById(R.id.hud_confirm);
		confirmOk = root.findViewById(R.id.hud_confirm_ok);
		confirmMirror = root.findViewById(R.id.hud_confirm_mirror);
		trackTypes = root.findViewById(R.id.hud_track_types);
		trackButtons = new TextView[] {
			(TextView) root.findViewById(R.id.hud_track_road),
			(TextView) root.findViewById(R.id.hud_track_walkway),
			(TextView) root.findViewById(R.id.hud_track_river) };
		buttons.put(ButtonType.BUILD, root.findViewById(R.id.hud_build));
		buttons.put(ButtonType.ROAD, root.findViewById(R.id.hud_road));
		buttons.put(ButtonType.RELOCATE, root.findViewById(R.id.hud_relocate));
		buttons.put(ButtonType.DESTROY, root.findViewById(R.id.hud_destroy));
		buttons.put(ButtonType.REWARDS, root.findViewById(R.id.hud_rewards));
		buttons.put(ButtonType.RANKING, root.findViewById(R.id.hud_ranking));
		buttons.put(ButtonType.SOCIAL, root.findViewById(R.id.hud_social));
		buttons.put(ButtonType.SETTINGS, root.findViewById(R.id.hud_settings));
	}

	private void addListeners() {
		for (final ButtonType type : ButtonType.values()) {
			buttons.get(type).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only from the plain island view: no window open, no mode running
					if (WindowManager.isAnyWindowVisible() || IsometricGame.getMode() != IsometricGame.Mode.DEFAULT) return;
					if (attention == type) clearAttention();
					actionClicked(type);
				}
			});
		}
		for (int i = 0; i < trackButtons.length; i++) {
			final String type = TRACK_TYPES[i];
			trackButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Track buttons do nothing outside track mode.
					if (IsometricGame.getMode() != IsometricGame.Mode.BUILD_TRACK) return;
					IsometricGame.setTrackType(type);
					showTrackHelp();
					refresh();
				}
			});
		}
		confirmOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!WindowManager.isAnyWindowVisible()) confirm(true);
			}
		});
		root.findViewById(R.id.hud_confirm_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!WindowManager.isAnyWindowVisible()) confirm(false);
			}
		});
		// The building being placed or moved shows mirrored (terminal and runway stay as they are)
		confirmMirror.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StaticUnit unit = GameActivity.game_2.getDraggingObject();
				if (!WindowManager.isAnyWindowVisible() && unit != null) unit.mirror();
			}
		});
		onekey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!WindowManager.isAnyWindowVisible()) startOneKey();
			}
		});
		// The cash counter opens the shop's treasure packs (diamonds to cash, ShopMenu type CASH)
		cash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (WindowManager.isAnyWindowVisible() || IsometricGame.getMode() != IsometricGame.Mode.DEFAULT) return;
				ShopMenu.showType(ShopMenu.Type.CASH);
				hideActionIcons();
			}
		});
	}

	private void actionClicked(ButtonType type) {
		Resources res = GameActivity.instance.getResources();
		switch (type) {
			case BUILD:
				// Shown first: until then update() would bring the icons back
				ShopMenu.open();
				hideActionIcons();
				break;
			case ROAD:
				for (int i = 0; i < TRACK_CLASSES.length; i++) {
					// Snapshot, so that on confirm only tracks placed in this run of the mode are
					// charged.
					trackStart[i] = GameState.countFacilities(TRACK_CLASSES[i]);
				}
				IsometricGame.setTrackType(TRACK_TYPES[0]);
				IsometricGame.setMode(IsometricGame.Mode.BUILD_TRACK);
				showConfirmIcons(true);
				showTrackHelp();
				break;
			case RELOCATE:
				IsometricGame.setMode(IsometricGame.Mode.RELOCATE);
				showConfirmIcons(false);
				showHelpDescriptionForced(res.getString(R.string.hud_help_relocate));
				break;
			case DESTROY:
				IsometricGame.setMode(IsometricGame.Mode.DESTROY);
				showConfirmIcons(true);
				showHelpDescriptionForced(res.getString(R.string.hud_help_destroy));
				break;
			case REWARDS:
				RewardList.clearList();
				for (RewardDefinition reward : RewardDefinition.getAllSortedAndVisible()) {
					RewardList.addToList(reward);
				}
				RewardList.open();
				hideActionIcons();
				break;
			case RANKING:
				RankingList.open();
				break;
			case SOCIAL:
				SocialOptions.open();
				break;
			case SETTINGS:
				Settings.open();
				break;
		}
	}

	/**
	 * ✓ (ok) or ✗ for the running mode.
	 */
	private void confirm(boolean ok) {
		IsometricGame.Mode mode = IsometricGame.getMode();
		if (mode == IsometricGame.Mode.DRAGGING) {
			if (ok) {
				if (!Game.confirmDragging()) {
					// Nothing charged, still dragging
					showHelpDescriptionForced(GameActivity.instance.getResources().getString(R.string.hud_cannot_place));
					return;
				}
			} else {
				GameActivity.game_2.releaseDraggedObjects();
			}
			// Reached only after a successful ✓ or after ✗. A failed ✓ returns above and keeps the
			// premium for the next try.
			ConstructionOption.dragEnded(ok);
		} else if (mode == IsometricGame.Mode.BUILD_TRACK) {
			if (ok) {
				long cost = 0;
				for (int i = 0; i < TRACK_TYPES.length; i++) {
					// Per type, the number of new tracks times the price: 10 roads growing to 14
					// at 20 each costs 80. Fewer tracks than at the start cost 0; nothing is
					// refunded.
					cost += Math.max(0, GameState.countFacilities(TRACK_CLASSES[i]) - trackStart[i]) * trackPrice(TRACK_TYPES[i]);
				}
				// Checked before buildTracks, so a short balance keeps the tracks and the mode
				// unchanged.
				if (cost > GameState.getAmountCash()) {
					// Exchanges diamonds for the missing cash or offers a pack; the tracks stay
					Exchange.show(Exchange.Currency.CASH, cost - GameState.getAmountCash());
					return;
				}
				int built = IsometricGame.buildTracks(true);
				// Charged only after the tracks are built.
				if (cost > 0) GameState.substractCash(cost);
				if (built > 0) RewardManager.roadsBuilt(built);
			} else {
				IsometricGame.buildTracks(false);
			}
			IsometricGame.setTrackType(null);
		} else if (mode == IsometricGame.Mode.DESTROY) {
			if (ok) {
				Tasks.demolishMarkedObjects();
			} else {
				// Iterates a copy, so the live unit list may change meanwhile.
				for (StaticUnit unit : new ArrayList<StaticUnit>(GameState.getUnits())) {
					if (unit.isMarkedForDemolishing()) {
						unit.setMarkForDemolishing(false);
						if (unit instanceof objects.Track) ((objects.Track) unit).checkImage(false);
					}
				}
			}
		}
		// Every path that reaches here ends the mode; the early returns above keep it running.
		IsometricGame.setMode(IsometricGame.Mode.DEFAULT);
		help.setVisibility(View.GONE);
		hideConfirmIcons();
		showActionIcons();
	}

	private static long trackPrice(String type) {
		return F.toLong(GameActivity.dcm.getObjectProperty(type, "constructionCash"), 0);
	}

	private void showTrackHelp() {
		showHelpDescriptionForced(GameActivity.instance.getResources().getString(R.string.hud_help_track,
				F.numberFormat(trackPrice(IsometricGame.getTrackType()), false)));
	}

	/**
	 * The one-key harvest runs 600 s for VIP 2 and up, 300 s for VIP 1, and as a free 90 s trial
	 * (repeatable) below level 10; others get the VIP offer.
	 */
	private void startOneKey() {
		// Ignored while the harvest runs, so a tap never restarts the timer.
		if (onekeyCountTime > 0) return;
		int vip = GameState.getVipState();
		// Worked example: no VIP at level 12 gives 0, which shows the VIP offer instead.
		int seconds = vip >= 2 ? 600 : (vip == 1 ? 300 : (GameState.getLevel() < 10 ? 90 : 0));
		if (seconds == 0) {
			F.showToast(GameActivity.instance.getResources().getString(R.string.hud_onekey_vip));
			Vip.open(0, 0);
			return;
		}
		onekeyCountTime = seconds;
		// Saved at once, so a restart resumes the countdown through the constructor.
		saveCountTime();
		onekey.setText(GameActivity.instance.getResources().getString(R.string.hud_onekey_running, seconds));
	}

	/**
	 * While the one-key harvest runs, every ripe profit is collected (game thread, like the units'
	 * own updates).
	 */
	private static void harvest() {
		// Iterates a copy, so collecting may change the live unit list.
		for (StaticUnit unit : new ArrayList<StaticUnit>(GameState.getUnits())) {
			if (unit instanceof House) {
				if (((House) unit).isProfitCollectable()) ((House) unit).collectProfit();
			} else if (unit instanceof Accomodation) {
				if (((Accomodation) unit).isProfitCollectable()) ((Accomodation) unit).collectProfit();
			} else if (unit instanceof Attraction) {
				if (((Attraction) unit).isProfitCollectable()) ((Attraction) unit).collectProfit();
			} else if (unit instanceof FuelDepot) {
				if (((FuelDepot) unit).isProfitCollectable()) ((FuelDepot) unit).collectProfit();
			} else if (unit instanceof FuelPump) {
				if (((FuelPump) unit).isProfitCollectable()) ((FuelPump) unit).collectProfit();
			} else if (unit instanceof CargoFacility) {
				if (((CargoFacility) unit).isProfitCollectable()) ((CargoFacility) unit).collectProfit();
			}
		}
	}

	// ==========================================
	// static members
	// ==========================================

	/**
	 * Shows an auto-harvest text ("自动收获了…") for 2 s while the one-key harvest runs; taps
	 * collect with their own floating labels. Called from any thread.
	 */
	public static void addResInfo(String text, float hit, int type) {
		// Nothing shows while the harvest is off or before a HUD exists.
		if (onekeyCountTime <= 0 || instance == null) return;
		// A hit above 1 shows as a percentage: 1.5 shows 150.
		String info = hit > 1 ? GameActivity.instance.getResources().getString(R.string.hud_res_info_hit, text, Math.round(hit * 100)) : text;
		synchronized (lock) {
			long now = System.currentTimeMillis();
			// Collections close together are listed together, the last three at most
			if (resInfo != null && now - resInfoTime < 2000) {
				String[] lines = resInfo.split("\n");
				// Worked example: "a\nb\nc" plus d gives "b\nc\nd"; "a\nb" plus d gives "a\nb\nd";
				// so at most three lines show.
				info = (lines.length >= 3 ? lines[lines.length - 2] + "\n" + lines[lines.length - 1] : resInfo) + "\n" + info;
			}
			resInfo = info;
			resInfoTime = now;
		}
		GameActivity.executeOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (instance != null) instance.showResInfo();
			}
		});
	}

	/**
	 * Periodic upload (every 300 s, type 1): the game state goes to the API server; no UI.
	 */
	public static void startHttp(int type) {
		ApiManager.saveGameToServer(GameActivity.instance);
	}

	/**
	 * Highlights a button (tutorial); kept until clearAttention() or a tap on that button.
	 */
	public static void requestAttention(ButtonType type) {
		attention = type;
		if (instance != null) {
			GameActivity.executeOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (instance != null) instance.showAttention();
				}
			});
		}
	}

	// ==========================================
	// views (UI thread)
	// ==========================================

	private void showAttention() {
		for (ButtonType type : ButtonType.values()) {
			// Only the attention button is selected; null clears them all.
			buttons.get(type).setSelected(type == attention);
		}
	}

	private void showResInfo() {
		synchronized (lock) {
			// Texts older than 2 s are hidden on the next pass.
			boolean show = resInfo != null && System.currentTimeMillis() - resInfoTime < 2000;
			if (show) resInfoView.setText(resInfo);
			resInfoView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	private void refresh() {
		GameActivity.executeOnUiThread(new Runnable() {
			@Override
			public void run() {
				actions.setVisibility(actionsShown && !confirmShown ? View.VISIBLE : View.GONE);
				confirm.setVisibility(confirmShown ? View.VISIBLE : View.GONE);
				confirmOk.setVisibility(okShown ? View.VISIBLE : View.GONE);
				confirmMirror.setVisibility(IsometricGame.getMode() == IsometricGame.Mode.DRAGGING ? View.VISIBLE : View.GONE);
				boolean tracks = confirmShown && IsometricGame.getMode() == IsometricGame.Mode.BUILD_TRACK;
				trackTypes.setVisibility(tracks ? View.VISIBLE : View.GONE);
				for (int i = 0; i < trackButtons.length; i++) {
					trackButtons[i].setSelected(TRACK_TYPES[i].equals(IsometricGame.getTrackType()));
				}
			}
		});
	}

	private static int progress(long value, long max) {
		// Scale 0..10000: 150 of 200 gives 7500, more than the cap gives 10000, a cap of 0 gives
		// 0.
		return max > 0 ? (int) Math.min(10000, value * 10000 / max) : 0;
	}

	// ==========================================
	// interfaces.HUD
	// ==========================================

	@Override
	public void update() {
		update(false);
	}

	@Override
	public void update(boolean ignoreLastUpdate) {
		long now = System.currentTimeMillis();
		// At most one pass every 500 ms unless the caller forces one.
		if (!ignoreLastUpdate && now - lastUpdate < 500) return;
		lastUpdate = now;

		// The harvest runs on the calling thread. The first pass after the countdown ends saves
		// once, storing 0.
		if (onekeyCountTime > 0) {
			harvesting = true;
			harvest();
		} else if (harvesting) {
			harvesting = false;
			saveCountTime();
		}
		// A menu closed without showActionIcons (back key) must not leave the icons hidden
		if (!actionsShown && !confirmShown && IsometricGame.getMode() == IsometricGame.Mode.DEFAULT && !WindowManager.isAnyWindowVisible()) {
			showActionIcons();
		}

		final int lvl = GameState.getLevel();
		final long xpValue = GameState.getAmountXP();
		long levelXP = new LevelDefinition(lvl).getXP();
		long nextXP = lvl < LevelDefinition.MAX ? new LevelDefinition(lvl + 1).getXP() : levelXP;
		// Progress within the current level: level XP 100, next 300, current 200 gives 5000. At
		// MAX both are equal, so the bar shows full.
		final int xpProgress = nextXP > levelXP ? progress(xpValue - levelXP, nextXP - levelXP) : 10000;
		final long cashValue = GameState.getAmountCash();
		final long diamondsValue = GameState.getAmountDiamonds();
		// Value and cap in pairs: index i*2 and i*2+1, in the order of the views below.
		final long[] res = new long[] {
			GameState.getAmountFuel(), FuelDepot.getMaxFuel(),
			GameState.getPassengers(), Terminal.getMaxPassengers(),
			GameState.getTouristPoints(), Terminal.getMaxPassengers(),
			GameState.getAmountCargo(), CargoFacility.getMaxCargoStorage() };
		final boolean onekeyShown = onekeyCountTime > 0 || GameState.getOneKeyGetState() >= 10 || Tutorial.isFinished();
		// Copied here because the volatile count may change before the UI runnable runs.
		final int seconds = onekeyCountTime;

		GameActivity.executeOnUiThread(new Runnable() {
			@Override
			public void run() {
				Resources r = GameActivity.instance.getResources();
				// The first pass makes the HUD visible.
				root.setVisibility(View.VISIBLE);
				level.setText(r.getString(R.string.hud_level, lvl));
				xp.setValue(F.numberFormat(xpValue, true), xpProgress, GameActivity.getDrawableResourceID("xp_small"), false);
				cash.setValue(F.numberFormat(cashValue, true), 0, GameActivity.getDrawableResourceID("cash_small"), false);
				diamonds.setValue(F.numberFormat(diamondsValue, true), 0, GameActivity.getDrawableResourceID("diamond_small"), false);
				Currency[] views = new Currency[] { fuel, passengers, tourists, cargo };
				String[] icons = new String[] { "fuel", "passengers_small", "tourist", "cargo_small" };
				for (int i = 0; i < views.length; i++) {
					views[i].setValue(r.getString(R.string.hud_amount_of_cap, F.numberFormat(res[i * 2], true), F.numberFormat(res[i * 2 + 1], true)),
							progress(res[i * 2], res[i * 2 + 1]), GameActivity.getDrawableResourceID(icons[i]), false);
				}
				quests.update();
				onekey.setVisibility(onekeyShown ? View.VISIBLE : View.GONE);
				onekey.setText(seconds > 0 ? r.getString(R.string.hud_onekey_running, seconds) : r.getString(R.string.hud_onekey));
				// Help texts hide 6 s after they were last shown.
				if (help.getVisibility() == View.VISIBLE && System.currentTimeMillis() - helpTime > 6000) {
					help.setVisibility(View.GONE);
				}
				showResInfo();
				checkPrompts();
			}
		});
	}

	/**
	 * The timed prompts nothing else starts (UI thread, after loading, over the plain island):
	 * each check opens at most its own window, and the first that does ends the pass.
	 */
	private static boolean checkPrompts() {
		// Nothing is offered while loading or while any window shows; at most one prompt opens per
		// pass.
		if (!GameActivity.isLoadingCompleted() || WindowManager.isAnyWindowVisible()) return false;
		// Pending currency (e.g. the returning-player diamonds the alarm queued) is paid out first
		if (AddCurrency.check()) return true;
		if (UpdateAvailable.check()) return true;
		if (RateGame.check()) return true;
		if (SaleNotification.check()) return true;
		if (ItemSaleNotification.check()) return true;
		if (SpecialNotification.check()) return true;
		if (FriendReward.check()) return true;
		String offer = GameActivity.instance.getResources().getString(R.string.sale_offerwall_description);
		if (OfferwallDialog.check(R.drawable.sale_diamonds, offer)) {
			OfferwallDialog.open(R.drawable.sale_diamonds, offer);
			return true;
		}
		return false;
	}

	@Override
	public void showConfirmIcons() {
		showConfirmIcons(true);
	}

	/**
	 * showSaveBtn false shows only ✗ (relocate mode before a building is picked).
	 */
	@Override
	public void showConfirmIcons(boolean showSaveBtn) {
		confirmShown = true;
		okShown = showSaveBtn;
		refresh();
	}

	@Override
	public void hideConfirmIcons() {
		confirmShown = false;
		refresh();
	}

	@Override
	public void showActionIcons() {
		actionsShown = true;
		refresh();
	}

	@Override
	public void hideActionIcons() {
		actionsShown = false;
		refresh();
	}

	@Override
	public void clearAttention() {
		attention = null;
		GameActivity.executeOnUiThread(new Runnable() {
			@Override
			public void run() {
				showAttention();
			}
		});
	}

	/**
	 * Takes the HUD off the screen for good.
	 */
	@Override
	public void drop() {
		GameActivity.executeOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (root.getParent() != null) ((ViewGroup) root.getParent()).removeView(root);
			}
		});
		// Clears the static only if it still points here, so a newer HUD is kept.
		if (instance == this) instance = null;
	}

	@Override
	public void reload() {
		update(true);
	}

	@Override
	public boolean isVisible() {
		return root.getVisibility() == View.VISIBLE && root.getParent() != null;
	}

	/**
	 * Shows a help text once per session; showHelpDescriptionForced shows it every time.
	 */
	@Override
	public void showHelpDescription(String text) {
		// helpShown belongs to this instance, so once per session means once per HUD.
		if (text != null && !helpShown.contains(text)) {
			helpShown.add(text);
			showHelpDescriptionForced(text);
		}
	}

	@Override
	public void showHelpDescriptionForced(final String text) {
		// Stamped on the calling thread before posting, so the 6 s hide counts from the request.
		helpTime = System.currentTimeMillis();
		GameActivity.executeOnUiThread(new Runnable() {
			@Override
			public void run() {
				help.setText(text);
				help.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void openRankList() {
		RankingList.open();
	}

	@Override
	public void saveCountTime() {
		// A negative count is stored as 0, which the constructor treats as off.
		GameActivity.dcm.setGameStateProperty("counttime", Math.max(0, onekeyCountTime));
	}

	@Override
	public void setEnableHardwareRendering(boolean enable) {
		if (enable) {
			F.enableHardwareRendering(root);
		} else {
			F.disableHardwareRendering(root);
		}
	}

	/**
	 * type 50 is the resource gift pack (LiBao); other types are VIP / diamond packs (Vip).
	 */
	@Override
	public void pushLibao(int type, int mark) {
		if (type == 50) {
			LiBao.open(mark);
		} else {
			Vip.open(type, mark);
		}
	}

	@Override
	public void upDateUI() {
		update(true);
	}

	/**
	 * The friends button always shows; SocialOptions hides its own links when the social features
	 * are off.
	 */
	@Override
	public void checkSocial() {
	}
}
