/*
 * Post-formatter that wraps the content of each "plain" font block in a tag named by the
 * attribute. For example, "\plain{x}" with "bold" becomes "\plain{\bold{x}}", and other blocks
 * pass through unchanged.
 */
package daltevex.metatex3.applet.editor;

import daltevex.metatex3.Block;
import daltevex.metatex3.FontBlock;

class AddAttributeFormatter extends PostFormatter
{
    private String attribute;

    AddAttributeFormatter(String attribute)
    {
        this.attribute = attribute;
    }

    String postFormat(String s, Block b, Block p)
    {
        // Nothing is added when a font tag with this attribute already lies somewhere in the chain
        // of first children, as in "\plain{\bold{x}}".
        if (b instanceof FontBlock && b.getName().equals("plain") &&
            !hasChildSettingAttribute(b))
        {
            Block child = b.getChildren()[0];
            // These offsets are measured on the source, yet they still fit s, because the
            // converter copies the tag text around child 0 unchanged.
            int ds = child.getStart() - b.getStart();
            int de = b.getEnd() - child.getEnd();
            String childString = s.substring(ds, s.length() - de);
            return "\\plain{\\" + attribute + "{" + childString + "}}";
        }
        else
        {
            return s;
        }
    }

    private boolean hasChildSettingAttribute(Block b)
    {
        Block child = b.getChildren()[0];
        // Only first children are followed, and the walk stops at the first block that is not a
        // font block.
        while (child instanceof FontBlock)
        {
            if (child.getName().equals(attribute))
            {
                return true;
            }
            child = child.getChildren()[0];
        }
        return false;
    }
}
