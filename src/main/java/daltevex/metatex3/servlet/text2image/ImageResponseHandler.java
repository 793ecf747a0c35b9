/*
 * Base class for handlers whose reply is an image: it holds the converter they share and writes
 * converter output as an image/gif body, trimming the text first so leading and trailing
 * whitespace never changes the result.
 */
package daltevex.metatex3.servlet.text2image;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import daltevex.metatex3.servlet.util.OperationHandler;
import daltevex.metatex3.servlet.util.Text2ImageConverter;

public abstract class ImageResponseHandler extends OperationHandler
{
	protected Text2ImageConverter converter;
	
	public ImageResponseHandler(Text2ImageConverter converter)
	{
		this.converter=converter;
	}
	protected void sendImageResponse(String text, HttpServletRequest request, HttpServletResponse response) throws ServletException
	, IOException
	{
		text=text.trim();
		// With a caching converter, equal text and parameters reuse the stored GIF.
		byte[] imageData=converter.getImageData(text, request);
		response.setContentType("image/gif");
		response.getOutputStream().write(imageData);
		response.flushBuffer();
	}
}
