/*
 * Drives the tutorial, entered from the help menu, through the game's own loop. JUnit runs the two
 * tests in name order, and test b starts from the help menu where test a ends. player saves a
 * level 7, skill 2 player who has not done the tutorial. tutorialFromHelp opens the tutorial, and
 * test a walks all four stages, then checks that level and skill are put back.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issue 13: the tutorial entered from the help menu by a player at level 7 with skill level 2.
 * Every stage is ended by its own rule; the counts of stages 1 to 3 are set short of their end
 * (as in TutorialTest) so the last car passes for real. Helpers are TutorialTest's.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TutorialMenuTest {
    static void player(int level, int skill) {
        // Run under the canvas lock so the game loop sees all four fields change together before
        // the save.
        TutorialTest.set(() -> {
            GameBase.level = level;
            GameBase.highestLevel = level;
            GameBase.secondSkillLevel = skill;
            GameBase.tutorialDone = 0;
            MainCanvas.saveGame(0);
        });
    }

    /** From the main menu: Help (item 5), then its first entry, the tutorial. */
    static void tutorialFromHelp() throws Exception {
        Game.menuEntry(5);
        Game.press(Game.FIRE);
        // After fire on Help the game is in state 4101, the same help menu screen test a returns
        // to at its end.
        Game.waitState(4101);
        assertEquals(0, GameBase.helpIndex);
        Game.press(Game.FIRE);
        Game.waitState(12292);
        // Two frames let the tutorial's first render set up the stage before callers check it.
        Game.frames(2);
    }

    @Test
    public void a_helpMenuWalkReturnsToTheHelpMenuWithLevelAndSkillPutBack() throws Exception {
        Game.menu();
        player(7, 2);
        tutorialFromHelp();
        assertEquals(1, GameBase.tutorialFromMenu);
        TutorialTest.at(1, 0);
        assertEquals(7, GameBase.levelBeforeTutorial);
        assertEquals(4, GameBase.layoutIndex);
        assertEquals(1, GameBase.activeCars);

        // Fire on steps 0 to 3 goes one step each, and fire on step 4 jumps to 15.
        for (int i = 0; i < 5; i++) TutorialTest.key(Game.FIRE);
        TutorialTest.at(1, 15);
        TutorialTest.key('2');
        // With steps 15..18 as 0/3..3/3, step 17 means 2/3, so one real car leaving completes the
        // count.
        TutorialTest.set(() -> GameBase.tutorialStep = 17);
        TutorialTest.until("3/3", () -> GameBase.tutorialStep == 18, 10000);
        // Putting signal 1 back to red after 3/3 moves the stage to step 20.
        TutorialTest.key('2');
        TutorialTest.at(1, 20);
        TutorialTest.key(Game.FIRE);

        TutorialTest.at(2, 0);
        assertEquals(7, GameBase.levelBeforeTutorial);
        for (int i = 0; i < 4; i++) TutorialTest.key(Game.FIRE);
        TutorialTest.at(2, 6);
        // Step 24 is 18/20, so drive only has to let two cars through to reach 50.
        TutorialTest.set(() -> GameBase.tutorialStep = 24);
        TutorialTest.drive(2, () -> GameBase.tutorialStep == 50, 20000);
        TutorialTest.key(Game.FIRE);

        TutorialTest.at(3, 0);
        // Stage 3 borrows the level 4 layout, while levelBeforeTutorial still holds 7 for the
        // return.
        assertEquals(4, GameBase.level);
        assertEquals(7, GameBase.levelBeforeTutorial);
        for (int i = 0; i < 5; i++) TutorialTest.key(Game.FIRE);
        TutorialTest.at(3, 8);
        // Two short of gaugeMax, so the cars drive lets through fill the gauge for real.
        TutorialTest.set(() -> GameBase.playerGauge = GameBase.gaugeMax - 2);
        TutorialTest.drive(3, () -> GameBase.tutorialStep == 32, 20000);
        TutorialTest.key(Game.FIRE);

        TutorialTest.at(4, 0);
        int[] steps = {1, 3, 4, 5};
        for (int s : steps) {
            TutorialTest.key(Game.FIRE);
            TutorialTest.at(4, s);
        }
        TutorialTest.until("timing demo", () -> GameBase.pressFrame == 20, 10000);
        Game.frames(1);
        // The timing demo lowers the skill to 1, and the canvas keeps the player's 2.
        assertEquals(1, GameBase.secondSkillLevel);
        assertEquals(2, Game.canvas.savedSecondSkillLevel);
        int[] rest = {6, 7, 8, 32};
        for (int s : rest) {
            TutorialTest.key(Game.FIRE);
            TutorialTest.at(4, s);
        }
        TutorialTest.key(Game.FIRE);
        // Because the tutorial was entered from the menu, the last fire returns to the help menu
        // instead of the story.
        Game.waitState(4101);
        assertEquals(7, GameBase.level);
        assertEquals(0, GameBase.levelBeforeTutorial);
        assertEquals(0, GameBase.tutorialFromMenu);
        assertEquals(1, GameBase.tutorialDone);
        assertEquals(1, GameBase.tutorialStage);
        assertEquals(0, GameBase.tutorialStep);
        assertEquals(2, GameBase.secondSkillLevel);
        assertEquals(-1, Game.canvas.savedSecondSkillLevel);
    }

    @Test
    public void b_afterTheTutorialANewGameGoesStraightToTheStory() throws Exception {
        // Relies on test a having left the game on the help menu, and SOFT_RIGHT leads back to
        // state 4099.
        Game.waitState(4101);
        Game.press(Game.SOFT_RIGHT);
        Game.waitState(4099);
        Game.menuEntry(0);
        Game.press(Game.FIRE);
        Game.waitState(4100);
        Game.press(Game.FIRE);
        Game.waitState(12289);
        // Fire is pressed until the intro ends, and with tutorialDone set the next state is 12291,
        // not the tutorial's 12292.
        TutorialTest.until("intro over", () -> GameBase.state != 12289, 20000, Game.FIRE);
        assertEquals(12291, GameBase.state);
        assertEquals(1, GameBase.level);
    }
}
