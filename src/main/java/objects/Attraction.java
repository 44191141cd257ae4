/*
 * Models a placed building that produces tourist points on a repeating timer, capped by the
 * terminal's passenger limit. update runs once loading completes or when forced; it arms
 * profitTimer in state 3, clears it in states 2 and 4, and once the timer expires while tourist
 * points are below Terminal.getMaxPassengers() it loads pointsToCollect and shows the tourist
 * icon. A tap in state 3 outside destroy and relocate modes, while a profit icon shows, calls
 * collectProfit, which credits the points, restarts the timer and saves. The timer's expiry is
 * persisted through getObjectProperties and restored with setProfitTimeStamp.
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

public class Attraction extends GridObject {

	protected Alert profitTimer;

	private int profitPoints = 0;
	private long profitTime = 0;
	private int pointsToCollect = 0;
	private boolean saveToDB = true;

	public Attraction(Integer id, String key, int state) {
		super(id, key, state);
		profitPoints = F.toInt(ObjectDefinition.getProperty(key, "profitPoints"), 0);
		// profitTime is 0 when the property is zero, otherwise the property parsed as an int; the
		// integer division by 1 leaves it unchanged.
		profitTime = (F.toLong(ObjectDefinition.getProperty(key, "profitTime"), 0) == 0 ? 0 : (int) Math.ceil(F.toInt(ObjectDefinition.getProperty(key, "profitTime"), 1) / 1));
	}

	@Override
	public boolean allowUpgrades() {
		return false;
	}
	private boolean showDiamondIconForWatchingVideos() {
		return (getKey().equalsIgnoreCase("cinema"));
	}
	@Override
	public Alert getProfitTimer() {
		return profitTimer;
	}

	@Override
	public void setProfitTimer(Alert timer) {
		profitTimer = timer;
	}

	@Override
	public long getProfitTime() {
		return profitTime;
	}

	/**
	 * Returns pending points, not the configured profitPoints.
	 */
	public int getCurrentProfitPoints() {
		return pointsToCollect;
	}

	public Long getProfitExpirationTimeStamp() {
		return ((profitTimer == null) || (getState() == 4) || (getState() == 2)) ? null : profitTimer.getExpirationTimeStamp();
	}

	public void setProfitTimeStamp(Long yyyymmddhhmmss) {
		if (yyyymmddhhmmss != null)
			profitTimer = new Alert(yyyymmddhhmmss);
	}

	private boolean isProfitIconVisible() {
		boolean result = false;
		try {
			// Any of the cash, diamond, tourist or passenger images counts as a profit icon,
			// though this class itself sets only the tourist one.
			if ((icon != null) && icon.isVisible() && (icon.getImagePath() != null)
					&& ((icon.getImagePath().equalsIgnoreCase("images/icon_cash.png")) || (icon.getImagePath().equalsIgnoreCase("images/icon_diamond.png")) || (icon.getImagePath().equalsIgnoreCase("images/icon_tourist.png")) || (icon.getImagePath().equalsIgnoreCase("images/icon_passengers.png"))))
				result = true;
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public boolean click() {
		if ((getState() == 3) && (IsometricGame.getMode() != IsometricGame.Mode.DESTROY) && (IsometricGame.getMode() != IsometricGame.Mode.RELOCATE)) {
			if (isProfitIconVisible() && collectProfit())
				return true;
			return super.click();
		} else {
			return super.click();
		}
	}

	public boolean collectProfit() {
		boolean result = false;
		// With a hit of 2.0, 30 pending points give an amount of 60 passed to addTouristPoints.
		if ((pointsToCollect > 0) && (getState() == 3)) {
			float hit = GameState.getHitNum();
			int amount = (int) (pointsToCollect * hit);
			long collected = GameState.addTouristPoints(amount);
            if (collected > 0)
                HUD.addResInfo("自动收获了" + pointsToCollect + "游客",hit,2);
			// Only a positive collected result clears pointsToCollect, restarts the timer and
			// saves; otherwise the points stay pending.
			if (collected > 0) {
				ArrayList<ProfitLabel> pairs = new ArrayList<ProfitLabel>();
				pairs.add(new ProfitLabel(Image.fromCache("images/icon_tourist.png"), pointsToCollect, hit));
				pointsToCollect = 0;
				profitTimer = Alert.setRelativeExpirationSeconds(profitTime);
				if (pairs.size() > 0) {
					createLabels(pairs);
					animateProfitLabels();
				}
				icon.setImagePath("images/icon_transparent.png");
				Sfx.collect();
				RewardManager.touristPointsCollected();
				saveToDb();
			}
			// Returns true whenever points were pending, even if nothing was collected, so click
			// does not fall through to super.click in that case.
			result = true;
		}
		return result;
	}

	public String timeUntilProfit() {
		return F.timeFormat(profitTimer == null ? profitTime : profitTimer.getTimeLeftSeconds());
	}

	@Override
	public String getSummary() {
		// 显示选中的建筑物信息摘要
		String summary = "";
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
			// When profitPoints is 0 the summary stays the empty string.
			if (profitPoints > 0) {
				// With the terminal full the remaining time is replaced by a terminal-full notice,
				// since update will not load points in that state.
				if (GameState.getTouristPoints() >= Terminal.getMaxPassengers()) {
					summary = GameActivity.instance.getResources().getString(R.string.profit)
							+ ": "
							+ F.numberFormat(profitPoints, false)
							+ " "
							+ GameActivity.instance.getResources().getString(R.string.tourist_points)
							+ "\n\n"
							+ GameActivity.instance.getResources().getString(R.string.terminal_is_full)
							+ "!";
				} else {
					summary = GameActivity.instance.getResources().getString(R.string.profit)
							+ ": "
							+ F.numberFormat(profitPoints, false)
							+ " "
							+ GameActivity.instance.getResources().getString(R.string.tourist_points)
							+ "\n"
							+ GameActivity.instance.getResources()
									.getString(R.string.time_until_profit, timeUntilProfit());
				}
				System.out.println(" summary222222 = " +summary);
			}
			System.out.println(" summary33333 = " +summary);
		}
		return summary;
	}

	@Override
	public void removeFromDb() {
		GameActivity.dcm.removeObject(this);
	}

	public boolean isProfitCollectable() {
		// Besides an expired timer, collection needs room in the terminal; tourist points equal to
		// the maximum already block it.
		return profitTimer != null && profitTimer.getTimeLeftSeconds() <= 0 && GameState.getTouristPoints() < Terminal.getMaxPassengers();
	}

	@Override
	public void update(boolean force) {
		if (Game.isLoadingCompleted() || force) {
			if (getState() == 3 && profitTimer == null) {
				profitTimer = Alert.setRelativeExpirationSeconds(profitTime);
				saveToDb();
			} else if (getState() == 4 || getState() == 2)
				profitTimer = null;
			if (saveToDB && profitTimer != null) {
				saveToDb();
				saveToDB = false;
			}
			super.update(force);
			if (getState() == 3 && !isMarkedForDemolishing() && (!checkForRoad() || hasRoad())) {
				// While the terminal is full, isProfitCollectable fails and the icon is cleared
				// even though pending points are kept.
				if (isProfitCollectable()) {
					if (pointsToCollect == 0)
						pointsToCollect = profitPoints;
					if (profitTimer == null)
						profitTimer = Alert.setRelativeExpirationSeconds(profitTime);
					if (pointsToCollect > 0)
						icon.setImagePath("images/icon_tourist.png");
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
		// A null expiry, as in states 2 and 4, is written as the text "null".
		props.put("profitTimeStamp", "" + getProfitExpirationTimeStamp());
		return props;
	}

}
