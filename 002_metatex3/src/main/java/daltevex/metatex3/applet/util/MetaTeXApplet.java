package daltevex.metatex3.applet.util;

import java.applet.Applet;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.MalformedURLException;
import java.net.URL;

/** This class is an extended version of <b>Applet</b> with the
 *  procedure of waiting for image loading.
 */ 
public class MetaTeXApplet extends Applet {
  private MediaTracker tracker = new MediaTracker(this);

  /**
   * Resolves the name under "img/" beside the code base and blocks until the image is loaded, so
   * callers get known width and height. All images share tracker ID 0, so each wait also covers
   * earlier images.
   */
  public Image getImage(String location) {
     Image image = null;
     try{
       image = getImage(new URL(getCodeBase(), "img/" + location));
     } catch (MalformedURLException ex) { ex.printStackTrace(); }
     tracker.addImage(image,0);
     try {
       tracker.waitForID(0);
     } catch (InterruptedException e) {}
     return image;
  }
}
