/*
 * Item type for airplanes, built from an id and parameter string.
 */
package items;

public class Airplane extends Item
{
	
	public Airplane(Integer id, String parameters)
	{
		super(id, Airplane.class.getSimpleName(), parameters);
	}
		
}
