/*
 * Keeps CintBlock's layout and oval, then draws two strokes meeting at x 4 above mid-height,
 * forming a small caret.
 */
package daltevex.metatex3;

import java.awt.Graphics;

/**
* Closed contour integral block.
*/
public class ConintBlock extends CintBlock
{

   public void paintSelf(Graphics g)
   {
      super.paintSelf(g);
      g.drawLine(0, (getHeight()/2) + 1, 4, (getHeight()/2) - 2);
      g.drawLine(7, (getHeight()/2) + 1, 4, (getHeight()/2) - 2);
   }

}
