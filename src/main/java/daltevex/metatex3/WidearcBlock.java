/*
 * Draws a six-pixel upper half-circle centred above WidevecBlock's child.
 */
package daltevex.metatex3;

import java.awt.Graphics;

    public class WidearcBlock extends WidevecBlock {

        public void paintSelf(Graphics gg) {
            sizeSelf();
	    gg.drawArc(width/2-3, 0, 6, 6, 0, 180);
        }
    }
