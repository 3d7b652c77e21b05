package muse.client;

/**
 * Part of the stand-in for the MUSE socket library: a message from the server, with the command
 * it answers when there is one.
 */
public class SocketEvent
{
	ServerRequest request;
	ServerResponse response;

	public SocketEvent(ServerRequest request, ServerResponse response)
	{
		this.request = request;
		this.response = response;
	}

	public ServerResponse getResponse()
	{
		return response;
	}

	public boolean hasRequest()
	{
		return request != null;
	}

	public String MessageName()
	{
		return response.MessageName();
	}

	public String MessageClass()
	{
		return response.MessageClass();
	}

	public boolean IsStatusMessage()
	{
		return MessageClass().equals("status");
	}

	public boolean IsChatMessage()
	{
		return MessageClass().equals("chat");
	}
}
