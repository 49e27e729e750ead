import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issue 11: the help menu (help text, keys, credits), options, about, portal and demo-end screens
 * reached from the main menu. One MIDlet per JVM: each test starts at the main menu, and the
 * portal's left soft key, which quits, runs last (methods run in name order).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuScreensTest {
    @Before
    public void atMainMenu() throws Exception {
        Game.toMenu();
    }

    @Test
    public void a_helpMenuShowsHelpTextKeysPagesAndCreditsAndGoesBack() throws Exception {
        Game.menuEntry(5);
        Game.press(Game.FIRE);
        assertEquals(4101, GameBase.state);
        assertEquals(0, GameBase.helpIndex);
        Game.press(Game.UP); // wraps to the last entry
        assertEquals(3, GameBase.helpIndex);
        Game.press(Game.DOWN, Game.DOWN);
        assertEquals(1, GameBase.helpIndex);

        // Help text: wrapped into pages of linesPerPage lines; left and right page and wrap.
        Game.press(Game.FIRE);
        assertEquals(4104, GameBase.state);
        Game.frames(2);
        int pages = GameBase.helpPageCount;
        int lines = TextBundle.lines.size();
        int per = GameBase.linesPerPage;
        assertEquals((lines + per - 1) / per, pages);
        assertTrue(pages > 2);
        assertEquals(0, GameBase.helpPage);
        Game.press(Game.JOY_LEFT);
        assertEquals(pages - 1, GameBase.helpPage);
        assertEquals((pages - 1) * per, GameBase.firstLine);
        assertEquals(pages * per, GameBase.lastLine);
        Game.press(Game.JOY_RIGHT, Game.JOY_RIGHT);
        assertEquals(1, GameBase.helpPage);
        assertEquals(per, GameBase.firstLine);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(4101, GameBase.state);
        assertEquals(0, GameBase.helpPage);
        assertEquals(1, GameBase.helpIndex);

        // Keys: four pages that wrap both ways.
        Game.press(Game.DOWN, Game.FIRE);
        assertEquals(4105, GameBase.state);
        assertEquals(0, GameBase.keysPage);
        Game.press(Game.JOY_LEFT);
        assertEquals(3, GameBase.keysPage);
        Game.press(Game.JOY_RIGHT);
        assertEquals(0, GameBase.keysPage);
        Game.press(Game.JOY_RIGHT, Game.JOY_RIGHT);
        assertEquals(2, GameBase.keysPage);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(4101, GameBase.state);
        assertEquals(0, GameBase.keysPage);

        // Credits: the third line is the version, marked as the demo.
        Game.press(Game.DOWN, Game.FIRE);
        assertEquals(4117, GameBase.state);
        Game.frames(2);
        assertEquals("v" + TrafficMayhem.getVersion() + " Demo", TextBundle.lines.elementAt(2));
        assertEquals((TextBundle.lines.size() + per - 1) / per, GameBase.creditsPageCount);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(4101, GameBase.state);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(4099, GameBase.state);
        assertEquals(0, GameBase.helpIndex);
    }

    @Test
    public void b_optionsChangeSoundVolumeAndVibrationAreSavedOnLeavingAndReadBack() throws Exception {
        GameBase.soundOn = 0;
        GameBase.vibrationOn = 0;
        GameBase.volume = 3;
        Game.menuEntry(4);
        Game.press(Game.FIRE);
        assertEquals(4112, GameBase.state);
        assertEquals(0, GameBase.optionIndex);
        // One language installed: no language row, so three options that wrap.
        assertEquals(1, MainCanvas.langCount);
        Game.press(Game.UP);
        assertEquals(GameData.optionVibration, GameBase.optionIndex);
        Game.press(Game.DOWN);
        assertEquals(GameData.optionSound, GameBase.optionIndex);

        // Sound: fire, up and down toggle it; turning it on starts the music (sound 1).
        Game.press(Game.FIRE);
        assertEquals(1, GameBase.soundOn);
        assertEquals(1, GameBase.currentSound);
        Game.press(Game.RIGHT);
        assertEquals(0, GameBase.soundOn);
        Game.press(Game.LEFT);
        assertEquals(1, GameBase.soundOn);

        // Volume 1..5: up lowers, down raises, both wrap.
        Game.press(Game.DOWN);
        assertEquals(GameData.optionVolume, GameBase.optionIndex);
        Game.press(Game.LEFT, Game.LEFT);
        assertEquals(1, GameBase.volume);
        Game.press(Game.LEFT);
        assertEquals(5, GameBase.volume);
        Game.press(Game.RIGHT);
        assertEquals(1, GameBase.volume);
        Game.press(Game.FIRE);
        assertEquals(2, GameBase.volume);

        // Vibration toggles.
        Game.press(Game.DOWN, Game.FIRE);
        assertEquals(GameData.optionVibration, GameBase.optionIndex);
        assertEquals(1, GameBase.vibrationOn);
        Game.press(Game.FIRE);
        assertEquals(0, GameBase.vibrationOn);
        Game.press(Game.FIRE);
        assertEquals(1, GameBase.vibrationOn);

        Game.press(Game.SOFT_RIGHT);
        assertEquals(4099, GameBase.state);
        assertEquals(0, GameBase.optionIndex);
        int[] saved = Game.record();
        assertEquals(1, saved[0]);
        assertEquals(1, saved[1]);
        assertEquals(2, saved[22]);
        // The next start reads them back (loadSave, at the start's fourth frame).
        synchronized (Game.canvas) {
            GameBase.soundOn = 0;
            GameBase.vibrationOn = 0;
            GameBase.volume = 4;
            Game.canvas.loadSave();
        }
        assertEquals(1, GameBase.soundOn);
        assertEquals(1, GameBase.vibrationOn);
        assertEquals(2, GameBase.volume);
    }

    @Test
    public void c_aboutFlipsTwoPagesAndTheDemoEndWaitsBeforeTheStoreLink() throws Exception {
        Game.menuEntry(2);
        Game.press(Game.FIRE);
        assertEquals(4113, GameBase.state);
        assertEquals(0, GameBase.aboutPage);
        Game.press(Game.JOY_RIGHT);
        assertEquals(1, GameBase.aboutPage);
        Game.press(Game.JOY_RIGHT);
        assertEquals(0, GameBase.aboutPage);
        Game.press(Game.JOY_LEFT);
        assertEquals(1, GameBase.aboutPage);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(4099, GameBase.state);
        Game.press(Game.FIRE); // opens again on the first page
        assertEquals(4113, GameBase.state);
        assertEquals(0, GameBase.aboutPage);
        Game.press(Game.SOFT_RIGHT);

        // Demo build: Continue shows the demo end screen.
        GameBase.playCount = 1;
        Game.menuEntry(1);
        Game.press(Game.FIRE);
        assertEquals(8194, GameBase.state);
        assertNotNull(MainCanvas.demoUrl);
        Emulator.key(Game.SOFT_LEFT); // within the first 5 frames: ignored
        assertEquals(8194, GameBase.state);
        assertFalse(GameBase.quitRequested);
        Game.frames(2);
        assertEquals(MainCanvas.demoMessage.substring(0, 8), ((String) TextBundle.lines.elementAt(0)).substring(0, 8));
        assertEquals((TextBundle.lines.size() + GameBase.linesPerPage - 1) / GameBase.linesPerPage, GameBase.demoPageCount);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(4099, GameBase.state);
        GameBase.playCount = 0;
    }

    @Test
    public void d_portalShowsItsTextAndTheLeftSoftKeyOpensItAndQuits() throws Exception {
        // Without a portal in lang.txt the menu has one entry less (as the start-up sets it), and
        // the entries after About move up: entry 3 is then Options.
        synchronized (Game.canvas) {
            MainCanvas.hasPortal = false;
            GameData.mainMenuCount--;
        }
        try {
            Game.menuEntry(3);
            Game.press(Game.FIRE);
            assertEquals(4112, GameBase.state);
            Game.press(Game.SOFT_RIGHT);
            assertEquals(4099, GameBase.state);
        } finally {
            synchronized (Game.canvas) {
                MainCanvas.hasPortal = true;
                GameData.mainMenuCount++;
            }
        }

        Game.menuEntry(3);
        Game.press(Game.FIRE);
        assertEquals(8193, GameBase.state);
        Game.frames(2);
        assertTrue(MainCanvas.portalText.startsWith((String) TextBundle.lines.elementAt(0)));
        assertEquals((TextBundle.lines.size() + GameBase.linesPerPage - 1) / GameBase.linesPerPage, GameBase.portalPageCount);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(4099, GameBase.state);
        Game.press(Game.FIRE);
        assertEquals(8193, GameBase.state);
        Game.press(Game.SOFT_LEFT);
        assertTrue(GameBase.quitRequested);
        Game.canvas.thread.join(3000);
        assertFalse(Game.canvas.thread.isAlive());
    }
}
