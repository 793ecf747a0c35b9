package daltevex.metatex3.applet.editor.gui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Shows the colour icon above a strip of the current colour.
 */
class ColorView extends Canvas {

	private Image image;
	private Color color;

	public ColorView(Image image, Color color) {
		this.image = image;
		this.color = color;
	}

	public void setColor(Color color) {
		this.color = color;
		repaint();
	}

	public void paint(Graphics g) {
		// Centered horizontally; Image.getWidth is -1 until the width is known.
		g.drawImage(image, (getSize().width - image.getWidth(this)) / 2, 0, this);
		g.setColor(color);
		// At 25x25 the strip covers x 3 to 21 and y 20 to 23, inset 3 px each side.
		g.fillRect(3, getSize().height - 5, getSize().width - 6, 4);
	}

	/**
	 * Fixed 25x25 size, same as the font buttons beside it.
	 */
	public Dimension getSize() {
		return new Dimension(25, 25);
	}

}
