import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * Issue 12: a new game from the main menu's first entry: mode select (4100), its locked and
 * confirm dialogs, the story intro (12289) and the story dialog (12291) up to level 1's ready
 * screen (12293). One MIDlet per JVM: each test starts at the main menu.
 */
public class NewGameTest {
    @Before
    public void atMainMenu() throws Exception {
        Game.toMenu();
    }

    @Test
    public void newGameRunsFromTheMenuThroughIntroAndStoryToLevelOnesReadyScreen() throws Exception {
        GameBase.playCount = 0; // no story played yet: no question
        GameBase.tutorialDone = 1; // as saved by a player who has done the tutorial
        Game.menuEntry(0);
        Game.press(Game.FIRE);
        Game.waitState(4100);
        assertEquals(0, GameBase.modeIndex);
        Game.press(Game.FIRE);
        Game.waitState(12289);
        assertNotNull(GameBase.objectData);
        assertNotNull(GameBase.objectImages);
        Game.frames(3);
        // The intro's first frame resets the story progress and saves it.
        int[] saved = Game.record();
        assertEquals(1, saved[3]);
        assertEquals(0, saved[4]);
        assertEquals(1, saved[11]);
        int pages = GameBase.pageCount;
        assertTrue("the intro text takes more than one page", pages > 1);

        for (int page = 1; page < pages; page++) {
            Game.press(Game.FIRE);
            assertEquals(12289, GameBase.state);
            assertEquals(page, GameBase.step);
            assertEquals(5 * page, GameBase.firstLine);
            // Keys in the first frames of a page are ignored.
            Emulator.key(Game.FIRE);
            assertEquals(page, GameBase.step);
        }
        Game.press(Game.FIRE);
        assertEquals(12291, GameBase.state);
        assertEquals(1, GameBase.level);
        assertEquals(0, GameBase.dialogIndex);

        int dialogs = GameData.levelDialogCounts[0];
        for (int d = 0; d < dialogs; d++) {
            Game.frames(2);
            assertEquals(12291, GameBase.state);
            assertEquals(d, GameBase.dialogIndex);
            int dialogPages = GameBase.pageCount;
            assertTrue(dialogPages >= 1);
            for (int p = 0; p < dialogPages; p++) {
                Game.press(Game.FIRE);
            }
        }
        assertEquals(12293, GameBase.state);
        Game.frames(3);
        assertEquals(12293, GameBase.state);
        // Level 1 is set up and waits on its ready screen.
        assertEquals(0, GameBase.gameStarted);
        assertEquals(1, GameBase.level);
        assertEquals(0, GameBase.layoutIndex);
        assertEquals(1, GameBase.playCount);
        assertEquals(5, GameBase.activeCars);
        assertEquals(100, GameBase.gaugeMax);
        assertEquals(33, GameBase.playerGauge);
        assertEquals(33, GameBase.rivalGauge);
        assertEquals(GameData.levelScores[0], GameBase.scoreLimit);
        assertEquals(1, GameBase.signalId);
        for (int s = 0; s < 4; s++) {
            assertEquals(2, GameBase.signalStates[s]);
        }
        for (int slot = 0; slot < 16; slot++) {
            assertEquals(-500, GameBase.laneSlots[slot]);
        }
        for (int car = 0; car < 5; car++) {
            assertEquals(-1, GameBase.cars[car][9]);
        }
        // Only fire leaves the ready screen.
        Game.press(Game.LEFT, Game.SOFT_RIGHT);
        assertEquals(0, GameBase.gameStarted);
        Game.press(Game.FIRE);
        assertEquals(1, GameBase.gameStarted);
        assertEquals(12293, GameBase.state);
    }

    @Test
    public void introSkipsToTheTutorialOrTheStoryWhoseDialogsPageByThreeLines() throws Exception {
        // Not done the tutorial: skipping the intro leads there.
        GameBase.tutorialDone = 0;
        GameBase.playCount = 0;
        Game.menuEntry(0);
        Game.press(Game.FIRE);
        Game.waitState(4100);
        Game.press(Game.FIRE);
        Game.waitState(12289);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(12292, GameBase.state);

        atMainMenu();
        GameBase.tutorialDone = 1;
        GameBase.playCount = 0;
        int first = GameData.levelDialogTextIds[0];
        String text = TextBundle.texts[first];
        TextBundle.texts[first] = "one|two|three|four|five|six|seven"; // a first dialog of three pages
        try {
            Game.menuEntry(0);
            Game.press(Game.FIRE);
            Game.waitState(4100);
            Game.press(Game.FIRE);
            Game.waitState(12289);
            Game.press(Game.SOFT_RIGHT); // skips the rest of the intro
            assertEquals(12291, GameBase.state);
            assertEquals(1, GameBase.level);
            Game.frames(2);
            assertEquals(3, GameBase.pageCount);
            assertEquals(0, GameBase.firstLine);
            assertEquals(3, GameBase.lastLine);
            Game.press(Game.FIRE);
            assertEquals(0, GameBase.dialogIndex);
            assertEquals(1, GameBase.step);
            assertEquals(3, GameBase.firstLine);
            assertEquals(6, GameBase.lastLine);
            Game.press(Game.FIRE);
            assertEquals(6, GameBase.firstLine);
            assertEquals(9, GameBase.lastLine);
            Game.press(Game.FIRE); // past the last page: the next dialog
            assertEquals(12291, GameBase.state);
            assertEquals(1, GameBase.dialogIndex);
            Game.frames(2);
            assertEquals(0, GameBase.step);
            assertEquals(0, GameBase.firstLine);
            assertEquals(1, GameBase.pageCount);
            Game.press(Game.SOFT_RIGHT); // skips the remaining dialogs
            assertEquals(12293, GameBase.state);
            Game.frames(2);
            assertEquals(0, GameBase.gameStarted);
            assertEquals(5, GameBase.activeCars);
        } finally {
            TextBundle.texts[first] = text;
        }
    }

