/*
 * Leaf block for text, in four forms: a space measured in font spaces, a named symbol, a single
 * character, or a string given through setArgs. A string is split in sizeSelf into one child
 * TextBlock per character, laid out left to right on a shared baseline. Glyph images and metrics
 * come from FontCache. When no metric exists, the font's general metric sizes the block and
 * paintSelf draws an outline box.
 */
package daltevex.metatex3;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.text.ParseException;
import java.util.Vector;

public class TextBlock extends Block {

    private String text;
    private double space;
    private Image  image;
    private int    yoffset;
    private int    height;
    private boolean createdAsNative;
    private TextBlock [] charBlocks;
    private Point     [] charCoords;

    /**
     * Every constructor chains here, so name, text and space start cleared; used alone it
     * describes a zero-width space.
     */
    TextBlock() {
        super();
        name = null;
        text = null;
        space = 0.;
    }

    public TextBlock(double space) {
        this();
        this.space = space;
    }

    public TextBlock(String name) {
        this();
        this.name = name;
    }

    public TextBlock(char sym) throws ParseException {
        this();
        text = ""+sym;
    }

    /**
     * Fails early when the font has no metric for the character, unlike TextBlock(char), which
     * does no check.
     */
    public TextBlock(MetaTexProperties props, char sym) throws ParseException {
        this(sym);
        setProperties(props);
        if (FontCache.getCharMetric(getFont(), String.valueOf(sym)) == null) {
            throw new ParseException("symbol '"+text+"' is not supported by parser", -1);
        }
    }

    public TextBlock(MetaTexProperties props) {
        this();
        setProperties(props);
    }

    public TextBlock(MetaTexProperties props, double space) {
        this(space);
        setProperties(props);
    }

    public TextBlock(MetaTexProperties props, String name) {
        this(name);
        setProperties(props);
    }

    private Image getColorImage(Color fgcolor) {
        return Parser.filterImage(image, width, height, background, fgcolor);
    }

    public int getArgType(int n) {
        return (n < 1) ? TEXT : ERROR;
    }

    /**
     * Each character child is painted at its offset, and the translation is undone so the next
     * child starts from this block's origin. A glyph image is drawn through a filtered copy built
     * from the current drawing colour.
     */
    public void paintSelf(Graphics g) {
        if (createdAsNative) {
            for (int i=0; i<charBlocks.length; i++) {
                Point   loc = charCoords[i];
                g.translate(loc.x, loc.y);
                charBlocks[i].paint(g);
                g.translate(-loc.x, -loc.y);
            }
        } else if (image != null) {
            g.drawImage(getColorImage(g.getColor()), 0, yoffset, null);
        } else if (name != null || text != null) {
            g.drawRect(2, 2, width-4, getHeight()-4);
        }
    }

    public boolean isCreatedAsNative() { return createdAsNative; }

    public void setInternalStyle(int style) {
	this.style = style;
    }

    /**
     * The named longminus symbol also counts as text.
     */
    public boolean isText() {
        return (text != null || "longminus".equals(name));
    }

    /**
     * Every non-space character is checked against the font's metrics here so that sizeSelf can
     * build children without failing. Spaces are skipped because they become half-space blocks.
     */
    public void setArgs(Vector args) {
        text = (String)args.elementAt(0);
	for (int i=0; i<text.length(); ++i) {
	    char ch = text.charAt(i);
	    if (ch != ' ')
		if (FontCache.getCharMetric(getFont(), String.valueOf(ch)) == null)
		    throw new RuntimeException("Character '"+text.charAt(i)+"' is not supported");
	}
	createdAsNative = true;
    }

    protected void setBorders() {
        rtext = true;
        ltext = true;
    }

    /**
     * Left and right spacing comes from the glyph metrics in sizeSelf instead.
     */
    protected void setSpaces()   {}

