/*
 * Puts one child five pixels down and draws a right-pointing arrow across that top band.
 */
package daltevex.metatex3;

import java.awt.Graphics;
import java.util.Vector;

    public class WidevecBlock extends Block {

        public WidevecBlock() {
            super(1);
        }

        public int getArgType(int n) {
            return n < 1 ? BLOCK : ERROR;
        }

        public void paintSelf(Graphics gg) {
            gg.drawLine(0,           2, width-1, 2);
            gg.drawLine(width-1, 2, width-3, 0);
            gg.drawLine(width-1, 2, width-3, 4);
        }

        public void sizeSelf() {
            // The five extra pixels hold the arrow, drawn at y 2 with heads reaching y 0 and y 4.
            // The child keeps its own baseline.
            ascent  = blocks[0].ascent+5;
            descent = blocks[0].descent;
            width   = blocks[0].width;
            coords[0].x = 0;
            coords[0].y = 5;
        }

        public boolean testArgs(Vector args) {
            if (args.size() == 1)
                return true;
            else
                return false;
        }

    }
