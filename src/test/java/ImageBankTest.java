/*
 * Loads the bank /others.b in the emulator and checks that a named entry decodes to an image, that
 * its raw bytes come back, and that a missing entry or a missing bank answers null.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ImageBankTest {
    @Test
    public void findsAndDecodesEntriesAndAnswersNullForMissingOnes() throws Exception {
        Phone phone = Phone.start(240, 320, null);
        Class<?> type = Class.forName("gfx.sprite.ImageBank", true, phone.canvas.getClass().getClassLoader());
        Object bank = type.getConstructor(String.class).newInstance("/others.b");
        Image menu = (Image) Phone.call(bank, "getImage", "/menu.png");
        assertEquals(180, menu.getWidth());
        assertEquals(160, menu.getHeight());
        // 0x89 is the first byte of the PNG signature, so getData returns the stored PNG bytes as
        // they are.
        assertEquals(0x89, ((byte[]) Phone.call(bank, "getData", "/menu.png"))[0] & 0xFF);
        assertNull(Phone.call(bank, "getImage", "/none.png"));
        assertNull(Phone.call(bank, "getData", "/none.png"));
        Object missing = type.getConstructor(String.class).newInstance("/none.b");
        assertNull(Phone.call(missing, "getImage", "/menu.png"));
    }
}
