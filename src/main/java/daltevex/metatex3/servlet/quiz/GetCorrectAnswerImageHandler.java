/*
 * Serves a question's reference answer image as a GIF for the "getCorrectAnswerImage" operation,
 * reading it through the shared QuizModel.
 */
package daltevex.metatex3.servlet.quiz;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import daltevex.metatex3.servlet.util.OperationHandler;

public class GetCorrectAnswerImageHandler extends OperationHandler {

	private QuizModel quizModel;
	
	GetCorrectAnswerImageHandler(QuizModel quizModel) {
		this.quizModel = quizModel;
	}
	
	public String[] getOperations() {
		return new String[] {"getCorrectAnswerImage"};
	}

	public void handle(
		String operation, 
		HttpServletRequest request,
		HttpServletResponse response
	) throws ServletException, IOException {
		String questionName = request.getParameter("questionName");
		// The model reads answer.gif from the question's folder; an unreadable or out-of-folder
		// path raises an IOException before any response bytes are written.
		byte[] imageData = quizModel.getCorrectAnswerImage(questionName);
		response.setContentType("image/gif");
		response.getOutputStream().write(imageData);
		response.flushBuffer();
	}
}
