/*
 * Keeps all quiz state as files under one quiz folder: a users folder holds one data file per
 * user, and each subfolder of the questions folder holds question.gif, answer.gif, an optional
 * initial_equation.txt and, per user, <user>.gif, <user>.txt and <user>_grade.txt. Public methods
 * build relative paths from question and user names, and two helpers read or write whole files,
 * refusing paths that resolve outside the quiz folder. init must run before answer because it
 * creates the converter.
 */
package daltevex.metatex3.servlet.quiz;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import daltevex.metatex3.servlet.util.CachedText2ImageConverter;
import daltevex.metatex3.servlet.util.MetaTeX2ImageConverter;
import daltevex.metatex3.servlet.util.Text2ImageConverter;

public class QuizModel {

	private File quizFolder, questionsFolder, usersFolder;
	
	private Text2ImageConverter converter;
	
	/**
	 * Throws IllegalArgumentException when the root is missing or not a directory, and creates the
	 * two subfolders if they are absent.
	 */
	QuizModel(String quizFolderName) throws IOException {
		quizFolder = new File(quizFolderName);
		if (!quizFolder.exists()) throw new IllegalArgumentException("QuizModel: quiz folder " + quizFolderName + " does not exist");
		if (!quizFolder.isDirectory()) throw new IllegalArgumentException("QuizModel: quiz folder " + quizFolderName + " is not a directory");
		questionsFolder = new File(quizFolder, "questions");
		if (!questionsFolder.exists()) questionsFolder.mkdir();
		usersFolder = new File(quizFolder, "users");
		if (!usersFolder.exists()) usersFolder.mkdir();
	}
	
	public void init(ServletConfig config) throws ServletException {
		// The MetaTeX converter is wrapped in the caching converter and initialised with the
		// servlet config; answer depends on this field.
		converter = new CachedText2ImageConverter(new MetaTeX2ImageConverter());
		converter.init(config);
	}
	
	public String[] getUserNames() {
		return usersFolder.list();
	}
	
	private String getUserFileName(String userName) {
		// Paths start with a slash and are relative to the quiz folder, so "/users/s1" maps to
		// <quiz>/users/s1.
		return "/users/" + userName;
	}
	
	public String getUserData(String userName) throws IOException {
		return new String(getFileContent(getUserFileName(userName)));
	}
	
	public void login(String userName, String userData) throws IOException {
		writeToFile(getUserFileName(userName), userData.getBytes());
	}
	
	public String[] getQuestionNames() {
		return questionsFolder.list();
	}
	
	public byte[] getQuestionImage(String questionName) throws IOException {
		return getFileContent("/questions/" + questionName + "/question.gif");
	}

	public byte[] getCorrectAnswerImage(String questionName) throws IOException {
		return getFileContent("/questions/" + questionName + "/answer.gif");
	}

	private String getInitialEquationFileName(String questionName) {
		return "/questions/" + questionName + "/initial_equation.txt";
	}
	
	public boolean hasInitialEquation(String questionName) throws IOException {
		File f = new File(quizFolder.getAbsolutePath() + getInitialEquationFileName(questionName));
		return f.exists();
	}
	
	public String getInitialEquation(String questionName) throws IOException {
		return new String(getFileContent(getInitialEquationFileName(questionName)));
	}
	
	private String getAnswerFileName(String questionName, String userName) {
		return "/questions/" + questionName + "/" + userName + ".gif";
	}
	
	public byte[] getAnswer(String questionName, String userName) throws IOException {
		return getFileContent(getAnswerFileName(questionName, userName));
	}
	
	private String getAnswerTextFileName(String questionName, String userName) {
		return "/questions/" + questionName + "/" + userName + ".txt";
	}
	
	public String getAnswerText(String questionName, String userName) throws IOException {
		return new String(getFileContent(getAnswerTextFileName(questionName, userName)));
	}
	
	public boolean isAnswered(String questionName, String userName) {
		File f = new File(quizFolder.getAbsolutePath() + getAnswerFileName(questionName, userName));
		return f.exists();
	}
	
	public void answer(String questionName, String userName, String answerText) throws IOException, ServletException {
		// The image is rendered before anything is written, so a rendering failure leaves no new
		// files; isAnswered checks only the .gif.
		byte[] answer = converter.getImageData(answerText, Collections.EMPTY_MAP);
		writeToFile(getAnswerFileName(questionName, userName), answer);
		writeToFile(getAnswerTextFileName(questionName, userName), answerText.getBytes());
	}
	
	public String[] getAnsweredUserNames(String questionName) throws IOException {
		File f = new File(quizFolder.getAbsolutePath() + "/questions/" + questionName);
		// Answer images are the .gif files other than question.gif and answer.gif; for example
		// question.gif, answer.gif, s1.gif, s1.txt and s1_grade.txt yield just "s1" once the
		// suffix is stripped.
		String[] r = f.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (!name.endsWith(".gif")) return false;
				if ("question.gif".equals(name)) return false;
				if ("answer.gif".equals(name)) return false;
				return true;
			}
		});
		// File.list returns null when the question folder is missing or unreadable, and this
		// becomes an empty array.
		if (r == null) return new String[0];
		for (int i=0; i<r.length; i++) r[i] = r[i].substring(0, r[i].length()-".gif".length());
		return r;
	}
	
	private String getGradeFileName(String questionName, String userName) {
		return "/questions/" + questionName + "/" + userName + "_grade.txt";
	}
	
	public boolean isGraded(String questionName, String userName) {
		File f = new File(quizFolder.getAbsolutePath() + getGradeFileName(questionName, userName));
		return f.exists();
	}
	
	public String getGrade(String questionName, String userName) throws IOException {
		return new String(getFileContent(getGradeFileName(questionName, userName)));
	}
	
	public void grade(String questionName, String userName, String grade) throws IOException {
		writeToFile(getGradeFileName(questionName, userName), grade.getBytes());
	}
	
	/**
	 * Both helpers compare canonical paths, so ".." segments and symbolic links are resolved
	 * before the check, and the trailing separator keeps a sibling folder such as <quiz>2 from
	 * passing.
	 */
	private byte[] getFileContent(String fileName) throws IOException {
		InputStream in = null;
		try {
			File f = new File(quizFolder, fileName);
			// file names are built from request data and must stay inside the quiz folder
			if (!f.getCanonicalPath().startsWith(quizFolder.getCanonicalPath() + File.separator)) {
				throw new IOException("QuizModel: file " + fileName + " is outside the quiz folder");
			}
			in = new BufferedInputStream(new FileInputStream(f));
			byte[] data = new byte[(int)f.length()];
			in.read(data);
			return data;
		} finally {
			// Closing in finally releases the stream after a failed read; it is still null when
			// the path check throws.
			if (in != null) in.close();
		}
	}
	
	private void writeToFile(String fileName, byte[] data) throws IOException {
		OutputStream out = null;
		try {
			File f = new File(quizFolder, fileName);
			// file names are built from request data and must stay inside the quiz folder
			if (!f.getCanonicalPath().startsWith(quizFolder.getCanonicalPath() + File.separator)) {
				throw new IOException("QuizModel: file " + fileName + " is outside the quiz folder");
			}
			// FileOutputStream replaces an existing file, so repeated logins, answers and grades
			// overwrite; the question folder must already exist.
			out = new BufferedOutputStream(new FileOutputStream(f));
			out.write(data);
			out.flush();
		} finally {
			if (out != null) out.close();
		}
	}
}
