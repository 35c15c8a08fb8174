package com.obbenix.tools;

import com.obbenix.gbj.GbjException;
import com.obbenix.gbj.GbjObject;
import com.obbenix.gbj.GbjSession;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

/**--------------------------------------------------------------------------*
 * Provides GemBuilder for Java's Gemstone Object Inspector
 * @see GbxTool.java
 *--------------------------------------------------------------------------*
 */




public class GbjInspector extends GbxTool {

/**
 * Window inspector for one object. fieldList[0] holds the object itself ("self") and later entries
 * hold its fields, so list row N maps to fieldList[N].
 */
GbjObject object;
GbjObject argNames;
GbjObject args;				// for displaying method args

GbxObjectHolder fieldList[];//For received object information 
JList fields;				//Holds reference to the JList Componet displaying the fields
int maxFields;


JScrollPane wScroll;
JScrollPane lScroll;

JMenu variablesMenu;

JPopupMenu listPopup;

public GbjInspector(GbjObject anObject, String aLabel,GbjSession aSession,GbjLauncher aLauncher){
	launcher = aLauncher;
	session_(aSession);
	// Fetch limit passed to the server. moreFields() doubles it, so it grows 100, 200, 400, and
	// never shrinks while this window is open.
	maxFields = 100;					// number of fields to reads only 100 by default
	// Registration happens before the UI is built, so the launcher knows about the window even if
	// later setup fails.
	launcher.registerWindow(this);
	initUI();	
	// This must run after initUI(). resetFields() writes to the fields list and the workspace text
	// area, which initUI() creates.
	inspect_(anObject);
	String title;
	if(aLabel == null){
		// With no label, the title comes from the first holder returned by inspect_. If the fetch
		// failed or returned nothing, selfHolder() is null and the title stays empty.
		title=(selfHolder() == null) ? "" : selfHolder().className;	// set window title using print from selfHolder returned from inspect.
	} else {
		title = aLabel;
	}
	this.setWindowID(launcher.getGlobalWindowID());
	this.setTitle("GBJ Inspector:"+title);
	displayWindow();
	launcher.addWindowMenu(this);
}



public GbjObject contextObject(){
	return object;
}

void inspect_(GbjObject anObject){
	object = anObject;
	resetFields();				// configure tool for anObject's fields.
}

void inspect_(GbjObject names, GbjObject values){
	argNames = names;
	args = values;
	resetArgFields();
	resetText();
}
	
GbxObjectHolder[] objectHoldersForNames_values_(GbjObject names, GbjObject values){
	// The wait cursor is reset only after the call returns or a GbjException is caught. Any other
	// exception leaves the wait cursor showing.
	setCursor(new Cursor(Cursor.WAIT_CURSOR));
	GbxObjectHolder rtnVal[];
	try{
		rtnVal = serverSupport().objectHoldersForNames_values_(names, values);
	} catch (GbjException gbjE) {
		processError_(gbjE);
		// On a server error the failure is reported and an empty array is returned, so callers see
		// an object with no fields instead of null.
		rtnVal = new GbxObjectHolder[0];
	}

	setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

	return rtnVal;	
}

GbxObjectHolder[] objectHoldersFor_maxObjects_ ( GbjObject anObject, int max){
	setCursor(new Cursor(Cursor.WAIT_CURSOR));
	GbxObjectHolder rtnVal[];
	try	{
		// At most max holders are requested. The first holder's fetchedSize and remoteSize show
		// whether the result was cut short.
		rtnVal = serverSupport().objectHoldersFor_maxObjects_(anObject, max);
	} catch (GbjException gbjE) {
		processError_(gbjE);
		rtnVal = new GbxObjectHolder[0];
	}

	setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

	return rtnVal;	
}

// called if primary object inspection or list inspect (double click on list)
void inspectField(){
	 if(selectedObject() != null){						// if an object is selected
		// Opens a separate top-level inspector on the field's value. This window stays open and
		// keeps its own state.
		new GbjInspector(this.selectedObject().proxy(),null,session,launcher);
 	}
}

void listAction(){
	/**
	* called if multiple clicks
	*/
	changedSelectedField();
	if(selectedObject() != null){
		inspectField();
	}
}
	
	
void changedSelectedField(){		// called when a new field is selected (single click on list)
	resetText( );
}



GbxObjectHolder selectedObject(){
if(fields==null){ 
	return null; 
}
int index = fields.getSelectedIndex();

// The list index is used directly on fieldList. This relies on the list widget being filled from
// the same fieldList array, in the same order.
return (index< 0) ? null : fieldList[index];

}

protected void initEditMenuAdvanced(){

	JMenuItem tmenuitem;
	
	tmenuitem=new JMenuItem("Do-It");
	tmenuitem.setActionCommand("Do-It");
	tmenuitem.setName("Do-It JMenuItem");
	tmenuitem.addActionListener(this);
	editMenu.add( tmenuitem);


	tmenuitem=new JMenuItem("Print-It");
	tmenuitem.setActionCommand("Print-It");
	tmenuitem.setName("Print-It JMenuItem");
	tmenuitem.addActionListener(this);
	editMenu.add( tmenuitem);

	tmenuitem=new JMenuItem("Inspect-It");
	tmenuitem.setActionCommand("Inspect-It");
	tmenuitem.setName("Inspect-It JMenuItem");
	tmenuitem.addActionListener(this);
	editMenu.add( tmenuitem);
	editMenu.addSeparator();


	tmenuitem=new JMenuItem("Compile");
	tmenuitem.setActionCommand("Compile");
	tmenuitem.setName("Compile JMenuItem");
	tmenuitem.addActionListener(this);
	editMenu.add( tmenuitem);
	
	tmenuitem=new JMenuItem("Cancel");
	tmenuitem.setActionCommand("Cancel");
	tmenuitem.setName("Cancel JMenuItem");
	tmenuitem.addActionListener(this);
	editMenu.add( tmenuitem);

}


protected void initPopupMenu(){

	super.initPopupMenu();

	listPopup = new JPopupMenu();

	JMenuItem tmenuitem;
	tmenuitem=new JMenuItem("Inspect");
	tmenuitem.setActionCommand("Inspect");
	tmenuitem.setName("Inspect JMenuItem");
	tmenuitem.addActionListener(this);
	listPopup.add( tmenuitem);

	tmenuitem=new JMenuItem("More");
	tmenuitem.setActionCommand("More");
	tmenuitem.setName("More JMenuItem");
	tmenuitem.addActionListener(this);
	listPopup.add( tmenuitem);

}

protected void initCustomMenus(){

	variablesMenu = new JMenu("Variables");

	JMenuItem tmenuitem;
	tmenuitem=new JMenuItem("Inspect");
	tmenuitem.setActionCommand("Inspect");
	tmenuitem.setName("Inspect JMenuItem");
	tmenuitem.addActionListener(this);
	variablesMenu.add( tmenuitem);

	tmenuitem=new JMenuItem("More");
	tmenuitem.setActionCommand("More");
	tmenuitem.setName("More JMenuItem");
	tmenuitem.addActionListener(this);
	variablesMenu.add( tmenuitem);

}



public void updateFont(Font font){

	fields.setFont(font);
	workspace.setFont(font);
}



protected void initFileMenu(){		// Add items to File Menu

	JMenuItem tmenuitem;

	tmenuitem=new JMenuItem("Update");
	tmenuitem.setActionCommand("Update");
	tmenuitem.setName("Update JMenuItem");
	tmenuitem.addActionListener(this);
	fileMenu.add( tmenuitem);


	tmenuitem=new JMenuItem("Close");
	tmenuitem.setActionCommand("Close");
	tmenuitem.setName("Close JMenuItem");
	tmenuitem.addActionListener(this);
	fileMenu.add( tmenuitem);

}

public void actionPerformed( ActionEvent actionEvent ){
	/**
	* called whenever actionPerformed happens
	* if not matched by case, then passed up to parent actionPerformed
	*/
	String acommand=actionEvent.getActionCommand();
	
	// Hide, deregister, then dispose, so the launcher never holds a window that has already been
	// disposed.
	if(acommand.equals("Close")){
			this.setVisible(false);
			this.launcher.deregisterWindow(this);	// remove this from launcher tool list;
			this.dispose();		
	} else if (acommand.equals("Update")) {
			this.update();
	} else if(acommand.equals("Inspect")){
		this.inspectField();
	} else if(acommand.equals("More")){
		this.moreFields();
	} else if(acommand.equals("Compile")){
		this.acceptText();
	} else if(acommand.equals("Cancel")){
		this.resetText();
	} else if(acommand.equals("Do-It")){
		this.doIt();
	} else if(acommand.equals("Print-It")){    
		this.printIt();
	} else if(acommand.equals("Inspect-It")){    
		this.inspectIt();
	} else {
		super.actionPerformed(actionEvent);
	}
}

protected void initUI(){
	/**
	 * Called by constructor(s) to initialize
	 * the UI componets, registers this object as a listener
	 */

	workspace=new JTextArea();

	// The workspace and its action table must exist before super.initUI() runs, because the
	// inherited setup builds menus from those actions.
	createActionTable(workspace);				// create Actions for menu
	makeActionPretty();							// improve appearance of Actions
	super.initUI();
	

	fields = new JList();								// Create a SINGLE_CHOICE Object List.
	fields.addListSelectionListener(this);
	fields.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    wScroll = new JScrollPane(workspace);
    lScroll = new JScrollPane(fields);
	this.content.setLayout(new java.awt.BorderLayout());

    JSplitPane  split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, lScroll, wScroll);
    // A proportional divider location only takes effect once the split pane has a size. The resize
    // weight keeps the list at about a quarter of the width later.
    split.setDividerLocation( 0.25);
    split.setResizeWeight( 0.25);
    split.setDividerSize( 4);

