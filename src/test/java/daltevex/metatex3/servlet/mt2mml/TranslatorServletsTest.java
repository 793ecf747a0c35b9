/*
 * Tests the two translation servlets, MetaTeX markup to MathML and back. Requests go through
 * AppletOperations, the same route the applets use, and replies start with `OK:` or `ERROR:`. The
 * checks cover elements and entities in the output, that the output parses, and a round trip
 * through both servlets. A plain post with the wrong parameter name must fail with 500.
 */
package daltevex.metatex3.servlet.mt2mml;

import static daltevex.metatex3.servlet.WebApp.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import daltevex.metatex3.Parser;
import daltevex.metatex3.servlet.AppletOperations;

class TranslatorServletsTest {
    /**
     * Replies are read as strings starting with `OK:` or `ERROR:`.
     */
    static String postAsApplet(String path, String query) throws Exception {
        return AppletOperations.getReplyForPost(url(path), query);
    }

    @Test
    void markupToMathMl() throws Exception {
        String reply = postAsApplet("/mt2mml", "mtText=" + encode("x^2+\\frac{a}{\\alpha}"));
        assertTrue(reply.startsWith("OK:<math>"), reply);
        // `x^2` comes out as `msubsup` rather than `msup`, and `\alpha` as the `&alpha;` entity.
        assertTrue(reply.contains("<msubsup>") && reply.contains("<mfrac>") && reply.contains("&alpha;"), reply);
        reply = postAsApplet("/mt2mml", "mtText=" + encode("\\Epsilon\\Eta"));
        assertTrue(reply.contains("&Egr;&EEgr;"), reply);
        reply = postAsApplet("/mt2mml", "mtText=" + encode("{ab"));
        // An unclosed brace gives this exact error reply.
        assertEquals("ERROR:failed to parse MetaTeX '{ab'", reply);
    }

    @Test
    void mathMlToMarkup() throws Exception {
        String reply = postAsApplet("/mml2mt", "mmlText="
            + encode("<mrow><mi>x</mi><mo>&le;</mo><mi>&Agr;</mi><mo>&rarr;</mo><mi>&infin;</mi></mrow>"));
        assertTrue(reply.startsWith("OK:"), reply);
        // Drops the three-character `OK:` prefix.
        String markup = reply.substring(3);
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of `x`s; exactly one must appear.
        assertEquals(1, markup.split("x", -1).length - 1, markup);
        assertTrue(markup.contains("\\leq") && markup.contains("\\Alpha") && markup.contains("\\rightarrow")
                   && markup.contains("\\infty"), markup);
        // Parsing must not throw, so the markup produced is valid input for the parser.
        new Parser().parse(markup);
        markup = postAsApplet("/mml2mt", "mmlText=" + encode("<math><mstyle color=\"red\"><mi>&EEgr;</mi></mstyle></math>"));
        // A red `mstyle` becomes `\color{ff0000}{…}` around the content.
        assertTrue(markup.startsWith("OK:\\color{ff0000}{") && markup.contains("\\Eta"), markup);
        assertTrue(postAsApplet("/mml2mt", "mmlText=" + encode("<math><mi>x</mi>")).startsWith("ERROR:"));
        assertTrue(postAsApplet("/mml2mt", "mmlText=" + encode("<math><mi>&nosuch;</mi></math>")).startsWith("ERROR:"));
    }

    @Test
    void markupSurvivesTheRoundTrip() throws Exception {
        for (String markup : new String[] {"\\frac{a}{b}", "\\root{x}", "\\bracem{()}{y}", "x^2"}) {
            // The first reply is assumed to be `OK:`, and its prefix is cut without checking.
            String mml = postAsApplet("/mt2mml", "mtText=" + encode(markup)).substring(3);
            String back = postAsApplet("/mml2mt", "mmlText=" + encode(mml));
            assertTrue(back.startsWith("OK:"), back);
            new Parser().parse(back.substring(3));
        }
        // Posting without `mtText`/`mmlText`, and outside AppletOperations, gets a 500.
        assertEquals(500, post("/mt2mml", "text=x").getResponseCode());
        assertEquals(500, post("/mml2mt", "text=x").getResponseCode());
    }
}
