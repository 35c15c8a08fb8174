/*
 * Tests what a logged-in launcher does, with all tests sharing one launcher and session built in
 * `start`. Each test sends menu commands to the launcher or to the windows it opens. It reads
 * results from text areas, from `openWindows` (whose last element is the newest window) and from
 * the transcript. Globals stored and transactions committed stay in the shared session, so tests
 * use distinct global names. Tests that leave a transaction open end with an abort.
 */
package com.obbenix.tools;

import static com.obbenix.tools.ToolsTestSupport.*;
import static org.junit.Assert.*;

import com.obbenix.gbj.GbjParameters;
import com.obbenix.gbj.GbjSession;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs of a logged-in launcher: workspace, inspector, files, session menu, settings, windows. */
public class GbjLauncherTest {
    static GbjLauncher launcher;

    @BeforeClass
    public static void start() throws Exception {
        launcher = loggedInLauncher();
        // Starts every test in automatic transaction mode; `sessionMenuManualAndAuto` also
        // switches back to Auto when it finishes.
        command(launcher, "Auto");
    }

    @AfterClass
    public static void stop() throws Exception {
        // Logs the session out before the frame is disposed, then resets the look and feel, which
        // the settings test changed.
        onEdt(() -> { launcher.logout(); launcher.dispose(); });
        UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
    }

    static GbjWorkSpace workspace() throws Exception {
        command(launcher, "Workspace");
        // Relies on the Workspace command adding its new window at the end of `openWindows`.
        return (GbjWorkSpace)launcher.openWindows.lastElement();
    }

    /** The text a Print-It of the expression inserts, in a new workspace. */
    static String printIt(String expression) throws Exception {
        GbjWorkSpace ws = workspace();
        evaluate(ws, ws.workspace, expression, "Print-It");
        // `evaluate` appends the expression to the empty workspace and selects it, and Print-It
        // inserts the result after it. Everything past the expression, trimmed, is the result: for
        // "3 + 4" it is "7".
        String result = ws.workspace.getText().substring(expression.length()).trim();
        // Closing the helper workspace keeps windows from piling up across tests.
        ws.closeWindow();
        return result;
    }

    @Test
    public void workspaceDoItPrintItInspectIt() throws Exception {
        assertEquals("7", printIt("3 + 4"));
        GbjWorkSpace ws = workspace();
        // Do-It stores 42 in a global. The fresh workspace opened by `printIt` reads it back
        // through the same session.
        evaluate(ws, ws.workspace, "UserGlobals at: #Answer put: 6 * 7", "Do-It");
        assertEquals("42", printIt("Answer"));
        evaluate(ws, ws.workspace, "#(1 $a 'b')", "Inspect-It");
        // The inspector's title is "GBJ Inspector:" followed by the inspected object's class name.
        assertEquals("GBJ Inspector:Array", window(GbjInspector.class).getTitle());
    }

    @Test
    public void compileErrorIsMarkedInTheText() throws Exception {
        GbjWorkSpace ws = workspace();
        evaluate(ws, ws.workspace, "3 + ", "Print-It");
        // The incomplete expression is a compile error. The error text ending in "->" is inserted
        // and left selected.
        assertTrue(ws.workspace.getSelectedText().endsWith("->"));
    }

    @Test
    public void runtimeErrorOpensTheDebugDialog() throws Exception {
        GbjWorkSpace ws = workspace();
        // The text is set by hand here because the Do-It must go through `commandLater`. The debug
        // dialog is modal, and opening it inside `invokeAndWait` would block the test thread.
        onEdt(() -> { ws.workspace.setText("nil foo"); ws.workspace.selectAll(); ws.selectedComponent = ws.workspace; });
        commandLater(ws, "Do-It");
        GbxDebugDialog dialog = window(GbxDebugDialog.class);
        assertTrue(dialog.debugMessage.getText().contains("foo"));
        click(dialog, "Terminate");
    }

