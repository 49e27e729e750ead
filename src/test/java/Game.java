import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.rms.RecordStore;

/**
 * Starts the TrafficMayhem MIDlet in MicroEmulator, headless with an in-memory record store, once
 * per JVM (surefire forks one JVM per test class), and drives its canvas with keys as the emulator
 * delivers them. The game loop runs on its own thread at its own pace; the waits follow it.
 */
public final class Game {
    public static final int FIRE = '5', UP = '2', DOWN = '8', LEFT = '4', RIGHT = '6';
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /** The emulator's arrow keys: their game actions LEFT and RIGHT become -802 and -803. */
    public static final int JOY_LEFT = -3, JOY_RIGHT = -4;
    static MainCanvas canvas;

    /** Starts the MIDlet if needed and waits for the main menu, answering the sound question. */
    public static MainCanvas menu() throws Exception {
        if (canvas == null) {
            TrafficMayhem midlet = (TrafficMayhem) Emulator.start("TrafficMayhem");
            canvas = midlet.screen;
            waitState(4098);
            press(SOFT_RIGHT);
            waitState(4099);
        }
        return canvas;
    }

    /**
     * Puts the game back on the main menu as the pause menu's quit does, if a test left it
     * elsewhere, with no dialog open and the menu cursor where the menu starts.
     */
    public static void toMenu() throws Exception {
        MainCanvas c = menu();
        if (GameBase.state != 4099) {
            synchronized (c) {
                c.stopSound();
                GameBase.dialogOpen = 0;
                GameBase.modeIndex = 0;
                GameBase.state = 4099;
                MainCanvas.loadOptionImages();
                c.resetMenu();
                GameBase.menuIndex = c.canContinue() ? 1 : 0;
                GameBase.frame = 0;
            }
        }
    }

    /** Moves the main menu's cursor to an entry. */
    public static void menuEntry(int index) throws Exception {
        for (int i = 0; i < 8 && GameBase.menuIndex != index; i++) {
            press(index < GameBase.menuIndex ? UP : DOWN);
        }
        assertEquals(index, GameBase.menuIndex);
    }

    /** Presses each key once the current screen is past the frames that ignore keys. */
    public static void press(int... keys) throws Exception {
        for (int i = 0; i < keys.length; i++) {
            long end = System.currentTimeMillis() + 5000;
            while (GameBase.frame < 8 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            Emulator.key(keys[i]);
        }
    }

    public static void waitState(int state) throws Exception {
        waitFor(state, 20000);
    }

    public static void waitFor(int state, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (GameBase.state != state && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(state, GameBase.state);
    }

    /** Waits for the state and two more frames, so a frame number set in its first paint is settled. */
    public static void at(int state) throws Exception {
        waitState(state);
        frames(2);
    }

    /** Waits for a number of game frames. */
    public static void frames(int n) throws Exception {
        int seen = 0, last = GameBase.frame;
        long end = System.currentTimeMillis() + n * 300L + 2000;
        while (seen < n && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            if (GameBase.frame != last) {
                last = GameBase.frame;
                seen++;
            }
        }
    }

    /** The 44 ints of the saved record in the demo build's record store. */
    public static int[] record() throws Exception {
        RecordStore store = RecordStore.openRecordStore("dpddemo", false);
        byte[] bytes = store.getRecord(1);
        store.closeRecordStore();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        int[] values = new int[bytes.length / 4];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
        return values;
    }
}
