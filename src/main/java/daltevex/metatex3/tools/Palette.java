/*
 * Grey-scale palette of 2^depth levels running from white at index 0 to black at the last index.
 * It carries two matching IndexColorModels: one fully opaque, and one whose index 0 is
 * transparent. pix2idx and force map arbitrary pixels onto these levels. The static minimalDepth
 * helpers count distinct colours to pick a sufficient depth.
 */
package daltevex.metatex3.tools;

import java.awt.Color;
import java.awt.image.IndexColorModel;
import java.util.Enumeration;
import java.util.Hashtable;

public class Palette {
int depth, size;
byte[] bytes;
int[] values, pixels;
Color[] colors;
IndexColorModel trans, solid;

public Palette(int depth)
{
	this.depth = depth;
	size = 1<<depth;
	bytes = new byte[size];
	values = new int[size];
	pixels = new int[size];
	colors = new Color[size];

	for (int i=0; i<size; i++){
		// Example for depth 2: levels 255, 170, 85, 0.
		int val = 255-255*i/(size-1);
		bytes[i] = (byte)val;
		values[i] = val;
		pixels[i] = 0xFF000000 | val<<16 | val<<8 | val;
		colors[i] = new Color(val,val,val);
	}
	solid = new IndexColorModel(depth,size,bytes,bytes,bytes);
	trans = new IndexColorModel(depth,size,bytes,bytes,bytes,0);
}

public byte pix2idx(int pixel)
{
	// Only the low byte, the blue channel, is compared, which is enough for grey pixels. Ties go
	// to the lower index, so blue 128 (42 from 170, 43 from 85) maps to index 1.
	int val = pixel&0xFF;
	int min = 256, idx = -1;
	for (int i=0; i<size; i++)
		if (min > Math.abs(val-values[i])){
			min = Math.abs(val-values[i]);
			idx = i;
		}
	if (idx == -1) throw new RuntimeException(Integer.toString(pixel,16));
	return (byte)idx;
}

public void force(int[] pix)
{
	for (int i=0; i<pix.length; i++)
		pix[i] = pixels[pix2idx(pix[i])&0xFF];
}

public static int minimalDepth(Hashtable sym)
{
	int n=0, pix;
	int[] pal = new int[256];
	for (Enumeration e = sym.keys(); e.hasMoreElements(); ){
		Symbol s = (Symbol)sym.get(e.nextElement());
		for (int i=0; i<s.pixels.length; i++){
			pix = s.pixels[i]&0x00FFFFFF;
			boolean flag = false;
			for (int j=0; j<n; j++) if (pal[j] == pix){
				flag = true; break;
			}
			if (!flag) pal[n++] = pix;
		}
	}
	// Smallest depth of at least 1 with 2^depth covering n colours, so 5 distinct colours give 3.
	int d = 1;
	while (n > 1<<d) d++;
	return d;
}

public static int minimalDepth(byte[] bytes)
{
	byte pix;
	int n=0;
	byte[] pal = new byte[256];
	for (int i=0; i<bytes.length; i++){
		pix = bytes[i];
		boolean flag = false;
		for (int j=0; j<n; j++) if (pal[j] == pix){
			flag = true; break;
		}
		if (!flag) pal[n++] = pix;
	}
	int d = 1;
	while (n > 1<<d) d++;
	return d;
}

} // end of class
