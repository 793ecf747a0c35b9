/*
 * Draws a full-width bar above the child, reusing WidevecBlock's layout.
 */
package daltevex.metatex3;

import java.awt.Graphics;

    public class WidebarBlock extends WidevecBlock {

        public void paintSelf(Graphics gg) {
            sizeSelf();
            gg.drawLine(0, 2, width, 2);
        }
    }
