/*
 * Empty class; EditorModelTest passes its fully qualified name to SubEqFile together with each
 * resource path.
 */
package daltevex.metatex3.applet.editor;

public class Locator {
}
