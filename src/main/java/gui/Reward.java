/*
 * Shows one popup that announces a reward and pays it out. Rewards are queued with add, and check
 * takes them out one at a time, only when no other window is visible and the game is not in
 * dragging mode. show creates the single static instance if needed and stores the reward. update
 * fills the views, credits cash, gold, diamonds and xp to the game, and records lastShowed. The
 * window is then displayed. hide calls the definition's onHide and drops the instance, so the next
 * reward gets a freshly inflated window. The get button opens one of three purchase offers, chosen
 * when the views are looked up.
 */
package gui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import common.F;

import engine.GameActivity;
import engine.IsometricGame;

import interfaces.RewardDefinition;

import java.util.ArrayList;

import managers.WindowManager;

public class Reward extends Window {

	/**
	 * The reward currently on screen. It is set by show, read by update and cleared in hide.
	 */
	private RewardConfig reward;

	/**
	 * The only live popup. hide resets it to null, so it is non-null only while a popup exists.
	 */
	private static Reward instance;
	/**
	 * FIFO queue. add appends to the end and check removes from the front.
	 */
	private static ArrayList<RewardConfig> rewards = new ArrayList<RewardConfig>();
	/**
	 * Milliseconds at the last update. All three buttons ignore taps that arrive 800 ms or less
	 * after this time.
	 */
	private static long lastShowed = 0;

	private ImageView currency1Image, currency2Image, currency3Image;
	private TextView currency1Value, currency2Value, currency3Value;
	private ImageView image;
	private ImageView ribbon;
	private TextView close;
	private TextView rank;
	private TextView get;
	private TextView title;
	/**
	 * Which offer the get button opens: 0 for the VIP offer, 1 for resources, 2 for diamonds. It
	 * is decided in getElements.
	 */
	private int openType = 0;

	// ---------------------------------------------------------------
	// Constructor
	// ---------------------------------------------------------------

	private Reward() {
		super(GameActivity.getLayoutResourceID("reward"), false);
	}

	// ---------------------------------------------------------------
	// Public methods
	// ---------------------------------------------------------------

