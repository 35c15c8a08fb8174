/*
 * Builds a four-pane browser window: dictionary, class, protocol and method lists sit above an
 * editable text area, and server queries and changes go through serverSupport(). Selection flows
 * down a chain of methods. Each level rebuilds its list or takes one passed in, reselects the
 * entry matching the earlier choice, then hands on to the next level, ending in resetText. The
 * arrays dictionaryList, classList, protocolList and methodList mirror the widgets, and each
 * selectedX query reads its array at the widget's selected index. Mouse, focus and list events
 * lead into this chain, and most menu handlers end by re-running part of it.
 */
package com.obbenix.tools;

import com.obbenix.gbj.GbjException;
import com.obbenix.gbj.GbjObject;
import com.obbenix.gbj.GbjSession;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

public class GbjBrowser extends GbxTool {
  
  /**
   * Scroll pane around the text area; componentResized recomputes its preferred size together with
   * the four list panes.
   */
  protected JScrollPane sScroll;
  /**
   * Dictionary list. Its selected index is an index into dictionaryList, so the widget must show
   * that array's entries in the same order.
   */
  protected JList symbolDictionaries;
  protected JScrollPane sDScroll;
  /**
   * Class list. Its selected index is read as an index into classList by selectedClass.
   */
  protected JList classes;
  protected JScrollPane cScroll;
  /**
   * Protocol list. Its entries are the plain strings of protocolList, and selectedProtocol hands
   * back the array's own String instance.
   */
  protected JList protocol;
  protected JScrollPane pScroll;
  /**
   * Method list. Its selected index is read as an index into methodList by selectedMethod.
   */
  protected JList methods;
  protected JScrollPane mScroll;
  /**
   * Holds the Instance and Class radio buttons so that only one is selected; their action commands
   * set classInst through isInstance_.
   */
  protected ButtonGroup instOrClass;
  protected JRadioButton instanceRB;
  protected JRadioButton classRB;
  /**
   * Created empty by initCustomMenus and filled by the addXMenu methods, so initCustomMenus has to
   * run first.
   */
  protected JMenu dictionaryMenu;
  protected JMenu classMenu;
  protected JMenu protocolMenu;
  protected JMenu methodMenu;
  /**
   * Window size after the last resize that was handled; componentResized returns early while the
   * window still has this size.
   */
  protected int xSize, ySize;
  protected JPanel buttonPanel;
  protected JPanel listPanel;
  protected JPopupMenu dictPopup, classPopup, protoPopup, methodPopup;
  /**
   * Set by showClassTemplate and showMethodTemplate. The next focus on the class or method list
   * then keeps the template text instead of selecting an entry; focusGained clears the flag.
   */
  protected boolean template = false;
  /**
   * True while the Instance side is chosen. selectedClassOrMetaclass, getProtocolListToLevel_ and
   * getMethodList use it to pick the class or its metaclass.
   */
  boolean classInst = true;
  /**
   * Null, "classDefinition", "hierarchy" or "comment". With a class but no protocol selected, it
   * decides what textForClassOrMethod shows and whether acceptClassOrMethodText compiles anything.
   */
  String textMode;

  /**
   * Static, so every browser instance shares it. protocolSelected sets it, and addProtocol offers
   * it as the default name.
   */
  static String LastProtocol = "";
  /**
   * Static default for the Move Method dialog. finishMoveMethod updates it with each non-blank
   * destination name.
   */
  static String MethodMoveProtocol = "";
  /**
   * Level passed to the server for protocol and method lists. -1 keeps the class's own entries;
   * browseIncludingRoot and browseExcludingRoot set 1 and 2.
   */
  int browseLevel = -1;

  /**
   * Arrays currently shown in the lists, in widget order. Each accessor replaces a null array with
   * an empty one before use.
   */
  GbxClassHolder[] classList;
  GbxDictionaryHolder[] dictionaryList;
  GbxMethodHolder[] methodList;
  String[] protocolList;

  /**
   * Runs after the session constructor has built the UI, so launcher is still null while initUI
   * runs. Registration with the launcher follows.
   */
  public GbjBrowser(GbjSession session, GbjLauncher launcher) {
    this(session);
    this.launcher = launcher;
    launcher.registerWindow(this);
  }

  /**
   * The whole window is built here. A browser made with the no-argument constructor has no list
   * widgets, so its selectedX queries return null.
   */
  public GbjBrowser(GbjSession session) {
    this();
    this.session = session;
    initUI();
  }

  public GbjBrowser() {
    super();
  }

  /**
   * Loads the dictionary list from the server; the class, protocol and method lists follow through
   * the selection chain.
   */
  public void openOnSession() {
    resetDictionaryList();
  }

  /**
   * The current selections are read before anything is rebuilt. They are passed down as the
   * entries to find again, while each null list argument makes its level fetch a fresh list.
   */
  private void resetDictionaryList() {
    dictionaryList_dictionary_classList_class_protocolList_protocol_methodList_method_
        (null, selectedDictionary(), null, selectedClass(), null,
        selectedProtocol(), null, selectedMethod());
  }

  protected void initUI() {

    setTitle("GBJ Browser");
    // The text area has to exist before createActionTable and super.initUI, since the action table
    // is built from it.
    workspace = new JTextArea();
    createActionTable(workspace);
    makeActionPretty();
    super.initUI();
    workspace.addMouseListener(this);
    sScroll = new JScrollPane(workspace);
    sScroll.setPreferredSize(new Dimension(640,200));

    // Each list registers this window as mouse and selection listener. Single selection keeps one
    // selected index mapping to one holder in the matching array.
    symbolDictionaries = new JList();
    symbolDictionaries.addMouseListener(this);
    symbolDictionaries.addListSelectionListener(this);
    symbolDictionaries.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    sDScroll = new JScrollPane();
    sDScroll.setViewportView(symbolDictionaries);
    sDScroll.setPreferredSize(new Dimension(150,100));

    classes = new JList();
    classes.addListSelectionListener(this);
    classes.addMouseListener(this);
    cScroll = new JScrollPane();
    cScroll.setViewportView(classes);
    cScroll.setPreferredSize(new Dimension(170, 80));
    classes.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    protocol = new JList();
    protocol.addListSelectionListener(this);
    protocol.addMouseListener(this);
    protocol.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    pScroll = new JScrollPane();
    pScroll.setViewportView(protocol);
    pScroll.setPreferredSize(new Dimension(150,100));

    methods = new JList();
    methods.addMouseListener(this);
    methods.addListSelectionListener(this);
    methods.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    mScroll = new JScrollPane();
    mScroll.setViewportView(methods);
    mScroll.setPreferredSize(new Dimension(170,100));

    // instanceRB starts selected, matching classInst's initial value of true.
    instOrClass = new ButtonGroup();
    instanceRB = new JRadioButton("Instance");
    classRB = new JRadioButton("Class");
    instOrClass.add(instanceRB);
    instOrClass.add(classRB);
    instanceRB.addActionListener(this);
    instanceRB.setActionCommand("Instance");
    classRB.addActionListener(this);
    classRB.setActionCommand("Class");
    instanceRB.setSelected(true);

    // The class list shares a panel with the two radio buttons below it; componentResized gives
    // the class list 25 pixels less height for them.
    buttonPanel = new JPanel();
    listPanel = new JPanel();
    listPanel.setLayout(new BorderLayout());
    listPanel.add(cScroll, BorderLayout.CENTER);
    buttonPanel.add(instanceRB);
    buttonPanel.add(classRB);
    listPanel.add(buttonPanel, BorderLayout.SOUTH);
    
    content.setLayout(new BorderLayout());

    // The split panes nest as dictionaries beside classes and protocols beside methods. Those two
    // are joined side by side, and the result is stacked above the text area.
    JSplitPane sPane1 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, sDScroll, listPanel);
    sPane1.setDividerSize(4);
    sPane1.setDividerLocation(0.5);
    sPane1.setResizeWeight(0.5);

