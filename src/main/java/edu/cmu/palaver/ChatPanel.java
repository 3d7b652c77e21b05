/*
 * Shows chat lines in a scrollable HTML history pane that never scrolls horizontally. Each entry
 * or message goes to the pane as one "source: message" line, which the pane formats and colours by
 * speaker.
 */
package edu.cmu.palaver;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ChatPanel extends JPanel
{

	ChatHistoryEditorPane myHistoryPane;
	JScrollPane myHistoryScroller;
	
	
	
	public ChatPanel()
	{
            setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            setMaximumSize(new Dimension(400, Integer.MAX_VALUE));
            setLayout(new BorderLayout(0, 0));
            
            myHistoryPane = new ChatHistoryEditorPane();
        
            myHistoryScroller = new JScrollPane();
            myHistoryScroller.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            myHistoryScroller.setViewportView(myHistoryPane);
            
            add(myHistoryScroller, BorderLayout.CENTER);

	}
	
	
	public void AddChatEntry(ChatEntry ce)
	{
            AddChatEntry(ce,true);
	}
        
	public void AddChatEntry(ChatEntry ce, boolean forceVisible)
	{
            // Reads the entry's source and message fields directly; a null field appears as the
            // text "null".
            myHistoryPane.addLine(ce.source + ": " + ce.message);
	}
        /**
         * Replaces the pane instead of emptying it, so both the header-only table and the
         * speaker-colour assignments start fresh.
         */
        public void Clear()
        {
            myHistoryPane = new ChatHistoryEditorPane();
            myHistoryScroller.setViewportView(myHistoryPane);
        }
	

	public void AddMessage(String source, String message)
	{
            // Internal addition to message history:
            myHistoryPane.addLine(source + ": " + message);
	}
	
}
