/*
 * Receives EditorModel changes; EditorEvent.id tells which kind, and EditorAdapter implements all
 * three methods as empty.
 */
package daltevex.metatex3.applet.editor;

import java.util.EventListener;

public interface EditorListener extends EventListener
{
    public void selectedBlockChanged(EditorEvent e);

    public void highlightedBlockChanged(EditorEvent e);

    public void equationChanged(EditorEvent e);
}
