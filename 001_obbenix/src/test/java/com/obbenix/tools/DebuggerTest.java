/*
 * Drives the launcher's workspace, debug dialog, debugger and breakpoint browser against a
 * DbgSample class, which is recompiled with twice: and run before each test. Print-Its are sent
 * with commandLater, so this thread keeps running while a halt or breakpoint holds a modal dialog
 * on the event thread. The test then finds windows by class, clicks buttons by name and waits on
 * text. All tests share one logged-in launcher and one workspace, opened once, and every window is
 * disposed after the class. Worked values: twice: 4 gives (4 + 1) * 2 = 10, and after the
 * recompile to n * 100 it gives 400.
 */
package com.obbenix.tools;

import static com.obbenix.tools.ToolsTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Debugging in the launcher on the stand-in: the debug dialog, the debugger and breakpoints,
 * on two methods defined here.
 */
public class DebuggerTest {
    /**
     * twice: sends + and then *, which makes them its steps 1 and 2; the breakpoint test puts the
     * caret on each through TWICE.indexOf.
     */
    static final String TWICE = "twice: n\n| t |\nt := n + 1.\n^ t * 2";
    static final String RUN = "run\nself halt.\n^ (self twice: 4) printString";
    static GbjLauncher launcher;
    static GbjWorkSpace ws;

    @BeforeClass
    public static void openWorkspace() throws Exception {
        launcher = loggedInLauncher();
        command(launcher, "Workspace");
        ws = window(GbjWorkSpace.class);
    }

    @AfterClass
    public static void closeWindows() throws Exception {
        // Disposes every window, including any that a test left open.
        onEdt(() -> { for (Window w : Window.getWindows()) w.dispose(); });
    }

    @Before
    public void compileMethods() throws Exception {
        // Defines DbgSample in UserGlobals and compiles both sources in one doit before every
        // test, so a test that recompiles twice: does not carry the change into the next test.
        launcher.session.doit("(Object subclass: 'DbgSample' instVarNames: #() classVars: #() classInstVars: #()"
                + " poolDictionaries: #() inDictionary: UserGlobals options: #()) compile: '" + TWICE
                + "' category: 'debugging'; compile: '" + RUN + "' category: 'debugging'");
    }

    /** Print-It in the workspace, left running on the event thread: a stop opens a modal dialog. */
    static void printIt(String code) throws Exception {
        // Selecting all the text and making the workspace the selected component makes Print-It
        // evaluate the whole code.
        onEdt(() -> { ws.workspace.setText(code); ws.workspace.selectAll(); ws.selectedComponent = ws.workspace; });
        commandLater(ws, "Print-It");
    }

    static void waitForText(JTextArea area, String text) throws Exception {
        // Polls up to 200 times at 100 ms, about 20 s, then asserts with the area's text as the
        // message.
        for (int i = 0; i < 200 && !area.getText().contains(text); i++) Thread.sleep(100);
        assertTrue(area.getText(), area.getText().contains(text));
    }

    /** The showing window of exactly that class. */
    static <T extends Window> T exactly(Class<T> c) throws Exception {
        for (int i = 0; i < 200; i++) {
            // Compares classes with ==, so a showing subclass of c does not match.
            for (Window w : Window.getWindows()) if (w.getClass() == c && w.isShowing()) return c.cast(w);
            Thread.sleep(100);
        }
        throw new AssertionError("no window " + c.getSimpleName());
    }

    static String row(JList list, int i) {
        // Returns null instead of throwing when the list has fewer than i + 1 rows, so a short
        // list shows up as an assertEquals mismatch.
        return list.getModel().getSize() > i ? String.valueOf(list.getModel().getElementAt(i)) : null;
    }

    static void select(GbjBrowser b, int i) throws Exception {
        // methodSelected is called right after the index is set, so the browser's workspace shows
        // the selected entry before the event thread is released.
        onEdt(() -> { b.methods.setSelectedIndex(i); b.methodSelected(); });
    }

