package com.obbenix.tools;

import com.obbenix.gbj.GbjException;
import com.obbenix.gbj.GbjObject;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/*
 * A GBJ Debugger. 
 */
public class GbjDebugger extends GbjMethodListBrowser {
	/**
	 * Set only by debug(); while it is null getFieldList() returns an empty stack and no frames
	 * are fetched.
	 */
	GbjException exception;
	GbjObject gsProcess;
	GbjInspectorPanel contextInspector;
	GbjInspectorPanel receiverInspector;
	/**
	 * Most stack levels requested from the server. Starts at 100 in initializeFrom() and is
	 * doubled by moreStack().
	 */
	int maxFields;
	GbxTool sourceTool = null;
	boolean inspectResult = false;
	boolean printResult = false;
	JButton stepOverButton;
	JButton stepIntoButton;
	JButton continueButton;
	JButton trimStackButton;
	JPanel buttonPanel;
	JPanel methodsPanel;
	JMenu processMenu;
	JMenu receiverMenu;
	JMenu contextMenu;
	JSplitPane inspectPanel;
	JSplitPane codePanel;
	private Logger logger;
/**
  * An update notification.  The debugger
  * refreshes its notion of the current stack list.
  */
	protected void update() {
		resetFields();
	}
	/**
	 * Changing the selected frame must also re-point both inspectors at that frame's receiver and
	 * temps.
	 */
	void method_(GbxMethodHolder aMethodHolder) {
		super.method_(aMethodHolder);
		resetInspectors();
	}
	void inspectContextSelection() {
		contextInspector.inspectField();
	}
	void inspectReceiverSelection() {
		receiverInspector.inspectField();
	}
public void moreStack() {
	// Ask for twice as many stack levels
	maxFields *= 2;
	resetFields();
}
public void trimStack() {
	if (selectedMethod() == null) {
		JOptionPane.showMessageDialog(this, "There is no method selected", "Trim Stack", JOptionPane.ERROR_MESSAGE);
		return;
	}

	try {
		// The server's levels appear to count from 1 while JList indexes count from 0, so the
		// selected index 2 is passed as level 3. When nothing is selected the index is -1, but the
		// null check above returns before that.
		serverSupport().trimStackOf_toLevel_(gsProcess, methods.getSelectedIndex() + 1);
	} catch (GbjException e) {
		processError_(e);
	}
	// The stack is re-read even after an error, so the list always shows the server's current
	// state.
	resetFields();
	methods.setSelectedIndex(0);
	methodSelected();
}
public void stepInto() {
	try {
		serverSupport().stepIntoInProcess_(gsProcess);
	} catch (GbjException e) {
		// Error 6002 continues the process instead of being reported
		if (e.number == 6002) {
			// Here e.process is continued, not gsProcess; that is the process carried by the
			// exception.
			serverSupport().continueProcess_(e.process);
		} else {
			processError_(e);
		}
	}
	// Every step ends by reloading the stack and selecting the top frame, index 0, because the
	// frames have changed.
	resetFields();
	methods.setSelectedIndex(0);
	methodSelected();
}
public void stepOver() {
	GbjObject result;
	
	try {
		// A result other than gsProcess itself means the process ran to completion, so the window
		// closes. Getting gsProcess back means it is still suspended.
		result = serverSupport().stepOverInProcess_inFrame_(gsProcess, methods.getSelectedIndex() + 1);
		if (!result.equals(gsProcess)) {
			processResult_(result);
			closeWindow();
			return;
		}
	} catch (GbjException e) {
		processError_(e);
	}
	resetFields();
	methods.setSelectedIndex(0);
	methodSelected();
}
void resetText() {
	// Reset the text view for the selected method
	int start, stop;
	
	String aString = text();
	workspace.setText(aString);
	if (selectedMethod() != null) {
		// This text position appears to be 1-based, hence the start - 1 when selecting. For
		// example, start 5 and stop 9 select characters 4 to 8. If stop is before start, nothing
		// is highlighted.
		start = ((GbxActivationHolder)selectedMethod()).textPosition;
		stop = ((GbxActivationHolder)selectedMethod()).endPoint;
		if (stop >= start) {
			workspace.requestFocus();
			workspace.select(start - 1,stop);
		}
	} else if (aString.length() == 0) {
		workspace.setText(exception.message);
	}
}
void resetFields() {
	// Reset the list of activations
	methodList = getFieldList();
	updateListWidget_withObjects_(methods , methodList);
	// Selecting the top frame also refreshes the text and the inspectors. On an empty stack, only
	// the text is reset.
	selectTopOfStack();
}
public void processResult_(GbjObject result) {
	// Handle the result returned by the process
	if (inspectResult == true) {
		// Inspecting takes precedence; when both inspect and print are set, the result is only
		// inspected.
		new GbjInspector(result, null, session(), launcher);
	} else if (printResult == true && sourceTool != null) {
		sourceTool.printResult(result.stringValue());
	}
}
/**
 * Return a list of activation frame descriptions for a process
 */
GbxActivationHolder[] getFieldList() {
	// An empty array, not null, so callers can always test the length.
	return(exception == null) ? new GbxActivationHolder[0] : activationHoldersFor_maxLevels_(gsProcess, maxFields);
}
/**
 * Constructs a new GbjDebugger with an exception.
 */
public GbjDebugger(GbjException anException) {
	initializeFrom(anException);
}
/*
 *   Initializes the debugger window based on the exception passed from another tool.
 *   The window will handle the result as directed by the 'print' and 'inspect'
 *   parameters.
 */
GbjDebugger(GbjException anException, GbjLauncher aLauncher, boolean print, boolean inspect) {
	// No source tool is given, so print results are dropped: processResult_ needs a non-null
	// sourceTool to print.
	this(anException, aLauncher, print, inspect, null);
}
/*
 *   Initializes the debugger window based on the exception passed from another tool.
 *   The window will handle the result as directed by 'print', 'inspect', and 'aTool'
 *   parameters.
 * aLauncher.. The GBJ Launcher
 * print..... Print the result string back to the source tool
 * inspect.... Inspect the result in a separate inspector
 * aTool...... The tool doing the debugging. null if none
 */
GbjDebugger(GbjException anException, GbjLauncher aLauncher, boolean print, boolean inspect, GbxTool aTool) {
	logger = Logger.getLogger("com.obbenix.tools");
	sourceTool = aTool;
	inspectResult = inspect;
	printResult = print;
	launcher = aLauncher;
	logger.info("GBJ Debugger ");
	logger.info("" + anException);
	// initializeFrom builds and shows the window, so the fields above must be set before this
	// call.
	initializeFrom(anException);
}
/*
 *   Initializes the debugger window based on the exception passed from
 *   the GBJ Launcher
 */
GbjDebugger(GbjException anException, GbjLauncher aLauncher) {
	// The print and inspect flags keep their defaults of false, so results are neither printed nor
	// inspected.
	logger = Logger.getLogger("com.obbenix.tools");
	logger.info("GBJ Debugger ");
	logger.info("" + anException);
	launcher = aLauncher;
	initializeFrom(anException);
}
/**
 * Reset all inspectors based on the currently selected stack level 
 */
void resetInspectors() {
	if (selectedMethod() != null) {
		receiverInspector.inspect_(selectedObject().receiver);
		contextInspector.inspect_(selectedObject().argsAndTempNames,selectedObject().argsAndTemps);
	} else {
		receiverInspector.inspect_(null);
		contextInspector.inspect_(null,null);
	}
}
/**
 * Return the currently selected activation stack level.
 */
GbxActivationHolder selectedObject() {
	// The cast assumes every entry in the debugger's method list is an activation holder.
	return (GbxActivationHolder)selectedMethod();
}
/**
 * Select the top element in the stack (Current position)
 */
void selectTopOfStack() {
	if (methodList().length > 0) {
		method_(methodList()[0]);
	} else {
		resetText();
	}
}
/**
  * Initializes the debugger's UI: a menu bar, a row of process buttons,
  * the activation stack (mScroll) above the method source (sScroll),
  * and receiver and context inspectors below.
  */
protected void initUI() {
	workspace = new JTextArea();
	createActionTable(workspace);
	makeActionPretty();
	initMenuBar();
	initPopupMenu();
	setJMenuBar(menuBar);
	setSize(470, 450);
	content = getContentPane();
	content.setLayout(new BorderLayout());
	addWindowListener(this);
	addComponentListener(this);

	// Step Over button
	stepOverButton = new JButton("Step Over");
	stepOverButton.addActionListener(this);
	stepOverButton.setName("Step Over JButton");
	stepOverButton.setActionCommand("Step Over");

	// Step Into button
	stepIntoButton = new JButton("Step Into");
	stepIntoButton.addActionListener(this);
	stepIntoButton.setName("Step Into JButton");
	stepIntoButton.setActionCommand("Step Into");

	// Continue button
	continueButton = new JButton("Continue");
	continueButton.setName("Continue JButton");
	continueButton.addActionListener(this);
	continueButton.setActionCommand("Continue");

	// Trim Stack button
	trimStackButton = new JButton("Trim Stack");
	trimStackButton.setName("Trim Stack JButton");
	trimStackButton.setActionCommand("Trim Stack");
	trimStackButton.addActionListener(this);

	// Button panel with flow layout
	buttonPanel = new JPanel();
	buttonPanel.setLayout(new FlowLayout());
	buttonPanel.add(stepOverButton);
	buttonPanel.add(stepIntoButton);
	buttonPanel.add(continueButton);
	buttonPanel.add(trimStackButton);

	// Scrolling workspace view with method source
	GridBagConstraints constraint = new GridBagConstraints();
	constraint.gridwidth = GridBagConstraints.REMAINDER;
	constraint.weighty = 0.0;
	constraint.weightx = 0.0;
	
	workspace.addMouseListener(this);
	sScroll = new JScrollPane(workspace);

	// Lists used by the browser
	symbolDictionaries = new JList<>();
	classes = new JList<>();
	protocol = new JList<>();
	methods = new JList<>();

	// Stack list that shows the current stack
	mScroll = new JScrollPane();
	mScroll.setViewportView(methods);
	methods.addMouseListener(this);
	methods.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	initOtherPopups();

	// Inspectors on the context and the receiver of the current frame
	contextInspector = new GbjInspectorPanel(session,launcher);
	receiverInspector = new GbjInspectorPanel(session,launcher);

	//  Initialize the main workspace display font
	if (mainFont != null) {
		updateFont(mainFont);
	} else {
		mainFont = workspace.getFont();
	}
	updateTabSize(tabsize);
	updateWordWrap(wrap);

	// Resize scroll panes
	FontMetrics tfont = getFontMetrics(workspace.getFont());
	// The stack list is sized to 7 text lines and the source pane to 1.5 times that, about 10
	// lines.
	int fSize = tfont.getHeight() * 7;
	
	mScroll.setPreferredSize(new Dimension(400, fSize));

	sScroll.setPreferredSize(new Dimension(400, (int)(fSize * 1.5)));

	// Set up the top level layout
	constraint.weighty = 1.0;
	constraint.weightx = 1.0;
	constraint.fill = GridBagConstraints.BOTH;
	inspectPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,receiverInspector,contextInspector);
	inspectPanel.setDividerLocation(0.5);
	inspectPanel.setDividerSize(4);
	inspectPanel.setResizeWeight(0.5);
	codePanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT,mScroll,sScroll);
	codePanel.setDividerLocation(0.25);
	codePanel.setDividerSize(4);
	codePanel.setResizeWeight(0.25);
	content.add(buttonPanel, BorderLayout.NORTH);
	content.add(codePanel, BorderLayout.CENTER);
	content.add(inspectPanel, BorderLayout.SOUTH);
	selectedComponent = workspace;
}
/**
 * Initialize a new default GbjDebugger
 */
