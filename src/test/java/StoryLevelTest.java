import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Playing story level 1 in the running MIDlet: the ready screen, the signals, cars scoring on the
 * player gauge, the end of the level by its gauges, the score count, the results, the academy and
 * the skill choice (which ends at the demo end screen in this demo build).
 */
public class StoryLevelTest {

    /** From the main menu: a new story game (wiping an earlier one), intro and dialog skipped, to level 1's ready screen. */
    static MainCanvas startLevelOne() throws Exception {
        MainCanvas canvas = Game.menu();
        Game.waitState(4099);
        GameBase.tutorialDone = 1; // the tutorial is a job of its own
        Game.menuEntry(0);
        Game.press(Game.FIRE);
        Game.waitState(4100);
        Game.press(Game.FIRE);
        if (GameBase.dialogOpen > 0) {
            Game.press(Game.SOFT_LEFT);
        }
        Game.waitState(12289);
        Game.press(Game.SOFT_RIGHT);
        Game.waitState(12291);
        Game.press(Game.SOFT_RIGHT);
        Game.waitState(12293);
        return canvas;
    }

    /** Keys for the lights of cars heading 1 to 4 (signalStates index heading - 1). */
    static final int[] LIGHT_KEYS = {Game.UP, Game.RIGHT, Game.DOWN, Game.LEFT};

    /** Switches each of these lights that is red (state 2) to its open state. */
    static void openLights(int... lights) throws Exception {
        for (int light : lights) {
            if (GameBase.signalStates[light] == 2) {
                Game.press(LIGHT_KEYS[light]);
            }
        }
    }