    JSplitPane sPane2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, pScroll, mScroll);
    sPane2.setDividerSize(4);
    sPane2.setDividerLocation(0.5);
    sPane2.setResizeWeight(0.5);

    JSplitPane sPane3 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, sPane1, sPane2);
    sPane3.setDividerSize(4);
    sPane3.setDividerLocation(0.5);
    sPane3.setResizeWeight(0.5);

    // The vertical split puts the lists above the text area, with the divider asked for a quarter
    // of the way down.
    JSplitPane sPane4 = new JSplitPane(JSplitPane.VERTICAL_SPLIT, sPane3, sScroll);
    sPane4.setDividerSize(4);
    sPane4.setDividerLocation(0.25);
    sPane4.setResizeWeight(0.5);
  
    content.add(sPane4, BorderLayout.CENTER);
    
    // Runs after all lists exist because updateFont sets the font on every list as well as on the
    // text area.
    initOtherPopups();
    if (mainFont != null)
      updateFont(mainFont);
    updateTabSize(tabsize);
    updateWordWrap(wrap);

    setName("GBJ Browser Window");

    // Tab order cycles dictionaries, classes, protocols, methods and back again. The focus
    // listeners added alongside make focusGained select an entry on arrival.
    symbolDictionaries.setNextFocusableComponent(classes);
    sDScroll.setNextFocusableComponent(classes);
    classes.setNextFocusableComponent(protocol);
    classes.addFocusListener(this);
    cScroll.setNextFocusableComponent(protocol);
    protocol.setNextFocusableComponent(methods);
    pScroll.setNextFocusableComponent(methods);
    methods.setNextFocusableComponent(symbolDictionaries);
    mScroll.setNextFocusableComponent(symbolDictionaries);
    methods.addFocusListener(this);
    protocol.addFocusListener(this);
    symbolDictionaries.addFocusListener(this);

    // The size is read after displayWindow, so the first resize event compares against the
    // displayed size.
    displayWindow();

    ySize = getHeight();
    xSize = getWidth();
    // The text area starts as the selected component; checkPopup replaces it with whichever
    // component last raised a popup.
    selectedComponent = workspace;
  }

  // popup menus for the dictionary, class, protocol and method lists
  protected void initOtherPopups() {
    // Each item's action command must match a string tested in actionPerformed, or it falls
    // through to the superclass. setName only gives each item a distinct component name.
    dictPopup = new JPopupMenu();
    classPopup = new JPopupMenu();
    protoPopup = new JPopupMenu();
    methodPopup = new JPopupMenu();
        
    JMenuItem temp = new JMenuItem("File Out As...");
    temp.setActionCommand("File Out As Dictionary");
    temp.setName("File Out As Dictionary JMenuItem JPopupMenu");
    temp.addActionListener(this);
    dictPopup.add(temp);
    dictPopup.addSeparator();
    temp = new JMenuItem("Inspect");
    temp.setActionCommand("Inspect Dictionary");
    temp.setName("Inspect Dictionary JMenuItem JPopupMenu");
    temp.addActionListener(this);
    dictPopup.add(temp);
    dictPopup.addSeparator();
    temp = new JMenuItem("Add");
    temp.setActionCommand("Add Dictionary");
    temp.setName("Add Dictionary JMenuItem JPopupMenu");
    temp.addActionListener(this);
    dictPopup.add(temp);
    temp = new JMenuItem("Rename As...");
    temp.setActionCommand("Rename As Dictionary");
    temp.setName("Rename As Dictionary JMenuItem JPopupMenu");
    temp.addActionListener(this);
    dictPopup.add(temp);
    temp = new JMenuItem("Remove");
    temp.setActionCommand("Remove Dictionary");
    temp.setName("Remove Dictionary JMenuItem JPopupMenu");
    temp.addActionListener(this);
    dictPopup.add(temp);
    dictPopup.addSeparator();
    temp = new JMenuItem("Find Class");
    temp.setActionCommand("Find Class in Dictionary");
    temp.setName("Find Class in Dictionary JMenuItem JPopupMenu");
    temp.addActionListener(this);
    dictPopup.add(temp);
        
    // Class popup commands are the same strings as the Class menu's, so both routes reach the same
    // handlers.
    temp = new JMenuItem("File Out As...");
    temp.setActionCommand("File Out As Class");
    temp.setName("File Out As Class JMenuItem JPopupMenu");
    temp.addActionListener(this);
    classPopup.add(temp);
    classPopup.addSeparator();
    temp = new JMenuItem("Browse Class");
    temp.setActionCommand("Browse Class");
    temp.setName("Browse Class JMenuItem JPopupMenu");
    temp.addActionListener(this);
    classPopup.add(temp);
    temp = new JMenuItem("Browse Hierarchy");
    temp.setActionCommand("Browse Hierarchy");
    temp.setName("Browse Heirarchy JMenuItem JPopupMenu");
    temp.addActionListener(this);
    classPopup.add(temp);
    temp = new JMenuItem("Browse Versions");
    temp.setActionCommand("Browse Versions");
    temp.setName("Browse Versions JMenuItem JPopupMenu");
    temp.addActionListener(this);
    classPopup.add(temp);
    classPopup.addSeparator();
    temp = new JMenuItem("References to Instance Variable");
    temp.setActionCommand("References to Instance Variable");
    temp.setName("References to Instance Variable JMenuItem JPopupMenu");
    temp.addActionListener(this);
    classPopup.add(temp);
    temp = new JMenuItem("References to Class Variable");
    temp.setActionCommand("References to Class Variable");
    temp.setName("References to Class Variable JMenuItem JPopupMenu");
    temp.addActionListener(this);
    classPopup.add(temp);
    temp = new JMenuItem("References to Class");
    temp.setActionCommand("References to Class");
    temp.setName("References to Class JMenuItem JPopupMenu");
    temp.addActionListener(this);
    classPopup.add(temp);
    classPopup.addSeparator();
    temp = new JMenuItem("Show Hierarchy");
    temp.setActionCommand("Show Hierarchy");
    temp.setName("Show Heirarchy JMenuItem JPopupMenu");
    temp.addActionListener(this);
    classPopup.add(temp);
    temp = new JMenuItem("Show Definition");
    temp.setActionCommand("Show Definition");
    temp.setName("Show Definition JMenuItem JPopupMenu");
    temp.addActionListener(this);
    classPopup.add(temp);
    temp = new JMenuItem("Show Comment");
    temp.setActionCommand("Show Comment");
    temp.setName("Show Comment JMenuItem JPopupMenu");
    temp.addActionListener(this);
    classPopup.add(temp);
    classPopup.addSeparator();
    temp = new JMenuItem("Move To...");
    temp.setActionCommand("Move To Class");
    temp.setName("Move To Class JMenuItem JPopupMenu");
    temp.addActionListener(this);
    classPopup.add(temp);    
    temp = new JMenuItem("Remove");
    temp.setActionCommand("Remove Class");
    temp.setName("Remove Class JMenuItem JPopupMenu");
    temp.addActionListener(this);
    classPopup.add(temp);    
    classPopup.addSeparator();
    temp = new JMenuItem("New Template");
    temp.setActionCommand("New Template Class");
    temp.setName("New Template Class JMenuItem JPopupMenu");
    temp.addActionListener(this);
    classPopup.add(temp);
    
    // Protocol popup items carry the same commands as the Protocol menu.
    temp = new JMenuItem("Add...");
    temp.setActionCommand("Add Protocol");
    temp.setName("Add Protocol JMenuItem JPopupMenu");
    temp.addActionListener(this);
    protoPopup.add(temp);
    temp = new JMenuItem("Rename As...");
    temp.setActionCommand("Rename As Protocol");
    temp.setName("Rename As Protocol JMenuItem JPopupMenu");
    temp.addActionListener(this);
    protoPopup.add(temp);
    temp = new JMenuItem("Remove");
    temp.setActionCommand("Remove Protocol");
    temp.setName("Remove Protocol JMenuItem JPopupMenu");
    temp.addActionListener(this);
    protoPopup.add(temp);
    protoPopup.addSeparator();
    temp = new JMenuItem("Find Method...");
    temp.setActionCommand("Find Method Protocol");
    temp.setName("Find Method Protocol JMenuItem JPopupMenu");
    temp.addActionListener(this);
    protoPopup.add(temp);

    // Method popup items carry the same commands as the Method menu, including the three view
    // levels.
    temp = new JMenuItem("File Out As...");
    temp.setActionCommand("File Out As Method");
    temp.setName("File Out As Method JMenuItem JPopupMenu");
    temp.addActionListener(this);
    methodPopup.add(temp);
    methodPopup.addSeparator();
    temp = new JMenuItem("Browse Method");
    temp.setActionCommand("Browse Method");
    temp.setName("Browse Method JMenuItem JPopupMenu");
    temp.addActionListener(this);
    methodPopup.add(temp);
    methodPopup.addSeparator();
    temp = new JMenuItem("Senders...");
    temp.setActionCommand("Senders");
    temp.setName("Senders Method JMenuItem JPopupMenu");
    temp.addActionListener(this);
    methodPopup.add(temp);
    temp = new JMenuItem("Implementors...");
    temp.setActionCommand("Implementors");
    temp.setName("Implementors Method JMenuItem JPopupMenu");
    temp.addActionListener(this);
    methodPopup.add(temp);
    temp = new JMenuItem("Messages");
    temp.setActionCommand("Messages");
    temp.setName("Messages Method JMenuItem JPopupMenu");
    temp.addActionListener(this);
    methodPopup.add(temp);
    methodPopup.addSeparator();
    temp = new JMenuItem("Move To...");
    temp.setActionCommand("Move To Method");
    temp.setName("Move To Method JMenuItem JPopupMenu");
    temp.addActionListener(this);
    methodPopup.add(temp);
    temp = new JMenuItem("Remove");
    temp.setActionCommand("Remove Method");
    temp.setName("Remove Method JMenuItem JPopupMenu");
    temp.addActionListener(this);
    methodPopup.add(temp);
    methodPopup.addSeparator();
    temp = new JMenuItem("View Class Only");
    temp.setActionCommand("View Class Only");
    temp.setName("View Class Methods JMenuItem JPopupMenu");
    temp.addActionListener(this);
    methodPopup.add(temp);
    temp = new JMenuItem("View Up To Root");
    temp.setActionCommand("View Up To Root Methods");
    temp.setName("View Up To Root Methods JMenuItem JPopupMenu");
    temp.addActionListener(this);
    methodPopup.add(temp);
    temp = new JMenuItem("View Including Root");
    temp.setActionCommand("View Including Root Methods");
    temp.setName("View Including Root Methods JMenuItem JPopupMenu");
    temp.addActionListener(this);
    methodPopup.add(temp);
    methodPopup.addSeparator();
    temp = new JMenuItem("New Template");
    temp.setActionCommand("New Template Method");
    temp.setName("New Template Method JMenuItem JPopupMenu");
    temp.addActionListener(this);
    methodPopup.add(temp);

  }

  /**
   * Update reloads the lists through update(). Close is not matched in this class's
   * actionPerformed and goes to the superclass.
   */
  protected void initFileMenu() {
    JMenuItem tempMenuItem;
    tempMenuItem = new JMenuItem("Update");
    tempMenuItem.setName("Update MenuItem");
    tempMenuItem.setActionCommand("Update");
    tempMenuItem.addActionListener(this);
    fileMenu.add(tempMenuItem);
    fileMenu.addSeparator();
    tempMenuItem = new JMenuItem("Close");
    tempMenuItem.setName("Close MenuItem");
    tempMenuItem.setActionCommand("Close");
    tempMenuItem.addActionListener(this);
    fileMenu.add(tempMenuItem);
  }

  /**
   * Menus are only created here. addCustomMenus fills them and adds them to the bar.
   */
  protected void initCustomMenus() {
    dictionaryMenu = new JMenu("Dictionary");
    dictionaryMenu.setName("Dictionary Menu");
    classMenu = new JMenu("Class");
    classMenu.setName("Class Menu");
    protocolMenu = new JMenu("Protocol");
    protocolMenu.setName("Protocol Menu");
    methodMenu = new JMenu("Method");
    methodMenu.setName("Method Menu");
  }

  /**
   * The call order sets the left-to-right order of the four menus on the menu bar.
   */
  protected void addCustomMenus() {
    addDictionaryMenu();
    addClassMenu();
    addProtocolMenu();
    addMethodMenu();
  }

  protected void addMethodMenu() {
    JMenuItem tMenu;
    JMenu viewMenu;
    tMenu = new JMenuItem("File Out As");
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
    tMenu = new JMenuItem("Move To");
    tMenu.setActionCommand("Move To Method");
    tMenu.addActionListener(this);
    methodMenu.add(tMenu);
    tMenu = new JMenuItem("Remove");
    tMenu.setActionCommand("Remove Method");
    tMenu.addActionListener(this);
    methodMenu.add(tMenu);
    methodMenu.addSeparator();
    // The View submenu's three commands set browseLevel to -1, 2 or 1 and then rebuild from the
    // class level.
    viewMenu = new JMenu("View");
    methodMenu.add(viewMenu);
    tMenu = new JMenuItem("Class Only");
    tMenu.setActionCommand("View Class Only");
    tMenu.addActionListener(this);
    viewMenu.add(tMenu);
    tMenu = new JMenuItem("Up To Root");
    tMenu.setActionCommand("View Up To Root Methods");
    tMenu.addActionListener(this);
    viewMenu.add(tMenu);
    tMenu = new JMenuItem("Including Root");
    tMenu.setActionCommand("View Including Root Methods");
    tMenu.addActionListener(this);
    viewMenu.add(tMenu);    
    methodMenu.addSeparator();
    tMenu = new JMenuItem("New Template");
    tMenu.setActionCommand("New Template Method");
    tMenu.addActionListener(this);
    methodMenu.add(tMenu);
    menuBar.add(methodMenu);
  }

  protected void addProtocolMenu() {
    JMenuItem tMenu;
    tMenu = new JMenuItem("Add");
    tMenu.setActionCommand("Add Protocol");
    tMenu.addActionListener(this);
    protocolMenu.add(tMenu);
    tMenu = new JMenuItem("Rename As");
    tMenu.setActionCommand("Rename As Protocol");
    tMenu.addActionListener(this);
    protocolMenu.add(tMenu);
    tMenu = new JMenuItem("Remove");
    tMenu.setActionCommand("Remove Protocol");
    tMenu.addActionListener(this);
    protocolMenu.add(tMenu);
    protocolMenu.addSeparator();
    tMenu = new JMenuItem("Find Method");
    tMenu.setActionCommand("Find Method Protocol");
    tMenu.addActionListener(this);
    protocolMenu.add(tMenu);
    menuBar.add(protocolMenu);
  }


  /**
   * Browse, References To and Show are submenus whose commands match the class popup's, so
   * actionPerformed handles both routes alike.
   */
  protected void addClassMenu() {
    JMenu cBrowseMenu;
    JMenu cReferencesMenu;
    JMenu cShowMenu;
    JMenuItem tMenu;

    tMenu = new JMenuItem("File Out As");
    tMenu.addActionListener(this);
    tMenu.setActionCommand("File Out As Class");
    classMenu.add(tMenu);
    classMenu.addSeparator();
    cBrowseMenu = new JMenu("Browse");
    classMenu.add(cBrowseMenu);
    tMenu = new JMenuItem("Class");
    tMenu.setActionCommand("Browse Class");
    tMenu.addActionListener(this);
    cBrowseMenu.add(tMenu);
    tMenu = new JMenuItem("Hierarchy");
    tMenu.setActionCommand("Browse Hierarchy");
    tMenu.addActionListener(this);
    cBrowseMenu.add(tMenu);
    tMenu = new JMenuItem("Versions");
    tMenu.setActionCommand("Browse Versions");
    tMenu.addActionListener(this);
    cBrowseMenu.add(tMenu);
    cReferencesMenu = new JMenu("References To");
    classMenu.add(cReferencesMenu);
    tMenu = new JMenuItem("Instance Variables");
    tMenu.setActionCommand("References to Instance Variable");
    tMenu.addActionListener(this);
    cReferencesMenu.add(tMenu);
    tMenu = new JMenuItem("Class Variables");
    tMenu.setActionCommand("References to Class Variable");
    tMenu.addActionListener(this);
    cReferencesMenu.add(tMenu);
    tMenu = new JMenuItem("Class");
    tMenu.setActionCommand("References to Class");
    tMenu.addActionListener(this);
    cReferencesMenu.add(tMenu);
    cShowMenu = new JMenu("Show");
    classMenu.add(cShowMenu);
    tMenu = new JMenuItem("Hierarchy");
    tMenu.setActionCommand("Show Hierarchy");
    tMenu.addActionListener(this);
    cShowMenu.add(tMenu);
    tMenu = new JMenuItem("Definition");
    tMenu.setActionCommand("Show Definition");
    tMenu.addActionListener(this);
    cShowMenu.add(tMenu);
    tMenu = new JMenuItem("Comment");
    tMenu.setActionCommand("Show Comment");
    tMenu.addActionListener(this);
    cShowMenu.add(tMenu);

    classMenu.addSeparator();

    tMenu = new JMenuItem("Move To");
    tMenu.setActionCommand("Move To Class");
    tMenu.addActionListener(this);
    classMenu.add(tMenu);

    tMenu = new JMenuItem("Remove");
    tMenu.setActionCommand("Remove Class");
    tMenu.addActionListener(this);
    classMenu.add(tMenu);

    tMenu = new JMenuItem("New Template");
    tMenu.setActionCommand("New Template Class");
    tMenu.addActionListener(this); 
    classMenu.add(tMenu);   

    menuBar.add(classMenu);

  }

  /**
   * Dictionary menu commands match the dictionary popup's.
   */
  protected void addDictionaryMenu() {
    JMenuItem tMenu;
    tMenu = new JMenuItem("File Out As");
    tMenu.setActionCommand("File Out As Dictionary"); 
    tMenu.addActionListener(this);
    dictionaryMenu.add(tMenu);
    dictionaryMenu.addSeparator();
    tMenu = new JMenuItem("Inspect");
    tMenu.setActionCommand("Inspect Dictionary"); 
    tMenu.addActionListener(this);
    dictionaryMenu.add(tMenu);
    dictionaryMenu.addSeparator();
    tMenu = new JMenuItem("Add");
    tMenu.setActionCommand("Add Dictionary");
    tMenu.addActionListener(this);
    dictionaryMenu.add(tMenu);
    tMenu = new JMenuItem("Rename As");
    tMenu.addActionListener(this);
    tMenu.setActionCommand("Rename As Dictionary");
    dictionaryMenu.add(tMenu);
    tMenu = new JMenuItem("Remove");
    tMenu.setActionCommand("Remove Dictionary");
    tMenu.addActionListener(this);
    dictionaryMenu.add(tMenu);
    dictionaryMenu.addSeparator();
    tMenu = new JMenuItem("Find Class");
    tMenu.setActionCommand("Find Class in Dictionary");
    tMenu.addActionListener(this);
    dictionaryMenu.add(tMenu);
    menuBar.add(dictionaryMenu);
  }

  /**
   * Do-It, Print-It and Inspect-It are not matched in this class's actionPerformed, so the
   * superclass handles them.
   */
  protected void initEditMenuAdvanced() {
          
      JMenuItem tempMenuItem;
      tempMenuItem = new JMenuItem("Do-It");
      tempMenuItem.setActionCommand("Do-It");
      tempMenuItem.addActionListener(this);
      tempMenuItem.setName("doitMenuItem");
      editMenu.add(tempMenuItem);

      tempMenuItem = new JMenuItem("Print-It");
      tempMenuItem.setActionCommand("Print-It");
      tempMenuItem.addActionListener(this);
      tempMenuItem.setName("printitMenuItem");
      editMenu.add(tempMenuItem);
        
      tempMenuItem = new JMenuItem("Inspect-It");
      tempMenuItem.setActionCommand("Inspect-It");
      tempMenuItem.addActionListener(this);
      tempMenuItem.setName("inspectitMenuItem");
      editMenu.add(tempMenuItem);

      editMenu.addSeparator();

      tempMenuItem = new JMenuItem("Compile");
      tempMenuItem.setActionCommand("Compile");
      // Ctrl+S runs Compile, which sends the text area to acceptText.
      tempMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, java.awt.Event.CTRL_MASK));
      tempMenuItem.addActionListener(this);
      tempMenuItem.setName("compileMenuItem");
      editMenu.add(tempMenuItem);

      editMenu.addSeparator();
      
      tempMenuItem = new JMenuItem("Cancel");
      tempMenuItem.setActionCommand("Cancel");
      tempMenuItem.addActionListener(this);
      tempMenuItem.setName("cancelMenuItem");
      editMenu.add(tempMenuItem);

      editMenu.addSeparator();

      tempMenuItem = new JMenuItem("Set Break");
      tempMenuItem.setActionCommand("Set Break");
      tempMenuItem.addActionListener(this);
      tempMenuItem.setName("setbreakMenuItem");
      editMenu.add(tempMenuItem);
      
    }

  /**
   * Commit, Abort and Begin are handled by the superclass's actionPerformed. Commit takes
   * Ctrl+Shift+S, beside Compile's Ctrl+S.
   */
  protected void initSessionMenu() {

    JMenuItem tempMenuItem;

    tempMenuItem = new JMenuItem("Commit");
    tempMenuItem.addActionListener(this);  
    tempMenuItem.setName("commitMenuItem");
    tempMenuItem.setActionCommand("Commit");
    tempMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, java.awt.Event.CTRL_MASK+java.awt.Event.SHIFT_MASK));
    sessionMenu.add(tempMenuItem);

    tempMenuItem = new JMenuItem("Abort");
    tempMenuItem.setActionCommand("Abort"); 
    tempMenuItem.addActionListener(this);  
    tempMenuItem.setName("abortMenuItem"); 
    sessionMenu.add(tempMenuItem);

    tempMenuItem = new JMenuItem("Begin");
    tempMenuItem.setActionCommand("Begin"); 
    tempMenuItem.addActionListener(this); 
    tempMenuItem.setName("beginMenuItem");  
    sessionMenu.add(tempMenuItem);

  }


  
  /**
   * Dispatches on the command strings set by the menus, popups and radio buttons. Any command not
   * tested here, such as Close, Do-It or Commit, falls through to super.actionPerformed. Changing
   * a command string in one place only therefore reroutes it silently.
   */
  public void actionPerformed(ActionEvent actionEvent) {
    String actionItem = actionEvent.getActionCommand();
    
    if (actionItem.equals("File Out As Dictionary"))
      fileOutDictionary();
    else if (actionItem.equals("Inspect Dictionary"))
      inspectDictionary();
    else if (actionItem.equals("Rename As Dictionary"))
      renameDictionary();
    else if (actionItem.equals("Add Dictionary"))
      addDictionary();
    else if (actionItem.equals("Remove Dictionary"))
      removeDictionary();
    else if (actionItem.equals("Find Class in Dictionary"))
      findClass();
    else if (actionItem.equals("File Out As Class"))
      fileOutClass();
    else if (actionItem.equals("Browse Class"))
      browseClass();
    else if (actionItem.equals("Browse Hierarchy"))
      browseHierarchy();
    else if (actionItem.equals("Browse Versions"))
      browseVersions();
    else if (actionItem.equals("References to Instance Variable"))
      browseInstVarRefs();
    else if (actionItem.equals("References to Class Variable"))
      browseClassVarRefs();
    else if (actionItem.equals("References to Class"))
      browseClassRefs();
    else if (actionItem.equals("Show Hierarchy"))
      showHierarchy();
    else if (actionItem.equals("Show Definition"))
      showDefinition();
    else if (actionItem.equals("Show Comment"))
      showComment();
    else if (actionItem.equals("Move To Class"))
      moveClass();
    else if (actionItem.equals("Remove Class"))
      removeClass();
    else if (actionItem.equals("New Template Class"))
      showClassTemplate();
    else if (actionItem.equals("Add Protocol"))
      addProtocol();
    else if (actionItem.equals("Rename As Protocol"))
      renameProtocol();
    else if (actionItem.equals("Remove Protocol"))
      removeProtocol();
    else if (actionItem.equals("Find Method Protocol"))
      findMethod();
    else if (actionItem.equals("File Out As Method"))
      fileOutMethod();
    else if (actionItem.equals("Browse Method"))
      browseMethod();
    else if (actionItem.equals("Senders"))
      browseSenders();
    else if (actionItem.equals("Implementors"))
      browseImplementors();
    else if (actionItem.equals("Messages"))
      browseMessages();
    else if (actionItem.equals("Move To Method"))
      moveMethod();
    else if (actionItem.equals("Remove Method"))
      removeMethod();
    else if (actionItem.equals("View Class Only"))
      browseClassOnly();
    else if (actionItem.equals("View Up To Root Methods"))
      browseExcludingRoot();
    else if (actionItem.equals("View Including Root Methods"))
      browseIncludingRoot();
    else if (actionItem.equals("New Template Method"))
      showMethodTemplate();
    else if (actionItem.equals("Compile"))
      acceptText();
    else if (actionItem.equals("Cancel"))
      cancelText();
    else if (actionItem.equals("Set Break"))
      setBreak();
    else if (actionItem.equals("Update"))
      update();
    else if (actionItem.equals("Instance"))
      instanceButtonSelected();
    else if (actionItem.equals("Class"))
      classButtonSelected();
    else
      super.actionPerformed(actionEvent);
  }

  // no help menu in this window
  protected void initHelpMenu() {
  }

    
  /**
   * Sets one font on the text area and all four lists.
   */
  public void updateFont(Font font) {
    workspace.setFont(font);
    protocol.setFont(font);
    classes.setFont(font);
    methods.setFont(font);
    symbolDictionaries.setFont(font);
  }

  /**
   * Calls resetClassOrganizer first, then reloads every list from the dictionary level down.
   * Selections whose entries still exist are reselected.
   */
  protected void update() {
    resetClassOrganizer();
    reinitialize();
  }

  protected void browseExcludingRoot() {
    // Levels used here are -1 for the class only, 1 for up to and including the root, and 2 for up
    // to but excluding the root. actionPerformed reaches this method for the command "View Up To
    // Root Methods".
    browseLevel = 2;
    resetClass();
  } 

  /**
   * Level 1 includes inherited protocols and methods up to and including the root. resetClass
   * rebuilds the lists at that level.
   */
  protected void browseIncludingRoot() {
    browseLevel = 1;
    resetClass();
  }


  /**
   * Re-runs the chain from the class level with the current class, protocol and method. Used after
   * browseLevel or the instance/class side changes, since both alter what the protocol and method
   * lists hold.
   */
  protected void resetClass() {
    class_(selectedClass());
  }

  /**
   * Null list arguments make the protocol and method lists be fetched again for the given class.
   */
  protected void class_protocol_method_(GbxClassHolder aClassHolder,
                                        String aProtocol,
                                        GbxMethodHolder aMethodHolder) {
   class_protocolList_protocol_methodList_method_(aClassHolder, null, aProtocol, null, aMethodHolder);
  }
  /** basic queries
  */
  protected GbxClassHolder selectedClass() {
    // Returns null before initUI has created the widget.
    if (classes == null) return null;
    
    int index = classes.getSelectedIndex();
    // -1 means no selection. Any other index is read straight from classList(), which stays valid
    // while the widget shows that array.
    return index < 0 ? null : classList()[index];
  }

  /**
   * Derives one column width x and one row height y from the window size, enforces a minimum size,
   * then sizes the scroll panes from x and y.
   */
  public void componentResized(ComponentEvent componentEvent) {
    // Example for a 1012 by 605 window: x = (1012 - 12) / 4 = 250 and y = (605 - 35) / 3 = 190.
    int x = (getWidth() - 12) / 4;
    int y = (getHeight() - 35) / 3;
    // Either limit runs both checks. Width 400 gives x = 97, and 388 < 455, so x becomes 112 and
    // the width 460. Height 200 gives y = 55, and 165 < 255, so y becomes 75 and the height 260.
    if ((getWidth()<455 ||
         getHeight()<255 )) {
      if (x*4 < 455) {
        x = 112;
        setSize(460, getHeight());
      };
      if (y*3 < 255) {
        y = 75;
        setSize(getWidth(), 260);
      };
    };
    // Nothing is relaid when the size equals the last size handled.
    if ( (xSize == getWidth()) && (ySize == getHeight()) )
       return;

    listPanel.invalidate();
    buttonPanel.invalidate();
    // With x = 112 and y = 75 the sizes are: text area 448 by 150, methods 132 by 75, protocols
    // and dictionaries 92 by 75, classes 132 by 50.
    sScroll.setPreferredSize(new Dimension(x*4,y*2));
    mScroll.setPreferredSize(new Dimension(x+20,y));
    mScroll.invalidate();
    pScroll.setPreferredSize(new Dimension(x-20,y));
    pScroll.invalidate();
    sDScroll.setPreferredSize(new Dimension(x-20,y));
    sDScroll.invalidate();
    cScroll.setPreferredSize(new Dimension(x+20, y-25));
    sScroll.invalidate();
    validate();
    // Records the handled size for the early return above.
    xSize = getWidth();
    ySize = getHeight();
  }
  /**
   * Null or one of the strings that textForClassOrMethod and acceptClassOrMethodText test for.
   */
  protected void textMode_(String aSymbol) {
    textMode = aSymbol;
  }

  /**
   * Shows the definition of the selected class itself, never its metaclass, whichever radio button
   * is chosen.
   */
  protected String textForOldClass() {
    return classDefinitionFor_(selectedNonMetaclass());
  }
  /** text for state
  */
  protected String textForNewMethod() {

    // Template shown when a protocol is selected but no method. Compiling it goes to compileMethod
    // like any other method text.
    return "message selector and argument names\n" +
                 "\t\"comment stating purpose of message\"\n" +
                 "\n" +
                 "\t| temporary variable names |\n" +
                 "\tstatements\n";

  }
  /**
   * Template for a new class, with the selected dictionary's name filled in; UserGlobals is used
   * when dictionaryName returns null.
   */
  protected String textForNewClass() {

    String inDictName = dictionaryName();
    if (inDictName == null) inDictName = "UserGlobals";
    return "NameOfSuperclass subclass: 'NameOfClass'\n" +
               "\tinstVarNames: #(instVarName1 instVarName2)\n" +
               "\tclassVars: #(ClassVarName1 ClassVarName2)\n" +
               "\tclassInstVars: #(ClassInstVarName1 ClassInstVarName2)\n" +
               "\tpoolDictionaries: #( )\n" +
               "\tinDictionary: " + inDictName + "\n" +
               "\toptions: #( )";
  }
  /**
   * The source comes from the method holder's own class, not from the selected class. Callers
   * reach this only after checking that a method is selected.
   */
  protected String textForMethod() {
    String aSelector = selectedMethod().name();
    return sourceCodeAt_inClass_(aSelector, methodClassProxy());
  }
  /** non basic queries
  */
  protected GbjObject selectedNonMetaclass() {
    // Proxy of the selected class itself, or null when no class is selected.
    GbxClassHolder aClass;
    return (aClass = selectedClass()) == null ? null : aClass.proxy();
  }
  /**
   * The placeholder text is returned when the server call fails and processError_ has reported it.
   * The wait cursor covers only the server call.
   */
  protected String classDefinitionFor_(GbjObject anObject) {
    String definition = "Could not access class definition";

    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    try {
      definition = serverSupport().classDefinitionFor_(anObject);
    } catch (GbjException e) {
       processError_(e);
    }
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    return definition;
  }

  /**
   * Routes the text area. With no class selected it is a class definition; with a protocol
   * selected it is a method; otherwise textMode decides.
   */
  protected boolean acceptClassOrMethodText(String aString) {
    if (selectedClass() == null) {
      return acceptClassText(aString);
    }
    // With a class but no protocol, the text is taken as a class definition unless textMode is
    // hierarchy, comment or another value. Those views report success without sending anything.
    if (selectedProtocol() == null) {
      if (textMode == null) return acceptClassText(aString);
      if (textMode.equals("classDefinition"))
        return acceptClassText(aString);
      else if (textMode.equals("hierarchy")) {
        return true;
      } else if (textMode.equals("comment")) {
        return true;
      }
      return true;
    }
    return compileMethod(aString);
  }
  /**
   * Null when no dictionary is selected.
   */
  String dictionaryName() {
    return selectedDictionary() == null
          ? null
          : selectedDictionary().name();
  }

  protected GbxMethodHolder selectedMethod() {
    if (methods == null) return null;

    // -1 means nothing selected. Any other index reads methodList(), which the widget mirrors.
    int index = methods.getSelectedIndex();
    return index < 0 ? null : methodList()[index];
  }

  /**
   * Requires a selected method, because selectedMethod() is dereferenced directly.
   */
  GbjObject methodClassProxy() {
    return selectedMethod().remoteClass();
  }

  /**
   * Same pattern as classDefinitionFor_: placeholder text on failure, with the wait cursor only
   * around the server call.
   */
  String sourceCodeAt_inClass_(String selector, GbjObject aClass) {
    String txt = "Could not access source";

    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    try {
      txt = serverSupport().sourceCodeAt_inClass_(selector, aClass);
    } catch (GbjException e) {
       processError_(e);
    }
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    return txt;
  }
  /**
   * The server returns an array of proxies. A status other than "New class" is refused; success
   * selects the new class; failures are reported without changing the lists.
   */
  boolean acceptClassText(String aString) {
    try {
      GbjObject oldClass = selectedNonMetaclass();
      GbjObject [] infoProxies = serverSupport().acceptClassText_oldClass_(aString, oldClass);
  
      // Element 0 is the status text. On success, element 1 is the new class's proxy and element 2
      // its name.
      String result = infoProxies[0].stringValue();
  
      if (!result.equals("New class")) {
        JOptionPane.showMessageDialog(this,
                   "The string you entered does not create a class object",
                   "Save Class", JOptionPane.ERROR_MESSAGE);
  
        return false;
      }
  
      GbjObject newClass = infoProxies[1];
      String newClassName = infoProxies[2].stringValue();
  
      // Reloads the class list of the current dictionary and selects the new class, matched by
      // proxy because the holder is freshly built.
      postAcceptForClass_(new GbxClassHolder(newClassName, newClass));

      // any further entries describe methods that failed to compile, 7 entries per method
      if (infoProxies.length > 3) {
          // Each failing method takes seven entries after the first three; 17 entries hold (17 -
          // 3) / 7 = 2 methods. Offset 0 of each group is not read, and offsets 1 to 6 fill the
          // holder.
          GbxMethodHolder[] failedMethods = new GbxMethodHolder[ (infoProxies.length-3)/7 ];
          for (int i=3; i<infoProxies.length;i+=7 ) {
            GbjObject classObj = infoProxies[i+1];
            String className = infoProxies[i+2].stringValue();
            String sel = infoProxies[i+3].stringValue();
            String src = infoProxies[i+4].stringValue();
            String cat = infoProxies[i+5].stringValue();
            String dString = infoProxies[i+6].stringValue();
            // The slot is (i-3)/7, so i = 3, 10, 17 fill slots 0, 1, 2. The holder gets no
            // method proxy and a position of -1.
            failedMethods[(i-3)/7] = new GbxMethodHolder(sel,null,classObj,className,dString,cat,-1,src);
          }
          // The failures open in a separate method list browser. The class itself was accepted, so
          // the method still returns true.
          GbjMethodListBrowser mlb = new GbjMethodListBrowser(session, launcher);
          mlb.openListBrowserOn_label_session_launcher_(failedMethods,
                 "GBJ Methods Failing Compilation",
                 session,launcher);
      }

      return true;
    } catch (GbjException e) {
      // Collapses the text selection to the start before the exception is reported.
      workspace.select(0,0);
      processGbjException(e);
      return false;
    }
  }
  /**
   * Returns the array's own String instance, which lets protocolHolderFor_ and
   * changeSelectionTo_from_widget_holders_ match it by identity.
   */
  String selectedProtocol() {   
    if (protocol == null) return null;
    
    int index = protocol.getSelectedIndex();
    return index < 0 ? null : protocolList()[index];
  }

  boolean compileMethod(String aString) {
      // With a method selected, the source compiles into that method's own class; otherwise into
      // the class or metaclass chosen by the radio buttons.
      GbjObject targetClass = selectedMethod() == null
                              ? selectedClassOrMetaclass()
                              : methodClassProxy();
      // The selected protocol becomes the new method's category.
      Vector methodInfo = compile_classified_class_(aString, selectedProtocol(), targetClass);
  
      // An empty vector is what compile_classified_class_ returns after a GbjException it has
      // already reported.
      if (methodInfo.size() == 0) return false;

      // Element 0 is a Boolean. On failure, element 1 is the message and element 2 a 1-based
      // source offset. On success, elements 1 to 3 are the method proxy, the selector and a
      // warning.
      boolean noError = ((Boolean) methodInfo.elementAt(0)).booleanValue();
  
      if (!noError) {
        showCompilerErrorArray(methodInfo);
        return false;
      }
  
      GbjObject method = (GbjObject) methodInfo.elementAt(1);
      String newSelector = (String) methodInfo.elementAt(2);
      String warning = (String) methodInfo.elementAt(3);
  
      // An empty warning string means no warning.
      if (warning.length() != 0) {
        showWarningMessage(warning);
      }
      
      if (newSelector == null) return false;
  
      // Reloads the current protocol's method list and selects the compiled method, first by proxy
      // and then by display string.
      protocol_method_(selectedProtocol(),
                       new GbxMethodHolder(newSelector, method));
      return true;
  }

  GbxDictionaryHolder selectedDictionary() {
    if (symbolDictionaries == null) return null;
    
    // -1 means nothing selected. Any other index reads dictionaryList().
    int index = symbolDictionaries.getSelectedIndex();
    return index < 0 ? null : dictionaryList()[index];
  }

  /**
   * Keeps the current class, protocol and method as the entries to look for once the new
   * dictionary's lists are loaded.
   */
  void dictionary_(GbxDictionaryHolder aDict) {
    dictionary_class_protocol_method_(aDict, selectedClass(), selectedProtocol(),
                                             selectedMethod());
  }

  GbxClassHolder[] getClassList() {
    // With no dictionary selected the class list becomes empty, and so do the lists below it.
    if (selectedDictionary() == null) return (new GbxClassHolder[0]);
    return classHoldersFor_(selectedDictionaryProxy());
  }

  /**
   * Protocols of the class itself at the given level.
   */
  String[] instProtocolListToLevel_(int aLevel) {
    return protocolListForClass_toLevel_(selectedNonMetaclass(), aLevel);
  }

  void resetText(){
      // Replaces whatever is in the text area, including unsaved edits, and puts the caret at the
      // start.
      workspace.setText(text());
      workspace.setCaretPosition(0);
  }
  
  void classList_class_protocolList_protocol_methodList_method_(
    GbxClassHolder[] cList, GbxClassHolder aClassHolder,
    String[] pList, String aProtocol,
    GbxMethodHolder[] mList, GbxMethodHolder aMethodHolder) {

      // A null list is fetched from the selected dictionary. A supplied list, such as the
      // one-entry array from browseClass, is shown as given.
      classList = cList == null ? getClassList() : cList;
      // The class list is replaced before the class is reselected, so the lookup searches the new
      // array.
      updateListWidget_withObjects_(classes,classList);
      
      class_protocolList_protocol_methodList_method_(
        aClassHolder, pList,
        aProtocol, mList, aMethodHolder);
  }
  /**
   * Empty when no class is selected. Otherwise the class or metaclass protocols, depending on the
   * radio buttons.
   */
  String[] getProtocolListToLevel_(int aLevel) {
    if (selectedClass() == null) return new String[0];
    return isInstance() ? instProtocolListToLevel_(aLevel)
                        : classProtocolListToLevel_(aLevel);
  }
  GbxMethodHolder methodHolderFor_(GbxMethodHolder aHolder) {
    GbxMethodHolder listHolder=null;
    
    // Null in gives null out, which makes method_ clear the selection.
    if (aHolder == null) return null;

    // A holder with a proxy is looked up by identity and then by proxy equality. Otherwise, or
    // when that finds nothing, the first entry whose display string matches is taken.
    if (aHolder.proxy() != null) {
       listHolder = (GbxMethodHolder) holderFor_fromList_(aHolder, methodList());
    }

    if (listHolder != null) return listHolder;
    else {
      String holderString = aHolder.displayString();
      for (int i = 0; i < methodList().length; i++) {
         listHolder = methodList[i];
         if (listHolder.displayString().equals(holderString))
           return listHolder;
      }
    }
    
    return null;

  }
  String[] protocolListForClass_toLevel_(GbjObject aClass, int aLevel)  {
    return protocolHoldersFor_toLevel_(aClass, aLevel);
  }
  /**
   * Metaclass of the selected class, or null when no class is selected.
   */
  GbjObject selectedMetaclass() {
    GbxClassHolder aClass;
    
    return (aClass = selectedClass()) == null ? null : aClass.metaclass();
  }

  void resetDictionaryList_selecting_(GbxDictionaryHolder[] aList, GbxDictionaryHolder aDict) {
    // The given list is shown instead of a fresh fetch, and the given dictionary is reselected in
    // it.
    dictionaryList_dictionary_classList_class_protocolList_protocol_methodList_method_(
      aList,  
      aDict, null, selectedClass(), null, selectedProtocol(),
      null, selectedMethod());
  }
  GbxClassHolder[] classList() {
    // The empty array is stored, so later calls return the same instance.
    if (classList == null) {
      return classList = new GbxClassHolder[0];
    }
    
    return classList;
  }
  /**
   * Returns the matching entry from classList, not the argument, so identity tests against the
   * selection work.
   */
  GbxClassHolder classHolderFor_(GbxClassHolder aHolder) {
    return (GbxClassHolder) holderFor_fromList_(aHolder, classList());
  }
  void resetMethod() {
    // Rebuilds the text for the current method selection.
    method_(selectedMethod());
  }
  void protocolList_protocol_methodList_method_(
      String[] pList, String aProtocol, GbxMethodHolder[] mList,
      GbxMethodHolder aMethodHolder) {

      // A null list is fetched at browseLevel for the class or metaclass; a supplied list is shown
      // as given.
      protocolList = pList == null ? getProtocolListToLevel_(browseLevel) : pList;
      updateListWidget_withObjects_(protocol, protocolList);

      protocol_methodList_method_(aProtocol, mList, aMethodHolder);
  }

  GbxMethodHolder[] classMethodList() {
    // Metaclass methods of the selected protocol, fetched at browseLevel.
    return methodHoldersFor_inProtocol_(selectedMetaclass(), selectedProtocol());
  }

  void resetClassListSelecting_(GbxClassHolder aClass) {
    // Reloads the class list of the selected dictionary and selects the given class, keeping the
    // current protocol and method as targets.
    classList_class_protocolList_protocol_methodList_method_(null,aClass, null, selectedProtocol(),
                                                          null, selectedMethod());
  }

  void method_(GbxMethodHolder aMethodHolder) {
    // The match is selected in the widget before resetText, because the text chosen depends on
    // selectedMethod().
    GbxMethodHolder mthHolder = methodHolderFor_(aMethodHolder);
    changeSelectionTo_from_widget_holders_(mthHolder, selectedMethod(), methods, methodList);
    resetText();
  }
  GbjObject selectedDictionaryProxy() {
    return selectedDictionary() == null
          ? null
          : selectedDictionary().proxy();
  }
  GbxMethodHolder[] getMethodList() {
    // Empty when no class is selected. The protocol-level query also gives an empty list when no
    // protocol is selected.
    if (selectedClass() == null) return new GbxMethodHolder[0];
    return isInstance() ? instMethodList()
                        : classMethodList();
  }
  /** user actions
   *
   */
  public void classSelected(){
    // Rebuilds from the class level without changing the target protocol or method.
    resetClass();
  }

  public void protocolSelected() {
    // Clearing textMode means that a class with no protocol selected shows its definition again,
    // not the hierarchy or comment.
    textMode_(null);
    // Recorded so that addProtocol can offer the last chosen protocol as its default.
    LastProtocol = selectedProtocol();
    resetProtocol();
  }

  void protocol_methodList_method_(String aProtocol, 
                                   GbxMethodHolder[] mList, 
                                   GbxMethodHolder aMethodHolder) {

    // Using the list's own string lets the identity test in changeSelectionTo_from_widget_holders_
    // skip an entry that is already selected.
    String pHolder = protocolHolderFor_(aProtocol);

    // The protocol is selected before methodList_method_, because getMethodList reads
    // selectedProtocol().
    changeSelectionTo_from_widget_holders_(pHolder, selectedProtocol(), protocol, protocolList);
    methodList_method_(mList, aMethodHolder);
  }

  void resetClassSelectingProtocol_(String aProtocol) {
    // Rebuilds from the class level with the given protocol as the one to select, for example a
    // protocol just added.
    class_protocol_(selectedClass(),aProtocol);
  }
   void resetDictionaryListSelecting_(GbxDictionaryHolder aDictionary) {
        // Reloads the dictionary list and selects the given dictionary. Null deselects it, which
        // empties the class, protocol and method lists.
        dictionaryList_dictionary_classList_class_protocolList_protocol_methodList_method_(
 null, aDictionary,
              null, selectedClass(), null,
              selectedProtocol(), null, selectedMethod() );
  }
  public void instanceButtonSelected() {
    // Switches to the instance side and rebuilds protocols and methods for the class itself.
    isInstance_(true);
    resetClass();
  }
  String[] classProtocolListToLevel_(int aLevel) {
    return protocolListForClass_toLevel_(selectedMetaclass(), aLevel);
  }
  GbxMethodHolder[] instMethodList() {
    // Instance-side methods of the selected protocol, fetched at browseLevel.
    return methodHoldersFor_inProtocol_(selectedNonMetaclass(), selectedProtocol());
  }

  boolean protocolExists_(String aProtocol) {
    // Uses level -1, the class's own protocols only, whatever browseLevel is.
    String[] aList = getProtocolListToLevel_(-1);
    return protocolExists_inList_(aProtocol, aList);
  }
  boolean protocolExists_inList_(String aProtocol, String[] aList)   {
    // Compares with equals, in list order. An empty list gives false.
    for (int i=0;i<aList.length;i++) { 
      if (aList[i].equals(aProtocol)) return true;
    }

    return false;
  }

  public void classButtonSelected() {
    // Switches to the metaclass side and rebuilds protocols and methods.
    isInstance_(false);
    resetClass();
  }

  public void dictionarySelected() {
    // Rebuilds everything below the dictionary for the current dictionary selection.
    resetDictionary();
  }

  
  /** private actions
      Any selection which takes the interface out is only a semantic
      one. There is an independent visual selection which needs to be synchronized.
  */
  void class_(GbxClassHolder aClassHolder) {
    // Keeps the current protocol and method as targets for when the protocol and method lists are
    // rebuilt.
    class_protocol_method_(aClassHolder, selectedProtocol(),
                            selectedMethod());
  }

  void resetDictionary() {
    dictionary_(selectedDictionary());
  }

  void dictionary_class_protocol_method_(GbxDictionaryHolder aDictHolder,
                                          GbxClassHolder aClassHolder,
                                          String aProtocol,
                                          GbxMethodHolder aMethodHolder) {

    // All three list arguments are null, so each level below the dictionary is fetched fresh.
    dictionary_classList_class_protocolList_protocol_methodList_method_(
       aDictHolder, null, aClassHolder, null, aProtocol, null, aMethodHolder);
  }
  
