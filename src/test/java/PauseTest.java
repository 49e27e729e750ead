import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/**
 * Issue 16: the pause menu (12296), its keys pages (4105), quitting a level, and the event-car
 * hints shown inside the pause state. Every test starts and ends at the main menu.
 */
public class PauseTest {
    @Test
    public void pausesResumesShowsAHintOnceAndQuitsTheLevel() throws Exception {
        MainCanvas canvas = playLevelOne();
        assertEquals(1, GameBase.playCount);

        Game.press(Game.SOFT_RIGHT);
        assertEquals(12296, GameBase.state);
        assertTrue(canvas.paused);
        assertEquals(12293, GameBase.stateBeforePause);
        int pausedAt = GameBase.frameBeforePause;
        assertTrue(pausedAt > 2);
        Game.frames(12);
        assertTrue(GameBase.frame > pausedAt + 5);
        assertEquals(GameData.pauseResume, GameBase.pauseIndex);
        Game.press(Game.FIRE);
        assertEquals(12293, GameBase.state);
        assertFalse(canvas.paused);
        int resumedAt = GameBase.frame;
        assertTrue("frame " + resumedAt + " after pause at " + pausedAt, resumedAt >= pausedAt && resumedAt <= pausedAt + 2);

        // A marked car in view opens its hint; the last page goes back to play and saves the flag.
        showHint(canvas, 1);
        assertEquals(1, GameBase.hintType);
        assertEquals(TextBundle.getText(9), String.join(" ", TextBundle.lines));
        assertEquals(2, GameBase.pageCount); // four lines, three a page
        readHint();
        assertEquals(1, GameBase.eventHintShown);
        assertEquals(1, Game.record()[19]);
        assertEquals("mode 4 keeps the saved progress", 0, Game.record()[4]);
        markCar(canvas, 1);
        Game.frames(5);
        assertEquals(12293, GameBase.state);
        assertFalse(GameBase.hintActive);
        markCar(canvas, -1);

        // Quit asks first; yes goes to the menu and takes back the play count.
        Game.press(Game.SOFT_RIGHT);
        assertEquals(12296, GameBase.state);
        Game.press(Game.UP);
        assertEquals(GameData.pauseQuit, GameBase.pauseIndex);
        Game.press(Game.FIRE);
        assertTrue(GameBase.quitConfirm);
        Game.press(Game.SOFT_LEFT);
        assertEquals(4099, GameBase.state);
        assertFalse(GameBase.quitConfirm);
        assertFalse(canvas.paused);
        assertEquals(0, GameBase.pauseIndex);
        assertEquals(0, GameBase.playCount);
        assertEquals(0, Game.record()[4]);
        assertEquals(0, GameBase.menuIndex);
    }

    @Test
    public void hidingPausesAndThePauseListWrapsOpensKeysTogglesSoundAndCanKeepTheLevel() throws Exception {
        MainCanvas canvas = playLevelOne();
        canvas.hideNotify();
        assertTrue(GameBase.pauseOnResume);
        Thread.sleep(400);
        assertEquals(12293, GameBase.state);
        canvas.showNotify();
        Game.waitFor(12296, 2000);
        assertFalse(GameBase.pauseOnResume);
        assertTrue(canvas.paused);
        assertEquals(12293, GameBase.stateBeforePause);
        int[] parked = carPositions(canvas);

        Game.press(Game.UP);
        assertEquals(GameData.pauseQuit, GameBase.pauseIndex);
        Game.press(Game.DOWN);
        assertEquals(GameData.pauseResume, GameBase.pauseIndex);

        // Keys pages: four pages that wrap, shown over the pause; the right soft key goes back.
        Game.press(Game.DOWN, Game.FIRE);
        assertEquals(4105, GameBase.state);
        Game.press(Game.JOY_RIGHT);
        assertEquals(1, GameBase.keysPage);
        Game.press(Game.JOY_LEFT, Game.JOY_LEFT);
        assertEquals(3, GameBase.keysPage);
        Game.frames(3);
        assertEquals(4105, GameBase.state);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(12296, GameBase.state);
        assertEquals(0, GameBase.keysPage);
        assertEquals(12293, GameBase.stateBeforePause);

        Game.press(Game.DOWN, Game.FIRE);
        assertEquals(GameData.pauseSound, GameBase.pauseIndex);
        assertEquals(1, GameBase.soundOn);
        Game.press(Game.FIRE);
        assertEquals(0, GameBase.soundOn);

        // Declining the quit keeps the paused level.
        Game.press(Game.DOWN, Game.FIRE, Game.SOFT_RIGHT);
        assertFalse(GameBase.quitConfirm);
        assertEquals(12296, GameBase.state);
        assertEquals(1, GameBase.playCount);
        // Nothing moved while paused, the keys pages included.
        assertArrayEquals(parked, carPositions(canvas));
        Game.press(Game.DOWN, Game.FIRE);
        assertEquals(12293, GameBase.state);
        quitLevel();
    }

