import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class SingleJumpTest {
    /**
     * The single jump from the mode menu on a hill chosen with LEFT and RIGHT, round the list: a
     * landing past the K point on Eagle Hill (K 125) with five marks, the record box, the record
     * kept for that hill after a restart; then a run with no key, which falls and is no record;
     * then leaving to the menu.
     */
    @Test
    public void singleJumpLandsSetsTheRecordAndLeaves() throws Exception {
        GameScreen game = Host.newGame(2);
        press(game, Canvas.LEFT);
        assertEquals(game.hillNames.length - 1, game.selectedSlot);
        for (int i = 0; i < 3; i++) {
            press(game, Canvas.RIGHT);
        }
        assertEquals(2, game.selectedSlot);
        SceneAnimator scene = Host.choose(game, 2);
        assertEquals(125, Host.read(scene, "kPoint"));
        assertEquals(110, scene.state);
        assertFalse(Host.jump(game, true, true, 1, 6));
        assertEquals(105, scene.state);
        int distance = Host.read(scene, "distance");
        assertTrue(distance > 250);
        int[] marks = (int[]) Host.readObject(scene, "jumpScores");
        assertEquals(5, marks.length);
        for (int i = 0; i < marks.length; i++) {
            assertTrue(marks[i] >= 0 && marks[i] <= 40);
        }
        assertTrue((Boolean) Host.readObject(scene, "newRecord"));
        assertEquals(distance, game.bestDistances[2]);
        GameScreen restarted = Host.restart(2);
        assertEquals(distance, restarted.bestDistances[2]);
        assertEquals(0, restarted.bestDistances[0]);

        Host.ok(game);
        Host.ok(game);
        assertEquals(110, scene.state);
        while (scene.state != 112) {
            Host.frame(game);
        }
        // DOWN in the air, where nothing reads it, leaves the retry menu on its first entry.
        game.downPressed = true;
        assertTrue(Host.jump(game, false, false, 0, 0));
        assertFalse((Boolean) Host.readObject(scene, "newRecord"));
        assertEquals(distance, game.bestDistances[2]);
        Host.frame(game);
        assertEquals(0, game.selectedIndex);

        game.downPressed = true;
        Host.frame(game);
        Host.ok(game);
        assertEquals(51, game.state);
    }

    private static void press(GameScreen game, int action) {
        game.keyPressed(game.getKeyCode(action));
        Host.frame(game);
    }

    /**
     * Without the light image, the countdown light is filled green: the number drawn before it
     * leaves the colour the scene set.
     */
    @Test
    public void countdownLightIsGreen() throws Exception {
        GameScreen game = Host.newGame(1);
        SceneAnimator scene = Host.choose(game, 2);
        while (!((Boolean) Host.readObject(scene, "countdownActive")).booleanValue()) {
            Host.frame(game);
        }
        Image shot = Image.createImage(game.screenWidth, game.screenHeight);
        game.paint(shot.getGraphics());
        int[] pixel = new int[1];
        shot.getRGB(pixel, 0, 1, 10, 7, 1, 1);
        assertEquals(60928, pixel[0] & 0xFFFFFF);
    }
}
