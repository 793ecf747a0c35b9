package daltevex.metatex3.applet.editor;

/**
 * Empty listener for subclasses that need only some of the events.
 */
public class EditorAdapter implements EditorListener
{
    /**
     * Each method ignores its event until a subclass overrides it.
     */
    public void selectedBlockChanged(EditorEvent e)
    {
    }

    public void highlightedBlockChanged(EditorEvent e)
    {
    }

    public void equationChanged(EditorEvent e)
    {
    }
}
