/*
 * Builds one QuizModel from the "quizFolderName" init parameter, publishes it as a servlet context
 * attribute, and registers the six quiz operation handlers, which all share that model.
 */
package daltevex.metatex3.servlet.quiz;

import javax.servlet.ServletException;

import daltevex.metatex3.servlet.util.MultiOperationServlet;

public class QuizServlet extends MultiOperationServlet {

	public void addHandlers() throws ServletException {
		String quizFolderName = getServletConfig().getInitParameter("quizFolderName");
		QuizModel quizModel;
		try {
			quizModel = new QuizModel(quizFolderName);
			quizModel.init(getServletConfig());
		} catch (Exception e) {
			// Any failure, including a missing or invalid folder, is rethrown as a
			// ServletException carrying the cause's text.
			throw new ServletException("failed to create quiz model because of " + e);
		}
		getServletContext().setAttribute("quizFolderName", quizModel);

		addHandler(new LoginHandler(quizModel));
		addHandler(new AnswerHandler(quizModel));
		addHandler(new GradeHandler(quizModel));
		addHandler(new GetQuestionImageHandler(quizModel));
		addHandler(new GetAnswerImageHandler(quizModel));
		addHandler(new GetCorrectAnswerImageHandler(quizModel));
	}
}
