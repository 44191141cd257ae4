/*
 * Accumulates rewards from new friends in persisted game-state properties and pays them out
 * through a `MoneyReceived` popup. `addFriendReward` adds to the stored totals and re-arms the
 * check. `check` runs only while no window is visible and the flag is armed, and it gives up after
 * two attempts until re-armed. When it pays out, it resets both stored totals to zero.
 */
package gui;

import common.F;

import engine.GameActivity;

import managers.DataCollectionManager;
import managers.WindowManager;

public class FriendReward {

	/**
	 * Armed flag. `recheck` and `addFriendReward` set it; `check` clears it after its second
	 * attempt.
	 */
	private static boolean check = true;
	private static int checkAmount = 0;
	
	public static void recheck() {
		check = true;
		checkAmount = 0;
	}

	public static boolean check() {
		if (WindowManager.isAnyWindowVisible() == false && check) {
			DataCollectionManager dcm = GameActivity.dcm;
			int gold = F.toInt(dcm.getGameStateProperty("friendRewardGold"), 0);
			int cash = F.toInt(dcm.getGameStateProperty("friendRewardCash"), 0);
			checkAmount++;
			// First call: `checkAmount` becomes 1 and stays armed. Second: 2, disarmed.
			// `addFriendReward` re-arms without resetting the count, so its next check raises it
			// to 3 and disarms at once.
			check = (checkAmount < 2);
			if (gold > 0 || cash > 0) {
				MoneyReceived.show(GameActivity.string("reward_new_friends"), cash, gold);
				// Totals are zeroed only after the popup is requested, so the same reward is not
				// shown twice.
				dcm.setGameStateProperty("friendRewardGold", "0");
				dcm.setGameStateProperty("friendRewardCash", "0");
				return true;
			}
		}
		return false;
	}

	public static void addFriendReward(int cash, int gold) {
		DataCollectionManager dcm = GameActivity.dcm;
		// Stored as strings, so each add is read, sum, write back. Cash and gold are updated
		// independently.
		dcm.setGameStateProperty("friendRewardCash", String.valueOf(F.toInt(dcm.getGameStateProperty("friendRewardCash"), 0) + cash));
		dcm.setGameStateProperty("friendRewardGold", String.valueOf(F.toInt(dcm.getGameStateProperty("friendRewardGold"), 0) + gold));
		check = true;
	}
}
