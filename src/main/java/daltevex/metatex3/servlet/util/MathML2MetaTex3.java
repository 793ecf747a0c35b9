/*
 * Converts a MathML string into MetaTeX markup by parsing it to a DOM tree and walking that tree
 * recursively. translateMathMLtoMetaTeX puts a DOCTYPE holding m_dtd in front of the source and
 * parses it. startTranslation then hands each element, by reflection, to a private handler named
 * "add" plus the capitalised tag, so <mfrac> reaches addMfrac. Every handler appends text to
 * dest[0] of a one-element String array; compound handlers give fresh arrays to their children so
 * numerator, base or script parts are captured separately and then assembled into one MetaTeX
 * command. Entity references become backslash commands through the static tables filled at class
 * load, and the finished text is kept in m_result.
 */
package daltevex.metatex3.servlet.util;

import com.ibm.xml.parsers.DOMParser;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Each instance keeps only the latest result in m_result; the lookup tables and m_dtd are static
 * and shared by every instance.
 */
public class MathML2MetaTex3
{
   // DTD prepended to every MathML source before parsing
   static String m_dtd; 

   // This is a result of MathML to MetaTeX translation
   private String m_result = "";

   private boolean m_isBraceClosed;
   
   // This is to translate appropriate Greek Letters symbols to MetaTeX symbols
   static Hashtable m_greekTagsConform =  new Hashtable(); 

   // This is to translate appropriate internal symbols to MetaTeX symbols
   static Hashtable m_tagsConform = new Hashtable();

   // This is to translate the named colours of MathML to their values
   static Hashtable m_colorNames = new Hashtable();
      
   // Static initialization of transtable between Greek Letters mnemonic names (in XML) and MetaTeX names
   static
   {
      /* Greek Letters mnemonic names (in XML) MetaTeX names */
      m_greekTagsConform.put("Agr", "Alpha");
      // Keys are entity names as written in the XML and values are the MetaTeX names emitted after
      // a backslash. Only these capital letters are renamed; any other entity name, Greek or not,
      // falls through as its raw name in processEntity, getBrace and addMtext.
      m_greekTagsConform.put("Bgr", "Beta");
      m_greekTagsConform.put("Zgr","Zeta");
      m_greekTagsConform.put("KHgr","Chi");
      m_greekTagsConform.put("Egr","Epsilon");
      m_greekTagsConform.put("EEgr","Eta");
      m_greekTagsConform.put("Igr","Iota");
      m_greekTagsConform.put("Kgr","Kappa");
      m_greekTagsConform.put("Mgr","Mu");
      m_greekTagsConform.put("Ngr","Nu");
      m_greekTagsConform.put("Ogr","Omicron");
      m_greekTagsConform.put("Rgr","Rho");
      m_greekTagsConform.put("Tgr","Tau");
      
      // Each value ends with a space so the emitted command does not run into the next token, e.g.
      // &le; becomes " \leq " in processEntity. The leading backslash joins the value's first
      // character, so several entries are spacing commands or short sequences: "Lt" yields " \! <
      // \! < ".
      m_tagsConform.put("Int","dint ");  
      m_tagsConform.put("Nopf","blackn ");  
      m_tagsConform.put("Qopf","blackq ");  
      m_tagsConform.put("Ropf","blackr ");  
      m_tagsConform.put("Verbar",", \\! | \\, | ");  
      m_tagsConform.put("Lt","! < \\! < ");  
      m_tagsConform.put("Gt","! > \\! > ");  
      m_tagsConform.put("ang", "angle ");  
      m_tagsConform.put("conint", "cint ");
      m_tagsConform.put("ctdot", "cdots ");
      m_tagsConform.put("dArr", "Downarrow ");
      m_tagsConform.put("darr", "downarrow ");  
      m_tagsConform.put("dtdot", "ddots "); 
      m_tagsConform.put("emptyv", "emptyset ");
      m_tagsConform.put("exist", "exists ");
      m_tagsConform.put("hArr", "Leftrightarrow ");
      m_tagsConform.put("harr", "leftrightarrow ");
      m_tagsConform.put("hbar", "plank "); 
      m_tagsConform.put("infin", "infty "); 
      m_tagsConform.put("isinv", "in ");  
      m_tagsConform.put("ge", "geq "); 
      m_tagsConform.put("lArr", "Leftarrow "); 
      m_tagsConform.put("larr", "leftarrow ");
      m_tagsConform.put("le", "leq "); 
      m_tagsConform.put("nbsp", ": ");  
      m_tagsConform.put("nexist", "notexists ");
      m_tagsConform.put("par", "parallel ");
      m_tagsConform.put("part", "partial ");
      m_tagsConform.put("plusmn", "pm ");
      m_tagsConform.put("prime", "acute ");
      m_tagsConform.put("prod", "mul ");
      m_tagsConform.put("rArr", "Rightarrow ");
      
      m_tagsConform.put("rarr", "rightarrow ");
      m_tagsConform.put("sub", "subset ");  
      m_tagsConform.put("sube", "subseteq ");
      m_tagsConform.put("sup", "supset ");
      m_tagsConform.put("supe", "supseteq ");
      m_tagsConform.put("thinsp", ", ");  
      m_tagsConform.put("vArr", "Updownarrow ");  
      m_tagsConform.put("varr", "updownarrow ");  
      m_tagsConform.put("uArr", "Uparrow ");
      m_tagsConform.put("vellip", "vdots ");  
      m_tagsConform.put("vnsub", "notsubset ");
      m_tagsConform.put("uarr", "uparrow ");  
      m_tagsConform.put("xlarr", "leftarrow ");  
      m_tagsConform.put("xrarr", "rightarrow ");  
      m_tagsConform.put("profline", "arc ");   
      m_tagsConform.put("Conint", "dcint ");
      m_tagsConform.put("Cconint", "tcint ");  
      m_tagsConform.put("cwint", "intcw ");  
      m_tagsConform.put("awint", "intccw ");   
      m_tagsConform.put("awint", "intccw ");  
      m_tagsConform.put("lrarr", "lrarrow ");
      m_tagsConform.put("rlarr", "rlarrow ");   
      m_tagsConform.put("ZeroWidthSpace", "! ");
      m_tagsConform.put("utdot", "bdots ");   
      m_tagsConform.put("langle", "leftangbrace ");   
      m_tagsConform.put("rangle", "rightangbrace ");   
      m_tagsConform.put("lobrk", "leftdqbrace ");   
      m_tagsConform.put("robrk", "rightdqbrace ");
      m_tagsConform.put("bigodot", "odot ");
      m_tagsConform.put("nle", "notleq ");   
      m_tagsConform.put("nge", "notgeq ");  
      m_tagsConform.put("NotTilde", "notsim ");
      m_tagsConform.put("napprox", "notapprox ");  
      m_tagsConform.put("TildeEqual", "simeq "); 
      m_tagsConform.put("NotTildeEqual", "notsimeq ");
      m_tagsConform.put("TildeFullEqual", "simequiv ");
      m_tagsConform.put("NotTildeFullEqual", "notsimequiv ");
      m_tagsConform.put("nequiv", "notequiv ");   
      m_tagsConform.put("nsupset", "notsupset ");  
      m_tagsConform.put("nsupseteq", "notsupseteq ");
      m_tagsConform.put("nsubseteq", "notsubseteq ");
      m_tagsConform.put("Zopf", "blackz ");   

      // These are the sixteen HTML colour names used by addMstyle. Keys are lower case because the
      // lookup trims and lower-cases the attribute first, and values use the #rrggbb form that
      // Color.decode accepts.
      m_colorNames.put("aqua", "#00ffff");
      m_colorNames.put("black", "#000000");
      m_colorNames.put("blue", "#0000ff");
      m_colorNames.put("fuchsia", "#ff00ff");
      m_colorNames.put("gray", "#808080");
      m_colorNames.put("green", "#008000");
      m_colorNames.put("lime", "#00ff00");
      m_colorNames.put("maroon", "#800000");
      m_colorNames.put("navy", "#000080");
      m_colorNames.put("olive", "#808000");
      m_colorNames.put("purple", "#800080");
      m_colorNames.put("red", "#ff0000");
      m_colorNames.put("silver", "#c0c0c0");
      m_colorNames.put("teal", "#008080");
      m_colorNames.put("white", "#ffffff");
      m_colorNames.put("yellow", "#ffff00");
   }
    

   /** 
    * Processes <mfenced> node of MathML source.
    * @param mfenced -
    * @param dest - MetaTeX destination result
    */
   private void addMfenced(Element mfenced, String[] dest) throws ParseException
   {
     // process <mfenced open="" close=""></mfenced>
     NodeList nl = mfenced.getChildNodes();
     Node node;
     Element element;
     String handlerName;
     Class clazz;
     Method methods[];
     String startBrace = " ";
     String endBrace = " ";

     // getAttribute returns an empty string when the attribute is missing, so both an absent and
     // an explicitly empty open attribute fall back to "("; close falls back to ")" the same way.
     if (mfenced.getAttribute("open").equals("")) 
       startBrace = "(";
     else  
       startBrace = mfenced.getAttribute("open");
     
     if (mfenced.getAttribute("close").equals("")) 
       endBrace = ")";  
     else  
       endBrace = mfenced.getAttribute("close");
     
     // Curly braces are escaped because a bare { or } would be read as MetaTeX grouping; open="{"
     // close="}" produces " \bracem{\{\}}{ ".
     if (startBrace.equals("{")) startBrace = "\\{";
     if (startBrace.equals("}")) startBrace = "\\}";
     
     if (endBrace.equals("}"))  endBrace = "\\}";
     if (endBrace.equals("{"))  endBrace = "\\{";
         
     //  MetaTeX     \bracem{[open][close]}{[content]}
     dest[0] += " \\bracem{" + startBrace + endBrace + "}{ ";
         
     // Each element child is rendered straight into dest inside the brace group; non-element
     // children such as whitespace text are skipped.
     for (int i = 0; i < nl.getLength(); i++) 
     {
        node = nl.item(i);
        if (node instanceof Element) 
        {
           element = (Element)node;
            
           // The handler is found by scanning the declared methods for the name built from the
           // tag, so a tag with no add method matches nothing and is silently dropped.
           handlerName = getHandleMethodName(node.getNodeName());
           clazz = this.getClass();
           methods = clazz.getDeclaredMethods();
           for (int j = 0; j < methods.length; j++) 
           {
              if (methods[j].getName().equals(handlerName)) 
              {
                 Object[] params = new Object[2];
                 params[0] = element;
                 params[1] = dest;
                 
                 try
                 {
                    // Method.invoke wraps any exception the handler throws, including
                    // ParseException, so the catch below records the failure inline and rendering
                    // goes on with the next child.
                    methods[j].invoke(this, params);
                    break;
                 }
                 catch (Exception exc) 
                 {
                    dest[0] += " Error handling tag " + node.getNodeName();
                    break;
                 }
              }
           }
        } 
     }
     // Closes the content argument opened above; it is written even when no child produced output.
     dest[0] += " } ";
   }

