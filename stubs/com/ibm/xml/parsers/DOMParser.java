package com.ibm.xml.parsers;

// Stand-in for the outside DOM parser of this name, which no registry serves: only the members
// the project calls, handed on to xercesImpl's DOM parser, which keeps entity-reference nodes.

import java.io.IOException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DOMParser {
    private org.apache.xerces.parsers.DOMParser parser = new org.apache.xerces.parsers.DOMParser();

    public void parse(InputSource source) throws SAXException, IOException {
        parser.parse(source);
    }

    public Document getDocument() {
        return parser.getDocument();
    }
}
