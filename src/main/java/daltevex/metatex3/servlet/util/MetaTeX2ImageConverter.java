/*
 * Renders MetaTeX to GIF bytes: the parser builds a block tree, which is painted in black on its
 * background color. The background pixel color then becomes fully transparent. Unless
 * alignWithText is "false", the image is padded vertically so the text baseline sits at the
 * center.
 */
package daltevex.metatex3.servlet.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.text.ParseException;
import java.util.Map;

import daltevex.metatex3.Block;
import daltevex.metatex3.ImageFactory;
import daltevex.metatex3.MetaTexFont;
import daltevex.metatex3.Parser;

// This is an implementation of text2image transformation.
// It facilitates daltevex.metatex3.Parser for conversion of
// metatex into image
//
public class MetaTeX2ImageConverter extends Text2ImageConverter
{
	/**
	 * Set through setFileName by CachedText2ImageConverter before each conversion.
	 */
	private String fileName;
	private static String ALIGN_WITH_TEXT="alignWithText";
	public byte[] getImageData(String text, Map params) throws Text2ImageConversionException
	{
		System.out.println("creating image from '"+text+"'");
		try {
			Parser parser=new Parser();
			Block rb=parser.parse(text);
			Dimension size=rb.getSize();
			Image img;
			String align=(String)params.get(ALIGN_WITH_TEXT);
			// Only the exact string "false" selects the tight box; a missing value selects aligned
			// mode.
			if(align!=null&&align.equals("false"))
			{
				img=ImageFactory.createImage(size.width,size.height);
				Graphics g=img.getGraphics();
				g.setColor(rb.getBackground());
				g.fillRect(0,0,size.width,size.height);
				// Samples the top-left pixel right after the fill, so it holds the background
				// color that later becomes transparent.
				int trColor=Parser.grabImage(img,1,1)[0];
				g.setColor(Color.black);
				rb.paint(g);
				img=getTransparentImage(img,size.width,size.height, trColor);
			} else
			{
				MetaTexFont font=parser.getProperties().getFont(0);
				int[] metric=font.getFontMetric();
				int shift=metric[2]-(font.getSize()/2);
				int asc=rb.getAscent()+shift;
				int desc=rb.getDescent();
				int width=rb.getWidth();
				// Doubling the larger of ascent and descent centers the baseline: ascent 10 and
				// descent 4 give height 20 and y 0, putting the baseline at 10.
				int height=Math.max(asc, desc)*2;
				
				// When descent is larger, painting shifts down: ascent 4 and descent 10 give
				// height 20 and y = 20-10-4 = 6, baseline at 6+4 = 10.
				int y=(asc<desc)?height-desc-asc:0;
				img=ImageFactory.createImage(width,height);
				Graphics g=img.getGraphics();
				g.setColor(rb.getBackground());
				g.fillRect(0,0,width,height);
				int trColor=Parser.grabImage(img,1,1)[0];
				g.setColor(Color.black);
				g.translate(0,y);
				rb.paint(g);
				// Undoing the translation leaves the Graphics at its original origin.
				g.translate(0,-y);
				img=getTransparentImage(img,width,height,trColor);
			}
			return getGifBytes(img);
		} catch (ParseException e) {
			e.printStackTrace();
			throw new Text2ImageConversionException
			("Exception occured during translation of MetaTeX to image. Exception: "+e, text);
		}
	}
	private static Image getTransparentImage(Image img, int width, int height, int transparentColor)
	{
		int[] pix=Parser.grabImage(img, width, height);
		for(int i=0;i<width*height;i++)
			if(pix[i]==transparentColor)
				pix[i]&=0x00ffffff;
		return ImageFactory.createImage(new MemoryImageSource(width,height,pix,0,width));
	}
	public String getFileName()
	{
		return fileName;
	}
	public void setFileName(String fn)
	{
		fileName=fn;
	}
}
