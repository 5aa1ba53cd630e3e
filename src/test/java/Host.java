import java.lang.reflect.Field;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet once in MicroEmulator's large device without a display, then hands the tests
 * GameScreens whose frames they step themselves: each frame is one step and one paint.
 */
final class Host {
    private static GameMIDlet midlet;
    private static Graphics screen;

    static synchronized GameMIDlet midlet() throws Exception {
        if (midlet == null) {
            Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "--appclassloader", "system", "GameMIDlet"});
            for (int i = 0; i < 200 && (midlet == null || midlet.game == null); i++) {
                Thread.sleep(50);
                midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
            }
            // The tests step the frames, so the MIDlet's own frame loop is ended.
            midlet.destroyApp(true);
            Thread.sleep(200);
            screen = Image.createImage(240, 320).getGraphics();
        }
        return midlet;
    }

    /**
     * A GameScreen on a new save, its random numbers drawn from the seed.
     */
    static GameScreen newGame(long seed) throws Exception {
        midlet();
        try {
            RecordStore.deleteRecordStore("skijump");
        } catch (RecordStoreNotFoundException e) {
            // nothing saved yet
        }
        return restart(seed);
    }

    /**
     * A GameScreen that reads the save back, as after the game is started again.
     */
    static GameScreen restart(long seed) throws Exception {
        GameScreen game = new GameScreen();
        Field random = GameScreen.class.getDeclaredField("random");
        random.setAccessible(true);
        random.set(game, new Random(seed));
        return game;
    }

    static void frame(GameScreen game) {
        game.step();
        game.paint(screen);
    }

    static void frames(GameScreen game, int count) {
        for (int i = 0; i < count; i++) {
            frame(game);
        }
    }

    /**
     * Chooses mode (1..6) in the mode menu and runs the ten loading frames.
     */
    static SceneAnimator choose(GameScreen game, int mode) {
        while (game.selectedIndex != mode - 1) {
            game.downPressed = true;
            frame(game);
        }
        game.okPressed = true;
        frames(game, 11);
        return game.scene;
    }

    static void ok(GameScreen game) {
        game.okPressed = true;
        frame(game);
    }

    /**
     * Plays one jump from the countdown until the results (105) or a lesson's verdict (122, 123).
     * With keys, FIRE starts the run, takes off inside the progress window, turns the balance
     * marker every 11 frames when balance is set, and lands when the height above the snow is
     * within landLow..landHigh; without keys nothing is pressed. Returns whether the skier fell.
     */
    static boolean jump(GameScreen game, boolean keys, boolean balance, int landLow, int landHigh) throws Exception {
        SceneAnimator scene = game.scene;
        boolean fell = false;
        int flightFrames = 0;
        for (int i = 0; i < 3000 && scene.state != 105 && scene.state != 122 && scene.state != 123; i++) {
            if (keys && scene.state == 110) {
                int progress = read(scene, "progress");
                game.okPressed = i == 30 || progress > 79 && progress < 90;
            }
            if (keys && balance && scene.state == 112) {
                game.okPressed = flightFrames++ % 11 == 0;
            }
            if (keys && scene.state == 113) {
                int height = read(scene, "slopeOffset");
                game.okPressed = height >= landLow && height <= landHigh;
            }
            fell |= scene.state == 114;
            frame(game);
        }
        return fell;
    }

    /**
     * Closes the record box if the jump set a record, then runs the frame that leaves the
     * results (105) for the mode's next phase.
     */
    static void results(GameScreen game) throws Exception {
        if (((Boolean) readObject(game.scene, "newRecord")).booleanValue()) {
            ok(game);
        }
        frame(game);
    }

    static int read(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return ((Number) field.get(object)).intValue();
    }

    static Object readObject(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
