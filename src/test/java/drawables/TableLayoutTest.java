package drawables;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.soldarix.sty.mm.Game;

import engine.GameActivity;
import engine.Layer;
import engine.Scene;
import objects.SpriteHolder;

/**
 * A table without a set center is centered on the screen, with one padding around and between
 * its cells.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class TableLayoutTest {
	@Test
	public void gridIsCenteredWithPaddingBetweenCells() {
		GameActivity.instance = Robolectric.buildActivity(Game.class).get();
		Scene.setLayers(new Layer[] { new Layer("") });
		TableLayout table = new TableLayout(2, 2, 0, 10);
		SpriteHolder[] cells = new SpriteHolder[4];
		for (int i = 0; i < 4; i++) {
			cells[i] = new SpriteHolder();
			cells[i].setSprite(Image.fromCache("images/icon_cash.png"));
			// i / 2 is the row and i % 2 the column, as the asserts on cells 1 and 2 show.
			table.setSpriteHolder(cells[i], i / 2, i % 2);
		}
		table.updateSpriteHolders();
		int w = cells[0].getWidth(), h = cells[0].getHeight();
		// 2 cells and 3 paddings each way, centered on 400, 240
		assertEquals(400 - w - 5, cells[0].getX());
		assertEquals(240 - h - 5, cells[0].getY());
		assertEquals(400 + 5, cells[1].getX());
		assertEquals(240 + 5, cells[2].getY());
	}
}
