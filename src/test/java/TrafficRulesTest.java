import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;

/**
 * The traffic rules a story level rests on, run straight through GameBase's own methods (no game
 * loop): queue links when cars turn, leave their queue or leave the screen, collisions and the
 * crash that follows, and cars held at red lights and graded by their wait when they pass.
 */
public class TrafficRulesTest {
    static GameBase game;
    static final int[][] cars = GameBase.cars;

    @Before
    public void setUp() {
        if (game == null) {
            Emulator.device();
            TextRenderer.init();
            GameBase.screenWidth = 176;
            GameBase.screenHeight = 208;
            GameBase.screenGraphics = Image.createImage(176, 208).getGraphics();
            GameBase.backGraphics = Image.createImage(176, 208).getGraphics();
            game = new GameBase();
        }
        GameBase.soundOn = 0;
        GameBase.endlessLevel = 0;
        GameBase.missionMode = false;
        GameBase.level = 1;
        GameBase.state = 12293;
        game.selectLayout();
        game.setupLevel(0);
        GameBase.gameStarted = 1;
    }

    /** One car row: heading, lane, x, y, state and turn phase; linked to nothing. */
    static void car(int row, int heading, int x, int y, int carState, int phase) {
        java.util.Arrays.fill(cars[row], 0);
        cars[row][0] = heading;
        cars[row][2] = 1;
        cars[row][3] = 6;
        cars[row][4] = x;
        cars[row][7] = y;
        cars[row][6] = carState;
        cars[row][12] = phase;
        cars[row][5] = -500;
        cars[row][9] = -1;
    }

    /** Links rows into one queue, front first; the last row is the queue's newest (laneSlots). */
    static void queue(int slot, int... rows) {
        for (int k = 0; k < rows.length; k++) {
            cars[rows[k]][5] = k == 0 ? -500 : rows[k - 1];
            cars[rows[k]][9] = k == rows.length - 1 ? -1 : rows[k + 1];
        }
        GameBase.laneSlots[slot] = rows[rows.length - 1];
    }

    /**
     * Null when the queues are consistent: column 5 (row ahead) and column 9 (row behind) agree
     * both ways, every queue's newest row has no row behind, and every live row sits in exactly
     * one queue.
     */
    static String linkError() {
        int n = GameBase.activeCars;
        int[] seen = new int[n];
        for (int i = 0; i < n; i++) {
            if (cars[i][0] == 0) continue;
            int a = cars[i][5], b = cars[i][9];
            if (a != -500 && (a < 0 || a >= n || cars[a][0] == 0 || cars[a][9] != i)) return "row ahead of " + i + " is " + a;
            if (b != -1 && (b < 0 || b >= n || cars[b][0] == 0 || cars[b][5] != i)) return "row behind " + i + " is " + b;
        }
        for (int q = 0; q < 16; q++) {
            int k = GameBase.laneSlots[q];
            if (k != -500 && (k < 0 || k >= n || cars[k][0] == 0 || cars[k][9] != -1)) return "queue " + q + " ends at " + k;
            for (int steps = 0; k != -500; k = cars[k][5]) {
                if (++steps > n) return "queue " + q + " loops";
                seen[k]++;
            }
        }
        for (int i = 0; i < n; i++) {
            if (cars[i][0] != 0 && seen[i] != 1) return "row " + i + " is in " + seen[i] + " queues";
        }
        return null;
    }

