package daltevex.metatex3.applet.editor.util;

/**
 * Order for Sorter: negative when first comes before second, zero when equal, positive after.
 */
public abstract class MyComparator
{
    /**
     * Sorter only tests whether the result is greater than zero.
     */
    public abstract int compare(Object first, Object second);
}
