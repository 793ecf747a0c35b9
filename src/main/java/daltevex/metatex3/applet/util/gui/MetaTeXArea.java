/*
 * Renders lines of text as parsed blocks stacked vertically into one image, which the bordered
 * canvas then centers and frames.
 */
package daltevex.metatex3.applet.util.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.text.ParseException;
import java.util.Vector;

import daltevex.metatex3.Block;
import daltevex.metatex3.ImageFactory;
import daltevex.metatex3.Parser;

public class MetaTeXArea extends BorderedCanvas {
  private Parser parser;

  public MetaTeXArea(Parser parser) throws ParseException {
    this.parser = parser;
  }

  /**
   * Sizes the image to the widest block and the summed heights, e.g. blocks of 30x10 and 50x12
   * give 50x22 with the second drawn at y=10; a ParseException from any line leaves the previous
   * image in place.
   */
  public void setLines(Vector lines) throws ParseException {
    Vector blocks  = new Vector();
    int maxx = 0;
    int maxy = 0;
    for (int i=0;i<lines.size(); i++) {
      String line = (String) lines.elementAt(i);
      Block b = parser.parse(line);
      blocks.addElement(b);
      if (b.getSize().width>maxx) {
        maxx = b.getSize().width;
      }
      maxy += b.getSize().height;

    }
    img = ImageFactory.createImage(maxx,maxy);
    Graphics g = img.getGraphics();
    g.setColor(getBackground());
    g.fillRect(0,0,maxx,maxy);
    for (int i=0; i<blocks.size(); i++ ) {
       g.setColor(Color.black);
       Block  b = (Block) blocks.elementAt(i);
       b.paint(g);
       // Moves the origin below this block so the next one is drawn under it.
       g.translate(0,b.getSize().height);
    }
    g.dispose();
    repaint();
  }

  public void setString(String text) throws ParseException {
    Vector lines = new Vector();
    lines.addElement(text);
    setLines(lines);
  }
}
