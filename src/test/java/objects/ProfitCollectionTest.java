package objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.soldarix.ciabasis.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import common.Alert;
import common.F;
import data.DataCollection;
import engine.GameActivity;
import game.GameState;
import support.RunningGame;

/**
 * Collecting profits in a running game: a ripe profit shows the building's icon, and a
 * click pays it (x hit multiplier), restarts the timer, plays the sound, counts the reward counter
 * and saves the building; a full store keeps the profit. Then the VIP one-key harvest collects
 * ripe profits by itself while its saved countdown runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ProfitCollectionTest {
	/**
	 * Synchronized: the game's own threads create players while the test counts them.
	 */
	private final List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<ShadowMediaPlayer>());

	@Test
	public void collectByClickAndByOneKey() {
		// Records every player the game creates from here on, for sounds().
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Level 10 (no tutorial rewards), today's bonus taken, exclusive VIP (one-key for 300 s)
		RunningGame.settings("xp", "10980", "lastDailyReward", String.valueOf(F.getYYYYMMDD()), "viplv1", "99");
		RunningGame game = RunningGame.start();

		// The starter island has an accommodation, an attraction and a fuel depot; the other kinds
		// are built beside its road at x 39
		House house = (House) build("countryhouse", 38, 43);
		CargoFacility cargo = (CargoFacility) build(CargoFacility.KEY, 37, 44);
		FuelPump pump = (FuelPump) build(FuelPump.KEY, 38, 46);

		GridObject resort = unit(Accomodation.class), park = unit(Attraction.class), depot = unit(FuelDepot.class);
		// All timers are run out first, so every icon can show before its collect.
		ripen(house, resort, park, depot, pump, cargo);

		// A full store keeps the profit: nothing paid, the amount owed and the ripe timer stay
		shows(house, "images/icon_passengers.png");
		long full = Terminal.getMaxPassengers();
		// The flag fills the passengers to the cap.
		GameState.addPassengers(full - GameState.getPassengers(), true);
		assertTrue(house.click());
		assertEquals(full, (long) GameState.getPassengers());
		// 5 is the house's profit, still owed after the refused collect.
		assertEquals(5, house.getPeopleToCollect());
		assertTrue(house.getProfitTimer().getTimeLeftSeconds() <= 0);
		// Frees room so the house's later collect of 5 fits.
		GameState.substractPassengers(10);

		collect(resort, "images/icon_cash.png", "cash", 250, "valueCashCollected");
		collect(park, "images/icon_tourist.png", "touristPoints", 20, "valueTouristPointsCollected");
		collect(depot, "images/icon_fuel.png", "fuel", 20, "valueFuelCollected");
		collect(pump, "images/icon_fuel.png", "fuel", 200, "valueFuelCollected");
		// Cargo is checked without a counter.
		collect(cargo, "images/icon_cargo.png", "cargo", 125, null);
		collect(house, "images/icon_passengers.png", "passengers", 5, "valuePassengersCollected");

		// One-key harvest: the HUD button starts it (its seconds saved at once), and ripe profits
		// are then collected without a click
		RunningGame.click(R.id.hud_onekey);
		// The seconds are stored at the click, before any frame passes.
		assertEquals(300, stored("counttime"));
		long cash = GameState.getAmountCash();
		ripen(resort);
		// Only the resort is ripened: the harvest pays its 250 and restarts its timer.
		assertTrue("harvested", RunningGame.waitFor(5000, () -> GameState.getAmountCash() == cash + 250
				&& resort.getProfitTimer().getTimeLeftSeconds() > 0));
		assertTrue(RunningGame.waitFor(2000, () -> RunningGame.shown(R.id.hud_res_info) != null));
		assertTrue(((TextView) RunningGame.shown(R.id.hud_res_info)).getText().toString().contains("250"));

		// Leaving the game saves the seconds left
		RunningGame.play(1500);
		game.finish();
		long left = stored("counttime");
		// Some seconds ran down, but not all 300.
		assertTrue("counttime " + left, left > 0 && left < 300);
	}

	/** A new building as the game places one without cost. */
	private static StaticUnit build(String key, int x, int y) {
		StaticUnit unit = StaticUnit.create(null, key, 1);
		unit.setCoordinates(x, y);
		unit.forceBuild();
		unit.performRoadCheck();
		GameState.addUnit(unit);
		// its first update starts the profit timer
		assertTrue(RunningGame.waitFor(5000, () -> ((GridObject) unit).getProfitTimer() != null));
		return unit;
	}

	private static GridObject unit(Class<?> type) {
		for (StaticUnit unit : GameState.getUnits()) {
			if (type.isInstance(unit)) return (GridObject) unit;
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** The profit timers run out. */
	private static void ripen(GridObject... units) {
		// An Alert at the current second has no time left.
		for (GridObject unit : units) unit.setProfitTimer(new Alert(F.getYYYYMMDDHHSS()));
	}

	/** The game's own update shows the profit icon. */
	private static void shows(GridObject unit, String icon) {
		assertTrue(unit.getKey() + " icon", RunningGame.waitFor(5000, () -> icon.equals(unit.getIcon().getImagePath())
				&& unit.getIcon().isVisible()));
	}

	private void collect(GridObject unit, String icon, String amount, int profit, String counter) {
		// the same sound is not repeated within 100 ms
		RunningGame.play(150);
		shows(unit, icon);
		long before = stored(amount);
		long counted = counter == null ? 0 : stored(counter);
		int sounds = sounds();

		assertTrue(unit.click());
		String key = unit.getKey();
		// The store grows by the profit times the hit multiplier, cut to whole units by the long
		// cast.
		assertEquals(key, before + (long) (profit * GameState.getHitNum()), stored(amount));
		assertTrue(key + " timer restarted", unit.getProfitTimer().getTimeLeftSeconds() > 0);
		// A collected profit leaves a transparent icon.
		assertEquals(key, "images/icon_transparent.png", unit.getIcon().getImagePath());
		assertEquals(key + " sound", sounds + 1, sounds());
		if (counter != null) {
			assertEquals(key, counted + 1, stored(counter));
		}
		// The row keeps the new timer's expiry, so a restart finds it.
		assertEquals(key + " saved", String.valueOf(unit.getProfitTimer().getExpirationTimeStamp()), row(unit).getValue("profitTimeStamp"));
	}

	private static long stored(String name) {
		// A missing or unreadable property reads 0.
		return F.toLong(GameActivity.dcm.getGameStateProperty(name), 0);
	}

	private int sounds() {
		int count = 0;
		synchronized (players) {
			for (ShadowMediaPlayer player : players) {
				// Only the collect sound's players count.
				if (player.getSourceResId() == R.raw.zeepbel) count++;
			}
		}
		return count;
	}

	private static DataCollection.Record row(StaticUnit unit) {
		for (DataCollection.Record row : GameActivity.dcm.getObjects()) {
			// Row ids are strings; unit ids are compared as their text.
			if (row.getId().equals(String.valueOf(unit.getId()))) return row;
		}
		throw new AssertionError("no row for " + unit.getKey());
	}
}
