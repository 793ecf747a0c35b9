package daltevex.metatex3.servlet.docproc;

import javax.servlet.ServletException;

import daltevex.metatex3.servlet.util.CachedText2ImageConverter;
import daltevex.metatex3.servlet.util.MathML2ImageConverter;
import daltevex.metatex3.servlet.util.MultiOperationServlet;
import daltevex.metatex3.servlet.util.Text2ImageConverter;

/**
 * This is an auxiliary servlet that allows:
 *<ul>
 *<li>to create downloadable archive file from Metatex text that contains Math ML insets
 *(<code>getZipFile</code> operation): all Math ML are translated to images, the
 *text with image tags in place of the insets is included as <code>index.html</code></li>
 *<li>to provide instant preview of a document (<code>preview</code> operation)</li>
 *</ul>
 */
public class DocumentProcessServlet extends MultiOperationServlet {

	/**
	 * Both handlers share this one converter instance. Any failure while building or initializing
	 * it is printed, then reported with a fixed message that does not include the cause.
	 */
	public void addHandlers() throws ServletException {
		Text2ImageConverter converter;
		try {
			converter = new CachedText2ImageConverter(new MathML2ImageConverter());
			converter.init(getServletConfig());
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new ServletException("failed to create and initialize text2image converter");
		}
		addHandler(new GetZipFileHandler(converter));
		addHandler(new PreviewHandler(converter));
	}
}
