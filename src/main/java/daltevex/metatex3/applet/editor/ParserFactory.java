/*
 * Builds parsers that understand the editor's extra tags. There is a default parser, one
 * configured from a resource file located through a given class, and the subequation parser, which
 * uses a fixed resource path. Every one gets the same tag parsers registered by class name.
 */
package daltevex.metatex3.applet.editor;

import daltevex.metatex3.Parser;

public class ParserFactory
{
    public static Parser getSubEqParser()
    {
        return getParser("/daltevex/metatex3/applet/editor/subequations_parser_resources.txt",
            "daltevex.metatex3.applet.editor.Locator");
    }

    public static Parser getParser()
    {
        Parser p = new Parser();
        registerTagParsers(p);
        return p;
    }

    public static Parser getParser(String path, String locatorClassName)
    {
        Parser p = new Parser(path, locatorClassName);
        registerTagParsers(p);
        return p;
    }

    public static void registerTagParsers(Parser p)
    {
        // Adds the "equation", "se" and "empty" tags.
        p.registerTagParser("daltevex.metatex3.applet.editor.EquationBlock");
        p.registerTagParser("daltevex.metatex3.applet.editor.SubEqBlock");
        p.registerTagParser("daltevex.metatex3.applet.editor.EmptyBlock");
    }
}
