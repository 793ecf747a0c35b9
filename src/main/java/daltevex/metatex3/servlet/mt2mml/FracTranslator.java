/*
 * Turns a fraction block into mfrac, with child 0 as numerator and child 1 as denominator, each in
 * its own mrow.
 */
package daltevex.metatex3.servlet.mt2mml;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import daltevex.metatex3.Block;

/**
 * translates FracBlock to the mfrac
 */
public class FracTranslator extends BlockTranslator {

	protected void doTranslate(Block b, Element parent, Document doc, Hashtable props)
		throws TranslateException {
		Element frac = createElement("mfrac", parent, doc);
		// mfrac reads its two children in order, so the mrows keep multi-part operands as single
		// arguments.
		translateChildToMrow(b, 0, frac, doc, props);
		translateChildToMrow(b, 1, frac, doc, props);
	}

	protected String getBlockClassName() {
		return "daltevex.metatex3.FracBlock";
	}
}
