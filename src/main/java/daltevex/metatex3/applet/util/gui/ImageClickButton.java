package daltevex.metatex3.applet.util.gui;

import java.awt.Graphics;
import java.awt.Image;

/**
 * Click button showing an image centred on its face; the image is read at paint time, so a
 * subclass may replace it after construction.
 */
public class ImageClickButton extends ClickButton {
  protected Image image;

  public ImageClickButton(Image image) {
    this.image = image;
  }

  public void drawContent(Graphics g) {
    // Passing this as the observer lets the button repaint while the image loads. An image larger
    // than the button gets negative offsets and is clipped.
    g.drawImage(image, (getSize().width - image.getWidth(this)) / 2,
                (getSize().height - image.getHeight(this)) / 2, this);
  }
}
