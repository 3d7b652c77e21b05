/*
 * Provides a Swing applet client for a chat server. The Connection tab collects the server, port
 * and keys, and the Chat tab shows the message log and an input box. DoConnect opens a
 * MuseClientSocket, registers the applet as its listener and sends an Attach. Replies to commands
 * sent with a listener come back through commandCompleted, while pushed events arrive in
 * onChatter. A successful attach sets the attached flag and requests a Describe; the description
 * rebuilds the member list and then asks for the chat history, so the calls run in the order
 * attach, describe, member list, history. The uid, simulation_key and agent_key captured at
 * connect time are reused by every later command.
 */
package edu.cmu.palaver;

import com.mysterion.xml.XMLBoss;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import javax.swing.BoxLayout;
import javax.swing.JTextField;

import muse.client.CommandListener;
import muse.client.MuseClientSocket;
import muse.client.ServerResponse;
import muse.client.SocketEvent;
import muse.client.SocketListener;
import muse.client.events.StatusMessage;
import muse.client.events.agent.Attach;
import muse.client.events.agent.Describe;
import muse.client.events.agent.Detach;
import muse.client.events.chat.ChatHistory;
import muse.client.events.chat.ChatMessage;

import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Serves both as the socket's event listener, through onChatter, and as the callback passed with
 * each command, through commandCompleted, so all server traffic for the session is handled on this
 * one object.
 */
public class PalaverUI extends javax.swing.JApplet implements SocketListener, CommandListener {
  /**
   * Null until the first Connect. DoConnect closes any earlier socket before replacing it.
   */
  MuseClientSocket socket = null;
  /**
   * Set true only by a successful attach reply, and cleared on a detach reply or on Disconnect.
   * DescribeSimulation checks it before sending.
   */
  private Boolean attached = false;
  /**
   * Copied from the login fields in DoConnect and passed unchanged to every Attach, Describe,
   * ChatHistory, ChatMessage and Detach command. Empty until the first connect.
   */
  String uid = "";
  String simulation_key = "";
  String agent_key = "";
  
  public boolean IsAttached() {
      return attached;
  }
  
  /**
   * Sends a Describe for the current simulation with this applet as the callback, and does nothing
   * when not attached. The call from the attach branch of commandCompleted works only because
   * attached is set just before it.
   */
  public void DescribeSimulation() {
    if (IsAttached()) {
        socket.SendCommand(new Describe(uid,simulation_key), this);
    }    
  }
  
  /**
   * Overwrites the single status line above the tabs, so only the latest message is visible.
   */
  public void SetStatusMessage(String message, boolean showIcon) {
      stStatusMessage.setText(message);
  }
  
  /**
   * Callback for commands sent with this applet as the listener; events without a request are
   * ignored. A ResultCode of 0 is dispatched on the message name, matched ignoring case. Any other
   * code puts the server's error text in the status line and leaves the attached flag and controls
   * unchanged.
   */
  public void commandCompleted(SocketEvent evt) {
    ServerResponse response = evt.getResponse();
    
    if (evt.hasRequest()) {
      if (response.ResultCode() == 0) {
          if (evt.MessageName().equalsIgnoreCase("attach")) {
                SetStatusMessage("You are now attached to the chat server",false);
                EnableDisableLogin (false);
                EnableDisableChat(true);
                // attached must be true before DescribeSimulation runs, because that method
                // returns without sending when not attached. Swapping these two lines would leave
                // the member list empty after login.
                attached = true;
                DescribeSimulation();
                // Index 1 is the Chat tab, the second tab added in initComponents after
                // Connection.
                tabs.setSelectedIndex(1);
          } else if (evt.MessageName().equalsIgnoreCase("detach")) {
                SetStatusMessage("You have been disconnected from the chat server",false);
                EnableDisableChat (false);
                EnableDisableLogin (true);
                // Only the flag and the controls change here; the member rows and the chat log
                // keep their content.
                attached = false;
          } else if (evt.MessageName().equalsIgnoreCase("describe")) {
                // The describe reply rebuilds the member list, and that step in turn requests the
                // chat history.
                ProcessDescription (response.ResultXML());
          } else if (evt.MessageName().equalsIgnoreCase("chathistory")) {
                    ProcessChatHistory(response);
          }
      } else {
          SetStatusMessage(response.ErrorMessage(),false);
      }
    }
      
  }

