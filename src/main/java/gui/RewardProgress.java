/*
 * A window that slides in from the left and shows progress toward a reward definition's next
 * level: name, bitmap, progress text and bar, an optional action button, and the cash, gold,
 * diamonds and xp of that level. open stores the definition in a static field, creates the
 * instance, fills it through update and shows it. It then marks the definition as shown, and the
 * first time a definition is shown the game's quests are cleared. hide closes any guide and resets
 * both static fields.
 */
package gui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import common.F;

import engine.GameActivity;

import interfaces.RewardDefinition;

import managers.WindowManager;

public class RewardProgress extends Window {

	// ---------------------------------------------------------------
	// Members
	// ---------------------------------------------------------------

	private static RewardProgress instance;
	/**
	 * Static and read by update, so it must be set before update runs.
	 */
	private static RewardDefinition reward;

	private ImageView close;

	/**
	 * The scale for the bar. The definition converts its progress to this scale, and the result
	 * goes straight to setProgress.
	 */
	private static final int MAX_PROGRESSBAR = 10000;
	private ProgressBar progressbar;

	private ImageView image;
	private TextView title;
	private TextView progressValue;
	private ImageView currency1Image, currency2Image, currency3Image;
	private TextView currency1Value, currency2Value, currency3Value;

	// ---------------------------------------------------------------
	// Constructor
	// ---------------------------------------------------------------

	private RewardProgress() {
		super(GameActivity.getLayoutResourceID("reward_progress"),
				AnimationStart.FROM_LEFT, AnimationEnd.TO_LEFT, false);
	}

	// ---------------------------------------------------------------
	// Public methods
	// ---------------------------------------------------------------

	public static void open(RewardDefinition newReward) {

		// A null definition, or a call made while the window is visible, does nothing.
		if (!isOpen() && newReward != null) {

			reward = newReward;

			checkInstance();
			instance.update();
			instance.show();

			// The old flag is read before setShown(true), so quests are cleared only on the first
			// open of a given definition.
			boolean wasShown = reward.isShown();

			reward.setShown(true);

			if (!wasShown) {
				GameActivity.game_2.clearQuests();
			}
		}
	}

	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}

	@Override
	public void hide() {
		Guide.close();

		super.hide();

		RewardProgress.instance = null;
		// Both fields are reset so a later open starts with a new definition and a newly inflated
		// window.
		RewardProgress.reward = null;
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new RewardProgress();
			instance.inflate();
		}
	}

	public static boolean isOpen() {
		return instance != null
				&& WindowManager.isVisible(RewardProgress.class.getName());
	}

	@Override
	public void getElements() {

		View view = getView();

		close = (ImageView) GameActivity.instance.findViewByName(view, "close");

		progressbar = (ProgressBar) GameActivity.instance.findViewByName(view,
				"progressbar");

		image = (ImageView) GameActivity.instance.findViewByName(view,
				"reward_item_image");
		title = (TextView) GameActivity.instance.findViewByName(view,
				"reward_item_title");

		progressValue = (TextView) GameActivity.instance.findViewByName(view,
				"reward_progress_value");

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
	}

	@Override
	public void addListeners() {

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasFocus()) {
					RewardProgress.this.hide();
				}
			}
		});
	}

	public void update() {
		// The action button is optional and supplied by the definition.
		View.OnClickListener onClickListener = reward.getButtonListener();
		String buttonText = reward.getButtonText();

		// The button is set up only when both the listener and the text are non-null. Otherwise
		// its visibility is left as the layout defines it.
		if (onClickListener != null && buttonText != null) {
			View view = getView();
			TextView button = (TextView) GameActivity.instance.findViewByName(
					view, "button");
			button.setText(buttonText);
			button.setOnClickListener(onClickListener);
			button.setVisibility(View.VISIBLE);
		}

		Bitmap bitmap = reward.getBitmap();
		long cash = reward.getNextLevelCash();
		long gold = reward.getNextLevelGold();
		long diamonds = reward.getNextLevelDiamonds();
		long xp = reward.getNextLevelXP();

		title.setText(reward.getName());
		progressValue.setText(reward.getProgressAsString());
		// getProgressRelative receives 10000 as the scale, and the bar shows the value it returns.
		progressbar.setProgress(reward.getProgressRelative(MAX_PROGRESSBAR));

		if (instance != null) {
			instance.setDirtyBitmap(image, bitmap);
		} else {
			image.setImageBitmap(bitmap);
		}

		// Same slot rule as the reward popup. Positive next-level amounts fill up to three slots
		// in the order cash, gold, diamonds, xp (left out when all four are positive), and -1
		// hides an unused slot.
		long[][] values = { { -1, -1 }, { -1, -1 }, { -1, -1 } };
		int i = 0;

		if (cash > 0) {

			values[i][0] = cash;
			values[i][1] = GameActivity.getDrawableResourceID("cash_small");
			i++;
		}
		if (gold > 0) {

			values[i][0] = gold;
			values[i][1] = GameActivity.getDrawableResourceID("gold_small");
			i++;
		}
		if (diamonds > 0) {

			values[i][0] = diamonds;
			values[i][1] = GameActivity.getDrawableResourceID("diamond_small");
			i++;
		}
		if (xp > 0 && i < values.length) {

			values[i][0] = xp;
			values[i][1] = GameActivity.getDrawableResourceID("xp_small");
			i++;
		}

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
	}
}
