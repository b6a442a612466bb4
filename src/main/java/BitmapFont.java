/*
 * Renders uppercase text from one strip image whose glyphs sit side by side in charset order, each
 * with its own width. The constructor loads the strip and turns the widths into the column where
 * each glyph starts. Both draw methods first measure the string to apply HCENTER or RIGHT
 * alignment. They then draw each glyph by clipping the Graphics to a one-glyph cell and drawing
 * the whole strip shifted so only that glyph shows. The caller's clip is saved in fields before
 * drawing and restored afterwards, and drawClipped also trims glyphs to a horizontal window.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont//Defines a bitmap font it to display game text
{
	protected String label;
	protected String imagePath;

	protected short charCount;
	/**
	 * A character's position here is its index into glyphWidths and glyphOffsets; a space maps to
	 * the index just past the end, which only acts as a nonnegative flag and never indexes the
	 * arrays.
	 */
	protected String charset;
	protected short glyphHeight;
	/**
	 * Scratch width of the glyph being measured or drawn, reset for each character.
	 */
	protected short glyphWidth;
	protected short[] glyphWidths;
	/**
	 * Left column of each glyph inside the strip image.
	 */
	protected short[] glyphOffsets;

	/**
	 * The caller's clip rectangle, saved at the start of each draw call and put back at its end.
	 */
	protected short clipX, clipY, clipWidth, clipHeight;	

	protected Image fontImage;


/**
 * glyphWidths needs an entry for each charset character, in the order the glyphs appear in the
 * image.
 */
public BitmapFont (String newLabel, String newImagePath, String newCharset, short[] newGlyphWidths)//class constructor
{
	label = newLabel;
	imagePath = newImagePath;

	charset = newCharset;
	charCount = (short) charset.length();

	glyphWidths = newGlyphWidths;	
	
	// Offsets are running sums of the widths: widths {7, 7, 5} give offsets {0, 7, 14}, so glyph i
	// starts where all earlier glyphs end.
	glyphOffsets = new short [glyphWidths.length];//next part works out the precalculated offsets
	int offset = 0;
	for (short i = 0; i < glyphWidths.length; i++)
	{
		glyphOffsets[i] = (short) offset;
		offset += glyphWidths[i]; } 

	try
	{
		fontImage = Image.createImage (imagePath);//Creates a new, immutable Image object from a source image
	}
	catch (Exception ex)
	{
		// Any load failure becomes an unchecked exception carrying the path, so no font exists
		// without its image.
		throw new RuntimeException (imagePath + ": " + ex);
	}

	// The strip is one row of glyphs, so the image height is the height of every glyph.
	glyphHeight = (short) fontImage.getHeight();//returns The height of the image, in pixels.
}//end bitmapfont constructor

//get content height
public short getHeight() 
	{
		return glyphHeight;
	}

