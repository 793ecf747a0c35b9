package daltevex.metatex3.applet.editor;

import java.util.Vector;

import daltevex.metatex3.Block;
import daltevex.metatex3.TagParser;

public class EquationBlock extends Block implements TagParser
{
    /**
     * Exactly one argument, of type 1; all others are rejected with -1.
     */
    public int getArgType(int n)
    {
        return n == 0 ? 1 : -1;
    }

    public void setArgs(Vector v)
    {
        // One slot is reserved before the superclass fills it from v.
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
