/*
 * A Swing window whose text area holds Smalltalk code for one session. The no-argument constructor
 * builds the interface and displays it. The session constructor then stores the session and,
 * depending on whether it is null, switches the evaluation menu items on or off. The launcher
 * constructor also registers the window. enableUI and disableUI walk the popup, file and edit
 * menus, toggle the same items by action command, and update the status label. Both depend on the
 * menus and label that initUI creates.
 */
package com.obbenix.tools;

import com.obbenix.gbj.GbjSession;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;

/**
 * The GbjWorkSpace provides a text area in which Smalltalk
 * code can be executed/debugged.
 */
public class GbjWorkSpace extends GbxTool {
    JScrollPane textScrollArea;

/**
 * this(session) has already built and displayed the window, and set the menu state, before this
 * constructor assigns launcher and registers the window.
 */
public GbjWorkSpace(GbjSession session,GbjLauncher aLauncher) {
    this(session);
    launcher = aLauncher;
    aLauncher.registerWindow(this);
}
/**
 * Instantiate a workspace for a given session.
 */
public GbjWorkSpace(GbjSession session) {
    // Builds and displays the interface first, so the session is stored only after displayWindow
    // has run; enableUI or disableUI then corrects the menus and the status text for that session.
    this();
    this.session = session;
    // A null session leaves a window in which File In, Do-It, Print-It, Inspect-It and the Session
    // menu are disabled.
    if (session != null) {
        enableUI();
    } else {
        disableUI();
    }
}
/**
 * default instantiator
 */
public GbjWorkSpace() {
    //setup the user interface
    initUI();
    //do any post user interface work
    displayWindow();
}
/**
 * Adds four items and a separator, each with this window as its listener. Handlers receive the
 * action command, not the label, so the "Save as" label arrives as "Save As".
 */
protected void initFileMenu() {
    JMenuItem tmenuitem;

    //fill the file menu
    //Open
    tmenuitem = new JMenuItem("Open");
    tmenuitem.setName("Open MenuItem");
    fileMenu.add(tmenuitem);
    tmenuitem.addActionListener(this);
    tmenuitem.setActionCommand("Open");
    //Save As
    tmenuitem = new JMenuItem("Save as");
    tmenuitem.setName("Save As MenuItem");
    tmenuitem.setActionCommand("Save As");
    tmenuitem.addActionListener(this);
    fileMenu.add(tmenuitem);
    //File In
    tmenuitem = new JMenuItem("File In");
    tmenuitem.setName("File In MenuItem");
    tmenuitem.setActionCommand("File In");
    tmenuitem.addActionListener(this);
    fileMenu.add(tmenuitem);
    //add a separator
    fileMenu.add(new JSeparator());
    //close
    tmenuitem = new JMenuItem("Close");
    tmenuitem.setName("Close MenuItem");
    tmenuitem.setActionCommand("Close");
    tmenuitem.addActionListener(this);
    fileMenu.add(tmenuitem);
}
protected void initSessionMenu() {
    JMenuItem tmenuitem;

    //fill the session menu
    //commit
    tmenuitem = new JMenuItem("Commit");
    tmenuitem.setName("Commit MenuItem");
    tmenuitem.setActionCommand("Commit");
    // SHIFT_MASK and CTRL_MASK are separate bits, so their sum equals their bitwise OR:
    // Ctrl+Shift+S.
    tmenuitem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,InputEvent.SHIFT_MASK + InputEvent.CTRL_MASK));
    tmenuitem.addActionListener(this);
    sessionMenu.add(tmenuitem);
    //begin
    tmenuitem = new JMenuItem("Begin");
    tmenuitem.setActionCommand("Begin");
    tmenuitem.setName("Begin MenuItem");
    tmenuitem.addActionListener(this);
    sessionMenu.add(tmenuitem);
    //abort
    tmenuitem = new JMenuItem("Abort");
    tmenuitem.setActionCommand("Abort");
    tmenuitem.setName("Abort MenuItem");
    tmenuitem.addActionListener(this);
    sessionMenu.add(tmenuitem);
}
protected void initUI() {
    // The text area and its action table are created before super.initUI runs; content is used
    // only after that call returns.
    workspace = new JTextArea();				// create the text component.
    createActionTable(workspace);
    makeActionPretty();
    super.initUI();
    //display message in Status Message Area
    statusMessage = new JLabel("Not Connected");
    //put the workspace area in a scrolling pane
    textScrollArea = new JScrollPane(workspace); // add it to a scrolling pane
    // Only a preferred size: 350 by 250 pixels before the frame is packed or resized.
    textScrollArea.setPreferredSize(new Dimension(350,250));
    content.add(textScrollArea,BorderLayout.CENTER);
    statusPanel = new JPanel();
    statusPanel.add(statusMessage);
    content.add(statusPanel,BorderLayout.SOUTH);
    workspace.addMouseListener(this);
    // Marks the text area as the component that the window's actions work on.
    selectedComponent = workspace;
    // mainFont may be null here; updateFont then leaves the text area's default font in place.
    updateFont(mainFont);
    updateTabSize(tabsize);
    updateWordWrap(wrap);
    setName("Workspace Window");
}
public void updateFont(Font font) {
    if (font != null) workspace.setFont(font);
}
/**
 * allow editing of the workspace window.
 */
