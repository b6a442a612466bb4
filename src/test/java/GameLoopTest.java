/*
 * Checks that the phone's pause and start calls, and quitting through the menu's Exit Game, leave
 * the expected number of game-loop threads. loops() counts them by scanning every live thread's
 * stack for a GameCanvas.run frame. Tests run in name order, so the test that destroys the MIDlet
 * comes last.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The exit test runs last, as it ends the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameLoopTest extends PhoneTest {
	static int loops() {
		int count = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().equals("GameCanvas") && frame.getMethodName().equals("run")) {
					count++;
					// A thread is counted once even if its stack holds more than one matching
					// frame.
					break;
				}
			}
		}
		return count;
	}

	static void waitLoops(int n) {
		waitFor(n + " game loops", () -> loops() == n, 2000);
	}

	@Test
	public void phonePauseStopsTheLoopAndStartRunsExactlyOne() throws Exception {
		toMenu();
		waitLoops(1);
		MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
		access.pauseApp();
		waitLoops(0);
		access.startApp();
		waitLoops(1);
		// The count is checked again after a pause, so a second loop that started late would still
		// be seen.
		Thread.sleep(300);
		assertEquals(1, loops());
	}

	@Test
	public void quittingWithExitGameEndsTheMidletAndItsLoop() {
		toMenu();
		slide(UP);
		assertEquals("Resume Game is hidden: up from START is EXIT Game", 2, num("menuIndex"));
		key(FIRE);
		waitFor("the MIDlet to be destroyed", () -> midlet.game == null, 3000);
		waitLoops(0);
	}
}
