/*
 * Holds purchased gold, cash, xp and diamond amounts as pending game state properties until they
 * are shown to the player. Each *Purchased method adds to its stored total and re-arms checking.
 * check then shows all non-zero totals together in one MoneyReceived window and resets every total
 * to "0". recheck re-arms checking and restarts its call count.
 */
package gui;

import common.F;

import engine.GameActivity;

import managers.DataCollectionManager;
import managers.WindowManager;

public class AddCurrency {
	
	/**
	 * check gates check(), while checkAmount counts the calls that got past the window guard since
	 * the last recheck.
	 */
	private static boolean check = true;
	private static int checkAmount = 0;
	
	public static void recheck() {
		check = true;
		checkAmount = 0;
	}
	
	public static boolean check() {
		if (WindowManager.isAnyWindowVisible() || !check) {  return false; }
		
		DataCollectionManager dcm = GameActivity.dcm;
		int goldAmount = F.toInt(dcm.getGameStateProperty("goldPurchased"), 0);
		int cashAmount = F.toInt(dcm.getGameStateProperty("cashPurchased"), 0);
		int xpAmount = F.toInt(dcm.getGameStateProperty("xpPurchased"), 0);
		int diamondsAmount = F.toInt(dcm.getGameStateProperty("diamondsPurchased"), 0);
		
		checkAmount++;
		// Only the first two calls after recheck leave checking armed: checkAmount 1 keeps check
		// true, and 2 turns it off. A later purchase re-arms it, but checkAmount is not reset, so
		// the next call makes it 3 and allows just that one call.
		check = checkAmount < 2;
		
		if (goldAmount > 0 || cashAmount > 0 || xpAmount > 0 || diamondsAmount > 0) {
			MoneyReceived.show("", cashAmount, goldAmount, diamondsAmount, xpAmount);
			dcm.setGameStateProperty("goldPurchased", "0");
			dcm.setGameStateProperty("cashPurchased", "0");
			dcm.setGameStateProperty("xpPurchased", "0");
			dcm.setGameStateProperty("diamondsPurchased", "0");
			return true;
		}
		
		return false;
	}
	
	public static void diamondsPurchased(long amount) {
		DataCollectionManager dcm = GameActivity.dcm;
		// The total is stored as a string and a missing or unparsable value counts as 0, so a
		// stored "10" plus 25 becomes "35".
		dcm.setGameStateProperty("diamondsPurchased", F.toLong(dcm.getGameStateProperty("diamondsPurchased"), 0) + amount + "");
		check = true;
	}
	
	public static void goldPurchased(long amount) {
		DataCollectionManager dcm = GameActivity.dcm;
		dcm.setGameStateProperty("goldPurchased", F.toLong(dcm.getGameStateProperty("goldPurchased"), 0) + amount + "");
		check = true;
	}
	
	public static void cashPurchased(long amount) {
		DataCollectionManager dcm = GameActivity.dcm;
		dcm.setGameStateProperty("cashPurchased", F.toLong(dcm.getGameStateProperty("cashPurchased"), 0) + amount + "");
		check = true;
	}
	
	public static void xpPurchased(long amount) {
		DataCollectionManager dcm = GameActivity.dcm;
		dcm.setGameStateProperty("xpPurchased", F.toLong(dcm.getGameStateProperty("xpPurchased"), 0) + amount + "");
		check = true;
	}
}