    @Test
    public void queueLinksStayConsistentWhenCarsTurnOrLeave() {
        // Level 1's layout. Three cars heading 4 (+x) queue in lane 0 (entry queue 12). The front,
        // middle or newest one ends a state-3 turn (to heading 3, exit queue 3) or a state-5 turn
        // (to heading 1, exit queue 11); the two others close up in queue 12.
        for (int turn = 3; turn <= 5; turn += 2) {
            for (int pos = 0; pos < 3; pos++) {
                game.setupLevel(0);
                GameBase.activeCars = 3;
                for (int row = 0; row < 3; row++) car(row, 4, 90 - 15 * row, 60, 1, 0);
                queue(12, 0, 1, 2);
                cars[pos][6] = turn;
                cars[pos][12] = turn == 3 ? 5 : 2;
                game.updateVehicle(pos);
                String where = "state " + turn + " turn of car " + pos;
                assertEquals(where, 6, cars[pos][6]);
                assertEquals(where, turn == 3 ? 3 : 1, cars[pos][0]);
                assertEquals(where, pos, GameBase.laneSlots[turn == 3 ? 3 : 11]);
                assertEquals(where, pos == 2 ? 1 : 2, GameBase.laneSlots[12]);
                assertNull(where, linkError());
            }
        }

        // Two cars heading 1 go straight on (state 4, entry queue 0). Past the junction the front
        // one leaves for exit queue 11 and the other one becomes the front.
        game.setupLevel(0);
        GameBase.activeCars = 2;
        car(0, 1, 51, 90, 4, 0);
        car(1, 1, 51, 70, 4, 0);
        queue(0, 0, 1);
        game.drawCars(2);
        assertEquals(6, cars[0][6]);
        assertEquals(0, GameBase.laneSlots[11]);
        assertEquals(1, GameBase.laneSlots[0]);
        assertEquals(-500, cars[1][5]);
        assertNull(linkError());
        // The second one follows it into exit queue 11, leaving queue 0 empty.
        cars[1][7] = 88;
        game.drawCars(2);
        assertEquals(0, cars[1][5]);
        assertEquals(1, GameBase.laneSlots[11]);
        assertEquals(-500, GameBase.laneSlots[0]);
        assertNull(linkError());
        // The front one leaves the screen: its row is wiped and the other one leads the queue.
        cars[0][7] = 300;
        game.drawCars(2);
        assertEquals(0, cars[0][0]);
        assertEquals(-500, cars[1][5]);
        assertEquals(1, GameBase.laneSlots[11]);
        assertNull(linkError());

        // The same holds in play on every layout, with the lights switching and cars spawning,
        // turning, leaving and crashing (a crash clears the level as the crash scene does).
        int turns = 0, leaves = 0;
        for (int level = 1; level <= 15; level++) {
            GameBase.level = level;
            GameBase.state = 12293;
            game.selectLayout();
            game.setupLevel(0);
            for (int tick = 0; tick < 400; tick++) {
                GameBase.frame++;
                if (tick % 20 == 0) {
                    for (int s = 0; s < 4; s++) GameBase.signalStates[s] = game.randomBetween(0, 3);
                }
                int[] before = new int[GameBase.activeCars];
                for (int i = 0; i < before.length; i++) before[i] = cars[i][6];
                game.drawCars(GameBase.activeCars);
                for (int i = 0; i < before.length; i++) {
                    if (before[i] == 3 || before[i] == 5) turns += cars[i][6] == 6 ? 1 : 0;
                    if (before[i] == 4) leaves += cars[i][6] == 6 ? 1 : 0;
                }
                String error = linkError();
                assertNull("level " + level + ", tick " + tick + ": " + error, error);
                if (GameBase.state == 4120) {
                    GameBase.state = 12293;
                    game.setupLevel(0);
                }
            }
        }
        assertTrue(turns > 50 && leaves > 50);
    }

    @Test
    public void collisionsStartTheCrashSceneWhichClearsTheJunctionAndCostsAThird() {
        // A car going straight on heading 1 (box 9x13) and one heading 4 (13x9) in the junction:
        // boxes shrunk by a pixel a side, so x 58 just misses the car at x 50 and x 57 hits it.
        GameBase.activeCars = 2;
        car(0, 1, 50, 50, 4, 0);
        car(1, 4, 58, 50, 4, 0);
        queue(11, 0);
        queue(7, 1);
        game.updateVehicle(0);
        assertEquals(12293, GameBase.state);
        cars[1][4] = 57;
        game.updateVehicle(0);
        assertEquals(4120, GameBase.state);
        assertEquals(50, GameBase.offsetX);
        assertEquals(50, GameBase.offsetY);

        // In the tutorial a hit opens the tutorial's own crash scene.
        GameBase.state = 12292;
        game.checkCollision(0, 1);
        assertEquals(4121, GameBase.state);

        // From level 7 on, two cars turning (state 3) across each other on headings 2 and 4 pass
        // through each other.
        GameBase.state = 12293;
        GameBase.level = 7;
        car(0, 2, 50, 50, 3, 1);
        car(1, 4, 50, 50, 3, 1);
        game.checkCollision(0, 1);
        assertEquals(12293, GameBase.state);
        GameBase.level = 1;
        game.checkCollision(0, 1);
        assertEquals(4120, GameBase.state);

        // After frame 30 the crash scene clears the junction (cars and queues), keeps the level's
        // scores and gauge size, and takes a third of the gauge size off the player gauge...
        GameBase.playerGauge = 50;
        GameBase.trafficPoints = 3;
        GameBase.frame = 31;
        game.drawCrashScreen();
        assertEquals(12293, GameBase.state);
        assertEquals(100, GameBase.gaugeMax);
        assertEquals(17, GameBase.playerGauge);
        assertEquals(3, GameBase.trafficPoints);
        for (int row = 0; row < GameBase.activeCars; row++) assertEquals(0, cars[row][0]);
        for (int q = 0; q < 16; q++) assertEquals(-500, GameBase.laneSlots[q]);
        // ...which loses the level when a third or less was left.
        GameBase.state = 4120;
        GameBase.playerGauge = 33;
        GameBase.frame = 31;
        game.drawCrashScreen();
        assertEquals(12297, GameBase.state);
        assertEquals(0, GameBase.playerGauge);
    }

