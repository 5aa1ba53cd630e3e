import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet. load reads the frame table of the same name (the frame count, then x, y, width
 * and height of each frame on the sheet), and draw shows one frame with its top left corner at
 * x, y, and leaves the clip as it found it.
 */
public final class SpriteSheet {
    private GameScreen game;
    private Image sheet;
    private short[][] frames;

    public SpriteSheet(GameScreen game) {
        this.game = game;
    }

    public final void load(String name, Image sheet) {
        this.sheet = sheet;
        DataReader dataReader = game.openReader(name);
        this.frames = new short[dataReader.readShort()][4];
        for (int i = 0; i < this.frames.length; i++) {
            for (int j = 0; j < 4; j++) {
                this.frames[i][j] = dataReader.readShort();
            }
        }
    }

    public final void draw(Graphics g, int x, int y, int frame) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x, y, this.frames[frame][2], this.frames[frame][3]);
        g.drawImage(this.sheet, x - this.frames[frame][0], y - this.frames[frame][1], Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final int frameWidth(int frame) {
        return this.frames[frame][2];
    }

    public final int frameHeight(int frame) {
        return this.frames[frame][3];
    }

    public final void release() {
        this.sheet = null;
        this.frames = null;
    }
}
