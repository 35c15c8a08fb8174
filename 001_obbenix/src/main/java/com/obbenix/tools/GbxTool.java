/*
 * Provides a Swing frame base for tools that work on a GbjSession. It builds File, Edit, Session
 * and Help menus plus a right-click popup, and sends the commands of its non-clipboard items
 * through actionPerformed, keyed by their action-command strings. Code runs along one path:
 * checkPopup records the text component under the popup, then doIt, printIt, inspectIt or
 * fileInText take that component's selection and evaluate it through the session's lazily created
 * GbxToolsSupport. Results or errors are then written back into that same text. createActionTable
 * must run before initUI, because the Edit menu and the popup look actions up by name. Long calls
 * are bracketed by setCursor(WAIT) and setCursor(DEFAULT), which raise and lower an input-eating
 * glass pane.
 */
package com.obbenix.tools;

import com.obbenix.gbj.GbjException;
import com.obbenix.gbj.GbjObject;
import com.obbenix.gbj.GbjObservable;
import com.obbenix.gbj.GbjObserver;
import com.obbenix.gbj.GbjSession;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

public class GbxTool extends JFrame
	implements  WindowListener, MenuListener,
		    MouseListener, ActionListener, GbjObserver, ComponentListener,
		    ListSelectionListener, FocusListener {


/**
 * Must be set before any evaluation or transaction call; each of those first checks it for null.
 * session_ also registers this tool as an observer, but setSession does not.
 */
protected GbjSession session;
protected JMenu fileMenu;
protected JMenu editMenu;
protected JMenu sessionMenu;
protected JMenuBar menuBar;
protected JMenu helpMenu;
protected JPopupMenu popupMenu;
protected JPanel statusPanel;
protected JLabel statusMessage;
protected Container content;
protected JPopupMenu stdPopUp; //standard pop-up menu
/**
 * Maps each text action's NAME value to its Action; it stays null until createActionTable runs.
 */
protected Hashtable actions;
protected JTextArea workspace;
/**
 * When the launcher is this same object, session close and logout go through the launcher branch
 * of sessionClosed.
 */
protected GbjLauncher launcher;
protected Component selectedComponent; //the component on which the popup was last triggered
protected String listSelected; //the item chosen from a list
protected String fileName = null;
/**
 * These three are static, so every tool window in the JVM shares one value.
 */
protected static Font mainFont = null;
protected static int tabsize = 3;
protected static boolean wrap = false;
protected Logger logger;
protected ButtonGroup transactionButtons;
protected JRadioButtonMenuItem manualMenuItem;
protected JRadioButtonMenuItem autoMenuItem;
/**
 * Stays 0 until setWindowID is called.
 */
protected int windowID = 0;


public GbxTool() { 
    super();
    logger = Logger.getLogger("com.obbenix.tools");
    // Installs the glass pane before anything else, because the overridden setCursor uses
    // glass_pane and would fail without it.
    initSetCursorControl();
}

/**
 * Keys are read from each action when the table is built, so renaming an action later (as
 * makeActionPretty does) leaves its key unchanged.
 */
protected void createActionTable(JTextComponent textComponent) {
    actions= new Hashtable();
    Action[] actionsArray = textComponent.getActions();
    for (int i = 0; i < actionsArray.length; i++) {
	Action a = actionsArray[i];
	actions.put(a.getValue(Action.NAME), a);
    }  
}

/**
 * Tries the exact name first. If that is missing and the name is one of the four DefaultEditorKit
 * clipboard constants, it retries with the matching short name, such as "Cut". Any other missing
 * name throws NullPointerException, and the init methods catch that to switch to their short-name
 * branch.
 */
protected Action getActionByName(String name) {
    Action a;

    a = (Action)actions.get(name);
    if (a == null) {
        //fall back to the short action names
	if (name.equals(DefaultEditorKit.cutAction)) {
	    a = (Action)actions.get("Cut");
        } else if (name.equals(DefaultEditorKit.copyAction)) {
	    a = (Action)actions.get("Copy");
	} else if (name.equals(DefaultEditorKit.pasteAction)) {
	    a = (Action)actions.get("Paste");
	} else if (name.equals(DefaultEditorKit.selectAllAction)) {
	    a = (Action)actions.get("Select All");
        } else {
	    throw new NullPointerException();
	}
    }
    return a;
}

/**
 * Renames only the Action's NAME value. The table keys stay as the long DefaultEditorKit names, so
 * later lookups with those constants still find the same actions.
 */
protected void makeActionPretty() {
    /** Gives the clipboard actions short display names */
    Action a;
    try {
	a = getActionByName(DefaultEditorKit.cutAction);
	a.putValue(Action.NAME, "Cut");
	a = getActionByName(DefaultEditorKit.copyAction);
	a.putValue(Action.NAME, "Copy");
	a = getActionByName(DefaultEditorKit.pasteAction);
	a.putValue(Action.NAME, "Paste");
	a = getActionByName(DefaultEditorKit.selectAllAction);
	a.putValue(Action.NAME, "Select All");
    } catch (NullPointerException e) {
	a = getActionByName("Copy");
	if (a== null) e.printStackTrace();
	a = getActionByName("Cut");
	if (a== null) e.printStackTrace();
	a = getActionByName("Paste");
	if (a == null) e.printStackTrace();
	a = getActionByName("Select All");
	if (a== null) e.printStackTrace();
    }
}

protected GbjSession getSession() {
	return session;
}

protected void setSession(GbjSession session) {
	this.session = session;
}

/**
 * The order matters: each menu is filled before it is attached. Custom menus are built by
 * initCustomMenus and then attached by addCustomMenus between Session and Help, so subclasses
 * override both hooks together.
 */
protected void initMenuBar() {
	menuBar= new JMenuBar();
	fileMenu = new JMenu("File");
	initFileMenu();
	editMenu = new JMenu("Edit");
	initEditMenu();
	sessionMenu = new JMenu("Session");
	initSessionMenu();
	initCustomMenus();
        initHelpMenu();
	menuBar.add(fileMenu);
	menuBar.add(editMenu);
	menuBar.add(sessionMenu);
	addCustomMenus();
        // A subclass whose initHelpMenu leaves helpMenu null gets a bar with no Help menu.
        if (helpMenu != null)
	   menuBar.add(helpMenu);
}

/**
 * Every command string set here has a matching branch in actionPerformed. The component names from
 * setName identify each popup item separately from its label.
 */
protected void initPopupMenu() {
	JMenuItem temp;
	stdPopUp = new JPopupMenu();
	try {
	   temp = stdPopUp.add(getActionByName(DefaultEditorKit.cutAction));
	   temp.setName("Cut Popup MenuItem");
	   temp = stdPopUp.add(getActionByName(DefaultEditorKit.copyAction));
	   temp.setName("Copy Popup MenuItem");
	   temp = stdPopUp.add(getActionByName(DefaultEditorKit.pasteAction));
	   temp.setName("Paste Popup MenuItem");
	   stdPopUp.add(new JSeparator());
	   temp = stdPopUp.add(getActionByName(DefaultEditorKit.selectAllAction));
	   temp.setName("Select All Popup MenuItem");
	} catch (NullPointerException e) {
	 temp = stdPopUp.add(getActionByName("Cut"));
	   temp.setName("Cut Popup MenuItem");
	   temp = stdPopUp.add(getActionByName("Copy"));
	   temp.setName("Copy Popup MenuItem");
	   temp = stdPopUp.add(getActionByName("Paste"));
	   temp.setName("Paste Popup MenuItem");
	   stdPopUp.add(new JSeparator());
	   temp = stdPopUp.add(getActionByName("Select All"));
	   temp.setName("Select All Popup MenuItem");
	}
	stdPopUp.add(new JSeparator());
	temp= new JMenuItem("Do-It");
	temp.setActionCommand("Do-It");
	temp.setName("Do It Popup MenuItem");
	temp.addActionListener(this);
	stdPopUp.add(temp);
	temp= new JMenuItem("Print-It");
	temp.setActionCommand("Print-It");
	temp.setName("Print-It Popup MenuItem");
	temp.addActionListener(this);
	stdPopUp.add(temp);
	temp= new JMenuItem("Inspect-It");
	temp.setActionCommand("Inspect-It");
	temp.setName("Inspect It Popup MenuItem");
	temp.addActionListener(this);
	stdPopUp.add(temp);
	stdPopUp.add(new JSeparator());
	temp= new JMenuItem("File-It In");
	temp.setName("File It In Popup MenuItem");
	temp.setActionCommand("File-It In");
	temp.addActionListener(this);
	stdPopUp.add(temp);
}


protected void initFileMenu() {
	JMenuItem temp;
	temp = new JMenuItem("Open");
	temp.addActionListener(this);
	fileMenu.add(temp);
	temp.setActionCommand("Open");
	temp = new JMenuItem("Save As");
	temp.addActionListener(this);
	temp.setActionCommand("Save As");
	fileMenu.add(temp);
	temp = new JMenuItem("File In");
	temp.addActionListener(this);
	temp.setActionCommand("File In");
	fileMenu.add(temp);
	fileMenu.add(new JSeparator());
	// actionPerformed here has no branch for Settings, so the item does nothing unless a subclass
	// handles it.
	temp = new JMenuItem("Settings");
	temp.addActionListener(this);
	temp.setActionCommand("Settings");
	fileMenu.add(temp);
	fileMenu.add(new JSeparator());
	temp = new JMenuItem("Exit");
	temp.setName("Exit MenuItem");
	temp.addActionListener(this);
	temp.setActionCommand("Exit");
	fileMenu.add(temp);
	temp.addActionListener(this);
}


/**
 * Shares the clipboard Action objects with the popup, so enabling or disabling an action affects
 * both menus.
 */
protected void initEditMenu() {
	JMenuItem temp;
	try {
	    temp = editMenu.add(getActionByName(DefaultEditorKit.cutAction));
	    temp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
	    temp = editMenu.add(getActionByName(DefaultEditorKit.copyAction));
	    temp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
	    temp = editMenu.add(getActionByName(DefaultEditorKit.pasteAction));
	    temp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
	    editMenu.add(new JSeparator());
	    temp = editMenu.add(getActionByName(DefaultEditorKit.selectAllAction));
	    temp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK));
	} catch (NullPointerException e) {
	    temp = editMenu.add(getActionByName("Cut"));
	    temp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
	    temp = editMenu.add(getActionByName("Copy"));
	    temp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
	    temp = editMenu.add(getActionByName("Paste"));
	    temp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
	    editMenu.add(new JSeparator());
	    temp = editMenu.add(getActionByName("Select All"));
	    temp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK));
	}
	editMenu.add(new JSeparator());
        initEditMenuAdvanced();
}

