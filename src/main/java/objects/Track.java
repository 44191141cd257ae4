/*
 * Lays a path piece on a grid tile and picks its sprite from which adjacent tiles hold a track
 * with the same image name. checkNeighbours rebuilds a cached list of those tracks from the tile's
 * neighbours whenever the neighboursChanged flag is set. checkImage turns that list into a
 * numbered image. build and demolish set the flag on adjacent tracks and re-run their checkImage
 * so their joins redraw. A second sprite holder with a red image is shown in place of the main
 * sprite while the track is marked for demolishing.
 */
package objects;

import common.Constants.Direction;
import common.F;

import drawables.Image;

import engine.GameActivity;
import engine.IsometricGame;
import engine.Tile;
import engine.TileNeighbour;

import interfaces.Grid;

import java.util.ArrayList;

public class Track extends StaticUnit {
	/**
	 * Cached adjacent tracks of the same type, each paired with its direction; only valid while
	 * neighboursChanged is false.
	 */
	protected ArrayList<TrackNeighbour> neighbours;
	/**
	 * Starts true so the first lookup scans the grid; other tracks set this field directly when
	 * their surroundings change.
	 */
	protected boolean neighboursChanged = true;
	/**
	 * Starts at 0, which checkImage never picks (it chooses 1 to 11), so the first checkImage
	 * always loads a sprite.
	 */
	protected int currentIndex = 0; //current image index
	protected String imageName; //name of base image, most images are just this name and number 1,2,3,... etc
	protected SpriteHolder red;
	
	
	/**
	 * The main sprite stays null until checkImage picks one; the red overlay loads
	 * images/<imageName>_delete.png and starts hidden.
	 */
	public Track(Integer id, String key, String imageName) {
		super(id, key, 3, false);
		this.imageName = imageName;
		this.setSprite(null);
		this.red = new SpriteHolder();
		red.setSprite(Image.fromCache("images/"+imageName+"_delete.png"));
		red.setVisible(false);
	}
	
	public void finalize()
	{
		try
		{
			if(neighbours!=null)
			{
				neighbours.clear();
			}
			neighbours = null;
			super.finalize();
		}
		catch(Throwable e)
		{}
	}
	
	/**
	 * Tracks connect only when their image names are equal, so kinds with different image names
	 * never join.
	 */
	private boolean isSameTrackType(Track t)
	{
		return this.imageName.equals(t.imageName);
	}
	
	public void updateImage() //the sprite is set by checkImage instead
	{
	}
	
	public int getWidth()
	{
		return Tile.WIDTH;
	}
	
	public int getHeight()
	{
		return Tile.HEIGHT;
	}
	
	//need to update red highlight position
	public void setLocation(int x, int y)
	{
		// The red overlay must follow the track, or it would show at the old spot when marked.
		if(red!=null)
		{
			red.setLocation(x, y);
		}
		super.setLocation(x, y);
	}
	
	/**
	 * If the tile is off the grid or its ground type is UNAVAILABLE, the request is dropped and
	 * the mark stays as it was.
	 */
	public void setMarkForDemolishing(boolean markedForDemolishing)
	{
		//make sure the original ground tile was not unavailable
		if(!GameActivity.game.getGrid().isWithinBounds(this.getGridX(), this.getGridY()) || GameActivity.game.getGrid().getTile(this.getGridX(), this.getGridY()).getType()==Tile.Type.UNAVAILABLE)
		{
		}
		else
		{
			super.setMarkForDemolishing(markedForDemolishing);	
		}
	}
	
	/**
	 * In DESTROY mode a click toggles the demolish mark and swaps between the main and red
	 * sprites; neighbours are not redrawn. In any other mode it returns false.
	 */
	public boolean click()
	{
		boolean allowed = true;
		if(IsometricGame.getMode()==IsometricGame.Mode.DESTROY)
		{
			this.setMarkForDemolishing(!this.isMarkedForDemolishing());
			this.checkImage(false);
		}
		else
		{
			allowed = false;
		}
		return allowed;
	}
	
	public int getZindex()
	{
		return 0;
	}
	
	public int getZpriority()
	{
		return 0;
	}
	
	public int getCenterPixelX()
	{
		// Integer division: x = 100 and a width of 65 give 100 + 32 = 132.
		return this.getX() + this.getWidth()/2;
	}
	
	public int getCenterPixelY()
	{
		return this.getY() + this.getHeight()/2;
	}
	
