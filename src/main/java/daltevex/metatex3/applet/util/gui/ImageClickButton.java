package daltevex.metatex3.applet.util.gui;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Lightweight AWT button showing an image centred in a 3D border. It is drawn sunk while the
 * mouse is held down on it, and fires an ActionEvent when the mouse is pressed and then
 * released over it.
 */
public class ImageClickButton extends Component implements MouseListener {

	/** Gap between the image and the edge when the size is taken from the image. */
	private static final int MARGIN = 3;

	protected Image image;

	/** True between a mouse press on the button and the following release. */
	protected boolean mousePressing = false;

	private ActionListener actionListener;

	public ImageClickButton(Image image) {
		this.image = image;
		// Until a subclass or caller says otherwise, the button is as big as its image.
		if(image != null && image.getWidth(this) > 0 && image.getHeight(this) > 0) {
			setSize(image.getWidth(this) + 2 * MARGIN, image.getHeight(this) + 2 * MARGIN);
		}
		addMouseListener(this);
	}

	public void addActionListener(ActionListener l) {
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}

	public void removeActionListener(ActionListener l) {
		actionListener = AWTEventMulticaster.remove(actionListener, l);
	}

	/** Sends an ActionEvent from this button to every listener. */
	protected void fireActionPerformed() {
		ActionListener l = actionListener;
		if(l != null) {
			l.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
		}
	}

	/** Called for a completed click; the press button overrides it. */
	protected void clicked() {
		fireActionPerformed();
	}

	/** Whether the border is drawn sunk. */
	protected boolean isSunk() {
		return mousePressing;
	}

	/**
	 * Layouts ask for the preferred size, so it follows getSize, which subclasses fix. A copy
	 * is returned so a layout cannot change the subclass's own Dimension.
	 */
	public Dimension getPreferredSize() {
		return new Dimension(getSize());
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public void paint(Graphics g) {
		int w = getWidth(), h = getHeight();
		boolean sunk = isSunk();
		Color bg = getBackground();
		g.setColor(bg != null ? bg : SystemColor.control);
		g.fillRect(0, 0, w, h);
		g.setColor(SystemColor.control);
		g.draw3DRect(0, 0, w - 1, h - 1, !sunk);
		g.draw3DRect(1, 1, w - 3, h - 3, !sunk);
		if(image != null) {
			int iw = image.getWidth(this), ih = image.getHeight(this);
			// a sunk image moves one pixel down and right, like a pushed button
			int shift = sunk ? 1 : 0;
			g.drawImage(image, (w - iw) / 2 + shift, (h - ih) / 2 + shift, this);
		}
	}

	public void mousePressed(MouseEvent e) {
		if(!isEnabled()) return;
		mousePressing = true;
		repaint();
	}

	/** A release outside the button cancels the click. */
	public void mouseReleased(MouseEvent e) {
		if(mousePressing && contains(e.getX(), e.getY())) {
			clicked();
		}
		mousePressing = false;
		repaint();
	}

	public void mouseClicked(MouseEvent e) {}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}
}
