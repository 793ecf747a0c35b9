/*
 * Static entry points that rebuild an equation's source text from its parsed block tree, each
 * handing a different PostFormatter to one recursive walk. formatEquation copies the text between
 * children verbatim and recurses into each non-empty child. The formatter then rewrites each
 * block's text after its children, so the changes compose bottom-up. The block offsets must refer
 * to the same equation string that is passed in.
 */
package daltevex.metatex3.applet.editor;

import daltevex.metatex3.Block;

/**
* This class contains methods to convert an equation to a ready-to-parse
* MetaTeX code (add or remove sub-equations, fonts etc).
*/
class EquationConverter
{
    static String removeSubs(Block rb, String equation)
    {
        return formatEquation(rb, null, equation, new RemoveSubAndEmptyFormatter());
    }

    static String addSubs(Block rb, String equation)
    {
        return formatEquation(rb, null, equation, new AddSubFormatter());
    }

    static String removeEmptyFontBlocks(Block rb, String equation)
    {
        return formatEquation(rb, null, equation, new RemoveEmptyFontBlocksFormatter());
    }

    /**
    * Removes a certain attribute from a block and its children.
    */
    static String removeAttribute(Block rb, String equation, String attribute)
    {
        return formatEquation(rb, null, equation, new RemoveAttributeFormatter(attribute));
    }

    /**
    * Adds a certain type of non-standard deep attributes.
    * If the constructed attribute is present already, does nothing.
    */
    static String addAttribute(Block rb, String equation, String attribute)
    {
        return formatEquation(rb, null, equation, new AddAttributeFormatter(attribute));
    }

    private static String formatEquation(Block b, Block p, String equation,
        PostFormatter pf)
    {
        String s;
        int i;
        // Finds the first child that is present and covers at least one character; null and
        // zero-length children contribute nothing.
        for (i = 0; i < b.getChildren().length; i++)
        {
            if (b.getChildren()[i] != null && b.getChildren()[i].getLength() != 0)
            {
                break;
            }
        }

        // Source "\bold{x}" with child x at offsets 6 to 7 gives "\bold{" + the formatted child +
        // "}".
        if (i != b.getChildren().length)
        {
            Block first = b.getChildren()[i];
            s = equation.substring(b.getStart(), first.getStart());
            Block previous = null;
            for (; i < b.getChildren().length; i++)
            {
                Block cb = b.getChildren()[i];
                if (cb == null || cb.getLength() == 0)
                {
                    continue;
                }
                if (previous != null)
                {
                    // The gap between two kept children, such as operators or spaces, is copied
                    // unchanged.
                    s += equation.substring(previous.getEnd(),
                        cb.getStart());
                }
                s += formatEquation(cb, b, equation, pf);
                previous = cb;
            }
            s += equation.substring(previous.getEnd(), b.getEnd());
        }
        else
        {
            // A block with no non-empty children keeps its source text untouched before
            // post-formatting.
            s = equation.substring(b.getStart(), b.getEnd());
        }
        // Runs after the children, so the formatter sees their rewritten text; the parent p is
        // null for the root.
        return pf.postFormat(s, b, p);
    }
}