   /** 
    * Processes <mfrac> node of MathML source.
    * @param mfrac -
    * @param dest - MetaTeX destination result
    */ 
   private void addMfrac(Element mfrac, String[] dest) throws ParseException
   {
      NodeList nl = mfrac.getChildNodes();

      Node node;
      Element element;
      String handlerName;
      Class clazz;
      Method methods[];
      int starti = 0;
      
      // Numerator and denominator are captured in their own one-element arrays so both can be
      // placed inside \frac once rendered, instead of landing in dest in document order.
      String[] numer = new String[1];
      numer[0] = "";
         
      // First pass: the first element child that has a handler becomes the numerator. Its index is
      // saved in starti and i is pushed past the end to leave the outer loop, because break alone
      // only leaves the method scan.
      for(int i = 0; i < nl.getLength(); i++)  
      {
         node = nl.item(i);
         if(node instanceof Element)
         {
            element = (Element)node;            
            handlerName = getHandleMethodName(node.getNodeName());            
            clazz = this.getClass();            
            methods = clazz.getDeclaredMethods();
            for(int j = 0; j < methods.length; j++) 
            {
               if (methods[j].getName().equals(handlerName)) 
               {
                  Object[] params = new Object[2];
                  params[0] = element;
                  params[1] = numer;
                  
                  try 
                  {  
                     methods[j].invoke(this, params);
                  }
                  catch(Exception exc) 
                  {
                     // Error text goes to dest, not numer, so it appears in front of the \frac
                     // command.
                     dest[0] += " Error handling tag " + node.getNodeName();
                  }
                  
                  starti = i;
                  i = nl.getLength() + 1;
                  break;
               }
            }
         } 
      }
            
      // process Denominator, then prepare MetaTex output
      starti++;        
      // The second pass starts just after the numerator and appends every remaining element child
      // to denom, so <mfrac><mn>1</mn><mn>2</mn></mfrac> gives numer " 1 " and denom " 2 ". If no
      // child matched, starti stays 0 and this pass starts at index 1.
      String[] denom = new String[1];
      denom[0] = "";
                     
      for (int i = starti; i < nl.getLength(); i++) 
      {
         node = nl.item(i);
         if(node instanceof Element) 
         {
            element = (Element)node;
            
            handlerName = getHandleMethodName(node.getNodeName());           
            clazz = this.getClass();            
            methods = clazz.getDeclaredMethods();
            
            for(int j = 0; j < methods.length; j++) 
            {
               if (methods[j].getName().equals(handlerName)) 
               {
                  Object[] params = new Object[2];
                  params[0] = element;
                  params[1] = denom;
                  
                  try 
                  {  
                     methods[j].invoke(this, params);
                     break;
                  }
                  catch(Exception exc) 
                  { 
                     dest[0] += " Error handling tag " + node.getNodeName();
                     break; 
                  }
               }
            }
         }
      }    
      
      // Both parts are padded with spaces, giving " \frac{  1  }{  2  } " for the example above.
      dest[0] += " \\frac{ " + numer[0] + " }{ " + denom[0] + " } ";      
   }
   
   /** 
    * Processes <mi> node of MathML source.
    * @param mi -  "identifier" node of MathML source
    * @param dest - MetaTeX destination result
    */
   private void addMi(Element mi, String[] dest) throws ParseException
   {
      // processEntity translates entity references like &AP; &curlyvee; etc.
      String entname = processEntity(mi);
      // Identifiers are wrapped in \italic whichever branch supplies the content, including entity
      // content.
      dest[0] += " \\italic{ ";
      
      // processEntity collects both entity names and text children, so <mi>x</mi> gives " x" and
      // the output " \italic{  x  } ".
      if (entname == null) 
      {
         //it's NOT considered a def entity
         String nval;
         try 
         { 
            // The fallback reads only the first child's text; a missing child or null value
            // throws, and the catch turns that into an empty string.
            nval =  getNodeString(mi.getFirstChild().getNodeValue().trim());    
         }
         catch(Exception exc) 
         {
               nval = "";    
         }
         dest[0] +=  nval;       
      } 
      else  
         dest[0] += entname + " ";      
      
      dest[0] += " } ";
   } 

   /** 
    * Processes <mmultiscripts> node of MathML source.
    * @param mmultiscript -  mmultiscript node of MathML source
    * @param dest - MetaTeX destination result
    */   
   private void addMmultiscripts(Element mmultiscript, String[] dest) throws ParseException
   {
     NodeList nl = mmultiscript.getChildNodes();
     Node node;
     Element element;
     String handlerName;
     Class clazz;
     Method methods[];
     int starti = 0;

     // Three passes in child order: the first handled element is the base, the next single element
     // the lower index, and every element after that goes to upper.
     String[] base = new String[1];
     base[0] = "";
     for(int i = 0; i < nl.getLength(); i++)  
     {
        node = nl.item(i);
        if(node instanceof Element)
        {
           element = (Element)node;            
           handlerName = getHandleMethodName(node.getNodeName());           
           clazz = this.getClass();            
           methods = clazz.getDeclaredMethods();
           for(int j = 0; j < methods.length; j++) 
           {
              if (methods[j].getName().equals(handlerName)) 
              {
                 Object[] params = new Object[2];
                 params[0] = element;
                 params[1] = base;
                 
                 try 
                 {  
                    methods[j].invoke(this, params);
                 }
                 catch(Exception exc) 
                 {
                    dest[0] += " Error handling tag " + node.getNodeName();
                 }
                 // Same exit trick as in addMfrac: i is pushed past the end so only one element is
                 // taken for the base.
                 starti = i;
                 i = nl.getLength() + 1;
                 break;
              }
           }
        }
     }
            
     // process Lower index, then prepare MetaTex output
     starti++;        
     String[] lower = new String[1];
     lower[0] = "";
                     
     for (int i = starti; i < nl.getLength(); i++) 
     {
        node = nl.item(i);
        if(node instanceof Element) 
        {
           element = (Element)node;            
           handlerName = getHandleMethodName(node.getNodeName());           
           clazz = this.getClass();           
           methods = clazz.getDeclaredMethods();
           for(int j = 0; j < methods.length; j++) 
           {
              if (methods[j].getName().equals(handlerName)) 
              {
                 Object[] params = new Object[2];
                 params[0] = element;
                 params[1] = lower;
                 
                 try 
                 {  
                    methods[j].invoke(this, params);
                 }
                 catch(Exception exc) 
                 {
                    dest[0] += " Error handling tag " + node.getNodeName();
                 }
                 // Only one element is taken as the lower index; starti then marks where the upper
                 // pass begins.
                 starti = i;
                 i = nl.getLength() + 1;
                 break;
              }
           }
        }
     }    
     starti++;        
     String[] upper = new String[1];
     upper[0] = "";
                     
     // Unlike the first two passes, this one does not stop after a match, so all remaining
     // elements are concatenated into upper.
     for (int i = starti; i < nl.getLength(); i++) 
     {
        node = nl.item(i);
        if(node instanceof Element) 
        {
           element = (Element)node;            
           handlerName = getHandleMethodName(node.getNodeName());            
           clazz = this.getClass();            
           methods = clazz.getDeclaredMethods();
           for(int j = 0; j < methods.length; j++) 
           {
              if (methods[j].getName().equals(handlerName)) 
              {
                 Object[] params = new Object[2];
                 params[0] = element;
                 params[1] = upper;
                 
                 try 
                 {  
                    methods[j].invoke(this, params);
                    break;
                 }
                 catch(Exception exc) 
                 { 
                    dest[0] += " Error handling tag " + node.getNodeName();
                    break; 
                 }
              }
           }
        }
     }    
     
     //realize
     dest[0] += " \\leftindex{ " + upper[0] + " }{ " + lower[0] + " }{ " + base[0] + " } ";     
   }

   /** 
    * Processes <mn> node of MathML source.
    * @param mn -  mn node of MathML source
    * @param dest - MetaTeX destination result
    */
   private void addMn(Element mn, String[] dest) throws ParseException
   {
      // processEntity translates entity references like &AP; &curlyvee; etc.
      String entname = processEntity(mn);
           
      // processEntity returns text as well as entity names, so a plain <mn>12</mn> is carried as "
      // 12". Numbers get no italic wrapper, unlike addMi.
      if (entname == null) 
      {
         String nval = null;
         try 
         { 
            nval =  getNodeString(mn.getFirstChild().getNodeValue().trim());    
         }   
         catch(Exception exc) 
         { 
            nval = ""; 
         }
         // Only a value that is exactly one brace character is escaped; braces inside longer text
         // pass through.
         if (nval.equals("{"))
            nval = "\\{"; 
         if (nval.equals("}"))
            nval = "\\}"; 
         dest[0] +=  nval;          
      } 
      else 
         dest[0] += entname + " ";
   }

