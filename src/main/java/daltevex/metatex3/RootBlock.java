/*
 * Lays out a radical sign with an optional degree: blocks[1] is the radicand at the block's own
 * scale and blocks[0] is the degree, one scale smaller. sizeSelf sizes the sign from the radicand
 * height and shifts everything right and down when the degree overflows its notch. paintSelf draws
 * the sign from those saved measurements.
 */
package daltevex.metatex3;

import java.awt.Graphics;
import java.util.Vector;

public class RootBlock extends Block {

    public RootBlock() {
        super(2);
    }

    public int getArgType(int n) {
        return (n < 2) ? BLOCK : ERROR;
    }

    public boolean testArgs(Vector args) {
        if (args.size() > 0)
            return true;
        else return false;
    }

    /**
     * With a single argument the degree is an empty Block carrying the same properties, so layout
     * and painting need no null checks.
     */
    public void setArgs(Vector args) {
        if (args.size() == 1) {
            blocks[0] = new Block();
            blocks[0].setProperties(props);
            blocks[1] = (Block)args.elementAt(0);
        } else {
            super.setArgs(args);
        }
    }

    protected void setChildrenScale(int newScale) {
        blocks[0].setScale(newScale-1);
        blocks[1].setScale(newScale);
    }

    private int h, wL, wR, wDgrExtra, hDgrExtra;

    public void sizeSelf() {
        Block arg = blocks[1];
        Block dgr = blocks[0];

        // Example: a radicand 30 high gives h 36, a left part wL of 12 and a right margin wR of 4.
        h  = (int)(arg.getHeight()*1.2);
        wL = h/3;
        wR = h/8;

        width = arg.width+wL+2+wR;
        int height  = h;

        // The degree fits in the area left of the tick, 2*wL/3 wide and h/2 high; any excess
        // becomes the rightward and downward shift.
        int dgr_hofs = h/2;
        int dgr_wofs = 2*wL/3;

        if (dgr.width > dgr_wofs)
            wDgrExtra = dgr.width-dgr_wofs;
        if (dgr.getHeight() > dgr_hofs)
            hDgrExtra = dgr.getHeight()-dgr_hofs;

        ascent      = height/2;
        descent     = height-ascent;
        width      += wDgrExtra;
        height     += hDgrExtra;
        ascent     += hDgrExtra;

        coords[0].x = 0;
        coords[0].y = hDgrExtra+h/2-dgr.getHeight();
        coords[1].x = wDgrExtra+wL+2;
        coords[1].y = ascent-arg.getAscent();
    }

    public void paintSelf(Graphics g) {
        int x = wDgrExtra;
        int y = hDgrExtra;
        // Four strokes: a short tick at half height, a stroke down to the bottom, a long stroke up
        // to the top, then the bar over the radicand.
        g.drawLine(x,       y+h/2,   x+wL/3,   y+h/2);
        g.drawLine(x+wL/3,  y+h/2,   x+2*wL/3, y+h-1);
        g.drawLine(x+2*wL/3,y+h-1,   x+wL,     y);
        g.drawLine(x+wL,    y,       x+blocks[1].width+wL+wR, y);
    }

}
