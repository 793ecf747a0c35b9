/*
 * Applet that poses one question from a text file and lets the user enter, check and reveal an
 * answer. init reads the resource path and class-name parameters, with defaults, and the required
 * converter URL; start runs run once on a background thread. run creates the parser, loads
 * UserInputConfig and builds a grid with the question, the equation, the Enter / Edit, Check and
 * Show Answer buttons and a status area. Enter / Edit opens an EditorFrame, whose Submit calls
 * submitAnswer, which shows the equation and enables Check. checkAnswer compares the answer with
 * the file's answer, ignoring spaces, and then enables Show Answer.
 */
package daltevex.metatex3.applet.userinput;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.StringTokenizer;

import daltevex.metatex3.Parser;
import daltevex.metatex3.applet.editor.ParserFactory;
import daltevex.metatex3.applet.util.MetaTeXApplet;
import daltevex.metatex3.applet.util.gui.MetaTeXArea;
import daltevex.metatex3.applet.util.gui.TextClickButton;
import daltevex.metatex3.applet.util.gui.UserInputTextArea;
import daltevex.metatex3.servlet.AppletOperations;

public class UserInputApplet extends MetaTeXApplet implements Runnable {
	
	private AppletOperations operations;
	{
		operations = new AppletOperations(this);
	}

	private String userInputFilePath;
	private String userInputFileLocatorClassName;
	
	/**
	 * Package-visible so EditorFrame can read config and parser.
	 */
	UserInputConfig config;
	Parser parser;
	EditorFrame editorFrame;
	/**
	 * Stays null until the first submit; Check is disabled until then, so checkAnswer always sees
	 * a submitted value.
	 */
	private String submittedAnswer;
	
	// gui
	private UserInputTextArea statusArea;
	private MetaTeXArea equationArea;
	private TextClickButton checkButton;
	private TextClickButton showButton;

