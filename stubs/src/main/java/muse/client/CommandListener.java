package muse.client;

/**
 * Part of the stand-in for the MUSE socket library: gets the reply to a command sent with it.
 */
public interface CommandListener
{
	public void commandCompleted(SocketEvent evt);
}
