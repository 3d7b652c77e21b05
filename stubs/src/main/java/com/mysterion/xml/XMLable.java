package com.mysterion.xml;

import org.w3c.dom.Element;

/**
 * Stand-in for the com.mysterion.xml library's XMLable: an object that can be set from an XML
 * element and written back as an XML string. Only the members ChatEntry implements.
 */
public interface XMLable
{
	// Set this object from XML
	public void FromXML(Element e) throws Exception;

	// gets object as xml string
	public String AsXML();
}
