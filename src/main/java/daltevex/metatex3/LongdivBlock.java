/*
 * Draws a long division: blocks[1] above a rule and blocks[0] below it, both right-aligned, with
 * an arc left of blocks[0]; the baseline is that of blocks[0].
 */
package daltevex.metatex3;

import java.awt.Graphics;
import java.util.Vector;

/**
* Division "longdiv" block.
*/
public class LongdivBlock extends Block
{
   private int rad;
   /**
    * Arc radius and horizontal depth, set by sizeSelf for paintSelf.
    */
   private int  wl;

   public LongdivBlock()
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
      double r = (blocks[0].getHeight() + 2)/(2*Math.sin(Math.PI/5));
      // The arc spans 72 degrees with a chord of blocks[0]'s height plus 2; wl is how far it
      // bulges. Example: height 10 gives r about 10.2, wl 1 and rad 10.
      this.wl  = (int)(r*(1 - Math.cos(Math.PI/5)));
      this.rad = (int)r;
      this.width   = Math.max(blocks[0].width, blocks[1].width) + this.wl + 2;
      int height   = blocks[1].getHeight() + blocks[0].getHeight() + 3;
      this.ascent = blocks[1].getHeight() + blocks[0].ascent + 3;
      this.descent = height - this.ascent;
      this.coords[0].x = this.width - blocks[0].width;
      this.coords[0].y = this.ascent - blocks[0].ascent;
      this.coords[1].x = this.width - blocks[1].width;
      this.coords[1].y = 0;
   }

   public void paintSelf(Graphics g)
   {
      g.drawLine(0, blocks[1].getHeight() + 2, width - 1, blocks[1].getHeight() + 2);
      int x = this.wl - 2*this.rad;
      int y = blocks[1].getHeight() + blocks[0].getHeight()/2 - this.rad + 3;
      g.drawArc(x, y, 2*this.rad, 2*this.rad, -36, 72);
   }

}
