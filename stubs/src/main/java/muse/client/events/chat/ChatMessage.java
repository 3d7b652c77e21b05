package muse.client.events.chat;

import muse.client.ServerRequest;

/**
 * Stand-in for the MUSE socket library's chatmessage command: says a line to the agent's group.
 */
public class ChatMessage extends ServerRequest
{
	public ChatMessage(String uid, String simulation_key, String agent_key, String message)
	{
		super("chatmessage", "chat", "uid", uid, "simulation_key", simulation_key, "agent_key", agent_key, "message", message);
	}
}