protected void initEditMenuAdvanced() {
	JMenuItem temp;
        temp = new JMenuItem("Do-It");
        temp.setActionCommand("Do-It");
        temp.addActionListener(this);
	temp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK));
	editMenu.add(temp);
        temp = new JMenuItem("Print-It");
        temp.setActionCommand("Print-It");
        temp.addActionListener(this);
	temp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));
	editMenu.add(temp);
	temp = new JMenuItem("Inspect-It");
	temp.setActionCommand("Inspect-It");
	temp.addActionListener(this);
	temp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK));
	editMenu.add(temp);
	editMenu.add(new JSeparator());
        temp= new JMenuItem("File-It In");
        temp.setActionCommand("File-It In");
        temp.addActionListener(this);
	editMenu.add(temp);
}

protected void initSessionMenu() {
	JMenuItem temp;
        // Login, Logout, Manual and Auto have no branch in this class's actionPerformed; only
        // subclasses can give them behaviour.
        temp = new JMenuItem("Login");
        temp.setActionCommand("Login");
        temp.addActionListener(this);
	sessionMenu.add(temp);
	temp = new JMenuItem("Logout");
	temp.setActionCommand("Logout");
	temp.addActionListener(this);
	sessionMenu.add(temp);
	sessionMenu.add(new JSeparator());
	temp = new JMenuItem("Commit");
	temp.setActionCommand("Commit");
	// Commit is the only Session item with a shortcut: Ctrl+Shift+S.
	temp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
	temp.addActionListener(this);
	sessionMenu.add(temp);
	temp = new JMenuItem("Abort");
	temp.setActionCommand("Abort");
        temp.addActionListener(this);
	sessionMenu.add(temp);
	temp = new JMenuItem("Begin");
	temp.setActionCommand("Begin");
	temp.addActionListener(this);
	sessionMenu.add(temp);
	sessionMenu.add(new JSeparator());
	//Radio buttons for the transaction mode
	transactionButtons = new ButtonGroup();
	manualMenuItem = new JRadioButtonMenuItem("Manual");
	sessionMenu.add(manualMenuItem);
	manualMenuItem.addActionListener(this);
	manualMenuItem.setActionCommand("Manual");
	transactionButtons.add(manualMenuItem);
	autoMenuItem = new JRadioButtonMenuItem("Auto");
	autoMenuItem.setActionCommand("Auto");
	sessionMenu.add(autoMenuItem);
	autoMenuItem.addActionListener(this);
	transactionButtons.add(autoMenuItem);
}




