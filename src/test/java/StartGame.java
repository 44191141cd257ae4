import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import game.GameState;
import objects.StaticUnit;
import servers.ApiServer;
import servers.RankingServer;
import support.RunningGame;

/**
 * Starts the game as a player would, under Robolectric (its host here): `mvn -q test -Dtest=StartGame`.
 * The servers the game calls run as stand-ins on 127.0.0.1. After loading and a few seconds of
 * play it saves a picture of the screen to target/island.png and prints what the island holds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartGame {
	@Test
	public void play() throws Exception {
		ApiServer api = ApiServer.start();
		RankingServer ranking = RankingServer.start();
		// Settings come before start so the game talks to the local servers from its first call.
		RunningGame.settings("apiServerUrl", api.getUrl(), "rankingServerUrl", ranking.getUrl());

		RunningGame game = RunningGame.start();
		RunningGame.play(5000);

		View screen = game.activity.getWindow().getDecorView();
		// createBitmap throws on a width or height of 0, so the window must be laid out by now.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File("target/island.png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument has no effect.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// A TreeMap keeps the keys sorted, so the printed list has the same order on every run.
		Map<String, Integer> units = new TreeMap<String, Integer>();
		for (StaticUnit unit : GameState.getUnits()) {
			Integer n = units.get(unit.getKey());
			units.put(unit.getKey(), n == null ? 1 : n + 1);
		}
		System.out.println("Island: cash " + GameState.getAmountCash() + ", diamonds " + GameState.getAmountDiamonds()
				+ ", level " + GameState.getLevel() + ", xp " + GameState.getAmountXP());
		System.out.println("Units on the grid: " + units);
		System.out.println("Airplanes: " + GameState.getAirplanes().size());
		System.out.println("Picture: " + file.getAbsolutePath());

		game.finish();
		api.stop();
		ranking.stop();
	}
}
