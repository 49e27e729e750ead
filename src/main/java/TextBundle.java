/*
 * Keeps every UI string in one static table of 388 slots, filled by loadTexts from named TextFile
 * sections at fixed start indices and read back by id through getText. The drawing methods wrap a
 * string into the shared lines Vector and draw one line per entry through GameBase.drawTextLine.
 * lastStyle remembers which id that Vector was last wrapped for, so drawStyledText can redraw the
 * same id without wrapping again, while any other draw resets it to -1.
 */
import java.util.Vector;

public final class TextBundle {
    public static String[] texts = null;
    public static Vector lines = null;
    public static int lastStyle = 0;

    public static final void initTexts() {
        texts = new String[0x184];
        lines = new Vector();
        TextBundle.resetStyle();
    }

    public static final void loadTexts(TextFile textFile) {
        if (texts == null) {
            TextBundle.initTexts();
        }
	// Sections load in ascending start order, so a section longer than its gap spills into the
	// next section's slots and is then overwritten by that section; a missing or empty section
	// leaves its slots unchanged.
	loadSegment(textFile, "menu", 0);
	loadSegment(textFile, "about", 18);
	loadSegment(textFile, "events", 20);
	loadSegment(textFile, "intro", 25);
	loadSegment(textFile, "end", 29);
	loadSegment(textFile, "help", 30);
	loadSegment(textFile, "game", 31);
	loadSegment(textFile, "lost", 52);
	loadSegment(textFile, "streets", 61);
	loadSegment(textFile, "rank", 77);
	loadSegment(textFile, "briefing", 83);
	loadSegment(textFile, "msg", 135);
	loadSegment(textFile, "tutorial", 138);
	loadSegment(textFile, "story", 193);
	loadSegment(textFile, "promo", 288);
	loadSegment(textFile, "credits", 315);
	loadSegment(textFile, "menutext", 360);
	loadSegment(textFile, "imgtext", 373);
	loadSegment(textFile, "softkey", 376);
    }

    public static final void loadSegment(TextFile textFile, String string, int n) {
	String[] strArray;
	if ((strArray = textFile.getSection(string)) == null || strArray.length == 0) return;
	for (int i = 0; i < strArray.length; ++i) {
            texts[n + i] = strArray[i];
        }
    }

    public static final void resetStyle() {
        lastStyle = -1;
    }

    public static final String getText(int n) {
        // Ids past the table give an empty string; negative ids throw, and slots that no section
        // filled return null.
        if (n >= texts.length) return "";
        return texts[n];
    }

    // Splits the text at '|' and at spaces or hyphens so that no line exceeds the given pixel width.
    public static final int wrapText(Vector vector, String string, int n) {
        if (vector == null || string == null) {
            return 0;
        }
        vector.removeAllElements();
        // n2 marks where the current line starts, n3 the last allowed break point, and n4 the
        // pixel width so far, with each char adding its width plus 1.
        int n2 = 0;
        int n3 = 0;
        int n4 = 0;
        int n5 = string.length();
        int i = 0;
        while (i <= n5) {
            boolean bl = false;
            char c = '|';
            // One step past the end, a virtual '|' flushes the last line.
            if (i < n5) {
                c = string.charAt(i);
            }
            // A space or hyphen becomes a break point unless it sits in the last two characters or
            // is followed by ':', '?' or '!', which keeps that punctuation on the same line; a
            // hyphen breaks after itself, so it stays on the first line.
            if ((c == ' ' || c == '-') && i < n5 - 2 && string.charAt(i + 1) != ':' && string.charAt(i + 1) != '?' && string.charAt(i + 1) != '!') {
                n3 = i;
                if (c == '-') {
                    n3 = i + 1;
                }
            }
            if (c == '|') {
                bl = true;
            } else if ((n4 = n4 + TextRenderer.font.charWidth(c) + 1) > n) {
                bl = true;
            }
            if (bl) {
                // With no break point since the line start, or at an explicit '|', the line is cut
                // at the current character, even mid-word.
                if (n3 == n2 || c == '|') {
                    n3 = i;
                }
                if (n3 != n2) {
                    // Example at 6 px per char with n = 20: in "ab cd" the 'c' brings the width to
                    // 24, so i rewinds to the space at 2 and "ab" is added; the sentinel at 5 then
                    // adds "cd", and the method returns 2.
                    i = n3;
                }
                if (c == '|' || c == ' ' && string.charAt(i) == ' ') {
                    ++i;
                }
                if (n2 <= n3) {
                    vector.addElement(string.substring(n2, n3).trim());
                    n2 = i;
                    n3 = i;
                } else {
                    n2 = i + 1;
                    n3 = i + 1;
                }
                n4 = 0;
                continue;
            }
            ++i;
        }
        return vector.size();
    }

    public static final void drawTextById(int n, int n2, int n3) {
        TextBundle.drawText(n, n2, TextBundle.getText(n3));
    }

    public static final void drawText(int n, int n2, String string) {
        TextBundle.drawWrappedText(n, n2, string, GameBase.screenWidth - n + 2, TextRenderer.getFontHeight(), true);
    }

    public static final void drawWrappedText(int n, int n2, String string, int n3, int n4, boolean bl) {
        int n5 = 0;
        // 124 is '|'; text with no separator that fits the width is drawn directly, and the cached
        // lines are left alone.
        if (string.indexOf(124) == -1 && TextRenderer.getTextWidth(string) < n3) {
            GameBase.drawTextLine(n, n2, new StringBuffer().append("").append(string).toString());
        } else {
            // Rewrapping is skipped only when bl is false and lines already holds entries, which
            // then reuses whatever was wrapped last.
            n5 = !bl && lines.size() > 0 ? lines.size() : TextBundle.wrapText(lines, string, n3);
        }
        for (int i = 0; i < n5; ++i) {
            GameBase.drawTextLine(n, n2 + i * n4, new StringBuffer().append("").append(lines.elementAt(i)).toString());
        }
        TextBundle.resetStyle();
    }

    public static final void drawStyledText(int n, int n2, int n3, int n4, int n5) {
        boolean bl;
        bl = n3 != lastStyle;
        TextBundle.drawWrappedText(n, n2, TextBundle.getText(n3), n4, n5, bl);
        // drawWrappedText sets lastStyle to -1 before returning, so the id is recorded after the
        // call.
        lastStyle = n3;
    }

    public static final void drawStyledTextAt(int n, int n2, int n3, int n4, int n5, boolean bl) {
        TextBundle.drawWrappedText(n, n2, TextBundle.getText(n3), n4, n5, bl);
        lastStyle = n3;
    }
}