public GbjDebugger() {}
/**
 * Initialize the debugger window based on an exception pass from GBJ
 */
void initializeFrom(GbjException anException) {
	session_(anException.session);
	gsProcess = anException.process;
	// Must be set before debug(), because resetFields() passes it as the level limit.
	maxFields = 100;
	initUI();
	// Order matters: the UI components must exist before debug() fills the stack list, and the
	// list must be filled before displayWindow() selects index 0.
	debug(anException);
	displayWindow();
}
void debug(GbjException anException) {
	exception = anException;
	resetFields();
}
/**
 * Return the activation stack information
 * for a GBJ process.
 *aProcess .. An instance of GsProcess.
 * levels ... Number of levels to return info for
 */
GbxActivationHolder[] activationHoldersFor_maxLevels_(GbjObject aProcess, int levels) {
	GbxActivationHolder[] holders;

	// The cursor is restored on both the success and the GbjException path, but not if an
	// unchecked exception is thrown.
	setCursor(new Cursor(Cursor.WAIT_CURSOR));
	try {
		holders = serverSupport().activationHoldersFor_maxLevels_(aProcess,levels);
	} catch (GbjException e) {
		holders = new GbxActivationHolder[0];
		processError_(e);
	}
	setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	return(holders);
}
String defaultTitle() {
	return "GBJ Debugger on:" + session().getShortName();
}
/**
 * Returns the receiver of the selected stack level.
 */