    this.content.add(split,BorderLayout.CENTER);

	fields.addMouseListener(this);			// register for mouse popup triggers
	workspace.addMouseListener(this);		//

	// Edit actions such as Do-It act on this component by default.
	selectedComponent = workspace;

  	if (mainFont != null ) {						// set the font if known
		this.updateFont( mainFont);
	}
}


void resetText(){
	workspace.setText(text());
	workspace.setCaretPosition(0);
}



String text(){
	// With no selection the workspace is cleared instead of calling the server.
	return (selectedObject() == null) ? new String() : textForSelectedObject();
}



String textForSelectedObject(){
	try{
		String value = serverSupport().printStringFor_(this.selectedObject().proxy());
		// elements of a String are shown as Characters ($<char>)
		if(selfHolder().className.equals("String")){
			if(!((String)fields.getSelectedValue()).equals("self")){		// omit "self" field of a String
				
				try { 
					// If the element's print string is an integer it is shown as a character. For
					// example "65" becomes "$A". Text that does not parse falls through to the raw
					// print string.
					return "$"+(char)(Integer.parseInt(value));	// if int value, then it is a Character.
                } catch (NumberFormatException e) {
                    // place to land if not an integer
                }
			}
		}
		return value;

	} catch (GbjException gbjE) {
		processError_(gbjE);
		return new String();
	}
}
void acceptText(){
GbxObjectHolder aHolder = selectedObject();
GbjObject aProxy;

if(aHolder == null){
	JOptionPane.showMessageDialog(this, "There is no selected variable");
	return;
}
// Holder 0 is the inspected object itself. It has no slot in a parent, so it cannot be stored
// into.
if (aHolder == selfHolder()){
	JOptionPane.showMessageDialog(this, "Cannot make changes to self");
	return;
}

// Selecting all makes doIt() evaluate the whole workspace text as the new value. A null result
// means no store takes place.
workspace.selectAll();

aProxy = doIt();

if (aProxy != null) {
	// A namedSlot of -1 marks an indexed field, so the indexable position is passed instead.
	int slot = (aHolder.namedSlot == -1) ? aHolder.indexableSlot : aHolder.namedSlot;		// if indexable slot then use that value in calls
	try {
	       serverSupport().storeObject_intoObject_atIndex_atKey_isNamedSlot_(aProxy, selfHolder().proxy(), slot,aHolder.slotObject, aHolder.isNamedSlot);
		   // The local holder is updated only after the server store succeeds, so a failed store
		   // leaves the display unchanged.
		   aHolder.proxy_(aProxy);
		   resetText();
	} catch (GbjException gbjE) {
 		processError_(gbjE);
	}
}

}

