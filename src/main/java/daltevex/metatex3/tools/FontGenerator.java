/*
 * Command-line tool that renders every character of SupportedChars in one font family and size for
 * styles 0 to 3. Each style is written as a packed GIF sheet plus a tab-separated metrics file
 * under fonts/. saveStyle fills the shared cursym table with cropped symbols. saveFont then calls
 * placeSymbols to assign sheet positions and generateImage to paint them as palette indices, and
 * writes both files. The static fields carry state between these calls, so main must set family,
 * size, pal and frame before any style is saved.
 */
package daltevex.metatex3.tools;

import Acme.JPM.Encoders.GifEncoder;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import daltevex.metatex3.SupportedChars;

public class FontGenerator {
static String family;
static int size;

static Palette pal;
static Hashtable cursym = new Hashtable();
static Frame frame;

static void saveFont(int style)
{
	System.out.println("saving font "+family+"-"+size+"-char-"+style+"...");

	String ipath = "fonts/"+family+"-"+size+"-char-"+style+".gif";
	String mpath = "fonts/"+family+"-"+size+"-char-"+style+".txt";

	try{
		FileOutputStream stream = new FileOutputStream(new File(ipath));
		Dimension sz = placeSymbols();
		byte[] pix = generateImage(sz);
		ImageProducer ip = new MemoryImageSource(sz.width,sz.height,
												 pal.solid,pix,0,sz.width);
		GifEncoder encoder = new GifEncoder(ip,stream);
		encoder.setColorModel(pal.trans);
		encoder.encode();
		stream.close();

		// Keys are bubble-sorted ascending by String.compareTo, so the metrics file lists symbols
		// in a fixed order whatever the Hashtable iteration order is.
		PrintWriter writer = new PrintWriter(new FileWriter(mpath));
		String[] keys = new String[cursym.size()];
		int len = 0;
		for (Enumeration e = cursym.keys(); e.hasMoreElements(); len++)
			keys[len] = (String)e.nextElement();
		boolean flag = true;
		while (flag){
			flag = false;
			for (int i=0; i<len-1; i++)
				if (keys[i].compareTo(keys[i+1]) > 0){
					String tmp = keys[i];
					keys[i] = keys[i+1];
					keys[i+1] = tmp;
					flag = true;
				}
		}
		for (int i=0; i<len; i++){
			String name = keys[i];
			Symbol sym = getCur(name);
			writer.print(name+"\t");
			// An extra tab for names shorter than eight characters keeps the numeric columns
			// aligned at common tab stops.
			if (name.length() < 8) writer.print("\t");
			writer.print(sym.x+"\t"+sym.y+"\t");
			writer.print(sym.width+"\t"+sym.height+"\t");
			writer.print(sym.ascent+"\t"+sym.descent+"\t");
			writer.print(sym.lspace+"\t"+sym.rspace+"\t");
			writer.println(sym.offset);
		}
		writer.close();
		System.out.println("saving font "+family+"-"+size+"-char-"+style+"... done.");
	}
	catch (Exception e){
		e.printStackTrace(System.out);
		throw new RuntimeException("failed to save font "+family+"-"+size+"-char-"+style);
	}
}

/**
 * Packs symbols into columns. The column height starts at the square root of the total area,
 * raised to the tallest symbol if needed. Symbols sorted widest first then fill each column top to
 * bottom. Example: three 6-wide, 8-high symbols give area 144 and height 12, so each lands in its
 * own column at x 0, 6 and 12, giving an 18 by 8 sheet.
 */
static Dimension placeSymbols()
{
	double square = 0.0;
	int n = 0;
	Symbol[] sym = new Symbol[cursym.size()];
	for (Enumeration e = cursym.keys(); e.hasMoreElements(); n++){
		sym[n] = getCur((String)e.nextElement());
		square += sym[n].width*sym[n].height;
	}

	int width = 0, height = (int)Math.sqrt(square);
	for (int i=0; i<n; i++)
		if (height < sym[i].height) height = sym[i].height;

	boolean flag = true;
	while (flag){
		flag = false;
		for (int i=0; i<n-1; i++)
			if (sym[i].width < sym[i+1].width){
				Symbol tmp = sym[i];
				sym[i] = sym[i+1];
				sym[i+1] = tmp;
				flag = true;
			}
	}

	int x = 0, y = 0, colw = 0, h = 0, colh = 0;
	for (int i=0; i<n; i++){
		if (y + sym[i].height > height){
			x += colw;
			if (h < colh) h = colh;
			colh = colw = y = 0;
		}
		sym[i].x = x;
		sym[i].y = y;
		y += sym[i].height;
		if (colw < sym[i].width) colw = sym[i].width;
		colh += sym[i].height;
	}
	// The last column is never closed inside the loop, so its width and height are added here.
	width = x + colw;
	height = (h<colh)? colh : h;
	return new Dimension(width,height);
}

static Symbol getCur(String name){ return (Symbol)cursym.get(name); }

/**
 * Cells not covered by any symbol stay index 0, the white palette entry.
 */
static byte[] generateImage(Dimension sz)
{
	byte[] pix = new byte[sz.width*sz.height];

	for (int i=0; i<sz.width*sz.height; i++) pix[i] = (byte)0;
	for (Enumeration e = cursym.keys(); e.hasMoreElements(); ){
		Symbol sym = getCur((String)e.nextElement());
		for (int i=0; i<sym.height; i++)
			for (int j=0; j<sym.width; j++)
				pix[(sym.y+i)*sz.width+(sym.x+j)] = pal.pix2idx(sym.pixels[i*sym.width+j]);
	}
	return pix;
}

/**
 * Trims background borders, where background is pal.pixels[0], opaque white. x1 and y1 are the
 * first inked column and row from the left and top. x2 and y2 are the exclusive right and bottom
 * bounds. The trimmed margins are added to lspace, rspace and offset.
 */
static void crop(Symbol cur)
{
	int x1=-1, x2=-1, y1=-1, y2=-1;
	for (int x=0; x<cur.width; x++){
		boolean flag2 = false, flag1 = false;

		for (int y=0; y<cur.height; y++){
			if (cur.pixels[y*cur.width+x] != pal.pixels[0]) flag1 = true;
			if (cur.pixels[y*cur.width+(cur.width-x-1)] != pal.pixels[0]) flag2 = true;
		}

		if (flag1 && x1 == -1) x1 = x;
		if (flag2 && x2 == -1) x2 = cur.width-x;
	}
	for (int y=0; y<cur.height; y++){
		boolean flag2 = false, flag1 = false;

		for (int x=0; x<cur.width; x++){
			if (cur.pixels[y*cur.width+x] != pal.pixels[0]) flag1 = true;
			if (cur.pixels[(cur.height-y-1)*cur.width+x] != pal.pixels[0]) flag2 = true;
		}

		if (flag1 && y1 == -1) y1 = y;
		if (flag2 && y2 == -1) y2 = cur.height-y;
	}
	int w = x2-x1, h = y2-y1;
	int[] pix = new int[w*h];
	for (int y=0; y<h; y++)
		for (int x=0; x<w; x++){
			int px=x+x1, py=y+y1;
			pix[y*w+x] = cur.pixels[py*cur.width+px]; // old image (x,y)->(x+x1,y+y1)
		}
	cur.lspace += x1;
	cur.rspace += cur.width-w-x1;
	cur.width = w;
	cur.height = h;
	cur.offset += y1;
	cur.pixels = pix;
}

public static void main(String[] args)
{
	try{
		family = args[0];
		size = Integer.parseInt(args[1]);
		pal = new Palette(Integer.parseInt(args[2]));
		frame = new Frame("hello");

		// pack makes the frame displayable, which Component.createImage in JavaFont.getSymbol
		// needs in order to return an image rather than null.
		frame.pack();

		// Styles 0 to 3 match Font.PLAIN, BOLD, ITALIC and BOLD|ITALIC.
		for (int i=0; i<=3; i++) saveStyle(i);
		System.exit(0);
	}
	catch (Exception e){
		e.printStackTrace(System.out);
		System.out.println("usage: %>daltevex.metatex3.tools.FontGenerator <font family> <font size> <depth (image quality)>");
		System.exit(1);
	}
}

static void saveStyle(int style)
{
	cursym.clear();
	JavaFont font = new JavaFont(frame,family,style,size);
	for (int i=0; i<SupportedChars.CHARS.length; i++){
		Symbol s = font.getSymbol(SupportedChars.CHARS[i]);
		String symbolName = String.valueOf(SupportedChars.CHARS[i]);
		crop(s);
		cursym.put(symbolName,s);
	}
	saveFont(style);
}

} // end of class
