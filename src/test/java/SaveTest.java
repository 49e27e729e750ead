import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import javax.microedition.rms.RecordStore;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issue 19: the 44-int save record in "dpddemo", Continue (the demo end screen in this build) and
 * the cheat code. The methods share one MIDlet and run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
    /**
     * A saved record: sound 1, vibration 1, level 4, play count 7, highest level 5, score 1234,
     * resume point 2, skills 1 2 3, tutorial done, endless unlocked, mission mode, hint flags 1 0 1,
     * volume 2, language 0, then story marks, endless marks, story scores, endless scores.
     */
    static final int[] SAVED = {1, 1, 0, 4, 7, 5, 1234, 2, 1, 2, 3, 1, 0, 0, 1, 1, 0, 0, 0, 1, 0, 1, 2, 0,
        3, 1, 4, 1, 5, 9, 2, 6, 5, 8, 5, 9, 20, 40, 60, 77, 50, 30, 10, 3};

    @Test
    public void t1_startReadsTheSaveContinueShowsTheDemoEndCheatAndSevenEndsALevel() throws Exception {
        // The record is in the store before the program's start-up reads it (after the splash).
        TrafficMayhem midlet = (TrafficMayhem) Emulator.start("TrafficMayhem");
        Game.canvas = midlet.screen;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int value : SAVED) {
            out.writeInt(value);
        }
        RecordStore store = RecordStore.openRecordStore("dpddemo", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        Game.at(4098);
        assertEquals("dpddemo", MainCanvas.storeName);
        assertArrayEquals(new int[] {1, 1, 4, 7, 5, 1234, 2, 1, 2, 3, 1, 1, 1, 0, 1, 2, 0},
                new int[] {GameBase.soundOn, GameBase.vibrationOn, GameBase.level, GameBase.playCount,
                    GameBase.highestLevel, GameBase.totalScore, GameBase.resumePoint, GameBase.firstSkillLevel,
                    GameBase.secondSkillLevel, GameBase.thirdSkillLevel, GameBase.tutorialDone,
                    GameBase.endlessUnlocked, GameBase.eventHintShown, GameBase.specialHintShown,
                    GameBase.bonusHintShown, GameBase.volume, MainCanvas.langIndex});
        assertTrue(GameBase.missionMode);
        assertArrayEquals(new byte[] {3, 1, 4, 1, 5}, GameBase.rankMarks);
        assertArrayEquals(new byte[] {9, 2, 6, 5, 8}, GameBase.endlessRankMarks);
        assertArrayEquals(new int[] {5, 9, 20, 40, 60}, GameBase.rankScores);
        assertArrayEquals(new int[] {77, 50, 30, 10, 3}, GameBase.endlessRankScores);
        assertEquals(77, GameBase.bestEndlessScore);

        // Answering the sound question saves (sound off, resume point 0): the writer puts every
        // other value back where the reader took it from.
        Game.press(Game.SOFT_RIGHT);
        Game.at(4099);
        int[] expected = SAVED.clone();
        expected[0] = 0;
        expected[7] = 0;
        assertArrayEquals(expected, Game.record());

        // Continue is selected (there is a game to continue); the demo shows its end screen.
        assertEquals(1, GameBase.menuIndex);
        Game.press(Game.FIRE);
        assertEquals(8194, GameBase.state);
        assertEquals(4, GameBase.level);
        Game.press(Game.SOFT_RIGHT);
        Game.at(4099);

        // The cheat: on, and '#'/'*' leave the level alone in the demo build.
        cheat();
        assertTrue(MainCanvas.cheatEnabled);
        Game.press('#', '*', '*');
        assertEquals(4, GameBase.level);
        assertEquals(4, Game.record()[3]);

        // A new game over the save (confirmed with -6), straight to level 1 (tutorial done).
        Game.press(Game.UP);
        assertEquals(0, GameBase.menuIndex);
        Game.press(Game.FIRE);
        Game.at(4100);
        Game.press(Game.FIRE);
        assertEquals(1, GameBase.dialogOpen);
        Game.press(Game.SOFT_LEFT);
        Game.at(12289);
        Game.press(Game.SOFT_RIGHT);
        Game.at(12291);
        Game.press(Game.SOFT_RIGHT);
        Game.at(12293);
        assertEquals(1, GameBase.level);
        Game.press(Game.FIRE);
        // '7' fills the gauge and the level is won.
        Game.press('7');
        assertTrue(GameBase.playerGauge >= GameBase.gaugeMax);
        Game.waitState(12304);
        assertEquals(GameBase.gaugeMax, GameBase.playerGauge);

        // Back to the menu: results, the level again, then pause and quit.
        for (int i = 0; i < 4 && GameBase.step == 0 && GameBase.state == 12304; i++) {
            Game.press(Game.FIRE);
        }
        Game.at(12305);
        for (int i = 0; i < 4 && GameBase.state == 12305; i++) {
            Game.press(Game.FIRE);
            Game.frames(2);
        }
        Game.at(12293);
        quitFromPause();
        cheat();
        assertFalse(MainCanvas.cheatEnabled);
    }

    @Test
    public void t2_cheatNeedsTheWholeCodeAndSevenInEndlessFillsGaugeAndBonus() throws Exception {
        Game.at(4099);
        assertEquals(1, GameBase.menuIndex);
        Game.press(Game.UP, Game.FIRE);
        Game.at(4100);
        Game.press(Game.DOWN, Game.FIRE);
        Game.at(12290);
        Game.press(Game.SOFT_RIGHT);
        Game.at(12294);
        assertEquals(1, GameBase.endlessLevel);
        int gauge = GameBase.playerGauge;
        // A wrong key in the code starts it over: no cheat, so '7' and '0' do nothing.
        Game.press('#', '0', '9', '0', '*', '7', '0');
        assertFalse(MainCanvas.cheatEnabled);
        assertEquals(12294, GameBase.state);
        assertEquals(gauge, GameBase.playerGauge);
        assertEquals(0, GameBase.endlessBonus);
        cheat();
        Game.press('7');
        assertEquals(100, GameBase.endlessBonus);
        long end = System.currentTimeMillis() + 5000;
        while (GameBase.endlessLevel < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(2, GameBase.endlessLevel);
        Game.at(12294);
        quitFromPause();
        cheat();
        assertFalse(MainCanvas.cheatEnabled);
    }

    @Test
    public void t3_unreadableSaveFallsBackToDefaultsAndIsRewritten() throws Exception {
        Game.at(4099);
        RecordStore store = RecordStore.openRecordStore("dpddemo", false);
        store.setRecord(1, new byte[] {0, 0, 0, 9}, 0, 4);
        store.closeRecordStore();
        synchronized (Game.canvas) {
            Game.canvas.loadSave();
        }
        assertArrayEquals(new int[] {0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 3, 0},
                new int[] {GameBase.soundOn, GameBase.vibrationOn, GameBase.level, GameBase.playCount,
                    GameBase.highestLevel, GameBase.totalScore, GameBase.resumePoint, GameBase.firstSkillLevel,
                    GameBase.tutorialDone, GameBase.endlessUnlocked, GameBase.eventHintShown,
                    GameBase.bonusHintShown, GameBase.volume, MainCanvas.langIndex});
        assertFalse(GameBase.missionMode);
        int[] saved = Game.record();
        assertEquals(44, saved.length);
        assertArrayEquals(new int[] {0, 0}, Arrays.copyOfRange(saved, 0, 2));
        assertArrayEquals(new int[] {1, 0, 1, 0, 0}, Arrays.copyOfRange(saved, 3, 8));
        assertEquals(3, saved[22]);
    }

    /** Pause (-7), up to Quit, fire, and -6 to confirm: back at the main menu. */
    static void quitFromPause() throws Exception {
        if (GameBase.state == 12293 && GameBase.gameStarted == 0) {
            Game.press(Game.FIRE);
        }
        Game.press(Game.SOFT_RIGHT);
        Game.at(12296);
        Game.press(Game.UP);
        assertEquals(GameData.pauseQuit, GameBase.pauseIndex);
        Game.press(Game.FIRE);
        assertTrue(GameBase.quitConfirm);
        Game.press(Game.SOFT_LEFT);
        Game.at(4099);
    }

    static void cheat() throws Exception {
        Game.press('#', '0', '0', '*');
    }
}
