/*
 * Translates a RootBlock into an mroot element holding two mrow-wrapped children.
 */
package daltevex.metatex3.servlet.mt2mml;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import daltevex.metatex3.Block;

/**
 * Translates RootBlock into MathML.
 */
public class RootTranslator extends BlockTranslator {
    protected void doTranslate(Block b, Element parent, Document doc, Hashtable props)
            throws TranslateException {
        // Prepare Element representing <mroot>
        Element root = createElement("mroot", parent, doc);

        // MathML reads the first mroot child as the base and the second as the index, so child 1
        // is placed before child 0.
        translateChildToMrow(b, 1, root, doc, props);
        translateChildToMrow(b, 0, root, doc, props);
    }

    protected String getBlockClassName() {
        return "daltevex.metatex3.RootBlock";
    }
}
