package muse.client;

/**
 * Part of the stand-in for the MUSE socket library: gets what the server pushes, and the replies
 * to commands sent without a CommandListener.
 */
public interface SocketListener
{
	public void onChatter(SocketEvent evt);
}
