/*
 * Handles the "login" operation: it rejects missing, empty or reserved user names, stores a text
 * dump of the request's attributes and parameters as that user's data in the QuizModel, and
 * redirects to the user's question list.
 */
package daltevex.metatex3.servlet.quiz;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import daltevex.metatex3.servlet.util.OperationHandler;

public class LoginHandler extends OperationHandler {

	private QuizModel quizModel;
	
	LoginHandler(QuizModel quizModel) {
		this.quizModel = quizModel;
	}
	
	public String[] getOperations() {
		return new String[] {"login"};
	}

	public void handle(
		String operation, 
		HttpServletRequest request,
		HttpServletResponse response
	) throws ServletException, IOException {
		String userName = request.getParameter("userName");
		
		// The reserved names match file names the model keeps inside question folders (answer.gif,
		// question.gif, initial_equation.txt), so a user with one of these names would have answer
		// files that collide with them.
		if (
			"answer".equals(userName) || 
			"question".equals(userName) || 
			"initial_equation".equals(userName) ||
			userName == null ||
			userName.length() == 0
		) {
			response.sendRedirect(request.getContextPath() + "/pages/quiz/index.jsp?error=login");
			return;
		}
		
		quizModel.login(userName, request2string(request));
		// The user name is URL-encoded so that it survives as a query parameter in the redirect.
		response.sendRedirect(request.getContextPath() + "/pages/quiz/userQuestionsList.jsp?userName=" + URLEncoder.encode(userName));
	}
	
	private String request2string(HttpServletRequest httpServletRequest) {
		String r = "[attributes]";
		Enumeration e = httpServletRequest.getAttributeNames();
		while (e.hasMoreElements()) {
			String n = (String)e.nextElement();
			r += n + " = " + httpServletRequest.getAttribute(n) + "\r\n";
		}
		r += "\r\n\r\n[parameters]\r\n";
		e = httpServletRequest.getParameterNames();
		while (e.hasMoreElements()) {
			String n = (String)e.nextElement();
			r += n + " = " + httpServletRequest.getParameter(n) + "\r\n";
		}		
		return r;
	}
}
