package daltevex.metatex3;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageProducer;

/**
 * Delegate of ImageFactory: subclasses make the empty images, the AWT toolkit makes the images of
 * a producer or of encoded bytes.
 */
public abstract class ImageCreator
{
    /**
     * Subclasses supply a blank image w pixels wide and h high, which callers then paint on.
     */
    public abstract Image createImage(int w, int h);

    public Image createImage(ImageProducer ip)
    {
        return Toolkit.getDefaultToolkit().createImage(ip);
    }

    public Image createImage(byte[] data)
    {
        return Toolkit.getDefaultToolkit().createImage(data);
    }
}
