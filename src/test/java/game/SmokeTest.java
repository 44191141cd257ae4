package game;

import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() throws Exception {
		ActivityController<com.soldarix.sty.mm.Game> c = Robolectric.buildActivity(com.soldarix.sty.mm.Game.class).setup();
		long end = System.currentTimeMillis() + 30000;
		while (!engine.GameActivity.isLoadingCompleted() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("LOADED=" + engine.GameActivity.isLoadingCompleted() + " units=" + GameState.getUnits().size() + " cash=" + GameState.getAmountCash());
		c.pause().stop().destroy();
	}
}