	public boolean hasNeighbours()
	{
		checkNeighbours();
		return this.neighbours.size() > 0;
	}
	
	
	public ArrayList<TrackNeighbour> getNeighbours()
	{
		checkNeighbours();
		return this.neighbours;
	}
	
	public void checkNeighbours()
	{
		// The flag is cleared before the scan, so if the tile is missing the list stays empty and
		// is not rebuilt until the flag is set again.
		if(this.neighboursChanged || this.neighbours == null)
		{
			this.neighboursChanged = false;
			this.neighbours = new ArrayList<TrackNeighbour>();
			Tile tile = GameActivity.game.getGrid().getTile(this.getGridX(), this.getGridY());
			if(tile == null) return;
			int ii, len;
			ArrayList<TileNeighbour> nbs = tile.getNeighbours();
			for(ii = 0, len = nbs.size(); ii < len; ii++)
			{
				TileNeighbour nb = nbs.get(ii);
				// Skips empty tiles, non-track objects and tracks of another image name.
				if(nb.getTile()==null || nb.getTile().getObject()==null || !(nb.getTile().getObject() instanceof Track) || !this.isSameTrackType((Track)nb.getTile().getObject()))
				{
					continue;
				}
				this.neighbours.add(new TrackNeighbour(nb.getDirection(), (Track)nb.getTile().getObject()));
			}
		}
	}
	
	//get a neighbour based on a certain direction
	public Track getNeighbour(Direction direction)
	{
		checkNeighbours();
		Track t = null;
		// The t==null test stops the loop at the first neighbour in the given direction; null is
		// returned if none matches.
		for(int ii = 0, len = this.neighbours.size(); ii < len && t==null; ii++)
		{
			final TrackNeighbour nb = this.neighbours.get(ii);
			if(nb.getDirection() == direction){
				t = nb.getTrack();
			}else if(nb.getDirection() == direction){
				t = nb.getTrack();
			}else if(nb.getDirection() == direction){
				t = nb.getTrack();
			}else if(nb.getDirection() == direction){
				t = nb.getTrack();
			}
		}
		return t;
	}
	
	public void checkImage(boolean checkNeighboursToo)
	{
		//make sure neighbours is initialized
		checkNeighbours();
		
		//a track marked for demolishing only shows its red highlight
		if(!this.isMarkedForDemolishing())
		{
			this.setVisible(true);
			this.red.setVisible(false);
			int index = this.currentIndex;
			boolean n = false, s = false, e = false, w = false;
			ArrayList<TrackNeighbour> neighbours = this.getNeighbours();
			// Records which of the four directions hold a connected track.
			for(int ii = 0, len = neighbours.size(); ii < len; ii++){
				if(neighbours.get(ii).getDirection() == Direction.NORTH){
					n = true;
				}else if(neighbours.get(ii).getDirection() == Direction.SOUTH){
					s = true;
					
				}else if(neighbours.get(ii).getDirection() == Direction.EAST){
					e = true;
				}else if(neighbours.get(ii).getDirection() == Direction.WEST){
					w = true;
				}
			}
			// Three-way cases are tested before two-way ones because a set such as e, s and w also
			// meets s&&w. Example: north and east only skip the three-way tests and the s&&w test,
			// and match n&&e, which gives index 4 and loads images/<imageName>4.png. A lone north
			// or south neighbour, or north and south together, gives 2; east and/or west alone
			// gives 1.
			if(neighbours == null || neighbours.size()==0){
				index = 1;
			}else if(n&&e&&s&&w){
				index = 7;
			}else if(e&&s&&w){
				index = 8;
			}else if(n&&e&&w){
				index = 9;
			}else if(n&&s&&w){
				index = 10;
			}else if(n&&e&&s){
				index = 11;
			}else if(s&&w){
				index = 3;
			}else if(n&&e){
				index = 4;
			}else if(e&&s){
				index = 5;
			}else if(n&&w){
				index = 6;
			}else if(n||s){
				index = 2;
			}else if(w||e){
				index = 1;
			}else{
				index = 7;
			}
			//only change if needed
			if(index != this.currentIndex)
			{
				this.setSprite(Image.fromCache("images/"+imageName+index+".png"));
				this.currentIndex = index;
			}
			// Each neighbour is flagged so it rescans and includes this track, then redrawn with
			// false so the calls do not bounce back. Neighbours marked for demolishing are skipped
			// so their red overlay stays.
			if(checkNeighboursToo)
			{
				for(int ii = 0, len = neighbours.size(); ii < len; ii++)
				{
					if(neighbours.get(ii).getTrack().isMarkedForDemolishing()) continue;
					neighbours.get(ii).getTrack().neighboursChanged = true;
					neighbours.get(ii).getTrack().checkImage(false);
				}
			}
		}
		else
		{
			this.setVisible(false);
			red.setVisible(true);
		}
	}
	
