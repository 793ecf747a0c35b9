/*
 * Renders MathML by translating it into MetaTeX and passing the result to the MetaTeX renderer.
 * init also loads the MathML DTD once through MathML2MetaTexInitializer.
 */
package daltevex.metatex3.servlet.util;

import java.text.ParseException;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

public class MathML2ImageConverter extends MetaTeX2ImageConverter
{
	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
		MathML2MetaTexInitializer.init(config);
	}
	// for mathml we should transform it to metatex format first
	public byte[] getImageData(String text, Map params) throws
	Text2ImageConversionException
	{
		try {
			MathML2MetaTex3 translator=new MathML2MetaTex3();
			String metatexText=translator.translateMathMLtoMetaTeX(text);
			System.out.println("text:"+metatexText);
			return super.getImageData(metatexText, params);
		} catch (ParseException e) {
			// The exception keeps the original MathML, not the translated text.
			throw new Text2ImageConversionException("Exception occured during "+
"translation from MathML to MetaTeX. Exception: "+e, text);
		}
	}
}
