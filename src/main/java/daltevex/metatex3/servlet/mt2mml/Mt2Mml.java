package daltevex.metatex3.servlet.mt2mml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;

import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import daltevex.metatex3.Block;
import daltevex.metatex3.Parser;

/**
 * Translates MetaTex strings into MathML documents.
 * The result string contains a single (namespace unaware) <code>&lt;math&gt;</code> element
 * with a single <code>&lt;mrow&gt;</code> child holding the translated content.
 */
public class Mt2Mml {
    /**
     * Shared by every call to translate; a DocumentBuilder is not guaranteed thread safe, so
     * concurrent servlet requests take their turns at it.
     */
    private static DocumentBuilder db;

  // outputFormat, describing how to write document to string.
    private static OutputFormat outputFormat;

    static {
        try {
            // Any failure here is rethrown as an Error, so the class cannot be loaded at all
            // without a working parser factory.
            db = new DocumentBuilderFactoryImpl().newDocumentBuilder();
        } catch(Exception ex){
            throw new Error("failed to initialize Mt2Mml. Reason: "+ex);
        }
        // Indent of 4 with indenting on; the XML declaration is left out so the result is a bare
        // math element.
        outputFormat = new OutputFormat();
        outputFormat.setIndent(4);
        outputFormat.setIndenting(true);
        outputFormat.setOmitXMLDeclaration(true);
	}
/**
 * Translates MetaTex string into MathML equivalent.
 */
static public String translate(String mt)
        throws TranslateException 
{
// Prepare blank MathML document. Initial MathML tree is
// <math><mrow>xxx</mrow></math>. All the elements will be put inside the <mrow> element.
	Document doc;
	synchronized (db) {
		doc = db.newDocument();
	}
	Element math = doc.createElement("math");
	doc.appendChild(math);
	Element row  = doc.createElement("mrow");
	math.appendChild(row);

// Parse MetaTeX string
	Parser parser = new Parser();
	// Stays null only if parse throws, and then the catch always throws, so translation never sees
	// a null from this path.
	Block rootBlock=null;
	try {
		rootBlock = parser.parse(mt);      
	} catch (Exception e){
	    // The original exception is printed here because the TranslateException carries only the
	    // input text, not the cause.
	    e.printStackTrace();
		throw new TranslateException("failed to parse MetaTeX '" + mt + "'");
	}

// Translate blocks tree into MathML DOM tree
	BlockTranslator.translate(rootBlock, row, doc, new Hashtable());
    // Runs after translation so that mtext elements made by separate blocks, such as two adjacent
    // symbols, end up in one mtext.
    pack(doc);
// Convert DOM tree into String
	try{		
        return toString(doc);
	} catch (Exception e) {
		// Any serializer IOException is reported with this fixed message; the cause is dropped.
		throw new TranslateException("failed to convert document ot string");
	}
}
/**
 * Process the tree, merging adjiacent mtext elements
 * into single mtext element with several text elements
 * under it.
 */
static private void pack(Node node){
   // Children are merged first, so the recursion below visits the merged mtext once instead of
   // each removed sibling.
   packChildren(node);
   NodeList nl = node.getChildNodes();
   for(int i=0; i<nl.getLength(); i++){
       pack(nl.item(i));
   }
}
/**
 * Merge adjiacent mtext elements into single mtext element.
 */
static private void packChildren(Node node){
   NodeList nl = node.getChildNodes();
   int i=0;
   // The length is reread on every pass because removeChild shrinks the live NodeList.
   while (i<nl.getLength()-1){
       Node current = nl.item(i);
       Node next    = nl.item(i+1);
       if( current.getNodeType()==Node.ELEMENT_NODE 
        && "mtext".equals (current.getNodeName())
        && next.getNodeType()==Node.ELEMENT_NODE
        && "mtext".equals(next.getNodeName()) ){
           Node child;
           // Moving each first child empties next; appendChild detaches the node from next, so the
           // loop ends when next has no children.
           while ((child = next.getFirstChild()) != null) {
               current.appendChild(child);
           }
           node.removeChild(next);
       } else {
           // i stays put after a merge so the grown mtext can also absorb the node that now
           // follows it; three mtext in a row become one.
           i++;
       }
   }
}
/**
 * Converts the document in MathML form to string.
 * Formats output.
 */
static private String toString(Document doc)
        throws IOException{
// Prepare writer and serializer
        StringWriter sw = new StringWriter();

// Create special serializer which insures line break
// after MathML element serialization. Does not allow
// to insert line breaks inside text elements.
        XMLSerializer ser = new XMLSerializer(sw, outputFormat){
             // True when the last thing printed was an empty element followed by a line break, so
             // the next empty element does not add a blank line.
             private boolean lineBreaked;

             protected void serializeNode(Node node) throws IOException {
                 // Entity references are written by hand as "&name;" because the document has no
                 // DTD defining them.
                 if(node.getNodeType()==Node.ENTITY_REFERENCE_NODE){
                     content();
                     printText("&"+node.getNodeName()+";", true, true);
                 } else {
                     super.serializeNode(node);
                 }
             }

             protected void serializeElement(Element elem) throws IOException {
                 // Elements with content reset the flag before and after, so an empty element that
                 // follows always starts on a fresh line.
                 if(elem.hasChildNodes()){
                    lineBreaked = false;
                    super.serializeElement(elem);
                    lineBreaked = false;
                 } else {
                    // content() closes any pending start tag of the parent before raw text is
                    // printed.
                    content();
                    if(!lineBreaked){
                       _printer.breakLine();
                    }
                    // Empty elements are written as an explicit start and end tag pair, not the
                    // self-closing form.
                    _printer.printText('<');
                    _printer.printText(elem.getNodeName());
                    _printer.printText('>');
                    _printer.printText("</");
                    _printer.printText(elem.getNodeName());
                    _printer.printText('>');
                    _printer.breakLine();
                    lineBreaked = true;
                 }
             }
        };

// Make output string and return it.
	ser.serialize(doc);
	return sw.toString();
}
public static void main(String[] args)
        throws Exception {
	test("x \\cdot y");
}
private static void test(String s)
        throws Exception {
	System.out.println(translate(s));
}
}