public GbjObject contextObject() {
	// Returns the selected frame's receiver, not the context. It is null when no frame is
	// selected, for example after Explain.
	if (selectedObject() == null) {return null;}
	return selectedObject().receiver;
}
/**
 * Returns the names of the arguments and temps. 
 */
public GbjObject doitNames() {
	if (selectedObject() == null) {return null;}
	return selectedObject().argsAndTempNames;
}
/**
 * Returns the values of the arguments and temps. 
 */
public GbjObject doitValues() {
	if (selectedObject() == null) {return null;}
	return selectedObject().argsAndTemps;
}
/**
 * Compile the method source and, on success, trim the stack
 * to the selected stack level.
 */
boolean compileMethod(String aString) {
	// A frame whose class is kernel Nil has no method to compile, browse or file out, so it is
	// treated as no selection.
	if(selectedMethod() == null || (selectedMethod().remoteClass() == getSession().kernel.Nil)) {
		JOptionPane.showMessageDialog(this, "There is no method selected", "Compile Method", JOptionPane.ERROR_MESSAGE);
		return false;
	}
	if (super.compileMethod(aString) == true) {
		// After a successful compile, the stack is trimmed to the selected frame so it runs again
		// with the new code.
		trimStack();
		return true;
	} else {
		return false;
	}
}
/**
  * Browse the selected method, if there is one.
  */
