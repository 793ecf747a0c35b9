/*
 * Base for converters that turn a text string into encoded image bytes. Subclasses supply the
 * map-based conversion and the file name. A servlet request can be passed instead, and its
 * parameters are flattened into a map first. getGifBytes lets subclasses GIF-encode an AWT image
 * in memory.
 */
package daltevex.metatex3.servlet.util;

import Acme.JPM.Encoders.GifEncoder;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public abstract class Text2ImageConverter {
    abstract public byte[] getImageData(String text, Map params)
                                          throws Text2ImageConversionException;

    abstract public String getFileName();

    abstract public void setFileName(String fileName);

    public void init(ServletConfig config) throws ServletException {}

    /**
     * Copies only the first value of each request parameter, since getParameter returns one value
     * per name, then delegates to the subclass's map version.
     */
    public byte[] getImageData(String text, HttpServletRequest request)
                                          throws Text2ImageConversionException {
        Map params = new HashMap();

        for (Enumeration e = request.getParameterNames(); e.hasMoreElements(); ) {
            String name = (String)e.nextElement();

            params.put(name, request.getParameter(name));
        }
        return getImageData(text, params);
    }

    protected byte[] getGifBytes(Image img) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GifEncoder encoder = new GifEncoder(img.getSource(), bos);

            encoder.encode();

            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            throw new Error(e.getMessage());
        }
    }
}
