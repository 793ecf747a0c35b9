package daltevex.metatex3.applet.editor;

import java.util.EventObject;

/**
 * Change of an EditorModel; id is 1 for a highlight change, 2 for a selection change and 3 for an
 * equation change.
 */
public class EditorEvent extends EventObject
{
    /**
     * Fixed at construction. EditorModel passes each code only with its matching listener method.
     */
    public final int id;

    public EditorEvent(int id, EditorModel source)
    {
        super(source);
        this.id = id;
    }
}
