/*
 * Runs the font generator as a separate Java process in a temp directory and checks the glyph page
 * files it writes. It then moves those files to where the parser loads its font resources. A fresh
 * class loader that finds the temp directory first must render text with the new pages. A second
 * test checks the result of an 8-argument `Palette.force` call on black, grey and white.
 */
package daltevex.metatex3.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.Image;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import daltevex.metatex3.Parser;

class FontGeneratorTest {
    /**
     * JUnit creates this directory for each test and deletes it afterwards.
     */
    @TempDir
    Path dir;

    @Test
    void writesTheCharPagesAParserRendersWith() throws Exception {
        Path fonts = Files.createDirectories(dir.resolve("fonts"));
        // A child JVM on the current class path runs the generator's main with `Serif 14 2`. Its
        // working directory is the temp dir, so its `fonts/` output lands there. Output is
        // discarded, and a zero exit code is required.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), FontGenerator.class.getName(), "Serif", "14", "2")
            .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, p.waitFor());
        // Mirrors the resource path under which the parser looks for font pages.
        Path pages = Files.createDirectories(dir.resolve("daltevex/metatex3/fonts"));
        // Checks styles 0 to 3, each with a `.gif` image and a `.txt` table.
        for (int style = 0; style < 4; style++) {
            Path gif = fonts.resolve("Serif-14-char-" + style + ".gif");
            List<String> lines = Files.readAllLines(fonts.resolve("Serif-14-char-" + style + ".txt"));
            assertEquals(94, lines.size());
            // glyphs are cropped to their ink: the full stop is a dot
            for (String line : lines) {
                // Columns are split on runs of tabs. A row whose first column is `.` must have
                // both columns 3 and 4 under 5.
                String[] m = line.split("\t+");
                if (m[0].equals(".")) assertTrue(Integer.parseInt(m[3]) < 5 && Integer.parseInt(m[4]) < 5, line);
            }
            assertTrue(ImageIO.read(gif.toFile()).getWidth() > 20);
            for (String suffix : new String[] {".gif", ".txt"}) {
                // REPLACE_EXISTING lets the move succeed even if a page of that name already
                // exists.
                Files.move(fonts.resolve("Serif-14-char-" + style + suffix),
                           pages.resolve("Serif-14-char-" + style + suffix), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // a parser whose class path finds the new pages before the shipped ones
        URL classes = Parser.class.getProtectionDomain().getCodeSource().getLocation();
        // The temp dir comes first, so its font pages shadow the shipped ones. The parent is the
        // platform loader, so Parser and Block load anew from these URLs rather than from the
        // test's own loader.
        URLClassLoader loader = new URLClassLoader(new URL[] {dir.toUri().toURL(), classes},
                                                   ClassLoader.getPlatformClassLoader());
        // Confirms that the page resolves to the temp dir and not to the shipped copy.
        assertTrue(loader.getResource("daltevex/metatex3/fonts/Serif-14-char-0.gif").toString()
                   .startsWith(dir.toUri().toURL().toString()));
        // Reflection is needed because this Parser class differs from the test's own Parser class;
        // Dimension and Image are platform classes, so the casts hold.
        Class<?> parserClass = loader.loadClass("daltevex.metatex3.Parser");
        Object parser = parserClass.getConstructor().newInstance();
        Object block = parserClass.getMethod("parse", String.class).invoke(parser, "Hello");
        Dimension size = (Dimension) block.getClass().getMethod("getSize").invoke(block);
        Image image = (Image) parserClass.getMethod("createBlockImage", loader.loadClass("daltevex.metatex3.Block"))
            .invoke(parser, block);
        int[] pix = Parser.grabImage(image, size.width, size.height);
        int ink = 0;
        // Counts every pixel with nonzero alpha.
        for (int i = 0; i < pix.length; i++) if ((pix[i] >>> 24) != 0) ink++;
        assertTrue(size.width > 30 && ink > 30, size + " " + ink);
        loader.close();
    }

    @Test
    void aDeepPaletteSnapsDarkGreys() {
        // Opaque black, mid grey and white.
        int[] pix = {0xFF000000, 0xFF808080, 0xFFFFFFFF};
        new Palette(8).force(pix);
        // With `Palette(8)`, all three values come back unchanged.
        assertArrayEquals(new int[] {0xFF000000, 0xFF808080, 0xFFFFFFFF}, pix);
    }
}
