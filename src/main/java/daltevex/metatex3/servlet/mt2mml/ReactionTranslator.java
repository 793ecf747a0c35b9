package daltevex.metatex3.servlet.mt2mml;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;

import daltevex.metatex3.Block;
import daltevex.metatex3.ReactionBlock;

/**
 * Translates ReactionBlock into MathML.
 * @see ReactionBlock
 */
public class ReactionTranslator extends BlockTranslator {
    protected void doTranslate(Block b, Element parent, Document doc, Hashtable props)
            throws TranslateException {
        ReactionBlock rb = (ReactionBlock) b;

// Prepare Element representing <munderover>
        Element uo = createElement("munderover", parent, doc);
// Prepare Element representing <mtext> symbol
        Element mo = createElement("mtext", uo, doc);

// Append entity reference to <mtext> element
        EntityReference er = doc.createEntityReference(arrowName2Entity(rb.getArrowName()));
        // The arrow is the base of munderover and must come first.
        mo.appendChild(er);

// Attach translated children Blocks
        translateChildToMrow(b, 1, uo, doc, props);
        translateChildToMrow(b, 0, uo, doc, props);
    }
/**
 * Convert arrow name to entity name.
 */
private String arrowName2Entity(String arrowName) throws TranslateException {
    if("rightarrow".equals(arrowName)) return "rarr";
    if("leftarrow".equals(arrowName)) return "larr";
    if("leftrightarrow".equals(arrowName)) return "harr";
    if("lrarrow".equals(arrowName)) return "lrarr";
    if("rlarrow".equals(arrowName)) return "rlarr";
    // Arrow names outside these five fail the translation rather than falling back.
    throw new TranslateException("ReactionTranslator: unexpected arrowName encountered in ReactionBlock");
  }

    protected String getBlockClassName() {
        return "daltevex.metatex3.ReactionBlock";
    }
}