   /**
    * Scans the members panel in display order and returns the first AgentInfoUI whose key matches
    * ignoring case, or null when none does. Components of other types are skipped. The cost grows
    * linearly with the number of rows, and a key only matches rows built by the latest
    * ProcessDescription.
    */
   public AgentInfoUI AgentInfoFromKey (String key) {
      AgentInfoUI result = null;
      Component[] children = members.getComponents();
      for (int i=0;i < children.length;i++) {
        if (children[i] instanceof AgentInfoUI) {
           if (((AgentInfoUI) children[i]).AgentKey().equalsIgnoreCase(key)) {
               result = (AgentInfoUI) children[i];
               break;
           }
        }          
     }
      return result;
   }
  
   private void LoadChatHistory() {
      // This request passes no listener, so its reply does not come through commandCompleted. It
      // is handled by the "chathistory" branch in onChatter.
      socket.SendCommand(new ChatHistory(uid,simulation_key,agent_key,-1));
   }
   
  /**
   * Rebuilds the chat log from every chat element anywhere in the reply. The log is cleared first,
   * so the history replaces what was shown rather than extending it. Any exception, including one
   * raised by a malformed entry, is printed and stops the loop, leaving the entries added so far
   * in place.
   */
  public void ProcessChatHistory (ServerResponse response) {
     XMLDocument xDoc = response.ResultXML();
     NodeList chatNodes;  
     try {
        ((ChatPanel) chatLog).Clear();
        chatNodes = XMLBoss.SelectNodes(xDoc, "//chat");
        for (int i = 0; i < chatNodes.getLength(); i++) {
            Element child = (Element) chatNodes.item(i);
            // Each chat element becomes a ChatEntry and is appended in document order, so the log
            // follows the server's ordering.
            ChatEntry ce = new ChatEntry(child);
            ((ChatPanel) chatLog).AddChatEntry(ce);
        }
     } catch (Exception e) {
         System.out.println(e.getMessage());
     }
  }
 
  /**
   * Replaces the member list with one AgentInfoUI per agent element under simulation/agents,
   * reading its key, name, role and connected attributes. The DOM returns an empty string for a
   * missing attribute. The history request comes last and runs only when parsing succeeded, since
   * an exception jumps to the catch and skips it.
   */
  public void ProcessDescription (XMLDocument xDoc) {
      try {
        // Clearing first keeps a repeated describe from duplicating rows.
        members.removeAll();
         NodeList agentList = XMLBoss.SelectNodes(xDoc, "//simulation/agents/agent");
         for (int i=0;i < agentList.getLength();i++) {
             Element eTemp = (Element) agentList.item(i);
             AgentInfo ai = new AgentInfo(eTemp.getAttribute("key"),eTemp.getAttribute("name"),eTemp.getAttribute("role"),eTemp.getAttribute("connected"));
             members.add(new AgentInfoUI(ai));
         }
         // Swing does not lay out a container again after removeAll and add on its own. invalidate
         // and validate recompute the layout, and repaint draws the new rows.
         members.invalidate();
         members.validate();
         members.repaint();
         LoadChatHistory();
          
      } catch (Exception e) {
          System.out.println("Error: " + e.getMessage());
      }
  }
  

  
  /**
   * Sends the text of the input area as one chat message with this applet as the callback, then
   * clears the area and refocuses it for the next line. Empty input sends nothing. The method does
   * not check attached; the Send button and the input area are enabled only between a successful
   * attach and a detach or disconnect.
   */
  public void SendChatMessage() {
    String message = etMessage.getText();
    if (message.length() > 0 ) {
        socket.SendCommand(new ChatMessage(uid, simulation_key, agent_key, message),this);
        etMessage.setText("");
        etMessage.grabFocus();
    }    
  }
  
  /**
   * Handles an attach status pushed by the server, taking the whole text content of the reply's
   * root element as the agent key. The matching row is marked "y" and named in the status line. A
   * key with no row, such as one absent from the last description, is ignored.
   */
  public void NoteAgentAttached (ServerResponse response) {
     String key = response.ResultXML().getDocumentElement().getTextContent();
     AgentInfoUI ai = AgentInfoFromKey(key);
     if (ai != null) {
         ai.UpdateStatus("y");
         SetStatusMessage(ai.AgentName() + " has joined the simulation",false);
     }
  }
  
