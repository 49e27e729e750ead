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

    public static final void setPalette(int index) {
        int row = 0;
        if (index == 0) {
            row = 0;
        } else if (index == 1) {
            row = 1;
        } else if (index == 2) {
            row = 2;
        } else if (index == 3) {
            row = 3;
        }
        // Values 0 to 3 pass through unchanged, and any other value selects palette 0.
        font.selectPalette(row);
    }

    public static final void drawText(Graphics graphics, int x, int y, String text) {
        // The y is moved up by 6, and the anchor is TOP | LEFT, so the caller's y
        // lies 6 pixels below the top of the glyphs.
        font.drawString(graphics, text, x, y - 6, Graphics.TOP | Graphics.LEFT);
    }

    public static final void drawOutlinedText(Graphics graphics, int x, int y, String text, int mainPalette, int outlinePalette) {
        // The outline palette is drawn at all eight neighbouring offsets first, so the
        // main-palette copy at (x, y) lands on top.
        TextRenderer.setPalette(outlinePalette);
        TextRenderer.drawText(graphics, x, y + 1, text);
        TextRenderer.drawText(graphics, x, y - 1, text);
        TextRenderer.drawText(graphics, x - 1, y, text);
        TextRenderer.drawText(graphics, x + 1, y, text);
        TextRenderer.drawText(graphics, x + 1, y + 1, text);
        TextRenderer.drawText(graphics, x + 1, y - 1, text);
        TextRenderer.drawText(graphics, x - 1, y + 1, text);
        TextRenderer.drawText(graphics, x - 1, y - 1, text);
        TextRenderer.setPalette(mainPalette);
        TextRenderer.drawText(graphics, x, y, text);
    }

    public static final int measureText(String text) {
        if (text == null) {
            return 0;
        }
        return font.stringWidth(text);
    }

    public static final int getTextWidth(String text) {
        return TextRenderer.measureText(text);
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