   /** 
    * Processes <mo> node of MathML source.
    * @param mo -  mo node of MathML source
    * @param dest - MetaTeX destination result
    */
   private void addMo(Element mo, String[] dest) throws ParseException
   {
     String res = "";
     // The entity branch puts \: medium spaces on both sides of the content, so <mo>=</mo> gives "
     // \:  = \: ".
     String entname = processEntity(mo);
      
     if (entname == null) 
     {
        String nval = null;
        try 
        { 
           nval =  getNodeString(mo.getFirstChild().getNodeValue().trim());   
        }   
        catch(Exception exc) 
        { 
           nval = ""; 
        } 
        if (nval.equals("{"))
            nval = "\\{"; 
        if (nval.equals("}"))
            nval = "\\}";  
        // A lone minus becomes \longminus; processEntity applies the same substitution to text
        // children.
        if (nval.equals("-"))
            nval = "\\longminus";   
        res += nval;   
     }  
     else 
     { 
        // An element whose children yield no text and no entity, such as an empty <mo/>,
        // contributes a single space.
        if (!entname.equals(""))   
           dest[0] += " \\: " + entname + " \\: ";
        else
           dest[0] += " ";
     }    
   }
   
   /** 
    * Processes <mover> node of MathML source.
    * @param mover -  an <mover> node of MathML source
    * @param dest - MetaTeX destination result
    */
   private void addMover(Element mover, String[] dest) throws ParseException
   {
     NodeList nl = mover.getChildNodes();
     Node node;
     Element element;
     String handlerName;
     Class clazz;
     Method methods[];
     String blockName = null;
     Element baseElement = null;
     Element overElement = null;
     Element firstElement = getFirstElement(nl);
     Element lastElement = getLastElement(nl);
     EntityReference overBrace;
     boolean isOverBrace = false;

     // A nested <mover> as the last child, whose first element holds an OverBrace or OverBracket
     // entity, marks the labelled-brace form, e.g.
     // <mover><mrow>a+b</mrow><mover><mo>&OverBrace;</mo><mtext>n</mtext></mover></mover>. In that
     // form the outer first child is the base and the inner last child is the label.
     if (lastElement != null && "mover".equals(lastElement.getNodeName())) 
     {
        // check: if OverBrace
        node = getFirstElement(lastElement.getChildNodes());
        NodeList nl2 = node.getChildNodes();
        if (nl2.getLength() > 0) 
        {
           node = getFirstEntityReference(nl2);
           if (node != null && ("OverBrace".equals(node.getNodeName()) || "OverBracket".equals(node.getNodeName()))) 
           {
              isOverBrace = true;
              baseElement = firstElement;
              overElement = getLastElement(lastElement.getChildNodes());
              overBrace = (EntityReference) node;
              // The entity name in lower case becomes the command, so OverBrace emits \overbrace
              // and OverBracket emits \overbracket.
              blockName = overBrace.getNodeName().toLowerCase();
           }
        }
     }
     
     int starti=0;
     String[] base = new String[1];
     base[0] = "";
     
     if (isOverBrace)
        node = baseElement;
     else
        node = getFirstElement(nl);

     // Only one element is rendered for the base and one for the over part. In the plain form
     // these are the first and last element children, and any children between them are not
     // rendered.
     element = (Element)node;
     handlerName = getHandleMethodName(node.getNodeName());
     clazz = this.getClass();
     methods = clazz.getDeclaredMethods();
     for (int j = 0; j < methods.length; j++) 
     {
        if (methods[j].getName().equals(handlerName)) 
        {
           Object[] params = new Object[2];
           params[0] = element;
           params[1] = base;
           
           try
           {
              methods[j].invoke(this, params);
           }
           catch (Exception exc) 
           {
              dest[0] += " Error handling tag "+node.getNodeName() ;
           }
           break;
        }
     }

     String[] over = new String[1];
     over[0] = "";                     
 
     if (isOverBrace)
        node = overElement;
     else
        node = getLastElement(nl);

     element = (Element)node;
     handlerName = getHandleMethodName(node.getNodeName());
     clazz = this.getClass();
     methods = clazz.getDeclaredMethods();
     for (int j = 0; j < methods.length; j++) 
     {
        if (methods[j].getName().equals(handlerName)) 
        {
           Object[] params = new Object[2];
           params[0] = element;
           params[1] = over;

           try 
           {  
              methods[j].invoke(this, params);
           }
           catch (Exception exc) 
           { 
              dest[0] += " Error handling tag "+node.getNodeName() ; 
           }
           break;
        }
     }    
     
     // The brace form returns here so none of the text-matching cases below can add to it.
     if (isOverBrace) 
     {
        dest[0] += "\\" + blockName + "{" + base[0] + "}{" + over[0] + "}";
        return;
     }
     
     // The cases below test substrings of the rendered MetaTeX text rather than the DOM. Most are
     // independent ifs, so one <mover> may append more than one fragment; specCase records whether
     // any of them fired.
     boolean specCase = false;
     // An &macr; entity over the base reaches over as " \macr", which turns the construct into
     // \overline of the base alone.
     if (over[0].indexOf("macr") != -1)
     {
        dest[0] += " \\overline{ " + base[0] + " } ";
        specCase = true;
     }     
     if (base[0].indexOf("xrarr") != -1)
     {
        dest[0] += " \\arrow{ " + over[0] + " } ";
        specCase = true;
     }
     // A plus with a bar over it is emitted as the single symbol \mp, and neither part is output.
     if ((base[0].indexOf("+") != -1) && (over[0].indexOf("bar") != -1))
     {
        dest[0] += " \\mp ";
        specCase = true;
     }
     // An accented minus with a tilde over it becomes \simeq; base may hold either a raw "-" or
     // the \longminus substitution.
     if ((base[0].indexOf("-") != -1 || base[0].indexOf("longminus") != -1) && mover.getAttribute("accent").equals("true") && (over[0].indexOf("tilde") != -1))
     {
        dest[0] += " \\simeq ";
        specCase = true;
     }
     // This case returns at once, so none of the arrow reactions below are added on top of
     // \rlarrow.
     if ((base[0].indexOf("leftarrow") != -1) && (over[0].indexOf("rightarrow") != -1) && mover.getAttribute("accent").equals("true")) 
     {
        dest[0] += " \\: \\rlarrow \\: ";
        specCase = true;
        return;
     }     
     // "leftrightarrow" contains "rightarrow", hence the else-if. The rightarrow branch also
     // requires no "left" in base and no "dot" in over, so dotted arrows fall through to the dot
     // case below.
     if (base[0].indexOf("leftrightarrow") != -1)  
     {
         dest[0] += " \\reaction{\\leftrightarrow}{ " + over[0] + " }{ } ";
         specCase = true;
     }
     else if (base[0].indexOf("rightarrow") != -1  && base[0].indexOf("left") == -1 && over[0].indexOf("dot") == -1)
     {
        dest[0] += " \\reaction{\\rightarrow}{ " + over[0] + " }{ } ";
        specCase = true;
     }     
     // When the base is itself a rendered \reaction containing \leftarrow, this emits \lrarrow
     // instead of another \leftarrow.
     if (base[0].indexOf("leftarrow") != -1)
     {
        if((base[0].indexOf("\\reaction") != -1) && (base[0].indexOf("\\leftarrow") != -1) )
           dest[0] += " \\reaction{\\lrarrow}{ " + over[0] + " }{ } ";
        else 
           dest[0] += " \\reaction{\\leftarrow}{ " + over[0] + " }{ } ";  
        specCase = true;
     }  
     if (base[0].indexOf("lrarrow") != -1)  
     {
        dest[0] += " \\reaction{\\lrarrow}{ " + over[0] + " }{ } ";
        specCase = true;
     }      
     if (base[0].indexOf("rlarrow") != -1)  
     {
        dest[0] += " \\reaction{\\rlarrow}{ " + over[0] + " }{ } ";
        specCase = true;
     }         
     // Counts non-overlapping occurrences of "dot" in over, resuming each search three characters
     // on: one gives \cdot, two \dcdot, three or more \tcdot. For over " \dot \dot" the count is 2
     // and the output is \over{\dcdot}{ base }.
     if (over[0].indexOf("dot") != -1)
     {
        int cdotCount = 1;
        int idx = over[0].indexOf("dot");
        
        while ((idx = over[0].indexOf("dot", idx + 3)) != -1) 
           cdotCount++;
        String current = "cdot";
        if (cdotCount == 1)
           current = "cdot";
        else if (cdotCount == 2) 
           current = "dcdot";
        else
           current = "tcdot";
              
        dest[0] += " \\over{\\" + current + "}{ " + base[0] + " } ";
        specCase = true;        
     }
     // Fallback when no case matched. With accent="true" the over part becomes an accent via
     // \over, and a fixed arrow or tilde is used when over mentions one; otherwise over is placed
     // as an upper limit, with an empty lower slot in \limits.
     if (!specCase) 
     {
        if (mover.getAttribute("accent").equals("true")) 
        {
           // leftrightarrow is tested before rightarrow because the first name contains the
           // second.
           if (over[0].indexOf("leftrightarrow") != -1) 
           {
              dest[0] += " \\over{ \\leftrightarrow }{ " + base[0] + " } ";
              return;
           } 
           else if (over[0].indexOf("rightarrow") != -1) 
           {
              dest[0] += " \\over{ \\rightarrow }{ " + base[0] + " } ";
              return;
           } 
           else if (over[0].indexOf("leftarrow") != -1) 
           {
              dest[0] += " \\over{ \\leftarrow }{ " + base[0] + " } ";
              return;
           } 
           else if (over[0].indexOf("tilde") != -1) 
           {
              dest[0] += " \\over{ \\tilde }{ " + base[0] + " } ";
              return;
           } 
           else
           {
              dest[0] += " \\over{ " + over[0] + " }{ " + base[0] + " } ";
              return;
           }
        }
        else 
        {
           dest[0] += " \\limits{ " + base[0] + " }{ }{ " + over[0] + " } ";
           return;
        }
     }
   }

