import static org.junit.Assert.*;

import org.junit.Test;

/** Issue 18: the ending (12310) after the last level, and through the cheat's '0' in play. */
public class EndingTest {

    @Test
    public void cheatZeroInPlayRunsTheEndingBackToTheMenu() throws Exception {
        MainCanvas canvas = Game.menu();
        synchronized (canvas) {
            System.arraycopy(new int[] {14, 22, 29, 43, 85}, 0, GameBase.rankScores, 0, 5);
            System.arraycopy(new byte[] {0, 1, 2, 3, 4}, 0, GameBase.rankMarks, 0, 5);
        }
        startStory();
        Game.press(Game.SOFT_RIGHT);
        Game.at(12293);
        assertEquals(1, GameBase.playCount);
        Game.press(Game.FIRE);
        cheat(true);
        Game.press('0');

        assertEquals(12310, GameBase.state);
        assertEquals(1, GameBase.endingPage);
        assertEquals(0, GameBase.endingBarEdges[0]);
        // The story ranking took the play count (1) in ascending order, marked 50, and was saved.
        assertArrayEquals(new int[] {1, 14, 22, 29, 43}, GameBase.rankScores);
        assertArrayEquals(new byte[] {50, 0, 1, 2, 3}, GameBase.rankMarks);
        int[] saved = Game.record();
        assertEquals(50, saved[24]);
        assertEquals(1, saved[34]);
        // Page 1 scrolls: the timer falls by 2 each frame.
        int timer = GameBase.endingTimer;
        Game.frames(3);
        assertTrue(GameBase.endingTimer <= timer - 6);

        Game.press(Game.FIRE);
        assertEquals(2, GameBase.endingPage);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(16, GameBase.endingPage);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(17, GameBase.endingPage);
        Game.waitFor(4099, 6000);
        Game.frames(2);
        // The ending saves with mode 3: story progress cleared, the ranking kept.
        assertEquals(0, GameBase.menuIndex);
        assertEquals(1, GameBase.level);
        assertEquals(0, GameBase.playCount);
        saved = Game.record();
        assertArrayEquals(new int[] {1, 0, 1, 0, 0, 0, 0, 0}, java.util.Arrays.copyOfRange(saved, 3, 11));
        assertEquals(1, saved[34]);
        cheat(false);
    }

    @Test
    public void lastLevelAcademyGoesOnToTheEnding() throws Exception {
        MainCanvas canvas = Game.menu();
        startStory();
        // Level 15 set up as the menu cheat does (not in the demo build), with its score reached.
        synchronized (canvas) {
            GameBase.level = 15;
            GameBase.highestLevel = 15;
            GameBase.totalScore = GameData.levelScores[14];
        }
        Game.press(Game.SOFT_RIGHT);
        Game.at(12293);
        assertEquals(300, GameBase.gaugeMax);
        Game.press(Game.FIRE);
        cheat(true);
        Game.press('7', '7');
        countResults();
        // Score reached on the third level of a rank: mission 5 (three parts) before the level-up.
        leave(12305, Game.FIRE);
        assertTrue(GameBase.missionMode);
        assertEquals(5, GameBase.missionId);
        for (int part = 0; part < 3; part++) {
            Game.at(12291);
            assertEquals(part, GameBase.missionPart);
            Game.press(Game.SOFT_RIGHT);
            Game.at(12293);
            Game.press(Game.FIRE, '7');
            Game.frames(3);
        }
        Game.at(12305);
        assertEquals(16, GameBase.highestLevel);
        leave(12305, Game.FIRE);
        Game.at(12306);
        assertEquals(2, Game.record()[7]);
        int plays = GameBase.playCount;
        Game.press(Game.SOFT_RIGHT);
        assertEquals(12310, GameBase.state);
        assertEquals(1, GameBase.endingPage);
        assertTrue(contains(GameBase.rankScores, plays));

        // -7 on page 1 goes to page 2, then skips to 16; page 16 ends by itself.
        Game.press(Game.SOFT_RIGHT);
        assertEquals(2, GameBase.endingPage);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(16, GameBase.endingPage);
        Game.waitFor(4099, 12000);
        Game.frames(2);
        assertEquals(1, Game.record()[5]);
        cheat(false);
    }

