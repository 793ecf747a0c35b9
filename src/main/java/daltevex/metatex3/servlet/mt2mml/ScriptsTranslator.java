package daltevex.metatex3.servlet.mt2mml;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import daltevex.metatex3.Block;
import daltevex.metatex3.ScriptsBlock;

/**
 * Translates ScriptsBlock into MathML.
 * The ScriptsBlock should be attached after the base to be used.
 */
public class ScriptsTranslator extends BlockTranslator {
    protected void doTranslate(Block b, Element parent, Document doc, Hashtable props)
            throws TranslateException {
        ScriptsBlock sb = (ScriptsBlock) b;
        // The base is the sibling already translated just before this block; it is moved into
        // msubsup.
        Node base = parent.getLastChild();
        // With nothing before the scripts, an empty mtext is used so msubsup still has three
        // children.
        if(base!=null)
            parent.removeChild(base);
        else
             base = doc.createElement("mtext");

        // Prepare Element representing <msubsup>
        Element subsup = createElement("msubsup", parent, doc);

        // Append base to subsup
        subsup.appendChild(base);

        // Translate lower and upper indices.
        translateChildToMrow(b, sb.getLowerIndex(), subsup, doc, props);
        // Lower index must precede upper: msubsup takes base, subscript, superscript.
        translateChildToMrow(b, sb.getUpperIndex(), subsup, doc, props);
    }

    protected String getBlockClassName() {
        return "daltevex.metatex3.ScriptsBlock";
    }
}
