/*
 * Creates off-screen AWT images through one shared, lazily built Frame. addNotify gives the frame
 * a peer, without which createImage yields null. A null result rebuilds the frame and retries.
 */
package daltevex.metatex3;

import java.awt.Frame;
import java.awt.Image;

public class AwtImageCreator extends ImageCreator
{
  private static Frame f;

  private static void createFrame()
     {
      f = new Frame();
      f.addNotify();
     } // createFrame

  public Image createImage(int w, int h)
     {
      if (f == null) createFrame();
      Image img;
      while ((img = f.createImage (w, h)) == null) createFrame();
      return img;
     }
  
} // AwtImageCreator class
