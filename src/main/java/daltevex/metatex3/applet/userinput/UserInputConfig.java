/*
 * Reads a user-input resource file and keeps its question lines, its answer and an optional
 * initial equation. The constructor loads the class named by locatorClassName, opens the resource
 * through ResourceLoader and passes each non-blank line not starting with "#" to processLine.
 * processLine is a state machine: "[question]" comes first, then question lines up to "[answer]",
 * then one answer line, then optionally "[initial equation]" and the equation. A missing header or
 * an unexpected line raises an IOException, and the reader is closed either way.
 */
package daltevex.metatex3.applet.userinput;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Vector;

import daltevex.metatex3.ResourceLoader;

public class UserInputConfig {
	
	private String initialEquation;
	private String answer;

	public UserInputConfig(String filename, String locatorClassName)
		throws Exception
	{
		Class loader = Class.forName(locatorClassName);
		InputStream i = ResourceLoader.getResourceStream(filename, loader);
		LineNumberReader r = new LineNumberReader(new InputStreamReader(i));
		try
		{
			while (true)
			{
				String line = r.readLine();
				if(line == null)break;
			
				// Blank and "#" lines are skipped in every state, so they can never become
				// question text.
				if (line.equals("") || isComment(line)) continue;

				processLine(line);
			}
		}
		finally
		{
			r.close();
		}
	}

	private Vector questionLines = new Vector();
	
	public String getInitialEquation() {
		return initialEquation;
	}
	
	public String getAnswer() {
		return answer;
	}
	
	public Vector getQuestionLines() {
		return questionLines;
	}
	
	public boolean isInitialEquationSet() {
		if (initialEquation != null) return true;
		return false;
	}

	/**
	 * Starts at the question header; each state accepts only the lines described in processLine.
	 */
	private int state = READING_QUESTION_HEADER;
	
	private static String INITIAL_EQUATION_HEADER = "[initial equation]";
	private static String ANSWER_HEADER = "[answer]";
	private static String QUESTION_HEADER = "[question]";
	
	private static int READING_QUESTION_HEADER = 0;
	private static int READING_QUESTION_OR_ANSWER_HEADER = 1;
	private static int READING_ANSWER = 2;
	private static int READING_INITIAL_EQUATION_HEADER = 3;
	private static int READING_INITIAL_EQUATION = 4;
	
	private void processLine(String line) throws IOException {
		
		if (state == READING_QUESTION_HEADER) {
			if (line.equals(QUESTION_HEADER)) {
				state = READING_QUESTION_OR_ANSWER_HEADER;
			} else {
				throw new IOException("incorrect user input file format. failed to read question header");
			}
		} else if (state == READING_QUESTION_OR_ANSWER_HEADER) {
			if (line.equals(ANSWER_HEADER)) {
				state = READING_ANSWER;
			} else {
				questionLines.addElement(line);
			}
		} else if (state == READING_ANSWER) {
			// The answer is exactly one line; the next line must be the initial-equation header.
			answer = line;
			state = READING_INITIAL_EQUATION_HEADER;
		} else if (state == READING_INITIAL_EQUATION_HEADER) {
			if (line.equals(INITIAL_EQUATION_HEADER)) {
				state = READING_INITIAL_EQUATION;
			} else {
				throw new IOException("expected initial equation header, but found " + line);
			}
		} else if (state == READING_INITIAL_EQUATION) {
			// Every further line replaces the previous one, so the last line wins.
			initialEquation = line;
		} else {
			throw new IOException("incorrect user input file format. unknown state of file reached");
		}
	}
	
	private static boolean isComment(String line)
	{
		return line.startsWith("#");
	}
}
