package daltevex.metatex3.servlet.mt2mml;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import daltevex.metatex3.Block;
import daltevex.metatex3.WideBraceBlock;

/**
 * Translates WideBraceBlock into MathMl.
 */
public class WideBraceTranslator extends BlockTranslator {
    protected void doTranslate(Block b, Element parent, Document doc, Hashtable props)
            throws TranslateException {
        WideBraceBlock wb = (WideBraceBlock) b;

// Prepare Element representing <mover> or <munder>
        Element overElement = createElement(over2tag(wb.isOver()), parent, doc);
// Translate WideBraceBlock child as mrow and append to the <mover> or <munder>
        translateChildToMrow(b, 0, overElement, doc, props);

// Prepare Element for braces
        overElement = createElement(over2tag(wb.isOver()), overElement, doc);

// Prepare Element representing <mtext>
        Element o = createElement("mtext", overElement, doc);

// Append MathML entity name
        o.appendChild(doc.createEntityReference(type2entity(wb.isOver(), wb.getType())));
        // Child 1 becomes the label placed beyond the brace.
        translateChildToMrow(b, 1, overElement, doc, props);
    }
/**
 * Converts over boolean to <code>&lt;mover&gt;</code> or &lt;munder&gt;.
 */
private String over2tag(boolean over){
      return over? "mover" : "munder";
  }
/**
 * Converts type to corresponding MathML entity name.
 */
private String type2entity(boolean over, int type) {
      if (over) {
        // Every type other than BRACE gives a bracket.
        if (type == WideBraceBlock.BRACE) {
            return "OverBrace";
        } else {
            return "OverBracket";
        }
    } else {
        if (type == WideBraceBlock.BRACE) {
            return "UnderBrace";
        } else {
            return "UnderBracket";
        }
    }
    }

    protected String getBlockClassName() {
        return "daltevex.metatex3.WideBraceBlock";
    }
}
