/*
 * Stacks two children centred one over the other with a rule between; the first child fills the
 * ascent and the second the descent.
 */
package daltevex.metatex3;

import java.awt.Graphics;
import java.util.Vector;

/**
* Fraction (writen as one on the top of another one) block.
*/
public class FracBlock extends Block
{
   public FracBlock()
   {
      super(2);
   }

   //BLOCK'S METHODS

   public int getArgType(int i)
   {
      return i < 2 ? BLOCK : ERROR;
   }

   public void paintSelf(Graphics g)
   {
      g.drawLine(0, ascent+1, width-1, ascent+1);
   }

   public void sizeSelf()
   {
      this.ascent  = blocks[0].getHeight()+2;
      this.descent = blocks[1].getHeight()+4;
      this.width   = Math.max(blocks[0].width, blocks[1].width) + 4;
      this.coords[0].x = (this.width - blocks[0].width)/2;
      this.coords[0].y = 0;
      this.coords[1].x = (this.width - blocks[1].width)/2;
      // Example: numerator height 10 gives ascent 12, the rule at y 13 and the denominator top at
      // y 15.
      this.coords[1].y = this.ascent+3;
   }

   public boolean testArgs(Vector args)
   {
      if (args.size() == 2)
         return true;
      return false;
   }
}
