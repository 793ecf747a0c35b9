package daltevex.metatex3.servlet.mt2mml;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;

import daltevex.metatex3.Block;
import daltevex.metatex3.OverBlock;

/**
 * Translates OverBlock into MathML.
 */
public class OverTranslator extends BlockTranslator {
    protected void doTranslate(Block b, Element parent, Document doc, Hashtable props)
            throws TranslateException {
        OverBlock ob = (OverBlock) b;

// Prepare Element representing <mover>
        Element over = createElement("mover", parent, doc);
        // Marks the symbol on top as an accent so it is drawn close to the base.
        over.setAttribute("accent","true");
// Translate OverBlock child as mrow and append to the <mover>
        translateChildToMrow(b, 0, over, doc, props);

// Prepare Element representing <mtext> symbol
        Element row = createElement("mtext", over, doc);

// Append entity reference to <mtext> element
        EntityReference er = doc.createEntityReference(type2Entity(ob.getSymbolType()));
        // Symbol goes second, as the overscript of mover; child 0 is the base.
        row.appendChild(er);
    }
/**
 * Converts a type from OverBlock to MathML entity for corresponding symbol.
 */
private String type2Entity(int type) throws TranslateException {
    // Only these five types are mapped; any other value fails the whole translation.
    if(type== OverBlock.RIGHTARROW) return "xrarr";
    if(type== OverBlock.LEFTARROW) return "xlarr";
    if(type== OverBlock.LEFTRIGHTARROW) return "harr";
    if(type== OverBlock.SINGLELINE) return "bar";
    if(type== OverBlock.CDOT) return "dot";
    throw new TranslateException("OverTranslator: unknown type of symbol in OverBlock encountered");
  }

    protected String getBlockClassName() {
        return "daltevex.metatex3.OverBlock";
    }
}
