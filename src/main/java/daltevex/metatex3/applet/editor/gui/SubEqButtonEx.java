package daltevex.metatex3.applet.editor.gui;

import java.awt.Image;

/**
 * Palette button for one symbol, at SubEqButton's default size.
 */
public class SubEqButtonEx extends SubEqButton {

    public SubEqButtonEx(Image image) {
        super(image);
    }
}
