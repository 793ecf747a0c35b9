package daltevex.metatex3.applet.editor.gui;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Tab bar of two rows that switches the cards of a section panel.
 * 
 * 
 */
public class TabChoice extends java.awt.Panel {

	private Panel sectionPanel;

	/** Number of tab buttons in a row. */
	private int buttonsInRow;

	private String id;

	private Color blueEd = new Color(102, 153, 204);

	private int components = 0;

	private Panel PLinha1, PLinha2;

	/**
	 * Constructs a tab button group.
	 */
	public TabChoice(Panel panel) {
		sectionPanel = panel;
		buttonsInRow = 9;

		setLayout(null);
		PLinha1 = new Panel(null);
		PLinha2 = new Panel(null);

		add(PLinha1);
		add(PLinha2);

		// Rows are 30 px high and 504 px wide, which gives room for 9 tabs of 56 px. The row
		// holding the selected tab is placed at y=31, the lower position next to the cards.
		PLinha2.setBounds(0, 0, 504, 30);
		PLinha1.setBounds(0, 31, 504, 30);

	}

	/**
	 * Unclicks all tab buttons except the one with the given id and moves the
	 * row holding that button to the bottom.
	 */
	public void disableTabButtons(String s) {

		// The row holding the matching id is moved to the bottom, and the other row goes to the
		// top.
		for (int i = 0; i < PLinha1.getComponentCount(); i++) {
			TabButtonChoice tbc = (TabButtonChoice) PLinha1.getComponent(i);
			String s1 = tbc.getId();
			if (!s.equals(s1)) {
				tbc.setClicked(false);
			} else {
				PLinha2.setBounds(0, 0, 504, 30);
				PLinha1.setBounds(0, 31, 504, 30);
			}
		}
		for (int i = 0; i < PLinha2.getComponentCount(); i++) {
			TabButtonChoice tbc = (TabButtonChoice) PLinha2.getComponent(i);
			String s1 = tbc.getId();
			if (!s.equals(s1)) {
				tbc.setClicked(false);
			} else {
				PLinha1.setBounds(0, 0, 504, 30);
				PLinha2.setBounds(0, 31, 504, 30);
			}
		}
	}

	public void addItem(final String name, final Image img) {

		TabButtonChoice tbc = null;

		try {
			tbc = new TabButtonChoice(img, name, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		tbc.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt) {

				// The button's label is used as the card name, so the tab names must match the
				// section names exactly.
				String tempId = ((TabButtonChoice) evt.getSource()).getId();
				CardLayout c = (CardLayout) sectionPanel.getLayout();
				c.show(sectionPanel, tempId);
				disableTabButtons(tempId);
			}
		});

		// The button is added to this panel first. The row add that follows reparents it, so only
		// the row holds it.
		add(tbc);

		int column = components % buttonsInRow;
		// The first 9 tabs go in row one and all later tabs go in row two. Tabs past 18 overlap
		// because the column wraps: for example, tab 19 lands at x=0 of row two.
		int row = components / buttonsInRow;

		if (row == 0) {
			PLinha1.add(tbc);
		} else {
			PLinha2.add(tbc);
		}

		tbc.setBounds(0 + column * tbc.getW(), 0, tbc.getW(), tbc.getH());

		// The first tab added starts selected, which matches CardLayout showing the first card by
		// default.
		if (components == 0) {
			tbc.setClicked(true);
		}
		components++;
	}

	public String getId() {
		return this.id;
	}

	public java.awt.Dimension getPreferredSize() {
		return new java.awt.Dimension(504, 2*30);
	}

	public void paint(Graphics g) {
		g.setColor(blueEd);
		super.paint(g);
	}

	/**
	 * The background is not cleared before repainting, which avoids flicker. Note that the colour
	 * set in paint is not used by super.paint.
	 */
	public void update(Graphics g) {
			paint(g);
	}
}
