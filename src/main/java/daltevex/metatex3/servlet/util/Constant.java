/*
 * Holds one shared string constant, the "operation" key, as an interface field.
 */
package daltevex.metatex3.servlet.util;

public interface Constant
{
	public static final String OPERATION = "operation";
}
