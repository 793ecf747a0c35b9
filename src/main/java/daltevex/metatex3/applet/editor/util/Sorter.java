package daltevex.metatex3.applet.editor.util;

import java.util.Vector;

public class Sorter
{
    /**
     * Sorts the vector in place in ascending order; equal elements keep their order.
     */
    public static void sort(Vector v, MyComparator c)
    {
        for (int i = 1; i < v.size(); i++)
        {
            Object o = v.elementAt(i);
            int j = i - 1;
            // The strict > 0 stops at equal elements, which keeps them in their original order.
            // The worst case is quadratic in the vector size.
            while (j >= 0 && c.compare(v.elementAt(j), o) > 0)
            {
                v.setElementAt(v.elementAt(j), j + 1);
                j--;
            }
            v.setElementAt(o, j + 1);
        }
    }
}
