import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Endless mode (states 12290 intro, 12294 play, 12297 game over) and its ranking. The saved record
 * with endless unlocked is written through saveGame; demoMode stays on throughout.
 */
public class EndlessTest {
    static final int[] CHEAT = {'#', '0', '0', '*'};

    @Test
    public void endlessRunFromModeSelectToGameOverEntersTheSavedRanking() throws Exception {
        MainCanvas canvas = Game.menu();
        assertTrue(MainCanvas.demoMode);
        saveRecord(1, new int[] {50, 32, 18, 0, 0});
        canvas.loadSave();
        assertEquals(1, GameBase.endlessUnlocked);
        Game.press(CHEAT);
        assertTrue(MainCanvas.cheatEnabled);

        Game.press(Game.FIRE);
        Game.waitState(4100);
        Game.press(Game.DOWN);
        assertEquals(1, GameBase.modeIndex);
        Game.press(Game.FIRE);
        Game.waitState(12290);
        Game.press(Game.FIRE);
        Game.waitState(12294);
        assertEquals(15, GameBase.level);
        assertEquals(1, GameBase.endlessLevel);
        assertEquals(100, GameBase.gaugeMax);
        assertEquals(33, GameBase.playerGauge);
        assertEquals(8, GameBase.activeCars);
        // With the object data released, a key in play reloads it (8195), and endless play comes
        // back with its own car and level-up images, not the story ones.
        synchronized (canvas) {
            GameBase.objectData = null;
        }
        Game.press('1');
        Game.waitState(8195);
        Game.waitState(12294);
        assertNotNull(GameBase.carImage);
        assertNotNull(GameBase.levelUpStarImage);

        // A full player gauge shows the level-up banner, then sets up the next, busier level.
        for (int next = 2; next <= 3; next++) {
            Game.press('7');
            EventTest.until("the level-up banner", 3000, () -> GameBase.levelUpPending);
            assertEquals(next - 1, GameBase.endlessLevel);
            EventTest.until("the next endless level", 5000, () -> !GameBase.levelUpPending);
            assertEquals(next, GameBase.endlessLevel);
            assertEquals(90 + 10 * next, GameBase.gaugeMax);
            assertEquals((90 + 10 * next) / 3, GameBase.playerGauge);
            assertEquals(5 + 3 * next, GameBase.activeCars);
        }

        // Left alone, waiting cars drain the gauge: the endless game over screen.
        Game.waitFor(12297, 45000);
        assertEquals(0, GameBase.playerGauge);
        assertEquals(3, GameBase.endlessLevel);
        // Fire retries: the save is read back, the run enters the ranking, and endless starts over.
        Game.press(Game.FIRE);
        Game.waitState(12294);
        assertEquals(1, GameBase.endlessLevel);
        assertEquals(15, GameBase.level);
        assertEquals(100, GameBase.gaugeMax);
        assertArrayEquals(new int[] {50, 32, 18, 3, 0}, GameBase.endlessRankScores);
        assertArrayEquals(new byte[] {5, 6, 7, 50, 8}, GameBase.endlessRankMarks);
        int[] saved = Game.record();
        assertEquals(1, saved[14]);
        assertEquals(50, saved[32]);
        assertEquals(3, saved[42]);

        // Quit from the pause list (resume, help, sound, quit) after turning sound on: the story
        // save comes back with the new sound choice, and endless level 1 enters the ranking too.
        Game.press(Game.SOFT_RIGHT);
        Game.waitState(12296);
        Game.press(Game.DOWN, Game.DOWN, Game.FIRE);
        assertEquals(1, GameBase.soundOn);
        Game.press(Game.DOWN, Game.FIRE);
        assertTrue(GameBase.quitConfirm);
        Game.press(Game.SOFT_LEFT);
        Game.waitState(4099);
        assertEquals(0, GameBase.endlessLevel);
        assertEquals(1, GameBase.level);
        assertEquals(1, GameBase.soundOn);
        assertArrayEquals(new int[] {50, 32, 18, 3, 1}, GameBase.endlessRankScores);
        assertArrayEquals(new byte[] {5, 6, 7, 50, 50}, GameBase.endlessRankMarks);
        saved = Game.record();
        assertEquals(1, saved[0]);
        assertEquals(1, saved[3]);
        assertEquals(1, saved[43]);
        Game.press(CHEAT);
        assertFalse(MainCanvas.cheatEnabled);
    }

