/*
 * Shows a single window describing a TutorialReward: its name, description, character image, and
 * up to three next-level amounts for cash, diamonds and XP. open() fills and shows the window,
 * then marks the reward as shown, clearing Quests on its first display. update() packs the
 * positive amounts into the leftmost slots and hides any slots left unused.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import common.F;

import definitions.TutorialReward;

import managers.WindowManager;

public class TutorialRewardProgress extends Window {

	/**
	 * The one live window, or null while closed; hide() clears it.
	 */
	private static TutorialRewardProgress instance;
	/**
	 * Set by open() before update() runs, so update() must not be called on a window that has no
	 * reward.
	 */
	private TutorialReward reward;

	// close
	private ImageView close;

	// items
	private ImageView image;
	private TextView title;
	private TextView description;
	
	private ImageView currency1Image;
	private ImageView currency2Image;
	private ImageView currency3Image;
	private TextView currency1Value;
	private TextView currency2Value;
	private TextView currency3Value;
	
	private TutorialRewardProgress() {
		super(R.layout.tutorial_reward_progress, false);
	}

	/**
	 * isShown is read before setShown(true), so Quests.clear() runs only the first time this
	 * reward is displayed.
	 */
	public static void open(TutorialReward reward) {
		if (isOpen()) return;
		
		checkInstance();
		instance.reward = reward;
		instance.update();
		instance.show();
		
		boolean isShown = reward.isShown();
		reward.setShown(true);
		if (!isShown) Quests.clear();
	}

	public static void close() {
		if (instance != null) instance.hide();
	}

	/**
	 * Closing this window also closes any open Guide.
	 */
	public void hide() {
		Guide.close();
		
		super.hide();
		instance = null;
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new TutorialRewardProgress();
			instance.inflate();
		}
	}
	
	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(TutorialRewardProgress.class.getName());
	}
	
	public void getElements() {
		View view = getView();

		close = (ImageView) view.findViewById(R.id.close);
		image = (ImageView) view.findViewById(R.id.reward_character);
		title = (TextView) view.findViewById(R.id.reward_item_title);
		description = (TextView) view.findViewById(R.id.reward_progress_description);
		
		currency1Image = (ImageView) view.findViewById(R.id.reward_currency1_image);
		currency2Image = (ImageView) view.findViewById(R.id.reward_currency2_image);
		currency3Image = (ImageView) view.findViewById(R.id.reward_currency3_image);
		
		currency1Value = (TextView) view.findViewById(R.id.reward_currency1_amount);
		currency2Value = (TextView) view.findViewById(R.id.reward_currency2_amount);
		currency3Value = (TextView) view.findViewById(R.id.reward_currency3_amount);
	}

	public void addListeners() {
		// Clicks are ignored unless this window has focus.
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus()) hide();
			}
		});
	}
	
	
	public void update() {
		long nextLevelCash = reward.getNextLevelCash();
		long nextLevelDiamonds = reward.getNextLevelDiamonds();
		long nextLevelXP = reward.getNextLevelXP();

		title.setText(reward.getName());

		// update the text
		description.setText(reward.getDescription());

		image.setImageResource(reward.getCharacterImageResource());

		// currency: amount and icon per slot, -1 for an empty slot
		long[][] values = new long[][] {{-1, -1}, {-1, -1}, {-1, -1}};

		// x is the next free slot, so amounts fill slots in order without gaps. For example, cash
		// 0, diamonds 50 and XP 200 put diamonds in slot 1, XP in slot 2, and leave slot 3 gone.
		// Zero or negative amounts are skipped.
		int x = 0;

		if (nextLevelCash > 0) {
			values[x][0] = nextLevelCash;
			values[x][1] = R.drawable.cash_small;
			x++;
		}
		
		if (nextLevelDiamonds > 0) {
			values[x][0] = nextLevelDiamonds;
			values[x][1] = R.drawable.diamond_small;
			x++;
		}
		
		if (nextLevelXP > 0) {
			values[x][0] = nextLevelXP;
			values[x][1] = R.drawable.xp_small;
			x++;
		}
		
		// Filled slots always hold a positive amount, so a value of 0 or more means filled and -1
		// means hidden.
		if (values[0][0] >= 0) {
			currency1Value.setText(F.numberFormat(values[0][0], false));
			currency1Image.setImageResource((int) values[0][1]);
			currency1Value.setVisibility(ImageView.VISIBLE);
			currency1Image.setVisibility(ImageView.VISIBLE);
		}
		else {
			currency1Image.setVisibility(ImageView.GONE);
			currency1Value.setVisibility(ImageView.GONE);
		}

		if (values[1][0] >= 0) {
			currency2Value.setText(F.numberFormat(values[1][0], false));
			currency2Image.setImageResource((int) values[1][1]);
			currency2Value.setVisibility(ImageView.VISIBLE);
			currency2Image.setVisibility(ImageView.VISIBLE);
		}
		else {
			currency2Image.setVisibility(ImageView.GONE);
			currency2Value.setVisibility(ImageView.GONE);
		}

		if (values[2][0] >= 0) {
			currency3Value.setText(F.numberFormat(values[2][0], false));
			currency3Image.setImageResource((int) values[2][1]);
			currency3Value.setVisibility(ImageView.VISIBLE);
			currency3Image.setVisibility(ImageView.VISIBLE);
		}
		else {
			currency3Image.setVisibility(ImageView.GONE);
			currency3Value.setVisibility(ImageView.GONE);
		}
		
	}
}
