import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless phone, as the phone starts it, and drives it with the
 * key codes the phone sends. Private fields are read, and set only to reach a state or to cut a wait
 * short; every change a test checks runs through keyPressed and the paints the emulator drives.
 */
public abstract class PhoneTest {
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	static final int KEY_1 = 49, KEY_5 = 53;

	static MasterMIDlet midlet;
	static GameCanvas game;

	@BeforeClass
	public static void startPhone() throws Exception {
		Headless.main(new String[] { "--appclassloader", "system", "MasterMIDlet" });
		midlet = (MasterMIDlet) MIDletBridge.getCurrentMIDlet();
		game = midlet.game;
	}

	static Object get(String name) {
		return get(game, name);
	}

	static Object get(GameCanvas canvas, String name) {
		try {
			return field(name).get(canvas);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static int num(String name) {
		return ((Number) get(name)).intValue();
	}

	static void set(String name, Object value) {
		try {
			Field f = field(name);
			if (value instanceof Number) {
				Number n = (Number) value;
				if (f.getType() == short.class)
					value = n.shortValue();
				else if (f.getType() == long.class)
					value = n.longValue();
				else if (f.getType() == byte.class)
					value = n.byteValue();
			}
			f.set(game, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(String name) throws NoSuchFieldException {
		Field f = GameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static int state() {
		return num("screenState");
	}

	/** Runs r on the phone's event thread, between two of its paints and key events, and waits. */
	static void onPhone(Runnable r) {
		final Throwable[] failure = new Throwable[1];
		final CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(() -> {
			try {
				r.run();
			} catch (Throwable t) {
				failure[0] = t;
			}
			done.countDown();
		});
		try {
			if (!done.await(5, TimeUnit.SECONDS))
				throw new AssertionError("the phone's event thread did not answer");
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		if (failure[0] instanceof RuntimeException)
			throw (RuntimeException) failure[0];
		if (failure[0] != null)
			throw new AssertionError(failure[0]);
	}

	/** Presses a key as the phone sends it, and waits until the game has handled it. */
	static void key(int code) {
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(code);
		onPhone(() -> {
		});
	}

	/** Calls keyPressed on the event thread, in the same step as what the test set up before. */
	static void keyNow(int code) {
		try {
			Method m = GameCanvas.class.getDeclaredMethod("keyPressed", int.class);
			m.setAccessible(true);
			m.invoke(game, code);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void waitFor(String what, BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("waited " + millis + " ms for " + what + "; screen state " + state());
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static void waitState(int s) {
		waitFor("screen state " + s, () -> state() == s, 6000);
	}

	/** Waits until the current screen has drawn its static part, so its keys count. */
	static void waitPainted() {
		waitFor("the screen to be drawn", () -> (Boolean) get("painted"), 3000);
	}

	/** Leaves the title for the main menu on the first call, and returns to the menu later. */
	static void toMenu() {
		if (state() < 20) {
			waitFor("the fonts", () -> get("fontMain") != null, 8000);
			key(FIRE);
			waitState(12);
			waitFor("the title's images", () -> get("femaleSpriteC") != null, 3000);
			key(FIRE);
		} else {
			onPhone(() -> {
				set("screenState", 30);
				set("painted", false);
				set("slideOffset", 0);
				set("menuIndex", 0);
			});
		}
		waitState(30);
	}

	/** Slides the wheel one item with key and waits for it to stop. */
	static void slide(int key) {
		key(key);
		waitFor("the wheel to stop", () -> num("slideOffset") == 0, 3000);
	}

	/** Slides the menu down to item and opens it. */
	static void open(int item) {
		while (num("menuIndex") != item)
			slide(DOWN);
		key(FIRE);
	}

	/** From the menu: START Game, OK on stage 1 once a later one is unlocked, OK on player select. */
	static void startGame() {
		key(FIRE);
		waitFor("stage or player select", () -> state() == 40 || state() == 41, 3000);
		if (state() == 40)
			key(LEFT_SOFT);
		waitState(41);
		waitPainted();
		key(LEFT_SOFT);
		waitState(45);
	}

	/** Cuts the round in state 45 to its first n notes, so that it ends sooner. */
	static void keepNotes(int n) {
		onPhone(() -> {
			short[][] notes = (short[][]) get("notes");
			short[][] kept = new short[3][];
			for (int i = 0; i < 3; i++)
				kept[i] = Arrays.copyOf(notes[i], n);
			set("notes", kept);
			set("noteTimes", Arrays.copyOf((int[]) get("noteTimes"), n));
			set("midPoints", Arrays.copyOf((int[]) get("midPoints"), n - 1));
			set("judgements", Arrays.copyOf((short[]) get("judgements"), n));
			set("noteCount", n);
		});
	}

	/** Cuts the intro's waits, then moves the song clock to just before the first note. */
	static void skipIntro() {
		waitFor("the round", () -> {
			onPhone(() -> {
				if (state() == 45 && (Long) get("songTime") == 0L)
					set("stateDeadline", 0L);
			});
			return state() == 46;
		}, 6000);
		waitFor("the round's first paint", () -> (Long) get("songTime") > 1, 3000);
		onPhone(() -> set("stateStart", (Long) get("stateStart") - 4700));
		waitFor("the song clock to move", () -> (Long) get("songTime") > 4700, 3000);
	}

	/**
	 * On the event thread: the current note starts afresh, late ms before the song clock (the notes
	 * after it move with it), and key is pressed. Returns the note's judgement, -1 for none.
	 */
	static int judge(int key, int late) {
		int index = num("noteIndex");
		int[] times = (int[]) get("noteTimes");
		int shift = (int) ((Long) get("songTime") - late - times[index]);
		for (int i = index; i < times.length; i++)
			times[i] += shift;
		set("stateDeadline", (Long) get("stateDeadline") + shift);
		set("holdTime", 0L);
		set("noteHandled", false);
		((short[]) get("judgements"))[index] = -1;
		keyNow(key);
		return ((short[]) get("judgements"))[index];
	}

	static int press(int key, int late) {
		int[] result = new int[1];
		onPhone(() -> result[0] = judge(key, late));
		return result[0];
	}

	/** The key 1-8 of the current note's lane. */
	static int laneKey() {
		return KEY_1 + ((short[][]) get("notes"))[0][num("noteIndex")];
	}

	/** Runs the song clock past the last note and cuts the result screen's waits: score screen. */
	static void toScore() {
		waitFor("the notes to pass", () -> num("noteIndex") >= num("noteCount"), 8000);
		onPhone(() -> set("stateStart", (Long) get("stateStart") - 3000));
		waitFor("the score screen", () -> {
			onPhone(() -> {
				if (state() == 47)
					set("stateDeadline", 0L);
			});
			return state() == 48 && (Boolean) get("painted");
		}, 8000);
	}

	/** The player of track i: 0 Title.mid, 1-3 HipHop1-3.mid. */
	static Player track(int i) {
		try {
			Field f = MusicPlayer.class.getDeclaredField("musicPlayer");
			f.setAccessible(true);
			return ((Player[]) f.get(null))[i];
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Whether track i is STARTED and its media time moves, so that a sequencer really plays it. */
	static boolean playing(int i) {
		Player p = track(i);
		long before = p.getMediaTime();
		try {
			Thread.sleep(60);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		return p.getState() == Player.STARTED && p.getMediaTime() != before;
	}

	static int rgb(Image image, int x, int y) {
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, x, y, 1, 1);
		return pixel[0] & 0xFFFFFF;
	}

	static byte[] record() throws Exception {
		RecordStore store = RecordStore.openRecordStore("MusGame5", false);
		byte[] data = store.getRecord(1);
		store.closeRecordStore();
		return data;
	}
}