    @Test
    public void eachHintKindShowsItsOwnTextAndSetsItsOwnFlag() throws Exception {
        MainCanvas canvas = playLevelOne();
        int eventHint = GameBase.eventHintShown;
        showHint(canvas, 6);
        assertEquals(2, GameBase.hintType);
        assertEquals(TextBundle.getText(10), String.join(" ", TextBundle.lines));
        readHint();
        markCar(canvas, -1);
        assertEquals(1, GameBase.specialHintShown);
        assertEquals(1, Game.record()[20]);
        assertEquals(0, GameBase.bonusHintShown);
        assertEquals(eventHint, GameBase.eventHintShown);

        // The hint restarted play at frame 0: the right soft key is ignored until frame 3.
        int frameAtKey;
        synchronized (canvas) {
            frameAtKey = GameBase.frame;
            canvas.keyPressed(Game.SOFT_RIGHT);
        }
        assertTrue(frameAtKey <= 2);
        assertEquals(12293, GameBase.state);

        showHint(canvas, 5);
        assertEquals(3, GameBase.hintType);
        assertEquals(TextBundle.getText(11), String.join(" ", TextBundle.lines));
        readHint();
        markCar(canvas, -1);
        assertEquals(1, GameBase.bonusHintShown);
        assertEquals(1, Game.record()[21]);
        quitLevel();
    }

    @Test
    public void quittingEndlessReloadsTheStorySaveKeepsTheSoundChoiceAndRanksTheLevel() throws Exception {
        MainCanvas canvas = Game.menu();
        GameBase.endlessUnlocked = 1;
        MainCanvas.saveGame(0);
        Game.menuEntry(0);
        Game.press(Game.FIRE);
        Game.waitState(4100);
        Game.press(Game.DOWN, Game.FIRE);
        Game.waitState(12290);
        Game.press(Game.SOFT_RIGHT);
        Game.waitState(12294);
        assertEquals(15, GameBase.level);

        Game.press(Game.SOFT_RIGHT);
        assertEquals(12296, GameBase.state);
        assertEquals(12294, GameBase.stateBeforePause);
        Game.press(Game.DOWN, Game.DOWN, Game.FIRE);
        assertEquals(1, GameBase.soundOn);
        synchronized (canvas) {
            GameBase.endlessLevel = 33; // as if the run had reached endless level 33
        }
        Game.press(Game.DOWN, Game.FIRE, Game.SOFT_LEFT);
        assertEquals(4099, GameBase.state);
        assertFalse(canvas.paused);
        assertEquals(0, GameBase.endlessLevel);
        assertEquals(1, GameBase.level);
        assertEquals(1, GameBase.soundOn);
        assertEquals(1, Game.record()[0]);
        assertEquals(33, GameBase.endlessRankScores[1]);
        assertEquals(50, GameBase.endlessRankMarks[1]);
        assertEquals(33, Game.record()[40]);
        // Sound back off, as the other tests expect.
        GameBase.soundOn = 0;
        MainCanvas.saveGame(0);
    }

