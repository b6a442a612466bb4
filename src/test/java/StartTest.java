/*
 * Follows the launch in real time. The game reaches state 11 with both fonts loaded and the menu
 * track requested, then state 12 no sooner than about 3 s after the test begins. The title prompt
 * blinks on and off, and KEY_5 then opens the menu, state 30.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends PhoneTest {
	@Test
	public void splashThenLoadingThenTitleThenMenu() {
		long start = System.currentTimeMillis();
		waitState(11);
		waitFor("the fonts", () -> get("fontMain") != null && get("fontSmall") != null, 3000);
		assertEquals("the menu music is asked for on loading", 0, num("musicTrack"));
		waitState(12);
		// The bound is 2900 ms and not 3000, to allow for timer slack.
		assertTrue("the splash stays 3 s", System.currentTimeMillis() - start >= 2900);
		waitFor("the blinking prompt", () -> (Boolean) get("blinkOn"), 3000);
		waitFor("the prompt off again", () -> !(Boolean) get("blinkOn"), 3000);
		key(KEY_5);
		waitState(30);
	}
}
