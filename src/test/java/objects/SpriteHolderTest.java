package objects;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import engine.Layer;
import engine.Scene;

/**
 * The scene paints a holder only while it lies in the viewport, on both axes. The scene passes
 * the viewport as the negative scroll offset: (-1000, -600) with 800 x 480 shows x 1000..1800,
 * y 600..1080.
 */
@RunWith(RobolectricTestRunner.class)
public class SpriteHolderTest {
	@Test
	public void paintedOnlyInsideTheViewport() {
		// The holder's sprite needs a layer in the scene.
		Scene.setLayers(new Layer[] { new Layer("") });
		SpriteHolder holder = new SpriteHolder();
		holder.createSprite("images/cloud1.png");
		holder.setLocation(1100, 700);
		// 1100, 700 lies inside x 1000..1800 and y 600..1080.
		assertTrue(holder.isWithinViewport(true, -1000, -600, 800, 480));
		// in the viewport's columns, far below it
		holder.setLocation(1100, 3000);
		assertFalse(holder.isWithinViewport(true, -1000, -600, 800, 480));
		// in its rows, far right of it
		holder.setLocation(3000, 700);
		assertFalse(holder.isWithinViewport(true, -1000, -600, 800, 480));
	}
}
