/*
 * Keeps the editor's equation as a marked-up string together with the Block tree parsed from it,
 * and turns each user action into a string edit followed by a fresh parse. Every edit goes through
 * setEquation, which replaces rootBlock, and then refreshState, which rebuilds the start-offset
 * index, the parent map, the on-screen rectangles and the sorted lists that navigation and
 * hit-testing read. Selection is a caret (selectedBlock plus a side, dir) in INSERT mode, or a
 * range startDragBlock..endDragBlock in REPLACE mode. Most public mutators finish by calling
 * commitState for undo and then firing listener events so views can repaint.
 */
package daltevex.metatex3.applet.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import daltevex.metatex3.Block;
import daltevex.metatex3.FontBlock;
import daltevex.metatex3.Parser;
import daltevex.metatex3.applet.editor.util.MyComparator;
import daltevex.metatex3.applet.editor.util.Sorter;

/**
 * This is a root (model) class for editor. All user actions are echoed here.
 * Most Block related things like selection, replacement etc. are implemented here.
 * This class provides for selection of blocks by arrows and by mouse dragging,
 * adding text and deletion, font attributes, clipboard and undo.
 * Fires events for listeners and keeps block positions and rectangles.
 */
public class EditorModel {

	private static boolean DEBUG = false;
	/**
	 * Starting text for a new or cleared editor: an equation wrapper holding one empty block. The
	 * number of undo states and the "empty equation" checks in setSelectedAttribute compare
	 * against this exact string.
	 */
	private static String INITIAL_STRING = "\\"+EquationBlock.HANDLED_TAG+"{\\"+EmptyBlock.HANDLED_TAG+" }";
	/**
	 * Offset that insert2Root looks up in blockStarts to find the first child of the equation; if
	 * an EmptyBlock starts there, that block is filled rather than adding text beside it.
	 */
	private static int FIRST_EMPTY_START = 10;
	private static String SUB = SubEqBlock.HANDLED_TAG;
	/**
	 * Markup of an empty block; the trailing space ends the command name, so the result can sit
	 * directly before other text.
	 */
	private static String EMPTY = "\\"+EmptyBlock.HANDLED_TAG+" ";

	public final static int INSERT   = 1;
	public final static int REPLACE  = 2;

	public final static int PREVIOUS = 1;
	public final static int NEXT     = 2;

	private Parser parser;

	private String equation;
	/**
	 * INSERT means a caret at one side of selectedBlock; REPLACE means a range from startDragBlock
	 * to endDragBlock.
	 */
	private int mode;
	/**
	 * Side of the caret: PREVIOUS is before the selected block and NEXT is after it.
	 */
	private int dir;
	/**
	 * Indexed by character offset into equation. Because memorizeBlocks writes in pre-order, when
	 * several blocks share a start the deepest one is what is stored.
	 */
	private Block[] blockStarts;
	/**
	 * Child-to-parent map. The root maps to itself, so parent walks reach rootBlock and stop there
	 * instead of getting null.
	 */
	private Hashtable block2Parent = new Hashtable();
	/**
	 * Holds only selectable blocks, so its key set is also what memorizeSortedBlocks sorts for
	 * arrow-key navigation.
	 */
	private Hashtable blockRectangles = new Hashtable();
	private Vector blocksSortedByStart = new Vector();
	private Vector blocksSortedByEnd = new Vector();

	private Block rootBlock;
	private Block selectedBlock;
	private Block highlightedBlock;
	private Block startDragBlock;
	private Block endDragBlock;

	private boolean selectedItalic;
	private boolean selectedBold;
	private boolean selectedUnderline;
	private boolean selectedOverline;

	private boolean insertItalic;
	private boolean insertBold;
	private boolean insertUnderline;
	private boolean insertOverline;


	private Color selectedColor;
	private Color insertColor;

	private String clipboard;

	private Vector listeners = new Vector();

	/**
	 * Anchor and moving end of a keyboard range selection. multiPos is the net number of steps the
	 * end has moved: positive means forward, negative means backward.
	 */
	private Block startMulti;
	private Block endMulti;
	private int multiPos;

	/**
	 * Scratch results of prepareReplaced: the selected text rebuilt with its font wrappers, the
	 * equation with that text cut out, and the offset in equationAfterReplace where new text goes.
	 */
	private String replacedString;
	private String equationAfterReplace;
	private int replaceStart;
	/**
	 * Accumulators for the tree searches; they are reset at the start of each search and are only
	 * meaningful during one.
	 */
	private Block nextSubequation;
	private int nextSubequationDistance;
	private Block previousSubequation;
	private int previousSubequationDistance;
	private Block foundBlock;
	private int foundLength;

	public EditorModel (Parser parser) throws ParseException {
		this.parser = parser;
		init();
	}

	/**
	 * init. unselect highlight.
	 */
	public void init () throws ParseException {
		// Resets caret state before the first parse, so the undo snapshot taken by commitState
		// below records a caret after the whole equation.
		mode = INSERT;
		dir = NEXT;
		setEquation(INITIAL_STRING);
		refreshState();
		setSelectedBlock(rootBlock);
		highlightedBlock = rootBlock;
		commitState();
		fireEquationChanged();
		fireSelectedBlockChanged();
		fireHighlightedBlockChanged();
	}

	/**
	 * select previous
	 */
	public void selectPrevious () {
		// A range selection collapses onto its first block with the caret before it, without
		// moving.
		if (mode == REPLACE) {
			mode = INSERT;
			setSelectedBlock(startDragBlock);
			dir = PREVIOUS;
		} else if (dir == NEXT) {
			dir = PREVIOUS;
		} else if (blocksSortedByEnd.indexOf(selectedBlock) == 0) {
			setSelectedBlock(rootBlock);
		} else {
			setSelectedBlock(getPreviousSelectableByEnd(selectedBlock));
		}
		fireSelectedBlockChanged();
	}

	/**
	 * select next
	 */
	public void selectNext () {

		if (mode == REPLACE) {
			mode = INSERT;
			setSelectedBlock(endDragBlock);
			dir = NEXT;
		} else if (dir == PREVIOUS) {
			dir = NEXT;
		} else if (selectedBlock == rootBlock) {
			setSelectedBlock((Block)blocksSortedByEnd.elementAt(0));
		} else {
			setSelectedBlock(getNextSelectableByEnd(selectedBlock));
		}
		fireSelectedBlockChanged();

	}

	/**
	 * select next multi
	 */
	public void selectNextMulti () {

		// The first press turns the caret block into a one-block range. selectBlocks may widen it
		// to an enclosing subequation, so the anchors are taken from startDragBlock afterwards.
		if (mode == INSERT) {
			selectBlocks(selectedBlock, selectedBlock);
			startMulti = endMulti = startDragBlock;
			multiPos = 0;
		} else if (multiPos < 0) {
			// selection continues to grow until it actually changes
			Block oldStart = startDragBlock;
			Block oldEnd = endDragBlock;
			// selectBlocks snaps both ends to whole subequations, so one step can leave the range
			// unchanged; the loop keeps stepping until the range changes.
			while (startDragBlock == oldStart && endDragBlock == oldEnd) {
				endMulti = getNextSelectableByStart(endMulti);
				selectBlocks(startMulti, endMulti);
			}
			multiPos ++;
		} else if (startDragBlock != rootBlock) { // cannot go further
			Block oldStart = startDragBlock;
			Block oldEnd = endDragBlock;
			while (startDragBlock == oldStart && endDragBlock == oldEnd) {
				endMulti = getNextSelectableByEnd(endMulti);
				selectBlocks(startMulti, endMulti);
			}
			multiPos++;
		}
		fireSelectedBlockChanged();
	}

