package daltevex.metatex3.applet.util.gui;

import java.awt.Graphics;
import java.awt.Image;

/**
 * Toggle button showing an image centred on its face.
 */
public class ImagePressButton extends PressButton {
	protected Image image;

	public ImagePressButton(Image image) {
		this.image = image;
	}

	public void drawContent(Graphics g) {
		// The image is centred. For example, a 16x16 image on a 24x24 button is drawn at (4,4).
		g.drawImage(image, (getSize().width - image.getWidth(this)) / 2,
				(getSize().height - image.getHeight(this)) / 2, this);
	}
}