/**
 * Hook for subclasses that is called after the Session menu is built. addCustomMenus then places
 * the new menus on the bar.
 */
protected void initCustomMenus() {}

protected void initHelpMenu() {
    helpMenu = new JMenu("Help");
    JMenuItem temp;
    temp = new JMenuItem("About");
    helpMenu.add(temp);
    temp.setActionCommand("About");
    temp.addActionListener(this);
}

protected void addCustomMenus() {}

/**
 * Expects the action table to exist already, because initMenuBar and initPopupMenu read it through
 * getActionByName.
 */
protected void initUI(){
	initMenuBar();
	initPopupMenu();
	setJMenuBar(menuBar);
	content = getContentPane();
	content.setLayout(new BorderLayout());
	addWindowListener(this);
	addComponentListener(this);
}


protected void displayWindow() {
	// pack must run first so that getSize returns the real preferred size used for centering.
	pack();
	Dimension windowSize = getSize();
	Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
	// Centers the frame; for example, an 800x600 window on a 1920x1080 screen is placed at (560,
	// 240). A window larger than the screen gets negative coordinates.
	int x = (screen.width - windowSize.width) / 2;
    	int y = (screen.height - windowSize.height) / 2;
    	setLocation(x, y);
    	setVisible(true);
}

// WindowListener methods

