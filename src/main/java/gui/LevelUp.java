package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import common.F;

import definitions.LevelDefinition;

import engine.GameActivity;
import engine.IsometricGame;

import game.GameState;
import game.Sfx;

import managers.WindowManager;

/**
 * Level-up notice. Each level reached is announced once, one per check(), and its reward from
 * LevelDefinition (cash, diamonds) is paid when it is shown. The last level announced is kept in
 * gamestate "lastLevelAnnounced".
 */
public class LevelUp extends Window {

	private static LevelUp instance;

	private TextView description;
	private ImageView cashImage, diamondsImage;
	private TextView cashValue, diamondsValue;
	private View ok;
	/**
	 * Time of the last update, used to ignore the OK tap for a moment after the notice appears.
	 */
	private long lastShowed = 0;

	private LevelUp() {
		super(R.layout.level_up, false);
	}

	public static void open(int level) {
		if (!isOpen()) {
			checkInstance();
			instance.update(level);
			instance.show();
			Sfx.applause();
		}
	}

	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}

	@Override
	public void hide() {
		super.hide();
		instance = null;
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new LevelUp();
			instance.inflate();
		}
	}

	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(LevelUp.class.getName());
	}

	@Override
	public void getElements() {
		View view = getView();
		description = (TextView) view.findViewById(R.id.level_up_description);
		cashImage = (ImageView) view.findViewById(R.id.level_up_cash_image);
		cashValue = (TextView) view.findViewById(R.id.level_up_cash_value);
		diamondsImage = (ImageView) view.findViewById(R.id.level_up_diamonds_image);
		diamondsValue = (TextView) view.findViewById(R.id.level_up_diamonds_value);
		ok = view.findViewById(R.id.level_up_ok);
	}

	@Override
	public void addListeners() {
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps within 800 ms of showing are ignored, so a tap already in progress does not
				// close the notice unread.
				if (hasFocus() && System.currentTimeMillis() - lastShowed > 800) hide();
			}
		});
	}

	/**
	 * Fills in the window and pays the level's reward.
	 */
	private void update(int level) {
		lastShowed = System.currentTimeMillis();
		LevelDefinition def = new LevelDefinition(level);
		long cash = def.getCash();
		long diamonds = def.getDiamonds();

		description.setText(GameActivity.instance.getResources().getString(R.string.level_up_description, level));
		cashImage.setImageResource(GameActivity.getDrawableResourceID("cash_small"));
		cashValue.setText(F.numberFormat(cash, false));
		diamondsImage.setImageResource(GameActivity.getDrawableResourceID("diamond_small"));
		diamondsValue.setText(F.numberFormat(diamonds, false));
		// A reward of 0 hides its icon and value. With no cash and no diamonds, only the
		// description is left.
		cashImage.setVisibility(cash > 0 ? View.VISIBLE : View.GONE);
		cashValue.setVisibility(cash > 0 ? View.VISIBLE : View.GONE);
		diamondsImage.setVisibility(diamonds > 0 ? View.VISIBLE : View.GONE);
		diamondsValue.setVisibility(diamonds > 0 ? View.VISIBLE : View.GONE);

		// Paid on every update, so each open pays again. Only check() keeps a level from being
		// opened twice.
		if (cash > 0) GameState.addCash(cash, true);
		if (diamonds > 0) GameState.addDiamonds(diamonds);
	}

	/**
	 * Opens the notice for the next level not yet announced. A game without the property (new or
	 * older save) starts at its current level, so levels reached before are not paid again.
	 */
	public static boolean check() {
		// No notice while another window is up or a building is dragged. False lets the caller try
		// again later.
		if (WindowManager.isAnyWindowVisible() || IsometricGame.getMode() == IsometricGame.Mode.DRAGGING) return false;

		int level = GameState.getLevel();
		int last = F.toInt(GameActivity.dcm.getGameStateProperty("lastLevelAnnounced"), 0);
		// A missing or zero property stores the current level and shows nothing. For example, at
		// level 5 it stores 5. At level 7 later, one check shows 6 and the next shows 7.
		if (last <= 0) {
			GameActivity.dcm.setGameStateProperty("lastLevelAnnounced", level);
			return false;
		}
		if (level > last) {
			// Stored before paying, so a level is never paid twice
			GameActivity.dcm.setGameStateProperty("lastLevelAnnounced", last + 1);
			open(last + 1);
			return true;
		}
		// A level at or below the stored one shows nothing.
		return false;
	}
}
