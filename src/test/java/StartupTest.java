/*
 * Starts the MIDlet in the emulator and follows it through start-up to the main menu and out
 * again. Along the way it checks the demo flags, the text, font and object resources, the first
 * save, menu movement, pause handling and the exit question.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class StartupTest {
    @Test
    public void startsToTheMenuMovesOverItAndQuitsAfterAsking() throws Exception {
        TrafficMayhem midlet = (TrafficMayhem) Emulator.start("TrafficMayhem");
        Game.canvas = midlet.screen;
        // Waits up to ten seconds for the first start-up state, then for 4098, where the fire
        // press below turns sound on.
        Game.waitFor(4097, 10000);
        Game.waitState(4098);
        assertTrue(MainCanvas.demoMode);
        assertTrue(MainCanvas.hasPortal);
        assertEquals(7, GameData.mainMenuCount);
        // The shipped resources give the readers what their callers need.
        for (int id = 0; id < 388; id++) {
            assertTrue("text " + id, TextBundle.getText(id).length() > 0);
        }
        assertTrue(TextBundle.getText(5).indexOf('|') > 0);
        assertTrue(TextRenderer.getFontHeight() > 0);
        assertTrue(TextRenderer.measureText("Wm") > TextRenderer.measureText("i"));
        GameBase.loadObjectData("/object.bin");
        GameBase.loadImagePack("/object.pak");
        assertTrue(GameBase.objectData.length >= 20);
        assertTrue(GameBase.objectImages.length >= 71);
        assertNotNull(GameBase.objectImages[70]);

        Game.press(Game.FIRE);
        Game.waitState(4099);
        assertEquals(1, GameBase.soundOn);
        RecordStore store = RecordStore.openRecordStore("dpddemo", false);
        // Byte 3 is the low byte of the record's first four-byte value, so the save has stored
        // sound as 1.
        assertEquals(1, store.getRecord(1)[3]);

        // Nothing to continue yet: Continue (1) is skipped both ways, and the list wraps.
        Game.press(Game.DOWN);
        assertEquals(2, GameBase.menuIndex);
        Game.press(Game.UP);
        assertEquals(0, GameBase.menuIndex);
        Game.press(Game.UP);
        // Up from entry 0 wraps to entry 6, the last of the seven menu entries.
        assertEquals(6, GameBase.menuIndex);

        Game.canvas.hideNotify();
        assertTrue(GameBase.hidden);
        Game.canvas.showNotify();
        assertFalse(GameBase.hidden);

        // Exit asks first; the right soft key keeps the game, the left one quits.
        Game.press(Game.FIRE);
        assertTrue(GameBase.exitConfirm);
        Game.press(Game.SOFT_RIGHT);
        assertFalse(GameBase.exitConfirm);
        assertEquals(4099, GameBase.state);
        Game.press(Game.FIRE, Game.SOFT_LEFT);
        assertTrue(GameBase.quitRequested);
        // The loop thread has to end within three seconds once quitting is confirmed.
        Game.canvas.thread.join(3000);
        assertFalse(Game.canvas.thread.isAlive());
    }
}
