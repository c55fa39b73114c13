/*
 * Tests single game rules by calling the canvas and helper classes by name through Phone.call,
 * Phone.read and reflection, on one Phone started once before all tests. It covers digit placement
 * and candidates, locking right digits, finding conflicts, the digit pool, key-to-action mapping
 * on normal and small screens, ScrollingText wrapping, tags and scrolling, SpriteAnimator frame
 * groups, and DeviceInfo's decompress and splitCaret. Tests that need a puzzle deal their own into
 * the shared board and solution. smallScreen and the scrolling state are put back in finally
 * blocks so that later tests see the defaults.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on: board checks, the digit pool, keys, text, sprites and the config. */
public class RulesTest {
    /**
     * Shared by every test; started once in start().
     */
    static Phone phone;
    /**
     * The canvas's class loader, used to load game classes by name.
     */
    static ClassLoader game;

    @BeforeClass
    public static void start() throws Exception {
        phone = Phone.start(240, 320, null);
        game = phone.canvas.getClass().getClassLoader();
    }

    /**
     * Takes the first public constructor with the same number of parameters; argument types are
     * not compared. Throws IllegalArgumentException with the type name when none matches.
     */
    static Object create(String type, Object... args) throws Exception {
        for (java.lang.reflect.Constructor<?> c : Class.forName(type, true, game).getConstructors()) {
            if (c.getParameterCount() == args.length) {
                return c.newInstance(args);
            }
        }
        throw new IllegalArgumentException(type);
    }

    /** Deals a new puzzle into board and solution, as the game does. */
    static void deal() {
        Phone.call(phone.canvas, "generatePuzzle");
    }

    @Test
    public void placingChecksRowColumnAndBoxAndRefusesLockedCells() {
        deal();
        byte[][] board = phone.grid("board"), solution = phone.grid("solution");
        int r = 0, c = 0;
        // Finds the first empty cell in row 0.
        while (board[r][c] != 0) {
            c++;
        }
        phone.cursor(r, c);
        int answer = solution[r][c];
        assertTrue((Boolean) Phone.call(phone.canvas, "canPlaceDigit", answer));
        // inRow ends as the last given in the row minus ten, e.g. 13 gives 3; typed and empty
        // cells do not change it.
        int inRow = 0;
        for (int k = 0; k < 9; k++) {
            inRow = board[r][k] > 10 ? board[r][k] - 10 : inRow;
        }
        assertFalse((Boolean) Phone.call(phone.canvas, "canPlaceDigit", inRow));

        // candidates: digits not yet in the row, column or box, from candidateIndex on
        phone.set("candidateIndex", 0);
        int first = (Byte) Phone.call(phone.canvas, "candidateDigit");
        assertTrue((Boolean) Phone.call(phone.canvas, "canPlaceDigit", first));
        phone.set("candidateIndex", 9);  // past the end: the search starts again at 1
        assertEquals(first, (byte) Phone.call(phone.canvas, "candidateDigit"));
        board[r][c] = (byte) first;       // the cell's own digit is crossed out: the next one comes
        int next = (Byte) Phone.call(phone.canvas, "candidateDigit");
        // next is 0 when no larger candidate is left.
        assertTrue(next == 0 || next > first);
        board[r][c] = 0;
        // The cell in row 8 of the same column is saved so it can be put back after the column
        // test.
        byte kept = board[8][c];
        board[8][c] = (byte) first;       // typed in the same column
        assertFalse((Boolean) Phone.call(phone.canvas, "canPlaceDigit", first));
        board[8][c] = kept;

        // g is the first given in row 0.
        int g = 0;
        while (board[0][g] < 10) {
            g++;
        }
        phone.cursor(0, g);
        // On a given, candidateDigit returns 20 rather than a digit.
        assertEquals(20, (byte) Phone.call(phone.canvas, "candidateDigit"));
        // A given refuses even its own digit, its solution value minus ten.
        assertFalse((Boolean) Phone.call(phone.canvas, "canPlaceDigit", solution[0][g] - 10));
    }

