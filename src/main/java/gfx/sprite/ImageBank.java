package gfx.sprite;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * A bank file from the MIDlet jar holding named entries (images and sprite files). Format, all
 * big-endian as DataInputStream reads it: a short count, then per entry its name (writeUTF, e.g.
 * "/menu.png"), an int length and that many bytes. A bank that cannot be read holds no entries.
 */
public final class ImageBank {
    private Hashtable entries = new Hashtable();

    public ImageBank(String resourcePath) {
        try {
            InputStream in = "".getClass().getResourceAsStream(resourcePath);
            DataInputStream data = new DataInputStream(in);
            int count = data.readShort();
            for (int i = 0; i < count; i++) {
                String name = data.readUTF();
                byte bytes[] = new byte[data.readInt()];
                data.readFully(bytes);
                entries.put(name, bytes);
            }
            data.close();
        } catch (Exception e) {
            System.out.println(resourcePath + ": " + e);
        }
    }

    // Raw bytes of the entry, or null when the bank does not hold it
    public byte[] getData(String name) {
        return (byte[]) entries.get(name);
    }

    // The entry decoded as an image, or null when the bank does not hold it
    public Image getImage(String name) {
        byte bytes[] = getData(name);
        if (bytes == null) {
            return null;
        }
        return Image.createImage(bytes, 0, bytes.length);
    }
}
