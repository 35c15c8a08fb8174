/*
 * Swing window that browses the versions in one class history from a GBJ session, showing
 * versions, protocols, methods and a source workspace in nested split panes. classHistory_ stores
 * the history, and getClassList turns it into class holders through the server support. The
 * browser registers itself as the listener for list selection, mouse, focus, window and
 * radio-button events. "Inspect Instances" and "Migrate Instances" commands from the menu and
 * popup go through actionPerformed to methods that call the server for the selected version, show
 * a wait cursor meanwhile, and hand any GbjException to processError_.
 */
package com.obbenix.tools;

import com.obbenix.gbj.GbjException;
import com.obbenix.gbj.GbjObject;
import com.obbenix.gbj.GbjSession;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

public class GbjClassVersionBrowser extends GbjBrowser {

  /**
   * History whose versions fill the class list; classHistory_ sets it and getClassList reads it.
   */
  GbjObject classHistory;
  /**
   * Position of the target version chosen in the migrate dialog; finishMigrateInstances uses it to
   * index classList(), so the dialog's entries must keep classList order.
   */
  int selectedIndex;

/**
 * classHistory stays null here; getClassList passes on whatever classHistory_ last stored.
 */
public GbjClassVersionBrowser(GbjSession aSession, GbjLauncher aLauncher) {

    session = aSession;
    launcher = aLauncher;

   initUI();
}

protected void initUI() {

    setTitle("GBJ Class Browser");

    workspace = new JTextArea();
    createActionTable(workspace);
    makeActionPretty();

    initMenuBar();
	initPopupMenu();
 
	setJMenuBar(menuBar);

    content = getContentPane();
    content.setLayout(new BorderLayout());

	addWindowListener(this);

    methods = new JList();
	methods.addListSelectionListener(this);
	methods.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    classes = new JList();
	classes.addListSelectionListener(this);
	classes.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); 
	protocol = new JList();
	protocol.addListSelectionListener(this); 
	protocol.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); 
	symbolDictionaries = new JList();
  
	
    sScroll = new JScrollPane(workspace);
    pScroll = new JScrollPane(protocol);
    pScroll.setViewportView(protocol);
    mScroll = new JScrollPane(methods);
    mScroll.setViewportView(methods);
    cScroll = new JScrollPane(classes);
    cScroll.setViewportView(classes);

	// Create radio button group
	instOrClass = new ButtonGroup();
	instanceRB = new JRadioButton("Instance");
	classRB = new JRadioButton("Class");

	// Add to radio button group
	instOrClass.add(instanceRB);
	instOrClass.add(classRB);

	buttonPanel = new JPanel();
    buttonPanel.setLayout(new GridLayout(1, 2));

	buttonPanel.add(instanceRB);
	buttonPanel.add(classRB);

	JPanel versionPanel = new JPanel(new BorderLayout());
	versionPanel.add(cScroll, BorderLayout.CENTER);
	versionPanel.add(buttonPanel, BorderLayout.SOUTH);
    // The version list with the radio buttons sits beside protocols; s2 then adds methods, and s3
    // puts that row above the workspace.
    JSplitPane s1 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, versionPanel, pScroll);
	s1.setDividerSize(4);
	s1.setDividerLocation(.5d);
	s1.setResizeWeight(.5d);

	JSplitPane s2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, s1, mScroll);
	s2.setDividerSize(4);
	s2.setDividerLocation(.5d);
	s2.setResizeWeight(.66d);

    JSplitPane s3 = new JSplitPane(JSplitPane.VERTICAL_SPLIT, s2, sScroll);
	s3.setDividerSize(4);
	s3.setDividerLocation(.25d); 
	// A resize weight of .25 gives the top row a quarter of any extra height and the workspace the
	// rest.
	s3.setResizeWeight(.25d); 

    content.add(s3, BorderLayout.CENTER);

	if (mainFont != null) updateFont(mainFont);
	updateTabSize(tabsize);
	updateWordWrap(wrap);

	FontMetrics tfont = this.getFontMetrics(classes.getFont());
	// Preferred heights are multiples of four list rows: with a 15-pixel font height fSize is 60,
	// so classes get 60, protocols 90 and methods 120.
	int fSize = tfont.getHeight() * 4;

	cScroll.setPreferredSize(new Dimension(200, fSize));
	mScroll.setPreferredSize(new Dimension(200, fSize * 2));
	pScroll.setPreferredSize(new Dimension(200, (int)(fSize * 1.5)));

	classes.addMouseListener(this);
	protocol.addMouseListener(this);
	methods.addMouseListener(this);
	workspace.addMouseListener(this);

	// Setup action commands
	instanceRB.setActionCommand("Instance");
	classRB.setActionCommand("Class");

	// Select Default Radio Button
	instanceRB.setSelected(true);

	// Registers this object as ActionListener for each radio button
	instanceRB.addActionListener(this);
    classRB.addActionListener(this);

	classes.setSelectedIndex(0);

	initPopupMenu();
	initOtherPopups();

	// Focus cycles classes, protocol, methods and back to classes, and the scroll panes pass focus
	// the same way.
	classes.setNextFocusableComponent(protocol);
	classes.addFocusListener(this);
	cScroll.setNextFocusableComponent(protocol);
	protocol.setNextFocusableComponent(methods);
	pScroll.setNextFocusableComponent(methods);
	methods.setNextFocusableComponent(classes);
	mScroll.setNextFocusableComponent(classes);
    methods.addFocusListener(this);
	protocol.addFocusListener(this);
	selectedComponent = workspace;

}

