/*
 * Draws a long division as an mfrac. Child 1 goes above the bar, and below it is a row of a ")"
 * mtext followed by child 0.
 */
package daltevex.metatex3.servlet.mt2mml;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import daltevex.metatex3.Block;

/**
 * translates LongdivBlock to the mfrac whose denominator starts with mtext ')'
 */
public class LongdivTranslator extends BlockTranslator {

	protected void doTranslate(Block b, Element parent, Document doc, Hashtable props)
		throws TranslateException {
		Element frac = createElement("mfrac", parent, doc);
		translateChildToMrow(b, 1, frac, doc, props);
		Element row = createMrow(frac, doc);
		Element o = createElement("mtext", row, doc);
		// The ")" sits in the same mrow before child 0, so it shows to the left of that child
		// under the bar.
		o.appendChild(doc.createTextNode(")"));
		translateChildToMrow(b, 0, row, doc, props);
	}

	protected String getBlockClassName() {
		return "daltevex.metatex3.LongdivBlock";
	}
}
