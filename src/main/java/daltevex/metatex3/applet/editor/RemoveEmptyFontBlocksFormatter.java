/*
 * Post-formatter that drops plain groups and font blocks that have no content, returning empty
 * text for them.
 */
package daltevex.metatex3.applet.editor;

import daltevex.metatex3.Block;
import daltevex.metatex3.FontBlock;

class RemoveEmptyFontBlocksFormatter extends PostFormatter
{
    String postFormat(String s, Block b, Block p)
    {
        if ((b.getClass().equals(Block.class) || b instanceof FontBlock) &&
            b.isEmpty())
        {
            // The deleted flag is set on the tree itself, so a block already marked by this or an
            // earlier pass also yields empty text.
            b.setDeleted(true);
            return "";
        }
        else if (b.isDeleted())
        {
            return "";
        }
        return s;
    }
}
