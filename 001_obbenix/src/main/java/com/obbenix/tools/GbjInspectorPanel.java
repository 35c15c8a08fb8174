package com.obbenix.tools;

import com.obbenix.gbj.GbjException;
import com.obbenix.gbj.GbjObject;
import com.obbenix.gbj.GbjSession;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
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
import javax.swing.event.ListSelectionListener;

/**--------------------------------------------------------------------------*
 * Provides GemBuilder for Java's Gemstone Object Inspector
 * @see GbxToolPanel.java
 *--------------------------------------------------------------------------*
 */




public class GbjInspectorPanel extends GbxToolPanel implements ListSelectionListener {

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

// Constructors

public GbjInspectorPanel(){
	// The no-argument form has no session or launcher set, so server calls made before those are
	// set will fail.
	super();
    maxFields = 100;					// number of fields to reads only 100 by default
	initUI();
}

public GbjInspectorPanel(GbjObject anObject, String aLabel,GbjSession aSession,GbjLauncher aLauncher){
	launcher = aLauncher;
	session_(aSession);
	maxFields = 100;					// number of fields to reads only 100 by default
	
	initUI();	
	// This comes after initUI() because resetFields() uses the fields list and workspace that
	// initUI() creates.
	inspect_(anObject);
	
}

public GbjInspectorPanel(GbjSession aSession, GbjLauncher aLauncher){
	launcher = aLauncher;
	session_(aSession);
	maxFields = 100;					// number of fields to reads only 100 by default
	
	// Nothing is inspected until inspect_ is called.
	initUI();	
	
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
		maxFields *= 2;
		resetFields();
	}
}




protected void checkPopup( MouseEvent e ){

	if ( e.isPopupTrigger() ) {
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
		// Unlike the window version, the caret is not reset here.
		workspace.setText( new StringBuilder().append(Integer.valueOf( selfHolder().fetchedSize).toString()).append( " of ").append(Integer.valueOf(selfHolder().remoteSize).toString()).append( " variable fields are visible.\n").append( "Use Variables>>More to retrieve more.").toString());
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
		return true;
	}

	return (selfHolder.fetchedSize == selfHolder.remoteSize) ? true : false;
}


GbxObjectHolder selfHolder(){
	/**
	 * returns the object holder for the current object
	 */
	return (fieldList == null || fieldList.length == 0) ? null : fieldList[0];		// if fieldList is zero returns a null selfHolder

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

void resetText(){
	workspace.setText(text());
	workspace.setCaretPosition(0);
}



String text(){
	return (selectedObject() == null) ? new String() : textForSelectedObject();
}



String textForSelectedObject(){
	try{
		String value = serverSupport().printStringFor_(this.selectedObject().proxy());
		// elements of a String are shown as Characters ($<char>)
		if(selfHolder().className.equals("String")){
			if(!((String)fields.getSelectedValue()).equals("self")){		// omit "self" field of a String
				
				try { 
					// An integer print string becomes a character, so "97" shows as "$a". Anything
					// that does not parse is returned unchanged.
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
if (aHolder == selfHolder()){
	JOptionPane.showMessageDialog(this, "Cannot make changes to self");
	return;
}

workspace.selectAll();

aProxy = doIt();

if (aProxy != null) {
	// A namedSlot of -1 means the field is indexed, so its indexable position is used.
	int slot = (aHolder.namedSlot == -1) ? aHolder.indexableSlot : aHolder.namedSlot;		// if indexable slot then use that value in calls
	try {
	       // The value is stored into self's proxy on the server first. The cached holder is
	       // changed only if that store succeeds.
	       serverSupport().storeObject_intoObject_atIndex_atKey_isNamedSlot_(aProxy, selfHolder().proxy(), slot,aHolder.slotObject, aHolder.isNamedSlot);
		   aHolder.proxy_(aProxy);
		   resetText();
	} catch (GbjException gbjE) {
 		processError_(gbjE);
	}
}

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
	setCursor(new Cursor(Cursor.WAIT_CURSOR));
	GbxObjectHolder rtnVal[];
	try{
		rtnVal = serverSupport().objectHoldersForNames_values_(names, values);
	} catch (GbjException gbjE) {
		processError_(gbjE);
		rtnVal = new GbxObjectHolder[0];
	}

	setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

	return rtnVal;	
}

GbxObjectHolder[] objectHoldersFor_maxObjects_ ( GbjObject anObject, int max){
	setCursor(new Cursor(Cursor.WAIT_CURSOR));
	GbxObjectHolder rtnVal[];
	try	{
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
		// This opens a top-level GbjInspector window, not another panel.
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

// The selection index must stay aligned with fieldList. Both are set together in resetFields() and
// resetArgFields().
return (index< 0) ? null : fieldList[index];

}

protected void initUI(){
	/**
	 * Called by constructor(s) to initialize
	 * the UI componets, registers this object as a listener
	 */

	workspace=new JTextArea();

	// The workspace and its actions must exist before super.initUI() builds the shared menus.
	createActionTable(workspace);				// create Actions for menu
	makeActionPretty();							// improve appearance of Actions
	super.initUI();
	

	fields = new JList();								// Create a SINGLE_CHOICE Object List.
	fields.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	fields.addListSelectionListener(this);
    
	wScroll = new JScrollPane(workspace);
    lScroll = new JScrollPane(fields);
	this.setLayout(new BorderLayout());

    JSplitPane  split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, lScroll, wScroll);
    // The panel splits evenly between the list and the workspace.
    split.setDividerLocation( 0.5);
    split.setResizeWeight( 0.5);
    split.setDividerSize( 4);

   this.add(split,BorderLayout.CENTER);

	fields.addMouseListener(this);			// register for mouse popup triggers
	workspace.addMouseListener(this);		//

	selectedComponent = workspace;
	FontMetrics tfont;
	tfont = getFontMetrics(fields.getFont());
	// The starting height is four text lines in the list's font.
	int fSize = tfont.getHeight()*4;
	wScroll.setPreferredSize(new Dimension(100,fSize));
	lScroll.setPreferredSize(new Dimension(100,fSize));
}


public void  resizePanel(int width,int height){
	FontMetrics tfont;
	tfont = getFontMetrics(fields.getFont());
	// On resize each side gets half the width, minus 3 pixels for its share of the 4-pixel
	// divider, and five lines of height.
	int fSize = tfont.getHeight()*5;
	wScroll.setPreferredSize(new Dimension(width/2 - 3,fSize));
	lScroll.setPreferredSize(new Dimension(width/2 - 3,fSize));	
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


public void updateFont(Font font){

	fields.setFont(font);
	workspace.setFont(font);
}




public void actionPerformed( ActionEvent actionEvent ){
	/**
	* called whenever actionPerformed happens
	* if not matched by case, then passed up to parent actionPerformed
	*/
	String acommand=actionEvent.getActionCommand();
	
	// No Close or Update handling here. Those commands fall through to the superclass.
	if(acommand.equals("Inspect")){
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


// receive value changed from List control.
public void valueChanged(ListSelectionEvent listSelectionEvent){
	changedSelectedField();
}

}
