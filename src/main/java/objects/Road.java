/*
 * Models a road tile as a Track piece that tells objects on the surrounding tiles to re-run their
 * road check whenever it is built or demolished. Clicks count only on opaque pixels of a road
 * alpha mask that one static bitmap holds for every road.
 */
package objects;

import android.graphics.Bitmap;

import engine.GameActivity;
import engine.Tile;
import engine.TileNeighbour;

import java.util.ArrayList;

import managers.ResourceManager;

public class Road extends Track {

	public static final String KEY = "road";

	public Road(Integer identifier) {
		super(identifier, KEY, KEY);
	}

	@Override
	public void demolish() {
		super.demolish();

		ArrayList<TileNeighbour> neighbourList = null;

		// check if there are roads connected to this road
		neighbourList = GameActivity.game_2.getGrid().getTile(getGridX(), getGridY()).getNeighbours();

		if (neighbourList != null) {
			for (TileNeighbour neighbour : neighbourList) {
				if (neighbour.getTile() != null) {
					if (neighbour.getTile().getObject() != null) {
						neighbour.getTile().getObject().performRoadCheck();
					}
				}
			}
		}
	}

	@Override
	public boolean build() {
		if (super.build() == false) {
			return false;
		}

		ArrayList<TileNeighbour> neighbourList = null;

		// check if there are roads connected to this road
		neighbourList = GameActivity.game_2.getGrid().getTile(getGridX(), getGridY()).getNeighbours();

		if (neighbourList != null) {
			for (TileNeighbour neighbour : neighbourList) {
				if (neighbour.getTile() != null) {
					if (neighbour.getTile().getObject() != null) {
						neighbour.getTile().getObject().performRoadCheck();
					}
				}
			}
		}

		return true;
	}

	/**
	 * Left empty, so roads never switch to a red highlight; restoreOriginal simply redraws through
	 * checkImage.
	 */
	@Override
	public void makeRed() {
	}

	@Override
	public void restoreOriginal() {
		checkImage(false);
	}

	@Override
	public boolean checkClick(final int scene_x, final int scene_y) {
		int relative_x = scene_x - getX();
		int relative_y = scene_y - getY();

		// For the click to reach click(), the point must lie strictly inside the tile box and
		// within the mask bounds, and its pixel must be non-zero.
		if (relative_x > 0 && relative_x < Tile.WIDTH && relative_y > 0 && relative_y < Tile.HEIGHT) {
			Bitmap bmp = getAlphaBitmap();
			if (bmp != null && (bmp.isRecycled() == false)) {
				if (relative_x < bmp.getWidth()) {
					if (relative_y < bmp.getHeight()) {
						if (bmp.getPixel(relative_x, relative_y) != 0) {
							// The shared mask is recycled on a hit, so the next getAlphaBitmap
							// call reloads it from resources.
							bmp.recycle();
							return click();
						}
					}
				}
			}
		}

		return false;
	}

	// alpha mask shared by all road tiles
	private static Bitmap ALPHA = null;

	@Override
	public Bitmap getAlphaBitmap() {
		// The mask is reloaded when it is absent or has been recycled, as happens after a
		// successful checkClick.
		if (ALPHA == null || ALPHA.isRecycled()) {
			ALPHA = ResourceManager.getAlphaBitmapUnscaled("images/road.png");
		}
		return ALPHA;
	}
}