    /** A failed test may leave a level running: leave it so the next test starts at the menu. */
    @After
    public void backToMenu() throws Exception {
        if (GameBase.state == 12293 || GameBase.state == 12294 || GameBase.state == 12296) {
            GameBase.hintActive = false;
            if (GameBase.state != 12296) {
                Game.press(Game.SOFT_RIGHT);
            }
            GameBase.quitConfirm = true;
            Game.press(Game.SOFT_LEFT);
        }
    }

    // ---- helpers ----

    /** From the main menu: a new story game (tutorial done), intro and dialog skipped, level 1 started. */
    private static MainCanvas playLevelOne() throws Exception {
        MainCanvas canvas = Game.menu();
        GameBase.tutorialDone = 1; // as in a save where the tutorial is finished
        Game.menuEntry(0);
        Game.press(Game.FIRE);
        Game.waitState(4100);
        Game.press(Game.FIRE);
        Game.waitState(12289);
        Game.press(Game.SOFT_RIGHT);
        Game.waitState(12291);
        Game.press(Game.SOFT_RIGHT);
        Game.waitState(12293);
        assertEquals(1, GameBase.level);
        Game.press(Game.FIRE);
        assertEquals(1, GameBase.gameStarted);
        return canvas;
    }

    private static void quitLevel() throws Exception {
        Game.press(Game.SOFT_RIGHT);
        Game.press(Game.UP);
        Game.press(Game.FIRE, Game.SOFT_LEFT);
        assertEquals(4099, GameBase.state);
    }

    /**
     * Marks a car inside the hint's window (25 px from the sides, 24 from the top, 50 from the
     * bottom) as the event car of the given kind; -1 clears the mark. A car that moves gets a
     * 20 px margin, so it is still inside when the next frame checks it.
     */
    private static void markCar(MainCanvas canvas, int eventType) throws Exception {
        if (eventType < 0) {
            synchronized (canvas) {
                GameBase.eventCar = -1;
                GameBase.eventType = 0;
            }
            return;
        }
        for (int tries = 0; tries < 60; tries++) {
            int[] before = carPositions(canvas);
            Game.frames(1);
            synchronized (canvas) {
                for (int i = 0; i < GameBase.activeCars; i++) {
                    int x = GameBase.cars[i][4], y = GameBase.cars[i][7];
                    int m = x == before[2 * i] && y == before[2 * i + 1] ? 1 : 20;
                    if (x > 25 + m && x < GameBase.screenWidth - 25 - m && y > 24 + m && y < GameBase.screenHeight - 50 - m) {
                        GameBase.eventCar = i;
                        GameBase.eventType = eventType;
                        return;
                    }
                }
            }
        }
        fail("no car in view");
    }

    /** Marks a car and waits until its hint screen has been laid out. */
    private static void showHint(MainCanvas canvas, int eventType) throws Exception {
        markCar(canvas, eventType);
        Game.waitFor(12296, 3000);
        assertTrue(GameBase.hintActive);
        assertFalse(canvas.paused);
        long end = System.currentTimeMillis() + 3000;
        while (GameBase.pageCount == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /** Pages through the hint with fire: every page but the last stays on the hint. */
    private static void readHint() throws Exception {
        int pages = GameBase.pageCount;
        assertTrue(pages >= 1);
        for (int page = 1; page < pages; page++) {
            Game.press(Game.FIRE);
            assertEquals(12296, GameBase.state);
            assertEquals(page * 3, GameBase.firstLine);
        }
        Game.press(Game.FIRE);
        assertEquals(12293, GameBase.state);
        assertFalse(GameBase.hintActive);
    }

    private static int[] carPositions(MainCanvas canvas) {
        synchronized (canvas) {
            int[] xy = new int[GameBase.activeCars * 2];
            for (int i = 0; i < GameBase.activeCars; i++) {
                xy[2 * i] = GameBase.cars[i][4];
                xy[2 * i + 1] = GameBase.cars[i][7];
            }
            return xy;
        }
    }
}