    @Test
    public void carsMeetingOnOneAxisScoreWhenJustOneOfThemIsAtStepThree() {
        // Headings 1 and 3 share an axis. Each row: car i's step, car j's step, i's points.
        int[][] cases = {{3, 4, 1}, {4, 3, 1}, {3, 3, 0}, {4, 5, 0}};
        for (int[] c : cases) {
            car(0, 1, 50, 50, c[0], 0);
            car(1, 3, 50, 60, c[1], 0);
            GameBase.extraPoints = 0;
            GameBase.rivalGauge = 20;
            game.computePoints(0, 1);
            String where = "steps " + c[0] + " and " + c[1];
            assertEquals(where, c[2], cars[0][13]);
            assertEquals(where, c[2] == 0 ? 0 : 1 + GameBase.firstSkillLevel, GameBase.extraPoints);
            assertEquals(where, 20 - c[2], GameBase.rivalGauge);
        }
    }

    @Test
    public void carsWaitAtRedLightsAndAreGradedByTheirWaitWhenTheyPass() {
        // Level 1, one car heading 1 at its stop line. A turning car (action 0) may go on light
        // state 0 or 3, a car going straight on (action 1) on 1 or 3; state 2 holds both.
        int line = GameData.stopLines[0][1] - 14;
        GameBase.activeCars = 2;
        for (int light = 0; light < 4; light++) {
            for (int action = 0; action < 2; action++) {
                car(0, 1, 51, line, action, 0);
                GameBase.signalStates[0] = light;
                game.handleStopLine(0, line, 14, 6, 11);
                boolean goes = action == 0 ? light % 3 == 0 : light % 2 == 1;
                assertEquals("light " + light + " action " + action, goes ? action + 3 : action, cars[0][6]);
                assertEquals(goes ? 0 : 1, cars[0][8]);
            }
        }

        // A held car's wait grows each frame; on green it passes and is graded by that wait: up to
        // 37 scores 2 on the player gauge (grade 2), up to 74 scores 1 (grade 1), more scores 0.
        // The car behind takes over two thirds of the wait.
        int[][] grades = {{37, 2}, {38, 1}, {75, 0}};
        for (int[] grade : grades) {
            GameBase.trafficPoints = GameBase.passCount = GameBase.stopCount = 0;
            GameBase.playerGauge = 50;
            car(0, 1, 51, line, 1, 0);
            car(1, 1, 51, line - 20, 1, 0);
            queue(0, 0, 1);
            GameBase.signalStates[0] = 2;
            for (int t = 0; t < grade[0]; t++) game.handleStopLine(0, line, 14, 6, 11);
            assertEquals(grade[0], cars[0][8]);
            GameBase.signalStates[0] = 1;
            game.handleStopLine(0, line, 14, 6, 11);
            assertEquals(4, cars[0][6]);
            assertEquals(grade[1], cars[0][11]);
            assertEquals(50 + grade[1], GameBase.playerGauge);
            assertEquals(grade[1] == 2 ? 1 : 0, GameBase.trafficPoints);
            assertEquals(grade[1] == 1 ? 1 : 0, GameBase.passCount);
            assertEquals(grade[1] == 0 ? 1 : 0, GameBase.stopCount);
            assertEquals(grade[0] * 2 / 3, cars[1][8]);
        }

        // From a wait of 100 on, every 15th frame of waiting costs 2; a gauge run out this way
        // loses the level.
        car(0, 1, 51, line, 1, 0);
        GameBase.playerGauge = 10;
        cars[0][8] = 105;
        game.updateWaitGauge(0);
        assertEquals(8, GameBase.playerGauge);
        cars[0][8] = 106;
        game.updateWaitGauge(0);
        assertEquals(8, GameBase.playerGauge);
        GameBase.playerGauge = 2;
        cars[0][8] = 120;
        game.updateWaitGauge(0);
        assertEquals(0, GameBase.playerGauge);
        assertEquals(12297, GameBase.state);
    }
}
