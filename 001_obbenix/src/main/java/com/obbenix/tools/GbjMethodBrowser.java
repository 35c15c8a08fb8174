package com.obbenix.tools;

import com.obbenix.gbj.GbjException;
import com.obbenix.gbj.GbjSession;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.event.ComponentEvent;

import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

/**
 * A method browser inspects methods in a smalltalk
 * image. It shows a list of methods and a text
 * box where the source code for the method is shown.
 */
public class GbjMethodBrowser extends GbjBrowser {
	/**
	 * Title text that displayWindow sets on the frame in the list browser; it stays null unless a
	 * caller assigns it first.
	 */
	String label;
/**
 * init the browser on a give session and a launcher
 */
public GbjMethodBrowser(GbjSession theSession, GbjLauncher aLauncher) {
	super();
	session = theSession;
    launcher = aLauncher;
	//initialize the UI
	initUI();
}
/**
 * init the browser
 */
public GbjMethodBrowser() {
	super();
}
boolean isMethodBrowser() {
	//return true since the receiver is a method browser
	return true;
}
/**
 * reset the method state of the browser
 */
void reinitialize() {
  //clear ivars
  resetMethod();
}
/**
 * setup the user interface
 */
protected void initUI() {
	//setup the user interface

	//set the title of the window
	setTitle("GBJ Method Browser");

	//create the workspace area
	workspace = new JTextArea();
	// The action table has to exist before makeActionPretty runs, because that call works on the
	// actions the table created for the workspace.
	createActionTable(workspace);
	makeActionPretty();
	workspace.addMouseListener(this);
	
	//put the workspace area in a scrolling pane
	sScroll = new JScrollPane(workspace);

	//create other selectable areas
	symbolDictionaries = new JList();
	classes = new JList();
	protocol = new JList();
	methods = new JList();
	
	//put the methods in a scrolling pane
	mScroll = new JScrollPane();
	mScroll.setViewportView(methods);
	methods.addMouseListener(this);

	methods.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	//create the menu bar
	initMenuBar();             
	initPopupMenu();
	setJMenuBar(menuBar);

	//create the content pane with a border layout
	content = getContentPane();                        
	content.setLayout(new BorderLayout());

    //layout the user interface
	GridBagConstraints constraint = new GridBagConstraints(); 
	constraint.fill = GridBagConstraints.BOTH;
	constraint.gridwidth = GridBagConstraints.REMAINDER;
	// Under BorderLayout the GridBagConstraints set here have no effect; the method list's scroll
	// pane goes to the north and the source area to the center.
	content.add(mScroll,BorderLayout.NORTH);
	constraint.gridy = GridBagConstraints.RELATIVE;
	content.add(sScroll,BorderLayout.CENTER);
	addWindowListener(this);
	addComponentListener(this);

	//create the popups
	initOtherPopups();

	//set the font
	if (mainFont != null) updateFont(mainFont);

	//set the tab size
	updateTabSize(tabsize);

	//set the wrap
	updateWordWrap(wrap);

	//resize based on the font size
    FontMetrics tfont = getFontMetrics(workspace.getFont());
    // The method strip is about one and a half lines high. For example, a font height of 16 gives
    // 24 pixels.
    int fSize = (int)(tfont.getHeight() * 1.5);
    mScroll.setPreferredSize(new Dimension(300,fSize));
    sScroll.setPreferredSize(new Dimension(300,300));
	// The frame size is recorded before the window is shown, so it can still be zero at this
	// point.
	ySize = getHeight();
	xSize = getWidth();
}
String text() {
	//return the source code for the receiver
    if (selectedMethod() == null) {
        // With nothing selected the text is empty rather than null, so callers can show it
        // directly.
        return new String();
    }
    return textForMethod();
}
/**
 * create the menu and the items for the method browser
 */
protected void initCustomMenus() {
	//create the menu and its items
	methodMenu = new JMenu("Method");
	methodMenu.setName("Method Menu");
}
/**
 * install the menu for the method browser
 */
protected void addCustomMenus() {
	//add the menu to the menu bar
	addMethodMenu();
}
/**
 * compile the new text for the selected method
 */
boolean acceptText(String newText) {
	//check the text for a syntax error and recompile
    if (selectedMethod() == null) {
        // With no selected method there is nothing to compile into, so the edit is refused.
        return false;
    }
	return compileMethod(newText);
}
/**
 * remove the method
 */
protected void finishRemoveMethod() {
	//remove the selection from the list
    try {
        // This throws if no method is selected, because selectedMethod is used without a null
        // check.
        serverSupport().removeMethod_fromClass_(selectedMethod().name(),
                selectedClassOrMetaclass());
        //clear the method list
        methodList_method_(new GbxMethodHolder[0],null);
    } catch (GbjException ex) {
        processError_(ex);
    }
}
/**
 * resize based on the font size
 */
public void componentResized(ComponentEvent evt) {
    FontMetrics tfont = getFontMetrics(workspace.getFont());
    int fSize = (int)(tfont.getHeight() * 1.5);
    int y = getHeight();
    int x = getWidth();
    // The source pane takes whatever height is left over after the one-and-a-half-line method
    // strip. For example, a 400 pixel window and 24 pixel strip leave 376 pixels.
    sScroll.setPreferredSize(new Dimension(x,y-fSize));
    mScroll.setPreferredSize(new Dimension(x,fSize));
    sScroll.invalidate();
    mScroll.invalidate();
    // Both panes are invalidated before validate so that the new preferred sizes take effect in
    // this layout pass.
    validate();
	ySize = getHeight();
	xSize = getWidth();
}
public void updateFont(Font font) {
	//set the font
    workspace.setFont(font);   
    methods.setFont(font);
}
/**
 * after opening the browser select and display the first method
 */
protected void displayWindow() {
    // Selecting index 0 means the list needs at least one entry before update shows its source.
    methods.setSelectedIndex(0);
    update();
    super.displayWindow();
}
}
