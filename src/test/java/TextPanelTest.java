import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextPanelTest {
    /**
     * Lines break at "\N" and between words so that each fits the width; a word wider than the
     * box keeps a line of its own.
     */
    @Test
    public void textWrapsToTheWidthAndBreaksAtN() throws Exception {
        GameScreen game = Host.newGame(1);
        int width = game.measureText("one two three", 0, false);
        game.textPanel.show("one two three four\\Nfive Supercalifragilistic six", 0, 0, width, 200, 0, 0, 1, 0);
        String[] lines = (String[]) Host.readObject(game.textPanel, "lines");
        assertArrayEquals(new String[] {"one two three", "four", "five", "Supercalifragilistic", "six"}, lines);
        assertTrue(game.measureText(lines[3], 0, false) > width);
    }

    /**
     * Down scrolls while lines are hidden below the box, up back to the first line; text that
     * fits does not move.
     */
    @Test
    public void upAndDownScrollOnlyWhenTheTextOverflows() throws Exception {
        GameScreen game = Host.newGame(1);
        game.textPanel.show("a\\Nb\\Nc\\Nd", 0, 0, 100, game.largeLineSpacing * 2, 0, 0, 1, 0);
        for (int i = 0; i < 3; i++) {
            game.downPressed = true;
            game.textPanel.update();
        }
        assertEquals(2, Host.read(game.textPanel, "topLine"));
        game.upPressed = true;
        game.textPanel.update();
        assertEquals(1, Host.read(game.textPanel, "topLine"));

        game.textPanel.show("a\\Nb", 0, 0, 100, game.largeLineSpacing * 2, 0, 0, 1, 0);
        game.downPressed = true;
        game.textPanel.update();
        assertEquals(0, Host.read(game.textPanel, "topLine"));
    }
}
