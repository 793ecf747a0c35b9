/*
 * Builds one mtext element for each TextBlock, filled by the first of three paths that applies:
 * literal text, an entity reference named after the block's symbol name, or spacing entities
 * picked by the block's space amount. The static table renames the symbol names whose MathML
 * entity differs, and style2String separately maps an AWT font style to a mathvariant value.
 */
package daltevex.metatex3.servlet.mt2mml;

import java.awt.Font;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import daltevex.metatex3.Block;
import daltevex.metatex3.TextBlock;

/**
 * Translates TextBlock into MathML.
 * @see TextBlock
 */
public class TextTranslator extends BlockTranslator {
// Symbols in MetaTexRaw corrosponding to symbols in MathML which have to be translated.
private static Hashtable differentMt2mmlNames = new Hashtable();
static {
  // Keys are MetaTeX symbol names and values are MathML entity names; the table is filled once at
  // class load and only read afterwards, and a name that is absent is used unchanged.
  differentMt2mmlNames.put("Alpha", "Agr");
  differentMt2mmlNames.put("Beta", "Bgr");
  differentMt2mmlNames.put("Zeta", "Zgr");
  differentMt2mmlNames.put("Chi", "KHgr");
  differentMt2mmlNames.put("Epsilon", "Egr");
  differentMt2mmlNames.put("Eta", "EEgr");
  differentMt2mmlNames.put("Iota", "Igr");
  differentMt2mmlNames.put("Kappa", "Kgr");
  differentMt2mmlNames.put("Mu", "Mgr");
  differentMt2mmlNames.put("Nu", "Ngr");
  differentMt2mmlNames.put("Omicron", "Ogr");
  differentMt2mmlNames.put("Rho", "Rgr");
  differentMt2mmlNames.put("Tau", "Tgr");
  differentMt2mmlNames.put("dint", "Int");
  differentMt2mmlNames.put("blackn", "Nopf");
  differentMt2mmlNames.put("blackq", "Qopf");
  differentMt2mmlNames.put("blackr", "Ropf");
  differentMt2mmlNames.put("angle", "ang");
  differentMt2mmlNames.put("cint", "conint");
  differentMt2mmlNames.put("cdots", "ctdot");
  differentMt2mmlNames.put("Downarrow", "dArr");
  differentMt2mmlNames.put("downarrow", "darr");
  differentMt2mmlNames.put("ddots", "dtdot");
  differentMt2mmlNames.put("emptyset", "emptyv");
  differentMt2mmlNames.put("exists", "exist");
  differentMt2mmlNames.put("Leftrightarrow", "hArr");
  differentMt2mmlNames.put("leftrightarrow", "harr");
  differentMt2mmlNames.put("plank", "hbar");
  differentMt2mmlNames.put("infty", "infin");
  differentMt2mmlNames.put("in", "isinv");
  differentMt2mmlNames.put("geq", "ge");
  differentMt2mmlNames.put("Leftarrow", "lArr");
  differentMt2mmlNames.put("leftarrow", "larr");
  differentMt2mmlNames.put("leq", "le");
  differentMt2mmlNames.put("notexists", "nexist");
  differentMt2mmlNames.put("parallel", "par");
  differentMt2mmlNames.put("partial", "part");
  differentMt2mmlNames.put("pm", "plusmn");
  differentMt2mmlNames.put("acute", "prime");
  differentMt2mmlNames.put("mul", "prod");
  differentMt2mmlNames.put("Rightarrow", "rArr");
  differentMt2mmlNames.put("rightarrow", "rarr");
  differentMt2mmlNames.put("subset", "sub");
  differentMt2mmlNames.put("subseteq", "sube");
  differentMt2mmlNames.put("supset", "sup");
  differentMt2mmlNames.put("supseteq", "supe");
  differentMt2mmlNames.put("Updownarrow", "vArr");
  differentMt2mmlNames.put("updownarrow", "varr");
  differentMt2mmlNames.put("Uparrow", "uArr");
  differentMt2mmlNames.put("vdots", "vellip");
  differentMt2mmlNames.put("notsubset", "vnsub");
  differentMt2mmlNames.put("uparrow", "uarr");
  // Hashtable.put replaces an existing key, so this and the next line override the earlier
  // leftarrow and rightarrow entries: lookups give xlarr and xrarr, not larr and rarr.
  differentMt2mmlNames.put("leftarrow", "xlarr");
  differentMt2mmlNames.put("rightarrow", "xrarr");
  differentMt2mmlNames.put("arc","profline");
  differentMt2mmlNames.put("dcint","Conint");
  differentMt2mmlNames.put("tcint","Cconint");
  differentMt2mmlNames.put("intcw","cwint");
  differentMt2mmlNames.put("intccw","awint");
  differentMt2mmlNames.put("intccw","awint");
  differentMt2mmlNames.put("lrarrow", "lrarr");
  differentMt2mmlNames.put("rlarrow", "rlarr");
  // The key "!" maps to the ZeroWidthSpace entity, the same entity the space branch below emits
  // for -0.3.
  differentMt2mmlNames.put("!", "ZeroWidthSpace");
  differentMt2mmlNames.put("bdots", "utdot");

  differentMt2mmlNames.put("leftangbrace", "langle");
  differentMt2mmlNames.put("rightangbrace", "rangle");
  differentMt2mmlNames.put("leftdqbrace", "lobrk");
  differentMt2mmlNames.put("rightdqbrace", "robrk");
  differentMt2mmlNames.put("odot", "bigodot");

  differentMt2mmlNames.put("notleq", "nle");
  differentMt2mmlNames.put("notgeq", "nge");
  differentMt2mmlNames.put("notsim", "NotTilde");
  differentMt2mmlNames.put("notapprox", "napprox");
  differentMt2mmlNames.put("simeq", "TildeEqual");
  differentMt2mmlNames.put("notsimeq", "NotTildeEqual");
  differentMt2mmlNames.put("simequiv", "TildeFullEqual");
  differentMt2mmlNames.put("notsimequiv", "NotTildeFullEqual");
  differentMt2mmlNames.put("notequiv", "nequiv");
  differentMt2mmlNames.put("notsupset", "nsupset");
  differentMt2mmlNames.put("notsupseteq", "nsupseteq");
  differentMt2mmlNames.put("notsubseteq", "nsubseteq");
}
    protected void doTranslate(Block b, Element parent, Document doc, Hashtable props)
            throws TranslateException {
        // The cast throws ClassCastException if a block of another type is routed here.
        TextBlock tb = (TextBlock) b;

// Prepare Element representing <mtext>
        Element text = createElement("mtext", parent, doc);

// Create virtual entity
        if(tb.getText() != null){
          // Literal text wins over a name, and a name wins over a space amount; the text goes in
          // as a text node, so it is escaped on output rather than read as markup.
          text.appendChild(doc.createTextNode(tb.getText()));
        } else if(tb.getName()!=null){
          // longminus is the one name that bypasses both the table and the entity path.
          if(tb.getName().equals("longminus")){
            text.appendChild(doc.createTextNode("-"));
          } else {
            String mmlName = (String)differentMt2mmlNames.get(tb.getName());
            // Example: "leq" is in the table and gives entity le, while a name not in the table,
            // such as "alpha", gives entity alpha as is; no check is made that the entity exists.
            if(mmlName==null) mmlName = tb.getName();
            // Entity references are written out as &name; by the serializer in Mt2Mml.
            text.appendChild(doc.createEntityReference(mmlName));
          }
        } else {
          // Spaces are matched by exact double equality, and this test stands apart from the
          // else-if chain below; any other amount leaves the mtext empty.
          if(tb.getSpace()== -0.3){
              text.appendChild(doc.createEntityReference("ZeroWidthSpace"));
          }
          if(tb.getSpace()== 0.2)
              text.appendChild(doc.createEntityReference("thinsp"));
          else if(tb.getSpace()== 0.5)
              text.appendChild(doc.createEntityReference("nbsp"));
          else if(tb.getSpace()== 1.0){
              // An amount of 1.0 is rendered as two non-breaking spaces.
              text.appendChild(doc.createEntityReference("nbsp"));
              text.appendChild(doc.createEntityReference("nbsp"));
          }
        }
    }
/**
 * Converts style from int representation to String representation
 * of mathvariant attribute.
 */
public String style2String(int style){
    // Any other value, including Font.PLAIN, maps to "normal".
    if(style== Font.ITALIC) return "italic";
    if(style== Font.BOLD) return "bold";
    // Font.BOLD | Font.ITALIC is 3, so only that exact combined value gives bold-italic.
    if(style== (Font.BOLD | Font.ITALIC)) return "bold-italic";
    return "normal";
  }
    protected String getBlockClassName() {
        return "daltevex.metatex3.TextBlock";
    }
}
