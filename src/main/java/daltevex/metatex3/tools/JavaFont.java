/*
 * AWT-backed MetaFont that measures characters with the toolkit's FontMetrics. It renders one
 * character at a time into an offscreen image of the owning component and returns it as a Symbol.
 */
package daltevex.metatex3.tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;

public class JavaFont extends MetaFont {
Font font;
FontMetrics fm;

public JavaFont(Component c, String family, int style, int size)
{
	super(c,family,style,size);
	font = new Font(family,style,size);
	fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
}

public static String[] getFontList()
{
 	return Toolkit.getDefaultToolkit().getFontList();
}

public MetaFont getFont(String family, int style, int size)
{
	return new JavaFont(comp,family,style,size);
}

public int getWidth()
{
	return fm.stringWidth("W");
}

public int getHeight()
{
	return fm.getHeight();
}

public int getAscent()
{
	return fm.getAscent();
}

public int getDescent()
{
	return fm.getDescent();
}

public int symbolWidth(int code)
{
	return fm.stringWidth(""+(char)code);
}

/**
 * Centres the character horizontally on x with its baseline at y, then restores the caller's font.
 */
public void drawSymbol(Graphics g, int code, int x, int y)
{
	Font oldFont = g.getFont();
	g.setFont(font);
	String s = ""+(char)code;
	g.drawString(s,x-fm.stringWidth(s)/2,y);
	g.setFont(oldFont);
}

public Symbol getSymbol(int code)
{
	String str = ""+(char)code;
	// The canvas is three advances wide, with the glyph drawn in the middle third so overhanging
	// ink is not clipped, and lspace and rspace start at minus the advance. Example: advance 10
	// gives a 30-wide canvas drawn from x 10. If crop finds ink from column 11 for 8 columns,
	// lspace becomes -10+11 = 1 and rspace -10+30-8-11 = 1.
	int[] m = new int[9];
	m[0] = m[1] = 0;
	m[2] = 3*fm.stringWidth(str);
	m[3] = fm.getHeight();
	m[4] = fm.getAscent();
	m[5] = fm.getDescent();
	m[6] = m[7] = -fm.stringWidth(str);
	m[8] = 0;

	Image image = comp.createImage(m[2],m[3]);
	Graphics g = image.getGraphics();
	// The image starts out in the component's colour, so the white background crop looks for
	// is painted first.
	g.setColor(Color.white);
	g.fillRect(0,0,m[2],m[3]);
	g.setColor(Color.black);
	g.setFont(font);
	g.drawString(str,-m[6],m[4]);
	g.dispose();

	return new Symbol(image.getSource(), m);
}

}
