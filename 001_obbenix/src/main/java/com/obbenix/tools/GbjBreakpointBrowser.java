/*
 * Swing window that lists the methods holding breakpoints, fetched from the server support object,
 * and shows the selected method's source in a text area below. Buttons, BreakPoint menu items and
 * method-list popup items all send string action commands to actionPerformed. It dispatches
 * enable, disable or remove, either for the selected method or for all breakpoints, and passes any
 * other command to the superclass. Each of these operations ends with resetFields, which fetches
 * the list from the server again and redraws both the list and the text. The constructor must call
 * initUI before update, because update fills widgets that initUI creates.
 */
package com.obbenix.tools;

import com.obbenix.gbj.GbjException;
import com.obbenix.gbj.GbjSession;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

/**
 * Uses fields inherited from GbjMethodListBrowser, such as workspace, methods, methodList, menuBar
 * and methodPopup, which initUI and the menu builders assign.
 */
public class GbjBreakpointBrowser extends GbjMethodListBrowser 
{

	/**
	 * Three of these buttons use the same command strings as the menu entries, so one dispatch
	 * serves both; "Update" has no local branch and goes to the superclass.
	 */
	JButton updateButton, removeButton, enableButton, disableButton;
	JPanel methodsPanel;
	/**
	 * Built in addCustomMenus and added to the menu bar there.
	 */
	JMenu breakpointMenu;
	
/**
 * Order matters: the session is set first, because initUI and update talk to the server through
 * it, then widgets are built, then the list is filled, then the window is shown.
 */
public GbjBreakpointBrowser (GbjSession session, GbjLauncher launcher)
{
    this.session = session;
    session_(session);
    // With a null launcher the inherited launcher field is left as it was, and displayWindow then
    // skips window registration if that field is null.
    if (launcher != null)
	this.launcher = launcher;
    initUI();
    update();
    displayWindow();
}

public void updateFont(Font font)
{
    methods.setFont(font);
    workspace.setFont(font);
}

protected void initCustomMenus() 
{
    super.initCustomMenus();
}

protected void initUI()
{
    // The workspace is created first because the default font is read from it and the action table
    // is bound to it before the menus are built.
    workspace = new JTextArea();
    mainFont = workspace.getFont();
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

    updateButton = new JButton("Update");
    updateButton.addActionListener(this);
    updateButton.setName("Update JButton");
    updateButton.setActionCommand("Update");

    removeButton = new JButton("Remove");
    removeButton.addActionListener(this);
    removeButton.setName("Remove JButton");
    // The command is "Remove Break", not the label, so it reaches the same single-breakpoint path
    // as the menu item.
    removeButton.setActionCommand("Remove Break");

    enableButton = new JButton("Enable");
    enableButton.setName("Enable JButton");
    enableButton.addActionListener(this);
    enableButton.setActionCommand("Enable Break");

    disableButton = new JButton("Disable");
    disableButton.setName("Disable JButton");
    disableButton.setActionCommand("Disable Break");
    disableButton.addActionListener(this);

    buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout());
    buttonPanel.add(updateButton);
    buttonPanel.add(enableButton);
    buttonPanel.add(disableButton);
    buttonPanel.add(removeButton);

    methodsPanel = new JPanel();
    methodsPanel.setLayout(new GridBagLayout());

    workspace.addMouseListener(this);

    sScroll = new JScrollPane(workspace);                //workspace
    symbolDictionaries = new JList<>();        //list header
    classes = new JList<>();                //list header
    protocol = new JList<>();        //list header
    methods = new JList<>();                //list
    mScroll = new JScrollPane();                        //scroll for methods
    mScroll.setViewportView(methods);
    methods.addMouseListener(this);
    // Single selection lets selectedMethod refer to exactly one holder when enabling, disabling or
    // removing.
    methods.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    if (mainFont != null)
	updateFont(mainFont);

    FontMetrics tfont = getFontMetrics(workspace.getFont());
    // Sizes derive from seven text lines; with a 15-pixel line the method list is 105 pixels high
    // and the workspace (int)(105*1.5) = 157.
    int fSize = tfont.getHeight() * 7;

    mScroll.setPreferredSize(new Dimension(400, fSize ));
    sScroll.setPreferredSize(new Dimension(400, (int) (fSize * 1.5)));

    JSplitPane sPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, mScroll, sScroll);
    // The divider starts at 20% of the height, and a resize weight of 0.4 gives the method list
    // 40% of any extra space.
    sPane.setDividerLocation(.2);
    sPane.setLastDividerLocation(25);
    sPane.setResizeWeight(.4);
    sPane.setDividerSize(4);


    content.add(buttonPanel, BorderLayout.NORTH);
    content.add(sPane, BorderLayout.CENTER);
    selectedComponent = workspace;
}

protected void update() 
{
    resetFields();
}

void removeAllBreaks()
{
    try {
	serverSupport().removeAllBreaks();
    } catch (GbjException e) {
	processError_(e);
    }
    resetFields();
}