public void windowOpened(WindowEvent windowEvent) {}
public void windowClosed(WindowEvent windowEvent) {}
public void windowDeiconified(WindowEvent windowEvent) {}

/**
 * A tool without a launcher, such as a debugger made by its public constructor, has none to tell.
 */
public void windowClosing(WindowEvent windowEvent) {
        if (launcher != null) launcher.deregisterWindow(this);
}

public void windowDeactivated(WindowEvent windowEvent) {}
public void windowActivated(WindowEvent windowEvent) {}
public void windowIconified(WindowEvent windowEvent) {}


//MenuListener methods
public void menuSelected(MenuEvent menuEvent) { }

public void menuDeselected(MenuEvent menuEvent) {
 
}

public void menuCanceled(MenuEvent menuEvent) { }


//MouseListener methods

public void mouseExited(MouseEvent mouseEvent) { }

/**
 * All three mouse callbacks check the popup trigger, because platforms differ on whether the press
 * or the release is the trigger.
 */
public void mouseReleased(MouseEvent mouseEvent) {
	checkPopup(mouseEvent);
}

public void mousePressed(MouseEvent mouseEvent) {
	checkPopup(mouseEvent);
}

public void mouseClicked(MouseEvent mouseEvent) {
	checkPopup(mouseEvent);
}

public void mouseEntered(MouseEvent mouseEvent) { }

protected void checkPopup(MouseEvent e) {
	//check if trigger
	//grab component
	//show popup menu
	if (e.isPopupTrigger()) {
	    // Records the component so that later Do-It, Print-It, Inspect-It and File-It In commands
	    // know which text to use; it keeps its value until the next popup.
	    selectedComponent=e.getComponent();
	    stdPopUp.show(e.getComponent(), e.getX(), e.getY());
	}
}

//ActionListener

public void actionPerformed(ActionEvent actionEvent) {
	String actionCommand = actionEvent.getActionCommand();
	// Dispatches on the exact command string. Commands with no branch, such as Settings or About,
	// fall through and nothing happens.
	if (actionCommand.equals("Open")) {
	    openFile(); //for tools that don't override open 
	    }
	else if (actionCommand.equals("Exit")){
	    // On exit, a pending transaction is aborted and the session is closed before
	    // exitApplication runs; System.exit then ends the JVM.
	    if (session != null) {
			abortTransaction();
			sessionClosed();
		}
		exitApplication();
		logger.info("Exiting GBJ");
		System.exit(0);
	 }
	else if (actionCommand.equals("Print-It")) {
	    printIt();
	    }
	else if (actionCommand.equals("Inspect-It")) {
	    inspectIt();
	    }
	else if (actionCommand.equals("Commit")) {
	    commitTransaction();
	    }
	else if (actionCommand.equals("Abort")) {
	    abortTransaction();
	    }
	else if (actionCommand.equals("Begin")) {
	    beginTransaction();
	    }
	else if (actionCommand.equals("File In")) {
	    fileInFile();
	}
	else if (actionCommand.equals("File-It In")) {
	    fileInText();
	}
	else if(actionCommand.equals("Close")){
	    closeWindow();
	    }
	else if (actionCommand.equals("Do-It")) {
	    doIt();
	    }
	else if (actionCommand.equals("Save As")) {
	    saveFileAs();
	    }
}

/**
 * Silently returns without a session. Each transcript message is followed by a jump of the caret
 * to the document end, so the transcript scrolls to the newest line.
 */
protected void abortTransaction(){
	if (session == null) return;
	try {
	    // The class organizer is reset before the abort, and commitTransaction resets it the same
	    // way.
	    resetClassOrganizer();
	    session.abortTransaction();
	    if (launcher != null) {
		launcher.transcript().append("\nAborted "+session+"\n");
		int l = launcher.transcript().getDocument().getLength() ;
		launcher.transcript().setCaretPosition(l);
	    }
	} catch(GbjException e) {
	    processError_(e);
	}
}

protected void beginTransaction(){
	if (session == null) return;
	try {
	    session.beginTransaction();
	    if (launcher != null) {
		launcher.transcript().append("\nBegin transaction "+session);
		int l = launcher.transcript().getDocument().getLength() ;
		launcher.transcript().setCaretPosition(l);
	    }
	} catch(GbjException e) {
	    processError_(e);
	}
}

protected void commitTransaction() {
	if (session == null) return;
	try {
	    resetClassOrganizer();
	    // A false result from commitTransaction is not an exception; it opens a GbxReportDialog
	    // for the launcher instead of writing to the transcript.
	    boolean succeeded = session.commitTransaction();
	    if (succeeded) {
		if (launcher != null) {
		    launcher.transcript().append("\nCommitted "+session);
		    int l = launcher.transcript().getDocument().getLength() ;
		    launcher.transcript().setCaretPosition(l);
		}
	    } else {
		new GbxReportDialog(launcher);
	    }
	} catch(GbjException e) {
	    processError_(e);
	}
}

