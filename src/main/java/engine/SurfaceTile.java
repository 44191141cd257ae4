/*
 * Holds the common tile image at its tile's position. It shows only in the SURFACES view, for
 * unlocked tiles holding an object that is not a Road.
 */
package engine;

import drawables.Image;

import objects.Road;
import objects.SpriteHolder;

/**
 * Holds the surface sprite for a single tile
 */
public class SurfaceTile extends SpriteHolder {

	private Tile tile;
	
	
	public SurfaceTile(Tile tile) {
		this.tile = tile;
		this.setSprite(Image.fromCache("images/tile.png"));
		
		this.setLocation(tile.x, tile.y);
	}
	
	
	
	@Override
	public boolean isVisible() {
		return (tile.unlocked && IsometricGame.viewType == IsometricGame.ViewType.SURFACES && tile.object != null && !(tile.object instanceof Road) );
		
	}

	
}
