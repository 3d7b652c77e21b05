/*
 * Desktop chat client window that connects to a chat server through a MuseClientSocket and shows
 * the team's agents and chat log. The Connect button opens the socket and sends Attach with this
 * frame as the command listener. Replies come back to commandCompleted, which unlocks the chat
 * controls, requests a simulation description, fills the member list from it and then requests the
 * chat history. Server messages nobody asked for arrive in onChatter, which updates agent status
 * or appends chat lines. The uid and the two keys are set at connect time and go with every later
 * command.
 */
package edu.cmu.palaver;

import com.mysterion.xml.XMLBoss;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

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

/*
 Simple chat client illustrating how to use the MUSE socket library
 */
public class Palaver extends javax.swing.JFrame implements SocketListener, CommandListener {
    
    //communication socket used to connect to the chat server
    MuseClientSocket socket = null;
    
    //true if attached to the chat server
    private Boolean attached = false;
    
    //identifier fields used for chat functionality
    String uid = "";
    //simulation and aent keys for conversation displayed
    String simulation_key = "";
    /**
     * Together with uid and simulation_key, this is filled from the login form in
     * bConnectDoConnect and passed to every Attach, Describe, ChatHistory, ChatMessage and Detach
     * command. The Disconnect handler also uses it to find this client's own row in the member
     * list.
     */
    String agent_key = "";
    
    private JButton bClear;
    private JButton bConnect;
    private JButton bDisconnect;
    private JButton bSend;
    private JPanel chatControls;
    /**
     * Declared as a plain JPanel, but erInit replaces it with a ChatPanel after initComponents
     * runs. The casts to ChatPanel in ClearChatLog, ProcessChatHistory and onChatter depend on
     * that replacement having happened.
     */
    private JPanel chatLog;
    private JScrollPane chatScrollPane;
    private JPanel chatServerPanel;
    private JTextField etAgentKey;
    private JTextArea etMessage;
    private JScrollPane etMessageScroller;
    private JTextField etPortNumber;
    private JTextField etServer;
    private JTextField etSimulationKey;
    private JTextField etUID;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JSeparator jSeparator1;
    private JPanel loginPanel;
    private JScrollPane memberScrollPane;
    /**
     * Holds one AgentInfoUI row per agent from the last simulation description. AgentInfoFromKey
     * searches its children to update an agent's status.
     */
    private JPanel members;
    /**
     * A single status line shared by all handlers, so each new message overwrites the previous
     * one.
     */
    private JLabel stStatusMessage;
    /**
     * Tab 0 is "Connection" and tab 1 is "Chat", in the order initComponents adds them.
     * commandCompleted relies on index 1 to switch to the chat view.
     */
    private JTabbedPane tabs;
    private JPanel teamMemberPanel;
    
    /**
     * Creates new form Palaver
     */
    public Palaver() {
        // initComponents must run first, because erInit attaches listeners to the components it
        // creates. Running erInit second also lets its replacements (the ChatPanel and the members
        // BoxLayout) override what initComponents set up.
        initComponents();
        erInit();
        // The chat log scrolls only vertically, and no horizontal scroll bar is ever shown.
        chatScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        chatScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        
    }
    
    /**
     * The message box and the Send and Clear buttons are switched together. The only call with
     * true is in the successful attach branch of commandCompleted.
     */
    private void EnableDisableChat(Boolean enabled){
        etMessage.setEnabled(enabled);
        bClear.setEnabled(enabled);
        bSend.setEnabled(enabled);
    }
    
    /**
     * Disconnect gets the opposite of the flag, so at any moment exactly one of Connect and
     * Disconnect is enabled. The login fields follow Connect.
     */
    private void EnableDisableLogin(Boolean enabled){
        etServer.setEnabled(enabled);
        etPortNumber.setEnabled(enabled);
        etUID.setEnabled(enabled);
        etSimulationKey.setEnabled(enabled);
        etAgentKey.setEnabled(enabled);
        bConnect.setEnabled(enabled);
        bDisconnect.setEnabled(enabled==false);
    }
    
