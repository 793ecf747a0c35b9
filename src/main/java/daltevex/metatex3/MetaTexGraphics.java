package daltevex.metatex3;

import java.awt.Graphics;

/**
 * Draws the arcs of braces and of the tilde, one pixel wide, on the given Graphics in its current
 * colour. Quarter q counts 1 = upper right, 2 = upper left, 3 = lower left, 4 = lower right; every
 * arc has the radius r-1.
 */
public class MetaTexGraphics
{
    /**
     * quaverWidth and quaverHeight hold the sizes for the radius last passed to drawQuaver or
     * drawQuaver2; read them after such a call.
     */
    private Graphics g;
    private int quaverWidth;
    private int quaverHeight;

    public MetaTexGraphics(Graphics g)
    {
        this.g = g;
    }

    /**
     * Quarter q of the circle centred at (x, y).
     */
    public void drawQuater(int q, int x, int y, int r)
    {
        drawEighth(q, x, y, r, false);
        drawEighth(q, x, y, r, true);
    }

    /**
     * The eighth of quarter q that ends where the tangent is vertical, in a box qW wide and qH high
     * whose corner is (x, y); that end lies one pixel inside the box's outer side, at its bottom
     * for the upper quarters and at its top for the lower ones.
     */
    public void drawQuaver(int q, int x, int y, int r)
    {
        setQuaverSize(r);
        int cx = (q == 2 || q == 3) ? x + r : x + quaverWidth - 1 - r;
        int cy = (q == 1 || q == 2) ? y + quaverHeight : y;
        drawEighth(q, cx, cy, r, false);
    }

    /**
     * The eighth of quarter q that ends where the tangent is horizontal, in a box qH wide and qW
     * high whose corner is (x, y); that end lies at the box's inner side, on its top row for the
     * upper quarters and on its bottom row for the lower ones.
     */
    public void drawQuaver2(int q, int x, int y, int r)
    {
        setQuaverSize(r);
        int cx = (q == 2 || q == 3) ? x + quaverHeight - 1 : x;
        int cy = (q == 1 || q == 2) ? y + r - 1 : y + quaverWidth - r;
        drawEighth(q, cx, cy, r, true);
    }

    public int getQuaverWidth()
    {
        return quaverWidth;
    }

    public int getQuaverHeight()
    {
        return quaverHeight;
    }

    private void setQuaverSize(int r)
    {
        // The height is r divided by the square root of 2, truncated, and the width is the rest of
        // r: r = 10 gives height 7 and width 3.
        quaverHeight = (int)(r / Math.sqrt(2));
        quaverWidth = r - quaverHeight;
    }

    /**
     * Plots the eighth from the point where the tangent is horizontal (flat) or vertical to the
     * 45 degree point, one pixel per step along the slow axis.
     */
    private void drawEighth(int q, int cx, int cy, int r, boolean flat)
    {
        int radius = r - 1;
        int sx = (q == 1 || q == 4) ? 1 : -1;
        int sy = (q == 1 || q == 2) ? -1 : 1;
        // i runs while 2i² is at most radius², i.e. up to the 45 degree point; radius 9 gives i
        // from 0 to 6.
        for (int i = 0; 2 * i * i <= radius * radius; i++)
        {
            // Up to 45 degrees the slope stays at most 1, so the rounded j changes by at most 1
            // per step and the arc has no gaps.
            int j = (int)Math.round(Math.sqrt(radius * radius - i * i));
            if (flat)
                g.drawLine(cx + sx * i, cy + sy * j, cx + sx * i, cy + sy * j);
            else
                g.drawLine(cx + sx * j, cy + sy * i, cx + sx * j, cy + sy * i);
        }
    }
}