    @Test
    public void runtimeErrorInAPanelOpensTheDebugDialog() throws Exception {
        GbjInspectorPanel panel = new GbjInspectorPanel(launcher.session, launcher);
        javax.swing.JFrame frame = new javax.swing.JFrame();
        onEdt(() -> { frame.add(panel); frame.pack(); frame.setVisible(true);
            panel.workspace.setText("nil bar"); panel.workspace.selectAll(); panel.selectedComponent = panel.workspace; });
        later(() -> panel.doIt());
        GbxDebugDialog dialog = window(GbxDebugDialog.class);
        // The panel has no tool window of its own, so the dialog's source tool is the launcher
        // passed to the panel's constructor.
        assertSame(launcher, dialog.sourceTool);
        click(dialog, "Continue");
        onEdt(() -> frame.dispose());
    }

    @Test
    public void inspectorFieldsStoreAndInspectField() throws Exception {
        GbjWorkSpace ws = workspace();
        evaluate(ws, ws.workspace, "Array with: 1 with: 'two' with: 3", "Inspect-It");
        GbjInspector inspector = (GbjInspector)launcher.openWindows.lastElement();
        JList fields = inspector.fields;
        // The list holds "self" followed by the array's three elements, so index 2 is the second
        // element and index 3 the third.
        assertEquals("self", fields.getModel().getElementAt(0));
        assertEquals(4, fields.getModel().getSize());
        onEdt(() -> fields.setSelectedIndex(2));
        assertEquals("'two'", inspector.workspace.getText());
        onEdt(() -> { fields.setSelectedIndex(3); inspector.workspace.setText("99"); inspector.selectedComponent = inspector.workspace; });
        // Compile evaluates "99" and stores it into the selected third slot. The change is
        // confirmed through the server-side print string of the inspected object.
        command(inspector, "Compile");
        assertTrue(inspector.serverSupport().printStringFor_(inspector.object).contains("99"));
        onEdt(() -> fields.setSelectedIndex(2));
        command(inspector, "Inspect");
        assertEquals("GBJ Inspector:String", ((GbxTool)launcher.openWindows.lastElement()).getTitle());

        // A panel that inspects nothing answers More with a message box instead of fetching.
        GbjInspectorPanel panel = new GbjInspectorPanel(launcher.session, launcher);   // nothing inspected yet
        later(() -> panel.actionPerformed(new java.awt.event.ActionEvent(panel, 0, "More")));
        assertEquals("No more elements to get.", closeMessage());
    }

    @Test
    public void inspectorOpensEmptyWhenItsSessionCannotFetchTheObject() throws Exception {
        GbjParameters p = new GbjParameters();
        p.serverName = STONE;
        p.userName = USER;
        p.password = PASSWORD;
        GbjSession other = new GbjSession(p);
        other.connect();
        // Registers the tools support mapping on the second session so an inspector on it can use
        // server support.
        other.mapGsToJavaClass("GbjToolsInterface", new GbxToolsSupportImpl());   // as the launcher does
        com.obbenix.gbj.GbjObject array = other.doit("Array new: 2");
        // While the other session is open, an inspector on its object builds normally and is
        // closed.
        onEdt(() -> new GbjInspector(array, "Array", other, launcher).closeWindow());
        other.close();
        // Once the session is closed, fetching fails and a modal message box appears, so
        // construction is started with `later`. After the box is closed, the empty-task `onEdt`
        // lets the constructor finish. It registers an inspector whose title has no class name.
        later(() -> new GbjInspector(array, null, other, launcher));
        assertEquals("Session not logged in", closeMessage());
        onEdt(() -> { });
        GbxTool empty = (GbxTool)launcher.openWindows.lastElement();
        assertEquals("GBJ Inspector:", empty.getTitle());
        onEdt(() -> empty.closeWindow());
    }

