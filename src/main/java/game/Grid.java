/*
 * Holds the whole buildable map: a 56 by 64 Tile array plus a list of ExpansionBlock plots. Both
 * are static, so they are shared by all Grid instances and by the static helpers. The constructor
 * creates one block per entry of ExpansionDefinition.unlocked. addTiles must run before any tile
 * query, because the array starts filled with null; expand later re-reads each tile's unlocked
 * flag from the definition of its 8x8 block. Clicks go to the block signs, inside finds the tile
 * under a scene point, and getClickedObject returns that tile's object only inside an unlocked
 * block.
 */
package game;

import common.Point;
import common.Polygon;

import definitions.ExpansionDefinition;

import engine.GameActivity;
import engine.IsometricShape;
import engine.Tile;

import java.util.ArrayList;

import objects.StaticUnit;

public class Grid extends IsometricShape implements interfaces.Grid {
	private static Tile grid[][];
	/**
	 * Every Grid constructor appends its blocks to this shared list.
	 */
	private static ArrayList<ExpansionBlock> blocks = new ArrayList<ExpansionBlock>();

	public Grid(final int x, final int y) {
		// The isometric shape starts 3200 px left of the given x and spans 56 by 64 tiles.
		super(x - 3200, y, 56, 64);
		grid = new Tile[56][64];

		for(int c = 0; c < ExpansionDefinition.unlocked.length; c++) {
			for(int d = 0; d < ExpansionDefinition.unlocked[c].length; d++) {
				// The outer index of the definition table is used as the block y and the inner
				// index as the block x.
				blocks.add(new ExpansionBlock(d, c));
			}
		}
	}
	@Override
	public void addTiles() {
		for (int x = 0, xlen = grid.length; x < xlen; x++) {
			for (int y = 0, ylen = grid[x].length; y < ylen; y++) {
				grid[x][y] = new Tile(x, y);
				// Tile index 19 maps to block 2, so each tile inherits the purchase state of its
				// block.
				int bX = getBlockCoordinate(x);
				int bY = getBlockCoordinate(y);
				ExpansionDefinition def= new ExpansionDefinition(bX, bY);
				grid[x][y].setUnlocked(def.isAlreadyExecuted());
			}			
		}
	}
	
	public static ArrayList<ExpansionBlock> getBlocks() {
		return blocks;
	}
	
	public static ExpansionBlock getBlock(final int x, final int y) {
		ExpansionBlock block = null;
		for(ExpansionBlock b : blocks) {			
			if(b.getCoordX() == x && b.getCoordY() == y)
				return b;
		}
		return block;
	}
	
	public boolean checkClick(final int viewport_x, final int viewport_y) {
		for(ExpansionBlock b : blocks) {
			if(b.checkClick(viewport_x, viewport_y))
				return true;
		}
		return false;
	}
	
	/**
	 * For non-negative n this equals n / 8, for example 19, 11, 3 gives 2; any negative n gives 0.
	 */
	private static int getBlockCoordinate(int n) {
		int coord = 0;
		while (n >= 8) {
			n -= 8;
			coord++;
		}
		return coord;
	}
	
	public int getWidth() {
		// These sizes are fixed and do not depend on the tile count.
		return 12000;
	}
	
	public int getHeight() {
		return 6000;
	}

	public void expand() {
		for (int x = 0, xlen = grid.length; x < xlen; x++) {
			for (int y = 0, ylen = grid[x].length; y < ylen; y++) {
				int bX = getBlockCoordinate(x);
				int bY = getBlockCoordinate(y);
				ExpansionDefinition def = new ExpansionDefinition(bX, bY);
				grid[x][y].setUnlocked(def.isAlreadyExecuted());
			}			
		}
	}
	
	@Override
	public ArrayList<Tile> getTiles() {
		ArrayList<Tile> tiles = new ArrayList<Tile>();
		for (int x = 0, xlen = grid.length; x < xlen; x++) 
			for (int y = 0, ylen = grid[x].length; y < ylen; y++)
				tiles.add(grid[x][y]);
			return tiles;
	}
	