   private void addMphantom(Element mphantom, String[] dest) throws ParseException
   {
      // Children are rendered directly into dest in order, and no wrapper is added around them.
      NodeList nl = mphantom.getChildNodes();
      Node node;
      Element element;
      String handlerName;
      Class clazz;
      Method methods[];
      
      for(int i = 0; i < nl.getLength(); i++) 
      {
         node = nl.item(i);
         if(node instanceof Element) 
         {
            element = (Element)node;            
            handlerName = getHandleMethodName(node.getNodeName());            
            clazz = this.getClass();            
            methods = clazz.getDeclaredMethods();
            for(int j = 0; j < methods.length; j++) 
            {
               if (methods[j].getName().equals(handlerName)) 
               {
                  Object[] params = new Object[2];
                  params[0] = element;
                  params[1] = dest;
                  
                  try 
                  {  
                     methods[j].invoke(this, params);
                     break;
                  }
                  catch(Exception exc) 
                  {
                     dest[0] += " Error handling tag " + node.getNodeName();
                     break;
                  }
               }
            }
         } 
      }
   }

   private void addMroot(Element mroot, String[] dest) throws ParseException
   {
      NodeList nl = mroot.getChildNodes();

      Node node;
      Element element;
      String handlerName;
      Class clazz;
      Method methods[];
      int starti = 0;
      
      // The first handled element is the radicand (sqval) and every element after it is the index
      // (rd). The output puts the index first, so <mroot><mi>x</mi><mn>3</mn></mroot> gives "
      // \root {  3  } { " followed by the italic x and " } ".
      String[] sqval = new String[1];
      sqval[0] = "";
         
      for(int i = 0; i < nl.getLength(); i++)  
      {
         node = nl.item(i);
         if(node instanceof Element)
         {
            element = (Element)node;            
            handlerName = getHandleMethodName(node.getNodeName());            
            clazz = this.getClass();            
            methods = clazz.getDeclaredMethods();
            for(int j = 0; j < methods.length; j++) 
            {
               if (methods[j].getName().equals(handlerName)) 
               {
                  Object[] params = new Object[2];
                  params[0] = element;
                  params[1] = sqval;
                  
                  try 
                  {  
                     methods[j].invoke(this, params);
                  }
                  catch(Exception exc) 
                  {
                     dest[0] += " Error handling tag " + node.getNodeName();
                  }
                  
                  // starti keeps the radicand's position so the index pass begins after it; if no
                  // element had a handler it stays 0 and that pass starts at index 1.
                  starti = i;
                  i = nl.getLength() + 1;
                  break;
               }
            }
         } 
      }
            
      // process root index, then prepare MetaTex output
      String[] rd = new String[1];
      rd[0] = "";
      starti++;
      
      for (int i = starti; i < nl.getLength(); i++) 
      {
         node = nl.item(i);
         if(node instanceof Element) 
         {
            element = (Element)node;
            
            handlerName = getHandleMethodName(node.getNodeName());           
            clazz = this.getClass();            
            methods = clazz.getDeclaredMethods();
            
            for(int j = 0; j < methods.length; j++) 
            {
               if (methods[j].getName().equals(handlerName)) 
               {
                  Object[] params = new Object[2];
                  params[0] = element;
                  params[1] = rd;
                  
                  try 
                  {  
                     methods[j].invoke(this, params);
                     break;
                  }
                  catch(Exception exc) 
                  { 
                     dest[0] += " Error handling tag " + node.getNodeName();
                     break; 
                  }
               }
            }
         }
      }
      
      //root    
      dest[0] += " \\root { " + rd[0] + " } { " + sqval[0] + " } ";      
   }   
   
   /** 
    * Processes an <mrow> node of MathML source.
    * @param mrow -  an <mrow> node of MathML source
    * @param dest - MetaTeX destination result
    */
   private void addMrow(Element mrow, String[] dest) throws ParseException
   {
      NodeList nl = mrow.getChildNodes();
      Node node, chn;
      Element element;
      String handlerName, startBrace = null, endBrace = null;
      Class clazz;
      Method methods[];
      int starti = 0;
      // starti and endi bound the children rendered inside the brace group; both start out
      // covering the whole list.
      int endi = nl.getLength();
      
      // parse braces and processing <mfenced>
      while (starti < nl.getLength()) 
      {
         // Skips leading non-element nodes, then looks only at the first element: if it is an <mo>
         // that getBrace accepts, it becomes the opening brace and starti moves past it.
         chn = nl.item(starti);
         if (!(chn instanceof Element)) 
         {
            starti++;
            continue;
         }
         if (chn.getNodeName().equals("mo")) 
         {
            startBrace = getBrace((Element)chn);
            if (startBrace != null) 
               starti++;
         } 
         break;
      }
      
      // The opening brace is kept only when the next element after it is an <mrow>; otherwise it
      // is dropped and starti is reset to 0, so the <mo> is rendered as an ordinary operator.
      // <mrow><mo>(</mo><mrow>...</mrow><mo>)</mo></mrow> keeps it, while
      // <mrow><mo>(</mo><mi>x</mi><mo>)</mo></mrow> does not.
      for (int i = starti; i < nl.getLength(); i++)
      {
         chn = nl.item(i);
         if (chn instanceof Element) 
         {
            if (!chn.getNodeName().equals("mrow"))
            {
               startBrace = null;
               starti = 0;
            } 
            break;
         }
      }        
      // endBrace
      endi = nl.getLength();
      // Mirror image for the closing brace: trailing non-elements are skipped, and a last element
      // that is an <mo> accepted by getBrace becomes endBrace, with endi stepped back over it.
      while (endi > starti) 
      {
         chn = nl.item(endi - 1);
         if (!(chn instanceof Element)) 
         {
            endi--;
            continue;
         }
         if (chn.getNodeName().equals("mo")) 
         {
            endBrace = getBrace((Element)chn);
            if (endBrace != null)
               endi--;
         } 
         break;
      }
         	  
      // The closing brace survives only if the nearest element before it is an <mrow>; otherwise
      // endi goes back to the full length.
      for (int i = endi - 1; i > starti - 1; i--)
      {
         chn = nl.item(i);
         if(chn instanceof Element) 
         {
            if (!chn.getNodeName().equals("mrow")) 
            {
               endBrace = null;
               endi = nl.getLength();
            }
            break;
         }
      }        
      
      // prepare MetaTex output
      if (startBrace != null || endBrace != null) 
      {
         // Three shapes are possible: opening brace only, closing brace only, or both. ( and )
         // give " \bracem{()}{ ", and the one-sided forms put a space where the missing brace
         // would be.
         if (startBrace != null && endBrace == null)
            dest[0] += " \\bracem{" + startBrace + " }{ ";
         if (startBrace == null && endBrace != null) 
            dest[0] += " \\bracem{ " + endBrace + "}{ ";
         if (startBrace != null  &&  endBrace != null)
            dest[0] += " \\bracem{" + startBrace + endBrace + "}{ ";
      }
      
      // Renders the children between the kept braces, or all children when none were kept, into
      // dest in order.
      for (int i = starti; i < endi; i++) 
      {
         node = nl.item(i);
         if(node instanceof Element) 
         {
            element = (Element)node;            
            handlerName = getHandleMethodName(node.getNodeName());            
            clazz = this.getClass();            
            methods = clazz.getDeclaredMethods();
            for(int j = 0; j < methods.length; j++) 
            {
               if (methods[j].getName().equals(handlerName)) 
               {
                  Object[] params = new Object[2];
                  params[0] = element;
                  params[1] = dest;
                  
                  try 
                  {  
                     methods[j].invoke(this, params);
                     break;
                  }
                  catch(Exception exc) 
                  { 
                     dest[0] += " Error handling tag " + node.getNodeName();
                     break; 
                  }
               }
            }
         }
      }  
      // Closes the \bracem content argument only when one was opened above.
      if(startBrace != null || endBrace != null)
         dest[0] += " } ";
   }

   /** 
    * Processes <msqrt> node of MathML source.
    * @param msqrt -  an <msqrt> node of MathML source
    * @param dest - MetaTeX destination result
    */   
   private void addMsqrt(Element msqrt, String[] dest) throws ParseException
   {
      NodeList nl = msqrt.getChildNodes();

      Node node;
      Element element;
      String handlerName;
      Class clazz;
      Method methods[];
      
      // All element children are concatenated into sqval, so an <msqrt> with several children is
      // treated like an implied row and gets the one-argument \root form.
      String[] sqval = new String[1];
      sqval[0] = "";
      
      for(int i = 0; i < nl.getLength(); i++)  
      {
         node = nl.item(i);
         if(node instanceof Element)
         {
            element = (Element)node;            
            handlerName = getHandleMethodName(node.getNodeName());            
            clazz = this.getClass();            
            methods = clazz.getDeclaredMethods();
            for(int j = 0; j < methods.length; j++) 
            {
               if (methods[j].getName().equals(handlerName)) 
               {
                  Object[] params = new Object[2];
                  params[0] = element;
                  params[1] = sqval;
                  
                  try 
                  {  
                     methods[j].invoke(this, params);
                     break;
                  }
                  catch(Exception exc) 
                  {
                     dest[0] += " Error handling tag " + node.getNodeName();
                     break;
                  }
               }
            }
         } 
      }
      
      //root    
      dest[0] += " \\root{ " + sqval[0] + " } ";       
   }
   
   /**
    * Builds six lowercase hex digits rrggbb without a leading #; Color(255, 128, 0) gives
    * "ff8000".
    */
   private String toString(java.awt.Color c) 
   {
      return toHexString(c.getRed()) + toHexString(c.getGreen()) + toHexString(c.getBlue());
   }

   /**
    * Pads to two digits, so 5 gives "05" and 255 gives "ff"; colour components run from 0 to 255,
    * so two digits always suffice.
    */
   private String toHexString(int i) 
   {
      String s = Integer.toHexString(i);
      if (s.length() < 2) 
         s = "0" + s;
        
      return(s);
   }
   
