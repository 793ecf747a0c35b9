package daltevex.metatex3.servlet.mt2mml;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet which uses Mt2Mml converter to convert MetaTeX string
 * (mtText parameter) into MathML equivalent.
 * The servlet returns a plain text string which identifies the
 * transformation result.
 * 
 * On success the returned string is "OK:" followed by the MathML text.
 *
 * If transformation fails, "ERROR:" followed by the error message is returned.
 */
public class Mt2MmlServlet extends HttpServlet {
/**
 * Recieve query with mtText parameter, process it as MetaTeX text and send MathML equivalent
 * back to user. If error occurs, send proper message.
 */
    protected void service(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
	// Missing parameter is treated as a servlet error, not as an "ERROR:" text reply.
	String mtText = request.getParameter("mtText");
        if(mtText==null){
          throw new ServletException("Mml2Mt translation servlet requires mtText parameter");
        }
	String mmlText;
        try {
            // Input is trimmed, so leading and trailing whitespace never reaches the parser.
            mmlText = Mt2Mml.translate(mtText.trim());
        } catch (Throwable t) {
            t.printStackTrace();
            sendText(response, "ERROR:"+t.getMessage());
            return;
        }
	sendText(response, "OK:"+mmlText);
}
private void sendText(HttpServletResponse response, String text)
        throws IOException, ServletException {
    response.setContentType("text/plain");
    // Uses the platform default charset and sets no charset in the content type, so non-ASCII text
    // depends on server defaults.
    byte[] data = text.getBytes();
    // The length is taken from the encoded bytes, not from the string's character count.
    response.setContentLength(data.length);
    response.getOutputStream().write(data);
    response.flushBuffer();
}
}
