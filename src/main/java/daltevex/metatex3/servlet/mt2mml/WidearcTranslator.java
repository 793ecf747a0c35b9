package daltevex.metatex3.servlet.mt2mml;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import daltevex.metatex3.Block;

/**
 * Translates WidearcBlock into MathML.
 */
public class WidearcTranslator extends BlockTranslator {
    protected void doTranslate(Block b, Element parent, Document doc, Hashtable props)
            throws TranslateException {
        // Prepare Element representing <mover>
        Element over = createElement("mover", parent, doc);

        // Translate child as mrow and append to the <mover>
        translateChildToMrow(b, 0, over, doc, props);

        // The arc symbol is appended after the child, so it is the overscript.
        Element o = createElement("mtext", over, doc);
        o.appendChild(doc.createEntityReference("profline"));
    }

    protected String getBlockClassName() {
        return "daltevex.metatex3.WidearcBlock";
    }
}
