/*
 * Gives an applet a page to run in without a browser: proxies implement AppletStub and
 * AppletContext, the stub answers parameters from params, and each showDocument call is recorded
 * in shown, in order. The constructor has to run before the applet's init, since init reads its
 * parameters through the stub.
 */
package daltevex.metatex3.applet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import daltevex.metatex3.servlet.WebApp;

/**
 * The page part of an applet under test: its parameters, the test web application as code base,
 * and the documents the applet asked to show.
 */
public class AppletPage {
    public final Map<String, String> params = new HashMap<>();
    public final List<URL> shown = new ArrayList<>();

    public AppletPage(Applet applet, String... nameValues) throws Exception {
        // Arguments come as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last name.
        for (int i = 0; i < nameValues.length; i += 2) params.put(nameValues[i], nameValues[i + 1]);
        URL codeBase = new URL(WebApp.url("/"));
        AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {AppletContext.class}, (proxy, method, args) -> {
                // Only showDocument is recorded, using its first argument as the URL; every other
                // context call returns null.
                if (method.getName().equals("showDocument")) shown.add((URL) args[0]);
                return null;
            });
        applet.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {AppletStub.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getParameter": return params.get(args[0]);
                    case "getAppletContext": return context;
                    case "isActive": return true;
                    case "appletResize": return null;
                    // Every other stub method, such as getCodeBase and getDocumentBase, answers
                    // with the root URL of the test web application.
                    default: return codeBase;
                }
            }));
    }
}