protected void enableUI() {
    sessionMenu.setEnabled(true);
    // The popup's direct children can include separators, so only JMenuItem instances are checked
    // below.
    MenuElement[] menuElements = stdPopUp.getSubElements();
    MenuElement temp;
    String actionCommand;
    int y;
    JMenuItem tempMI;
    int x = menuElements.length;
    for (y = 0; y < x; y++) {
        temp = menuElements[y];
        if (temp instanceof JMenuItem) {
            tempMI = (JMenuItem)temp;
            if (temp != null) {
                actionCommand = tempMI.getActionCommand();
                // Items built without an action command return null here, so the null check skips
                // them before any comparison.
                if (actionCommand != null) {
                    if (actionCommand.equals("File-It In")) {
                        tempMI.setEnabled(true);
                    } else if (actionCommand.equals("Do-It")) {
                        tempMI.setEnabled(true);
                    } else if (actionCommand.equals("Print-It")) {
                        tempMI.setEnabled(true);
                    } else if (actionCommand.equals("Inspect-It")) {
                        tempMI.setEnabled(true);
                    }
                }
            }
        }
    }
    
    // getItemCount also counts the separator added in initFileMenu. With Open, Save As, File In,
    // separator and Close, the count is 5, and getItem(3) returns null, which the null check
    // skips.
    x = fileMenu.getItemCount();
    for (y = 0;y < x;y++) {
        temp = fileMenu.getItem(y);
        if (temp != null) {
            actionCommand = ((JMenuItem)temp).getActionCommand();
            // Only File In is toggled; Open, Save As and Close stay enabled with or without a
            // session. Each item built in initFileMenu has an action command set.
            if (actionCommand.equals("File In")) {
                ((JMenuItem)temp).setEnabled(true);
            }
        }
    }
    
    // The edit menu is scanned for the same four evaluation commands as the popup, so both places
    // agree.
    x = editMenu.getItemCount();
    for (y = 0; y < x; y++) {
        temp = editMenu.getItem(y);
        if (temp != null) {
            actionCommand = ((JMenuItem)temp).getActionCommand();
            if (actionCommand != null) {
                if (actionCommand.equals("File-It In")) {
                    ((JMenuItem)temp).setEnabled(true);
                } else if (actionCommand.equals("Do-It")) {
                    ((JMenuItem)temp).setEnabled(true);
                } else if (actionCommand.equals("Print-It")) {
                    ((JMenuItem)temp).setEnabled(true);
                } else if (actionCommand.equals("Inspect-It")) {
                    ((JMenuItem)temp).setEnabled(true);
                }
            }
        }
    }
    
    // The status label shows the session's string form after "Connected: ".
    statusMessage.setText("Connected: " + session);
}
/**
 * disable editing of the workspace window
 */
protected void disableUI() {
    // Mirrors enableUI item for item with false, so every item enableUI turns on is turned off
    // again here.
    sessionMenu.setEnabled(false);
    MenuElement[] menuElements = stdPopUp.getSubElements();
    MenuElement temp;
    String actionCommand;
    int y;
    JMenuItem tempMI;
    int x = menuElements.length;
    for (y = 0; y < x; y++) {
        temp = menuElements[y];
        if (temp instanceof JMenuItem) {
            tempMI = (JMenuItem)temp;
            if (temp != null) {
                actionCommand = tempMI.getActionCommand();
                if (actionCommand != null) {
                    if (actionCommand.equals("File-It In")) {
                        tempMI.setEnabled(false);
                    } else if (actionCommand.equals("Do-It")) {
                        tempMI.setEnabled(false);
                    } else if (actionCommand.equals("Print-It")) {
                        tempMI.setEnabled(false);
                    } else if (actionCommand.equals("Inspect-It")) {
                        tempMI.setEnabled(false);
                    }
                }
            }
        }
    }
    
    // The separator in the file menu again comes back as null and is skipped.
    x = fileMenu.getItemCount();
    for (y = 0;y < x;y++) {
        temp = fileMenu.getItem(y);
        if (temp != null) {
            actionCommand = ((JMenuItem)temp).getActionCommand();
            if (actionCommand.equals("File In")) {
                ((JMenuItem)temp).setEnabled(false);
            }
        }
    }
    
    x = editMenu.getItemCount();
    for (y = 0; y < x; y++) {
        temp = editMenu.getItem(y);
        if (temp != null) {
            actionCommand = ((JMenuItem)temp).getActionCommand();
            if (actionCommand != null) {
                if (actionCommand.equals("File-It In")) {
                    ((JMenuItem)temp).setEnabled(false);
                } else if (actionCommand.equals("Do-It")) {
                    ((JMenuItem)temp).setEnabled(false);
                } else if (actionCommand.equals("Print-It")) {
                    ((JMenuItem)temp).setEnabled(false);
                } else if (actionCommand.equals("Inspect-It")) {
                    ((JMenuItem)temp).setEnabled(false);
                }
            }
        }
    }
    
    // Restores the same label text that initUI sets before any session is known.
    statusMessage.setText("Not Connected");    
}
/**
 * An empty override, so this window adds nothing to its help menu.
 */
protected void initHelpMenu() {
}
}