    @Test
    public void haltOpensTheDebugDialogAndContinueFinishesThePrintIt() throws Exception {
        // The halt comes first, so the dialog shows "halt"; Continue lets twice: 4 finish and
        // appends '10'.
        printIt("DbgSample new run");
        GbxDebugDialog dialog = window(GbxDebugDialog.class);
        assertEquals("halt", dialog.debugMessage.getText());
        click(dialog, "Continue JButton");
        waitForText(ws.workspace, "DbgSample new run '10'");
        printIt("| n | n := 4. n halt. n / 0");
        GbxDebugDialog halted = window(GbxDebugDialog.class);
        // later rather than onEdt, so this thread is not held while the new modal dialog blocks
        // the event thread.
        later(() -> halted.clickedContinueButton());   // opens another modal dialog
        // Waits up to 10 s for the first dialog to close, so the next lookup finds the error
        // dialog and not the old one.
        for (int i = 0; i < 100 && halted.isShowing(); i++) Thread.sleep(100);
        GbxDebugDialog error = window(GbxDebugDialog.class);
        assertEquals("division by zero", error.debugMessage.getText());
        click(error, "Terminate JButton");
    }

    @Test
    public void debuggerStepsInspectsCopiesTheStackAndRestartsAFrameCompiledIn() throws Exception {
        printIt("DbgSample new run");
        click(window(GbxDebugDialog.class), "Debug JButton");
        GbjDebugger dbg = window(GbjDebugger.class);
        assertEquals("DbgSample >> run @ line 2", row(dbg.methods, 0));
        assertEquals("Executed code @ line 1", row(dbg.methods, 1));
        assertEquals("halt", dbg.workspace.getSelectedText());
        click(dbg, "Step Over JButton");
        assertEquals("twice:", dbg.workspace.getSelectedText());
        click(dbg, "Step Into JButton");
        assertEquals("DbgSample >> twice: @ line 3", row(dbg.methods, 0));
        assertEquals("+", dbg.workspace.getSelectedText());
        assertEquals("n", row(dbg.contextInspector.fields, 1));
        assertEquals("self", row(dbg.receiverInspector.fields, 0));
        // Selects the last 6 characters, "n * 10", which are evaluated in the twice: frame where n
        // is 4, so " 40 " is appended.
        onEdt(() -> { dbg.workspace.append("\nn * 10"); dbg.workspace.select(dbg.workspace.getText().length() - 6, dbg.workspace.getText().length()); });
        command(dbg, "Print-It");
        assertTrue(dbg.workspace.getText().endsWith("\nn * 10 40 "));
        // The final true makes this a popup-trigger press at (5, 5) on the stack list.
        onEdt(() -> dbg.checkPopup(new MouseEvent(dbg.methods, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true)));
        assertTrue(dbg.methodPopup.isVisible());
        StringBuilder items = new StringBuilder();
        for (java.awt.Component c : dbg.methodPopup.getComponents()) if (c instanceof JMenuItem) items.append(((JMenuItem) c).getText()).append(',');
        assertEquals("File Out As,Browse Method,Senders,Implementors,Messages,", items.toString());
        onEdt(() -> dbg.methodPopup.setVisible(false));
        command(dbg, "Copy Stack");
        assertEquals("DbgSample >> twice: @ line 3\nDbgSample >> run @ line 3\nExecuted code @ line 1\n",
                Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        command(dbg, "Explain");
        assertEquals("halt", dbg.workspace.getText());

        select(dbg, 0);
        onEdt(() -> dbg.workspace.setText("twice: n\n^ n * 100"));
        command(dbg, "Compile");
        assertEquals("DbgSample >> twice: @ line 2", row(dbg.methods, 0));
        assertEquals("*", dbg.workspace.getSelectedText());
        click(dbg, "Continue JButton");
        waitForText(ws.workspace, "DbgSample new run '400'");
    }

    /** The showing debugger that is none of these windows, waiting up to 20 s. */
    static GbjDebugger debuggerOtherThan(java.util.List<Window> these) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof GbjDebugger && w.isShowing() && !these.contains(w)) return (GbjDebugger) w;
            Thread.sleep(100);
        }
        throw new AssertionError("no new debugger");
    }

    @Test
    public void aDebuggerMadeByItselfOpensAnotherAtTheNextStopAndCloses() throws Exception {
        // A one-element array lets the lambda below read the exception caught here.
        com.obbenix.gbj.GbjException[] halt = new com.obbenix.gbj.GbjException[1];
        try {
            // The doit stops at the first halt with a GbjException, and the first debugger is
            // built from it.
            launcher.session.doit("3 halt. 4 halt. 5");
        } catch (com.obbenix.gbj.GbjException e) {
            halt[0] = e;
        }
        // A snapshot of existing windows, so debuggerOtherThan returns only debuggers opened
        // afterwards.
        java.util.List<Window> seen = new java.util.ArrayList<>(java.util.Arrays.asList(Window.getWindows()));
        onEdt(() -> new GbjDebugger(halt[0]));
        GbjDebugger first = debuggerOtherThan(seen);
        seen.add(first);
        click(first, "Continue JButton");
        // Continue runs on to the second halt, which opens a new debugger.
        GbjDebugger next = debuggerOtherThan(seen);
        assertEquals("Method Breakpoint Encountered", next.exception.getMessage());
        // WINDOW_CLOSING is dispatched first so the debugger's close handling runs before dispose.
        onEdt(() -> next.dispatchEvent(new WindowEvent(next, WindowEvent.WINDOW_CLOSING)));
        onEdt(() -> next.dispose());
    }

    @Test
    public void stepIntoStopsAtTheEndAndStepOverPastItFinishesThePrintIt() throws Exception {
        printIt("3 halt + 4");
        click(window(GbxDebugDialog.class), "Debug JButton");
        GbjDebugger dbg = window(GbjDebugger.class);
        // In "3 halt + 4", Step Over passes the halt to the + send.
        click(dbg, "Step Over JButton");
        assertEquals("+", dbg.workspace.getSelectedText());
        click(dbg, "Step Into JButton");   // nothing left to enter: the process stops at its end, and stays there
        click(dbg, "Step Into JButton");
        // After both Step Intos the top frame is still the executed code.
        assertEquals("Executed code @ line 1", row(dbg.methods, 0));
        // Step Over past the end finishes the Print-It, which appends 7, and closes the debugger.
        click(dbg, "Step Over JButton");
        waitForText(ws.workspace, "3 halt + 4 7");
        assertFalse(dbg.isShowing());
    }

    @Test
    public void breakpointsSetInABrowserStopAndAreManagedInTheBreakpointBrowser() throws Exception {
        commandLater(launcher, "Implementors");
        JDialog ask = window(JDialog.class);
        onEdt(() -> find(ask, JTextField.class, null).setText("twice:"));
        click(ask, "OK");
        // The list browser is matched by exact class.
        GbjMethodListBrowser list = exactly(GbjMethodListBrowser.class);
        select(list, 0);
        for (String at : new String[] {"+", "*"}) {
            // The caret goes on + and then on *, and Set Break at each makes breakpoints at steps
            // 1 and 2.
            onEdt(() -> list.workspace.setCaretPosition(TWICE.indexOf(at)));
            command(list, "Set Break");
        }
        printIt("DbgSample new twice: 4");
        GbxDebugDialog dialog = window(GbxDebugDialog.class);
        // The first run stops at the step-1 breakpoint; Terminate ends it.
        assertEquals("breakpoint in DbgSample>>twice: at step 1", dialog.debugMessage.getText());
        click(dialog, "Terminate JButton");

        command(launcher, "Breakpoints");
        GbjBreakpointBrowser bb = window(GbjBreakpointBrowser.class);
        assertEquals("DbgSample >> twice: @ 1", row(bb.methods, 0));
        assertEquals("DbgSample >> twice: @ 2", row(bb.methods, 1));
        select(bb, 0);
        assertEquals("+", bb.workspace.getSelectedText());
        // With all breaks disabled, rows gain " (disabled)" and the next Print-It runs through to
        // 10.
        command(bb, "Disable All Breaks");
        assertEquals("DbgSample >> twice: @ 1 (disabled)", row(bb.methods, 0));
        printIt("DbgSample new twice: 4");
        waitForText(ws.workspace, "DbgSample new twice: 4 10");
        // Enabling only row 1 makes the next run stop at step 2.
        select(bb, 1);
        click(bb, "Enable JButton");
        assertEquals("DbgSample >> twice: @ 2", row(bb.methods, 1));
        printIt("DbgSample new twice: 4");
        assertEquals("breakpoint in DbgSample>>twice: at step 2", window(GbxDebugDialog.class).debugMessage.getText());
        click(window(GbxDebugDialog.class), "Terminate JButton");
        select(bb, 1);
        // Removing row 1 leaves one row, Enable All clears its suffix, and Remove All empties the
        // list.
        click(bb, "Remove JButton");
        assertEquals(1, bb.methods.getModel().getSize());
        command(bb, "Enable All Breaks");
        assertEquals("DbgSample >> twice: @ 1", row(bb.methods, 0));
        command(bb, "Remove All Breaks");
        assertEquals(0, bb.methods.getModel().getSize());
        onEdt(() -> { bb.closeWindow(); list.closeWindow(); });
    }
}
