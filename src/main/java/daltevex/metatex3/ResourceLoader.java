/*
 * Reads class-path resources and parses a whitespace-separated key/value format into a Hashtable.
 * On each line the first token is the key, and the word or number tokens after it, joined with
 * single spaces, form the value. Any failure is printed to stderr and rethrown as a
 * RuntimeException.
 */
package daltevex.metatex3;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.util.Hashtable;

public class ResourceLoader {

    public static InputStream getResourceStream(String path, Class loader) {
        try {
            // Relative paths resolve against the package of loader. A missing resource gives null,
            // which then fails in loadProperties when the reader is built.
            return loader.getResourceAsStream(path);
        } catch (Throwable t) {
            t.printStackTrace();
            throw new RuntimeException("failed to get resource "+path+" with loader "+loader);
        }
    }

    public static Hashtable loadProperties(String path, Class loader) {
        InputStream in = null;
        try {
            Hashtable rv = new Hashtable();
            in = getResourceStream(path, loader);
            StreamTokenizer st = new StreamTokenizer(new InputStreamReader(in));
            // End-of-line tokens are reported so that a value stops at the line end instead of
            // running into the next key.
            st.eolIsSignificant(true);
            while (st.nextToken() != StreamTokenizer.TT_EOF) {
                if (st.ttype == StreamTokenizer.TT_EOL) {
                    continue;
                }
                String key   = st.sval;
                String value = "";
                int    vt;
                while ( true ) {
                    vt = st.nextToken();
                    if (vt == StreamTokenizer.TT_WORD)
                        value = value+" "+st.sval;
                    else if (vt == StreamTokenizer.TT_NUMBER)
                        value = value+" "+st.nval;
                    else {
                        // The ending token is pushed back so the outer loop sees it; an end of
                        // line is then skipped there.
                        st.pushBack();
                        break;
                    }
                }
                // Drops the space added before the first value token. A key with no value maps to
                // an empty string, and a repeated key keeps its last value.
                if (!value.equals(""))
                    value = value.substring(1);
                rv.put(key, value);
            }
            return rv;
        } catch (Exception e) {
            System.err.println("ResourceLoader.loadProperties: "+e);
            e.printStackTrace(System.err);
            throw new RuntimeException("failed to load properties path="+path+" loader="+loader);
        } finally {
            try {
                // Errors on close are ignored so they cannot replace the result or the original
                // failure.
                if (in != null) in.close();
            } catch (IOException e) {}
        }
    }

}
