/*
 * Draws one tab of the tab bar as a rounded 56x30 shape showing an image or, when there is no
 * image, its label in small bold text. Three flags drive it: clicked marks the selected tab,
 * bEnter the hover state, and down whether a pressed pointer is still over the tab. A mouse press
 * notifies the registered action listeners first and only then marks the tab as clicked; the tab
 * bar's listener reads the label as the id to show the matching card and unclick every other tab.
 */
package daltevex.metatex3.applet.editor.gui;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

/**
 * Tab button of a tab choice. Shows an image icon, or its label when there
 * is no image.
 * 
 */
public class TabButtonChoice extends java.awt.Component {

	private String label = null;

	/** graphical parameters of the button state */
	protected boolean pressed, clicked, down, bEnter;

	private ActionListener actionListener;

	private Color darkGrayEd = new Color(204, 204,204);

	private Color grayEd = new Color(239, 239, 239);
	
	private Color orangeEd = new Color(250,193,92);
	
	private int w, h;

	private Vector listeners;

	private Image image = null;

	/** Creates new tab button. */
	public TabButtonChoice(Image img, String label, boolean bClicked) {
		// Fixed size: the tab bar places tabs at multiples of getW and its rows are 30 pixels
		// high.
		w=56;
		h=30;
		setLabel(label);

		image = img;
		clicked = bClicked;
		pressed = false;
		setSize(w, h);
		listeners = new Vector();
		addMouseListener(new TabButtonMouseListener());
		addMouseMotionListener(new TabButtonMouseMotionListener());
	}

	/**
	 * Listeners are called in the order they were added, each with this component as source, which
	 * the tab bar casts back to read the id.
	 */
	protected void fireActionPerformed() {
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "");
		for (int i = 0; i < listeners.size(); i++) {
			ActionListener l = (ActionListener) listeners.elementAt(i);
			l.actionPerformed(e);
		}
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
		repaint();
	}

	/**
	 * Returns the minimum size of this button.
	 * 
	 * @return the minimum size of this button
	 * @see #getPreferredSize
	 */
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	/**
	 * Returns the preferred size of this button.
	 * 
	 * @return the preferred size of this button
	 * @see #getMinimumSize
	 */
	public Dimension getPreferredSize() {
		return new Dimension(w, h);
	}

	public synchronized void addActionListener(ActionListener l) {
		// The actionListener field is null here, and AWTEventMulticaster.add with a null first
		// argument returns the second, so the vector holds l itself; that lets
		// removeActionListener find it by equality.
		listeners.addElement(AWTEventMulticaster.add(actionListener, l));
	}

	public synchronized void removeActionListener(ActionListener l) {
		listeners.removeElement(l);
	}

	/**
	 * Repaints this button.
	 */
	public void paint(Graphics g) {

		// Clicked wins over hover: a selected tab is light gray with orange edges and bottom line,
		// a hovered tab orange with light gray edges, and an idle tab solid darker gray with no
		// bottom line.
		if (clicked) {
			drawButtonShape(g, orangeEd, grayEd, orangeEd, true);
			g.setColor(orangeEd);
		} else if (bEnter) {
			drawButtonShape(g, grayEd, orangeEd, grayEd, true);
			g.setColor(grayEd);
		} else {
			drawButtonShape(g, darkGrayEd, darkGrayEd, orangeEd, false);
			g.setColor(orangeEd);
		}

		if (image != null) {
			// Centers the image: a 32-pixel-wide icon in the 56-pixel tab starts at x = 12.
			g.drawImage(image, (int) (0.5*(w-image.getWidth(null))), 
			             (int)(0.5*(h-image.getHeight(null))), null);
		} else {
				g.setFont(new Font("Verdana", Font.BOLD, 8));
				Dimension sz = getSize();
				FontMetrics m = g.getFontMetrics();
				// These locals hide the w and h fields. Adding leading and ascent to the top of
				// the centered text box gives the baseline.
				int w = m.stringWidth(label);
				int h = m.getHeight();
				int x = (sz.width - w) / 2;
				int y = (sz.height - h) / 2;
				y += m.getLeading() + m.getAscent();
				g.drawString(label, x, y);
		}
	}

	public void setClicked(boolean bTest) {
		clicked = bTest;
		repaint();
	}

	public boolean getStateClick() {
		return clicked;
	}

	/**
	 * Fills a rectangle w-20 wide, then a quarter ellipse whose box is 40 wide and 2h tall, so the
	 * right side curves from the top down to the bottom-right corner; the outline covers the top,
	 * the left and the curve, and the optional line marks the bottom edge.
	 */
	public void drawButtonShape(Graphics g, Color foreground, Color background,
			Color extraLine, boolean bExtraLine) {
		g.setColor(background);
		g.fillRect(0, 0, w - 20, h);
		g.fillArc(w - 40, 1, 40, h * 2, 0, 90);

		g.setColor(foreground);
		
		g.drawLine(0, 0, w - 20, 0);
		g.drawLine(0, 0, 0, h);

		g.drawArc(w - 40, 1, 40, h * 2, 0, 90);

		if (bExtraLine) {
			g.setColor(extraLine);
			g.drawLine(0, h - 1, w, h - 1);
		}
	}

	/** Mouse listener tracking press, release, enter and exit events. */
	public class TabButtonMouseListener extends java.awt.event.MouseAdapter {

		// ---------------- MouseListener interface -----------------------

		public void mousePressed(MouseEvent e) {
			// Listeners run before the tab marks itself clicked, on every press, including one on
			// the edge pixels that the bounds check below leaves out.
			fireActionPerformed();

			Point p = e.getPoint();
			// Strict bounds exclude row 0 and column 0, so a press there fires the action but does
			// not set clicked.
			if (p.x < w && p.y < h && p.x > 0 && p.y > 0) {
				clicked = true;
				down = true;
				repaint();
			}
		}

		public void mouseReleased(MouseEvent e) {
			if (down) {
				down = false;
				repaint();
			}
		}

		public void mouseEntered(MouseEvent e) {
			// A selected or pressed tab gets no hover highlight.
			if (!down && !clicked) {
				bEnter = true;
				repaint();
			}
		}

		public void mouseExited(MouseEvent e) {
			if (bEnter) {
				bEnter = false;
				repaint();
			}
		}
	}

	/** Mouse Listener to detect mouseDragged events. */
	public class TabButtonMouseMotionListener extends
			java.awt.event.MouseMotionAdapter {

		// --------------- MouseMotionListener interface --------------------

		public void mouseDragged(java.awt.event.MouseEvent e) {
			Point p = e.getPoint();
			// While a clicked tab is dragged, down follows whether the pointer is inside; leaving
			// also drops the hover flag.
			if (p.x < w && p.y < h && p.x > 0 && p.y > 0 && clicked) {

				if (!down) {
					down = true;
					repaint();
				}
			} else {
				if (down) {
					down = false;
					bEnter = false;
					repaint();
				}
			}
		}
	}

	/**
	 * The label doubles as the id that the tab bar matches against card names.
	 */
	public String getId() {
		return label;
	}

	public int getW() {
		return w;
	}

	public int getH() {
		return h;
	}
}
