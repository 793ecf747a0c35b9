package daltevex.metatex3;

import java.awt.Image;
import java.awt.image.ImageProducer;

/**
 * The images in this code are created using a factory delegate
 * that can use either the standard AWT image creation
 * or a <code>PureJavaAwt</code> based one.
 */
public class ImageFactory  {

    /**
     * Always false here, so the system AWT creator is the one loaded.
     */
    private static boolean usePJA = false;
    private static String PURE_JAVA_AWT_IMAGE_CREATOR =
    "daltevex.metatex3.PjaImageCreator";
    private static String SYSTEM_AWT_IMAGE_CREATOR =
    "daltevex.metatex3.AwtImageCreator";

    private static ImageCreator delegate;

    private static ImageCreator getDelegate() {
       try{
        // Double-checked lazy creation under the class lock; delegate is not volatile.
        if (delegate == null) {
            synchronized(ImageFactory.class) {
            if (delegate == null) {
               Class c;
               try { // try to load Pure Java Awt if allowed
                if (usePJA) {
                    c = Class.forName(PURE_JAVA_AWT_IMAGE_CREATOR);
                } else {
                    c = Class.forName(SYSTEM_AWT_IMAGE_CREATOR);
                }
               } catch (Throwable t) { // if Pure Java Awt is not available
                    c = Class.forName(SYSTEM_AWT_IMAGE_CREATOR);
               }
               delegate = (ImageCreator)c.newInstance();
            }
            }
        }
        return delegate;
        }catch(Exception e){
            // whatever might go wrong with the instantiation above is final
            e.printStackTrace();
            // Any failure to create the delegate ends as an Error, not a checked exception.
            throw new Error("cannot init image factory");
        }
        
    }


    /**
    * Creates an empty <code>Image</code> object.
    * @param width the width of the rectangle
    * @param height the height of the rectangle
    */
    public static Image createImage(int width, int height) {
        return getDelegate().createImage(width, height);
    }

    /**
    * Creates an <code>Image</code> object
    * using an <code>ImageProducer</code>
    */
    public static Image createImage(ImageProducer ip) {
        return getDelegate().createImage(ip);
    }


    /**
    * Creates an <code>Image</code> object
    * using an image encoded as an array of bytes.
    */
    public static Image createImage(byte[] data) {
        return getDelegate().createImage(data);
    }
}
