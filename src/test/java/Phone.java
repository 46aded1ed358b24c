import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts GameMidlet in MicroEmulator without a window, as the emulator loads it (its
 * class loader, its record store), presses the phone's keys and reads the game's fields.
 */
public final class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;
	static ClassLoader loader;
	/** The game talks to the ranking stand-in on this port (OnlineTest starts it), never to the address in its code. */
	static final int SERVER_PORT = 18080;

	/**
	 * Starts the game once per test class (each runs in its own JVM) on a new phone: the record
	 * store, kept in files under user.home, starts empty.
	 */
	static synchronized void start() throws Exception {
		if (loader == null) {
			delete(new File(System.getProperty("user.home"), ".microemulator"));
			restart();
		}
	}

	static void delete(File file) {
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		file.delete();
	}

	/** Starts the game anew, as a player does after quitting it: new classes, the same saved data. */
	static void restart() throws Exception {
		System.setProperty("game.server", "http://127.0.0.1:" + SERVER_PORT + "/sgs/");
		Headless.main(new String[] {"--rms", "file", "--resizableDevice", "240", "320", "GameMidlet"});
		loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
	}

	static Class type(String name) throws Exception {
		return Class.forName(name, true, loader);
	}

	static Field field(String cls, String name) throws Exception {
		Field f = type(cls).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static Object canvas() throws Exception {
		return field("GameMidlet", "canvas").get(null);
	}

	/** A static field, or an instance field of the canvas or of the battle singleton. */
	static Object get(String cls, String name) throws Exception {
		Field f = field(cls, name);
		return f.get(java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : owner(cls));
	}

	static int num(String cls, String name) throws Exception {
		Object v = get(cls, name);
		return v instanceof Boolean ? (((Boolean) v).booleanValue() ? 1 : 0) : ((Number) v).intValue();
	}

	static void set(String cls, String name, Object value) throws Exception {
		Field f = field(cls, name);
		f.set(java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : owner(cls), value);
	}

	static Object owner(String cls) throws Exception {
		return "GameCanvas".equals(cls) ? canvas() : type(cls).getMethod("getInstance").invoke(null);
	}

	static Object call(String cls, String name) throws Exception {
		Method m = type(cls).getDeclaredMethod(name);
		m.setAccessible(true);
		return m.invoke(java.lang.reflect.Modifier.isStatic(m.getModifiers()) ? null : owner(cls));
	}

	/** Presses and releases a key, each held for a few passes of the game's frame loop. */
	static void press(int key) throws Exception {
		Object c = canvas();
		type("GameCanvas").getMethod("keyPressed", int.class).invoke(c, key);
		frames(3);
		type("GameCanvas").getMethod("keyReleased", int.class).invoke(c, key);
		frames(2);
	}

	/** Waits for the frame loop to make n passes, however slow the machine. */
	static void frames(int n) throws Exception {
		int last = num("GameCanvas", "frameCounter2");
		for (int i = 0; i < 2000 && n > 0; i++) {
			Thread.sleep(5);
			int now = num("GameCanvas", "frameCounter2");
			if (now != last) {
				last = now;
				n--;
			}
		}
	}

	static int screen() throws Exception {
		return num("GameCanvas", "screenId");
	}

	/** Waits until the game shows the screen, failing after ten seconds. */
	static void waitFor(int screen) throws Exception {
		for (int i = 0; i < 200 && screen() != screen; i++) {
			Thread.sleep(50);
		}
		if (screen() != screen) {
			throw new AssertionError("screen " + screen() + ", expected " + screen);
		}
		// lets the frame that changed the screen finish before the next key
		Thread.sleep(100);
	}
}