public void update(GbjObservable obj, String notificationMessage, Object argument){
	//ignore notifications from other sessions
	if (this.session != obj)
	    return;
	if (notificationMessage.equals("abort") 
	    || notificationMessage.equals("commit")
	    || notificationMessage.equals("begin"))
		reinitialize();
	if (notificationMessage.equals("close")) {
	    // Only the launcher itself, or a tool with no launcher, closes the session on a close
	    // notice; other tools return without acting.
	    if (this == launcher || launcher == null)
		sessionClosed();
	}
}

/**
 * Because session is set to null, a second call does nothing. The launcher writes to its
 * transcript and logs all windows out, while any other tool disables itself.
 */
void sessionClosed(){
	if (session != null) {
		session.removeObserver(this);
		session.close();
		session=null;
		if (launcher == this) {
		    launcher.transcript().append("The session has been closed.\n");
		    logger.info("Session closed.");
		    int l = launcher.transcript().getDocument().getLength() ;
		    launcher.transcript().setCaretPosition(l);
		    launcher.disableUI();
		    launcher.updateWindowsSessionsLogout();
		} else {
		    disableUI();
		}
	}
}

/**
 * Empty hook that update calls after abort, commit and begin notifications.
 */
void reinitialize(){
}

public void printIt() {
	Object textcomp;
	String doitCode, resultText;
	if (session == null){
		noSessionWarning();
		return;
	}
	textcomp=selectedComponent;
	// Returns quietly when the popup last fired on a non-text component.
	if (textcomp instanceof JTextComponent){
		doitCode = ((JTextComponent)textcomp).getSelectedText();
	} else return;
	setCursor(new Cursor(Cursor.WAIT_CURSOR));
	try {
	    // Evaluates with printing true, then converts the returned proxy to its string form for
	    // insertion.
	    resultText= serverSupport().evaluate_inContext_names_values_printing_(doitCode, contextObject(), doitNames(), doitValues(), true).stringValue();
	    printResult(resultText);
	} catch(GbjException err_) {
	    processGbjException(err_, true, false);
	}
	setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
}

// --- ComponentListener methods ---

public void componentResized(ComponentEvent componentEvent) {
}

public void componentShown(ComponentEvent componentEvent) { }

public void componentMoved(ComponentEvent componentEvent) { }

public void componentHidden(ComponentEvent componentEvent){ }

public void updateLookAndFeel() {
	SwingUtilities.updateComponentTreeUI(this);
	if (stdPopUp != null) SwingUtilities.updateComponentTreeUI(stdPopUp);
}
public void updateFont(Font font) {
	workspace.setFont(font);
	}

public void updateTabSize(int size){
	workspace.setTabSize(size);
}

public void updateWordWrap(boolean wrap){
	workspace.setWrapStyleWord(wrap);
	workspace.setLineWrap(wrap);
	}


public void closeWindow() {
    disableUI(); //set Visible false
    setVisible(false);
    if (launcher != null) {
	launcher.deregisterWindow(this);
    }
    dispose();
}

//--- General Executions ---
public void inspectIt(){
	GbjObject result;
	if (session() == null){
	    noSessionWarning();
	    return;
	}
	result = doIt(true);
	if (result != null) {
	    // open new inspector global ctx
	    new GbjInspector(result, null, session, launcher);
	}
}

/**
 * Equivalent to doIt(false). It returns null when there is no session, the component is not text,
 * or evaluation fails.
 */
public GbjObject doIt() { return doIt(false); }