protected void addCustomMenus() {
  addClassMenu();
  addProtocolMenu();
  addMethodMenu();
}


/**
 * Adds two items after the inherited class menu entries; their action commands must match the
 * strings tested in actionPerformed.
 */
protected void addClassMenu() {
  super.addClassMenu();

	JMenuItem tMenu;
	classMenu.addSeparator();
	tMenu = new JMenuItem("Inspect Instances");
	tMenu.setActionCommand("Inspect Instances");
	tMenu.addActionListener(this);
	classMenu.add(tMenu);
	tMenu = new JMenuItem("Migrate Instances");
    tMenu.setActionCommand("Migrate Instances");
    tMenu.addActionListener(this);
    classMenu.add(tMenu);
}


GbjObject classHistory() {
    return classHistory;
}

GbxClassHolder[] getClassList() {
  return classVersionHoldersFor_(classHistory);
}

void reinitialize() {

	resetClassListSelecting_(selectedClass()); 

}

void classHistory_(GbjObject aHistory) {

    classHistory = aHistory;

}

String text() {

    return textForClassOrMethod(); 

}

/**
 * Migration needs some other version to receive the instances, so it needs at least two versions.
 */
boolean canMigrateInstances() { 

    return classList().length > 1; 

}  

/**
 * Asks the server for the instances of the selected version and opens an inspector on the returned
 * array. Because the catch does not rethrow, the cursor is reset after a server error too.
 */
void inspectInstances() {

    if (selectedClass() == null) {
	  	JOptionPane.showMessageDialog(this, "There is no class selected", "Inspect Instances", JOptionPane.WARNING_MESSAGE);
      	return;
    }

	this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

    try {
		GbjObject array = serverSupport().instancesOf_(selectedClass().proxy());
		new GbjInspector(array, "Inspecting Instances of " + selectedClass().name(), session(), launcher);
    }
    catch (GbjException e) {
		processError_(e);
    }

	this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR)); 

}

void moveClass() {

    if (selectedClass() == null) {
   		JOptionPane.showMessageDialog(this, 
                      "There is no selected class", 
                      "Move Class", 
                      JOptionPane.WARNING_MESSAGE);
      	return;
    }

  	// Cancelling the dialog yields null, which ends the move with no change.
  	listSelected = JOptionPane.showInputDialog(this, "Enter name of the class to move this version to", "Move Class", JOptionPane.QUESTION_MESSAGE);

    if (listSelected != null) {
		finishMoveClass();
	}

}

void finishMoveClass() {

	boolean couldWriteClass;

    String aString = listSelected.trim();

    if (aString == null || aString.length() == 0)
        return;

    GbjObject targetClass;

    try {
         // On a lookup error the target falls back to Nil, so the "No class" dialog shows after
         // the error is reported.
         targetClass = serverSupport().classNamed_(aString);
	}

    catch (GbjException e) {
         processError_(e);
         targetClass = getSession().kernel.Nil;
    }

    if (targetClass.isNil()) {
		  	JOptionPane.showMessageDialog(this, "No class names " + aString);
         	return;
    }

	setCursor(new Cursor(Cursor.WAIT_CURSOR));

    try {
         couldWriteClass = serverSupport().makeClass_aVersionOf_(selectedClass().proxy(), 
                                                    targetClass);
    }
    catch (GbjException e) {
         processError_(e);
         // After an error the result is taken as writable, so no second dialog follows and the
         // browser is still reset.
         couldWriteClass = true;
    }

	setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

    if (!couldWriteClass) {
	  	JOptionPane.showMessageDialog(this, "The target class is not writable");
		return;
    }

    resetClassOrganizer();
    // Clearing every list and selection after the reset keeps stale holders from pointing at the
    // old history layout.
    classList_class_protocolList_protocol_methodList_method_(null, null, null, null, null, null);
}