	/**
	 * All arguments are ignored; the path is always the base image without a number.
	 */
	public String getImageFileName(Integer level, Integer imageIndex, Integer frame, boolean preview, boolean gray)
	{
		return "images/"+imageName+".png";
	}
	
	/**
	 * Invalid if the tile is occupied, off the grid, or its ground type is not LAND, AIRPORT or
	 * CITY. The bounds test runs before getTile because of short-circuit evaluation.
	 */
	public boolean isValidLocation()
	{
		Grid grid = GameActivity.game.getGrid();
		boolean valid = true;
		//check to make sure the track isn't overlapping another unit
		if(grid.isOccupied(this.getGridX(), this.getGridY()))
		{
			valid = false;
		}
		else if(!grid.isWithinBounds(this.getGridX(), this.getGridY()) || (grid.getTile(this.getGridX(), this.getGridY()).getType()!=Tile.Type.LAND && grid.getTile(this.getGridX(), this.getGridY()).getType()!=Tile.Type.AIRPORT && grid.getTile(this.getGridX(), this.getGridY()).getType()!=Tile.Type.CITY))
		{
			valid = false;
		}
		return valid;
	}
	
	public boolean allowUpgrades()
	{
		return false;
	}
	
	public void demolish()
	{
		super.setVisible(false);
		red.setVisible(false);
		this.setSprite(null);
		//the track tells each of its neighbours to re-check their sprite, since this one has gone away
		this.checkNeighbours();
		super.demolish();
		for(int ii = 0, len = neighbours.size(); ii < len; ii++)
		{
			neighbours.get(ii).getTrack().neighboursChanged = true;
			neighbours.get(ii).getTrack().checkImage(false);
		}
	}
	
	public boolean build()
	{
		// On an invalid spot nothing is placed or saved and false is returned.
		if(this.isValidLocation())
		{
			GameActivity.game.getGrid().getTile(this.getGridX(), this.getGridY()).placeObject(this);
			this.setState(3); //built
			this.saveToDb();
		}
		else
		{
			return false;
		}
		
		//the track tells each of its neighbours to re-check their sprite, since it may have been placed inbetween two Tracks
		this.checkNeighbours();
		// Neighbours are flagged first so that checkImage(true) below makes them rescan and join
		// onto this new track.
		for(int ii = 0, len = this.neighbours.size(); ii < len; ii++)
		{
			this.neighbours.get(ii).getTrack().neighboursChanged = true;
		}
		this.checkImage(true); //tell itself to update its sprite also
		
		return true;
	}
	
	/**
	 * Only an exact class match counts, so subclasses of trackClass are left out. Returns null
	 * when none exist; otherwise the index comes from F.getRandom over 0 to size-1.
	 */
	public static Track getRandom(Class trackClass) {
		ArrayList<Track> tracks = new ArrayList<Track>();
		ArrayList<StaticUnit> units = GameActivity.game.getUnits();
		for (int i = 0, len = units.size(); i < len; i++) {
			if ((units.get(i) instanceof Track)) {
				if (units.get(i).getClass().equals(trackClass))
					tracks.add((Track) units.get(i));
			}
		}
		return tracks.size() == 0 ? null : tracks.get(F.getRandom(0, tracks.size() - 1));
	}
	
	/**
	 * Redraws every track in the game's unit list without cascading to neighbours.
	 */
	public static void checkImages() {
		ArrayList<StaticUnit> units = GameActivity.game.getUnits();
		for (int i = 0, len = units.size(); i < len; i++) {
			if ((units.get(i) instanceof Track) && (units.get(i) instanceof Track)) {
				((Track)units.get(i)).checkImage(false);
			}
		}
	}
	
	
	
	/**
	 * Pairs an adjacent track with the direction it lies in from the owning track.
	 */
	public class TrackNeighbour
	{
		private Direction direction;
		private Track track;
		
		public TrackNeighbour(Direction direction, Track track)
		{
			this.direction = direction;
			this.track = track;
		}
		
		public Direction getDirection()
		{
			return this.direction;
		}
		
		public Track getTrack()
		{
			return this.track;
		}
	}

}
