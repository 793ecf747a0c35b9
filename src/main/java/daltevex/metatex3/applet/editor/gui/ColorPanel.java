/*
 * Builds one row of ten color swatch buttons across the top of the panel. Clicking a swatch passes
 * its color to the font panel given to the constructor.
 */
package daltevex.metatex3.applet.editor.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ColorPanel extends Panel {

	/**
	 * When a GridLayout has a nonzero row count, it works out the columns from the number of
	 * buttons, so extra colors would widen the row.
	 */
	private static int ROWS = 1, COLUMNS = 10;
	
	private static Color[] colors = 
	   {Color.yellow, new Color(122, 255, 122), Color.cyan, Color.magenta, Color.blue,
		Color.red, Color.gray, Color.lightGray, Color.green, Color.black};
		
	private FontPanel fontPanel;
	
	public ColorPanel(FontPanel fontPanel) {
		this.fontPanel = fontPanel;
		addButtons();
	}
	
	private void addButtons() {
		setLayout(new BorderLayout());
		GridLayout grid = new GridLayout(ROWS, COLUMNS);
		Panel p = new Panel(grid);
		add(p, BorderLayout.NORTH);
		for (int i = 0; i < colors.length; i++) {
			addButton(colors[i], p);
		}
	}

	private void addButton(Color c, Panel p) {
		// The anonymous listener can only read a final local. Each call makes its own copy, so
		// every swatch keeps its own color.
		final Color fc = c;
		ColorButton b = new ColorButton(fc);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fontPanel.setColor(fc);
			}
		});
		p.add(b);
	}

}
