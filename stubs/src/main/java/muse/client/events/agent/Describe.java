package muse.client.events.agent;

import muse.client.ServerRequest;

/**
 * Stand-in for the MUSE socket library's describe command: asks for the group's agents.
 */
public class Describe extends ServerRequest
{
	public Describe(String uid, String simulation_key)
	{
		super("describe", "agent", "uid", uid, "simulation_key", simulation_key);
	}
}