void browseMethod() {
	if(selectedMethod() == null || (selectedMethod().remoteClass() == getSession().kernel.Nil)) {
		JOptionPane.showMessageDialog(this, "There is no method selected", "Browse Method", JOptionPane.ERROR_MESSAGE);
		return;
	}
	super.browseMethod();
}
 /**
   * File out the selected method, if there is one.
	*/
void fileOutMethod() {
	if(selectedMethod() == null || (selectedMethod().remoteClass() == getSession().kernel.Nil)) {
		JOptionPane.showMessageDialog(this, "There is no method selected", "File Out Method", JOptionPane.ERROR_MESSAGE);
		return;
	}
	super.fileOutMethod();
}
public void continueProcess() {
	GbjObject result;
	
	// The window closes before the server call, so any later exception or breakpoint is reported
	// through the launcher or the source tool, or in a new debugger when there is no launcher.
	closeWindow();
	try {
		result = serverSupport().continueProcess_(gsProcess);
		// Getting gsProcess back means the process stopped again, so it is reported as a
		// breakpoint. The launcher route never prints results.
		if (result.equals(gsProcess))  {
			exception.setMessage("Method Breakpoint Encountered");
			if (launcher == null) {
				new GbjDebugger(exception); // made by the public constructor: no launcher to report to
			} else if (sourceTool == null) {
				launcher.processGbjException(exception, false, inspectResult);
			} else {
				sourceTool.processGbjException(exception, printResult, inspectResult);
			}
		} else {
			processResult_(result);
		}
	} catch (GbjException ee) {
		if (launcher == null) {
			new GbjDebugger(ee);
		} else if (sourceTool == null) {
			launcher.processGbjException(ee, false, inspectResult);
		} else {
			sourceTool.processGbjException(ee, printResult, inspectResult);
		}
	}
}
public void explainExcept() {
	methods.clearSelection();
	// Clearing the selection makes resetText() show the exception message in the workspace.
	method_(null);
}
protected void displayWindow() {
	// Load the Debugger into a Window Frame and display it

	Dimension windowSize, screen;
	int x, y;

	if (launcher != null) {
		setWindowID(launcher.getGlobalWindowID());
		setTitle(defaultTitle());
		launcher.registerWindow(this);
		launcher.addWindowMenu(this);
	} else {
		setTitle(defaultTitle());
	}
	// The stack is loaded before pack(), so the preferred sizes already reflect the content when
	// the window is centred.
	update();
	pack();
	windowSize = getSize();					// Calc x and y from Window and Screen size
	screen = Toolkit.getDefaultToolkit().getScreenSize();
	x = (screen.width - windowSize.width) / 2;
	y = (screen.height - windowSize.height) / 2;
	setLocation (x, y);
	setVisible(true);
	methods.setSelectedIndex(0);
	methodSelected();									// Select the top of the stack
}
/*
   Resize the inspectors when the window changes size
 */
