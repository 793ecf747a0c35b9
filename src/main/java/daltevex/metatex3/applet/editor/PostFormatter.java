package daltevex.metatex3.applet.editor;

import daltevex.metatex3.Block;

/**
 * One rewriting rule of EquationConverter: s is the already formatted text of block b, whose
 * parent is p (null for the root); the returned text stands for b.
 */
abstract class PostFormatter
{
    /**
     * Called children first, so s already holds the rewritten text of b's children.
     */
    abstract String postFormat(String s, Block b, Block p);
}
