package edu.cmu.palaver;

import static edu.cmu.palaver.PalaverTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;

import javax.swing.JFrame;

import muse.server.ChatServer;

import org.junit.jupiter.api.Test;

import plugin.AppletHost;

/**
 * The applet, started through the plug-in stand-in, attaches and lists the group's members.
 */
public class PalaverUITest
{
    @Test
    void appletConnectsAndListsMembers() throws Exception {
        // Each test here starts its own server; the one in PalaverTest's setup is not used.
        ChatServer server = new ChatServer(0, "stubs/groups.txt");
        server.setDaemon(true);
        server.start();
        AppletHost.main(new String[0]);
        JFrame host = null;
        // The last displayable frame with that title wins; if none is found, the cast of the
        // content pane below throws NullPointerException.
        for (Frame f : Frame.getFrames()) {
            if (f.isDisplayable() && f.getTitle().equals("PalaverUI")) {
                host = (JFrame) f;
            }
        }
        JFrame frame = host;
        PalaverUI ui = (PalaverUI) frame.getContentPane().getComponent(0);
        // A bad port is shown in the status line; the applet stays and can attach.
        Login(ui, "x", "handmaid");
        assertTrue(Status(ui).startsWith("Error initializing communication socket"), Status(ui));
        Login(ui, String.valueOf(server.Port()), "handmaid");
        WaitAttached(ui);
        assertEquals("Ann Handmaid Online", OnEdt(() -> RowText(Rows(ui).get(0))));
        // Disposed rather than closed, since closing the frame's window ends the process.
        OnEdt(() -> { frame.dispose(); return null; });
    }
}