//draws the string with the regular <x, y> at position according to alignment but clipped by the "Display Height" resulting in vertically clipped Bitmap Font
public void drawAligned (Graphics g, String s, int x, int y, int dispHeight, int align)
	{
		// Lowercase input is drawn with the uppercase glyphs; a character still absent from
		// charset adds no width and draws nothing.
		s = s.toUpperCase();
		
		int fullStringWidth = 0;		
		
		for (int c = 0; c < s.length(); c++)
		{
			glyphWidth = 0;
			int charIndex;
			char ch = s.charAt(c);
			
			// An apostrophe borrows the '"' glyph at half width, a space takes a fixed 4 pixels,
			// and a comma borrows the ';' glyph; this mapping must match the drawing loop or the
			// alignment will be off.
			if (ch == '\'')
				charIndex = charset.indexOf ('"');
			else if (ch == ' ')
				charIndex = charset.length ();
			else if (ch == ',')
				charIndex = charset.indexOf (';');
			else
				charIndex = charset.indexOf (ch);
			
			if (charIndex >= 0)
			{
				if (ch == '\'')
					glyphWidth = (short) (glyphWidths[charIndex] / 2);
				else if (ch == ' ')
					glyphWidth = 4;
				else
					glyphWidth = glyphWidths[charIndex];
				fullStringWidth += glyphWidth;
			}
		}
		
		// Any other align value, such as LEFT, leaves x as given. Example: a width of 40 with
		// HCENTER at x 88 starts drawing at 68.
		switch (align)
		{
		case Graphics.HCENTER:
			x = (short) (x - fullStringWidth / 2);
			break;
						
		case Graphics.RIGHT:
			x = (short) (x - fullStringWidth);
			break;
		}

		clipX = (short) g.getClipX();
		clipY = (short) g.getClipY();
		clipWidth = (short) g.getClipWidth();
		clipHeight = (short) g.getClipHeight();

		int xx = 0;
		glyphWidth = 0;//resets it to zero in case string is empty
		for (int c = 0; c < s.length(); c++)
		{
			glyphWidth = 0;
			int charIndex;
			char ch = s.charAt(c);				
				if (ch == '\'')
					charIndex = charset.indexOf ('"');
				else if (ch == ' ')
					charIndex = charset.length ();
				else if (ch == ',')
					charIndex = charset.indexOf (';');
                				else
					charIndex = charset.indexOf (ch);//index of ch in charset it could be -1
				
			if (charIndex >= 0)//if -1 then skip whole section and advance pointer
			{
			
				if (ch == '\'')
					glyphWidth = (short) (glyphWidths[charIndex] / 2);
				else if (ch == ' ')
				{
					glyphWidth = 4;
					// A space only advances the pen here and is never drawn, since the draw branch
					// below requires ch != ' '.
					xx += 4;
				}
				else
				{
					glyphWidth = glyphWidths[charIndex];
				}


//draw text
			if (ch != ' ')
			{	
				//draw by direct method
                                if (ch == ',')//to make ';' character look like ',' character
                                	{
                                	// A comma follows the same clip rules as other glyphs but
                                	// loses its top 5 rows, hiding the upper dot of ';' so it
                                	// reads as a comma. h is clamped at 0, so a short glyph or a
                                	// small dispHeight gives an empty clip rather than a negative
                                	// one.
                                	short x0 = glyphOffsets[charIndex];
                                	int h;
                                	if (dispHeight == 0)
                                		{
                                		h = glyphHeight - 5;
                                		if (h < 0)
                                			h = 0;
                                		
                                		g.setClip (x + xx, 
                                				y + 5, 
                                				glyphWidth, 
                                				h);}
                                		else if (dispHeight > 0)
                                			{
                                			h = dispHeight - 5;
                                			if (h < 0)
                                				h = 0;
                                                 			g.setClip (x + xx, 
                                                                			y + glyphHeight - dispHeight + 5, 
                                                                			glyphWidth, 
                                                                			h);
                                                 			}
                                                 		else
                                                 			{
                                                 			h = -dispHeight - 5;
                                                 			if (h < 0)
                                                 				h = 0;
                                                 			
                                                 			g.setClip (x + xx, 
                                                                			y + 5, 
                                                                			glyphWidth, 
                                                                			h);}
                                              		
                                	// The strip is drawn shifted left by the glyph's offset so
                                	// that glyph's column lands at x + xx, inside the one-glyph
                                	// clip.
                                	g.drawImage (fontImage,
                                                 		x + xx - x0, y, 
                                                 		0);
                                	xx += glyphWidth;
                                	} else {
                                short x0 = glyphOffsets[charIndex];
                                // A dispHeight of 0 shows the whole glyph, a positive value shows
                                // only its bottom dispHeight rows, and a negative value shows its
                                // top -dispHeight rows. Example: glyphHeight 10 and dispHeight 4
                                // clip to rows y+6 through y+9.
                                if (dispHeight == 0)
                                	g.setClip (x + xx, 
                                                    	y, 
                                                    	glyphWidth, 
                                                    	glyphHeight);
                                		else if (dispHeight > 0)
                                			g.setClip (x + xx, 
                                                    			y + glyphHeight - dispHeight, 
                                                    			glyphWidth, 
                                                    			dispHeight);
                                		else
                                			g.setClip (x + xx, 
                                                    			y, 
                                                   			glyphWidth, 
                                                    			-dispHeight);

                                		g.drawImage (fontImage,
                                    		x + xx - x0, y,
                                      		0);

                                xx += glyphWidth;}

			}
		}}

		// Restoring the saved clip keeps the caller's later drawing free of the per-glyph clips.
		g.setClip (clipX, clipY, clipWidth, clipHeight);

	}//end drawAligned

