/*
 * Drives the game through the Phone harness: the tests press keys, tap the screen and read or
 * write game fields by name, covering classic play, items, the digit picker, pausing and touch.
 * The helpers empty, answer and write read the board and solution grids and type digits. Each test
 * starts at the menu, deals a game with newGame and ends by checking that Phone.errors() is empty.
 * A board value of 0 is an empty cell and a value above 10 is a locked digit plus ten. The tests
 * write straight into the arrays that grid returns and expect the game to see those writes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Jobs 6, 9, 10, 14 and 16: classic play, items, the digit picker, pause and touch. */
public class PlayTest {
    /** The board's empty cells, row by row. */
    static List<int[]> empty(Phone phone) {
        // Cells are added as {row, col} pairs in row-major order, so get(0) is the first empty
        // cell from the top left; callers pick cells by index, so this order matters.
        List<int[]> cells = new ArrayList<>();
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                if (phone.grid("board")[r][c] == 0) {
                    cells.add(new int[] {r, c});
                }
            }
        }
        return cells;
    }

    /**
     * For a cell that is still empty the solution holds the plain digit 1 to 9, which is what
     * callers here use; locked cells hold the digit plus ten, as RulesTest relies on.
     */
    static int answer(Phone phone, int[] cell) {
        return phone.grid("solution")[cell[0]][cell[1]];
    }

    /** Types a digit on a cell and waits until the writing animation has put it on the board. */
    static void write(Phone phone, int[] cell, int digit) {
        phone.cursor(cell[0], cell[1]);
        // Adding the digit to '0' gives the key code of that digit key, e.g. 5 becomes '5'.
        phone.key('0' + digit);
        // Waiting for both conditions matters: the digit can already be stored while pendingTicks
        // still counts down the animation, and the next key press must not land during it.
        phone.await("digit " + digit, () -> phone.grid("board")[cell[0]][cell[1]] == digit && phone.num("pendingTicks") == 0, 5000);
    }

    @Test
    public void classicPlayWritesDigitsAndWinsPays700AndDealsNewPuzzle() throws Exception {
        // 240x320 screen with no device name; newGame(0, 0) deals the game used below.
        Phone phone = Phone.atMenu(240, 320, null);
        phone.newGame(0, 0);
        // From the top-left cell, UP and LEFT wrap to the last row and column. The cursor fields
        // move in steps of 24 on this screen, so both read 8 * 24 = 192.
        phone.key(Phone.UP, Phone.LEFT);
        assertEquals(8 * 24, phone.num("cursorRow"));
        assertEquals(8 * 24, phone.num("cursorCol"));
        phone.key(Phone.DOWN, Phone.RIGHT);
        // DOWN and RIGHT wrap back, so the sum of both fields returns to 0.
        assertEquals(0, phone.num("cursorRow") + phone.num("cursorCol"));

        List<int[]> cells = empty(phone);
        write(phone, cells.get(0), 5);
        phone.key(Phone.SELECT);
        // In this mode SELECT on a typed digit leaves the cell empty again.
        assertEquals(0, phone.grid("board")[cells.get(0)[0]][cells.get(0)[1]]);
        byte[][] board = phone.grid("board");
        // Scans row 0 for its first given.
        int[] given = {0, 0};
        while (board[given[0]][given[1]] == 0) {
            given[1]++;
        }
        byte givenValue = board[given[0]][given[1]];
        phone.cursor(given[0], given[1]);
        // (givenValue - 10) % 9 + 1 is a digit other than the given's, e.g. 17 gives 8 and 19
        // gives 1. Typing it and pressing SELECT must leave the given unchanged.
        phone.key('0' + (givenValue - 10) % 9 + 1, Phone.SELECT);
        assertEquals(givenValue, board[given[0]][given[1]]);

        // every few digits (three committed) the wing's interlude plays before the digit is written
        boolean[] interlude = {false};
        // At most four digits are typed, and the loop stops as soon as the interlude has been
        // seen.
        for (int i = 1; i <= 4 && !interlude[0]; i++) {
            int[] cell = cells.get(i);
            int digit = i;
            phone.cursor(cell[0], cell[1]);
            Phone.display().keyPressed('0' + digit);  // watched from the press on
            phone.await("digit " + digit, () -> {
                // The wing sprite may sit in group 1 only briefly, so the check runs on every poll
                // of the wait and the result is kept in the array.
                interlude[0] |= phone.group("wingSprite") == 1;
                return board[cell[0]][cell[1]] == digit && phone.num("pendingTicks") == 0;
            }, 5000);
        }
        assertTrue(interlude[0]);

        // Fills every empty cell but the last directly with its answer, so the next digit typed
        // completes the board.
        for (int[] cell : cells.subList(0, cells.size() - 1)) {
            board[cell[0]][cell[1]] = (byte) answer(phone, cell);
        }
        int[] last = cells.get(cells.size() - 1);
        int coins = phone.num("coins");
        // The puzzle string is kept so the test can show that a different puzzle is dealt after
        // the win.
        String puzzle = (String) phone.get("puzzleString");
        write(phone, last, answer(phone, last));
        // A win shows the won notice with gxggSprite in group 1.
        phone.await("won", () -> phone.flag("wonVisible") && phone.group("gxggSprite") == 1, 5000);
        phone.key(Phone.SELECT);
        // Dismissing the win notice with SELECT pays 700 coins.
        assertEquals(coins + 700, phone.num("coins"));
        assertFalse(phone.flag("wonVisible"));
        assertNotEquals(puzzle, phone.get("puzzleString"));
        // More than 30 empty cells means a fresh puzzle is on the board, not the solved one.
        assertTrue(empty(phone).size() > 30);
        assertEquals("", Phone.errors());
    }

    @Test
    public void itemsLockRevealAndCheckAndCostOneEach() throws Exception {
        // Uses the smaller 176x220 screen.
        Phone phone = Phone.atMenu(176, 220, null);
        phone.newGame(0, 0);
        // Gives one of each item so that each use can be seen to spend exactly one.
        phone.set("clueItems", (byte) 1);
        phone.set("smartCheckItems", (byte) 1);
        phone.set("revealItems", (byte) 1);
        byte[][] board = phone.grid("board");
        List<int[]> cells = empty(phone);
        int[] right = cells.get(0), wrong = cells.get(1), hidden = cells.get(2), open = null;
        board[right[0]][right[1]] = (byte) answer(phone, right);
        // The wrong cell gets answer % 9 + 1, which always differs from the answer, e.g. 9 becomes
        // 1 and 4 becomes 5.
        board[wrong[0]][wrong[1]] = (byte) (answer(phone, wrong) % 9 + 1);

        // The '*' item checks the whole board: the right digit becomes locked and the wrong one
        // stays as typed.
        phone.key('*');
        assertTrue(phone.flag("itemUsed"));
        assertEquals(answer(phone, right), board[right[0]][right[1]]);
        assertTrue(board[right[0]][right[1]] > 10);  // locked in both grids
        assertEquals(answer(phone, wrong) % 9 + 1, board[wrong[0]][wrong[1]]);
        assertEquals(0, phone.num("clueItems"));
        // With the notice open, DOWN only closes it.
        phone.key(Phone.DOWN);
        assertFalse(phone.flag("itemUsed"));
        assertEquals(0, phone.num("cursorRow"));  // the key only closed the notice
        phone.key('*');
        assertFalse(phone.flag("itemUsed"));      // none left
        board[wrong[0]][wrong[1]] = 0;

        int hiddenAnswer = answer(phone, hidden);
        phone.cursor(hidden[0], hidden[1]);
        // '#' reveals the cursor cell as its answer plus ten, that is, locked; DOWN then closes
        // the notice.
        phone.key('#', Phone.DOWN);
        assertEquals(hiddenAnswer + 10, board[hidden[0]][hidden[1]]);
        assertEquals(0, phone.num("revealItems"));

        // '0' turns smart check on and spends its item.
        phone.key('0', Phone.DOWN);
        assertTrue(phone.flag("smartCheck"));
        assertEquals(0, phone.num("smartCheckItems"));
        // Looks from the fourth empty cell onward for one whose row already holds a digit. value %
        // 10 reads both typed and locked cells (17 gives 7), and the largest digit is kept.
        int rowDigit = 0;
        for (int i = 3; rowDigit == 0; i++) {
            open = cells.get(i);
            for (int c = 0; c < 9; c++) {
                rowDigit = Math.max(rowDigit, board[open[0]][c] % 10);
            }
        }
        phone.cursor(open[0], open[1]);
        phone.key('0' + rowDigit);
        assertEquals(0, board[open[0]][open[1]]);  // already in the row: refused
        // With smart check on, SELECT steps through candidate digits. The second press gives a
        // larger candidate, or 0 once none are left.
        phone.key(Phone.SELECT);
        int first = board[open[0]][open[1]];
        phone.key(Phone.SELECT);
        int second = board[open[0]][open[1]];
        assertTrue(first > 0 && (second > first || second == 0));
        // With smart check on, the right digit is written at once with no animation to wait for.
        phone.key('0' + answer(phone, open));
        assertEquals(answer(phone, open), board[open[0]][open[1]]);  // written at once
        assertEquals("", Phone.errors());
    }

    @Test
    public void pickerChoosesDigitOrClears() throws Exception {
        // The "N97" device name makes SELECT open the digit picker.
        Phone phone = Phone.atMenu(240, 320, "N97");
        phone.newGame(0, 0);
        int[] cell = empty(phone).get(0);
        phone.cursor(cell[0], cell[1]);
        phone.key(Phone.SELECT);
        assertTrue(phone.flag("selectingDigit"));
        // RIGHT three times and LEFT once land on 3, which the assertion shows is placed on
        // SELECT.
        phone.key(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.LEFT, Phone.SELECT);
        assertEquals(3, phone.grid("board")[cell[0]][cell[1]]);
        assertFalse(phone.flag("selectingDigit"));
        phone.key(Phone.SELECT);
        // Ten RIGHT presses reach the choice that clears the cell.
        for (int i = 0; i < 10; i++) {
            phone.key(Phone.RIGHT);
        }
        phone.key(Phone.SELECT);
        assertEquals(0, phone.grid("board")[cell[0]][cell[1]]);
        assertEquals("", Phone.errors());
    }

    @Test
    public void hidingTheCanvasPausesUntilAKey() throws Exception {
        Phone phone = Phone.atMenu(240, 320, null);
        phone.newGame(0, 0);
        // Showing another Displayable hides the canvas. The game then moves to the pause screen
        // (16) and sets loopPaused.
        Phone.display().setCurrent(new Form("call"));
        phone.await("pause screen", () -> phone.screen() == 16, 3000);
        assertTrue(phone.flag("loopPaused"));
        // Showing the canvas again is not enough: after 300 ms the pause screen is still up.
        Phone.display().setCurrent((javax.microedition.lcdui.Displayable) phone.canvas);
        Phone.pause(300);
        assertEquals(16, phone.screen());
        // A key press resumes play (screen 6) and clears loopPaused.
        phone.key('5');
        assertEquals(6, phone.screen());
        assertFalse(phone.flag("loopPaused"));
        assertEquals("", Phone.errors());
    }

    @Test
    public void tapsActAsTheirKeys() throws Exception {
        Phone phone = Phone.atMenu(240, 320, null);
        // Taps at y 310 hit the bottom bar, where x 60 confirms, x 90 uses an item, x 10 opens the
        // shop and x 230 goes back or opens the in-game menu. Higher up, x 200 or 230 acts as
        // RIGHT, x 20 as LEFT, and y 50 and y 250 act as UP and DOWN.
        int bottom = 310, left = 60, right = 200;
        phone.tap(right, 100);
        assertEquals(1, phone.num("menuCursor"));
        phone.tap(20, 100);
        assertEquals(0, phone.num("menuCursor"));
        // A tap in the middle selects the highlighted menu entry.
        phone.tap(120, 100);
        phone.await("scene select", () -> phone.screen() == 8, 3000);
        phone.tap(230, 100);
        assertEquals(1, phone.num("bgIndex"));
        phone.tap(left, bottom);
        phone.await("writing style", () -> phone.screen() == 15, 3000);
        phone.tap(right, 100);
        assertEquals(1, phone.num("writingStyle"));
        phone.tap(left, bottom);
        phone.await("mode select", () -> phone.screen() == 7, 3000);
        phone.tap(100, 250);
        assertEquals(1, phone.num("mode"));
        phone.tap(100, 50);
        phone.tap(left, bottom);
        phone.await("difficulty", () -> phone.screen() == 11, 5000);
        phone.tap(200, 100);
        phone.await("play", () -> phone.screen() == 6, 5000);
        assertEquals(5, phone.num("difficulty"));
        phone.set("clueItems", (byte) 1);
        // The tap spends the single clue item set above.
        phone.tap(90, bottom);
        assertEquals(0, phone.num("clueItems"));
        // A tap on the board area only closes the item notice.
        phone.tap(120, 150);
        assertFalse(phone.flag("itemUsed"));
        phone.tap(10, bottom);
        assertEquals(12, phone.screen());
        // In the shop, DOWN and confirm open the confirm box, RIGHT raises the count and confirm
        // buys.
        phone.tap(100, 250);
        phone.tap(left, bottom);
        assertTrue(phone.flag("confirmOpen"));
        phone.tap(right, 100);
        phone.tap(left, bottom);
        assertEquals(1200, phone.num("coins"));
        phone.tap(left, bottom);
        phone.tap(230, bottom);
        assertEquals(6, phone.screen());
        phone.tap(230, bottom);
        phone.await("in-game menu", () -> phone.screen() == 5, 3000);
        // DOWN then confirm opens help; back returns to the in-game menu, and UP then confirm
        // resumes play.
        phone.tap(100, 250);
        phone.tap(left, bottom);
        phone.await("help", () -> phone.screen() == 1, 3000);
        phone.tap(230, bottom);
        phone.await("in-game menu", () -> phone.screen() == 5, 3000);
        phone.tap(100, 50);
        phone.tap(left, bottom);
        phone.await("play", () -> phone.screen() == 6, 3000);
        assertEquals("", Phone.errors());
    }
}
