/*
 * Turns a column block into an mtable with one row and one cell per child, each row carrying the
 * block's alignment.
 */
package daltevex.metatex3.servlet.mt2mml;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import daltevex.metatex3.Block;
import daltevex.metatex3.ColumnBlock;

/**
 * translates ColumnBlock into mtable
 */
public class ColumnTranslator extends BlockTranslator {

	protected void doTranslate(Block b, Element parent, Document doc, Hashtable props)
		throws TranslateException {
		ColumnBlock cb = (ColumnBlock)b;
		String align;
		if (cb.getAlign()==ColumnBlock.LEFT) {
			align="left";
		}
		else if (cb.getAlign()==ColumnBlock.CENTER) {
			align="center";
		}
		else {
			align="right";
		}
		
		Element table = createElement("mtable", parent, doc);
		// A block with no children yields an empty mtable.
		for (int i=0; i<b.getChildren().length; i++) {
			Element row = createElement("mtr",table, doc);
			row.setAttribute("columnalign", align);
			translateChildToElement("mtd", b, i, row, doc, props);
		}
	}

	protected String getBlockClassName() {
		return "daltevex.metatex3.ColumnBlock";
	}
}