   /** 
    * Processes an <mstyle> node of MathML source.
    * @param ms -  mstyle node of MathML source
    * @param dest - MetaTeX destination result
    */ 
   private void addMstyle(Element ms, String[] dest) throws ParseException
   {
      NodeList nl = ms.getChildNodes();      
      Node node;
      Element element;
      String handlerName;
      Class clazz;
      Method methods[];
      // Counts the groups opened below so the same number of closing braces can be written after
      // the children.
      int addedAttributes = 0;
      
      // Adding colour
      String color = ms.getAttribute("color");
      String style = ms.getAttribute("fontstyle");
      String weight = ms.getAttribute("fontweight");
         
      // Named colours are resolved through m_colorNames first; any other value goes to
      // Color.decode, which accepts forms such as "#ff8000" and throws NumberFormatException
      // otherwise. That exception leaves this method, and callers that invoke it by reflection
      // catch it.
      if(color != null && color.trim().length() != 0) 
      {
         // Writes the raw attribute to standard output; this has no effect on the result.
         System.out.println("color:'" + color + "'");
         String value = (String) m_colorNames.get(color.trim().toLowerCase());
         Color c = Color.decode(value != null ? value : color);
         // For color="red" this writes "\color{ff0000}{".
         dest[0] += "\\color{" + toString(c) + "}{";
         ++addedAttributes;
      }
      
      // Only one font group is opened: normal style together with normal weight gives \plain,
      // otherwise italic style takes precedence over bold weight. With color red and fontstyle
      // italic, the children end up inside "\color{ff0000}{\italic{" ... "}}".
      if("normal".equals(style) && "normal".equals(weight)) 
      {
         dest[0] += "\\plain{";
         ++addedAttributes;
      } 
      else if("italic".equals(style)) 
      {
         dest[0] += "\\italic{";
         ++addedAttributes;
      } 
      else if("bold".equals(weight)) 
      {
         dest[0] += "\\bold{";
         ++addedAttributes;
      }
      
      for (int i = 0; i < nl.getLength(); i++) 
      {
         node = nl.item(i);
         if(node instanceof Element) 
         {
            element = (Element)node;
             
            handlerName = getHandleMethodName(node.getNodeName());
             
            clazz = this.getClass();            
            methods = clazz.getDeclaredMethods();
            for(int j = 0; j < methods.length; j++) 
            {
               if (methods[j].getName().equals(handlerName)) 
               {
                  Object[] params = new Object[2];
                  params[0] = element;
                  params[1] = dest;
            
                  try 
                  {  
                     methods[j].invoke(this, params);
                     break;
                  }
                  catch(Exception exc) 
                  { 
                     dest[0] += " Error handling tag " + node.getNodeName();
                     break; 
                  }
               }
            }
         }
      }
      // Closes exactly the groups opened above; since every closer is the same character, their
      // order does not matter.
      for (int i = 0; i < addedAttributes; i++) 
         dest[0] += "}";
   }

   /** 
    * Processes <msub> node of MathML source.
    * @param msub -  an <msub> node of MathML source
    * @param dest - MetaTeX destination result
    */   
   private void addMsub(Element msub, String[] dest) throws ParseException
   {
      NodeList nl = msub.getChildNodes();
      Node node;
      Element element;
      String handlerName;
      Class clazz;
      Method methods[];
      int starti = 0;
      
      // The base is rendered straight into dest, not into a separate buffer, so its text comes
      // before the "_{ " opener; the first handled element ends this pass.
      for(int i = 0; i < nl.getLength(); i++)  
      {
         node = nl.item(i);
         if(node instanceof Element)
         {
            element = (Element)node;
               
            handlerName = getHandleMethodName(node.getNodeName());
               
            clazz = this.getClass();
               
            methods = clazz.getDeclaredMethods();
            for(int j = 0; j < methods.length; j++) 
            {
               if(methods[j].getName().equals(handlerName)) 
              {
                 Object[] params = new Object[2];
                 params[0] = element;
                 params[1] = dest;
                 
                 try 
                 {  
                    methods[j].invoke(this, params);
                 }
                 catch(Exception exc) 
                 {
                    dest[0] += " Error handling tag " + node.getNodeName();
                 }
                 
                 starti = i;
                 i = nl.getLength() + 1;
                 break;
              }
            }
         } 
      }
      starti++;
      // prepare MetaTex
      dest[0] += "_{ ";
      // Every remaining element child goes into the subscript group, so extra children are
      // concatenated there.
      for (int i = starti; i < nl.getLength(); i++) 
      {
         node = nl.item(i);
         if(node instanceof Element) 
         {
            element = (Element)node;
            
            handlerName = getHandleMethodName(node.getNodeName());
            clazz = this.getClass();
            methods = clazz.getDeclaredMethods();
            for(int j = 0; j < methods.length; j++) 
            {
               if(methods[j].getName().equals(handlerName)) 
               {
                  Object[] params = new Object[2];
                  params[0] = element;
                  params[1] = dest;
         
                  try 
                  {  
                     methods[j].invoke(this, params);
                     break;
                  }
                  catch(Exception exc) 
                  { 
                     dest[0] += " Error handling tag " + node.getNodeName();
                     break; 
                  }
               }
            }
         }
      }    
      dest[0] += " } ";   
   }
   
   /** 
    * Processes <msubsup> node of MathML source.
    * @param msubsup -  an <msubsup> node of MathML source
    * @param dest - MetaTeX destination result
    */   
   private void addMsubsup(Element msubsup, String[] dest) throws ParseException
   {
     NodeList nl = msubsup.getChildNodes();
     Node node;
     Element element;
     String handlerName;
     Class clazz;
     Method methods[];
     int starti = 0;
     
     // Three passes share dest: the base is written directly, then the first element after it goes
     // inside _{ }, then all later elements inside ^{ }.
     for(int i = 0; i < nl.getLength(); i++)  
     {
        node = nl.item(i);
        if(node instanceof Element)
        {
           element = (Element)node;
           handlerName = getHandleMethodName(node.getNodeName());
           clazz = this.getClass();
           
           methods = clazz.getDeclaredMethods();
           for(int j = 0; j < methods.length; j++) 
           {
              if(methods[j].getName().equals(handlerName)) 
              {
                 Object[] params = new Object[2];
                 params[0] = element;
                 params[1] = dest;
                 
                 try 
                 {  
                    methods[j].invoke(this, params);
                 }
                 catch(Exception exc) 
                 {
                    dest[0] += " Error handling tag " + node.getNodeName();
                 }
                 
                 starti = i;
                 i = nl.getLength() + 1;
                 break;
              }
           }
        } 
     }
     starti++;
     dest[0] += "_{ ";
     // prepare
     for (int i = starti; i < nl.getLength(); i++) {
        node = nl.item(i);
        if(node instanceof Element) {
           element = (Element)node;
            
           handlerName = getHandleMethodName(node.getNodeName());
            
           clazz = this.getClass();            
           methods = clazz.getDeclaredMethods();
           for(int j = 0; j < methods.length; j++) {
              if(methods[j].getName().equals(handlerName)) {
                 Object[] params = new Object[2];
                 params[0] = element;
                 params[1] = dest;
                 
                 try {  methods[j].invoke(this, params); }
                 catch(Exception exc) { 
                    dest[0] += " Error handling tag " + node.getNodeName(); }
                 // This pass takes only one element and leaves the rest for the superscript.
                 starti = i;
                 i = nl.getLength() + 1;
                 break;
               }
            }
         }
     }    
     starti++;
     // Closes the subscript and opens the superscript in one string;
     // <msubsup><mi>x</mi><mn>1</mn><mn>2</mn></msubsup> gives the italic x followed by "_{  1
     // }^{  2  } ".
     dest[0] += " }^{ ";
     for (int i = starti; i < nl.getLength(); i++) {
        node = nl.item(i);
        if(node instanceof Element) {
           element = (Element)node;
            
           handlerName = getHandleMethodName(node.getNodeName());
           clazz = this.getClass();
           methods = clazz.getDeclaredMethods();
           for(int j = 0; j < methods.length; j++) {
               if(methods[j].getName().equals(handlerName)) {
                 Object[] params = new Object[2];
                 params[0] = element;
                 params[1] = dest;
                 
                 try { methods[j].invoke(this, params); break; }
                 catch(Exception exc) { 
                    dest[0] += " Error handling tag " + node.getNodeName(); break; }
               }
            }
         }
     }    
     dest[0] += " } ";
   }

   /** 
    * Processes <msup> node of MathML source.
    * @param msup -  an <msup> node of MathML source
    * @param dest - MetaTeX destination result
    */   
   private void addMsup(Element msup, String[] dest) throws ParseException
   {
      NodeList nl = msup.getChildNodes();
      Node node;
      Element element;
      String handlerName;
      Class clazz;
      Method methods[];
      int starti = 0;
      
      // Base and superscript are buffered separately because the superscript text decides the
      // output form below.
      String[] base = new String[1];
      base[0] = "";
         
      // process Base content    
      for(int i = 0; i < nl.getLength(); i++)  
      {
         node = nl.item(i);
         if(node instanceof Element)
         {
            element = (Element)node;
            
            handlerName = getHandleMethodName(node.getNodeName());
            
            clazz = this.getClass();
            methods = clazz.getDeclaredMethods();
            for(int j = 0; j < methods.length; j++) 
            {
               if(methods[j].getName().equals(handlerName)) 
               {
                  Object[] params = new Object[2];
                  params[0] = element;
                  params[1] = base;
                  
                  try 
                  {  
                     methods[j].invoke(this, params);
                  }
                  catch(Exception exc) 
                  {
                     dest[0] += " Error handling tag " + node.getNodeName();
                  }
                  
                  starti = i;
                  i = nl.getLength() + 1;
                  break;
               }
            }
         } 
     }
     // process Superscript, then prepare MetaTex output
     starti++;        
     // All elements after the base are concatenated into the superscript.
     String[] topindex = new String[1];
     topindex[0] = "";
                     
     for (int i = starti; i < nl.getLength(); i++) 
     {
        node = nl.item(i);
        if(node instanceof Element) 
        {
           element = (Element)node;            
           handlerName = getHandleMethodName(node.getNodeName());            
           clazz = this.getClass();            
           methods = clazz.getDeclaredMethods();
           for(int j = 0; j < methods.length; j++) 
           {
              if(methods[j].getName().equals(handlerName)) 
              {
                 Object[] params = new Object[2];
                 params[0] = element;
                 params[1] = topindex;
                 
                 try 
                 {  
                    methods[j].invoke(this, params); 
                    break;
                 }
                 catch(Exception exc) 
                 { 
                    dest[0] += " Error handling tag " + node.getNodeName(); 
                    break; 
                 }
              }
           }
        }
     }
     // a "circ" superscript is rendered as a degree sign
     if(topindex[0].indexOf("circ") != -1) 
     {
        dest[0] += base[0];
        dest[0] += " \\degree ";
     } 
     else 
     {
        dest[0] += base[0];
        dest[0] += "^{ ";
        dest[0] += topindex[0];
        dest[0] += " } ";
     }
   }
   
