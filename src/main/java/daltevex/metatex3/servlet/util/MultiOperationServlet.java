package daltevex.metatex3.servlet.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// This class has a predefined mapping of
// operation names to associated handlers.
// Given the name of operation, it selects
// appropriate operation handler
// and delegates request to it.
// This class uses template pattern, as for initialization
// of handlers it calls the call-back method
// init(ServletConfig) for each added handler

public abstract class MultiOperationServlet extends HttpServlet
{
	/**
	 * A later addHandler call for an operation name already present replaces the earlier handler.
	 */
	private Map operation2handler=new HashMap();
	// this method is called during initialization. This is a place where
	// particular mapping take place.
	protected abstract void addHandlers() throws ServletException;
	protected void addHandler(String operation, OperationHandler handler)
	{
		operation2handler.put(operation, handler);
	}
	/**
	 * One handler may serve several operations and is registered under each name it reports.
	 */
	protected void addHandler(OperationHandler handler)
	{
		String[] ops=handler.getOperations();
		for(int i=0;i<ops.length;i++)
			addHandler(ops[i], handler);
	}
	protected OperationHandler getHandler(String operation)
	{
		return (OperationHandler)operation2handler.get(operation);
	}
	public void init() throws ServletException
	{
		// Handlers must all be registered before any is initialized.
		addHandlers();
		// Copying the values into a set means a handler registered under several names has init
		// called once rather than once per name.
		Iterator i=(new HashSet(operation2handler.values())).iterator();
		while(i.hasNext())
		{
			OperationHandler handler=(OperationHandler)i.next();
			handler.init(getServletConfig());
		}
	}
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException
	, IOException
	{
		// A missing or unregistered operation name fails the request with a ServletException
		// before any handler runs.
		String operation=request.getParameter(Constant.OPERATION);
		System.out.println("operation : "+operation);
		if(operation==null)
			throw new ServletException("opearation parameter is not specified");
		OperationHandler handler=getHandler(operation);
		if(handler==null)
			throw new ServletException("requested operation is not supported by servlet: "+operation);
		// The elapsed milliseconds are printed only when handle returns normally.
		long start=System.currentTimeMillis();
		handler.handle(operation, request, response);
		System.out.println("it took "+(System.currentTimeMillis()-start)+" to perform operation "+operation);
	}
}
