/*
 * Holds an agent's key, name, role and connection status as strings; after construction only the
 * status can change.
 */
package edu.cmu.palaver;

public class AgentInfo
{

	String _key = "";
	String _name = "";
	String _role = "";
	String _connected = "";
	
	public AgentInfo(String key, String name, String role, String connected)
	{
		_key = key;
		_name = name;
		_role = role;
		_connected = connected;
	}
	
	/**
	 * Callers pass "y" in any case for online; AgentInfoUI shows any other value as "N/A".
	 */
	public void SetStatus(String newStatus)
	{
		_connected = newStatus;
	}
	
	public String AgentKey()
	{
		return _key;
	}
	public String AgentName()
	{
		return _name;
	}
	public String AgentRole()
	{
		return _role;
	}
	public String ConnectedStatus()
	{
		return _connected;
	}
	
}
