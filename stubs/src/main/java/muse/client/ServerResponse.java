package muse.client;

import java.io.StringReader;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Part of the stand-in for the MUSE socket library: one message read from the wire (see Wire),
 * a reply to a command or a message the server pushed, with TransactionID -1.
 */
public class ServerResponse
{
	Element root;

	public ServerResponse(String xml) throws Exception
	{
		DOMParser parser = new DOMParser();
		parser.parse(new StringReader(xml));
		root = parser.getDocument().getDocumentElement();
	}

	public String MessageName()
	{
		return root.getAttribute("name");
	}

	public String MessageClass()
	{
		return root.getAttribute("class");
	}

	public int TransactionID()
	{
		return Integer.parseInt(root.getAttribute("id"));
	}

	public int ResultCode()
	{
		return Integer.parseInt(root.getAttribute("code"));
	}

	public String ErrorMessage()
	{
		return root.getAttribute("error");
	}

	public String ParamValue(String name)
	{
		NodeList params = root.getElementsByTagName("param");
		for (int i = 0; i < params.getLength(); i++)
		{
			Element param = (Element)params.item(i);
			if (param.getAttribute("name").equals(name))
			{
				return param.getTextContent();
			}
		}
		return null;
	}

	// The element inside <result>, as a document of its own.
	public XMLDocument ResultXML()
	{
		XMLDocument doc = new XMLDocument();
		Element result = (Element)root.getElementsByTagName("result").item(0);
		if (result.getFirstChild() != null)
		{
			doc.appendChild(doc.importNode(result.getFirstChild(), true));
		}
		return doc;
	}
}
