/*
 * Creates images as com.eteks.awt.PJAImage objects of the requested width and height.
 */
package daltevex.metatex3;

import com.eteks.awt.PJAImage;

import java.awt.Image;

public class PjaImageCreator extends ImageCreator
{
    public Image createImage(int w, int h)
    {
        return new PJAImage(w,h);
    }
}
