/*
 * Stacks child blocks top to bottom in one column, each aligned left, centred or right within the
 * widest child; the first argument is alignment text and the rest are the children.
 */
package daltevex.metatex3;

import java.util.Vector;

/**
 * Array column align left/center/right
 *
 */
public class ColumnBlock extends Block {

    /**
     * These values multiply half the free width when children are placed, so a 10-wide child in a
     * 30-wide column sits at x 0, 10 or 20.
     */
    public static int LEFT = 0;
    public static int CENTER = 1;
    public static int RIGHT = 2;
    private int align = LEFT;

    public int getAlign() {
        return align;
    }


    //**********************************************************************
    //BLOCK'S METHODS *****************************************************
    //**********************************************************************


    public boolean testArgs(Vector args) {

        if (args.size() > 1) {
            return true;
        } else {
            return false;
        }
    }


    public int getArgType(int i) {
        return ((i == 0) ? TEXT : BLOCK);
    }


    public void setArgs(Vector args) {
        String align = (String)args.elementAt(0);
        // Only the first character counts; empty text means left, and an unrecognised letter
        // leaves the alignment unchanged.
        if (align.length() == 0 || align.charAt(0) == 'l') {
            this.align = LEFT;
        } else if (align.charAt(0) == 'c') {
            this.align = CENTER;
        } else if (align.charAt(0) == 'r') {
            this.align = RIGHT;
        }
        args.removeElementAt(0);

        // The alignment text is removed first so the child slots match the remaining block
        // arguments.
        this.allocate(args.size());
        super.setArgs(args);
    }


    public void sizeSelf() {

      int h=0;

      this.width = 0;

      for (int i=0; i<blocks.length; i++) {

         this.width = Math.max(this.width, blocks[i].width);
         h += blocks[i].getHeight();
         ascent = Math.max(ascent, blocks[i].ascent );
         descent = Math.max(descent, blocks[i].descent );
      }

      // Example: total height 25 gives ascent 12 and descent 13.
      ascent = h / 2;  // column is centred on its baseline
      descent = h - ascent;

      int y=0;
      for (int i=0; i<blocks.length; i++) {
         this.coords[i].x = this.align * (this.width - blocks[i].width) / 2;
         this.coords[i].y = y;
         y += blocks[i].getHeight();
      }
   } // sizeSelf()

} // ColumnBlock
