/*
 * Time-warp item whose use advances the units of GameActivity.game_2 by its LENGTH_SECONDS value,
 * then deletes itself from the inventory.
 */
package items;

import common.F;

import engine.GameActivity;

import java.util.ArrayList;

import objects.StaticUnit;

public class TimeWarp extends Item
{
	private static final String LENGTH_SECONDS = "LENGTH_SECONDS";
	
	public TimeWarp(Integer id, String parameters)
	{
		super(id, TimeWarp.class.getSimpleName(), parameters);
	}
	
	public void use()
	{
		long seconds = this.getLengthInSeconds();
		
		ArrayList<Integer> warped = new ArrayList<Integer>();
		
		for(StaticUnit unit : GameActivity.game_2.getUnits())
			if(unit != null)
			{
				// units without an id are identified by their grid position
				Integer id = unit.getId();
				// The grid key is gridX*10000+gridY, so grid (3, 7) becomes 30007; the warped list
				// skips any key already seen, so a unit listed twice is warped once.
				if(id == null)
					id = unit.getGridX().intValue() * 10000 + unit.getGridY().intValue();
				if(!warped.contains(id))
				{
					unit.warpSeconds(seconds);
					warped.add(id);
				}
			}

		warped.clear();
		
		delete();
	}
		
	public long getLengthInSeconds()
	{		
		return F.toLong(getParameter(LENGTH_SECONDS), 0);
	}
	
	public static TimeWarp get(int lengthInSeconds)
	{
		return new TimeWarp(0, LENGTH_SECONDS + "=" + lengthInSeconds);
	}
}
