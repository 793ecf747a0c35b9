/*
 * A momentary push button that draws a centered text label on a canvas with a hand-drawn bevel.
 * Pressing repaints it sunken, and releasing repaints it raised and sends one CLICKED event to
 * each registered listener. The enabled flag picks the color pair, and while it is false the mouse
 * handlers ignore input. Its size comes only from a Dimension set through setSize, which paint
 * relies on.
 */
package daltevex.metatex3.applet.util.gui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

public class TextClickButton extends Canvas implements MouseListener {
	public static int CLICKED = 55555;
	private static Font FONT = new Font("Helvetica", Font.BOLD, 15);

	private static Color LIGHT_BG_COLOR = new Color(122, 122, 255);
	private static Color DARK_BG_COLOR = new Color(0, 0, 122);
	private static Color BG_COLOR = Color.blue;
	private static Color FG_COLOR = Color.white;
	private static Color DISABLED_BG_COLOR = Color.decode("#5D5DE6");
	private static Color DISABLED_FG_COLOR = Color.decode("#90ADDE");

	protected String label;
	private boolean enabled;
	private Dimension size;

	public TextClickButton(String label) {
		this.label = label;
		setEnabled(true);
		setFont(FONT);
		addMouseListener(this);
	}
        
	/**
	 * Does not pass the flag on to the superclass; the local flag is what the mouse handlers
	 * check.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (enabled) {
			setForeground(FG_COLOR);
			setBackground(BG_COLOR);
		} else {
			setForeground(DISABLED_FG_COLOR);
			setBackground(DISABLED_BG_COLOR);
		}
		repaint();
	}

	public void paint(Graphics g) {
		int w = getSize().width;
		int h = getSize().height;
		
		g.setColor(getBackground());
		g.fillRect(0, 0, w, h);

		// When pressed, light lines on the bottom and right and black on the top and left give a
		// sunken edge; otherwise the colors swap sides for a raised edge.
		if(mousePressing) {
			g.setColor(LIGHT_BG_COLOR);
			g.drawLine(w - 2, 0, w - 2, h - 2);
			g.drawLine(0, h - 2, w - 2, h - 2);
			g.setColor(DARK_BG_COLOR);
			g.drawLine(1, 1, 1, h);
			g.drawLine(1, 1, w, 1);
			g.setColor(Color.black);
			g.drawLine(0, 0, 0, h);
			g.drawLine(0, 0, w, 0);
		} else {
			g.setColor(LIGHT_BG_COLOR);
			g.drawLine(1, 1, w, 1);
			g.drawLine(1, 1, 1, h);
			g.setColor(DARK_BG_COLOR);
			g.drawLine(w - 2, 1, w - 2, h);
			g.drawLine(1, h - 2, w, h - 2);
			g.setColor(Color.black);
			g.drawLine(w - 1, 1, w - 1, h);
			g.drawLine(1, h - 1, w, h - 1);
		}
		
		if(mousePressing) g.translate(1, 1);
		drawContent(g);
	}
	
	public void drawContent(Graphics g) {
		g.setColor(getForeground());
		g.setFont(getFont());
		FontMetrics fm = getFontMetrics(getFont());
		// Centers the text: with a height of 30, an ascent of 14 and a font height of 18, the
		// baseline lands at 15 + 14 - 9 = 20.
		g.drawString(label, (getSize().width - fm.stringWidth(label)) / 2, getSize().height / 2 + fm.getAscent() - fm.getHeight() / 2);
	}

	public void setSize(Dimension size) {
		this.size = size;
	}

	/**
	 * Returns null until setSize(Dimension) has been called, and paint reads it, so a size must be
	 * set first.
	 */
	public Dimension getSize() {
		return size;
	}

	// LISTENER

	private Vector listeners = new Vector();
	private boolean mousePressing;

	public synchronized void addActionListener(ActionListener l) {
		listeners.addElement(l);
	}

	public synchronized void removeActionListener(ActionListener l) {
		listeners.removeElement(l);
	}

	protected void fireActionPerformed() {
		ActionEvent e = new ActionEvent(this, CLICKED, "");
		for (int i = 0; i < listeners.size(); i++) {
			ActionListener l = (ActionListener) listeners.elementAt(i);
			l.actionPerformed(e);
		}
	}

	public void mouseClicked(MouseEvent e) {}
	
	public void mouseEntered(MouseEvent e) {}
	
	public void mouseExited(MouseEvent e) {}

	public void mousePressed(MouseEvent e) {
		if(enabled) {
			mousePressing = true;
			repaint();
		}
	}

	public void mouseReleased(MouseEvent e) {
		if(enabled) {
			// The finally resets the held state and repaints even if a listener throws.
			try {
				if(mousePressing) fireActionPerformed();
			} finally {
				mousePressing = false;
				repaint();
			}
		}
	}
}
