/*
 * Checks the high-score table and settings that are kept in record 1 of the MusGame5 store. It
 * covers the seeded table on first start, the table's scrolling screen, and that the sound,
 * unlocked stage and table come back when a new GameCanvas reads the record. Shorts in the record
 * are read big-endian, high byte first. Tests run in name order, so the seeded-table test comes
 * first, before the other tests change the table.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The seeded table is checked first, before the other tests change it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecordsTest extends PhoneTest {
	/** A restart of the game on this phone: the MIDlet's canvas built anew reads record 1. */
	static GameCanvas restart() {
		GameCanvas[] canvas = new GameCanvas[1];
		// The canvas is built on the event thread, so its loading runs there as it does at a real
		// start.
		onPhone(() -> canvas[0] = new GameCanvas(midlet));
		return canvas[0];
	}

	@Test
	public void highScoresAreSeededOnTheFirstStartAndScroll() throws Exception {
		assertArrayEquals(new short[] { 3000, 2500, 2000, 1500, 1000 }, (short[]) get("highScores"));
		assertArrayEquals(new short[] { 0, 1, 0, 1, 0 }, (short[]) get("highPlayerKinds"));
		String[] names = (String[]) get("highNames");
		for (int i = 0; i < 5; i++) {
			// Names are padded to 10 characters and trimmed before the lookup. Even entries are
			// boys' names (kind 0) and odd entries girls' names (kind 1).
			assertEquals(10, names[i].length());
			String[] list = i % 2 == 0 ? GameData.boyNames : GameData.girlNames;
			assertTrue(names[i], Arrays.asList(list).contains(names[i].trim()));
		}
		// Bytes 6 and 7 hold the first score. 3000 is 0x0BB8, and masking with 0xFF stops the byte
		// 0xB8 from being read as negative.
		assertEquals("saved at once", 3000, (record()[6] & 0xFF) << 8 | record()[7] & 0xFF);
		toMenu();
		open(5);
		waitState(52);
		waitPainted();
		for (int i = 0; i < 3; i++)
			key(DOWN);
		// Five entries with three visible leave 5 - 3 = 2 as the last top index.
		assertEquals("three cards show: the last top card is the third", 2, num("scrollIndex"));
		key(UP);
		assertEquals(1, num("scrollIndex"));
		key(RIGHT_SOFT);
		waitState(30);
	}

	@Test
	public void soundStageAndTableSurviveARestart() throws Exception {
		toMenu();
		onPhone(() -> {
			set("highestStage", 3);
			((short[]) get("highScores"))[2] = 2222;
			((short[][]) get("highDetails"))[2][3] = 1;
		});
		open(6);
		waitState(23);
		// RIGHT turns the sound off. RIGHT_SOFT then leaves the screen, which saves the record
		// with the changes made above.
		key(RIGHT);
		key(RIGHT_SOFT);
		waitState(30);
		// A copy is taken, so the comparison uses the names as they stood before the restart.
		String[] names = ((String[]) get("highNames")).clone();
		GameCanvas restarted = restart();
		assertEquals((short) 0, get(restarted, "soundVolume"));
		assertEquals((short) 3, get(restarted, "highestStage"));
		assertEquals(2222, ((short[]) get(restarted, "highScores"))[2]);
		assertEquals(1, ((short[][]) get(restarted, "highDetails"))[2][3]);
		assertArrayEquals(names, (String[]) get(restarted, "highNames"));
	}

	@Test
	public void outfitDetailsOutOfRangeAreResetOnLoad() throws Exception {
		byte[] data = record();
		// Each field is a 2-byte short, so detail p of entry 0 sits at byte 8 + 2p.
		int detail = 4 + 4; // entry 0 (kind 0) starts at 4: kind, score, then nine details
		byte[][] stored = { { 0, 1 }, { 0, 4 }, { (byte) 0xFF, (byte) 0xFE } }; // parts 3, 4, 5: 1, 4, -2
		for (int i = 0; i < 3; i++)
			System.arraycopy(stored[i], 0, data, detail + 2 * (3 + i), 2);
		RecordStore store = RecordStore.openRecordStore("MusGame5", false);
		store.setRecord(1, data, 0, data.length);
		store.closeRecordStore();
		short[] details = ((short[][]) get(restart(), "highDetails"))[0];
		assertEquals(1, details[3]);
		// Frames 0-2 are valid for part 4, so 4 is reset to -1. -2 in part 5 is also reset, and 1
		// in part 3 is kept.
		assertEquals("part 4 has 3 frames", -1, details[4]);
		assertEquals(-1, details[5]);
	}
}
