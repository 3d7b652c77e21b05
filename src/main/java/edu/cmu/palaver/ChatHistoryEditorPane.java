package edu.cmu.palaver;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JEditorPane;

public class ChatHistoryEditorPane extends JEditorPane
{
	
	// Custom HTML table, used to create
	// the log in the chat room.

	private static final String header = "<table width=\"100%\" cellspacing=\"1\" cellpadding=\"1\"><tr><td><font face=\"Arial\"><b>Chat Log</b></font></td></tr>";
	private static final String footer = "</table>";
	/**
	 * Marker strings that addLine replaces with real colours inside lineStarter.
	 */
	private static final String fgColorPlaceholder = "#F#F#F#";
	private static final String bgColorPlaceholder = "#B#B#B#";
	private static final String lineStarter = "<tr><td bgcolor=\"" + bgColorPlaceholder +
		"\"><font size=\"3\" face=\"Arial\" color=\"" + fgColorPlaceholder + "\">";
	private static final String lineEnder = "</font></td></tr>";
	
	private String normal = "#FFFFFF";
	private String noteThisText = "#F03C00";
	private String text = "#444444";
	
	private String p1 = "#E4F4FF";
	private String p2 = "#D8FFF7";
	private String p3 = "#FFF5D8";
	private String p4 = "#DCEFFF";
	private String p5 = "#FFE7D8";
	
	private String[] participantColors =
	{
		p1,p2,p3,p4,p5
	};
	
	/**
	 * Assigns a background colour to each speaker name on first sight and keeps it for the rest of
	 * the session.
	 */
	Map<String,String> participants = new HashMap<>();
	
	public ChatHistoryEditorPane()
	{
		super("text/html","");
		setText(header + footer);
	}
        
	public void addLine(String v)
	{
		// adds to the end of the presented hyper text

		String bgColor = normal;
		String fgColor = text;
		String hyperText = "";
		
		if (v == null) { v = ""; }
		// Escaping happens before the markup substitutions below, so only the tags added here get
		// into the HTML.
		v = escapeHtml(v.trim());
                
                // Replace [] and {} with italics and bold.
                v = v.replace("{","<u><b>").replace("}","</b></u>");
                v = v.replace("[","<i>").replace("]","</i>");

		// See who says this and set colors, then add to hypertext:
		if (v.length() > 0) // There are messages...
		{
			int i = v.indexOf(' '); // Leading name
			if (i != -1)
			{
				if (v.charAt(0) == '#')
				{
					// A note to this thread 
					hyperText = "<b>" + v + "</b>";
					fgColor = noteThisText;
				}
				else
				{
					// A name is recognised only when the first word ends in ':', e.g. "ann: hi"
					// gives the name "ann".
					if (v.charAt(i-1) != ':') // Actually not found.
					{
						// Just add the line...
						hyperText = "<b>" + v + "</b>";
					}
					else
					{
						// Found the name, so set in bold, and get the color.
						String pname = v.substring(0,i-1);
						hyperText = "<b>" + pname + "</b>" + v.substring(i);
						bgColor = participants.get(pname);
						if (bgColor == null)
						{
							// Never seen, add color.
							participants.put(pname,participantColors[participants.size() % participantColors.length] );
							bgColor = participants.get(pname); // ought to have value now.
						}
					}
				}
			}
			else
			{
				hyperText = v;
			}
		}

		// Rebuilds the whole document on each line: takes the current HTML, cuts at the closing
		// table tag and appends the new row before it.
		String cText = getText();
		// Remove /table
		int i = cText.indexOf("</table>");
		hyperText = cText.substring(0,i) +
				lineStarter
				.replace(bgColorPlaceholder, bgColor)
				.replace(fgColorPlaceholder, fgColor) +
				hyperText + lineEnder;
		setText(hyperText + footer);
		// Moves the caret to the end so the scroll pane follows the newest line.
		setCaretPosition(getDocument().getLength());
		
	}

	static String escapeHtml(String s)
	{
		// Escapes only & < > and "; this is enough for both the text and the attribute values
		// built here.
		StringBuilder sb = new StringBuilder(s.length());
		for (int k = 0; k < s.length(); k++)
		{
			char c = s.charAt(k);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	
}
