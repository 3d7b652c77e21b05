/*
 * Tests the Palaver chat client end to end against a ChatServer running on a free loopback port.
 * Each test opens Palaver frames, sets and clicks their private fields through reflection, and
 * polls with WaitFor for the changes that the server's replies cause. Most Swing reads and writes
 * go through OnEdt, which runs them on the event thread. Frames made with Open are recorded in
 * windows and disposed after each test. The last two tests call ChatHistoryEditorPane and
 * ChatEntry directly, without a server.
 */
package edu.cmu.palaver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.text.JTextComponent;

import muse.server.ChatServer;

import oracle.xml.parser.v2.DOMParser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The jobs of Palaver, driven through its own form against the chat server stand-in on a free
 * loopback port. PalaverUITest reuses the helpers for the applet.
 */
public class PalaverTest
{
    /**
     * Row backgrounds the member list is expected to use: GREEN for an attached agent, GREY for
     * one that is not.
     */
    static final Color GREEN = new Color(100,255,100);
    static final Color GREY = new Color(230,230,230);

    ChatServer server;
    /**
     * Every frame made by Open is added here so CloseWindows can dispose it even when a test
     * fails.
     */
    List<Window> windows = new ArrayList<>();

    @BeforeEach
    void StartServer() throws Exception {
        // Port 0 lets the system pick a free port, which Port() reads back. The groups file gives
        // the "5:invaluable" group with three agents.
        server = new ChatServer(0, "stubs/groups.txt");
        // A daemon thread blocked in accept() does not keep the JVM alive once the tests end.
        server.setDaemon(true);
        server.start();
    }

    @AfterEach
    void CloseWindows() throws Exception {
        OnEdt(() -> { windows.forEach(Window::dispose); return null; });
    }

