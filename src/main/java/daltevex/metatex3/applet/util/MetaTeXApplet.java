/*
 * Adds a by-name image loader that resolves names under img/ beside the applet's code base and
 * blocks until the image has loaded.
 */
package daltevex.metatex3.applet.util;

import java.applet.Applet;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.MalformedURLException;
import java.net.URL;

public class MetaTeXApplet extends Applet {
	private MediaTracker tracker = new MediaTracker(this);

	public Image getImage(String name) {
		Image img = null;
		try {
			URL url = new URL(getCodeBase(), "img/" + name);
			img = getImage(url);
		} catch(MalformedURLException ignore) {
			ignore.printStackTrace();
		}
		tracker.addImage(img, 0);
		try {
			// Every image shares tracker ID 0, so this waits on all images queued so far; an
			// interrupt just returns the image as it stands.
			tracker.waitForID(0);
		} catch(InterruptedException ignore) {}
		return img;
	}
}
