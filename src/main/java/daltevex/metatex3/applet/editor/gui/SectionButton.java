/*
 * Provides an image button of fixed size that latches when released after a press on it. Images
 * too large for the size are scaled down so their longer side is 48 px.
 */
package daltevex.metatex3.applet.editor.gui;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.MouseEvent;

import daltevex.metatex3.applet.util.gui.ImagePressButton;

public class SectionButton extends ImagePressButton
{
	private static int BORDER_WIDTH = 3;
	private Dimension size;

	public SectionButton(Image image)
	{
		this(image, 50, 50);
	}
	
	/**
	 * An action fires only if the press began here and the button was not already pressed.
	 * `pressed` then becomes true, so later releases fire nothing.
	 */
	public void mouseReleased(MouseEvent e) 
	{
		if ((mousePressing) && (!pressed)) 
		{
			fireActionPerformed();
			pressed = !pressed;
		}
		
		mousePressing = false;
		
		repaint();
	}
	
	public SectionButton(Image image, int width, int height)
	{
		super(image);
		
		size = new Dimension(width, height);
		
		if ((image.getHeight(this) <= height - BORDER_WIDTH) && (image.getWidth(this) <= width - BORDER_WIDTH))
		{
			this.image = image;
		}
		else
		{
			// The factor keeps the aspect ratio; a 96×60 image gives m = 2 and becomes 48×30.
			double h = image.getHeight(this) / 48.0;
			double w = image.getWidth(this) / 48.0;
			double m = Math.max(h, w);
			int wi = (int)Math.round(image.getWidth(this) / m);
			int hi = (int)Math.round(image.getHeight(this) / m);
			this.image = image.getScaledInstance(wi, hi, Image.SCALE_DEFAULT | Image.SCALE_REPLICATE);
		}
	}
	
	public Dimension getSize()
	{
		return size;
	}
}
