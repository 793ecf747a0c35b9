/*
 * Holds the text request parameter name and both document operation names.
 */
package daltevex.metatex3.servlet.docproc;

/**
 * Document processing constants.
 */
public interface Constant {
	public static final String TEXT="text";
	public static final String PREVIEW="preview";
	public static final String GET_ZIP_FILE="getZipFile";
}
