/*
 * Turns text into an image over two requests. The first stores the text in a shared map under a
 * generated cookie and returns that cookie as plain text. The second looks the cookie up, removes
 * it so each cookie works once, and either renders and streams the GIF or renders it and returns a
 * URL under the temp folder. The URL path relies on the converter reporting, through getFileName,
 * the name used by its latest conversion. Separate socket helpers send ids plus that file name to
 * a chat server and read a short reply.
 */
package daltevex.metatex3.servlet.text2image;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import daltevex.metatex3.servlet.util.CachedText2ImageConverter;
import daltevex.metatex3.servlet.util.OperationParametersException;
import daltevex.metatex3.servlet.util.Text2ImageConverter;

// This handler receives text, stores it and returns a cookie for it.
// During the second call to server it converts the stored text into image and
// sends back either url of the image saved in temp folder or image itself.
// 
public class CookieHandler extends ImageResponseHandler implements Constant
{
	/**
	 * Shared by all requests to this servlet; Hashtable synchronizes each put, get and remove, but
	 * a get followed by remove is not one atomic step.
	 */
	protected Map cookie2text=new Hashtable();
	protected Map cookie2URL=new Hashtable();
	/**
	 * Read in init from the context parameter tempFolder; the same parameter names the cache
	 * folder of CachedText2ImageConverter, so the built URL points where the image was saved.
	 */
	protected String tempFolderName;
	public CookieHandler(Text2ImageConverter converter)
	{
		super(converter);
	}
	public String[] getOperations()
	{
		return new String[]{GET_COOKIE_FROM_TEXT, GET_IMAGE_FROM_COOKIE, GET_URL_FROM_COOKIE};
	}
	public void init(ServletConfig config) throws ServletException
	{
		tempFolderName=config.getServletContext().getInitParameter("tempFolder");
		if(tempFolderName==null)
			throw new ServletException("temp folder is not specified");
	}
	public void handle(String operation, HttpServletRequest request, HttpServletResponse response) throws ServletException
	, IOException
	{
		// An operation not listed in getOperations falls through every branch and the response is
		// left empty.
		if(operation.equals(GET_COOKIE_FROM_TEXT))
			handleGetCookieFromText(request, response);
		else if(operation.equals(GET_IMAGE_FROM_COOKIE))
			handleGetImageFromCookie(request, response);
		else if(operation.equals(GET_URL_FROM_COOKIE))
			handleGetURLFromCookie(request, response);
	}
	protected void handleGetCookieFromText(HttpServletRequest request, HttpServletResponse response) throws ServletException
	, IOException
	{
		String body=request.getParameter(TEXT);
		if(body==null)
			throw new OperationParametersException(GET_COOKIE_FROM_TEXT+" requires "+TEXT+" parameter");
			// The cookie is returned with the exact text length set, so the client receives
			// nothing beyond the cookie.
			String cookie=getCookie(body);
		cookie2text.put(cookie, body);
		response.setContentType("text/plain");
		response.setContentLength(cookie.length());
		response.getOutputStream().print(cookie);
		response.flushBuffer();
	}
	
	protected void handleGetImageFromCookie(HttpServletRequest request, HttpServletResponse response) throws ServletException
	, IOException
	{
		String cookie=request.getParameter(COOKIE);
		if(cookie==null)
			throw new OperationParametersException(GET_IMAGE_FROM_COOKIE+" requires "+COOKIE+" parameter");
		String text=(String)cookie2text.get(cookie);
		if(text==null)
			throw new OperationParametersException("Incorrect value for "+COOKIE+" parameter is specified");
		// Removing the entry makes the cookie single use; a repeat request gets "Incorrect value".
		cookie2text.remove(cookie);
		sendImageResponse(text, request, response);
	}
	
	protected void handleGetURLFromCookie(HttpServletRequest request, HttpServletResponse response) throws ServletException
	, IOException
	{
		String cookie=request.getParameter(COOKIE);
		if(cookie==null)
			throw new OperationParametersException(GET_URL_FROM_COOKIE+" requires "+COOKIE+" parameter");
		
		// Unlike the image path, the cookie is trimmed here, so trailing whitespace or a newline
		// from the client still matches.
		String text=(String)cookie2text.get(cookie.trim());
		
		if(text==null)
			throw new OperationParametersException("Incorrect value for "+COOKIE+" parameter is specified");
		cookie2text.remove(cookie.trim());
		text=text.trim();
		// Rendering must come first: it caches the GIF on disk and sets the file name that
		// getFileName reads on the next line.
		converter.getImageData(text, request);
		String imageURL=request.getContextPath()+tempFolderName+"/"+converter.getFileName();
		response.setContentType("text/plain");
		response.setContentLength(imageURL.length());
		response.getOutputStream().print(imageURL);
		response.flushBuffer();
	}
	// this method generates a cookie (key of the stored text)
	protected String getCookie(String body)
	{
		// Digest of the text plus the current milliseconds, so the same text posted at different
		// times gets distinct keys, for example "<hex digest>-" followed by the millisecond count.
		return CachedText2ImageConverter.getDigest(body)+"-"+System.currentTimeMillis();
	}
	// reads a two-byte reply from the chat server
	public static String getReplyFromChat() throws Exception{
		URL url = new URL("http://chat.example");
	    int port = 2910;
	    // A port written in the URL overrides the default 2910.
	    if (url.getPort() != -1)
	    	port = url.getPort();
	    Socket sock = new Socket(url.getHost(), port);
	    try {
	    	sock.setSoTimeout(10000000);
	    	InputStream inStream = sock.getInputStream();


	    	byte[] data = new byte[2];

	    
	    	// A single read call fills at most the two-byte buffer.
	    	inStream.read(data);
	    
	    	String response=new String(data);

	    
	    	inStream.close();
	    	return response;
	    } finally {
	    	sock.close();
	    }
	}
	
	
	// sends tab-separated channel, user and icon ids and the image file name to the chat server
	public String  sendMessageToChat(String idChannel, String idUser, String idIcon) throws Exception{
		
		URL url = new URL("http://chat.example");

	    int port = 2910;
	    if (url.getPort() != -1)
	    	port = url.getPort();
		
	    Socket sock = new Socket(url.getHost(), port);
	    try {
	    	sock.setSoTimeout(10000000);
	    	OutputStream outStream = sock.getOutputStream();
	    	// The message is the three ids and the converter's current file name joined by tabs,
	    	// encoded with the platform default charset.
	    	String request = idChannel;
	    	request += '\t';
	    	request += idUser;
	    	request += '\t';
	    	request += idIcon;
	    	request += '\t';
	    	request += converter.getFileName();
	    
	    	byte[] byteRequest = request.getBytes();
	    
	    	outStream.write(byteRequest);
	    	outStream.close();
	    	return request;
	    } finally {
	    	sock.close();
	    }
	  }
	
	  
	  /**
	   * Walks whitespace-separated tokens and returns the integer after the first token equal to
	   * "Content-Length:" ignoring case; if no such token exists it throws.
	   */
	  private static int getContentLength(String response){
		    // Now we need to parse the response headers till we get the ContentLength
		    StringTokenizer t=new StringTokenizer(response);
		    for(;;){ // Loop endless
		      if (!t.hasMoreTokens()) break;
		      String s=t.nextToken();
		      // If this token is "Content-Length:"
		      if(s.equalsIgnoreCase("Content-Length:"))
		        return Integer.parseInt(t.nextToken()); // we read next word
		    }
		    throw new RuntimeException("AppletOperations.getContentLength: failed to get content length");
		  }
}
