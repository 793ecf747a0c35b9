/*
 * Posts HTML text with `<math>` MathML insets to the document-processing servlet and follows the
 * redirect it answers with. For a zip, the test unpacks the archive. For a preview, it fetches the
 * folder's page and images under /temp/. Both paths check that each inset becomes a numbered GIF
 * referenced from `index.html`. Malformed input and a missing text parameter must come back as
 * server errors naming the problem.
 */
package daltevex.metatex3.servlet.docproc;

import static daltevex.metatex3.servlet.WebApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

class DocumentProcessServletTest {
    /**
     * Two insets, so two images are expected: image0.gif and image1.gif.
     */
    static final String DOCUMENT = "Euler: <math><mi>e</mi><mo>=</mo><mn>2.71</mn></math> and "
        + "<math><mfrac><mn>1</mn><mi>x</mi></mfrac></math> end.";

    /**
     * Keeps the Location header from `/temp/` on, so the path can be passed to `get`, which
     * prepends the server base.
     */
    static String redirect(HttpURLConnection c) throws Exception {
        assertEquals(302, c.getResponseCode());
        String location = c.getHeaderField("Location");
        return location.substring(location.indexOf("/temp/"));
    }

    @Test
    void zipHoldsThePageAndAnImageOfEachInset() throws Exception {
        String zip = redirect(post("/docproc", "operation=getZipFile&text=" + encode(DOCUMENT)));
        assertTrue(zip.endsWith(".zip"), zip);
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(body(get(zip))));
        Map<String, byte[]> files = new HashMap<>();
        // Reads each entry into a map keyed by its name, draining the stream up to the entry's end
        // before moving to the next.
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            files.put(e.getName(), out.toByteArray());
        }
        // The page plus one image per inset: 1 + 2 = 3 entries.
        assertEquals(3, files.size());
        // Each `<math>…</math>` is replaced in order by an image tag numbered from 0, and the text
        // between insets is kept.
        assertEquals("Euler: <image src=\"image0.gif\" align=\"middle\"> and "
                     + "<image src=\"image1.gif\" align=\"middle\"> end.", new String(files.get("index.html")));
        gif(files.get("image0.gif"));
        gif(files.get("image1.gif"));
    }

    @Test
    void previewFolderShowsTheImages() throws Exception {
        String folder = redirect(post("/docproc", "operation=preview&text=" + encode(DOCUMENT)));
        String page = text(get(folder + "/index.html"));
        assertTrue(page.contains("<image src=\"image1.gif\""), page);
        gif(get(folder + "/image0.gif"));
        assertRefused(post("/docproc", "operation=preview&text=" + encode("a <math><mi>x</mi>")),
                      "Unclosed &lt;math&gt; tag");
        // The second inset is the broken one, and the error names it as number 2, so error
        // numbering starts at 1 while image names start at 0.
        assertRefused(post("/docproc", "operation=getZipFile&text=" + encode("<math><mi>x</mi></math><math><mi></math>")),
                      "inset number 2");
        assertRefused(post("/docproc", "operation=preview"), "requires text parameter");
    }

    @Test
    void theTextAroundTheInsetsIsShownAsWritten() throws Exception {
        String folder = redirect(post("/docproc", "operation=preview&text=" + encode("1 < 2 & <b>x</b> <math><mi>y</mi></math>")));
        String page = text(get(folder + "/index.html"));
        // Text outside the insets is HTML-escaped, tags included, so it shows as written.
        assertTrue(page.startsWith("1 &lt; 2 &amp; &lt;b&gt;x&lt;/b&gt; <image src=\"image0.gif\""), page);
        // "Aa" and "BB" have one hash code, and each its own preview
        assertEquals("Aa", text(get(redirect(post("/docproc", "operation=preview&text=Aa")) + "/index.html")));
        assertEquals("BB", text(get(redirect(post("/docproc", "operation=preview&text=BB")) + "/index.html")));
    }
}
