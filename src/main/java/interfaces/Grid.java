/*
 * Contract for the tile grid: building the tiles, lookup by x and y index, tile counts and pixel
 * size, occupancy, availability and bounds checks, its top and left corner points, and mapping a
 * scene position to a tile.
 */
package interfaces;

import common.Point;

import engine.Tile;

import java.util.ArrayList;

public interface Grid {
	
	void addTiles();
	
	Tile getTile(int x, int y);
	
	int getTileCountX();
	
	int getTileCountY();
	
	ArrayList<Tile> getTiles();
	
	int getHeight();
	
	int getWidth();
	
	public boolean isOccupied(int x, int y) ;
	
	public boolean isUnavailable(int x, int y);

	public boolean isWithinBounds(int x, int y);
	
	public boolean isWithinBounds(int x, int y, boolean showNotif);

	Point getTopCorner();

	Point getLeftCorner();

	/**
	 * Returns the tile whose diamond contains a scene position, or null.
	 */
	Tile inside(Point pos);

	
}
