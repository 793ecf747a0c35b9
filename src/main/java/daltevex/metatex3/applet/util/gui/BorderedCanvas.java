/*
 * Paints a centered image inside a bevelled frame, with subclasses supplying the image through the
 * protected img field, which must be set before painting or sizing since both read its dimensions.
 */
package daltevex.metatex3.applet.util.gui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

public class BorderedCanvas extends Canvas {
  /**
   * Padding on each side of the image; a 100x40 image gives a preferred size of 112x52.
   */
  private static int IDENT = 6;
  protected Image img;

  public void paint(Graphics g) {
    int width = getSize().width;
    int height = getSize().height;

    g.setColor(getBackground());
    g.fillRect(0,0,width,height);
    // The offsets split the spare space evenly, e.g. (112-100)/2 = 6.
    g.drawImage(img, (width-img.getWidth(this))/2, (height-img.getHeight(this))/2, this);
    
    Color bordersCol = getParent().getBackground();
    g.setColor(bordersCol);
    g.drawLine(0, height-2, width-2, height-2);
    g.drawLine(width-2, 0, width-2, height-2);
    g.setColor(Color.black);
    g.drawLine(0, 0, width, 0);
    g.drawLine(0, 0, 0, height);
    g.setColor(bordersCol.darker());
    g.drawLine(1, 1, width, 1);
    g.drawLine(1, 1, 1, height);
    g.setColor(Color.white);
    g.drawLine(1, height-1, width-1, height-1);
    g.drawLine(width-1, 1, width-1, height-1);
  }

  public Dimension getPreferredSize() {
    return new Dimension(img.getWidth(this) + IDENT * 2, img.getHeight(this) + IDENT * 2);
  }
}
