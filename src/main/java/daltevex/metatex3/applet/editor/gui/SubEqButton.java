/*
 * A click button that shows an equation image inside a fixed box, and getSize reports the width
 * and height given at construction (35x35 by default). An image larger than the box minus a
 * 3-pixel border in either dimension is scaled, keeping its aspect ratio, so that its longer side
 * becomes 32 pixels.
 */
package daltevex.metatex3.applet.editor.gui;

import java.awt.Dimension;
import java.awt.Image;

import daltevex.metatex3.applet.util.gui.ImageClickButton;

public class SubEqButton extends ImageClickButton {

    private static int BORDER_WIDTH = 3;
    private static final Dimension DEFAULT_DIMENSION = new Dimension(35, 35);
    private static final double SCALE_FACTOR = 32.0d;
    private Dimension size;

    public SubEqButton(Image image) {
        this(image, DEFAULT_DIMENSION.width, DEFAULT_DIMENSION.height);

    }

    public SubEqButton(Image image, int w, int h) {
        super(image);
        size = new Dimension(w, h);
        if (image.getHeight(this) <= h - BORDER_WIDTH && image.getWidth(this) <= w - BORDER_WIDTH) {
            this.image = image;
        } else {
            // Example: a 64x48 image gives coeff1 1.5 and coeff2 2.0, so coeff is 2.0 and the
            // image is scaled to 32x24.
            double coeff1 = image.getHeight(this) / SCALE_FACTOR;
            double coeff2 = image.getWidth(this) / SCALE_FACTOR;

            double coeff = Math.max(coeff1, coeff2);

            int wi = (int) Math.round(image.getWidth(this) / coeff);
            int hi = (int) Math.round(image.getHeight(this) / coeff);

            this.image = image.getScaledInstance(wi, hi, Image.SCALE_DEFAULT | Image.SCALE_REPLICATE);
        }
    }

    public Dimension getSize() {
        return size;
    }

}
