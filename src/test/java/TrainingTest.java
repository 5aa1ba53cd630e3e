import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrainingTest {
    /**
     * Training from the mode menu on a new save: lesson 1 and its success text, lesson 2 failed
     * by a flight that leaves the balance zone and then passed, lesson 3 passed by a clean landing;
     * the first run through ends through 67 (lessons marked done and saved), the next through 51.
     */
    @Test
    public void trainingLessonsPassFailAndRepeat() throws Exception {
        GameScreen game = Host.newGame(1);
        assertEquals(1, game.gameVars[64]);
        SceneAnimator scene = Host.choose(game, 1);
        Host.frame(game);
        assertEquals(121, scene.state);
        assertTrue(text(game).startsWith("LESSON 1"));
        lesson(game, true);
        assertEquals(122, scene.state);
        assertEquals(GameScreen.splitLines(game.getString(97))[0], text(game));

        Host.ok(game);
        assertTrue(text(game).startsWith("LESSON 2"));
        lesson(game, false);
        assertEquals(123, scene.state);
        assertEquals(GameScreen.splitLines(game.getString(98))[0], text(game));
        Host.ok(game);
        assertTrue(text(game).startsWith("LESSON 2"));
        lesson(game, true);
        assertEquals(122, scene.state);

        Host.ok(game);
        assertTrue(text(game).startsWith("LESSON 3"));
        lesson(game, true);
        assertEquals(122, scene.state);
        Host.ok(game);
        assertEquals(51, game.state);
        assertEquals(2, game.gameVars[64]);
        assertEquals(2, Host.restart(1).gameVars[64]);

        scene = Host.choose(game, 1);
        Host.frame(game);
        for (int lesson = 0; lesson < 3; lesson++) {
            lesson(game, true);
            assertEquals(122, scene.state);
            Host.ok(game);
        }
        assertEquals(51, game.state);
        assertEquals(2, game.gameVars[64]);
    }

    /**
     * Leaves the lesson text and jumps, keeping the balance or not.
     */
    private static void lesson(GameScreen game, boolean balance) throws Exception {
        Host.ok(game);
        Host.jump(game, true, balance, 21, 29);
    }

    private static String text(GameScreen game) throws Exception {
        return ((String[]) Host.readObject(game.textPanel, "lines"))[0];
    }
}