	public static int getPercentageFreeSpace() {
		int tilecount = 0, free = 0;
		for (int x = 0, xlen = grid.length; x < xlen; x++) {
			for (int y = 0, ylen = grid[x].length; y < ylen; y++) {
				if(grid[x][y] != null && grid[x][y].isUnlocked()) {
					tilecount++;
					if(grid[x][y].getObject() == null)
						free++;
				}
			}
		}
		// Example: 256 unlocked tiles with 64 free give 25. With no unlocked tiles, for instance
		// before addTiles has run, tilecount is 0 and the division throws.
		return free * 100 / tilecount;
	}
	
	@Override
	public int getTileCountX() {
		return grid.length;
	}
	
	@Override
	public int getTileCountY() {
		return grid[0].length;
	}
	
	@Override
	public Tile getTile(final int x, final int y) {
		// Coordinates outside the array give null rather than an exception.
		return (x >= 0 && x < grid.length && y >= 0 && y < grid[x].length) ? grid[x][y] : null;
	}
	
	@Override
	public boolean isOccupied(final int x, final int y) {
		// !ASSERT: tiles outside grid are occupied.
		Tile tile = getTile(x, y);
		// Null tiles count as occupied, so placement outside the array is refused.
		return tile == null || tile.getObject() != null;
	}
	
	@Override
	public boolean isWithinBounds(int x, int y, boolean lockedExpensions) {
		// The locked-expansion flag is ignored; locked blocks are always out of bounds.
		return isWithinBounds(x, y);
	}
	
	@Override
	public boolean isWithinBounds(int x, int y) {
		// Both axes divide by TILES_X, which equals TILES_Y. Example: tile (19,5) lies in block
		// (2,0). A negative x truncates to block 0, but the x >= 0 check still rejects it.
		int blockX = (int) Math.floor(x / ExpansionBlock.TILES_X);
		int blockY = (int) Math.floor(y / ExpansionBlock.TILES_X);
		ExpansionBlock block = getBlock(blockX, blockY);
		return block != null && block.isUnlocked() && x >= 0 && x < 56 && y >= 0 && y < 64;
	}
	
	@Override
	public boolean isUnavailable(final int x, final int y) { 
		/*  
		 * This function is different to isOccupied, as the places near
		 * the edges of the map are 'unavailable'.
		 */
	    Tile tile = getTile(x, y);
	    // getTile returns null outside the array, so callers must pass in-range coordinates or
	    // these corner lookups throw.
	    return 	tile.getTopCorner().y <= 0 ||
	    		tile.getBottomCorner().y >= GameActivity.getBackgroundTotalHeight() ||
	    		tile.getLeftCorner().x <= 0 ||
	    		tile.getRightCorner().x >= GameActivity.getBackgroundTotalWidth();
	}
	
	public StaticUnit getClickedObject(final Point mouse) {
		Tile tile = inside(mouse);
		// A tile found under the point is ignored unless its block has been bought.
		return (tile != null && isWithinBounds(tile.getCoordX(), tile.getCoordY())) ? tile.getObject() : null;
	}
	
	@Override
	public Tile inside(final Point mouse) {
		// A null point gives null.
		if(mouse != null) {
			Tile tile;
			// The scan walks all 3584 tiles and returns the first whose polygon contains the
			// point.
			for (int x = 0, xlen = grid.length; x < xlen; x++) {
				for (int y = 0, ylen = grid[x].length; y < ylen; y++) {
					tile = grid[x][y];
					/*
					 * We check on a quad first, if the point lies within the tile space.
					 * Otherwise we do a pretty in depth check to get the actual path of the tile. 
					 */
					if((tile != null) && (mouse.x > tile.x && mouse.y > tile.y && mouse.x < tile.x+Tile.WIDTH && mouse.y < tile.y+Tile.HEIGHT)){ 
						Polygon shape = tile.getShape();
						if(shape != null){
							if(shape.contains(mouse)) {
								return tile;
							}		
						}						
					}
				}
			}
		}
		
		return null;
	}
}
