/*
 * Serves getImageFromText in one request: it reads the text parameter, rejects a missing one with
 * OperationParametersException, and hands the trimmed text to sendImageResponse, which renders and
 * writes the GIF.
 */
package daltevex.metatex3.servlet.text2image;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import daltevex.metatex3.servlet.util.OperationParametersException;
import daltevex.metatex3.servlet.util.Text2ImageConverter;

// This class receives text, convert it into image and returns image
//
public class GetImageFromTextHandler extends ImageResponseHandler implements Constant
{
	public GetImageFromTextHandler(Text2ImageConverter converter)
	{
		super(converter);
	}
	public String[] getOperations()
	{
		return new String[]{GET_IMAGE_FROM_TEXT};
	}
	public void handle(String operation, HttpServletRequest request, HttpServletResponse response) throws ServletException
	, IOException
	{
		String text=request.getParameter(TEXT);
		if(text==null)
			throw new OperationParametersException(GET_IMAGE_FROM_TEXT+" requires "+TEXT+" parameter");
		// An empty text is not rejected here; it reaches the converter as an empty string.
		sendImageResponse(text.trim(), request, response);
	}
}
