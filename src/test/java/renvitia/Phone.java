package renvitia;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * The running MIDlet in MicroEmulator's headless phone, started once per test JVM. Its classes live
 * in the MIDlet class loader, so they are reached by reflection.
 */
final class Phone {
	/**
	 * Key codes as MicroEmulator passes them to the MIDlet; -20002 is the right soft key.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, RIGHT_SOFT = -20002;

	private static ClassLoader loader;

	static synchronized void start() throws Exception {
		// Booted once per JVM; later tests share the running MIDlet and reach a known screen
		// through home() or newGame().
		if (loader == null)
			boot();
	}

	/** Starts the phone anew, as after switching it off; returns the storage of the one before. */
	static RecordStoreManager restart() throws Exception {
		// Taken before boot, which installs the next run's storage.
		RecordStoreManager before = MIDletBridge.getRecordStoreManager();
		boot();
		return before;
	}

	static void useStorage(RecordStoreManager storage) {
		((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(storage);
	}

	private static void boot() throws Exception {
		Headless.main(new String[] { "--appclasspath", "target/classes", "renvitia.Kaiser" });
		// Every class and field lookup goes through this loader; the test's own copies of those
		// classes are different classes.
		loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		long end = System.currentTimeMillis() + 20000;
		// Waits up to 20 s for the main menu to become the overlay.
		while (overlay() == null || overlay() != get(canvas(), "mainMenu")) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the main menu did not show");
			Thread.sleep(100);
		}
	}

	/** Back to the main menu, from wherever a test left the phone. */
	static void home() throws Exception {
		Object canvas = canvas();
		// setOverlay is found by the menu's runtime class, since the test cannot name that type.
		canvas.getClass().getMethod("setOverlay", get(canvas, "mainMenu").getClass()).invoke(canvas, get(canvas, "mainMenu"));
	}

	/** Moves the cursor of the open menu down to the row and selects it. */
	static void pick(int row) throws Exception {
		moveTo(row);
		keys(SELECT);
	}

	static void moveTo(int row) throws Exception {
		for (int press = 0; (Integer) get(overlay(), "selected") != row; press++) {
			// More than ten presses means the row is not in this menu.
			if (press > 10)
				throw new AssertionError("no row " + row + " in " + get(overlay(), "titleText"));
			keys(DOWN);
		}
	}

	/** A new game of two players with the suggested names, from the main menu. */
	static void newGame() throws Exception {
		home();
		pick(0);
		// These presses choose two players and accept the suggested names, Player1 and Player2.
		keys(LEFT, LEFT, LEFT, RIGHT, SELECT, SELECT, SELECT);
	}

	static Object player() throws Exception {
		return call("app.simulation.GameState2", "currentUnit");
	}

	static Object canvas() throws Exception {
		return stat("renvitia.Kaiser", "mMenu");
	}

	static Object overlay() throws Exception {
		return get(canvas(), "overlay");
	}

	/** Presses each key as the phone does, then waits until the MIDlet has handled them. */
	static void keys(int... codes) throws Exception {
		for (int code : codes)
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
		// An empty step only waits until the queued key handling is done.
		onPhone(() -> {
		});
	}

	/** Paints what the phone shows into a white image of the screen's size; a drawing fault throws. */
	static Image draw() throws Exception {
		Image[] screen = new Image[1];
		onPhone(() -> {
			Displayable shown = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
			// A new mutable image starts all white, so pixels left unpainted read 0xFFFFFF.
			screen[0] = Image.createImage(shown.getWidth(), shown.getHeight());
			shown.getClass().getMethod("paint", Graphics.class).invoke(shown, screen[0].getGraphics());
		});
		return screen[0];
	}

	interface Step {
		void run() throws Exception;
	}

	/** Runs the step on the phone's event thread, after all that is queued there, twice over. */
	private static void onPhone(Step step) throws Exception {
		Exception[] fault = new Exception[1];
		// Two counts: one from the step and one from the task queued after it.
		CountDownLatch done = new CountDownLatch(2);
		Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
		// The step is queued from inside a queued task, so it also runs after anything the key
		// handlers queued in turn.
		display.callSerially(() -> display.callSerially(() -> {
			try {
				step.run();
			} catch (Exception e) {
				fault[0] = e;
			}
			done.countDown();
		}));
		display.callSerially(done::countDown);
		// Without both counts in 10 s, the event thread is taken to be stuck.
		if (!done.await(10, TimeUnit.SECONDS))
			throw new AssertionError("the phone did not answer");
		if (fault[0] != null)
			throw fault[0];
	}

	static Object stat(String className, String name) throws Exception {
		return field(Class.forName(className, true, loader), name).get(null);
	}

	static Object get(Object target, String name) throws Exception {
		return field(target.getClass(), name).get(target);
	}

	static void set(Object target, String name, Object value) throws Exception {
		field(target.getClass(), name).set(target, value);
	}

	static void setStatic(String className, String name, Object value) throws Exception {
		field(Class.forName(className, true, loader), name).set(null, value);
	}

	static Object call(String className, String name) throws Exception {
		return Class.forName(className, true, loader).getMethod(name).invoke(null);
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		// getDeclaredField sees only a class's own fields, so the superclasses are searched too.
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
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
}