/**
 * Refuses to remove the last version; otherwise it removes the non-metaclass of the selection,
 * whichever radio button is on.
 */
void finishRemoveClass() {

    if (selectedClass().numberOfVersions() ==  1) {
		// display a dialog saying can't remove the last version
		JOptionPane.showMessageDialog(this, "Cannot remove the last version in the class history");
		return;
    }

	setCursor(new Cursor(Cursor.WAIT_CURSOR));

    try {
         serverSupport().removeFromClassHistory_(selectedNonMetaclass());
    }
    catch (GbjException e) {
     processError_(e);
    }

    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

    resetClassOrganizer();
    classList_class_protocolList_protocol_methodList_method_(null, null, null, null, null, null);

}

boolean acceptText(String newText) {

	return acceptClassOrMethodText(newText);

}

void postAcceptForClass_(GbxClassHolder aClass) {

	resetClassListSelecting_(aClass);

}

void migrateInstances() {

    if (selectedClass() == null) {
		JOptionPane.showMessageDialog(this, "There is no class selected", "Migrate Instances", JOptionPane.WARNING_MESSAGE);
        return;
    }

	// Labels come from the classList field in order, so a dialog index maps straight back to a
	// version.
	String versionNames[] = new String[classList.length];
	for (int i=0; i< classList.length; i++) {
		versionNames[i] = classList[i].displayString();
	}


	GbxListDialog listDialog = new GbxListDialog("Migrate Instances", "Migrate instances to...", versionNames);
    listSelected = listDialog.result();
	selectedIndex = listDialog.index();

    // A null result means the dialog was cancelled.
    if (listSelected != null) {
		finishMigrateInstances();
	}

}

void finishMigrateInstances() {

    if (selectedClass() == null) {
	   	JOptionPane.showMessageDialog(this, "There is no class selected");
      	return;
    }

    if (listSelected == null) {
        return;
    }

	GbjObject fromClass = selectedClass().proxy();
	// Example: with versions v1, v2, v3 and the third entry picked, selectedIndex is 2 and
	// instances move to v3.
	GbjObject toClass = classList()[selectedIndex].proxy();
	setCursor(new Cursor(Cursor.WAIT_CURSOR));

    try {
         serverSupport().migrateInstancesOf_to_(fromClass, toClass);
    }
    catch (GbjException e) {
         processError_(e);
    }

	setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

}

/**
 * Returns an empty array rather than null on a server error, so callers always get an array to
 * walk.
 */
GbxClassHolder[] classVersionHoldersFor_(GbjObject anObject) {

	GbxClassHolder[] holders;

    setCursor(new Cursor(Cursor.WAIT_CURSOR));

    try {
         holders = serverSupport().classVersionHoldersFor_(anObject);
    }
    catch (GbjException e) {
         processError_(e);
         holders = new GbxClassHolder[0];
    }

    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

    return holders;

}

String defaultTitle() {
   String className;
   // Uses the first version's name while nothing is selected.
   className = (selectedClass() == null) ? classList[0].name() : selectedClass().name();
   return new String("GBJ Class Version Browser: " + className);

}

/**
 * Takes a window ID, sets the title and registers with the launcher and its window menu before the
 * superclass shows the window.
 */
protected void displayWindow() {

    setWindowID(launcher.getGlobalWindowID());
    setTitle(defaultTitle());
    launcher.registerWindow(this);
	launcher.addWindowMenu(this);

	super.displayWindow();

}

public void actionPerformed(ActionEvent actionEvent) {

	String action;
    action = actionEvent.getActionCommand();

	// Other commands, including the radio buttons' "Instance" and "Class", go to the superclass.
	if (action.equals("Inspect Instances")) inspectInstances();
	else if (action.equals("Migrate Instances")) migrateInstances();
	else super.actionPerformed(actionEvent);
}  

protected void initOtherPopups() {

	super.initOtherPopups();

	JMenuItem tMenu;
	
	classPopup.addSeparator();
	tMenu = new JMenuItem("Inspect Instances");
	tMenu.setActionCommand("Inspect Instances");
	tMenu.addActionListener(this);
	classPopup.add(tMenu);

	// Besides extending the class popup, this also adds the class menu to the menu bar.
	menuBar.add(classMenu);

	tMenu = new JMenuItem("Migrate Instances");
	tMenu.setActionCommand("Migrate Instances");
	tMenu.addActionListener(this);
	classPopup.add(tMenu);

}
}