void resetDictionarySelectingClass_(GbxClassHolder aClass) {
  // Used after a class is accepted: reloads the current dictionary's classes and selects the given
  // class.
  dictionary_class_(selectedDictionary(), aClass);
}
  void protocol_method_(String aProtocol, GbxMethodHolder aMethodHolder) {
    // A null method list makes the methods be fetched for the protocol just selected.
    protocol_methodList_method_(aProtocol, null, aMethodHolder);
  }

    void dictionary_class_(GbxDictionaryHolder aDict, 
                        GbxClassHolder aClass) {
    // Selects the given dictionary and class and keeps the current protocol and method as targets.
    dictionary_class_protocol_method_(aDict, aClass, selectedProtocol(),
                                             selectedMethod());
   }

  void class_protocolList_protocol_methodList_method_(GbxClassHolder aClassHolder,
                                                      String[] pList,
                                                      String aProtocol,
                                                      GbxMethodHolder[] mList,
                                                      GbxMethodHolder aMethodHolder) {
      
    // The class is selected before protocolList_protocol_methodList_method_, because
    // getProtocolListToLevel_ reads selectedClass().
    GbxClassHolder clsHolder = classHolderFor_(aClassHolder);
    changeSelectionTo_from_widget_holders_(clsHolder,selectedClass(),classes, classList);
    protocolList_protocol_methodList_method_(pList, aProtocol, mList, aMethodHolder);
  }

  void resetProtocol() {
    // Rebuilds the method list and text for the current protocol.
    protocol_(selectedProtocol());
  }
  /** support
  */
  String text() {
    // Empty when no dictionary is selected. textForClassOrMethod is consulted only when one is.
    return  selectedDictionary() == null
            ? new String()
            : textForClassOrMethod();
  }
  void methodList_method_(GbxMethodHolder[] mList, GbxMethodHolder aMethodHolder) {
    // A null list is fetched for the selected class and protocol at browseLevel; a supplied list
    // is shown as given.
    methodList = mList == null ? getMethodList() : mList;
    updateListWidget_withObjects_(methods, methodList);
    method_(aMethodHolder);
  }
  /** local holder queries
  */
  String protocolHolderFor_(String aHolder) {
    // Null gives null, which makes the caller clear the protocol selection.
    if (aHolder == null) return null;

    // The first pass returns the list's own instance when the argument already is one. The second
    // pass matches equal strings, such as a protocol name typed into addProtocol.
    String[] aList = protocolList();
    
    for (int i = 0; i < aList.length; i++) {
      String listString = aList[i];
      if (listString == aHolder) return listString;
    }

    for (int i = 0; i < aList.length; i++) {
      String listString = aList[i];
      if (listString.equals(aHolder)) return listString;
    }

    return null;
  }

  void reinitialize() {
    // Reloads from the top of the chain, keeping the selections that still exist.
    resetDictionaryList();
  }
  boolean classInst() {
    return classInst; 
  }
  String[] protocolList() {
    // The empty array is stored, so repeated calls see the same instance.
    if (protocolList == null) {
      return protocolList = new String[0];
    }
    
    return protocolList;
  }