	/**
	 * select previous multi
	 */
	public void selectPreviousMulti () {

		// Mirror of selectNextMulti. Positive multiPos means the end is right of the anchor, so
		// stepping left first shrinks the range by end order, and only then grows it leftward by
		// start order.
		if (mode == INSERT) {
			selectBlocks(selectedBlock, selectedBlock);
			startMulti = endMulti = startDragBlock;
			multiPos = 0;
		} else if (multiPos > 0) {
			// selection continues to grow until it actually changes
			Block oldStart = startDragBlock;
			Block oldEnd = endDragBlock;
			while (startDragBlock == oldStart && endDragBlock == oldEnd) {
				endMulti = getPreviousSelectableByEnd(endMulti);
				selectBlocks(startMulti, endMulti);
			}
			multiPos --;
		} else if (startDragBlock != rootBlock) { // cannot move further
			Block oldStart = startDragBlock;
			Block oldEnd = endDragBlock;
			while (startDragBlock == oldStart && endDragBlock == oldEnd) {
				endMulti = getPreviousSelectableByStart(endMulti);
				selectBlocks(startMulti, endMulti);
			}
			multiPos --;
		}
		fireSelectedBlockChanged();
	}

	/**
	 * insert text as a new subequation
	 */
	public void insert (String text) throws ParseException {
		// The text is always wrapped in its own subequation, so insertInsert can find the new
		// content afterwards as one SubEqBlock.
		insertSub("\\"+SUB+"{"+text+"}");
	}

	/**
	 * Shared by insert and paste. Paste passes clipboard text that is already complete markup, so
	 * it is not wrapped again.
	 */
	private void insertSub (String text) throws ParseException {
		if (mode == INSERT) {
			insertInsert(text);
		} else {
			insertReplace(text);

		}
		commitState();
		fireEquationChanged();
		fireSelectedBlockChanged();
	}
	/**
	 * selected backspace
	 */
	public void backSpace () throws ParseException {
		if (mode == INSERT) {
			backSpaceInsert();
		} else {
			backSpaceReplace();
		}
		commitState();
		fireEquationChanged();
		fireSelectedBlockChanged();
	}

	/**
	 * selected delete
	 */
	public void delete () throws ParseException {
		if (mode == INSERT) {
			deleteInsert();
		} else {
			deleteReplace();
		}
		commitState();
		fireEquationChanged();
		fireSelectedBlockChanged();
	}

	/**
	 * selected copy
	 */
	public void copy () throws ParseException {
		// In INSERT mode copy does nothing and the clipboard keeps its old content.
		if (mode == REPLACE) {
			prepareReplaced();
			clipboard = replacedString;
			// prepareReplaced marked the copied blocks deleted; copying leaves them in place
			rootBlock.restore();
		}
	}

	/**
	 * paste
	 */
	public void paste() throws ParseException {
		if (clipboard != null) {
			insertSub(clipboard);
		}
	}

	/**
	 * cut
	 */
	public void cut() throws ParseException {
		// cut relies on copy leaving the REPLACE selection unchanged, so delete then removes the
		// same range.
		if (mode == REPLACE) {
			copy();
			delete();
		}
	}

	// ---------- insert -------------------

	private void insertInsert (String text) throws ParseException {
		int start;
		if (selectedBlock instanceof EquationBlock) {
			start = insert2Root(text);
		} else if (selectedBlock instanceof EmptyBlock) {
			start = insert2Empty (text);
		} else {
			start = insert2Sub(text);
		}
		// The parent map must be rebuilt before setSelectedBlock, because updateFontAttributes
		// walks parents of blocks in the new tree.
		refreshState();
		setSelectedBlock(getPreviousSubequation(start+text.length()));
		// backward search from the end of the inserted text
		// finds the inserted subequation
		highlightedBlock = selectedBlock;
		dir = NEXT;
	}

	/**
	 * Caret on the whole equation: fill the leading empty block if there is one. Otherwise append
	 * just before the equation's closing brace (equation.length() - 1) or put the text at the
	 * front, depending on dir.
	 */
	private int insert2Root (String text) throws ParseException {
		// use first empty block
		Block block = getBlockByStart(FIRST_EMPTY_START);
		if (block instanceof EmptyBlock) {
			selectedBlock = block;
			return insert2Empty(text);
		} else if (dir == NEXT) { // just append the text
			return insert(text, equation.length() - 1);
		} else { // insert text at the beginning
			return insert(text, FIRST_EMPTY_START);
		}
	}

	/**
	 * Replaces the empty block's text with the new text. If the empty block's direct parent is a
	 * plain Block, the text is wrapped in a subequation first.
	 */
	private int insert2Empty (String text) throws ParseException {
		int ds = 0;
		// If selected empty is not inside subequation
		// then subequation should be inserted.
		if (getParent(selectedBlock).getClass().equals(Block.class)) {
			text = "\\"+SubEqBlock.HANDLED_TAG+"{"+text+"}";
			// ds counts the backslash, the tag and the opening brace. Because insertInsert still
			// holds the unwrapped text, start + ds + prefix + its length points at the inner
			// closing brace, where getPreviousSubequation finds the inserted subequation.
			ds = SubEqBlock.HANDLED_TAG.length() + 2;
		}
		String[] as = getAttributesStrings();
		int end = selectedBlock.getEnd();
		int start = selectedBlock.getStart();
		setEquation(equation.substring(0, start) +
					as[0] +
					text +
					as[1] +
					equation.substring(end));
		return start + ds + as[0].length();
		// ds - to shift beyond the subequation tag and opening brace
		// as[0].length() - to shift beyond font attributes.
	}

	private int insert2Sub (String text) throws ParseException {
		if (dir == NEXT) { // insert after
			return insert (text, selectedBlock.getEnd());
		} else { // insert before
			return insert (text, selectedBlock.getStart());
		}
	}

	/**
	 * Splices the text, wrapped in the current attribute prefix and suffix, at pos. For example,
	 * with prefix "\italic{" and pos 40, the text begins at 48, which is the value returned.
	 */
	private int insert (String text, int pos) throws ParseException {
		String[] as = getAttributesStrings();
		setEquation(equation.substring(0, pos) +
					as[0] +
					text +
					as[1] +
					equation.substring(pos));
		return pos + as[0].length();
	}

	// ---------- delete -------------------

