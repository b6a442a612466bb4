/*
 * Draws into a blank 176×20 off-screen image and reads its pixels back to check the game's drawing
 * helpers: bitmap-font widths, anchors, cropping and window clipping, mirrored and clipped image
 * drawing, and sprite slot selection. blank() makes a new image and Graphics, so each stage of a
 * test sees only its own strokes. blank() first waits until the running game has loaded fontMain,
 * which font() reads from it. row() turns one pixel row into '#' and '.' so that a whole run of
 * glyph columns is checked in one comparison.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class DrawingTest extends PhoneTest {
	/**
	 * A new mutable image starts white, so WHITE marks a pixel nothing has touched.
	 */
	static final int WHITE = 0xFFFFFF;
	Image canvas;
	Graphics g;

	@Before
	public void blank() {
		waitFor("the fonts", () -> get("fontMain") != null, 8000);
		canvas = Image.createImage(176, 20);
		g = canvas.getGraphics();
	}

	/** The drawn columns of row y, as a string of '#' and '.' from x 0 to 39. */
	String row(int y) {
		StringBuilder s = new StringBuilder();
		for (int x = 0; x < 40; x++)
			s.append(rgb(canvas, x, y) == WHITE ? '.' : '#');
		return s.toString();
	}

	static BitmapFont font() {
		return (BitmapFont) get("fontMain");
	}

	@Test
	public void bitmapFontWidthsAndAlignment() {
		// I is 7 wide, the apostrophe half the 6-wide quote, a space 4, '?' has no glyph
		font().drawAligned(g, "I'I I?I", 2, 0, 0, Graphics.LEFT);
		assertEquals("..#################....##############...", row(6));
		blank();
		font().drawAligned(g, "II", 20, 0, 0, Graphics.HCENTER);
		font().drawAligned(g, "I", 40, 0, 0, Graphics.RIGHT);
		assertEquals(".............##############......#######", row(6));
		blank();
		// a comma is the ';' glyph (4 wide) with its top 5 rows cut away
		font().drawAligned(g, "I,", 0, 0, 0, Graphics.LEFT);
		assertEquals("#######....", row(4).substring(0, 11));
		assertEquals("###########.", row(5).substring(0, 12));
		blank();
		// a positive display height keeps only the bottom rows, a negative one the top rows
		font().drawAligned(g, "I", 0, 0, 3, Graphics.LEFT);
		font().drawAligned(g, "I", 10, 0, -3, Graphics.LEFT);
		// Display height 3 keeps the rows from 9 down and leaves row 8 white. Display height -3
		// keeps rows 0-2 and leaves row 3 white.
		assertEquals(WHITE, rgb(canvas, 0, 8));
		assertNotEquals(WHITE, rgb(canvas, 0, 9));
		assertNotEquals(WHITE, rgb(canvas, 10, 2));
		assertEquals(WHITE, rgb(canvas, 10, 3));
	}

	@Test
	public void bitmapFontDrawClippedKeepsGlyphsInTheWindow() {
		g.setClip(1, 0, 100, 20);
		font().drawClipped(g, "I", 20, 0, 10, 40, 0, Graphics.LEFT); // inside
		font().drawClipped(g, "I", 0, 0, 4, 40, 0, Graphics.LEFT); // starts left of the window
		font().drawClipped(g, "I", 30, 0, 10, 33, 0, Graphics.LEFT); // runs past its right edge
		assertEquals("....###.............#######...###.......", row(6));
		blank();
		font().drawClipped(g, "I", 0, 0, 2, 4, 0, Graphics.LEFT); // both edges, clipX1 excluded
		font().drawClipped(g, "II", 3, 0, 10, 40, 0, Graphics.LEFT); // the first outside, still advancing
		assertEquals("..##......#######.......................", row(6));
		// g is the fresh Graphics from blank(), so its clip starting at 0 shows that drawClipped
		// leaves the caller's clip as it found it.
		assertEquals("the caller's clip", 0, g.getClipX());
	}

	@Test
	public void bitmapFontNamesTheImageItCannotLoad() {
		try {
			new BitmapFont("X", "/no-such-font.png", "I", new short[] { 7 });
			fail("a font with no image");
		} catch (RuntimeException e) {
			// String.valueOf turns a null message into "null", so the test reports a failure and
			// not a NullPointerException.
			assertTrue(String.valueOf(e.getMessage()), String.valueOf(e.getMessage()).contains("/no-such-font.png"));
		}
	}

	@Test
	public void drawMirroredFlipsAndRestoresTheClip() {
		// One pixel each of red, green, blue and black, so a mirrored copy shows them in reverse
		// order.
		Image source = Image.createImage(4, 1);
		int[] colours = { 0xFF0000, 0x00FF00, 0x0000FF, 0x000000 };
		Graphics s = source.getGraphics();
		for (int i = 0; i < 4; i++) {
			s.setColor(colours[i]);
			s.fillRect(i, 0, 1, 1);
		}
		g.setClip(2, 0, 50, 10);
		// With anchor 0 the copy starts at 10. HCENTER on 22 starts it at 22 - 2 = 20, and RIGHT
		// on 34 starts it at 34 - 4 = 30. In each copy, column x + i holds colours[3 - i].
		ImageDraw.drawMirrored(g, source, 10, 0, 0, 0, 4, 1, 0);
		ImageDraw.drawMirrored(g, source, 22, 0, 0, 0, 4, 1, Graphics.HCENTER);
		ImageDraw.drawMirrored(g, source, 34, 0, 0, 0, 4, 1, Graphics.RIGHT);
		for (int x : new int[] { 10, 20, 30 })
			for (int i = 0; i < 4; i++)
				assertEquals("column " + (x + i), colours[3 - i], rgb(canvas, x + i, 0));
		// Column 14 lies just past the first 4-wide copy.
		assertEquals(WHITE, rgb(canvas, 14, 0));
		assertEquals(2, g.getClipX());
		assertEquals(50, g.getClipWidth());
		// After a negative height, the clip is not checked again: the test asserts only that
		// nothing is drawn.
		ImageDraw.drawClipped(g, source, 40, 0, 0, 0, 4, -1, 0);
		assertEquals("a negative height draws nothing", WHITE, rgb(canvas, 40, 0));
	}

	@Test
	public void spriteSlotsAndPartClipping() {
		// Sheet column i holds 0x100000 * (i + 1), so each drawn pixel shows which column it came
		// from.
		Image sheet = Image.createImage(8, 1);
		Graphics s = sheet.getGraphics();
		for (int i = 0; i < 8; i++) {
			s.setColor(0x100000 * (i + 1));
			s.fillRect(i, 0, 1, 1);
		}
		// As this test uses them, each row is source x, y, width and height, then an offset from
		// the sprite's position at 10, 2. Mouth frame 1 takes sheet columns 4-5 (0x500000,
		// 0x600000) to x 13 and 14.
		short[] bounds = { 0, 0, 1, 1, 0, 0 };
		short[][] mouth = { { 2, 0, 1, 1, 3, 0 }, { 4, 0, 2, 1, 3, 0 } };
		short[][] leftEye = { { 6, 0, 1, 1, 7, 0 } };
		// The part arrays fill the part slots in order after bounds, so mouth lands in slot 3 and
		// the left eye in slot 4, as the first two assertions check.
		Sprite sprite = new Sprite("X", sheet, bounds, mouth, leftEye, null, null, null, null, null, null, null, 10, 2);
		assertEquals("mouth is slot 3", 2, sprite.getPartCount(3));
		assertEquals("left eye is slot 4", 1, sprite.getPartCount(4));
		sprite.setSelected(3, 1);
		sprite.paint(g);
		assertEquals(0x100000, rgb(canvas, 10, 2));
		assertEquals(0x500000, rgb(canvas, 13, 2));
		assertEquals(0x600000, rgb(canvas, 14, 2));
		assertEquals("the part is clipped to its rectangle", WHITE, rgb(canvas, 15, 2));
		// The left-eye frame would put 0x700000 at x 17. The left eye was never selected, so that
		// pixel stays white.
		assertEquals("an unselected part is not drawn", WHITE, rgb(canvas, 17, 2));
	}
}
