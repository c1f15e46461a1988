package com.ralnoro.swing.visuals.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Helpers for placing Swing windows.
 */
public final class Util {

    private Util() {
    }

    /**
     * @return the frame that holds the component, or the shared frame of option panes when none does.
     */
    public static Frame getParentFrame(Component component) {
        Component c = component;
        while (c != null && !(c instanceof Frame)) {
            c = c instanceof Window ? ((Window) c).getOwner() : SwingUtilities.getWindowAncestor(c);
        }
        return c != null ? (Frame) c : JOptionPane.getRootFrame();
    }

    /**
     * Centers the window over the frame, kept on the frame's screen.
     */
    public static void centerOverWindow(Window window, Frame over) {
        Dimension size = window.getSize();
        Point at = over.getLocationOnScreen();
        Dimension overSize = over.getSize();
        int x = at.x + (overSize.width - size.width) / 2;
        int y = at.y + (overSize.height - size.height) / 2;
        java.awt.Rectangle screen = over.getGraphicsConfiguration().getBounds();
        x = Math.max(screen.x, Math.min(x, screen.x + screen.width - size.width));
        y = Math.max(screen.y, Math.min(y, screen.y + screen.height - size.height));
        window.setLocation(x, y);
    }
}
