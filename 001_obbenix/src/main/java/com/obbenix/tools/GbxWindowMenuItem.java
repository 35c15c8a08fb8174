package com.obbenix.tools;

import javax.swing.JMenuItem;

/**
 * An entry of the launcher's Windows menu. It shows a tool window's title and remembers the
 * window ID, so the entry can be removed when that window closes.
 */
public class GbxWindowMenuItem extends JMenuItem {
    int windowID;

/**
 * The id identifies the entry when its window closes. The title is only its label.
 */
public GbxWindowMenuItem(int id, String title) {
    super(title);
    windowID = id;
}
public int getWindowID() {
    return windowID;
}
}
