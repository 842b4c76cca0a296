/*
 * Drives HMIDlet under headless MicroEmulator for the tests. start stores the running MIDlet, and
 * field uses that MIDlet's class loader to reach the GCanvas and Scene statics by reflection, so
 * start must come before any other helper. Keys go through the MIDlet's DisplayAccess as
 * press-and-release pairs, and every wait is counted in FRAME milliseconds, with until polling
 * once per frame.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts HMIDlet in MicroEmulator's headless mode, presses its keys and reads the game's state. */
class Phone {
	static final int SOFT_LEFT = -21, SOFT_RIGHT = -22, CENTRE = -20, UP = -1, LEFT = -2, RIGHT = -5, DOWN = -6;
	/**
	 * until(c, 40) therefore waits at most 40 * 80 = 3200 ms.
	 */
	static final int FRAME = 80;
	/**
	 * Fall image ids, indexed by npcType for minions and by npcType - 10 for bosses, so type 11
	 * takes 34.
	 */
	static final int[] MINION_FALL = { 46, 1, 40, 42 }, BOSS_FALL = { 45, 34, 26, 36 };
	static MIDlet midlet;

	/** A new run of the MIDlet, with classes and RecordStores of its own, waiting at 是否打开音效?. */
	static void start() {
		Headless.main(new String[] { "--rms", "memory", "HMIDlet" });
		midlet = MIDletBridge.getCurrentMIDlet();
		// Polls up to 100 frames, or 8 seconds, for state 1.
		waitFor("state", 1, 100);
	}
	/** Answers no to the sound, starts a game and waits for level 1 to be in play. */
	static void startGame() {
		start();
		keys(SOFT_LEFT, CENTRE);
		waitFor("gameFirst", Boolean.FALSE, 200);
	}
	/** Opens the hidden menu from the main menu and picks its item. */
	static void hiddenMenu(int item) {
		keys(42, 35, 49, 48, 50, 54);
		// Presses DOWN one step at a time and reads uNo after each press, then confirms with
		// CENTRE.
		while (getInt("uNo") != item) {
			press(DOWN);
		}
		press(CENTRE);
	}
	/** The active enemies, nulls left out. */
	static java.util.List npcs() {
		java.util.List list = new java.util.ArrayList();
		Object[] all = (Object[]) get("activeNPC");
		// A null activeNPC gives an empty list.
		for (int i = 0; all != null && i < all.length; i++) {
			if (all[i] != null) {
				list.add(all[i]);
			}
		}
		return list;
	}
	static int npcInt(Object npc, String name) {
		return ((Integer) read(npc, name)).intValue();
	}
	/** Sets fields of an object, or of GCanvas when it is null: name, value, name, value... */
	static void write(Object o, Object... pairs) {
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				// A null target means a static GCanvas field; otherwise only fields declared by
				// the object's own class are found. Field.set unboxes values such as Integer into
				// int fields, and an odd-length pairs array throws at the missing value.
				Field f = o == null ? field("GCanvas", (String) pairs[i]) : o.getClass().getDeclaredField((String) pairs[i]);
				f.setAccessible(true);
				f.set(o, pairs[i + 1]);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	/** Knocks down every enemy of the section with no blood left, as a finishing hit does. */
	static void knockOutAll() {
		java.util.List list = npcs();
		for (int i = 0; i < list.size(); i++) {
			Object npc = list.get(i);
			int type = npcInt(npc, "npcType");
			write(npc, "activity", true, "blood", 0, "state", 6, "actCyc", 1, "imageID", type < 10 ? MINION_FALL[type] : BOSS_FALL[type - 10]);
		}
	}
	/** Picks the command of the current screen that bears the label, as its soft key would. */
	static void command(String label) {
		try {
			java.lang.reflect.Method m = Displayable.class.getDeclaredMethod("getCommands");
			m.setAccessible(true);
			// getCommands is reached by reflection; the matching command goes to commandAction as
			// if it had been chosen on the phone, followed by a two-frame pause.
			java.util.Vector commands = (java.util.Vector) m.invoke(current());
			for (int i = 0; i < commands.size(); i++) {
				Command c = (Command) commands.elementAt(i);
				if (c.getLabel().equals(label)) {
					display().commandAction(c, current());
					sleep(2 * FRAME);
					return;
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		throw new AssertionError("no command " + label);
	}
	/** The text of the current form. */
	static String formText() {
		// Throws ClassCastException unless the current screen is a Form made of StringItems; the
		// texts are joined with no separator.
		Form form = (Form) current();
		String text = "";
		for (int i = 0; i < form.size(); i++) {
			text += ((StringItem) form.get(i)).getText();
		}
		return text;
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
		// The key stays down for frames * FRAME ms, and the two frames after release space out
		// keys, so each press takes about 160 ms.
		display().keyPressed(code);
		sleep(frames * FRAME);
		display().keyReleased(code);
		sleep(2 * FRAME);
	}
	/** Holds a key down until the condition holds, for at most the given frames. */
	static boolean holdUntil(int code, java.util.function.BooleanSupplier condition, int frames) {
		display().keyPressed(code);
		// The key is released whether or not the condition was met.
		boolean met = until(condition, frames);
		display().keyReleased(code);
		sleep(2 * FRAME);
		return met;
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
			// Loads and initialises the class through the MIDlet's loader, so reads reach the
			// running game's statics.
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
	/** Waits up to the given frames for a GCanvas field to hold the value. */
	static boolean waitFor(final String name, final Object value, int frames) {
		// Compares boxed values with equals, so value must use the field's box type: Integer for
		// int, Boolean for boolean.
		return until(() -> value.equals(get(name)), frames);
	}
	static boolean until(java.util.function.BooleanSupplier condition, int frames) {
		for (int i = 0; i < frames; i++) {
			if (condition.getAsBoolean()) {
				return true;
			}
			sleep(FRAME);
		}
		// Checks once more after the last sleep; with frames 0 it checks once without waiting.
		return condition.getAsBoolean();
	}
}
