/*
 * Shows plain strings as horizontally centered lines of bold text on white, drawn once into an
 * image for the bordered canvas to frame.
 */
package daltevex.metatex3.applet.util.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import daltevex.metatex3.ImageFactory;

public class UserInputTextArea extends BorderedCanvas {
  private static Font FONT = new Font("Helvetica", Font.BOLD, 15);
  public UserInputTextArea() {
    setFont(FONT);
    setBackground(Color.white);
    setForeground(Color.black);
  }
  public void setLines(String[] lines) {
    FontMetrics fm = getFontMetrics(getFont());
    int maxx = 0;
    int maxy = lines.length * fm.getHeight();
    for (int i=0; i<lines.length; i++) {
      int sw = fm.stringWidth(lines[i]);
      if (sw>maxx) {
        maxx = sw;
      }
    }
    img = ImageFactory.createImage(maxx,maxy);
    Graphics g = img.getGraphics();
    g.setColor(getBackground());
    g.fillRect(0,0,maxx,maxy);
    g.setColor(getForeground());
    g.setFont(getFont());
    // drawString places the baseline at the given y, so shifting by the ascent keeps the first
    // line inside the top of the image.
    g.translate(0,fm.getAscent());
    for (int i=0; i<lines.length; i++) {
       int sw = fm.stringWidth(lines[i]);
       // Centers each line within the widest one, e.g. widths 80 and 50 give x=15.
       g.drawString(lines[i], (maxx - sw)/2, 0);
       g.translate(0,fm.getHeight());
    }
    repaint();
  }

  public void setString(String str) {
     setLines(new String[]{str});
  }
}
