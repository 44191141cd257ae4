package gui;

import static org.junit.Assert.*;

import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.soldarix.ciabasis.R;

import common.F;
import support.RunningGame;

/**
 * Job: the HUD's Build button opens the shop; a tab fills the grid with the keys for sale; the
 * currencies icon leaves the shop for the Mall.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ShopMenuTest {
	@Test
	public void buildButtonOpensShopWhoseTabsFillTheGrid() {
		RunningGame.settings("tutorialIsFinished", "1", "lastDailyReward", String.valueOf(F.getYYYYMMDD()));
		RunningGame game = RunningGame.start();

		RunningGame.click(R.id.hud_build);
		assertTrue(ShopMenu.isOpen());
		// While the shop is open, shown() returns null for the action icons.
		assertNull("action icons hidden", RunningGame.shown(R.id.hud_actions));

		RunningGame.click(R.id.option2);
		assertEquals(ShopMenu.Type.AIRPORT, ShopMenu.getActiveType());
		ListAdapter cells = ((GridView) RunningGame.shown(R.id.grid)).getAdapter();
		// 16 airport keys, traffic tower and terminal not for sale
		assertEquals(14, cells.getCount());
		for (int i = 0; i < cells.getCount(); i++) {
			// With a null convertView, each cell is built fresh, and every one must carry an
			// image.
			assertNotNull(((ImageView) cells.getView(i, null, null)).getDrawable());
		}

		// Back returns to the MAIN tab. There, option1 is the currencies icon.
		RunningGame.click(R.id.button_back);
		assertEquals(ShopMenu.Type.MAIN, ShopMenu.getActiveType());
		RunningGame.click(R.id.option1);
		assertFalse(ShopMenu.isOpen());
		assertTrue(Mall.isOpen());
		game.finish();
	}
}
