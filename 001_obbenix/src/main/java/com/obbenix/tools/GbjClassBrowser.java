/*
 * Swing window for browsing classes, with a class list and an Instance/Class radio pair, a
 * protocol list, a method list and a source workspace arranged in nested split panes. The
 * constructors chain from (session, launcher) to (session) to the no-argument form, and initUI
 * runs inside the session constructor, before any launcher is assigned. Accepting text, moving or
 * removing a class, and reinitializing all refresh the view through resetClass. displayWindow
 * selects the first class before building the title and registering with the launcher.
 */
package com.obbenix.tools;

import com.obbenix.gbj.GbjObject;
import com.obbenix.gbj.GbjSession;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentEvent;

import javax.swing.ButtonGroup;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**  Implements a basic Class Browser
 */
public class GbjClassBrowser extends GbjBrowser {

JTextField className;


/**
 * initUI has already run inside this(session) when launcher is assigned, so initUI cannot rely on
 * the launcher.
 */
public GbjClassBrowser(GbjSession session, GbjLauncher launcher)
{
    this(session);
    this.launcher = launcher;
}

public GbjClassBrowser(GbjSession session)
{
    this();
    this.session = session;
    session_(session);
    initUI();
}

/**
 * Builds no widgets and sets no session; only the chained constructors call initUI.
 */
public GbjClassBrowser()
{
}

protected void initUI()
{
    setTitle("GBJ Class Browser");
    workspace = new JTextArea();
    createActionTable(workspace);
    makeActionPretty();
    initMenuBar();
    initPopupMenu();
    setJMenuBar(menuBar);
    setSize(400,300);
    content = getContentPane();
    content.setLayout(new BorderLayout());
    addWindowListener(this);

    methods = new JList<>();
    methods.addListSelectionListener(this);
    methods.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    classes = new JList<>();
    classes.addListSelectionListener(this);
    classes.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    protocol = new JList<>();
    protocol.addListSelectionListener(this);
    protocol.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    symbolDictionaries = new JList<>();

    sScroll = new JScrollPane(workspace);
    pScroll = new JScrollPane(protocol);
    pScroll.setViewportView(protocol);

    mScroll = new JScrollPane(methods);
    mScroll.setViewportView(methods);

    cScroll = new JScrollPane(classes);
    cScroll.setViewportView(classes);

    instOrClass = new ButtonGroup();

    instanceRB = new JRadioButton("Instance");
    classRB = new JRadioButton("Class");

    instOrClass.add(instanceRB);
    instOrClass.add(classRB);

    buttonPanel = new JPanel();
    buttonPanel.setLayout(new BorderLayout());

    JPanel p1 = new JPanel(new GridBagLayout());
    GridBagConstraints constraint = new GridBagConstraints();
    constraint.fill = GridBagConstraints.HORIZONTAL;
    // RELATIVE makes Instance the next-to-last cell of its row, and REMAINDER then ends the row
    // with Class, so both buttons sit on one line.
    constraint.gridwidth = GridBagConstraints.RELATIVE;
    constraint.weightx = 0.0;
    p1.add(instanceRB,constraint);
    constraint.gridwidth = GridBagConstraints.REMAINDER;
    p1.add(classRB,constraint);

    JPanel p2 = new JPanel(new GridBagLayout());
    // gridwidth is still REMAINDER, so every component added to p2 gets its own row, with the
    // class list above the radio row.
    constraint.gridheight = GridBagConstraints.RELATIVE;
    constraint.weightx = 1.0;
    cScroll.setAutoscrolls(false);
    p2.add(cScroll,constraint);
    constraint.gridheight = GridBagConstraints.REMAINDER;
    p2.add(p1,constraint);

    buttonPanel.add(p2,BorderLayout.NORTH);

    buttonPanel.add(pScroll,BorderLayout.CENTER);

    JSplitPane s1 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,buttonPanel,mScroll);
    s1.setDividerSize(4);
    // The top half splits evenly between the class/protocol column and the method list, and the
    // vertical split gives it 25% of the height.
    s1.setResizeWeight(.5);
    s1.setDividerLocation(0.5);

    JSplitPane s2 = new JSplitPane(JSplitPane.VERTICAL_SPLIT,s1,sScroll);
    s2.setDividerSize(4);
    s2.setResizeWeight(.25);
    s2.setDividerLocation(.25);

    content.add(s2,BorderLayout.CENTER);
    if (mainFont != null)
	updateFont(mainFont);

    updateTabSize(tabsize);
    updateWordWrap(wrap);

    FontMetrics tfont = getFontMetrics(classes.getFont());
    // One unit is 1.5 line heights; with a 16-pixel font it is 24, so the class list is 24 high,
    // methods 96, protocol 72 and the workspace 192.
    int fSize = (int) (tfont.getHeight() * 1.5);

    cScroll.setPreferredSize(new Dimension(300, fSize ));
    mScroll.setPreferredSize(new Dimension(300, 4 * fSize));
    pScroll.setPreferredSize(new Dimension(300, 3 * fSize));

    classes.addMouseListener(this);
    protocol.addMouseListener(this);
    methods.addMouseListener(this);
    workspace.addMouseListener(this);

    instanceRB.setActionCommand("Instance");
    classRB.setActionCommand("Class");
    // The Instance side is the default selection when the window opens.
    instanceRB.setSelected(true);

    instanceRB.addActionListener(this);
    classRB.addActionListener(this);

    classes.setSelectedIndex(0);

    sScroll.setPreferredSize(new Dimension(600,8*fSize));
    initPopupMenu();
    initOtherPopups();

    // Focus moves from classes to protocol to methods and back to protocol, so tabbing cycles
    // through the protocol and method lists.
    classes.setNextFocusableComponent(protocol);
    classes.addFocusListener(this);
    cScroll.setNextFocusableComponent(protocol);
    protocol.setNextFocusableComponent(methods);
    pScroll.setNextFocusableComponent(methods);
    methods.setNextFocusableComponent(protocol);
    mScroll.setNextFocusableComponent(protocol);
    methods.addFocusListener(this);
    protocol.addFocusListener(this);

    selectedComponent = workspace;
}

public void componentResized(ComponentEvent componentEvent) {
    super.componentResized(componentEvent);
}


protected void addCustomMenus() {
    addClassMenu();
    addProtocolMenu();
    addMethodMenu();
}


String defaultTitle()
{
    String className;
    if (selectedClass() == null) {
	// Without a selection the title uses the first entry of classList, so classList must be
	// non-empty when this runs.
	className = classList[0].name();
    } else {
	className = selectedClass().name();
    }
    return "GBJ Class Browser: " + className;
}

void reinitialize() {
    resetClass();
}

boolean acceptText(String newText) {
    // One accept path handles both class definitions and method source; what is accepted depends
    // on that shared handler.
    return acceptClassOrMethodText(newText);
}

void postAcceptForClass_(GbxClassHolder aClass)
{
    resetClass();
}

void postMoveClass()
{
    resetClass();
}

void postRemoveClass()
{
    resetClass();
}

GbxDictionaryHolder selectedDictionaryForClass_(GbjObject aClass) {
    return dictionaryForClass_(aClass);
}

String text()
{
    return textForClassOrMethod();
}

protected void displayWindow()
{
    // Selecting and processing the first class before setTitle lets defaultTitle read a selection;
    // launcher must be non-null, as it is when the two-argument constructor is used.
    classes.setSelectedIndex(0);
    classSelected();
    launcher.registerWindow(this);
    setWindowID(launcher.getGlobalWindowID());
    setTitle(defaultTitle());
    launcher.addWindowMenu(this);
    super.displayWindow();
}

}
