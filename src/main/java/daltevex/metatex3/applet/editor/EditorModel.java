/*
 * Holds an equation as markup text, together with the Block tree that the Parser builds from it,
 * and turns editing commands into edits of that string. The commands are keyboard and mouse
 * selection, insert, delete, backspace, clipboard, font attribute changes and undo/redo. Every
 * edit rewrites the string through setEquation, which reparses it into rootBlock. refreshState
 * must then run to rebuild the cached offset table, parent map, screen rectangles and sorted lists
 * that the navigation methods read. In INSERT mode there is a single selectedBlock and a caret
 * side given by dir; in REPLACE mode a range runs from startDragBlock to endDragBlock, and edits
 * commit an undo snapshot and notify listeners.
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

public class EditorModel {
    private static final boolean DEBUG = false;
    /**
     * Holds one empty block inside the equation tag. It equals EQUATION_PREFIX + EMPTY + "}", so
     * filterEquationBeforeSet treats it as the empty case, and both attribute setters do nothing
     * while the equation still equals it.
     */
    private final static String INITIAL_STRING =
        "\\" + EquationBlock.HANDLED_TAG + "{\\" + EmptyBlock.HANDLED_TAG + " }";
    private final static String EQUATION_PREFIX = 
        "\\" + EquationBlock.HANDLED_TAG + "{";
    /**
     * Offset that insert2Root probes in blockStarts for a lone empty block. When dir is PREVIOUS,
     * it is also the insertion point for new text.
     */
    private final static int FIRST_EMPTY_START = 10;
    /**
     * Tag name that insert and replace wrap around every inserted string; insert2Empty wraps it
     * once more when the target's parent is a plain Block.
     */
    private final static String SUB = "se";
    /**
     * Markup put back where removing a block would leave a group with nothing in it; used by
     * deleteLast and deleteReplace.
     */
    private final static String EMPTY = "\\" + EmptyBlock.HANDLED_TAG + " ";
    public static final int INSERT = 1;
    public static final int REPLACE = 2;
    /**
     * Caret side relative to the selected block: PREVIOUS places it at the block's start and NEXT
     * at its end, as insert2Sub and getEditPoint show.
     */
    public static final int PREVIOUS = 1;
    public static final int NEXT = 2;
    /**
     * insertElement matches this exact string and replaces the whole equation body with
     * NO_SOLUTION_TAG.
     */
    public static final String NO_SOLUTION_COMMAND = "noSolution";
    public static final String NO_SOLUTION_TAG = "\\se{\\emptyset}";
    /**
     * setEquation hands this exact string to the parser without passing it through
     * filterEquationBeforeSet.
     */
    private final static String FULL_NO_SOLUTION_TAG =
        "\\" + EquationBlock.HANDLED_TAG + "{" + NO_SOLUTION_TAG + "}";

    private Parser parser;
    private SubEqFile subequationsFile;
    private String equation;
    private int mode;
    private int dir;
    /**
     * Indexed by character offset; each slot keeps the last block visited in preorder that starts
     * there, so a descendant overwrites an ancestor with the same start.
     */
    private Block[] blockStarts;
    /**
     * Maps each block to its parent. The root maps to itself, which is why upward loops test
     * against rootBlock rather than null.
     */
    private Hashtable block2Parent = new Hashtable();
    /**
     * Absolute rectangle of every selectable block; its keys are also the only source of the two
     * sorted lists.
     */
    private Hashtable blockRectangles = new Hashtable();
    /**
     * Selectable blocks ordered by start offset and by end offset; the step-wise navigation moves
     * one index through these lists.
     */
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
    /**
     * Attributes for the next insertion. updateFontAttributes resets them to the selected* values
     * whenever the selection changes, and getAttributesStrings emits markup only where the two
     * sets differ.
     */
    private boolean insertItalic;
    private boolean insertBold;
    private boolean insertUnderline;
    private boolean insertOverline;
    private Color selectedColor;
    private Color insertColor;
    /**
     * Markup of the last copied range; paste inserts it as it stands, without the SUB wrapper.
     */
    private String clipboard;
    private Vector listeners = new Vector();
    private Color bgColor;
    /**
     * Anchor (startMulti) and moving end (endMulti) of a keyboard or drag range. The sign of
     * multiPos tells which side of the anchor the moving end is on, which decides whether it steps
     * through the start-ordered or end-ordered list.
     */
    private Block startMulti;
    private Block endMulti;
    private int multiPos;
    /**
     * Outputs of prepareReplaced: the range's text, the equation with the range removed, and the
     * offset in that shorter string where the range used to begin.
     */
    private String replacedString;
    private String equationAfterReplace;
    private int replaceStart;
    /**
     * Scratch results of the nearest-subequation searches; each public search resets them before
     * walking the tree.
     */
    private Block nextSubeq;
    private int nextSubeqDistance;
    private Block prevSubeq;
    private int prevSubeqDistance;
    /**
     * Scratch result of the hit test: the best block so far and its text length.
     */
    private Block hitBlock;
    private int hitLength;
    /**
     * Undo snapshots. undoIndex counts the snapshots up to and including the current one, so the
     * current state is states[undoIndex - 1].
     */
    private Vector states = new Vector();
    private int undoIndex;

    /**
     * init parses the initial equation, so a ParseException from the parser propagates out of the
     * constructor.
     */
    public EditorModel(Parser parser, SubEqFile subequationsFile) throws ParseException {
        this.parser = parser;
        this.subequationsFile = subequationsFile;
        init();
    }

    /**
     * refreshState must precede setSelectedBlock, because updateFontAttributes climbs the parent
     * map. init commits no undo snapshot. Because INITIAL_STRING takes the empty branch of
     * filterEquationBeforeSet, a non-empty default equation from subequationsFile replaces it.
     */
    public final void init() throws ParseException {
        mode = INSERT;
        dir = NEXT;
        setEquation(INITIAL_STRING);
        refreshState();
        setSelectedBlock(rootBlock);
        highlightedBlock = rootBlock;
        fireEquationChanged();
        fireSelectedBlockChanged();
        fireHighlightedBlockChanged();
    }

    /**
     * There are three cases. A REPLACE range collapses to its first block with the caret before
     * it. A caret after a block flips to before it, with the root jumping to the last block by
     * start and a complex block descending to a simple one. Otherwise the selection moves one step
     * back in start order, and a null result falls back to the root inside setSelectedBlock.
     */
    public final void selectPrevious() {
        if (mode == REPLACE) {
            mode = INSERT;
            setSelectedBlock(startDragBlock);
            dir = PREVIOUS;
        } else if (dir == NEXT) {
            dir = PREVIOUS;
            if (selectedBlock == rootBlock) {
                setSelectedBlock((Block)blocksSortedByStart.lastElement());
            } else if (selectedBlock.isComplex()) {
                selectPreviousByEnd(selectedBlock);
            }
        } else {
            setSelectedBlock(getPreviousSelectableByStart(selectedBlock));
        }
        fireSelectedBlockChanged();
    }

    /**
     * Follows the end-ordered list backward while it lands on complex blocks and stops at the
     * first simple block. If nothing precedes, b itself stays selected.
     */
    private void selectPreviousByEnd(Block b) {
        Block previous = getPreviousSelectableByEnd(b);

        if (previous == null) {
            setSelectedBlock(b);
        } else if (previous.isComplex()) {
            selectPreviousByEnd(previous);
        } else {
            setSelectedBlock(previous);
        }
    }

    /**
     * Falls back to ordinary backward movement when no block lies above.
     */
    public final void selectAbove() {
        Block above = getBlockAbove(selectedBlock);
        if (above != null) {
            setSelectedBlock(above);
            fireSelectedBlockChanged();
        } else {
            selectPrevious();
        }
    }

    /**
     * Scans the earlier siblings from nearest outward and takes the first whose horizontal span
     * nests with b's and whose origin is higher (smaller y). A complex sibling yields the nearest
     * subequation ending at or before its end. With no match the search repeats from the parent,
     * and a null parent or missing origin ends it.
     */
    private Block getBlockAbove(Block b) {
        Block parent = rootBlock.findParent(b);
        Point origin = getBlockOrigin(b);
        if (parent == null || origin == null) {
            return null;
        }
        Block[] children = parent.getChildren();
        for (int i = indexOfChild(children, b) - 1; i >= 0; --i) {
            Block child = children[i];
            Point p = getBlockOrigin(child);
            if (p == null) {
                continue;
            }
            if (verticallyAligned(child, b, p, origin)) {
                if (p.y < origin.y) {
                    if (child.isComplex()) {
                        return getPreviousSubequation(child.getEnd());
                    } else {
                        return child;
                    }
                }
            }
        }
        return getBlockAbove(parent);
    }

    /**
     * Returns -1 when the child is absent. getBlockAbove's loop then starts at -2 and runs zero
     * times, while getBlockBelow's starts at 0 and scans every child.
     */
    private static int indexOfChild(Block[] children, Block child) {
        for (int i = 0; i < children.length; ++i) {
            if (children[i] == child) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only full containment counts. Spans 10..40 and 15..35 nest, so this returns true; spans
     * 10..40 and 5..25 only overlap, so it returns false.
     */
    private static boolean verticallyAligned(Block b1, Block b2, Point p1, Point p2) {
        int w1, w2;
        w1 = b1.getWidth();
        w2 = b2.getWidth();
        
        // one block lies horizontally within the other
        if ((p2.x >= p1.x && (p2.x + w2) <= (p1.x + w1))
            || (p1.x >= p2.x && (p1.x + w1) <= (p2.x + w2))) {
            return true;
        } else {
            return false;
        }
    }
    

    /**
     * Only selectable blocks have stored rectangles. Any other block takes the x of its first
     * child and the smallest y among its children; children at (4,12) and (20,3) give (4,3). It
     * returns null when there are no children or the first child has no origin.
     */
    private Point getBlockOrigin(Block b) {
        Rectangle r = (Rectangle)blockRectangles.get(b);
        if (r == null) {
            Block[] children = b.getChildren();
            if (children.length == 0) {
                return null;
            }
            Point po = getBlockOrigin(children[0]);
            if (po == null) {
                return null;
            }
            int yo = po.y;
            Point p;
            for (int i = 1; i < children.length; ++i) {
                p = getBlockOrigin(children[i]);
                if (p != null) {
                    if (p.y < yo) {
                        yo = p.y;
                    }
                }
            }
            return new Point(po.x, yo);
        } else {
            return new Point(r.x, r.y);
        }
    }

    /**
     * Mirror of selectPrevious. A range collapses to its last block with the caret after it; a
     * caret before a block flips to after it, with the root jumping to the first block by end;
     * otherwise the selection steps forward in end order.
     */
    public final void selectNext() {
        if (mode == REPLACE) {
            mode = INSERT;
            setSelectedBlock(endDragBlock);
            dir = NEXT;
        } else if (dir == PREVIOUS) {
            dir = NEXT;
            if (selectedBlock == rootBlock) {
                setSelectedBlock((Block)blocksSortedByEnd.firstElement());
            } else if (selectedBlock.isComplex()) {
                selectNextByStart(selectedBlock);
            }
        } else {
            setSelectedBlock(getNextSelectableByEnd(selectedBlock));
        }
        fireSelectedBlockChanged();
    }

    /**
     * Follows the start-ordered list forward while it lands on complex blocks; if nothing follows,
     * b stays selected.
     */
    private void selectNextByStart(Block b) {
        Block next = getNextSelectableByStart(b);

        if (next == null) {
            setSelectedBlock(b);
        } else if (next.isComplex()) {
            selectNextByStart(next);
        } else {
            setSelectedBlock(next);
        }
    }

    /**
     * Falls back to ordinary forward movement when no block lies below.
     */
    public final void selectBelow() {
        Block below = getBlockBelow(selectedBlock);
        if (below != null) {
            setSelectedBlock(below);
            fireSelectedBlockChanged();
        } else {
            selectNext(); 
        }
    }

    /**
     * Same search as getBlockAbove, but over later siblings with a larger y, descending into a
     * complex sibling through the nearest subequation starting at or after its start.
     */
    private Block getBlockBelow(Block b) {
        Block parent = rootBlock.findParent(b);
        Point origin = getBlockOrigin(b);
        if (parent == null || origin == null) {
            return null;
        }
        Block[] children = parent.getChildren();
        for (int i = indexOfChild(children, b) + 1; i < children.length; ++i) {
            Block child = children[i];
            Point p = getBlockOrigin(child);
            if (p == null) {
                continue;
            }
            if (verticallyAligned(child, b, p, origin)) {
                if (p.y > origin.y) {
                    if (child.isComplex()) {
                        return getNextSubequation(child.getStart());
                    } else {
                        return child;
                    }
                }
            }
        }
        return getBlockBelow(parent);
    }

    /**
     * Selects the block just before rootBlock in the end-ordered list, with the caret after it; a
     * null result selects the root.
     */
    public final void selectLast() {
        dir = NEXT;
        setSelectedBlock(getPreviousSelectableByEnd(rootBlock));
        fireSelectedBlockChanged();
    }

    /**
     * Puts the caret before the root. A following selectNext then takes the first block in end
     * order.
     */
    public final void selectFirst() {
        dir = PREVIOUS;
        setSelectedBlock(rootBlock);
        fireSelectedBlockChanged();
    }
    
    /**
     * The first call from INSERT turns the selection into a one-block range, which selectBlocks
     * may widen. Later calls keep advancing endMulti until selectBlocks yields a different
     * normalized range, because several raw end blocks can map to the same range. A negative
     * multiPos means the end sits before the anchor, so it steps by start. At zero or above it
     * steps by end, and a range already covering the root stays unchanged.
     */
    public final void selectNextMulti() {
        if (mode == INSERT) {
            selectBlocks(selectedBlock, selectedBlock);
            startMulti = endMulti = startDragBlock;
            multiPos = 0;
        } else if (multiPos < 0) {
            Block s = startDragBlock;
            Block e = endDragBlock;
            while (startDragBlock == s && endDragBlock == e) {
                endMulti = getNextSelectableByStart(endMulti);
                selectBlocks(startMulti, endMulti);
            }
            ++multiPos;
        } else if (startDragBlock != rootBlock) {
            Block s = startDragBlock;
            Block e = endDragBlock;
            while (startDragBlock == s && endDragBlock == e) {
                endMulti = getNextSelectableByEnd(endMulti);
                selectBlocks(startMulti, endMulti);
            }
            ++multiPos;
        }
        fireSelectedBlockChanged();
    }

    /**
     * Spans the first and last blocks by start; selectBlocks normalizes them to a range and
     * switches to REPLACE.
     */
    public final void selectAll() {
        startMulti = (Block)blocksSortedByStart.firstElement();
        endMulti = (Block)blocksSortedByStart.lastElement(); 
        selectBlocks(startMulti, endMulti);
        fireSelectedBlockChanged();
    }

    /**
     * Mirror of selectNextMulti. A positive multiPos shrinks the range back through end order;
     * otherwise the end moves further before the anchor through start order.
     */
    public final void selectPreviousMulti() {
        if (mode == INSERT) {
            selectBlocks(selectedBlock, selectedBlock);
            startMulti = endMulti = startDragBlock;
            multiPos = 0;
        } else if (multiPos > 0) {
            Block s = startDragBlock;
            Block e = endDragBlock;
            while (startDragBlock == s && endDragBlock == e) {
                endMulti = getPreviousSelectableByEnd(endMulti);
                selectBlocks(startMulti, endMulti);
            }
            --multiPos;
        } else if (startDragBlock != rootBlock) {
            Block s = startDragBlock;
            Block e = endDragBlock;
            while (startDragBlock == s && endDragBlock == e) {
                endMulti = getPreviousSelectableByStart(endMulti);
                selectBlocks(startMulti, endMulti);
            }
            --multiPos;
        }
        fireSelectedBlockChanged();
    }

    /**
     * Wraps the text in the SUB tag before handing it to the mode-dependent insertion.
     */
    public final void insert(String s) throws ParseException {
        insertSub("\\" + SUB + "{" + s + "}");
    }

    /**
     * Non-final hook that currently adds nothing to insert.
     */
    public void insertWithCheck(String s) throws ParseException {
        insert(s);
    }

    /**
     * setEquationString first resets the body to "\\:", selects the root in INSERT mode and
     * commits a snapshot. Replacing therefore leaves two undo states.
     */
    public final void replace(String s) throws ParseException {
        setEquationString("\\:");
        insertSub("\\" + SUB + "{" + s + "}");
    }

    /**
     * Dispatches on mode, then snapshots the result and notifies listeners of both the new text
     * and the new selection.
     */
    final void insertSub(String sub) throws ParseException {
        if (mode == INSERT) {
            insertInsert(sub);
        } else {
            insertReplace(sub);
        }
        commitState();
        fireEquationChanged();
        fireSelectedBlockChanged();
    }

    /**
     * Backspace acts toward the start of the selection or range; the snapshot and events follow as
     * in insertSub.
     */
    public final void backSpace() throws ParseException {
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
     * Delete acts toward the end of the selection or range; the snapshot and events follow as in
     * insertSub.
     */
    public final void delete() throws ParseException {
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
     * Only a REPLACE range can be copied. prepareReplaced computes its text but leaves equation
     * unchanged.
     */
    public final void copy() throws ParseException {
        if (mode == REPLACE) {
            prepareReplaced();
            clipboard = replacedString;
        }
    }

    /**
     * Pastes the raw clipboard markup; insertSub decides whether it goes beside the selection or
     * over the range.
     */
    public final void paste() throws ParseException {
        if (clipboard != null) {
            insertSub(clipboard);
        }
    }

    /**
     * Does nothing in INSERT mode, since both copy and the range deletion need a REPLACE range.
     */
    public final void cut() throws ParseException {
        if (mode == REPLACE) {
            copy();
            delete();
        }
    }

    /**
     * Each helper returns the offset where the inserted text begins. After reparsing, the nearest
     * subequation ending at or before the end of that text becomes selected, with the caret after
     * it. For example, pos 20 with a six-character attribute opener and an eight-character se
     * gives start 26 and a search at 34.
     */
    private void insertInsert(String se) throws ParseException {
        int start;
        if (selectedBlock instanceof EquationBlock) {
            start = insert2Root(se);
        } else if (selectedBlock instanceof EmptyBlock) {
            start = insert2Empty(se);
        } else {
            start = insert2Sub(se);
        }
        refreshState();
        Block sb = getPreviousSubequation(start + se.length());

        if (sb == null) {
            sb = getRootBlock();
        }
        setSelectedBlock(sb);
        highlightedBlock = selectedBlock;
        dir = NEXT;
    }

    /**
     * If the equation is still a lone empty block at FIRST_EMPTY_START, that block is filled
     * instead. Otherwise text goes before the closing brace when dir is NEXT, or at
     * FIRST_EMPTY_START when dir is PREVIOUS. selectedBlock is assigned directly here, so the
     * attribute flags are not refreshed.
     */
    private int insert2Root(String s) throws ParseException {
        Block b = getBlockByStart(FIRST_EMPTY_START);
        if (b instanceof EmptyBlock) {
            selectedBlock = b;
            return insert2Empty(s);
        }
        if (dir == NEXT) {
            return insert(s, equation.length() - 1);
        } else {
            return insert(s, FIRST_EMPTY_START);
        }
    }

    /**
     * Replaces the empty block's text. Under a plain Block parent the text gets one more SUB
     * wrapper, and ds counts its opening characters, SUB.length() + 2 = 4. With the block at 30
     * and no attribute markup, the result is 34, the start of the caller's text.
     */
    private int insert2Empty(String se) throws ParseException {
        int ds = 0;
        if (getParent(selectedBlock).getClass().equals(Block.class)) {
            se = "\\" + SUB + "{" + se + "}";
            ds = SUB.length() + 2;
        }
        String[] as = getAttributesStrings();
        int e = selectedBlock.getEnd();
        int s = selectedBlock.getStart();
        setEquation(equation.substring(0, s) +
                    as[0] + se + as[1] +
                    equation.substring(e));
        return s + ds + as[0].length();
    }

    /**
     * The caret side picks the insertion point: after the selected block's end or before its
     * start.
     */
    private int insert2Sub(String s) throws ParseException {
        if (dir == NEXT) {
            return insert(s, selectedBlock.getEnd());
        } else {
            return insert(s, selectedBlock.getStart());
        }
    }

    /**
     * Splices any attribute markup around the text at pos and returns where the text itself
     * starts; pos 12 with opener "\\italic{" (8 characters) returns 20.
     */
    private int insert(String s, int pos) throws ParseException {
        String[] as = getAttributesStrings();
        setEquation(equation.substring(0, pos) +
                    as[0] + s + as[1] +
                    equation.substring(pos));
        return pos + as[0].length();
    }

    /**
     * At the root, a caret before everything deletes the first subequation, and a caret after it
     * beeps. Elsewhere, a caret after a block deletes the next subequation, but only if it shares
     * the same enclosing group; a caret before it deletes the selected block together with its
     * font wrappers.
     */
    private void deleteInsert() throws ParseException {
        if (selectedBlock == rootBlock) {
            if (dir == PREVIOUS) {
                deleteFirstBlock();
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        } else {
            Block b = getEnclosingFontBlock(selectedBlock);
            if (dir == NEXT) {
                Block e = getNextSubequation(selectedBlock.getEnd());
                if (e == null) {
                    Toolkit.getDefaultToolkit().beep();
                } else {
                    Block d = getEnclosingFontBlock(e);
                    if (!areAdjacent(b, d)) {
                        Toolkit.getDefaultToolkit().beep();
                    } else {
                        dir = PREVIOUS;
                        deletePrevious(d);
                        fireSelectedBlockChanged();
                    }
                }
            } else {
                deletePrevious(b);
            }
        }
    }

    /**
     * Inside a plain Block group the text is cut out. The next subequation at b's former start is
     * then selected if adjacent, otherwise the previous one with the caret after it. Under any
     * other parent the slot is refilled with EMPTY so the structure keeps its argument.
     */
    private void deletePrevious(Block b) throws ParseException {
        Block p = getParent(b);
        if (p.getClass().equals(Block.class)) {
            delete(b);
            Block e = getNextSubequation(b.getStart());
            if (!areAdjacent(b, e)) {
                e = getPreviousSubequation(b.getStart());
                dir = NEXT;
            }
            refreshState();
            setSelectedBlock(e);
            highlightedBlock = selectedBlock;
        } else {
            deleteLast(b);
        }
    }

    /**
     * When the last remaining subequation is removed, init restores the initial equation.
     */
    private void deleteFirstBlock() throws ParseException {
        Block b = getNextSubequation(rootBlock.getStart());
        if (b != null) {
            delete(b);
            refreshState();
            b = getNextSubequation(rootBlock.getStart());
            if (b == null) {
                init();
            } else {
                setSelectedBlock(b);
                highlightedBlock = selectedBlock;
            }
        }
    }

    /**
     * Mirror of deleteFirstBlock, working from the end of the equation.
     */
    private void deleteLastBlock() throws ParseException {
        Block b = getPreviousSubequation(rootBlock.getEnd());
        if (b != null) {
            delete(b);
            refreshState();
            b = getPreviousSubequation(rootBlock.getEnd());
            if (b == null) {
                init();
            } else {
                setSelectedBlock(b);
                highlightedBlock = selectedBlock;
            }
        }
    }

    /**
     * On the root, a caret after everything removes the last subequation, and a caret before it
     * beeps. Elsewhere, a caret after a block removes that block, while a caret before it removes
     * the previous adjacent block and moves the caret after the new selection.
     */
    private void backSpaceInsert() throws ParseException {
        if (selectedBlock instanceof EquationBlock) {
            if (dir == NEXT) {
                deleteLastBlock();
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        } else {
            Block b = getEnclosingFontBlock(selectedBlock);
            if (dir == NEXT) {
                backSpaceNext(b);
            } else {
                Block e = getPreviousSubequation(selectedBlock.getStart());
                if (e == null) {
                    Toolkit.getDefaultToolkit().beep();
                } else {
                    Block d = getEnclosingFontBlock(e);
                    if (!areAdjacent(b, d)) {
                        Toolkit.getDefaultToolkit().beep();
                    } else {
                        backSpaceNext(d);
                        dir = NEXT;
                    }
                }
            }
        }
    }

    /**
     * Mirror of deletePrevious: it prefers the previous subequation and falls back to the next one
     * with the caret before it.
     */
    private void backSpaceNext(Block b) throws ParseException {
        Block p = getParent(b);
        if (p.getClass().equals(Block.class)) {
            delete(b);
            Block e = getPreviousSubequation(b.getStart());
            if (!areAdjacent(b, e)) {
                e = getNextSubequation(b.getStart());
                dir = PREVIOUS;
            }
            refreshState();
            setSelectedBlock(e);
            highlightedBlock = selectedBlock;
        } else {
            deleteLast(b);
        }
    }

    /**
     * Removes exactly the block's text span, using offsets from the tree parsed from the current
     * string.
     */
    private void delete(Block b) throws ParseException {
        setEquation(equation.substring(0, b.getStart())
                    + equation.substring(b.getEnd()));
    }

    /**
     * A block spanning 15..27 becomes EMPTY at 15, and the block parsed at offset 15 becomes the
     * selection.
     */
    private void deleteLast(Block b) throws ParseException {
        setEquation(equation.substring(0, b.getStart())
            + EMPTY + equation.substring(b.getEnd()));
        refreshState();
        setSelectedBlock(getBlockByStart(b.getStart()));
        highlightedBlock = selectedBlock;
    }

    /**
     * Stops at the first empty block in end order; if there is none, b ends as the block with the
     * largest end. With an empty list, b stays null and the root is selected.
     */
    public final void selectLastBlock() {
        Block b = null;
        for (int i = 0; i < blocksSortedByEnd.size(); i++) {
            b = (Block)blocksSortedByEnd.elementAt(i);
            if (b.isEmpty()) {
                break;
            }
        }
        if (!selectedBlock.equals(b)) {
            setSelectedBlock(b);
        }
        dir = NEXT;
        mode = INSERT;
        fireSelectedBlockChanged();
    }

    /**
     * The first "\\empty " in the new text, if any, is replaced by the range's text, so a wrapping
     * template keeps the selected content. The result goes back at replaceStart, inside the font
     * markup that surrounded startDragBlock. If the range is the root, or nothing beyond the bare
     * wrapper would remain, the model resets and inserts at the root instead.
     */
    private void insertReplace(String s) throws ParseException {
        prepareReplaced();
        int i = s.indexOf("\\empty ");
        if (i != -1) {
            s = s.substring(0, i) + replacedString + s.substring(i + EMPTY.length());
        }

        if (startDragBlock != rootBlock
            && equationAfterReplace.length() >
            EquationBlock.HANDLED_TAG.length() + 3) {
            Block b = getEnclosingFontBlock(startDragBlock);
            // prefix and postfix are the opening and closing markup of the font blocks around
            // startDragBlock; both are empty when it has none.
            String prefix = equation.substring(b.getStart(), startDragBlock.getStart());
            String postfix = equation.substring(startDragBlock.getEnd(), b.getEnd());
            int st = replaceStart;
            setEquation(equationAfterReplace.substring(0, st) + prefix + s + postfix
                + equationAfterReplace.substring(st));
        } else {
            init();
            insert2Root(s);
        }

        refreshState();
        mode = INSERT;
        setSelectedBlock(getNextSubequation(replaceStart));
        highlightedBlock = selectedBlock;
        dir = NEXT;
    }

    /**
     * A range covering the root resets the model, as does a removal that leaves no more than the
     * wrapper tag plus three characters. If the removal leaves "{" and "}" facing each other,
     * ignoring whitespace, EMPTY is put between them so the group still parses with content. The
     * root ends up selected in INSERT mode.
     */
    private void deleteReplace() throws ParseException {
        if (startDragBlock == rootBlock) {
            init();
        } else {
            prepareReplaced();
            if (equationAfterReplace.length() <=
                EquationBlock.HANDLED_TAG.length() + 3) {
                init();
            } else {
                int s = replaceStart;
                char previous = getPreviousChar(equationAfterReplace, s);
                char next = getNextChar(equationAfterReplace, s);

                if (previous == '{' && next == '}') {
                    equationAfterReplace = 
                        equationAfterReplace.substring(0, s)
                        + EMPTY
                        + equationAfterReplace.substring(s);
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
     * Scans backward from pos - 1 down to index 1, skipping spaces, tabs and newlines, and throws
     * when only those remain.
     */
    private char getPreviousChar(String s, int pos) {
        for (int i = pos - 1; i > 0; --i) {
            if (!isSpace(s.charAt(i))) {
                return s.charAt(i);
            }
        }
        throw new RuntimeException("failed to find char before " + pos + " in " + s);
    }

    /**
     * Scans forward from pos itself to the end of the string, skipping whitespace, and throws when
     * nothing else remains.
     */
    private char getNextChar(String s, int pos) {
        for (int i = pos; i < s.length(); ++i) {
            if (!isSpace(s.charAt(i))) {
                return s.charAt(i);
            }
        }
        throw new RuntimeException("failed to find char after " + pos + " in " + s);
    }

    private boolean isSpace(char c) {
        return c == ' ' || c == '\t' || c == '\n';
    }
    
    /**
     * In REPLACE mode both keys remove the whole range.
     */
    private void backSpaceReplace() throws ParseException {
        deleteReplace(); 
    }

    /**
     * For a range that is the whole root, the body between the first "{" and the final "}" is
     * taken out, and replaceStart points just after that "{". Otherwise the covered blocks are
     * flagged deleted and rebuilt as text, and EquationConverter produces the remaining equation.
     * replaceStart is the start of the outermost flagged ancestor of startDragBlock.
     */
    private void prepareReplaced() {
        int s = startDragBlock.getStart();
        int e = endDragBlock.getEnd();

        if (startDragBlock == endDragBlock && startDragBlock == rootBlock) {
            equationAfterReplace = "\\" + EquationBlock.HANDLED_TAG + "{" + "}";
            replaceStart = EquationBlock.HANDLED_TAG.length() + 2;
            replacedString = equation.substring(EquationBlock.HANDLED_TAG.length() + 2,
                equation.length() - 1);
        } else {
            rootBlock.restore();
            Vector replacedBlocks = fillReplacedBlocks(s, e);
            fillFontBlocks(replacedBlocks);
            sortBlocksByStart(replacedBlocks);
            replacedString = "";
            formReplaced(replacedBlocks);
            equationAfterReplace = EquationConverter.removeEmptyFontBlocks(rootBlock, equation);
            Block firstDeleted = startDragBlock;
            Block p = getParent(startDragBlock);
            while (p.isDeleted()) {
                firstDeleted = p;
                p = getParent(p);
            }
            replaceStart = firstDeleted.getStart();
        }
    }

    /**
     * Takes each block starting in [s, e) that is neither a FontBlock nor a plain Block, marks it
     * deleted and skips its length, so its descendants are not collected again. A block at 12 of
     * length 5 moves i to 16, and the loop step makes it 17.
     */
    private Vector fillReplacedBlocks(int s, int e) {
        Vector r = new Vector();
        Block b;
        for (int i = s; i < e; i++) {
            b = getBlockByStart(i);
            if (b != null && !(b instanceof FontBlock) && !b.getClass().equals(Block.class)) {
                r.addElement(b);
                b.setDeleted(true);
                i = i + b.getLength() - 1;
            }
        }
        return r;
    }

    /**
     * The vector grows while it is walked, so font blocks added here are processed too and their
     * outer attribute blocks join as well.
     */
    private void fillFontBlocks(Vector blocks) {
        for (int i = 0; i < blocks.size(); i++) {
            Block b = (Block)blocks.elementAt(i);
            addAttributeBlock(b, "bold", blocks);    
            addAttributeBlock(b, "italic", blocks);
            addAttributeBlock(b, "underline", blocks);
            addAttributeBlock(b, "overline", blocks);
            addAttributeBlock(b, "plain", blocks);
            addAttributeBlock(b, "color", blocks);
        }
    }

    /**
     * Each attribute block is added at most once, even when it wraps several collected blocks.
     */
    private void addAttributeBlock(Block b, String attribute, Vector addTo) {
        if (hasAttribute(b, attribute)) {
            Block ab = getAttributeBlock(b, attribute);
            if (!addTo.contains(ab)) {
                addTo.addElement(ab);
            }
        }
    }

    /**
     * Consumes the start-sorted vector from the front until it is empty, emitting plain blocks as
     * text and font blocks with their nested content.
     */
    private void formReplaced(Vector replaced) {
        Block b;
        for (b = getNextBlock(replaced); b != null; b = getNextBlock(replaced)) {
            if (b instanceof FontBlock) {
                addFontBlock(b, replaced);
            } else {
                addBlock(b, replaced);
            }
        }
    }

    /**
     * Writes the font block's opening markup, then pulls in every following block that starts
     * before the font block's end, recursing for nested font blocks, and closes with one brace.
     */
    private void addFontBlock(Block b, Vector replaced) {
        Block n;
        int e = b.getEnd();
        replacedString += getAttributeStart(b);
        replaced.removeElement(b);
        for (n = getNextBlock(replaced); n != null && n.getStart() < e; n = getNextBlock(replaced)) {
            if (n instanceof FontBlock) {
                addFontBlock(n, replaced);
            } else {
                addBlock(n, replaced);
            }
        }
        replacedString += "}";
    }

    private void addBlock(Block b, Vector replaced) {
        replacedString += toString(b);
        replaced.removeElement(b);
    }

    private String toString(Block b) {
        return equation.substring(b.getStart(), b.getEnd());
    }

    /**
     * Opening markup of a font block: its text up to where its first child begins.
     */
    private String getAttributeStart(Block b) {
        return equation.substring(b.getStart(), b.getChildren()[0].getStart());
    }

    /**Returns first element of <code>blocks</code> or <code>null</code>
     * if blocks is empty.
     */
    private Block getNextBlock(Vector blocks) {
        if (blocks.size() == 0) {
            return null;
        } else {
            return (Block)blocks.elementAt(0);
        }
    }

    /**
     * Walks the whole tree for the SubEqBlock whose start is at or after from and closest to it.
     * Strict < keeps the first found in preorder on ties, and the result is null when there is
     * none.
     */
    private Block getNextSubequation(int from) {
        nextSubeq = null;
        nextSubeqDistance = Integer.MAX_VALUE;
        searchNextSubequation(rootBlock, from);
        return nextSubeq;
    }

    private void searchNextSubequation(Block b, int from) {
        if (b != null) {
            if (b instanceof SubEqBlock) {
                if (b.getStart() >= from) {
                    if (b.getStart() - from < nextSubeqDistance) {
                        nextSubeq = b;
                        nextSubeqDistance = b.getStart() - from;
                    }
                }
            }
            for (int i = 0; i < b.getChildren().length; i++) {
                searchNextSubequation(b.getChildren()[i], from);
            }
        }
    }

    /**
     * Walks the whole tree for the SubEqBlock whose end is at or before to and closest to it; the
     * result is null when there is none.
     */
    private Block getPreviousSubequation(int to) {
        prevSubeq = null;
        prevSubeqDistance = Integer.MAX_VALUE;
        searchPreviousSubequation(rootBlock, to);
        return prevSubeq;
    }

    private void searchPreviousSubequation(Block b, int to) {
        if (b != null) {
            if (b instanceof SubEqBlock) {
                if (b.getEnd() <= to) {
                    if (to - b.getEnd() < prevSubeqDistance) {
                        prevSubeq = b;
                        prevSubeqDistance = to - b.getEnd();
                    }
                }
            }
            for (int i = 0; i < b.getChildren().length; i++) {
                searchPreviousSubequation(b.getChildren()[i], to);
            }
        }
    }

    /**
     * Climbs from a through ancestors that are FontBlocks or plain Blocks, then asks whether the
     * first other ancestor contains b. Two blocks count as adjacent when they share that
     * structural group. A null argument gives false.
     */
    private boolean areAdjacent(Block a, Block b) {
        if (a == null || b == null) {
            return false;
        }

        Block p;
        for (p = getParent(a); 
            p instanceof FontBlock || p.getClass().equals(Block.class);
            p = getParent(a)) {
            a = p;
        }
        return a.contains(b);
    }

    /**
     * Returns the outermost FontBlock in the unbroken chain of FontBlock parents above b, or b
     * itself when its parent is not a FontBlock.
     */
    private Block getEnclosingFontBlock(Block b) {
        for (Block p = getParent(b); p != null && p instanceof FontBlock; p = getParent(b)) {
            b = p;
        }
        return b;
    }

    /**
     * Parsing happens before either field is assigned, so a ParseException leaves equation and
     * rootBlock as they were. The caches are not rebuilt here, so callers must run refreshState.
     */
    private void setEquation(String s) throws ParseException {
        String s2;
        if (FULL_NO_SOLUTION_TAG.equals(s)) {
            s2 = s;
        } else {
            s2 = filterEquationBeforeSet(s);
        }
        rootBlock = parser.parse(s2);
        equation = s2;
    }

    /**
     * An empty equation becomes the default equation when one is defined. Otherwise, unless the
     * current equation is the initial one, text that no longer starts with the default prefix or
     * ends with the default suffix is discarded, and the current equation is kept.
     */
    String filterEquationBeforeSet(String eq) throws ParseException {
        String result = eq;
        if ((EQUATION_PREFIX + EMPTY + "}").equals(result)) {
            String def = subequationsFile.getDefEquation();
            if (!def.equals("")) {
                result = EQUATION_PREFIX + def + "}";
            }
        } else if (!equation.equals(INITIAL_STRING)) {
            String defPrefix = subequationsFile.getDefEqPrefix();
            String defSuffix = subequationsFile.getDefEqSuffix();
            if (!result.startsWith(EQUATION_PREFIX + defPrefix)
                || !result.endsWith(defSuffix + "}")) {
                result = equation;
            }
        }
        return result;
    }

    /**
     * The no-solution command replaces the whole body; anything else goes to addElement.
     */
    public final void insertElement(String eq) throws ParseException {
        if (NO_SOLUTION_COMMAND.equals(eq)) {
            setEquationString(NO_SOLUTION_TAG);
        } else {
            addElement(eq);
        }
    }

    /**Not supported by this model; subclasses may override it.
     */
    public void addElement(String s) throws ParseException {
        throw new IllegalStateException();
    }

    /**
     * A null block selects the root. Attribute flags are then read from the block's ancestors, so
     * the parent map must match the current tree.
     */
    final void setSelectedBlock(Block b) {
        if (b == null) {
            selectedBlock = getRootBlock();
        } else {
            selectedBlock = b;
        }
        updateFontAttributes(selectedBlock);
    }

    /**
     * Climbs to the nearest FontBlock named attr and stops before the root, which yields null. For
     * the root itself, its self-mapped parent also yields null.
     */
    private Block getAttributeBlock(Block b, String attr) {
        Block p;
        for (p = getParent(b);
            p != rootBlock &&
            (!(p instanceof FontBlock) || 
            !p.getName().equals(attr));
            p = getParent(p)) {
        }
        return p != rootBlock ? p : null;
    }

    /**
     * True when an attr block encloses b and no "plain" block cuts it off. For \plain{\bold{x}}
     * the plain block contains the bold one, so bold applies; for \bold{\plain{x}} it does not.
     */
    private boolean hasAttribute(Block b, String attr) {
        Block ab = getAttributeBlock(b, attr);
        if (ab != null) {
            Block pb = getAttributeBlock(b, "plain");
            if (pb == null || (pb != null && pb.contains(ab))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both copies start equal, so getAttributesStrings adds nothing until one of the setInsert
     * methods changes a value.
     */
    private void updateFontAttributes(Block b) {
        insertItalic = selectedItalic = hasAttribute(b, "italic");
        insertBold = selectedBold = hasAttribute(b, "bold");
        insertUnderline = selectedUnderline = hasAttribute(b, "underline");
        insertOverline = selectedOverline = hasAttribute(b, "overline");
        insertColor = selectedColor = getColor(b);
    }

    public final boolean isSelectedItalic() {
        return selectedItalic;
    }

    public final boolean isSelectedBold() {
        return selectedBold;
    }

    public final boolean isSelectedUnderline() {
        return selectedUnderline;
    }

    public final boolean isSelectedOverline() {
        return selectedOverline;
    }

    public final Color getSelectedColor() {
        return selectedColor;
    }

    public final void setInsertItalic(boolean v) {
        insertItalic = v;
    }

    public final void setInsertBold(boolean v) {
        insertBold = v;
    }

    public final void setInsertUnderline(boolean v) {
        insertUnderline = v;
    }

    public final void setInsertOverline(boolean v) {
        insertOverline = v;
    }

    public final void setInsertColor(Color v) {
        insertColor = v;
    }

    /**
     * Uses the nearest enclosing color block, ignoring "plain", and gives black when there is
     * none.
     */
    private Color getColor(Block b) {
        Block p = getAttributeBlock(b, "color");
        if (p != null) {
            return ((FontBlock)p).getColor();
        } else {
            return Color.black;
        }
    }

    /**
     * When any style flag differs from the selection, the styles are rebuilt: a plain reset comes
     * first if the selection has any style, then each wanted style. Selected bold with insert
     * italic gives "\\plain{\\italic{" and "}}". Colors are compared by identity, and a difference
     * adds a color wrapper outermost in the closing order.
     */
    private String[] getAttributesStrings() {
        String s = "";
        String e = "";

        if (!(selectedItalic == insertItalic)
            || !(selectedBold == insertBold)
            || !(selectedOverline == insertOverline)
            || !(selectedUnderline == insertUnderline)) {
            if (selectedItalic || selectedBold || selectedOverline || selectedUnderline) {
                s += "\\plain{";
                e += "}";
            }
            if (insertItalic) {
                s += "\\italic{";
                e += "}";
            }
            if (insertBold) {
                s += "\\bold{";
                e += "}";
            }
            if (insertOverline) {
                s += "\\overline{";
                e += "}";
            }
            if (insertUnderline) {
                s += "\\underline{";
                e += "}";
            }
        }

        if (!(selectedColor == insertColor)) {
            s += "\\color{" + toString(insertColor) + "}{";
            e += "}";
        }

        return new String[] {s, e};
    }

    /**
     * Six hex digits, two per channel; red 255, green 8 and blue 0 give "ff0800".
     */
    private String toString(Color c) {
        return toHexString(c.getRed()) + toHexString(c.getGreen()) + toHexString(c.getBlue());
    }

    /**
     * Pads single-digit values such as 8 to "08" so every channel keeps two digits.
     */
    private String toHexString(int i) {
        String s = Integer.toHexString(i);
        if (s.length() < 2) {
            s = "0" + s;
        }
        return s;
    }

    public final void setSelectedItalic(boolean v) throws ParseException {
        setSelectedAttribute("italic", v);
    }

    public final void setSelectedBold(boolean v) throws ParseException {
        setSelectedAttribute("bold", v);
    }

    public final void setSelectedUnderline(boolean v) throws ParseException {
        setSelectedAttribute("underline", v);
    }

    public final void setSelectedOverline(boolean v) throws ParseException {
        setSelectedAttribute("overline", v);
    }

    /**
     * Works on the current range and does nothing on the initial equation. The range text is
     * parsed alone and the attribute added or removed, with a wrapper added where the outer font
     * chain lacks attr or "plain". Adding attr also wraps in plain when startDragBlock has a
     * non-zero font style and the outer block is not plain. The text is then spliced back, and the
     * range is reset to the subequations spanning it.
     */
    private void setSelectedAttribute(String attr, boolean v) throws ParseException {
        if (INITIAL_STRING.equals(equation)) {
            return;
        }

        prepareReplaced();
        Block rb = parser.parse(replacedString);
        if (v) {
            replacedString = EquationConverter.addAttribute(rb, replacedString, attr);
            Block r = rb;
            while (rb instanceof FontBlock && !rb.getName().equals(attr)) {
                rb = rb.getChildren()[0];
            }
            if (!rb.getName().equals(attr)) {
                replacedString = "\\" + attr + "{" + replacedString + "}";
            }
            if (startDragBlock.getFontStyle() > 0 && !r.getName().equals("plain")) {
                replacedString = "\\plain{" + replacedString + "}";
            }
        } else {
            replacedString = EquationConverter.removeAttribute(rb, replacedString, attr);
            while (rb instanceof FontBlock && !rb.getName().equals("plain")) {
                rb = rb.getChildren()[0];
            }
            if (!rb.getName().equals("plain")) {
                replacedString = "\\plain{" + replacedString + "}";
            }
        }
        setEquation(equationAfterReplace.substring(0, replaceStart)
            + replacedString
            + equationAfterReplace.substring(replaceStart));
        refreshState();
        startDragBlock = getNextSubequation(replaceStart);
        // With replaceStart 40 and new text of length 15, the range runs from the first
        // subequation starting at 40 or later to the last ending at 55 or earlier.
        endDragBlock = getPreviousSubequation(replaceStart + replacedString.length());
        updateFontAttributes(startDragBlock);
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
     * Strips every existing color wrapper from the range text, then wraps it in one color, so
     * nested colors do not stack.
     */
    public final void setSelectedColor(Color c) throws ParseException {
        if (INITIAL_STRING.equals(equation)) {
            return;
        }

        prepareReplaced();
        Block rb = parser.parse(replacedString);
        replacedString = EquationConverter.removeAttribute(rb, replacedString, "color");
        replacedString = "\\color{" + toString(c) + "}{" + replacedString + "}";
        setEquation(equationAfterReplace.substring(0, replaceStart)
            + replacedString
            + equationAfterReplace.substring(replaceStart));
        refreshState();
        startDragBlock = getNextSubequation(replaceStart);
        endDragBlock = getPreviousSubequation(replaceStart + replacedString.length());
        updateFontAttributes(startDragBlock);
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
     * Offsets and parents come first; memorizeCoords must precede memorizeSortedBlocks, because
     * the sorted lists are built from the rectangle keys.
     */
    private void refreshState() {
        memorizeBlockPositions();
        memorizeParents();
        memorizeCoords();
        memorizeSortedBlocks();
    }

    private void memorizeBlockPositions() {
        // Sized to the equation length, since every block start is a valid index into the string.
        blockStarts = new Block[equation.length()];
        memorizeBlocks(rootBlock);
    }

    /**
     * Preorder visit: a child written after its parent wins the slot when both start at the same
     * offset.
     */
    private void memorizeBlocks(Block b) {
        if (b != null) {
            blockStarts[b.getStart()] = b;
            for (int i = 0; i < b.getChildren().length; i++) {
                memorizeBlocks(b.getChildren()[i]);
            }
        }
    }

    /**
     * Returns null at offsets where no block starts.
     */
    private Block getBlockByStart(int start) {
        return blockStarts[start];
    }

    /**
     * Positions are absolute, built by adding child offsets from the root's (0,0).
     */
    private void memorizeCoords() {
        blockRectangles.clear();
        memorizeBlockRectangles(rootBlock, new Point(0, 0));
    }

    private boolean isSelectable(Block b) {
        return b != null ? b instanceof EquationBlock || b instanceof EmptyBlock
            || b instanceof SubEqBlock : false;
    }

    /**
     * The width includes both side spacings, and the rectangle is shifted left by lspace. Position
     * x 50, width 20, lspace 2 and rspace 3 give x 48 and width 25, while a zero width stays zero.
     */
    private void memorizeBlockRectangles(Block b, Point position) {
        if (b != null) {
            if (isSelectable(b)) {
                int h = 0;
                int w = 0;
                if (b.getSize().width != 0) {
                    w = b.getSize().width + b.getRspace() + b.getLspace();
                }
                if (b.getSize().height != 0) {
                    h = b.getSize().height;
                }

                blockRectangles.put(b, new Rectangle(
                    position.x - b.getLspace(), position.y, w, h));
            }
            for (int i = 0; i < b.getChildren().length; i++) {
                Point p = new Point(position.x + b.getChildrenCoords()[i].x,
                    position.y + b.getChildrenCoords()[i].y);
                memorizeBlockRectangles(b.getChildren()[i], p);
            }
        }
    }

    private Rectangle getBlockRectangle(Block b) {
        return (Rectangle)blockRectangles.get(b);
    }

    /**
     * Finds the selectable block with the shortest text whose rectangle contains the point; the
     * root is the default when nothing matches.
     */
    private Block getBlockInPoint(Point p) {
        hitBlock = rootBlock;
        hitLength = Integer.MAX_VALUE;
        getBlockInPoint(rootBlock, p);
        return hitBlock;
    }

    /**
     * Strict < keeps the first block found in preorder when lengths tie.
     */
    private void getBlockInPoint(Block b, Point p) {
        if (b != null) {
            if (isSelectable(b) && getBlockRectangle(b).contains(p)) {
                if (b.getLength() < hitLength) {
                    hitBlock = b;
                    hitLength = b.getLength();
                }
            }
            for (int i = 0; i < b.getChildren().length; i++) {
                getBlockInPoint(b.getChildren()[i], p);
            }
        }
    }

    /**
     * Holds only selectable blocks. Hashtable key order is arbitrary, so Sorter alone fixes the
     * order.
     */
    private void memorizeSortedBlocks() {
        blocksSortedByStart = new Vector();
        blocksSortedByEnd = new Vector();
        Enumeration e = blockRectangles.keys();
        Object o;
        while (e.hasMoreElements()) {
            o = e.nextElement();
            blocksSortedByStart.addElement(o);
            blocksSortedByEnd.addElement(o);
        }

        sortBlocksByStart(blocksSortedByStart);
        sortBlocksByEnd(blocksSortedByEnd);
    }

    /**
     * The first block in start order has no predecessor and yields null.
     */
    private Block getPreviousSelectableByStart(Block b) {
        int idx = blocksSortedByStart.indexOf(b) - 1;
        return idx == -1 ? null : (Block)blocksSortedByStart.elementAt(idx);
    }

    /**
     * The last block in end order yields null when asked for a successor; the same holds for
     * getNextSelectableByStart.
     */
    private Block getPreviousSelectableByEnd(Block b) {
        int idx = blocksSortedByEnd.lastIndexOf(b) - 1;
        return idx == -1 ? null : (Block)blocksSortedByEnd.elementAt(idx);
    }

    private Block getNextSelectableByEnd(Block b) {
        int idx = blocksSortedByEnd.indexOf(b) + 1;
        return idx == blocksSortedByEnd.size() ? null : (Block)blocksSortedByEnd.elementAt(idx);
    }

    private Block getNextSelectableByStart(Block b) {
        int idx = blocksSortedByStart.indexOf(b) + 1;
        return idx == blocksSortedByStart.size() ? null : (Block)blocksSortedByStart.elementAt(idx);
    }

    /**
     * The root maps to itself; null children are skipped and get no entry.
     */
    private void memorizeParents() {
        block2Parent.clear();
        block2Parent.put(rootBlock, rootBlock);
        memorizeParents(rootBlock);
    }

    private void memorizeParents(Block b) {
        for (int i = 0; i < b.getChildren().length; i++) {
            if (b.getChildren()[i] != null) {
                block2Parent.put(b.getChildren()[i], b);
                memorizeParents(b.getChildren()[i]);
            }
        }
    }

    private Block getParent(Block b) {
        return (Block)block2Parent.get(b);
    }

    public final int getMode() {
        return mode;
    }

    public final int getDir() {
        return dir;
    }

    public final void setDir(int dir) {
        this.dir = dir;
    }

    public final Dimension getSize() {
        return rootBlock.getSize();
    }

    /**
     * Renders the current tree through the parser.
     */
    public final Image getImage() {
        return parser.createBlockImage(rootBlock);
    }

    public final Rectangle getHighlightedRectangle() {
        return getBlockRectangle(highlightedBlock);
    }

    /**
     * In REPLACE mode a multi-block range is drawn as the union of its blocks' rectangles.
     */
    public final Rectangle getSelectedRectangle() {
        if (mode == INSERT) {
            return getBlockRectangle(selectedBlock);
        } else {
            if (startDragBlock == endDragBlock) {
                return getBlockRectangle(startDragBlock);
            } else {
                return getAdjacentRectangle(startDragBlock, endDragBlock);
            }
        }
    }
    
    public final Block getSelectedBlock() {
        return selectedBlock;
    }

    /**
     * Unions s's rectangle with each selectable block whose start lies between the smaller start
     * and the larger end. blockStarts keeps one block per offset, so only that block is tested at
     * each offset.
     */
    public final Rectangle getAdjacentRectangle(Block s, Block e) {
        Rectangle r = new Rectangle(getBlockRectangle(s));
        Block b;
        int min = Math.min(s.getStart(), e.getStart());
        int max = Math.max(s.getEnd(), e.getEnd());
        for (int i = min; i < max; i++) {
            b = getBlockByStart(i);
            if (isSelectable(b)) {
                r.add(getBlockRectangle(b));
            }
        }
        return r;
    }

    /**
     * Caret position: the rectangle's left edge for PREVIOUS, or its right edge for NEXT. In
     * REPLACE mode it uses the moving range end.
     */
    public final Point getEditPoint() {
        Rectangle r;
        if (mode == INSERT) {
            r = getBlockRectangle(selectedBlock);
        } else {
            r = getBlockRectangle(endMulti);
        }
        if (dir == PREVIOUS) {
            return r.getLocation();
        } else {
            return new Point(r.x + r.width, r.y);
        }
    }

    /**
     * The half of the block that was clicked picks the caret side. In a rectangle at x 100 of
     * width 40, a click at 115 gives 30 < 40, so PREVIOUS; a click at 125 gives 50, so NEXT.
     * Listeners are told only when the block, mode or side changed.
     */
    public final void selectPoint(Point p) {
        Block b = getBlockInPoint(p);
        Rectangle r = getBlockRectangle(b);
        int d = (p.x - r.x) * 2 < r.getSize().width 
            ? PREVIOUS
            : NEXT;

        if (b != selectedBlock || mode != INSERT || d != dir) {
            if (selectedBlock != b) {
                setSelectedBlock(b);
            }
            dir = d;
            mode = INSERT;
            fireSelectedBlockChanged();
        }
    }

    /**
     * A drag to the right puts the caret after the range and any other drag before it, before both
     * points are normalized into a range.
     */
    public final void selectPoints(Point startDrag, Point endDrag) {
        if (startDrag == null || endDrag == null) {
            return;
        }

        if (endDrag.x > startDrag.x) {
            dir = NEXT;
        } else {
            dir = PREVIOUS;
        }

        startMulti = getBlockInPoint(startDrag);
        endMulti = getBlockInPoint(endDrag);
        multiPos = 0;

        selectBlocks(startMulti, endMulti);
        fireSelectedBlockChanged();
    }

    /**
     * Finds the innermost subequation or equation that contains both ends, then the outermost
     * subequation inside it around each end. Ends that do not lie in one group widen the range to
     * that whole container. The range is ordered by start, and attributes are reread only when the
     * range changes.
     */
    private void selectBlocks(Block s, Block e) {
        Block eq = getParentSubequation(s, e);
        Block se = getEnclosingSubequation(s, eq);
        Block ee = getEnclosingSubequation(e, eq);
        if (!areAdjacent(ee, se)) {
            ee = eq;
            se = eq;
        }

        if (ee.getStart() < se.getStart()) {
            Block swap = ee;
            ee = se;
            se = swap;
        }

        if (se != startDragBlock || ee != endDragBlock || mode != REPLACE) {
            startDragBlock = se;
            endDragBlock = ee;
            mode = REPLACE;
            updateFontAttributes(se);
        }
    }

    /**
     * Climbs from s's parent, so s itself is never returned, until it reaches a subequation or
     * equation block that also contains e.
     */
    private Block getParentSubequation(Block s, Block e) {
        Block p;
        for (p = getParent(s);
            !(p instanceof SubEqBlock) && !(p instanceof EquationBlock)
            || !p.contains(e);
            p = getParent(p)) {
        }
        return p;
    }

    /**
     * Climbs while e strictly encloses b and remembers the last subequation or equation block
     * passed, the outermost one below e. When b is e, the result is null.
     */
    private Block getEnclosingSubequation(Block b, Block e) {
        Block eq = null;
        while (e.getStart() < b.getStart() && e.getEnd() > b.getEnd()) {
            if (b instanceof SubEqBlock || b instanceof EquationBlock) {
                eq = b;
            }
            b = getParent(b);
        }
        return eq;
    }

    /**
     * Listeners hear only about real changes of the block under the pointer.
     */
    public final void highlightBlockInPoint(Point p) {
        Block b = getBlockInPoint(p);
        if (b != highlightedBlock) {
            highlightedBlock = b;

            fireHighlightedBlockChanged();
        }
    }

    /**
     * Registration is synchronized, but the fire methods iterate without locking.
     */
    public final synchronized void addEditorListener(EditorListener l) {
        listeners.addElement(l);
    }

    public final synchronized void removeEditorListener(EditorListener l) {
        listeners.removeElement(l);
    }

    /**
     * Each fire method builds one fresh event and calls every listener in registration order.
     */
    private void fireSelectedBlockChanged() {
        EditorEvent e = new EditorEvent(2, this);
        EditorListener l;
        for (int i = 0; i < listeners.size(); i++) {
            l = (EditorListener)listeners.elementAt(i);
            l.selectedBlockChanged(e);
        }
    }

    private void fireHighlightedBlockChanged() {
        EditorEvent e = new EditorEvent(1, this);
        EditorListener l;
        for (int i = 0; i < listeners.size(); i++) {
            l = (EditorListener)listeners.elementAt(i);
            l.highlightedBlockChanged(e);
        }
    }

    private void fireEquationChanged() {
        EditorEvent e = new EditorEvent(3, this);
        EditorListener l;
        for (int i = 0; i < listeners.size(); i++) {
            l = (EditorListener)listeners.elementAt(i);
            l.equationChanged(e);
        }
    }

    /**
     * EquationConverter removes the SUB wrappers; the equation tag, its opening brace and the
     * final brace are then cut off.
     */
    public final String getEquationString() {
        String s = EquationConverter.removeSubs(rootBlock, equation);
        return s.substring(EquationBlock.HANDLED_TAG.length() + 2, s.length() - 1);
    }

    /**
     * Empty input becomes the default equation, or "\\empty" when none is defined. The model
     * selects the root in INSERT mode and commits a snapshot.
     */
    public final void setEquationString(String s) throws ParseException {
        if (s.equals("")) {
            if (subequationsFile.getDefEquation().equals("")) {
                s = "\\empty";
            } else {
                s = subequationsFile.getDefEquation();
            }
        }
        s = "\\" + EquationBlock.HANDLED_TAG + "{" + s + "}";
        setEquation(s);
        refreshState();
        selectedBlock = highlightedBlock = rootBlock;
        mode = INSERT;
        commitState();
        fireEquationChanged();
        fireSelectedBlockChanged();
    }

    public final Color getBgColor() {
        return bgColor;
    }

    public final void setBgColor(Color bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * History holds at most 10 states: at the cap the oldest is dropped and undoIndex stays 10.
     * Redo entries at index undoIndex - 1 and beyond are cut before appending. With 4 states and
     * undoIndex 2, undoIndex becomes 3, entries 3 and 2 are removed, and the new state lands at
     * index 2. The snapshot keeps references to the current blocks.
     */
    private void commitState() {
        if (undoIndex == 10) {
            states.removeElementAt(0);
        } else {
            undoIndex++;
        }
        for (int i = states.size() - 1; i >= (undoIndex - 1); i--) {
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

    /**
     * The insert* flags are not part of a snapshot and keep their values. The restored tree is
     * refreshed before listeners are told.
     */
    private void restoreState(int i) {
        EditorState state = (EditorState)states.elementAt(i);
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
        rootBlock.restore();
        refreshState();
        fireEquationChanged();
        fireSelectedBlockChanged();
    }

    /**
     * States are 0-based and undoIndex is one past the current one, so undo restores index
     * undoIndex - 2.
     */
    public final void undo() {
        if (undoIndex > 1) {
            restoreState(undoIndex - 2);
            undoIndex--;
        }
    }

    /**
     * Available only after an undo and before any new commit truncates the later entries.
     */
    public final void redo() {
        if (undoIndex < states.size()) {
            restoreState(undoIndex);
            undoIndex++;
        }
    }

    /**
     * Ascending order by offset; subtraction cannot overflow because offsets are string positions.
     */
    private void sortBlocksByStart(Vector v) {
        MyComparator c = new MyComparator() {
            public int compare(Object a, Object b) {
                int xa = ((Block)a).getStart();
                int xb = ((Block)b).getStart();
                return xa - xb;
            }
        };
        Sorter.sort(v, c);
    }

    private void sortBlocksByEnd(Vector v) {
        MyComparator c = new MyComparator() {
            public int compare(Object a, Object b) {
                int xa = ((Block)a).getEnd();
                int xb = ((Block)b).getEnd();
                return xa - xb;
            }
        };
        Sorter.sort(v, c);
    }
    
    /**
     * Current print depth for printBlock, raised by 4 per tree level.
     */
    int indent;

    /**
     * Dumps the tree with offsets, sizes, spacing, child coordinates and source text to standard
     * output.
     */
    public final void printDebug() {
        indent = 0;
        printBlock(rootBlock);
    }

    private void printBlock(Block b) {
        if (b != null) {
            printIndent();
            System.out.print(b.getClass().getName()
                + " start = " + b.getStart()
                + " end = " + b.getEnd()
                + " size = " + b.getSize()
                + " rspace = " + b.getRspace()
                + " lspace = " + b.getLspace()
                + " string = " + '\"' + equation.substring(b.getStart(), b.getEnd()) + '\"');
            indent += 4;
            for (int i = 0; i < b.getChildren().length; i++) {
                printIndent();
                System.out.print(b.getChildrenCoords()[i]);
                printBlock(b.getChildren()[i]);
            }
            indent -= 4;
        }
    }

    private void printIndent() {
        System.out.println();
        for (int i = 0; i < indent; i++) {
            System.out.print(' ');
        }
    }

    public final Block getRootBlock() {
        return rootBlock;
    }

    final Parser getParser() {
        return parser;
    }

    /**
     * One undo snapshot. It leaves out the insert* flags and the cached offset, parent and
     * rectangle tables, which restoreState rebuilds.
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
    
}
