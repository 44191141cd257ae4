package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import common.F;

import engine.GameActivity;
import engine.IsometricGame;

import game.GameState;
import game.Sfx;

import managers.WindowManager;

/**
 * Reward for the first game of each calendar day (gamestate "lastDailyReward" = yyyyMMdd of the
 * last payout). It pays a fixed amount of cash; the diamonds for returning after days away stay
 * with the alarm (Tasks.alarmReceived / AddCurrency).
 */
public class DailyReward extends Window {

	public static final long CASH = 2000;

	private static DailyReward instance;

	private TextView description;
	private ImageView cashImage;
	private TextView cashValue;
	private View ok;
	private long lastShowed = 0;

	private DailyReward() {
		super(R.layout.daily_reward, false);
	}

	public static void open() {
		if (!isOpen()) {
			checkInstance();
			instance.update();
			instance.show();
			Sfx.fairy();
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
			instance = new DailyReward();
			instance.inflate();
		}
	}

	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(DailyReward.class.getName());
	}

	@Override
	public void getElements() {
		View view = getView();
		description = (TextView) view.findViewById(R.id.daily_reward_description);
		cashImage = (ImageView) view.findViewById(R.id.daily_reward_cash_image);
		cashValue = (TextView) view.findViewById(R.id.daily_reward_cash_value);
		ok = view.findViewById(R.id.daily_reward_ok);
	}

	@Override
	public void addListeners() {
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps within 800 ms of update() are ignored.
				if (hasFocus() && System.currentTimeMillis() - lastShowed > 800) hide();
			}
		});
	}

	/**
	 * Fills in the window and pays the reward.
	 */
	private void update() {
		lastShowed = System.currentTimeMillis();
		description.setText(R.string.daily_reward_description);
		cashImage.setImageResource(GameActivity.getDrawableResourceID("cash_small"));
		cashValue.setText(F.numberFormat(CASH, false));
		// Pays on every open(); only check() limits it to once per day.
		GameState.addCash(CASH, true);
	}

	/**
	 * Shows the reward once per calendar day, after the tutorial and while nothing else is open.
	 */
	public static boolean check() {
		if (WindowManager.isAnyWindowVisible() || IsometricGame.getMode() == IsometricGame.Mode.DRAGGING || !Tutorial.isFinished()) return false;

		// yyyyMMdd compares as a number in date order.
		long today = F.getYYYYMMDD();
		// A stored value at or after today blocks the reward, including a date later than the
		// clock now shows.
		if (F.toLong(GameActivity.dcm.getGameStateProperty("lastDailyReward"), 0) >= today) return false;

		// Stored before opening, so a second check on the same day returns false even while the
		// window is still showing.
		GameActivity.dcm.setGameStateProperty("lastDailyReward", today);
		open();
		return true;
	}
}