void update(){
	resetFields();
}

void resetFields(){
	/**
	 * Configures the receiver to inspect the current object
	 */
	fieldList = getFieldList();
	updateListWidget_withObjects_(fields,fieldList);

	if (!haveEntireObject()) {			// Are more fields available than first set of fields retrieved.
		// Example: with 100 of 250 fields fetched, this shows "100 of 250 variable fields are
		// visible."
		workspace.setText( new StringBuilder().append(Integer.valueOf( selfHolder().fetchedSize).toString()).append(" of ").append(Integer.valueOf(selfHolder().remoteSize).toString()).append(" variable fields are visible.\n").append("Use Variables>>More to retrieve more.").toString());
		workspace.setCaretPosition(0);
	} else {
		workspace.setText("");
	}
}


boolean haveEntireObject(){
	/**
	  * Has all of the object been retrieved, ie, no variables fields left for user to inspect.
	 */
	GbxObjectHolder selfHolder = selfHolder();
	if (selfHolder == null) {
		// An empty fieldList counts as complete, so More will not try to fetch again.
		return true;
	}

	return (selfHolder.fetchedSize == selfHolder.remoteSize) ? true : false;
}


GbxObjectHolder selfHolder(){
	/**
	 * returns the object holder for the current object
	 */
	return (fieldList.length == 0) ? null : fieldList[0];		// if fieldList is zero returns a null selfHolder

}