    public void sizeSelf() {
        if (createdAsNative) {
	    // Children are rebuilt on each sizing with this block's style and scale, so they follow
	    // later changes to either.
	    charBlocks = new TextBlock [text.length()];
	    charCoords = new Point     [text.length()];
	    for (int i=0; i<text.length(); ++i) {
		try { // characters were already checked in setArgs
		    char c = text.charAt(i);
		    if (c == ' ')
			charBlocks[i] = new TextBlock(props, 0.5);
		    else
			charBlocks[i] = new TextBlock(props, c);
		    charCoords[i] = new Point();
		    charBlocks[i].setInternalStyle(style);
		    charBlocks[i].setScale(scale);
		    // Called before each child's ascent, width and spacing are read below.
		    charBlocks[i].getSize();
		} catch (ParseException e) {}
	    }
	    descent = 0;
	    ascent  = 0;
	    for (int i=0; i<charBlocks.length; ++i) {
		ascent  = Math.max(ascent,  charBlocks[i].ascent);
		descent = Math.max(descent, charBlocks[i].descent);
	    }
	    int x = 0, maxX = 0;
	    // Neighbouring characters are separated by the right space of the first plus the left
	    // space of the second. E.g. widths 8 and 9 with spaces 1 and 2 put the second at x 11 and
	    // give width 20.
	    for (int i=0; i<charBlocks.length; ++i) {
		if (i > 0) {
		    x += charBlocks[i-1].rspace + charBlocks[i].lspace;
		}
		charCoords[i].x = x;
		charCoords[i].y = ascent - charBlocks[i].ascent;
		x += charBlocks[i].width;
		if (x > maxX)
		    maxX = x;
	    }
	    width  = maxX;
	    // The whole string takes its outer spacing from its first and last characters. Empty text
	    // leaves width, ascent and descent at zero.
	    if (charBlocks.length > 0) {
		lspace = charBlocks[0].lspace;
		rspace = charBlocks[charBlocks.length-1].rspace;
	    }
        } else {
            int[] metric;
            MetaTexFont font = getFont();
            int size = font.getSize();
            metric = font.getFontMetric();
            // shift moves glyph metrics onto the font's centre line. Example: a font ascent of 15
            // at size 20 gives shift 5, so a glyph ascent of 14 and descent of 4 become 9 and 9.
            int shift = metric[2]-size/2;
            if (name == null && text == null) {
                metric = font.getSpaceMetric();
                // Space width is rounded to the nearest pixel: a space metric 10 wide with space
                // 0.5 gives 5.
                width   = (int)(metric[0]*space+0.5);
                height  = metric[1];
                ascent  = metric[2]-shift;
                descent = metric[3]+shift;
                rspace = 0;
                lspace = 0;
                yoffset = metric[6];
            } else {
                if (name != null) {
                    metric = FontCache.getSymbolMetric(font, name);
                } else {
                    metric = FontCache.getCharMetric(font, text);
                }
                if (metric != null) {
                    if (name != null) {
                        image = FontCache.getSymbolImage(font, name);
                    } else {
                        image = FontCache.getCharImage(font, text);
                    }
                } else {
                    metric = font.getFontMetric();
                }
                // Metric entries are read as width, height, ascent, descent, left space, right
                // space and image y offset.
                width   = metric[0];
                height  = metric[1];
                ascent  = metric[2]-shift;
                descent = metric[3]+shift;
                lspace  = metric[4];
                rspace  = metric[5];
                yoffset = metric[6];
            }
        }
    }

    public boolean testArgs(Vector args) {
        if (args.size() == 1)
            return true;
        else
            return false;
    }

    public String getText() { return text; }

    /**
     * Escapes the characters the markup treats specially, so '{' gives "\{" and a space gives
     * "\:"; all other characters pass through unchanged.
     */
    public static String toMeta(char c) {
        if (c == '\\')
            return "\\\\";
        else if (c == '_')
            return "\\_";
        else if (c == '^')
            return "\\^";
        else if (c == '{')
            return "\\{";
        else if (c == '}')
            return "\\}";
        else if (c == ' ')
            return "\\:";
        else
    	    return String.valueOf(c);
    }

    public double getSpace()  { return space; }

    public String toString() {
        return "TextBlock["+(name != null ? name : (text != null ? text+"" : space+""))+"]";
    }

}
