package daltevex.metatex3.servlet.mt2mml;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import daltevex.metatex3.Block;
import daltevex.metatex3.BracemBlock;

/**
 * Translated the BracemBlock. The result is <code>mfenced</code> element
 * with the given LBrace and RBrace. Inner block is translated
 * inside the mfenced block
 */
public class BracemTranslator extends BlockTranslator {

	protected void doTranslate(Block b, Element parent, Document doc, Hashtable props)
		throws TranslateException {
		BracemBlock bb = (BracemBlock)b;
		Element fenced = createElement("mfenced", parent, doc);
		// Concatenating with an empty string turns the brace value into attribute text.
		fenced.setAttribute("open",""+bb.getLBrace());
		fenced.setAttribute("close",""+bb.getRBrace());
		// Only the first child is translated; any further children are ignored.
		translate(b.getChildren()[0], fenced, doc, props);
	}

	protected String getBlockClassName() {
		return "daltevex.metatex3.BracemBlock";
	}
}
