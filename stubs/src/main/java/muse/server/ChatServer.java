/*
 * Serves the Wire protocol on a loopback port. Each accepted socket gets a Connection thread that
 * passes its requests to Handle, which is synchronized on the server, as is Leave when a
 * connection ends. Groups and agents come from a file whose lines hold a uid, a simulation key, an
 * agent key, a name and a role. Attachments and chat lines live in memory only. Replies carry the
 * request's id, and pushed chat lines and attach or detach notices carry -1.
 */
package muse.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import muse.client.ServerResponse;
import muse.client.Wire;

/**
 * Stand-in for the chat server that the MUSE socket library talks to, on a port of this machine's
 * loopback. The groups and their members come from a data file (stubs/groups.txt); who is
 * attached and what was said live in memory while it runs.
 */
public class ChatServer extends Thread
{
	ServerSocket listener;
	// "uid:simulation_key" -> group
	Map<String, Group> groups = new HashMap<>();

	static class Group
	{
		// agent key -> name, role
		Map<String, String[]> agents = new LinkedHashMap<>();
		Map<String, Connection> attached = new HashMap<>();
		List<String> chats = new ArrayList<>();
	}

	public ChatServer(int port, String groupFile) throws IOException
	{
		for (String line : Files.readAllLines(Path.of(groupFile)))
		{
			if (line.isBlank() || line.startsWith("#")) { continue; }
			String[] f = line.trim().split("\\s+", 5);
			groups.computeIfAbsent(f[0] + ":" + f[1], k -> new Group()).agents.put(f[2], new String[] { f[3], f[4] });
		}
		listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int Port()
	{
		return listener.getLocalPort();
	}

	public void run()
	{
		try
		{
			while (true)
			{
				new Connection(listener.accept()).start();
			}
		}
		catch (IOException e)
		{
			System.out.println("Chat server stopped: " + e.getMessage());
		}
	}

	public static void main(String[] args) throws IOException
	{
		ChatServer server = new ChatServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/groups.txt");
		System.out.println("Chat server listening on localhost port " + server.Port());
		server.start();
	}

	class Connection extends Thread
	{
		final Socket socket;
		DataOutputStream out;
		Group group;
		String agent;

		Connection(Socket socket) throws IOException
		{
			this.socket = socket;
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		}

		public void run()
		{
			try (socket)
			{
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				while (true)
				{
					Handle(this, new ServerResponse(Wire.Receive(in)));
				}
			}
			catch (Exception e)
			{
				// The client went away.
			}
			synchronized (ChatServer.this)
			{
				Leave(this);
			}
		}

		void Send(String xml)
		{
			try
			{
				Wire.Send(out, xml);
			}
			catch (IOException e)
			{
				// A dropped client is seen by its own reader.
			}
		}
	}

	synchronized void Handle(Connection c, ServerResponse request)
	{
		String name = request.MessageName();
		String uid = request.ParamValue("uid");
		String simulation_key = request.ParamValue("simulation_key");
		String agent_key = request.ParamValue("agent_key");
		Group g = groups.get(uid + ":" + simulation_key);
		String error = null;
		String result = "";
		if (g == null)
		{
			error = "Unknown group key: " + uid + " : " + simulation_key;
		}
		else if (agent_key != null && !g.agents.containsKey(agent_key))
		{
			error = "Unknown user key: " + agent_key;
		}
		else if (name.equals("attach"))
		{
			Leave(c);
			c.group = g;
			c.agent = agent_key;
			Status(g, "attach", agent_key);
			g.attached.put(agent_key, c);
		}
		else if (name.equals("detach"))
		{
			Leave(c);
		}
		else if (name.equals("describe"))
		{
			result = "<simulation><agents>";
			for (Map.Entry<String, String[]> a : g.agents.entrySet())
			{
				result += "<agent key=\"" + Wire.Escape(a.getKey()) + "\" name=\"" + Wire.Escape(a.getValue()[0]) +
					"\" role=\"" + Wire.Escape(a.getValue()[1]) + "\" connected=\"" + (g.attached.containsKey(a.getKey()) ? "y" : "n") + "\"/>";
			}
			result += "</agents></simulation>";
		}
		else if (name.equals("chathistory"))
		{
			int count = Integer.parseInt(request.ParamValue("count"));
			int from = count < 0 ? 0 : Math.max(0, g.chats.size() - count);
			result = "<chats>" + String.join("", g.chats.subList(from, g.chats.size())) + "</chats>";
		}
		else if (name.equals("chatmessage"))
		{
			String source = g.agents.get(agent_key)[0];
			String message = request.ParamValue("message");
			g.chats.add("<chat ts=\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + "\"><source>" +
				Wire.Escape(source) + "</source><message>" + Wire.Escape(message) + "</message></chat>");
			for (Connection member : g.attached.values())
			{
				member.Send(Wire.Message("chatmessage", "chat", -1, 0, "", "", "source", source, "message", message));
			}
		}
		else
		{
			error = "Unknown command: " + name;
		}
		c.Send(Wire.Message(name, request.MessageClass(), request.TransactionID(), error == null ? 0 : 1, error == null ? "" : error, result));
	}

	// The connection's agent, if attached, is no longer: the others of its group are told.
	void Leave(Connection c)
	{
		if (c.group != null && c.group.attached.get(c.agent) == c)
		{
			c.group.attached.remove(c.agent);
			Status(c.group, "detach", c.agent);
		}
		c.group = null;
	}

	// Tells every attached member of the group that the agent attached or detached.
	void Status(Group g, String subject, String agent_key)
	{
		for (Connection member : g.attached.values())
		{
			if (!member.agent.equals(agent_key))
			{
				member.Send(Wire.Message("status", "status", -1, 0, "", "<status subject=\"" + subject + "\">" + Wire.Escape(agent_key) + "</status>"));
			}
		}
	}
}
