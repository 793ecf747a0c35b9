/*
 * Block for the "equation" tag, holding its single argument as one child; ParserFactory registers
 * it with the editor parsers.
 */
package daltevex.metatex3.applet.editor;

import java.util.Vector;

import daltevex.metatex3.Block;
import daltevex.metatex3.TagParser;

public class EquationBlock extends Block implements TagParser
{
    /**
     * Exactly one argument, a BLOCK; all others are rejected with ERROR.
     */
    public int getArgType(int n)
    {
        return n == 0 ? BLOCK : ERROR;
    }

    public void setArgs(Vector v)
    {
        // One child slot is reserved before the base class stores the argument.
        allocate(1);
        super.setArgs(v);
    }

    public static String HANDLED_TAG = "equation";
    public String[] getHandledTags()
    {
        return new String[]{HANDLED_TAG};
    }
    public Block parseTag(String name)
    {
        return new EquationBlock();
    }
}
