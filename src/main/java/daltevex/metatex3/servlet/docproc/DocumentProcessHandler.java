package daltevex.metatex3.servlet.docproc;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import daltevex.metatex3.servlet.util.OperationHandler;
import daltevex.metatex3.servlet.util.Text2ImageConversionException;
import daltevex.metatex3.servlet.util.Text2ImageConverter;

/**
 * abstract base class for all document processing servlet handlers
 */
public abstract class DocumentProcessHandler extends OperationHandler 
  implements Constant {

	/** 
	 * text that must be preceded mtml block start in <code>text</code>
	 * servlet parameteer
	 */
	private static String START_MML_TEXT="<math";

	/** 
	 * text that must be follow mtml block in <code>text</code>
	 * servlet parameteer
	 */
	private static String END_MML_TEXT="</math>";

	private static String IMAGE_TAG_PREFIX="<image src=\"";
	private static String IMAGE_TAG_POSTFIX="\" align=\"middle\">";

	private Text2ImageConverter converter;

	/**
	 * name of the folder that contains temporary files
	 */
	protected String tempFolderName;

	protected File tempFolder;

	/**
	 * creates DocumentProcessHandler that user <code>converter</code> to convert
	 * texts to images.
	 */
	public DocumentProcessHandler(Text2ImageConverter converter) {
		this.converter=converter;
	}

	/**
	 * Startup fails unless the tempFolder context parameter is set and names an existing folder,
	 * mapped through getRealPath into the web application.
	 */
	public void init(ServletConfig config) throws ServletException {
		tempFolderName = config.getServletContext().getInitParameter("tempFolder");
		if (tempFolderName==null) {
			throw new ServletException("temp folder is not specified");
		}
		tempFolder = new File(config.getServletContext().getRealPath(tempFolderName));
		if (!tempFolder.exists()) {
			throw new ServletException("temp folder does not exist. folder name is "+
																	 tempFolder.getAbsolutePath());
		}
	}
																	 
	public void handle(String operation, HttpServletRequest request, 
										 HttpServletResponse response) throws ServletException, IOException {
		String text = request.getParameter(TEXT);
		if (text==null) {
			throw new ServletException("document processing servlet requires text parameter");
		}
		// The name depends only on the text, so a repeated request with the same text reuses the
		// stored result and skips parsing and image conversion.
		String fn=getFileName(text);
		File f = new File(tempFolder, fn);
		if (!f.exists()) {
			Map files = parse(text);
			// stored under a name of its own, then renamed: no request finds a half stored result
			File tmp = File.createTempFile(fn, null, tempFolder);
			// createTempFile only reserves a unique name. The file is removed so storeFiles can
			// create either a zip file or a folder under that name.
			tmp.delete();
			storeFiles(tmp, files);
			tmp.renameTo(f);
		}
		// tempFolderName is joined to the context path as it stands, so it is expected to begin
		// with "/".
		response.sendRedirect(request.getContextPath()+tempFolderName+"/"+fn);
	}

	public abstract String getFileName(String text);
	public abstract void storeFiles(File rootFile, Map files) throws IOException;

	/**
	 * Example: "a <math>x</math> b" gives image0.gif for the inset, and index.html holding "a ",
	 * the image tag and " b". File names count insets from 0, while error messages count them from
	 * 1.
	 */
	protected Map parse(String text) throws DocumentProcessException {
		Map files = new HashMap();
		String resultText="";
		int imageIndex=0;
		// Tags are found case-insensitively in lcText, and the indexes found there are used to cut
		// the original text.
		String lcText=text.toLowerCase();

		int startMml=0, endMml=0;
		// The search resumes just past the previous "</math>", so each stretch of text between
		// insets is escaped exactly once.
		while ((startMml=lcText.indexOf(START_MML_TEXT, endMml))!=-1) {
			resultText+=escape(text.substring(endMml,startMml));
			endMml=lcText.indexOf(END_MML_TEXT, startMml);
			if (endMml==-1) {
				throw new DocumentProcessException(
						"Unclosed <math> tag encountered in Math ML inset "+(imageIndex+1), text, startMml);
			}
			endMml += END_MML_TEXT.length();
			String fileName = "image"+imageIndex+".gif";
			String mml = text.substring(startMml,endMml);
			byte[] data;
			try {
				data = converter.getImageData(mml, new HashMap());
			}
			catch (Text2ImageConversionException e) {
				throw new DocumentProcessException(
					"Failed to create image from Math ML inset number "+(imageIndex+1), text, startMml);
			}
			files.put(fileName, data);
			resultText += getImageTagText(fileName);
			imageIndex++;
		}
		resultText+=escape(text.substring(endMml));
		// getBytes uses the platform default charset.
		files.put("index.html",resultText.getBytes());
		return files;
	}

	/**
	 * the text around the insets is shown as it is written, so its markup characters are escaped
	 */
	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private String getImageTagText(String fileName) {
		return IMAGE_TAG_PREFIX+fileName+IMAGE_TAG_POSTFIX;
	}
}
