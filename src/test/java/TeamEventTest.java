/*
 * Plays team events through Host and checks the scene's tables, the team sums in rankScores, and
 * the season points in teamSeasonPoints. It also checks what a restart reads back from the save.
 * The first test runs one event to the end and waits ten frames for the next event's scene. The
 * second test writes the season's last event index and 700 points into the save, so finishing that
 * event must reset both to 0. isTeamJumper marks which table rows belong to team jumpers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

public class TeamEventTest {
    /**
     * A team event from the mode menu: the standings with the player's team marked, both rounds
     * listing only the team jumpers, team totals summed from the members, season points 400, 350,
     * ... by place, kept after a restart, and the next event opening on the season's next hill
     * with those points.
     */
    @Test
    public void teamEventScoresTeamsAndOpensTheNextEvent() throws Exception {
        GameScreen game = Host.newGame(3);
        SceneAnimator scene = Host.choose(game, 6);
        assertEquals(131, scene.state);
        assertEquals(game.stages[0], game.selectedSlot);
        String[][] standings = (String[][]) Host.readObject(scene, "tableStrings");
        assertEquals(game.teamCount + 1, standings[0].length);
        // Jumper 48 is the player's jumper, so the standings column at playerRow must name that
        // jumper's nation.
        assertEquals(game.getNationName(game.jumperStats[48][1], false), standings[1][Host.read(scene, "playerRow")]);

        // Declared outside the loop so the sums below use the table left by the second round.
        int[][] rows = null;
        for (int round = 0; round < 2; round++) {
            Host.ok(game);
            Host.jump(game, true, true, 21, 29);
            Host.results(game);
            assertEquals(132, scene.state);
            rows = (int[][]) Host.readObject(scene, "tableRows");
            String[][] results = (String[][]) Host.readObject(scene, "tableStrings");
            // The list has one entry per team jumper plus one. line advances only on team jumpers,
            // so names must appear in table row order.
            assertEquals(game.teamJumpers.length + 1, results[1].length);
            int line = 1;
            for (int i = 0; i < rows.length; i++) {
                if (isTeamJumper(game, rows[i][0])) {
                    assertTrue(results[1][line++].startsWith(game.jumperNames[rows[i][0]] + " + "));
                }
            }
        }
        // Each rankScores entry holds a total in [0] and a nation in [1]. The total must equal the
        // sum of column 4 over team jumpers whose jumperStats[..][1] equals that nation.
        for (int j = 0; j < game.rankScores.length; j++) {
            int sum = 0;
            for (int i = 0; i < rows.length; i++) {
                if (isTeamJumper(game, rows[i][0]) && game.jumperStats[rows[i][0]][1] == game.rankScores[j][1]) {
                    sum += rows[i][4];
                }
            }
            assertEquals(sum, game.rankScores[j][0]);
        }

        Host.ok(game);
        assertEquals(133, scene.state);
        for (int place = 0; place < game.rankScores.length; place++) {
            assertTrue(place == 0 || game.rankScores[place][0] <= game.rankScores[place - 1][0]);
            for (int j = 0; j < game.teamSeasonPoints.length; j++) {
                if (game.teamSeasonPoints[j][1] == game.rankScores[place][1]) {
                    // Points fall 50 per place: place 0 gets 400, place 1 gets 350, place 2 gets
                    // 300.
                    assertEquals(400 - place * 50, game.teamSeasonPoints[j][0]);
                }
            }
        }
        Host.ok(game);
        // gameVars[121] is the event index within stages, now 1 after the first event.
        assertEquals(1, game.gameVars[121]);
        assertTrue(Arrays.deepEquals(game.teamSeasonPoints, Host.restart(3).teamSeasonPoints));
        // The ten loading frames replace game.scene, so the old reference is refreshed below.
        Host.frames(game, 10);
        scene = game.scene;
        assertEquals(131, scene.state);
        assertEquals(game.stages[1], game.selectedSlot);
        // Row 1 of the points column shows the 400 won by the first-place team.
        assertEquals("400", ((String[][]) Host.readObject(scene, "tableStrings"))[2][1]);
    }

    /**
     * The season's last event ends the season: the event index and the points go back to 0 and
     * are saved, and the next team event starts on the season's first hill.
     */
    @Test
    public void lastEventEndsTheSeasonAndSavesZero() throws Exception {
        GameScreen game = Host.newGame(3);
        game.gameVars[121] = game.stages.length - 1;
        // The restart below reads this value back as teamSeasonPoints[0][0].
        game.gameVars[123] = 700;
        game.save();
        game = Host.restart(3);
        assertEquals(700, game.teamSeasonPoints[0][0]);
        SceneAnimator scene = Host.choose(game, 6);
        assertEquals(game.stages[game.stages.length - 1], game.selectedSlot);
        for (int round = 0; round < 2; round++) {
            Host.ok(game);
            Host.jump(game, true, true, 21, 29);
            Host.results(game);
            // This OK leaves the results table; after the second round it brings the scene to 133.
            Host.ok(game);
        }
        assertEquals(133, scene.state);
        Host.ok(game);
        assertEquals(51, game.state);
        game = Host.restart(3);
        assertEquals(0, game.gameVars[121]);
        for (int j = 0; j < game.teamSeasonPoints.length; j++) {
            assertEquals(0, game.teamSeasonPoints[j][0]);
        }
        Host.choose(game, 6);
        assertEquals(game.stages[0], game.selectedSlot);
    }

    /**
     * Linear search of the team's jumper ids.
     */
    private static boolean isTeamJumper(GameScreen game, int id) {
        for (int slot = 0; slot < game.teamJumpers.length; slot++) {
            if (game.teamJumpers[slot] == id) {
                return true;
            }
        }
        return false;
    }
}
