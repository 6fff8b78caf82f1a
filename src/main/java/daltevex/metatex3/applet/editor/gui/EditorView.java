package daltevex.metatex3.applet.editor.gui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.Vector;

import daltevex.metatex3.Block;
import daltevex.metatex3.Parser;
import daltevex.metatex3.SupportedChars;
import daltevex.metatex3.applet.editor.EditorEvent;
import daltevex.metatex3.applet.editor.EditorListener;
import daltevex.metatex3.applet.editor.EditorModel;
import daltevex.metatex3.applet.editor.SubEqBlock;

public class EditorView extends Canvas implements EditorListener, MouseMotionListener, MouseListener, KeyListener, ComponentListener
{
	private static final int INDENT = 60;
	private static final int CURSOR_INDENT = 3;
	private static final long SCROLL_DELAY = 500;
	private static final String EMPTY = "";

	private EditorModel model;
	private ScrollPane scrollPane;

	private Parser parser;

	private Image backgroundImage;

	private Graphics backgroundGraphics;

	private Image leftText;
	private int leftTextAscent;
	private Image rightText;
	private int rightTextAscent;

	private Image equationImage;	

	public EditorView(EditorModel model, ScrollPane scrollPane, Parser parser)
	{
		this.scrollPane = scrollPane;
		this.model = model;
		this.parser = parser;

		prepareEquationImage();

		model.addEditorListener(this);

		addComponentListener(this);
		addMouseMotionListener(this);
		addMouseListener(this);
		addKeyListener(this);
		setBackground(Color.white);

	}

	private void createBackgroundImage()
	{
		if ((getSize().width > 0) && (getSize().height > 0))
		{
			if (backgroundGraphics != null)
			{
				backgroundGraphics.dispose();
			}
			backgroundImage = createImage(getSize().width, getSize().height);
			backgroundGraphics = backgroundImage.getGraphics();
		}
	}

	public Dimension getPreferredSize()
	{
		Dimension eqSize = model.getSize();
		Dimension vpSize = scrollPane.getViewportSize();

		int w = eqSize.width;
		int h = eqSize.height;

		if (w + INDENT > vpSize.width)
		{
			w = eqSize.width + vpSize.width;
		}

		if (h + INDENT > vpSize.height)
		{
			h = eqSize.height + vpSize.height;
		}

		return new Dimension(w, h);
	}

	public synchronized void paint(Graphics g)
	{
		if (backgroundImage == null)
		{
			createBackgroundImage();
		}

		backgroundGraphics.clearRect(0, 0, getSize().width, getSize().height);

		Point p = getDrawPoint();
		backgroundGraphics.translate(p.x, p.y);
		backgroundGraphics.drawImage(equationImage, 0, 0, Color.white, this);
		backgroundGraphics.setColor(Color.blue);
		drawSelectedRect(backgroundGraphics);

		backgroundGraphics.translate(-p.x, -p.y);
		g.drawImage(backgroundImage, 0, 0, this);
		
		drawText(g);
	}

	public void update(Graphics g)
	{
		paint(g);
	}

	private void prepareEquationImage()
	{
		equationImage = model.getImage();
	}

	private static final Color SELECTED_INSERT_COLOR = Color.red;
	private long lastScrollTime;
	private Point startDragPoint;

	private void drawSelectedRect(Graphics g)
	{
		Rectangle r = model.getSelectedRectangle();

		if (model.getMode() == EditorModel.INSERT)
		{
			g.setColor(Color.black);
			if (model.getDir() == EditorModel.NEXT)
			{
				g.fillRect(r.x + r.width - 1 + CURSOR_INDENT, r.y, 1, r.height);
			}
			else
			{
				g.fillRect(r.x + 1 - CURSOR_INDENT, r.y, 1, r.height);
			}

			Block parentBlock = model.getRootBlock().findParent(model.getSelectedBlock());

			if (parentBlock == null)
			{
				g.drawLine(r.x, r.y + r.height + 1, r.x + r.width, r.y + r.height + 1);
			}
			else
			{
				Block[] blocks = parentBlock.getChildren();

				if ((blocks.length > 1) && isAllSubequations(blocks))
				{
					Rectangle r2 = model.getAdjacentRectangle(blocks[0], blocks[blocks.length - 1]);
					g.drawLine(r2.x, r2.y + r2.height + 1, r2.x + r2.width, r2.y + r2.height + 1);
				}
				else
				{
					g.drawLine(r.x, r.y + r.height + 1, r.x + r.width, r.y + r.height + 1);
				}
			}
			g.setColor(SELECTED_INSERT_COLOR);
		}
		else
		{
			g.setXORMode(Color.white);
			g.fill3DRect(r.x, r.y, r.width + 3, r.height + 1, false);
			g.setPaintMode();
		}
	}

