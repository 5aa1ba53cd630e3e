/*
 * Drives multiplayer games through Host. Each player's turn starts with a notice naming them and a
 * skier sheet in their own colour, then they jump. After each round the scene's table rows are
 * checked: sorted by total in the first round, and higher in the second. After the second round
 * the winner's name is checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class MultiplayerTest {
    /**
     * Expected colour of pixel (30, 40) on the skier sheet, by player index; there are four
     * entries.
     */
    private static final int[] SKINS = {0xC03030, 0x3050C0, 0x30A050, 0xD0A020};

    /**
     * Multiplayer from the mode menu: each player's turn notice and skin, the table sorted by
     * total after the first round, the second round adding to it and naming the winner, then the
     * menu again.
     */
    @Test
    public void multiplayerTurnsTwoRoundsAndNamesTheWinner() throws Exception {
        GameScreen game = Host.newGame(2);
        SceneAnimator scene = Host.choose(game, 5);
        // Indexed by the player id in rows[i][0], not by table position, so round 1 can compare
        // each player's total with their own first-round total.
        int[] firstTotals = new int[game.playerCount];
        for (int round = 0; round < 2; round++) {
            for (int player = 0; player < game.playerCount; player++) {
                assertEquals(129, scene.state);
                String[] notice = (String[]) Host.readObject(game.textPanel, "lines");
                assertTrue(notice[0].startsWith(game.playerNames[player] + " "));
                Image skin = (Image) Host.readObject(Host.readObject(scene, "skierSprites"), "sheet");
                int[] pixel = new int[1];
                skin.getRGB(pixel, 0, 1, 30, 40, 1, 1);
                assertEquals(SKINS[player], pixel[0] & 0xFFFFFF);
                Host.ok(game);
                Host.jump(game, true, true, 21, 29);
                Host.results(game);
                // A non-last player's results lead to 129 for the next notice; the last player's
                // lead to 130.
                assertEquals(player < game.playerCount - 1 ? 129 : 130, scene.state);
            }
            int[][] rows = (int[][]) Host.readObject(scene, "tableRows");
            for (int i = 0; i < rows.length; i++) {
                assertTrue(i == 0 || rows[i][4] <= rows[i - 1][4]);
                if (round == 0) {
                    firstTotals[rows[i][0]] = rows[i][4];
                } else {
                    // Strictly greater, so each player's second jump must add a positive score.
                    assertTrue(rows[i][4] > firstTotals[rows[i][0]]);
                }
            }
            if (round == 1) {
                // The panel's first line is string 163 and its second line is the name in the top
                // table row.
                String[] winner = (String[]) Host.readObject(game.textPanel, "lines");
                assertEquals(game.getString(163), winner[0]);
                assertEquals(game.playerNames[rows[0][0]], winner[1]);
            }
            // After round 0 this OK starts the second round's notices; after round 1 it leads to
            // the menu (51).
            Host.ok(game);
        }
        assertEquals(51, game.state);
    }
}
