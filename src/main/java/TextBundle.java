/*
 * Keeps every UI string in one static table of 388 slots, filled by loadTexts from named TextFile
 * sections at fixed start indices and read back by id through getText. The drawing methods wrap a
 * string into the shared lines Vector and draw one line per entry through GameBase.drawTextLine.
 * wrappedTextId remembers which id that Vector was last wrapped for, so drawWrappedTextById can redraw the
 * same id without wrapping again, while any other draw resets it to -1.
 */
import java.util.Vector;

public final class TextBundle {
    public static String[] texts = null;
    public static Vector lines = null;
    public static int wrappedTextId = 0;

    public static final void initTexts() {
        texts = new String[0x184];
        lines = new Vector();
        TextBundle.resetWrapCache();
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

    public static final void loadSegment(TextFile textFile, String name, int start) {
	String[] section;
	if ((section = textFile.getSection(name)) == null || section.length == 0) return;
	for (int i = 0; i < section.length; ++i) {
            texts[start + i] = section[i];
        }
    }

    public static final void resetWrapCache() {
        wrappedTextId = -1;
    }

    public static final String getText(int id) {
        // Ids past the table give an empty string; negative ids throw, and slots that no section
        // filled return null.
        if (id >= texts.length) return "";
        return texts[id];
    }

    // Splits the text at '|' and at spaces or hyphens so that no line exceeds the given pixel width.
    public static final int wrapText(Vector out, String text, int maxWidth) {
        if (out == null || text == null) {
            return 0;
        }
        out.removeAllElements();
        // lineStart marks where the current line starts, breakAt the last allowed break point, and
        // width the pixel width so far, with each char adding its width plus 1.
        int lineStart = 0;
        int breakAt = 0;
        int width = 0;
        int length = text.length();
        int i = 0;
        while (i <= length) {
            boolean lineEnds = false;
            char c = '|';
            // One step past the end, a virtual '|' flushes the last line.
            if (i < length) {
                c = text.charAt(i);
            }
            // A space or hyphen becomes a break point unless it sits in the last two characters or
            // is followed by ':', '?' or '!', which keeps that punctuation on the same line; a
            // hyphen breaks after itself, so it stays on the first line.
            if ((c == ' ' || c == '-') && i < length - 2 && text.charAt(i + 1) != ':' && text.charAt(i + 1) != '?' && text.charAt(i + 1) != '!') {
                breakAt = i;
                if (c == '-') {
                    breakAt = i + 1;
                }
            }
            if (c == '|') {
                lineEnds = true;
            } else if ((width = width + TextRenderer.font.charWidth(c) + 1) > maxWidth) {
                lineEnds = true;
            }
            if (lineEnds) {
                // With no break point since the line start, or at an explicit '|', the line is cut
                // at the current character, even mid-word.
                if (breakAt == lineStart || c == '|') {
                    breakAt = i;
                }
                if (breakAt != lineStart) {
                    // Example at 6 px per char with maxWidth = 20: in "ab cd" the 'c' brings the width to
                    // 24, so i rewinds to the space at 2 and "ab" is added; the sentinel at 5 then
                    // adds "cd", and the method returns 2.
                    i = breakAt;
                }
                if (c == '|' || c == ' ' && text.charAt(i) == ' ') {
                    ++i;
                }
                if (lineStart <= breakAt) {
                    out.addElement(text.substring(lineStart, breakAt).trim());
                    lineStart = i;
                    breakAt = i;
                } else {
                    lineStart = i + 1;
                    breakAt = i + 1;
                }
                width = 0;
                continue;
            }
            ++i;
        }
        return out.size();
    }

    public static final void drawTextById(int x, int y, int id) {
        TextBundle.drawText(x, y, TextBundle.getText(id));
    }

    public static final void drawText(int x, int y, String text) {
        TextBundle.drawWrappedText(x, y, text, GameBase.screenWidth - x + 2, TextRenderer.getFontHeight(), true);
    }

    public static final void drawWrappedText(int x, int y, String text, int maxWidth, int lineHeight, boolean rewrap) {
        int lineCount = 0;
        // 124 is '|'; text with no separator that fits the width is drawn directly, and the cached
        // lines are left alone.
        if (text.indexOf(124) == -1 && TextRenderer.getTextWidth(text) < maxWidth) {
            GameBase.drawTextLine(x, y, new StringBuffer().append("").append(text).toString());
        } else {
            // Rewrapping is skipped only when rewrap is false and lines already holds entries, which
            // then reuses whatever was wrapped last.
            lineCount = !rewrap && lines.size() > 0 ? lines.size() : TextBundle.wrapText(lines, text, maxWidth);
        }
        for (int i = 0; i < lineCount; ++i) {
            GameBase.drawTextLine(x, y + i * lineHeight, new StringBuffer().append("").append(lines.elementAt(i)).toString());
        }
        TextBundle.resetWrapCache();
    }

    public static final void drawWrappedTextById(int x, int y, int id, int maxWidth, int lineHeight) {
        TextBundle.drawWrappedText(x, y, TextBundle.getText(id), maxWidth, lineHeight, id != wrappedTextId);
        // drawWrappedText sets wrappedTextId to -1 before returning, so the id is recorded after the
        // call.
        wrappedTextId = id;
    }

    public static final void drawWrappedTextByIdRewrap(int x, int y, int id, int maxWidth, int lineHeight, boolean rewrap) {
        TextBundle.drawWrappedText(x, y, TextBundle.getText(id), maxWidth, lineHeight, rewrap);
        wrappedTextId = id;
    }
}
