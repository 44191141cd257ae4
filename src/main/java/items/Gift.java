/*
 * Plain record of a gift from a friend, filled field by field by the get factory.
 */
package items;

public class Gift
{
	public Long id;
	public String friend_id;
	public String friend_name;
	public String gift;
	
	public static Gift get(Long id, String friend_id, String friend_name, String strgift)
	{
		Gift gift = new Gift();
		gift.id = id;
		gift.friend_id = friend_id;
		gift.friend_name = friend_name;
		gift.gift = strgift;
		
		return gift;
	}
}