   /** 
    * Processes <mtable> node of MathML source.
    * @param mtable -  an <mtable> node of MathML source
    * @param dest - MetaTeX destination result
    */
   private void addMtable(Element mtable, String[] dest) throws ParseException
   {
      mtable.getChildNodes();
      // The array marker takes no braces of its own here; the rows follow it directly, each
      // appending its cells and a {\endrow} marker.
      dest[0] += "\\array";
      processChildren(mtable, dest);
   }

   /** 
    * Processes <mtr> node of MathML source.
    * @param mtr -  an <mtr> node of MathML source
    * @param dest - MetaTeX destination result
    */
   private void addMtr(Element mtr, String[] dest) throws ParseException
   {
      // getAttribute yields an empty string when columnalign is absent. The row alignment reaches
      // addMtd as the second slot of the two-element array md, which processChildren passes
      // unchanged to each cell handler.
      String align = mtr.getAttribute("columnalign");
      String[] md = {dest[0], align};
      // Children append to md[0], which starts as the current text, so copying it back afterwards
      // keeps everything written so far plus the new cells.
      processChildren(mtr, md);
      dest[0] = md[0];
      // Each row ends with the {\endrow} marker after its cells.
      dest[0] += " {\\endrow}";
   }

   /** 
    * Processes <mtd> node of MathML source.
    * @param mtd -  an <mtd> node of MathML source
    * @param dest - MetaTeX destination result
    */   
   private void addMtd(Element mtd, String[] dest) throws ParseException
   {
      // Cell content is rendered into its own buffer so it can be placed inside \cell.
      String[] td = new String[1];
      td[0] = "";
      processChildren(mtd, td);
      // dest[1] is the row alignment passed by addMtr, and a non-empty columnalign on the cell
      // overrides it; a row "left" with a cell "right" gives {\cell{right}{...}}.
      String align = dest[1];
      String alignAttr = mtd.getAttribute("columnalign");
      if (alignAttr != null && alignAttr.length() > 0)
         align = alignAttr;
         
      // Whenever an alignment string is present, even an empty one, the cell is written as
      // {\cell{align}{content}}; the plain { content } form is used only when align is null.
      if (align != null)
         dest[0] += "{\\cell{" + align + "}{" + td[0] + "}}";
      else
         dest[0] += " { " + td[0] + " } ";
   }    

   /** 
    * Processes <mtext> node of MathML source.
    * @param mtext -  an <mtext> node of MathML source
    * @param dest - MetaTeX destination result
    */
   private void addMtext(Element mtext, String[] dest) throws ParseException
   {
      Node node;
      Element element;
      EntityReference ref;
      String handlerName;
      Class clazz;
      Method methods[];
      String nval;
     
      // Text runs stay inside \text{...}. Each <mo> or <mi> child and each entity closes the
      // group, appends its own output and reopens it, so <mtext>a&alpha;b</mtext> yields \text{a},
      // then \alpha, then \text{b}.
      dest[0] += " \\text{";
      NodeList nl = mtext.getChildNodes();
      
      for (int i = 0; i < nl.getLength(); i++)
      {
         // Children fall into three kinds: elements go through handler dispatch, entity references
         // through the name tables, and anything else through getNodeString, so a %XX code is
         // translated and the literal text &lt; becomes <.
         node = nl.item(i);
         if (node instanceof Element) 
         {
            element = (Element)node;     
            String nodeName = node.getNodeName();
            handlerName = getHandleMethodName(nodeName);
            
            clazz = this.getClass();
            methods = clazz.getDeclaredMethods();
            boolean isClosed = false;
            // Only <mo> and <mi> children close the text group; other element children, such as a
            // nested <mrow>, are rendered while still inside \text.
            if (nodeName.equals("mo") || nodeName.equals("mi")) 
            {
               dest[0] += "} ";
               isClosed = true;
            }
            for (int j = 0; j < methods.length; j++) 
            {
               if (methods[j].getName().equals(handlerName)) 
               {
                  Object[] params = new Object[2];
                  params[0] = element;
                  params[1] = dest;
            
                  try 
                  {  
                     methods[j].invoke(this, params);
                  }
                  catch(Exception exc)
                  {
                     dest[0] += " Error handling tag " + node.getNodeName();
                  }
                  break;
               }
            }
            if (isClosed)
               dest[0] += " \\text{";
         }
         else if (node instanceof EntityReference) 
         {
            // This and the println below only write to standard output.
            System.out.println("node is entity");
            dest[0] += "} ";
            ref = (EntityReference) node;
            
            // conform to MetaTeX
            if (m_greekTagsConform.get(ref.getNodeName()) != null)
               dest[0] += " \\" + (String)m_greekTagsConform.get(ref.getNodeName()); // Conform to MetaTeX named letters
            else 
               if (m_tagsConform.get(ref.getNodeName()) != null)
                  dest[0] += " \\" + (String)m_tagsConform.get(ref.getNodeName()); // Conform to MetaTeX SYMBOL TAGS
               else 
               {
                  // Entity names found in neither table are emitted unchanged after a backslash; a
                  // blank name adds nothing, but the group is still closed and reopened.
                  nval = ref.getNodeName().trim();
                  if (!nval.equals(""))
                     dest[0] += " \\" + nval; 
               } // &nbsp;  &shy; or new EntityReference
            
            System.out.println("dest: " + dest[0]);
            dest[0] += " \\text{";
         }
         else 
            dest[0] += getNodeString(node.getNodeValue().trim());
      }
      // Closes the last \text group, which is open at this point because every temporary close
      // above is followed by a reopen.
      dest[0] += "} ";
   }

   /** 
    * Processes <munder> node of MathML source.
    * @param mu -  an mtml [under] node of MathML source
    * @param dest - MetaTeX destination result
    */
   private void addMunder(Element mu, String[] dest) throws ParseException
   {
      NodeList nl = mu.getChildNodes();
      Node node;
      Element element;
      String handlerName;
      Class clazz;
      Method methods[];
      String blockName = null;
      Element baseElement = null;
      Element underElement = null;
      Element firstElement = getFirstElement(nl);
      Element lastElement = getLastElement(nl);
      EntityReference underBrace;
      boolean isUnderBrace = false;
      
      if (lastElement != null && "munder".equals(lastElement.getNodeName())) 
      {
         node = getFirstElement(lastElement.getChildNodes());
         NodeList nl2 = node.getChildNodes();
         if (nl2.getLength() > 0) 
         {
            node = getFirstEntityReference(nl2);
            if (node != null && ("UnderBrace".equals(node.getNodeName()) || "UnderBracket".equals(node.getNodeName()))) 
            {
               isUnderBrace = true;
               baseElement = firstElement;
               underElement = getLastElement(lastElement.getChildNodes());
               underBrace = (EntityReference) node;
               blockName = underBrace.getNodeName().toLowerCase();
            }
         }
      }

      int starti = 0;
      String[] base = new String[1];
      base[0] = "";
         
      if (isUnderBrace) 
         node = baseElement;
      else
         node = getFirstElement(nl);

      // As in addMover, only the first and last element children are rendered in the plain form;
      // any children between them are not rendered.
      element = (Element)node;            
      handlerName = getHandleMethodName(node.getNodeName());  
      clazz = this.getClass();            
      methods = clazz.getDeclaredMethods();
      for (int j = 0; j < methods.length; j++) 
      {
         if (methods[j].getName().equals(handlerName)) 
         {
            Object[] params = new Object[2];
            params[0] = element;
            params[1] = base;
             
            try
            {
               methods[j].invoke(this, params);
            }
            catch (Exception exc) 
            {
               dest[0] += " Error handling tag " + node.getNodeName() ;
            }
            break;
         }
      }
 
      String[] under = new String[1];
      under[0] = "";                     
 
      if (isUnderBrace) 
         node = underElement;
      else
         node = getLastElement(nl);

      element = (Element)node;
            
      handlerName = getHandleMethodName(node.getNodeName());
            
      clazz = this.getClass();            
      methods = clazz.getDeclaredMethods();
      for (int j = 0; j < methods.length; j++) 
      {
         if (methods[j].getName().equals(handlerName)) 
         {
            Object[] params = new Object[2];
            params[0] = element;
            params[1] = under;
             
            try
            {
               methods[j].invoke(this, params);
            }
            catch (Exception exc) 
            {
               dest[0] += " Error handling tag " + node.getNodeName() ;
            }
            break;
         }
      }      
      if (isUnderBrace) 
      {
         dest[0] += "\\" + blockName + "{" + base[0] + "}{" + under[0] + "}";
         return;
      }
      boolean specCase = false;
      
      if (mu.getAttribute("accentunder").equals("true") && under[0].indexOf("macr") != -1) 
      {
         dest[0] += " \\underline{ " + base[0] + " } ";
         specCase = true;
      }
      // The "left" exclusion keeps \leftrightarrow out of this branch; since "leftrightarrow" does
      // not contain "leftarrow", only the leftrightarrow case below fires for it.
      if (base[0].indexOf("rightarrow") != -1 && base[0].indexOf("left") == -1) 
      {
         dest[0] += " \\reaction{\\rightarrow}{}{ " + under[0] + " } ";
         specCase = true;
      }
      if (base[0].indexOf("leftarrow") != -1) 
      {
         dest[0] += " \\reaction{\\leftarrow}{}{ " + under[0] + " }";
         specCase = true;
      }
      if (base[0].indexOf("leftrightarrow") != -1)  
      {
         dest[0] += " \\reaction{\\leftrightarrow}{}{ " + under[0] + " } ";
         specCase = true;
      }
      if (!specCase) 
      {
         // Default: under is the lower limit in the middle slot of \limits, and the upper slot is
         // empty.
         dest[0] += " \\limits{ " + base[0] + " }{ " + under[0] + " }{ } ";
      }
   }

