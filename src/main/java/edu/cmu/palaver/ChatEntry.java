package edu.cmu.palaver;

import com.mysterion.xml.XMLable;

import java.sql.Timestamp;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One chat line that can be read from and written to a <chat ts=...> element holding source and
 * message children.
 */
public class ChatEntry extends TimeStamped implements XMLable
{
    
    String message;
    String source;
    
    public ChatEntry(Element e) throws Exception
    {
        FromXML(e);
    }
    
    
    //------------------------------------------------------------------------
    // XMLable implementation
    //------------------------------------------------------------------------
    
    
    // Set this object from XML
    public void FromXML(Element e) throws Exception
    {
        if (!e.getTagName().equalsIgnoreCase("chat"))
        {
            // Only a "chat" root tag, in any case, is accepted; anything else aborts the parse.
            throw new Exception("Chat entry base tage is 'chat', not " + e.getTagName());
        }
        String ts = e.getAttribute("ts");
        // A missing or unparseable ts leaves the creation time in place rather than failing.
        setTimeStamp(ts);
        
        NodeList children = e.getChildNodes();
        for(int i=0; i<children.getLength(); i++)
        {
            Node nTemp = children.item(i);
            if (nTemp.getNodeType() != Node.ELEMENT_NODE) { continue; } // Not of interest.
            Element child = (Element)children.item(i);
            // Unknown children are skipped; if a tag repeats, its last value wins, and a missing
            // one leaves the field null.
            if (child.getTagName().equalsIgnoreCase("source"))
            {
                source = child.getTextContent();
                
            }
            else if (child.getTagName().equalsIgnoreCase("message"))
            {
                message = child.getTextContent();
            }
        }
    }
    
    // get xml representation.
    @Override
    public String toString()
    {
        return AsXML();
    }
    
    // gets object as xml string
    public String AsXML()
    {
        StringBuffer sTemp = new StringBuffer();
        // Writes the "2020-01-31 13:05:09.5" form that setTimeStamp parses.
        sTemp.append("<chat ts=\"" + new Timestamp(timeStamp.getTime()) + "\">");
        sTemp.append("<source>" + ChatHistoryEditorPane.escapeHtml(String.valueOf(source)) + "</source>");
        // A "]]>" in the message is split across two CDATA sections so that it cannot end the
        // first one early.
        sTemp.append("<message><![CDATA[" + String.valueOf(message).replace("]]>", "]]]]><![CDATA[>") + "]]></message>");
        sTemp.append("</chat>");
        return sTemp.toString();
    }
    
}
