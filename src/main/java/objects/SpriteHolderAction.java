package objects;

/**
 * Pairs a sprite holder with an action (add or remove) to apply to the scene
 */
public class SpriteHolderAction {
	
	/* Variables */
	private SpriteHolder holder;
	/**
	 * The scene applies this to the holder to either add or remove it.
	 */
	private Action action;
	
	/* Constructor */
	
	public SpriteHolderAction(SpriteHolder holder, Action action)
	{
		this.holder = holder;
		this.action = action;
	}
	
	/* Get sprite holder */
	public SpriteHolder getSpriteHolder()
	{
		return holder;
	}
	
	/* Get action */
	public Action getAction()
	{
		return action;
	}

	/* Definitions */
	public enum Action
	{
		ADD,
		REMOVE
	}
}
