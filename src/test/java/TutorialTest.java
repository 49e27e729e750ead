import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

/**
 * Issue 13: the tutorial (state 12292) entered from a new game, walked through its four stages by
 * keys and the game loop. Stage 1 is played in full; in stages 2 and 3 the test sets the count
 * (tutorialStep 24, "18/20") and the gauge (gaugeMax - 2) short of the end so that the last cars
 * pass for real, to keep the wall time down.
 */
public class TutorialTest {
    /** Signal 1..4 are switched by '2' (isUpKey), '6' (isRightKey), '8' (isDownKey), '4' (isLeftKey). */
    static final int[] SIGNAL_KEYS = {'2', '6', '8', '4'};

    @Test
    public void newGameWalksTheFourStagesAndStartsLevelOneStory() throws Exception {
        Game.menu();
        assertEquals(0, GameBase.tutorialDone);
        Game.press(Game.FIRE);
        Game.waitState(4100);
        Game.press(Game.FIRE);
        Game.waitState(12289);
        until("intro over", () -> GameBase.state != 12289, 20000, Game.FIRE);
        Game.waitState(12292);
        assertEquals(0, GameBase.tutorialFromMenu);
        Game.frames(2);

        // Stage 1: one car; steps 0..4 only explain (signal keys do nothing), fire on 4 jumps to 15.
        at(1, 0);
        assertEquals(1, GameBase.activeCars);
        assertEquals(50, GameBase.gaugeMax);
        key('2');
        assertEquals(2, GameBase.signalStates[0]);
        for (int i = 1; i <= 4; i++) {
            key(Game.FIRE);
            at(1, i);
        }
        key(Game.FIRE);
        at(1, 15);
        // Only signal 1 exists in stage 1 (its table row switches 2 -> 3).
        key('6');
        key('8');
        key('4');
        assertArrayEquals(new int[] {2, 2, 2, 2}, GameBase.signalStates);
        key('2');
        assertEquals(3, GameBase.signalStates[0]);
        // Each car that leaves counts one of three; after 3/3 the signal must go back to red.
        until("three cars", () -> GameBase.tutorialStep >= 18, 25000);
        assertEquals(1, GameBase.activeCars);
        key('2');
        assertEquals(2, GameBase.signalStates[0]);
        at(1, 20);
        key('2');
        assertEquals(2, GameBase.signalStates[0]);
        key(Game.FIRE);

        // Stage 2: five cars, from side 2 while explaining; signals switch from step 6 to 26.
        at(2, 0);
        Game.frames(2);
        assertEquals(5, GameBase.activeCars);
        for (int i = 0; i < 5; i++) assertEquals(2, GameBase.cars[i][0]);
        key('2');
        assertEquals(2, GameBase.signalStates[0]);
        key(Game.FIRE);
        key(Game.FIRE);
        key(Game.FIRE);
        at(2, 3);
        key(Game.FIRE);
        at(2, 6);
        for (int s = 0; s < 4; s++) {
            key(SIGNAL_KEYS[s]);
            assertEquals(3, GameBase.signalStates[s]);
            key(SIGNAL_KEYS[s]);
            assertEquals(2, GameBase.signalStates[s]);
        }
        set(() -> GameBase.tutorialStep = 24);
        drive(2, () -> GameBase.tutorialStep == 50, 20000);
        Game.frames(2);
        assertArrayEquals(new int[] {2, 2, 2, 2}, GameBase.signalStates);
        assertEquals(0, GameBase.signalId);
        assertEquals(1, GameBase.levelBeforeTutorial);
        key('2');
        assertEquals(2, GameBase.signalStates[0]);
        key(Game.FIRE);

        // Stage 3: the gauges on the level 4 layout; signal 2 goes to 0, signal 3 to 1, no signal 4.
        at(3, 0);
        assertEquals(4, GameBase.level);
        assertEquals(3, GameBase.layoutIndex);
        assertEquals(16, GameBase.playerGauge);
        key('6');
        assertEquals(2, GameBase.signalStates[1]);
        for (int i = 0; i < 4; i++) key(Game.FIRE);
        at(3, 4);
        key(Game.FIRE);
        at(3, 8);
        key('6');
        assertEquals(0, GameBase.signalStates[1]);
        key('6');
        key('8');
        assertEquals(1, GameBase.signalStates[2]);
        key('8');
        key('4');
        assertArrayEquals(new int[] {2, 2, 2, 2}, GameBase.signalStates);
        set(() -> GameBase.playerGauge = GameBase.gaugeMax - 2);
        drive(3, () -> GameBase.tutorialStep == 32, 20000);
        assertTrue(GameBase.playerGauge >= GameBase.gaugeMax);
        key(Game.FIRE);

        // Stage 4: step 1 goes to 3; steps 3/4 the wait demo, 5/6 the timing demo, 7/8 the crash demo.
        at(4, 0);
        Game.frames(2); // the stage's car count is set by its first render
        assertEquals(1, GameBase.activeCars);
        key('2');
        assertEquals(2, GameBase.signalStates[0]);
        key(Game.FIRE);
        at(4, 1);
        key(Game.FIRE);
        at(4, 3);
        Game.frames(2);
        assertEquals(3, GameBase.signalStates[0]);
        // While the car is past y 88 it is held for 9 frames of each 16.
        until("car held at the light", () -> GameBase.tutorialBlink == 2, 10000);
        int heldY = GameBase.cars[0][7];
        assertTrue(GameBase.tutorialSavedY > 88);
        until("still held", () -> GameBase.tutorialBlink == 7, 2000);
        assertEquals(heldY, GameBase.cars[0][7]);
        key(Game.FIRE);
        at(4, 4);
        key(Game.FIRE);
        at(4, 5);
        assertTrue(GameBase.tutorialTimer < 5); // restarted by the fire on step 4
        int skill = GameBase.secondSkillLevel;
        until("timing demo", () -> GameBase.pressFrame == 20, 10000);
        Game.frames(2);
        assertEquals(2, GameBase.eventType);
        assertEquals(20, GameBase.timingTarget);
        assertEquals(0, GameBase.activeCars);
        assertEquals(1, GameBase.secondSkillLevel);
        assertEquals(skill, Game.canvas.savedSecondSkillLevel);
        assertEquals(10 + 1, GameBase.eventReward);
        key(Game.FIRE);
        at(4, 6);
        Game.frames(25); // the player reads step 6 while the timing demo keeps running
        key(Game.FIRE);
        at(4, 7);
        Game.frames(2);
        assertEquals(0, GameBase.activeCars);
        assertEquals(3, GameBase.signalStates[0]);
        assertEquals(0, GameBase.signalStates[1]);
        // The crash demo loops tutorialFrame 4..21 and holds at 12 for about 20 frames.
        until("crash held", () -> GameBase.tutorialPause > 0, 5000);
        assertEquals(12, GameBase.tutorialFrame);
        until("crash goes on", () -> GameBase.tutorialFrame > 12, 5000);
        assertEquals(0, GameBase.tutorialPause);
        key(Game.FIRE);
        at(4, 8);
        key(Game.FIRE);
        at(4, 32);

        key(Game.FIRE);
        Game.waitState(12291);
        assertEquals(1, GameBase.level);
        assertEquals(1, GameBase.tutorialDone);
        assertEquals(1, GameBase.tutorialStage);
        assertEquals(0, GameBase.tutorialStep);
        assertEquals(0, GameBase.dialogIndex);
        assertEquals("timing demo's skill level put back", skill, GameBase.secondSkillLevel);
        assertEquals(-1, Game.canvas.savedSecondSkillLevel);
        byte[] record = RecordStore.openRecordStore("dpddemo", false).getRecord(1);
        assertEquals(1, record[11 * 4 + 3]);
        assertEquals(1, record[3 * 4 + 3]);
    }

