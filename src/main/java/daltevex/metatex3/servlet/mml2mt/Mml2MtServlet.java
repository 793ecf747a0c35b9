/*
 * Translates a MathML expression from the request into Metatex 3 text. The reply is plain text
 * that starts with one of two prefixes, so the client can tell a translation from an error
 * message.
 */
package daltevex.metatex3.servlet.mml2mt;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import daltevex.metatex3.servlet.util.MathML2MetaTex3;
import daltevex.metatex3.servlet.util.MathML2MetaTexInitializer;

/**
 * This servlets dynamically converts MathML mathematical expressions to Metatex 3
 * format.
 */
public class Mml2MtServlet extends HttpServlet implements Constant {
	
	public void init() throws ServletException {
		// Runs once at servlet start, with the servlet config, ahead of every request.
		MathML2MetaTexInitializer.init(getServletConfig());
	}

	protected void service(HttpServletRequest request, HttpServletResponse response) 
		throws ServletException, IOException {
		String mmlText = request.getParameter(MML_TEXT);
		if (mmlText==null) {
			// A missing parameter fails the request itself rather than returning the error prefix.
			throw new ServletException("translate servlet requires mmlText parameter");
		}
		String mtText;
		try {
			MathML2MetaTex3 mml2mt = new MathML2MetaTex3();
			mtText = mml2mt.translateMathMLtoMetaTeX(mmlText);
		}
		catch(Throwable t) {
			t.printStackTrace();
			sendText(response, ERROR_PREFIX+t.getMessage());
			return;
		}
		sendText(response, OK_PREFIX+mtText);
	}

	private void sendText(HttpServletResponse response, String text)
		throws IOException, ServletException {

		response.setContentType("text/plain");
		// getBytes uses the platform default charset, and the length is taken from these bytes,
		// not the characters, so it matches what is written.
		byte[] data = text.getBytes();
		response.setContentLength(data.length);
		response.getOutputStream().write(data);
		response.flushBuffer();
	}
}
