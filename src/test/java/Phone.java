import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.log.Logger;
import org.microemu.util.RecordStoreImpl;

import static org.junit.Assert.fail;

/** Test helper: the real syMid started in MicroEmulator's headless phone, driven by keys and taps. */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /** Exceptions the game raised (in paint, keys or its loop) since start. */
    static final StringBuffer errors = new StringBuffer();
    final Object canvas;

    static {
        Logger.addAppender(e -> {
            if (e.getThrowable() != null) {  // also the debug line of a game thread that died
                errors.append(e.getMessage()).append(": ").append(e.getThrowable()).append('\n');
            }
        });
        PrintStream err = System.err;
        System.setErr(new PrintStream(new OutputStream() {
            public void write(int b) {
                err.write(b);
                errors.append((char) b);
            }
        }, true));
    }

    private Phone(Object canvas) {
        this.canvas = canvas;
    }

    /** The exceptions raised since start, one line each (stopped games' interrupted sleeps left out). */
    static String errors() {
        StringBuilder found = new StringBuilder();
        for (String line : errors.toString().split("\n")) {
            if ((line.contains("Exception") || line.contains("Error")) && !line.contains("Interrupted") && !line.startsWith("\tat ")) {
                found.append(line).append('\n');
            }
        }
        return found.toString();
    }

    /** Starts the game on a width x height screen; model (or null) is the JAD's device model. */
    static Phone start(int width, int height, String model, String... extra) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList("--quiet", "--rms", "memory", "--resizableDevice", "" + width, "" + height,
            "--appclasspath", "target/classes", "syMid"));
        if (model != null) {
            File jad = File.createTempFile("model", ".jad");
            jad.deleteOnExit();
            Files.writeString(jad.toPath(), "MIDlet-Name: Sudoku\nMIDlet-Description: Sudoku," + model + "\n");
            args.add("--propertiesjad");
            args.add(jad.getPath());
        }
        args.addAll(Arrays.asList(extra));
        Headless.main(args.toArray(new String[0]));
        long end = System.currentTimeMillis() + 10000;
        while (display() == null || display().getCurrent() == null) {
            if (System.currentTimeMillis() > end) {
                fail("the MIDlet did not show its canvas");
            }
            Thread.sleep(20);
        }
        pause(300);
        errors.setLength(0);  // what the previous game's threads said while it was stopped
        return new Phone(display().getCurrent());
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Starts the game and waits until the main menu takes keys. */
    static Phone atMenu(int width, int height, String model) throws Exception {
        Phone phone = start(width, height, model);
        phone.await("main menu", phone::menuReady, 20000);
        return phone;
    }

    /**
     * From the main menu: a new game in mode 0-2 at level 0-2. 128-wide screens have no scene and
     * style screens, and always ask the difficulty, as a list.
     */
    void newGame(int mode, int level) {
        boolean small = num("screenWidth") == 128;
        key(SELECT);
        if (!small) {
            await("scene select", () -> screen() == 8, 3000);
            key(SELECT);
            await("writing style", () -> screen() == 15, 3000);
            key(SELECT);
        }
        await("mode select", () -> screen() == 7, 3000);
        for (int i = 0; i < mode; i++) {
            key(DOWN);
        }
        key(SELECT);
        if (mode < 2 || small) {
            await("difficulty", () -> screen() == 11, 5000);
            for (int i = 0; i < level; i++) {
                key(small ? DOWN : RIGHT);
            }
            key(SELECT);
        }
        await("play", () -> screen() == 6, 5000);
    }

    /** Paints the game once, as the phone does, and returns what it drew. */
    Drawn paint() {
        Drawn drawn = new Drawn();
        call(canvas, "paint", drawn);
        return drawn;
    }

    /** Graphics that records the strings and images drawn (a missing image throws, as on a phone). */
    static final class Drawn extends Graphics {
        final List<String> texts = new ArrayList<>();
        final List<Image> images = new ArrayList<>();
        final List<int[]> places = new ArrayList<>();

        public void drawString(String text, int x, int y, int anchor) {
            texts.add(text);
        }

        public void drawChar(char c, int x, int y, int anchor) {
            texts.add(String.valueOf(c));
        }

        public void drawImage(Image image, int x, int y, int anchor) {
            images.add(Objects.requireNonNull(image));
            places.add(new int[] {x, y});
        }

        public void drawRegion(Image image, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
            drawImage(image, x, y, anchor);
        }

        public void setClip(int x, int y, int w, int h) { }

        public void clipRect(int x, int y, int w, int h) { }

        public void setColor(int rgb) { }

        public void setColor(int r, int g, int b) { }

        public void setFont(Font font) { }

        public void fillRect(int x, int y, int w, int h) { }

        public void drawRect(int x, int y, int w, int h) { }

        public void drawLine(int x1, int y1, int x2, int y2) { }
    }

    /** Frame group that the named sprite of the game shows. */
    int group(String sprite) {
        return (Integer) call(get(sprite), "getFrameGroup");
    }

    boolean menuReady() {
        return screen() == 4 && get("kjdhSprite") != null && (Integer) call(get("kjdhSprite"), "getFrameGroup") == 1;
    }

    /** Presses and releases one key, then gives the game time to act on it. */
    void key(int... codes) {
        for (int code : codes) {
            DisplayAccess display = display();
            display.keyPressed(code);
            display.keyReleased(code);
            pause(150);
        }
    }

    void tap(int x, int y) {
        DisplayAccess display = display();
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
        pause(150);
    }

    int screen() {
        return num("screen");
    }

    int num(String name) {
        return ((Number) get(name)).intValue();
    }

    boolean flag(String name) {
        return (Boolean) get(name);
    }

    byte[][] grid(String name) {
        return (byte[][]) get(name);
    }

    /** Moves the cursor onto a cell. */
    void cursor(int row, int col) {
        set("cursorRow", row * num("cellHeight"));
        set("cursorCol", col * num("cellWidth"));
    }

    void await(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " (screen " + screen() + " paused " + get("loopPaused") + " mode " + get("mode") + ")\n" + errors());
            }
            pause(20);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    Object get(String name) {
        return read(canvas, name);
    }

    /** A field of a game object, private ones too. */
    static Object read(Object target, String name) {
        try {
            return field(target, name).get(target);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Whether a record store is left open (the emulator keeps one open flag a store). */
    static boolean open(String store) {
        return ((RecordStoreImpl) ((Hashtable<?, ?>) read(MIDletBridge.getRecordStoreManager(), "recordStores")).get(store)).isOpen();
    }

    void set(String name, Object value) {
        try {
            field(canvas, name).set(canvas, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Calls a method of the game's object (private ones too), by name. */
    static Object call(Object target, String name, Object... args) {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Method m : type.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(target instanceof Class ? null : target, args);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
                }
            }
        }
        throw new IllegalArgumentException(name);
    }
}
