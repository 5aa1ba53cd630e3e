import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class GameScreenTest {
    /**
     * The recoloured image is null when the image, its own palette or the named palette is
     * missing; otherwise the image's palette colours become the named palette's.
     */
    @Test
    public void paletteLoadSwapsColoursOrGivesNull() throws Exception {
        GameScreen game = Host.newGame(1);
        assertNull(game.loadImage("PL1", "PL9"));
        assertNull(game.loadImage("PL9", "PL1"));
        assertNull(game.loadImage("COL1", "PL1"));
        Image skier = game.loadImage("PL1", "PL3");
        assertNotNull(skier);
        int[] pixel = new int[1];
        skier.getRGB(pixel, 0, 1, 30, 40, 1, 1);
        assertEquals(0x30A050, pixel[0] & 0xFFFFFF);
        skier.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0, pixel[0] >>> 24);
    }

    /**
     * nextRandom(0) is 0, and a negative bound gives values in 0..|n|-1.
     */
    @Test
    public void nextRandomTakesZeroAndNegativeBounds() throws Exception {
        GameScreen game = Host.newGame(1);
        assertEquals(0, game.nextRandom(0));
        boolean[] seen = new boolean[5];
        for (int i = 0; i < 200; i++) {
            int value = game.nextRandom(-5);
            assertTrue(value >= 0 && value < 5);
            seen[value] = true;
        }
        for (int i = 0; i < seen.length; i++) {
            assertTrue(seen[i]);
        }
    }
}
