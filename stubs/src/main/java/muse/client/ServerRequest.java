package muse.client;

/**
 * Part of the stand-in for the MUSE socket library: a command sent to the chat server, a name and
 * a message class with its parameters as name and value pairs.
 */
public class ServerRequest
{
	String name;
	String messageClass;
	String[] params;

	protected ServerRequest(String name, String messageClass, String... params)
	{
		this.name = name;
		this.messageClass = messageClass;
		this.params = params;
	}

	public String AsXML(int id)
	{
		return Wire.Message(name, messageClass, id, 0, "", "", params);
	}
}
