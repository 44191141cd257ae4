package gui;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.soldarix.ciabasis.R;

import common.F;
import definitions.RewardDefinition;
import engine.GameActivity;
import game.GameState;
import managers.RewardManager;
import objects.DestinationForPassengers;
import servers.RankingServer;
import support.RunningGame;

/**
 * Jobs: the HUD's quest strip and reward list; a reward counter crossing thresholds queues one
 * popup per level, each paying its row when the 2 s chain shows it ("rank" opens the ranking);
 * a medal pays XP and the medal total unlocks the landmark needing exactly that many.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class RewardsTest {
	@Test
	public void questsRewardsAndMedals() {
		// The ranking server starts first because its URL has to go into the settings before the
		// game reads them.
		RankingServer ranking = RankingServer.start();
		// Tutorial done (its completion reward too), today's bonus and level notices taken
		RunningGame.settings("rankingServerUrl", ranking.getUrl(), "tutorialIsFinished", "1", "TUTORIAL_COMPLETE", "14",
				"lastDailyReward", String.valueOf(F.getYYYYMMDD()), "lastLevelAnnounced", "60");
		// The settings above apply only to a game started after them.
		RunningGame game = RunningGame.start();

		// Quest strip: the top 6 rewards, each marked "!" until its progress was looked at
		ArrayList<RewardDefinition> sorted = RewardDefinition.getAllSorted();
		// The strip holds exactly the first 6 entries of getAllSorted, in that order.
		assertEquals(6, ((ViewGroup) RunningGame.shown(R.id.hud_quests)).getChildCount());
		assertTrue(quest().findViewById(R.id.quest_exclamationmark).isShown());
		quest().performClick();
		assertTrue(RewardProgress.isOpen());
		assertEquals(sorted.get(0).getName(), text(R.id.reward_item_title));
		RunningGame.click(R.id.close);
		// Seen: the strip is built again without its "!"
		assertTrue(RunningGame.waitFor(3000, () -> !quest().findViewById(R.id.quest_exclamationmark).isShown()));
		// Looking at a quest stores "1" under the reward key plus "_level_0_isShown"; the strip
		// reads this flag.
		assertEquals("1", GameActivity.dcm.getGameStateProperty(sorted.get(0).getKey() + "_level_0_isShown"));

		// Reward list: one row per visible reward
		RunningGame.click(R.id.hud_rewards);
		assertTrue(RunningGame.waitFor(2000, () -> RunningGame.shown(R.id.items) != null));
		// The grid is the first child of the items container, with one adapter row per visible
		// reward.
		GridView rows = (GridView) ((ViewGroup) RunningGame.shown(R.id.items)).getChildAt(0);
		assertEquals(RewardDefinition.getAllSortedAndVisible().size(), rows.getAdapter().getCount());
		RunningGame.click(R.id.close_rewardlist);
		// The list must be gone before the upgrade, or the first popup would share the screen with
		// it.
		RunningGame.waitFor(2000, () -> !RewardList.isOpen());

		// Terminal upgraded to level 3 at once: levels 1, 2 and 3 each pay 20 diamonds and 500 / 1000 / 2000 XP
		long diamonds = GameState.getAmountDiamonds(), xp = GameState.getAmountXP();
		// One call that jumps straight to level 3 queues three popups, one per level crossed.
		RewardManager.setTerminalUpgradeLevel(3);
		long[] levelXP = { 500, 1000, 2000 };
		for (int level = 0; level < 3; level++) {
			// Each popup pays its row when it shows, so the running totals are checked after every
			// open. For example, after the second popup: 40 diamonds and 1500 XP more.
			assertTrue(RunningGame.waitFor(10000, Reward::isOpen));
			diamonds += 20;
			xp += levelXP[level];
			assertEquals(diamonds, GameState.getAmountDiamonds());
			assertEquals(xp, GameState.getAmountXP());
			if (level == 0) {
				// "rank" on the popup (taps count after 800 ms) opens the ranking list
				RunningGame.play(900);
				RunningGame.click(R.id.reward_rank);
				assertTrue(RankingList.isOpen());
				RunningGame.click(R.id.close);
			} else {
				// Closing one popup lets the next queued level show.
				game.activity.onBackPressed();
			}
		}
		// Each level is queued once: the same value again adds nothing (a popup would come
		// before the medal below)
		RewardManager.setTerminalUpgradeLevel(3);

		// A reward paying cash, gold, diamonds and XP shows three of them and pays all four
		long cash = GameState.getAmountCash(), gold = GameState.getAmountGold();
		// This pays 100 cash, 5 gold, 2 diamonds and 50 XP, the amounts the asserts below check.
		Reward.add(sorted.get(0), sorted.get(0).getName(), sorted.get(0).getBitmap(), 1, 100, 5, 2, 50, false);
		assertTrue(RunningGame.waitFor(10000, Reward::isOpen));
		diamonds += 2;
		xp += 50;
		assertEquals(cash + 100, GameState.getAmountCash());
		assertEquals(gold + 5, GameState.getAmountGold());
		assertEquals(diamonds, GameState.getAmountDiamonds());
		assertEquals(xp, GameState.getAmountXP());
		game.activity.onBackPressed();

		// With a bronze medal from the first destination, the fifth flight to the second earns
		// another (+200 XP); 2 bronze medals unlock the landmark needing exactly 2 (not the one
		// needing 1), and "show me" opens the shop's landmark tab
		ArrayList<String> destinations = DestinationForPassengers.getListOfNames();
		// Both the per-destination flag and the running total are seeded, so the new medal makes
		// the total 2.
		GameActivity.dcm.setGameStateProperty(destinations.get(0) + "_bronze", 1);
		GameActivity.dcm.setGameStateProperty("bronzeMedals", 1);
		String key = destinations.get(1);
		// With 4 flights done, completed() makes the fifth, the one that earns bronze.
		GameActivity.dcm.setGameStateProperty(key + "_completed", 4);
		new DestinationForPassengers(key).completed();
		assertTrue(RunningGame.waitFor(10000, MedalReward::isOpen));
		assertEquals(xp + 200, GameState.getAmountXP());
		assertEquals("2", GameActivity.dcm.getGameStateProperty("bronzeMedals"));
		game.activity.onBackPressed();
		// The landmark popup comes only after the medal popup is closed.
		assertTrue(RunningGame.waitFor(10000, BuildingReward::isOpen));
		assertEquals(GameActivity.instance.getString(R.string.earned_with_bronze_stars, 2), text(R.id.building_unlocked_description2));
		RunningGame.play(1600); // taps count after 1.5 s
		RunningGame.click(R.id.show_me);
		assertTrue(ShopMenu.isOpen());
		assertEquals(ShopMenu.Type.LANDMARK, ShopMenu.getActiveType());

		// The game finishes before the server it talks to is stopped.
		game.finish();
		ranking.stop();
	}

	/** The first quest of the strip (the strip is built again when it changes). */
	private static View quest() {
		// The strip is rebuilt when it changes, so the view is looked up on each call and never
		// kept.
		return ((ViewGroup) RunningGame.shown(R.id.hud_quests)).getChildAt(0);
	}

	private static String text(int id) {
		return ((TextView) RunningGame.shown(id)).getText().toString();
	}
}