    /**
     * Casts the event source to JTextField, so it must be registered only on text fields. In this
     * class it is used only for the five login fields.
     */
    private void SelectAll(FocusEvent evt){
        JTextField jTemp = (JTextField) evt.getSource();
        jTemp.selectAll();
    }
    
    
    /**
     * This receives keyTyped events from the message box. Only '\n' triggers an action, and any
     * other character goes into the text area as usual.
     */
    public void OnKeyPressed(KeyEvent e){
        int kc = e.getKeyChar();
        switch(kc){
            // Enter types '\n', so pressing Enter in the message box sends the message.
            case '\n':
                SendChatMessage();
                break;
        }

    }
    /**
     * Depends on erInit having already replaced chatLog with a ChatPanel; otherwise the cast
     * fails.
     */
    public void ClearChatLog(){
        ((ChatPanel)chatLog).Clear();
    }
    
    //Any additional class-wide initializations to be done here
    private void erInit(){
        //create and format the chat panel
        chatLog = new ChatPanel();
        // The new panel gets the same white background that initComponents gave the panel it
        // replaces.
        chatLog.setBackground(new Color(255,255,255));
        // The ChatPanel must become the scroll pane's view in place of the placeholder panel.
        // Without this, chat lines would be added to a panel that is never displayed.
        chatScrollPane.setViewportView(chatLog);
        //assign event handlers
        bClear.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt) {
                ClearChatLog();
            }
        });
        // Replaces the GroupLayout that initComponents gave this panel with a vertical box. Each
        // AgentInfoUI that ProcessDescription adds then stacks top to bottom in document order.
        members.setLayout(new BoxLayout(members, BoxLayout.Y_AXIS));
        
        // Enter is handled in two steps. keyPressed consumes it so no newline is inserted, and the
        // keyTyped event that follows still carries '\n' for OnKeyPressed.
        etMessage.addKeyListener(new KeyAdapter(){
            // Enter is consumed here, so the text area inserts no newline before keyTyped sends.
            public void keyPressed(KeyEvent evt){
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) evt.consume();
            }
            /**
             * Invoked when a key has been typed.
             * See the class description for {@link KeyEvent} for a definition of
             * a key typed event.
             */
            public void keyTyped(KeyEvent evt){
                OnKeyPressed(evt);
            }
        });
        // The Send button and the Enter key both end in SendChatMessage, so the rule against
        // sending empty text applies to both.
        bSend.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt) { SendChatMessage();}
        });
        
        // Each login field selects its whole contents when it gains focus, so typing replaces the
        // prefilled value instead of adding to it.
        etServer.addFocusListener(new FocusAdapter(){
             public void focusGained(FocusEvent evt){
                 SelectAll(evt);
             }
         });
        etPortNumber.addFocusListener(new FocusAdapter(){
             public void focusGained(FocusEvent evt){
                 SelectAll(evt);
             }
         });
        etUID.addFocusListener(new FocusAdapter(){
             public void focusGained(FocusEvent evt){
                 SelectAll(evt);
             }
         });
        etSimulationKey.addFocusListener(new FocusAdapter(){
             public void focusGained(FocusEvent evt){
                 SelectAll(evt);
             }
         });
        etAgentKey.addFocusListener(new FocusAdapter(){
             public void focusGained(FocusEvent evt){
                 SelectAll(evt);
             }
         });
        // Sets the starting state: chat controls off, login fields and Connect on, and Disconnect
        // off through EnableDisableLogin's inverse.
        EnableDisableChat(false);
        EnableDisableLogin(true);
        // The server address field gets focus first, which also selects its text through the
        // listener above.
        etServer.grabFocus();
    }
    
    
    //Returns true if chat attached to server, false otherwise
    public boolean IsAttached(){
        // Unboxes the attached flag. It becomes true on a successful attach reply and false on a
        // detach reply or a Disconnect click.
        return attached;
    }
    
    //Request description from the server for the current simulation
    public void DescribeSimulation(){
        // Describe is sent only while attached. Because this frame is passed as the listener, the
        // reply is handled in the describe branch of commandCompleted.
        if (IsAttached()){
            socket.SendCommand(new Describe(uid, simulation_key), this);
        }
    }
    
    //Displays the specified status message to the user
    public void SetStatusMessage(String message, boolean showIcon){
            // Only the message text is applied to the label, and it replaces whatever was shown
            // before.
            stStatusMessage.setText(message);
    }
    
    /*
    Handler for command responses
    */
    @Override
    public void commandCompleted(SocketEvent evt) {
       ServerResponse response = evt.getResponse();
       //ignore any events that are not associated with a server request message
       if (evt.hasRequest()){
           //perform operations specific to message received
            if (response.ResultCode() == 0){
                //this is for an attach event
                if (evt.MessageName().equalsIgnoreCase("attach")){
                    // The order of these steps matters. attached must be set true before
                    // DescribeSimulation, because that method sends nothing unless IsAttached
                    // returns true. Moving the assignment below the call would leave the member
                    // list empty.
                    SetStatusMessage("You are now attached to the chat server", false);
                    EnableDisableLogin(false);
                    EnableDisableChat(true);
                    attached = true;
                    DescribeSimulation();
                    // Index 1 is the Chat tab, the second one added in initComponents.
                    tabs.setSelectedIndex(1);
                    
                }
                else if (evt.MessageName().equalsIgnoreCase("detach")){
                    // A successful detach reply resets the UI to the login state, just as the
                    // Disconnect handler does locally.
                    SetStatusMessage("You have been disconnected from the chat server", false);
                    EnableDisableChat(false);
                    EnableDisableLogin(true);
                    attached = false;
                    
                }
                else if (evt.MessageName().equalsIgnoreCase("describe")){
                    // The describe reply is handed over as XML. ProcessDescription rebuilds the
                    // member list and then asks for the chat history.
                    ProcessDescription(response.ResultXML());
                }
                else if (evt.MessageName().equalsIgnoreCase("chathistory")){
                    // A chathistory reply that reaches this listener is rendered the same way as
                    // the chathistory branch in onChatter.
                    ProcessChatHistory(response);
                }
                
            }
            else
            {
                //display the error message
                SetStatusMessage(response.ErrorMessage(), false);
            }
       }
        
    }
    
    //returns the first agent ui control found with the specified agent key
    public AgentInfoUI AgentInfoFromKey(String key){
        // Stays null when nothing matches, for example before any description has arrived and the
        // member list is still empty.
        AgentInfoUI result = null;
        Component[] children = members.getComponents();
        for (int i = 0; i < children.length; i++) {
            //grab an instance of the agent ui control with the specified key
            if (children[i] instanceof AgentInfoUI) {
                // Children that are not AgentInfoUI rows are skipped. Keys are compared without
                // regard to case, and the first match ends the scan. For example, a search for
                // "Bob" matches a row whose key is "bob".
                if (((AgentInfoUI)children[i]).AgentKey().equalsIgnoreCase(key)) {
                    result = (AgentInfoUI)children[i];
                    break;
                }
            }
        }
        return result;
    }
    
    
    //requests the chat history for the current agent from the server
    private void LoadChatHistory(){
            // Unlike the other commands sent in this class, this one passes no CommandListener.
            // onChatter has a chathistory branch that renders history arriving as a chat message.
            socket.SendCommand(new ChatHistory(uid, simulation_key, agent_key, -1));
        
    }

    
    //processes a chat history message
    public void ProcessChatHistory(ServerResponse response){
        XMLDocument xDoc = response.ResultXML();
        Element child;
        try{
            ((ChatPanel)chatLog).Clear();
            // The log is cleared above before anything is added, so each history load replaces the
            // displayed chat instead of duplicating it. The "//chat" path matches chat elements at
            // any depth in the reply.
            NodeList chatNodes = XMLBoss.SelectNodes(xDoc, "//chat");
            for (int i = 0; i < chatNodes.getLength(); i++)
            {
                child = (Element)chatNodes.item(i);
                // Each chat element becomes one ChatEntry and is appended in document order.
                ChatEntry ce = new ChatEntry(child);
                ((ChatPanel)chatLog).AddChatEntry(ce);
            }
        }
        catch(Exception e){
            // Any failure is only printed. Entries added before the failing element stay in the
            // log.
            System.out.println(e.getMessage());
        }
        
    }
    /*
    Displays and processes a simulation description returned from the server
    */
    public void ProcessDescription(XMLDocument xDoc){
        try{
            // All rows are removed first, so a second description replaces the member list instead
            // of appending to it.
            members.removeAll();
            NodeList agentList = XMLBoss.SelectNodes(xDoc, "//simulation/agents/agent");
            for (int i=0;i<agentList.getLength();i++){
                Element eTemp = (Element)agentList.item(i);
                // Four attributes are read by name. DOM getAttribute returns an empty string for
                // an attribute that is absent, so a missing "connected" still produces a row.
                AgentInfo ai = new AgentInfo(eTemp.getAttribute("key"), eTemp.getAttribute("name"), eTemp.getAttribute("role"), eTemp.getAttribute("connected"));
                members.add(new AgentInfoUI(ai));
            }
            // Children were changed on a container that may already be showing, so invalidate and
            // validate make it lay out again and repaint redraws it. Without these steps, new rows
            // may not appear until the window is resized.
            members.invalidate();
            members.validate();
            members.repaint();
            // The history is requested only after the member list is built. If anything above
            // throws, the catch skips this call and no history is loaded.
            LoadChatHistory();
        }
        catch(Exception e){
            System.out.println("Error: " + e.getMessage());
        }
    }
    
     public void SendChatMessage(){
        String message = etMessage.getText();
        // Empty text is not sent, but whitespace is. For example, a single space has length 1 and
        // is sent.
        if (message.length() > 0){
                socket.SendCommand(new ChatMessage(uid, simulation_key, agent_key, message), this);
                // The box is cleared only after SendCommand returns, so if that call throws, the
                // typed text stays in place.
                etMessage.setText("");
                etMessage.grabFocus();
        }
    }
    
    

    //invoked when a notification is received from the server that the specified agent is connected
    public void NoteAgentAttached(ServerResponse response){
        // The agent key is the whole text content of the reply's root element, and it is matched
        // case-insensitively by AgentInfoFromKey.
        String key = response.ResultXML().getDocumentElement().getTextContent();
        AgentInfoUI ai = AgentInfoFromKey(key);
        if (ai != null){
            // "y" marks the agent as connected, and NoteAgentDetached uses "n" for the opposite.
            ai.UpdateStatus("y");
            // If the key matches no row, for example an agent missing from the last description,
            // neither the status nor the status line changes.
            SetStatusMessage(ai.AgentName() + " has joined the simulation", false);
        }
    }
    
    //invoked when a notification is received from the server that the referenced agent has disconnected
    public void NoteAgentDetached(ServerResponse response){
        String key = response.ResultXML().getDocumentElement().getTextContent();
        AgentInfoUI ai = AgentInfoFromKey(key);
        if (ai != null){
            ai.UpdateStatus("n");
            SetStatusMessage(ai.AgentName() + " has left the simulation", false);
        }
        
    }
    
    
    /*
    handler for messages received from the server. Used for things like notification of other agents
    connecting/disconnecting from the simulation, team members' chat and private chat messages
    */
    @Override
    public void onChatter(SocketEvent evt) {
        // Every incoming message is logged to standard output before it is dispatched.
        System.out.println("Got " + evt.MessageClass() + " " + evt.MessageName() + " Message");
        if (evt.IsStatusMessage()){
            try {
                // Any failure while parsing the status message or updating a row is caught below
                // and only printed, so one bad message does not stop later ones.
                StatusMessage status = new StatusMessage(evt.getResponse().ResultXML());
                if (status.Subject().equalsIgnoreCase("attach")){
                    //an agent is connected to the chat server
                    NoteAgentAttached(evt.getResponse());
                        
                   }
                else if (status.Subject().equalsIgnoreCase("detach")){
                    //an agent has just disconnected from the chat server
                    NoteAgentDetached(evt.getResponse());
                    
                }
            }
            catch (Exception e) {
                System.out.println("Error in Chatter Handler: " + e.getMessage());
            }
                
        }
        else if (evt.IsChatMessage()){
            ServerResponse msg = evt.getResponse();
            //add team chat message to the chat panel
            if (msg != null){
                // A transaction id of -1 is treated as a live chat line read from the "message"
                // and "source" params. Any other id is acted on only when the message name is
                // chathistory.
                if (msg.TransactionID() == -1){
                    try{
                        String message = msg.ParamValue("message");
                        String source = msg.ParamValue("source");
                        ((ChatPanel)chatLog).AddMessage(source, message);
                    }
                    catch (Exception e)
                    {
                        System.out.println("Error while reading chat message: " + e.getMessage());
                    }
                    
                }
                else if (msg.MessageName().equalsIgnoreCase("chathistory")){
                    // History arriving as a chat message replaces the whole log through
                    // ProcessChatHistory.
                    ProcessChatHistory(msg);
                }
            }
        }
        
    }
    /**
     * Builds every widget, sets its text, fonts and listeners, and nests them in GroupLayouts. The
     * window has a status label above two tabs: a login form with a member list, and a chat view.
     * erInit later overrides some of this setup.
     */
    private void initComponents() {

        jPanel2 = new JPanel();
        stStatusMessage = new JLabel();
        tabs = new JTabbedPane();
        loginPanel = new JPanel();
        chatServerPanel = new JPanel();
        jLabel3 = new JLabel();
        jLabel2 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        etAgentKey = new JTextField();
        etServer = new JTextField();
        etPortNumber = new JTextField();
        etUID = new JTextField();
        jLabel6 = new JLabel();
        etSimulationKey = new JTextField();
        bDisconnect = new JButton();
        bConnect = new JButton();
        jSeparator1 = new JSeparator();
        teamMemberPanel = new JPanel();
        memberScrollPane = new JScrollPane();
        members = new JPanel();
        chatControls = new JPanel();
        chatScrollPane = new JScrollPane();
        chatLog = new JPanel();
        jPanel1 = new JPanel();
        bSend = new JButton();
        bClear = new JButton();
        etMessageScroller = new JScrollPane();
        etMessage = new JTextArea();

        // Closing the window ends the JVM, and nothing else runs on close.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("Palaver Chat Application");

        // This text stays visible until the first SetStatusMessage call.
        stStatusMessage.setText("Waiting to connect to the chat server");

        chatServerPanel.setBorder(BorderFactory.createTitledBorder("Chat Server"));

        jLabel3.setFont(new Font("Tahoma", Font.BOLD, 11));
        jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel3.setText("Port Number:");

        jLabel2.setFont(new Font("Tahoma", Font.BOLD, 11));
        jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel2.setText("Server Address:");

        jLabel4.setFont(new Font("Tahoma", Font.BOLD, 11));
        jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel4.setText("Group Key:");

        jLabel5.setFont(new Font("Tahoma", Font.BOLD, 11));
        jLabel5.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel5.setText("User Key:");

        // The login fields start with default values, so Connect can be pressed without typing
        // anything.
        etAgentKey.setText("handmaid");
        etAgentKey.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                etAgentKeySelectAll(evt);
            }
        });

        etServer.setText("chat.example");
        etServer.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                etServerSelectAll(evt);
            }
        });

        // The port text is later passed to Integer.parseInt. A non-numeric value throws a
        // NumberFormatException, which bConnectDoConnect shows in the status line.
        etPortNumber.setText("9001");
        etPortNumber.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                etPortNumberSelectAll(evt);
            }
        });

        // The uid field is drawn 37 pixels wide on the same row as the simulation key field, under
        // the "Group Key:" label.
        etUID.setText("5");
        etUID.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                etUIDSelectAll(evt);
            }
        });

        jLabel6.setFont(new Font("Tahoma", Font.BOLD, 11));
        // This label is the ":" between the uid field and the simulation key field on that shared
        // row.
        jLabel6.setText(":");

        etSimulationKey.setText("invaluable");
        etSimulationKey.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                etSimulationKeySelectAll(evt);
            }
        });

        bDisconnect.setText("Disconnect");
        bDisconnect.setMaximumSize(new Dimension(80, 23));
        bDisconnect.setMinimumSize(new Dimension(80, 23));
        bDisconnect.setPreferredSize(new Dimension(80, 23));
        // The Disconnect button starts disabled, as set by erInit, and is enabled only after
        // Connect has been disabled.
        bDisconnect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bDisconnectDoDisconnect(evt);
            }
        });

        bConnect.setText("Connect");
        bConnect.setPreferredSize(new Dimension(80, 23));
        bConnect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bConnectDoConnect(evt);
            }
        });

        GroupLayout chatServerPanelLayout = new GroupLayout(chatServerPanel);
        chatServerPanel.setLayout(chatServerPanelLayout);
        // Horizontal layout: after a 59-pixel gap, a column of right-aligned labels sits beside a
        // column of fields, with the uid field, ":" and the simulation key field side by side. The
        // separator and the right-aligned Disconnect/Connect pair are placed below.
        chatServerPanelLayout.setHorizontalGroup(chatServerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(chatServerPanelLayout.createSequentialGroup()
                .addGroup(chatServerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(chatServerPanelLayout.createSequentialGroup()
                        .addGap(59, 59, 59)
                        .addGroup(chatServerPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel3)
                            .addComponent(jLabel2)
                            .addComponent(jLabel4)
                            .addComponent(jLabel5))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(chatServerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(etAgentKey)
                            .addComponent(etServer)
                            .addGroup(chatServerPanelLayout.createSequentialGroup()
                                .addGroup(chatServerPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                    .addComponent(etPortNumber, GroupLayout.Alignment.LEADING)
                                    .addComponent(etUID, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel6)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(etSimulationKey, GroupLayout.PREFERRED_SIZE, 165, GroupLayout.PREFERRED_SIZE))))
                    .addComponent(jSeparator1, GroupLayout.DEFAULT_SIZE, 366, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, chatServerPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(bDisconnect, GroupLayout.PREFERRED_SIZE, 101, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(bConnect, GroupLayout.PREFERRED_SIZE, 103, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Vertical layout: each label shares a baseline with its field. A stretchable gap pushes
        // the separator and buttons down, with a fixed 50-pixel gap at the bottom.
        chatServerPanelLayout.setVerticalGroup(chatServerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(chatServerPanelLayout.createSequentialGroup()
                .addGroup(chatServerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(etServer, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(chatServerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(etPortNumber, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(chatServerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(jLabel6)
                    .addComponent(etSimulationKey, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(etUID, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(chatServerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(etAgentKey, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 11, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(chatServerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(bConnect, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(bDisconnect, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(50, 50, 50))
        );

        teamMemberPanel.setBorder(BorderFactory.createTitledBorder("Team Members"));

        members.setBackground(new Color(255, 255, 255));

        // This GroupLayout is temporary, because erInit replaces it with a vertical BoxLayout.
        GroupLayout membersLayout = new GroupLayout(members);
        members.setLayout(membersLayout);
        membersLayout.setHorizontalGroup(membersLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 833, Short.MAX_VALUE)
        );
        membersLayout.setVerticalGroup(membersLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 291, Short.MAX_VALUE)
        );

        // The member panel scrolls within the Team Members frame when there are more rows than
        // fit.
        memberScrollPane.setViewportView(members);

        GroupLayout teamMemberPanelLayout = new GroupLayout(teamMemberPanel);
        teamMemberPanel.setLayout(teamMemberPanelLayout);
        teamMemberPanelLayout.setHorizontalGroup(teamMemberPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(teamMemberPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(memberScrollPane, GroupLayout.DEFAULT_SIZE, 356, Short.MAX_VALUE)
                .addContainerGap())
        );
        teamMemberPanelLayout.setVerticalGroup(teamMemberPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(teamMemberPanelLayout.createSequentialGroup()
                .addComponent(memberScrollPane, GroupLayout.DEFAULT_SIZE, 134, Short.MAX_VALUE)
                .addContainerGap())
        );

        GroupLayout loginPanelLayout = new GroupLayout(loginPanel);
        loginPanel.setLayout(loginPanelLayout);
        loginPanelLayout.setHorizontalGroup(loginPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, loginPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(loginPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(teamMemberPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(chatServerPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        loginPanelLayout.setVerticalGroup(loginPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(loginPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(chatServerPanel, GroupLayout.PREFERRED_SIZE, 179, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(teamMemberPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(129, Short.MAX_VALUE))
        );

        // Added first, so it becomes tab index 0.
        tabs.addTab("Connection", loginPanel);

        chatLog.setBackground(new Color(255, 255, 255));

        // This layout belongs to the placeholder chatLog panel, which erInit swaps for a
        // ChatPanel, so it does not affect the chat panel that is shown.
        GroupLayout chatLogLayout = new GroupLayout(chatLog);
        chatLog.setLayout(chatLogLayout);
        chatLogLayout.setHorizontalGroup(chatLogLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 852, Short.MAX_VALUE)
        );
        chatLogLayout.setVerticalGroup(chatLogLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 353, Short.MAX_VALUE)
        );

        chatScrollPane.setViewportView(chatLog);

        jPanel1.setBorder(BorderFactory.createLineBorder(new Color(255, 153, 51)));

        bSend.setText("Send");

        bClear.setText("Clear");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap(260, Short.MAX_VALUE)
                .addComponent(bClear)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(bSend)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(bSend)
                    .addComponent(bClear, GroupLayout.DEFAULT_SIZE, 23, Short.MAX_VALUE))
                .addContainerGap())
        );

        // Columns and rows are only size hints, since the chat view layout fixes the scroller's
        // height at 83 pixels.
        etMessage.setColumns(20);
        etMessage.setRows(5);
        etMessage.setText("test 1");
        etMessageScroller.setViewportView(etMessage);

        GroupLayout chatControlsLayout = new GroupLayout(chatControls);
        chatControls.setLayout(chatControlsLayout);
        chatControlsLayout.setHorizontalGroup(chatControlsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, chatControlsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(chatControlsLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(chatScrollPane, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 392, Short.MAX_VALUE)
                    .addComponent(jPanel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(etMessageScroller, GroupLayout.DEFAULT_SIZE, 392, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The chat log takes all extra vertical space, while the message box and the button bar
        // keep fixed heights below it.
        chatControlsLayout.setVerticalGroup(chatControlsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, chatControlsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(chatScrollPane, GroupLayout.DEFAULT_SIZE, 336, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(etMessageScroller, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Added second, so it becomes tab index 1, the index commandCompleted selects after
        // attaching.
        tabs.addTab("Chat", chatControls);

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(stStatusMessage, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 417, Short.MAX_VALUE)
                    .addComponent(tabs, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 417, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The status label sits above the tabs, and the tabs absorb any extra height.
        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(stStatusMessage)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tabs, GroupLayout.DEFAULT_SIZE, 528, Short.MAX_VALUE)
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // pack sizes the frame to the preferred sizes that result from the layouts above.
        pack();
    }

    private void bConnectDoConnect(ActionEvent evt) {
        // The form values travel through a raw Hashtable and are read back with casts to String.
        // All values are the fields' text, so none is null.
        Hashtable params = new Hashtable();
        params.put("simulation_key", etSimulationKey.getText());
        params.put("uid", etUID.getText());
        params.put("agent_key", etAgentKey.getText());
        params.put("server", etServer.getText());
        params.put("port", etPortNumber.getText());
        
         try {
            //dispose of any existing communication socket we're waiting on
            // we need to close it to break out of any current blocking socket calls
            
            if (socket != null){
                try{
                    socket.Close();
                }
                catch(Exception e){}
            }
            //create the socket we'll use to communicate with the chat server
            socket = new MuseClientSocket((String)params.get("server"), Integer.parseInt((String)params.get("port")));
            // The listener is registered before Attach is sent, so server messages that arrive
            // after the attach reach onChatter.
            socket.addSocketListener(this);
            SetStatusMessage("Attaching to chat server", true);
            // The identifiers are stored only after the socket is created, so a failed connect
            // leaves the previous values in place.
            uid = (String)params.get("uid");
            simulation_key = (String)params.get("simulation_key");
            agent_key = (String)params.get("agent_key");
            // Attach is sent with this frame as its listener. The login form stays enabled until
            // the successful reply arrives in commandCompleted.
            socket.SendCommand(new Attach(uid, simulation_key, agent_key), this);
            
        } catch (Exception e) {
            System.out.println("Error initializing communication socket: " + e.getMessage());
            // Any failure here, including a bad port or an unreachable server, is shown in the
            // status line and the login form stays usable.
            SetStatusMessage("Error initializing communication socket: " + e.getMessage(), false);
        }
    }

    /**
     * Handles the Disconnect click: it tells the server when it can, then always resets the UI to
     * the login state.
     */
    private void bDisconnectDoDisconnect(ActionEvent evt) {
        //disconnect from the chat server, if possible
         if ((socket != null) && (this.IsAttached())){
             // Detach is sent only if a socket exists and the client is attached, and the socket
             // is then closed. Its reply can later change the status text again through
             // commandCompleted.
             socket.SendCommand(new Detach(uid, simulation_key, agent_key), this);                
             try{
                 socket.Close();
             }
             catch(Exception e){}
        }
        //close down UI elements regardless of the result of the socket command (useful when chat server has failed)
        EnableDisableChat(false);
        EnableDisableLogin(true);
        attached = false;
        // This client's own row, found by agent_key, is marked "n" locally. If no row matches,
        // nothing changes.
        AgentInfoUI ai = AgentInfoFromKey(agent_key);
        if (ai != null){
            ai.UpdateStatus("n");
        }
        SetStatusMessage("You have disconnected from the chat server", false);
    }

    /**
     * All five select-all helpers have the same body and are wired to their fields in
     * initComponents. erInit adds a second select-all listener through SelectAll.
     */
    private void etSimulationKeySelectAll(FocusEvent evt) {
        JTextField jTemp = (JTextField) evt.getSource();
        jTemp.selectAll();
    }

    private void etUIDSelectAll(FocusEvent evt) {
        JTextField jTemp = (JTextField) evt.getSource();
        jTemp.selectAll();
    }

    private void etPortNumberSelectAll(FocusEvent evt) {
        JTextField jTemp = (JTextField) evt.getSource();
        jTemp.selectAll();
    }

    private void etServerSelectAll(FocusEvent evt) {
        JTextField jTemp = (JTextField) evt.getSource();
        jTemp.selectAll();
    }

    private void etAgentKeySelectAll(FocusEvent evt) {
        JTextField jTemp = (JTextField) evt.getSource();
        jTemp.selectAll();
    }

   public static void main(String args[]) throws Exception {
    // The look and feel is set before any component is created, so the whole frame uses the system
    // look. If this fails, the exception leaves main and the window is never shown.
    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    // The frame is built and shown on the event dispatch thread, where all Swing component work
    // belongs.
    EventQueue.invokeLater(new Runnable() {
        public void run() {
            new Palaver().setVisible(true);
        }
    });
  }
}