	private void deleteInsert () throws ParseException {
		if (selectedBlock == rootBlock) { // whole equation selected
			// Caret on the whole equation: when it is before everything, the equation is cleared;
			// when it is after everything, there is nothing to delete.
			if (dir == PREVIOUS) {
				init(); // delete all
			} else {
				Toolkit.getDefaultToolkit().beep(); // end reached
			}
			return;
		} else {
			// Work on the outermost font wrapper around the selection, so deleting a block also
			// removes its \bold{...}-style wrappers.
			Block block = getEnclosingFontBlock(selectedBlock);
			if (dir == NEXT) {
				Block next = getNextSubequation(selectedBlock.getEnd());
				if (next == null) {	     // end of string reached
					Toolkit.getDefaultToolkit().beep();
					return;
				} else {
					Block nextBlock = getEnclosingFontBlock(next);
					// The move is refused when the next subequation is outside the current block's
					// nearest non-font container. Crossing into it would mean leaving a font
					// group.
					if (!areAdjacent(block, nextBlock)) { // avoid
						Toolkit.getDefaultToolkit().beep(); // popping font
						return;
					} else {
						setSelectedBlock(next);
						dir = PREVIOUS;
						fireSelectedBlockChanged();
					}
				}
			} else { // PREVIOUS
				deletePrevious(block);
			}
		}
	}

	/**
	 * Deletes block, which is the font-wrapped block under the caret. Inside a plain Block, its
	 * text is cut out entirely. Anywhere else, deleteLast keeps the slot filled with an empty
	 * block.
	 */
	private void deletePrevious (Block block)
		throws ParseException {
		Block parent = getParent(block);
		if (parent.getClass().equals(Block.class)) {
			delete(block); // delete whole block
			// The searches run on the new tree but use the old start offset. After the cut,
			// whatever followed now begins at block.getStart(); if that is not in the same
			// container, the caret goes after the previous subequation instead.
			Block next = getNextSubequation(block.getStart());
			if (!areAdjacent(block, next)) { // deleted block is last
				next = getPreviousSubequation(block.getStart());
				dir = NEXT;
			}
			refreshState();
			setSelectedBlock(next);
			highlightedBlock = selectedBlock;
		} else {
			deleteLast(block);
		}
	}

	// ---------- backSpace -------------------

	private void backSpaceInsert () throws ParseException {
		if (selectedBlock instanceof EquationBlock) {
			if (dir == NEXT) {
				init(); // delete all
			} else {
				Toolkit.getDefaultToolkit().beep(); // start reached
			}
			return;
		} else {
			Block block = getEnclosingFontBlock(selectedBlock);
			if (dir == NEXT) {
				backSpaceNext(block);
			} else { // PREVIOUS
				Block previous = getPreviousSubequation(selectedBlock.getStart());
				if (previous == null) {	     // start of string reached
					Toolkit.getDefaultToolkit().beep();
					return;
				} else {
					Block previousBlock = getEnclosingFontBlock(previous);
					if (!areAdjacent(block, previousBlock)) { // avoid
						Toolkit.getDefaultToolkit().beep(); // popping font
						return;
					} else {
						setSelectedBlock(previous);
						dir = NEXT;
					}
				}
			}
		}
	}

	/**
	 * Mirror of deletePrevious: it cuts the block, then puts the caret after the preceding
	 * subequation, or, if the cut block was first in its container, before the following one.
	 */
	private void backSpaceNext (Block block)
		throws ParseException {
		Block parent = getParent(block);
		if (parent.getClass().equals(Block.class)) {
			delete(block); // delete whole block
			Block previous = getPreviousSubequation(block.getStart());
			if (!areAdjacent(block, previous)) { // deleted block is first
				previous = getNextSubequation(block.getStart());
				dir = PREVIOUS;
			}
			refreshState();
			setSelectedBlock(previous);
			highlightedBlock = selectedBlock;
		} else {
			deleteLast(block);
		}
	}

	// ---------- utils like delete -------------------

	private void delete (Block block) throws ParseException {
		setEquation(equation.substring(0, block.getStart()) +
					equation.substring(block.getEnd()));
	}

	/**
	 * Used where removing the text outright would leave an empty group. The block becomes an empty
	 * block, and the caret lands on it through blockStarts at the same offset.
	 */
	private void deleteLast (Block block) throws ParseException {
		setEquation(equation.substring(0, block.getStart()) +
					EMPTY +
					equation.substring(block.getEnd()));
		refreshState();
		setSelectedBlock(getBlockByStart(block.getStart()));
		highlightedBlock = selectedBlock;
	}

	// ---------- insertReplace -------------------

	private void insertReplace (String text) throws ParseException {
		prepareReplaced();
		int index = text.indexOf(EMPTY);
		if (index != -1) { // substitute replaced if present
			text = text.substring(0, index) + replacedString +
			text.substring(index + EMPTY.length());
		}
		if (startDragBlock == rootBlock ||
			equationAfterReplace.length() <=
			EquationBlock.HANDLED_TAG.length() + 3) {
			// entire text or all but {} is selected
			init();
			insert2Root(text);
		} else {
			// prefix and postfix are the font markup between the outermost font wrapper and the
			// start of the selection. The new text takes the font attributes of the first selected
			// block.
			Block block = getEnclosingFontBlock(startDragBlock);
			String prefix = equation.substring(
				block.getStart(), startDragBlock.getStart());
			String postfix = equation.substring(
					startDragBlock.getEnd(), block.getEnd());
			setEquation(
				equationAfterReplace.substring(0, replaceStart) +
				prefix + text + postfix +
				equationAfterReplace.substring(replaceStart));
		}
		refreshState();
		mode = INSERT;
		// The search starts at replaceStart, where the new text begins, so the caret lands after
		// the first subequation of the inserted text.
		setSelectedBlock(getNextSubequation(replaceStart));
		highlightedBlock = selectedBlock;
		dir = NEXT;
	}

	// ---------- other stuff -------------------

	private void deleteReplace () throws ParseException {
		if (startDragBlock == rootBlock) { // whole equation selected
			init();
		} else {
			prepareReplaced(); // calculates replaceStart
			if (equationAfterReplace.length() <=
				EquationBlock.HANDLED_TAG.length() + 3) {
				// all but {} is selected.
				init();
			} else {
				// insert \empty command if braces are adjacent
				int start = replaceStart;
				char previous = getPreviousChar(equationAfterReplace, start);
				char next = getNextChar(equationAfterReplace, start);
				// If the cut leaves "{" and "}" facing each other with only whitespace between
				// them, an empty block is put there so the group still has a child.
				if (previous == '{' && next == '}') {
					equationAfterReplace =
						equationAfterReplace.substring(0, start) +
						EMPTY +
						equationAfterReplace.substring(start);
				}
				setEquation(equationAfterReplace);
			}
		}
		refreshState();
		setSelectedBlock(rootBlock);
		highlightedBlock = rootBlock;
		mode = INSERT;
	}

	/**
	 * Scans left from index-1 (not index itself), skipping spaces, tabs and newlines. A
	 * RuntimeException means no other character was found.
	 */
	private char getPreviousChar (String str, int index) {
		for (int i = index-1; i > 0; i--) {
			if (!isSpace(str.charAt(i))) {
				return str.charAt(i);
			}
		}
		throw new RuntimeException(
			"failed to find char before "+index+" in "+str);
	}

	/**
	 * Scans right starting at index itself, which is the first character after the cut. It throws
	 * when only whitespace remains.
	 */
	private char getNextChar (String str, int index) {
		for (int i = index; i < str.length(); i++) {
			if (!isSpace(str.charAt(i))) {
				return str.charAt(i);
			}
		}
		throw new RuntimeException(
			"failed to find char after "+index+" in "+str);
	}