	private static boolean isAllSubequations(Block[] blocks)
	{
		boolean result = true;
		for (int i = 0; i < blocks.length; i++)
		{
			if (!(blocks[i] instanceof SubEqBlock))
			{
				result = false;
				break;
			}
		}

		return result;
	}

	protected void processMouseMotionEvent(MouseEvent e)
	{
		Point p = getDrawPoint();
		e.translatePoint(-p.x, -p.y);
		super.processMouseMotionEvent(e);
	}

	protected void processMouseEvent(MouseEvent e)
	{
		Point p = getDrawPoint();
		e.translatePoint(-p.x, -p.y);
		super.processMouseEvent(e);
	}

	public void mouseMoved(MouseEvent e)
	{
		model.highlightBlockInPoint(e.getPoint());
	}

	public void mouseDragged(MouseEvent e)
	{
		requestFocus();

		Rectangle r = getEditingRect();

		int indent = INDENT * 2 / 3;

		r.setSize(r.width - indent, r.height - indent);
		r.translate(indent / 2, indent / 2);

		Point p = e.getPoint();

		if (r.contains(p))
		{
			model.selectPoints(startDragPoint, e.getPoint());
		}
		else if (System.currentTimeMillis() - lastScrollTime > SCROLL_DELAY)
		{
			lastScrollTime = System.currentTimeMillis();
			model.selectPoints(startDragPoint, e.getPoint());
		}
	}

	public void mouseClicked(MouseEvent e)
	{
		requestFocus();
		model.selectPoint(e.getPoint());
	}

	public void mousePressed(MouseEvent e)
	{
		startDragPoint = e.getPoint();
	}

	public void mouseReleased(MouseEvent e)
	{

	}

	public void mouseEntered(MouseEvent e)
	{

	}

	public void mouseExited(MouseEvent e)
	{

	}

