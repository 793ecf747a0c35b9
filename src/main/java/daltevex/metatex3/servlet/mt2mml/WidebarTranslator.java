package daltevex.metatex3.servlet.mt2mml;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import daltevex.metatex3.Block;

/**
 * Translates WidebarBlock into MathML.
 */
public class WidebarTranslator extends BlockTranslator {
    protected void doTranslate(Block b, Element parent, Document doc, Hashtable props)
            throws TranslateException {
        // Prepare Element representing <mover>
        Element over = createElement("mover", parent, doc);

        // Translate child as mrow and append to the <mover>
        translateChildToMrow(b, 0, over, doc, props);

        // The bar entity is added second, so it becomes the overscript above the translated child.
        Element o = createElement("mtext", over, doc);
        o.appendChild(doc.createEntityReference("bar"));
    }

    protected String getBlockClassName() {
        return "daltevex.metatex3.WidebarBlock";
    }
}