    static void choose(File f, boolean save) throws Exception {
        javax.swing.JDialog d = window(javax.swing.JDialog.class);
        JFileChooser chooser = find(d, JFileChooser.class, null);
        // Selects the file and approves it, as the user would in an Open or Save dialog.
        onEdt(() -> { chooser.setSelectedFile(f); chooser.approveSelection(); });
    }

    @Test
    public void fileInAndFileItIn() throws Exception {
        File f = File.createTempFile("filein", ".gs");
        Files.writeString(f.toPath(), "UserGlobals at: #FiledIn put: 5!\n");
        GbjWorkSpace ws = workspace();
        commandLater(ws, "File In");
        choose(f, false);
        // Filing in continues after the dialog closes, so the test waits a fixed half second
        // before reading the global.
        Thread.sleep(500);
        assertEquals("5", printIt("FiledIn"));
        evaluate(ws, ws.workspace, "UserGlobals at: #FiledItIn put: 8", "File-It In");
        assertEquals("8", printIt("FiledItIn"));
        String transcript = launcher.transcript().getText();
        commandLater(ws, "File In");
        JFileChooser chooser = find(window(javax.swing.JDialog.class), JFileChooser.class, null);
        // Cancelling the chooser must file nothing in, which is checked by the transcript staying
        // unchanged.
        onEdt(() -> chooser.cancelSelection());
        onEdt(() -> { });
        assertEquals(transcript, launcher.transcript().getText());   // nothing filed in
    }

    @Test
    public void openAndSaveTextFiles() throws Exception {
        File f = File.createTempFile("text", ".txt"), g = File.createTempFile("saved", ".txt");
        Files.writeString(f.toPath(), "3 + 4\n");
        GbjWorkSpace ws = workspace();
        // Open loads the file into the tool's selected text area, so the workspace area is
        // selected first.
        onEdt(() -> ws.selectedComponent = ws.workspace);
        commandLater(ws, "Open");
        choose(f, false);
        Thread.sleep(500);
        assertEquals("3 + 4\n", ws.workspace.getText());
        commandLater(ws, "Save As");
        choose(g, true);
        Thread.sleep(500);
        assertEquals("3 + 4\n", Files.readString(g.toPath()));
    }

    @Test
    public void sessionMenuCommitAbortBegin() throws Exception {
        GbjWorkSpace ws = workspace();
        evaluate(ws, ws.workspace, "UserGlobals at: #Kept put: 1", "Do-It");
        command(launcher, "Commit");
        evaluate(ws, ws.workspace, "UserGlobals at: #Dropped put: 2", "Do-It");
        command(launcher, "Abort");
        // Kept was committed and survives Abort. Dropped was stored after the commit, so Abort
        // discards it and `ifAbsent: [0]` answers 0.
        assertEquals("1", printIt("UserGlobals at: #Kept ifAbsent: [0]"));
        assertEquals("0", printIt("UserGlobals at: #Dropped ifAbsent: [0]"));
        command(launcher, "Begin");
        String transcript = launcher.transcript().getText();
        assertTrue(transcript.contains("Committed") && transcript.contains("Aborted") && transcript.contains("Begin transaction"));
    }

    @Test
    public void sessionMenuManualAndAuto() throws Exception {
        command(launcher, "Auto");
        // The transaction mode is a symbol, so its print string starts with #.
        assertEquals("#autoBegin", printIt("System transactionMode"));
        command(launcher, "Manual");
        assertEquals("#manualBegin", printIt("System transactionMode"));
        command(launcher, "Auto");
    }

