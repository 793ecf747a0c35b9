/*
 * Abstract AWT button that listens to its own mouse events, tracks hover and press state, paints a
 * flat, raised or sunken face to match, and notifies registered action listeners when a press is
 * released; subclasses draw only the face content.
 */
package daltevex.metatex3.applet.util.gui;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

public abstract class ClickButton extends Canvas implements MouseListener {
  /**
   * Used as the id of every ActionEvent this button fires.
   */
  public static int CLICKED = 55555;

  private  Vector listeners = new Vector();
  private boolean mousePressing;
  private boolean underMouse;

  public ClickButton() {
    addMouseListener(this);
  }

  public void paint(Graphics g) {
    if (underMouse) {
       if (mousePressing) {
          g.setColor(getBackground());
          g.fill3DRect(0,0,getSize().width, getSize().height, false);
       } else {
          g.setColor(getBackground());
          g.fill3DRect(0,0,getSize().width, getSize().height, true);
       }
    } else {
      g.setColor(getBackground());
      g.fillRect(0,0,getSize().width, getSize().height);
    }

    // Shifts the content one pixel down and right so it looks pushed in while pressed.
    if (mousePressing) {
       g.translate(1,1);
    }
    drawContent(g);
  }

  public synchronized void addActionListener(ActionListener l) {
     listeners.addElement(l);
  }

  public synchronized void removeActionListener(ActionListener l) {
     listeners.removeElement(l);
  }

  /**
   * Listeners are called in registration order, each getting the same event with an empty command
   * string.
   */
  protected void fireActionPerformed() {
     ActionEvent e = new ActionEvent(this, CLICKED,"");
     for (int i=0; i<listeners.size(); i++) {
        ((ActionListener)listeners.elementAt(i)).actionPerformed(e);
     }
  }

  public void mouseClicked(MouseEvent evt) { }
  public void mousePressed(MouseEvent evt) {
    mousePressing = true;
    repaint();
  }
  /**
   * The finally block clears the press flag and repaints even if a listener throws, so the button
   * does not stay drawn as pressed.
   */
  public void mouseReleased(MouseEvent evt) {
     try {
        if (mousePressing) {
          fireActionPerformed();
        }
     } finally {
       mousePressing = false;
       repaint();
     }
  }
  public void mouseEntered(MouseEvent evt) { underMouse = true; repaint(); }
  public void mouseExited(MouseEvent evt) { underMouse = false; repaint(); }

  public abstract void drawContent(Graphics g);
}
