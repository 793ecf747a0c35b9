package Acme.JPM.Encoders;

// Stand-in for the outside GIF encoder of this name, which no registry serves: only the members
// the project calls. The pixels are grabbed from the producer and javax.imageio writes the GIF.

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Writes the pixels of a producer as a GIF. A colour model set with setColorModel is the palette
 * written, each pixel taking the first entry of its colour. Otherwise the palette is entry 0,
 * transparent, for the fully transparent pixels, then the pixels' colours, rounded coarser until
 * at most 255 remain.
 */
public class GifEncoder {
    private ImageProducer producer;
    private OutputStream out;
    private IndexColorModel palette;

    public GifEncoder(ImageProducer producer, OutputStream out) {
        this.producer = producer;
        this.out = out;
    }

    public void setColorModel(ColorModel model) {
        palette = (IndexColorModel) model;
    }

    public void encode() throws IOException {
        PixelGrabber grabber = new PixelGrabber(Toolkit.getDefaultToolkit().createImage(producer), 0, 0, -1, -1, true);
        try {
            if (!grabber.grabPixels()) throw new IOException("failed to grab the image pixels");
        } catch (InterruptedException e) {
            throw new IOException("interrupted while grabbing the image pixels");
        }
        int[] pixels = (int[]) grabber.getPixels();
        int mask = 0xffffff;
        IndexColorModel model = palette;
        if (model == null) {
            Map colours;
            while ((colours = getColours(pixels, mask)).size() > 255) mask = (mask << 1) & 0xfefefe;
            model = makePalette(colours);
        }
        int n = model.getMapSize();
        byte[] r = new byte[n], g = new byte[n], b = new byte[n], a = new byte[n];
        model.getReds(r);
        model.getGreens(g);
        model.getBlues(b);
        model.getAlphas(a);
        Map index = new HashMap();
        for (int i = n - 1; i >= (palette == null ? 1 : 0); i--) {
            index.put(Integer.valueOf(model.getRGB(i) & mask), Integer.valueOf(i));
        }
        byte[] data = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            if (palette == null && (pixels[i] >>> 24) == 0) continue;
            Integer idx = (Integer) index.get(Integer.valueOf(pixels[i] & mask));
            if (idx != null) data[i] = idx.byteValue();
        }
        BufferedImage image = new BufferedImage(grabber.getWidth(), grabber.getHeight(),
            BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(8, n, r, g, b, a));
        image.getRaster().setDataElements(0, 0, grabber.getWidth(), grabber.getHeight(), data);
        if (!ImageIO.write(image, "gif", out)) throw new IOException("no GIF writer");
    }

    private static Map getColours(int[] pixels, int mask) {
        Map colours = new HashMap();
        for (int i = 0; i < pixels.length && colours.size() <= 255; i++) {
            if ((pixels[i] >>> 24) != 0) colours.put(Integer.valueOf(pixels[i] & mask), Boolean.TRUE);
        }
        return colours;
    }

    private static IndexColorModel makePalette(Map colours) {
        int n = colours.size() + 1;
        byte[] r = new byte[n], g = new byte[n], b = new byte[n], a = new byte[n];
        int i = 1;
        for (Iterator it = colours.keySet().iterator(); it.hasNext(); i++) {
            int rgb = ((Integer) it.next()).intValue();
            r[i] = (byte) (rgb >> 16);
            g[i] = (byte) (rgb >> 8);
            b[i] = (byte) rgb;
            a[i] = (byte) 255;
        }
        return new IndexColorModel(8, n, r, g, b, a);
    }
}
