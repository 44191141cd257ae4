/*
 * Draws the available-tile image at a tile's position, shown only while the tile is unlocked and
 * holds no object.
 */
package engine;

import drawables.Image;

import objects.SpriteHolder;

public class AvailableTile extends SpriteHolder {
	
	private Tile tile;
	
	public AvailableTile(Tile tile) {
		this.tile = tile;
		setSprite(Image.fromCache("images/tile_available.png"));
		setLocation(tile.x, tile.y);
	}
	
	@Override
	public boolean isVisible() {
		return tile.object == null && tile.unlocked;
	}
	
}
