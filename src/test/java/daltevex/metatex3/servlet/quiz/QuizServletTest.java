/*
 * Runs the quiz servlet and its JSP pages through one student's path and one teacher's path,
 * reading the files the servlet writes back from disk. The main test logs the user in and checks
 * the applet parameters on the user page. It posts an answer as the applet does and fetches the
 * images. Then the teacher grades it, and the user page must show the grade and a locked,
 * filled-in applet. The other tests check which login names are refused and that file lookups
 * outside the quiz folder fail.
 */
package daltevex.metatex3.servlet.quiz;

import static daltevex.metatex3.servlet.WebApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import daltevex.metatex3.servlet.AppletOperations;

class QuizServletTest {
    /**
     * A user name owned by this class; `forgetTheTester` removes its files.
     */
    static final String USER = "tester";
    /**
     * Relative to the working directory, where the servlet's files are expected.
     */
    static final File QUESTION = new File("quiz/questions/pythagoras");

    /**
     * Requires a 302 and returns the Location header as given, which may be an absolute URL.
     */
    static String location(HttpURLConnection c) throws Exception {
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    /**
     * Runs after all tests and also at the start of `answerAndGradeAQuestion`, so files left by an
     * earlier run cannot change its result. It deletes the user entry and the answer, image and
     * grade files.
     */
    @AfterAll
    static void forgetTheTester() {
        new File("quiz/users", USER).delete();
        for (String suffix : new String[] {".gif", ".txt", "_grade.txt"}) new File(QUESTION, USER + suffix).delete();
    }

    @Test
    void answerAndGradeAQuestion() throws Exception {
        forgetTheTester();
        String page = location(post("/quiz", "operation=login&userName=" + USER));
        assertTrue(page.endsWith("/pages/quiz/userQuestionsList.jsp?userName=" + USER), page);
        // Cuts the absolute Location down to its path, because `get` prepends the server base.
        String userPage = text(get(page.substring(page.indexOf("/pages"))));
        assertTrue(userPage.contains("<applet code=\"daltevex.metatex3.applet.quiz.QuizApplet\""), userPage);
        assertTrue(userPage.contains("<param name=\"initialEquation\" value=\"c=\">"), userPage);
        assertTrue(userPage.contains("<param name=\"submitable\" value=\"true\">"), userPage);
        // The page points the applet at this server's quiz servlet URL.
        assertTrue(userPage.contains("<param name=\"quizServletUrl\" value=\"" + url("/quiz") + "\">"), userPage);
        gif(get("/quiz?operation=getQuestionImage&questionName=pythagoras"));

        // the answer as QuizApplet posts it
        String reply = AppletOperations.getReplyForPost(url("/quiz"), "operation=answer&answer="
            + encode("c=\\root{a^2+b^2}") + "&questionName=pythagoras&userName=" + USER);
        // The servlet answers the applet with a bare `OK`.
        assertEquals("OK", reply);
        // The answer is stored unchanged in `<user>.txt` in the question folder.
        assertEquals("c=\\root{a^2+b^2}", new String(Files.readAllBytes(new File(QUESTION, USER + ".txt").toPath())));
        gif(get("/quiz?operation=getAnswerImage&questionName=pythagoras&userName=" + USER));
        gif(get("/quiz?operation=getCorrectAnswerImage&questionName=pythagoras"));

        String teacherPage = text(get("/pages/quiz/teacherQuestionsList.jsp"));
        // Before grading, the teacher page has an empty grade field named `user.<name>`.
        assertTrue(teacherPage.contains("<input type=\"text\" name=\"user." + USER + "\" value=\"\">"), teacherPage);
        // A grade is posted under the same `user.<name>` field name, and the servlet redirects
        // back to the teacher page.
        String back = location(post("/quiz", "operation=grade&questionName=pythagoras&user." + USER + "=5"));
        assertTrue(back.endsWith("/pages/quiz/teacherQuestionsList.jsp"), back);
        assertEquals("5", new String(Files.readAllBytes(new File(QUESTION, USER + "_grade.txt").toPath())));
        userPage = text(get("/pages/quiz/userQuestionsList.jsp?userName=" + USER));
        assertTrue(userPage.contains("grade: <b>5</b>"), userPage);
        // Once graded, the applet is no longer submitable and starts from the stored answer.
        assertTrue(userPage.contains("<param name=\"submitable\" value=\"false\">"), userPage);
        assertTrue(userPage.contains("<param name=\"initialEquation\" value=\"c=\\root{a^2+b^2}\">"), userPage);
    }

    @Test
    void loginRefusesTheNamesOfTheQuestionFiles() throws Exception {
        // Each of these names, the empty one included, is sent back to the login page with
        // `error=login`.
        for (String name : new String[] {"answer", "question", "initial_equation", ""}) {
            String page = location(post("/quiz", "operation=login&userName=" + name));
            assertTrue(page.endsWith("/pages/quiz/index.jsp?error=login"), page);
        }
        // A missing user name is refused in the same way.
        assertTrue(location(post("/quiz", "operation=login")).endsWith("?error=login"));
        // The refusal message appears only when the error parameter is present.
        assertTrue(text(get("/pages/quiz/index.jsp?error=login")).contains("cannot be used"));
        assertFalse(text(get("/pages/quiz/index.jsp")).contains("cannot be used"));
    }

    @Test
    void filesStayInsideTheQuizFolder() throws Exception {
        // Relative paths that climb out of the question folder, and a question that does not
        // exist, must each give a 500.
        assertEquals(500, get("/quiz?operation=getQuestionImage&questionName=" + encode("../../../requests")).getResponseCode());
        assertEquals(500, get("/quiz?operation=getAnswerImage&questionName=pythagoras&userName=" + encode("../../users/x")).getResponseCode());
        assertEquals(500, get("/quiz?operation=getQuestionImage&questionName=nosuch").getResponseCode());
    }
}
