package daltevex.metatex3.servlet.mt2mml;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import daltevex.metatex3.Block;

/**
 * base class for all block translator classes.
 */
public class BlockTranslator {

	/**
	 * Keyed by exact block class name, so a subclass of a registered block finds no entry and
	 * translate throws.
	 */
	private static Hashtable translators = new Hashtable();
	static {
		// A later registration with the same class name replaces the earlier one.
		addTranslator(new TextTranslator());
		addTranslator(new BlockTranslator());
		addTranslator(new ArrayTranslator());
		addTranslator(new CellTranslator());
		addTranslator(new BracemTranslator());
		addTranslator(new ColumnTranslator());
		addTranslator(new FontTranslator());
		addTranslator(new FracTranslator());
		addTranslator(new IncfracTranslator());
		addTranslator(new IntegralTranslator());
		addTranslator(new LeftindexTranslator());
		addTranslator(new LimitsTranslator());
		addTranslator(new LongdivTranslator());
		addTranslator(new OverTranslator());
		addTranslator(new ReactionTranslator());
		addTranslator(new RootTranslator());
		addTranslator(new ScriptsTranslator());
		addTranslator(new WidearcTranslator());
		addTranslator(new WidebarTranslator());
		addTranslator(new WideBraceTranslator());
	}

	/**
	 * register <code>translator</code>  here
	 */
	protected static void addTranslator(BlockTranslator translator) {
		// The key comes from the instance, so a subclass that does not override getBlockClassName
		// replaces the plain Block translator.
		translators.put(translator.getBlockClassName(), translator);
	}

	/**
	 * translates block <code>b</code> into MathML and appends the result to 
	 * element <code>parent</code>
	 */
	public static void translate(Block b, Element parent, Document doc, Hashtable props) throws TranslateException {
		// Lookup uses the runtime class, not instanceof, so every concrete block class needs its
		// own registered translator.
		String className = b.getClass().getName();
		BlockTranslator translator = (BlockTranslator)translators.get(className);
		if (translator==null) {
			throw new TranslateException("blocks of class "+className+" are not supported");
		}
		translator.doTranslate(b, parent, doc, props);
	}

	/**
	 * Default for plain blocks: children are translated in order straight into parent, with no
	 * wrapping element.
	 */
	protected void doTranslate(Block b, Element parent, Document doc, Hashtable props) throws TranslateException {
		for (int i=0; i<b.getChildren().length; i++) {
			Block ch = b.getChildren()[i];
			translate(ch, parent, doc, props);
		}
	}

	protected String getBlockClassName() {
		return "daltevex.metatex3.Block";
	}

	/**
	 * creates and appends element to <code>parent</code>
	 */
	protected Element createElement(String name, Element parent, Document doc) {
		Element e = doc.createElement(name);
		parent.appendChild(e);
		return e;
	}

	/**
	 * shortcut for <code>createElement("mrow", parent, doc)</code>
	 */
	protected Element createMrow(Element parent, Document doc) {
		return createElement("mrow", parent, doc);
	}

	/**
	 * creates element with name <code>elementName</code>  and translates child block with index 
	 * <code>childIndex</code> from the block <code>b</code> into this element
	 */
	protected Element translateChildToElement(String elementName, Block b, int childIndex, 
																					Element parent, Document doc, Hashtable props)
		throws TranslateException {

		Element e = createElement(elementName, parent, doc);
		// No bounds check: a missing child index throws ArrayIndexOutOfBoundsException.
		translate(b.getChildren()[childIndex], e, doc, props);
		return e;
	}

	/**
	 * creates mrow element and translates child block with index <code>childIndex</code> from the 
	 * block <code>b</code> into this element
	 */
	protected Element translateChildToMrow(Block b, int childIndex, Element parent, Document doc, Hashtable props)
		throws TranslateException {

		Element e = createElement("mrow", parent, doc);
		translate(b.getChildren()[childIndex], e, doc, props);
		return e;
	}
}