  /**
   * Mirrors NoteAgentAttached for a detach status and marks the row "n".
   */
  public void NoteAgentDetached (ServerResponse response) {
     String key = response.ResultXML().getDocumentElement().getTextContent();
     AgentInfoUI ai = AgentInfoFromKey(key);
     if (ai != null) {
         ai.UpdateStatus("n");
         SetStatusMessage(ai.AgentName() + " has left the simulation",false);
     }
  }
  
  /**
   * Listener for events pushed over the socket. Status messages are sorted by Subject into attach
   * or detach handling, and any other subject is dropped. A chat message whose TransactionID is -1
   * is added to the log as one line from its source and message parameters. Any other chat message
   * named chathistory replaces the log. A failure in either branch is printed and the event is
   * dropped.
   */
  public void onChatter(SocketEvent evt) {
      // Logs the class and name of every incoming event to standard output.
      System.out.println("Got " + evt.MessageClass() + " " + evt.MessageName() + " Message");
      if (evt.IsStatusMessage()) {
          try {
            StatusMessage status = new StatusMessage (evt.getResponse().ResultXML());
            if (status.Subject().equalsIgnoreCase("attach"))
                NoteAgentAttached(evt.getResponse());
            else if (status.Subject().equalsIgnoreCase("detach"))
                NoteAgentDetached(evt.getResponse());
            
          } catch (Exception e) {
              System.out.println("Error in Chatter Handler: " + e.getMessage());
          }
      } else if (evt.IsChatMessage()) {
        ServerResponse msg = evt.getResponse();
          // Events that carry no response are ignored.
          if (msg != null) {
              if (msg.TransactionID() == -1) {
                  try {
                    String message = msg.ParamValue("message");
                    String source = msg.ParamValue("source");
                    ((ChatPanel) chatLog).AddMessage(source, message);
                  } catch (Exception e) {
                      System.out.println("Error while reading chat message: " + e.getMessage());
                  }
              } else if (msg.MessageName().equalsIgnoreCase("chathistory")) {
                  ProcessChatHistory(msg);
              }
          }
      }
  }
  
    /**
     * Initializes the applet, creating all the components on the
     * event thread.
     */
  @Override
    public void init() {
        // The look and feel is set before any component is built, so the new components take the
        // system style. invokeAndWait builds the UI on the event thread and blocks init until that
        // finishes. initComponents must run before erInit, because erInit replaces and wires
        // components that initComponents creates. A failure is only printed, which can leave the
        // applet without its UI.
        try {
            javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
            java.awt.EventQueue.invokeAndWait(new Runnable() {
                public void run() {
                    initComponents();
                    erInit();
                }
            });
        } 
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Toggles the input area and both chat buttons together. The chat log itself stays visible
     * either way.
     */
    private void EnableDisableChat (Boolean enabled) {
        etMessage.setEnabled(enabled);
        bClear.setEnabled(enabled);
        bSend.setEnabled(enabled);
    }
    
    /**
     * Disconnect is always set to the opposite of the login controls, so only one of Connect and
     * Disconnect is usable at a time.
     */
    private void EnableDisableLogin (Boolean enabled) {
        etServer.setEnabled(enabled);
        etPortNumber.setEnabled(enabled);
        etUID.setEnabled(enabled);
        etSimulationKey.setEnabled(enabled);
        etAgentKey.setEnabled(enabled);
        bConnect.setEnabled(enabled);
        bDisconnect.setEnabled(!enabled);   
    }
    
    /**
     * Shared focus handler that selects a field's whole text so that typing replaces it. The event
     * source must be a JTextField, so erInit wires it only to the five login fields.
     */
    private void SelectAll (FocusEvent evt) {
      JTextField jTemp = (JTextField) evt.getSource();
      jTemp.selectAll();      
    }
  
    public void OnKeyPressed (KeyEvent e) {
      // getKeyChar yields the typed character; Enter types '\n', which sends the message.
      // The keyPressed handler consumes Enter, so no newline is inserted into etMessage.
      int kc = e.getKeyChar();
        // Any character other than a newline is left for the text area to insert as usual.
        switch (kc) {
            case '\n':
                SendChatMessage();
                break;
        }
    }    
    
    /**
     * Clears only the on-screen log. A later history reply fills it again through
     * ProcessChatHistory.
     */
    public void ClearChatLog() {
        ((ChatPanel) chatLog).Clear();
    }
    
    /**
     * Finishes the UI after initComponents. It swaps in the real chat panel, sets the member
     * layout, wires the chat controls and the login focus handlers, and sets the disconnected
     * starting state.
     */
    private void erInit() {
        // Replaces the placeholder JPanel from initComponents with a ChatPanel, and every
        // (ChatPanel) cast elsewhere depends on this swap. setViewportView is called again so the
        // scroll pane shows the new panel instead of the old one.
        chatLog = new ChatPanel();
        chatLog.setBackground(new java.awt.Color (255,255,255));
        chatScrollPane.setViewportView(chatLog);
        bClear.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed (java.awt.event.ActionEvent evt) {
                ClearChatLog();
            }
        });
        