	public void keyTyped(KeyEvent e)
	{
		try
		{
			if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0)
			{
				if (e.getKeyChar() == '\u0003') // Ctrl+C
				{
					model.copy();
				}
				else if (e.getKeyChar() == '\u0016') // Ctrl+V
				{
					model.paste();
				}
				else if (e.getKeyChar() == '\u0018') // Ctrl+X
				{
					model.cut();
				}
				else if (e.getKeyChar() == '\u001a') // Ctrl+Z
				{
					model.undo();
				}
				else if (e.getKeyChar() == '\u0019') // Ctrl+Y
				{
					model.redo();
				}
				else if (e.getKeyChar() == '\u0001') // Ctrl+A
				{
					model.selectAll();
				}
				else if (e.getKeyChar() == '\u0006') // Ctrl+F: fraction
				{
					model.insert("\\frac {\\empty }{\\empty }");
					requestFocus();
				}
				else if (e.getKeyChar() == '\b') // Ctrl+H: superscript
				{
					model.insert("^{\\empty }");
					requestFocus();
				}
				else if (e.getKeyChar() == '\n') // Ctrl+J: subscript and superscript
				{
					model.insert("_{\\empty }^{\\empty }");
					requestFocus();
				}
				else if (e.getKeyChar() == '\f') // Ctrl+L: subscript
				{
					model.insert("_{\\empty }");
					requestFocus();
				}
				else if (e.getKeyChar() == '\u0012') // Ctrl+R: root
				{
					model.insert("\\root {}{\\empty }");
					requestFocus();
				}
			}
			else
			{
				if (isAcceptable(e.getKeyChar()))
				{
					model.insertWithCheck(translate(e.getKeyChar()));
				}
			}
		}
		catch (ParseException ex)
		{
			Toolkit.getDefaultToolkit().beep();
			ex.printStackTrace();
		}
	}

	public void keyPressed(KeyEvent e)
	{
		int keyCode = e.getKeyCode();
		int modifiers = e.getModifiers();
		
		try
		{
			if ((modifiers & InputEvent.SHIFT_MASK) != 0)
			{
				if (keyCode == KeyEvent.VK_INSERT)
				{
					model.paste();
				}
				else if (keyCode == KeyEvent.VK_DELETE)
				{
					model.cut();
				}
			}

			if ((modifiers & InputEvent.CTRL_MASK) != 0)
			{
				if ((keyCode == KeyEvent.VK_9) || (keyCode == KeyEvent.VK_0))
				{
					model.insert("\\bracem{()}{\\empty }");
					requestFocus();
				}

				if (keyCode == KeyEvent.VK_INSERT)
				{
					model.copy();
				}

				if ((keyCode == KeyEvent.VK_OPEN_BRACKET) || (keyCode == KeyEvent.VK_CLOSE_BRACKET))
				{
					if ((modifiers & InputEvent.SHIFT_MASK) != 0)
					{
						model.insert("\\bracem{\\{\\}}{\\empty }");
						requestFocus();
					}
					else
					{
						model.insert("\\bracem{[]}{\\empty }");
						requestFocus();
					}
				}
			}

			if ((keyCode == KeyEvent.VK_DELETE) && ((modifiers & InputEvent.SHIFT_MASK) == 0))
			{
				model.delete();
			}
			else if (keyCode == KeyEvent.VK_BACK_SPACE)
			{
				model.backSpace();
			}
			else if ((keyCode == KeyEvent.VK_LEFT) || (keyCode == KeyEvent.VK_UP))
			{
				if ((modifiers & InputEvent.SHIFT_MASK) != 0)
				{
					model.selectPreviousMulti();
				}	
				else if (keyCode == KeyEvent.VK_LEFT)
				{
					model.selectPrevious();	
				}
				else
				{
					model.selectAbove();
				}
			}
			else if ((keyCode == KeyEvent.VK_RIGHT) || (keyCode == KeyEvent.VK_DOWN))
			{
				if ((modifiers & InputEvent.SHIFT_MASK) != 0)
				{
					model.selectNextMulti();
				}	
				else if (keyCode == KeyEvent.VK_RIGHT)
				{
					model.selectNext();	
				}
				else
				{
					model.selectBelow();
				}
			}
			else if (keyCode == KeyEvent.VK_HOME)
			{
				model.selectPrevious();
				model.selectFirst();
			}
			else if (keyCode == KeyEvent.VK_END)
			{
				model.selectNext();
				model.selectLast();
			}	
		}
		catch (ParseException ex)
		{
			Toolkit.getDefaultToolkit().beep();
			ex.printStackTrace();
		}
	}

	public void keyReleased(KeyEvent e)
	{

	}

	public void componentResized(ComponentEvent e)
	{
		createBackgroundImage();
	}

	public void componentMoved(ComponentEvent e)
	{

	}

	public void componentShown(ComponentEvent e)
	{

	}

	public void componentHidden(ComponentEvent e)
	{

	}

	public void highlightedBlockChanged(EditorEvent e)
	{
		Rectangle r = getEquationRectangle();
		repaint(r.x, r.y, r.width, r.height);
	}

	public void selectedBlockChanged(EditorEvent e)
	{
		Rectangle r = getEquationRectangle();
		repaint(r.x, r.y, r.width, r.height);

		Rectangle vr = getEditingRect();
		Point dp = getDrawPoint();
		Point ep = model.getEditPoint();

		if (!vr.contains(ep))
		{
			Dimension ps = scrollPane.getViewportSize();

			Point p = new Point(ep.x + dp.x - ps.width / 2, ep.y + dp.y - ps.height / 2);
			scrollPane.setScrollPosition(p);
		}
	}

	private Rectangle getEditingRect()
	{
		int dw = scrollPane.getVScrollbarWidth();
		int dh = scrollPane.getHScrollbarHeight();
		Dimension ps = scrollPane.getViewportSize();
		Dimension vs = new Dimension(ps.width - 2 * dw, ps.height - 2 * dh);
		Rectangle vr = new Rectangle(scrollPane.getScrollPosition(), vs);

		Point dp = getDrawPoint();
		vr.translate(-dp.x + dw, -dp.y + dh);

		return vr;
	}

	public void equationChanged(EditorEvent e)
	{
		prepareEquationImage();

		Dimension size = getSize();
		Dimension eqSize = model.getSize();
		Dimension paneSize = scrollPane.getViewportSize();

		int dw = scrollPane.getVScrollbarWidth();
		int dh = scrollPane.getHScrollbarHeight();

		if ((eqSize.width + INDENT > size.width) || (eqSize.height + INDENT > size.height))
		{
			refreshParent();
		}

		if (((size.width >= paneSize.width - dw * 2) || (size.height >= paneSize.height - dh * 2))
				&& (((eqSize.width < size.width - 2 * paneSize.width) && (eqSize.height < size.height - 2 * paneSize.height))
				|| ((eqSize.width + INDENT < paneSize.width) && (eqSize.height + INDENT < paneSize.height))))
		{
			refreshParent();
		}

		repaint();
	}
	
	public void setText(String leftText, String rightText)
	{
		Block b = createTextBlock(leftText);
		this.leftText = parser.createBlockImage(b);
		leftTextAscent = b.getAscent();
		
		b = createTextBlock(rightText);
		this.rightText = parser.createBlockImage(b);
		rightTextAscent = b.getAscent();
	}
	
	private Block createTextBlock(String text)
	{
		String text2 = text;
		if (text2 == null || text2.trim().length() == 0) 
		{
			text2 = " ";
		}
		
		Block block = null;
		try 
		{
			block = parser.parse(text2.replaceAll(" ", "\\\\se\\{\\\\:\\}"));
		} 
		catch (ParseException ex) 
		{
			ex.printStackTrace();
			block = createTextBlock(null);
		}		
		return block;
	}
	
	private void drawText(Graphics g)
	{
		Dimension size = getSize();
		int centerY = (size.height - equationImage.getHeight(this))/2 + model.getRootBlock().getAscent();
		int xLeft = (size.width - equationImage.getWidth(this))/2 - leftText.getWidth(this) - 10;
		g.translate(xLeft, 0);	
		g.drawImage(leftText, 0, centerY - leftTextAscent, this);
		
		g.drawImage(rightText, (size.width + equationImage.getWidth(this))/2 - xLeft + 10, centerY - rightTextAscent, this);			
	}

	private void refreshParent()
	{
		scrollPane.invalidate();
		scrollPane.validate();
		scrollPane.repaint();
	}

	private Point getDrawPoint()
	{
		Dimension size = getSize();

		int x = (size.width - equationImage.getWidth(this)) / 2;
		int y = (size.height - equationImage.getHeight(this)) / 2;
		
		return new Point(x, y);
	}

	private Rectangle getEquationRectangle()
	{
		int d = 20;
		return new Rectangle(getDrawPoint().x - d, getDrawPoint().y - d,
							equationImage.getWidth(this) + 2 * d, equationImage.getHeight(this) + 2 * d);
	}

	//
	// privates for acceptable chars
	private static final Vector ACCEPTABLE_CHARS = new Vector();
	private static final Hashtable SPECIAL_CHARS;

	static
	{
		for (int i = 0; i < SupportedChars.CHARS.length; i++)
		{
			ACCEPTABLE_CHARS.addElement(new Character(SupportedChars.CHARS[i]));
		}
		ACCEPTABLE_CHARS.addElement(new Character('\t'));
		ACCEPTABLE_CHARS.addElement(new Character(' '));
		
		SPECIAL_CHARS = new Hashtable();
		
		SPECIAL_CHARS.put(new Character('{'), "\\{");
		SPECIAL_CHARS.put(new Character('}'), "\\}");
		SPECIAL_CHARS.put(new Character('\\'), "\\\\");
		SPECIAL_CHARS.put(new Character('_'), "\\_");
		SPECIAL_CHARS.put(new Character('^'), "\\^");
		SPECIAL_CHARS.put(new Character('\t'), "\\:\\:\\:\\:\\:\\:\\:\\:");
		SPECIAL_CHARS.put(new Character(' '), "\\:");
		SPECIAL_CHARS.put(new Character(','), ".");
	}
	
	private static boolean isAcceptable(char c)
	{
		return ACCEPTABLE_CHARS.contains(new Character(c));
	}
	
	private static String translate(char c)
	{
		Character co = new Character(c);
		if (SPECIAL_CHARS.containsKey(co)) 
		{
			return (String)SPECIAL_CHARS.get(co);
		}
		return String.valueOf(c);
	}
}
