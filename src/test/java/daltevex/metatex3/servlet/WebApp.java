/*
 * Starts the real web application once in an embedded Jetty server and gives the servlet tests
 * small HTTP helpers. `url` lazily starts the server and builds absolute URLs. `get` and `post`
 * open connections without following redirects. `body` and `text` read the reply whatever its
 * status. `gif` and `assertRefused` check image replies and server errors. The server state is
 * held in a single static field, so all test classes in one JVM share one server.
 */
package daltevex.metatex3.servlet;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.imageio.ImageIO;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;

/**
 * The web application as web.xml joins it, served once per test run on a free local port.
 */
public class WebApp {
    private static String base;

    /**
     * Synchronized so that two tests asking at once cannot start two servers. Port 0 lets the OS
     * choose a free port, and the real port is read back from the server's URI after start. The
     * context serves src/main/webapp at the root and is configured from WEB-INF, web.xml and
     * annotations.
     */
    public static synchronized String url(String path) throws Exception {
        if (base == null) {
            Server server = new Server(0);
            WebAppContext context = new WebAppContext("src/main/webapp", "/");
            context.setConfigurations(new Configuration[] {
                new WebInfConfiguration(), new WebXmlConfiguration(), new AnnotationConfiguration()});
            server.setHandler(context);
            server.start();
            assertTrue(context.isAvailable(), "the web application started");
            base = "http://localhost:" + server.getURI().getPort();
        }
        return base + path;
    }

    public static String encode(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    public static HttpURLConnection get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url(path)).openConnection();
        // Redirects are not followed, so tests can assert the 302 and read its Location header.
        c.setInstanceFollowRedirects(false);
        return c;
    }

    /**
     * The form string is sent as given, so callers must encode the values themselves (see
     * `encode`). The method is set to POST before the output stream is opened.
     */
    public static HttpURLConnection post(String path, String form) throws Exception {
        HttpURLConnection c = get(path);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        return c;
    }

    public static byte[] body(HttpURLConnection c) throws Exception {
        // Replies of 400 and up come through the error stream, so the text of a 500 page can still
        // be read.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static String text(HttpURLConnection c) throws Exception {
        return new String(body(c), "UTF-8");
    }

    /**
     * Asserts a GIF with some ink and returns it.
     */
    public static BufferedImage gif(HttpURLConnection c) throws Exception {
        assertEquals(200, c.getResponseCode());
        assertEquals("image/gif", c.getContentType());
        return gif(body(c));
    }

    /**
     * A pixel counts as ink when its alpha is nonzero and its low byte (blue) is below 0x80.
     * Opaque black, 0xFF000000, counts; opaque white, 0xFFFFFFFF, or any fully transparent pixel
     * does not. More than 10 such pixels are required.
     */
    public static BufferedImage gif(byte[] data) throws Exception {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        int ink = 0;
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++)
                if ((image.getRGB(x, y) >>> 24) != 0 && (image.getRGB(x, y) & 0xff) < 0x80) ink++;
        assertTrue(ink > 10, "the image shows something");
        return image;
    }

    /**
     * Asserts the request failed with a server error naming the message.
     */
    public static void assertRefused(HttpURLConnection c, String message) throws Exception {
        assertEquals(500, c.getResponseCode());
        // The expected message doubles as the failure label.
        assertTrue(text(c).contains(message), message);
    }
}
