/*
 * Placeholder block for the "empty" tag. It sizes itself from its font's metrics and paints a dark
 * blue hollow box marking an empty slot.
 */
package daltevex.metatex3.applet.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import daltevex.metatex3.Block;
import daltevex.metatex3.MetaTexFont;
import daltevex.metatex3.TagParser;

public class EmptyBlock extends Block implements TagParser
{
    private Dimension size;

    public void sizeSelf()
    {
        MetaTexFont f = getFont();
        int[] metric = f.getFontMetric();
        // The shift sets the ascent to half the font size while keeping ascent plus descent equal
        // to metric[2] + metric[3]. For example, size 12, metric[2] 10 and metric[3] 4 give shift
        // 4, ascent 6 and descent 8.
        int shift = metric[2] - f.getSize() / 2;
        width = metric[0];
        ascent = metric[2] - shift;
        descent = metric[3] + shift;
        lspace = metric[4];
        rspace = metric[5];
    }

    public Dimension getSize()
    {
        // Computed once and cached, so later calls reuse the first result even if the font
        // differs.
        if (size == null)
        {
            sizeSelf();
            size = new Dimension(width, getHeight());
        }
        return size;
    }

    public void paintSelf(Graphics g)
    {
        Dimension s = getSize();
        Color c = g.getColor();
        g.setColor(Color.blue.darker());
        // Filling inset by one pixel and then clearing inset by three leaves a two-pixel border;
        // the caller's colour is restored afterwards.
        g.fillRect(1, 1, s.width - 2, s.height - 2);
        g.clearRect(3, 3, s.width - 6, s.height - 6);
        g.setColor(c);
    }

    public static String HANDLED_TAG = "empty";
    public String[] getHandledTags()
    {
        return new String[]{HANDLED_TAG};
    }
    public Block parseTag(String name)
    {
        return new EmptyBlock();
    }
}