void resetText() 
{
    String aString;
    int start, stop;
    // text() supplies the whole source; the selected method's range is then highlighted within it.
    aString = text();
    workspace.setText(aString);
    if (selectedMethod() != null) {
	start = selectedMethod().textPosition;
	stop = selectedMethod().endPoint;
	if (stop < start)
	    return;         //method not found !!!!!
	workspace.requestFocus();
	// textPosition is treated as 1-based while select takes 0-based offsets with an exclusive end;
	// textPosition 10 and endPoint 20 select offsets 9 to 19.
	workspace.select(start-1, stop);
    }
}

String defaultTitle() {
    return "GemStone Breakpoint Browser on: " + getSession();
}

void resetFields() 
{
    // The fetched array is kept in methodList so that selections are read from the same holders
    // the list shows.
    methodList = getMethodList();
    updateListWidget_withObjects_(methods, methodList);
    resetText();
}

GbxMethodHolder[] getMethodList()
{
    return methodHoldersForBreakpoints();
}

GbxMethodHolder[] methodHoldersForBreakpoints()
{
    GbxMethodHolder[] holders;
    // The wait cursor covers the server round trip and is reset on both the success path and the
    // GbjException path.
    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    try  {
	holders = serverSupport().methodHoldersForBreakpoints();        //this is a call to the server.
    } catch (GbjException e) {
	processError_(e);
	// On a GbjException the error is reported and an empty list is shown, so breakpoints from
	// before the failure do not remain listed.
	holders = new GbxMethodHolder[0];
    }
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    return holders;
}

void removeBreak()
{
    // The single-breakpoint actions need a selected method; without one they warn and make no
    // server call.
    if (selectedMethod() == null)
    {
	JOptionPane.showMessageDialog(this, "There is no method selected", "Remove Break", JOptionPane.WARNING_MESSAGE);
	return;
    }
    try {
	// A breakpoint is identified by the method's step point together with the proxy of its method.
	serverSupport().removeBreakpoint_inMethod_(selectedMethod().stepPoint(), selectedMethod().proxy());
    } catch (GbjException e) {
	processError_(e);
    }
    // The list is reloaded even after an error, so the display follows the server's current state.
    resetFields();
}

void disableAllBreaks()
{
    try {
	serverSupport().disableAllBreaks();
    } catch (GbjException e) {
	processError_(e);
    }
    resetFields();
}

void disableBreak()
{
    if (selectedMethod() == null)
    {
	JOptionPane.showMessageDialog(this,
	    "There is no method selected",
	    "Disable Break",
	    JOptionPane.WARNING_MESSAGE);
	return;
    }
    try {
	serverSupport().disableBreakpoint_inMethod_(selectedMethod().stepPoint(), selectedMethod().proxy());
    } catch (GbjException e) {
	processError_(e);
    }
    resetFields();
}

void enableAllBreaks()
{
    try {
	serverSupport().enableAllBreaks();
    } catch (GbjException e) {
	processError_(e);
    }
    resetFields();
}

void enableBreak()
{
    if (selectedMethod() == null)
    {
	JOptionPane.showMessageDialog(this, "There is no method selected", "Enable Break", JOptionPane.WARNING_MESSAGE);
	return;
    }
    try {
	serverSupport().enableBreakpoint_inMethod_(selectedMethod().stepPoint(), selectedMethod().proxy());
    } catch (GbjException e) {
	processError_(e);
    }
    resetFields();
}

void reinitialize() {
    resetFields();
}

/**
 * Action commands are matched by exact string, and each matches one branch, so labels and commands
 * must stay in step with the menus built below.
 */
public void actionPerformed(ActionEvent actionEvent)
{
    String action;
    action = actionEvent.getActionCommand();

    if(action.equals("Enable Break")) {
	enableBreak();
    }

    else if(action.equals("Enable All Breaks")) {
	enableAllBreaks();
    }

    else if(action.equals("Disable Break")) {
	disableBreak();
    }

    else if(action.equals("Disable All Breaks")) {
	disableAllBreaks();
    }

    else if(action.equals("Remove Break")) {
	removeBreak();
    }

    else if(action.equals("Remove All Breaks")) {
	removeAllBreaks();
    }

    else {
	// Let my superclasses try.
	super.actionPerformed(actionEvent);
    }
}

