/*
 * Runs Parser.main, finds the window it opens by its title, paints that window's first component
 * into a white 200 by 200 image and counts the dark pixels in three column bands. The formula band
 * and the word band must each hold more than twenty dark pixels, and the band from column 120 on
 * must hold none.
 */
package daltevex.metatex3;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class ParserMainTest {
    @Test
    void debugWindowShowsTheFormulaBesideTheText() throws Exception {
        Parser.main(new String[0]);
        Frame window = null;
        for (Frame f : Frame.getFrames()) {
            if ("MetaTeX debug".equals(f.getTitle())) window = f;
        }
        assertNotNull(window);
        assertTrue(window.isShowing());
        // The component is painted straight into the image, so the check does not depend on what
        // the screen shows.
        Component canvas = window.getComponent(0);
        BufferedImage shot = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics g = shot.getGraphics();
        g.setColor(java.awt.Color.white);
        g.fillRect(0, 0, 200, 200);
        g.setColor(java.awt.Color.black);
        canvas.paint(g);
        window.dispose();
        // ink in the formula on the left and in the word to its right, the rest blank
        int left = ink(shot, 0, 40), right = ink(shot, 60, 110), far = ink(shot, 120, 200);
        assertTrue(left > 20 && right > 20, left + " " + right);
        assertEquals(0, far);
    }

    /**
     * Counts the pixels in columns x0 to x1-1, over the full height, whose blue byte is below
     * 0x80; on this black-on-white image those are the ink.
     */
    static int ink(BufferedImage image, int x0, int x1) {
        int n = 0;
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = x0; x < x1; x++)
                if ((image.getRGB(x, y) & 0xff) < 0x80) n++;
        return n;
    }
}
