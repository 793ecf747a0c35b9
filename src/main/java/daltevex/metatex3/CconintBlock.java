/*
 * Draws the CintBlock shape, then adds two strokes meeting just above mid-height near the right
 * edge, forming an upward-pointing chevron.
 */
package daltevex.metatex3;

import java.awt.Graphics;

public class CconintBlock extends CintBlock 
  {

      public void paintSelf (Graphics g)
         {
         super.paintSelf(g);
         g.drawLine(width, getHeight() / 2 + 1, width - 4, getHeight() / 2 - 2);
         g.drawLine(width - 7, getHeight() / 2 + 1, width - 4, getHeight() / 2 - 2);
         }

  } // CconintBlock class