	private boolean isSpace (char ch) {
		if (ch == ' ' || ch == '\t' || ch == '\n') {
			return true;
		}
		return false;
	}

	private void backSpaceReplace () throws ParseException {
		deleteReplace();
	}

	/**
	 * Computes replacedString, equationAfterReplace and replaceStart for the current range. As a
	 * side effect it marks the covered blocks deleted in the current tree, which copy undoes with
	 * restore().
	 */
	private void prepareReplaced () {
		int start = startDragBlock.getStart();
		int end = endDragBlock.getEnd();
		// Whole-equation selection: equationAfterReplace is the bare wrapper, and the insertion
		// point is just after its opening brace.
		if (startDragBlock == endDragBlock && startDragBlock == rootBlock) {
			equationAfterReplace = "\\"+EquationBlock.HANDLED_TAG+
				"{"+"}";
			replaceStart = EquationBlock.HANDLED_TAG.length() + 2;
			// substring skips the opening equation tag and final }
			replacedString = equation.substring(EquationBlock.HANDLED_TAG.length() + 2,
					equation.length() - 1);

		} else {
			// Collects the covered content blocks, adds the font blocks that apply to them, and
			// sorts all of them by start. formReplaced depends on that order to nest wrappers
			// correctly.
			Vector replacedBlocks = fillReplacedBlocks(start, end);
			fillFontBlocks(replacedBlocks);
			sortBlocksByStart(replacedBlocks);
			replacedString = "";
			formReplaced(replacedBlocks);
			equationAfterReplace = EquationConverter.removeEmptyFontBlocks(rootBlock, equation);
			Block firstDeleted = startDragBlock;
			Block parent = getParent(startDragBlock);
			// If the parents of the first block are fully deleted too, the cut begins at the
			// outermost deleted ancestor, so replaceStart is taken from there.
			while (parent.isDeleted()) {
				firstDeleted = parent;
				parent = getParent(parent);
			}
			replaceStart = firstDeleted.getStart();
		}
	}

	/**
	 * Walks offsets from start to end and takes the deepest block at each offset, skipping font
	 * blocks and plain Blocks. After a hit it jumps to the block's end: a block at 20 with length
	 * 8 makes the next offset checked 28, so nested blocks are not taken twice.
	 */
	private Vector fillReplacedBlocks (int start, int end) {
		Vector replaced = new Vector();
		for (int i=start; i < end; i++) {
			Block block = getBlockByStart(i);
			if (block != null &&
				!(block instanceof FontBlock) &&
				!(block.getClass().equals(Block.class))) {
				replaced.addElement(block);
				block.setDeleted(true);
				i += block.getLength()-1;
			}
		}
		return replaced;
	}

	/**
	 * The list grows while it is scanned, so attribute blocks that were just added are also
	 * checked for their own enclosing attributes.
	 */
	private void fillFontBlocks (Vector blocks) {
		for (int i=0; i<blocks.size(); i++) {
			Block block = (Block)blocks.elementAt(i);
			addAttributeBlock(block, "bold", blocks);
			addAttributeBlock(block, "italic", blocks);
			addAttributeBlock(block, "underline", blocks);
			addAttributeBlock(block, "overline", blocks);
			addAttributeBlock(block, "plain", blocks);
			addAttributeBlock(block, "color", blocks);
		}
	}

	private void addAttributeBlock (Block block, String attr, Vector addTo) {
		if (hasAttribute(block, attr)) {
			Block attributeBlock = getAttributeBlock(block, attr);
			if (!addTo.contains(attributeBlock)) {
				addTo.addElement(attributeBlock);
			}
		}
	}

	/**
	 * Consumes the start-sorted list from the front. A font block emits its opening markup, then
	 * absorbs every following block that starts before its end, then emits "}". This rebuilds only
	 * the selected content with the same nesting.
	 */
	private void formReplaced (Vector replaced) {
		while (replaced.size() > 0) {
			Block block = getNextBlock(replaced);
			if (block instanceof FontBlock) {
				addFontBlock(block, replaced);
			} else {
				addBlock(block, replaced);
			}
		}
	}

	private void addFontBlock (Block block, Vector replaced) {
		int end = block.getEnd();
		replacedString += getAttributeStart(block);
		replaced.removeElement(block);
		while (true) {
			Block next = getNextBlock(replaced);
			if (next == null || next.getStart() >= end) {
				break;
			}
			if (next instanceof FontBlock) {
				addFontBlock(next, replaced);
			} else {
				addBlock(next, replaced);
			}
		}
		replacedString += "}";
	}

	private void addBlock (Block block, Vector replaced) {
		replacedString += toString(block);
		replaced.removeElement(block);
	}

	private String toString(Block block) {
		return equation.substring(block.getStart(), block.getEnd());
	}

	/**
	 * The opening markup is the text from the font block's start up to its first child, for
	 * example "\bold{" or a \color{..}{ prefix.
	 */
	private String getAttributeStart (Block block) {
		return equation.substring(
			block.getStart(), block.getChildren()[0].getStart());
	}

	private Block getNextBlock (Vector blocks) {
		if (blocks.size() == 0) return null;
		else return (Block)blocks.elementAt(0);
	}

	/**
	 * Finds the SubEqBlock with the smallest start at or after from. The comparison is strict, so
	 * on a tie the one visited first in pre-order, the outer one, is kept. Returns null when there
	 * is none.
	 */
	private Block getNextSubequation (int from) {
		nextSubequation = null;
		nextSubequationDistance = Integer.MAX_VALUE;
		searchNextSubequation(rootBlock, from);
		return nextSubequation;
	}

	private void searchNextSubequation (Block block, int from) {
		if (block != null) {
			if (block instanceof SubEqBlock &&
				block.getStart() >= from &&
				block.getStart()-from < nextSubequationDistance) {
				nextSubequation = block;
				nextSubequationDistance = block.getStart()-from;
			}
			for (int i = 0; i < block.getChildren().length; i++) {
				searchNextSubequation(block.getChildren()[i], from);
			}
		}
	}

	/**
	 * Finds the SubEqBlock whose end is the closest at or before to, with the same tie rule.
	 * Returns null when there is none.
	 */
	private Block getPreviousSubequation (int to) {
		previousSubequation = null;
		previousSubequationDistance = Integer.MAX_VALUE;
		searchPreviousSubequation(rootBlock, to);
		return previousSubequation;
	}

	private void searchPreviousSubequation (Block block, int to) {
		if (block != null) {
			if (block instanceof SubEqBlock &&
				block.getEnd() <= to &&
				to-block.getEnd() < previousSubequationDistance) {
				previousSubequation = block;
				previousSubequationDistance = to-block.getEnd();
			}
			for (int i = 0; i < block.getChildren().length; i++) {
				searchPreviousSubequation(block.getChildren()[i], to);
			}
		}
	}

	/**
	 * Climbs from block1 through font blocks and plain Blocks to the highest such ancestor. The
	 * two blocks count as adjacent when that ancestor contains block2, meaning they share the same
	 * nearest structural container. A null argument means not adjacent.
	 */
	private boolean areAdjacent (Block block1, Block block2) {

		if (block1 == null || block2 == null) {
			return false;
		}

		Block parent = getParent(block1);
		while (parent instanceof FontBlock ||
			parent.getClass().equals(Block.class)) {
			block1 = parent;
			parent = getParent(block1);
		}
		return block1.contains(block2);
	}

