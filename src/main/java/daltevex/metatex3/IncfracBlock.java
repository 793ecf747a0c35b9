/*
 * Sets the first child up-left and the second down-right of a slanted slash; sizeSelf lays out
 * both and stores the slash geometry that paintSelf reads, so sizing must come first.
 */
package daltevex.metatex3;

import java.awt.Graphics;
import java.util.Vector;

/**
* Fraction block with numerator and denominator separated by a slash.
*/
public class IncfracBlock extends Block
{
   // coordinates of slashes
   private int slashShift;
   private int slashPos;
   private int slashHalfHeight;

   public IncfracBlock()
   {
      super(2);
   }

   //BLOCK'S METHODS

   public int getArgType(int i)
   {
      return i < 2 ? BLOCK : ERROR;
   }

   public boolean testArgs(Vector args)
   {
      if (args.size() == 2)
         return true;
      return false;
   }

   public void sizeSelf()
   {
      int[] metric = getFont().getSpaceMetric();
      this.ascent  = blocks[0].getHeight() + 2;
      this.descent = blocks[1].getHeight() + 2;
      this.width   = blocks[0].width + blocks[1].width + 8;

      // Example: space metric entries 8 and 12 give shift 6 and half-height 9, so the slash runs
      // from 6 left and 9 below the baseline to 6 right and 9 above.
      this.slashShift = (int)(metric[0]*0.75);
      this.slashHalfHeight = (int)(metric[1]*0.75);
      // The slash is centred on the second child's left edge.
      this.slashPos = this.width - this.blocks[1].width;

      this.coords[0].x = 3;
      this.coords[0].y = 0;
      this.coords[1].x = this.width - blocks[1].width;
      this.coords[1].y = this.ascent + 2;
   }

   public void paintSelf(Graphics g)
   {
      g.drawLine(this.slashPos - this.slashShift,
                 ascent + this.slashHalfHeight,
                 this.slashPos + this.slashShift,
                 ascent - this.slashHalfHeight);
      g.drawLine(this.slashPos - this.slashShift - 1,
                 ascent + this.slashHalfHeight,
                 this.slashPos + this.slashShift - 1,
                 ascent - this.slashHalfHeight);
   }

}
