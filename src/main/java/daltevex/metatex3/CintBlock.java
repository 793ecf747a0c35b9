/*
 * Wraps one child block in a contour integral: sizeSelf widens the box around the child and shifts
 * the child right, and paintSelf draws an oval across the middle three sevenths of the height.
 */
package daltevex.metatex3;

import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Vector;

/**
* Contour integral block.
*/
public class CintBlock extends Block
{
   public CintBlock()
   {
      super(1);
   }

   //BLOCK'S METHODS

   public int getArgType(int i)
   {
      return (i == 0)? BLOCK : ERROR;
   }

   public boolean testArgs(Vector args)
   {
      if (args.size() == 1)
          return true;
      return false;
   }

   public void setArgs(Vector args)
   {
      this.blocks[0] = (Block)args.elementAt(0);
   }

   public void paintSelf(Graphics g)
   {
      g.drawOval(3, 2*getHeight()/7, width-6, 3*getHeight()/7);
   }

   public void sizeSelf()
   {
      super.sizeSelf();
      blocks[0].setScale(scale);
      Dimension sz = blocks[0].getSize();
      width = (int)(sz.width*1.5 + 6);
      // Example: child width 20 gives width 36 and a shift of 9 plus 40*scale/36.
      this.coords[0].x += width/4 + 40*scale/width;
   }

}