protected GbxMethodHolder[] methodList() {
    // The empty array is stored, so repeated calls see the same instance.
    if (methodList == null) {
      return methodList = new GbxMethodHolder[0];
    }
    
    return methodList;
  }

  GbxDictionaryHolder[] dictionaryList() {
    // The empty array is stored, so repeated calls see the same instance.
    if (dictionaryList == null) {
     dictionaryList = new GbxDictionaryHolder[0];
    }
    
    return dictionaryList;
  }
  void protocol_(String aProtocol) {
    // A null protocol clears the protocol selection and empties the method list; showHierarchy and
    // its siblings rely on this.
    protocol_method_(aProtocol, selectedMethod());
  }

  GbxHolder holderFor_fromList_(GbxHolder aHolder, GbxHolder[] aList) {
    // Identity is tried first, then equality of proxies. Returning the list's own holder matters
    // because changeSelectionTo_from_widget_holders_ compares new and old by identity.
    if (aHolder == null) return null;
  
    for (int i = 0; i < aList.length; i++) {
      GbxHolder listHolder = aList[i];
      if (listHolder == aHolder) return listHolder;
    }

    for (int i=0; i < aList.length; i++) {
      GbxHolder listHolder = aList[i];
      if (listHolder.proxy().equals(aHolder.proxy())) return listHolder;
    }

    return null;
  }
  void dictionary_classList_class_protocolList_protocol_methodList_method_(
    GbxDictionaryHolder aDictionaryHolder,
    
    GbxClassHolder[] cList, GbxClassHolder aClassHolder,
    String[] pList,
    String aProtocol, GbxMethodHolder[] mList,
    GbxMethodHolder aMethodHolder) {

    // The dictionary is selected before the class list is built, because getClassList reads
    // selectedDictionary().
    GbxDictionaryHolder dictHolder = dictionaryHolderFor_(aDictionaryHolder);
    changeSelectionTo_from_widget_holders_(dictHolder,selectedDictionary(),
                                           symbolDictionaries, dictionaryList);

    classList_class_protocolList_protocol_methodList_method_(
      cList, aClassHolder,
      pList, aProtocol, mList, aMethodHolder);
  }

  boolean isInstance() {
    return classInst();
  }
  void isInstance_(boolean aBoolean) {
    // Only records the side. Callers follow with resetClass so the lists match it.
    classInst = aBoolean;
  }
  void dictionaryList_dictionary_classList_class_protocolList_protocol_methodList_method_(
      GbxDictionaryHolder[] dList,
      GbxDictionaryHolder aDictionary,
      GbxClassHolder[] cList, GbxClassHolder aClassHolder,
      String[] pList,
      String aProtocol, GbxMethodHolder[] mList,
      GbxMethodHolder aMethodHolder)  {

    // A null list is fetched through dictionaryHolders, which gives an empty array after a
    // reported server error.
    dictionaryList = dList == null ? getDictionaryList() : dList;
    updateListWidget_withObjects_(symbolDictionaries, dictionaryList);

    dictionary_classList_class_protocolList_protocol_methodList_method_(
      aDictionary,
      cList, aClassHolder,
      pList,
      aProtocol, mList, aMethodHolder);
  }
  void class_protocol_(GbxClassHolder aClassHolder, String aProtocol) {
    // Keeps the current method as the entry to reselect.
    class_protocol_method_(aClassHolder, aProtocol, selectedMethod());
  }

  GbxDictionaryHolder dictionaryHolderFor_(GbxDictionaryHolder aHolder) {
    // Finds the given holder in the loaded dictionaryList.
    return (GbxDictionaryHolder) holderFor_fromList_(aHolder, dictionaryList());
  }
  GbxDictionaryHolder[] getDictionaryList() {
    return dictionaryHolders();
  }
  String textForClassOrMethod() {
    // Without a class, the new-class template is shown.
    if (selectedClass() == null) return textForNewClass();
    // With a class but no protocol, textMode picks the definition, hierarchy or comment. With no
    // protocol the method list is empty, so an unknown textMode reaches the new-method template.
    if (selectedProtocol() == null) {

      if (textMode == null) return textForOldClass();
      else if (textMode.equals("classDefinition"))
        return textForOldClass();
      else if (textMode.equals("hierarchy")) {
        return textForHierarchy();
      } else if (textMode.equals("comment")) {
        return textForComment();
      }
    }
    // Protocol selected but no method: the template for a new method.
    if (selectedMethod() == null)
      return textForNewMethod();
    return textForMethod();
  }
  GbjObject selectedClassOrMetaclass() {
    // The instance side uses the class itself, the class side its metaclass.
    return isInstance() ? selectedNonMetaclass()
                        : selectedMetaclass();
  }
  public void methodSelected() {
    // Rebuilds the text for the newly selected method.
    resetMethod();
  }
  /**
   * Used for both single and double clicks on the dictionary list, and by valueChanged.
   */
  void dictionaryAction()
    { dictionarySelected();  }
  /**
   * A double-click reselects the class and then opens a hierarchy browser on it.
   */
  void classAction() { 
    classSelected(); if (selectedClass() != null)
                      browseHierarchy();
  }
  void protocolAction() { protocolSelected();  }
  /**
   * A double-click reselects the method and then opens a method browser on it.
   */
  void methodAction() 
    {  methodSelected();
       if (selectedMethod() != null) browseMethod();
    }
  void fileOutDictionary() {
    String aString;

      if (selectedDictionary() == null) {
        JOptionPane.showMessageDialog(this,
                              "There is no dictionary selected",
                              "File Out Dictionary", JOptionPane.WARNING_MESSAGE);
        return;
      }
      // The file name is the dictionary name plus ".gs".
      String fName = dictionaryName()+".gs";
      aString = fileOutOfDictionary_(selectedDictionaryProxy());
 
      // If saveTextToFile raises SecurityException, the filed-out text is shown in a new workspace
      // window instead.
      try {
           saveTextToFile(aString, "File Out Dictionary", fName);
      } catch (java.lang.SecurityException ex) {
           // save the string in a workspace instead
           saveToWorkspace_errorString_(aString, "*** Security Exception - file out is shown below ***");
      };
      return;
    }

