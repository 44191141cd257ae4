package gui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.soldarix.ciabasis.R;

import common.F;
import definitions.RewardDefinition;
import definitions.TutorialReward;
import engine.GameActivity;
import game.Game;
import game.GameState;
import managers.RewardManager;
import objects.GridObject;
import objects.StaticUnit;
import support.RunningGame;

/**
 * Job: a new game walks through the tutorial steps 1-8 (windows and guide bubbles), then offers
 * the tutorial rewards as quests; each step pays 10 XP and the completion reward ends the
 * tutorial. A guide text is not shown again after two dismissals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class TutorialTest {
	/**
	 * The array is indexed by step - 1. Steps 1, 6 and 7 use their title strings, which show in
	 * the window title.
	 */
	private static final int[] TEXTS = { R.string.tutorial_step_1_title, R.string.tutorial_step_2, R.string.tutorial_step_3,
			R.string.tutorial_step_4, R.string.tutorial_step_5, R.string.tutorial_step_6_title, R.string.tutorial_step_7_title,
			R.string.tutorial_step_8 };

	@Test
	public void newGameWalksThroughTheTutorial() {
		RunningGame.settings("lastDailyReward", String.valueOf(F.getYYYYMMDD()));
		RunningGame game = RunningGame.start();

		// Steps 1, 6 and 7 are windows (continue), the others guide bubbles (tap to dismiss)
		for (int step = 1; step <= 8; step++) {
			boolean window = step == 1 || step == 6 || step == 7;
			final String text = GameActivity.instance.getString(TEXTS[step - 1]);
			final int id = window ? R.id.tutorial_title : R.id.tutorial_text;
			// The same view ids serve several steps, so the text is matched, not just the view's
			// presence.
			assertTrue("step " + step, RunningGame.waitFor(10000, () -> RunningGame.shown(id) != null
					&& text.equals(((TextView) RunningGame.shown(id)).getText().toString())));
			RunningGame.click(window ? R.id.button_continue : R.id.speech_cloud);
		}
		// Clicking through step 8 moves the stored step to 9, yet the tutorial is not finished.
		assertTrue(RunningGame.waitFor(3000, () -> "9".equals(GameActivity.dcm.getGameStateProperty("tutorialStep"))));
		assertFalse(Tutorial.isFinished());

		// From step 7 the tutorial rewards are quests; opening the runway one highlights Build
		int index = keys().indexOf(TutorialReward.TUTORIAL_BUILD_RUNWAY);
		// Only the first 6 sorted rewards are in the strip, so the runway quest must be among
		// them.
		assertTrue(index >= 0 && index < 6);
		// The strip fills after step 7, hence the wait before the child is taken.
		assertTrue(RunningGame.waitFor(5000, () -> ((ViewGroup) RunningGame.shown(R.id.hud_quests)).getChildCount() > index));
		((ViewGroup) RunningGame.shown(R.id.hud_quests)).getChildAt(index).performClick();
		assertTrue(TutorialRewardProgress.isOpen());
		RunningGame.click(R.id.close);
		// The highlight is the Build button's selected state.
		assertTrue(RunningGame.waitFor(1000, () -> RunningGame.shown(R.id.hud_build).isSelected()));

		// The runway counts: 10 XP when its reward shows
		long xp = GameState.getAmountXP();
		// This builds the runway1 already on the island, as a tutorial step.
		RewardManager.objectBuilt(unit("runway1"));
		assertTrue(RunningGame.waitFor(10000, Reward::isOpen));
		assertEquals(xp + 10, GameState.getAmountXP());
		game.activity.onBackPressed();

		// The last of the 14 steps completes the tutorial: 10 diamonds, 100 XP and a closing window
		RewardDefinition.setCurrentValue(TutorialReward.TUTORIAL_COMPLETE, 13);
		RewardManager.objectBuilt(unit("fueldepot"));
		assertTrue(Tutorial.isFinished());
		assertEquals("1", GameActivity.dcm.getGameStateProperty("tutorialIsFinished"));
		long diamonds = GameState.getAmountDiamonds();
		// Two popups follow, the fuel depot step and the completion reward. Each is closed to let
		// the next show.
		for (int reward = 0; reward < 2; reward++) {
			assertTrue(RunningGame.waitFor(10000, Reward::isOpen));
			game.activity.onBackPressed();
		}
		assertEquals(diamonds + 10, GameState.getAmountDiamonds());
		assertTrue(Tutorial.isOpen());
		assertEquals(GameActivity.instance.getString(R.string.tutorial_completed_title), text(R.id.tutorial_title));
		// That window was step 9; closing step 10 announces the VIP one-key harvest once
		RunningGame.click(R.id.button_continue);
		assertTrue(Tutorial.isOpen());
		assertEquals(10, GameState.getOneKeyGetState());
		RunningGame.click(R.id.button_continue);
		assertFalse(Tutorial.isOpen());

		// A guide text dismissed twice is not shown again
		for (int shown = 0; shown < 2; shown++) {
			// The same text is used each time, because the dismissal count is kept per text.
			CiaGuide.show(Game.Character.TOM, "Tap the tower");
			assertTrue(Guide.isOpen());
			RunningGame.idle();
			RunningGame.click(R.id.speech_cloud);
		}
		CiaGuide.show(Game.Character.TOM, "Tap the tower");
		assertFalse(Guide.isOpen());
		// A guide shown again as the last one's fade-out ends (its clean-up posted, not yet run)
		// stays shown
		CiaGuide.show(Game.Character.TOM, "Tap the runway");
		RunningGame.idle();
		RunningGame.shown(R.id.speech_cloud).performClick();
		// The main looper is stepped one task at a time until the fade ends. This stops before the
		// posted clean-up runs.
		Animation fade = Guide.instance.getViewWithoutInflate().getAnimation();
		while (!fade.hasEnded()) shadowOf(Looper.getMainLooper()).runOneTask();
		// This is shown in that gap. The assert checks that the late clean-up does not hide it.
		CiaGuide.show(Game.Character.TOM, "Tap the hangar");
		RunningGame.idle();
		assertTrue(Guide.isOpen());

		game.finish();
	}

	/**
	 * The keys come in getAllSorted order, the strip's order, so an index here is a strip
	 * position.
	 */
	private static List<String> keys() {
		List<String> keys = new ArrayList<String>();
		for (RewardDefinition reward : RewardDefinition.getAllSorted()) keys.add(reward.getKey());
		return keys;
	}

	/**
	 * A missing unit fails with its key in the message.
	 */
	private static GridObject unit(String key) {
		for (StaticUnit unit : GameState.getUnits()) {
			if (unit.getKey().equals(key)) return (GridObject) unit;
		}
		throw new AssertionError(key);
	}

	private static String text(int id) {
		return ((TextView) RunningGame.shown(id)).getText().toString();
	}
}