    @Test
    public void failedCommitShowsTheReport() throws Exception {
        GbjWorkSpace ws = workspace();
        // Aborting first gives a fresh view. The second session then commits a conflicting write
        // to the same global, so the launcher's commit fails and shows a report naming
        // UserGlobals.
        command(launcher, "Abort");
        evaluate(ws, ws.workspace, "UserGlobals at: #Contested put: 1", "Do-It");
        GbjParameters p = new GbjParameters();
        p.serverName = STONE; p.userName = USER; p.password = PASSWORD;
        GbjSession other = new GbjSession(p);
        other.connect();
        other.doit("UserGlobals at: #Contested put: 2");
        assertTrue(other.commitTransaction());
        other.close();
        commandLater(launcher, "Commit");
        GbxReportDialog report = window(GbxReportDialog.class);
        assertTrue(report.report.getText().contains("UserGlobals"));
        click(report, "OK JButton");
        // Discards the failed transaction so later tests start without its write.
        command(launcher, "Abort");
    }

    @Test
    public void settingsFontTabsWrapAndLookAndFeel() throws Exception {
        GbjWorkSpace ws = workspace();
        commandLater(launcher, "Settings");
        GbxSettingsDialog d = window(GbxSettingsDialog.class);
        onEdt(() -> {
            find(d, JTextField.class, "Font size").setText("17");
            find(d, JTextField.class, "Tab size").setText("5");
            find(d, JCheckBox.class, "Word wrap").setSelected(true);
            find(d, JComboBox.class, "Look and feel").setSelectedItem("Kunststoff");
        });
        click(d, "OK JButton");
        // Gives the look-and-feel change time to apply before it is checked.
        Thread.sleep(300);
        assertEquals("Kunststoff", UIManager.getLookAndFeel().getName());
        // Both the launcher's own text area and a workspace opened earlier must pick up the new
        // font, tab size and wrapping.
        for (JTextArea area : new JTextArea[] {launcher.workspace, ws.workspace}) {
            assertEquals(17, area.getFont().getSize());
            assertEquals(5, area.getTabSize());
            assertTrue(area.getLineWrap());
        }
        commandLater(launcher, "Settings");
        JComboBox<?> looks = find(window(GbxSettingsDialog.class), JComboBox.class, "Look and feel");
        int listed = 0;
        // When the settings dialog reopens, the chosen look and feel must appear in the list
        // exactly once, not added again.
        for (int i = 0; i < looks.getItemCount(); i++) if ("Kunststoff".equals(looks.getItemAt(i))) listed++;
        assertEquals(1, listed);
        click(window(GbxSettingsDialog.class), "Cancel JButton");
    }

    @Test
    public void windowsMenuShowHideAndItems() throws Exception {
        GbjWorkSpace one = workspace(), two = workspace();
        command(launcher, "Hide All");
        assertFalse(one.isVisible() || two.isVisible());
        command(launcher, "Show All");
        assertTrue(one.isVisible() && two.isVisible());
        command(launcher, "Hide All");
        GbxWindowMenuItem item = null;
        // Finds the Windows menu item whose window ID matches the first workspace.
        for (int i = 0; i < launcher.windowsMenu.getItemCount(); i++)
            if (launcher.windowsMenu.getItem(i) instanceof GbxWindowMenuItem
                && ((GbxWindowMenuItem)launcher.windowsMenu.getItem(i)).getWindowID() == one.getWindowID())
                item = (GbxWindowMenuItem)launcher.windowsMenu.getItem(i);
        GbxWindowMenuItem chosen = item;
        onEdt(() -> chosen.doClick());
        // Choosing that item shows only its own window; the other stays hidden.
        assertTrue(one.isVisible() && !two.isVisible());
        onEdt(() -> two.closeWindow());
        // After the second workspace is closed, no menu item may still carry its "GBJ
        // Workspace.<id>" text. Null items, such as separators, compare as an empty string.
        for (int i = 0; i < launcher.windowsMenu.getItemCount(); i++)
            assertNotEquals("GBJ Workspace." + two.getWindowID(), launcher.windowsMenu.getItem(i) == null ? "" : launcher.windowsMenu.getItem(i).getText());
    }

    @Test
    public void helpAbout() throws Exception {
        command(launcher, "About");
        assertTrue(launcher.transcript().getText().contains("GBJ version"));
    }
}
