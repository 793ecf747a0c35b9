/*
 * Builds a toolbar of five image buttons for copy, paste, cut, undo and redo. Each button calls
 * the editor model and then gives keyboard focus back to the editor view. The constructor only
 * stores references, so init must be called afterwards to fetch the icons through the applet and
 * lay out the buttons.
 */
package daltevex.metatex3.applet.editor.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import daltevex.metatex3.applet.editor.EditorModel;
import daltevex.metatex3.applet.util.MetaTeXApplet;

public class EditPanel extends Panel {

	private EditorModel model;
	private EditorView view;
	private MetaTeXApplet applet;
	
	public EditPanel(EditorModel model, EditorView view, MetaTeXApplet applet) {
		this.model = model;
		this.view = view;
		this.applet = applet;
	}
	
	public void init() {
	
        Image copyImage = applet.getImage("copy.gif");
        Image pasteImage = applet.getImage("paste.gif");
        Image cutImage = applet.getImage("cut.gif");
        Image undoImage = applet.getImage("undo.gif");
        Image redoImage = applet.getImage("redo.gif");

        setLayout(new BorderLayout());
		// The grid sits in the north slot and then the west slot, so the buttons keep their
		// natural size in the top-left corner instead of stretching across the panel.
		Panel np = new Panel(new BorderLayout());
		add(np, BorderLayout.NORTH);
		GridLayout gl = new GridLayout(1, 5);
		Panel p = new Panel(gl);
		np.add(p, BorderLayout.WEST);
	
		EditButton b;
		b = new EditButton(copyImage);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Failures in copy, paste and cut are printed and swallowed, so focus still
				// returns to the view. Undo and redo have no such guard.
				try {
					model.copy();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Giving focus back to the view lets it keep receiving keystrokes after the button
				// takes the click.
				view.requestFocus();
			}
		});
		p.add(b);
		b = new EditButton(pasteImage);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					model.paste();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				view.requestFocus();
			}
		});
		p.add(b);
		b = new EditButton(cutImage);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					model.cut();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				view.requestFocus();
			}
		});
		p.add(b);
		b = new EditButton(undoImage);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				model.undo();
				view.requestFocus();
			}
		});
		p.add(b);
		b = new EditButton(redoImage);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				model.redo();
				view.requestFocus();
			}
		});
		p.add(b);
	}

}
