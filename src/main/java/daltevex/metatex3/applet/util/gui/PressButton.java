/*
 * A toggle button drawn on a canvas. Mouse events update the held, hover and toggled flags, and
 * each change repaints. Paint draws a flat, raised or sunken frame, then hands the shifted
 * graphics to the subclass's drawContent. A completed press flips the toggled state and notifies
 * listeners with an event whose ID gives the new state.
 */
package daltevex.metatex3.applet.util.gui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

public abstract class PressButton extends Canvas implements MouseListener {
	public static int PRESSED = 777;
	public static int RELEASED = 77777;
	
	public PressButton() {
		addMouseListener(this);
	}
	
	public void paint(Graphics g) {
		if(mousePressing || pressed) {
			g.setColor(getBackground().brighter());
			g.fill3DRect(0, 0, getSize().width, getSize().height, false);
			if(pressed && !underMouse) {
				// Each channel is lightened by about a sixth and capped at 255, so a red of 120
				// becomes 121*7/6 = 141.
				int red = Math.min(255, (getBackground().getRed() + 1) * 7/6);
				int green = Math.min(255, (getBackground().getGreen() + 1) * 7/6);
				int blue = Math.min(255, (getBackground().getBlue() + 1) * 7/6);
				g.setColor(new Color(red, green, blue));
				g.fillRect(1, 1, getSize().width - 2, getSize().height - 2);
			}
		} else {
			g.setColor(getBackground());
			if(underMouse) g.fill3DRect(0, 0, getSize().width, getSize().height, true);
		}
		
		// Content shifts 2 px while held and 1 px while toggled on, so it appears to sink.
		int d = 0;
		if(mousePressing) d = 2;
		else if(pressed) d = 1;
		g.translate(d, d);
		
		drawContent(g);
	}
	
	public abstract void drawContent(Graphics g);
	
	
	
	private Vector listeners = new Vector();

	public synchronized void addActionListener(ActionListener l) {
		listeners.addElement(l);
	}

	public synchronized void removeActionListener(ActionListener l) {
		listeners.removeElement(l);
	}

	protected void fireActionPerformed() {
		// Called after the toggle, so the ID reports the new state: PRESSED when now on, RELEASED
		// when now off.
		ActionEvent e = new ActionEvent(this, pressed ? PRESSED : RELEASED, "");
		for (int i = 0; i < listeners.size(); i++) {
			ActionListener l = (ActionListener) listeners.elementAt(i);
			l.actionPerformed(e);
		}
	}
	
	public void mouseClicked(MouseEvent e) {}

	protected boolean mousePressing;
	protected boolean underMouse;
	
	public void mousePressed(MouseEvent e) {
		mousePressing = true;
		repaint();
	}
	
	public void mouseReleased(MouseEvent e) {
		if(mousePressing) {
			pressed = !pressed;
			fireActionPerformed();
		}
		mousePressing = false;
		repaint();
	}
	
	public void mouseEntered(MouseEvent e) {
		underMouse = true;
		repaint();
	}
	
	public void mouseExited(MouseEvent e) {
		underMouse = false;
		repaint();
	}
	
	protected boolean pressed;
	
	/**
	 * Changes the state and repaints only; no listeners are notified.
	 */
	public void setPressed(boolean pressed) {
		if(this.pressed != pressed) {
			this.pressed = pressed;
			repaint();
		}
	}
	
	public boolean isPressed() {
		return pressed;
	}
}
