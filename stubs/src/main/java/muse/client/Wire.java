package muse.client;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Part of the stand-in for the MUSE socket library: the wire format that MuseClientSocket and the
 * chat server stand-in speak. Each message is one XML element,
 * <message name=".." class=".." id=".." code=".." error=".."> with <param name="..">value</param>
 * children and an optional <result> holding one element, sent as its UTF-8 length and bytes.
 */
public class Wire
{
	public static String Message(String name, String messageClass, int id, int code, String error, String result, String... params)
	{
		StringBuilder sb = new StringBuilder("<message name=\"" + Escape(name) + "\" class=\"" + messageClass +
			"\" id=\"" + id + "\" code=\"" + code + "\" error=\"" + Escape(error) + "\">");
		for (int i = 0; i < params.length; i += 2)
		{
			sb.append("<param name=\"" + Escape(params[i]) + "\">" + Escape(params[i + 1]) + "</param>");
		}
		sb.append("<result>" + result + "</result></message>");
		return sb.toString();
	}

	public static String Escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static void Send(DataOutputStream out, String xml) throws IOException
	{
		byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
		synchronized (out)
		{
			out.writeInt(bytes.length);
			out.write(bytes);
			out.flush();
		}
	}

	public static String Receive(DataInputStream in) throws IOException
	{
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
