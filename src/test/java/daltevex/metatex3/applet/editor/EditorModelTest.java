/*
 * Drives EditorModel through its editing calls and through EditorView's key handlers: inserting
 * and replacing, moving and extending the selection, deleting, the clipboard, undo and redo, style
 * attributes, the palette file and SubEqFile loading, plus Sorter. Each test builds models from
 * equation strings with one shared parser and compares getEquationString after the steps. Cursor
 * moves made before an edit decide where the text lands, so every step depends on the calls before
 * it.
 */
package daltevex.metatex3.applet.editor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import daltevex.metatex3.Parser;
import daltevex.metatex3.applet.editor.gui.EditorView;
import daltevex.metatex3.applet.editor.util.MyComparator;
import daltevex.metatex3.applet.editor.util.Sorter;

class EditorModelTest {
    /**
     * Parser from ParserFactory, shared by every model built here.
     */
    static final Parser parser = ParserFactory.getParser();

    static EditorModel model(String equation) throws Exception {
        // New model on the shared parser, loaded with the given markup; bad markup such as {x
        // makes it throw ParseException.
        EditorModel model = new EditorModel(parser);
        model.setEquationString(equation);
        return model;
    }

    static void type(EditorModel model, String text) throws Exception {
        // One insert per character, so each character is its own undo step.
        for (int i = 0; i < text.length(); i++) model.insert(String.valueOf(text.charAt(i)));
    }

    @Test
    void everyPaletteButtonInsertsIntoTheEquation() throws Exception {
        // The Locator class name is passed along with the resource path.
        SubEqFile file = new SubEqFile("/daltevex/metatex3/applet/editor/subequations.txt",
                                       "daltevex.metatex3.applet.editor.Locator");
        // Sections come in file order, Accents first and Sums last.
        Vector sections = new Vector(Collections.list(file.getSections()));
        assertEquals("Accents", sections.firstElement());
        assertEquals("Sums", sections.lastElement());
        Parser palette = ParserFactory.getSubEqParser();
        EditorModel model = model("");
        int buttons = 0;
        for (Enumeration e = file.getSections(); e.hasMoreElements(); ) {
            Vector entries = file.getSubequations((String) e.nextElement());
            // Entry 0 of each section is only parsed, with the palette parser; each entry after it
            // is a button, parsed there and then inserted into the model.
            palette.parse((String) entries.elementAt(0));
            for (int i = 1; i < entries.size(); i++, buttons++) {
                String entry = (String) entries.elementAt(i);
                palette.parse(entry);
                model.insert(entry);
            }
        }
        assertTrue(buttons > 50);
        parser.parse(model.getEquationString());
        // The whole result must parse again, and the \empty slots of the first accent entries show
        // as \: placeholders.
        assertTrue(model.getEquationString().startsWith("\\widevec{\\:}\\widebar{\\:}"), model.getEquationString());
    }

    @Test
    void subEqFileSectionsAndComments() throws Exception {
        SubEqFile file = new SubEqFile("/daltevex/metatex3/applet/editor/palette.txt",
                                       "daltevex.metatex3.applet.editor.Locator");
        // getSubequations returns a Vector of entry strings in file order, and a missing file
        // throws.
        assertEquals(Vector.class, file.getSubequations("b").getClass());
        assertEquals(java.util.Arrays.asList("a", "b", "c"), Collections.list(file.getSections()));
        assertEquals(java.util.Arrays.asList("x", "\\frac{\\empty }{y}"), file.getSubequations("b"));
        assertEquals(java.util.Arrays.asList("z"), file.getSubequations("c"));
        assertThrows(Exception.class, () -> new SubEqFile("/no/such/file.txt", "daltevex.metatex3.applet.editor.Locator"));
    }

    @Test
    void insertAppendsAndReplacesTheSelection() throws Exception {
        EditorModel model = model("");
        type(model, "a+b");
        assertEquals("a+b", model.getEquationString());
        // One step back puts the cursor between + and b, so c lands there.
        model.selectPrevious();
        model.insert("c");
        assertEquals("a+cb", model.getEquationString());
        // a selection goes where the inserted text has its first \empty
        model.selectPreviousMulti();
        // Extending back selects c and switches to REPLACE mode; the insert puts c into the \empty
        // slot and returns to INSERT.
        assertEquals(EditorModel.REPLACE, model.getMode());
        model.insert("\\bracem{()}{\\empty }");
        assertEquals("a+\\bracem{()}{c}b", model.getEquationString());
        assertEquals(EditorModel.INSERT, model.getMode());
        // an empty placeholder is filled by what is typed into it
        model = model("");
        model.insert("\\root{\\empty }");
        assertEquals("\\root{\\:}", model.getEquationString());
        // Two steps back reach the \: inside the root, and typing replaces the placeholder.
        model.selectPrevious();
        model.selectPrevious();
        model.insert("2");
        assertEquals("\\root{2}", model.getEquationString());
        // markup survives the editor's subequation tags
        for (String s : new String[] {"a^2+\\frac{b}{c}", "\\bold{x}y", "x_{i}^{2}", "\\root{3}{x}", "\\color{ff0000}{z}"}) {
            // Each of these markups must come back unchanged after loading.
            assertEquals(s, model(s).getEquationString());
        }
        assertThrows(java.text.ParseException.class, () -> model("{x"));
    }

