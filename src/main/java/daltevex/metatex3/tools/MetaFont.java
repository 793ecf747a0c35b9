/*
 * Abstract font interface for the symbol tools. It keeps family, style, size and the AWT component
 * used to create images, and leaves measuring, drawing and symbol extraction to subclasses such as
 * JavaFont.
 */
package daltevex.metatex3.tools;

import java.awt.Component;
import java.awt.Graphics;

abstract public class MetaFont {
String family;
int style, size;
Component comp;

public MetaFont(Component comp, String family, int style, int size)
{
	this.family = family;
	this.style = style;
	this.size = size;
	this.comp = comp;
}

public static String[] getFontList()
{
	return new String[0];
}

abstract public int getWidth();
abstract public int getHeight();
abstract public int getAscent();
abstract public int getDescent();
abstract public int symbolWidth(int code);

public MetaFont getSmall() { return getFont(family,style,16); }
public MetaFont getLarge() { return getFont(family,style,40); }

abstract public MetaFont getFont(String family, int style, int size);
abstract public void drawSymbol(Graphics g, int code, int x, int y);
abstract public Symbol getSymbol(int code);

/**
 * Extracts the symbol, then snaps its pixels in place to the palette's grey levels.
 */
public Symbol getSymbol(Palette pal, int code)
{
	Symbol sym = getSymbol(code);
	sym.setPalette(pal);
	return sym;
}

} // end of class
