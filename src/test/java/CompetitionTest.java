import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CompetitionTest {
    /**
     * The competition from the mode menu: the start list with the player's row, a first round
     * sorted by total, a second round for the top 30 that adds to their totals and shows each
     * second distance with its own half metre, then back to the menu.
     */
    @Test
    public void competitionRunsTwoRoundsAndLeaves() throws Exception {
        GameScreen game = Host.newGame(1);
        SceneAnimator scene = Host.choose(game, 3);
        assertEquals(125, scene.state);
        String[][] startList = (String[][]) Host.readObject(scene, "tableStrings");
        assertEquals(game.jumperNames[48], startList[1][49]);
        assertEquals("NOR", startList[2][49]);
        assertEquals(49, Host.read(scene, "playerRow"));
        assertEquals(47, game.scrollRow);

        Host.ok(game);
        Host.jump(game, true, true, 21, 29);
        Host.results(game);
        assertEquals(126, scene.state);
        int[][] rows = (int[][]) Host.readObject(scene, "tableRows");
        int[] firstTotals = new int[rows.length];
        for (int i = 0; i < rows.length; i++) {
            assertEquals(-1, rows[i][3]);
            assertTrue(i == 0 || rows[i][4] <= rows[i - 1][4]);
            firstTotals[rows[i][0]] = rows[i][4];
        }
        int playerRow = Host.read(scene, "playerRow");
        assertEquals(48, rows[playerRow - 1][0]);
        assertTrue(playerRow <= 30);

        Host.ok(game);
        Host.jump(game, true, true, 21, 29);
        Host.results(game);
        assertEquals(126, scene.state);
        String[][] results = (String[][]) Host.readObject(scene, "tableStrings");
        int jumped = 0;
        for (int i = 0; i < rows.length; i++) {
            if (rows[i][3] == -1) {
                assertEquals(firstTotals[rows[i][0]], rows[i][4]);
            } else {
                jumped++;
                assertTrue(rows[i][4] > firstTotals[rows[i][0]]);
                String second = (rows[i][3] >> 1) + "." + ((rows[i][3] & 1) == 1 ? 5 : 0) + " M ";
                assertTrue(results[1][i + 1].endsWith(second));
            }
        }
        assertEquals(30, jumped);

        Host.ok(game);
        assertEquals(51, game.state);
    }

    /**
     * A player 31st after the first round is told so on a page of its own, and the competition
     * ends without a second jump.
     */
    @Test
    public void thirtyFirstAfterRoundOneGetsNoSecondJump() throws Exception {
        GameScreen game = Host.newGame(1);
        // Thirty jumpers far ahead of the player, the rest far behind.
        for (int i = 0; i < game.jumperStats.length; i++) {
            game.jumperStats[i][0] = (short) (i < 30 ? 200 : 0);
        }
        SceneAnimator scene = Host.choose(game, 3);
        Host.ok(game);
        Host.jump(game, true, true, 21, 29);
        Host.results(game);
        assertEquals(31, Host.read(scene, "playerRow"));
        assertTrue((Boolean) Host.readObject(scene, "pagePending"));
        Host.ok(game);
        Host.ok(game);
        assertEquals(51, game.state);
    }
}
