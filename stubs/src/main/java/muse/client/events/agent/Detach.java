package muse.client.events.agent;

import muse.client.ServerRequest;

/**
 * Stand-in for the MUSE socket library's detach command: the agent leaves its group.
 */
public class Detach extends ServerRequest
{
	public Detach(String uid, String simulation_key, String agent_key)
	{
		super("detach", "agent", "uid", uid, "simulation_key", simulation_key, "agent_key", agent_key);
	}
}
