/*
 * Post-formatter that undoes the editor markup: "\se{x^2}" becomes "x^2", an empty slot becomes
 * "\:", and a childless block starting with a backslash gets a trailing space.
 */
package daltevex.metatex3.applet.editor;

import daltevex.metatex3.Block;

class RemoveSubAndEmptyFormatter extends PostFormatter
{
    String postFormat(String s, Block b, Block p)
    {
        if (b instanceof SubEqBlock)
        {
            int endIdx = s.length() - 1;
            // Cuts at the last closing brace, dropping anything after it.
            while (s.charAt(endIdx) != '}')
                endIdx--;
            return s.substring(SubEqBlock.HANDLED_TAG.length() + 2,
                endIdx);
        }
        else if (b instanceof EmptyBlock)
        {
            return "\\:";
        }
        else if (s.startsWith("\\") && b.getChildren().length == 0)
        {
            // The space keeps a following letter from joining the command name.
            return s + " ";
        }
        return s;
    }
}
