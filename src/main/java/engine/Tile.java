package engine;

import common.Point;

import interfaces.Grid;

import java.util.ArrayList;

import managers.ResourceManager;

import objects.StaticUnit;

/**
 *  This class represents a tile on the isometric grid, in GameRoomCoordinates,
 *  containing information about neighbouring tiles and objects (Buildings, Roads, etc) placed on this tile
 */
public class Tile extends IsometricShape { // GameRoomCoordinates

	public static final int WIDTH = 100;
	public static final int HEIGHT = 50;
	
	protected boolean unlocked = false;
	protected StaticUnit object;
	private int coordX;
	private int coordY;
	protected Type type;
	
	
	
	public enum Type {
		LAND, BEACH, WATER, SHORE, UNAVAILABLE, CITY, AIRPORT
	}
	
	public enum Color {
		DEFAULT, GREEN
	}
	
	/* caching */
	private ArrayList<TileNeighbour> neighbours;
	
	private Tile(int x, int y, int draw_x, int draw_y, int width, int height) { // GameRoomCoordinates
		super(draw_x, draw_y, width, height); // GameRoomCoordinates
		this.coordX = x;
		this.coordY = y;

		this.type = Type.UNAVAILABLE;
		int[][] grid = GameActivity.game.getGridTileTypes();

		// Coordinates outside the type grid keep UNAVAILABLE, and so do unknown codes.
		if (y < grid.length && x < grid[0].length) {
			int code = grid[y][x];
			if (code == 0) {
				this.type = Type.WATER;
			} else if (code == 1) {
				this.type = Type.SHORE;
			} else if (code == 2) {
				this.type = Type.BEACH;
			} else if (code == 3) {
				this.type = Type.LAND;
			} else if (code == 4) {
				this.type = Type.CITY;
			} else if (code == 5) {
				this.type = Type.AIRPORT;
			}
		}

		int width_c = GameActivity.getBackgroundTotalWidth();
		int height_c = GameActivity.getBackgroundTotalHeight();
		// Surface and highlight holders are created only for available tiles whose draw position
		// overlaps the background. The y bound also uses WIDTH.
		if (this.type == Type.UNAVAILABLE || draw_x >= width_c || draw_x <= -WIDTH || draw_y >= height_c || draw_y <= -WIDTH) {
			/* unavailable or outside the background */
		} else {
			
			SurfaceTile st = new SurfaceTile(this);
			if (ResourceManager.assetExists("images/tile_available.png")) {
				AvailableTile available = new AvailableTile(this);
			} else {
				GreenTile gt = new GreenTile(this);
			}

		}
	}
	
	public Tile(int x, int y){ // Grid coordinates
		// Maps grid coordinates to the diamond layout: each step in x moves half a tile right and
		// down, each step in y moves half a tile left and down. For example, (2,1) lies 50 px
		// right and 75 px down of the top corner, minus half a tile width.
		this(x, y, GameActivity.game.getGrid().getTopCorner().x + (x - y) * WIDTH / 2 - WIDTH / 2,
				GameActivity.game.getGrid().getTopCorner().y + (x + y) * HEIGHT / 2, 1, 1); // GameRoomCoordinates
	}
	
	
	/**
	 * Whether this tile is unlocked or not
	 * @return unlocked
	 */
	public boolean isUnlocked() {
		return this.unlocked;
	}

	public void setUnlocked(boolean enable) {
		this.unlocked = enable;
	}

	public StaticUnit getObject() {
		return this.object;
	}
	
	/**
	 * Returns Point(GridCoordinates)
	 * @return the grid coordinates 
	 */
	public Point getCoordinates() {
		return new Point(this.coordX, this.coordY);
	}

	public int getCoordX() {
		return this.coordX;
	}

	public int getCoordY() {
		return this.coordY;
	}

	public Type getType() {
		return this.type;
	}

	/**
	 * The road check runs only when the object actually changes. A null object fails at setZindex.
	 */
	public void placeObject(StaticUnit object) {
		if (this.object != object && object != null) {
			object.performRoadCheck();
		}
		this.object = object;
		object.setZindex();
	}

	public void removeObject() {
		this.object = null;
	}
	
	/**
	 * Takes grid X and Y to return X position in GameRoomCoordinates
	 * @param x Grid x
	 * @param y Grid y
	 * @return GameRoomCoordinates x
	 */
	public static int getX(int x, int y){ // return GameRoomCoordinates
		return (GameActivity.game.getGrid().getWidth()/2 + (x * WIDTH / 2) - (y * WIDTH / 2));
	}
	
	/**
	 * Takes grid X and Y to return Y position in GameRoomCoordinates
	 * @param x Grid x
	 * @param y Grid y
	 * @return GameRoomCoordinates y
	 */
	public static int getY(int x, int y){ // return GameRoomCoordinates
		return ((x + y) * HEIGHT / 2);
	}
	
	/**
	 * Returns the X position in GameRoomCoordinates of the center of the tile
	 * @return GameRooomCoordinates x
	 */
	public int getCenterPixelX() { // GameRoomCoordinates
		// The center lies half a tile from the origin: 100/2 = 50 and 50/2 = 25.
		return this.x+50;
	}
	
	/**
	 * Returns the Y position in GameRoomCoordinates of the center of the tile
	 * @return GameRooomCoordinates y
	 */
	public int getCenterPixelY() { // GameRoomCoordinates
		return this.y+25; 
	}
	
	/**
	 * Returns Tile objects that are neighbours of this Tile
	 * @return TileNeighbour objecst
	 */
	public ArrayList<TileNeighbour> getNeighbours() {
		
		// Neighbours are computed once and cached; an empty result is recomputed on every call.
		if (neighbours == null || neighbours.size() == 0) {
			Grid grid = GameActivity.game.getGrid();
			this.neighbours = new ArrayList<TileNeighbour>();
	
			int grid_x_highest = grid.getTileCountX();
			int grid_y_highest = grid.getTileCountY();
	
			if (this.coordY > 0) { // north neighbour
				this.neighbours.add(new TileNeighbour(common.Constants.Direction.NORTH, grid.getTile(coordX,coordY - 1)));
			}
	
			// The highest coordinate is one less than the tile count.
			if (this.coordX < grid_x_highest - 1) { // east neighbour
				this.neighbours
						.add(new TileNeighbour(common.Constants.Direction.EAST, grid.getTile(coordX + 1, coordY)));
			}
	
			if (this.coordY < grid_y_highest - 1) { // south neighbour
				this.neighbours
						.add(new TileNeighbour(common.Constants.Direction.SOUTH, grid.getTile(coordX, coordY + 1)));
			}
	
			if (this.coordX > 0) { // west neighbour
				this.neighbours
						.add(new TileNeighbour(common.Constants.Direction.WEST, grid.getTile(coordX - 1, coordY)));
			}
		}
		return this.neighbours;
	}
	
	@Override
	public String toString() {
		return "[" + this.coordX + "," + this.coordY + "]";
	}
	
}
