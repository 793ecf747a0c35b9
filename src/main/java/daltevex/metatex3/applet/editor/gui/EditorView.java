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

import daltevex.metatex3.SupportedChars;
import daltevex.metatex3.applet.editor.EditorEvent;
import daltevex.metatex3.applet.editor.EditorListener;
import daltevex.metatex3.applet.editor.EditorModel;

public class EditorView extends Canvas implements EditorListener, 
	MouseMotionListener, MouseListener, KeyListener, ComponentListener {

	private static int IDENT = 60;
	private long SCROLL_DELAY = 500;
	private EditorModel model;
	private ScrollPane scrollPane;
	private Image backgroundImage;
	private Graphics backgroundGraphics;
	private Image equationImage;

	public EditorView(EditorModel model, ScrollPane scrollPane) {
		this.scrollPane = scrollPane;
		this.model = model;
		prepareEquationImage();
		model.addEditorListener(this);
		addComponentListener(this);
		addMouseMotionListener(this);
		addMouseListener(this);
		addKeyListener(this);
		setBackground(Color.white);
	}

	private void createBackgroundImage() {
		if (backgroundGraphics != null) {
			backgroundGraphics.dispose();
		}
		backgroundImage = createImage(getSize().width, getSize().height);
		backgroundGraphics = backgroundImage.getGraphics();
	}
	
	public Dimension getPreferredSize() {
		Dimension eqSize = model.getSize();
		Dimension vpSize = scrollPane.getViewportSize();

		int w = eqSize.width;
		int h = eqSize.height;
		
		if (w + IDENT > vpSize.width) {
			w = eqSize.width + vpSize.width;
		} 
		
		if (h + IDENT > vpSize.height) {
			h = eqSize.height + vpSize.height;
		}
		
		return new Dimension(w, h);
	}

	public synchronized void paint(Graphics g) {
		if (backgroundImage == null) {
			createBackgroundImage();
		}
		
		backgroundGraphics.clearRect(0, 0,
			getSize().width, getSize().height);
			
    	Point p = getDrawPoint();
    	backgroundGraphics.translate(p.x, p.y); 
    	backgroundGraphics.drawImage(equationImage, 0, 0, Color.white, this);
    	drawHighlightedRect(backgroundGraphics);
    	drawSelectedRect(backgroundGraphics);
    	backgroundGraphics.translate(-p.x, -p.y);
    	
    	g.drawImage(backgroundImage, 0, 0, this);
	}

	public void update(Graphics g) {
		paint(g);
	}

	private void prepareEquationImage() {
		equationImage = model.getImage();
	}

	private Color highlightColor = Color.blue;
	
	private void drawHighlightedRect(Graphics g) {
		g.setColor(highlightColor);
		Rectangle r = model.getHighlightedRectangle();
		g.drawRect(r.x, r.y, r.width, r.height); 
	}

	private static Color SELECTED_INSERT_COLOR = Color.green;
	private static Color SELECTED_REPLACE_COLOR = Color.blue;
	private long oldMoved; 
	private Point startDragPoint;
	
	private void drawSelectedRect(Graphics g) {
		Rectangle r = model.getSelectedRectangle();
		
		// mode 1: insert mode, draw a cursor bar at the insertion side
		if (model.getMode() == EditorModel.INSERT) {
			g.setColor(Color.black);
		
			if (model.getDir() == EditorModel.NEXT) {
				g.fillRect(r.x + r.width - 1, r.y, 1, r.height);
			} else {
				g.fillRect(r.x + 1, r.y, 1, r.height);
			}
			
			g.setColor(SELECTED_INSERT_COLOR);
			g.drawRect(r.x, r.y, r.width, r.height);
		} else {
			g.setXORMode(Color.white);
			g.fill3DRect(r.x, r.y, r.width, r.height, false);
			g.setPaintMode();
		}
	}

	protected void processMouseMotionEvent(MouseEvent e) {
		Point p = getDrawPoint();
		e.translatePoint(-p.x, -p.y);
		super.processMouseMotionEvent(e);
	}

	protected void processMouseEvent(MouseEvent e) {
		Point p = getDrawPoint();
		e.translatePoint(-p.x, -p.y);
		super.processMouseEvent(e);
	}
	
	public void mouseMoved(MouseEvent e) {
		model.highlightBlockInPoint(e.getPoint());
	}

	public void mouseDragged(MouseEvent e) {
		requestFocus();
		Rectangle r = getEditingRect();
		
		int ident = 40;
		r.setSize(r.width - ident, r.height - ident);
		r.translate(ident / 2, ident / 2);
		Point p = e.getPoint();
		if (r.contains(p)) {
			model.selectPoints(startDragPoint, e.getPoint());
		} else if (System.currentTimeMillis() - oldMoved > SCROLL_DELAY) {
			oldMoved = System.currentTimeMillis();
			model.selectPoints(startDragPoint, e.getPoint());
		}
	}
	
	public void mouseClicked(MouseEvent e) {
		requestFocus();
		model.selectPoint(e.getPoint());
	}
	
	public void mousePressed(MouseEvent e) {
		startDragPoint = e.getPoint();
	}
	
	public void mouseReleased(MouseEvent e) {}

	public void mouseEntered(MouseEvent e) {}
	
	public void mouseExited(MouseEvent e) {}

	public void keyTyped(KeyEvent e) {
		try {
			if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0) {
				if (e.getKeyChar() == '\u0003') {
					model.copy();
				} else if (e.getKeyChar() == '\u0016') {
					model.paste();
				} else if (e.getKeyChar() == '\u0018') {
					model.cut();
				} else if (e.getKeyChar() == '\u001a') {
					model.undo();
				} else if (e.getKeyChar() == '\u0019') {
					model.redo();
				}
			} else {
				if (isAcceptable(e.getKeyChar())) {
					model.insert(translate(e.getKeyChar()));
				}
			}
		} catch (ParseException ex) {
			Toolkit.getDefaultToolkit().beep();
			ex.printStackTrace();
		}
	}
	
	public void keyPressed(KeyEvent e) {
		try {
			if (e.getKeyCode() == KeyEvent.VK_DELETE) {
				model.delete();
			} else if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
				model.backSpace();
			} else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
				if ((e.getModifiers() & InputEvent.SHIFT_MASK) != 0) {
					model.selectPreviousMulti();
				} else {
					model.selectPrevious();
				}
			} else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
				if ((e.getModifiers() & InputEvent.SHIFT_MASK) != 0) {
					model.selectNextMulti();
				} else {
					model.selectNext();
				}
			}
		} catch (ParseException ex) {
			Toolkit.getDefaultToolkit().beep();
			ex.printStackTrace();
		}
	}
	
	public void keyReleased(KeyEvent e) {}

	public void componentResized(ComponentEvent e) {
		createBackgroundImage();
	}
	
	public void componentMoved(ComponentEvent e) {}
	
	public void componentShown(ComponentEvent e) {}
	
	public void componentHidden(ComponentEvent e) {} 

	public void highlightedBlockChanged(EditorEvent e) {
		Rectangle r = getEquationRectangle();  
		repaint(r.x, r.y, r.width, r.height);
	}

	public void selectedBlockChanged(EditorEvent e) {
		Rectangle r = getEquationRectangle();  
		repaint(r.x, r.y, r.width, r.height);
		
		Rectangle vr = getEditingRect();
		Point dp = getDrawPoint();
		Point ep = model.getEditPoint();
		if (!vr.contains(ep)) {
			Dimension ps = scrollPane.getViewportSize();
			Point p = new Point(ep.x + dp.x - ps.width / 2, ep.y + dp.y - ps.height / 2);
			scrollPane.setScrollPosition(p);
		}
	}

	private Rectangle getEditingRect() {
		int dw = scrollPane.getVScrollbarWidth();
		int dh = scrollPane.getHScrollbarHeight();
		
		Dimension ps = scrollPane.getViewportSize();
		Dimension vs = new Dimension(ps.width - 2 * dw, ps.height - 2 * dh);
		Rectangle vr = new Rectangle(scrollPane.getScrollPosition(), vs);
		Point dp = getDrawPoint();
		vr.translate(-dp.x + dw, -dp.y + dh);

		return vr;
	}
	
	public void equationChanged(EditorEvent e) {
		prepareEquationImage();

		Dimension size = getSize();
		Dimension eqSize = model.getSize();
		Dimension paneSize = scrollPane.getViewportSize();
	
		int dw = scrollPane.getVScrollbarWidth();
		int dh = scrollPane.getHScrollbarHeight();
	
		if ((eqSize.width + IDENT > size.width ||
		     eqSize.height + IDENT > size.height)) {
		     
			refreshParent();    
		}
		
		if ((size.width >= paneSize.width - 2 * dw ||
			 size.height >= paneSize.height - 2 * dh) &&
			(eqSize.width < size.width - 2 * paneSize.width &&
			 eqSize.height < size.height - 2 * paneSize.height ||
			 eqSize.width + IDENT < paneSize.width &&
			 eqSize.height + IDENT  < paneSize.height)) {
			 
			refreshParent();
		}

		repaint();
	}
	
	private void refreshParent() {
		scrollPane.invalidate();
		scrollPane.validate();	
		scrollPane.repaint();
	}
	
	private Point getDrawPoint() {
		Dimension size = getSize();
		int x = (size.width - equationImage.getWidth(this)) / 2;
		int y = (size.height - equationImage.getHeight(this)) / 2;
		return new Point(x, y);
	}
	
	private Rectangle getEquationRectangle() {
		int d = 20;
		return new Rectangle(getDrawPoint().x - d, getDrawPoint().y - d,
							 equationImage.getWidth(this) + 2 * d,
							 equationImage.getHeight(this) + 2 * d);
	}
	
	private static Vector ACCEPTABLE_CHARS = new Vector();
	private static Hashtable SPECIAL_CHARS;		
	
	static {
		for (int i = 0;i<SupportedChars.CHARS.length; i++) {
			ACCEPTABLE_CHARS.addElement(new Character(SupportedChars.CHARS[i]));
		}
		ACCEPTABLE_CHARS.addElement(new Character('\t'));
		ACCEPTABLE_CHARS.addElement(new Character(' '));
		SPECIAL_CHARS = new Hashtable();
		SPECIAL_CHARS.put(new Character('-'), "\\longminus");
		SPECIAL_CHARS.put(new Character('{'), "\\{");
		SPECIAL_CHARS.put(new Character('}'), "\\}");
		SPECIAL_CHARS.put(new Character('\\'), "\\\\");
		SPECIAL_CHARS.put(new Character('_'), "\\_");
		SPECIAL_CHARS.put(new Character('^'), "\\^");
		SPECIAL_CHARS.put(new Character('\t'), "\\:\\:\\:\\:\\:\\:\\:\\:");
		SPECIAL_CHARS.put(new Character(' '), "\\:");
	}
	
	private static boolean isAcceptable(char c) {
		return ACCEPTABLE_CHARS.contains(new Character(c));
	}
	
	private static String translate(char c) {
		Character co = new Character(c);
		if (SPECIAL_CHARS.containsKey(co)) {
			return (String)SPECIAL_CHARS.get(co);
		} else {
			return String.valueOf(c);
		} 
	}
}
