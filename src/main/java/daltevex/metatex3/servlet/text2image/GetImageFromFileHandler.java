package daltevex.metatex3.servlet.text2image;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import daltevex.metatex3.servlet.util.OperationParametersException;
import daltevex.metatex3.servlet.util.Text2ImageConverter;

// This class receives name of a file (relative to the initial parameter of servlet)
// reads content of the file and treats it as an formula, then constructs an image
// out of this formula and sends the image back to the client
public class GetImageFromFileHandler extends ImageResponseHandler implements Constant
{
	private File folder;
	public GetImageFromFileHandler(Text2ImageConverter converter)
	{
		super(converter);
	}
	public void init(ServletConfig config) throws ServletException
	{
		// Resolved once at init. Init fails if the parameter is missing or the folder does not
		// exist.
		String folderName=config.getServletContext().getInitParameter("requestFolder");
		if(folderName==null)
			throw new ServletException("request folder is not specified");
		folder=new File(folderName);
		if(!folder.exists())
			throw new ServletException("request folder does not exists");
	}
	public String[] getOperations()
	{
		return new String[]{GET_IMAGE_FROM_FILE};
	}
	public void handle(String operation, HttpServletRequest request, HttpServletResponse response) throws ServletException
	, IOException
	{
		String fileName=request.getParameter(FILENAME);
		if(fileName==null)
			throw new OperationParametersException(GET_IMAGE_FROM_FILE+" requires "+FILENAME+" parameter");
		// fileName is taken relative to the request folder. Canonical paths resolve ".." and links
		// before the prefix check. The appended separator keeps a sibling such as /data/req2 from
		// passing for /data/req.
		File f=new File(folder,fileName);
		// the requested file must lie inside the request folder
		if(!f.getCanonicalPath().startsWith(folder.getCanonicalPath()+File.separator))
			throw new OperationParametersException(FILENAME+" parameter of"+GET_IMAGE_FROM_FILE+" operation points outside of request folder");
		if(!f.exists())
			throw new OperationParametersException(FILENAME+" parameter of"+GET_IMAGE_FROM_FILE+" operation points to a file that does not exist");
		// FileReader decodes with the platform default charset.
		FileReader r=new FileReader(f);
		String text;
		try
		{
			// the file holds at most as many characters as bytes
			char[] data=new char[(int)f.length()];
			// One read call fills the text. An empty file gives an empty string.
			text=new String(data,0,r.read(data));
		} finally
		{
			r.close();
		}
		sendImageResponse(text, request, response);
	}
}