void resetArgFields(){
	/**
	 * Configures the receiver to display method args
	 */
	fieldList = getArgList();
	updateListWidget_withObjects_(fields,fieldList);

}

GbxObjectHolder[] getFieldList(){
	return(object == null) ? new GbxObjectHolder[0] : objectHoldersFor_maxObjects_(object,maxFields);
}

GbxObjectHolder[] getArgList(){
	return (args == null) ? new GbxObjectHolder[0] : objectHoldersForNames_values_(argNames,args);	
}

protected void initHelpMenu(){
	//no-op -- Inspector has no help menu
}

public void mousePressed( MouseEvent mouseEvent ){
	super.mousePressed(mouseEvent);
}



public void mouseClicked( MouseEvent mouseEvent ){
	/**
	* Message received by MouseListener on Click
	*/
	if  (mouseEvent.getClickCount() == 1){
		this.changedSelectedField();
	}
	if  (mouseEvent.getClickCount() == 2){
		this.inspectField();
	}
}


void moreFields(){
	/**
	 * Get more fields from the server.
	 */
	 
	if(haveEntireObject()){
		JOptionPane.showMessageDialog(this, "No more elements to get.", "More", JOptionPane.WARNING_MESSAGE);
	} else { 
		// Doubling means the number of round trips grows logarithmically with object size. An
		// object with 1000 fields needs four More requests.
		maxFields *= 2;
		resetFields();
	}
}

protected void initSessionMenu(){
	
	JMenuItem tmenuitem;

	tmenuitem=new JMenuItem("Commit");
	tmenuitem.setActionCommand("Commit");
	tmenuitem.setName("Commit JMenuItem");
	tmenuitem.addActionListener(this);
	sessionMenu.add( tmenuitem);
	
	tmenuitem=new JMenuItem("Abort");
	tmenuitem.setActionCommand("Abort");
	tmenuitem.setName("Abort JMenuItem");
	tmenuitem.addActionListener(this);
	sessionMenu.add( tmenuitem);

	tmenuitem=new JMenuItem("Begin");
	tmenuitem.setActionCommand("Begin");
	tmenuitem.setName("Begin JMenuItem");
	tmenuitem.addActionListener(this);
	sessionMenu.add( tmenuitem);
	
}



protected void checkPopup( MouseEvent e ){

	if ( e.isPopupTrigger() ) {
		// The list and the workspace each get their own popup. Triggers from any other component
		// are ignored.
		if(fields == e.getComponent()){
			listPopup.show(e.getComponent(),
			e.getX(),e.getY());
		}else
		if(workspace == e.getComponent()){
			stdPopUp.show(e.getComponent(),
			e.getX(),e.getY());
		}
	} 
}

protected void addCustomMenus(){
super.addCustomMenus();
menuBar.add(variablesMenu);
}


/**
 * These two are intentionally empty KeyListener methods.
 */
public void keyReleased(KeyEvent keyEvent){}
public void keyTyped(KeyEvent keyEvent){}

// receive value changed from List control.
public void valueChanged(ListSelectionEvent listSelectionEvent){
	changedSelectedField();
}

}
