/*
 * Turns an integral block into an mrow. Children 0 to 2 fill a munderover as base, underscript and
 * overscript, and children 3 and 4 follow beside it in that order.
 */
package daltevex.metatex3.servlet.mt2mml;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import daltevex.metatex3.Block;

/**
 * translates IntegralBlock to the mrow 
 */
public class IntegralTranslator extends BlockTranslator {

	protected void doTranslate(Block b, Element parent, Document doc, Hashtable props)
		throws TranslateException {
		Element row = createMrow(parent, doc);
		Element uo = createElement("munderover", row, doc);
		// munderover takes base, underscript and overscript in that order, so the child order here
		// fixes what is drawn below and above.
		translateChildToMrow(b, 0, uo, doc, props);
		translateChildToMrow(b, 1, uo, doc, props);
		translateChildToMrow(b, 2, uo, doc, props);
		translateChildToMrow(b, 3, row, doc, props);
		translateChildToMrow(b, 4, row, doc, props);
	}

	protected String getBlockClassName() {
		return "daltevex.metatex3.IntegralBlock";
	}
}
