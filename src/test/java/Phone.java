import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.log.Logger;
import org.microemu.log.LoggingEvent;

import static org.junit.Assert.fail;

/** Test helper: the real syMid started in MicroEmulator's headless phone, driven by keys and taps. */
final class Phone {
    /** Exceptions the game raised (in paint, keys or its loop) since start. */
    static final StringBuffer errors = new StringBuffer();
    final Object canvas;

    static {
        Logger.addAppender(e -> {
            if (e.getLevel() >= LoggingEvent.ERROR && e.getThrowable() != null) {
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

    boolean menuReady() {
        return screen() == 4 && get("kjdhSprite") != null && (Integer) call(get("kjdhSprite"), "getFrameSetIndex") == 1;
    }

    /** Presses and releases one key, then gives the game time to act on it. */
    void key(int... codes) {
        for (int code : codes) {
            display().keyPressed(code);
            display().keyReleased(code);
            pause(150);
        }
    }

    void tap(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        pause(150);
    }

    int screen() {
        return ((Number) get("screen")).intValue();
    }

    void await(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " (screen " + screen() + ")\n" + errors);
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
        try {
            return field(name).get(canvas);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    void set(String name, Object value) {
        try {
            field(name).set(canvas, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private Field field(String name) throws NoSuchFieldException {
        Field f = canvas.getClass().getDeclaredField(name);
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
