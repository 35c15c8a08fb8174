package com.obbenix.tools;

import com.obbenix.gbj.GbjException;
import com.obbenix.gbj.GbjObject;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A dialog which allows a user to debug  an exception.
 */
public class GbxDebugDialog extends JDialog implements ActionListener {
    JButton continueButton;
    JButton terminateButton;
    JButton debugButton;
    
    JTextArea debugMessage;
    JScrollPane messageScroll;
    
    GbjLauncher launcher = null;
    GbjException exception;
    
    boolean inspectResult = false;
    boolean printResult = false;
    
    GbxTool sourceTool;
    GbxToolPanel sourceToolPanel;
/**
 * The dialog is modal and initUI makes it visible, so the constructor does not return until the
 * user closes it.
 */
public GbxDebugDialog(String title,GbjException anException,boolean print,boolean inspect,GbxTool tool,GbjLauncher launch) {
    printResult = print;
    inspectResult = inspect;
    sourceTool = tool;
    launcher = launch;
    initUI(title,anException);
}
public GbxDebugDialog(String title,GbjException anException,boolean print,boolean inspect,GbxTool tool) {
    printResult = print;
    inspectResult = inspect;
    sourceTool = tool;
    launcher = sourceTool.launcher;
    initUI(title,anException);
}
public GbxDebugDialog(String title,GbjException anException,boolean print,boolean inspect,GbxToolPanel tool) {
    printResult = print;
    inspectResult = inspect;
    sourceToolPanel = tool;
    // A panel is no GbxTool: results and errors of Continue go to its launcher.
    sourceTool = tool.launcher;
    launcher = sourceTool.launcher;
    initUI(title,anException);
}
/**
 * User Interface Initializer for the receiver.
 */
public void initUI(String title,GbjException anException) {
    // Modality has to be set before setVisible, otherwise showing the dialog would not block.
    setModal(true);
    setResizable(false);
    setSize(270,150);
    setTitle(title);
    //retain the exception that caused this window
    exception = anException;
    Container content = getContentPane();

    //create buttons
    continueButton = new JButton("Continue");
    continueButton.setActionCommand("Continue");
    continueButton.setName("Continue JButton");
    continueButton.addActionListener(this);
    
    terminateButton = new JButton("Terminate");
    terminateButton.setActionCommand("Terminate");
    terminateButton.setName("Terminate JButton");
    terminateButton.addActionListener(this);
    
    debugButton = new JButton("Debug");
    debugButton.setActionCommand("Debug");
    debugButton.setName("Debug JButton");
    debugButton.addActionListener(this);
    
    //create message area
    debugMessage = new JTextArea();
    debugMessage.setEditable(false);
    debugMessage.setWrapStyleWord(true);
    debugMessage.setLineWrap(true);
    messageScroll = new JScrollPane(debugMessage);
    messageScroll.setPreferredSize(new Dimension(200,75));
    debugMessage.setText(anException.getMessage());
    //layout the user interface
    content.setLayout(new GridBagLayout());
    GridBagConstraints constraint = new GridBagConstraints();
    constraint.fill = GridBagConstraints.BOTH;
    constraint.gridwidth = GridBagConstraints.REMAINDER;
    content.add(messageScroll,constraint);
    constraint.gridwidth = 1;
    content.add(debugButton,constraint);
    content.add(continueButton,constraint);
    content.add(terminateButton,constraint);
    // pack replaces the earlier setSize with the preferred size of the laid-out components.
    pack();
    Dimension windowSize = getSize();
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    // These coordinates center the dialog on the screen. For example, a 1920-wide screen and a
    // 300-wide dialog give x = 810.
    int x = (screen.width - windowSize.width) / 2;
    int y = (screen.height - windowSize.height) / 2;
    setLocation(x,y);
    // scroll to top
    debugMessage.setCaretPosition(0);
    //display
    setVisible(true);
}
/**
 * Process events posted by buttons on the receiver
 */
public void actionPerformed(ActionEvent actionEvent) {
    String action = actionEvent.getActionCommand();
    if (action.equals("Debug")) {
        clickedDebugButton();
    } else if (action.equals("Terminate")) {
        // Terminate simply closes the dialog and does nothing to the suspended process.
        clickedOkButton();
    } else if (action.equals("Continue")) {
        clickedContinueButton();
    }
}
/**
 * Continue the execution returned the result
 */
public void clickedContinueButton() {
    // The dialog is hidden first, so any result or error window opened next is not blocked behind
    // it.
    clickedCancelButton();
    //get the process that caused the problem
    GbjObject gsProcess = exception.process;
    try {
        GbjObject result = launcher.serverSupport().continueProcess_(gsProcess);
        //if the result process is the same as the one in the exception
        //this means that the continue triggered a break point
        if (result.equals(gsProcess)) {
            exception.setMessage("Method Breakpoint Encountered");
            sourceTool.processGbjException(exception,printResult,inspectResult);
        } else {
            processResult_(result);
        }
    } catch (GbjException ex) {
        sourceTool.processGbjException(ex,printResult,inspectResult);
    }             
    dispose();
}
/**
 * Open a debugger on the exception
 */
public void clickedDebugButton() {
    clickedCancelButton();
    // The dialog is hidden before the debugger opens, and is disposed only after the debugger
    // constructor returns.
    new GbjDebugger(exception,launcher,printResult,inspectResult,sourceTool);
    dispose();
}
/**
 * Hide the dialog
 */
public void clickedCancelButton() {
    setVisible(false);
}
/**
 * Display the result passed in inthe correct format.
 */
public void processResult_(GbjObject result) {
    // Inspect takes precedence over print when both flags are set. If neither is set, the result
    // is dropped.
    if (inspectResult) {
        new GbjInspector(result,null,launcher.session(),launcher);
    } else if (printResult) {
        sourceTool.printResult(result.stringValue());
    }
}
/**
 * Close the dialog
 */
public void clickedOkButton() {
    setVisible(false);
    dispose();
}
}
