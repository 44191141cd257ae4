/*
 * Draws a green tile over an empty unlocked tile, shown only while a dragged building's tile type
 * equals the type this tile had when built.
 */
package engine;

import drawables.Image;

import objects.SpriteHolder;

public class GreenTile extends SpriteHolder {

	private Tile tile;
	private Tile.Type type;
	
	public GreenTile(Tile tile) {
		this.tile = tile;
		setSprite(Image.fromCache("images/tile_green.png"));
		setLocation(tile.x, tile.y);
		this.type = tile.type;
	}

	@Override
	public boolean isVisible() {
		return tile.object == null && tile.unlocked && IsometricGame.getMode() == IsometricGame.Mode.DRAGGING && type == GameActivity.game.getTileTypeOfDraggedBuilding();
	}

}