    @Test
    void selectionMovesAlongTheSubequations() throws Exception {
        EditorModel model = model("a+b");
        // From the start, each selectNext moves to the next block in turn: first a, then + further
        // right.
        model.selectNext();
        Rectangle a = model.getSelectedRectangle();
        model.selectNext();
        Rectangle plus = model.getSelectedRectangle();
        assertTrue(plus.x > a.x);
        model.selectPrevious();
        assertEquals(EditorModel.PREVIOUS, model.getDir());
        assertEquals(plus, model.getSelectedRectangle());
        model.selectPrevious();
        assertEquals(a, model.getSelectedRectangle());
        // Stepping back onto a, the insert lands before it.
        model.insert("z");
        assertEquals("za+b", model.getEquationString());

        // a click picks the block under it, before or after it by the half clicked
        model = model("a+b");
        // The rectangles measured on the first model are reused on fresh models of the same
        // equation. A point in the right half of a puts the cursor after a, and a point at the
        // left edge of + puts it before +, which is the same place.
        model.selectPoint(new Point(a.x + a.width - 1, a.y + a.height / 2));
        model.insert("z");
        assertEquals("az+b", model.getEquationString());
        model = model("a+b");
        model.selectPoint(new Point(plus.x + 1, plus.y + plus.height / 2));
        model.insert("z");
        assertEquals("az+b", model.getEquationString());

        // a drag selects the blocks between its ends
        model = model("a+b");
        // Pressing inside a and releasing inside + selects both blocks.
        model.selectPoints(new Point(a.x + 1, a.y + 2), new Point(plus.x + 1, plus.y + 2));
        assertEquals(EditorModel.REPLACE, model.getMode());
        Rectangle selected = model.getSelectedRectangle();
        assertTrue(selected.contains(a) && selected.contains(plus), selected.toString());
        model.delete();
        assertEquals("b", model.getEquationString());
    }

    @Test
    void deleteAndBackspace() throws Exception {
        EditorModel model = model("");
        type(model, "abc");
        model.backSpace();
        assertEquals("ab", model.getEquationString());
        // delete removes the block after the cursor: going forward it first steps onto it
        model.selectPrevious();
        model.selectPrevious();
        model.selectNext();
        model.delete();
        assertEquals("ab", model.getEquationString());
        model.delete();
        assertEquals("a", model.getEquationString());
        model.selectPrevious();
        model.delete();
        // Deleting the last block leaves the empty equation's \: placeholder.
        assertEquals("\\:", model.getEquationString());
        // the last block of a group leaves a placeholder
        model = model("\\root{2}");
        model.selectNext();
        model.backSpace();
        assertEquals("\\root{\\:}", model.getEquationString());
        // a selection is removed whole
        model = model("a+b");
        // selectNext followed by two extensions covers a and +.
        model.selectNext();
        model.selectNextMulti();
        model.selectNextMulti();
        model.delete();
        assertEquals("b", model.getEquationString());
    }

    @Test
    void clipboardUndoAndRedoKeepTenStates() throws Exception {
        EditorModel model = model("");
        type(model, "a+b");
        // Two extensions back select +b for the copy; selectNext then leaves the cursor at the
        // end, where paste adds +b.
        model.selectPreviousMulti();
        model.selectPreviousMulti();
        model.copy();
        model.selectNext();
        model.paste();
        assertEquals("a+b+b", model.getEquationString());
        model.selectPreviousMulti();
        // One extension back selects the last b, and cut removes it.
        model.cut();
        assertEquals("a+b+", model.getEquationString());
        // what was copied stays when another selection is deleted
        model = model("x+y");
        model.selectNext();
        model.selectNextMulti();
        model.copy();
        model.selectNext();
        model.selectNext();
        model.selectNext();
        model.selectNextMulti();
        model.delete();
        assertEquals("x+", model.getEquationString());

        model = model("");
        type(model, "abcdefghijkl");
        // Twelve inserts, but only nine undo steps are kept: twenty undos stop at abc, and twenty
        // redos bring back all twelve letters.
        for (int i = 0; i < 20; i++) model.undo();
        assertEquals("abc", model.getEquationString());
        for (int i = 0; i < 20; i++) model.redo();
        assertEquals("abcdefghijkl", model.getEquationString());
        model.undo();
        // A new insert after an undo drops the undone step, so the redo changes nothing and z
        // takes the place of l.
        model.insert("z");
        model.redo();
        assertEquals("abcdefghijkz", model.getEquationString());
    }