	/**
	 * Returns the outermost font wrapper around block, or block itself when its parent is not a
	 * FontBlock.
	 */
	private Block getEnclosingFontBlock (Block block) {
		Block parent = getParent(block);
		while (parent != null && parent instanceof FontBlock) {
			block = parent;
			parent = getParent(block);
		}
		return block;
	}

	/**
	 * rootBlock is replaced and the derived maps become stale. Callers must run refreshState
	 * before using blockStarts, parents, rectangles or the sorted lists.
	 */
	private void setEquation (String equation) throws ParseException {
	  if (DEBUG) System.out.println("setting equation "+equation);
		rootBlock = parser.parse(equation);
		this.equation = equation;
	}

	private void setSelectedBlock(Block block) {
		selectedBlock = block;
		updateFontAttributes(block);
	}

	/**
	 * Nearest ancestor that is a FontBlock with the given name, stopping below rootBlock. Returns
	 * null when none exists.
	 */
	private Block getAttributeBlock (Block block, String attr) {
		Block parent = getParent(block);
		while (parent != rootBlock && !(parent instanceof FontBlock && parent.getName().equals(attr))) {
			parent = getParent(parent);
		}
		return parent != rootBlock ? parent : null;
	}

	/**
	 * An attribute counts only if no \plain lies between it and the block. In \plain{\bold{x}} x
	 * is bold, but in \bold{\plain{x}} the nearest plain does not contain the bold block, so x is
	 * not bold.
	 */
	private boolean hasAttribute (Block block, String attr) {
		Block attributeBlock = getAttributeBlock(block, attr);
		if (attributeBlock != null) {
			Block plainBlock = getAttributeBlock(block, "plain");
			if (plainBlock == null ||
				plainBlock != null && plainBlock.contains(attributeBlock)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The insert* values are reset to match the new selection, so any toggle set before the caret
	 * moved is dropped.
	 */
	private void updateFontAttributes (Block block) {
		insertItalic = selectedItalic = hasAttribute(block, "italic");
		insertBold = selectedBold = hasAttribute(block, "bold");
		insertUnderline = selectedUnderline = hasAttribute(block, "underline");
		insertOverline = selectedOverline = hasAttribute(block, "overline");
		insertColor = selectedColor = getColor(block);
	}

	/**
	 * is selected italic
	 */
	public boolean isSelectedItalic () {
		return selectedItalic;
	}

	/**
	 * is selected bold
	 */
	public boolean isSelectedBold () {
		return selectedBold;
	}

	/**
	 * is selected underline
	 */
	public boolean isSelectedUnderline () {
		return selectedUnderline;
	}

	/**
	 * is selected overline
	 */
	public boolean isSelectedOverline () {
		return selectedOverline;
	}

	/**
	 * get selected color
	 */
	public Color getSelectedColor () {
		return selectedColor;
	}

	/**
	 * set insert italic
	 * @param value is italic to insert
	 */
	public void setInsertItalic (boolean value) {
		insertItalic = value;
	}

	/**
	 * set insert bold
	 * @param value is bold to insert
	 */
	public void setInsertBold (boolean value) {
		insertBold = value;
	}

	/**
	 * set insert underline
	 * @param value is underline to insert
	 */
	public void setInsertUnderline (boolean value) {
		insertUnderline = value;
	}

	/**
	 * set insert overline
	 * @param value is overline to insert
	 */
	public void setInsertOverline (boolean value) {
		insertOverline = value;
	}

	/**
	 * set insert color
	 * @param color is color to insert
	 */
	public void setInsertColor (Color color) {
		insertColor = color;
	}

	/**
	 * Defaults to black when the block has no color ancestor.
	 */
	private Color getColor (Block block) {
		Block colorBlock = getAttributeBlock(block, "color");
		if (colorBlock != null) {
			FontBlock fontBlock = (FontBlock)colorBlock;
			return fontBlock.getColor();
		}
		return Color.black;
	}

	/**
	 * Builds the markup that opens and closes around inserted text so it gets the requested
	 * attributes. Example: selected bold, insert italic only gives "\plain{\italic{" and "}}"; the
	 * plain is needed to cancel the inherited bold.
	 */
	private String[] getAttributesStrings() {

		String start = "";
		String end = "";
		if (selectedItalic != insertItalic ||
			selectedBold != insertBold ||
			selectedOverline != insertOverline ||
			selectedUnderline != insertUnderline) {

			// plain should be inserted if some of the props was
			// set previously
			if (selectedItalic || selectedBold ||
				selectedOverline || selectedUnderline) {
				start += "\\plain{";
				end += "}";
			}

			if (insertItalic) {
				start += "\\italic{";
				end += "}";
			}

			if (insertBold) {
				start += "\\bold{";
				end += "}";
			}

			if (insertOverline) {
				start += "\\overline{";
				end += "}";
			}

			if (insertUnderline) {
				start += "\\underline{";
				end += "}";
			}
		}

		// After updateFontAttributes both fields hold the same object, so a color wrapper is added
		// only after setInsertColor has stored a different Color object.
		if (selectedColor != insertColor) {
			start += "\\color{"+toString(insertColor)+"}{";
			end += "}";
		}

		return new String[] { start, end };
	}

	/**
	 * Six lowercase hex digits, RRGGBB. For example (255, 0, 16) gives "ff0010".
	 */
	private String toString(Color color) {
		return toHexString(color.getRed()) +
			   toHexString(color.getGreen()) +
			   toHexString(color.getBlue());
	}

	private String toHexString(int val) {
		String hex = Integer.toHexString(val);
		if (hex.length() < 2) {
			hex = "0"+hex;
		}
		return hex;
	}

	/**
	 * set selected italic attribute for selected block or multi block
	 * @param value if on or off
	 */
	public void setSelectedItalic (boolean value) throws ParseException {
		setSelectedAttribute("italic", value);
	}

	/**
	 * set selected bold attribute for selected block or multi block
	 * @param value if on or off
	 */
	public void setSelectedBold (boolean value) throws ParseException {
		setSelectedAttribute("bold", value);
	}

	/**
	 * set selected underline attribute for selected block or multi block
	 * @param value if on or off
	 */
	public void setSelectedUnderline (boolean value) throws ParseException {
		setSelectedAttribute("underline", value);
	}

	/**
	 * set selected overline attribute for selected block or multi block
	 * @param value if on or off
	 */
	public void setSelectedOverline (boolean value) throws ParseException {
		setSelectedAttribute("overline", value);
	}

	/**
	 * Rewrites the range with the attribute turned on or off. The rewritten text is spliced back
	 * in at replaceStart, and the range is reselected over the result.
	 */
	private void setSelectedAttribute (String attr, boolean value)
		throws ParseException {

		if (INITIAL_STRING.equals(equation)) {
			// empty equation
			return;
		}
		prepareReplaced();
		Block replacedBlock = parser.parse(replacedString); // for attribute info

		if (value) {
			replacedString = EquationConverter.addAttribute(replacedBlock, replacedString, attr);
			replacedBlock = parser.parse(replacedString); // attr may now be set inside a \plain
			// add attr if it is not in replacedBlock
			Block parsedBlock = replacedBlock;
			// Walks down the chain of outer font wrappers, following the first child each time. If
			// no wrapper is named attr, the whole text is wrapped in one.
			while (replacedBlock instanceof FontBlock && !replacedBlock.getName().equals(attr)) {
				replacedBlock = replacedBlock.getChildren()[0];
			}
			if (!replacedBlock.getName().equals(attr)) {
				replacedString = "\\"+attr+"{"+replacedString+"}";
			}

			// When the first block already had a font style, a \plain wrapper is added outside
			// (unless one is already outermost) so the inherited styles do not combine with the
			// new one.
			if (startDragBlock.getFontStyle() > 0) { // had a font style before
				if (!parsedBlock.getName().equals("plain")) {
					replacedString = "\\plain{"+replacedString+"}";
				}
			}
		} else {
			replacedString = EquationConverter.removeAttribute(
					replacedBlock, replacedString, attr);
			// The walk uses the tree parsed before the removal. If no outer \plain is found, one
			// is added so that attributes inherited from outside are cancelled.
			while (replacedBlock instanceof FontBlock &&
				   !replacedBlock.getName().equals("plain")) {
				replacedBlock = replacedBlock.getChildren()[0];
			}
			if (!replacedBlock.getName().equals("plain")) {
				replacedString = "\\plain{"+replacedString+"}";
			}

		}
		setEquation(equationAfterReplace.substring(0, replaceStart) +
					replacedString +
					equationAfterReplace.substring(replaceStart));
		refreshState();
		// Reselects the range over the rewritten text: the first subequation starting at or after
		// replaceStart, up to the last one ending at or before its end. Mode is left as REPLACE.
		startDragBlock = getNextSubequation(replaceStart);
		endDragBlock = getPreviousSubequation(replaceStart+replacedString.length());
		startMulti = startDragBlock;
		endMulti = endDragBlock;
		if (startMulti != endMulti) {
			multiPos = 1;
		} else {
			multiPos = 0;
		}

		highlightedBlock = rootBlock;
		commitState();
		fireEquationChanged();
	}

	/**
	 * set selected color attribute for selected block or multi block
	 * @param color to set
	 */
	public void setSelectedColor (Color color)
		throws ParseException {

		// Same splice-and-reselect flow as setSelectedAttribute. Any existing color markup is
		// removed first, and then one \color wrapper goes around the whole text.
		if (INITIAL_STRING.equals(equation)) {
			// empty equation
			return;
		}
		prepareReplaced();
		Block replacedBlock = parser.parse(replacedString); // for attribute info
		replacedString = EquationConverter.removeAttribute(
				replacedBlock, replacedString, "color");
		replacedString = "\\color{"+
						 toString(color)+
						 "}"+
						 "{"+
						 replacedString+
						 "}";
		setEquation(equationAfterReplace.substring(0, replaceStart) +
					replacedString +
					equationAfterReplace.substring(replaceStart));
		refreshState();
		startDragBlock = getNextSubequation(replaceStart);
		endDragBlock = getPreviousSubequation(replaceStart+replacedString.length());
		startMulti = startDragBlock;
		endMulti = endDragBlock;
		if (startMulti != endMulti) {
			multiPos = 1;
		} else {
			multiPos = 0;
		}

		highlightedBlock = rootBlock;
		commitState();
		fireEquationChanged();
	}

	/**
	 * The order matters: memorizeSortedBlocks reads the key set of blockRectangles, so
	 * memorizeCoords must run before it.
	 */
	private void refreshState() {
		memorizeBlockPositions();
		memorizeParents();
		memorizeCoords();
		memorizeSortedBlocks();
	}

	private void memorizeBlockPositions() {
		// Every block starts inside the string, so an array of equation.length() entries can be
		// indexed by any block start.
		blockStarts = new Block[equation.length()];
		memorizeBlocks(rootBlock);
	}

	private void memorizeBlocks (Block block) {
		if (block != null) {
			blockStarts[block.getStart()] = block;
			for (int i = 0; i < block.getChildren().length; i++) {
				memorizeBlocks(block.getChildren()[i]);
			}
		}
	}

	private Block getBlockByStart (int start) {
		return blockStarts[start];
	}

	private void memorizeCoords () {
		blockRectangles.clear();
		memorizeBlockRectangles(rootBlock, new Point(0, 0));
	}

	/**
	 * Only these three kinds get rectangles and can be clicked, highlighted or reached with the
	 * arrow keys.
	 */
	private boolean isSelectable (Block block) {
		return block != null && // null is not selectable
			(block instanceof EquationBlock ||
			 block instanceof EmptyBlock ||
			 block instanceof SubEqBlock);
	}

	/**
	 * point is the block's origin, built up by adding each parent's children offsets. The
	 * rectangle widens by the side spaces and shifts left by lspace: width 20, lspace 2, rspace 3
	 * at x 50 gives x 48, width 25. Zero-size blocks get 0.
	 */
	private void memorizeBlockRectangles (Block block, Point point) {
		if (block != null) {
			if (isSelectable(block)) {
				int h = 0, w = 0;
				if (block.getSize().width != 0) {
					w = block.getSize().width +
						block.getRspace() + block.getLspace();
				}
				if (block.getSize().height != 0) {
					h = block.getSize().height;
				}
				blockRectangles.put(block, new Rectangle(
						point.x - block.getLspace(), point.y, w, h));
			}

			for (int i = 0; i < block.getChildren().length; i++) {
				Point childPoint =
					new Point(point.x + block.getChildrenCoords()[i].x,
							  point.y + block.getChildrenCoords()[i].y);
				memorizeBlockRectangles(block.getChildren()[i],
										childPoint);
			}
		}
	}

	private Rectangle getBlockRectangle (Block block) {
		return (Rectangle)blockRectangles.get(block);
	}

	/**
	 * Returns the shortest selectable block whose rectangle contains p, so the innermost one wins.
	 * When nothing contains p, it falls back to rootBlock.
	 */
	private Block getBlockInPoint (Point p) {
		foundBlock = rootBlock;
		foundLength = Integer.MAX_VALUE;
		getBlockInPoint(rootBlock, p);
		return foundBlock;
	}

	private void getBlockInPoint (Block block, Point p) {
		if (block != null) {
			if (isSelectable(block) &&
				getBlockRectangle(block).contains(p) &&
				block.getLength() < foundLength) {
					foundBlock = block;
					foundLength = block.getLength();
			}
			for (int i = 0; i < block.getChildren().length; i++) {
				getBlockInPoint(block.getChildren()[i], p);
			}
		}
	}

	private void memorizeSortedBlocks() {
		blocksSortedByStart = new Vector();
		blocksSortedByEnd = new Vector();
		for (Enumeration e = blockRectangles.keys(); e.hasMoreElements();) {
			Object obj = e.nextElement();
			blocksSortedByStart.addElement(obj);
			blocksSortedByEnd.addElement(obj);
		}
		sortBlocksByStart(blocksSortedByStart);
		sortBlocksByEnd(blocksSortedByEnd);
	}

	/**
	 * These four helpers do no bounds checks; callers decide when a neighbour exists, as
	 * selectPrevious and selectNext do at the ends.
	 */
	private Block getPreviousSelectableByStart(Block block) {
		int idx = blocksSortedByStart.indexOf(block);
		return (Block)blocksSortedByStart.elementAt(idx-1);
	}

	private Block getPreviousSelectableByEnd(Block block) {
		int idx = blocksSortedByEnd.lastIndexOf(block);
		return (Block)blocksSortedByEnd.elementAt(idx-1);
	}

	private Block getNextSelectableByEnd(Block block) {
		int idx = blocksSortedByEnd.indexOf(block);
		return (Block)blocksSortedByEnd.elementAt(idx+1);
	}

	private Block getNextSelectableByStart(Block block) {
		int idx = blocksSortedByStart.indexOf(block);
		return (Block)blocksSortedByStart.elementAt(idx+1);
	}

	private void memorizeParents() {
		block2Parent.clear();
		block2Parent.put(rootBlock, rootBlock);
		memorizeParents(rootBlock);
	}

	private void memorizeParents(Block block) {
		for (int i = 0; i < block.getChildren().length; i++) {
			if (block.getChildren()[i] != null) {
				block2Parent.put(block.getChildren()[i], block);
				memorizeParents(block.getChildren()[i]);
			}
		}
	}

	/**
	 * Valid only for blocks of the tree that was current at the last refreshState.
	 */
	Block getParent (Block block) {
		return (Block)block2Parent.get(block);
	}

	/**
	 * get mode (INSERT or REPLACE)
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * get insert dir (NEXT or PREVIOUS)
	 */
	public int getDir() {
		return dir;
	}

	/**
	 * get size
	 */
	public Dimension getSize() {
		return rootBlock.getSize();
	}

	/**
	 * get equation image
	 */
	public Image getImage() {
		return parser.createBlockImage(rootBlock);
	}

	/**
	 * get highlighted block rectangle
	 */
	public Rectangle getHighlightedRectangle() {
		return getBlockRectangle(highlightedBlock);
	}

	/**
	 * get selected block rectangle
	 */
	public Rectangle getSelectedRectangle() {
		// In REPLACE mode the rectangle covers the whole range, not just one block.
		if (mode == INSERT) {
			return getBlockRectangle(selectedBlock);
		} else {
			if (startDragBlock == endDragBlock) {
				return getBlockRectangle(startDragBlock);
			}
			return getAdjacentRectangle(startDragBlock, endDragBlock);
		}
	}

	/**
	 * Unions the rectangles of every selectable block starting between the two ends. Blocks nested
	 * inside the range are included, so the result covers content that may not line up with the
	 * two end blocks.
	 */
	private Rectangle getAdjacentRectangle (Block startBlock, Block endBlock) {
		Rectangle rect = new Rectangle(getBlockRectangle(startBlock));
		int min = Math.min(startBlock.getStart(), endBlock.getStart());
		int max = Math.max(startBlock.getEnd(), endBlock.getEnd());
		for (int i = min; i < max; i++) {
			Block block = getBlockByStart(i);
			if (isSelectable(block)) {
				rect.add(getBlockRectangle(block));
			}
		}
		return rect;
	}

	/**
	 * get edit point
	 */
	public Point getEditPoint() {
		// The caret is drawn at the left edge of the block for PREVIOUS and at its right edge for
		// NEXT. In REPLACE mode it follows the moving end, endMulti.
		Rectangle rect;
		if (mode == INSERT) {
			rect = getBlockRectangle(selectedBlock);
		} else {
			rect = getBlockRectangle(endMulti);
		}
		if (dir == PREVIOUS) {
			return rect.getLocation();
		} else {
			return new Point(rect.x+rect.width, rect.y);
		}
	}

	/**
	 * select point
	 * @param p to select
	 */
	public void selectPoint(Point p) {
		Block block = getBlockInPoint(p);
		Rectangle rect = getBlockRectangle(block);
		// A click in the left half puts the caret before the block. For a rectangle at x 100 width
		// 40, x 115 gives 30 < 40, so PREVIOUS; x 125 gives 50, so NEXT.
		int direction = (p.x - rect.x)*2 < rect.getSize().width ? PREVIOUS : NEXT;
		if (block != selectedBlock || mode != INSERT || direction != dir) {
			if (selectedBlock != block) {
				setSelectedBlock(block);
			}
			dir = direction;
			mode = INSERT;
			fireSelectedBlockChanged();
		}
	}

	/**
	 * select point range
	 * @param point1 is start point
	 * @param point2 is end point
	 */
	public void selectPoints (Point point1, Point point2) {
		// The drag direction decides which side of the range the caret is drawn on.
		if (point2.x > point1.x) {
			dir = NEXT;
		} else {
			dir = PREVIOUS;
		}
		startMulti = getBlockInPoint(point1);
		endMulti = getBlockInPoint(point2);
		multiPos = 0;
		selectBlocks(startMulti, endMulti);
		fireSelectedBlockChanged();
	}

	/**
	 * Widens two blocks into a legal range. Both ends are raised to the highest subequation below
	 * their nearest common subequation. If those ends do not share a container, the whole common
	 * subequation is taken, and the ends are swapped into text order.
	 */
	private void selectBlocks (Block block1, Block block2) {
		Block enclosing = getParentSubequation(block1, block2);
		Block newStart = getEnclosingSubequation(block1, enclosing);
		Block newEnd = getEnclosingSubequation(block2, enclosing);

		// getEnclosingSubequation returns null when a block is not strictly inside the enclosing
		// one, for example when the root itself is passed. areAdjacent is false for null, so the
		// range falls back to enclosing.
		if (!areAdjacent(newEnd, newStart)) { // multi sub-equations
			newEnd = enclosing;
			newStart = enclosing;
		}

		if (newEnd.getStart() < newStart.getStart()) { // swap
			Block swap = newEnd;
			newEnd = newStart;
			newStart = swap;
		}

		// Font flags are reloaded only when the range actually changes, so repeated equal drags
		// leave any pending insert* toggles in place.
		if (newStart != startDragBlock ||
			newEnd != endDragBlock ||
			mode != REPLACE) {
			startDragBlock = newStart;
			endDragBlock = newEnd;
			mode = REPLACE;
			updateFontAttributes (newStart);
		}
	}

	/**
	 * Walks up from block1's parent to the first subequation or equation block that also contains
	 * block2.
	 */
	private Block getParentSubequation (Block block1, Block block2) {
		Block b = getParent(block1);
		while (!(b instanceof SubEqBlock) &&
			!(b instanceof EquationBlock) ||
			!b.contains(block2)) {
			b = getParent(b);
		}
		return b;
	}

	/**
	 * Climbs while b strictly contains the current block and keeps the last subequation or
	 * equation seen, which is the highest one below b.
	 */
	private Block getEnclosingSubequation (Block block, Block b) {
		Block result = null;
		while (b.getStart() < block.getStart() &&
			   b.getEnd() > block.getEnd()) {

			if (block instanceof SubEqBlock ||
				block instanceof EquationBlock) {
				result = block;
			}
			block = getParent(block);
		}
		return result;
	}

	/**
	 * highlight block in point
	 * @param p to highlight
	 */
	public void highlightBlockInPoint(Point p) {
		Block block = getBlockInPoint(p);
		if (block != highlightedBlock) {
			highlightedBlock = block;
			fireHighlightedBlockChanged();
		}
	}

	/**
	 * event
	 */
	public synchronized void addEditorListener (EditorListener l) {
		listeners.addElement(l);
	}

	/**
	 * event
	 */
	public synchronized void removeEditorListener (EditorListener l) {
		listeners.removeElement(l);
	}

	/**
	 * Event ids used here: 1 for the highlight, 2 for the selection, 3 for the equation text.
	 */
	private void fireSelectedBlockChanged () {
		EditorEvent e = new EditorEvent(2, this);
		for (int i = 0; i < listeners.size(); i++) {
			EditorListener l = (EditorListener)listeners.elementAt(i);
			l.selectedBlockChanged(e);
		}
	}

	private void fireHighlightedBlockChanged () {
		EditorEvent e = new EditorEvent(1, this);
		for (int i = 0; i < listeners.size(); i++) {
			EditorListener l = (EditorListener)listeners.elementAt(i);
			l.highlightedBlockChanged(e);
		}
	}

	private void fireEquationChanged () {
		EditorEvent e = new EditorEvent(3, this);
		for (int i = 0; i < listeners.size(); i++) {
			EditorListener l = (EditorListener)listeners.elementAt(i);
			l.equationChanged(e);
		}
	}

	/**
	 * get equation string without any subequation tags (pure metatex)
	 */
	public String getEquationString() {
		String str = EquationConverter.removeSubs(rootBlock, equation);
		return str.substring(
			EquationBlock.HANDLED_TAG.length() + 2,
			str.length() - 1);
	}

	/**
	 * set equation string without any subequation tags (pure metatex)
	 */
	public void setEquationString(String str) throws ParseException {
		if (DEBUG) System.out.println("setting equation string:"+str);
		// The text is parsed once so EquationConverter.addSubs can see its structure, then it is
		// wrapped and parsed again by setEquation.
		Block block = parser.parse(str);
		str = EquationConverter.addSubs(block, str);
		str = "\\"+EquationBlock.HANDLED_TAG+"{"+str+"}";
		setEquation(str);
		refreshState();
		selectedBlock = highlightedBlock = rootBlock;
		mode = INSERT;
		commitState();
		fireEquationChanged();
		fireSelectedBlockChanged();
	}

	/**
	 * Undo snapshot. It does not store insert* flags, clipboard or multi-selection anchors, so
	 * those keep their current values across undo and redo.
	 */
	private static class EditorState {
		String equation;
		int mode;
		int dir;
		Block rootBlock;
		Block selectedBlock;
		Block highlightedBlock;
		Block startDragBlock;
		Block endDragBlock;

		boolean selectedItalic;
		boolean selectedBold;
		boolean selectedUnderline;
		boolean selectedOverline;

		Color selectedColor;
	}

	private Vector states = new Vector();
	private int undoIndex;

	/**
	 * Entry undoIndex-1 is the current state. A new commit drops every later entry (the redo
	 * history) and appends. At 10 entries the oldest is discarded and undoIndex stays 10, so
	 * history is capped at ten states.
	 */
	private void commitState() {
		if (undoIndex == 10) {
			states.removeElementAt(0);
		} else {
			undoIndex++;
		}
		for (int i=states.size()-1; i>=undoIndex-1; i--) {
			states.removeElementAt(i);
		}
		EditorState state = new EditorState();
		state.equation = equation;
		state.mode = mode;
		state.dir = dir;
		state.rootBlock = rootBlock;
		state.selectedBlock = selectedBlock;
		state.highlightedBlock = highlightedBlock;
		state.startDragBlock = startDragBlock;
		state.endDragBlock = endDragBlock;
		state.selectedItalic = selectedItalic;
		state.selectedBold = selectedBold;
		state.selectedUnderline = selectedUnderline;
		state.selectedOverline = selectedOverline;
		state.selectedColor = selectedColor;
		states.addElement(state);
	}

	private void restoreState(int index) {
		EditorState state = (EditorState)states.elementAt(index);
		equation = state.equation;
		mode = state.mode;
		dir = state.dir;
		rootBlock = state.rootBlock;
		selectedBlock = state.selectedBlock;
		highlightedBlock = state.highlightedBlock;
		startDragBlock = state.startDragBlock;
		endDragBlock = state.endDragBlock;
		selectedItalic = state.selectedItalic;
		selectedBold = state.selectedBold;
		selectedUnderline = state.selectedUnderline;
		selectedOverline = state.selectedOverline;
		selectedColor = state.selectedColor;
		// Snapshots share Block objects with the live tree, and prepareReplaced marks blocks
		// deleted in place, so restore() runs on the tree before it is used again.
		rootBlock.restore();
		refreshState();
		fireEquationChanged();
		fireSelectedBlockChanged();
	}

	/**
	 * undo
	 */
	public void undo() {
		// Entry 0 is the state from the first init, so undo never goes past it.
		if (undoIndex > 1) {
			restoreState(undoIndex-2);
			undoIndex--;
		}
	}

	/**
	 * redo
	 */
	public void redo() {
		if (undoIndex < states.size()) {
			restoreState(undoIndex);
			undoIndex++;
		}
	}

	/**
	 * Sorter and MyComparator come from the editor's util package. Subtracting offsets cannot
	 * overflow here because offsets are string indexes.
	 */
	private void sortBlocksByStart (Vector blocks) {
		MyComparator comp = new MyComparator() {
			public int compare(Object o1, Object o2) {
				int s1 = ((Block)o1).getStart();
				int s2 = ((Block)o2).getStart();
				return s1-s2;
			}
		};
		Sorter.sort(blocks, comp);
	}

	private void sortBlocksByEnd (Vector blocks) {
		MyComparator comp = new MyComparator() {
			public int compare(Object o1, Object o2) {
				int e1 = ((Block)o1).getEnd();
				int e2 = ((Block)o2).getEnd();
				return e1-e2;
			}
		};
		Sorter.sort(blocks, comp);
	}

	/**
	 * Current indentation width for printBlock, raised by 4 for each nesting level.
	 */
	int ident;

	/**
	 * print debug tree
	 */
	public void printDebug () {
		System.out.println("string equation = "+equation);
		System.out.println("selected: "+selectedBlock);
		ident = 0;
		printBlock(rootBlock);
	}

	/**
	 * Prints each block with its offsets, size, side spaces and source text. Each child line is
	 * preceded by that child's offset inside its parent.
	 */
	void printBlock (Block block) {
		if (block != null) {
			printIdent();
			System.out.print(block.getClass().getName()+
				" start = "+block.getStart()+" end = "+block.getEnd()+
				" size = "+block.getSize()+
				" rspace = "+block.getRspace()+
				" lspace = "+block.getLspace()+
				" string = \""+
				equation.substring(block.getStart(), block.getEnd())+
				"\"");
			ident += 4;
			for (int i = 0; i < block.getChildren().length; i++) {
				printIdent();
				System.out.print(block.getChildrenCoords()[i]);
				printBlock(block.getChildren()[i]);
			}
			ident -= 4;
		}
	}

	void  printIdent () {
		System.out.println();
		for (int i=0; i<ident; i++) {
			System.out.print(" ");
		}
	}
}
