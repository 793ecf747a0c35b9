/*
 * Builds the palette of ready-made subequations, grouped in sections read from a subequations
 * file. Under a tab bar sits a card-layout panel with one card per section; the tab bar switches
 * cards by section name, so each card is added under that name before its tab. Every subequation
 * string is parsed and rendered to an image by the parser, and clicking its button inserts the
 * string into the model and hands focus back to the view.
 */
package daltevex.metatex3.applet.editor.gui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Vector;

import daltevex.metatex3.Block;
import daltevex.metatex3.Parser;
import daltevex.metatex3.applet.editor.EditorModel;
import daltevex.metatex3.applet.editor.SubEqFile;

/**
 * Panel with subequations buttons.
 * 
 */
public class SubequationsPanel extends java.awt.Panel {

	private EditorModel model;
	private EditorView view;
	private SubEqFile file;
	private Parser parser;

	private TabChoice sectionChoice;
	private Panel sectionPanel;

	private Color orange = new Color(255, 153, 51);
	
	private Color blueEd = new Color(102, 153, 204);
	
	private Color grayEd = new Color(239, 239, 239);
	
	/** Constructs subequations panel.
	 */
	public SubequationsPanel(EditorModel model, EditorView view,
			SubEqFile file, Parser parser) {
		this.model = model;
		this.view = view;
		this.file = file;
		this.parser = parser;
	}

	/**
	 * Initializes subequations panel (creates and inflates components).
	 */
	public void init() {

		setLayout(new BorderLayout());
		Panel p = new Panel(new BorderLayout());
		add(p, BorderLayout.CENTER);

		Panel pp = new Panel(new BorderLayout());
		p.add(pp, BorderLayout.CENTER);

		sectionPanel = new Panel();
		// Cards are keyed by section name; TabChoice shows a card by the id of the pressed tab,
		// which is that same name.
		sectionPanel.setLayout(new CardLayout());
		sectionPanel.setBackground(grayEd);
		pp.add(sectionPanel, BorderLayout.CENTER);

		sectionChoice = new TabChoice(sectionPanel);
		pp.add(sectionChoice, BorderLayout.NORTH);

		// Sections become tabs in the order the file returns them, and the first one added starts
		// as the selected tab.
		Enumeration e = file.getSections();
		while (e.hasMoreElements()) {
			String section = (String) e.nextElement();
			addSection(section);
		}
	}

	/**
	 * Adds subequations buttons for the specified section. The first
	 * subequation of the section is used as the icon of its tab.
	 */
	private void addSection(final String section) {
		Panel bp = new Panel(new BorderLayout());
		// Zero rows with ten columns lets the grid grow by rows of ten buttons; placing it at the
		// north of its card keeps the buttons from stretching to fill the height.
		Panel p = new Panel(new GridLayout(0, 10));
		bp.add(p, BorderLayout.NORTH);

		Vector subEqs = file.getSubequations(section);
		Image img = null;
		String tempString;

		sectionPanel.add(section, bp);
				
		// The first entry of each section is only rendered as the tab icon and gets no button, so
		// a section needs at least one entry. If it fails to parse, img stays null and the tab
		// shows the section name as text instead.
		tempString = (String)(subEqs.elementAt(0));
		try {					
				Block block = parser.parse(tempString);
				img = parser.createBlockImage(block);
		} catch(ParseException e) {
				System.out.println("failed to parse " + tempString);
				e.printStackTrace();
		}
		sectionChoice.addItem(section, img);	
					
		// Buttons start from the second entry. An entry that fails to parse is reported and
		// skipped, so it gets no button and the grid closes up.
		for (int i = 1; i < subEqs.size(); i++) {

			final String subEq = (String) subEqs.elementAt(i);

			try {
			
				Block block = parser.parse(subEq);
				img = parser.createBlockImage(block);
				
				SubEqButton button = new SubEqButton(img);
					
				button.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try {
							// The raw string is inserted, not the rendered block; if the model
							// cannot parse it, the click only beeps.
							model.insert(subEq);
							view.requestFocus();
						} catch (ParseException ex) {
							ex.printStackTrace();
							Toolkit.getDefaultToolkit().beep();
						}
					}
				});
				p.add(button);
			} catch (ParseException e) {
				System.out.println("failed to parse " + subEq);
				e.printStackTrace();
			}
		}
	}
}
