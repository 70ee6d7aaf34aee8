import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game once in MicroEmulator's headless runner, as a phone would run it, and reaches
 * its classes (held by the emulator's MIDlet class loader) by reflection. Keys go through the
 * emulator's display to the canvas.
 */
final class Game {
    /**
     * 35 and 48 are the MIDP Canvas codes KEY_POUND and KEY_NUM0; the negative codes are the
     * device's codes for the arrows, fire and the two soft keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, KEY_POUND = 35, KEY_NUM0 = 48;
    private static ClassLoader loader;
    private static MIDlet midlet;

    /**
     * Both test classes call this, so it runs once per JVM: synchronized, with the loader set last
     * as the sign it has run.
     */
    static synchronized void start() throws Exception {
        if (loader != null) {
            return;
        }
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "--appclasspath", "target/classes",
                "FruitsvsZombies"});
        // Waits up to 200 × 50 ms = 10 s for the MIDlet, then up to another 10 s for a Canvas to
        // be current; neither wait fails by itself.
        for (int i = 0; i < 200 && (midlet = MIDletBridge.getCurrentMIDlet()) == null; ++i) {
            Thread.sleep(50);
        }
        for (int i = 0; i < 200 && !(display() != null && display().getCurrent() instanceof Canvas); ++i) {
            Thread.sleep(50);
        }
        loader = midlet.getClass().getClassLoader();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /**
     * Loads through the MIDlet's loader, so the class and its statics are the ones the running
     * game uses, not a separate copy of the same name.
     */
    static Class<?> type(String name) throws Exception {
        return Class.forName(name, true, loader);
    }

    /**
     * getDeclaredField sees only one class's own fields, hence the walk up; a subclass's field
     * hides a superclass's field of the same name.
     */
    private static Field field(Class<?> c, String name) throws Exception {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A static field when target is a class name, else the field of that object. */
    static Object get(Object target, String name) throws Exception {
        // Any String target is taken as a class name, so a String object's own fields cannot be
        // reached this way.
        return target instanceof String ? field(type((String) target), name).get(null) : field(target.getClass(), name).get(target);
    }

    static int num(Object target, String name) throws Exception {
        return ((Number) get(target, name)).intValue();
    }

    static boolean flag(Object target, String name) throws Exception {
        return ((Boolean) get(target, name)).booleanValue();
    }

    static void set(Object target, String name, Object value) throws Exception {
        boolean isClass = target instanceof String;
        Field f = field(isClass ? type((String) target) : target.getClass(), name);
        Class<?> t = f.getType();
        // Field.set widens but never narrows, so numbers are boxed to the field's type; the
        // conversion wraps, so 300 into a byte field stores 44.
        if (value instanceof Number) {
            Number n = (Number) value;
            value = t == byte.class ? Byte.valueOf(n.byteValue()) : t == short.class ? Short.valueOf(n.shortValue())
                    : t == long.class ? (Object) Long.valueOf(n.longValue()) : Integer.valueOf(n.intValue());
        }
        f.set(isClass ? null : target, value);
    }

    /** Calls a method, static when target is a class name, chosen by name and argument count. */
    static Object call(Object target, String name, Object... args) throws Exception {
        boolean isClass = target instanceof String;
        for (Class<?> c = isClass ? type((String) target) : target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    Class<?>[] p = m.getParameterTypes();
                    for (int i = 0; i < args.length; ++i) {
                        if (args[i] instanceof Number) {
                            Number n = (Number) args[i];
                            args[i] = p[i] == byte.class ? Byte.valueOf(n.byteValue()) : p[i] == long.class ? (Object) Long.valueOf(n.longValue()) : Integer.valueOf(n.intValue());
                        }
                    }
                    m.setAccessible(true);
                    return m.invoke(isClass ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Waits for the game loop to finish a pass (it counts RoleRegistry.tickCount once a pass). */
    static void frames(int n) throws Exception {
        for (int i = 0; i < n; ++i) {
            int tick = num("RoleRegistry", "tickCount");
            for (int t = 0; t < 400 && num("RoleRegistry", "tickCount") == tick; ++t) {
                Thread.sleep(5);
            }
        }
    }

    /**
     * Presses and releases a key between two passes of the game loop, which reads one key a pass,
     * then lets two passes run.
     */
    static void key(int... codes) throws Exception {
        // The wait for one pass lines the press up just after a pass ends. The two passes after it
        // let the game act before the next key or check, so each key costs at least three passes.
        for (int code : codes) {
            frames(1);
            Thread.sleep(20);
            display().keyPressed(code);
            frames(2);
        }
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /** Lets the game run until the check holds, failing after the given seconds. */
    static void until(String what, int seconds, Check check) throws Exception {
        // The deadline is checked only after a failed check, so a check that already holds returns
        // at once; checks run on the test thread while the game loop keeps running.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
