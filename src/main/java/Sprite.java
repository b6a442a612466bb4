/*
 * Holds a layered figure cut from one image: a base rectangle plus nine slots of alternative part
 * rectangles, with each slot showing at most one selected frame. paint draws the base and then
 * each slot's selected frame, all shifted by a shared offset. drawFrame draws a single rectangle
 * from the static male or female tables, taking it from a separate overlay image. Each rectangle
 * is six shorts: source x, source y, width, height, destination x, destination y.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    protected String kind;
    protected boolean dirty;
    protected short[] bounds;
    /**
     * Indexed by slot, then by frame; a null slot is skipped by paint.
     */
    protected short[][][] parts;
    protected short[] partCounts;
    /**
     * Frame shown for each slot; -1 hides that slot.
     */
    protected short[] selected;
    protected short offsetX;
    protected short offsetY;
    protected Image image;
    protected Image overlay;

    /**
     * Eight frame sets, paired per group as head, body, dance and legs; drawFrame picks one as
     * side + 2 * style.
     */
    public static final short[][][] maleFrames = new short[][][]{
        GameData.boyHeadFrames[0], GameData.boyHeadFrames[1],
        GameData.boyBodyFrames[0], GameData.boyBodyFrames[1],
        GameData.boyDanceFrames[0], GameData.boyDanceFrames[1],
        GameData.boyLegFrames[0], GameData.boyLegFrames[1],
    };

    public static final short[][][] femaleFrames = new short[][][]{
        GameData.girlHeadFrames[0], GameData.girlHeadFrames[1],
        GameData.girlBodyFrames[0], GameData.girlBodyFrames[1],
        GameData.girlDanceFrames[0], GameData.girlDanceFrames[1],
        GameData.girlLegFrames[0], GameData.girlLegFrames[1],
    };

    /**
     * Two sets per group, so 8 / 2 gives 4.
     */
    public static final int groupCount = maleFrames.length / 2;

    public Sprite(String kind, Image img, short[] bounds, short[][] face, short[][] hair, short[][] top, short[][] bottom, short[][] slot2, short[][] slot5, short[][] slot6, short[][] slot7, short[][] slot8, int x, int y) {
        this.kind = kind;
        this.image = img;
        // All three arrays must exist before setParts, which writes into parts.
        this.partCounts = new short[9];
        this.selected = new short[9];
        this.parts = new short[9][][];
        this.setParts(bounds, face, hair, top, bottom, slot2, slot5, slot6, slot7, slot8);
        this.offsetX = (short)x;
        this.offsetY = (short)y;
        // Every slot starts hidden, so paint draws only the base until setSelected is called, and
        // null slots keep a count of zero. Counts are taken only here, so a later setParts leaves
        // them unchanged.
        for (short i = 0; i < 9; ++i) {
            this.selected[i] = -1;
            if (this.parts[i] == null) continue;
            this.partCounts[i] = (short)this.parts[i].length;
        }
    }

    /**
     * Slot order differs from parameter order: top 0, bottom 1, slot2 2, face 3, hair 4, then
     * slot5 to slot8. setSelected and getPartCount take slot numbers.
     */
    public void setParts(short[] bounds, short[][] face, short[][] hair, short[][] top, short[][] bottom, short[][] slot2, short[][] slot5, short[][] slot6, short[][] slot7, short[][] slot8) {
        this.bounds = bounds;
        this.parts[3] = face;
        this.parts[4] = hair;
        this.parts[0] = top;
        this.parts[1] = bottom;
        this.parts[2] = slot2;
        this.parts[5] = slot5;
        this.parts[6] = slot6;
        this.parts[7] = slot7;
        this.parts[8] = slot8;
        this.dirty = false;
    }

    /**
     * frame must be below the slot's part count, or paint throws ArrayIndexOutOfBoundsException; a
     * negative frame hides the slot.
     */
    public void setSelected(int part, int frame) {
        this.selected[part] = (short)frame;
    }

    public void clearDirty() {
        this.dirty = false;
    }

    // Draws the base region, then the selected frame of every part, each clipped to its rectangle.
    public void paint(Graphics g) {
        short[] rect = this.bounds;
        // For a base of {10, 20, w, h, 5, 6} at offset (100, 50), the clip starts at (105, 56) and
        // the image is drawn at (95, 36), which puts source pixel (10, 20) at the clip corner.
        g.setClip(rect[4] + this.offsetX, rect[5] + this.offsetY, rect[2], rect[3]);
        g.drawImage(this.image, rect[4] + this.offsetX - rect[0], rect[5] + this.offsetY - rect[1], 0);
        // Later slots draw over earlier ones, and the clip is left at the last rectangle drawn.
        for (int i = 0; i < 9; ++i) {
            if (this.selected[i] < 0 || this.parts[i] == null) continue;
            short[] partRect = this.parts[i][this.selected[i]];
            g.setClip(partRect[4] + this.offsetX, partRect[5] + this.offsetY, partRect[2], partRect[3]);
            g.drawImage(this.image, partRect[4] + this.offsetX - partRect[0], partRect[5] + this.offsetY - partRect[1], 0);
        }
    }

    public int getSelected(int i) {
        return this.selected[i];
    }

    public int getPartCount(int i) {
        return this.partCounts[i];
    }

    public void setOverlay(Image img) {
        this.overlay = img;
    }

    public void drawFrame(Graphics g, int side, int style, int pose, boolean mirrored) {
        // side picks one of the two sets in a group and style the group, so side 1, style 2 gives
        // entry 5; pose indexes a frame in that set.
        int frameSet = side + 2 * style;
        // Kinds "E_M" and "M" read maleFrames, all others femaleFrames; mirrored chooses
        // drawMirrored.
        if (!this.kind.equals("E_M") && !this.kind.equals("M")) {
            // The overlay image is drawn, so setOverlay must be called first. Positions come
            // straight from the table without offsetX or offsetY, and anchor 0 keeps x as the left
            // edge.
            if (!mirrored) {
                ImageDraw.drawClipped(g, this.overlay, femaleFrames[frameSet][pose][4], femaleFrames[frameSet][pose][5], femaleFrames[frameSet][pose][0], femaleFrames[frameSet][pose][1], femaleFrames[frameSet][pose][2], femaleFrames[frameSet][pose][3], 0);
            } else {
                ImageDraw.drawMirrored(g, this.overlay, femaleFrames[frameSet][pose][4], femaleFrames[frameSet][pose][5], femaleFrames[frameSet][pose][0], femaleFrames[frameSet][pose][1], femaleFrames[frameSet][pose][2], femaleFrames[frameSet][pose][3], 0);
            }
        } else if (!mirrored) {
            ImageDraw.drawClipped(g, this.overlay, maleFrames[frameSet][pose][4], maleFrames[frameSet][pose][5], maleFrames[frameSet][pose][0], maleFrames[frameSet][pose][1], maleFrames[frameSet][pose][2], maleFrames[frameSet][pose][3], 0);
        } else {
            ImageDraw.drawMirrored(g, this.overlay, maleFrames[frameSet][pose][4], maleFrames[frameSet][pose][5], maleFrames[frameSet][pose][0], maleFrames[frameSet][pose][1], maleFrames[frameSet][pose][2], maleFrames[frameSet][pose][3], 0);
        }
    }

    public void setOffset(int x, int y) {
        // Both values are cast to short, so anything outside the short range wraps.
        this.offsetX = (short)x;
        this.offsetY = (short)y;
    }

    public String getKind() {
        return this.kind;
    }
}
