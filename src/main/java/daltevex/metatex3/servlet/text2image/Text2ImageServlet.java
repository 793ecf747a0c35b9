/*
 * Builds the single converter from the converterClassname init parameter, wraps it in a disk
 * cache, and registers three handlers sharing it. MultiOperationServlet.init calls addHandlers
 * before initializing the handlers.
 */
package daltevex.metatex3.servlet.text2image;

import javax.servlet.ServletException;

import daltevex.metatex3.servlet.util.CachedText2ImageConverter;
import daltevex.metatex3.servlet.util.MultiOperationServlet;
import daltevex.metatex3.servlet.util.Text2ImageConverter;

public class Text2ImageServlet extends MultiOperationServlet
{
	public void addHandlers() throws ServletException
	{
		Text2ImageConverter converter;
		try
		{
			// creating converter and initialize it
			String converterClassname=getInitParameter("converterClassname");
			// A missing parameter or a class that cannot be loaded, created or cast ends in the
			// catch below.
			Class converterClass=Class.forName(converterClassname);
			converter=new CachedText2ImageConverter((Text2ImageConverter)converterClass.newInstance());
			converter.init(getServletConfig());
		} catch(Exception e)
		{
			e.printStackTrace();
			throw new ServletException("failed to create and initialize text2image converter");
		}
		// now, adding handlers
		addHandler(new CookieHandler(converter));
		addHandler(new GetImageFromTextHandler(converter));
		addHandler(new GetImageFromFileHandler(converter));
	}
}
