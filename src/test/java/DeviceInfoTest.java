/*
 * Starts the game with a chosen device description and reads back the model and two layout values:
 * surrounding spaces are trimmed, and with no description the model falls back to N7610.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** DeviceInfo: the device model from MIDlet-Description, and what the model changes. */
public class DeviceInfoTest {
    static String model(Phone phone) throws Exception {
        // The class is loaded through the canvas's class loader, so the static field read is the
        // one the running game set.
        return (String) Class.forName("DeviceInfo", true, phone.canvas.getClass().getClassLoader()).getField("deviceModel").get(null);
    }

    @Test
    public void modelIsTheLastFieldOfDescriptionOrTheDefault() throws Exception {
        Phone phone = Phone.start(320, 240, " E62 ");
        assertEquals("E62", model(phone));
        assertEquals(20, phone.num("cellWidth"));
        assertEquals(27, phone.num("boardTop"));
        phone = Phone.start(240, 320, "Unknown");
        assertEquals("Unknown", model(phone));
        assertEquals(24, phone.num("cellWidth"));
        assertEquals(58, phone.num("boardTop"));
        phone = Phone.start(176, 220, null);  // no MIDlet-Description
        assertEquals("N7610", model(phone));
        assertEquals(16, phone.num("cellWidth"));
    }
}
