package daltevex.metatex3.servlet.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

// This class receives two parameters: text to
// convert into image and some additional parameters that
// are specific to exact converter.
// It checks is the data for a given text is cached on a
// disk, and returns this data if does.
// Otherwise, it loads it from back-end converter and caches
// receiced data.
//
public class CachedText2ImageConverter extends Text2ImageConverter
{
	/**
	 * Holds the name from this instance's most recent getImageData call. Handlers read it right
	 * after converting.
	 */
	private String fileName;
	// folder refers to folder where cashed files are stored
	private File tempFolder;
	// instance of back-end converter
	private Text2ImageConverter converter;
	public CachedText2ImageConverter(Text2ImageConverter converter)
	{
		this.converter=converter;
	}
	public void init(ServletConfig config) throws ServletException
	{
		String tempFolderName=config.getServletContext().getInitParameter("tempFolder");
		if(tempFolderName==null)
			throw new ServletException("temp folder IS NOT specified");
		// Maps the web path to a disk path. When the container gives none, the scratch directory
		// from the standard "javax.servlet.context.tempdir" attribute is used.
		String realPath=config.getServletContext().getRealPath(tempFolderName);
		if(realPath!=null)
			tempFolder=new File(realPath);
		else
			tempFolder=(File)(config.getServletContext().getAttribute("javax.servlet.context.tempdir"));
		// Either way the folder must already exist; it is never created here.
		if(tempFolder==null||!tempFolder.exists())
			throw new ServletException("temp folder does not exist. folder name is "+(tempFolder==null?tempFolderName:tempFolder.getAbsolutePath()));
		// The backend is initialized with the same config, but only after the cache folder is
		// confirmed.
		converter.init(config);
	}
	public byte[] getImageData(String text, Map params) throws Text2ImageConversionException
	{
		// The name derives from the text plus params.toString(), so the same text with other
		// parameters is cached separately. ".gif" is appended whatever the backend produces.
		String fn=getDigest(text+params.toString())+".gif";
		// Set before converting, so getFileName reports this name even when conversion fails.
		fileName=fn;
		converter.setFileName(fn);
		File f=new File(tempFolder, fn);
		// first try to check if we have already created an image for given text
		if(f.exists())
		{
			try {
			FileInputStream in=new FileInputStream(f);
			// The whole cached file is read in one call, sized by its length.
			byte[] data=new byte[(int)f.length()];
			in.read(data);
			in.close();
			return data;
			} catch (Exception e) {
				e.printStackTrace();
				throw new Text2ImageConversionException
				("Exception occured while reading cashed data. Exception: "+e,text);
			}
		} else
		{
			// we convert data into image
			byte[] data=converter.getImageData(text, params);
			try {
			// written under a name of its own, then renamed: no request reads a half written file
			File tmp=File.createTempFile(fn, null, tempFolder);
			FileOutputStream out=new FileOutputStream(tmp);
			out.write(data);
			out.flush();
			out.close();
			tmp.renameTo(f);
			return data;
			} catch (Exception e) {
				e.printStackTrace();
				throw new Text2ImageConversionException
				("Exception occured while saving cash. Exception: "+e,text);
			}
		}
	}
	// names a stored file after its text: different texts get different names
	public static String getDigest(String text)
	{
		try {
			// Signum 1 keeps the value non-negative. toString(16) drops leading zeros, so names
			// run up to 64 hex digits, e.g. 63 when the first nibble is zero.
			return new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))).toString(16);
		} catch (Exception e) {
			throw new RuntimeException("failed to digest text: "+e);
		}
	}
	public String getFileName()
	{
		return fileName;
	}
	public void setFileName(String fn)
	{
		fileName=fn;
	}
}