        // Replaces the GroupLayout set in initComponents, so the AgentInfoUI rows added by
        // ProcessDescription stack from top to bottom.
        members.setLayout(new BoxLayout(members, BoxLayout.Y_AXIS));
        etMessage.addKeyListener(new KeyAdapter() {
          @Override
          public void keyPressed(KeyEvent evt) {
              if (evt.getKeyCode() == KeyEvent.VK_ENTER) evt.consume();
          }
          @Override
          public void keyTyped(KeyEvent evt) { 
              OnKeyPressed(evt);
          }
        });
        bSend.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed (java.awt.event.ActionEvent evt) {
                SendChatMessage();
            }
        });
        
        // Each login field selects its whole text on focus through SelectAll, so a retyped value
        // replaces the old one.
        etServer.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                SelectAll(evt);
            }
        });
        
        etPortNumber.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                SelectAll(evt);
            }
        });
        
        etUID.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                SelectAll(evt);
            }
        });
        
        etSimulationKey.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                SelectAll(evt);
            }
        });
        
        etAgentKey.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                SelectAll(evt);
            }
        });            
        // Starts in the disconnected state: chat controls off, login controls on with Disconnect
        // off, and focus in the server field.
        EnableDisableChat(false);
        EnableDisableLogin(true);
        etServer.grabFocus();
    }

    /** This method is called from within the init() method to
     * initialize the form.
     */
    private void initComponents() {
        // Every component is created before any layout is built, because each GroupLayout below
        // refers to several of them at once.
        jPanel2 = new javax.swing.JPanel();
        stStatusMessage = new javax.swing.JLabel();
        tabs = new javax.swing.JTabbedPane();
        loginPanel = new javax.swing.JPanel();
        chatServerPanel = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        etAgentKey = new javax.swing.JTextField();
        etServer = new javax.swing.JTextField();
        etPortNumber = new javax.swing.JTextField();
        etUID = new javax.swing.JTextField();
        jLabel6 = new javax.swing.JLabel();
        etSimulationKey = new javax.swing.JTextField();
        bDisconnect = new javax.swing.JButton();
        bConnect = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        teamMemberPanel = new javax.swing.JPanel();
        memberScrollPane = new javax.swing.JScrollPane();
        members = new javax.swing.JPanel();
        chatControls = new javax.swing.JPanel();
        chatScrollPane = new javax.swing.JScrollPane();
        chatLog = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        bSend = new javax.swing.JButton();
        bClear = new javax.swing.JButton();
        etMessageScroller = new javax.swing.JScrollPane();
        etMessage = new javax.swing.JTextArea();

        // Initial status text, shown until the first connect attempt overwrites it.
        stStatusMessage.setText("Waiting to connect to the chat server");

        chatServerPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Chat Server"));

        jLabel3.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
        jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel3.setText("Port Number:");

        jLabel2.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel2.setText("Server Address:");

        jLabel4.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
        jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel4.setText("Group Key:");

        jLabel5.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
        jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        // The User Key row holds etAgentKey, which DoConnect sends as agent_key.
        jLabel5.setText("User Key:");

        etAgentKey.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                etAgentKeySelectAll(evt);
            }
        });

        etServer.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                etServerSelectAll(evt);
            }
        });

        etPortNumber.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                etPortNumberSelectAll(evt);
            }
        });

        etUID.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                etUIDSelectAll(evt);
            }
        });

        // jLabel6 is the colon drawn between etUID and etSimulationKey on the Group Key row. The
        // group key is therefore typed in two parts, which DoConnect sends as uid and
        // simulation_key.
        jLabel6.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
        jLabel6.setText(":");

        etSimulationKey.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                etSimulationKeySelectAll(evt);
            }
        });

        // Both buttons get an 80 by 23 preferred size here, but the horizontal group below sets
        // their widths to 101 and 103.
        bDisconnect.setText("Disconnect");
        bDisconnect.setMaximumSize(new java.awt.Dimension(80, 23));
        bDisconnect.setMinimumSize(new java.awt.Dimension(80, 23));
        bDisconnect.setPreferredSize(new java.awt.Dimension(80, 23));
        // These button actions lead to DoDisconnect and DoConnect, the only methods that open or
        // close the socket.
        bDisconnect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                DoDisconnect(evt);
            }
        });

        bConnect.setText("Connect");
        bConnect.setPreferredSize(new java.awt.Dimension(80, 23));
        bConnect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                DoConnect(evt);
            }
        });

        // The labels sit in a right-aligned column 59 pixels from the left edge, with the fields
        // in a column beside them. The buttons sit at the trailing edge below the separator.
        javax.swing.GroupLayout chatServerPanelLayout = new javax.swing.GroupLayout(chatServerPanel);
        chatServerPanel.setLayout(chatServerPanelLayout);
        chatServerPanelLayout.setHorizontalGroup(
            chatServerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(chatServerPanelLayout.createSequentialGroup()
                .addGroup(chatServerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(chatServerPanelLayout.createSequentialGroup()
                        .addGap(59, 59, 59)
                        .addGroup(chatServerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel3)
                            .addComponent(jLabel2)
                            .addComponent(jLabel4)
                            .addComponent(jLabel5))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(chatServerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(etAgentKey)
                            .addComponent(etServer)
                            .addGroup(chatServerPanelLayout.createSequentialGroup()
                                .addGroup(chatServerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                                    .addComponent(etPortNumber, javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(etUID, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 37, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel6)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(etSimulationKey, javax.swing.GroupLayout.PREFERRED_SIZE, 165, javax.swing.GroupLayout.PREFERRED_SIZE))))
                    .addComponent(jSeparator1, javax.swing.GroupLayout.DEFAULT_SIZE, 390, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, chatServerPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(bDisconnect, javax.swing.GroupLayout.PREFERRED_SIZE, 101, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(bConnect, javax.swing.GroupLayout.PREFERRED_SIZE, 103, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Rows run from top to bottom as Server Address, Port Number, Group Key and User Key, each
        // aligned on its text baseline. A stretchable gap, the separator and the button row
        // follow.
        chatServerPanelLayout.setVerticalGroup(
            chatServerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(chatServerPanelLayout.createSequentialGroup()
                .addGroup(chatServerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(etServer, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(chatServerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(etPortNumber, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(chatServerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(jLabel6)
                    .addComponent(etSimulationKey, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(etUID, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(chatServerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(etAgentKey, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, 11, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(chatServerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(bConnect, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(bDisconnect, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(50, 50, 50))
        );

        teamMemberPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Team Members"));

        members.setBackground(new java.awt.Color(255, 255, 255));

        // This GroupLayout only gives the empty panel a starting size. erInit replaces it with a
        // BoxLayout before any rows are added.
        javax.swing.GroupLayout membersLayout = new javax.swing.GroupLayout(members);
        members.setLayout(membersLayout);
        membersLayout.setHorizontalGroup(
            membersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 833, Short.MAX_VALUE)
        );
        membersLayout.setVerticalGroup(
            membersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 291, Short.MAX_VALUE)
        );

        memberScrollPane.setViewportView(members);

        javax.swing.GroupLayout teamMemberPanelLayout = new javax.swing.GroupLayout(teamMemberPanel);
        teamMemberPanel.setLayout(teamMemberPanelLayout);
        teamMemberPanelLayout.setHorizontalGroup(
            teamMemberPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(teamMemberPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(memberScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                .addContainerGap())
        );
        teamMemberPanelLayout.setVerticalGroup(
            teamMemberPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(teamMemberPanelLayout.createSequentialGroup()
                .addComponent(memberScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 134, Short.MAX_VALUE)
                .addContainerGap())
        );

        javax.swing.GroupLayout loginPanelLayout = new javax.swing.GroupLayout(loginPanel);
        loginPanel.setLayout(loginPanelLayout);
        loginPanelLayout.setHorizontalGroup(
            loginPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, loginPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(loginPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(teamMemberPanel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(chatServerPanel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The server panel keeps a fixed height of 179 pixels, the team member panel below it
        // takes its preferred height, and the remaining space goes below both.
        loginPanelLayout.setVerticalGroup(
            loginPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(loginPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(chatServerPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 179, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(teamMemberPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(138, Short.MAX_VALUE))
        );

        // Tab 0, Connection.
        tabs.addTab("Connection", loginPanel);

        chatLog.setBackground(new java.awt.Color(255, 255, 255));

        // Placeholder layout only. erInit swaps in a ChatPanel, and the scroll pane then drops
        // this panel.
        javax.swing.GroupLayout chatLogLayout = new javax.swing.GroupLayout(chatLog);
        chatLog.setLayout(chatLogLayout);
        chatLogLayout.setHorizontalGroup(
            chatLogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 852, Short.MAX_VALUE)
        );
        chatLogLayout.setVerticalGroup(
            chatLogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 353, Short.MAX_VALUE)
        );

        chatScrollPane.setViewportView(chatLog);

        jPanel1.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(255, 153, 51)));

        bSend.setText("Send");

        bClear.setText("Clear");

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // A stretchable leading gap pushes Clear and Send to the right edge.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap(284, Short.MAX_VALUE)
                .addComponent(bClear)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(bSend)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(bSend)
                    .addComponent(bClear, javax.swing.GroupLayout.DEFAULT_SIZE, 23, Short.MAX_VALUE))
                .addContainerGap())
        );

        // Twenty columns by five rows sets the input area's preferred size. The chat layout fixes
        // its scroller at 83 pixels high.
        etMessage.setColumns(20);
        etMessage.setRows(5);
        etMessageScroller.setViewportView(etMessage);

        javax.swing.GroupLayout chatControlsLayout = new javax.swing.GroupLayout(chatControls);
        chatControls.setLayout(chatControlsLayout);
        chatControlsLayout.setHorizontalGroup(
            chatControlsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, chatControlsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(chatControlsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(chatScrollPane, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 416, Short.MAX_VALUE)
                    .addComponent(jPanel1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(etMessageScroller, javax.swing.GroupLayout.DEFAULT_SIZE, 416, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The log scroll pane takes the spare height, while the input scroller and the button row
        // keep fixed heights.
        chatControlsLayout.setVerticalGroup(
            chatControlsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, chatControlsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(chatScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 345, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(etMessageScroller, javax.swing.GroupLayout.PREFERRED_SIZE, 83, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Tab 1, Chat, which commandCompleted selects after a successful attach.
        tabs.addTab("Chat", chatControls);

        // The status line sits above the tab pane, and both stretch to the full width.
        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(stStatusMessage, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 441, Short.MAX_VALUE)
                    .addComponent(tabs, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 441, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(stStatusMessage)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tabs, javax.swing.GroupLayout.DEFAULT_SIZE, 537, Short.MAX_VALUE)
                .addContainerGap())
        );

        // The outer panel fills the whole content pane of the applet.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
    }

    /**
     * Reads the five login fields, closes any earlier socket, opens a new one to the given server
     * and port, and sends an Attach whose reply arrives in commandCompleted. The port must parse
     * as an int. For example, "80a" throws NumberFormatException, which the catch below handles
     * before the socket or the stored keys change.
     */
    private void DoConnect(java.awt.event.ActionEvent evt) {                                          
        Hashtable params = new Hashtable();
        
        params.put("simulation_key",etSimulationKey.getText());
        params.put("uid",etUID.getText());
        params.put("agent_key",etAgentKey.getText());
        params.put("server",etServer.getText());
        params.put("port",etPortNumber.getText());
        try {   
            if (socket != null) {
                // Errors from closing the old socket are ignored, so a dead connection does not
                // block a new attempt.
                try {
                    socket.Close();
                } catch (Exception e) {
                    
                }
            }
                socket = new MuseClientSocket((String) params.get("server"),Integer.parseInt((String)params.get("port")));
                // Registers this applet so that events pushed on the new socket reach onChatter.
                socket.addSocketListener(this);
                SetStatusMessage("Attaching to chat server",true);
                // The keys are stored only after the socket is created, so every later command
                // carries the values the session attached with.
                uid = (String) params.get("uid");
                simulation_key = (String) params.get("simulation_key");
                agent_key = (String) params.get("agent_key");
                socket.SendCommand(new Attach(uid, simulation_key, agent_key),this); 
        } catch (Exception e) {
            System.out.println("Error initializing communication socket: " + e.getMessage());
            // Any failure here, such as a bad port or an unreachable server, is shown in the
            // status line and leaves the login form usable.
            SetStatusMessage("Error initializing communication socket: " + e.getMessage(),false);
        }
    }                                         

    private void DoDisconnect(java.awt.event.ActionEvent evt) {                                              
        // The Detach is sent only while attached, and the socket is then closed. The UI is reset
        // locally at once either way, without waiting for the server's reply.
        if (socket != null && IsAttached()) {
            socket.SendCommand(new Detach(uid, simulation_key, agent_key),this);
            try {
                socket.Close();
            } catch (Exception e) {
                
            }
        }
        // The reset runs whether or not a Detach was sent, so Disconnect always returns the form
        // to the login state.
        EnableDisableChat(false);
        EnableDisableLogin(true);
        attached = false;
        // Marks this user's own row as disconnected, when the current member list has a row for
        // agent_key.
        AgentInfoUI ai = AgentInfoFromKey(agent_key);
        if (ai != null)
            ai.UpdateStatus("n");
        SetStatusMessage("You have disconnected from the chat server",false);
    }                                             

    /**
     * The five per-field select-all handlers below are wired in initComponents and behave the same
     * as SelectAll.
     */
    private void etSimulationKeySelectAll(java.awt.event.FocusEvent evt) {                                          
        JTextField jTemp = (JTextField) evt.getSource();
        jTemp.selectAll();
    }                                         

    private void etUIDSelectAll(java.awt.event.FocusEvent evt) {                                          
        JTextField jTemp = (JTextField) evt.getSource();
        jTemp.selectAll();        
    }                                         

    private void etPortNumberSelectAll(java.awt.event.FocusEvent evt) {                                              
        JTextField jTemp = (JTextField) evt.getSource();
        jTemp.selectAll();
    }                                         

    private void etServerSelectAll(java.awt.event.FocusEvent evt) {                                              
        JTextField jTemp = (JTextField) evt.getSource();
        jTemp.selectAll();
    }                                         

    private void etAgentKeySelectAll(java.awt.event.FocusEvent evt) {                                              
        JTextField jTemp = (JTextField) evt.getSource();
        jTemp.selectAll();        
    }                                         


    // Variables declaration
    private javax.swing.JButton bClear;
    private javax.swing.JButton bConnect;
    private javax.swing.JButton bDisconnect;
    private javax.swing.JButton bSend;
    private javax.swing.JPanel chatControls;
    /**
     * Declared as JPanel but holds the ChatPanel set in erInit, so the code casts it back before
     * calling chat methods.
     */
    private javax.swing.JPanel chatLog;
    private javax.swing.JScrollPane chatScrollPane;
    private javax.swing.JPanel chatServerPanel;
    private javax.swing.JTextField etAgentKey;
    private javax.swing.JTextArea etMessage;
    private javax.swing.JScrollPane etMessageScroller;
    private javax.swing.JTextField etPortNumber;
    private javax.swing.JTextField etServer;
    private javax.swing.JTextField etSimulationKey;
    private javax.swing.JTextField etUID;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JPanel loginPanel;
    private javax.swing.JScrollPane memberScrollPane;
    /**
     * Holds one AgentInfoUI per agent from the last description, and AgentInfoFromKey searches it.
     */
    private javax.swing.JPanel members;
    /**
     * Single status line, written through SetStatusMessage.
     */
    private javax.swing.JLabel stStatusMessage;
    /**
     * Tab 0 is Connection and tab 1 is Chat.
     */
    private javax.swing.JTabbedPane tabs;
    private javax.swing.JPanel teamMemberPanel;
    // End of variables declaration
    
    
}
