/*
 * An empty class whose name is passed when user-input resource files are loaded.
 */
package daltevex.metatex3.applet.userinput;

public class Locator {
}
