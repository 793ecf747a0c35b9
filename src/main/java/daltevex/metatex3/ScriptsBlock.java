/*
 * Positions a superscript and a subscript beside a base block held in var, which sizeSelf reads,
 * so var must be set first. Scripts fill the two slots in the order they are added, and upperIdx
 * and lowerIdx record which slot holds which. Both scripts are drawn one scale smaller.
 */
package daltevex.metatex3;

public class ScriptsBlock extends Block {
        protected Block var;

        void addLower(Block blk) {
            // The other index is set to the remaining slot, so after addUpper then addLower the
            // upper script is in slot 0 and the lower one in slot 1.
            blocks[idx] = blk;
            lowerIdx = idx++;
            upperIdx = (lowerIdx+1)%2;
        }

        void addUpper(Block blk) {
            blocks[idx] = blk;
            upperIdx = idx++;
            lowerIdx = (upperIdx+1)%2;
        }
        public int getUpperIndex() { return upperIdx;}
        public int getLowerIndex() { return lowerIdx;}

        private int idx, upperIdx, lowerIdx;

        public ScriptsBlock() {
            super(2);
            // Empty placeholders let a lone superscript or subscript be laid out like a pair.
            blocks[0] = new Block();
            blocks[1] = new Block();
        }

        protected void setChildrenScale(int newScale) {
            blocks[0].setScale(newScale-1);
            blocks[1].setScale(newScale-1);
        }


        public void sizeSelf() {
            int dy1, dy2;

            width      = Math.max(blocks[lowerIdx].width, blocks[upperIdx].width);
            int size   = getFont().getSize();
            // Example: a font size of 20 raises the superscript baseline by 7 and lowers the
            // subscript baseline by at least 9.
            dy1        = (int)(size*0.38);

            ascent = dy1+blocks[upperIdx].getAscent();

            int hh = 3+blocks[upperIdx].getHeight();

            // Ascent grows so that the superscript plus three pixels fits above the bottom of the
            // base, and it never falls below the base's own ascent.
            if (var.getDescent() < hh-ascent)
                ascent = hh-var.getDescent();
            if (ascent < var.getAscent())
                ascent = var.getAscent();

            dy1 = ascent-blocks[upperIdx].getAscent();

            coords[upperIdx].x = 0;
            coords[upperIdx].y = 0;

            // The subscript drops far enough to keep at least one pixel between the two scripts.
            dy2 = Math.max((int)(size*0.45),
                           blocks[upperIdx].getDescent()+blocks[lowerIdx].getAscent()-dy1+1);

            descent = dy2+blocks[lowerIdx].getDescent();

            if (descent < var.getDescent()) {
                descent = var.getDescent();
                dy2     = descent-blocks[lowerIdx].getDescent();
            }

            coords[lowerIdx].x = 0;
            coords[lowerIdx].y = ascent+dy2-blocks[lowerIdx].getAscent();
        }

}
