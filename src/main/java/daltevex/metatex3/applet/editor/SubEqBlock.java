/*
 * Wrapper for the "se" tag that lays out, borders and spaces itself exactly like its child, so
 * marking a subequation leaves the formula's look unchanged.
 */
package daltevex.metatex3.applet.editor;

import java.util.Vector;

import daltevex.metatex3.Block;
import daltevex.metatex3.TagParser;

/**
* This class represents a single subequation. The contents is enclosed in the
* first argument.
*/
public class SubEqBlock extends Block implements TagParser
{
    /**
     * Only the first argument, a BLOCK, is accepted.
     */
    public int getArgType(int n)
    {
        return n == 0 ? BLOCK : ERROR;
    }

    public void setArgs(Vector v)
    {
        // The number of slots follows the argument count, which getArgType limits to one.
        allocate(v.size());
        super.setArgs(v);
    }

    public void sizeSelf()
    {
        // Copies size, style and scale from the child and places the child at the origin, so the
        // wrapper occupies the same box.
        width = blocks[0].getWidth();
        ascent = blocks[0].getAscent();
        descent = blocks[0].getDescent();
        style = blocks[0].getInternalStyle();
        scale = blocks[0].getScale();
        coords[0].x = 0;
        coords[0].y = 0;
    }

    protected void setBorders()
    {
        // Border text is taken from the child as well, so neighbouring blocks are spaced as if the
        // wrapper were absent.
        ltext = blocks[0].getLtext();
        rtext = blocks[0].getRtext();
    }

    protected void setSpaces()
    {
        // Outer spacing is inherited the same way.
        lspace = blocks[0].getLspace();
        rspace = blocks[0].getRspace();
    }

    public static String HANDLED_TAG = "se";
    public String[] getHandledTags()
    {
        return new String[]{HANDLED_TAG};
    }
    public Block parseTag(String name)
    {
        return new SubEqBlock();
    }
}
