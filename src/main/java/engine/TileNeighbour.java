package engine;

/**
 * Class for storing neighbours in the Tile Class
 */
public class TileNeighbour {
	
	private common.Constants.Direction direction;
	private Tile tile;
	
	/**
	 * Pairs an adjacent tile with the direction in which it lies from the owning tile.
	 */
	public TileNeighbour(common.Constants.Direction direction, Tile tile){
		this.direction = direction;
		this.tile = tile;
	}
	
	public common.Constants.Direction getDirection(){
		return direction;
	}
	
	public Tile getTile(){
		return tile;
	}

}
