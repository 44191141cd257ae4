/*
 * Plain record of a message from a friend with an unread flag; get fills every field and toString
 * formats them all for output.
 */
package items;

public class Message
{
	public Long id;
	public String friend_id;
	public String friend_name;
	public String message;
	public boolean unread;
	@Override
	public String toString()
	{
		return String.format("Message [id=%s, friend_id=%s, friend_name=%s, message=%s, unread=%s]", id, friend_id, friend_name, message, unread);
	}
	
	public static Message get(Long id, String friend_id, String friend_name, String strmessage, boolean unread)
	{
		Message message = new Message();
		message.id = id;
		message.friend_id = friend_id;
		message.friend_name = friend_name;
		message.message = strmessage;
		message.unread = unread;
		return message;
	}
}