//draws the String <x,y> at position horizontally clipped between <clipX0,clipX1> according to alignment but clipped by the "Display Height" resulting in HORIZONTALY clipped bitmap font  
public void drawClipped (Graphics g, String s, int x, int y, int clipX0, int clipX1, int dispHeight, int align)
	{
		s = s.toUpperCase();
		
		int fullStringWidth = 0;		
		
		for (int c = 0; c < s.length(); c++)//loops through each character in the string to determine the width of the string
		{
			glyphWidth = 0;
			int charIndex;
			char ch = s.charAt(c);
			
			// Unlike drawAligned, a comma is not mapped to ';' here, so it is measured and drawn
			// only if charset contains ','.
			if (ch == '\'')
				charIndex = charset.indexOf ('"');
			else if (ch == ' ')
				charIndex = charset.length ();
			else
				charIndex = charset.indexOf (ch);
			
			if (charIndex >= 0)
			{
				if (ch == '\'')
					glyphWidth = (short) (glyphWidths[charIndex] / 2);
				else if (ch == ' ')
					glyphWidth = 4;
				else
					glyphWidth = glyphWidths[charIndex];
				fullStringWidth += glyphWidth;
			}
		}
		
		switch (align)//changes x position if needs be
		{
		case Graphics.HCENTER:
			x -= fullStringWidth / 2;
			break;
			
		case Graphics.RIGHT:
			x -= fullStringWidth;
			break;
		}

		clipX = (short) g.getClipX();
		clipY = (short) g.getClipY();
		clipWidth = (short) g.getClipWidth();
		clipHeight = (short) g.getClipHeight();

		int xx = 0;
		glyphWidth = 0;
		for (int c = 0; c < s.length(); c++)
		{
			glyphWidth = 0;
			int charIndex;
			char ch = s.charAt(c);
				if (ch == '\'')
					charIndex = charset.indexOf ('"');
				else if (ch == ' ')
					charIndex = charset.length ();
				else
					charIndex = charset.indexOf (ch);
				
			if (charIndex >= 0)
			{
			
				if (ch == '\'')
					glyphWidth = (short) (glyphWidths[charIndex] / 2);
				else if (ch == ' ')
				{
					glyphWidth = 4;
					xx += 4;
				}
				else
					glyphWidth = glyphWidths[charIndex];
		
////draw text
			if (ch != ' ')
			{	
				short x0 = glyphOffsets[charIndex];

				// The glyph cell from x+xx to x+xx+glyphWidth is tested against the window clipX0
				// to clipX1 in four cases: fully inside, cut at the right edge, cut at the left
				// edge, or overhanging both edges. A glyph wholly outside matches none of these
				// and is not drawn.
				if (x + xx >= clipX0 && x + xx + glyphWidth <= clipX1)
				{
					if (dispHeight == 0)
						g.setClip (x + xx, y, glyphWidth, glyphHeight);
					else if (dispHeight > 0)
						g.setClip (x + xx, y + glyphHeight - dispHeight, glyphWidth, dispHeight);
					else
						g.setClip (x + xx, y, glyphWidth, -dispHeight);
					
					g.drawImage (fontImage,
						x + xx - x0, y,
						0);
				}
				
				else if (x + xx >= clipX0 && x + xx + glyphWidth > clipX1)
				{
					// Example: with a window from 10 to 50, a 7-wide glyph at 46 clips to width 4.
					// A glyph starting at 50 or beyond fails this test and is skipped.
					if (x + xx < clipX1)
					{
						if (dispHeight == 0)
							g.setClip (x + xx, y, clipX1 - x - xx, glyphHeight);
						else if (dispHeight > 0)
							g.setClip (x + xx, y + glyphHeight - dispHeight, clipX1 - x - xx, dispHeight);
						else
							g.setClip (x + xx, y, clipX1 - x - xx, -dispHeight);
						
						g.drawImage (fontImage,
							x + xx - x0, y,
							0);
					}
				}

				else if (x + xx + glyphWidth > clipX0 && x + xx + glyphWidth <= clipX1)
				{
					// The glyph starts left of clipX0 here, because the two cases above took every
					// start at or past it, so the clip begins at clipX0. Example: with a window
					// from 10, a 7-wide glyph at 6 gets clip width 3.
					if (dispHeight == 0)
						g.setClip (clipX0, y, x + xx + glyphWidth - clipX0, glyphHeight);
					else if (dispHeight > 0)
						g.setClip (clipX0, y + glyphHeight - dispHeight, x + xx + glyphWidth - clipX0, dispHeight);
					else
						g.setClip (clipX0, y, x + xx + glyphWidth - clipX0, -dispHeight);
					
					g.drawImage (fontImage,
						x + xx - x0, y,
						0);
				}

				else if (x + xx + glyphWidth > clipX0 && x + xx + glyphWidth > clipX1 && clipX1 > clipX0)
				{
					// The glyph overhangs both edges, so only the window itself is shown.
					if (dispHeight == 0)
						g.setClip (clipX0, y, clipX1 - clipX0, glyphHeight);
					else if (dispHeight > 0)
						g.setClip (clipX0, y + glyphHeight - dispHeight, clipX1 - clipX0, dispHeight);
					else
						g.setClip (clipX0, y, clipX1 - clipX0, -dispHeight);
					
					g.drawImage (fontImage,
						x + xx - x0, y,
						0);
				}

				// The pen advances by the full glyph width whether the glyph was drawn, trimmed or
				// skipped, which keeps later glyphs in place.
				xx += glyphWidth;
			}
		}}

		g.setClip (clipX, clipY, clipWidth, clipHeight);//restores the old clip

	}//drawClipped

}// end BitmapFont
