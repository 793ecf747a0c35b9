package daltevex.metatex3.applet.util.gui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

/**
 * Toggle button: each complete click flips pressed and fires PRESSED or RELEASED for the new
 * state.
 */
public abstract class PressButton extends Canvas implements MouseListener {
  public static int PRESSED = 777;
  public static int RELEASED = 77777;

  protected boolean pressed;
  private  Vector listeners = new Vector();
  protected boolean mousePressing;
  protected boolean underMouse;

  public PressButton() {
    addMouseListener(this);
  }

  public void paint(Graphics g) {
    if (mousePressing || pressed) {
      g.setColor(getBackground().brighter());
      g.fill3DRect(0,0,getSize().width, getSize().height, false);
      if (pressed && !underMouse) {
         // Lightens each channel by about a sixth, capped at 255; red 120 gives 141. The +1 lets a
         // zero channel rise as well.
         int r = Math.min(255,(getBackground().getRed()+1)*7/6);
         int gr = Math.min(255,(getBackground().getGreen()+1)*7/6);
         int b = Math.min(255,(getBackground().getBlue()+1)*7/6);
         g.setColor(new Color(r,gr,b));
         g.fillRect(1,1,getSize().width-2, getSize().height-2);
      }
    } else {
       g.setColor(getBackground());
       if (underMouse) {
          g.fill3DRect(0,0,getSize().width, getSize().height, true);
       }
    }

    // Content shifts two pixels during a press and one while latched down.
    int x=0;
    if (mousePressing) {
       x = 2;
    } else if (pressed) {
       x = 1;
    }
    g.translate(x,x);
    drawContent(g);
  }

  public abstract void drawContent(Graphics g);


  public synchronized void addActionListener(ActionListener l) {
     listeners.addElement(l);
  }

  public synchronized void removeActionListener(ActionListener l) {
     listeners.removeElement(l);
  }

  protected void fireActionPerformed() {
     // The event ID reflects the state after the toggle.
     ActionEvent e = new ActionEvent(this, pressed ? PRESSED : RELEASED,"");
     for (int i=0; i<listeners.size(); i++) {
        ((ActionListener)listeners.elementAt(i)).actionPerformed(e);
     }
  }

  public void mouseClicked(MouseEvent evt) { }
  public void mousePressed(MouseEvent evt) {
    mousePressing = true;
    repaint();
  }
  public void mouseReleased(MouseEvent evt) {
     if (mousePressing) {
        // Toggles before firing, so listeners see the new state.
        pressed = !pressed;
       fireActionPerformed();
    }
    mousePressing = false;
    repaint();
  }
  public void mouseEntered(MouseEvent evt) { underMouse = true; repaint(); }
  public void mouseExited(MouseEvent evt) { underMouse = false; repaint(); }

  /**
   * Changes state without firing any action, so listeners are not told.
   */
  public void setPressed(boolean value) {
     if (pressed!=value) {
       pressed = value;
       repaint();
     }
  }

  public boolean isPressed() {
     return pressed;
  }
}