    /**
     * Reads a field with getDeclaredField, so it must be declared in the object's own class, not a
     * superclass. A missing field becomes a RuntimeException. The cast is unchecked, so a wrong
     * type fails only where the caller uses the value.
     */
    @SuppressWarnings("unchecked")
    static <T> T Get(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * invokeAndWait blocks until the callable has run on the event thread. task.get() returns its
     * value or rethrows its failure wrapped in an ExecutionException, so a failed assertion inside
     * still fails the test. invokeAndWait cannot be called from the event thread, so helpers used
     * inside callables do not call OnEdt.
     */
    static <T> T OnEdt(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<>(c);
        EventQueue.invokeAndWait(task);
        return task.get();
    }

    /**
     * Runs the condition on the event thread every 20 ms and fails once 15 seconds have passed
     * with the condition still false.
     */
    static void WaitFor(String what, Callable<Boolean> c) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!OnEdt(c)) {
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    static void Fill(Object o, String field, String text) throws Exception {
        OnEdt(() -> { ((JTextComponent) Get(o, field)).setText(text); return null; });
    }

    /**
     * doClick runs the button's listeners at once on the event thread, so the click's direct
     * effects are done when this returns.
     */
    static void Click(Object o, String button) throws Exception {
        OnEdt(() -> { ((AbstractButton) Get(o, button)).doClick(); return null; });
    }

    static String Status(Object o) {
        return ((JLabel) Get(o, "stStatusMessage")).getText();
    }

    static boolean Enabled(Object o, String field) {
        return ((JComponent) Get(o, field)).isEnabled();
    }

    // The rows of the Team Members list.
    static List<AgentInfoUI> Rows(Object o) {
        List<AgentInfoUI> rows = new ArrayList<>();
        for (Component c : ((JPanel) Get(o, "members")).getComponents()) {
            rows.add((AgentInfoUI) c);
        }
        return rows;
    }

    /**
     * Joins name, role and status with single spaces, for example "Ann Handmaid Online".
     */
    static String RowText(AgentInfoUI row) {
        return ((JLabel) Get(row, "stName")).getText() + " " + ((JLabel) Get(row, "stRole")).getText() + " " + ((JLabel) Get(row, "stStatus")).getText();
    }

    // The lines of the chat log, as shown.
    static List<String> Log(Object o) throws Exception {
        ChatHistoryEditorPane pane = ((ChatPanel) Get(o, "chatLog")).myHistoryPane;
        // Trims the whole text and splits on newlines together with the blanks around them. For
        // example, "Chat Log\n  Ann hi\n" becomes ["Chat Log", "Ann hi"], and removing the heading
        // leaves ["Ann hi"]. A log holding only the heading gives an empty list.
        List<String> lines = new ArrayList<>(Arrays.asList(pane.getDocument().getText(0, pane.getDocument().getLength()).trim().split("\\s*\n\\s*")));
        lines.remove("Chat Log");
        return lines;
    }

    /**
     * Sets every login field and clicks Connect without waiting. The port goes in as text, so a
     * non-number such as "x" can be tried.
     */
    static void Login(Object o, String port, String agent_key) throws Exception {
        Fill(o, "etServer", "localhost");
        Fill(o, "etPortNumber", port);
        Fill(o, "etUID", "5");
        Fill(o, "etSimulationKey", "invaluable");
        Fill(o, "etAgentKey", agent_key);
        Click(o, "bConnect");
    }

    // Waits for the attach, the member list and the history request that follows it.
    static void WaitAttached(Object o) throws Exception {
        // Three rows is the size of the group in the data file. Waiting for them as well as the
        // status ensures the describe reply has arrived.
        WaitFor("attach", () -> Status(o).equals("You are now attached to the chat server") && Rows(o).size() == 3);
    }

    Palaver Open() throws Exception {
        Palaver p = OnEdt(() -> { Palaver f = new Palaver(); f.setVisible(true); return f; });
        windows.add(p);
        return p;
    }

    Palaver Attach(String agent_key) throws Exception {
        Palaver p = Open();
        Login(p, String.valueOf(server.Port()), agent_key);
        WaitAttached(p);
        return p;
    }

    /**
     * Does not wait. The line appears later, when the server pushes it to every attached member,
     * the sender included.
     */
    void Say(Palaver p, String message) throws Exception {
        Fill(p, "etMessage", message);
        Click(p, "bSend");
    }

    @Test
    void startOpensOnConnectionTabWithChatOff() throws Exception {
        Palaver p = Open();
        OnEdt(() -> {
            assertEquals(0, ((JTabbedPane) Get(p, "tabs")).getSelectedIndex());
            assertEquals("Waiting to connect to the chat server", Status(p));
            assertFalse(Enabled(p, "etMessage") || Enabled(p, "bSend") || Enabled(p, "bClear") || Enabled(p, "bDisconnect"));
            assertTrue(Enabled(p, "bConnect"));
            return null;
        });
    }

    @Test
    void connectAttachesAndShowsChatTab() throws Exception {
        // Tab 1 is the chat tab, and the login fields lock while attached.
        Palaver p = Attach("handmaid");
        OnEdt(() -> {
            assertEquals(1, ((JTabbedPane) Get(p, "tabs")).getSelectedIndex());
            assertFalse(Enabled(p, "bConnect") || Enabled(p, "etServer") || Enabled(p, "etAgentKey"));
            assertTrue(Enabled(p, "etMessage") && Enabled(p, "bSend") && Enabled(p, "bClear") && Enabled(p, "bDisconnect"));
            return null;
        });
    }

    @Test
    void connectWithUnknownKeysShowsServerErrorAndFormStaysUsable() throws Exception {
        Palaver p = Open();
        // The socket error is checked right away, without WaitFor, because it is set inside the
        // Connect click.
        Login(p, "x", "handmaid");
        assertTrue(Status(p).startsWith("Error initializing communication socket"), Status(p));
        // A known group with an unknown agent key gives the user error.
        Login(p, String.valueOf(server.Port()), "nobody");
        WaitFor("user error", () -> Status(p).equals("Unknown user key: nobody"));
        // The agent key is still "nobody" here. The server checks the group first, so
        // groups.get("5:nowhere") is null and the group error is shown instead.
        Fill(p, "etSimulationKey", "nowhere");
        Click(p, "bConnect");
        WaitFor("group error", () -> Status(p).equals("Unknown group key: 5 : nowhere"));
        OnEdt(() -> {
            assertTrue(Enabled(p, "bConnect") && Enabled(p, "etAgentKey"));
            assertFalse(Enabled(p, "bSend"));
            return null;
        });
        // Login refills every field, so the corrected keys attach normally.
        Login(p, String.valueOf(server.Port()), "handmaid");
        WaitAttached(p);
    }

    @Test
    void membersListEachAgentWithOnlineRowsGreen() throws Exception {
        Palaver p = Attach("handmaid");
        OnEdt(() -> {
            List<AgentInfoUI> rows = Rows(p);
            // Rows follow the order of the data file. Only Ann is attached, so hers alone is
            // Online and green.
            assertEquals("Ann Handmaid Online", RowText(rows.get(0)));
            assertEquals("Ben Gardener N/A", RowText(rows.get(1)));
            assertEquals("Cleo Cook N/A", RowText(rows.get(2)));
            assertEquals(GREEN, rows.get(0).getBackground());
            assertEquals(GREY, rows.get(1).getBackground());
            return null;
        });
    }

    @Test
    void historyShowsEarlierLinesOldestFirstWithSpeakerBoldOnColour() throws Exception {
        Palaver ann = Attach("handmaid");
        Say(ann, "first");
        Say(ann, "second");
        WaitFor("lines", () -> Log(ann).size() == 2);
        // Ben attaches after the two lines are stored, so they can only reach him through the
        // history request sent after the attach.
        Palaver ben = Attach("gardener");
        WaitFor("history", () -> Log(ben).equals(List.of("Ann first", "Ann second")));
        String html = OnEdt(() -> ((ChatPanel) Get(ben, "chatLog")).myHistoryPane.getText());
        // Checks the HTML itself: the history line has the light blue background and the speaker's
        // name in bold.
        assertTrue(html.matches("(?s).*bgcolor=\"#E4F4FF\">\\s*<font[^>]*>\\s*<b>Ann</b> first.*"), html);
    }

    @Test
    void sendShowsLineToEveryMemberAndClearsBox() throws Exception {
        Palaver ann = Attach("handmaid");
        Palaver ben = Attach("gardener");
        Say(ann, "hello");
        WaitFor("hello", () -> Log(ann).equals(List.of("Ann hello")) && Log(ben).equals(List.of("Ann hello")));
        // The message box is emptied once the line is sent.
        assertEquals("", OnEdt(() -> ((JTextComponent) Get(ann, "etMessage")).getText()));
        // Enter in the message box sends too; an empty box sends nothing.
        Fill(ben, "etMessage", "hi");
        OnEdt(() -> {
            JComponent box = Get(ben, "etMessage");
            // A typed newline in the box sends "hi" as Ben, just as the Send button would.
            box.dispatchEvent(new KeyEvent(box, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, '\n'));
            return null;
        });
        // An empty box sends nothing, so Ben's log reaches three lines only with "Ann bye".
        Say(ann, "");
        Say(ann, "bye");
        WaitFor("bye", () -> Log(ben).size() == 3);
        assertEquals(List.of("Ann hello", "Ben hi", "Ann bye"), OnEdt(() -> Log(ben)));
        assertEquals(List.of("Ann hello", "Ben hi", "Ann bye"), OnEdt(() -> Log(ann)));
    }

    @Test
    void presenceTurnsRowGreenOnAttachAndGreyOnDetach() throws Exception {
        Palaver ann = Attach("handmaid");
        Palaver ben = Attach("gardener");
        // Row 1 is Ben's. The attach notice is pushed only to the other members, so Ann's status
        // shows that Ben joined.
        WaitFor("join", () -> Status(ann).equals("Ben has joined the simulation") && Rows(ann).get(1).getBackground().equals(GREEN));
        Click(ben, "bDisconnect");
        WaitFor("leave", () -> Status(ann).equals("Ben has left the simulation") && Rows(ann).get(1).getBackground().equals(GREY));
        assertEquals("Ben Gardener N/A", OnEdt(() -> RowText(Rows(ann).get(1))));
    }

    @Test
    void clearEmptiesLogAndLaterLineShowsAlone() throws Exception {
        Palaver p = Attach("handmaid");
        Say(p, "before");
        WaitFor("before", () -> Log(p).equals(List.of("Ann before")));
        Click(p, "bClear");
        // Clearing is local, so the log is empty at once, without waiting.
        assertEquals(List.of(), OnEdt(() -> Log(p)));
        Say(p, "after");
        WaitFor("after", () -> Log(p).equals(List.of("Ann after")));
    }

    @Test
    void disconnectTurnsLoginOnAndConnectWorksAgain() throws Exception {
        Palaver p = Attach("handmaid");
        // The click and the checks run in one event thread task, so they see the state the click
        // set before any later server message is handled.
        OnEdt(() -> {
            ((AbstractButton) Get(p, "bDisconnect")).doClick();
            assertEquals("You have disconnected from the chat server", Status(p));
            assertTrue(Enabled(p, "bConnect") && Enabled(p, "etAgentKey"));
            assertFalse(Enabled(p, "bSend") || Enabled(p, "etMessage") || Enabled(p, "bDisconnect"));
            assertEquals("Ann Handmaid N/A", RowText(Rows(p).get(0)));
            return null;
        });
        // The fields still hold the earlier login, so Connect alone attaches again.
        Click(p, "bConnect");
        WaitFor("attach again", () -> Status(p).equals("You are now attached to the chat server") && Rows(p).size() == 3 && RowText(Rows(p).get(0)).endsWith("Online"));
    }

    @Test
    void addLineFormatsMarkupAndShowsHtmlAsText() throws Exception {
        // A ChatHistoryEditorPane is a Swing component, so it is built and filled on the event
        // thread.
        String html = OnEdt(() -> {
            ChatHistoryEditorPane pane = new ChatHistoryEditorPane();
            // Braces should give underlined bold, brackets italics, and HTML characters escaped
            // text.
            pane.addLine("ann: {bold} [italic] <b>tag</b> & more");
            // A line that starts with "#" is shown bold in its own colour.
            pane.addLine("#note to all");
            return pane.getText();
        });
        assertTrue(html.contains("<u><b>bold</b></u>"), html);
        assertTrue(html.contains("<i>italic</i>"), html);
        assertTrue(html.contains("&lt;b&gt;tag&lt;/b&gt; &amp; more"), html);
        assertTrue(html.matches("(?s).*color=\"#F03C00\">\\s*<b>#note to all</b>.*"), html);
    }

    @Test
    void chatEntryReadsChatElementAndRejectsOthers() throws Exception {
        DOMParser parser = new DOMParser();
        parser.parse(new StringReader("<chats><chat ts=\"2020-01-31 13:05:09.5\"><source>Ann</source><message>hi</message></chat><note/></chats>"));
        ChatEntry ce = new ChatEntry((org.w3c.dom.Element) parser.getDocument().getElementsByTagName("chat").item(0));
        assertEquals("Ann", ce.source);
        assertEquals("hi", ce.message);
        // The ".5" fraction in ts should parse as 500 milliseconds.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse("2020-01-31 13:05:09.500"), ce.timeStamp);
        // Markup in the source and a CDATA end in the message come back as they were.
        ce.source = "A<b>&";
        ce.message = "x]]>y";
        DOMParser again = new DOMParser();
        again.parse(new StringReader(ce.AsXML()));
        ChatEntry back = new ChatEntry(again.getDocument().getDocumentElement());
        assertEquals("A<b>&", back.source);
        assertEquals("x]]>y", back.message);
        // Any element other than chat should be rejected with an exception.
        assertThrows(Exception.class, () -> new ChatEntry((org.w3c.dom.Element) parser.getDocument().getElementsByTagName("note").item(0)));
    }
}
