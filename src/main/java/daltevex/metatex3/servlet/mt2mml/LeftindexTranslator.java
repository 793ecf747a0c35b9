/*
 * Turns a left-index block into mmultiscripts, with child 2 as base and children 1 and 0 as its
 * left indices.
 */
package daltevex.metatex3.servlet.mt2mml;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import daltevex.metatex3.Block;

/**
 * translates LeftindexBlock to the horizontal <code>mmultiscripts</code> 
 */
public class LeftindexTranslator extends BlockTranslator {

	protected void doTranslate(Block b, Element parent, Document doc, Hashtable props)
		throws TranslateException {
		Element mm = createElement("mmultiscripts", parent, doc);
		translateChildToMrow(b, 2, mm, doc, props);
		// Scripts after mprescripts come as subscript then superscript, so child 1 sits lower left
		// and child 0 upper left.
		createElement("mprescripts", mm, doc);
		translateChildToMrow(b, 1, mm, doc, props);
		translateChildToMrow(b, 0, mm, doc, props);
	}

	protected String getBlockClassName() {
		return "daltevex.metatex3.LeftindexBlock";
	}
}
