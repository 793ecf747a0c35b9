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

/**
 * Momentary text button with its own colours and an enabled flag; while disabled, mouse input is
 * ignored.
 */
public class TextClickButton extends Canvas implements MouseListener {
  public static int CLICKED = 55555;
  /**
   * Colours and font are shared by all instances.
   */
  private static Font FONT = new Font("Helvetica", Font.BOLD, 15);
  private static Color LIGHT_BG_COLOR = new Color(122, 122, 255);
  private static Color DARK_BG_COLOR = new Color(0, 0, 122);
  private static Color BG_COLOR = Color.blue;
  private static Color FG_COLOR = Color.white;
  private static Color DISABLED_BG_COLOR = Color.decode("#5D5DE6");
  private static Color DISABLED_FG_COLOR = Color.decode("#90ADDE");

  protected String label;
  /**
   * Kept separately from the Component enabled state, which this override does not update.
   */
  private boolean enabled;
  private Dimension size;

  public TextClickButton(String label) {
    this.label = label;
    setEnabled(true);
    setFont(FONT);
    addMouseListener(this);
  }

  /**
   * Swaps the colour scheme between enabled and disabled and repaints.
   */
  public void setEnabled(boolean value) {
     enabled = value;
     if (value) {
       setForeground(FG_COLOR);
       setBackground(BG_COLOR);
     } else {
       setForeground(DISABLED_FG_COLOR);
       setBackground(DISABLED_BG_COLOR);
     }
     repaint();
  }

  public void paint(Graphics g) {
    int width = getSize().width;
    int height = getSize().height;

    g.setColor(getBackground());
    g.fillRect(0, 0, width, height);
    // Pressed: dark edges top and left, light edges bottom and right, so the face looks sunken;
    // otherwise reversed, so it looks raised.
    if (mousePressing) {
      // light shadows
      g.setColor(LIGHT_BG_COLOR);
      g.drawLine(width - 2, 0, width - 2, height - 2);
      g.drawLine(0, height - 2, width - 2, height - 2);
      // dark shadows
      g.setColor(DARK_BG_COLOR);
      g.drawLine(1, 1, 1, height);
      g.drawLine(1, 1, width, 1);
      // frames
      g.setColor(Color.black);
      g.drawLine(0, 0, 0, height);
      g.drawLine(0, 0, width,0);
    } else { // mouse is released
      // light shadows
      g.setColor(LIGHT_BG_COLOR);
      g.drawLine(1, 1, width, 1);
      g.drawLine(1, 1, 1, height);
      // dark shadows
      g.setColor(DARK_BG_COLOR);
      g.drawLine(width - 2, 1, width - 2, height);
      g.drawLine(1, height - 2, width,height - 2);
      // frames
      g.setColor(Color.black);
      g.drawLine(width - 1, 1, width - 1, height);
      g.drawLine(1, height - 1, width,height - 1);
    }

    if (mousePressing) {
      g.translate(1,1);
    }
    drawContent(g);
  }

  public void drawContent(Graphics g) {
    g.setColor(getForeground());
    g.setFont(getFont());
    FontMetrics fm = getFontMetrics(getFont());
    // Centres the label horizontally, and vertically by placing the baseline half a line height
    // below the middle plus the ascent.
    g.drawString(label, (getSize().width - fm.stringWidth(label)) / 2,  getSize().height / 2 +fm.getAscent() - fm.getHeight() / 2);
  }

  /**
   * Only records the size here; paint and text centring use this stored value, not the component
   * bounds.
   */
  public void setSize(Dimension size) {
     this.size = size;
  }

  /**
   * Returns null until setSize(Dimension) has been called, and paint relies on it.
   */
  public Dimension getSize() {
     return size;
  }

  private  Vector listeners = new Vector();
  private boolean mousePressing;

  public synchronized void addActionListener(ActionListener l) {
     listeners.addElement(l);
  }

  public synchronized void removeActionListener(ActionListener l) {
     listeners.removeElement(l);
  }

  protected void fireActionPerformed() {
     ActionEvent e = new ActionEvent(this, CLICKED,"");
     for (int i=0; i<listeners.size(); i++) {
        ((ActionListener)listeners.elementAt(i)).actionPerformed(e);
     }
  }
  public void mouseClicked(MouseEvent evt) { }
  public void mouseEntered(MouseEvent evt) { }
  public void mouseExited(MouseEvent evt) { }
  public void mousePressed(MouseEvent evt) {
    // A press while disabled is ignored, so no action follows.
    if (enabled) {
      mousePressing = true;
      repaint();
    }
  }
  public void mouseReleased(MouseEvent evt) {
    // While disabled the pressing flag is left as it is; a press that began while enabled stays
    // set after disabling.
    if (enabled) {
      try {
         if (mousePressing) {
            fireActionPerformed();
         }
      } finally {
        mousePressing = false;
        repaint();
      }
    }
  }
}
