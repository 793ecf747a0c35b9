/*
 * Checks Parser from source text to pixels: every entry of CONSTRUCTS must parse and render, and
 * further tests check how child blocks are placed, how deep a clone copies, which input is
 * rejected, how scripts and groups are built, sizes taken from font metrics, font fallback by
 * scale, the resource file format and FontCache page loading. One static parser serves every test.
 * Tests that read widths, ascents or child coordinates call getSize first, directly or through
 * sized. Images are read back as int arrays indexed y * width + x, with alpha in the top byte.
 */
package daltevex.metatex3;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.text.ParseException;
import java.util.ArrayDeque;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class ParserTest {
    static final Parser parser = new Parser();

    /**
     * One input per tag, escape and spacing command; Java doubles each backslash, so the third
     * entry is the markup \\ \_ \^ \{ \}, a row of escaped characters.
     */
    static final String[] CONSTRUCTS = {
        "ab{cd}e", "x^2_i+y_{i+1}^{2n}", "\\\\ \\_ \\^ \\{ \\}", "a\\,b\\:c\\;d\\!e",
        "\\bold{x}\\italic{y}\\plain{z}\\underline{u}\\overline{o}\\color{ff0000}{r}",
        "\\text{hello world}", "\\frac{a}{b}", "\\incfrac{a}{b}", "\\root{x}", "\\root{3}{x}",
        "\\limits{\\sum}{i=0}{n}", "\\integral{\\int}{0}{1}{f(x)}{dx}", "\\leftindex{a}{b}{X}",
        "\\bracem{()}{x}", "\\bracem{[]}{x}", "\\bracem{\\{\\}}{x}", "\\bracem{||}{x}",
        "\\bracem{cC}{x}", "\\bracem{fF}{x}", "\\over{rightarrow}{ab}", "\\over{leftarrow}{ab}",
        "\\over{leftrightarrow}{ab}", "\\over{tilde}{ab}", "\\over{cdot}{a}", "\\over{dcdot}{a}",
        "\\over{tcdot}{a}", "\\widevec{ab}", "\\widebar{ab}", "\\widearc{ab}",
        "\\overbrace{abc}{n}", "\\underbrace{abc}{n}", "\\overbracket{abc}{n}",
        "\\underbracket{abc}{n}", "\\reaction{rightarrow}{a}{b}", "\\longdiv{123}{4}",
        "\\array{\\cell{l}{a}}{b}{\\endrow}{c}{d}", "\\column{c}{a}{bb}", "\\accent{a}{b}",
        "\\conint{x}", "\\cconint{x}", "\\tag{t}{x}", "\\alpha\\infty\\leftarrow\\longminus"
    };

    /**
     * Reads the rendered image back through Parser.grabImage as one int per pixel, row after row.
     */
    static int[] pixels(Image image, Dimension size) {
        return Parser.grabImage(image, size.width, size.height);
    }

    /**
     * A pixel counts as ink when it is not fully transparent and its blue byte is below 0x80, so
     * 0xff000000 is dark while 0x00000000 and opaque white are not.
     */
    static boolean dark(int pixel) {
        return (pixel >>> 24) != 0 && (pixel & 0xff) < 0x80;
    }

    /**
     * Every construct must give an image of exactly the block's size in which each pixel is either
     * dark or fully transparent, with more than five dark pixels; a single opaque light pixel
     * fails the check.
     */
    @Test
    void rendersEveryConstruct() throws Exception {
        for (String text : CONSTRUCTS) {
            Block block = parser.parse(text);
            Dimension size = block.getSize();
            Image image = parser.createBlockImage(block);
            assertEquals(size.width, image.getWidth(null), text);
            assertEquals(size.height, image.getHeight(null), text);
            int[] pix = pixels(image, size);
            int darkPixels = 0;
            for (int i = 0; i < pix.length; i++) {
                if (dark(pix[i])) darkPixels++;
                else assertEquals(0, pix[i] >>> 24, text + ": the background is transparent");
            }
            assertTrue(darkPixels > 5, text);
        }
    }

    @Test
    void fractionBarSeparatesNumeratorAndDenominator() throws Exception {
        Block block = parser.parse("\\frac{a}{b}");
        Dimension size = block.getSize();
        int[] pix = pixels(parser.createBlockImage(block), size);
        // The bar is the row one below the ascent; if getAscent gave 10, row 11 would have to be
        // dark in every column.
        int bar = block.getAscent() + 1;
        for (int x = 0; x < size.width; x++) assertTrue(dark(pix[bar * size.width + x]));
        Block numerator = block.getChildren()[0];
        Block denominator = block.getChildren()[1];
        // The numerator ends at or above the bar row, the denominator starts below it, and exactly
        // one row is left under the denominator.
        assertTrue(numerator.getHeight() <= bar);
        assertTrue(block.getChildrenCoords()[1].y > bar);
        assertEquals(size.height, block.getChildrenCoords()[1].y + denominator.getHeight() + 1);
    }

    @Test
    void integralLimitsSitAboveAndBelowTheSign() throws Exception {
        // the integrand is taller than the sign with its upper limit
        Block integral = sized("\\integral{\\int}{0}{1}{\\frac{\\frac{a}{b}}{\\frac{c}{d}}}{dx}");
        // Child 0 is the sign: child 2 ends exactly where the sign begins and child 1 begins
        // exactly where it ends, so both limits touch the sign even though the integrand makes the
        // block taller.
        Point[] at = integral.getChildrenCoords();
        Block[] children = integral.getChildren();
        assertEquals(at[0].y, at[2].y + children[2].getHeight());
        assertEquals(at[0].y + children[0].getHeight(), at[1].y);
    }

    @Test
    void aCloneHasBlocksOfItsOwn() throws Exception {
        Block block = parser.parse("\\frac{a}{b}+x^2\\over{rightarrow}{ab}");
        Block first = block.getChildren()[0];
        // The clone must hold copies of the child blocks and of their Point objects, while the
        // original keeps its own child.
        Block clone = (Block) block.clone();
        assertSame(first, block.getChildren()[0]);
        assertNotSame(first, clone.getChildren()[0]);
        assertNotSame(block.getChildrenCoords()[0], clone.getChildrenCoords()[0]);
    }

    @Test
    void badInputEndsInParseException() {
        // Each string fails in its own way: an unclosed group, an unclosed string argument, an
        // unknown tag, a non-ASCII character, a missing argument, an unknown escape, and \sqrt,
        // which is not among the tags of CONSTRUCTS.
        String[] bad = {"{ab", "x^{2", "\\nosuchtag{a}", "\u00e9", "\\text{abc", "\\frac{a}",
                        "\\:x\\~", "\\sqrt{x}"};
        for (int i = 0; i < bad.length; i++) {
            // The lambda may capture only an effectively final variable, so the element is copied
            // into a local first.
            String text = bad[i];
            assertThrows(ParseException.class, () -> parser.parse(text), text);
        }
    }

    @Test
    void scriptsAttachToThePreviousElement() throws Exception {
        // The scripts become a child of their own right after their base, and var points at that
        // same base block, so the line holds x, the scripts and y.
        Block line = parser.parse("x^a_b y");
        assertEquals(3, line.getChildren().length);
        ScriptsBlock scripts = (ScriptsBlock) line.getChildren()[1];
        assertSame(line.getChildren()[0], scripts.var);
        assertEquals("a", ((TextBlock) scripts.getChildren()[scripts.getUpperIndex()]).getText());
        assertEquals("b", ((TextBlock) scripts.getChildren()[scripts.getLowerIndex()]).getText());
        // The index order follows the text: with the lower script written first, it takes index 0.
        ScriptsBlock swapped = (ScriptsBlock) parser.parse("x_b^a").getChildren()[1];
        assertEquals(0, swapped.getLowerIndex());
        assertEquals(1, swapped.getUpperIndex());
        // a script opening the line gets an empty base
        assertEquals(0.0, ((TextBlock) ((ScriptsBlock) parser.parse("^2")).var).getSpace());
        // scripts are one scale smaller than their base
        assertEquals(-1, scripts.getChildren()[0].getScale());
    }

    @Test
    void groupsNestAndSingleElementsAreUnwrapped() throws Exception {
        Block line = parser.parse("{ab}c");
        // A group of several elements stays a plain Block, while a group of a single element, even
        // one nested twice, is replaced by that element.
        assertEquals(Block.class, line.getClass());
        assertEquals(Block.class, line.getChildren()[0].getClass());
        assertEquals(2, line.getChildren()[0].getChildren().length);
        assertEquals(TextBlock.class, parser.parse("{{c}}").getClass());
        Block text = line.getChildren()[1];
        // Start and end are character offsets into the source, the end exclusive: c is the fifth
        // character of {ab}c, at offset 4.
        assertEquals(4, text.getStart());
        assertEquals(5, text.getEnd());
        assertEquals(0, parser.parse("").getChildren().length);
        // a string argument keeps escaped braces
        assertEquals("a}b", ((TextBlock) parser.parse("\\text{a\\}b}")).getText());
    }

    @Test
    void textBlockIsSizedFromTheFontMetrics() throws Exception {
        MetaTexFont font = parser.getProperties().getFont(0);
        int[] metric = FontCache.getCharMetric(font, "x");
        // shift is the third entry of the font metric minus half the font size, which is 7 for
        // size 14; it is taken off the page ascent and added to the descent.
        int shift = font.getFontMetric()[2] - font.getSize() / 2;
        Block x = parser.parse("x");
        x.getSize();
        assertEquals(metric[0], x.getWidth());
        assertEquals(metric[2] - shift, x.getAscent());
        assertEquals(metric[3] + shift, x.getDescent());
        assertEquals(metric[4], x.getLspace());
        Block symbol = parser.parse("\\alpha");
        symbol.getSize();
        assertEquals(FontCache.getSymbolMetric(font, "alpha")[0], symbol.getWidth());
        // a half space of the font's x
        Block space = parser.parse("\\:");
        space.getSize();
        // Half the width of x, rounded half up: a width of 7 gives (int)(3.5 + 0.5) = 4.
        assertEquals((int) (metric[0] * 0.5 + 0.5), space.getWidth());
        // the base's neighbours are laid out with their side spaces
        Block pair = parser.parse("xx");
        pair.getSize();
        // For two x's: both widths, plus entries 5 and 4 of the metric once each.
        assertEquals(2 * metric[0] + metric[5] + metric[4], pair.getWidth());
    }

    @Test
    void getFontFallsBackTowardScaleZero() throws Exception {
        MetaTexProperties props = parser.getProperties();
        // Scale -1 gives size 11 and scale -2 size 9; scales below -2 fall back to the -2 font,
        // and positive scales to the scale 0 font.
        assertEquals(14, props.getFont(0).getSize());
        assertEquals(11, props.getFont(-1).getSize());
        assertEquals(9, props.getFont(-2).getSize());
        assertEquals(9, props.getFont(-5).getSize());
        assertEquals(14, props.getFont(3).getSize());
        // the innermost script of a x^{y^{z^w}} has scale -3 and is drawn in the -2 font
        Block block = parser.parse("a x^{y^{z^w}}");
        // Scripts are siblings placed after their base, so in each plain block the scripts are the
        // last child; the walk takes that child, then its upper script, until it reaches a
        // TextBlock, going x, y, z and finally w.
        while (!(block instanceof TextBlock)) {
            Block[] children = block.getChildren();
            block = children[block instanceof ScriptsBlock ? ((ScriptsBlock) block).getUpperIndex()
                                                           : children.length - 1];
        }
        assertEquals("w", ((TextBlock) block).getText());
        assertEquals(-3, block.getScale());
        assertEquals(9, block.getFont().getSize());
    }

    @Test
    void resourcesFileSyntax() {
        // The syntax file must give exactly these five keys, with the key alone mapped to the
        // empty string.
        Hashtable table = ResourceLoader.loadProperties("/daltevex/metatex3/properties-syntax.txt",
                                                        ParserTest.class);
        assertEquals("Serif-14", table.get("font0"));
        assertEquals("Serif-9", table.get("font+1"));
        assertEquals("5.0", table.get("space"));
        assertEquals("a b", table.get("words"));
        assertEquals("", table.get("alone"));
        assertEquals(5, table.size());
        // A missing resource throws RuntimeException rather than returning an empty table.
        assertThrows(RuntimeException.class,
                     () -> ResourceLoader.loadProperties("/no/such/file.txt", ParserTest.class));
        Hashtable shipped = ResourceLoader.loadProperties("/daltevex/metatex3/resources.txt", Parser.class);
        // The default properties register six tag parsers.
        assertEquals(6, parser.getProperties().getParsers().size());
        assertEquals("true", shipped.get("transparent"));
    }

    @Test
    void loadFileKeepsTheCropOriginAtTheEnd() {
        Hashtable metrics = new Hashtable();
        byte[][] page = new byte[1][];
        // An anonymous processor stores the page bytes in a one-slot array, because an inner class
        // can capture only effectively final locals; metricTable is set directly, which works
        // because the field is protected and the test shares its package.
        SymbolProcessor processor = new SymbolProcessor(parser.getProperties().getFont(0)) {
            protected void memorizeImageData(byte[] imageData) {
                page[0] = imageData;
            }
        };
        processor.metricTable = metrics;
        FontCache.loadFile("/daltevex/metatex3/page-layout", ParserTest.class, processor);
        // The metric array of a holds nine numbers with the two crop origin values last, and
        // exactly two names are loaded from the page.
        assertArrayEquals(new int[] {3, 4, 5, 6, 7, 8, 9, 1, 2}, (int[]) metrics.get("a"));
        assertEquals(2, metrics.size());
        assertEquals('G', page[0][0]);
        // A missing page also ends in RuntimeException.
        assertThrows(RuntimeException.class,
                     () -> FontCache.loadFile("/daltevex/metatex3/no-such-page", ParserTest.class, processor));
    }

    @Test
    void braceStrokesAndArcsJoin() throws Exception {
        // For each brace, the dark pixels in the strip beside, above or below the content must
        // form one connected stroke covering at least half of that strip, so its arcs and straight
        // parts meet without gaps.
        Block paren = sized("\\bracem{()}{\\frac{a}{b}}");
        assertOneStroke(paren, 0, paren.getChildrenCoords()[0].x, 0, paren.getHeight());
        // right is the first column after the content, so the second strip runs from there to the
        // block's right edge.
        int right = paren.getChildrenCoords()[0].x + paren.getChildren()[0].getWidth();
        assertOneStroke(paren, right, paren.getWidth(), 0, paren.getHeight());
        Block curly = sized("\\bracem{\\{\\}}{\\frac{a}{b}}");
        assertOneStroke(curly, 0, curly.getChildrenCoords()[0].x, 0, curly.getHeight());
        right = curly.getChildrenCoords()[0].x + curly.getChildren()[0].getWidth();
        assertOneStroke(curly, right, curly.getWidth(), 0, curly.getHeight());
        Block brace = sized("\\overbrace{abcdef}{}");
        assertOneStroke(brace, 0, brace.getWidth(), 0, brace.getChildrenCoords()[0].y);
        Block tilde = sized("\\over{tilde}{abcdef}");
        assertOneStroke(tilde, 0, tilde.getWidth(), 0, tilde.getChildrenCoords()[0].y);
    }

    static Block sized(String text) throws ParseException {
        // Parses the text and calls getSize once, as the layout checks need.
        Block block = parser.parse(text);
        block.getSize();
        return block;
    }

    /**
     * The dark pixels inside the rectangle are one 8-connected stroke spanning its height or width.
     */
    static void assertOneStroke(Block block, int x0, int x1, int y0, int y1) {
        // Counts the 8-connected groups of dark pixels inside the rectangle with a breadth-first
        // flood fill, and tracks the bounding box of all of them.
        Dimension size = block.getSize();
        int[] pix = pixels(parser.createBlockImage(block), size);
        boolean[] seen = new boolean[pix.length];
        // The bounds start inverted, minX at x1 and maxX at x0, so the first dark pixel found sets
        // both ends.
        int components = 0, minX = x1, maxX = x0, minY = y1, maxY = y0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if (!dark(pix[y * size.width + x]) || seen[y * size.width + x]) continue;
                components++;
                ArrayDeque<int[]> queue = new ArrayDeque<>();
                queue.add(new int[] {x, y});
                seen[y * size.width + x] = true;
                while (!queue.isEmpty()) {
                    int[] p = queue.poll();
                    minX = Math.min(minX, p[0]); maxX = Math.max(maxX, p[0]);
                    minY = Math.min(minY, p[1]); maxY = Math.max(maxY, p[1]);
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dx = -1; dx <= 1; dx++) {
                            int nx = p[0] + dx, ny = p[1] + dy;
                            // Neighbours outside the rectangle are skipped, so ink from the
                            // content next to a brace never joins its stroke.
                            if (nx < x0 || nx >= x1 || ny < y0 || ny >= y1) continue;
                            int i = ny * size.width + nx;
                            if (dark(pix[i]) && !seen[i]) {
                                seen[i] = true;
                                queue.add(new int[] {nx, ny});
                            }
                        }
                    }
                }
            }
        }
        assertEquals(1, components, block + " in " + x0 + ".." + x1 + " x " + y0 + ".." + y1);
        // The stroke must span at least half of the strip in one direction; for a strip 30 rows
        // high that is 15 rows.
        assertTrue(maxY - minY >= (y1 - y0) / 2 || maxX - minX >= (x1 - x0) / 2);
    }
}
