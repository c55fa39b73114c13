/*
 * Drives the main menu with key presses and checks where each entry leads, the About text against
 * the packed config resource, the Help text's colours and scrolling, and which address each way of
 * leaving the game opens. Each test starts a fresh game at the menu, and most end by requiring
 * that the game logged no exceptions.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** Jobs 2, 3, 4 and 15: the main menu, About, Help, more games and exit. */
public class MenuTest {
    /** Opens menu entry `entry`, checks the screen it shows, then leaves it by `back`. */
    static void open(Phone phone, int entry, int screen, int back) {
        // Setting the cursor field directly lets one helper reach any entry, and the final await
        // lets the menu settle before the next call.
        phone.set("menuCursor", (byte) entry);
        phone.key(Phone.SELECT);
        phone.await("screen " + screen, () -> phone.screen() == screen, 3000);
        phone.key(back);
        phone.await("main menu", phone::menuReady, 5000);
    }

    @Test
    public void upAndDownReachEveryEntryAndSelectOpensIt() throws Exception {
        Phone phone = Phone.atMenu(240, 320, null);
        // Down jumps from entry 2 straight to 4 and stops at 6, and Up walks back over the same
        // entries and stops at 0, so each loop ends with a press that does not move the cursor.
        for (int expected : new int[] {1, 2, 4, 5, 6, 6}) {
            phone.key(Phone.DOWN);
            assertEquals(expected, phone.num("menuCursor"));
        }
        for (int expected : new int[] {5, 4, 2, 1, 0, 0}) {
            phone.key(Phone.UP);
            assertEquals(expected, phone.num("menuCursor"));
        }
        // Screens reached: entries 0 and 1 give 8, entry 2 gives 18, Help (entry 4) gives 1, About
        // (entry 5) gives 3 and is left with Select, and exit (entry 6) gives 20.
        open(phone, 0, 8, Phone.SOFT_RIGHT);
        open(phone, 1, 8, Phone.SOFT_RIGHT);  // continue without a save starts a new game
        open(phone, 2, 18, Phone.SOFT_RIGHT);
        open(phone, 4, 1, Phone.SOFT_RIGHT);
        open(phone, 5, 3, Phone.SELECT);
        open(phone, 6, 20, Phone.SOFT_RIGHT);
        assertEquals("", Phone.errors());
    }

    @Test
    public void aboutShowsFieldEightOfConfig() throws Exception {
        byte[] packed = Files.readAllBytes(Paths.get("src/main/resources/sy.y"));
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        for (int i = 0; i < packed.length; i++) {
            // Index 0, 9, 18 and so on are flag bytes, so a 19-byte file keeps 16 bytes.
            if (i % 9 != 0) {
                plain.write(packed[i]);  // literal-only LZSS: a flag byte before every eight
            }
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(plain.toByteArray()));
        // The reader skips a leading UTF string and three bytes, then splits the next UTF string
        // on '^'; field 8 is the expected About text.
        in.readUTF();
        in.skipBytes(3);
        String about = in.readUTF().split("\\^")[8];

        Phone phone = Phone.atMenu(176, 220, null);
        phone.set("menuCursor", (byte) 5);
        phone.key(Phone.SELECT);
        phone.await("about", () -> phone.screen() == 3, 3000);
        Class<?> info = Class.forName("DeviceInfo", false, phone.canvas.getClass().getClassLoader());
        // The About text must match DeviceInfo.appId and, with its line breaks removed, everything
        // the About screen paints in one pass, in order.
        assertEquals(about, info.getField("appId").get(null));
        assertEquals(about.replace("\n", ""), String.join("", phone.paint().texts));
        // The digit key 7 also returns to the menu.
        phone.key('7');
        phone.await("main menu", phone::menuReady, 5000);
        assertEquals("", Phone.errors());
    }

    @Test
    public void helpShowsColouredWrappedTextThatScrolls() throws Exception {
        Phone phone = Phone.atMenu(240, 320, null);
        phone.set("menuCursor", (byte) 4);
        phone.key(Phone.SELECT);
        phone.await("help", () -> phone.screen() == 1, 3000);
        // The text view's lines stay null until the text has been laid out, so the test waits for
        // them before reading the lines and their per-line colours.
        Object text = phone.get("textView");
        phone.await("text", () -> Phone.read(text, "lines") != null, 2000);
        String[] lines = (String[]) Phone.read(text, "lines");
        int[][] colors = (int[][]) Phone.read(text, "lineColors");
        assertTrue(lines.length > 10);
        assertTrue(lines[0].startsWith("游戏介绍"));
        assertEquals(0xFFFF00, colors[0][0]);
        assertEquals(0xFFFFFF, colors[1][0]);
        // Each pair is a key and the sign its scroll must have: Down and 8 lower scrollOffset, Up
        // and 2 raise it. Each key is held 400 ms before release.
        for (int[] keys : new int[][] {{Phone.DOWN, -1}, {Phone.UP, 1}, {'8', -1}, {'2', 1}}) {
            int before = (Integer) Phone.read(text, "scrollOffset");
            Phone.display().keyPressed(keys[0]);
            Phone.pause(400);
            Phone.display().keyReleased(keys[0]);
            Phone.pause(100);
            int moved = (Integer) Phone.read(text, "scrollOffset") - before;
            assertTrue("key " + keys[0] + " moved " + moved, moved * keys[1] > 0);
        }
        phone.key(Phone.SOFT_RIGHT);
        phone.await("main menu", phone::menuReady, 5000);
        assertEquals("", Phone.errors());
    }

    /** Leaves through `keys` from the main menu; returns the addresses the phone was asked to open. */
    static List<String> quit(int... keys) throws Exception {
        // Every message text the emulator reports from now on is collected, and the returned list
        // holds whatever the game asked the platform to open.
        List<String> opened = new CopyOnWriteArrayList<>();
        Message.addListener((level, title, text, throwable) -> opened.add(text));
        Phone phone = Phone.atMenu(240, 320, null);
        phone.key(keys);
        // The wait ends when no display is left or the canvas is no longer current; the 300 ms
        // after it leave room for late messages.
        phone.await("the MIDlet destroyed", () -> Phone.display() == null || Phone.display().getCurrent() != phone.canvas, 3000);
        Phone.pause(300);
        return opened;
    }

    @Test
    public void exitAndMoreGamesOpenChannelAndQuit() throws Exception {
        // Both exit through the channel screen and more games must report this address, while
        // leaving by the channel screen's right soft key must report nothing at all.
        String channel = "http://go.games.example/gcomm1/portal/spchannel.do?url=http://play.games.example/wap/s.do?j=3channel";
        // exit: menu entry 6 asks (20), then the channel screen (21) opens the channel
        assertTrue(quit(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.SELECT, Phone.SELECT).toString().contains(channel));
        // more games (entry 2, screen 18)
        assertTrue(quit(Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.SELECT).toString().contains(channel));
        // the channel screen's right soft key quits without opening it
        assertTrue(quit(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.SELECT, Phone.SOFT_RIGHT).isEmpty());
    }
}
