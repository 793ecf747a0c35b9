/*
 * Holds shared string constants: the error and ok prefixes, and the "mmlText" key.
 */
package daltevex.metatex3.servlet.mml2mt;

public interface Constant
 {
	public static final String ERROR_PREFIX = "ERROR:";
	public static final String OK_PREFIX = "OK:";

	public static final String MML_TEXT = "mmlText";
 }
