/*
 * Plays timed mode, challenge mode and a normal win by writing game fields through reflection
 * instead of solving puzzles. It then checks the states the game reaches: the countdown and a loss
 * at zero, a life lost per clash, the challenge score stored on the last loss, the state reset on
 * restart, and the coins a win pays on the 128-wide screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Jobs 7 and 8: timed and challenge play; and a won round on a 128-wide screen. */
public class ModesTest {
    @Test
    public void timedRoundCountsDownIsLostAtZeroAndRestartsWithFullTime() throws Exception {
        Phone phone = Phone.atMenu(240, 320, null);
        // Timed mode at the first level starts at 600, and the countdown must begin within 3 s.
        phone.newGame(1, 0);
        assertEquals(600, phone.num("totalTime"));
        phone.await("the countdown", () -> phone.num("timeLeft") < 600, 3000);
        // While the countdown runs, one paint pass draws the timerBar image.
        assertTrue(phone.paint().images.contains(phone.get("timerBar")));
        // With timeLeft at 1, the round must soon show its lost state with the result sprite in
        // frame group 1.
        phone.set("timeLeft", 1);
        phone.await("lost", () -> phone.flag("lostVisible") && phone.group("cgsbSprite") == 1, 5000);
        String puzzle = (String) phone.get("puzzleString");
        // Select on the lost screen restarts the round with the full 600 again and a newly
        // generated puzzle string.
        phone.key(Phone.SELECT);
        assertFalse(phone.flag("lostVisible"));
        assertEquals(600, phone.num("timeLeft"));
        assertFalse(puzzle.equals(phone.get("puzzleString")));
        assertEquals("", Phone.errors());
    }

    /** Holds Down until the falling digit has landed on a clash. */
    static void dropOntoClash(Phone phone) {
        // A held Down raises fallSpeed from 2 to 6, and releasing it brings it back to 2. A lost
        // state also ends the wait, because a clash on the last life ends the round.
        Phone.display().keyPressed(Phone.DOWN);
        Phone.pause(200);
        assertEquals(6, phone.num("fallSpeed"));
        phone.await("a clash", () -> phone.flag("clashShown") || phone.flag("lostVisible"), 8000);
        Phone.display().keyReleased(Phone.DOWN);
        Phone.pause(100);
        assertEquals(2, phone.num("fallSpeed"));
    }

    @Test
    public void challengeClashCostsLifeAndLastOneEndsRoundWithStoredScore() throws Exception {
        Phone phone = Phone.atMenu(240, 320, null);
        phone.newGame(2, 0);
        // Steering waits until slideX reaches 28; after that each Left or Right changes sideOffset
        // by 24 on this screen.
        phone.await("slide-in", () -> phone.num("slideX") >= 28, 3000);
        phone.key(Phone.LEFT);
        assertEquals(-24, phone.num("sideOffset"));
        phone.key(Phone.RIGHT);
        assertEquals(0, phone.num("sideOffset"));
        // grid returns the game's own array, so writes to challenge change the board the game
        // plays on.
        byte[][] challenge = phone.grid("challengeBoard");
        // fallingDigits[2] is taken as the digit about to land.
        int falling = ((byte[]) phone.get("fallingDigits"))[2];
        challenge[8][0] = (byte) falling;  // the digit lands in row 8, column 4: a clash in the row
        dropOntoClash(phone);
        // One clash costs one life, leaving 2. The landed digit stays at (8,4) for now, and (8,0)
        // is recorded as the conflicting cell.
        assertEquals(2, phone.num("livesLeft"));
        assertEquals(falling, challenge[8][4]);
        assertEquals(8, phone.num("conflictRow"));
        assertEquals(0, phone.num("conflictCol"));
        boolean marked = false;
        // Up to eight paints, 30 ms apart, are tried until clashMarkImage is drawn at x 8.
        for (int i = 0; i < 8 && !marked; i++) {
            Phone.Drawn drawn = phone.paint();
            int at = drawn.images.indexOf(phone.get("clashMarkImage"));
            marked = at >= 0 && drawn.places.get(at)[0] == 8;  // the marker on the cell at column 0
            Phone.pause(30);
        }
        assertTrue(marked);
        phone.key(Phone.LEFT);
        assertEquals(0, phone.num("sideOffset"));  // no steering while the clash is shown
        // When the clash display ends, only the landed digit is removed, and the planted one at
        // (8,0) stays.
        phone.await("the clashing digit removed", () -> !phone.flag("clashShown"), 3000);
        assertEquals(0, challenge[8][4]);
        assertEquals(falling, challenge[8][0]);

        // no lives left: the next digit lands on one at (8, 4), in row 7 beside its own digit
        phone.set("livesLeft", (byte) 0);
        // falling % 9 + 1 is the next digit round the cycle, so 9 becomes 1 and the cell never
        // holds the falling digit.
        challenge[8][4] = (byte) (falling % 9 + 1);
        challenge[7][0] = ((byte[]) phone.get("fallingDigits"))[2];
        dropOntoClash(phone);
        phone.await("lost", () -> phone.flag("lostVisible") && phone.group("cgsbSprite") == 1, 5000);
        // After the loss the score store must be closed, hold one record, and that record's first
        // int must be 40.
        assertFalse(Phone.open("score2"));
        RecordStore scores = RecordStore.openRecordStore("score2", false);
        assertEquals(1, scores.getNumRecords());
        assertEquals(40, new DataInputStream(new ByteArrayInputStream(scores.getRecord(1))).readInt());
        scores.closeRecordStore();
        // Select restarts the challenge with three lives and clears the planted digit at (8,0).
        phone.key(Phone.SELECT);
        assertFalse(phone.flag("lostVisible"));
        assertEquals(3, phone.num("livesLeft"));
        assertEquals(0, phone.grid("challengeBoard")[8][0]);
        assertEquals("", Phone.errors());
    }

    @Test
    public void smallScreenShowsTheWonText() throws Exception {
        Phone phone = Phone.atMenu(128, 160, null);
        phone.newGame(0, 0);
        // Copying solution into board completes the puzzle, and the game loop must notice the win
        // within 3 s.
        byte[][] board = phone.grid("board"), solution = phone.grid("solution");
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                board[r][c] = solution[r][c];
            }
        }
        phone.await("won", () -> phone.flag("wonVisible"), 3000);
        assertTrue(phone.paint().texts.contains("恭喜过关"));
        int coins = phone.num("coins");
        phone.key(Phone.SELECT);
        // On the small screen Select on the won screen adds 700 coins, and afterwards globalTick
        // must keep rising, so the game loop keeps running.
        assertEquals(coins + 700, phone.num("coins"));
        int tick = phone.num("globalTick");
        phone.await("the game loop going on", () -> phone.num("globalTick") > tick + 5, 2000);
        assertEquals("", Phone.errors());
    }
}
