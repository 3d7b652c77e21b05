package muse.client.events.chat;

import muse.client.ServerRequest;

/**
 * Stand-in for the MUSE socket library's chathistory command: asks for the group's last count
 * chat lines, or all of them when count is -1.
 */
public class ChatHistory extends ServerRequest
{
	public ChatHistory(String uid, String simulation_key, String agent_key, int count)
	{
		super("chathistory", "chat", "uid", uid, "simulation_key", simulation_key, "agent_key", agent_key, "count", String.valueOf(count));
	}
}
