/*
 * Airport hangar holding at most one of the player's airplanes, with its level taken from the
 * number in its key. The airplane link is looked up through DataManager and cached, only an empty
 * hangar can be marked for demolition, and the static getFree overloads search placed units for an
 * empty hangar.
 */
package objects;

import common.F;

import engine.GameActivity;
import engine.IsometricGame;

import game.GameState;

import java.util.ArrayList;

import managers.DataManager;

import vehicles.OwnAirplane;

public class Hangar extends GridObject
{
	public static final String KEY = "hangar";

	private OwnAirplane airplane;
	private int level = 1;

	public Hangar(Integer id, String key, int state)
	{
		super(id, key, state);

		this.setDoorsClosed();

		// The level is the key with "hangar" removed, so hangar3 gives 3.
		this.level = F.toInt(this.key.replace("hangar", ""), 1);
	}

	@Override
	public boolean allowUpgrades()
	{
		return false;
	}

	public int getLevel()
	{
		return this.level;
	}

	public boolean isEmpty()
	{
		return this.getAirplane() == null;
	}

	public void removeAirplane()
	{
		this.airplane = null;
	}

	public OwnAirplane getAirplane()
	{
		// A cached airplane is returned without asking DataManager again and stays until
		// removeAirplane clears it.
		if(this.airplane != null)
			return this.airplane;
		
		Integer airplaneId = ((DataManager)GameActivity.dcm).getAirplaneIdByHangar(this);
		if(airplaneId != null)
		{
			ArrayList<OwnAirplane> airplanes = GameState.getOwnAirplanes();
			for(OwnAirplane a : airplanes)
				if(a.getId().intValue() == airplaneId.intValue())
					this.airplane = a;
		}
		else
			this.airplane = null;
		
		return this.airplane;
	}

	@Override
	public void setMarkForDemolishing(boolean markForDemolishing)
	{
		if(this.isEmpty())
			super.setMarkForDemolishing(markForDemolishing);
	}

	@Override
	public boolean click()
	{
		boolean result = false;

		if(this.getState() == 3 &&
		   IsometricGame.getMode() != IsometricGame.Mode.DESTROY &&
		   IsometricGame.getMode() != IsometricGame.Mode.RELOCATE)
		{
			gui.Hangar.open(Hangar.this);
			result = true;
		}
		else
		{
			result = super.click();
		}

		return result;
	}

	public static String getConstructionDetails()
	{
		return null;
	}

	public void setDoorsOpen()
	{
		this.setImageIndex(1);
	}

	public void setDoorsClosed()
	{
		this.setImageIndex(0);
	}

	@Override
	public void update(boolean force)
	{
		super.update(force);

		if(this.getState() == 3 && this.getAirplane() == null)
		{
			this.setDoorsClosed();
			this.icon.setImagePath("images/icon_attention.png");
		}
	}

	public static Hangar getFree(OwnAirplane airplane)
	{
		Hangar result = null;

		// Levels are tried upward from the airplane's minimum runway level to 9, so the lowest
		// suitable free hangar is returned.
		for(int i = airplane.getMinimumRunwayLevel(); i < 10; i++)
		{
			Hangar hangar = Hangar.getFree(i);
			if(hangar != null)
				return hangar;
		}

		return result;
	}

	public static Hangar getFree()
	{
		Hangar result = null;

		for(int i = 0; i < 10; ++i)
		{
			Hangar hangar = Hangar.getFree(i);

			if(hangar != null)
				return hangar;
		}

		return result;
	}

	public static Hangar getFree(int level)
	{
		Hangar result = null;

		ArrayList<StaticUnit> objects = GameState.getUnits();
		for(StaticUnit o : objects)
			if(o.getKey().startsWith(Hangar.KEY))
			{
				Hangar hangar = (Hangar)o;
				if(hangar.isEmpty() && hangar.getLevel() == level)
					return hangar;
			}

		return result;
	}
}
