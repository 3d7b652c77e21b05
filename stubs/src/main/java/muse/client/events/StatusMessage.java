package muse.client.events;

import oracle.xml.parser.v2.XMLDocument;

/**
 * Stand-in for the MUSE socket library's status message: the result of a message the server
 * pushes, <status subject="attach">agent key</status>.
 */
public class StatusMessage
{
	String subject;

	public StatusMessage(XMLDocument doc)
	{
		subject = doc.getDocumentElement().getAttribute("subject");
	}

	public String Subject()
	{
		return subject;
	}
}
