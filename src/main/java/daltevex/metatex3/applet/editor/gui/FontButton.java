/*
 * An image press button fixed at 25 by 25 pixels, the same size as the edit toolbar buttons.
 */
package daltevex.metatex3.applet.editor.gui;

import java.awt.Dimension;
import java.awt.Image;

import daltevex.metatex3.applet.util.gui.ImagePressButton;

class FontButton extends ImagePressButton { 

	FontButton(Image img) {
		super(img);
	}

	public Dimension getSize() {
		return new Dimension(25, 25);
	}
	
}
