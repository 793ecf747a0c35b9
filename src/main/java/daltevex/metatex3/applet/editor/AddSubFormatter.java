/*
 * Post-formatter that marks parts of an equation as subequations by inserting "\se{...}" wrappers
 * while the tree is rebuilt bottom-up.
 */
package daltevex.metatex3.applet.editor;

import daltevex.metatex3.Block;
import daltevex.metatex3.CellBlock;
import daltevex.metatex3.FontBlock;
import daltevex.metatex3.ScriptsBlock;
import daltevex.metatex3.TextBlock;

class AddSubFormatter extends PostFormatter
{
    String postFormat(String s, Block b, Block p)
    {
        if (b instanceof ScriptsBlock)
        {
            // Any non-null parent passes this test. A script block inside a parent gets only the
            // closing brace, and the matching opening one is added at the start of the enclosing
            // plain group.
            if (p instanceof Block)
            {
                s += "}";
            }
            else
            {
                s = "\\" + SubEqBlock.HANDLED_TAG + "{" + s + "}";
            }
        }
        else if (!b.getClass().equals(Block.class) &&
            !(b instanceof FontBlock) && !(b instanceof CellBlock))
        {
            s = "\\" + SubEqBlock.HANDLED_TAG + "{" + s + "}";
        }

        if (b.getClass().equals(Block.class))
        {
            // One "\se{" is prepended for each script child, pairing with the "}" that child
            // appended. Each such subequation therefore spans from the start of the group's text
            // to its script.
            for (int i = 0; i < b.getChildren().length; i++)
            {
                if (b.getChildren()[i] instanceof ScriptsBlock)
                {
                    s = "\\" + SubEqBlock.HANDLED_TAG + "{" + s;
                }
            }
        }

        if (b instanceof TextBlock)
        {
            TextBlock tb = (TextBlock) b;
            // Native text is rebuilt one character at a time, each converted with toMeta and
            // wrapped on its own, replacing any wrapping added above.
            if (tb.isCreatedAsNative())
            {
                String t = tb.getText();
                s = "";
                for (int i = 0; i < t.length(); i++)
                {
                    s += "\\" + SubEqBlock.HANDLED_TAG + "{" +
                        TextBlock.toMeta(t.charAt(i)) + "}";
                }
                return s;
            }
        }

        return s;
    }
}