	/**
	 * Creates the frame on first use and reuses the same instance afterwards.
	 */
	public void showEditor() {
		try {
			if (editorFrame == null) {
				editorFrame = new EditorFrame(this);
			}
			editorFrame.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * If equationArea can't parse the text, an Error is thrown before the answer is stored or
	 * Check is enabled.
	 */
	public void submitAnswer(String submittedAnswer) {
		// display submittedAnswer
		try {
			equationArea.setString(submittedAnswer);
		} catch (ParseException e) {
			throw new Error("failed to parse submitted answer");
		}
		this.submittedAnswer = submittedAnswer;
		
		statusArea.setForeground(Color.black);
		statusArea.setLines(new String[] {"Check", "the answer"});

		// enable Check
		checkButton.setEnabled(true);
	}
	
	/**
	 * A null answer in the file makes areEqualIgnoreSpaces return false, so every answer then
	 * shows as incorrect.
	 */
	public void checkAnswer() {
		if (areEqualIgnoreSpaces(config.getAnswer(), submittedAnswer)) {
			statusArea.setForeground(new Color(0, 122, 0));
			statusArea.setString("Correct!");
		} else {
			statusArea.setForeground(Color.red);
			statusArea.setString("Incorrect!");
		}
		
		showButton.setEnabled(true);
	}
	
	/**
	 * Drops only ' ' characters from both strings and compares the rest exactly. Example: "x + 1"
	 * and "x+1" are equal, but a tab is kept. Returns false if either is null.
	 */
	public boolean areEqualIgnoreSpaces(String s1, String s2) {
		if (s1 == null || s2 == null) return false;
		StringBuffer sb1 = new StringBuffer();
		for (int i = 0; i < s1.length(); ++ i) {
			char c = s1.charAt(i);
			if (c != ' ') sb1.append(c);
		}
		StringBuffer sb2 = new StringBuffer();
		for (int i = 0; i < s2.length(); ++ i) {
			char c = s2.charAt(i);
			if (c != ' ') sb2.append(c);
		}
		return sb1.toString().equals(sb2.toString());
	}
	
	/**
	 * On failure the stack trace is printed and a beep is the only sign the user gets.
	 */
	public void showAnswer() {
		try {
			operations.showPictureFromMt(config.getAnswer());
		} catch (Exception e) {
			e.printStackTrace();
			Toolkit.getDefaultToolkit().beep();
		}
	}
	
	/**
	 * Without mtConverterUrl, init throws, so the converter used by showAnswer is always set.
	 */
	public void init() {
		
		setBackground(Color.decode("#90ADDE"));

		userInputFilePath =
			getParameter(
				"user_input_file_path",
				"/daltevex/metatex3/applet/userinput/userinput.txt");
		userInputFileLocatorClassName =
			getParameter(
				"user_input_file_locator_class_name",
				"daltevex.metatex3.applet.userinput.Locator");
				
		String mtConverterUrl = getParameter("mtConverterUrl");
		if (null == mtConverterUrl) {
			throw new RuntimeException("mtConverterUrl applet parameter is not set");
		}
		operations.setMtConverterUrl(mtConverterUrl);
		
	}

	private boolean started;

	
	/**
	 * synchronized with the started flag, so later start calls after a stop don't build the GUI a
	 * second time.
	 */
	public synchronized void start() {
		if (!started) {
			new Thread(this).start();
			started = true;
		}
	}

	/**
	 * Only hides the editor; the applet's own GUI stays as built.
	 */
	public synchronized void stop() {
		if (editorFrame != null) editorFrame.hide();
	}

	public void destroy() {
		if (editorFrame != null) editorFrame.dispose();
	}

	/**
	 * Each stage returns on failure and leaves its message, with a stack trace, on screen in place
	 * of the GUI.
	 */
	public void run() {

		showMessage("creating parser...");
		
		try {
			parser = ParserFactory.getParser();
		} catch (Exception e) {
			showMessage("failed to create parser due to " + toString(e));
			return;
		}
		
		showMessage("loading configuration...");
		
		try {
			config = new UserInputConfig(userInputFilePath, userInputFileLocatorClassName);
		} catch (Exception e) {
			showMessage("failed to load configuration due to " + toString(e));
			return;
		}
		
		showMessage("preparing GUI...");
		
		try {
		GridBagLayout bgLayout = new GridBagLayout();
		setLayout(bgLayout);
		GridBagConstraints c;
		
		// Row 0: the question spans all three columns and stretches only horizontally.
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.gridwidth = 3;
		c.gridheight = 1;
		c.insets = new Insets(4, 4, 2, 4);
		MetaTeXArea area = new MetaTeXArea(parser);
		area.setBackground(Color.decode("#D6E0F0"));
		area.setLines(config.getQuestionLines());
		add(area, c);
		
		// single-line text area for equation

		
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.gridy = 1;
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = 3;
		c.gridheight = 1;
		c.insets = new Insets(2, 4, 2, 4);
		
		equationArea = new MetaTeXArea(parser);
		equationArea.setBackground(Color.white);
		if (config.isInitialEquationSet()) {
			equationArea.setString(config.getInitialEquation());
		} else {
			// With no initial equation, the area is given this placeholder so it has something to
			// parse.
			equationArea.setString("\\empty ");
		}
		add(equationArea, c);

		// button Enter / Edit

		c = new GridBagConstraints();
		c.fill = GridBagConstraints.NONE;
		c.gridy = 2;
		c.insets = new Insets(2, 4, 2, 2);
		TextClickButton b = new TextClickButton("Enter / Edit");
		b.setSize(new Dimension(120, 26));
		add(b, c);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				showEditor();
			}
		});

		// button Check

		c = new GridBagConstraints();
		c.fill = GridBagConstraints.NONE;
		c.gridx = 1;
		c.gridy = 2;
		c.insets = new Insets(2, 2, 2, 2);
		checkButton = new TextClickButton("Check");
		checkButton.setSize(new Dimension(80, 26));
		// Kept disabled until submitAnswer enables it.
		checkButton.setEnabled(false);
		add(checkButton, c);
		checkButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				checkAnswer();
			}
		});

			// Row 3, column 0, under Enter / Edit; enabled only by checkAnswer.
			c = new GridBagConstraints();
			c.fill = GridBagConstraints.NONE;
			c.gridy = 3;
			c.insets = new Insets(2, 4, 4, 2);
			showButton = new TextClickButton("Show Answer");
			showButton.setEnabled(false);
			showButton.setSize(new Dimension(120, 26));
			add(showButton, c);
			showButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					showAnswer();
				}
			});
			
		// text area for displaying status
		
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 2;
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridheight = 2;
		c.weightx = 1;
		c.insets = new Insets(2, 2, 4, 4);
		statusArea = new UserInputTextArea();
		statusArea.setLines(new String[] {"Enter the answer", "and check it"});
		add(statusArea, c);

		
		} catch (Exception e) {
			showMessage("failed to prepare GUI due to " + toString(e));
			return;
		}

		// Reached only when every stage succeeded.
		validate();
		showMessage(null);
		
	}

	private String message;

	private void showMessage(String newmessage) {
		this.message = newmessage;
		repaint();
		Thread.yield();
	}
	
	/**
	 * Exception text, CRLF, then the full stack trace, so paint shows it on several lines.
	 */
	private String toString(Throwable e) {
		StringWriter w = new StringWriter();
		e.printStackTrace(new PrintWriter(w, true));
		return e + "\r\n" + w.toString();
	}

	public void paint(Graphics g) {
		if (message != null) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getSize().width, getSize().height);
			FontMetrics fm = g.getFontMetrics();
			StringTokenizer t = new StringTokenizer(message, "\n");
			int w = 0;
			int h = 0;
			while (t.hasMoreTokens()) {
				String l = t.nextToken();
				int lw = fm.stringWidth(l);
				if (lw > w) w = lw;
				h += fm.getHeight();
			}
			g.translate(0, (getSize().height - h) / 2 + fm.getAscent() - fm.getHeight() / 2);
			g.setColor(getForeground());
			t = new StringTokenizer(message, "\n");
			String l = t.nextToken();
			int lw = fm.stringWidth(l);
			g.translate((getSize().width - lw) / 2, 0);
			g.drawString(l, 0, 0);
			while (t.hasMoreTokens()) {
				l = t.nextToken();
				g.translate(0, fm.getHeight());
				g.drawString(l, 0, 0);
			}
		}
		else {
			super.paint(g);
		}
	}

	/**
	 * Returns the default when the parameter is absent.
	 */
	private String getParameter(String key, String defaultValue) {
		return (getParameter(key) == null) ? defaultValue : getParameter(key);
	}
	
	
	
	// main (test) program
	
	public static void main(String[] args) {
		// Test entry point: runs init and then run on the main thread before showing the applet in
		// a frame.
		Frame f = new Frame("test");
		UserInputApplet a = new UserInputApplet();
		a.init();
		a.run();
		f.add(a);
		f.pack();
		f.show();
	}
	
}