public GbjObject doIt(boolean inspecting) { //inspecting is needed for debug
	Object textcomp;
	String doitCode;
	GbjObject aProxy=null;
	if (session == null) {
		noSessionWarning();
		return null;
	}
	textcomp = selectedComponent;
	if (textcomp instanceof JTextComponent) {
		doitCode = ((JTextComponent)textcomp).getSelectedText();
	} else return null;
	setCursor(new Cursor(Cursor.WAIT_CURSOR));
	try {
		// The finally block restores the cursor, and so removes the glass pane, even if evaluation
		// throws.
		aProxy = serverSupport().evaluate_inContext_names_values_printing_(doitCode, contextObject(), doitNames(), doitValues(), false);
	} catch(GbjException err_) {
		processGbjException(err_, false, inspecting);
	} finally {
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
	return aProxy;
}


protected void processGbjException(GbjException err_) { processGbjException(err_,false,false); }
protected void processGbjException(GbjException err_, boolean printing, boolean inspecting) {
	String errorText;
	int sourceIndex;
	Object textcomp;
	GbjObject[] errorArray;
	// Integer division selects error numbers 1000 to 1999 for in-place reporting; for example,
	// 1204/1000 is 1. All other numbers go to the debug-dialog path.
	if (err_.number/1000 == 1) {
		try {
		    errorArray = serverSupport().errorInfoFrom_((GbjObject)err_.args[0]);
		    errorText = errorArray[0].stringValue();
		    // The server reports a 1-based position inside the evaluated snippet, so 1 is
		    // subtracted to get a 0-based offset.
		    sourceIndex = errorArray[1].intValue() - 1;
		} catch (GbjException e) {
		    processError_(e);
		    return;
		}
		errorText = errorText + "->";
		textcomp = selectedComponent;
		if (textcomp instanceof JTextComponent) {
		    try {
			// Shifts the snippet offset into document coordinates. For example, a selection
			// starting at 40 with an error at position 5 gives 4 + 40 = 44; "text->" is inserted
			// there and then selected.
			sourceIndex += ((JTextComponent)textcomp).getSelectionStart();      
			((JTextComponent)textcomp).requestFocus();
			((JTextComponent)textcomp).getDocument().insertString(sourceIndex, errorText, null);  // insert denotation at right point
			((JTextComponent)textcomp).select(sourceIndex, sourceIndex 
							  + errorText.length());
			return;
		    } catch(Exception e){}
		} 
	} else {
	    processError_message_printing_inspecting_(err_,"Do It", printing, inspecting);
	}
}

public void printResult(String resultText) {
	
	Object textcomp;
	// Pads the result with a space on each side so that it does not run into the neighbouring
	// code.
	resultText = " "+resultText+" ";
	textcomp= selectedComponent;
	if (textcomp instanceof JTextComponent) {
		try {
		    JTextComponent activeTextArea = (JTextComponent)textcomp;
		    // Places the caret at the selection end, so the result appears right after the
		    // evaluated code.
		    activeTextArea.setCaretPosition(activeTextArea.getSelectionEnd());
		    activeTextArea.getDocument().insertString(activeTextArea.getCaretPosition(),
							      resultText, null);
		    // Insertion at the caret moves the caret past the new text; moving it back by the
		    // text's length selects exactly the result. For example, with the end at 10, " 3 "
		    // spans 10 to 13.
		    activeTextArea.moveCaretPosition(activeTextArea.getCaretPosition()-resultText.length());
		} catch(BadLocationException e) {
		    e.printStackTrace();
		}
	}
}

public void setBreak() {}

// -- File in section
public void fileInText() {
	// Files in only the current selection of the popup's component; a non-text component does
	// nothing.
	if (session == null) noSessionWarning();
	else if (selectedComponent instanceof JTextComponent) {
		JTextComponent textcomp = (JTextComponent)selectedComponent;
		String selection = textcomp.getSelectedText();
		fileInString(selection);
	}
}

public void fileInFile() {
	String fileText;
	if (session == null) {
		noSessionWarning();
	}
	else {
		fileText = getTextFromFile();
		if (fileText != null) fileInString(fileText); // null when the dialog was cancelled
	}
}

/**
 * Does not check for a session itself; callers in this class do that first. The class organizer is
 * reset even when filing in fails, because that call comes after the catch.
 */
public void fileInString(String aString) {
	
	setCursor(new Cursor(Cursor.WAIT_CURSOR));
	try {
	    if (launcher != null) { 
		launcher.transcript().append("\nFiling in...\n");
		int l = launcher.transcript().getDocument().getLength() ;
		launcher.transcript().setCaretPosition(l);
	    }
	    serverSupport().fileInString_(aString);
	    if (launcher != null) { 
		launcher.transcript().append("\n Done \n");
		int l = launcher.transcript().getDocument().getLength() ;
		launcher.transcript().setCaretPosition(l);
	    }
	} catch(GbjException err_) {
	    processError_(err_);
	}
	resetClassOrganizer();
	setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
}



//----------TOOL Specific and Convenience----------//
public GbjSession session() { return session; }
/**
 * Unlike setSession, this also registers the tool as an observer, which update needs in order to
 * receive notices; a null argument fails at addObserver.
 */
public void session_(GbjSession aGSSession) { 
	session = aGSSession;
	session.addObserver(this);
}

/**
 * Caches the support object in session.toolData, so every tool on the same session shares one
 * instance. If creation fails, the error is shown and the returned value is whatever toolData
 * still holds.
 */
public GbxToolsSupport serverSupport(){
	if (session.toolData == null) {
		try {
		    session.toolData = GbxToolsSupportImpl.supportObjectForSession_(session);
		} catch(GbjException err_) {
		    processError_(err_);
		}
	}
	return (GbxToolsSupport)(session.toolData);
}

public void resetClassOrganizer() {
	try {
	    serverSupport().resetClassOrganizer();
	} catch(GbjException err_) {
	    processError_(err_);
	}
}

/**
 * The outcome is left in listSelected instead of being returned. It is null when nothing matched
 * or an error occurred, otherwise it is the GbxListDialog result.
 */
public void chooseSelectorMatching_dialogString_(String sel, String aString) {
	String[] selectorCollection;
	setCursor(new Cursor(Cursor.WAIT_CURSOR));
	try {
	    selectorCollection= serverSupport().symbolsMatching_(sel);
	} catch(GbjException err_){
	    selectorCollection = new String[0];
	    processError_(err_);
	}
	setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	if (selectorCollection.length == 0) { //empty on error
	    JOptionPane.showMessageDialog(this, "Nobody", "Warning", JOptionPane.WARNING_MESSAGE);
	    listSelected= null;
	} else {
	    GbxListDialog listDialog = new GbxListDialog("Choose selector", aString, selectorCollection);
	    listSelected= listDialog.result();
	}
}

public void chooseClassNameMatching_dialogString_(String sel, String aString){
	String[] classNames;
	setCursor(new Cursor(Cursor.WAIT_CURSOR));
	try {
	    classNames= serverSupport().classNamesMatching_(sel);
	} catch(GbjException err_) {
	    classNames = new String[0];
	    processError_(err_);
	}
	setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	if (classNames.length == 0) { 
	    JOptionPane.showMessageDialog(this, "Nobody", "Warning", JOptionPane.WARNING_MESSAGE);
	    listSelected= null;
	} else {
	    GbxListDialog listDialog = new GbxListDialog("Choose class", aString, classNames);
	    listSelected= listDialog.result();
	}
}

/**
 * These three hooks return null here, so evaluation runs with no context object or extra names;
 * subclasses override them to provide bindings.
 */
public GbjObject doitNames() {return null;}
public GbjObject doitValues() {return null;}
public GbjObject contextObject() {return null;}

public void saveFileAs(){
	try {
	    // Always saves workspace, not the popup's component, so the text area must have been
	    // created before this is called.
	    saveTextToFile(workspace.getText(), "Save As...", fileName); //save the workspace text
	} catch(SecurityException ex){ 
	    JOptionPane.showMessageDialog(this, "Security exception; unable to write the file");
	}

}

public void saveTextToFile(String aString, String aLabel, String initialName){
	JFileChooser filechooser = new JFileChooser();
	int result = filechooser.showSaveDialog(this);
	if (result == JFileChooser.APPROVE_OPTION){
	    File path = filechooser.getSelectedFile();
	    try{
		//We don't want to overwrite a read-only file
		if(!path.exists() || path.canWrite()) {
		    // Written in the default charset, the one getTextFromFile reads with.
		    try (FileWriter ws = new FileWriter(path)) {
			ws.write(aString);
		    }
		} else
		    JOptionPane.showMessageDialog(this, "Can't write " + path); //if no write permission
	    } catch(IOException e) {
		JOptionPane.showMessageDialog(this, "Error in writing to file");
	    }
	}

}
public void openFile(){
	String inputtext;
	// Loads into the component under the last popup when it is a JTextArea, and otherwise into
	// workspace.
	if (selectedComponent instanceof JTextArea)  {
	    JTextArea component = (JTextArea)selectedComponent;
	    inputtext = getTextFromFile();
	    if (inputtext != null) {
		component.setText(inputtext);
		component.setCaretPosition(0); //Show start of text
	    }
	}else{
	    try{
		inputtext = getTextFromFile();
		if (inputtext != null){
		    workspace.setText(inputtext);
		    workspace.setCaretPosition(0); //Show start of text
		    }
	    }catch(Exception e) {e.printStackTrace();}
	}
}

public String getTextFromFile(){
	
	StringBuffer input = null;
	JFileChooser chooser = new JFileChooser();
	int result = chooser.showOpenDialog(this);
	// Only an explicit cancel returns null here. Other non-approve results reach the reader, where
	// the failure is caught and input stays null.
	if (result == JFileChooser.CANCEL_OPTION) return null;
	File file = chooser.getSelectedFile();
	try (BufferedReader in = new BufferedReader(new FileReader(file))) {
		input = new StringBuffer();
		String line;
		while ((line = in.readLine())!=null){
			// readLine drops any line terminator, and '\n' is added after each line; for example,
			// "a\r\nb" becomes "a\nb\n".
			input.append(line).append('\n');
		}
	}catch (Exception e) {e.printStackTrace(); }
	return input == null ? null : input.toString();
}


	//Error handling
public void processError_(GbjException e) {	processError_message_printing_inspecting_(e,"Error",false,false); }
public void processError_message_printing_inspecting_(GbjException e, String msg, boolean printing, boolean inspecting){
	// A debug dialog needs a connected session and a shown, displayable window. Otherwise a
	// warning goes to a visible launcher, or, failing that, only to the log.
	boolean isConnected = (e.session != null) && e.session.isConnected(); 
	if (isConnected && this.isVisible() && this.isDisplayable()){
	    new GbxDebugDialog(msg,e,printing,inspecting,this); 
	} else {
	    if (launcher != null &&  launcher.isVisible() && launcher.isDisplayable()) {
		JOptionPane.showMessageDialog(launcher, e.getMessage(), "Warning", JOptionPane.WARNING_MESSAGE);
		logger.info(e.getMessage());
	    } else {
		logger.info(e.message);
	    }
	}
}

public void showErrorMessage_title_(String error, String aTitle){
	// Unlike processError_, this window only needs to be displayable, not visible, to own the
	// dialog.
	if (this.isDisplayable())
	    JOptionPane.showMessageDialog(this, error, aTitle, JOptionPane.WARNING_MESSAGE);
	else if (launcher != null &&  launcher.isVisible() && launcher.isDisplayable()) {
	    JOptionPane.showMessageDialog(launcher, error, aTitle, JOptionPane.WARNING_MESSAGE);
	} else {
	    logger.info(error);
	}
}

protected void enableUI() {
}

/**
 * Tells the launcher first through deadWindows, then hides and disposes the frame.
 */
protected void disableUI() {
	if (launcher != null) {
	    launcher.deadWindows(this);
	}
	setVisible(false);
	dispose();
}

protected void noSessionWarning() {
	Logger logger = Logger.getLogger("com.obbenix.tools");
	JOptionPane.showMessageDialog(this, "No Session Available", "Error", JOptionPane.ERROR_MESSAGE);
	logger.warning("No Session Available");
}

public void updateListWidget_withObjects_(JList widget, Object[] objects){
	DefaultListModel data = new DefaultListModel();
	// removeAll removes child components, not list entries. With null objects, the method returns
	// before setModel, so the list keeps its old model.
	widget.removeAll();
	if (objects == null ) return;
	for (int i=0; i<objects.length;i++){
		data.addElement(objects[i].toString());
	}
	widget.setModel(data);
}

/**
 * Compares with ==, not equals, so an equal but distinct object is not found; for example, a new
 * String with the same characters returns -1.
 */
public int indexOf_inList_(Object anObject, Object[] aList) {
	for (int i=0; i<aList.length; i++)
	    if (aList[i] == anObject) return i;
	return -1 ;
}


// --- ListSelectionListener methods ---

public void valueChanged(ListSelectionEvent listSelectionEvent) { }

// --- Focus Listener ---
public void focusGained(FocusEvent focusEvent){
}
public void focusLost(FocusEvent focusEvent) {}


public Logger getLogger(){ return logger; }

// --- Override as needed.  ---
public void exitApplication() {
}

public void setWindowID(int id){
	windowID = id;
}
public int getWindowID(){
	return windowID;
}

//---- set cursor namespace control ----//
protected JPanel glass_pane;
protected void initSetCursorControl() {
    // Hiding instead of disposing on close is the default; setCursor swaps it with
    // DO_NOTHING_ON_CLOSE during waits.
    setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
    // Mouse Events get 'eaten' and dropped.
    glass_pane = new JPanel() {
	    // Returning true lets the pane take Tab keys as well, so focus cannot be moved away during
	    // a wait.
	    public boolean isManagingFocus() {
		//don't allow keyboard interaction with GUI
		return true; // and eat up keyboard events. 
	    }
	};
    // An empty listener is enough: once a mouse listener is attached, the visible pane receives
    // mouse events and they no longer reach the components beneath it.
    glass_pane.addMouseListener(new MouseAdapter() { });
    glass_pane.addKeyListener(new KeyAdapter() {
	    public void keyPressed(KeyEvent e) {
		e.consume();
	    }
	});
    glass_pane.setOpaque(false);
    setGlassPane(glass_pane);
}
public void setCursor(Cursor newCursor) {
    // Every cursor type other than WAIT takes the restore branch, which hides the pane and
    // re-enables closing.
    if (newCursor.getType() == Cursor.WAIT_CURSOR) {
	super.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	glass_pane.setVisible(true);//enable the glass pane
	// Moving focus to the pane sends key presses to its consuming listener, so menus and text
	// cannot be used while work runs.
	glass_pane.requestFocus();//request focus the glasspane so that u can not click the menubar now
	glass_pane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));//set the wait cursor
	this.setDefaultCloseOperation(this.DO_NOTHING_ON_CLOSE);//nothing happens on close ie disables the close button
    } else {
	glass_pane.setCursor(Cursor.getDefaultCursor());//set the glass pane cursor to default
	glass_pane.setVisible(false);//disable the glasspane
	requestFocus(); 
	super.setCursor(Cursor.getDefaultCursor());//set the cursor
	this.setDefaultCloseOperation(this.HIDE_ON_CLOSE); //hide the window on close again
    }
}


}
