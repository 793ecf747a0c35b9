package daltevex.metatex3.servlet.mt2mml;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import daltevex.metatex3.Block;

/**
 * translates IncfracBlock to the mrow. Inc Frac block is displayed as normal
 * text, thus all parameters are put in a single <code>mrow</code> separated by '/'
 */
public class IncfracTranslator extends BlockTranslator {

	protected void doTranslate(Block b, Element parent, Document doc, Hashtable props)
		throws TranslateException {
		Element row = createMrow(parent, doc);
		// Order matters: first child, slash text, then second child, all in one mrow, so the
		// result reads as a/b on one line.
		translateChildToMrow(b, 0, row, doc, props);
		Element text = createElement("mtext", row, doc);
		text.appendChild(doc.createTextNode("/"));
		translateChildToMrow(b, 1, row, doc, props);
	}

	protected String getBlockClassName() {
		return "daltevex.metatex3.IncfracBlock";
	}
}
