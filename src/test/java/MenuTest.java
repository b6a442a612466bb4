/*
 * Drives the main menu and the screens it opens using phone key codes, then checks the wheel
 * index, the screen states reached, text scrolling, the player outfit stepping, the practice music
 * and the saved sound setting. Each test begins with toMenu, which brings the game to the menu,
 * state 30. Tests run in name order, so theRightSoftKeyInTheMenuExits, which destroys the MIDlet,
 * comes last.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The exit test runs last, as it ends the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends PhoneTest {
	/**
	 * MIDP sends a digit key as its character code, for example '2' as 50.
	 */
	static final int KEY_2 = 50, KEY_3 = 51, KEY_8 = 56;

	/** Scrolls a text screen down past its end and back one line; BACK returns to the menu. */
	static void scrolls(String field, int lines) {
		waitPainted();
		for (int i = 0; i < lines; i++)
			key(DOWN);
		// For example, with 10 lines, ten DOWN presses leave the top line at 6, and one UP moves
		// it to 5.
		assertEquals("four lines show, so the last top line is length - 4", lines - 4, num(field));
		key(UP);
		assertEquals(lines - 5, num(field));
		key(RIGHT_SOFT);
		waitState(30);
		assertEquals(0, num(field));
	}

	@Test
	public void aboutScrollsWithinItsText() {
		toMenu();
		open(3);
		waitState(24);
		scrolls("aboutScroll", GameData.aboutTextLines.length);
	}

	@Test
	public void instructionsScrollWithinTheirText() {
		toMenu();
		open(4);
		waitState(22);
		scrolls("instructionsScroll", GameData.instructionLines.length);
	}

	@Test
	public void menuWheelSlidesAndHidesResumeGameWithNoRoundToResume() {
		toMenu();
		slide(UP);
		assertEquals("up from START skips the hidden Resume Game", 2, num("menuIndex"));
		// UP and KEY_2 step the index up and KEY_8 steps it down, passing over item 1 while it is
		// hidden: 0 → 2 → 0 → 7 → 0.
		slide(KEY_8);
		assertEquals(0, num("menuIndex"));
		slide(KEY_8);
		assertEquals("the wheel wraps", 7, num("menuIndex"));
		slide(KEY_2);
		assertEquals(0, num("menuIndex"));
		// The flag is changed on the event thread, so no paint or key event sees it half-way.
		onPhone(() -> set("resumePending", true));
		slide(UP);
		assertEquals("with a round to resume it shows", 1, num("menuIndex"));
		onPhone(() -> set("resumePending", false));
		// KEY_5 selects item 1 while it is hidden again, and that goes to player select, state 41.
		key(KEY_5);
		assertEquals("hidden, it starts a new game", 41, state());
		waitPainted();
		key(RIGHT_SOFT);
		waitState(30);
		key(LEFT_SOFT);
		waitState(41);
		waitPainted();
	}

	@Test
	public void playerSelectChoosesAPlayerAndStepsOutfitsLikeAnOdometer() {
		toMenu();
		// With no later stage unlocked, START goes straight to player select and skips stage
		// select (40).
		onPhone(() -> set("highestStage", 0));
		key(FIRE);
		waitState(41);
		waitPainted();
		key(RIGHT);
		assertEquals("Female", 1, num("selectedPlayer"));
		key(RIGHT);
		assertEquals(0, num("selectedPlayer"));
		key(LEFT);
		assertEquals("wraps", 1, num("selectedPlayer"));
		key(LEFT);
		Sprite male = ((Sprite[]) get("players"))[0];
		// Slots 3 and 4 step like odometer digits. KEY_1 moves slot 3 back from none (-1) to its
		// last frame 1, and the wrap carries slot 4 back to 2. KEY_3 moves 1 on to -1, which wraps
		// and carries 4 on to -1. The next KEY_3 moves -1 to 0 and carries nothing.
		key(KEY_1);
		assertEquals("back from none wraps to the last face", 1, male.getSelected(3));
		assertEquals("and steps the hair back too", 2, male.getSelected(4));
		key(KEY_3);
		assertEquals(-1, male.getSelected(3));
		assertEquals(-1, male.getSelected(4));
		key(KEY_3);
		assertEquals(0, male.getSelected(3));
		assertEquals("no wrap, the hair stays", -1, male.getSelected(4));
		key(RIGHT_SOFT);
		waitState(30);
		key(FIRE);
		waitState(41);
		waitPainted();
		// KEY_5 confirms the chosen player and starts a round, state 45.
		key(KEY_5);
		waitState(45);
	}

	@Test
	public void practicePlaysATrackAndRestylesTheDancers() {
		toMenu();
		open(7);
		waitState(25);
		// The round is over when the current player is one of tracks 1-3 and its media time moves.
		waitFor("a round track", () -> {
			for (int i = 1; i <= 3; i++)
				if (game.musicPlayer == track(i) && playing(i))
					return true;
			return false;
		}, 3000);
		// A change of leftPose shows that the dancers animate.
		int pose = num("leftPose");
		waitFor("the dancers to move", () -> num("leftPose") != pose, 2000);
		int left = num("leftStyle"), right = num("rightStyle");
		key(KEY_3);
		assertNotEquals(left, num("leftStyle"));
		assertNotEquals(right, num("rightStyle"));
		key(RIGHT_SOFT);
		waitState(30);
		waitFor("the menu track", () -> game.musicPlayer == track(0) && playing(0), 3000);
	}

	@Test
	public void settingSavesTheSoundAndReturnsToTheMenu() throws Exception {
		toMenu();
		open(6);
		waitState(23);
		// RIGHT toggles the sound, here to off (volume 0).
		key(RIGHT);
		assertEquals(0, num("soundVolume"));
		key(RIGHT_SOFT);
		waitState(30);
		// Record byte 1 holds the sound volume. It is masked with 0xFF because 200 is stored as a
		// negative Java byte.
		assertEquals("saved OFF", 0, record()[1]);
		open(6);
		waitState(23);
		key(RIGHT);
		key(RIGHT_SOFT);
		waitState(30);
		assertEquals("saved ON", 200, record()[1] & 0xFF);
	}

	@Test
	public void stageSelectStaysWithinTheUnlockedStages() {
		toMenu();
		// With stage index 2 unlocked, START opens stage select (40). LEFT from 0 stays at 0, and
		// three RIGHT presses stop at 2.
		onPhone(() -> set("highestStage", 2));
		key(FIRE);
		waitState(40);
		key(LEFT);
		assertEquals(0, num("stageIndex"));
		for (int i = 0; i < 3; i++)
			key(RIGHT);
		assertEquals(2, num("stageIndex"));
		// LEFT_SOFT confirms the stage and goes to player select. Each RIGHT_SOFT then steps back
		// one screen, 41 → 40 → 30.
		key(LEFT_SOFT);
		waitState(41);
		waitPainted();
		key(RIGHT_SOFT);
		waitState(40);
		key(RIGHT_SOFT);
		waitState(30);
	}

	@Test
	public void theRightSoftKeyInTheMenuExits() {
		toMenu();
		key(RIGHT_SOFT);
		waitFor("the MIDlet to be destroyed", () -> midlet.game == null, 3000);
	}
}
