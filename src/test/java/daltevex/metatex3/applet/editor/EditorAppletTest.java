/*
 * Runs EditorApplet against the test web application through AppletPage and follows its life in
 * order: init and run, editing through its private model, the picture and MathML round trips to
 * the server, then stop and destroy. Private fields are read by reflection to reach the model and
 * the MathML window. A second test checks that init refuses to start without every server
 * parameter.
 */
package daltevex.metatex3.applet.editor;

import static daltevex.metatex3.servlet.WebApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.jupiter.api.Test;

import daltevex.metatex3.applet.AppletPage;

class EditorAppletTest {
    @Test
    void opensEmptyShowsItsPictureAndTranslatesMathMl() throws Exception {
        EditorApplet applet = new EditorApplet();
        // Each converter URL points at the test web application; the channel and icon ids 7 and 8
        // come back at the end of the picture URL.
        AppletPage page = new AppletPage(applet, "mtConverterUrl", url("/mtConverter"),
            "mmlConverterUrl", url("/mmlConverter"), "mt2MmlTranslatorUrl", url("/mt2mml"),
            "mml2MtTranslatorUrl", url("/mml2mt"), "idChannel", "7", "idIcon", "8", "idUser", "9");
        applet.init();
        applet.run();
        // A fresh applet shows the half space \: as its empty equation.
        assertEquals("\\:", applet.getEquation());
        // the model's own empty equation: Shift+Right, Bold, then typing
        java.lang.reflect.Field field = EditorApplet.class.getDeclaredField("model");
        field.setAccessible(true);
        EditorModel model = (EditorModel) field.get(applet);
        model.selectNextMulti();
        model.setSelectedBold(true);
        assertNotNull(model.getSelectedRectangle());
        model.insert("x");
        assertEquals("x", applet.getEquation());
        // Undo goes back to the empty equation; repeating the selection and bold steps then gives
        // y.
        model.undo();
        assertEquals("\\:", applet.getEquation());
        model.selectNextMulti();
        model.setSelectedBold(true);
        model.insert("y");
        assertEquals("y", applet.getEquation());
        applet.showMathMLFrame();

        // OK: the picture of the equation by the cookie round trip
        applet.setEquation("x^2+\\alpha");
        applet.showMetaTexAsGif(applet.getEquation());
        URL picture = page.shown.get(0);
        // The picture URL asks the server for operation getImageFromCookie, and the response is
        // handed to WebApp's gif.
        assertTrue(picture.getQuery().startsWith("operation=getImageFromCookie&cookie="), picture.toString());
        assertTrue(picture.getQuery().endsWith("&idChannel=7&idIcon=8"), picture.toString());
        gif((HttpURLConnection) picture.openConnection());

        // the MathML window: Load, Edit, Get GIF and a server error
        String mml = applet.translateMetaTex2MathML(applet.getEquation());
        // The MathML must start with the math element and carry alpha as the entity &alpha;, and
        // translating it back must give markup containing \alpha.
        assertTrue(mml.startsWith("<math>") && mml.contains("&alpha;"), mml);
        applet.setEquation(applet.translateMathML2MetaTex(mml));
        assertTrue(applet.getEquation().contains("\\alpha"), applet.getEquation());
        applet.showMathMLAsGif(mml);
        gif((HttpURLConnection) page.shown.get(1).openConnection());
        // An unclosed math element makes the translation fail with a message that starts with XML
        // Parser error.
        Exception error = assertThrows(Exception.class, () -> applet.translateMathML2MetaTex("<math><mi>x</mi>"));
        assertTrue(error.getMessage().startsWith("XML Parser error"), error.getMessage());
        applet.stop();
        // leaving the page disposes of the MathML window and leaves the host running
        field = EditorApplet.class.getDeclaredField("mathMLFrame");
        field.setAccessible(true);
        java.awt.Frame frame = (java.awt.Frame) field.get(applet);
        applet.destroy();
        assertFalse(frame.isDisplayable());
    }

    @Test
    void initNeedsEveryServerParameter() throws Exception {
        EditorApplet applet = new EditorApplet();
        new AppletPage(applet, "mtConverterUrl", "a", "mmlConverterUrl", "b", "mt2MmlTranslatorUrl", "c",
                       "mml2MtTranslatorUrl", "d", "idChannel", "e", "idIcon", "f");
        // The other six parameters are arbitrary strings; with idUser missing, init throws
        // RuntimeException naming that parameter.
        assertEquals("idUser applet parameter is not set", assertThrows(RuntimeException.class, applet::init).getMessage());
    }
}
