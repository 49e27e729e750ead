/*
 * Draws and measures text with two bitmap fonts, each loaded from an image and metrics resource
 * pair, and picks between them through the shared outlineEnabled flag. loadFonts, reached through
 * init, must run before any draw or measure call, since every other method uses the static fonts
 * directly. setStyle only restyles the normal font, while the outline path of drawText sets the
 * outline font's styles itself. drawOutlinedText builds a border by calling drawText repeatedly at
 * one-pixel offsets.
 */
import javax.microedition.lcdui.Graphics;

public final class FontManager
{
    public static BitmapFont normalFont;
    public static BitmapFont outlineFont;
    /**
     * Zero selects the outline font in drawText and getLineHeight; any other value, including the
     * initial 1, selects the normal font.
     */
    public static int outlineEnabled = 1;

    public static final byte[][] NORMAL_FONT_DATA =
    {
        {-1, -1, -1, -1, -1, -1,  0x55, (byte)0x7C, (byte)0xF5, 0x6C},
        {-1, -1, -1, 0x64, (byte)0xBE, (byte)0xE6,  0x29, 0x33, 0x74, (byte)0xF9},
        {-1, -1, -1, -1, -1, 0,  0x78, 0x7E, 26, (byte)0xE1},
        {-1, -1, -1, -1, 0, 0,  (byte)0xEB, 0x5A, (byte)0xE7, (byte)0x93}
    };

    public static final byte[][] OUTLINE_FONT_DATA =
    {
        {0,  0, 0, -1, -1,  0, (byte)0x88, (byte)0xDB, 0x70, 0x50},
        {0,  0, 0, -1,  0,  0,  0x1B, -1, (byte)0x8D, 0x22}
    };

    public static final void init()
    {
        loadFonts();
    }

    public static final void loadFonts()
    {
        // Any exception ends loading quietly; if the first font fails, the second is never
        // assigned and stays null.
        try
        {
            normalFont = new BitmapFont(NORMAL_FONT_DATA);
            normalFont.load("/font.png", "/font.bin");
            normalFont.yOffset = 1;

            outlineFont = new BitmapFont(OUTLINE_FONT_DATA);
            outlineFont.load("/fontb.png", "/fontb.bin");
            outlineFont.yOffset = -1;
        }
        catch (Exception e)
        {
            return;
        }
    }

    public static final void setStyle(int style)
    {
        int fontStyle;
        // Styles 0 to 3 pass through unchanged; any other value, such as 7 or -1, falls back to 0.
        if (style == 0)
            fontStyle = 0;
        else if (style == 1)
            fontStyle = 1;
        else if (style == 2)
            fontStyle = 2;
        else if (style == 3)
            fontStyle = 3;
        else
            fontStyle = 0;
        normalFont.setStyle(fontStyle);
    }

    public static final void drawText(Graphics g, int x, int y, String str)
    {
        if (outlineEnabled == 0)
        {
            // Outline font: four diagonal passes in style 1, then the body in style 0
            outlineFont.setStyle(1);
            outlineFont.drawText(g, str, x + 1, y - 6 + 1, Graphics.TOP | Graphics.LEFT);
            outlineFont.drawText(g, str, x + 1, y - 6 - 1, Graphics.TOP | Graphics.LEFT);
            outlineFont.drawText(g, str, x - 1, y - 6 + 1, Graphics.TOP | Graphics.LEFT);
            outlineFont.drawText(g, str, x - 1, y - 6 - 1, Graphics.TOP | Graphics.LEFT);
            outlineFont.setStyle(0);
            outlineFont.drawText(g, str, x, y - 6, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            // Both paths shift the text up by 6 pixels, so a call with y = 20 puts the top edge at
            // 14.
            normalFont.drawText(g, str, x, y - 6, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static final void drawOutlinedText(Graphics g, int x, int y, String str, int bodyColor, int outlineColor)
    {
        setStyle(outlineColor);
        drawText(g, x, y + 1, str);
        drawText(g, x, y - 1, str);
        drawText(g, x - 1, y, str);
        drawText(g, x + 1, y, str);
        // With the outline font selected, stopping here leaves only the four orthogonal copies,
        // each of which drawText already renders with its own border and body.
        if (outlineEnabled == 0)
        {
            return;
        }
        // The normal path makes nine passes in total: four orthogonal, four diagonal, then the
        // body in bodyColor on top.
        drawText(g, x + 1, y + 1, str);
        drawText(g, x + 1, y - 1, str);
        drawText(g, x - 1, y + 1, str);
        drawText(g, x - 1, y - 1, str);
        setStyle(bodyColor);
        drawText(g, x, y, str);
    }

    public static final void setOutlineEnabled(int enabled)
    {
        outlineEnabled = enabled;
    }

    public static final int measureText(String str)
    {
        int totalWidth = 0;
        if (str == null)
            return 0;
        totalWidth = FontManager.normalFont.measureText(str);
        return totalWidth;
    }

    public static final int getTextWidth(String str)
    {
        return measureText(str);
    }

    public static final int getLineHeight()
    {
        if (outlineEnabled == 0)
        {
            return (DeviceInfo.productCode == 0x3006) ? 17 : 14;
        }
        return normalFont.lineHeight;
    }
}