public void componentResized(ComponentEvent componentEvent) {
	super.componentResized(componentEvent);
	
	int x, y;
	
	// The 15 and 35 pixels allow for the window frame and menu. Each inspector gets half the width
	// minus 3 for the 4-pixel divider, and 5 text lines of height.
	x = getWidth() - 15;
	y = getHeight() - 35;

	FontMetrics tfont = getFontMetrics(workspace.getFont());
	int fSize = tfont.getHeight() * 5;
	contextInspector.resizePanel(x / 2 - 3,fSize);
	contextInspector.invalidate();
	receiverInspector.resizePanel(x / 2 - 3,fSize);
	receiverInspector.invalidate();
	inspectPanel.invalidate();
	validate();
}
public void actionPerformed(ActionEvent actionEvent) {
	String action = actionEvent.getActionCommand();
 
	if (action.equals("Step Over")) {
		stepOver();
		return;
	}
	if (action.equals("Step Into")) {
		stepInto();
		return;
	}
	if (action.equals("Continue")) {
		continueProcess();
		return;
	}
	if (action.equals("Trim Stack")) {
		trimStack();
		return;
	}
	if (action.equals("Explain")) {
		explainExcept();
		return;
	}
	if (action.equals("Inspect Context")) {
		inspectContextSelection();
		return;
	}
	if (action.equals("Inspect Receiver")) {
		inspectReceiverSelection();
		return;
	}
	
	if (action.equals("Copy Stack")) {
		copyStack();
		return;
	}
	// Commands not handled here, such as the Method menu entries, fall through to the browser
	// superclass.
	super.actionPerformed(actionEvent);
}
protected void addMethodMenu() {
	// Put in Method Menu Items
	JMenuItem tMenu = new JMenuItem("File Out As");
	tMenu.addActionListener(this);
	tMenu.setActionCommand("File Out As Method");
	methodMenu.add(tMenu);
	methodMenu.addSeparator();
	tMenu = new JMenuItem("Browse Method");
	tMenu.setActionCommand("Browse Method");
	tMenu.addActionListener(this);
	methodMenu.add(tMenu);
	tMenu = new JMenuItem("Senders");

	tMenu.setActionCommand("Senders");
	tMenu.addActionListener(this);
	methodMenu.add(tMenu);

	tMenu = new JMenuItem("Implementors");
	tMenu.setActionCommand("Implementors");
	tMenu.addActionListener(this);
	methodMenu.add(tMenu);

	tMenu = new JMenuItem("Messages");
	tMenu.setActionCommand("Messages");
	tMenu.addActionListener(this);
	methodMenu.add(tMenu);
}
/**
 * The stack list's popup offers the Method menu's commands, as the breakpoint browser's list has
 * a popup of its own.
 */