    @Test
    void attributesOfTheSelectionAndOfTheNextInsert() throws Exception {
        EditorModel model = model("x+y");
        model.selectNext();
        model.selectNextMulti();
        model.setSelectedBold(true);
        assertEquals("\\bold{x}+y", model.getEquationString());
        // a styled selection gets a \plain, so that the styles it keeps are written inside it
        model.setSelectedItalic(true);
        assertEquals("\\plain{\\italic{\\bold{x}}}+y", model.getEquationString());
        model.setSelectedBold(false);
        assertEquals("\\plain{\\italic{x}}+y", model.getEquationString());
        // an attribute set inside the \plain is not wrapped on again
        model.setSelectedUnderline(true);
        model.setSelectedOverline(true);
        assertEquals("\\plain{\\overline{\\underline{\\italic{x}}}}+y", model.getEquationString());
        // The colour wraps outside everything, written as six hex digits for red, green and blue.
        model.setSelectedColor(Color.red);
        assertEquals("\\color{ff0000}{\\plain{\\overline{\\underline{\\italic{x}}}}}+y", model.getEquationString());

        model = model("");
        // Insert attributes apply to what is typed later: italic wraps both letters, the colour
        // only r, and Color(0, 0, 5) is written 000005.
        model.setInsertItalic(true);
        model.insert("w");
        model.setInsertColor(new Color(0, 0, 5));
        model.insert("r");
        assertEquals("\\italic{w\\color{000005}{r}}", model.getEquationString());
        // The selection then reports the insert italic and colour.
        assertTrue(model.isSelectedItalic());
        assertEquals(new Color(0, 0, 5), model.getSelectedColor());
    }

    @Test
    void keysAndMouseOfTheView() throws Exception {
        EditorModel model = model("");
        ScrollPane pane = new ScrollPane();
        // The view is built with its ScrollPane, and key events go straight to its handlers.
        EditorView view = new EditorView(model, pane);
        pane.add(view);
        for (char c : "a- b".toCharArray()) view.keyTyped(new KeyEvent(view, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
        // A typed - becomes \longminus, and the space becomes the half space \:.
        assertEquals("a\\longminus \\: b", model.getEquationString());
        // Shift+Left selects b; the control character typed with Ctrl after it removes b, and the
        // next one brings it back.
        view.keyPressed(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, InputEvent.SHIFT_MASK, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED));
        view.keyTyped(new KeyEvent(view, KeyEvent.KEY_TYPED, 0, InputEvent.CTRL_MASK, KeyEvent.VK_UNDEFINED, '\u0018'));
        assertEquals("a\\longminus \\: ", model.getEquationString());
        view.keyTyped(new KeyEvent(view, KeyEvent.KEY_TYPED, 0, InputEvent.CTRL_MASK, KeyEvent.VK_UNDEFINED, '\u001a'));
        assertEquals("a\\longminus \\: b", model.getEquationString());
        view.keyPressed(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_BACK_SPACE, KeyEvent.CHAR_UNDEFINED));
        // Backspace removes b again, and the last control character leaves the equation as it is.
        assertEquals("a\\longminus \\: ", model.getEquationString());
        view.keyTyped(new KeyEvent(view, KeyEvent.KEY_TYPED, 0, InputEvent.CTRL_MASK, KeyEvent.VK_UNDEFINED, '\u0019'));
        assertEquals("a\\longminus \\: ", model.getEquationString());
        // a character the fonts do not hold is not taken
        view.keyTyped(new KeyEvent(view, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\u00e9'));
        assertEquals("a\\longminus \\: ", model.getEquationString());
    }

    @Test
    void sorterOrdersAscendingAndKeepsEqualElementsInOrder() {
        Vector v = new Vector(java.util.Arrays.asList("b2", "a1", "c1", "a2", "b1"));
        // Only first letters are compared, so a1 ties with a2 and b2 with b1.
        Sorter.sort(v, new MyComparator() {
            public int compare(Object first, Object second) {
                return ((String) first).charAt(0) - ((String) second).charAt(0);
            }
        });
        // Equal keys keep their input order, so b2 stays before b1.
        assertEquals(java.util.Arrays.asList("a1", "a2", "b2", "b1", "c1"), v);
    }
}
