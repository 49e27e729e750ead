/*
 * Tests the bitmap font renderer against a small test font. It checks the widths of single chars
 * and of strings with a char spacing set, and checks that drawing takes its colours from the
 * selected palette row. Each test loads a fresh renderer after setting up the emulator device.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class FontRendererTest {
    /** The test font: 5 px tall, chars ' '..'Z', ' ' 2 px wide, 'I' 1 px, the rest 3 px. */
    static FontRenderer load() throws Exception {
        // Sets up the emulator device before any image is created or loaded.
        Emulator.device();
        FontRenderer font = new FontRenderer(TextRenderer.palette);
        font.load("/testfont.png", "/testfont.bin");
        return font;
    }

    @Test
    public void measuresCharsAndStrings() throws Exception {
        FontRenderer font = load();
        font.charSpacing = 1;
        assertEquals(5, font.lineHeight);
        assertEquals(3, font.charWidth('A'));
        assertEquals(1, font.charWidth('I'));
        assertEquals(2, font.charWidth(' '));
        assertEquals(0, font.charWidth('a'));
        // Each char adds its width plus the spacing, a char outside the font included: A 3+1, I
        // 1+1, space 2+1, a 0+1, giving 10.
        assertEquals(4 + 2 + 3 + 1, font.stringWidth("AI a"));
    }

    @Test
    public void drawsInTheSelectedPaletteRow() throws Exception {
        FontRenderer font = load();
        Image image = Image.createImage(10, 5);
        font.selectPalette(1);
        font.drawString(image.getGraphics(), " A", 0, 0, 20);
        font.selectPalette(3);
        font.drawString(image.getGraphics(), "A", 5, 0, 20);
        int[] rgb = new int[10];
        // Reads row 2, the middle of the 5 px line, across all 10 columns.
        image.getRGB(rgb, 0, 10, 0, 2, 10, 1);
        assertEquals(0xffffff, rgb[0] & 0xffffff);
        // Pixels 2 and 6 fall on the two drawn 'A's, one in palette row 1 and one in row 3. Pixels
        // 0 and 9 lie outside any glyph and keep the new image's white.
        assertEquals(0x64bee6, rgb[2] & 0xffffff);
        assertEquals(0xff0000, rgb[6] & 0xffffff);
        assertEquals(0xffffff, rgb[9] & 0xffffff);
    }
}
