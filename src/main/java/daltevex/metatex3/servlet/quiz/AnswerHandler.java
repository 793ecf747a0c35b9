/*
 * Handles the "answer" operation: it takes user, question and answer text from request parameters,
 * has the shared QuizModel render and store the answer, and then replies with a plain-text
 * acknowledgement.
 */
package daltevex.metatex3.servlet.quiz;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import daltevex.metatex3.servlet.util.OperationHandler;
import daltevex.metatex3.servlet.util.Text2ImageConverter;

public class AnswerHandler extends OperationHandler {

	private QuizModel quizModel;
	private Text2ImageConverter converter;
	
	AnswerHandler(QuizModel quizModel) {
		this.quizModel = quizModel;
	}
	
	public String[] getOperations() {
		return new String[] {"answer"};
	}

	public void handle(
		String operation, 
		HttpServletRequest request,
		HttpServletResponse response
	) throws ServletException, IOException {
		
		String userName = request.getParameter("userName");
		String questionName = request.getParameter("questionName");
		String answer = request.getParameter("answer");
		
		// Names are trimmed because they become file names in the model, but the answer text is
		// passed unchanged so it is rendered exactly as typed.
		quizModel.answer(questionName.trim(), userName.trim(), answer);
		
		String reply = "OK";
		response.setContentLength(reply.getBytes().length);
		response.setContentType("text/plain");
		response.getOutputStream().write(reply.getBytes());
		response.flushBuffer();
	}
}
