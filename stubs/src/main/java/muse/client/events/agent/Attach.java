package muse.client.events.agent;

import muse.client.ServerRequest;

/**
 * Stand-in for the MUSE socket library's attach command: joins the agent to its group.
 */
public class Attach extends ServerRequest
{
	public Attach(String uid, String simulation_key, String agent_key)
	{
		super("attach", "agent", "uid", uid, "simulation_key", simulation_key, "agent_key", agent_key);
	}
}
