/*
 * Walks the new-game screens by key and checks screen numbers, choices and the generated board,
 * then saves through the in-game menu and continues from the save. Screens used: 4 main menu, 8
 * scene, 15 writing style, 7 mode, 11 difficulty, 6 play, 5 in-game menu and 1 help. Saves go to
 * the record stores "time" (coins, then time left, as ints) and "data" (mode in byte 0). After a
 * continue, both stores must be closed again.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Jobs 5, 12 and 13: a new game, the in-game menu with its save, and continue. */
public class NewGameTest {
    /**
     * Presses one key and waits up to 5 s for the given screen number.
     */
    static void step(Phone phone, int key, int screen) {
        phone.key(key);
        phone.await("screen " + screen, () -> phone.screen() == screen, 5000);
    }

    /** The puzzle on the board: givens copied from the answer, every other cell empty. */
    static int givens(Phone phone) {
        int count = 0;
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                // A solution value above 9 marks a given; the board must hold that same value
                // there and 0 in every other cell.
                byte answer = phone.grid("solution")[r][c];
                assertEquals(answer > 9 ? answer : 0, phone.grid("board")[r][c]);
                count += answer > 9 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void sceneStyleModeDifficultyThenPlayWithBackSteps() throws Exception {
        Phone phone = Phone.atMenu(240, 320, null);
        step(phone, Phone.SELECT, 8);
        phone.key(Phone.RIGHT);
        // Right sets the scene choice to 1 and, on the next screen, the style to 1; two backs then
        // return to the main menu by way of screen 8.
        assertEquals(1, phone.num("bgIndex"));
        step(phone, Phone.SELECT, 15);
        phone.key(Phone.RIGHT);
        assertEquals(1, phone.num("writingStyle"));
        step(phone, Phone.SOFT_RIGHT, 8);
        step(phone, Phone.SOFT_RIGHT, 4);
        phone.await("main menu", phone::menuReady, 5000);
        step(phone, Phone.SELECT, 8);
        step(phone, Phone.SELECT, 15);
        // The second pass goes forward to mode select, back to style and forward again, to prove
        // the back step.
        step(phone, Phone.SELECT, 7);
        step(phone, Phone.SOFT_RIGHT, 15);
        step(phone, Phone.SELECT, 7);
        // Down picks mode 1, and backing out of difficulty returns to mode select with mode reset
        // to 0.
        phone.key(Phone.DOWN);
        assertEquals(1, phone.num("mode"));
        step(phone, Phone.SELECT, 11);
        step(phone, Phone.SOFT_RIGHT, 7);
        assertEquals(0, phone.num("mode"));
        step(phone, Phone.SELECT, 11);
        // Two Rights make difficulty 5, and the resulting board may hold at most 30 givens.
        phone.key(Phone.RIGHT, Phone.RIGHT);
        step(phone, Phone.SELECT, 6);
        assertEquals(5, phone.num("difficulty"));
        assertTrue(givens(phone) <= 30);
        assertNotNull(phone.get("sceneImage"));
        assertEquals("", Phone.errors());
    }

    @Test
    public void smallScreenGoesStraightToModeSelect() throws Exception {
        Phone phone = Phone.atMenu(128, 160, null);
        step(phone, Phone.SELECT, 7);
        step(phone, Phone.SOFT_RIGHT, 4);
        phone.await("main menu", phone::menuReady, 5000);
        phone.key(Phone.DOWN);
        step(phone, Phone.SELECT, 7);  // continue without a save starts a new game the same way
        // A continue with nothing saved must not leave the time or data store open.
        assertFalse(Phone.open("time") || Phone.open("data"));
        step(phone, Phone.SELECT, 11);
        phone.key(Phone.DOWN);
        step(phone, Phone.SELECT, 6);
        // One Down on the small screen's list makes difficulty 4, and its board must hold more
        // than 26 and at most 32 givens.
        assertEquals(4, phone.num("difficulty"));
        int givens = givens(phone);
        assertTrue(givens > 26 && givens <= 32);
        assertEquals("", Phone.errors());
    }

    /**
     * Opens an existing store (false means do not create it), reads record 1 and closes the store
     * again.
     */
    static byte[] record(String store) throws Exception {
        RecordStore records = RecordStore.openRecordStore(store, false);
        byte[] data = records.getRecord(1);
        records.closeRecordStore();
        return data;
    }

    /** In-game menu: resume, help and back, then main menu, which saves. */
    static void saveThroughInGameMenu(Phone phone) throws Exception {
        // The right soft key opens the in-game menu and Select resumes play. One Down leads to
        // help and back, a second Down and Select reach screen 19, and Select there saves and
        // returns to the main menu.
        step(phone, Phone.SOFT_RIGHT, 5);
        step(phone, Phone.SELECT, 6);
        step(phone, Phone.SOFT_RIGHT, 5);
        phone.key(Phone.DOWN);
        step(phone, Phone.SELECT, 1);
        step(phone, Phone.SOFT_RIGHT, 5);
        phone.key(Phone.DOWN);
        step(phone, Phone.SELECT, 19);
        step(phone, Phone.SELECT, 4);
        phone.await("main menu", phone::menuReady, 5000);
    }

    @Test
    public void inGameMenuSavesAndContinueRestoresTheGame() throws Exception {
        Phone phone = Phone.atMenu(240, 320, null);
        // Timed mode at level 1. Coins and time left get values that are easy to find in the saved
        // records.
        phone.newGame(1, 1);
        phone.set("coins", 1234);
        phone.set("timeLeft", 777);
        byte[][] board = phone.grid("board");
        byte[] row = board[4].clone();
        saveThroughInGameMenu(phone);

        DataInputStream time = new DataInputStream(new ByteArrayInputStream(record("time")));
        assertEquals(1234, time.readInt());
        assertEquals(777, time.readInt());
        // Byte 0 of the data record holds the mode (1), and byte 172 must be 4.
        byte[] data = record("data");
        assertEquals(1, data[0]);
        assertEquals(4, data[172]);

        // The live state is then spoiled (fewer coins, a shorter total time, a changed cell in row
        // 4), so continue must restore each value from the save.
        phone.set("coins", 5);
        phone.set("totalTime", 60);
        // The cell becomes 4 if it held 3 and 3 otherwise, so it always differs from the saved
        // value.
        board[4][0] = board[4][0] == 3 ? (byte) 4 : 3;
        phone.key(Phone.DOWN);
        // From the main menu, Down and Select go to Continue, which leads straight to play.
        step(phone, Phone.SELECT, 6);
        assertEquals(1, phone.num("mode"));
        assertEquals(1234, phone.num("coins"));
        assertArrayEquals(row, board[4]);
        assertEquals(1200, phone.num("totalTime"));  // the saved game's own length
        // Between the load and this check, timeLeft may only have fallen from 777.
        assertTrue(phone.num("timeLeft") <= 777);
        assertEquals("", Phone.errors());
    }

    @Test
    public void continueResumesChallengeSave() throws Exception {
        Phone phone = Phone.atMenu(240, 320, null);
        RecordStore records = RecordStore.openRecordStore("data", true);
        // This record is built by hand: 175 zero bytes with mode 2 in byte 0. Continue must load
        // it as a challenge game, go straight to play and close both stores.
        byte[] data = new byte[175];
        data[0] = 2;
        records.addRecord(data, 0, data.length);
        records.closeRecordStore();
        phone.key(Phone.DOWN);
        step(phone, Phone.SELECT, 6);
        assertEquals(2, phone.num("mode"));
        assertFalse(Phone.open("time") || Phone.open("data"));
        // slideX rising above 0 shows that the first digit has started to fall.
        phone.await("a digit falling", () -> phone.num("slideX") > 0, 3000);
        assertEquals("", Phone.errors());
    }
}
