import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts HMIDlet in MicroEmulator's headless mode, presses its keys and reads the game's state. */
class Phone {
	static final int SOFT_LEFT = -21, SOFT_RIGHT = -22, CENTRE = -20, UP = -1, LEFT = -2, RIGHT = -5, DOWN = -6;
	static final int FRAME = 80;
	static MIDlet midlet;

	/** A new run of the MIDlet, with classes and RecordStores of its own, waiting at 是否打开音效?. */
	static void start() {
		Headless.main(new String[] { "--rms", "memory", "HMIDlet" });
		midlet = MIDletBridge.getCurrentMIDlet();
		waitFor("state", 1, 100);
	}
	static MIDletAccess access() {
		return MIDletBridge.getMIDletAccess(midlet);
	}
	static DisplayAccess display() {
		return access().getDisplayAccess();
	}
	static Displayable current() {
		return display().getCurrent();
	}
	static void press(int code) {
		hold(code, 0);
	}
	static void hold(int code, int frames) {
		display().keyPressed(code);
		sleep(frames * FRAME);
		display().keyReleased(code);
		sleep(2 * FRAME);
	}
	static void keys(int... codes) {
		for (int i = 0; i < codes.length; i++) {
			press(codes[i]);
		}
	}
	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
	static Field field(String cls, String name) {
		try {
			Field f = Class.forName(cls, true, midlet.getClass().getClassLoader()).getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	static Object read(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	static Object get(String name) {
		try {
			return field("GCanvas", name).get(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	static int getInt(String name) {
		return ((Number) get(name)).intValue();
	}
	static void set(String name, Object value) {
		try {
			field("GCanvas", name).set(null, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	/** Waits up to the given frames for a GCanvas field to hold the value. */
	static boolean waitFor(String name, Object value, int frames) {
		for (int i = 0; i < frames; i++) {
			if (value.equals(get(name))) {
				return true;
			}
			sleep(FRAME);
		}
		return value.equals(get(name));
	}
}
