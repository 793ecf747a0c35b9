package daltevex.metatex3.servlet.util;

import javax.servlet.ServletException;

// this exception is thrown when during the conversion
// process the exception occurs
public class Text2ImageConversionException extends ServletException
{
	/**
	 * The input that failed, so callers can report what could not be converted.
	 */
	private String text2Convert;
	public String getText2Convert()
	{
		return text2Convert;
	}
	public Text2ImageConversionException(String message, String text2Convert)
	{
		super(message);
		this.text2Convert=text2Convert;
	}
}
