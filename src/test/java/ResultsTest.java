/*
 * Plays shortened rounds up to the score screens and checks what follows. It covers a round tie
 * counted as the player's win, a stage unlocked and saved after two wins, game over after two
 * losses, and name entry with the new score inserted into the table. playOneNote cuts each round
 * to one note and writes the opponent's judgement into the third notes row. The player either
 * presses a GREAT or presses nothing, and the round then judges the note a MISS.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ResultsTest extends PhoneTest {
	/** Plays the round in state 45 as one note: the player's GREAT (0) or MISS (3), the opponent's. */
	static void playOneNote(int mine, int theirs) {
		keepNotes(1);
		// notes[2] holds the opponent's judgement for each note.
		onPhone(() -> ((short[][]) get("notes"))[2][0] = (short) theirs);
		skipIntro();
		if (mine == 0)
			assertEquals(0, press(laneKey(), 0));
	}

	static void next() {
		key(LEFT_SOFT);
		// State 43, like 48, still counts as being on the results screens.
		waitFor("leaving the score screen", () -> state() != 48 && state() != 43, 3000);
	}

	@Test
	public void twoRoundWinsUnlockAndSaveTheNextStage() throws Exception {
		toMenu();
		startGame();
		playOneNote(3, 3);
		toScore();
		waitFor("no music on the result screens", () -> game.musicPlayer == null && !playing(1), 3000);
		// Both sides MISS, and the tie goes to the player.
		assertEquals("a tie is the player's round", 1, num("leftWins"));
		next();
		assertEquals(45, state());
		assertEquals(1, num("roundIndex"));
		playOneNote(0, 3);
		toScore();
		next();
		assertEquals(45, state());
		assertEquals("stage 2", 1, num("stageIndex"));
		assertEquals(1, num("highestStage"));
		// Record byte 3 holds the highest unlocked stage.
		assertEquals("saved at once", 1, record()[3]);
	}

	@Test
	public void twoLossesEndTheGameAndALaterHighScoreWaitsForItsEnd() {
		toMenu();
		startGame();
		playOneNote(3, 0);
		toScore();
		next();
		playOneNote(3, 0);
		toScore();
		key(LEFT_SOFT);
		// After two lost rounds the game ends on the high-score table, state 52.
		waitState(52);
		toMenu();
		startGame();
		playOneNote(0, 3);
		// A score of 1500 would enter the table. Because the game is not over, play goes on to
		// round two.
		onPhone(() -> set("score", 1500));
		toScore();
		next();
		assertEquals("the second round, not name entry", 45, state());
	}

	static String name() {
		return (String) get("playerName");
	}

	@Test
	public void winningTheLastStageAsksForANameAndInsertsTheScore() throws Exception {
		toMenu();
		// Stage index 5, the sixth stage, is unlocked. Six RIGHT presses reach it, and the extra
		// press stays there.
		onPhone(() -> set("highestStage", 5));
		key(FIRE);
		waitState(40);
		for (int i = 0; i < 6; i++)
			key(RIGHT);
		key(LEFT_SOFT);
		waitState(41);
		waitPainted();
		key(LEFT_SOFT);
		waitState(45);
		assertEquals("stage 6: divisor 1, 8 lanes, 60 notes", 1, num("scoreDivisor"));
		assertEquals(8, num("laneCount"));
		assertEquals(60, num("noteCount"));
		playOneNote(0, 3);
		toScore();
		next();
		playOneNote(0, 3);
		onPhone(() -> set("score", 2600));
		toScore();
		key(LEFT_SOFT);
		waitState(51);
		waitPainted();
		assertEquals("A", name());
		// up and down step the last character through the letters, then an apostrophe and a space
		int[] keys = { UP, DOWN, DOWN, DOWN, UP, UP };
		String[] names = { "B", "A", " ", "'", " ", "A" };
		for (int i = 0; i < keys.length; i++) {
			key(keys[i]);
			assertEquals(names[i], name());
		}
		// RIGHT appends a copy of the last character and stops at ten.
		for (int i = 0; i < 11; i++)
			key(RIGHT);
		assertEquals("ten characters at most", "AAAAAAAAAA", name());
		// LEFT deletes the last character.
		key(LEFT);
		assertEquals(9, name().length());
		// RIGHT_SOFT clears the name back to "A".
		key(RIGHT_SOFT);
		assertEquals("A", name());
		key(UP);
		// The name is now "B", and RIGHT copies its B, giving the "BB" saved below, padded with
		// spaces to 10.
		key(RIGHT);
		key(LEFT_SOFT);
		waitState(52);
		short[] scores = (short[]) get("highScores");
		// 2600 goes in at index 1, and 1000 falls off the end.
		assertArrayEquals(new short[] { 3000, 2600, 2500, 2000, 1500 }, scores);
		assertEquals("BB        ", ((String[]) get("highNames"))[1]);
		byte[] saved = record();
		// Entry 1 starts 32 bytes after entry 0 at byte 4, and its score follows its 2-byte kind.
		assertEquals(2600, (saved[4 + 32 + 2] & 0xFF) << 8 | saved[4 + 32 + 3] & 0xFF);
	}
}
