import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WorldCupTest {
    private static final int[] POINTS = {100, 80, 60, 50, 45, 40, 36, 32, 29, 26, 24, 22, 20, 18, 16,
        15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1};

    /**
     * A world cup event from the mode menu that the player wins: ranking points by place, the
     * winner's prize and prize box, the first-win achievement kept in stat 12 after a restart,
     * leaving through 64 to the calendar's next hill, whose standings hold the points after a
     * restart.
     */
    @Test
    public void worldCupEventAwardsPointsPrizeAndAchievement() throws Exception {
        GameScreen game = Host.newGame(50);
        SceneAnimator scene = Host.choose(game, 4);
        assertEquals(127, scene.state);
        assertEquals(51, game.seasonTable[0].length);
        assertEquals(game.playerName, game.seasonTable[1][game.playerSeasonRow]);

        for (int round = 0; round < 2; round++) {
            Host.ok(game);
            Host.jump(game, true, true, 1, 6);
            Host.results(game);
            assertEquals(128, scene.state);
        }
        int[][] rows = (int[][]) Host.readObject(scene, "tableRows");
        for (int i = 0; i < rows.length; i++) {
            assertEquals(i < 30 ? POINTS[i] : 0, game.cupPoints[rows[i][0]]);
        }
        assertEquals(49, rows[0][0]);
        assertEquals(10000, game.prizeMoney);
        assertTrue((Boolean) Host.readObject(scene, "scoreShown"));
        assertTrue(game.showMessage);
        assertTrue(game.message.endsWith(game.getString(78)));
        assertTrue(game.achievementDone[2]);
        assertEquals(4, game.readStat(12));
        assertTrue(Host.restart(50).achievementDone[2]);

        Host.ok(game);
        Host.ok(game);
        Host.ok(game);
        assertEquals(51, game.state);
        assertEquals(1, game.readStat(69));
        assertEquals(game.cupCalendar[1], game.selectedSlot);

        // Started again, the game keeps the points, the prize and the strength (season.txt's 80,
        // one up for the win).
        int[] points = game.cupPoints;
        game = Host.restart(50);
        assertArrayEquals(points, game.cupPoints);
        assertEquals(10000, game.prizeMoney);
        assertEquals(81, game.playerStrength);
        scene = Host.choose(game, 4);
        assertEquals(game.cupCalendar[1], game.selectedSlot);
        assertEquals(127, scene.state);
        assertEquals(1, game.playerSeasonRow);
        assertEquals("100", game.seasonTable[2][1]);
    }

    /**
     * After the calendar's last event the season is over: the menu shows the calendar's first
     * hill, and stat 69 and every jumper's points are back to 0 after a restart; the prize money
     * stays.
     */
    @Test
    public void lastCalendarEventStartsANewSeason() throws Exception {
        GameScreen game = Host.newGame(50);
        game.cupPoints[0] = 100;
        game.prizeMoney = 5000;
        game.storeStat(69, game.cupCalendar.length - 1);
        game.setState(64);
        assertEquals(game.cupCalendar[0], game.selectedSlot);
        game = Host.restart(50);
        assertEquals(0, game.readStat(69));
        assertArrayEquals(new int[game.cupPoints.length], game.cupPoints);
        assertEquals(5000, game.prizeMoney);
    }
}
