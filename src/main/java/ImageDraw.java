/*
 * Draws one rectangular region of an image by narrowing the clip to that region and shifting the
 * whole image so the region's source corner lands at the target. The region is drawn either in one
 * piece or mirrored column by column, and the caller's clip is saved first and restored
 * afterwards.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageDraw {
    // Draws the region horizontally mirrored, one pixel column at a time.
    public static void drawMirrored(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int width, int height, int anchor) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        // HCENTER centres on x, RIGHT right-aligns; any other anchor leaves x as the left edge.
        switch (anchor) {
            case Graphics.HCENTER: {
                x -= width >> 1;
                break;
            }
            case Graphics.RIGHT: {
                x -= width;
            }
        }
        // Column i on screen shows source column srcX + width - 1 - i. With width 4 and i = 0, the
        // image is drawn at x - 3 - srcX, so the visible column x comes from srcX + 3.
        int i = 0;
        while (i < width) {
            graphics.setClip(x + i, y, 1, height);
            graphics.drawImage(image, x + 2 * i - width + 1 - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
            ++i;
        }
        graphics.setClip(clipX, clipY, clipW, clipH);
    }

    public static void drawClipped(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int width, int height, int anchor) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        switch (anchor) {
            case Graphics.HCENTER: {
                x -= width >> 1;
                break;
            }
            case Graphics.RIGHT: {
                x -= width;
            }
        }
        // A negative height is raised to zero, which gives an empty clip so nothing is drawn.
        if (height < 0) {
            height = 0;
        }
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(clipX, clipY, clipW, clipH);
    }
}
