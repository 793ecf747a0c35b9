package daltevex.metatex3.servlet.mt2mml;

import java.awt.Color;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import daltevex.metatex3.Block;
import daltevex.metatex3.FontBlock;

/**
 * translates FontBlock into mstyle
 */
public class FontTranslator extends BlockTranslator {

	protected void doTranslate(Block b, Element parent, Document doc, Hashtable props)
		throws TranslateException {
		FontBlock fb = (FontBlock)b;
		// Wraps the block's single child in an mstyle and sets style attributes chosen by its
		// name: color, bold, italic or plain.
		Element style = translateChildToElement("mstyle", b, 0, parent, doc, props);
		if ("color".equals(b.getName())) {
			style.setAttribute("color", toString(fb.getColor()));
		}
		else if ("bold".equals(b.getName())) {
			style.setAttribute("fontweight", "bold");
		}
		else if ("italic".equals(b.getName())) {
			style.setAttribute("fontstyle", "italic");
		}
		else if ("plain".equals(b.getName())) {
			style.setAttribute("fontstyle", "normal");
			style.setAttribute("fontweight", "normal");
		}
	}

	/**
	 * Builds #rrggbb in lowercase hex: red 255, green 8, blue 0 gives #ff0800.
	 */
	private String toString(Color c) {
		return "#"+toHexString(c.getRed())+toHexString(c.getGreen())+toHexString(c.getBlue());
	}

	private String toHexString(int i)  {
		String s = Integer.toHexString(i);
		// Channel values 0 to 255 give one or two hex digits, so a single leading zero pads 8 to
		// 08.
		if (s.length()<2) {
			s="0"+s;
		}
		return s;
	}

	protected String getBlockClassName() {
		return "daltevex.metatex3.FontBlock";
	}
}