protected void addCustomMenus()
{
    // The superclass menus come first, so the BreakPoint menu appears after them on the menu bar.
    super.addCustomMenus();
    breakpointMenu = new JMenu("BreakPoint");

    JMenuItem tmenu = new JMenuItem("Enable Break");
    tmenu.addActionListener(this);
    tmenu.setActionCommand("Enable Break");
    tmenu.setName("Enable Break JMenuItem");
    breakpointMenu.add(tmenu);

    tmenu = new JMenuItem("Disable Break");
    tmenu.addActionListener(this);
    tmenu.setActionCommand("Disable Break");
    tmenu.setName("Disable Break JMenuItem");
    breakpointMenu.add(tmenu);

    tmenu = new JMenuItem("Remove Break");
    tmenu.addActionListener(this);
    tmenu.setActionCommand("Remove Break");
    tmenu.setName("Remove Break JMenuItem");
    breakpointMenu.add(tmenu);

    breakpointMenu.addSeparator();

    tmenu = new JMenuItem("Enable All Breaks");
    tmenu.addActionListener(this);
    tmenu.setActionCommand("Enable All Breaks");
    tmenu.setName("Enable All Breaks JMenuItem");
    breakpointMenu.add(tmenu);

    tmenu = new JMenuItem("Disable All Breaks");
    tmenu.addActionListener(this);
    tmenu.setActionCommand("Disable All Breaks");
    tmenu.setName("Disable All Breaks JMenuItem");
    breakpointMenu.add(tmenu);

    tmenu = new JMenuItem("Remove All Breaks");
    tmenu.addActionListener(this);
    tmenu.setActionCommand("Remove All Breaks");
    tmenu.setName("Remove All Breaks JMenuItem");
    breakpointMenu.add(tmenu);

    menuBar.add(breakpointMenu);

    // Popups are built here, after the menus, and initOtherPopups replaces methodPopup with the
    // breakpoint popup.
    initOtherPopups();    //build the popups....
}


protected void displayWindow()
{
    // Registration needs a launcher; without one the window only gets its title.
    if (launcher != null) {
	setWindowID(launcher.getGlobalWindowID());
	setTitle("GBJ Breakpoints");
	launcher.registerWindow(this);
	launcher.addWindowMenu(this);
    } else {
	setTitle("GBJ Breakpoints");
    }
    // pack sizes the window from the preferred sizes set in initUI before centering it; a packed
    // 420x400 window on a 1920x1080 screen is placed at (750, 340).
    pack();
    Dimension windowSize = getSize();
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    int x = (screen.width - windowSize.width) / 2;
    int y = (screen.height - windowSize.height) /2;
    setLocation(x,y);
    setVisible(true);
}

protected void addMethodMenu() {

    // The "File Out As Method" command has no branch in actionPerformed, so the superclass handles
    // it, as it does the other entries in this menu.
    JMenuItem tMenu = new JMenuItem("File Out As");
    tMenu.addActionListener(this);
    tMenu.setActionCommand("File Out As Method");
    methodMenu.add(tMenu);

    methodMenu.addSeparator();

    tMenu = (new JMenuItem("Browse Method"));
    tMenu.setActionCommand("Browse Method");
    tMenu.addActionListener(this);
    methodMenu.add(tMenu);

    tMenu = (new JMenuItem("Senders"));
    tMenu.setActionCommand("Senders");
    tMenu.addActionListener(this);
    methodMenu.add(tMenu);

    tMenu = (new JMenuItem("Implementors"));
    tMenu.setActionCommand("Implementors");
    tMenu.addActionListener(this);
    methodMenu.add(tMenu);

    tMenu = (new JMenuItem("Messages"));
    tMenu.setActionCommand("Messages");
    tMenu.addActionListener(this);
    methodMenu.add(tMenu);

    menuBar.add(methodMenu);
}

//Build the breakpoint popup for the method list
protected void initOtherPopups()
{
    // A new popup replaces any earlier one, and it holds the same six commands as the BreakPoint
    // menu.
    methodPopup = new JPopupMenu();

    JMenuItem tmenu = new JMenuItem("Enable Break");
    tmenu.addActionListener(this);
    tmenu.setActionCommand("Enable Break");
    tmenu.setName("Enable Break JMenuItem");
    methodPopup.add(tmenu);

    tmenu = new JMenuItem("Disable Break");
    tmenu.addActionListener(this);
    tmenu.setActionCommand("Disable Break");
    tmenu.setName("Disable Break JMenuItem");
    methodPopup.add(tmenu);

    tmenu = new JMenuItem("Remove Break");
    tmenu.addActionListener(this);
    tmenu.setActionCommand("Remove Break");
    tmenu.setName("Remove Break JMenuItem");
    methodPopup.add(tmenu);

    methodPopup.addSeparator();

    tmenu = new JMenuItem("Enable All Breaks");
    tmenu.addActionListener(this);
    tmenu.setActionCommand("Enable All Breaks");
    tmenu.setName("Enable All Breaks JMenuItem");
    methodPopup.add(tmenu);

    tmenu = new JMenuItem("Disable All Breaks");
    tmenu.addActionListener(this);
    tmenu.setActionCommand("Disable All Breaks");
    tmenu.setName("Disable All Breaks JMenuItem");
    methodPopup.add(tmenu);

    tmenu = new JMenuItem("Remove All Breaks");
    tmenu.addActionListener(this);
    tmenu.setActionCommand("Remove All Breaks");
    tmenu.setName("Remove All Breaks JMenuItem");
    methodPopup.add(tmenu);
}
  
}
