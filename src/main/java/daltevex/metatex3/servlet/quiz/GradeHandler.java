/*
 * Handles the "grade" operation by storing one grade per user for a single question from a
 * teacher's form, then redirecting back to the teacher's question list.
 */
package daltevex.metatex3.servlet.quiz;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import daltevex.metatex3.servlet.util.OperationHandler;

public class GradeHandler extends OperationHandler {

	private QuizModel quizModel;
	
	GradeHandler(QuizModel quizModel) {
		this.quizModel = quizModel;
	}
	
	public String[] getOperations() {
		return new String[] {"grade"};
	}

	public void handle(
		String operation, 
		HttpServletRequest request,
		HttpServletResponse response
	) throws ServletException, IOException {
		String questionName = request.getParameter("questionName");
		Enumeration e = request.getParameterNames();
		while (e.hasMoreElements()) {
			String name = (String)e.nextElement();
			// Every parameter named "user.<name>" carries one grade; for example "user.s1" with
			// value "B" stores grade "B" for user "s1" on this question, and other parameters are
			// skipped.
			if (name.startsWith("user.")) {
				String grade = request.getParameter(name);
				String userName = name.substring("user.".length());
				quizModel.grade(questionName, userName, grade);
			}
		}
		
		response.sendRedirect(request.getContextPath() + "/pages/quiz/teacherQuestionsList.jsp");
	}
}
