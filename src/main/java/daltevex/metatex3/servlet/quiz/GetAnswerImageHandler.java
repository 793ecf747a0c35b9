/*
 * Serves the stored image of one user's answer to one question as a GIF for the "getAnswerImage"
 * operation.
 */
package daltevex.metatex3.servlet.quiz;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import daltevex.metatex3.servlet.util.OperationHandler;

public class GetAnswerImageHandler extends OperationHandler {

	private QuizModel quizModel;
	
	GetAnswerImageHandler(QuizModel quizModel) {
		this.quizModel = quizModel;
	}
	
	public String[] getOperations() {
		return new String[] {"getAnswerImage"};
	}

	public void handle(
		String operation, 
		HttpServletRequest request,
		HttpServletResponse response
	) throws ServletException, IOException {
		String questionName = request.getParameter("questionName");
		String userName = request.getParameter("userName");
		// Unlike the answer handler, these names are not trimmed, so they must match the stored
		// names exactly; the model rejects any path that resolves outside the quiz folder.
		byte[] imageData = quizModel.getAnswer(questionName, userName);
		response.setContentType("image/gif");
		response.getOutputStream().write(imageData);
		response.flushBuffer();
	}
}
