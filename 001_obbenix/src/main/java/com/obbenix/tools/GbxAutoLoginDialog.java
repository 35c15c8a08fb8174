/*
 * Asks for two passwords in a modal dialog that is built and shown entirely from the constructor,
 * so the constructor returns only after OK or Cancel has closed it. The caller then checks getOK
 * and reads the two fields through the getters.
 */
package com.obbenix.tools;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

/**
 * A modal prompt for the server password and the host password, used by auto-login when the
 * preferences file holds no passwords. getOK() is false on cancel.
 */
public class GbxAutoLoginDialog extends JDialog implements ActionListener {
    JPasswordField gemstonePassword;
    JPasswordField hostPassword;
    /**
     * Also stays false when the window is closed without a button, since actionPerformed then
     * never runs.
     */
    boolean ok = false;

public GbxAutoLoginDialog() {
    setModal(true);
    setTitle("GBJ Auto Login");
    Container content = getContentPane();
    content.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(4, 4, 4, 4);
    c.fill = GridBagConstraints.HORIZONTAL;
    gemstonePassword = new JPasswordField(16);
    gemstonePassword.setName("Password JPasswordField");
    hostPassword = new JPasswordField(16);
    hostPassword.setName("Host Password JPasswordField");
    // Each row is a label cell followed by a field that ends the row with REMAINDER.
    c.gridwidth = 1;
    content.add(new JLabel("Password"), c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    content.add(gemstonePassword, c);
    c.gridwidth = 1;
    content.add(new JLabel("Host password"), c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    content.add(hostPassword, c);
    JButton okButton = new JButton("OK");
    okButton.setName("OK JButton");
    okButton.setActionCommand("OK");
    okButton.addActionListener(this);
    JButton cancelButton = new JButton("Cancel");
    cancelButton.setName("Cancel JButton");
    cancelButton.setActionCommand("Cancel");
    cancelButton.addActionListener(this);
    getRootPane().setDefaultButton(okButton);
    // The buttons go on the line after the last field, at their natural size.
    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;
    content.add(okButton, c);
    content.add(cancelButton, c);
    pack();
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    setLocation((screen.width - getWidth()) / 2, (screen.height - getHeight()) / 2);
    // Blocks here until actionPerformed hides the modal dialog.
    setVisible(true);
}
public void actionPerformed(ActionEvent actionEvent) {
    // Only the OK command sets ok; Cancel still closes and disposes the dialog.
    ok = actionEvent.getActionCommand().equals("OK");
    setVisible(false);
    dispose();
}
public boolean getOK() {
    return ok;
}
public String getGemstonePassword() {
    // Builds a new String on each call; it is empty if nothing was typed.
    return new String(gemstonePassword.getPassword());
}
public String getHostPassword() {
    return new String(hostPassword.getPassword());
}
}
