/*
 * Shovel item with no parameters; get builds one with id 0.
 */
package items;

public class Shovel extends Item
{
	
	public Shovel(Integer id, String parameters)
	{
		super(id, Shovel.class.getSimpleName(), parameters);
	}

	public static Shovel get()
	{
		return new Shovel(0, "");
	}
}
