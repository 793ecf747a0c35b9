/*
 * Places a superscript blocks[0] and subscript blocks[1], right-aligned, to the left of a base
 * blocks[2]; parseTag creates it for the leftindex tag and throws for any other name.
 */
package daltevex.metatex3;

import java.util.Vector;

/**
* Left index block.
*/
public class LeftindexBlock extends Block implements TagParser
{
   private static String HANDLED_TAG = "leftindex";

   public LeftindexBlock()
   {
      super(3);
   }

   public String[] getHandledTags()
   {
      return new String[]{HANDLED_TAG};
   }

   public Block parseTag(String tagname)
   {
      if (tagname.equals(HANDLED_TAG))
         return new LeftindexBlock();
      throw new IllegalArgumentException(tagname +
                                         " is not supported by " +
                                         this.getClass().getName());
   }

   //BLOCK'S METHODS

   public int getArgType(int i)
   {
      return (i < 3) ? BLOCK : ERROR;
   }

   public boolean testArgs(Vector args)
   {
      if (args.size() == 3)
         return true;
      return false;
   }

   protected void setChildrenScale(int value)
   {
      // Both indices are one scale step smaller than the base.
      blocks[0].setScale(value - 1);
      blocks[1].setScale(value - 1);
      blocks[2].setScale(value);
   }


   public void sizeSelf()
   {
      Block sup = this.blocks[0];
      Block sub = this.blocks[1];
      Block base = this.blocks[2];

      int indexWidth = Math.max(sup.width, sub.width);
      this.width = indexWidth + this.blocks[2].width + 2;

      // alpha: minimal part of the base height kept clear of an index;
      // beta, gamma: how the superscript and subscript are split around the base
      double alpha = 0.15;
      double beta = 0.5;
      double gamma = 0.4;

      int h1 = this.blocks[0].getHeight();
      int h2 = this.blocks[1].getHeight();
      int asc1 = (int)(beta * h1);
      int des1 = (int)((1 - beta)*h1);
      int asc2 = (int)((1 - gamma)*h2);
      int des2 = (int)(gamma * h2);
      int lim = (int)(base.getHeight() * alpha);
      // If the superscript would leave less than lim of the base's ascent clear, it is raised so
      // exactly lim stays clear. Example: base ascent 10 and height 14 give lim 2; a superscript
      // of height 20 has des1 10, so asc1 becomes 12.
      if(base.ascent - des1 < lim)
         asc1 = h1 + lim - base.ascent;
      this.ascent = base.ascent + asc1;
      // Equivalent to base.descent - asc2 < lim, keeping the subscript's top at least lim below
      // the baseline. Example: base descent 4 and subscript height 10 give asc2 6, reset to 2,
      // with des2 8.
      if (this.ascent + base.descent - asc2  < this.ascent + lim)
      {
         asc2 = base.descent - lim;
         des2 = h2 - asc2;
      }
      this.descent = base.descent + des2;

      this.coords[0].x = indexWidth - sup.width;
      this.coords[0].y = 0;
      this.coords[1].x = indexWidth - sub.width;
      this.coords[1].y = this.ascent + base.descent - asc2;
      this.coords[2].x = indexWidth + 2;
      this.coords[2].y = asc1;
   }


}
