package daltevex.metatex3.servlet.mt2mml;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import daltevex.metatex3.Block;
import daltevex.metatex3.CellBlock;

/**
 * translates CellBlock. Only <code>ENDROW</code> type of cells 
 * is supported. This type of cells is processed by the wrapping block
 */
public class CellTranslator extends BlockTranslator {

	protected void doTranslate(Block b, Element parent, Document doc, Hashtable props)
		throws TranslateException {
		CellBlock cb = (CellBlock)b;

		// ENDROW cells are consumed by ArrayTranslator and add nothing here; any other type stops
		// translation with an error.
		if (cb.getType()!=CellBlock.ENDROW) {
			throw new TranslateException("CellTranslator: "+
					cb.getType()+" type of cells is not supported");
		} 
	}

	protected String getBlockClassName() {
		return "daltevex.metatex3.CellBlock";
	}
}
