/*
 * Applet that shows an equation editor for one quiz question and posts the edited equation to a
 * quiz servlet. init reads the applet parameters and puts up a startup message, and start runs run
 * once on a background thread. run builds the parser, model, view, subequation panel and edit
 * panel, then lays them out, calling showMessage before each step so paint can draw progress text.
 * When run clears the message, paint falls back to normal component painting. If the submitable
 * parameter is "true", the Submit button posts the current equation and then sends the browser to
 * the after-submit page.
 */
package daltevex.metatex3.applet.quiz;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.net.URLEncoder;

import daltevex.metatex3.Parser;
import daltevex.metatex3.applet.editor.EditorModel;
import daltevex.metatex3.applet.editor.ParserFactory;
import daltevex.metatex3.applet.editor.SubEqFile;
import daltevex.metatex3.applet.editor.gui.EditPanel;
import daltevex.metatex3.applet.editor.gui.EditorView;
import daltevex.metatex3.applet.editor.gui.SubequationsPanel;
import daltevex.metatex3.applet.util.MetaTeXApplet;
import daltevex.metatex3.applet.util.gui.TextClickButton;
import daltevex.metatex3.servlet.AppletOperations;

public class QuizApplet extends MetaTeXApplet implements Runnable {

	private String initialEquation;
	/**
	 * True only when the "submitable" parameter is exactly "true"; for any other value, or none,
	 * the Submit button is shown but disabled.
	 */
	private boolean submitable;
	
	private AppletOperations operations;
	{
		operations = new AppletOperations(this);
	}

	private String userName;
	private String questionName;
	private String quizServletUrl;
	private String afterSubmitUrl;
	
	/**
	 * Form-encodes operation, answer, questionName and userName into one POST body and sends it to
	 * quizServletUrl, ignoring the reply. Any exception, such as a null parameter reaching
	 * URLEncoder.encode or a malformed URL, is printed and the page stays where it is.
	 */
	public void submitAnswer(String answer) {
		try {
			String post = 
				"operation=answer" +
				"&answer=" + URLEncoder.encode(answer) +
				"&questionName=" + URLEncoder.encode(questionName) +
				"&userName=" + URLEncoder.encode(userName);
			AppletOperations.getReplyForPost(quizServletUrl, post);
			// Reached only if the post did not throw.
			getAppletContext().showDocument(new URL(afterSubmitUrl));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * getParameter returns null for absent parameters; a null initialEquation makes run skip
	 * setting the model's equation.
	 */
	public void init() {
		initialEquation = getParameter("initialEquation");
		submitable = "true".equals(getParameter("submitable"));
		questionName = getParameter("questionName");
		userName = getParameter("userName");
		quizServletUrl = getParameter("quizServletUrl");
		afterSubmitUrl = getParameter("afterSubmitUrl");
		
		setBackground(Color.decode("#90ADDE"));

		showMessage("initializing...");
	}

	private boolean started;

	/**
	 * Builds the GUI off the calling thread, on the first call only, so the progress messages can
	 * be painted meanwhile.
	 */
	public synchronized void start() {
		if (!started) {
			new Thread(this).start();
			started = true;
		}
	}


	/**
	 * The steps depend on each other in order: the model needs the parser, the view needs the
	 * model, and both panels need the model and view. On any exception the failure text stays on
	 * screen in place of the GUI.
	 */
	public void run() {

		try {
			showMessage("creating parser...");
			Parser parser = ParserFactory.getParser();

			showMessage("creating model...");
			final EditorModel model = new EditorModel(parser);
			
			if (null != initialEquation) {
				showMessage("setting initial equation...");
				model.setEquationString(initialEquation);
			}

			showMessage("creating view...");
			ScrollPane viewPane = new ScrollPane();
			final EditorView view = new EditorView(model, viewPane);
			viewPane.add(view);

			showMessage("reading configuration file...");
			// The subequation list is read from this resource path, with this applet's class name
			// as the second argument.
			SubEqFile subequationsFile =
				new SubEqFile(
					"/daltevex/metatex3/applet/quiz/quiz_subequations.txt",
					"daltevex.metatex3.applet.quiz.QuizApplet");
			// parser for parsing subequations
			showMessage("creating parser...");
			Parser subEqParser =
				ParserFactory.getSubEqParser();
			showMessage("parsing subequations...");
			final SubequationsPanel subequationsPanel =
				new SubequationsPanel(
					model,
					view,
					subequationsFile,
					subEqParser);
			subequationsPanel.init();
			
			showMessage("preparing GUI...");
			final EditPanel editPanel =
				new EditPanel(
					model,
					view,
					this);
			editPanel.init();
			
			final TextClickButton submitButton = new TextClickButton("Submit");
			submitButton.setSize(new Dimension(180, 30));
			// Without the listener and with the button disabled, the answer can't be submitted
			// from this page.
			if (submitable) {
				submitButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						// Reads the model when the button is clicked, so whatever is being edited
						// at that moment is submitted.
						submitAnswer(model.getEquationString());
					}
				});
			} else {
				submitButton.setEnabled(false);
			}

			// The view fills CENTER with a 4 px right gap, and the WEST column stacks the Submit
			// button, the edit panel and the subequations panel.
			this.setLayout(new BorderLayout());
			Panel vp = new Panel(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(0, 0, 0, 4);
			c.weightx = 1;
			c.weighty = 1;
			c.fill = GridBagConstraints.BOTH;
			vp.add(viewPane, c);
			this.add(vp, BorderLayout.CENTER);
			Panel p = new Panel();
			p.setLayout(new BorderLayout());
			this.add(p, BorderLayout.WEST);
			
			Panel submitPanel = new Panel();
			submitPanel.setLayout(new GridBagLayout());
			c = new GridBagConstraints();
			c.insets = new Insets(5, 5, 5, 5);
			submitPanel.add(submitButton, c);
			p.add(submitPanel, BorderLayout.NORTH);
			
			Panel np = new Panel(new BorderLayout());
			p.add(np, BorderLayout.CENTER);
			// Each panel goes NORTH at its preferred height, and the rest of the height is passed
			// to a fresh nested panel in CENTER for the next one.
			p = np;
			p.add(editPanel, BorderLayout.NORTH);
			np = new Panel(new BorderLayout());
			p.add(np, BorderLayout.CENTER);
			p = np;
			p.add(subequationsPanel, BorderLayout.NORTH);
			// Components are added after the applet may already be showing, so the layout has to
			// be redone explicitly.
			this.invalidate();
			this.validate();

			view.requestFocus();
			
			// A null message switches paint to the normal component painting.
			showMessage(null);
			
		} catch (Exception e) {
			e.printStackTrace();
			showMessage("failed to initialize due to " + e);
		}

	}

	private String message;

	/**
	 * repaint only schedules a paint; the yield gives the event thread a chance to draw the new
	 * text before run moves on.
	 */
	private void showMessage(String newmessage) {
		this.message = newmessage;
		repaint();
		Thread.yield();
	}

	/**
	 * Centres one line. Example: a 400x300 applet, text 100 px wide and 20 px high gives x =
	 * (400-100)/2 = 150 and baseline y = 20 + (300-20)/2 = 160.
	 */
	public void paint(Graphics g) {
		if (message != null) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getSize().width, getSize().height);
			FontMetrics fm = g.getFontMetrics();
			int w = fm.stringWidth(message);
			int h = fm.getHeight();
			g.setColor(getForeground());
			g.drawString(
				message,
				(getSize().width - w) / 2,
				h + (getSize().height - h) / 2);
		}
		else {
			super.paint(g);
		}
	}
}