	public static void show(RewardConfig reward) {
		// A call made while a popup is visible is dropped, not queued, so that reward is never
		// shown or paid.
		if (!isOpen()) {
			checkInstance();
			// The reward must be assigned before update, because update reads it to fill the views
			// and pay out.
			instance.reward = reward;
			instance.update();
			instance.show();
		}
	}

	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}

	@Override
	public void hide() {
		// The callback runs after the window is hidden and only when both the config and its
		// definition exist.
		super.hide();

		if (reward != null && reward.def != null) {
			reward.def.onHide();
		}
		reward = null;

		// Clearing the static instance means the next show builds and inflates a new window
		// instead of reusing these views.
		instance = null;
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new Reward();
			instance.inflate();
		}
	}

	public static boolean isOpen() {
		// Both checks are needed: the instance exists from checkInstance until hide, but the
		// window manager decides whether it is actually visible.
		return instance != null
				&& WindowManager.isVisible(Reward.class.getName());
	}

	@Override
	public void getElements() {

		View view = getView();

		currency1Image = (ImageView) GameActivity.instance.findViewByName(view,
				"reward_currency1_image");
		currency2Image = (ImageView) GameActivity.instance.findViewByName(view,
				"reward_currency2_image");
		currency3Image = (ImageView) GameActivity.instance.findViewByName(view,
				"reward_currency3_image");
		currency1Value = (TextView) GameActivity.instance.findViewByName(view,
				"reward_currency1_amount");
		currency2Value = (TextView) GameActivity.instance.findViewByName(view,
				"reward_currency2_amount");
		currency3Value = (TextView) GameActivity.instance.findViewByName(view,
				"reward_currency3_amount");
		image = (ImageView) GameActivity.instance.findViewByName(view,
				"reward_image");
		ribbon = (ImageView) GameActivity.instance.findViewByName(view,
				"reward_ribbon");
		close = (TextView) GameActivity.instance.findViewByName(view,
				"reward_close");
		rank = (TextView) GameActivity.instance.findViewByName(view,
				"reward_rank");
		get = (TextView) GameActivity.instance.findViewByName(view,
				"reward_get");

		if (GameActivity.isDisPlayPrice) {
			get.setText("购买VIP");
		} else {
			get.setText("购买VIP");
		}

		// The offer is reset here and chosen at view lookup, not in update. Players at VIP state 1
		// or below always keep offer 0.
		openType = 0;

		// Players above VIP state 1 are offered resources or diamonds at random
		if (GameActivity.game_2.getVipState() > 1)
		{
			// For example, VIP state 2 and a random value of 73 give openType 1, so the resources
			// label is shown and a click calls payIndex(7, 9) or pushLibao(50, 9).
			if (F.getRandom(0, 100) > 50)// 资源
			{
				this.openType = 1;
				if (GameActivity.isDisPlayPrice) {
					get.setText("购买资源");
				} else {
					get.setText("购买资源");
				}
			} else// 钻石
			{
				this.openType = 2;
				if (GameActivity.isDisPlayPrice) {
					get.setText("购买钻石");
				} else {
					get.setText("购买钻石");
				}
			}
		}

		title = (TextView) GameActivity.instance.findViewByName(view,
				"reward_title");

	}

	@Override
	public void addListeners() {

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The tap must come more than 800 ms after the popup was filled, and the window
				// must have focus. Otherwise the tap is ignored.
				if (System.currentTimeMillis() - lastShowed > 800 && hasFocus()) {
					hide();
				}
			}
		});

		rank.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (System.currentTimeMillis() - lastShowed > 800 && hasFocus()) {
					// The rank list is opened before this popup hides.
					GameActivity.hud.openRankList();
					hide();
				}
			}
		});
		get.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (System.currentTimeMillis() - lastShowed > 800 && hasFocus()) {
					// For each offer, isUiOpen1 chooses the path. When it is false, payIndex runs
					// and a toast is shown. When it is true, hud.pushLibao runs instead. The two
					// paths receive different argument pairs.
					if (openType == 0) {
						if (!GameActivity.isUiOpen1) {
							GameActivity.payIndex(6, 8);
							Toast.makeText(GameActivity.instance, "建造加速，自动收获，超值VIP礼包，便利功能大集合！", Toast.LENGTH_LONG).show();
						} else {

							GameActivity.hud.pushLibao(2, 8);
						}
					} else if (openType == 1) {
						if (!GameActivity.isUiOpen1) {
							GameActivity.payIndex(7, 9);
							Toast.makeText(GameActivity.instance, "各项资源立刻+3000！首次购买，所有资源上限额外+3000！", Toast.LENGTH_LONG).show();
						} else

						{
							GameActivity.hud.pushLibao(50, 9);
						}
					} else if (openType == 2) {
						if (!GameActivity.isUiOpen1) {
							GameActivity.payIndex(4, 4);
							Toast.makeText(GameActivity.instance, "立刻购买600钻石，双倍返利！", Toast.LENGTH_LONG).show();
						} else {

							GameActivity.hud.pushLibao(4, 4);
						}
					}
					// The popup closes after whichever offer branch ran.
					hide();
				}
			}
		});

	}

	private void update() {

		// With no reward set, nothing is filled, paid or tracked.
		if (reward != null) {

			title.setText(reward.name);

			// Each row is {amount, drawable id}. An amount of -1 marks an empty slot. Slots fill
			// in the order cash, gold, diamonds, xp, skipping zeros. For example, cash 0, gold 50,
			// xp 10 puts gold in slot 1, xp in slot 2, and hides slot 3. With all four positive,
			// xp finds no slot left and is paid without being shown.
			long[][] values = { { -1, -1 }, { -1, -1 }, { -1, -1 } };
			int i = 0;

			if (reward.cash > 0) {

				values[i][0] = reward.cash;
				values[i][1] = GameActivity.getDrawableResourceID("cash_small");
				i++;
			}
			if (reward.gold > 0) {

				values[i][0] = reward.gold;
				values[i][1] = GameActivity.getDrawableResourceID("gold_small");
				i++;
			}
			if (reward.diamonds > 0) {

				values[i][0] = reward.diamonds;
				values[i][1] = GameActivity
						.getDrawableResourceID("diamond_small");
				i++;
			}
			// Only xp needs the bounds check, because cash, gold and diamonds together can fill at
			// most the three slots.
			if (reward.xp > 0 && i < values.length) {

				values[i][0] = reward.xp;
				values[i][1] = GameActivity.getDrawableResourceID("xp_small");
				i++;
			}

			// Zero or negative amounts are never placed in a slot, so a value of 0 or more here
			// always means a real entry.
			if (values[0][0] >= 0) {
				currency1Value.setText(F.numberFormat(values[0][0], false));
				currency1Image.setImageResource((int) values[0][1]);
				currency1Value.setVisibility(View.VISIBLE);
				currency1Image.setVisibility(View.VISIBLE);
			} else {
				currency1Image.setVisibility(View.GONE);
				currency1Value.setVisibility(View.GONE);
			}

			if (values[1][0] >= 0) {
				currency2Value.setText(F.numberFormat(values[1][0], false));
				currency2Image.setImageResource((int) values[1][1]);
				currency2Value.setVisibility(View.VISIBLE);
				currency2Image.setVisibility(View.VISIBLE);
			} else {
				currency2Image.setVisibility(View.GONE);
				currency2Value.setVisibility(View.GONE);
			}

			if (values[2][0] >= 0) {
				currency3Value.setText(F.numberFormat(values[2][0], false));
				currency3Image.setImageResource((int) values[2][1]);
				currency3Value.setVisibility(View.VISIBLE);
				currency3Image.setVisibility(View.VISIBLE);
			} else {
				currency3Image.setVisibility(View.GONE);
				currency3Value.setVisibility(View.GONE);
			}

			if (instance != null) {
				instance.setDirtyBitmap(image, reward.bitmap);
			} else {
				image.setImageBitmap(reward.bitmap);
			}

			ribbon.setImageResource(GameActivity.getDrawableResourceID("reward"));

			if (reward.enableSound) {
				GameActivity.game_2.playApplauseSound();
			}

			// The payout happens on display and uses the raw config values, so xp is credited even
			// when it had no slot to appear in.
			GameActivity.game_2.addCash(reward.cash, false);
			GameActivity.game_2.addGold(reward.gold, false);
			GameActivity.game_2.addDiamonds(reward.diamonds, false);
			GameActivity.game_2.addXP(reward.xp);

			// This starts the 800 ms tap guard used by every button listener.
			lastShowed = System.currentTimeMillis();

			// Analytics receive the definition key and the level, for example "key (level 3)".
			GameActivity.trackGameEvent("Reward received",
					reward.def.getKey() + " (level " + reward.level + ")");
		}
	}

	/**
	 * Overload for rewards without diamonds. It queues the config with diamonds set to 0.
	 */
	public static void add(RewardDefinition def, String name, Bitmap bitmap,
			int level, long cash, long gold, long xp, boolean enableSound) {
		RewardConfig reward = new RewardConfig(def, name, bitmap, level, cash,
				gold, 0, xp, enableSound);
		rewards.add(reward);
	}

	public static void add(RewardDefinition def, String name, Bitmap bitmap,
			int level, long cash, long gold, long diamonds, long xp,
			boolean enableSound) {
		RewardConfig reward = new RewardConfig(def, name, bitmap, level, cash,
				gold, diamonds, xp, enableSound);
		rewards.add(reward);
	}

	/**
	 * Returns true only when it dequeued and showed a reward. Otherwise the queue is left
	 * untouched.
	 */
	public static boolean check() {

		if (rewards.size() != 0 && !WindowManager.isAnyWindowVisible()
				&& IsometricGame.getMode() != IsometricGame.Mode.DRAGGING) {
			Reward.show(rewards.remove(0));
			return true;
		}
		return false;
	}

	// ---------------------------------------------------------------
	// Inner and anonymous classes
	// ---------------------------------------------------------------

	static class RewardConfig {

		public RewardDefinition def;
		public String name;
		public Bitmap bitmap;
		public int level;
		public long cash;
		public long gold;
		public long diamonds;
		public long xp;
		public boolean enableSound;

		public RewardConfig(RewardDefinition def, String name, Bitmap bitmap,
				int level, long cash, long gold, long diamonds, long xp,
				boolean enableSound) {
			this.def = def;
			this.name = name;
			this.bitmap = bitmap;
			this.level = level;
			this.cash = cash;
			this.gold = gold;
			this.diamonds = diamonds;
			this.xp = xp;
			this.enableSound = enableSound;
		}

		@Override
		public String toString() {
			// The text includes name, level, xp, cash and gold, but not diamonds.
			return "name: " + name + ", level: " + level + ", xp: " + xp
					+ ", cash: " + cash + ", gold: " + gold;
		}
	}
}
