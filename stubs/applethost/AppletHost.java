package applethost;

// Stand-in for the browser that hosted the applets, which no browser does any more: it creates
// the applet in a Frame and does the page's part (parameters, code base, AppletContext).

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Usage: AppletHost class width height [name=value]... [--codebase=url] [--call=method]
 * <p>
 * The name=value pairs are the page's &lt;param&gt;s. The code base, whose img/ holds the
 * images, is the web application on http://localhost:8080/ unless --codebase names another.
 * --call names a public method without arguments that the page's script called: it is called
 * once the applet has started and is ready for it.
 */
public class AppletHost implements AppletStub, AppletContext {
    private Map params = new HashMap();
    private URL codeBase;
    private boolean active;
    private Applet applet;
    private Frame frame;

    public static void main(String[] args) throws Exception {
        AppletHost host = new AppletHost();
        String call = null;
        host.codeBase = new URL("http://localhost:8080/");
        for (int i = 3; i < args.length; i++) {
            if (args[i].startsWith("--codebase=")) host.codeBase = new URL(args[i].substring(11));
            else if (args[i].startsWith("--call=")) call = args[i].substring(7);
            else host.params.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
        }
        host.start((Applet) Class.forName(args[0]).getConstructor().newInstance(),
                   Integer.parseInt(args[1]), Integer.parseInt(args[2]));
        if (call != null) host.call(call);
    }

    private void start(Applet a, int width, int height) {
        applet = a;
        frame = new Frame(a.getClass().getName());
        frame.add(applet);
        applet.setStub(this);
        frame.addNotify();
        frame.setSize(width + frame.getInsets().left + frame.getInsets().right,
                      height + frame.getInsets().top + frame.getInsets().bottom);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                active = false;
                applet.stop();
                applet.destroy();
                frame.dispose();
                System.exit(0);
            }
        });
        frame.setVisible(true);
        applet.init();
        applet.start();
        active = true;
        frame.validate();
    }

    /**
     * Calls the method until it no longer fails, as a script would once the page is ready.
     */
    private void call(String name) throws Exception {
        Method m = applet.getClass().getMethod(name);
        for (int tries = 0; ; tries++) {
            try {
                m.invoke(applet);
                return;
            } catch (InvocationTargetException e) {
                if (tries == 120) throw e;
                Thread.sleep(500);
            }
        }
    }

    // AppletStub

    public boolean isActive() {
        return active;
    }

    public URL getDocumentBase() {
        // A browser gives the page's URL here; this stub gives the code base.
        return codeBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public String getParameter(String name) {
        return (String) params.get(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        applet.setSize(width, height);
        frame.pack();
    }

    // AppletContext

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public AudioClip getAudioClip(URL url) {
        // A browser returns a playable clip; this stub gives no sound.
        return null;
    }

    public Applet getApplet(String name) {
        // This gives null for every name, even the hosted applet's, unlike a browser.
        return null;
    }

    public Enumeration getApplets() {
        return Collections.enumeration(Collections.singletonList(applet));
    }

    /**
     * Opens the URL as a browser would: an image is shown in a window of its own, any other
     * document is printed.
     */
    public void showDocument(URL url) {
        try {
            URLConnection c = url.openConnection();
            InputStream in = c.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            in.transferTo(data);
            in.close();
            String type = c.getContentType();
            if (type == null || !type.startsWith("image/")) {
                System.out.println("document " + url + " (" + type + "):\n" + data);
                return;
            }
            final Image image = Toolkit.getDefaultToolkit().createImage(data.toByteArray());
            MediaTracker tracker = new MediaTracker(frame);
            tracker.addImage(image, 0);
            tracker.waitForAll();
            final Frame window = new Frame(url.toString()) {
                public void paint(Graphics g) {
                    g.drawImage(image, getInsets().left + 10, getInsets().top + 10, this);
                }
            };
            window.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    window.dispose();
                }
            });
            window.addNotify();
            window.setSize(Math.max(200, image.getWidth(null) + 20 + window.getInsets().left + window.getInsets().right),
                           image.getHeight(null) + 20 + window.getInsets().top + window.getInsets().bottom);
            window.setVisible(true);
        } catch (Exception e) {
            System.out.println("failed to open " + url + ": " + e);
        }
    }

    public void showDocument(URL url, String target) {
        // The target is ignored.
        showDocument(url);
    }

    public void showStatus(String status) {
        System.out.println(status);
    }

    /**
     * The stream is dropped, so getStream never returns it, unlike a browser's context.
     */
    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator getStreamKeys() {
        return Collections.emptyIterator();
    }
}