   /** 
    * Processes <munderover> node of MathML source.
    * @param muo -  an (mtml) [<under><over>] node of MathML source
    * @param dest - MetaTeX destination result
    */
   private void addMunderover(Element muo, String[] dest) throws ParseException
   {
      NodeList nl = muo.getChildNodes();
      Node node;
      Element element;
      String handlerName;
      Class clazz;
      Method methods[];
      int starti = 0;
      
      // Children are split by position: the first handled element is the base, the next one the
      // under script, and all later ones the over script.
      String[] base = new String[1];
      base[0] = "";
         
      // process base content    
      for(int i = 0; i < nl.getLength(); i++)  
      {
         node = nl.item(i);
         if(node instanceof Element)
         {
            element = (Element)node;            
            handlerName = getHandleMethodName(node.getNodeName());          
            clazz = this.getClass();
            methods = clazz.getDeclaredMethods();
            for(int j = 0; j < methods.length; j++) 
            {
               if(methods[j].getName().equals(handlerName)) 
               {
                  Object[] params = new Object[2];
                  params[0] = element;
                  params[1] = base;
                  
                  try 
                  {  
                     methods[j].invoke(this, params);
                  }
                  catch(Exception exc) 
                  {
                     dest[0] += " Error handling tag " + node.getNodeName();
                  }
                  starti = i;
                  i = nl.getLength() + 1;
                  break;
               }
            }
         } 
      }
      starti++;        
      String[] under = new String[1];
      under[0] = "";
                     
      for (int i = starti; i < nl.getLength(); i++) 
      {
         node = nl.item(i);
         if(node instanceof Element) 
         {
            element = (Element)node;            
            handlerName = getHandleMethodName(node.getNodeName());            
            clazz = this.getClass();            
            methods = clazz.getDeclaredMethods();
            for(int j = 0; j < methods.length; j++) 
            {
               if(methods[j].getName().equals(handlerName)) 
               {
                  Object[] params = new Object[2];
                  params[0] = element;
                  params[1] = under;
                  
                  try 
                  {  
                     methods[j].invoke(this, params);
                  }
                  catch(Exception exc) 
                  { 
                     dest[0] += " Error handling tag " + node.getNodeName();
                  }
                  starti = i;
                  i = nl.getLength() + 1;
                  break;
               }
            }
         }
      }    
      starti++;        
      String[] over = new String[1];
      over[0] = "";
                     
      for (int i = starti; i < nl.getLength(); i++) 
      {
         node = nl.item(i);
         if(node instanceof Element) 
         {
            element = (Element)node;            
            handlerName = getHandleMethodName(node.getNodeName());           
            clazz = this.getClass();            
            methods = clazz.getDeclaredMethods();
            for(int j = 0; j < methods.length; j++) 
            {
               if(methods[j].getName().equals(handlerName)) 
               {
                  Object[] params = new Object[2];
                  params[0] = element;
                  params[1] = over;
                  
                  try 
                  {  
                     methods[j].invoke(this, params);
                     break;
                  }
                  catch(Exception exc) 
                  { 
                     dest[0] += " Error handling tag " + node.getNodeName();
                     break; 
                  }
               }
            }
         }
      }    
      
      // Arrow bases become reactions with over above and under below the arrow, e.g.
      // \reaction{\rightarrow}{ over }{ under }; every other base becomes \limits{ base }{ under
      // }{ over }.
      boolean specCase = false;
      
      // As in addMunder, requiring no "left" stops \leftrightarrow from matching here; the lrarrow
      // and rlarrow names match none of the first three tests, so each gets its own case.
      if (base[0].indexOf("rightarrow") != -1  && base[0].indexOf("left") == -1)
      {
         dest[0] += " \\reaction{\\rightarrow}{ " + over[0] + " }{ " + under[0] + " } ";
         specCase = true;
      }
      if (base[0].indexOf("leftarrow") != -1)
      {
         dest[0] += " \\reaction{\\leftarrow}{ " + over[0] + " }{ " + under[0] + " }";
         specCase = true;
      }
      if (base[0].indexOf("leftrightarrow") != -1)  
      {
         dest[0] += " \\reaction{\\leftrightarrow}{ " + over[0] + " }{ " + under[0] + " } ";
         specCase = true;
      }
      if (base[0].indexOf("lrarrow") != -1)  
      {
         dest[0] += " \\reaction{\\lrarrow}{ " + over[0] + " }{ " + under[0] + " } ";
         specCase = true;
      }      
      if (base[0].indexOf("rlarrow") != -1)  
      {
         dest[0] += " \\reaction{\\rlarrow}{ " + over[0] + " }{ " + under[0] + " } ";
         specCase = true;
      }         
      if (!specCase) 
      {
         dest[0] += " \\limits{ " + base[0] + " }{ " + under[0] + " }{ " + over[0] + " } ";
      }
   }
   
   /** 
    * Processes <semantics> node of MathML source.
    * @param math -  a <semantics> node of MathML source
    * @param dest - MetaTeX destination result
    */
   private void addSemantics(Element math, String[] dest) throws ParseException
   {
      // Renders every element child in order into dest; children whose tag has no add method, such
      // as <annotation>, produce no output.
      NodeList nl = math.getChildNodes();
      Node node;
      Element element;
      String handlerName;
      Class clazz;
      Method methods[];
      
      for (int i = 0; i < nl.getLength(); i++) 
      {
         node = nl.item(i);
         if (node instanceof Element) 
         {
            element = (Element) node;
             
            handlerName = getHandleMethodName(node.getNodeName());            
            clazz = this.getClass();            
            methods = clazz.getDeclaredMethods();
            
            for (int j = 0; j < methods.length; j++) 
            {
               if (methods[j].getName().equals(handlerName)) 
               {
                  Object[] params = new Object[2];
                  params[0] = element;
                  params[1] = dest;
                  
                  try 
                  { 
                     methods[j].invoke(this, params);
                     break;
                  }
                  catch(Exception exc) 
                  { 
                     dest[0] += " Error handling tag " + node.getNodeName();
                     break; 
                  }
               }
            }
         }
      }
   }
   
   /** 
    * Returns ASCII code of MathML presentation symbol defined by Unicode code.
    * @param code -  Unicode integer code of symbol
    * @return String 
    */   
   private String getAsciiSymbol(int code) 
   {
      // Only 0x003D is mapped, to "="; every other code yields an empty string, so an unknown %XX
      // code drops out of the output.
      String ret = "";
      switch(code) 
      {
         case 0x003D:
            ret += "=";
            break;
      }
      return ret;
   }

   /** 
    * Returns mo's braces string.
    * @param xel -  <mo> element
    * @return String -  <[>,<]> or <{>,<}> or <(>,<)> or <|>
    */    
   private String getBrace(Element xel) throws ParseException
   {
      // Returns null when the <mo> cannot serve as a brace, and addMrow then renders it as an
      // ordinary operator.
      String ret = null;
      String entname = null;
      NodeList nl = xel.getChildNodes();
      Node node;
      EntityReference ref;
      String nval;
      
      // If several entity references occur, the last one decides entname; each is mapped through
      // the same two tables as processEntity, but without a leading backslash.
      for (int i = 0; i < nl.getLength(); i++) 
      {
         node = nl.item(i);
         if (node instanceof EntityReference) 
         {
            ref = (EntityReference) node;
            if (m_greekTagsConform.get(ref.getNodeName()) != null)
               entname = (String) m_greekTagsConform.get(ref.getNodeName()); //Conform to MetaTeX named letters
            else 
               if (m_tagsConform.get(ref.getNodeName()) != null)
                  entname = (String) m_tagsConform.get(ref.getNodeName());  //Conform to MetaTeX SYMBOL TAGS
               else 
               {
                  nval = ref.getNodeName().trim();
                  if (!nval.equals(""))
                     entname = nval; 
               } //&nbsp; &shy; or new EntityReference 
         }
      }
      // Plain-text case: stretchy="false" rules the <mo> out, and only one of the seven bracket
      // characters qualifies, with curly braces escaped; <mo>{</mo> returns "\{" and <mo>+</mo>
      // returns null.
      if (entname == null) 
      {
        //it's NOT considered a def entity
        if (xel.getAttribute("stretchy").equals("false"))
           return null;
        try 
        { 
            nval =  getNodeString(xel.getFirstChild().getNodeValue().trim());    
        }
        catch(Exception exc)
        {
            return null;  
        }
        
        if (nval.equals("{") || nval.equals("}") || nval.equals("(") || 
            nval.equals(")") || nval.equals("|") || nval.equals("[") || nval.equals("]") )
        {
           // Writes the accepted character to standard output; this has no effect on the result.
           System.out.println("nval: " + nval);
           if (nval.equals("{"))
              nval = "\\{"; 
           if (nval.equals("}"))
              nval = "\\}"; 
           ret = nval;
        }
        else 
           return null;
      } 
      else 
      {
         // Entity case: stretchy="false" rules it out here too, and ret is set only for the two
         // names tested below, so any other entity returns null.
         if (xel.getAttribute("stretchy").equals("false"))
            return null;            
         if (entname.equals("langle"))   
            ret = "<";
         if (entname.equals("rangle"))   
            ret = ">";         
      }
      
      return ret;
   }
    
   /** 
    * Returns name of method handler, which supports given XML tag.
    * @param tag - XML-String tag
    * @return String - name of handler method
    */ 
   private String getHandleMethodName(String tag) 
   {
      // The first letter is upper-cased and the rest lower-cased, so "munderover" gives
      // "addMunderover". A tag with a hyphen, such as annotation-xml, gives a name no Java method
      // can have, so it is never dispatched.
      return "add" + tag.substring(0, 1).toUpperCase() + tag.substring(1).toLowerCase();
   }
   
   /** 
    * Returns MetaTeX translation of current MathML source string.
    * @return String 
    */    
   protected String getMetaTex() 
   {
      // Holds the text of the last translation run; startTranslation resets it to empty before
      // rendering.
      return m_result;
   }
    
