/*
 * Loads the subequation palette from a text resource found through the named locator class,
 * grouping the entries by section. The constructor reads the whole file line by line, filling a
 * map from section name to its lines and a list of section names, and closes the reader. It then
 * sorts the names with the default locale's Collator. getSections enumerates names in that sorted
 * order, and getSubequations returns a section's lines in file order, or null for an unknown
 * section.
 */
package daltevex.metatex3.applet.editor;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.text.Collator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import daltevex.metatex3.ResourceLoader;
import daltevex.metatex3.applet.editor.util.MyComparator;
import daltevex.metatex3.applet.editor.util.Sorter;

public class SubEqFile
{
    /**
     * Maps each section name to a Vector of subequation source lines.
     */
    private Hashtable section2subEq = new Hashtable();
    /**
     * Holds the section names, in sorted order once the constructor returns.
     */
    private Vector sections = new Vector();

	public Enumeration getSections()
	{
		return sections.elements();
	}
	
    public Vector getSubequations(String section)
    {
        return (Vector) section2subEq.get(section);
    }

    public SubEqFile(String filename, String locatorClassName)
        throws Exception
    {
        Class loader = Class.forName(locatorClassName);
        InputStream i = ResourceLoader.getResourceStream(filename, loader);
        LineNumberReader r = new LineNumberReader(new InputStreamReader(i));
        String section = null;

        try
        {
            // Blank lines and lines starting with "#" are skipped, and "[name]" starts a new
            // section. Any other line is added to the most recent section.
            while (true)
            {
                String line = r.readLine();
                if (line == null)
                {
                    break;
                }
                else if (line.equals("") || isComment(line))
                {
                }
                else if (isSection(line))
                {
                    section = line2Section(line);
                    addSection(section);
                }
                else
                {
                    addSubequation(section, line);
                }
            }
        }
        finally
        {
            // The reader is closed even if reading or adding a line fails.
            r.close();
        }

        // The Collator orders names by the default locale's rules rather than by raw character
        // codes.
        Collator collator = Collator.getInstance();
        MyComparator c = new MyComparator()
        {
            public int compare(Object first, Object second)
            {
                return collator.compare((String) first, (String) second);
            }
        };
        Sorter.sort(sections, c);
    }

    private void addSection(String section)
    {
        // A repeated section name replaces its earlier list with an empty one and is listed again.
        section2subEq.put(section, new Vector());
        sections.addElement(section);
    }

    private void addSubequation(String section, String subequation)
    {
        Vector subs = (Vector) section2subEq.get(section);
        subs.addElement(subequation);
    }

    private static boolean isComment(String line)
    {
        return line.startsWith("#");
    }

    private static boolean isSection(String line)
    {
        return line.startsWith("[");
    }

    private static String line2Section(String line)
    {
        // Drops the first and last character, so "[Greek]" gives "Greek".
        return line.substring(1, line.length()-1);
    }
}
