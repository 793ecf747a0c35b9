package daltevex.metatex3.servlet.util;

import javax.servlet.ServletException;

// this exception indicates that there's some problem with
// parameters of request
public class OperationParametersException extends ServletException
{
	/**
	 * The message should name the operation and the parameter at fault.
	 */
	public OperationParametersException(String message)
	{
		super(message);
	}
}
