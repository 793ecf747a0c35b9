package daltevex.metatex3.servlet.util;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// this class is a kind of specialized servlet that 
// may be selected by a MultiOperationServlet to serve
// the requests associated with a given operation
public abstract class OperationHandler
{
	/**
	 * Does nothing by default. Override it for per-handler setup.
	 */
	public void init(ServletConfig config) throws ServletException
	{
	}
	/**
	 * Operation names that MultiOperationServlet routes to this handler.
	 */
	public abstract String[] getOperations();
	public abstract void handle(String operation, HttpServletRequest request, HttpServletResponse response) throws ServletException
	, IOException;
}
