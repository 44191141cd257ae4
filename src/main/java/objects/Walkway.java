/*
 * A Track with the image name "walkway". After a successful build, and after a demolish, it asks
 * each object on the adjacent tiles to run performRoadCheck so they react to the walkway appearing
 * or going away.
 */
package objects;

import engine.GameActivity;
import engine.TileNeighbour;

import java.util.ArrayList;

public class Walkway extends Track {
	
	public static final String KEY = "walkway";

	public Walkway(Integer uid)
	{
		super(uid, "walkway", "walkway");
	}
	
	public void demolish()
	{
		super.demolish();
		// The neighbours are looked up after the base demolish has redrawn the adjacent tracks;
		// empty tiles are skipped.
		ArrayList<TileNeighbour> neighbours = GameActivity.game.getGrid().getTile(this.getGridX(), this.getGridY()).getNeighbours();
		if(neighbours!=null)
		{
			for(TileNeighbour nb : neighbours)
			{
				if(nb.getTile()==null || nb.getTile().getObject()==null)
				{
					continue;
				}
				nb.getTile().getObject().performRoadCheck();
			}
		}
	}
	
	public boolean build()
	{
		// When the base build fails nothing was placed, so neighbours are not asked to recheck.
		if(!super.build())
		{
			return false;
		}
		else
		{
			ArrayList<TileNeighbour> neighbours = GameActivity.game.getGrid().getTile(this.getGridX(), this.getGridY()).getNeighbours();
			if(neighbours!=null)
			{
				for(TileNeighbour nb : neighbours)
				{
					if(nb.getTile()==null || nb.getTile().getObject()==null)
					{
						continue;
					}
					nb.getTile().getObject().performRoadCheck();
				}
			}
			return true;
		}
	}
	
}
