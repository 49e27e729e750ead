import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issue 13, the tutorial's side branches: a fourth car in stage 1, a crash in stage 2, the skip
 * key (-7) and the end that comes by itself 50 frames after the last message, from the help
 * menu. Helpers are TutorialTest's.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TutorialRulesTest {
    @Test
    public void a_aFourthCarInStageOneAndACrashInStageTwoRestartTheCount() throws Exception {
        Game.menu();
        TutorialMenuTest.player(7, 2);
        TutorialMenuTest.tutorialFromHelp();
        for (int i = 0; i < 5; i++) TutorialTest.key(Game.FIRE);
        TutorialTest.at(1, 15);
        // 3/3 with the signal still green: the next car that leaves starts the count again.
        TutorialTest.key('2');
        TutorialTest.set(() -> GameBase.tutorialStep = 18);
        TutorialTest.until("fourth car", () -> GameBase.tutorialStep != 18, 10000);
        assertEquals(15, GameBase.tutorialStep);
        assertEquals(3, GameBase.signalStates[0]);
        TutorialTest.key('2');
        TutorialTest.set(() -> GameBase.tutorialStep = 18);
        TutorialTest.at(1, 20);
        TutorialTest.key(Game.FIRE);

        TutorialTest.at(2, 0);
        for (int i = 0; i < 4; i++) TutorialTest.key(Game.FIRE);
        TutorialTest.at(2, 6);
        // At 14/20, two of the queued cars are put on one spot inside the crossing and checked
        // as drawCars checks them: the tutorial's crash screen is 4121.
        TutorialTest.set(() -> {
            GameBase.tutorialStep = 20;
            int[][] cars = GameBase.cars;
            cars[0][6] = 4;
            cars[1][6] = 4;
            cars[1][4] = cars[0][4];
            cars[1][7] = cars[0][7];
            Game.canvas.checkCollision(0, 1);
        });
        assertEquals(4121, GameBase.state);
        // After the crash screen the tutorial explains again (steps 100, 101) and counts from 0/20.
        Game.waitFor(12292, 6000);
        Game.frames(1);
        assertEquals(2, GameBase.tutorialStage);
        assertEquals(100, GameBase.tutorialStep);
        assertArrayEquals(new int[] {2, 2, 2, 2}, GameBase.signalStates);
        TutorialTest.key('2');
        assertEquals(2, GameBase.signalStates[0]);
        TutorialTest.key(Game.FIRE);
        TutorialTest.at(2, 101);
        TutorialTest.key(Game.FIRE);
        TutorialTest.at(2, 6);
        TutorialTest.key('2');
        assertEquals(3, GameBase.signalStates[0]);
    }

    @Test
    public void b_skipAndTheIdleEndReturnToTheHelpMenuWithLevelAndSkillPutBack() throws Exception {
        // Stage 2 done (set), fire opens stage 3 on the level 4 layout; -7 there skips to the menu.
        TutorialTest.set(() -> GameBase.tutorialStep = 50);
        TutorialTest.key(Game.FIRE);
        TutorialTest.at(3, 0);
        assertEquals(4, GameBase.level);
        TutorialTest.key(Game.SOFT_RIGHT);
        Game.waitState(4101);
        assertEquals(7, GameBase.level);
        assertEquals(0, GameBase.tutorialFromMenu);
        assertEquals(1, GameBase.tutorialDone);
        assertEquals(1, GameBase.tutorialStage);

        // Again, into stage 4 as the fire on stage 3's last step does; then let the end come by itself.
        Game.press(Game.FIRE);
        Game.waitState(12292);
        assertEquals(1, GameBase.tutorialFromMenu);
        TutorialTest.set(() -> {
            GameBase.tutorialStage = 4;
            GameBase.tutorialStep = 0;
            Game.canvas.setupLevel(GameBase.level);
            GameBase.frame = 0;
        });
        for (int s : new int[] {1, 3, 4, 5}) {
            TutorialTest.key(Game.FIRE);
            TutorialTest.at(4, s);
        }
        TutorialTest.until("timing demo", () -> GameBase.pressFrame == 20, 10000);
        Game.frames(1);
        assertEquals(1, GameBase.secondSkillLevel);
        for (int s : new int[] {6, 7, 8, 32}) {
            TutorialTest.key(Game.FIRE);
            TutorialTest.at(4, s);
        }
        Game.frames(45);
        assertEquals(12292, GameBase.state);
        Game.waitFor(4101, 3000);
        Game.frames(1);
        assertEquals(7, GameBase.level);
        assertEquals(0, GameBase.levelBeforeTutorial);
        assertEquals(0, GameBase.tutorialFromMenu);
        assertEquals(1, GameBase.tutorialStage);
        assertEquals("timing demo's skill level put back", 2, GameBase.secondSkillLevel);
        assertEquals(-1, Game.canvas.savedSecondSkillLevel);
    }
}