    // ---- helpers ----

    static void key(int code) throws Exception {
        Emulator.key(code);
        Game.frames(1);
    }

    static void set(Runnable r) {
        synchronized (Game.canvas) {
            r.run();
        }
    }

    static void at(int stage, int step) throws Exception {
        until("stage " + stage + " step " + step,
                () -> GameBase.tutorialStage == stage && GameBase.tutorialStep == step, 3000);
    }

    /** Waits for cond, pressing the optional key (past the first frames) while waiting. */
    static void until(String what, BooleanSupplier cond, long ms, int... keys) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out waiting for " + what + ": state " + GameBase.state + " stage "
                    + GameBase.tutorialStage + " step " + GameBase.tutorialStep,
                    System.currentTimeMillis() < end);
            if (keys.length > 0) Game.press(keys);
            else Thread.sleep(20);
        }
    }

    /**
     * Plays the signals until cond: one signal green at a time, switched only when no car is
     * inside the crossing (column 6 in 3..5), so no two cars meet.
     */
    static void drive(int stage, BooleanSupplier cond, long ms) throws Exception {
        int sides = stage == 2 ? 4 : 3;
        int open = -1, side = -1;
        long openedAt = 0, end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out: state " + GameBase.state + " step " + GameBase.tutorialStep,
                    System.currentTimeMillis() < end);
            assertEquals(12292, GameBase.state);
            Thread.sleep(50);
            int n = GameBase.activeCars;
            if (open >= 0) {
                boolean waiting = false;
                for (int i = 0; i < n; i++)
                    if (GameBase.cars[i][0] == open + 1 && GameBase.cars[i][6] <= 2) waiting = true;
                if (!waiting || System.currentTimeMillis() - openedAt > 3000) {
                    Emulator.key(SIGNAL_KEYS[open]);
                    open = -1;
                }
                continue;
            }
            boolean busy = false;
            for (int i = 0; i < n; i++)
                if (GameBase.cars[i][6] >= 3 && GameBase.cars[i][6] <= 5) busy = true;
            if (busy) continue;
            side = (side + 1) % sides;
            Emulator.key(SIGNAL_KEYS[side]);
            open = side;
            openedAt = System.currentTimeMillis();
        }
    }
}
