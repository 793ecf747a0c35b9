/*
 * Image button of fixed size that shrinks icons too large to fit inside its border, keeping their
 * aspect ratio.
 */
package daltevex.metatex3.applet.editor.gui;

import java.awt.Dimension;
import java.awt.Image;

import daltevex.metatex3.applet.util.gui.ImageClickButton;

/**
 * Subequations button.
 * 
 */
public class SubEqButton extends ImageClickButton {

	private static int BORDER_WIDTH = 3;

	private Dimension size;

	public SubEqButton(Image image) {
		this(image, 50, 50);
	}

	/**
	 * An image that fits within the size less the 3-pixel border, 47x47 for the default 50x50, is
	 * kept as is; otherwise its longer side is scaled to 32. For a 64x40 image, m = max(1.25, 2) =
	 * 2, giving 32x20.
	 */
	public SubEqButton(Image image, int width, int height) {
		super(image);
		size = new Dimension(width, height);
		if (image.getHeight(this) <= height - BORDER_WIDTH
				&& image.getWidth(this) <= width - BORDER_WIDTH)
			this.image = image;
		else {

			// image scale factor
			double h = (double) image.getHeight(this) / 32;
			double w = (double) image.getWidth(this) / 32;
			double m = Math.max(h, w);

			int wi = (int) Math.round(((double) image.getWidth(this) / m));
			int hi = (int) Math.round(((double) image.getHeight(this) / m));
			this.image = image.getScaledInstance(wi, hi, 9);
		}
	}

	/**
	 * Reports the size given at construction.
	 */
	public Dimension getSize() {
		return size;
	}
}
