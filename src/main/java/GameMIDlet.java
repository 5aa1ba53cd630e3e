import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: creates the GameScreen, makes it current and runs its frame loop.
 */
public final class GameMIDlet extends MIDlet {
    GameScreen game;

    protected final void startApp() {
        if (this.game == null) {
            this.game = new GameScreen();
            Display.getDisplay(this).setCurrent(this.game);
            this.game.running = true;
            new Thread(this.game).start();
        }
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        this.game.running = false;
    }
}