    @Test
    public void endlessWhileLockedShowsTheLockedDialogThatAnyKeyCloses() throws Exception {
        GameBase.endlessUnlocked = 0;
        Game.menuEntry(0);
        Game.press(Game.FIRE);
        Game.waitState(4100);
        // Left and right toggle between story and endless.
        Game.press(Game.DOWN);
        assertEquals(1, GameBase.modeIndex);
        Game.press(Game.DOWN);
        assertEquals(0, GameBase.modeIndex);
        Game.press(Game.UP);
        assertEquals(1, GameBase.modeIndex);

        Game.press(Game.FIRE);
        assertEquals(1, GameBase.dialogOpen);
        assertEquals(4100, GameBase.state);
        Game.press(Game.LEFT);
        assertEquals(0, GameBase.dialogOpen);
        assertEquals(4100, GameBase.state);
        assertEquals(1, GameBase.modeIndex);
        Game.press(Game.FIRE);
        assertEquals(1, GameBase.dialogOpen);
        Game.press(Game.SOFT_RIGHT); // closes the dialog only
        assertEquals(0, GameBase.dialogOpen);
        assertEquals(4100, GameBase.state);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(4099, GameBase.state);
        assertEquals(0, GameBase.modeIndex);

        // Unlocked, endless starts its own intro without a dialog.
        GameBase.endlessUnlocked = 1;
        Game.press(Game.FIRE);
        Game.waitState(4100);
        Game.press(Game.DOWN, Game.FIRE);
        assertEquals(0, GameBase.dialogOpen);
        Game.waitState(12290);
    }

    @Test
    public void storyAfterAnEarlierPlayAsksFirstRightSoftKeyKeepsLeftSoftKeyWipes() throws Exception {
        MainCanvas c = Game.canvas;
        synchronized (c) { // a save of a player at level 4
            GameBase.playCount = 3;
            GameBase.level = 4;
            GameBase.highestLevel = 4;
            GameBase.totalScore = 700;
            GameBase.resumePoint = 1;
            GameBase.firstSkillLevel = 2;
            GameBase.secondSkillLevel = 1;
            GameBase.tutorialDone = 1;
            MainCanvas.saveGame(0);
        }
        Game.menuEntry(0);
        Game.press(Game.FIRE);
        Game.waitState(4100);
        Game.press(Game.FIRE);
        assertEquals(1, GameBase.dialogOpen);
        assertEquals(0, GameBase.modeIndex);
        Game.press(Game.FIRE, Game.DOWN); // only the soft keys answer
        assertEquals(1, GameBase.dialogOpen);
        assertEquals(4100, GameBase.state);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(0, GameBase.dialogOpen);
        assertEquals(4100, GameBase.state);
        int[] saved = Game.record();
        assertEquals(4, saved[3]);
        assertEquals(3, saved[4]);
        assertEquals(700, saved[6]);

        Game.press(Game.FIRE);
        assertEquals(1, GameBase.dialogOpen);
        Game.press(Game.SOFT_LEFT);
        Game.waitState(12289);
        assertEquals(0, GameBase.dialogOpen);
        saved = Game.record();
        int[] wiped = {1, 0, 1, 0, 0, 0, 0, 0}; // level, plays, highest, score, resume, 3 skills
        for (int i = 0; i < wiped.length; i++) {
            assertEquals("record field " + (3 + i), wiped[i], saved[3 + i]);
        }
        assertEquals(1, saved[11]); // the tutorial stays done
        assertEquals(1, GameBase.level);
        assertEquals(0, GameBase.playCount);
        assertEquals(0, GameBase.totalScore);
        assertEquals(0, GameBase.secondSkillLevel);
    }
}
