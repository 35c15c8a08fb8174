/*
 * Shows a modal single-selection chooser over a string array and records the pick. The constructor
 * calls setModal(true) before the final setVisible(true), so construction blocks until the dialog
 * closes. A double click, the OK button or Enter (OK is the default button) all go through
 * clickedOkButton, which stores the selected position and its string. Cancel only disposes the
 * dialog and leaves the initial null and -1, which callers read through result() and index() once
 * the constructor returns.
 */
package com.obbenix.tools;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * A modal chooser over a list of strings. The constructor returns only when the user has closed
 * the dialog; result() is then the chosen string (null on cancel) and index() its position (-1 on
 * cancel).
 */
public class GbxListDialog extends JDialog implements ActionListener {
    JList list;
    JButton okButton;
    JButton cancelButton;
    String[] items;
    /**
     * These initial values are what a cancel leaves behind, because the Cancel path never assigns
     * them.
     */
    String result = null;
    int index = -1;

public GbxListDialog(String title, String prompt, String[] someItems) {
    items = someItems;
    setModal(true);
    setTitle(title);
    Container content = getContentPane();
    list = new JList(items);
    list.setName("Choice JList");
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.setVisibleRowCount(12);
    // a double click chooses the entry
    list.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            // A double click counts as a choice only while a row is selected, so it cannot store a
            // -1 index through this path.
            if (e.getClickCount() == 2 && list.getSelectedIndex() >= 0) clickedOkButton();
        }
    });
    JScrollPane scroll = new JScrollPane(list);
    scroll.setPreferredSize(new Dimension(260, 200));
    okButton = new JButton("OK");
    okButton.setName("OK JButton");
    okButton.setActionCommand("OK");
    okButton.addActionListener(this);
    cancelButton = new JButton("Cancel");
    cancelButton.setName("Cancel JButton");
    cancelButton.setActionCommand("Cancel");
    cancelButton.addActionListener(this);
    getRootPane().setDefaultButton(okButton);

    // The prompt label and the list each fill a whole row (REMAINDER, filling both ways); the two
    // buttons then share the last row at their natural size.
    content.setLayout(new GridBagLayout());
    GridBagConstraints constraint = new GridBagConstraints();
    constraint.fill = GridBagConstraints.BOTH;
    constraint.gridwidth = GridBagConstraints.REMAINDER;
    content.add(new JLabel(prompt), constraint);
    content.add(scroll, constraint);
    constraint.gridwidth = 1;
    constraint.fill = GridBagConstraints.NONE;
    content.add(okButton, constraint);
    content.add(cancelButton, constraint);
    pack();
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    // Centers the packed dialog on the screen. For example, a 300x260 dialog on a 1920x1080 screen
    // is placed at (810, 410).
    setLocation((screen.width - getWidth()) / 2, (screen.height - getHeight()) / 2);
    // Because the dialog is modal, this call does not return until OK, Cancel or a double click
    // disposes the dialog.
    setVisible(true);
}
public void actionPerformed(ActionEvent actionEvent) {
    if (actionEvent.getActionCommand().equals("OK")) {
        clickedOkButton();
    } else {
        setVisible(false);
        dispose();
    }
}
/**
 * OK with nothing selected is the same as Cancel.
 */
void clickedOkButton() {
    index = list.getSelectedIndex();
    // A selected index of -1 gives a null result, the same outcome as Cancel; index() then also
    // answers -1.
    result = (index < 0) ? null : items[index];
    setVisible(false);
    dispose();
}
public String result() {
    return result;
}
public int index() {
    return index;
}
}
