/*
 * Decorations never allow upgrades. A click on a finished one (state 3) outside destroy or
 * relocate mode is ignored and returns false; other clicks go to the parent.
 */
package objects;

import engine.IsometricGame;

public class Decoration extends GridObject{
	
	public Decoration(Integer id, String key, int state) {
		super(id, key, state);
	}
	
	/**
	 * Do we allow any type of updating?
	 */
	public boolean allowUpgrades()
	{
		return false;
	}
	
	@Override
	public boolean click()
	{
		if (getState() != 3 || IsometricGame.getMode() == IsometricGame.Mode.DESTROY || IsometricGame.getMode() == IsometricGame.Mode.RELOCATE)
		{
			return super.click();
		}
		else
		{
			// Do nothing
			return false;
		}
	}
}
