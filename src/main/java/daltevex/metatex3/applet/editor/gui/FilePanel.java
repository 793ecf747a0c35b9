/*
 * Places a single orange OK button at the right edge of the panel. The button passes the model's
 * current equation string to the applet's showMetaTexAsGif. If that throws, the exception's
 * message goes to the applet's showError instead. As with the other panels, init must be called
 * after construction to build the button.
 */
package daltevex.metatex3.applet.editor.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import daltevex.metatex3.applet.editor.EditorApplet;
import daltevex.metatex3.applet.editor.EditorModel;

public class FilePanel extends Panel {

	private EditorApplet applet;
	private EditorModel model;
	
	public FilePanel(EditorModel model, EditorApplet applet) {
		this.applet = applet;
		this.model = model;
	}
	
	public void init() {
		setLayout(new BorderLayout());
		Panel p = new Panel(new GridBagLayout());
		add(p, BorderLayout.EAST);
		ControlButton saveButton = new ControlButton("OK");
		saveButton.setBackground(new Color(250, 193, 92));
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					applet.showMetaTexAsGif(model.getEquationString());
				} catch (Exception exc) {
					applet.showError(exc.getMessage());
				}
			}
		});
		GridBagConstraints c = new GridBagConstraints();
		// The insets keep the button slightly off the panel edges, with a narrower gap on the
		// right.
		c.insets = new Insets(4, 4, 4, 2);
		p.add(saveButton, c);
	}
	
}
