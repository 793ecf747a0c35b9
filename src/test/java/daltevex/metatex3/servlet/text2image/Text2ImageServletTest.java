/*
 * Tests the image servlets that turn MetaTeX or MathML into GIFs. The first test watches the
 * on-disk temp folder to show that an image is cached as a file and that a repeat request is
 * served from it. It also compares the default and tight crops. Other tests cover one-time
 * cookies, URLs handed out for images, reading markup from a request folder, and the error each
 * operation gives when a parameter is missing or the input is bad.
 */
package daltevex.metatex3.servlet.text2image;

import static daltevex.metatex3.servlet.WebApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class Text2ImageServletTest {
    /**
     * The web app's temp folder on disk. Files in it are served under `/temp/`.
     */
    static final File TEMP = new File("src/main/webapp/temp");

    @Test
    void markupToGifComesFromTheCacheTheSecondTime() throws Exception {
        // The nanoTime suffix makes the text new, so no cached image from an earlier run can
        // answer it.
        String query = "/mtConverter?operation=getImageFromText&text=" + encode("x^2+\\frac{a}{b}+" + System.nanoTime());
        List<String> before = Arrays.asList(TEMP.list());
        byte[] first = body(get(query));
        BufferedImage image = gif(first);
        // Files present now but not in the snapshot were made by this request.
        File[] made = TEMP.listFiles((dir, name) -> !before.contains(name));
        assertEquals(1, made.length);
        // The cached file holds exactly the bytes that were served.
        assertArrayEquals(first, Files.readAllBytes(made[0].toPath()));
        // the second request is answered from the cached file
        Files.write(made[0].toPath(), body(get("/mtConverter?operation=getImageFromText&text=y")));
        assertArrayEquals(Files.readAllBytes(made[0].toPath()), body(get(query)));
        // Two new files: the cached query and the `y` image.
        assertEquals(before.size() + 2, TEMP.list().length);
        // alignWithText=false crops the image to the formula, the default centres its baseline
        BufferedImage tight = gif(get(query + "&alignWithText=false"));
        assertEquals(image.getWidth(), tight.getWidth());
        // The same width with less height shows that only the vertical extent changes.
        assertTrue(tight.getHeight() < image.getHeight());
        // Removes every file these requests added, including the cropped variant.
        for (File f : TEMP.listFiles((dir, name) -> !before.contains(name))) f.delete();
    }

    @Test
    void mathMlToGif() throws Exception {
        // MathML is posted, and the reply must be a 200 GIF with ink.
        gif(post("/mmlConverter", "operation=getImageFromText&text="
                 + encode("<math><mfrac><mi>x</mi><mn>2</mn></mfrac><mo>+</mo><mi>&alpha;</mi></math>")));
    }

    @Test
    void imageByCookieOnceAndItsUrl() throws Exception {
        String cookie = text(post("/mtConverter", "operation=getCookieFromText&text=" + encode("\\sum x_i")));
        // The first use of the cookie, with channel and icon ids, yields a GIF.
        gif(get("/mtConverter?operation=getImageFromCookie&cookie=" + cookie + "&idChannel=1&idIcon=2"));
        // Asking again with the same cookie is refused.
        assertRefused(get("/mtConverter?operation=getImageFromCookie&cookie=" + cookie), "Incorrect value for cookie");
        cookie = text(post("/mtConverter", "operation=getCookieFromText&text=" + encode("\\sum y_i")));
        // The URL is a path from the site root, so `get` can fetch it directly.
        String url = text(get("/mtConverter?operation=getURLFromCookie&cookie=" + cookie));
        assertTrue(url.startsWith("/temp/"), url);
        gif(get(url));
    }

    @Test
    void imageFromAFileInTheRequestFolderOnly() throws Exception {
        // The file name is resolved inside the servlet's request folder.
        gif(get("/mtConverter?operation=getImageFromFile&fileName=pythagoras.txt"));
        assertRefused(get("/mtConverter?operation=getImageFromFile&fileName="
                          + encode("../quiz/questions/pythagoras/initial_equation.txt")), "outside of request folder");
        assertRefused(get("/mtConverter?operation=getImageFromFile&fileName=none.txt"), "does not exist");
    }

    @Test
    void operationsNeedTheirParameters() throws Exception {
        // Each operation is called without its required parameter, or with bad input, and must
        // fail with 500 and its own message.
        assertRefused(get("/mtConverter"), "parameter is not specified");
        assertRefused(get("/mtConverter?operation=draw"), "not supported by servlet: draw");
        assertRefused(get("/mtConverter?operation=getImageFromText"), "requires text parameter");
        assertRefused(get("/mtConverter?operation=getCookieFromText"), "requires text parameter");
        assertRefused(get("/mtConverter?operation=getImageFromCookie"), "requires cookie parameter");
        assertRefused(get("/mtConverter?operation=getURLFromCookie&cookie=1-2"), "Incorrect value for cookie");
        assertRefused(get("/mtConverter?operation=getImageFromFile"), "requires fileName parameter");
        // Unbalanced MetaTeX fails at the MetaTeX-to-image step.
        assertRefused(get("/mtConverter?operation=getImageFromText&text=" + encode("\\frac{a}")), "MetaTeX to image");
        // Broken MathML fails at the MathML-to-MetaTeX step.
        assertRefused(post("/mmlConverter", "operation=getImageFromText&text=" + encode("<math><mi>x</mi>")),
                      "MathML to MetaTeX");
    }
}