    @Test
    public void rankingsKeepTheirOrder() throws Exception {
        MainCanvas canvas = Game.menu();
        synchronized (canvas) {
            System.arraycopy(new int[] {14, 22, 29, 43, 85}, 0, GameBase.rankScores, 0, 5);
            System.arraycopy(new byte[] {0, 1, 2, 3, 4}, 0, GameBase.rankMarks, 0, 5);
            System.arraycopy(new int[] {50, 32, 18, 12, 2}, 0, GameBase.endlessRankScores, 0, 5);
            System.arraycopy(new byte[] {5, 6, 7, 8, 9}, 0, GameBase.endlessRankMarks, 0, 5);
            // Story: ascending, a tie goes after the equal entry, a value beating none is left out.
            MainCanvas.addRanking(12293, 22);
            MainCanvas.addRanking(12293, 90);
            // Endless: descending, the same rules the other way round.
            MainCanvas.addRanking(12294, 32);
            MainCanvas.addRanking(12294, 1);
        }
        assertArrayEquals(new int[] {14, 22, 22, 29, 43}, GameBase.rankScores);
        assertArrayEquals(new byte[] {0, 1, 50, 2, 3}, GameBase.rankMarks);
        assertArrayEquals(new int[] {50, 32, 32, 18, 12}, GameBase.endlessRankScores);
        assertArrayEquals(new byte[] {5, 6, 50, 7, 8}, GameBase.endlessRankMarks);
        int[] saved = Game.record();
        assertArrayEquals(new int[] {0, 1, 50, 2, 3, 5, 6, 50, 7, 8, 14, 22, 22, 29, 43, 50, 32, 32, 18, 12},
                java.util.Arrays.copyOfRange(saved, 24, 44));
    }

    /** From the main menu, a new story game through the intro (and tutorial) to level 1's story. */
    static void startStory() throws Exception {
        Game.at(4099);
        synchronized (Game.canvas) {
            // Hints already seen, so no hint page stops the short plays.
            GameBase.eventHintShown = 1;
            GameBase.specialHintShown = 1;
            GameBase.bonusHintShown = 1;
        }
        Game.menuEntry(0);
        Game.press(Game.FIRE);
        Game.at(4100);
        Game.press(Game.FIRE);
        if (GameBase.dialogOpen > 0) {
            Game.press(Game.SOFT_LEFT);
        }
        Game.at(12289);
        Game.press(Game.SOFT_RIGHT);
        waitAny(12291, 12292);
        if (GameBase.state == 12292) {
            Game.frames(2);
            Game.press(Game.SOFT_RIGHT);
        }
        Game.at(12291);
        assertEquals(1, GameBase.level);
    }

    /** Results of a won story level: the score count (12304) on to the results screen (12305). */
    static void countResults() throws Exception {
        Game.at(12304);
        for (int i = 0; i < 4 && GameBase.step == 0 && GameBase.state == 12304; i++) {
            Game.press(Game.FIRE);
        }
        Game.at(12305);
    }

    static void cheat(boolean on) throws Exception {
        if (MainCanvas.cheatEnabled != on) {
            Game.press('#', '0', '0', '*');
        }
        assertEquals(on, MainCanvas.cheatEnabled);
    }

    static void waitAny(int a, int b) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (GameBase.state != a && GameBase.state != b && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /** Presses the key until the screen leaves the state (a first press may only finish a count). */
    static void leave(int state, int key) throws Exception {
        Game.at(state);
        for (int i = 0; i < 4 && GameBase.state == state; i++) {
            Game.press(key);
            Game.frames(2);
        }
        assertNotEquals(state, GameBase.state);
    }

    static boolean contains(int[] values, int value) {
        for (int v : values) {
            if (v == value) return true;
        }
        return false;
    }
}
