package muse.client;

import java.awt.EventQueue;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the MUSE socket library's client socket: a TCP connection to the chat server. The
 * commands are sent at once; one reader thread reads what comes back and hands each message, in
 * order of arrival, to the Swing event thread: a reply to the command's CommandListener, anything
 * else to every SocketListener.
 */
public class MuseClientSocket implements Runnable
{
	Socket socket;
	DataOutputStream out;
	DataInputStream in;
	int nextID = 1;
	Map<Integer, ServerRequest> requests = new HashMap<>();
	Map<Integer, CommandListener> commandListeners = new HashMap<>();
	List<SocketListener> socketListeners = new ArrayList<>();

	public MuseClientSocket(String server, int port) throws IOException
	{
		socket = new Socket(server, port);
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		Thread reader = new Thread(this, "MuseClientSocket reader");
		reader.setDaemon(true);
		reader.start();
	}

	public synchronized void addSocketListener(SocketListener listener)
	{
		socketListeners.add(listener);
	}

	public void SendCommand(ServerRequest command)
	{
		SendCommand(command, null);
	}

	public void SendCommand(ServerRequest command, CommandListener listener)
	{
		int id;
		synchronized (this)
		{
			id = nextID++;
			requests.put(id, command);
			commandListeners.put(id, listener);
		}
		try
		{
			Wire.Send(out, command.AsXML(id));
		}
		catch (IOException e)
		{
			System.out.println("Error sending " + command.name + ": " + e.getMessage());
		}
	}

	public void Close() throws IOException
	{
		socket.close();
	}

	public void run()
	{
		try
		{
			while (true)
			{
				ServerResponse response = new ServerResponse(Wire.Receive(in));
				SocketEvent evt;
				CommandListener listener;
				List<SocketListener> listeners;
				synchronized (this)
				{
					evt = new SocketEvent(requests.remove(response.TransactionID()), response);
					listener = commandListeners.remove(response.TransactionID());
					listeners = new ArrayList<>(socketListeners);
				}
				EventQueue.invokeLater(() ->
				{
					if (listener != null)
					{
						listener.commandCompleted(evt);
					}
					else
					{
						listeners.forEach(l -> l.onChatter(evt));
					}
				});
			}
		}
		catch (Exception e)
		{
			// The connection is closed: nothing more will come.
		}
	}
}
