package com.obbenix.tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the launcher on the stand-in and drives its windows and modal dialogs the
 * way a user does, from the test thread.
 */
class ToolsTestSupport {
    /**
     * The stone, user and password used for every login in these tests.
     */
    static final String STONE = "gs64stone", USER = "DataCurator", PASSWORD = "gbjdemo";

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Runs r on the event thread without waiting: for actions that open a modal dialog. */
    static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    /** Sends an action command to a tool, as its menu item would. */
    static void command(GbxTool tool, String aCommand) throws Exception {
        // Waits on the event thread, so this returns only after the command ends. Commands that
        // open a modal dialog need commandLater.
        onEdt(() -> tool.actionPerformed(new ActionEvent(tool, ActionEvent.ACTION_PERFORMED, aCommand)));
    }

    static void commandLater(GbxTool tool, String aCommand) {
        later(() -> tool.actionPerformed(new ActionEvent(tool, ActionEvent.ACTION_PERFORMED, aCommand)));
    }

    /** The showing window of that class, waiting up to 20 s for it. */
    static <T extends Window> T window(Class<T> c) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows())
                if (c.isInstance(w) && w.isShowing()) return c.cast(w);
            Thread.sleep(100);
        }
        throw new AssertionError("no window " + c.getSimpleName());
    }

    /** The component with that name or (for buttons) that text; a null name takes any. */
    static <T extends Component> T find(Container root, Class<T> c, String name) {
        for (Component each : root.getComponents()) {
            // The search is depth-first and the first match in component order wins. With a null
            // name, the first component of the class is returned.
            if (c.isInstance(each) && (name == null || name.equals(each.getName())
                    || (each instanceof AbstractButton && name.equals(((AbstractButton)each).getText()))))
                return c.cast(each);
            if (each instanceof Container) {
                T found = find((Container)each, c, name);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void click(Container root, String button) throws Exception {
        AbstractButton b = find(root, AbstractButton.class, button);
        onEdt(() -> b.doClick());
        onEdt(() -> { });   // the event that opened the dialog has gone on past it
    }

    /** Waits for a message box, answers its text and closes it. */
    static String closeMessage() throws Exception {
        // The first showing JDialog is taken as the message box, so no other dialog may be open
        // when this is called.
        Window w = window(javax.swing.JDialog.class);
        JOptionPane pane = find(w, JOptionPane.class, null);
        String text = String.valueOf(pane.getMessage());
        onEdt(() -> w.dispose());
        return text;
    }

    /** Builds a launcher that reads the given preferences file, on its own thread. */
    static Thread startLauncher(String prefs, GbjLauncher[] result) throws Exception {
        File f = File.createTempFile("gbjprefs", ".properties");
        Files.writeString(f.toPath(), prefs);
        // Must be set before the launcher is built. GbjLauncherStartTest clears it after each
        // test.
        System.setProperty("com.obbenix.tools.UsePrefFile", f.getPath());
        // Not built on the event thread, and not waited for, because construction can stop at a
        // modal dialog such as the auto-login dialog.
        Thread t = new Thread(() -> result[0] = new GbjLauncher());
        t.start();
        return t;
    }

    /** A launcher without preferences, logged in to the stand-in through the login dialog. */
    static GbjLauncher loggedInLauncher() throws Exception {
        System.setProperty("com.obbenix.tools.NoPrefFile", "true");
        GbjLauncher launcher = new GbjLauncher();
        // Cleared right after construction, so the property affects only this launcher.
        System.clearProperty("com.obbenix.tools.NoPrefFile");
        login(launcher, PASSWORD);
        return launcher;
    }

    static void login(GbjLauncher launcher, String password) throws Exception {
        // Sent later because the login dialog is modal and a waiting call would not return.
        commandLater(launcher, "Login");
        GbjLoginDialog dialog = window(GbjLoginDialog.class);
        onEdt(() -> {
            find(dialog, javax.swing.JTextField.class, "Stone").setText(STONE);
            find(dialog, javax.swing.JTextField.class, "User").setText(USER);
            find(dialog, javax.swing.JTextField.class, "Password").setText(password);
        });
        click(dialog, "Login JButton");
    }

    /** Selects text in a tool's text area and sends the command to the tool. */
    static void evaluate(GbxTool tool, JTextArea area, String text, String aCommand) throws Exception {
        onEdt(() -> {
            // The text is appended, not replaced, and only the new text is selected. For example,
            // on "ab", appending "3 + 4" selects 2 to 7.
            int start = area.getDocument().getLength();
            area.append(text);
            area.select(start, start + text.length());
            tool.selectedComponent = area;
        });
        command(tool, aCommand);
    }
}
