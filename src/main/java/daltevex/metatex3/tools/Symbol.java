/*
 * Holds one character's pixels as ARGB ints together with its sheet position and metrics. The
 * metric array order is x, y, width, height, ascent, descent, lspace, rspace, offset, and
 * getMetric returns the last seven. setPalette must run before getSymbol, which re-encodes the
 * pixels as palette indices.
 */
package daltevex.metatex3.tools;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;

import daltevex.metatex3.Parser;

public class Symbol implements Cloneable {
int[] pixels;
int x, y, width, height, ascent, descent, lspace, rspace, offset;
Palette pal;
static Toolkit toolkit = Toolkit.getDefaultToolkit();

public Symbol(ImageProducer source, int[] val)
{
	// Fields are set first because the crop rectangle and the size passed to Parser.grabImage come
	// from val.
	this((int[])null,val);
	Image image = toolkit.createImage(new FilteredImageSource(source,
		new CropImageFilter(x,y,width,height)));
	pixels = Parser.grabImage(image,width,height);
}

public Symbol(int[] pix, int[] val)
{
	x = val[0];
	y = val[1];
	width = val[2];
	height = val[3];
	ascent = val[4];
	descent = val[5];
	lspace = val[6];
	rspace = val[7];
	offset = val[8];

	pixels = pix;
}

public void setPalette(Palette pal)
{
	this.pal = pal;
	pal.force(pixels);
}

public int[] getMetric()
{
	int[] metric = new int[7];
	metric[0] = width;
	metric[1] = height;
	metric[2] = ascent;
	metric[3] = descent;
	metric[4] = lspace;
	metric[5] = rspace;
	metric[6] = offset;
	return metric;
}

public Image getSymbol()
{
	byte[] bytes = new byte[pixels.length];
	for (int i=0; i<pixels.length; i++) bytes[i] = pal.pix2idx(pixels[i]);
	return toolkit.createImage(new MemoryImageSource(width,height,pal.trans,bytes,0,width));
}

} // end of class