    @Test
    public void whileLockedTheModeSelectShowsTheLockedDialog() throws Exception {
        MainCanvas canvas = Game.menu();
        saveRecord(0, new int[] {50, 32, 18, 12, 2});
        canvas.loadSave();
        assertEquals(0, GameBase.endlessUnlocked);
        Game.press(Game.FIRE);
        Game.waitState(4100);
        Game.press(Game.DOWN, Game.FIRE);
        assertEquals(1, GameBase.dialogOpen);
        assertEquals(4100, GameBase.state);
        Game.press(Game.LEFT);
        assertEquals(0, GameBase.dialogOpen);
        assertEquals(4100, GameBase.state);
        Game.press(Game.SOFT_RIGHT);
        Game.waitState(4099);
    }

    @Test
    public void addRankingKeepsStoryAscendingAndEndlessDescending() throws Exception {
        MainCanvas canvas = Game.menu();
        System.arraycopy(new int[] {14, 22, 29, 43, 85}, 0, GameBase.rankScores, 0, 5);
        System.arraycopy(new byte[] {0, 1, 2, 3, 4}, 0, GameBase.rankMarks, 0, 5);
        saveRecord(1, new int[] {50, 32, 18, 12, 2});
        // Story (12293): lowest first; a tie goes after the entry it equals; one that beats none stays out.
        MainCanvas.addRanking(12293, 22);
        MainCanvas.addRanking(12293, 90);
        MainCanvas.addRanking(12293, 3);
        assertArrayEquals(new int[] {3, 14, 22, 22, 29}, GameBase.rankScores);
        assertArrayEquals(new byte[] {50, 0, 1, 50, 2}, GameBase.rankMarks);
        // Endless (12294): highest first, same rules the other way round.
        MainCanvas.addRanking(12294, 18);
        MainCanvas.addRanking(12294, 2);
        MainCanvas.addRanking(12294, 60);
        assertArrayEquals(new int[] {60, 50, 32, 18, 18}, GameBase.endlessRankScores);
        assertArrayEquals(new byte[] {50, 5, 6, 7, 50}, GameBase.endlessRankMarks);
        // Both rankings are saved and read back; the best endless score is the first entry.
        int[] saved = Game.record();
        assertEquals(3, saved[34]);
        assertEquals(29, saved[38]);
        assertEquals(50, saved[24]);
        assertEquals(60, saved[39]);
        assertEquals(50, saved[33]);
        java.util.Arrays.fill(GameBase.rankScores, 0);
        java.util.Arrays.fill(GameBase.endlessRankScores, 0);
        java.util.Arrays.fill(GameBase.endlessRankMarks, (byte) 0);
        canvas.loadSave();
        assertArrayEquals(new int[] {3, 14, 22, 22, 29}, GameBase.rankScores);
        assertArrayEquals(new int[] {60, 50, 32, 18, 18}, GameBase.endlessRankScores);
        assertArrayEquals(new byte[] {50, 5, 6, 7, 50}, GameBase.endlessRankMarks);
        assertEquals(60, GameBase.bestEndlessScore);
    }

    /** Writes the saved record (sound off, endless locked or not, the given endless scores). */
    static void saveRecord(int unlocked, int[] endlessScores) {
        GameBase.soundOn = 0;
        GameBase.endlessUnlocked = unlocked;
        System.arraycopy(endlessScores, 0, GameBase.endlessRankScores, 0, 5);
        System.arraycopy(new byte[] {5, 6, 7, 8, 9}, 0, GameBase.endlessRankMarks, 0, 5);
        MainCanvas.saveGame(0);
        GameBase.endlessUnlocked = 1 - unlocked;
    }
}
