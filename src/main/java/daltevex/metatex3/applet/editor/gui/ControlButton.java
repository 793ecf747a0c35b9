/*
 * A text button in bold 15-point Helvetica that always reports a fixed size of 100 by 30.
 */
package daltevex.metatex3.applet.editor.gui;

import java.awt.Dimension;
import java.awt.Font;

import daltevex.metatex3.applet.util.gui.TextClickButton;

public class ControlButton extends TextClickButton {

	public ControlButton(String label) {
		super(label);
		setFont(new Font("Helvetica", Font.BOLD, 15));
	}
	
	public Dimension getSize() {
		return new Dimension(100, 30);
	}
	
}
