/*
 * Stacks three children centred in one column: blocks[2] on top, blocks[0] in the middle at full
 * scale and blocks[1] below, the two outer ones one scale step smaller; the middle child's
 * baseline is the block's baseline.
 */
package daltevex.metatex3;

import java.util.Vector;

/**
* Sum/Product block with limits.
*/
public class LimitsBlock extends Block
{
   public LimitsBlock()
   {
      super(3);
   }

   //BLOCK'S METHODS

   public int getArgType(int i)
   {
      return i < 3 ? BLOCK : ERROR;
   }

   protected void setChildrenScale(int value)
   {
      blocks[0].setScale(value);
      blocks[1].setScale(value - 1);
      blocks[2].setScale(value - 1);
   }


   public void sizeSelf()
   {
      this.width = Math.max(this.blocks[0].width,
                            Math.max(this.blocks[1].width,
                                     this.blocks[2].width));
      this.ascent = this.blocks[0].ascent + this.blocks[2].getHeight();
      this.descent = this.blocks[0].descent + this.blocks[1].getHeight();

      this.coords[0].x = (this.width - this.blocks[0].width)/2;
      this.coords[0].y = this.blocks[2].getHeight();
      this.coords[1].x = (this.width - this.blocks[1].width)/2;
      // Example: middle ascent 9 and descent 3, top height 5 and bottom height 6 give ascent 14,
      // descent 9 and the bottom child at y 17.
      this.coords[1].y = this.blocks[2].getHeight() + this.blocks[0].getHeight();
      this.coords[2].x = (this.width - this.blocks[2].width)/2;
      this.coords[2].y = 0;
   }

   public boolean testArgs(Vector args)
   {
      if (args.size() == 3)
         return true;
      return false;
   }
}