   /** 
    * Returns the value of parsed node, conforming the MetaTeX syntax.
    * @param val -  an tag + node.getNodeValue().trim() value
    * @return String
    */
   private String getNodeString(String val) throws ParseException 
   {
      String ret = "";
      int code;
      
      // A value of "%" plus at least two characters is read as a hexadecimal code: "%3D" becomes
      // 0x3D and then "=" via getAsciiSymbol. A bare "%" or "%A" passes through unchanged.
      if (val.startsWith("%") && val.length() > 2)
      {
         String tmp = "0x" + val.substring(1, val.length());
         try 
         {
            code = Integer.decode(tmp).intValue();
        }
        catch(Exception exc) 
        {
           // Non-hex digits, as in "%zz", become a ParseException carrying the attempted code.
           throw new ParseException("Bad symbol code: " + tmp, 0);
        }
        ret += getAsciiSymbol(code);
     }
     else 
        ret = val;
     
     // Only the exact five-character text &lt; is replaced; any other value starting with & is
     // kept as computed above.
     if (val.startsWith("&") && val.equals("&lt;"))
        ret = "<";
        
     return ret;
   }
   
   /**
    * Returns text-based content of JAR-file 
    * (like Unicode translation table, Escapes table etc.)
    */
   private String getTextFromJAR(String fileName, Object classFromNeededPackage) 
   { 
      // A null name returns null before any resource lookup.
      if(fileName == null){
         return null;
      }
        
      String text = null;
      byte[] thanksToNetscape = (byte[])null;
      // The resource is resolved relative to the runtime class of the passed object. A missing
      // resource gives a null stream, and the exception that follows is caught, so the method
      // returns null.
      InputStream in = classFromNeededPackage.getClass().getResourceAsStream(fileName);
      
      try {
         // The buffer is sized from available() and filled by a single read; new String decodes
         // the bytes with the platform default charset.
         int length = in.available();
         thanksToNetscape = new byte[length];
         in.read(thanksToNetscape);
         text = new String(thanksToNetscape);
      }
      catch(Exception exc) {
         System.out.println("caught an exception");  
         exc.printStackTrace();
         return null;
      }
      return text;
    }
   
   /** 
    * Returns MetaTeX value of the entity content.
    * @param xel -  an one of ENTITY node
    * @return String
    */ 
   private String processEntity(Element xel)
   {
      // Walks the direct children in order and concatenates them: each entity reference becomes "
      // \" plus its mapped or raw name, and each text node " " plus its value. <mo>&le;</mo> gives
      // " \leq ", <mn>12</mn> gives " 12", and an element with neither kind of child gives an
      // empty string.
      NodeList nl = xel.getChildNodes();
      Node node;
      EntityReference ref;
      String nval;
      String ret = "";
      
      for (int i = 0; i < nl.getLength(); i++) 
      {
         node = nl.item(i);
         if(node instanceof EntityReference) 
         {
            ref = (EntityReference) node;
            if (m_greekTagsConform.get(ref.getNodeName()) != null) 
               ret += " \\" + (String)m_greekTagsConform.get(ref.getNodeName()); //Conform to MetaTeX named letters
            else 
            {
               if (m_tagsConform.get(ref.getNodeName()) != null)  
                  ret += " \\" + (String)m_tagsConform.get(ref.getNodeName()); //Conform to MetaTeX SYMBOL TAGS
               else 
               {
                  nval = ref.getNodeName().trim();
                  if (!nval.equals(""))
                     ret += " \\" + nval; 
               } //&nbsp; &shy; or new EntityReference
            }
         }
            
         if(node.getNodeType() == Node.TEXT_NODE) 
         {
            nval = node.getNodeValue();
            // The substitutions compare the whole, untrimmed text value, so a brace or minus with
            // whitespace around it is kept as it is.
            if (nval.equals("{"))
               nval = "\\{"; 
            if (nval.equals("}"))
               nval = "\\}"; 
            if (nval.equals("-"))
               nval = "\\longminus"; 
            ret += " " + nval;
         }
      } 
      return ret;
   }

   /** 
    * Accepts MathML source and call Translator to convert it to MetaTeX.
    * @param src - MathML source 
    */    
   protected void setMathMLSource(String src) throws ParseException
   {
      // Creating DTD
      StringReader srdr = new StringReader("<?xml version=\"1.0\" ?>\n<!DOCTYPE math [\n" + m_dtd + "]> \n" + src);
      // src is appended after the prolog, so it must start with its root element and carry no XML
      // declaration or DOCTYPE of its own; any entity names the source uses must be declared in
      // m_dtd.
      startTranslation(srdr);
   }
   
   /** 
    * Starts translating given MathMl markup to MetaTeX.
    * @param rdr - MathML markup 
    */ 
   private void startTranslation(Reader rdr) throws ParseException
   {
      DOMParser parser = null;
      Document doc = null;
      Element formula;
      try 
      {
         // The DOMParser builds the whole tree up front; SAX errors, I/O errors and any other
         // failure are all rethrown as ParseException with offset 0.
         parser = new DOMParser();
         parser.parse(new InputSource(rdr));
         doc = parser.getDocument();
         formula =  doc.getDocumentElement();
      }
      catch(SAXException SAXE) 
      {
         throw new ParseException("XML Parser error: Wrong XML synopsis: " + SAXE.getMessage(), 0);
      } 
      catch(IOException IOE) 
      {
         throw new ParseException("I/O error: " + IOE.getMessage(),0);
      }
      catch(Exception e) 
      {
         throw new ParseException("Parse error: " + e.getMessage(),0);
      }
      // m_result is cleared before rendering, so if a handler fails below it stays empty rather
      // than holding the previous formula.
      m_result = "";
      Node node;
      Element element;
      String handlerName;
      Class clazz;
      Method methods[];
      String[] dest = new String[1];
      dest[0] = m_result;
      if(formula != null) 
      {
         // A root <mrow> is rendered as a whole, braces included; for any other root, such as
         // <math>, the root tag itself is skipped and only its element children are dispatched.
         if(formula.getNodeName().equals("mrow")) 
            addMrow(formula, dest);
         else
         {
            NodeList nl = formula.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) 
            {
               node = nl.item(i);
               if (node instanceof Element) 
               {
                  element = (Element)node;          
                  handlerName = getHandleMethodName(node.getNodeName());
                  clazz = this.getClass();
                  methods = clazz.getDeclaredMethods();
               
                  for (int j = 0; j < methods.length; j++) 
                  {
                     if (methods[j].getName().equals(handlerName)) 
                     {
                        Object[] params = new Object[2];
                        params[0] = element;
                        params[1] = dest;
                        // Unlike failures in nested handlers, a failure at top level aborts the
                        // translation with a ParseException instead of writing error text.
                        try 
                        {
                           methods[j].invoke(this, params);
                        }
                        catch(Exception e)
                        {
                           throw new ParseException("Parse Error: " + e.getMessage(), 0);
                        }
                     }
                  }
               }
            }
         }
         // dest[0] started as the empty m_result, so it now holds the complete output.
         m_result = dest[0];
         return;
      }
      else 
         throw new ParseException("Parse error", 0);
   }
    
   /** 
    * Creates an instance of converter.
    */
   public MathML2MetaTex3()
   {
      // No setup is needed here; the static tables are filled once when the class loads.
      super();
   }
    
   /** 
    * Translates a MathML string representation to MetaTeX format.
    * @param mathML - MathML string  
    * @return metaTeX - MetaTeX notation string 
    */
   public String translateMathMLtoMetaTeX(String mathML) throws ParseException
   {
      // Each call overwrites m_result, so one instance can translate several formulas one after
      // another.
      this.setMathMLSource(mathML);
      return this.m_result;
   }
   
   // Get first node in first level
   private Element getFirstElement(NodeList nl) 
   {
      // Returns the first direct child that is an element, or null if there is none; text and
      // entity nodes are skipped.
      for (int i = 0; i < nl.getLength(); i++) 
      {
         if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) 
            return (Element) nl.item(i);
      }
      return null;
   }
    
   // Get last node in first level
   private Element getLastElement(NodeList nl) 
   {
      // Scans backward from the last child and returns the first element it meets.
      for (int i = nl.getLength() - 1; i > 0; i--) 
      {
         if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) 
            return (Element) nl.item(i);
      }
      return null;
   }
    
   // Get first entity node in first level
   private EntityReference getFirstEntityReference(NodeList nl) 
   {
      // Returns the first direct entity-reference child, or null; addMover and addMunder use it to
      // find OverBrace and UnderBrace markers.
      for (int i = 0; i < nl.getLength(); i++) 
      {
         if (nl.item(i).getNodeType() == Node.ENTITY_REFERENCE_NODE) 
            return (EntityReference) nl.item(i);
      }
      return null;
   }
   
   /**
    * Invoke process method for each child of element.
    * @param e - XML element
    * @param dest - result
    */
   private void processChildren(Element e, String[] dest) 
   {
      // The same reflective dispatch as in the add methods, shared by the table handlers. It
      // passes the caller's array through unchanged, so extra slots such as the alignment in
      // addMtr's md reach every child. No checked exception leaves it, because every handler
      // failure is caught and written as error text.
      NodeList nl = e.getChildNodes();
      Node node;
      Element element;
      String handlerName;
      Class clazz;
      Method methods[];
      
      for (int i = 0; i < nl.getLength(); i++) 
      {
         node = nl.item(i);
         if (node instanceof Element) 
         {
            element = (Element) node;
            handlerName = getHandleMethodName(node.getNodeName());
            clazz = this.getClass();
            methods = clazz.getDeclaredMethods();
            for (int j = 0; j < methods.length; j++)
            {
               if (methods[j].getName().equals(handlerName))
               {
                  Object[] params = new Object[2];
                  params[0] = element;
                  params[1] = dest;
                  
                  try
                  {
                     methods[j].invoke(this, params);
                  }
                  catch (Exception exc)
                  {
                     dest[0] += " Error handling tag "+node.getNodeName();
                  }
                  break;
               }
            }
         }
      }
   }  
   
   /**
    * Standalone check of how Integer.decode reads an 0x-prefixed string, the call getNodeString
    * relies on; translation never goes through it.
    */
   public static void main(String[] args) {
      System.out.println(java.lang.Integer.decode("0x2288").intValue());
   }
}
