package com.mysterion.xml;

import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.NodeList;

/**
 * Stand-in for the com.mysterion.xml library's XMLBoss: only SelectNodes, which hands the XPath to
 * the Oracle parser's own selectNodes.
 */
public class XMLBoss
{
	public static NodeList SelectNodes(XMLDocument doc, String xpath) throws Exception
	{
		return doc.selectNodes(xpath);
	}
}
