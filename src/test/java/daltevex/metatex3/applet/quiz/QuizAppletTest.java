/*
 * Runs the quiz applet against the test web application, as a page would with its parameters. It
 * types into the built editor and clicks submit, then checks what the server stored and where the
 * page was sent. The `find` and `count` helpers walk the applet's component tree so the test can
 * reach the editor and the button.
 */
package daltevex.metatex3.applet.quiz;

import static daltevex.metatex3.servlet.WebApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import daltevex.metatex3.applet.AppletPage;
import daltevex.metatex3.applet.editor.gui.EditorView;
import daltevex.metatex3.applet.util.gui.TextClickButton;

class QuizAppletTest {
    /**
     * Depth-first search in child order: a child container is searched in full before its later
     * siblings are looked at, and the first match wins. Returns null when nothing in the tree is
     * an instance of the type.
     */
    static Component find(Container c, Class<?> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) return child;
            if (child instanceof Container && find((Container) child, type) != null) return find((Container) child, type);
        }
        return null;
    }

    /**
     * Counts matches at every depth, so a matching container and any matching components inside it
     * are each counted.
     */
    static int count(Container c, Class<?> type) {
        int n = 0;
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) n++;
            if (child instanceof Container) n += count((Container) child, type);
        }
        return n;
    }

    @Test
    void submitsTheEditedAnswerAndOpensTheNextPage() throws Exception {
        // A relative path, resolved against the working directory, where the server writes the
        // answer files read back below.
        File question = new File("quiz/questions/pythagoras");
        String after = url("/pages/quiz/userQuestionsList.jsp?userName=applet");
        QuizApplet applet = new QuizApplet();
        // Parameters go in name/value pairs. The initial equation `c=` plus the typed `5` gives
        // the `c=5` expected in the answer file.
        AppletPage page = new AppletPage(applet, "initialEquation", "c=", "submitable", "true",
            "questionName", "pythagoras", "userName", "applet", "quizServletUrl", url("/quiz"), "afterSubmitUrl", after);
        applet.init();
        applet.start();
        // Polls every 100 ms for at most 300 rounds (30 s) because the submit button is not
        // necessarily present as soon as `start` returns.
        for (int i = 0; i < 300 && find(applet, TextClickButton.class) == null; i++) Thread.sleep(100);
        // A further second passes after the button shows before the tree is inspected.
        Thread.sleep(1000);
        assertEquals(1, count(applet, EditorView.class), "one editor is built");
        EditorView view = (EditorView) find(applet, EditorView.class);
        // A KEY_TYPED event carries its character with VK_UNDEFINED as the key code, as AWT
        // requires for typed events.
        view.keyTyped(new KeyEvent(view, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '5'));
        TextClickButton submit = (TextClickButton) find(applet, TextClickButton.class);
        try {
            // Press and then release at (5,5) with a click count of 1, so the button sees a whole
            // click.
            submit.mousePressed(new MouseEvent(submit, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
            submit.mouseReleased(new MouseEvent(submit, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false));
            assertEquals("c=5", new String(Files.readAllBytes(new File(question, "applet.txt").toPath())));
            assertTrue(new File(question, "applet.gif").length() > 0);
            // The page's first shown URL must be the afterSubmitUrl, so submitting moves the page
            // on.
            assertEquals(new URL(after), page.shown.get(0));
        } finally {
            // Deleting in finally keeps a failed run from leaving an answer for the user `applet`
            // behind.
            new File(question, "applet.txt").delete();
            new File(question, "applet.gif").delete();
        }
    }
}
