/*
 * An image button fixed at 25 by 25 pixels, used for the editing toolbar icons.
 */
package daltevex.metatex3.applet.editor.gui;

import java.awt.Dimension;
import java.awt.Image;

import daltevex.metatex3.applet.util.gui.ImageClickButton;

class EditButton extends ImageClickButton { 

	public EditButton(Image img) {
		super(img);
	}

	public Dimension getSize() {
		return new Dimension(25, 25);
	}
	
}