    @Test
    public void markCorrectCellsLocksOnlyRightTypedDigits() {
        deal();
        byte[][] board = phone.grid("board"), solution = phone.grid("solution");
        byte[][] before = new byte[9][];
        int typed = 0;
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                // Every second empty cell gets typed, alternating right and wrong: typed 0→1 gives
                // the answer, 2→3 gives answer % 9 + 1, 4→5 the answer again. Each row is saved
                // after it is filled.
                if (board[r][c] == 0 && typed++ % 2 == 0) {
                    board[r][c] = (byte) (typed % 4 == 1 ? solution[r][c] : solution[r][c] % 9 + 1);
                }
            }
            before[r] = board[r].clone();
        }
        Phone.call(phone.canvas, "markCorrectCells");
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                // solution is read after markCorrectCells, which has already raised right cells by
                // ten there as well, hence the minus ten.
                boolean right = before[r][c] > 0 && before[r][c] <= 9 && (before[r][c] == solution[r][c] - 10);
                assertEquals(right ? before[r][c] + 10 : before[r][c], board[r][c]);
                // A solution cell ends above 9 exactly when its board cell is locked or it was
                // just marked right.
                assertEquals(board[r][c] > 9 || right, solution[r][c] > 9);
            }
        }
    }

    @Test
    public void findConflictReportsTheClashingCellOrMinusOne() {
        byte[][] grid = new byte[9][9];
        int cell = phone.num("cellWidth");
        // The three digits sit in the row, the column and the box of the cell being probed.
        grid[8][0] = 5;
        grid[0][4] = 6;
        grid[7][5] = 7;
        Object[][] cases = {{5, 8, 0}, {6, 0, 4}, {7, 7, 5}, {8, -1, -1}};
        for (Object[] k : cases) {
            // The probed cell is row 8, column 4: 5 at (8,0) shares its row, 6 at (0,4) its column
            // and 7 at (7,5) its box. 8 appears nowhere, so the call gives true and both conflict
            // fields read -1.
            boolean fits = (Boolean) Phone.call(phone.canvas, "findConflict", grid, 4 * cell, 8 * cell, k[0]);
            assertEquals(k[1].equals(-1), fits);
            assertEquals(k[1], phone.num("conflictRow"));
            assertEquals(k[2], phone.num("conflictCol"));
        }
    }

    @Test
    public void poolGivesEachDigitOnceInNine() {
        // Each run of nine draws must hold every digit from 1 to 9 once; seen is indexed by digit.
        for (int round = 0; round < 3; round++) {
            boolean[] seen = new boolean[10];
            for (int i = 0; i < 9; i++) {
                int digit = (Byte) Phone.call(phone.canvas, "nextPoolDigit");
                assertFalse(seen[digit]);
                seen[digit] = true;
            }
        }
    }

    @Test
    public void keysMapToActionsAndSmallScreensUseOtherArrowCodes() {
        // Pairs of raw key code and expected action. The small-screen table remaps -2, -5 and -6
        // and adds -7; digit, '#' and '*' keys map to themselves.
        int[][] normal = {{-1, 1}, {-2, 2}, {-5, 5}, {-6, 6}, {-20, 5}, {-21, 6}, {-22, 7}, {'7', '7'}, {'#', '#'}};
        int[][] small = {{-1, 1}, {-2, 3}, {-5, 4}, {-6, 2}, {-20, 5}, {-7, 7}, {'*', '*'}};
        for (int[] k : normal) {
            assertEquals(k[1], Phone.call(phone.canvas, "keyToAction", k[0]));
        }
        phone.set("smallScreen", true);
        try {
            for (int[] k : small) {
                assertEquals(k[1], Phone.call(phone.canvas, "keyToAction", k[0]));
            }
        } finally {
            phone.set("smallScreen", false);
        }
    }

    @Test
    public void scrollingTextColoursTagsWrapsAndScrolls() throws Exception {
        Object text = create("ScrollingText");
        // Tags are removed from the text: "<1" colours the following characters red until ">", a
        // newline starts a new line, and the "<" before x is dropped while x stays white. Colours
        // are stored per character.
        Phone.call(text, "setText", "<1ab>c\nd<x", 0);
        assertArrayEquals(new String[] {"abc", "dx"}, (String[]) Phone.read(text, "lines"));
        assertArrayEquals(new int[][] {{0xFF0000, 0xFF0000, 0xFFFFFF}, {0xFFFFFF, 0xFFFFFF}}, (int[][]) Phone.read(text, "lineColors"));
        int width = ((javax.microedition.lcdui.Font) phone.canvas.getClass().getField("uiFont").get(null)).charWidth('a');
        // a line breaks once it is wider than the width; the overflowing character counts in the next
        Phone.call(text, "setText", "aaaaa", width * 2);
        // With room for two characters, five characters wrap into lines of 2, 2 and 1.
        assertArrayEquals(new String[] {"aa", "aa", "a"}, (String[]) Phone.read(text, "lines"));

        Phone.call(text, "setScrollSpeed", 20);
        // scrollDown and stopScroll are static and called on the class; with speed 20, one paint
        // moves the offset to -20.
        Phone.call(text.getClass(), "scrollDown");
        try {
            Phone.call(text, "paint", new Phone.Drawn(), 0, 0);
            assertEquals(-20, Phone.read(text, "scrollOffset"));
            int height = (Integer) Phone.read(text, "lineHeight");
            for (int i = 0; i < 10; i++) {
                Phone.call(text, "paint", new Phone.Drawn(), 0, 0);
            }
            // Eleven steps of 20 could reach -220, yet the offset stays above four and a half line
            // heights plus one step.
            assertTrue((Integer) Phone.read(text, "scrollOffset") >= -(4 * height + height / 2) - 20);
        } finally {
            Phone.call(text.getClass(), "stopScroll");
        }
    }

    @Test
    public void spriteGroupsHoldFramesAndReportTheirEnd() throws Exception {
        // The bank from "/act.b" supplies images to the sprite loaded from "/kjdh.a".
        Object bank = create("gfx.sprite.ImageBank", "/act.b");
        Object sprite = create("gfx.sprite.SpriteAnimator");
        Phone.call(sprite, "load", "/kjdh.a", bank);
        // group 0: three frames, each held two paints; finished only on the paint that reaches the last
        int[] frames = {0, 0, 1, 1, 2, 2};
        boolean[] finished = {false, false, false, false, true, false};
        for (int i = 0; i < frames.length; i++) {
            Phone.Drawn drawn = new Phone.Drawn();
            Phone.call(sprite, "paint", drawn, 120, 160);
            assertEquals(1, drawn.images.size());
            assertEquals(frames[i], Phone.call(sprite, "getFrameIndex"));
            assertEquals(finished[i], Phone.call(sprite, "isFinished"));
        }
        // An out-of-range group 7 leaves getFrameGroup at 1 here; playSequence(0, -1) then
        // switches to group 0.
        Phone.call(sprite, "setFrameGroup", 7);
        assertEquals(1, Phone.call(sprite, "getFrameGroup"));
        Phone.call(sprite, "playSequence", 0, -1);
        assertEquals(0, Phone.call(sprite, "getFrameGroup"));
        assertEquals(160, Phone.call(sprite, "getBoundsWidth"));

        // a second sprite loaded into the same animator draws its own image (jiantou's is 16 wide)
        Phone.call(sprite.getClass(), "clearCache");
        Phone.call(sprite, "load", "/jiantou.a", bank);
        Phone.Drawn second = new Phone.Drawn();
        Phone.call(sprite, "paint", second, 120, 160);
        assertEquals(16, second.images.get(0).getWidth());

        Object missing = create("gfx.sprite.SpriteAnimator");
        // Loading a resource that does not exist throws nothing: the sprite paints no image and
        // reports a width of 0.
        Phone.call(missing, "load", "/none.a", bank);
        Phone.Drawn drawn = new Phone.Drawn();
        Phone.call(missing, "paint", drawn, 0, 0);
        assertTrue(drawn.images.isEmpty());
        assertEquals(0, Phone.call(missing, "getBoundsWidth"));
    }

    @Test
    public void configDecoderCopiesBackReferences() throws Exception {
        // flags 0b0111: three literals, then a reference to ring position 0xFEE copying six bytes
        byte[] packed = {0x07, 'a', 'b', 'c', (byte) 0xEE, (byte) 0xF3};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Object written = Phone.call(Class.forName("DeviceInfo", true, game), "decompress", new ByteArrayInputStream(packed), out);
        // The copy can read bytes it has just written, so six bytes taken from a three-byte run
        // repeat "abc" twice.
        assertEquals("abcabcabc", out.toString());
        // decompress returns the number of bytes it wrote.
        assertEquals(9, written);
        // The piece after the last caret is not returned.
        assertArrayEquals(new String[] {"a", "b"}, (String[]) Phone.call(Class.forName("DeviceInfo", true, game), "splitCaret", "a^b^c"));
    }
}