void saveToWorkspace_errorString_(String fileOutString, String error) {
      // The new workspace gets a window ID from the launcher, a title carrying the error text and
      // that ID, and the text with the caret at the start.
      GbjWorkSpace workspaceWin = new GbjWorkSpace(session, launcher);
      workspaceWin.setWindowID(launcher.getGlobalWindowID());
      workspaceWin.setTitle("WorkSpace(" + error + ")." + workspaceWin.getWindowID());
      workspaceWin.workspace.setText(fileOutString);
      workspaceWin.workspace.setCaretPosition(0);
      launcher.addWindowMenu(workspaceWin);
}

String fileOutOfClass_(GbjObject aClass) {

    String fileOutString;

    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    try {
      // After a failure the placeholder message is returned as the file-out text and is saved as
      // such.
      fileOutString = serverSupport().fileOutOfClass_(aClass);
    } catch (GbjException e) {
      fileOutString = "Error filing out class source";
      processError_(e);   
    }
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    return fileOutString;
  }  

  String fileOutOfMethod_inClass_(String selector, GbjObject aClass) {
    String fileOutString;

    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    try {
      // After a failure the placeholder message is returned as the file-out text.
      fileOutString = serverSupport().fileOutOfMethod_inClass_(selector, aClass);
    } catch (GbjException e) {
      fileOutString = "Error filing out method source";
      processError_(e);
    }
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    return fileOutString;
  }  

  String fileOutOfDictionary_(GbjObject aDict) {
    String fileOutString;
      
    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    try {
      // After a failure the placeholder message is returned as the file-out text.
      fileOutString = serverSupport().fileOutOfDictionary_(aDict);
    } catch (GbjException e) {
      fileOutString = "Error filing out dictionary source";
      processError_(e);
    }
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    return fileOutString;
  }  

  void inspectDictionary() {

    if (selectedDictionary() == null) {
      JOptionPane.showMessageDialog(this,
                            "There is no dictionary selected",
                            "Inspect Dictionary", JOptionPane.WARNING_MESSAGE);
      return;
    }
    // Opens an inspector on the dictionary's proxy; double-clicking a dictionary also ends here.
    new GbjInspector(selectedDictionary().proxy(), null, session, launcher);
  }

  void addDictionary() {
    String aString = JOptionPane.showInputDialog(this,
                             "Enter a dictionary name",
                             "Add Dictionary", JOptionPane.QUESTION_MESSAGE);
    String dictName;
    GbxDictionaryHolder matchingDict = null;
    // A null result means the dialog was cancelled. Blank input after trimming also does nothing.
    if (aString == null) return;
    aString = aString.trim();

    if (aString == null || aString.length() == 0) return;
    dictName = aString;

    // Compares the trimmed input against each loaded dictionary's exact name.
    for(int i=0;i<dictionaryList.length;i++) {
      GbxDictionaryHolder aDict = dictionaryList[i];
      if (aDict.name().equals(aString)) matchingDict = aDict;
    }

    if (matchingDict != null) {
      JOptionPane.showMessageDialog(this, "Dictionary " + dictName + " already exists.",
                                    "Add Dictionary", JOptionPane.WARNING_MESSAGE);
      return;
    }

    // With three dictionaries and the second selected, newIndex is 1 + 1 = 2. With none selected
    // it is 3 + 1 = 4.
    int newIndex = symbolDictionaries.getSelectedIndex();

    if (newIndex == -1) newIndex = dictionaryList().length + 1;
    else newIndex = newIndex + 1;

    GbjObject newDict = addDict_at_(dictName, newIndex);

    // The new holder is found in the reloaded list by proxy equality, so the new dictionary ends
    // up selected.
    resetDictionaryListSelecting_(new GbxDictionaryHolder(dictName, newDict));
  }


  void renameDictionary() {

    if (selectedDictionary() == null) {
      JOptionPane.showMessageDialog(this,
                            "There is no dictionary selected",
                            "Rename Dictionary", JOptionPane.ERROR_MESSAGE);
      return;
    }
    String aString = (String)JOptionPane.showInputDialog(this, 
                              "Enter a new dictionary name", 
                              "Rename Dictionary", JOptionPane.INFORMATION_MESSAGE, null, null,
                              selectedDictionary().name());
    if (aString == null) return;
    aString = aString.trim();
    if (aString == null || aString.length() == 0) return;

    // The server decides whether the rename is allowed. A false result shows the name-taken
    // message.
    boolean result = renameDictionary_as_(selectedDictionary().proxy(), aString);

    if (!result) {
      JOptionPane.showMessageDialog(this, "An object named " + aString + " already exists");
      return;
    }

    // The holder keeps the old proxy under the new name, so the reloaded list reselects the
    // renamed dictionary by proxy.
    GbxDictionaryHolder dictHolder = new GbxDictionaryHolder(aString, selectedDictionaryProxy());
  
    resetDictionaryListSelecting_(dictHolder);
    return;
  }

  void removeDictionary() {

    if (selectedDictionary() == null) {
      JOptionPane.showMessageDialog(this,
                            "There is no dictionary selected",
                            "Remove Dictionary", JOptionPane.ERROR_MESSAGE);
      return;
    }

    int size;
    try {
      size = serverSupport().remoteSizeOf_(selectedDictionary().proxy());
    } catch (GbjException e) {
         processError_(e);
         return;
    }

    // A size above 1 asks for confirmation first. A size of 0 or 1 removes at once.
    if (size > 1) {
       if (JOptionPane.showConfirmDialog(this, "Are you sure you want to remove this dictionary?",
                                             "Remove Dictionary", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) 
       return;
       finishRemoveDictionary();
    } else { 
       removeDictionary_(selectedDictionary().proxy());
       // Passing null deselects the dictionary, which empties the class, protocol and method
       // lists.
       resetDictionaryListSelecting_(null);
       return;
     }
  }
  void finishRemoveDictionary() {
    removeDictionary_(selectedDictionary().proxy());
    resetDictionaryListSelecting_(null);
  }
  void gotoClass(String aName, GbjObject cls) {

    // Asks the server which dictionary holds the class. Null there, including after a reported
    // error, means the class cannot be shown.
    GbxDictionaryHolder dict = dictionaryHolderFor_(cls);

    if (dict != null) {
      // Selects that dictionary and, in its reloaded class list, the class matched by proxy.
      dictionary_class_(dict,new GbxClassHolder(aName, cls));
    } else {
      JOptionPane.showMessageDialog(this, "No class named " + aName,
                              "Looking for Class", JOptionPane.ERROR_MESSAGE);
      return;
    }
  }
  void findClass() {

     String className = JOptionPane.showInputDialog(this, "Enter a class name",
                                                    "Find Class", JOptionPane.QUESTION_MESSAGE);
     if (className == null) return;

     className = className.trim(); 
     if (className == null || className.length() == 0) return; 

     // A name containing * or ? goes to a chooser. The chosen name is then read from listSelected.
     if ((className.indexOf('*') != -1) || (className.indexOf('?') != -1)){
       chooseClassNameMatching_dialogString_(className, "Enter a class name");
       if (listSelected != null)
           finishFindClass();
       return;
     }

     // Any other trimmed name is looked up directly.
     findClassNamed(className);

  }
  void finishFindClass() {
    findClassNamed(listSelected);
  }

  void findClassNamed(String aClassName) {
    GbjObject destClass = null;

    if (aClassName == null) return;

    setCursor(new Cursor(Cursor.WAIT_CURSOR));

    try {
      destClass = serverSupport().classNamed_(aClassName);
    } catch (GbjException e) {
      processError_(e);
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      return;
    }

    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

    // A nil proxy means no class by that name exists.
    if (destClass.isNil()) {
      JOptionPane.showMessageDialog(this, "No class named " + aClassName,
                                    "Find Class", JOptionPane.ERROR_MESSAGE);
    } else gotoClass(aClassName, destClass);
  }

  void fileOutClass() {
    String aString;

    if (selectedClass() == null) {
      JOptionPane.showMessageDialog(this,
                            "There is no class selected",
                            "File Out Class", JOptionPane.ERROR_MESSAGE);
      return;
    }
    // The file name is the class name plus ".gs".
    String fName = selectedClass().name()+".gs";
    aString = fileOutOfClass_(selectedClass().proxy());

    try {
      saveTextToFile(aString, "File Out Class", fName);
    } catch (java.lang.SecurityException ex) {
      // save the string in a workspace instead
      saveToWorkspace_errorString_(aString, "*** Security Exception - file out is shown below ***");
    };
  }

  public GbjClassBrowser browseClass() {
  
    GbxClassHolder[] classList = new GbxClassHolder[1];
  
    if (selectedClass() == null) {
      JOptionPane.showMessageDialog(this,
                            "There is no class selected",
                            "Browse Class", JOptionPane.ERROR_MESSAGE);
      return null;
    }
    GbjClassBrowser anApp = new GbjClassBrowser(session, launcher);
    anApp.session_(session());
    anApp.isInstance_(isInstance());
  
    // The new browser gets a one-entry class list holding a default copy of the selected class.
    // The current protocol and method are passed so it opens on the same selection.
    GbxClassHolder aHolder = selectedClass().defaultCopy();
    classList[0] = aHolder;

    anApp.classList_class_protocolList_protocol_methodList_method_(
        classList, aHolder,
        null, selectedProtocol(),
        null, selectedMethod());  

    // This window is displayed but not registered with the launcher here, unlike browseMethod's.
    anApp.displayWindow();

    return anApp;
  }  
 
  public GbjHierarchyBrowser browseHierarchy() {
 
    if (selectedClass() == null) {
       JOptionPane.showMessageDialog(this,
                            "There is no class selected",
                            "Browse Hierarchy", JOptionPane.ERROR_MESSAGE);
  
      return null;
    }
  
    // The hierarchy browser is given the selected class. The null class list lets it build its own
    // list.
    GbjHierarchyBrowser newBrowser = new GbjHierarchyBrowser(session, launcher);
    newBrowser.myClass_(selectedClass());
    newBrowser.isInstance_(isInstance());
    newBrowser.session_(session());
  
    newBrowser.classList_class_protocolList_protocol_methodList_method_(
       null, selectedClass(),
       null, selectedProtocol(),
       null, selectedMethod());
   
    newBrowser.displayWindow();

    return newBrowser;
  }


  public GbjClassVersionBrowser browseVersions() {
    if (selectedClass() == null) {
       JOptionPane.showMessageDialog(this,
                            "There is no class selected",
                            "Browse Versions", JOptionPane.ERROR_MESSAGE);
  
      return null;
    }
  
    GbjClassVersionBrowser newBrowser = new GbjClassVersionBrowser(session, launcher);
    newBrowser.isInstance_(isInstance());
    // The version browser receives the class history proxy, which is null if the server call
    // failed.
    newBrowser.classHistory_(classHistoryFor_(selectedClass().proxy()));
  
    newBrowser.classList_class_protocolList_protocol_methodList_method_(
       null, selectedClass(),
       null, selectedProtocol(),
       null, selectedMethod());

    newBrowser.displayWindow();  

    return newBrowser;
  }


  void showHierarchy() {

    if (selectedClass() == null) {
      JOptionPane.showMessageDialog(this,
                            "There is no class selected",
                            "Show Hierarchy", JOptionPane.ERROR_MESSAGE);
      return;
    }

    // Setting textMode before protocol_(null) makes the rebuilt text take the hierarchy branch,
    // since no protocol is selected afterwards.
    textMode_("hierarchy");
    protocol_(null);
  }

  void showDefinition() {
    if (selectedClass() == null) {
      JOptionPane.showMessageDialog(this,
                            "There is no class selected",
                            "Show Definition", JOptionPane.ERROR_MESSAGE);
      return;
    }

    // The class definition branch is also the default when textMode is null.
    textMode_("classDefinition");
    protocol_(null);
  }

  void showComment() {
    if (selectedClass() == null) {
      JOptionPane.showMessageDialog(this,
                            "There is no class selected",
                            "Show Comment", JOptionPane.ERROR_MESSAGE);
      return;
    }

    // The comment view shows text from commentForClass_. acceptClassOrMethodText does not compile
    // text while this mode is on.
    textMode_("comment");
    protocol_(null);
  }

  void moveClass() {
    if (selectedClass() == null) {
      JOptionPane.showMessageDialog(this, "There is no class selected",
                                    "Move Class", JOptionPane.ERROR_MESSAGE);
      return;
    }

    // Checks only that the selected dictionary holds the class; a class reached some other way is
    // refused.
    GbxDictionaryHolder aDictHolder = selectedDictionaryForClass_( selectedNonMetaclass());

    if (aDictHolder == null) {
      JOptionPane.showMessageDialog(this,
                                    "Unable to determine dictionary containing class",
                                    "Move Class",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }

    // The chooser leaves the chosen name in listSelected, and a null there ends the move.
    selectDictionary();
    
    if (listSelected != null) { finishMoveClass(); }
    return;
  }

  void finishMoveClass(){

    // Turns the chosen name into a dictionary proxy. Null means no usable dictionary.
    GbjObject newDict = finishSelectDictionary();
    GbxDictionaryHolder aDictHolder = selectedDictionaryForClass_( selectedNonMetaclass());

    if (aDictHolder == null) return;

    GbjObject currentDict = aDictHolder.proxy();

    // Moving to the dictionary the class is already in does nothing.
    if (newDict == null || newDict.equals(currentDict)) return;

    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    GbjObject aClass = selectedNonMetaclass();
    try {
      serverSupport().moveClass_fromDict_toDict_(aClass, currentDict, newDict);
    } catch (GbjException e) {
      processError_(e);
    }
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

    // After the move the class organizer is reset and the current dictionary's class list
    // reloaded. The moved class no longer appears there, so it is deselected.
    resetClassOrganizer();
    postMoveClass();
    return;
  }
  void postMoveClass() {
    resetDictionary();
  }
  void postRemoveClass() {
    resetDictionary();
  }

  void selectDictionary(){
    String[] names;
    
    try {
      // The names shown in the chooser come from the server.
      names = serverSupport().dictionaryNames();
    } catch (GbjException e) {
      processError_(e);
      listSelected = null; // no choice made: an earlier dialog's answer must not be taken
      return;
    }

    GbxListDialog listDialog = new GbxListDialog("Move Class","Move to dictionary...", names);
    
    listSelected = listDialog.result();
    return;
  }
  
  GbjObject finishSelectDictionary(){
    String dictName = listSelected;

    if (dictName == null) return null;

    try {
       // The chosen name is evaluated as an expression in the session. The result is used only if
       // the server confirms that it is a dictionary.
       GbjObject odict = serverSupport().evaluate_inContext_names_values_printing_
           (dictName, null, null, null, false);

       if  (odict != null && serverSupport().isDictionary_(odict)) return odict;

       JOptionPane.showMessageDialog(this, "No GemStone Dictionary " + dictName,
                             "Move Class", JOptionPane.ERROR_MESSAGE);
       return null;
    } catch (GbjException e) {
      processError_(e);
      return null;
    }
  }


  void removeClass() {

    if (selectedClass() == null) {
      JOptionPane.showMessageDialog(this,
                            "There is no class selected",
                            "Remove Class", JOptionPane.ERROR_MESSAGE);
      return;
    }

    // Anything other than Yes, including closing the dialog, cancels.
    if (JOptionPane.showConfirmDialog(this, "Are you sure you want to remove this class?",
                                          "Remove Class", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) 
      return;
 
    finishRemoveClass();
  }

  GbxDictionaryHolder selectedDictionaryForClass_(GbjObject aClass) {
    try {
         // Tests only the selected dictionary. Null when it does not contain the class or the
         // check fails.
         if ( !serverSupport().collection_includes_(selectedDictionaryProxy(), aClass) ) 
           return null;
           
         return selectedDictionary();
    } catch (GbjException e) {
           processError_(e);
           return null;
    }
  }

  void finishRemoveClass() {

     GbxDictionaryHolder itsDict = selectedDictionaryForClass_( selectedNonMetaclass());

     if (itsDict == null) {
      JOptionPane.showMessageDialog(this,
                                    "Unable to determine dictionary containing class",
                                    "Remove Class",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }

    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    
    try {
      // Removes the non-meta class from the dictionary found above.
      serverSupport().removeClass_fromDict_(selectedNonMetaclass(), itsDict.proxy());
    } catch (GbjException e) {
      processError_(e);
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      return;
    }
    
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    
    // After a successful removal the class organizer is reset and the dictionary's class list
    // reloaded.
    resetClassOrganizer();
    postRemoveClass();
    return;
  
  }

  void addProtocol() {

    if (selectedClass() == null) {
      JOptionPane.showMessageDialog(this,
                            "There is no class selected",
                            "Add Protocol", JOptionPane.ERROR_MESSAGE);
      return;
    }
    
    // The last protocol chosen in any browser is offered as the default.
    String aProtocol = LastProtocol == null ? "" : LastProtocol;

    String newProtocol = (String)JOptionPane.showInputDialog(this,
                             "Enter a protocol name",
                             "Add Protocol", 
                             JOptionPane.QUESTION_MESSAGE, null, null, aProtocol);

    if (newProtocol == null) return;

    newProtocol = newProtocol.trim();
    
    if(newProtocol == null || newProtocol.length() == 0) return;

    // The duplicate check looks only at the class's own protocols (level -1) on the chosen side.
    if (protocolExists_(newProtocol)) {
      JOptionPane.showMessageDialog(this, "Protocol " + newProtocol + " already exists.",
                                    "Add Protocol", JOptionPane.ERROR_MESSAGE);
      return;
    };
    setCursor(new Cursor(Cursor.WAIT_CURSOR));

    try {
      // Added to the class or its metaclass, depending on the radio buttons.
      serverSupport().addProtocol_toClass_(newProtocol, selectedClassOrMetaclass());
    } catch (GbjException e) {
      processError_(e);
    }
    
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    // Rebuilds from the class level with the new name as target. protocolHolderFor_ finds it in
    // the reloaded list by equality.
    resetClassSelectingProtocol_(newProtocol);
  }
  void renameProtocol() {
      if (selectedProtocol() == null) {
          JOptionPane.showMessageDialog(this,
                                        "There is no protocol selected",
                                        "Rename Protocol", JOptionPane.ERROR_MESSAGE);
          return;
      }
      
      String newName = (String)JOptionPane.showInputDialog(this,
                                "Enter a new protocol name",
                                "Rename Protocol", 
                                JOptionPane.QUESTION_MESSAGE, null, null, 
                                selectedProtocol());
      
      if( newName == null) {return;}
  
      String oldName = selectedProtocol();
      newName = newName.trim();
      // Blank input or an unchanged name does nothing.
      if(newName.length() == 0 || newName.equals(oldName)){ return;}
  
      // Both checks use the class's own protocols only, whatever browseLevel shows.
      String[] aList = getProtocolListToLevel_(-1);
  
      if (protocolExists_inList_(newName, aList)) {
          JOptionPane.showMessageDialog(this,
                                "There is already a category named " + newName,
                                "Rename Protocol",
                                JOptionPane.ERROR_MESSAGE);
          return;
      }
      // A name visible only through an inherited level is not among the class's own protocols. It
      // is refused, and the lists are refreshed.
      if ( ! protocolExists_inList_(oldName, aList)) {
          JOptionPane.showMessageDialog(this,
                                "There is no category named " + oldName,
                                "Rename Protocol",
                                JOptionPane.ERROR_MESSAGE);
          resetClass();
          return;
      }
  
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
          
      try {
          serverSupport().renameProtocol_to_inClass_(oldName, newName, selectedClassOrMetaclass());
      } catch (GbjException e) {
          processError_(e);
          setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
          return;
      }
              
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      // Rebuilds from the class level. The old name is no longer in the list, so no protocol stays
      // selected.
      resetClass(); 

  }    

  void removeProtocol() {

    if (selectedProtocol() == null) {
      JOptionPane.showMessageDialog(this,
                            "There is no protocol selected",
                            "Remove Protocol", JOptionPane.ERROR_MESSAGE);
      return;
    }

    // Confirmation is asked only when the method list, built at browseLevel, is not empty.
    if (getMethodList().length == 0) finishRemoveProtocol();
    else {  
      if (JOptionPane.showConfirmDialog(this, "Are you sure you want to remove all methods in this protocol?",
                                           "Remove Protocol", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) 
      return;
      finishRemoveProtocol();
    }
  }

void finishRemoveProtocol() {

    setCursor(new Cursor(Cursor.WAIT_CURSOR));
     
    try {
      // Rechecks at level -1 just before removing, so a protocol that is only inherited, or
      // already gone, is reported instead.
      if (protocolExists_(selectedProtocol())) {
        serverSupport().removeProtocol_fromClass_(selectedProtocol(), selectedClassOrMetaclass());
      } else JOptionPane.showMessageDialog(this, "Category no longer exists",
                                            "Remove Protocol", JOptionPane.ERROR_MESSAGE);

    } catch (GbjException e) {
      processError_(e);
    }
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    // Rebuilds from the class level even after an error, so the lists show the server's state.
    resetClass();
  }
  void findMethod() {

    if (selectedClass() == null) {
      JOptionPane.showMessageDialog(this,
                            "There is no class selected",
                            "Find Method", JOptionPane.WARNING_MESSAGE);
      return;
    }

    String[] selectorCollection;
    
    try {
      // Offers selectors of the class or metaclass, depending on the radio buttons.
      selectorCollection = serverSupport().selectorsForClass_(selectedClassOrMetaclass());
    } catch (GbjException e) {
      processError_(e);
      return;
    }

    if (selectorCollection.length == 0) {
      JOptionPane.showMessageDialog(this, "No methods",
                                    "Find Method", JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    GbxListDialog listDialog = new GbxListDialog("Find Method","Find method...", selectorCollection);
    listSelected = listDialog.result();
    if (listSelected != null) { finishFindMethod(); }
    return;
  }

  void finishFindMethod() {

    String chosenSelector = listSelected;

    // The holder has no proxy, so method_ falls back to matching on the display string once the
    // method list is reloaded.
    GbxMethodHolder mthHolder = new GbxMethodHolder(chosenSelector, null);
    if (chosenSelector != null) {
       // The protocol found by the server is selected first, which reloads the method list in
       // which the holder is then matched.
       protocol_method_(findProtocolFor_(chosenSelector), mthHolder); 
    }

  }
  String findProtocolFor_(String aSelector) {
    try {
      // Null after a reported error. protocol_method_ then clears the protocol selection.
      return serverSupport().protocolForSelector_inClass_(aSelector, selectedClassOrMetaclass());
    } catch (GbjException e) {
      processError_(e);
    }
    return null;
  }
  void fileOutMethod() {
    String aString;

      if ((selectedMethod() == null) || (selectedClass() == null )) {
        JOptionPane.showMessageDialog(this,
                              "There is no method selected",
                              "File Out Method", JOptionPane.ERROR_MESSAGE);
        return;
      }
      // Class "Foo class" with selector "at:put:" gives "Foo_class-at_put_.gs".
      String fName = new String(methodClass().name()).replace(' ','_')+ "-" +
                      new String(selectedMethod().name()).replace(':','_')+".gs";
      // Both the file out and the file name use the class that holds the method.
      aString = fileOutOfMethod_inClass_(selectedMethod().name(), methodClassProxy());

      try {
           saveTextToFile(aString, "File Out Method", fName);
      } catch (java.lang.SecurityException ex) {
           // save the string in a workspace instead
           saveToWorkspace_errorString_(aString, "*** Security Exception - file out is shown below ***");
      };
      return;
    }

  void browseMethod() {
    if (selectedMethod() == null) {
      JOptionPane.showMessageDialog(this,
                            "There is no method selected",
                            "Browse Method", JOptionPane.WARNING_MESSAGE);
      return;
    }

    // The new browser gets one-entry class, protocol and method lists, so it shows only this
    // method. The class is the method's own class and the protocol the method's own.
    GbxClassHolder[] cList = new GbxClassHolder[1];
    String[] pList = new String[1];
    GbxMethodHolder[] mList = new GbxMethodHolder[1];
    
    GbjMethodBrowser newBrowser = new GbjMethodBrowser(session, launcher);
    newBrowser.session_(session);
    newBrowser.isInstance_(isInstance());
    
    cList[0] = methodClass();
    pList[0] = methodProtocol();
    GbxMethodHolder aHolder = selectedMethod().defaultCopy();
    mList[0] = aHolder;
    newBrowser.classList_class_protocolList_protocol_methodList_method_(
      cList, methodClass(),
      pList, methodProtocol(),
      mList, aHolder);
      
    // Unlike browseClass, this window is registered with the launcher and added to its window
    // menu.
    newBrowser.setWindowID(launcher.getGlobalWindowID());
    newBrowser.setTitle("GBJ Method Browser: " + mList[0].displayString());
    launcher.registerWindow(newBrowser);
    launcher.addWindowMenu(newBrowser);
    newBrowser.displayWindow();
  }

void browseSenders() {
    if (selectedMethod() == null) {
      JOptionPane.showMessageDialog(this,
                            "There is no method selected",
                            "Browse Senders", JOptionPane.ERROR_MESSAGE);
                            
      return;
    }
    // Searches by the selected method's selector.
    browseAllCallsOn_inSession_(this, selectedMethod().name(), session, launcher);

  }

  void browseImplementors() {
    if (selectedMethod() == null) {
      JOptionPane.showMessageDialog(this,
                            "There is no method selected",
                            "Browse Implementors", JOptionPane.ERROR_MESSAGE);
      return;
    }
    browseAllImplementorsOf_inSession_(this, selectedMethod().name(), session, launcher);
  }

  void browseAllImplementorsOf_inSession_(GbxTool aTool, String selector, GbjSession aSession, GbjLauncher aLauncher) {
	  	
	  // The session and launcher fields are filled from the arguments only while they are still
	  // null.
	  if (session == null) session = aSession;
	  
	  if (launcher == null) launcher = aLauncher;
	  
	  // Cursor and error reporting go through aTool, so another tool can call this for its own
	  // window.
	  aTool.setCursor(new Cursor(Cursor.WAIT_CURSOR));

	    GbxMethodHolder[] methods;

	    try {
	        methods = aTool.serverSupport().methodHoldersForImplementorsOf_(selector);
	        
	    } catch (GbjException e) {
	        aTool.processError_(e);
	        methods = new GbxMethodHolder[0]; 
	        aTool.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	        return;
	    };

	    aTool.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	    
	    // An empty result shows a message and opens no window.
	    if (methods.length == 0) {
	      JOptionPane.showMessageDialog(aTool, "Nobody", "Implementors of", JOptionPane.INFORMATION_MESSAGE );
	      return;
	    }
		
	    GbjMethodListBrowser mlb = new GbjMethodListBrowser(session, launcher);
	    // The list browser is opened with the passed session and launcher, but constructed with
	    // this browser's fields.
	    mlb.openListBrowserOn_label_session_launcher_(methods, "GBJ Implementors: " + selector, aSession, aLauncher);
	    
	  
  }
  void browseAllCallsOn_inSession_(GbxTool aTool, String selector, GbjSession aSession, GbjLauncher aLauncher) {
  	
	  if (session == null) session = aSession;
	  
	  if (launcher == null) launcher = aLauncher;
	  
	  aTool.setCursor(new Cursor(Cursor.WAIT_CURSOR));

	    GbxMethodHolder[] methods;

	    try {
	        methods = aTool.serverSupport().methodHoldersForSendersOf_(selector); 
	    } catch (GbjException e) {
	        aTool.processError_(e);
		    methods = new GbxMethodHolder[0]; 
	        aTool.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));	
	        return; 
	    }
	    
	    aTool.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

	    if (methods.length == 0) {
	      JOptionPane.showMessageDialog(aTool, "Nobody");
	      return;
	    }
	    
	    GbjMethodListBrowser mlb = new GbjMethodListBrowser(session, launcher);
	    // The selector is passed as the initial selection in the list browser.
	    mlb.openListBrowserOn_label_initialSelection_session_launcher_(methods, 
	    	    		"GBJ Senders: " + selector, selector, aSession, aLauncher);
  }
  
  protected void browseAllMethodsWithSubstring_inSession_(GbxTool aTool, String substring, GbjSession aSession, GbjLauncher aLauncher) {

	  if (session == null) session = aSession;
	  
	  if (launcher == null) launcher = aLauncher;
	  
	  aTool.setCursor(new Cursor(Cursor.WAIT_CURSOR));

	    GbxMethodHolder[] methods;

	    try {
	        methods = aTool.serverSupport().methodHoldersForSubstring_(substring);
	    } catch (GbjException e) {
	        aTool.processError_(e); 
	        methods = new GbxMethodHolder[0];
	        aTool.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	        return;
	    };
	    
	    aTool.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	    
	    if (methods.length == 0) {
	      JOptionPane.showMessageDialog(aTool, "Nobody");
	      return;
	    }
	    
	    GbjMethodListBrowser mlb = new GbjMethodListBrowser(session, launcher);
	    // The substring is passed as the initial selection in the list browser.
	    mlb.openListBrowserOn_label_initialSelection_session_launcher_(methods, 
	    	    		"GBJ Method with Substring: " + substring, substring, aSession, aLauncher);
  }
  
  /**
   * Static, so it reads no fields; the session and launcher come only from the arguments.
   */
  static void browseAllMethodsReferencing_inSession_(GbxTool aTool, String aSymbol, GbjSession aSession, GbjLauncher aLauncher) {

      aTool.setCursor(new Cursor(Cursor.WAIT_CURSOR));

      GbxMethodHolder[] methods;

      try {
          methods = aTool.serverSupport().methodHoldersForReferencesTo_(aSymbol);
      } catch (GbjException e) {
          aTool.processError_(e);
          methods = new GbxMethodHolder[0];
          aTool.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
          return;
      };

      aTool.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

      if (methods.length == 0) {
        JOptionPane.showMessageDialog(aTool, "Nobody");
        return;
      }
      
      GbjMethodListBrowser mlb = new GbjMethodListBrowser(aSession, aLauncher);
      mlb.openListBrowserOn_label_initialSelection_session_launcher_(methods, 
              		"GBJ Method with References to: " + aSymbol, aSymbol, aSession, aLauncher);
  }
  
  void browseMessages() {
    if (selectedMethod() == null) {
      JOptionPane.showMessageDialog(this,
                            "There is no method selected",
                            "Browse Messages", JOptionPane.ERROR_MESSAGE);
      return;
    }

    String[] selectorStrings;
    
    try {
      // Lists the selectors sent by the method, looked up in the method's own class.
      selectorStrings = serverSupport().messagesInMethod_inClass_(selectedMethod().name(), 
                                                                  methodClassProxy());
    } catch (GbjException e) {
        processError_(e);
        return;
    }
    
    if (selectorStrings.length == 0) {
      JOptionPane.showMessageDialog(this, "No message",
                                    "Browse Messages", JOptionPane.ERROR_MESSAGE);
      return;
    }
    GbxListDialog listDialog = new GbxListDialog("Browse Messages",
                                                       "Find all implementors of...", 
                                                       selectorStrings);
    // The chosen selector goes on to an implementors search.
    listSelected = listDialog.result();
    if (listSelected != null) { finishBrowseMessages(); }
    return;
  }

  void finishBrowseMessages() {
    String selector = listSelected;

    if (selector != null) {
      browseAllImplementorsOf_inSession_(this, selector, session, launcher);
    }
  }

  void moveMethod() {

    if (selectedMethod() == null) {
      JOptionPane.showMessageDialog(this,
                            "There is no method selected",
                            "Move Method", JOptionPane.ERROR_MESSAGE);
      return;
    }
    
    // The last destination used in any browser is offered as the default. A null result means
    // cancelled.
    listSelected = (String)JOptionPane.showInputDialog(this,
                                                       "Enter a destination protocol name", 
                                                       "Move Method", JOptionPane.QUESTION_MESSAGE, 
                                                       null, null, MethodMoveProtocol);

    if (listSelected == null) return;
    finishMoveMethod();
    return;
  }

  void finishMoveMethod(){
     // Blank names do nothing after trimming. A non-blank name becomes the default for the next
     // move.
     String newProtocol = listSelected.trim();
  
     if (newProtocol == null || newProtocol.length() == 0) return;
  
     String oldProtocol = methodProtocol();
  
     MethodMoveProtocol = newProtocol;
     // The move works on the method's own class, which can differ from the selected class.
     GbjObject thisClass = methodClassProxy();
  
     setCursor(new Cursor(Cursor.WAIT_CURSOR));

     try {
       // An existing protocol equal to the current one ends the move without a server call. A
       // missing protocol is created in that class first.
       if (protocolExists_inList_(newProtocol, protocolListForClass_toLevel_(thisClass, -1))) {
         if (newProtocol.equals(oldProtocol)) {
           setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
           return;
         } 
       } else serverSupport().addProtocol_toClass_(newProtocol, thisClass); 
  
       serverSupport().moveMethod_to_inClass_(selectedMethod().name(), newProtocol, thisClass);
     } catch (GbjException e) {
         processError_(e);
     };
  
     setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
     // Rebuilds with the current selections, reloading protocol and method lists.
     class_protocol_method_(selectedClass(), selectedProtocol(), selectedMethod());
  }
  
  void removeMethod() {
    if (selectedMethod() == null) {
      JOptionPane.showMessageDialog(this,
                            "There is no method selected",
                            "Remove Method", JOptionPane.ERROR_MESSAGE);
      return;
    }

    if (JOptionPane.showConfirmDialog(this, "Are you sure that you want to remove this method?",
                                          "Remove Method", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) 
      return;

    finishRemoveMethod();
  }
  protected void finishRemoveMethod() {
    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    try {
      serverSupport().removeMethod_fromClass_(selectedMethod().name(), methodClassProxy());
      // The method list is reloaded only after the server removal succeeded.
      protocol_(selectedProtocol());
    } catch (GbjException e) {
      processError_(e);
    }
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }

  void cancelText() {
    // Throws away edits by reloading the text for the current selection.
    resetText();
  }

  void acceptText() {
    // The result is ignored. Errors are shown by the accept path itself through dialogs or text
    // inserted in the area.
    acceptTextShowingErrors(workspace.getText()  );
  }

  void acceptTextShowingErrors(String aString) {
      acceptText(aString);
      return;
  }

  boolean acceptText(String aString){
    // With no dictionary selected nothing is compiled and the result is false.
    return selectedDictionary() == null
            ? false
            : acceptClassOrMethodText(aString);
  }

  void showCompilerErrorArray(Vector v) {

      // Message "undefined" at position 5 gives srcIdx 4. "undefined->" is inserted at offset 4
      // and its 11 characters, from 4 to 15, are selected.
      String errText = (String) v.elementAt(1) + "->";

      int srcIdx = ((Integer) v.elementAt(2)).intValue() - 1;
      
      workspace.insert(errText, srcIdx);
      workspace.select(srcIdx, srcIdx + errText.length());
  }

  void showWarningMessage(String aString) {
    JOptionPane.showMessageDialog(this, aString);
  }

  void postAcceptForClass_(GbxClassHolder aClass) {
       // Reloads the current dictionary's classes and selects the accepted class.
       resetDictionarySelectingClass_(aClass);
  }

  String textForHierarchy() {

    if (selectedClass() == null) return new String();

    // Hierarchy of the selected class itself, whatever side is chosen.
    GbxClassHolder [] list = classHierarchyHoldersFor_(selectedNonMetaclass());

    // one line per class, with its instance variables
    String result = new String();
    // One line per holder: its display string followed by its instance variable string.
    for (int i=0;i<list.length;i++ ) {
       GbxClassHolder aHolder = list[i];
       result = result + aHolder.displayString() + aHolder.ivString() + "\n";
    };    
    return result;
  }

  String textForComment() {
    String comment = "";
    if (selectedClass() == null) return comment;

    try {
      // After a failure the empty string is returned and processError_ has reported the error.
      comment = serverSupport().commentForClass_(selectedNonMetaclass());
    } catch (GbjException e) {
      processError_(e);
    }

    return comment;
  }
  /** holder support
  */
  GbxClassHolder[] classHoldersFor_(GbjObject anObject) {
    // Like the other holder support methods: a wait cursor around one server call, and an empty
    // array after a reported GbjException.
    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    GbxClassHolder[] holders;
    try {
      holders = serverSupport().classHoldersFor_(anObject);
    } catch (GbjException e) {
      processError_(e); 
      holders = new GbxClassHolder[0];
    }
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    return holders;
  }

  GbxDictionaryHolder[] dictionaryHolders() {
    // Empty array after a reported server error, so the dictionary list empties.
    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    GbxDictionaryHolder[] holders;
    try {
      holders = serverSupport().dictionaryHolders();
    } catch (GbjException e) {
      processError_(e);
      holders = new GbxDictionaryHolder[0];
    }
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    return holders;
  }

  GbxMethodHolder[] methodHoldersFor_inProtocol_(GbjObject anObject, String aProtocol) {

    // No protocol means no methods; the server is not called.
    if (aProtocol == null) {
      return new GbxMethodHolder[0];
    }

    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    GbxMethodHolder[] holders;
      
    try {
         // The level sent is the browser's browseLevel, so inherited methods appear when it is 1
         // or 2.
         holders = serverSupport().methodHoldersFor_inProtocol_toLevel_(anObject, aProtocol, browseLevel);
    } catch (GbjException e) {
        processError_(e);
        holders = new GbxMethodHolder[0]; 
    }
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    return holders;
  }

  String[] protocolHoldersFor_toLevel_(GbjObject anObject, int aLevel)  {
    // Empty array after a reported server error.
    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    String[] holders;
    try {
         holders = serverSupport().protocolHoldersFor_toLevel_(anObject, aLevel);
    } catch (GbjException e) {
        processError_(e);
        holders = new String[0]; 
    }

    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    return holders; 
  }

  GbxDictionaryHolder dictionaryHolderFor_(GbjObject anObject) {
    // Null after a reported error, which gotoClass treats as not found.
    try {
      return serverSupport().dictionaryHolderFor_(anObject);
    } catch (GbjException e) {
        processError_(e);
    }
    return null;
  }

  GbjObject addDict_at_(String aString, int index){
    
    GbjObject newDict = null;
  
    setCursor(new Cursor(Cursor.WAIT_CURSOR));

    try {
      // Null after a reported error.
      newDict = serverSupport().addDict_at_(aString, index);
    } catch (GbjException e) {
       processError_(e);
     }
    
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    return newDict;
  }

  boolean renameDictionary_as_(GbjObject aDictionary, String aString) {

    boolean result = false;

    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    try {
      // Stays false after a reported error.
      result = serverSupport().renameDictionary_as_(aDictionary, aString);
    } catch (GbjException e) {
        processError_(e);
    }
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

    return result;
  }

  void removeDictionary_(GbjObject aProxy) {

    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    // Errors are reported, and the caller reloads the lists either way.
    try {
      serverSupport().removeDictionary_(aProxy);
    } catch (GbjException e) {
      processError_(e);
    }
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }

  Vector compile_classified_class_(String source, String aProtocol, GbjObject aClass) {

    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    Vector aVector;
    try {
       // An empty vector after a reported error; compileMethod treats that as failure.
       aVector = serverSupport().compile_classified_class_(source, aProtocol, aClass);
    } catch (GbjException e) {
      processError_(e);
      aVector = new Vector();
    }
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    return aVector;

  }

  GbxClassHolder[] classHierarchyHoldersFor_(GbjObject anObject) {
    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    GbxClassHolder[] holders;

    try {
      // Empty array after a reported error, which gives an empty hierarchy text.
      holders = serverSupport().classHierarchyHoldersFor_(anObject);
    } catch (GbjException e) {
      processError_(e);
      holders = new GbxClassHolder[0];
    }

    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    return holders;
  }

  GbjObject classHistoryFor_(GbjObject aClass) {

    GbjObject hist = null;
    try {
      // Null after a reported error.
      hist = serverSupport().classHistoryFor_(aClass);
    } catch (GbjException e) {
      processError_(e);
    }
    return hist;
  }

  GbxDictionaryHolder dictionaryForClass_(GbjObject aClassProxy) {
    try {
      // Null after a reported error.
      return serverSupport().dictionaryForClass_(aClassProxy);
    } catch (GbjException e) {
        processError_(e);
    }
    return null;
  }

  void showClassTemplate() {
    // With the flag set, the class list does not reselect an entry when it regains focus, and the
    // new-class template stays shown.
    template = true;
    classes.clearSelection();
    symbolDictionaries.requestFocus();
    // Null clears the class selection, emptying protocols and methods, and the text becomes the
    // new-class template.
    class_(null);
  }

  void showMethodTemplate(){
    // With the flag set, the method list keeps the new-method template when it regains focus.
    template = true;
    methods.clearSelection();
    protocol.requestFocus();
    // Null clears the method selection, so resetText shows the new-method template under the
    // selected protocol.
    method_(null);
  }

  public GbjObject contextObject() {
    // The selected class itself, or null, regardless of the Instance or Class radio button.
    return selectedNonMetaclass();
  }

  Object[] removeMethodSelectionFromList_andArray_(JList aList, GbxMethodHolder[] objects) {

    int index = aList.getSelectedIndex();

    if (index != -1) {
      ListSelectionModel listselect = aList.getSelectionModel();
      listselect.clearSelection();
      ((javax.swing.DefaultListModel) aList.getModel()).remove(index);
      // With four holders and index 1 selected, the result holds the original entries 0, 2 and 3.
      // With no selection the array is returned unchanged.
      GbxMethodHolder[] newObjects = new GbxMethodHolder[objects.length - 1];
      for(int i = 0;i<index;i++) newObjects[i] = objects[i];
      for(int i = index;i<objects.length-1;i++) newObjects[i] = objects[i+1];
      return newObjects;
    } else return objects;
  }

  void browseInstVarRefs(){

    if (selectedClass() == null) {
      JOptionPane.showMessageDialog(this,
                            "There is no class selected",
                            "Inst Var Refs", JOptionPane.WARNING_MESSAGE);
      return;
    }

    String[] names;
    
    try {
      // Instance variable names of the class or metaclass, depending on the radio buttons.
      names = serverSupport().instVarNamesInClass_(selectedClassOrMetaclass());
    } catch (GbjException e) {
      processError_(e);
      return;
    }

    if (names.length == 0) {
      JOptionPane.showMessageDialog(this, "No instance variables",
                                    "Inst Var Refs", JOptionPane.WARNING_MESSAGE);
    } else {
      GbxListDialog listDialog = new GbxListDialog("Inst Var Refs", "Browse references to inst var...", names);
      listSelected = listDialog.result();
      if (listSelected != null) finishBrowseInstVarRefs();
      return;
    }
  }

  void browseClassVarRefs(){

    if (selectedClass() == null) {
      JOptionPane.showMessageDialog(this,
                            "There is no class selected",
                            "Class Var Refs", JOptionPane.WARNING_MESSAGE);
      return;
    }

    String[] names;
    
    try {
      // Class variables are always asked of the class itself, not the metaclass.
      names = serverSupport().classVarNamesInClass_(selectedClass().proxy());
    } catch (GbjException e) {
      processError_(e);
      return;
    }

    if (names.length == 0) {
      JOptionPane.showMessageDialog(this, "No class variables",
                                    "Class Var Refs", JOptionPane.WARNING_MESSAGE);
    } else {
      GbxListDialog listDialog = new GbxListDialog("Class Var Refs", "Browse references to class var...", names);
      listSelected = listDialog.result();
      if (listSelected != null) finishBrowseClassVarRefs();
      return;
    }
  }
  void finishBrowseInstVarRefs() {
    String ivName = listSelected;

	    setCursor(new Cursor(Cursor.WAIT_CURSOR));

	    GbxMethodHolder[] methods;

	    try {
	        // References are searched in the class or metaclass, matching the side the names came
	        // from.
	        methods = serverSupport().methodHoldersForRefsToInstVar_inClass_(ivName, selectedClassOrMetaclass());

	    } catch (GbjException e) {
	        processError_(e);
	        methods = new GbxMethodHolder[0];
	        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		    return;
	   };

	    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

	    if (methods.length == 0) {
	      JOptionPane.showMessageDialog(this, "Nobody");
	      return;
	    }
		
	    GbjMethodListBrowser mlb = new GbjMethodListBrowser(session, launcher);
	    mlb.openListBrowserOn_label_session_launcher_(methods, "GBJ References to Inst Var " + ivName, session, launcher);
  }

  void finishBrowseClassVarRefs() {
    String cvName = listSelected;

	    setCursor(new Cursor(Cursor.WAIT_CURSOR));

	    GbxMethodHolder[] methods;

	    try {
	        // References are searched in the class itself.
	        methods = serverSupport().methodHoldersForRefsToClassVar_inClass_(cvName, selectedClass().proxy());

	    } catch (GbjException e) {
	        processError_(e);
	        methods = new GbxMethodHolder[0];
	        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		    return;
	   };

	    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

	    if (methods.length == 0) {
	      JOptionPane.showMessageDialog(this, "Nobody");
	      return;
	    }
		
	    GbjMethodListBrowser mlb = new GbjMethodListBrowser(session, launcher);
	    mlb.openListBrowserOn_label_session_launcher_(methods, "GBJ References to Class Var " + cvName, session, launcher);
  }
  void browseClassRefs(){

    if (selectedClass() == null) {
      JOptionPane.showMessageDialog(this,
                            "There is no class selected",
                            "Class References", JOptionPane.WARNING_MESSAGE);
      return;
   }

	    setCursor(new Cursor(Cursor.WAIT_CURSOR));

	    GbxMethodHolder[] methods;

	    try {
	        // Searches for references to the selected class's non-meta proxy.
	        methods = serverSupport().methodHoldersForRefsToClass_(selectedClass().proxy());

	    } catch (GbjException e) {
	        processError_(e);
	        methods = new GbxMethodHolder[0];
	        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		    return;
	   };

	    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

	    if (methods.length == 0) {
	      JOptionPane.showMessageDialog(this, "Nobody");
	      return;
	    }
		
	    GbjMethodListBrowser mlb = new GbjMethodListBrowser(session, launcher);
	    mlb.openListBrowserOn_label_session_launcher_(methods, "GBJ References to Class: " + selectedClass().name(), session, launcher);
   }

  GbxClassHolder methodClass() {
    // A new holder built on each call from the selected method's class name and proxy.
    return new GbxClassHolder(methodClassName(), methodClassProxy());
  }

  String methodClassName() {
    return selectedMethod().remoteClassName();
  }

  String methodProtocol() {
    // Falls back to the selected protocol when no method is selected.
    if (selectedMethod() == null) return selectedProtocol();
    return selectedMethod().protocol();
  }

  void browseClassOnly() {
    // Level -1 shows only the class's own protocols and methods.
    browseLevel = -1;
    resetClass();
  }

  public void setBreak() {
      if (selectedMethod() == null) {
          JOptionPane.showMessageDialog(this,
                        "There is no method selected",
                        "Set Break", JOptionPane.WARNING_MESSAGE);
          return;
      }
      try {
      // The start of the text selection is sent as the break position.
      serverSupport().setBreakIn_at_(selectedMethod().proxy(), workspace.getSelectionStart());
      } catch (GbjException e) {
          processError_(e);
      }
  }

  public void changeSelectionTo_from_widget_holders_(Object newHolder, Object old,
                                              JList widget, Object[] holders) {
      
      // Identity comparison: holders found by holderFor_fromList_ or protocolHolderFor_ are the
      // list's own instances, so reselecting the current entry does nothing.
      if ((widget == null) || (old == newHolder)) return;
      
      // Null clears the widget's selection.
      if (newHolder == null) {
        int index = widget.getSelectedIndex();
        if (index > -1) widget.clearSelection();
      } else {
        // A holder not found in the array leaves the widget's selection as it is.
        int index = indexOf_inList_(newHolder, holders);
        if (index > -1) {
          // setSelectedIndex notifies valueChanged, which runs the chain again from this level.
          widget.setSelectedIndex(index);
          widget.ensureIndexIsVisible(index);
        }
      }
  }

  public void mousePressed(MouseEvent mouseEvent) {
      super.mousePressed(mouseEvent);
  }
  public void mouseClicked(MouseEvent mouseEvent) {
    Object source = mouseEvent.getSource();

    if (source == symbolDictionaries){
      if (mouseEvent.getClickCount() == 1) {
        // A single click reruns the dictionary chain. A double click also opens an inspector on
        // the dictionary.
        dictionaryAction();
      } else if (mouseEvent.getClickCount() == 2){
        dictionaryAction(); inspectDictionary();
      } 
    } else if (source == classes) {
      // A double click reselects the class and opens a hierarchy browser.
      if (mouseEvent.getClickCount() == 1) {
        classSelected();
      } else if (mouseEvent.getClickCount() == 2) {
        classAction(); 
      };
    } else if (source == protocol) {
        // Any click count on the protocol list only reselects.
        protocolAction();
    } else if (source == methods) {
      // A double click reselects and opens a method browser.
      if (mouseEvent.getClickCount() == 1) 
        methodSelected();
      else if (mouseEvent.getClickCount() == 2)
        methodAction();
      };
  }

    protected void checkPopup(MouseEvent e)
    {
        // The component that raised the popup is recorded before its menu is shown. Components
        // other than the four lists use the superclass popup.
        if (e.isPopupTrigger()) {
            Object comp = e.getComponent();
            selectedComponent = e.getComponent();
            if (comp == symbolDictionaries)
                dictPopup.show(e.getComponent(), 
                               e.getX(), e.getY());
            else if (comp == classes)
                classPopup.show(e.getComponent(),
                               e.getX(), e.getY());
            else if (comp == protocol)
                protoPopup.show(e.getComponent(),
                               e.getX(), e.getY());
            else if (comp == methods)
                methodPopup.show(e.getComponent(),
                               e.getX(), e.getY());
            else
                super.checkPopup(e);
        }
    }
    
    
    protected void initPopupMenu() {
        
        stdPopUp = new JPopupMenu();
        JMenuItem temp;
        
        // Tries the standard text-editor action names first. If a NullPointerException arises, it
        // adds items looked up by the names Cut, Copy, Paste and Select All.
        try {
        temp = stdPopUp.add(getActionByName("cut-to-clipboard"));
        temp.setName("Cut Popup MenuItem");
        temp = stdPopUp.add(getActionByName("copy-to-clipboard"));
        temp.setName("Copy Popup MenuItem");
        temp = stdPopUp.add(getActionByName("paste-from-clipboard"));
        temp.setName("Paste Popup MenuItem");
        stdPopUp.add(new JSeparator());
        // select all
        temp = stdPopUp.add(getActionByName("select-all"));
        temp.setName("Select All Popup MenuItem");
        } catch (NullPointerException e) {
          temp = stdPopUp.add(getActionByName("Cut"));
          temp.setName("Cut Popup MenuItem");
          temp = stdPopUp.add(getActionByName("Copy"));
          temp.setName("Copy Popup MenuItem");
          temp = stdPopUp.add(getActionByName("Paste"));
          temp.setName("Paste Popup MenuItem");
          stdPopUp.add(new JSeparator());
          // select all
          temp = stdPopUp.add(getActionByName("Select All"));
          temp.setName("Select All Popup MenuItem");
        }
        // Do-It, Print-It and Inspect-It go to the superclass through actionPerformed; Compile,
        // Cancel and Set Break are handled here.
        stdPopUp.add(new JSeparator());        
        //Do-It
        temp = new JMenuItem("Do-It");
        temp.setActionCommand("Do-It");
        temp.setName("Do It Popup MenuItem");
        temp.addActionListener(this);
        stdPopUp.add(temp);
        //Print-It
        temp = new JMenuItem("Print-It");
        temp.setActionCommand("Print-It");
        temp.setName("Print-It Popup MenuItem");
        temp.addActionListener(this);
        stdPopUp.add(temp);
        //Inspect-It
        temp = new JMenuItem("Inspect-It");
        temp.setActionCommand("Inspect-It");
        temp.setName("Inspect It Popup MenuItem");
        temp.addActionListener(this);
        stdPopUp.add(temp);
        stdPopUp.addSeparator();
        //Compile
        temp = new JMenuItem("Compile");
        temp.setActionCommand("Compile");
        temp.setName("Compile JMenuItem JPopupMenu");
        temp.addActionListener(this);
        stdPopUp.add(temp);
        //Cancel
        temp = new JMenuItem("Cancel");
        temp.setActionCommand("Cancel");
        temp.setName("Cancel JMenuItem JPopupMenu");
        temp.addActionListener(this);
        stdPopUp.add(temp);
        stdPopUp.addSeparator();
	    //Set Break
        temp = new JMenuItem("Set Break");
        temp.setActionCommand("Set Break");
        temp.setName("Set Break JMenuItem JPopupMenu");
        temp.addActionListener(this);
        stdPopUp.add(temp);
    }


  


  /** list handlers

  */
  public void valueChanged(ListSelectionEvent listSelectionEvent) {
      

      Object comp = listSelectionEvent.getSource();
      
      // Events raised while a list is empty do not start the chain.
      if (comp == symbolDictionaries) {
        if (symbolDictionaries.getModel().getSize() > 0)
          dictionaryAction();
      } else if (comp == classes) {
        if (classes.getModel().getSize() > 0)
          classSelected();
      } else if (comp == protocol) {
        if (protocol.getModel().getSize() > 0)
          protocolAction();
      } else if (comp == methods) {
        if (methods.getModel().getSize() > 0)
          methodSelected();
      }
      // The superclass also receives every selection event.
      super.valueChanged(listSelectionEvent);
  }

 public void focusGained(FocusEvent focusEvent) {

   Object comp = focusEvent.getSource();

   // Focus on the dictionary list ends template mode.
   if (comp == symbolDictionaries) {
     template = false;
   } else  if (comp == classes) {
    
    // On gaining focus, the current or first class is selected unless template mode is on. An
    // empty list passes focus on to the next component, the protocol list.
    if (classes.getModel().getSize() > 0){
      if (!(template)) {
        if (classes.getSelectedIndex() != -1)
            classSelected();
        else {
              classes.setSelectedIndex(0);
              classSelected();
        }
      } else template = false;
    } else classes.transferFocus();
   
   } else if (comp == protocol) {

      // The protocol list always selects its current or first entry on focus and ends template
      // mode. When empty it passes focus to the methods.
      if (protocol.getModel().getSize() > 0) {
        if (protocol.getSelectedIndex() != -1) {
          protocolAction();
          template = false;
        } else {
          protocol.setSelectedIndex(0);
          protocolAction();
          template = false;
        }
      } else protocol.transferFocus();

   } else if (comp == methods) {

     // Like the class list: select the current or first method unless template mode is on,
     // otherwise end it. An empty list passes focus to the dictionaries.
     if (methods.getModel().getSize() > 0) {
       if (!(template)) {
         if (methods.getSelectedIndex() != -1)
           methodSelected();
         else {
           methods.setSelectedIndex(0);
           methodSelected();
         }
       } else template = false;
     } else methods.transferFocus();
         
   }

   // The superclass also handles the focus event.
   super.focusGained(focusEvent);
 }


}
