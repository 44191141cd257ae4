/*
 * Models a placed building that pays out cash on a repeating timer. update runs once loading
 * completes or when forced; it arms profitTimer in state 3, clears it in states 2 and 4, and once
 * the timer has run out it loads cashToCollect and shows the cash icon. A tap in state 3 outside
 * destroy and relocate modes, while that icon shows, calls collectProfit, which credits the cash,
 * restarts the timer and saves. The timer's expiry is persisted through getObjectProperties and
 * restored with setProfitTimeStamp.
 */
package objects;

import com.soldarix.ciabasis.R;

import common.Alert;
import common.F;

import definitions.ObjectDefinition;

import drawables.Image;
import drawables.ProfitLabel;

import engine.GameActivity;
import engine.IsometricGame;

import game.Game;
import game.GameState;
import game.Sfx;

import gui.HUD;

import java.util.ArrayList;
import java.util.HashMap;

import managers.RewardManager;

public class Accomodation extends GridObject {

	protected Alert profitTimer;

	/**
	 * Cash waiting to be collected; update refills it from profitCash only when it is zero.
	 */
	private int cashToCollect = 0;
	private int profitCash = 0, profitTime = 0;
	private boolean saveToDB = true;
	/**
	 * Blocks re-entry into collectProfit while its steps run.
	 */
	private boolean enableCollecting = true;

	public Accomodation(Integer id, String key, int state) {
		super(id, key, state);
		profitCash = F.toInt(ObjectDefinition.getProperty(key, "profitCash"), 0);
		// A zero profitTime property gives 0 seconds; any other value is parsed as an int, and
		// dividing by 1 before ceil leaves it as is, e.g. 3600 stays 3600.
		profitTime = (F.toInt(ObjectDefinition.getProperty(key, "profitTime"), 0) == 0 ? 0 : (int) Math.ceil(F.toInt(ObjectDefinition.getProperty(key, "profitTime"), 1) / 1));

	}

	@Override
	public boolean allowUpgrades() {
		return false;
	}

	@Override
	public Alert getProfitTimer() {
		return profitTimer;
	}

	@Override
	public void setProfitTimer(Alert timer) {
		profitTimer = timer;
	}

	public Long getProfitExpirationTimeStamp() {
		// No expiry is reported in state 2 or 4, matching update, which drops the timer in those
		// states.
		return ((profitTimer == null) || (getState() == 4) || (getState() == 2)) ? null : profitTimer.getExpirationTimeStamp();
	}

	public void setProfitTimeStamp(Long yyyymmddhhmmss) {
		if (yyyymmddhhmmss != null)
			profitTimer = new Alert(yyyymmddhhmmss);
	}

	private boolean isProfitIconVisible() {
		boolean result = false;
		try {
			// The profit icon counts as showing only when its image is the cash icon; errors while
			// reading the icon count as not visible.
			if ((icon != null) && icon.isVisible() && (icon.getImagePath() != null) && (icon.getImagePath().equalsIgnoreCase("images/icon_cash.png")))
				result = true;
		} catch (Exception e) {
		}
		return result;
	}
	// 点击已建成的住所时先尝试收取收益
	@Override
	public boolean click() {
		if (((getState() == 3) && (IsometricGame.getMode() != IsometricGame.Mode.DESTROY) && (IsometricGame.getMode() != IsometricGame.Mode.RELOCATE))) {
			if (isProfitIconVisible() && collectProfit())
				return true;
			return super.click();
		} else {
			return super.click();
		}
	}

	public boolean collectProfit() {
		boolean result = true;
		if (enableCollecting && (cashToCollect > 0) && (getState() == 3)) {
			enableCollecting = false;
			float hit = GameState.getHitNum();
			// The multiplier scales only the credited amount: 100 pending cash with a hit of 1.5
			// credits 150, while the label and HUD get 100 and the multiplier separately.
			int amount = (int) (cashToCollect * hit);
			ArrayList<ProfitLabel> pairs = new ArrayList<ProfitLabel>();
			if (cashToCollect > 0)
				pairs.add(new ProfitLabel(Image.fromCache("images/icon_cash.png"), cashToCollect, hit));
			if (pairs.size() > 0) {
				createLabels(pairs);
				animateProfitLabels();
			}
			// Restarts the payout cycle from now, so the next payout comes profitTime seconds
			// after this tap.
			profitTimer = Alert.setRelativeExpirationSeconds(profitTime);
			icon.setImagePath("images/icon_transparent.png");
			Sfx.collect();
			RewardManager.cashCollected();
			GameState.addCash(amount, true);
            HUD.addResInfo("自动收获了" + cashToCollect + "现金",hit,0);
			enableCollecting = true;
			cashToCollect = 0;
			saveToDb();
		} else
			result = false;
		return result;
	}

