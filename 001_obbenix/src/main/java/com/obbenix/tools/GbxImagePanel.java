package com.obbenix.tools;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.JPanel;

/**
 * A panel that paints an image decoded from raw GIF bytes, centered: the logo strip at the top of
 * the launcher.
 */
public class GbxImagePanel extends JPanel {
    Image image;

public GbxImagePanel() {
    super();
}
public void bytes(byte[] someBytes) {
    // A null array clears the picture. Decoding finishes later, so the size stays unknown until
    // the image has loaded.
    image = (someBytes == null) ? null : Toolkit.getDefaultToolkit().createImage(someBytes);
    repaint();
}
protected void paintComponent(Graphics g) {
    // Clears the background first, so an earlier image does not remain after bytes(null).
    super.paintComponent(g);
    if (image != null) {
        int w = image.getWidth(this);
        int h = image.getHeight(this);
        // -1 until the image is loaded; this panel is the observer and repaints then.
        if (w > 0 && h > 0)
            g.drawImage(image, (getWidth() - w) / 2, (getHeight() - h) / 2, this);
    }
}
}