protected void initOtherPopups() {
	methodPopup = new JPopupMenu();
	String[] names = {"File Out As", "Browse Method", "Senders", "Implementors", "Messages"};
	for (int i = 0; i < names.length; i++) {
		if (i == 1) methodPopup.addSeparator();
		JMenuItem tMenu = new JMenuItem(names[i]);
		tMenu.setActionCommand(i == 0 ? "File Out As Method" : names[i]);
		tMenu.addActionListener(this);
		methodPopup.add(tMenu);
	}
}
protected void addCustomMenus() {
	JMenuItem item;
	
	methodMenu = new JMenu("Method");
	methodMenu.setName("Method Menu");
	menuBar.add(methodMenu);
	addMethodMenu();
	
	// add the Process menu
	processMenu = new JMenu("Process");
	menuBar.add(processMenu);
	item = new JMenuItem("Step Over");
	item.addActionListener(this);
	item.setActionCommand("Step Over");
	processMenu.add(item);
	item = new JMenuItem("Step Into");
	item.addActionListener(this);
	item.setActionCommand("Step Into");
	processMenu.add(item);
	processMenu.addSeparator();
	item = new JMenuItem("Explain");
	item.addActionListener(this);
	item.setActionCommand("Explain");
	processMenu.add(item);
	item = new JMenuItem("Continue");
	item.addActionListener(this);
	item.setActionCommand("Continue");
	processMenu.add(item);
	item = new JMenuItem("Trim Stack");
	item.addActionListener(this);
	item.setActionCommand("Trim Stack");
	processMenu.add(item);
	processMenu.addSeparator();
	item = new JMenuItem("Copy Stack");
	item.addActionListener(this);
	item.setActionCommand("Copy Stack");
	processMenu.add(item);
	
	// add the Receiver menu
	receiverMenu = new JMenu("Receiver");
	menuBar.add(receiverMenu);
	item = new JMenuItem("Inspect");
	item.addActionListener(this);
	item.setActionCommand("Inspect Receiver");
	receiverMenu.add(item);
	
	// add the Context menu
	contextMenu = new JMenu("Context");
	menuBar.add(contextMenu);
	item = new JMenuItem("Inspect");
	item.addActionListener(this);
	item.setActionCommand("Inspect Context");
	contextMenu.add(item);
}
public void updateFont(Font font) {
	super.updateFont(font);
	contextInspector.updateFont(font);
	receiverInspector.updateFont(font);
}
protected void copyStack(){
	String stack = "";
	
	for (int x=0;x<methods.getModel().getSize(); x++)
		stack += ((String)methods.getModel().getElementAt(x)+"\n");
	
	// An off-screen text area is used only as a way to put the text on the system clipboard
	// through copy().
	JTextArea tt = new JTextArea();
	tt.append(stack);
	tt.selectAll();
	tt.copy(); 
}
}
