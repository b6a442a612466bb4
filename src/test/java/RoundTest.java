/*
 * Plays rounds of a stage and checks the judging windows, combo scoring, the opponent's scripted
 * results, the round's end time, pause and resume, the stage backdrop after Resume Game, and a new
 * game after an abandoned one. The base class's judge and press move the current note to a chosen
 * lateness against the song clock and call keyPressed on the event thread, so results do not
 * depend on real timing. The notes rows are used as lane, hold length and opponent judgement, and
 * the judgements array holds -1 until a note is judged.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class RoundTest extends PhoneTest {
	/**
	 * Expected backdrop colour for each backdropIndex, sampled at pixel 5, 5.
	 */
	static final int[] STAGE_COLOURS = { 0xFF8000, 0x00C0C0, 0x80FF80 };

	static short[][] notes() {
		return (short[][]) get("notes");
	}

	static short[] judgements() {
		return (short[]) get("judgements");
	}

	/** A round of the first stage with n notes, its clock just before the first. */
	static void playRound(int n) {
		toMenu();
		startGame();
		keepNotes(n);
		skipIntro();
	}

	@Test
	public void aRoundJudgesKeysOnTheBeat() {
		toMenu();
		startGame();
		// A GREAT is worth 50 points, and divisor 4 makes it 50 / 4 = 12.
		assertEquals("stage 1 has 2 lanes, 30 notes and divisor 4", 4, num("scoreDivisor"));
		assertEquals(30, num("noteCount"));
		for (short lane : notes()[0])
			assertTrue(lane < 2);
		keepNotes(2);
		// The opponent's result for the first note is GREAT (0).
		onPhone(() -> notes()[2][0] = 0);
		skipIntro();
		waitFor("the first round's track", () -> game.musicPlayer == track(1) && playing(1), 3000);
		assertEquals("GREAT", 0, press(laneKey(), 40));
		assertEquals(50 / 4, num("score"));
		assertEquals(1, num("comboCount"));
		assertEquals("the opponent's GREAT", 50 / 4, num("rightScore"));
		// No key is pressed for the second note, so it becomes a MISS (3) and the combo resets.
		waitFor("no key on the second note: a MISS", () -> judgements()[1] == 3, 5000);
		assertEquals(0, num("comboCount"));
	}

	@Test
	public void scoringWindowsComboTiersAndTheOpponent() {
		playRound(3);
		// As traced: 99 ms late is judgement 0, 100 is 1, 299 is 2 and 300 is 3. A wrong lane on
		// time is 3. At 400 ms the note is left unjudged (-1).
		int[][] cases = { // late ms, right lane (1) or not, judgement
				{ 99, 1, 0 }, { 100, 1, 1 }, { 299, 1, 2 }, { 300, 1, 3 }, { 0, 0, 3 }, { 400, 1, -1 } };
		for (int[] c : cases) {
			onPhone(() -> {
				int lane = notes()[0][num("noteIndex")];
				// A wrong key is the next lane, wrapping within the eight keys.
				int key = KEY_1 + (c[1] == 1 ? lane : (lane + 1) % 8);
				assertEquals("late " + c[0] + " ms", c[2], judge(key, c[0]));
			});
		}
		// combo before the hit -> tier of comboTierPoints, divided by stage 1's 4
		int[][] tiers = { { 0, 0 }, { 1, 1 }, { 5, 2 }, { 10, 3 }, { 20, 4 }, { 25, 5 } };
		for (int[] t : tiers) {
			onPhone(() -> {
				set("comboCount", t[0]);
				set("score", 0);
				assertEquals(0, judge(KEY_1 + notes()[0][num("noteIndex")], 0));
				// For example, combo 5 before the hit uses tier 2, and the score is that tier's
				// first value divided by 4.
				assertEquals("combo " + (t[0] + 1), GameData.comboTierPoints[t[1]][0] / 4, num("score"));
			});
		}
		// the opponent's own combo and results: GOOD at combo 6, then a MISS ends its combo
		onPhone(() -> {
			set("rightCombo", 5);
			set("rightScore", 0);
			// The opponent's GOOD (1) with a combo of 5 before it scores 48 / 4 = 12. Its next
			// MISS (3) ends the combo and adds no points.
			notes()[2][num("noteIndex")] = 1;
			judge(KEY_1, 0);
			assertEquals(48 / 4, num("rightScore"));
			notes()[2][num("noteIndex")] = 3;
			judge(KEY_1, 0);
			assertEquals(0, num("rightCombo"));
			assertEquals(48 / 4, num("rightScore"));
		});
	}

	@Test
	public void theRoundEndsTwoSecondsAfterTheLastNotesHold() {
		toMenu();
		startGame();
		onPhone(() -> notes()[1][29] = (short) (1 - notes()[1][2]));
		skipIntro();
		int[] times = (int[]) get("noteTimes");
		// The deadline is the last note's time, plus 400 ms for each hold step plus one, plus 2000
		// ms. A hold of 1, for example, gives 800 + 2000 ms.
		assertEquals(times[29] + (notes()[1][29] + 1) * 400 + 2000, ((Long) get("stateDeadline")).longValue());
	}

	@Test
	public void pauseKeepsTheRoundAndResumeContinuesIt() {
		playRound(30);
		waitFor("the round's track", () -> playing(1), 3000);
		key(RIGHT_SOFT);
		waitState(44);
		long songTime = (Long) get("songTime");
		int noteIndex = num("noteIndex");
		waitFor("the music to stop", () -> game.musicPlayer == null, 3000);
		// In the pause menu, DOWN and FIRE open state 49, and RIGHT_SOFT returns to the pause
		// screen. UP and FIRE then resume the round, state 46.
		key(DOWN);
		key(FIRE);
		waitState(49);
		waitPainted();
		key(RIGHT_SOFT);
		waitState(44);
		key(UP);
		key(FIRE);
		waitState(46);
		assertEquals(noteIndex, num("noteIndex"));
		// The song clock must go on from where it stopped, less than 400 ms on, and must not
		// include the time spent paused.
		assertTrue("the song clock goes on from the pause", (Long) get("songTime") - songTime < 400);
		waitFor("the round's track again", () -> game.musicPlayer == track(1) && playing(1), 3000);
		// LEFT_SOFT leaves the round for the menu with Resume Game showing and selected. FIRE on
		// it returns to the pause screen, and FIRE there continues the round.
		key(LEFT_SOFT);
		waitState(30);
		assertEquals("Resume Game is shown and chosen", 1, num("menuIndex"));
		key(FIRE);
		waitState(44);
		key(FIRE);
		waitState(46);
		// Showing another screen, as an incoming call would, hides the canvas and pauses the
		// round, state 44.
		Display.getDisplay(midlet).setCurrent(new Form("call"));
		waitState(44);
		Display.getDisplay(midlet).setCurrent(game);
	}

	static int backdropColour() {
		// A missing backdrop yields -1, which matches no colour.
		return ((Image) get("battleBackdrop")) == null ? -1 : rgb((Image) get("battleBackdrop"), 5, 5);
	}

	@Test
	public void resumeGameFromTheMenuKeepsTheStageBackground() {
		playRound(30);
		int expected = STAGE_COLOURS[num("backdropIndex")];
		assertEquals(expected, backdropColour());
		key(RIGHT_SOFT);
		waitState(44);
		// Each pass goes to the menu through the pause screen's third item and back in through
		// Resume Game. The stage backdrop must be kept every time.
		for (int i = 0; i < 4; i++) {
			key(DOWN);
			key(DOWN);
			key(FIRE);
			waitState(30);
			key(FIRE);
			waitState(44);
			assertEquals("the round's background after Resume Game", expected, backdropColour());
		}
	}

	/** Leaves a round from the pause menu while its first note is judged and held, and starts anew. */
	static void abandonAHeldNoteAndStartAgain() {
		playRound(2);
		assertEquals(0, press(laneKey(), 0));
		key(RIGHT_SOFT);
		waitState(44);
		// The first note is still marked handled when the round is left.
		assertTrue((Boolean) get("noteHandled"));
		key(DOWN);
		key(DOWN);
		key(FIRE);
		waitState(30);
		// Index 1 is Resume Game after the abandoned round, so one slide down reaches START.
		slide(DOWN);
		assertEquals("START Game", 0, num("menuIndex"));
		startGame();
		keepNotes(1);
		skipIntro();
	}

	@Test
	public void aNewGameAfterAnAbandonedRoundJudgesItsFirstNote() {
		abandonAHeldNoteAndStartAgain();
		// Here the key is pressed on the real clock, once the song reaches the first note, without
		// judge.
		waitFor("the first note's time", () -> (Long) get("songTime") >= ((int[]) get("noteTimes"))[0], 3000);
		key(laneKey());
		assertNotEquals("the first note is judged", -1, judgements()[0]);
		toScore();
	}

	@Test
	public void aNewGameAfterAnAbandonedRoundPlaysItsTrack() {
		abandonAHeldNoteAndStartAgain();
		waitFor("the first round's track", () -> game.musicPlayer == track(1) && playing(1), 3000);
	}
}
