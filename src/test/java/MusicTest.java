/*
 * Checks that track 0, the menu track, starts by itself after launch. Turning the sound off in the
 * setting screen must stop it and leave all four tracks silent, and turning the sound back on must
 * restart it.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MusicTest extends PhoneTest {
	@Test
	public void menuTrackPlaysAndSettingTurnsItOffAndOn() throws Exception {
		waitFor("Title.mid to play", () -> playing(0), 8000);
		assertSame(track(0), game.musicPlayer);
		toMenu();
		open(6);
		waitState(23);
		key(RIGHT);
		waitFor("the music to stop", () -> game.musicPlayer == null, 3000);
		for (int i = 0; i < 4; i++)
			assertFalse("no track plays with sound OFF", playing(i));
		key(RIGHT);
		waitFor("the menu track again", () -> game.musicPlayer == track(0) && playing(0), 3000);
	}
}
