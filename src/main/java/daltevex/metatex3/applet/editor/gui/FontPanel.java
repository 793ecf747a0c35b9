/*
 * Builds the editor's font toolbar: four toggle image buttons for bold, italic, underline and
 * overline, a color swatch and a color chooser panel, all wired to the editor model. The
 * constructor only stores the model, view and applet, and init must run afterwards to load the
 * icons through the applet and create the controls. Each button press writes its pressed state
 * either to the current selection or to the style of text about to be inserted, depending on the
 * model's mode, then hands focus back to the view. A model listener works the other way, copying
 * the selection's styles and color into the buttons and swatch whenever the selected block
 * changes.
 */
package daltevex.metatex3.applet.editor.gui;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import daltevex.metatex3.applet.editor.EditorAdapter;
import daltevex.metatex3.applet.editor.EditorApplet;
import daltevex.metatex3.applet.editor.EditorEvent;
import daltevex.metatex3.applet.editor.EditorModel;

/**
 * Panel with controls to set the text font parameters (such as weight,
 * style, color etc.)
 * 
 */
public class FontPanel extends Panel {

	private EditorModel model;
	private EditorView view;
	private EditorApplet applet;

	/**
	 * Last color applied through setColor or read from the selection; setColor compares against it
	 * to skip repeats.
	 */
	private Color color;
	private ColorView colorView;

	/**
	 * Constructs font panel.
	 */
	public FontPanel(EditorModel model, EditorView view, EditorApplet applet) {
		this.model = model;
		this.view = view;
		this.applet = applet;
	}

	/**
	 * Initializes font panel (creates and inflates components).
	 */
	public void init() {
		final Image italicImage = applet.getImage("italic.gif");
		final Image boldImage = applet.getImage("bold.gif");
		final Image underlineImage = applet.getImage("underline.gif");
		final Image overlineImage = applet.getImage("overline.gif");
		final Image colorImage = applet.getImage("color.gif");
		
		setLayout(new FlowLayout(FlowLayout.LEFT));

		// One row of four equal cells keeps the style buttons side by side within the left-aligned
		// flow of the panel.
		GridLayout gl = new GridLayout(1, 4);
		Panel p = new Panel(gl);
		add(p);
		
		// mode 2 applies the style to the selection, otherwise to inserted text
		final FontButton boldButton = new FontButton(boldImage);
		boldButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					if (model.getMode() == EditorModel.REPLACE)
						model.setSelectedBold(boldButton.isPressed());
					else
						model.setInsertBold(boldButton.isPressed());
				} catch (Exception ex) {
					// A failing model call is only printed; focus is still handed back to the view
					// below.
					ex.printStackTrace();
				}
				// Returns keyboard focus to the editor view so typing can continue after a click
				// on the toolbar.
				view.requestFocus();
			}
		});
		p.add(boldButton);
		
		final FontButton italicButton = new FontButton(italicImage);
		italicButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					if (model.getMode() == EditorModel.REPLACE)
						model.setSelectedItalic(italicButton.isPressed());
					else
						model.setInsertItalic(italicButton.isPressed());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				view.requestFocus();
			}
		});
		p.add(italicButton);
			
		final FontButton underlineButton = new FontButton(underlineImage);
		underlineButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					if (model.getMode() == EditorModel.REPLACE)
						model.setSelectedUnderline(underlineButton.isPressed());
					else
						model.setInsertUnderline(underlineButton.isPressed());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				view.requestFocus();
			}
		});
		p.add(underlineButton);
		
		final FontButton overlineButton = new FontButton(overlineImage);
		overlineButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					if (model.getMode() == EditorModel.REPLACE)
						model.setSelectedOverline(overlineButton.isPressed());
					else
						model.setInsertOverline(overlineButton.isPressed());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				view.requestFocus();
			}
		});
		p.add(overlineButton);
		
		colorView = new ColorView(colorImage, Color.black);
		add(colorView);
		ColorPanel colorPanel = new ColorPanel(this);
		add(colorPanel);

		// Keeps the toolbar in step with the model: when the selection changes, each button shows
		// whether the selection has that style and the swatch shows its color.
		model.addEditorListener(new EditorAdapter() {
			public void selectedBlockChanged(EditorEvent e) {
				boldButton.setPressed(model.isSelectedBold());
				italicButton.setPressed(model.isSelectedItalic());
				overlineButton.setPressed(model.isSelectedOverline());
				underlineButton.setPressed(model.isSelectedUnderline());
				// Storing the selection's color here means a later setColor call with that same
				// Color object does nothing.
				color = model.getSelectedColor();
				colorView.setColor(color);
				repaint();
			}
		});
	}

	/**
	 * Applies a chosen color. The check is by reference, so passing the object already held does
	 * nothing, while an equal but distinct Color object still goes through.
	 */
	void setColor(Color c) {
		if (color != c) {
			color = c;
			colorView.setColor(c);
			try {
				// In insert mode the color is set for text inserted next; in every other mode it
				// recolors the selection.
				if (model.getMode() == EditorModel.INSERT) {
					model.setInsertColor(c);
				} else {
					model.setSelectedColor(c);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			view.requestFocus();
		}
	}
}
