/*
 * Bitmap font drawn from one row of glyphs in an indexed PNG whose PLTE chunk has two entries
 * (index 0 is made transparent by the PNG's tRNS chunk). Each palette row holds the 6 bytes of
 * that PLTE data followed by its 4-byte CRC, so load makes one recoloured copy of the image per
 * row by overwriting those 10 bytes before decoding, and selectPalette picks the copy to draw.
 *
 * The metrics file (unsigned bytes): lineHeight, firstChar, count, then count widths in pixels of
 * the chars firstChar .. firstChar+count-1. The glyphs stand side by side from x 0 in char order,
 * each lineHeight tall. A char outside that range measures 0 and draws nothing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class FontRenderer {
    public int charSpacing = 0;
    public int lineHeight = 0;
    private byte[][] palette;
    private Image[] images = null;
    private Image image = null;
    private int firstChar = 0;
    private int[] widths = new int[0];
    private int[] offsets = new int[0];

    public FontRenderer(byte[][] palette) {
        this.palette = palette;
    }

    public final void load(String imagePath, String metricsPath) throws Exception {
        byte[] metrics = TextFile.readResource(metricsPath);
        lineHeight = metrics[0] & 0xff;
        firstChar = metrics[1] & 0xff;
        int count = metrics[2] & 0xff;
        widths = new int[count];
        offsets = new int[count];
        int x = 0;
        for (int i = 0; i < count; ++i) {
            offsets[i] = x;
            widths[i] = metrics[3 + i] & 0xff;
            x += widths[i];
        }
        byte[] png = TextFile.readResource(imagePath);
        int plte = FontRenderer.findPalette(png);
        int rows = palette == null ? 0 : palette.length;
        images = new Image[rows > 0 ? rows : 1];
        for (int k = 0; k < images.length; ++k) {
            if (k < rows) {
                System.arraycopy(palette[k], 0, png, plte, 10);
            }
            images[k] = Image.createImage(png, 0, png.length);
        }
        image = images[0];
    }

    // Gives the offset of the PLTE chunk's data; the chunk must hold exactly two entries.
    private static final int findPalette(byte[] png) throws Exception {
        int pos = 8;
        while (pos + 8 <= png.length) {
            int length = (png[pos] & 0xff) << 24 | (png[pos + 1] & 0xff) << 16 | (png[pos + 2] & 0xff) << 8 | png[pos + 3] & 0xff;
            if (png[pos + 4] == 'P' && png[pos + 5] == 'L' && png[pos + 6] == 'T' && png[pos + 7] == 'E') {
                if (length != 6) break;
                return pos + 8;
            }
            pos += 12 + length;
        }
        throw new Exception("font image needs a PLTE chunk of two entries");
    }

    public final void selectPalette(int row) {
        if (images != null && row >= 0 && row < images.length) {
            image = images[row];
        }
    }

    public final int charWidth(char c) {
        int glyph = c - firstChar;
        if (glyph < 0 || glyph >= widths.length) return 0;
        return widths[glyph];
    }

    public final int stringWidth(String string) {
        int width = 0;
        for (int i = 0; i < string.length(); ++i) {
            width += this.charWidth(string.charAt(i)) + charSpacing;
        }
        return width;
    }

    // Draws from the top left corner at (x, y); callers pass the anchor TOP | LEFT only.
    public final void drawString(Graphics graphics, String string, int x, int y, int anchor) {
        for (int i = 0; i < string.length(); ++i) {
            int glyph = string.charAt(i) - firstChar;
            int width = this.charWidth(string.charAt(i));
            if (width > 0 && image != null) {
                graphics.drawRegion(image, offsets[glyph], 0, width, lineHeight, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
            }
            x += width + charSpacing;
        }
    }
}
