import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;
import org.junit.Test;

/**
 * The event mini-games (state 12295) through MainCanvas.keyPressed: timing (type 2, story level
 * 4), four-arrow sequence (type 3, level 5) and button mash (type 4, level 3), each won and missed,
 * and an endless event. A level is opened by code at its story screen, as MainCanvas opens it after
 * a level's skill choice (demoMode stays on), and the right soft key starts it. The event car is
 * marked by code as the traffic simulation marks it (decideAction, updateVehicle), since which car
 * it picks, and when, is random; the saved hint flag is set so that marking opens no hint.
 */
public class EventTest {
    static MainCanvas c;

    static void until(String what, long ms, BooleanSupplier cond) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(2);
        }
    }

    /** The first time, Play and Story from the main menu: the intro loads the scene data (8195). */
    static void ready(int skill) throws Exception {
        c = Game.menu();
        if (GameBase.objectImages == null) {
            Game.press(Game.FIRE);
            Game.waitState(4100);
            Game.press(Game.FIRE);
            Game.waitState(12289);
            assertNotNull(GameBase.objectImages);
        }
        GameBase.eventHintShown = 1;
        GameBase.secondSkillLevel = skill;
    }

    static void startStory(int lv, int skill) throws Exception {
        ready(skill);
        synchronized (c) {
            GameBase.missionMode = false;
            GameBase.level = lv;
            GameBase.state = 12291;
            GameBase.refreshText = true;
            GameBase.dialogIndex = 0;
            GameBase.step = 0;
            GameBase.frame = 0;
            c.loadStoryImages();
            c.setupLevel(0);
        }
        Game.press(Game.SOFT_RIGHT);
        assertEquals(12293, GameBase.state);
        Game.press(Game.FIRE);
        assertEquals(1, GameBase.gameStarted);
    }

    /** Marks a live car as the event car (type 1) and presses fire on it. */
    static void fireOnEventCar() throws Exception {
        int car = -1;
        long end = System.currentTimeMillis() + 3000;
        while (car < 0 && System.currentTimeMillis() < end) {
            synchronized (c) {
                car = GameBase.eventCar;
                for (int i = 0; car < 0 && i < GameBase.activeCars; i++) {
                    if (GameBase.cars[i][0] != 0) car = i;
                }
                if (car >= 0) {
                    GameBase.eventCar = car;
                    GameBase.eventType = 1;
                }
            }
            Thread.sleep(20);
        }
        assertTrue(car >= 0);
        Emulator.key(Game.FIRE);
    }

    /** Fire on the marked car picks the type; 5 frames on the event screen opens, fire skips its intro. */
    static void openEvent(int type) throws Exception {
        fireOnEventCar();
        if (type != 0) assertEquals(type, GameBase.eventType);
        Game.waitFor(12295, 3000);
        pressAt(3, Game.FIRE);
        until("event screen", 2000, () -> GameBase.eventPhase == 1);
    }

    static void pressAt(int frame, int key) throws Exception {
        until("frame " + frame, 6000, () -> GameBase.frame >= frame);
        Emulator.key(key);
    }

    /** Enters the four arrows from frame 40 on, one a frame; MainCanvas's arrow keys 0..3. */
    static void enterSequence(boolean right) throws Exception {
        int[] keys = {Game.UP, Game.RIGHT, Game.LEFT, Game.DOWN};
        for (int i = 0; i < 4; i++) {
            pressAt(40 + i, keys[(GameBase.sequenceTarget[i] + (right ? 0 : 1)) % 4]);
        }
    }

    /** Waits for the result, then closes it with a key once eventPhase is past 5. */
    static void closeByKey() throws Exception {
        until("result", 5000, () -> GameBase.eventPhase > 5);
        Emulator.key(Game.FIRE);
    }

    @Test
    public void timingEventScoresAnExactPressWithTheSkillBonusAndMissesAnEarlyOne() throws Exception {
        startStory(4, 2);
        openEvent(2);
        int target = GameBase.timingTarget;
        assertTrue(target >= 11 && target <= 20);
        pressAt(target, Game.FIRE);
        assertEquals(target, GameBase.pressFrame);
        Emulator.key(Game.FIRE); // too soon to close, and only the first press counts
        assertEquals(target, GameBase.pressFrame);
        assertEquals(12295, GameBase.state);
        // 10 plus the second skill level in a story level; only a reward of exactly 10 lowers
        // the chaos gauge.
        until("reward", 2000, () -> GameBase.eventReward == 12);
        int chaos = GameBase.rivalGauge;
        closeByKey();
        assertEquals(12293, GameBase.state);
        assertEquals(12, GameBase.eventPoints);
        assertEquals(chaos, GameBase.rivalGauge);
        assertEquals(0, GameBase.eventType);
        assertEquals(0, GameBase.eventReward);

        // The intro holds at frame 28 until fire. A press at frame 5 is far from every target
        // (11..20): no reward, and the result closes by itself past eventPhase 30.
        fireOnEventCar();
        Game.waitFor(12295, 3000);
        until("intro hold", 5000, () -> GameBase.frame == 28);
        Game.frames(4);
        assertTrue(GameBase.frame <= 29); // the loop counts to 29, the intro sets 28 back
        assertEquals(0, GameBase.eventPhase);
        Emulator.key(Game.FIRE);
        until("event screen", 2000, () -> GameBase.eventPhase == 1);
        chaos = GameBase.rivalGauge;
        pressAt(5, Game.FIRE);
        assertEquals(5, GameBase.pressFrame);
        until("result", 2000, () -> GameBase.eventPhase > 1);
        assertEquals(0, GameBase.eventReward);
        Game.waitFor(12293, 6000);
        assertEquals(12, GameBase.eventPoints);
        assertEquals(chaos, GameBase.rivalGauge);
    }

    @Test
    public void sequenceEventScoresFourRightArrowsAndNothingForWrongOnes() throws Exception {
        startStory(5, 0);
        openEvent(3);
        enterSequence(true);
        assertEquals(104, GameBase.sequenceHits);
        until("reward", 2000, () -> GameBase.eventPhase > 0 && GameBase.eventReward == 10);
        int chaos = GameBase.rivalGauge;
        closeByKey();
        assertEquals(12293, GameBase.state);
        assertEquals(10, GameBase.eventPoints);
        assertEquals(chaos - 10, GameBase.rivalGauge);

        openEvent(3);
        enterSequence(false);
        assertEquals(100, GameBase.sequenceHits);
        until("result", 2000, () -> GameBase.eventPhase > 1);
        assertEquals(0, GameBase.eventReward);
        chaos = GameBase.rivalGauge;
        closeByKey();
        assertEquals(12293, GameBase.state);
        assertEquals(10, GameBase.eventPoints);
        assertEquals(chaos, GameBase.rivalGauge);
    }

    @Test
    public void mashEventScoresAQuickFinishAndNothingWhenTimeRunsOut() throws Exception {
        startStory(3, 0);
        openEvent(4);
        int[] targets = GameBase.mashTargets.clone();
        int active = 0;
        for (int t : targets) {
            assertTrue(t == 0 || t == 3);
            if (t == 3) active++;
        }
        assertEquals(3, active);
        until("mash input", 2000, () -> GameBase.frame > 2);
        for (int b = 0; b < 6; b++) {
            for (int n = 0; n < targets[b]; n++) {
                Emulator.key('1' + b);
            }
        }
        assertEquals(9, GameBase.mashPresses);
        until("reward", 2000, () -> GameBase.eventReward == 10);
        // Closed by itself, a reward of 10 also lowers the chaos gauge.
        int chaos = GameBase.rivalGauge;
        Game.waitFor(12293, 6000);
        assertEquals(10, GameBase.eventPoints);
        assertEquals(chaos - 10, GameBase.rivalGauge);

        openEvent(4);
        int mashTime = GameBase.mashTime;
        assertTrue(mashTime >= 45 && mashTime <= 88);
        int b = 0;
        while (GameBase.mashTargets[b] == 0) b++;
        Emulator.key('1' + b); // one press of three is not enough
        until("time out", mashTime * 150L + 2000, () -> GameBase.eventPhase > 1);
        assertEquals(0, GameBase.eventReward);
        closeByKey();
        assertEquals(12293, GameBase.state);
        assertEquals(10, GameBase.eventPoints);
    }

    @Test
    public void endlessEventPaysThePlayerGaugeWithoutTheSkillBonus() throws Exception {
        ready(2);
        synchronized (c) { // as the endless intro's last page starts endless play
            GameBase.step = 0;
            GameBase.state = 12294;
            c.loadEndlessImages();
            GameBase.level = 15;
            GameBase.endlessLevel = 1;
            GameBase.endlessBonus = 0;
            GameBase.frame = 0;
            c.setupLevel(0);
        }
        openEvent(0);
        int type = GameBase.eventType; // endless level 1 rolls 2 or 3
        assertTrue(type == 2 || type == 3);
        if (type == 2) {
            pressAt(GameBase.timingTarget, Game.FIRE);
        } else {
            enterSequence(true);
        }
        until("reward", 2000, () -> GameBase.eventReward == 10);
        int gauge = GameBase.playerGauge;
        closeByKey();
        assertEquals(12294, GameBase.state);
        assertEquals(gauge + 10, GameBase.playerGauge);
        assertEquals(0, GameBase.eventPoints);
    }
}
