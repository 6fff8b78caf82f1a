package daltevex.metatex3.applet.util.gui;

import java.awt.Image;

/**
 * Image button that stays pressed once clicked, like one of a group of radio buttons. Clicking
 * it while pressed does nothing; setPressed(false) releases it.
 */
public class ImagePressButton extends ImageClickButton {

	protected boolean pressed = false;

	public ImagePressButton(Image image) {
		super(image);
	}

	public boolean isPressed() {
		return pressed;
	}

	/** Sets the state without firing. */
	public void setPressed(boolean pressed) {
		this.pressed = pressed;
		repaint();
	}

	/** A click on an unpressed button presses it, then fires. */
	protected void clicked() {
		if(!pressed) {
			pressed = true;
			fireActionPerformed();
		}
	}

	protected boolean isSunk() {
		return pressed || mousePressing;
	}
}
