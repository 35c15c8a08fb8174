package com.obbenix.tools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The start-up splash window. It shows the launcher's progress lines while the launcher
 * initialises. initDone says initialisation has finished; done() is true once every line has been
 * shown, and the window closes itself 5 seconds later, while the launcher lingers.
 */
public class GbjSplashScreen extends JWindow {
    static GbjSplashScreen instance = null;
    JTextArea messages;
    boolean initialized = false;
    boolean shown = false;

/**
 * The one splash of this launch; a new one once the last has closed.
 */
public static synchronized GbjSplashScreen getInstance() {
    // A disposed window is no longer displayable, so the next call makes a new one.
    if (instance == null || !instance.isDisplayable()) {
        instance = new GbjSplashScreen();
    }
    return instance;
}

GbjSplashScreen() {
    JPanel content = new JPanel(new BorderLayout());
    content.setBorder(BorderFactory.createEtchedBorder());
    GbxImagePanel logo = new GbxImagePanel();
    logo.setPreferredSize(new Dimension(100, 50));
    logo.bytes(GbxGifs.logoBytes);
    content.add(logo, BorderLayout.NORTH);
    messages = new JTextArea(12, 50);
    messages.setEditable(false);
    content.add(new JScrollPane(messages), BorderLayout.CENTER);
    content.add(new JLabel("Starting GBJ ...", JLabel.CENTER), BorderLayout.SOUTH);
    setContentPane(content);
    pack();
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    setLocation((screen.width - getWidth()) / 2, (screen.height - getHeight()) / 2);
    // The window shows itself, so getInstance alone puts it on screen.
    setVisible(true);
}

/**
 * Adds one progress line; the launcher calls this from its own thread.
 */
public void addActionMessage(final String aMessage) {
    // The text area is touched only on the event thread. Lines appear in the order they were
    // added.
    SwingUtilities.invokeLater(new Runnable() {
        public void run() {
            messages.append(aMessage + "\n");
            // Moving the caret to the end scrolls to the newest line.
            messages.setCaretPosition(messages.getDocument().getLength());
        }
    });
}

/**
 * Initialisation has finished: once the lines queued so far are shown, done() answers true and
 * the window closes after the launcher's linger.
 */
public void initDone() {
    // invokeLater runs in order, so shown is set only after every line added before initDone is on
    // screen.
    initialized = true;
    SwingUtilities.invokeLater(new Runnable() {
        public void run() {
            shown = true;
            // 5000 ms is the 5-second linger; setRepeats(false) makes the timer fire once.
            Timer close = new Timer(5000, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setVisible(false);
                    dispose();
                }
            });
            close.setRepeats(false);
            close.start();
        }
    });
}

public boolean done() {
    return initialized && shown;
}
}
