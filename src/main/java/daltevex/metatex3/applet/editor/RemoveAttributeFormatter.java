/*
 * Post-formatter that strips each font tag named by the attribute, keeping only its first child's
 * text, so "\bold{x}" with "bold" becomes "x".
 */
package daltevex.metatex3.applet.editor;

import daltevex.metatex3.Block;
import daltevex.metatex3.FontBlock;

class RemoveAttributeFormatter extends PostFormatter
{
    private String attribute;

    RemoveAttributeFormatter(String attribute)
    {
        this.attribute = attribute;
    }

    String postFormat(String s, Block b, Block p)
    {
        if (b instanceof FontBlock && b.getName().equals(attribute))
        {
            Block child = b.getChildren()[0];
            // These source offsets still apply to s, because the tag text around the child is
            // copied unchanged.
            int ds = child.getStart() - b.getStart();
            int de = b.getEnd() - child.getEnd();
            return s.substring(ds, s.length() - de);
        }
        else
        {
            return s;
        }
    }
}
