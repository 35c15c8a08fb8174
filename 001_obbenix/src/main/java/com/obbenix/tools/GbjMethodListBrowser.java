package com.obbenix.tools;

import com.obbenix.gbj.GbjException;
import com.obbenix.gbj.GbjObject;
import com.obbenix.gbj.GbjSession;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ComponentEvent;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

/**
 * The method list browser displays a list of methods and their source code.
 */

public class GbjMethodListBrowser extends GbjMethodBrowser {
    /**
     * This is the selector to highlight inside the source after a reset. When it is null, no
     * highlighting is done.
     */
    String initialSelection;
void initialSelection_(String aString) {
	//set the initial selection to be aString
	initialSelection = aString;
}
public GbjMethodListBrowser() {
	super();
}
public GbjMethodListBrowser(GbjSession aSession,GbjLauncher aLauncher) {
    super(aSession,aLauncher);
}
/**
 * open the list browser on a collection and set the title of the window to be aLabel
 */
protected void openListBrowserOn_label_initialSelection_session_launcher_(
            GbxMethodHolder[] aCollection,String aLabel, String aSelector, 
            GbjSession aSession, GbjLauncher aLauncher) {
	//open the list browser on a collection, set the title of the window to aLabel
	//and optionally a selector
	
    //set the label for the list
    label = aLabel;
    // The session must be set before on_ fills the list, since later server calls go through it.
    session_(aSession);
    launcher = aLauncher;
	//set the initial selection
	initialSelection_(aSelector);
    //update the list of methods
    on_(aCollection);
	// displayWindow uses label and launcher, so it has to run after both are set.
	displayWindow();
}
protected void openListBrowserOn_label_session_launcher_(GbxMethodHolder[] aCollection,
						String aLabel,GbjSession aSession,GbjLauncher aLauncher) {
    //some implementors may not want to default an initial selector
    openListBrowserOn_label_initialSelection_session_launcher_(aCollection,
                                    aLabel,null,aSession,aLauncher);                                
}
/**
 * get the protocol for the method
 */
String selectedProtocol() {
	//return the protocol for the currently selected method inside the receiver's method dictionary
	if (selectedMethod() == null) {
		return null;
	}
	return selectedMethod().protocol();
}
/**
 * compile the method for any text entered
 */
boolean compileMethod(String newText) {
	//return true if the text compiles
	Vector methodInfo = compile_classified_class_(newText,selectedProtocol(),
                                                  selectedClassOrMetaclass());
	// An empty result means the compile call produced no status, and the method is treated as not
	// compiled.
	if (methodInfo.isEmpty()) {
		return false;
	}

	// The result vector is read as: element 0 is the success Boolean, element 1 is the method
	// object, and element 2 is the new selector.
	boolean noError = ((Boolean)methodInfo.elementAt(0)).booleanValue();
	String newSelector;

	if (!noError) {
		showCompilerErrorArray(methodInfo);
		return false;
	}
	newSelector = (String)methodInfo.elementAt(2);

	//only update the selected method when its selector is unchanged
	if (selectedMethod().selector().equals(newSelector)) {
		selectedMethod().proxy_((GbjObject)methodInfo.elementAt(1));
		// Setting textPosition to -1 turns off the initial-selection highlight in resetText for
		// this method.
		selectedMethod().textPosition = -1;
	}
	return true;
}
/**
 * remove the selected method
 */
protected void finishRemoveMethod() {
	try {
		serverSupport().removeMethod_fromClass_(selectedMethod().name(),
                                                methodClassProxy());
		//get the new list
		methodList = (GbxMethodHolder[])
                removeMethodSelectionFromList_andArray_(methods,methodList);
	} catch (GbjException ex) {
		processError_(ex);
	}
	//reset the text of the workspace
	resetText();
}
/**
 * move a method
 */
void finishMoveMethod() {
	//get the new protocol from the list selection
	String newProtocol,oldProtocol;
	GbjObject thisClass;
	// listSelected must not be null here, because trim is called before the null check.
	newProtocol = listSelected.trim();
	if ((newProtocol == null) || (newProtocol.length() == 0)) {
		return;
	}
	oldProtocol = methodProtocol();
	MethodMoveProtocol = newProtocol;
	thisClass = methodClassProxy(); 	//get the class remotely
	try {
		// A missing protocol is created first, so the move always has a target. Moving into the
		// current protocol does nothing.
		if (protocolExists_(newProtocol)) {
			//nothing to do if the protocol is unchanged
			if (newProtocol.equals(oldProtocol)) {
				return;
			}
		} else {
			serverSupport().addProtocol_toClass_(newProtocol,thisClass);
		}
		serverSupport().moveMethod_to_inClass_(selectedMethod().name(),
                newProtocol,thisClass);
	} catch (GbjException ex) {
		processError_(ex);
	}
}
/**
 * return the class that owns the currently selected method
 */
protected GbxClassHolder selectedClass() {
    GbjObject aClass;
    String aName;
    if (selectedMethod() == null) {
        // With no selection, a holder for the remote nil object named "Unknown" is returned
        // instead of null.
        aClass = getSession().kernel.Nil;
        aName = "Unknown";
    } else {
        aClass = selectedMethod().remoteClass();
        aName = selectedMethod().remoteClassName();
    }
    return new GbxClassHolder(aName,aClass);
}
/**
 * return the non-metaclass of the class owning the currently
 * selected method.
 */
protected GbjObject selectedNonMetaclass() {
    GbjObject cls;
	if (selectedMethod() == null) {
		return null;
	}
    cls = selectedMethod().remoteClass();
    try {
        return serverSupport().thisClass_(cls);
    } catch (GbjException ex) {
        processError_(ex);
        return null;
    }
}
/**
 * This assumes a method is selected; there is no null check.
 */
GbjObject selectedClassOrMetaclass() {
	//send the question to the currently selected class
	return selectedMethod().remoteClass();
}
/**
 * return the text in the variable list browser
 */
String text() {
	//return the text in the variable list browser
	String src;
	GbxMethodHolder mthHolder = selectedMethod();
	if (mthHolder != null) {
		// A holder with no proxy carries its own source text. Otherwise the source is fetched from
		// the server every time.
		if (mthHolder.proxy() == null) {
			src = mthHolder.sourceCode;
		} else {
			try {
				src = serverSupport().sourceCodeForMethod_(mthHolder.proxy());
			} catch (GbjException ex) {
				processError_(ex);
				// On a server error, the text falls back to empty after the error has been
				// reported.
				src = new String();
			}
		}
	} else {
		src = new String();
	}
	return src;
}
/**
 * reset the text to the _initialSelection_ if specified 
 */
void resetText() {
	//reset the text to the _initialSelection_ if specified 
	super.resetText();
    if (initialSelection != null)  {
        if (selectedMethod() != null) {
			int start = selectedMethod().textPosition;
			if (start != -1) {
				// The highlight runs up to the first colon of the selector, or to its last
				// character for a unary selector. For example, "at:put:" at start 10 selects
				// offsets 9 to 12.
				int stop = initialSelection.indexOf(':');
				if (stop == -1) {
					stop = initialSelection.length() - 1;
				} 
                workspace.requestFocus();
				workspace.select(start - 1,start + stop);
			}
		}
	}
}
/**
 * open the list on a conllection of GbxMethodHolders
 */
void on_(GbxMethodHolder[] aList) {
    methodList_method_(aList,null);
}
/**
 * setup the user interface
 */
protected void initUI() {
    setTitle("GBJ Method List Browser");

	//create the workspace area
	workspace = new JTextArea();				// create the text component.
	createActionTable(workspace);
	makeActionPretty();
	workspace.addMouseListener(this);
	sScroll = new JScrollPane(workspace);     // add it to a scrolling pane

	symbolDictionaries = new JList();		//create the other selectable areas 
	classes = new JList();
	protocol = new JList();
	methods = new JList();
	mScroll = new JScrollPane();
	mScroll.setViewportView(methods);
	methods.addMouseListener(this);

	methods.setSelectionMode(ListSelectionModel.SINGLE_SELECTION );
	initMenuBar();             				// create the menu also!
	initPopupMenu();
	setJMenuBar(menuBar);           		// add the menu to the frame
	content = getContentPane();
    content.setLayout(new BorderLayout());
	// The list gets a quarter of the height, and the split pane becomes the only child of the
	// content pane.
	JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,mScroll,sScroll);
	pane.setDividerLocation(.25);
	pane.setLastDividerLocation(20);
	pane.setDividerSize(4);
    addWindowListener(this);
	
	initOtherPopups();
	
	if (mainFont != null) {
		updateFont(mainFont);
	}
	updateTabSize(tabsize);
	updateWordWrap(wrap);
	FontMetrics tfont = getFontMetrics(workspace.getFont());
	// The list area is sized to about seven text lines. For example, a font height of 16 gives 112
	// pixels.
	int fSize = 7 * tfont.getHeight();
	mScroll.setPreferredSize(new Dimension(300,fSize));
    sScroll.setPreferredSize(new Dimension(300,300));
	ySize = getHeight();
	xSize = getWidth();
	content.add(pane,BorderLayout.CENTER);
}
/**
 * resize based on the font size
 */
public void componentResized(ComponentEvent evt) {
	//leave the User Interface alone
}
protected void displayWindow() {
    // The window id and registration with the launcher come before super.displayWindow, so the
    // window can be found and appears in the window menu once it is shown.
    setWindowID(launcher.getGlobalWindowID());
	setTitle(label);					// set the frame title
	launcher.registerWindow(this);		// the window must now know about itself
	launcher.addWindowMenu(this);		// put this on the session menu
    super.displayWindow();
}
}
