package daltevex.metatex3.servlet.util;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

public class MathML2MetaTexInitializer
{
	// we have to initialize MathMl2MetaTex translator to avoid reading dtd for every service request
	// dtd is read from file with name taken from mathMlDtdFileName init parameter
	public static void init(ServletConfig config) throws ServletException
	{
		// The unlocked check skips the lock once the DTD is loaded; the second check under the
		// lock keeps two concurrent first calls from both reading the file.
		if(MathML2MetaTex3.m_dtd==null)
		{
			synchronized(MathML2MetaTexInitializer.class)
			{
				if(MathML2MetaTex3.m_dtd==null)
				{
					String mathMlDtdFileName=config.getServletContext().getInitParameter("mathMlDtdFileName");
					try
					{
						InputStream in=new BufferedInputStream(config.getServletContext().getResourceAsStream(mathMlDtdFileName),8);
						try
						{
							byte[] data=in.readAllBytes();
							// finally, set the data
							MathML2MetaTex3.m_dtd=new String(data);
						} finally
						{
							in.close();
						}
					} catch(Exception e)
					{
						// Any failure opening or reading the resource ends servlet initialization
						// with this exception.
						throw new ServletException("failed to read Math ML DTD file from "+mathMlDtdFileName);
					}
				}
			}
		}
	}
}
