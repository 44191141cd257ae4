/*
 * Item naming a building by key; get builds one with id 0 holding BUILDING_KEY=<key>.
 */
package items;

public class Blueprint extends Item
{
	private static final String BUILDING_KEY = "BUILDING_KEY";
	
	public Blueprint(Integer id, String parameters)
	{
		super(id, Blueprint.class.getSimpleName(), parameters);
	}

	public String getBuildingKey()
	{
		return getParameter(BUILDING_KEY);
	}
	
	public static Blueprint get(String buildingKey)
	{
		return new Blueprint(0, BUILDING_KEY + "=" + buildingKey);
	}
}
