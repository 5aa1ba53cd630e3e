import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * One sound effect, a WAV resource played through javax.microedition.media. A device without an
 * audio line refuses the player; the sound then stays silent and the game goes on.
 */
public final class Sound {
    private Player player;

    public Sound(String name) {
        try {
            this.player = Manager.createPlayer(getClass().getResourceAsStream("/" + name + ".wav"), "audio/x-wav");
            this.player.realize();
        } catch (Exception e) {
            this.player = null;
        }
    }

    /**
     * Plays the sound count times from the start; -1 loops until stop.
     */
    public final void play(int count) {
        if (this.player == null) {
            return;
        }
        try {
            this.player.stop();
            this.player.setMediaTime(0);
            this.player.setLoopCount(count);
            this.player.start();
        } catch (Exception e) {
            this.player = null;
        }
    }

    public final void stop() {
        if (this.player == null) {
            return;
        }
        try {
            this.player.stop();
        } catch (Exception e) {
            this.player = null;
        }
    }
}
