/*
 * Edits the client preferences in a modal dialog seeded from the constructor's arguments. Each
 * labelled row goes through addRow, which shares the content pane and a single GridBagConstraints
 * with the constructor. The constructor blocks in setVisible until OK or Cancel. On OK,
 * actionPerformed checks the two numeric fields, builds the new Font, installs the chosen look and
 * feel and sets result; if a field is not a number, it shows an error and keeps the dialog open.
 * The checkbox getters read the widgets directly, so callers must check resultValue() before
 * trusting them.
 */
package com.obbenix.tools;

import com.incors.plaf.kunststoff.KunststoffLookAndFeel;
import com.incors.plaf.kunststoff.KunststoffTheme;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * The modal preferences dialog: font, client and server verbosity, auto-login, saving the
 * preferences on exit, word wrap, tab size, saving passwords, and the look and feel. resultValue()
 * is true on OK; the getters then answer the edited values. The chosen look and feel is installed
 * on OK, and the launcher's updateApplication applies it to every window.
 */
public class GbxSettingsDialog extends JDialog implements ActionListener {
    /**
     * Becomes true only when OK passes the number check; Cancel leaves it false.
     */
    boolean result = false;
    /**
     * Holds the incoming font until OK replaces it. The replacement is always Font.PLAIN, so any
     * bold or italic style of the original is dropped.
     */
    Font font;
    JComboBox fontBox;
    JTextField fontSizeField;
    JCheckBox clientVerboseBox;
    JCheckBox serverVerboseBox;
    JCheckBox autoLoginBox;
    JCheckBox savePrefsBox;
    JCheckBox wordWrapBox;
    JCheckBox savePasswordBox;
    JTextField tabSizeField;
    JComboBox lookAndFeelBox;
    UIManager.LookAndFeelInfo[] lookAndFeels;
    Container content;
    /**
     * Shared with addRow, which changes gridwidth. Code that adds cells directly must set
     * gridwidth itself, as the button row does.
     */
    GridBagConstraints constraint;

public GbxSettingsDialog(Font mainFont, boolean clientVerbose, boolean serverVerbose,
        boolean autologin, boolean savePrefs, boolean wordWrap, int tabSize, boolean savePassword) {
    font = mainFont;
    setModal(true);
    setTitle("GBJ Settings");
    content = getContentPane();
    content.setLayout(new GridBagLayout());
    constraint = new GridBagConstraints();
    constraint.insets = new Insets(3, 5, 3, 5);
    constraint.fill = GridBagConstraints.HORIZONTAL;

    fontBox = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
    fontBox.setSelectedItem(font.getFamily());
    addRow("Font", fontBox);
    fontSizeField = (JTextField)addRow("Font size", new JTextField(Integer.toString(font.getSize()), 4));
    tabSizeField = (JTextField)addRow("Tab size", new JTextField(Integer.toString(tabSize), 4));
    wordWrapBox = (JCheckBox)addRow("Word wrap", new JCheckBox("", wordWrap));
    // The installed look and feels, plus Kunststoff unless it is one of them (as when it is current).
    lookAndFeels = UIManager.getInstalledLookAndFeels();
    lookAndFeelBox = new JComboBox();
    for (int i = 0; i < lookAndFeels.length; i++) lookAndFeelBox.addItem(lookAndFeels[i].getName());
    // Kunststoff is offered by name only when no installed look and feel already has that name;
    // setLookAndFeel recognises the name and builds the look and feel itself.
    if (((DefaultComboBoxModel) lookAndFeelBox.getModel()).getIndexOf("Kunststoff") < 0) lookAndFeelBox.addItem("Kunststoff");
    lookAndFeelBox.setSelectedItem(UIManager.getLookAndFeel().getName());
    addRow("Look and feel", lookAndFeelBox);
    clientVerboseBox = (JCheckBox)addRow("Client verbose", new JCheckBox("", clientVerbose));
    serverVerboseBox = (JCheckBox)addRow("Server verbose", new JCheckBox("", serverVerbose));
    autoLoginBox = (JCheckBox)addRow("Auto login", new JCheckBox("", autologin));
    savePrefsBox = (JCheckBox)addRow("Save preferences on exit", new JCheckBox("", savePrefs));
    savePasswordBox = (JCheckBox)addRow("Save passwords", new JCheckBox("", savePassword));

    JButton okButton = new JButton("OK");
    okButton.setName("OK JButton");
    okButton.setActionCommand("OK");
    okButton.addActionListener(this);
    JButton cancelButton = new JButton("Cancel");
    cancelButton.setName("Cancel JButton");
    cancelButton.setActionCommand("Cancel");
    cancelButton.addActionListener(this);
    // After addRow the gridwidth is REMAINDER, so it is reset to 1 here; otherwise each button
    // would take a row of its own.
    constraint.gridwidth = 1;
    constraint.fill = GridBagConstraints.NONE;
    content.add(okButton, constraint);
    content.add(cancelButton, constraint);
    pack();
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    setLocation((screen.width - getWidth()) / 2, (screen.height - getHeight()) / 2);
    setVisible(true);
}
/**
 * Puts the label in one cell and the field in the rest of the row, and names the field after its
 * label. The field is returned so callers can keep it under its concrete type with a cast.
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
    if (actionEvent.getActionCommand().equals("OK")) {
        int size;
        try {
            size = Integer.parseInt(fontSizeField.getText().trim());
            // The tab size is parsed here only to reject bad input; getTabSize parses the text
            // again when asked.
            Integer.parseInt(tabSizeField.getText().trim());
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this, "Font size and tab size must be numbers", "Settings", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Uses the family chosen in the combo box with the validated size, for example "Serif" and
        // "14" give a plain 14-point Serif font.
        font = new Font((String)fontBox.getSelectedItem(), Font.PLAIN, size);
        setLookAndFeel((String)lookAndFeelBox.getSelectedItem());
        result = true;
    }
    // Reached on Cancel and on a valid OK; an invalid OK returned above and left the dialog open.
    setVisible(false);
    dispose();
}
/**
 * Installs the look and feel of that name, as loadPreferences does for the Theme key.
 */
void setLookAndFeel(String aName) {
    try {
        if (aName.equals("Kunststoff")) {
            KunststoffLookAndFeel.setCurrentTheme(new KunststoffTheme());
            UIManager.setLookAndFeel(new KunststoffLookAndFeel());
            return;
        }
        for (int i = 0; i < lookAndFeels.length; i++) {
            if (aName.equals(lookAndFeels[i].getName())) {
                UIManager.setLookAndFeel(lookAndFeels[i].getClassName());
                return;
            }
        }
    } catch (Exception e) {
        JOptionPane.showMessageDialog(this, e.toString(), "Look and feel", JOptionPane.WARNING_MESSAGE);
    }
}
public boolean resultValue() {
    return result;
}
public Font getFontUpdate() {
    return font;
}
public boolean getClientVerbose() {
    return clientVerboseBox.isSelected();
}
public boolean getServerVerbose() {
    return serverVerboseBox.isSelected();
}
public boolean getAutoLogin() {
    return autoLoginBox.isSelected();
}
public boolean getPref() {
    return savePrefsBox.isSelected();
}
public int getTabSize() {
    // Parses the field again on each call, so it throws NumberFormatException if the text is not a
    // number, as it can be after Cancel.
    return Integer.parseInt(tabSizeField.getText().trim());
}
public boolean getWordWrap() {
    return wordWrapBox.isSelected();
}
public boolean getSavePassword() {
    return savePasswordBox.isSelected();
}
}
