package engine;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drawables.Image;

/**
 * A sprite goes to the first layer whose path part its asset path holds, else to the default
 * layer (one with no path part: empty or null).
 */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {
	@Test
	public void spriteGoesToItsLayerOrTheDefault() {
		Layer none = new Layer(null);
		Layer clouds = new Layer("images/cloud");
		// The default layer comes first, so a later layer whose path part matches must still win
		// over it.
		Scene.setLayers(new Layer[] { none, clouds });
		assertSame(clouds, Scene.getLayer(Image.fromCache("images/cloud1.png")));
		// No layer's path part is in this asset path, so the sprite falls back to the layer with a
		// null path part.
		assertSame(none, Scene.getLayer(Image.fromCache("images/icon_cash.png")));
	}
}
