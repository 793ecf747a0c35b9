/*
 * Lays out a sign with limits and two further children on one baseline: blocks[0] is the sign,
 * blocks[2] sits above it and blocks[1] below, centred in the widest of the three, and blocks[3]
 * and blocks[4] follow to the right.
 */
package daltevex.metatex3;

import java.util.Vector;

/**
* Integral (sum, product) block: sign with lower and upper limits,
* followed by two further arguments.
*/
public class IntegralBlock  extends Block
{
   public IntegralBlock()
   {
      super(5);
   }

   //BLOCK'S METHODS

   public int getArgType(int i)
   {
      return (i > -1 && i < 6) ? BLOCK : ERROR;
   }

   public boolean testArgs(Vector args)
   {
      if (args.size() == 5)
         return true;
      return false;
   }

   /**
    * The limits are drawn one scale step smaller than the sign and the trailing children.
    */
   protected void setChildrenScale(int value)
   {
      blocks[0].setScale(value);
      blocks[3].setScale(value);
      blocks[4].setScale(value);
      blocks[2].setScale(value - 1);
      blocks[1].setScale(value - 1);
   }


   public void sizeSelf()
   {
      // make sure all children are sized
      for (int i=0; i<5; i++)
         if (this.blocks[i] != null)
            this.blocks[i].getSize();

      int w[] = {this.blocks[0].width, this.blocks[1].width,
                 this.blocks[2].width, this.blocks[3].width,
                 this.blocks[4].width};
      int h[] = {this.blocks[0].getHeight(), this.blocks[1].getHeight(),
                 this.blocks[2].getHeight(), this.blocks[3].getHeight(),
                 this.blocks[4].getHeight()};

      int signWidth = Math.max(Math.max(w[0], w[1]), w[2]);
      this.width = signWidth + w[3] + w[4];
      int ascent1 = this.blocks[0].getAscent() + this.blocks[2].getHeight();
      int ascent2 = this.blocks[3].getAscent();
      int ascent3 = this.blocks[4].getAscent();
      // Example: sign ascent 10 and descent 5, upper limit height 6, lower limit height 7,
      // trailing children ascent 8 and descent 3 give ascent 16 and descent 12.
      this.ascent = Math.max(Math.max(ascent1, ascent2), ascent3);
      int descent1 = this.blocks[0].getDescent() + this.blocks[1].getHeight();
      int descent2 = this.blocks[3].getDescent();
      int descent3 = this.blocks[4].getDescent();
      this.descent = Math.max(Math.max(descent1, descent2), descent3);

      this.coords[0].x = (signWidth - w[0])/2;
      this.coords[0].y = this.ascent - this.blocks[0].getAscent();
      this.coords[2].x = (signWidth - w[2])/2;
      // Continuing the example: sign top at y 6, upper limit at y 0 and lower limit at y 21,
      // filling the height of 28.
      this.coords[2].y = this.ascent - this.blocks[0].getAscent() - h[2];
      this.coords[1].x = (signWidth - w[1])/2;
      // Right below the sign.
      this.coords[1].y = this.coords[0].y + h[0];
      // Same value as signWidth.
      this.coords[3].x = Math.max(Math.max(w[0], w[1]), w[2]);
      this.coords[3].y = this.ascent - this.blocks[3].getAscent();
      this.coords[4].x = this.coords[3].x + w[3];
      this.coords[4].y = this.ascent - this.blocks[4].getAscent();
   }

}
