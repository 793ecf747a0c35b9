/*
 * Draws a swatch button that fills its face with one fixed color, inset 3 pixels from each edge,
 * under a sunken outline in the background color.
 */
package daltevex.metatex3.applet.editor.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import daltevex.metatex3.applet.util.gui.ClickButton;

class ColorButton extends ClickButton {

	private static int IDENT = 3;
	private Color color;

	public ColorButton(Color color) {
		this.color = color;
	}
	
	public void drawContent(Graphics g) {
		g.setColor(color);
		g.fillRect(IDENT, IDENT, 
				   getSize().width - IDENT * 2, getSize().height - IDENT * 2);
		g.setColor(getBackground());
		g.draw3DRect(IDENT, IDENT, 
					 getSize().width - IDENT * 2, getSize().height - IDENT * 2, false);
	}

	/**
	 * The size is always 20 by 20, so drawContent paints a 14 by 14 swatch.
	 */
	public Dimension getSize() {
		return new Dimension(20, 20);
	}
	
}
