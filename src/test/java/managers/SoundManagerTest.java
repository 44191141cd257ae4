package managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.soldarix.ciabasis.R;
import com.soldarix.sty.mm.Game;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import data.Database;
import engine.GameActivity;

/**
 * Sound (game.Sfx → SoundManager): an effect is not repeated within 100 ms while another one
 * plays at once; the gamestate switches "sfx" / "music" ("off" in any case) silence them, and so
 * does a paused game. Each effect played makes a media player, freed once the effect is over
 * 10 s of game time old; the game clock moves per frame.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

	@Test
	public void effectsThrottledAndSwitchedOff() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		Database.setContext(app);
		GameActivity.dcm = new DataManager();
		GameActivity.dcm.init(app);
		final AtomicInteger played = new AtomicInteger();
		// Each media player created counts as one effect played.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played.incrementAndGet());
		// This sets the game clock that the 100 ms check compares against.
		GameActivity.updateTimePassedMillis();

		SoundManager.playSfx(R.raw.zeepbel);
		// The same effect again in the same frame is dropped.
		SoundManager.playSfx(R.raw.zeepbel);
		assertEquals(1, played.get());
		// A different effect plays at once despite the first.
		SoundManager.playSfx(R.raw.build);
		assertEquals(2, played.get());
		// The throttle uses the game clock, which moves only on update, so sleeping alone would
		// not let the effect repeat.
		frameAfter(150);
		SoundManager.playSfx(R.raw.build);
		assertEquals(3, played.get());

		// Switched off by the setting, in any case; the toggle writes it back on
		frameAfter(150);
		// Upper case still switches effects off.
		GameActivity.dcm.setGameStateProperty("sfx", "OFF");
		SoundManager.playSfx(R.raw.zeepbel);
		assertEquals(3, played.get());
		SoundManager.toggleSfx();
		// The toggle writes the lower-case value.
		assertEquals("on", GameActivity.dcm.getGameStateProperty("sfx"));
		SoundManager.playSfx(R.raw.zeepbel);
		assertEquals(4, played.get());

		// Nothing while the game is paused
		frameAfter(150);
		SoundManager.pause();
		SoundManager.playSfx(R.raw.zeepbel);
		assertEquals(4, played.get());
		// Resume is needed so the music checks below run on an unpaused game.
		SoundManager.resume();

		// Music: on unless switched off; the toggle flips the setting
		assertTrue(SoundManager.isMusicOn());
		SoundManager.toggleMusic();
		assertEquals("off", GameActivity.dcm.getGameStateProperty("music"));
		assertFalse(SoundManager.isMusicOn());
	}

	@Test
	public void expiredEffectFreesItsPlayer() {
		Application app = RuntimeEnvironment.getApplication();
		Database.setContext(app);
		GameActivity.dcm = new DataManager();
		GameActivity.dcm.init(app);
		final List<ShadowMediaPlayer> players = new ArrayList<>();
		// Every source gets media info, so the shadow player can start without a registered file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// The static instance is reset in finally so later tests in the process do not see this
		// activity.
		GameActivity.instance = Robolectric.buildActivity(Game.class).get();
		try {
			GameActivity.updateTimePassedMillis();
			SoundManager.playSfx(R.raw.zeepbel);
			assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
			// 11 s of game time later the next effects drop it (one each call) and free its player
			ReflectionHelpers.setStaticField(GameActivity.class, "timePassedMillis", GameActivity.getTimePassedMillis() + 11000);
			// Expired effects are dropped one per call, so up to 10 calls are allowed.
			for (int i = 0; i < 10 && players.get(0).getState() != ShadowMediaPlayer.State.END; i++) {
				SoundManager.playSfx(R.raw.build);
			}
			assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		} finally {
			GameActivity.instance = null;
		}
	}

	/**
	 * Sleeps past the 100 ms window, then moves the game clock to the new frame.
	 */
	private static void frameAfter(long millis) throws InterruptedException {
		Thread.sleep(millis);
		GameActivity.updateTimePassedMillis();
	}
}
