/*
 * Shows the server's account of transaction conflicts after a commit fails, in a modal dialog. The
 * constructor builds the layout, fills a read-only wrapping text area from conflicts() and then
 * blocks in setVisible until OK disposes the dialog. The server round trip therefore happens
 * before the dialog appears, and any error from it becomes the text shown.
 */
package com.obbenix.tools;

import com.obbenix.gbj.GbjException;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Reports a failed commit: the modal dialog shows the session's transaction conflicts, which it
 * fetches from the server through the launcher's support object.
 */
public class GbxReportDialog extends JDialog implements ActionListener {
    GbjLauncher launcher;
    JTextArea report;

public GbxReportDialog(GbjLauncher aLauncher) {
    launcher = aLauncher;
    setModal(true);
    setTitle("Commit Failed");
    Container content = getContentPane();
    content.setLayout(new BorderLayout());
    content.add(new JLabel(" The commit failed because of these transaction conflicts:"), BorderLayout.NORTH);
    report = new JTextArea();
    report.setName("Conflicts JTextArea");
    report.setEditable(false);
    report.setLineWrap(true);
    report.setWrapStyleWord(true);
    // conflicts() reads the launcher field, so that field must be assigned first, as it is at the
    // top of the constructor.
    report.setText(conflicts());
    // Moving the caret back to 0 keeps the scroll pane at the top of a long report instead of at
    // its end.
    report.setCaretPosition(0);
    JScrollPane scroll = new JScrollPane(report);
    scroll.setPreferredSize(new Dimension(400, 150));
    content.add(scroll, BorderLayout.CENTER);
    JButton okButton = new JButton("OK");
    okButton.setName("OK JButton");
    okButton.addActionListener(this);
    JPanel buttons = new JPanel();
    buttons.add(okButton);
    content.add(buttons, BorderLayout.SOUTH);
    pack();
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    setLocation((screen.width - getWidth()) / 2, (screen.height - getHeight()) / 2);
    setVisible(true);
}
/**
 * The print string of System transactionConflicts, or the error met while fetching it.
 */
String conflicts() {
    try {
        GbxToolsSupport support = launcher.serverSupport();
        // Makes two server calls: one fetches the conflicts object, the other fetches its print
        // string. If either throws GbjException, the exception's message is returned instead of
        // the report.
        return support.printStringFor_(support.transactionConflicts());
    } catch (GbjException e) {
        return e.getMessage();
    }
}
public void actionPerformed(ActionEvent actionEvent) {
    setVisible(false);
    dispose();
}
}
