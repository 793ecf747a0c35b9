/*
 * Holds the operation names that handlers report from getOperations and match in handle, and the
 * request parameter names they read. The handlers implement this interface so they can use the
 * names unqualified.
 */
package daltevex.metatex3.servlet.text2image;

public interface Constant
{
	// operation names
	//=====================================//
	public static final String GET_COOKIE_FROM_TEXT="getCookieFromText";
	public static final String GET_IMAGE_FROM_COOKIE="getImageFromCookie";
	public static final String GET_URL_FROM_COOKIE="getURLFromCookie";
	public static final String GET_IMAGE_FROM_FILE="getImageFromFile";
	public static final String GET_IMAGE_FROM_TEXT="getImageFromText";

	public static final String GET_IDCHANNEL="getIdChannel";
	public static final String GET_IDICON="getIdIcon";
	public static final String GET_IDUSER="getIdUser";
	//=====================================//
	
	// parameter names
//=====================================//
	public static final String IDCHANNEL="idChannel";
	public static final String IDUSER="idUser";
	public static final String IDICON="idIcon";
	public static final String COOKIE="cookie";
	public static final String TEXT="text";
	public static final String FILENAME="fileName";
	//=====================================//

}
