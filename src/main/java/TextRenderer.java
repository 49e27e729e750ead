/*
 * Static front end to one FontRenderer loaded from /font.png and /font.bin with four palette rows.
 * drawOutlinedText layers eight shifted copies in one palette under a centred copy in another, and
 * measureText backs the width checks that TextBundle uses for wrapping.
 */
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
    public static FontRenderer font = null;
    public static final byte[][] palette;

    public static final void init() {
        TextRenderer.loadFont();
    }

    public static final void loadFont() {
        try {
            // Exceptions are swallowed here, so callers get no signal of whether the font loaded.
            font = new FontRenderer(palette);
            font.load("/font.png", "/font.bin");
	    	font.charSpacing = 1;
        }
        catch (Exception exception) {
            // empty catch block
        }
    }

    public static final void setPalette(int n) {
        int n2 = 0;
        if (n == 0) {
            n2 = 0;
        } else if (n == 1) {
            n2 = 1;
        } else if (n == 2) {
            n2 = 2;
        } else if (n == 3) {
            n2 = 3;
        }
        // Values 0 to 3 pass through unchanged, and any other value selects palette 0.
        font.selectPalette(n2);
    }

    public static final void drawText(Graphics graphics, int n, int n2, String string) {
        // The y is moved up by 6, and anchor 20 is Graphics.TOP | Graphics.LEFT, so the caller's y
        // lies 6 pixels below the top of the glyphs.
        font.drawString(graphics, string, n, n2 - 6, 20);
    }

    public static final void drawOutlinedText(Graphics graphics, int n, int n2, String string, int n3, int n4) {
        // The outline palette n4 is drawn at all eight neighbouring offsets first, so the
        // main-palette copy at (n, n2) lands on top.
        TextRenderer.setPalette(n4);
        TextRenderer.drawText(graphics, n, n2 + 1, string);
        TextRenderer.drawText(graphics, n, n2 - 1, string);
        TextRenderer.drawText(graphics, n - 1, n2, string);
        TextRenderer.drawText(graphics, n + 1, n2, string);
        TextRenderer.drawText(graphics, n + 1, n2 + 1, string);
        TextRenderer.drawText(graphics, n + 1, n2 - 1, string);
        TextRenderer.drawText(graphics, n - 1, n2 + 1, string);
        TextRenderer.drawText(graphics, n - 1, n2 - 1, string);
        TextRenderer.setPalette(n3);
        TextRenderer.drawText(graphics, n, n2, string);
    }

    public static final int measureText(String string) {
        if (string == null) {
            return 0;
        }
        int n = 0;
        n = font.stringWidth(string);
        return n;
    }

    public static final int getTextWidth(String string) {
        return TextRenderer.measureText(string);
    }

    public static final int getFontHeight() {
        return font.lineHeight;
    }

    static {
        palette = new byte[][]{{0, 0, 0, -8, -8, -8, 113, -77, -118, 60},
                {0, 0, 0, 100, -66, -26, -39, -106, 30, 72}, {0, 0, 0, -1, -1, 0, -120, -37, 112, 80},
                {0, 0, 0, -1, 0, 0, 27, -1, -115, 34}};
    }
}
