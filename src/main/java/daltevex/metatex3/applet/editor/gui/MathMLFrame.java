/*
 * Window for working with MathML text alongside the applet's equation editor. Get GIF checks that
 * the text area is not blank and asks the applet to show it as an image; Edit translates the
 * MathML into the applet's own equation notation and loads it into the editor; Load goes the other
 * way, translating the editor's current equation into MathML and filling the text area. Each
 * action catches any exception and reports its message through the applet's error dialog with this
 * frame as owner. Closing the window only hides it, so the same frame and its text can be shown
 * again.
 */
package daltevex.metatex3.applet.editor.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import daltevex.metatex3.applet.editor.EditorApplet;

/**
 * The MathML editor window.
 */
public class MathMLFrame extends Frame {

	private EditorApplet applet;

	private TextArea mathMLArea; // text area to enter MathML equations

	/**
	 * Constructs MathML editor window.
	 */
	public MathMLFrame(final EditorApplet applet) {
		super("MathML");
		this.applet = applet;

		// Takes the applet's background so the window matches the editor.
		setBackground(applet.getBackground());
		setIconImage(applet.getImage("mml_icon.gif"));

		Label l = new Label("MathML equation text area:");
		// The frame's default BorderLayout puts the label on top and lets the text area in the
		// center take the remaining space.
		add(l, BorderLayout.NORTH);
		
        mathMLArea = new TextArea();
        add(mathMLArea, BorderLayout.CENTER);

		Panel p = new Panel(new GridBagLayout());
		ControlButton saveButton = new ControlButton("Get GIF");
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					String text = mathMLArea.getText();
					// Whitespace-only text counts as empty and is rejected before any call to the
					// applet.
					if (text.trim().length() == 0) {
						applet.showError("You did not enter an equation. "
								+ "Please, insert a MathML equation into the "
								+ "text area to get image.", MathMLFrame.this);
						return;
					}
					applet.showMathMLAsGif(text);
				} catch (Exception ex) {
					applet.showError(ex.getMessage(), MathMLFrame.this);
					ex.printStackTrace();
				}
			}
		});
		GridBagConstraints c = new GridBagConstraints();
		// Get GIF gets 4-pixel margins except 2 on its right; the next two buttons go into columns
		// 1 and 2 of the same row.
		c.insets = new Insets(4, 4, 4, 2);
		p.add(saveButton, c);

		ControlButton editButton = new ControlButton("Edit");
		editButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					String text = mathMLArea.getText();
					if (text.trim().length() == 0) {
						applet.showError("You did not enter an equation. "
								+ "Please, insert a MathML equation into the "
								+ "text area to edit.", MathMLFrame.this);
						return;
					}
					// The editor's equation is replaced only after translation succeeds; if
					// translation throws, the editor is left as it was.
					String s = applet.translateMathML2MetaTex(text);
					applet.setEquation(s);
				} catch (Exception ex) {
					applet.showError(ex.getMessage(), MathMLFrame.this);
					ex.printStackTrace();
				}
			}
		});
		c = new GridBagConstraints();
		c.insets = new Insets(4, 2, 4, 4);
		c.gridx = 1;
		p.add(editButton, c);

		ControlButton loadButton = new ControlButton("Load");
		loadButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					String mtText = applet.getEquation();
					// If translation throws, the text area keeps its previous content.
					String mmlText = applet.translateMetaTex2MathML(mtText);
					mathMLArea.setText(mmlText);
				} catch (Exception ex) {
					applet.showError(ex.getMessage(), MathMLFrame.this);
					ex.printStackTrace();
				}
			}
		});
		c = new GridBagConstraints();
		c.insets = new Insets(4, 2, 4, 4);
		c.gridx = 2;
		p.add(loadButton, c);

		Panel np = new Panel(new BorderLayout());
		add(np, BorderLayout.SOUTH);
		// Placing the button row at the east of a bottom BorderLayout panel right-aligns it under
		// the text area.
		np.add(p, BorderLayout.EAST);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				hide();
			}
		});
		
		// pack sizes the frame from getPreferredSize below, and the frame is then centered: on a
		// 1280x1024 screen a 505x400 frame lands at (387, 312).
		pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((screenSize.width - getSize().width) / 2,
				(screenSize.height - getSize().height) / 2);
	}

	/**
	 * Fixed preferred size regardless of content; pack in the constructor relies on it.
	 */
	public Dimension getPreferredSize() {
		return new Dimension(505, 400);
	}
}
