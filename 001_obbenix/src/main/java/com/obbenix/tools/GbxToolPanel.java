/*
 * Gives a panel embedded in another window the Do-It, Print-It and Inspect-It commands on selected
 * text. Setup has a required order: createActionTable must fill the action table from a text
 * component before initUI or makeActionPretty, because both look actions up by name, and session_
 * must be set before any evaluation. A popup trigger on a component this panel listens to stores
 * that component in selectedComponent, and the chosen command then evaluates its selection through
 * serverSupport(). Errors pass through processGbjException, which marks compile errors in the text
 * and sends any other error to processError_message_printing_inspecting_. That method chooses
 * between a debug dialog, a warning box and a log line.
 */
package com.obbenix.tools;

import com.obbenix.gbj.GbjException;
import com.obbenix.gbj.GbjObject;
import com.obbenix.gbj.GbjSession;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

/**
 * The JPanel twin of GbxTool, for tools embedded in another window (the debugger's receiver and
 * context inspectors). It gives the session, launcher, text area, the standard Do/Print/Inspect
 * popup, evaluation through serverSupport() and error reporting; its members mirror GbxTool's.
 */
public class GbxToolPanel extends JPanel implements MouseListener, ActionListener {

protected GbjSession session;
protected GbjLauncher launcher;
protected JTextArea workspace;
protected JPopupMenu stdPopUp; //standard pop-up menu
/**
 * Maps each action's NAME value to the Action. It is filled by createActionTable and read by
 * getActionByName.
 */
protected Hashtable actions;
protected Component selectedComponent; //the component on which the popup was last triggered
protected Logger logger;

public GbxToolPanel() {
    super();
    logger = Logger.getLogger("com.obbenix.tools");
}

protected void createActionTable(JTextComponent textComponent) {
    actions = new Hashtable();
    Action[] actionsArray = textComponent.getActions();
    for (int i = 0; i < actionsArray.length; i++) {
	// If two actions share a NAME, the later one in the array replaces the earlier one in the
	// table.
	actions.put(actionsArray[i].getValue(Action.NAME), actionsArray[i]);
    }
}

/**
 * As GbxTool.getActionByName: the clipboard names fall back to the short names.
 */
protected Action getActionByName(String name) {
    // The fallback finds actions whose NAME was already changed to the short form by
    // makeActionPretty before this table was built.
    Action a = (Action)actions.get(name);
    if (a == null) {
	if (name.equals(DefaultEditorKit.cutAction)) a = (Action)actions.get("Cut");
	else if (name.equals(DefaultEditorKit.copyAction)) a = (Action)actions.get("Copy");
	else if (name.equals(DefaultEditorKit.pasteAction)) a = (Action)actions.get("Paste");
	else if (name.equals(DefaultEditorKit.selectAllAction)) a = (Action)actions.get("Select All");
    }
    return a;
}

protected void makeActionPretty() {
    // Only the displayed NAME changes; the table keys stay the same, so later lookups by the
    // DefaultEditorKit names still succeed.
    getActionByName(DefaultEditorKit.cutAction).putValue(Action.NAME, "Cut");
    getActionByName(DefaultEditorKit.copyAction).putValue(Action.NAME, "Copy");
    getActionByName(DefaultEditorKit.pasteAction).putValue(Action.NAME, "Paste");
    getActionByName(DefaultEditorKit.selectAllAction).putValue(Action.NAME, "Select All");
}

/**
 * A panel has no menu bar; only the popup is built. createActionTable must have run.
 */
protected void initUI() {
    initPopupMenu();
}

protected void initPopupMenu() {
	JMenuItem temp;
	stdPopUp = new JPopupMenu();
	// Menu items built from an Action take its NAME as their label, so the short labels appear
	// only if makeActionPretty ran before this method.
	stdPopUp.add(getActionByName(DefaultEditorKit.cutAction));
	stdPopUp.add(getActionByName(DefaultEditorKit.copyAction));
	stdPopUp.add(getActionByName(DefaultEditorKit.pasteAction));
	stdPopUp.add(new JSeparator());
	stdPopUp.add(getActionByName(DefaultEditorKit.selectAllAction));
	stdPopUp.add(new JSeparator());
	// Each string serves as both the menu label and the action command that actionPerformed
	// compares against.
	String[] commands = {"Do-It", "Print-It", "Inspect-It"};
	for (int i = 0; i < commands.length; i++) {
	    temp = new JMenuItem(commands[i]);
	    temp.setActionCommand(commands[i]);
	    temp.setName(commands[i] + " Popup MenuItem");
	    temp.addActionListener(this);
	    stdPopUp.add(temp);
	}
}

//MouseListener methods: every handler checks for the popup trigger, as GbxTool's do.
public void mouseExited(MouseEvent mouseEvent) { }
public void mouseEntered(MouseEvent mouseEvent) { }
/**
 * Platforms differ on whether press or release is the popup trigger, so press, release and click
 * are all checked.
 */
public void mouseReleased(MouseEvent mouseEvent) { checkPopup(mouseEvent); }
public void mousePressed(MouseEvent mouseEvent) { checkPopup(mouseEvent); }
public void mouseClicked(MouseEvent mouseEvent) { checkPopup(mouseEvent); }

protected void checkPopup(MouseEvent e) {
	if (e.isPopupTrigger()) {
	    // The component under the popup is remembered so the chosen command acts on that
	    // component's selection, not on workspace.
	    selectedComponent = e.getComponent();
	    stdPopUp.show(e.getComponent(), e.getX(), e.getY());
	}
}

public void actionPerformed(ActionEvent actionEvent) {
	String actionCommand = actionEvent.getActionCommand();
	if (actionCommand.equals("Do-It")) doIt();
	else if (actionCommand.equals("Print-It")) printIt();
	else if (actionCommand.equals("Inspect-It")) inspectIt();
}

public void session_(GbjSession aGSSession) {
	session = aGSSession;
}

/**
 * Shares the support object GbxTool.serverSupport caches in session.toolData.
 */
public GbxToolsSupport serverSupport() {
	// The support object is created on first use and stored in the session, so every tool on the
	// session shares it. If creation fails, the error is reported and null is returned.
	if (session.toolData == null) {
		try {
		    session.toolData = GbxToolsSupportImpl.supportObjectForSession_(session);
		} catch(GbjException err_) {
		    processError_(err_);
		}
	}
	return (GbxToolsSupport)(session.toolData);
}

public void inspectIt() {
	// inspecting only changes how an error is reported. A null result, from an error, a missing
	// session or a non-text component, opens no inspector.
	GbjObject result = doIt(true);
	if (result != null) {
	    new GbjInspector(result, null, session, launcher);
	}
}

public GbjObject doIt() { return doIt(false); }

public GbjObject doIt(boolean inspecting) {
	GbjObject aProxy = null;
	if (session == null) {
		noSessionWarning();
		return null;
	}
	// A popup raised over a component that is not a text component makes every command do nothing.
	if (!(selectedComponent instanceof JTextComponent)) return null;
	String doitCode = ((JTextComponent)selectedComponent).getSelectedText();
	setCursor(new Cursor(Cursor.WAIT_CURSOR));
	try {
		// The final false asks the server for the result object without printing it; the proxy is
		// returned to inspectIt or the caller.
		aProxy = serverSupport().evaluate_inContext_names_values_printing_(doitCode, null, null, null, false);
	} catch(GbjException err_) {
		processGbjException(err_, false, inspecting);
	}
	// Runs after the catch block too, so the wait cursor is cleared whether evaluation succeeded
	// or failed.
	setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	return aProxy;
}

public void printIt() {
	if (session == null) {
		noSessionWarning();
		return;
	}
	if (!(selectedComponent instanceof JTextComponent)) return;
	String doitCode = ((JTextComponent)selectedComponent).getSelectedText();
	setCursor(new Cursor(Cursor.WAIT_CURSOR));
	try {
	    // With printing true, the server returns the printed text of the result, and stringValue
	    // gives the Java string that printResult inserts.
	    printResult(serverSupport().evaluate_inContext_names_values_printing_(doitCode, null, null, null, true).stringValue());
	} catch(GbjException err_) {
	    processGbjException(err_, true, false);
	}
	setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
}

/**
 * As GbxTool.printResult: the result, padded with a space on each side, goes after the selection
 * and is left selected.
 */
public void printResult(String resultText) {
	// For a selection "3+4" spanning 0..3 with result "7", the text " 7 " is inserted at 3, the
	// caret ends at 6, and moving it back to 3 leaves 3..6 selected.
	resultText = " " + resultText + " ";
	if (selectedComponent instanceof JTextComponent) {
		try {
		    JTextComponent activeTextArea = (JTextComponent)selectedComponent;
		    activeTextArea.setCaretPosition(activeTextArea.getSelectionEnd());
		    activeTextArea.getDocument().insertString(activeTextArea.getCaretPosition(), resultText, null);
		    activeTextArea.moveCaretPosition(activeTextArea.getCaretPosition() - resultText.length());
		} catch(BadLocationException e) {
		    e.printStackTrace();
		}
	}
}

/**
 * As GbxTool.processGbjException: a compile error (1xxx) is marked in the text at its position,
 * any other error goes to processError_.
 */
protected void processGbjException(GbjException err_, boolean printing, boolean inspecting) {
	// number/1000 == 1 selects error numbers 1000 to 1999. Only a JTextArea is handled here,
	// because insert and select are used below.
	if (err_.number/1000 == 1 && selectedComponent instanceof JTextArea) {
		try {
		    GbjObject[] errorArray = serverSupport().errorInfoFrom_((GbjObject)err_.args[0]);
		    String errorText = errorArray[0].stringValue() + "->";
		    JTextArea textArea = (JTextArea)selectedComponent;
		    // The server's error position is 1-based within the evaluated text, so it is shifted
		    // to the selection start. For example, position 5 in a selection starting at 10 gives
		    // index 14.
		    int sourceIndex = errorArray[1].intValue() - 1 + textArea.getSelectionStart();
		    textArea.requestFocus();
		    // The marker text ends in "->" and goes just before the offending character; it is
		    // then selected so that the user can see it and delete it.
		    textArea.insert(errorText, sourceIndex);
		    textArea.select(sourceIndex, sourceIndex + errorText.length());
		} catch (GbjException e) {
		    processError_(e);
		}
	} else {
	    processError_message_printing_inspecting_(err_, "Do It", printing, inspecting);
	}
}

public void processError_(GbjException e) { processError_message_printing_inspecting_(e, "Error", false, false); }
public void processError_message_printing_inspecting_(GbjException e, String msg, boolean printing, boolean inspecting) {
	// A debug dialog opens only when the error's session is still connected and this panel is on
	// screen. Otherwise a warning box is shown over a visible launcher, and failing that the
	// message is only logged.
	boolean isConnected = (e.session != null) && e.session.isConnected();
	if (isConnected && this.isShowing()) {
	    new GbxDebugDialog(msg, e, printing, inspecting, this);
	} else if (launcher != null && launcher.isVisible() && launcher.isDisplayable()) {
	    JOptionPane.showMessageDialog(launcher, e.getMessage(), "Warning", JOptionPane.WARNING_MESSAGE);
	    logger.info(e.getMessage());
	} else {
	    logger.info(e.message);
	}
}

protected void noSessionWarning() {
	JOptionPane.showMessageDialog(this, "No Session Available", "Error", JOptionPane.ERROR_MESSAGE);
	logger.warning("No Session Available");
}

/**
 * Fills a new model with each object's toString. A null array returns before setModel, so the list
 * keeps its previous model.
 */
public void updateListWidget_withObjects_(JList widget, Object[] objects) {
	DefaultListModel data = new DefaultListModel();
	widget.removeAll();
	if (objects == null) return;
	for (int i = 0; i < objects.length; i++) {
		data.addElement(objects[i].toString());
	}
	widget.setModel(data);
}
}