	public String timeUntilProfit() {
		// Without a timer the full cycle length is shown.
		return F.timeFormat(profitTimer == null ? profitTime : profitTimer.getTimeLeftSeconds());
	}

	@Override
	public String getSummary() {
		// 显示选中的建筑物信息摘要
		String summary;
		if (getState() == 2) {
			summary = GameActivity.instance.getResources().getString(R.string.construction_time_left,
					F.timeFormat(getConstructionTimeLeftSeconds()));
		} else if (getState() == 4) {
			summary = GameActivity.instance.getResources().getString(R.string.upgrading_to_level,
					getCurrentUpgradeLevel() + 1)
					+ "\n\n"
					+ GameActivity.instance.getResources().getString(R.string.upgrade_time_left,
							F.timeFormat(getUpgradeTimeLeftSeconds()));
		} else if (getState() == 5) {
			summary = GameActivity.instance.getResources().getString(R.string.destroy_time_left,
					F.timeFormat(getDemolishTimeLeftSeconds()));
		} else if (checkForRoad() && !hasRoad()) {
			summary = GameActivity.instance.getResources().getString(R.string.building_needs_road);
		} else {
			String profit = (F.numberFormat(profitCash, false) + " " + GameActivity.instance.getResources().getString(
					R.string.cash));
			summary = (GameActivity.instance.getResources().getString(R.string.profit) + ": " + profit + "\n" + (GameActivity.instance
					.getResources().getString(R.string.time_until_profit, timeUntilProfit())));
		}
		return summary;
	}

	@Override
	public void removeFromDb() {
		GameActivity.dcm.removeObject(this);
	}

	public boolean isProfitCollectable() {
		return profitTimer != null && profitTimer.getTimeLeftSeconds() <= 0;
	}

	@Override
	public void update(boolean force) {
		if (Game.isLoadingCompleted() || force) {
			// A building reaching state 3 without a timer starts a fresh cycle and is saved at
			// once.
			if (getState() == 3 && profitTimer == null) {
				profitTimer = Alert.setRelativeExpirationSeconds(profitTime);
				saveToDb();
			} else if (getState() == 4 || getState() == 2)
				profitTimer = null;
			// saveToDB makes this extra save happen once per object, on the first update that
			// finds a timer.
			if (saveToDB && profitTimer != null) {
				saveToDb();
				saveToDB = false;
			}
			super.update(force);
			// Payouts accrue only on a building in state 3 that is not marked for demolition and
			// has a road or does not need one.
			if (getState() == 3 && !isMarkedForDemolishing() && (!checkForRoad() || hasRoad())) {
				// Once the timer has expired, pending cash stays at profitCash until collected,
				// since the timer is not restarted here; before expiry the icon is kept
				// transparent.
				if (isProfitCollectable()) {
					if (cashToCollect == 0)
						cashToCollect = profitCash;
					if (profitTimer == null)
						profitTimer = Alert.setRelativeExpirationSeconds(profitTime);
					if (cashToCollect > 0)
						icon.setImagePath("images/icon_cash.png");
					else if ((profitTimer == null || profitTimer.getTimeLeftSeconds() >= 0) && isProfitIconVisible())
						icon.setImagePath("images/icon_transparent.png");
				} else
					icon.setImagePath("images/icon_transparent.png");
			}
		}
	}

	@Override
	public HashMap<String, String> getObjectProperties() {
		HashMap<String, String> props = super.getObjectProperties();
		// A null expiry is written as the text "null" through string concatenation.
		props.put("profitTimeStamp", "" + getProfitExpirationTimeStamp());
		return props;
	}

}
