/*
 * Turns an array block into an mtable whose rows break at ENDROW cell children, with every other
 * child becoming one mtd in the current row.
 */
package daltevex.metatex3.servlet.mt2mml;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import daltevex.metatex3.Block;
import daltevex.metatex3.CellBlock;

/**
 * translator from the ArrayBlock to the <code>mtable</code>
 */
public class ArrayTranslator extends BlockTranslator {

	protected void doTranslate(Block b, Element parent, Document doc, Hashtable props)
		throws TranslateException {
		Element table = createElement("mtable", parent, doc);
		// A first row is opened before the loop, so an array with no children still yields one
		// empty mtr.
		Element row = createElement("mtr", table, doc);
		Block chs[] = b.getChildren();
		for (int i=0; i<chs.length; i++) {
			Block ch = chs[i];
			// The marker opens a new row and is not translated itself: children A, B, ENDROW, C
			// give mtr(A, B) then mtr(C).
			if (ch instanceof CellBlock && ((CellBlock)ch).getType()==CellBlock.ENDROW) {
				row = createElement("mtr", table, doc);
			}
			else {
				translateChildToElement("mtd", b, i, row, doc, props);
			}
		}
	}

	protected String getBlockClassName() {
		return "daltevex.metatex3.ArrayBlock";
	}
}
