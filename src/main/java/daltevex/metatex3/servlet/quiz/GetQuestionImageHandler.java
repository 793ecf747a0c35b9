/*
 * Serves a question's image as a GIF for the "getQuestionImage" operation, reading it through the
 * shared QuizModel.
 */
package daltevex.metatex3.servlet.quiz;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import daltevex.metatex3.servlet.util.OperationHandler;

public class GetQuestionImageHandler extends OperationHandler {

	private QuizModel quizModel;
	
	GetQuestionImageHandler(QuizModel quizModel) {
		this.quizModel = quizModel;
	}
	
	public String[] getOperations() {
		return new String[] {"getQuestionImage"};
	}

	public void handle(
		String operation, 
		HttpServletRequest request,
		HttpServletResponse response
	) throws ServletException, IOException {
		String questionName = request.getParameter("questionName");
		// The whole file is read into memory before the content type is set, so a read failure
		// surfaces as an IOException before anything is written.
		byte[] imageData = quizModel.getQuestionImage(questionName);
		response.setContentType("image/gif");
		response.getOutputStream().write(imageData);
		response.flushBuffer();
	}
}