    /** Waits for a car that waits at its stop line (its wait, column 8, counting) and gives its row. */
    static int waitingCar(MainCanvas canvas) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            synchronized (canvas) {
                for (int i = 0; i < GameBase.activeCars; i++) {
                    if (GameBase.cars[i][0] != 0 && GameBase.cars[i][6] <= 2 && GameBase.cars[i][8] > 0) {
                        return i;
                    }
                }
            }
            Thread.sleep(10);
        }
        fail("no car waits at a red light");
        return -1;
    }

    /**
     * Lets the cars finish the level: between frames (holding the canvas, as keyPressed, update and
     * paint do) the player gauge is kept one short of full, and level 1's lights are kept open
     * (a crash clears the junction and shuts them), until a car passing on green fills it. The
     * score count (12304) follows.
     */
    static void finishByThePlayerGauge(MainCanvas canvas) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while ((GameBase.state == 12293 || GameBase.state == 4120) && System.currentTimeMillis() < end) {
            synchronized (canvas) {
                if (GameBase.state == 12293 && GameBase.playerGauge < GameBase.gaugeMax - 1) {
                    GameBase.playerGauge = GameBase.gaugeMax - 1;
                }
            }
            if (GameBase.state == 12293) {
                openLights(0, 2, 3);
            }
            Thread.sleep(20);
        }
        Game.waitFor(12304, 2000);
        assertEquals(GameBase.gaugeMax, GameBase.playerGauge);
    }

    /**
     * Confirms the score count and checks the results' sum and save; returns the new total. The
     * first fire, while the total still counts up, only jumps to the count's end.
     */
    static int countAndResults() throws Exception {
        int before = GameBase.totalScore;
        Game.frames(2);
        int sum = GameBase.playerGauge + GameBase.bonusPoints + GameBase.eventPoints + GameBase.extraPoints;
        synchronized (Game.canvas) {
            GameBase.frame = 8; // the count (5 a frame from frame 4) still runs, however busy the machine
        }
        Game.press(Game.FIRE);
        assertEquals(12304, GameBase.state);
        assertEquals(0, GameBase.step);
        assertTrue((GameBase.frame - 4) * 5 >= sum);
        Game.press(Game.FIRE);
        Game.waitFor(12305, 3000);
        assertEquals(before + sum, GameBase.totalScore);
        assertEquals(1, GameBase.resumePoint);
        assertEquals(GameBase.totalScore, Game.record()[6]);
        assertEquals(1, Game.record()[7]);
        return GameBase.totalScore;
    }

    @Test
    public void playsLevelOneToItsResultsAcademyAndSkillChoice() throws Exception {
        MainCanvas canvas = startLevelOne();
        assertEquals(1, GameBase.level);
        assertEquals(0, GameBase.gameStarted);
        assertEquals(1, GameBase.playCount);
        assertEquals(100, GameBase.gaugeMax);
        assertEquals(33, GameBase.playerGauge);

        // The ready screen takes only fire; then every light is red (state 2).
        Game.press(Game.UP);
        assertArrayEquals(new int[] {2, 2, 2, 2}, GameBase.signalStates);
        Game.press(Game.FIRE);
        assertEquals(1, GameBase.gameStarted);

        // Level 1's lights (GameData.levelSignals[0]): signal 1 ('2') switches red <-> 1, signal 4
        // ('4') red <-> 0, and there is no signal 2 ('6').
        Game.press(Game.UP);
        assertEquals(1, GameBase.signalStates[0]);
        assertEquals(1, GameBase.signalId);
        Game.press(Game.UP);
        assertEquals(2, GameBase.signalStates[0]);
        Game.press(Game.LEFT);
        assertEquals(0, GameBase.signalStates[3]);
        assertEquals(4, GameBase.signalId);
        Game.press(Game.LEFT, Game.RIGHT);
        assertArrayEquals(new int[] {2, 2, 2, 2}, GameBase.signalStates);
        assertEquals(4, GameBase.signalId);

        // Cars wait at the red lights. Opening the light of one of them lets its direction pass
        // (one direction only, so nothing crosses), and their grades move the player gauge.
        int car = waitingCar(canvas);
        int wait = GameBase.cars[car][8];
        Game.frames(3);
        assertTrue(GameBase.cars[car][8] > wait);
        openLights(GameBase.cars[car][0] - 1);
        long end = System.currentTimeMillis() + 15000;
        while (GameBase.trafficPoints + GameBase.passCount == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        synchronized (canvas) {
            assertEquals(12293, GameBase.state);
            assertTrue(GameBase.trafficPoints + GameBase.passCount > 0);
            assertEquals(33 + 2 * GameBase.trafficPoints + GameBase.passCount, GameBase.playerGauge);
        }

        // The first win gives about 100 of the 200 points level 1 needs: the results lead back
        // into play, with the resume point back to 0.
        finishByThePlayerGauge(canvas);
        assertTrue(countAndResults() < 200);
        Game.frames(15);
        assertFalse(GameBase.levelUpPending);
        Game.press(Game.FIRE);
        Game.waitState(12293);
        assertEquals(0, GameBase.gameStarted);
        assertEquals(2, GameBase.playCount);
        assertEquals(0, Game.record()[7]);

        // The second win reaches 200: a level up (highest level 2), then the academy and the skill
        // choice, each saved as the resume point.
        Game.press(Game.FIRE);
        finishByThePlayerGauge(canvas);
        assertTrue(countAndResults() >= 200);
        end = System.currentTimeMillis() + 5000;
        while (!GameBase.levelUpPending && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(GameBase.levelUpPending);
        assertEquals(2, GameBase.highestLevel);
        Game.press(Game.FIRE);
        Game.waitFor(12306, 2000);
        assertEquals(2, Game.record()[7]);
        for (int i = 0; i < 10 && GameBase.step != 100; i++) {
            Game.press(Game.FIRE);
        }
        Game.press(Game.FIRE);
        Game.waitFor(12307, 2000);
        assertEquals(3, Game.record()[7]);
        assertEquals(2, Game.record()[5]);

        // Skill choice: the right arrow (game action RIGHT; this device gives number keys no game
        // action) moves the cursor, fire asks, the right soft key goes back, the left one
        // confirms; fire then meets the demo check and shows the demo end screen.
        Game.press(Game.JOY_RIGHT);
        assertEquals(1, GameBase.skillCursor);
        Game.press(Game.FIRE, Game.SOFT_RIGHT);
        assertEquals(2, GameBase.step);
        Game.press(Game.FIRE, Game.SOFT_LEFT);
        assertEquals(4, GameBase.step);
        assertEquals(1, GameBase.secondSkillChosen);
        Game.press(Game.FIRE);
        Game.waitFor(8194, 2000);
        assertTrue(MainCanvas.demoMode);
        assertEquals(1, GameBase.level);
        assertEquals(0, GameBase.secondSkillLevel);
        assertEquals(3, Game.record()[7]);
        Game.press(Game.SOFT_RIGHT);
        Game.waitState(4099);
    }

    @Test
    public void levelEndsByItsGaugesAndTheResultsAddTheScoreSum() throws Exception {
        MainCanvas canvas = startLevelOne();
        Game.press(Game.FIRE);

        // An event car well inside the screen (here a car waiting at its line, marked as an event
        // car of kind 1) opens its hint the first time only; fire pages through it back to play,
        // and the hint is saved as seen. On level 1 fire does not open the car's event.
        int car = waitingCar(canvas);
        synchronized (canvas) {
            GameBase.eventCar = car;
            GameBase.eventType = 1;
        }
        Game.waitFor(12296, 2000);
        assertTrue(GameBase.hintActive);
        for (int i = 0; i < 10 && GameBase.state == 12296; i++) {
            Game.press(Game.FIRE);
        }
        assertEquals(12293, GameBase.state);
        assertFalse(GameBase.hintActive);
        assertEquals(1, Game.record()[19]);
        Game.press(Game.FIRE);
        Game.frames(6);
        assertEquals(12293, GameBase.state);
        assertEquals(car, GameBase.eventCar);
        synchronized (canvas) {
            GameBase.eventCar = -1;
            GameBase.eventType = 0;
        }

        // Level 1 plays on with a full chaos gauge.
        synchronized (canvas) {
            GameBase.rivalGauge = GameBase.gaugeMax + 10;
        }
        Game.frames(3);
        assertEquals(12293, GameBase.state);

        // A full player gauge wins. The count adds the gauge, the bonus (traffic points / 10 times
        // the first skill), the event and the extra points.
        synchronized (canvas) {
            GameBase.rivalGauge = 33;
            GameBase.firstSkillLevel = 2;
            GameBase.trafficPoints = 25;
            GameBase.eventPoints = 7;
            GameBase.extraPoints = 5;
            GameBase.playerGauge = GameBase.gaugeMax;
        }
        Game.waitFor(12304, 2000);
        Game.frames(2);
        assertEquals(4, GameBase.bonusPoints);
        assertEquals(116, countAndResults());
        Game.frames(15);
        Game.press(Game.FIRE);
        Game.waitState(12293);

        // An empty player gauge loses: the game-over screen stays, and fire retries the level.
        int plays = GameBase.playCount;
        Game.press(Game.FIRE);
        synchronized (canvas) {
            GameBase.playerGauge = 0;
        }
        Game.waitFor(12297, 2000);
        Game.frames(5);
        assertEquals(12297, GameBase.state);
        Game.press(Game.FIRE);
        Game.waitState(12293);
        assertEquals(0, GameBase.gameStarted);
        assertEquals(33, GameBase.playerGauge);
        assertEquals(plays + 1, GameBase.playCount);
        assertEquals(0, Game.record()[7]);

        // From level 2 on (set up here as the story dialog does), a full chaos gauge loses; the
        // right soft key leaves for the menu, on Continue.
        synchronized (canvas) {
            GameBase.level = 2;
            canvas.initLevelData();
            canvas.setupLevel(0);
        }
        Game.press(Game.FIRE);
        synchronized (canvas) {
            GameBase.rivalDrainStep = 0;
            GameBase.rivalGauge = GameBase.gaugeMax + 10;
        }
        Game.waitFor(12297, 2000);
        Game.frames(5);
        assertEquals(12297, GameBase.state);
        assertEquals(GameBase.gaugeMax, GameBase.rivalGauge);
        Game.press(Game.SOFT_RIGHT);
        Game.waitState(4099);
        assertEquals(1, GameBase.menuIndex);
        assertEquals(0, Game.record()[7]);
    }
}
