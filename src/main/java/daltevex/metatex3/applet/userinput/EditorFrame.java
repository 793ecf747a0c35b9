/*
 * Top-level window holding the equation editor for UserInputApplet. The constructor sizes the
 * window, centres it on screen and starts run on a new thread. run builds the model from the
 * applet's shared parser and config, then the view, subequation panel and edit panel, showing
 * progress text in the meantime. Submit hands the current equation to the applet's submitAnswer
 * and hides the window. Closing the window also only hides it, so the applet can show the same
 * instance again with its edits kept.
 */
package daltevex.metatex3.applet.userinput;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import daltevex.metatex3.Parser;
import daltevex.metatex3.applet.editor.EditorModel;
import daltevex.metatex3.applet.editor.ParserFactory;
import daltevex.metatex3.applet.editor.SubEqFile;
import daltevex.metatex3.applet.editor.gui.EditPanel;
import daltevex.metatex3.applet.editor.gui.EditorView;
import daltevex.metatex3.applet.editor.gui.SubequationsPanel;
import daltevex.metatex3.applet.util.gui.TextClickButton;

public class EditorFrame extends Frame implements Runnable {
	
	private UserInputApplet applet;
	private EditorView editorView;
	
	/**
	 * Shared by every frame; the window is given this size before it is centred.
	 */
	private static Dimension SIZE = new Dimension(600, 430);
	

	public EditorFrame(UserInputApplet applet) {
		super("MetaTeX Editor");
		
		this.setBackground(Color.decode("#90ADDE"));
		this.applet = applet;
		
		this.setSize(SIZE);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Example: on a 1280x1024 screen the 600x430 window is placed at ((1280-600)/2,
		// (1024-430)/2) = (340, 297).
		this.setLocation((screenSize.width - getSize().width) / 2, (screenSize.height - getSize().height) / 2);
		
		showMessage("initializing...");
		

		// run reads applet.parser and applet.config, which UserInputApplet.run sets before it adds
		// the Enter / Edit button that creates this frame.
		new Thread(this).start();
	}


	public void run() {

		try {

			showMessage("creating model...");

			// Uses the applet's parser rather than making a new one.
			final EditorModel model = new EditorModel(applet.parser);
			
			if (applet.config.isInitialEquationSet()) {
				showMessage("setting initial equation...");
				model.setEquationString(applet.config.getInitialEquation());
			}

			showMessage("creating view...");
			ScrollPane viewPane = new ScrollPane();
			editorView = new EditorView(model, viewPane);
			viewPane.add(editorView);

			showMessage("reading configuration file...");
			// Here the Locator class name is given, not the class of this frame.
			SubEqFile subequationsFile =
				new SubEqFile(
					"/daltevex/metatex3/applet/userinput/userinput_subequations.txt",
					"daltevex.metatex3.applet.userinput.Locator");
			// parser for parsing subequations
			showMessage("creating parser...");
			Parser subEqParser =
				ParserFactory.getSubEqParser();
			showMessage("parsing subequations...");
			final SubequationsPanel subequationsPanel =
				new SubequationsPanel(
					model,
					editorView,
					subequationsFile,
					subEqParser);
			subequationsPanel.init();
			
			showMessage("preparing GUI...");
			final EditPanel editPanel =
				new EditPanel(
					model,
					editorView,
					applet);
			editPanel.init();
			
			final TextClickButton submitButton = new TextClickButton("Submit");
			submitButton.setSize(new Dimension(180, 30));
			// Unlike the quiz applet, Submit is always enabled here.
			submitButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					applet.submitAnswer(model.getEquationString());
					// Hiding keeps the model, so reopening through showEditor shows the same
					// equation.
					EditorFrame.this.hide();
				}
			});

			this.setLayout(new BorderLayout());
			this.add(viewPane, BorderLayout.CENTER);
			Panel p = new Panel();
			p.setLayout(new BorderLayout());
			this.add(p, BorderLayout.WEST);
			
			Panel submitPanel = new Panel();
			submitPanel.setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(5, 5, 5, 5);
			submitPanel.add(submitButton, c);
			p.add(submitPanel, BorderLayout.NORTH);
			
			Panel np = new Panel(new BorderLayout());
			p.add(np, BorderLayout.CENTER);
			p = np;
			p.add(editPanel, BorderLayout.NORTH);
			np = new Panel(new BorderLayout());
			p.add(np, BorderLayout.CENTER);
			p = np;
			p.add(subequationsPanel, BorderLayout.NORTH);
			
			// Closing the window only hides it; the applet disposes of it in destroy.
			this.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent event) {
					EditorFrame.this.hide();
				}
			});
			this.invalidate();
			this.validate();

			editorView.requestFocus();
			
			showMessage(null);
			
		} catch (Exception e) {
			e.printStackTrace();
			showMessage("failed to initialize due to " + e);
		}

	}

	private String message;

	private void showMessage(String newmessage) {
		this.message = newmessage;
		repaint();
		Thread.yield();
	}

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
		} else {
			super.paint(g);
		}
	}


	/**
	 * editorView stays null until run has built it, so if the window is shown early, focus is only
	 * requested on later shows.
	 */
	public void show() {
		super.show();
		if (editorView != null) editorView.requestFocus();
	}
	
}
