/*
 * Presents a modal form of login settings filled from a GbjParameters object and, on Login, writes
 * the edited values back into that same object. The constructor builds the rows through initUI and
 * addRow and then shows the dialog. Because it is modal, setVisible blocks until actionPerformed
 * hides and disposes it, so getDialogResult already tells whether the user logged in when the
 * constructor returns. Cancel, or closing the window, leaves the parameters as they were and the
 * result false.
 */
package com.obbenix.tools;

import com.obbenix.gbj.GbjParameters;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The modal login dialog. It edits the launcher's GbjParameters in place; getDialogResult() is
 * true when the user chose to log in, and the launcher then builds its session from the same
 * parameters.
 */
public class GbjLoginDialog extends JDialog implements ActionListener {
    GbjParameters parameters;
    /**
     * Stays false unless Login was pressed with valid numbers.
     */
    boolean dialogResult = false;

    JTextField serverField;
    JTextField userField;
    JPasswordField passwordField;
    JTextField gemServiceField;
    JTextField hostUserField;
    JPasswordField hostPasswordField;
    JTextField brokerMachineField;
    JTextField brokerPortField;
    JTextField timeoutField;
    JTextField connectTimeoutField;
    JComboBox transactionModeBox;
    Container content;
    GridBagConstraints constraint;

public GbjLoginDialog(GbjParameters someParameters) {
    parameters = someParameters;
    setModal(true);
    setTitle("GBJ Login");
    initUI();
    setVisible(true);
}
/**
 * Builds one labelled row per parameter, filled from the parameters.
 */
void initUI() {
    content = getContentPane();
    content.setLayout(new GridBagLayout());
    constraint = new GridBagConstraints();
    constraint.insets = new Insets(3, 5, 3, 5);
    constraint.fill = GridBagConstraints.HORIZONTAL;

    serverField = (JTextField)addRow("Stone", new JTextField(parameters.serverName, 20));
    userField = (JTextField)addRow("User", new JTextField(parameters.userName, 20));
    passwordField = (JPasswordField)addRow("Password", new JPasswordField(parameters.password, 20));
    gemServiceField = (JTextField)addRow("Gem service", new JTextField(parameters.gemnetName, 20));
    hostUserField = (JTextField)addRow("Host user", new JTextField(parameters.serverOSUserName, 20));
    hostPasswordField = (JPasswordField)addRow("Host password", new JPasswordField(parameters.serverOSPassword, 20));
    brokerMachineField = (JTextField)addRow("Broker machine", new JTextField(parameters.brokerMachine, 20));
    // The numeric settings are shown as text and parsed back only when Login is pressed.
    brokerPortField = (JTextField)addRow("Broker port", new JTextField(Integer.toString(parameters.brokerPort), 20));
    timeoutField = (JTextField)addRow("Timeout", new JTextField(Integer.toString(parameters.timeout), 20));
    connectTimeoutField = (JTextField)addRow("Connection timeout", new JTextField(Integer.toString(parameters.connectTimeout), 20));
    // The item index is the GbjParameters transaction mode constant.
    transactionModeBox = new JComboBox(new String[] {"Manual", "Automatic", "Transactionless"});
    // A mode outside 0 to 2, for example 5, is shown as Manual (index 0), which keeps the index
    // valid for the combo box.
    transactionModeBox.setSelectedIndex(
        (parameters.transactionMode >= 0 && parameters.transactionMode <= 2) ? parameters.transactionMode : 0);
    addRow("Transaction mode", transactionModeBox);

    JButton loginButton = new JButton("Login");
    loginButton.setName("Login JButton");
    loginButton.setActionCommand("Login");
    loginButton.addActionListener(this);
    JButton cancelButton = new JButton("Cancel");
    cancelButton.setName("Cancel JButton");
    cancelButton.setActionCommand("Cancel");
    cancelButton.addActionListener(this);
    // Pressing Enter in any field presses Login.
    getRootPane().setDefaultButton(loginButton);
    // The buttons sit side by side at their own size on a new line, because the last field ended
    // its row with REMAINDER.
    constraint.gridwidth = 1;
    constraint.fill = GridBagConstraints.NONE;
    content.add(loginButton, constraint);
    content.add(cancelButton, constraint);
    pack();
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    // Centres the packed dialog on the screen; for example, a 300x400 dialog on a 1920x1080 screen
    // lands at (810, 340).
    setLocation((screen.width - getWidth()) / 2, (screen.height - getHeight()) / 2);
}
/**
 * Puts the label in one cell and the field in the rest of the row, so each call starts a new line
 * in the shared grid constraint. The field takes the label as its component name, and it is
 * returned so the caller can keep a reference to it.
 */
JComponent addRow(String label, JComponent field) {
    field.setName(label);
    constraint.gridwidth = 1;
    content.add(new JLabel(label), constraint);
    constraint.gridwidth = GridBagConstraints.REMAINDER;
    content.add(field, constraint);
    return field;
}
public void actionPerformed(ActionEvent actionEvent) {
    // Any other command, that is Cancel, only closes the dialog.
    if (actionEvent.getActionCommand().equals("Login")) {
        try {
            // the numbers are read first, so a bad one leaves the parameters untouched
            int port = Integer.parseInt(brokerPortField.getText().trim());
            int timeout = Integer.parseInt(timeoutField.getText().trim());
            int connectTimeout = Integer.parseInt(connectTimeoutField.getText().trim());
            parameters.brokerPort = port;
            parameters.timeout = timeout;
            parameters.connectTimeout = connectTimeout;
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this, "Port and timeouts must be numbers", "Login", JOptionPane.ERROR_MESSAGE);
            // Returns with the dialog still open, so the user can correct the number.
            return;
        }
        // The text fields are trimmed, but the passwords are taken exactly as typed, spaces
        // included.
        parameters.serverName = serverField.getText().trim();
        parameters.userName = userField.getText().trim();
        parameters.password = new String(passwordField.getPassword());
        parameters.gemnetName = gemServiceField.getText().trim();
        parameters.serverOSUserName = hostUserField.getText().trim();
        parameters.serverOSPassword = new String(hostPasswordField.getPassword());
        parameters.brokerMachine = brokerMachineField.getText().trim();
        // The selected index is stored directly as the mode, matching how it was set in initUI.
        parameters.transactionMode = transactionModeBox.getSelectedIndex();
        dialogResult = true;
    }
    setVisible(false);
    dispose();
}
public boolean getDialogResult() {
    return dialogResult;
}
}
