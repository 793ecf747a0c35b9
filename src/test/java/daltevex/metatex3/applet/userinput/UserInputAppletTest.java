/*
 * Drives the user-input applet without a browser and checks its configuration parser. The first
 * test loads the applet's question and builds an answer with an editor model from the palette
 * file. It then submits the answer and reads the verdict from the status text colour. Finally it
 * has the applet show the answer through the converter servlet. The second test reads config
 * resources directly, checking the headers that are read and the two files that must be refused.
 */
package daltevex.metatex3.applet.userinput;

import static daltevex.metatex3.servlet.WebApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.io.IOException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import daltevex.metatex3.applet.AppletPage;
import daltevex.metatex3.applet.editor.EditorModel;
import daltevex.metatex3.applet.editor.SubEqFile;
import daltevex.metatex3.applet.util.gui.UserInputTextArea;

class UserInputAppletTest {
    /**
     * A class name passed with each resource path to the config and palette readers.
     */
    static final String LOCATOR = "daltevex.metatex3.applet.userinput.Locator";

    /**
     * Looks only at the applet's direct children and returns the foreground of the first
     * UserInputTextArea, or null if there is none.
     */
    static Color status(UserInputApplet applet) {
        for (Component c : applet.getComponents()) if (c instanceof UserInputTextArea) return c.getForeground();
        return null;
    }

    @Test
    void checksTheAnswerMadeInTheEditor() throws Exception {
        UserInputApplet applet = new UserInputApplet();
        AppletPage page = new AppletPage(applet, "mtConverterUrl", url("/mtConverter"));
        applet.init();
        // `run` is called on the test thread, so the config is loaded before the next line reads
        // it.
        applet.run();
        assertEquals(2, applet.config.getQuestionLines().size());

        // the root from the editor's palette, with 2 typed into it
        EditorModel model = new EditorModel(applet.parser);
        SubEqFile palette = new SubEqFile("/daltevex/metatex3/applet/userinput/userinput_subequations.txt", LOCATOR);
        // Element 1 of the "Roots" group is the root entry inserted into the empty model.
        model.insert((String) palette.getSubequations("Roots").elementAt(1));
        model.selectPrevious();
        model.selectPrevious();
        model.insert("2");
        applet.submitAnswer(model.getEquationString());
        applet.checkAnswer();
        // Green (0,122,0) marks a right answer. Appending `x` to the same equation below turns it
        // red.
        assertEquals(new Color(0, 122, 0), status(applet));
        applet.submitAnswer(model.getEquationString() + "x");
        applet.checkAnswer();
        assertEquals(Color.red, status(applet));
        // Plain spaces are ignored but a tab is not, so `\root{\t2}` counts as different.
        assertTrue(applet.areEqualIgnoreSpaces("\\root{ 2 }", "\\root{2}"));
        assertFalse(applet.areEqualIgnoreSpaces("\\root{\t2}", "\\root{2}"));

        applet.showAnswer();
        // The page's first shown URL must answer 200 with a GIF that has ink.
        gif((java.net.HttpURLConnection) page.shown.get(0).openConnection());
    }

    @Test
    void configHeadersAndTheInitialEquation() throws Exception {
        // The `with-initial` resource yields two question lines, an answer and an initial
        // equation. The other two resources must make the constructor throw IOException.
        UserInputConfig config = new UserInputConfig("/daltevex/metatex3/applet/userinput/with-initial.txt", LOCATOR);
        assertEquals(Arrays.asList("a", "b"), config.getQuestionLines());
        assertEquals("x=1", config.getAnswer());
        assertTrue(config.isInitialEquationSet());
        assertEquals("x=", config.getInitialEquation());
        assertThrows(IOException.class,
                     () -> new UserInputConfig("/daltevex/metatex3/applet/userinput/no-question.txt", LOCATOR));
        assertThrows(IOException.class,
                     () -> new UserInputConfig("/daltevex/metatex3/applet/userinput/bad-initial.txt", LOCATOR));
    }
}
