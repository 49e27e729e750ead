/*
 * Loads texts into their numbered slots and wraps strings to a pixel width.
 */
import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.Test;

public class TextBundleTest {
    @Test
    public void loadsSectionsAtTheirStartSlots() throws Exception {
        TextBundle.texts = null;
        TextBundle.loadTexts(new TextFile("/texts.txt"));
        assertEquals("Play", TextBundle.getText(0));
        assertEquals("Options", TextBundle.getText(1));
        // Slot 2 is not filled by any section, so it stays null.
        assertNull(TextBundle.getText(2));
        assertEquals("About|us", TextBundle.getText(18));
        assertEquals("OK", TextBundle.getText(376));
        assertEquals("", TextBundle.getText(388));
    }

    @Test
    public void wrapsAtSpacesAndBars() throws Exception {
        TextRenderer.font = FontRendererTest.load();
        Vector lines = new Vector();
        // Width 12 holds "AB" but not "AB CD", so the line breaks at the space; a '|' breaks even
        // when 100 pixels would fit the whole string.
        assertEquals(2, TextBundle.wrapText(lines, "AB CD", 12));
        assertEquals("AB", lines.elementAt(0));
        assertEquals("CD", lines.elementAt(1));
        assertEquals(2, TextBundle.wrapText(lines, "A|B", 100));
        assertEquals("B", lines.elementAt(1));
    }
}
