package com.obbenix.tools;

import com.obbenix.gbj.GbjObject;
import com.obbenix.gbj.GbjSession;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.ButtonGroup;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/*
 *   A GBJ Class Hierarchy Browser on the hierarchy of a single class.
 * The interface consists of:
 *  - the class list (classes) with Instance/Class radio buttons
 *  - the protocol list (method categories)
 *  - the method list (method names)
 *  - the workspace (sScroll)
 */
public class GbjHierarchyBrowser extends GbjBrowser {
	/**
	 * Must be set through myClass_() before getClassList() or defaultTitle() is used, or they
	 * throw NullPointerException.
	 */
	GbxClassHolder myClass;
/**
 * The constructor builds the UI but does not show it; displayWindow() must be called after
 * myClass_().
 */
public GbjHierarchyBrowser(GbjSession aSession, GbjLauncher aLauncher) {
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
	
	setSize(400, 300);		// Start off with these dimensions [width,height]
	content = getContentPane();
	content.setLayout(new BorderLayout());
	addWindowListener(this);
	
	// Method Name Scroll List
	methods = new JList<>();
	methods.addListSelectionListener(this);
	methods.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	
	// Class Name Scroll List
	classes = new JList<>();
	classes.addListSelectionListener(this);
	classes.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	
	// Protocol Name Scroll List
	protocol = new JList<>();
	protocol.addListSelectionListener(this);
	protocol.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	// Symbol Dictionary Scroll List
	symbolDictionaries = new JList<>();

	// Main text window
	sScroll = new JScrollPane(workspace);

	// Protocol Name Scroll List
	pScroll = new JScrollPane(protocol);
	pScroll.setViewportView(protocol);

	// Method Name Scroll List
	mScroll = new JScrollPane(methods);
	mScroll.setViewportView(methods);

	// Class List in Scroll
	cScroll = new JScrollPane(classes);
	cScroll.setViewportView(classes);

	// Class or Instance Radio Buttons
	instOrClass = new ButtonGroup();
	instanceRB = new JRadioButton("Instance");
	classRB = new JRadioButton("Class");
	instOrClass.add(instanceRB);
	instOrClass.add(classRB);

	// Pickem Areas
	buttonPanel = new JPanel();
	buttonPanel.setLayout(new GridBagLayout());
	GridBagConstraints constraint = new GridBagConstraints();
	constraint.fill = GridBagConstraints.BOTH;
	constraint.weighty = 1.0;
	constraint.weightx = 1.0;
	constraint.gridwidth = GridBagConstraints.REMAINDER;
	// The class list fills the top row. The two radio buttons share the row below it: RELATIVE
	// places Instance next to last, and REMAINDER ends the row with Class.
	buttonPanel.add(cScroll, constraint);
	constraint.weighty = 0.0;
	constraint.gridwidth = GridBagConstraints.RELATIVE;
	buttonPanel.add(instanceRB,constraint);
	constraint.gridwidth = GridBagConstraints.REMAINDER;
	buttonPanel.add(classRB,constraint);
	JSplitPane s1 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,buttonPanel,pScroll);
	s1.setDividerSize(4);
	s1.setDividerLocation(0.5);
	s1.setResizeWeight(0.5);
	JSplitPane s2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,s1,mScroll);
	s2.setDividerSize(4);
	s2.setDividerLocation(0.5);
	// The first split puts classes and protocols side by side. The second adds methods to the
	// right, and extra width goes 66% to the left side.
	s2.setResizeWeight(0.66);
	JSplitPane s3 = new JSplitPane(JSplitPane.VERTICAL_SPLIT,s2,sScroll);
	s3.setDividerSize(4);
	s3.setDividerLocation(0.25);
	s3.setResizeWeight(0.25);
	content.add(s3, BorderLayout.CENTER);

	if (mainFont != null) {
		updateFont(mainFont);
	}
	updateTabSize(tabsize);
	updateWordWrap(wrap);
	
	// Set these to a reasonable size
	FontMetrics tfont = getFontMetrics(classes.getFont());
	// Heights are based on 4 lines of the list font: classes get 4, protocols 6, methods 8 and
	// source 10.
	int fSize = tfont.getHeight() * 4;

	cScroll.setPreferredSize(new Dimension(200, fSize));
	mScroll.setPreferredSize(new Dimension(200, 2 * fSize));
	pScroll.setPreferredSize(new Dimension(200, (int)(1.5 * fSize)));
	classes.addMouseListener(this);				// register our class list listener
	protocol.addMouseListener(this);
	methods.addMouseListener(this);
	workspace.addMouseListener(this);

	// Init the Class? Instance? panel
	instanceRB.setActionCommand("Instance");
	classRB.setActionCommand("Class");
	instanceRB.setSelected(true);
	instanceRB.addActionListener(this);
	classRB.addActionListener(this);

	// This runs before the class list is filled, so it may select nothing.
	classes.setSelectedIndex(0);				// select the first class
	
	sScroll.setPreferredSize(new Dimension(400, (int)(2.5 * fSize)));

	// Create popup options menu for each of the components
	initPopupMenu();
	initOtherPopups();

	// set traversal order
	classes.setNextFocusableComponent(protocol);
	classes.addFocusListener(this);
	cScroll.setNextFocusableComponent(protocol);
	protocol.setNextFocusableComponent(methods);
	pScroll.setNextFocusableComponent(methods);
	methods.setNextFocusableComponent(classes);
	mScroll.setNextFocusableComponent(classes);
	methods.addFocusListener(this);
	protocol.addFocusListener(this);

	// remember where we are
	selectedComponent = workspace;
}
void myClass_(GbxClassHolder aClass) {
	myClass = aClass;
}
GbxClassHolder myClass() {
	return myClass;
}
GbxClassHolder[] getClassList() {
	// Only the hierarchy of myClass is listed, not every class in a dictionary.
	return classHierarchyHoldersFor_(myClass.proxy());
}
void reinitialize() {
	resetClassListSelecting_(selectedClass());
}
GbxDictionaryHolder selectedDictionaryForClass_(GbjObject aClass) {
	return dictionaryForClass_(aClass);
}
String text() {
	return textForClassOrMethod();
}
void postAcceptForClass_(GbxClassHolder aClass) {
	resetClassListSelecting_(aClass);
}
boolean acceptText(String newText) {
	return acceptClassOrMethodText(newText);
}
void postRemoveClass() {
	resetClass();
}
void postMoveClass() {
	resetClass();
}
String defaultTitle() {
	return "GBJ Hierarchy Browser: " + myClass().name();
}
protected void displayWindow() {
	// Unlike the debugger, this assumes launcher is not null.
	setWindowID(launcher.getGlobalWindowID());
	setTitle(defaultTitle());
	launcher.registerWindow(this);
	launcher.addWindowMenu(this);
	super.displayWindow();
}
protected void addCustomMenus() {
	addClassMenu();
	addProtocolMenu();
	addMethodMenu();
}
}
