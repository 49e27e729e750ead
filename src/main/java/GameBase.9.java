/*
 * A Canvas that draws the game's screens onto the shared screenGraphics from a large pool of
 * static state: stage select, title logo, an end-sequence state machine, a level-up burst, list
 * and info panels, HUD overlays, goal counters and the in-game view. Nearly every method reads
 * screenWidth, screenHeight, originX, offsetY2 and the frame counter animFrame2. animFrame2 drives
 * blinking (through modulo tests) and phase changes (through thresholds). Several methods move
 * offsetY2 or originX for the duration of a draw and then move them back, so the order of those
 * adjustments matters. Text goes through BitmapFont and TextBox, whose palette must be set before
 * each draw.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All drawing state is static, so every helper and every instance sees the same values. The
 * methods assume screenGraphics, the screen size and the images are set before they run.
 */
public class GameBase extends Canvas {

    public Thread gameThread;

    // Shared graphics context
    public static Graphics screenGraphics;

    /**
     * When true, drawStageSelect draws the cursor above the panel; when false, it skips the cursor
     * and lifts the panel 4 px instead.
     */
    public static boolean compactLayout = true;
    public static final int[] cornerIndexA = {6, 2, 0, 7};
    public static final int[] cornerIndexC = {2, 4, 6, 3};

    public static Animation palette;
    /**
     * Passed to getPanelHeight and getItemHeight to size the list window; the end sequence sets it
     * to 4099.
     */
    public static int screenState2;
    public static int screenWidth;
    public static int screenHeight;
    public static int extraGap;
    public static int hitCount;
    public static int scrollOffset;
    /**
     * First wrapped line shown by drawLogEntries; it is reset to 0 whenever the text is rewrapped.
     */
    public static int frameIndex2;
    /**
     * Line count returned by the last wrap; drawStageSelect and drawInfoPanel use it to size or
     * shift their text.
     */
    public static int levelStep;
    public static int accentColor;
    public static long frameStartTime;
    public static int originX;
    /**
     * Vertical origin for panels; several methods shift it during a draw and restore some or all
     * of the shift on exit.
     */
    public static int offsetY2;
    public static int barX;
    /**
     * Frame counter for blinking and timed phases; the screen-sequence and end states reset it to
     * 0 when a phase changes.
     */
    public static int animFrame2;
    /**
     * Filled by wrapIntoBuffer; lineWidths receives the width of each wrapped line, up to 60
     * lines.
     */
    public static char[] textBuffer = new char[1024];
    public static int[] lineWidths = new int[60];
    public static int bufferLength;
    public static int cursorX;
    /**
     * Per-row data for the six rows of drawScreenSequence: measured text width and the current
     * right edge of the covering bar.
     */
    public static int[] rowWidths = new int[6];
    public static boolean needsReset;
    public static int elapsedTicks;
    public static int frameIndex;
    public static int cooldownK;
    public static int badCount;
    public static int bonusActive;
    public static int autoMode;
    public static int hudCoinCount;
    public static int hudGemCount;
    public static int alertType;
    public static int alertTimer;
    public static int backgroundColor;
    public static int offsetX;
    public static int offsetY;
    public static int alphaStep;
    public static int boxHeight;
    public static int bonusValue;
    /**
     * Up to 60 entities of 15 ints each; the code shown reads column 0 as a kind from 1 to 4 and
     * columns 4 and 7 as an x and y position.
     */
    public static int[][] entities = new int[60][15];
    public static int mode;
    public static int pageCount;
    public static int bonusCount;
    public static boolean needsReload;
    public static int blinkCounter;
    public static int itemsPerPage = 5;
    public static int blinkTick;
    public static int difficulty;
    public long startTime;
    public static int firstRowSubmode;
    public static int difficultyLevel;
    public static int cursorPosition;
    public static int bestCoins;
    public static int extraBonus;
    public static int bonusScore;
    public static int slotIndex;
    public static int selectedIndex;
    public static int animFrame;
    public static int currentStage;
    public static int bonusTimer;
    public static boolean autoScore;
    /**
     * Progress on the two current goals; drawCounters caps each at its target and sets the
     * matching flagsSet entry.
     */
    public static int[] pendingFlags = new int[2];
    public static boolean[] flagsSet = new boolean[2];
    public static int bonusStep;
    public static int slideOffset;
    public static int screenState;
    public static int[] rowSlide = new int[6];
    public static int rowPhase;
    public static int messageTimer;
    public static Image storyBackground;
    public static Image backgroundMain;
    public static Image endingImage;
    public static Image frameImage;
    public static Image gnomeSprites;
    public static Image arrowSprites;
    public static Image buttonSheet;
    public static Image arrowUpImage;
    public static Image levelUpStar;
    public static Image hudImage;
    public static Image glyphSheet;
    // Start offsets of the glyphs in glyphSheet; a glyph's width is the gap to the next entry
    public static final int[] glyphOffsets = {0, 8, 15, 23, 32, 40, 47, 57, 70, 79, 90, 97, 104, 110};

    /**
     * Draws three reward slots 28 px apart with boxed value labels, a blinking frame around the
     * selected slot, the slot's title and a wrapped description. In modes 3 and 4 the description
     * is replaced by fixed strings and the text is shifted to stay centred.
     */
    public final void drawStageSelect() {
        blitImage(backgroundMain, 0, 0);
        // Centres a 100x100 panel and lifts it 28 px; with screenHeight 176 the top is 76/2 - 2 -
        // 26 = 10.
        int left = (screenWidth - 100) / 2;
        int top = (screenHeight - 100) / 2 - 2 - 26;
        if (!compactLayout) {
            top -= 4;
        } else {
            drawCursor(top + 10);
        }
        // The highlight is visible on frames 0 to 2 of every 6; for modes above 2 it stays on
        // without blinking.
        if (animFrame2 % 6 < 3 || mode > 2) {
            // Each ring moves in one pixel horizontally and out one pixel vertically, so the outer
            // set runs from 25x32 to 21x36. For slotIndex 1 the first ring starts at left + 35.
            for (int ring = 0; ring < 3; ++ring) {
                fillRectQuick(left + 7 + ring + slotIndex * 28, top + 33 - ring, 25 - ring * 2, 32 + ring * 2, packRgb(0xFF, 0x69, 0xFF));
            }
            for (int ring = 0; ring < 3; ++ring) {
                fillRectQuick(left + 8 + ring + slotIndex * 28, top + 34 - ring, 23 - ring * 2, 30 + ring * 2, packRgb(0x8C, 0, 0x9C));
            }
        }
        int[] slotValues = new int[]{bestCoins, extraBonus, bonusScore};
        // Button images are taken from the sheet in reverse order: button 0 uses the 21 px cell at
        // y = 42 and button 2 the cell at y = 0.
        for (int button = 0; button < 3; ++button) {
            drawImageRegion(buttonSheet, 0, (2 - button) * 21, 21, 21, left + 9 + button * 28, top + 33);
        }
        top -= 13;
        String str;
        BitmapFont.setPalette(2);
        int slot;
        for (slot = 0; slot < 3; ++slot) {
            String label = new StringBuffer().append(lookupString(15)).append(slotValues[slot]).toString();
            // The label's left edge works out to left + 20 + slot*28 - width/2, which centres it
            // on the 21 px box starting at left + 9 + slot*28. For example, a 10 px label starts
            // at left + 15.
            int centerShift = 4 - BitmapFont.measureText(label) / 2;
            fillRectColor(left + 9 + slot * 28, top + 69, 21, 8, packRgb(90, 110, 150));
            drawLineRgb(left + 9 + slot * 28, top + 68, left + 9 + slot * 28, top + 69, 90, 110, 150);
            drawLineRgb(left + 21 + 8 + slot * 28, top + 68, left + 21 + 8 + slot * 28, top + 69, 90, 110, 150);
            drawLineRgb(left + 9 + 1 + slot * 28, top + 68 + 1 + 8, left + 9 + 1 + 21 - 3 + slot * 28, top + 68 + 1 + 8, 90, 110, 150);
            drawTextLine(left + 9 + 7 + slot * 28 + centerShift, top + 70, label);
        }
        // Modes 3 and 4 hide the slot title because their own message takes over the text area.
        if (mode != 3 && mode != 4) {
            BitmapFont.setPalette(2);
            int labelWidth = BitmapFont.measureText(lookupString(37 + slotIndex));
            TextBox.drawTextById((screenWidth - labelWidth) / 2, top + 86, 37 + slotIndex);
        }
        BitmapFont.setPalette(0);
        // Stays at the loop's end value when no slot matches
        int shownValue = slot;
        if (slotIndex == 0) {
            shownValue = bestCoins;
        } else if (slotIndex == 1) {
            shownValue = extraBonus;
        } else if (slotIndex == 2) {
            shownValue = bonusScore + 1;
        }
        if (mode == 3) {
            BitmapFont.setPalette(2);
            str = lookupString(43);
        } else if (mode == 4) {
            BitmapFont.setPalette(0);
            str = lookupString(45);
        } else {
            BitmapFont.setPalette(0);
            str = new StringBuffer().append(shownValue + 1).append(" ").append(lookupString(40 + slotIndex)).toString();
        }
        // Rewraps on reload and on the first frame; in modes 3 and 4 it rewraps every frame, so
        // frameIndex2 stays at 0 there.
        if (needsReload || animFrame2 == 1 || mode == 3 || mode == 4) {
            frameIndex2 = 0;
            // Wraps to a width of 78 px; the returned line count is what the vertical centring
            // below uses.
            levelStep = wrapIntoBuffer(textBuffer, str, bufferLength, 78, lineWidths);
            TextBox.resetStyle();
        }
        int textTop = top + 26 + 75;
        if (mode == 3 || mode == 4) {
            // In modes 3 and 4, the text moves down 6 px for each line short of two. A single line
            // with frameIndex2 at 0 is drawn 6 px lower.
            textTop += (2 - levelStep - frameIndex2) * 6;
        }
        drawLogEntries(left + 12, textTop);
        showCommandButtons();
    }

    /**
     * Fills the screen with black, loads the title picture for the current language, draws it
     * centred, then drops the image and requests garbage collection before redrawing
     * backgroundMain over it.
     */
    public final void drawTitleLogo() {
        backgroundColor = packRgb(0, 0, 0);
        fillPanel(0, 0, screenWidth, screenHeight, backgroundColor, 10);
        try {
            // The resource name is built from the language code; a code of "en" would give
            // "/title__en.png". A load failure is swallowed and leaves storyBackground unchanged.
            storyBackground = Image.createImage(new StringBuffer().append("/title__").append(GameMidlet.langCodes[GameMidlet.langIndex]).append(".png").toString());
        } catch (Exception ex) {
        }
        drawImageClipped(storyBackground, (screenWidth - storyBackground.getWidth()) / 2, offsetY2 + 4 - 28);
        // Clearing the reference before System.gc lets the title image be reclaimed, because it is
        // needed only for this one draw.
        storyBackground = null;
        System.gc();
        blitImage(backgroundMain, 0, 0);
    }

    /**
     * Runs the end sequence as a state machine in screenState. State 1 scrolls text upward for 107
     * frames. States 2 to 15 each show up to six rows from GameData.spritesC[screenState - 2],
     * revealed by sliding bars and then closed by growing bands. State 16 shows three centred
     * strings between dashed lines. State 17 shows endingImage, then saves and returns to the
     * title.
     */
    public final void drawScreenSequence() {
        int rowIndex = 0;
        int[] rowY = new int[]{70, 74, 78, 90, 101, 111};
        // On entry to a state, rows 1 to 5 start off the right edge, 10 px apart; with screenWidth
        // 176, row 1 starts at 186 and row 5 at 226. Row 0 keeps its current value.
        if (needsReset) {
            for (int row = 1; row < 6; ++row) {
                rowSlide[row] = screenWidth + 10 * row;
            }
            rowPhase = 0;
            animFrame2 = 0;
            needsReset = false;
        }
        slideOffset -= 2;
        // For this draw, everything is placed 42 px higher; the shift is undone just before state
        // 17 and the background strip are handled.
        offsetY2 -= 42;
        if (screenState == 1) {
            fillRectQuick(0, 0, screenWidth, screenHeight, packRgb(0, 0, 0));
        } else if (screenState == 17) {
            fillRectQuick(0, 0, screenWidth, screenHeight, packRgb(0xFF, 0xFF, 0xFF));
        } else {
            // Other states clear only the area below the text band, leaving the top of the screen
            // to the background strip drawn later.
            fillRectQuick(0, offsetY2 + 70, screenWidth, screenHeight, packRgb(0, 0, 0));
        }
        BitmapFont.setPalette(0);
        if (screenState == 1) {
            TextBox.drawStyledText((screenWidth - 82) / 2, offsetY2 + 130 + slideOffset, 29, 82, 10);
            // The test reduces to slideOffset <= -215. Because the decrement comes before drawing,
            // the text settles at -217 and stops scrolling.
            if (offsetY2 + 240 + slideOffset <= offsetY2 + 25) {
                slideOffset = -215;
            }
            if (animFrame2 >= 107) {
                screenState = 2;
                animFrame2 = 0;
                needsReset = true;
            }
        } else if (screenState > 1 && screenState < 16) {
            // Draws in three passes: the centred text, then accent bars from the left edge to
            // rowSlide that cover the text, then a tile at each bar's end. Each bar shrinks by 5
            // px per frame, uncovering the text from the right.
            for (int row = 0; row < 6; ++row) {
                // A zero entry marks an empty row, and no text or tile is drawn for it.
                if (GameData.spritesC[screenState - 2][row] != 0) {
                    rowWidths[row] = BitmapFont.measureText(lookupString(GameData.spritesC[screenState - 2][row]));
                    TextBox.drawStyledText((screenWidth - rowWidths[row]) / 2, offsetY2 + rowY[row], GameData.spritesC[screenState - 2][row], 176, 10);
                }
            }
            for (int row = 0; row < 6; ++row) {
                if (rowSlide[row] > 0) {
                    fillRectQuick(0, offsetY2 + rowY[row] - 3, rowSlide[row], 14, accentColor);
                }
            }
            for (int row = 0; row < 6; ++row) {
                if (GameData.spritesC[screenState - 2][row] != 0) {
                    if (row == 5) {
                        // Row 5 reuses tile 0 instead of a sixth tile.
                        drawTile(3, 0, rowSlide[row], offsetY2 + rowY[row]);
                    } else {
                        drawTile(3, row, rowSlide[row], offsetY2 + rowY[row]);
                    }
                }
                // Bars shrink even on empty rows, so the phase check below still fires when row 2
                // or row 5 is unused.
                rowSlide[row] -= 5;
            }
            if (rowPhase == 0) {
                // With screenWidth 176, row 2 starts at 196 and passes -20 after 44 frames, before
                // row 5 (starting at 226) passes -30. Either one moves the state to the closing
                // phase.
                if (rowSlide[5] < -30 || rowSlide[2] < -20) {
                    rowPhase = 1;
                    animFrame2 = 0;
                }
            } else if (rowPhase == 1) {
                // On frames 31 to 40, two bands grow inward from the top and bottom of each row
                // strip, one pixel per frame each, until they cover the text.
                if (animFrame2 > 30 && animFrame2 <= 40) {
                    for (int row = 0; row < 6; ++row) {
                        fillRectQuick(0, offsetY2 + rowY[row] - 2, screenWidth, animFrame2 - 30, accentColor);
                        fillRectQuick(0, offsetY2 + rowY[row] - 2 + 13 - (animFrame2 - 30), screenWidth, animFrame2 - 30, accentColor);
                    }
                }
                if (animFrame2 >= 40) {
                    // The next state begins with restaggered bars; after state 15 this leads into
                    // state 16.
                    ++screenState;
                    needsReset = true;
                }
            }
        } else if (screenState == 16) {
            BitmapFont.setPalette(2);
            int titleWidth = BitmapFont.measureText(lookupString(351));
            TextBox.drawTextById((screenWidth - titleWidth) / 2, offsetY2 + 86, 351);
            BitmapFont.setPalette(0);
            int secondWidth = BitmapFont.measureText(lookupString(352));
            TextBox.drawTextById((screenWidth - secondWidth) / 2, offsetY2 + 86 + 12, 352);
            int thirdWidth = BitmapFont.measureText(lookupString(353));
            TextBox.drawTextById((screenWidth - thirdWidth) / 2, offsetY2 + 86 + 24, 353);
            // Two dashed lines, 40 px apart, made of 5 px dashes every 7 px across 120 px starting
            // at originX.
            for (int dashX = 0; dashX < 120; dashX += 7) {
                for (int line = 0; line < 2; ++line) {
                    fillRectQuick(originX + dashX, offsetY2 + 80 + 40 * line, 5, 1, packRgb(0xFF, 0xFF, 0xFF));
                }
            }
            if (animFrame2 >= 40) {
                screenState = 17;
                animFrame2 = 0;
            }
        }
        offsetY2 -= -42;
        if (screenState == 17) {
            try {
                // The exception is swallowed, so a missing endingImage still lets the timer below
                // finish the sequence.
                drawImageRegion(endingImage, 0, 0, endingImage.getWidth(), endingImage.getHeight(), screenWidth / 2 - endingImage.getWidth() / 2, (screenHeight - endingImage.getHeight()) / 2);
            } catch (Exception ex) {
            }
            // After 30 frames of the ending picture, saveGame is called with 3, the title state
            // 4099 is set with its sound, and the counters are cleared. Each failing call is
            // swallowed on its own so the later steps still run.
            if (animFrame2 > 30) {
                try {
                    GameMidlet.saveGame(3);
                } catch (Exception ex) {
                }
                screenState2 = 4099;
                try {
                    requestSound(20);
                } catch (Exception ex) {
                }
                GameMidlet.loadOptionImages();
                drawTitle();
                blinkTick = 0;
                animFrame2 = 0;
                mode = 0;
            }
        }
        if (screenState != 16) {
            // Redraws the top of backgroundMain down to offsetY2 + 28, hiding anything drawn above
            // the text band. This happens in state 1, on a phase's first frame, or while a message
            // is showing.
            if (screenState == 1 || animFrame2 == 0 || messageTimer > 0) {
                drawImageRegion(backgroundMain, 0, 0, backgroundMain.getWidth(), offsetY2 + 70 - 42, 0, 0);
            }
        }
        if (screenState != 17) {
            showCommandButtons();
        }
    }

    /**
     * Plays a six-frame star burst for animFrame2 from 1 to 6, and otherwise draws a centred
     * outlined message. Each table row is one frame: entry 0 is the position of the large 15x14
     * star relative to originX and offsetY2, and entries 1 to 9 place the smaller sparkles
     * relative to it.
     */
    public final void drawAnimatedEffect() {
        int[][] offsetsX = new int[][]{{67, 9, 2, -7, 16, 10, 19, 5, 1, -6}, {39, 15, 24, 33, 10, 18, 8, 26, 31, 0}, {53, -8, -8, -34, 0, -14, 7, -4, -12, -7}, {73, -8, -17, -26, -9, -16, -2, -16, -23, -28}, {67, 9, 2, -7, 16, 10, 19, 5, 1, -6}, {39, 15, 24, 33, 10, 18, 8, 26, 31, 0}};
        int[][] offsetsY = new int[][]{{60, 15, 23, 25, 12, 26, 4, 14, 20, 20}, {62, -9, -3, -1, 24, -1, -9, -7, -7, 0}, {84, 1, -7, -4, -3, -3, -4, 10, 7, -25}, {79, 9, 5, 2, -1, 14, 17, -1, 9, -7}, {60, 15, 23, 25, 12, 26, 4, 14, 20, 20}, {62, -9, -3, -1, -4, -1, -9, -7, -7, 0}};
        blitImage(backgroundMain, 0, 0);
        for (int index = 0; index < barX; ++index) {
            updateVehicle(index);
        }
        // shiftY makes offsetY2 equal to screenHeight/2 - 79 during the draw; with screenHeight
        // 176, that is 9, and the message baseline lands at 9 + 65 + 5 = 79.
        int shiftY = -(offsetY2 + 65) + screenHeight / 2 - 10;
        offsetY2 -= 4;
        offsetY2 += shiftY;
        if (animFrame2 > 0 && animFrame2 < 7) {
            drawImageRegion(levelUpStar, 0, 0, 15, 14, originX + offsetsX[animFrame2 - 1][0], offsetY2 + offsetsY[animFrame2 - 1][0]);
            drawImageRegion(levelUpStar, 15, 0, 7, 7, originX + offsetsX[animFrame2 - 1][0] + offsetsX[animFrame2 - 1][1], offsetY2 + offsetsY[animFrame2 - 1][0] + offsetsY[animFrame2 - 1][1]);
            drawImageRegion(levelUpStar, 15, 7, 7, 7, originX + offsetsX[animFrame2 - 1][0] + offsetsX[animFrame2 - 1][2], offsetY2 + offsetsY[animFrame2 - 1][0] + offsetsY[animFrame2 - 1][2]);
            drawImageRegion(levelUpStar, 15, 14, 7, 7, originX + offsetsX[animFrame2 - 1][0] + offsetsX[animFrame2 - 1][3], offsetY2 + offsetsY[animFrame2 - 1][0] + offsetsY[animFrame2 - 1][3]);
            drawImageRegion(levelUpStar, 0, 15, 5, 5, originX + offsetsX[animFrame2 - 1][0] + offsetsX[animFrame2 - 1][4], offsetY2 + offsetsY[animFrame2 - 1][0] + offsetsY[animFrame2 - 1][4]);
            drawImageRegion(levelUpStar, 0, 15, 5, 5, originX + offsetsX[animFrame2 - 1][0] + offsetsX[animFrame2 - 1][5], offsetY2 + offsetsY[animFrame2 - 1][0] + offsetsY[animFrame2 - 1][5]);
            drawImageRegion(levelUpStar, 5, 15, 3, 3, originX + offsetsX[animFrame2 - 1][0] + offsetsX[animFrame2 - 1][6], offsetY2 + offsetsY[animFrame2 - 1][0] + offsetsY[animFrame2 - 1][6]);
            drawImageRegion(levelUpStar, 5, 15, 3, 3, originX + offsetsX[animFrame2 - 1][0] + offsetsX[animFrame2 - 1][7], offsetY2 + offsetsY[animFrame2 - 1][0] + offsetsY[animFrame2 - 1][7]);
            drawImageRegion(levelUpStar, 5, 15, 3, 3, originX + offsetsX[animFrame2 - 1][0] + offsetsX[animFrame2 - 1][8], offsetY2 + offsetsY[animFrame2 - 1][0] + offsetsY[animFrame2 - 1][8]);
            // The tenth sparkle is drawn only when both of its offsets are non-zero, so frames
            // with a 0 there show nine sparkles.
            if (offsetsX[animFrame2 - 1][9] != 0 && offsetsY[animFrame2 - 1][9] != 0) {
                drawImageRegion(levelUpStar, 5, 15, 3, 3, originX + offsetsX[animFrame2 - 1][0] + offsetsX[animFrame2 - 1][9], offsetY2 + offsetsY[animFrame2 - 1][0] + offsetsY[animFrame2 - 1][9]);
            }
        } else {
            String str = lookupString(373) + " !";
            int textX = (screenWidth - BitmapFont.measureText(str)) / 2;
            int textY = offsetY2 + 65;
            BitmapFont.drawOutlinedText(screenGraphics, textX, textY + 5, str, 2, 3);
        }
        // originX stays 4 px further right and offsetY2 stays 4 px lower after each call, because
        // only shiftY is taken back.
        originX -= -4;
        offsetY2 -= shiftY;
    }

    /**
     * Draws a window of wrapped option rows taken from string 0, with a cursor, a selection box
     * and corners. The value string 7 + firstRowSubmode is drawn on row cursorLeft and highlighted
     * when difficulty equals cursorLeft. offsetY2 ends 20 px lower than on entry.
     */
    public final void drawListMenu() {
        offsetY2 -= 10;
        // Width and height both come from lookups keyed by screenState2.
        int panelWidth = getPanelHeight(screenState2);
        int panelHeight = getItemHeight(screenState2);
        drawWindow(0, (screenWidth - panelWidth) / 2, offsetY2 + 16, panelWidth, panelHeight, 0, 0, 0, 0, 0);
        drawCursor(offsetY2 + 2);
        // The selection box and the corners are drawn with offsetY2 moved by extraGap - 10, and
        // the move is undone right after.
        offsetY2 += extraGap - 10;
        drawSelectionBox();
        drawFrameCorners();
        offsetY2 -= extraGap - 10;
        String[] entries = new String[GameData.cursorCount];
        TextBox.wrapText(TextBox.lines, lookupString(0), 120);
        BitmapFont.setPalette(0);
        // The rows start 13 px plus one extraGap below the window, and each row is one extraGap
        // further down.
        int listTop = offsetY2 + 26 / 2 + extraGap;
        for (int row = 0; row < GameData.cursorCount; ++row) {
            int lineIndex = row;
            // One wrapped line is skipped in the list
            if (row > GameData.cursorRight - 1) {
                ++lineIndex;
            }
            entries[row] = (String) TextBox.lines.elementAt(lineIndex);
            TextBox.drawText(originX + 4 + 22, listTop + row * extraGap, entries[row]);
        }
        BitmapFont.setPalette(difficulty == GameData.cursorLeft ? 2 : 0);
        drawTextLine(originX + 4 + 81, listTop + GameData.cursorLeft * extraGap, lookupString(7 + firstRowSubmode));
        offsetY2 -= 10;
        showCommandButtons();
    }

    /**
     * Shows either a goal panel or a level description, chosen by autoScore. autoScore only stays
     * set on levels that are a multiple of 3. offsetY2 ends 15 px lower than on entry.
     */
    public final void drawInfoPanel() {
        offsetY2 -= 40;
        if (difficultyLevel % 3 != 0) {
            autoScore = false;
        }
        if (autoScore) {
            // Opening the goal panel resets both goal counters to zero.
            pendingFlags[0] = 0;
            pendingFlags[1] = 0;
            int panelWidth = 80;
            int panelX = (screenWidth - panelWidth) / 2;
            int panelY = offsetY2 + 41;
            int panelHeight = 65;
            drawWindow(0, panelX, panelY, panelWidth, panelHeight, 0, 0, 0, 0, 0);
            blitImage(frameImage, panelX - 7, panelY - 9);
            BitmapFont.setPalette(0);
            int titleX = originX + 35;
            int titleY = offsetY2 + 50 + 0;
            TextBox.drawTextById(titleX, titleY, 34);
            for (int goal = 0; goal < 2; ++goal) {
                int itemX = originX + 38 - 0;
                int itemY = offsetY2 + 68 + 0 + goal * 18;
                // Goals are read from GameData at [bonusTimer - 1][goal + bonusStep*2], so
                // bonusTimer must be at least 1 and bonusStep picks a pair of columns. bonusStep 1
                // uses columns 2 and 3.
                blitImage(GameData.codesE[bonusTimer - 1][goal + bonusStep * 2], itemX, itemY - 4);
                drawTextLine(itemX + 0 + 22, itemY + 0, "x");
                String str = new StringBuffer().append("").append(GameData.codesF[bonusTimer - 1][goal + bonusStep * 2]).toString();
                // The target count is right-aligned so it ends at itemX + 44.
                drawTextLine(itemX + 0 + 44 - BitmapFont.getTextWidth(str), itemY + 0, str);
            }
        } else {
            String str = lookupString(61 + (difficultyLevel - 1));
            int panelWidth = 96;
            int panelX = (screenWidth - panelWidth) / 2;
            int panelY = offsetY2 + 35;
            // The description is string 61 + (difficultyLevel - 1), wrapped to 82 px. The panel
            // grows 10 px per line, so three lines give a height of 66.
            levelStep = TextBox.wrapText(TextBox.lines, str, 82);
            int panelHeight = 36 + levelStep * 10;
            drawWindow(0, panelX, panelY, panelWidth, panelHeight, 0, 0, 0, 0, 0);
            blitImage(frameImage, panelX - 7, panelY - 9);
            int labelShift = 0;
            // Labels for values above 108 are drawn 7 px further left.
            if (cursorPosition > 108) {
                labelShift = 7;
            }
            drawChapterLabel(cursorPosition, originX + 6 + 14 - labelShift, offsetY2 + 47);
            // Thirteen short blue dashes, 3 px long and 6 px apart, form a rule under the label.
            for (int dash = 0; dash < 13; ++dash) {
                drawLineRgb(originX + 6 + 13 + dash * 6, offsetY2 + 0 + 60, originX + 6 + 16 + dash * 6, offsetY2 + 0 + 60, 0, 0, 159);
            }
            BitmapFont.setPalette(0);
            TextBox.drawWrappedText(originX + 6 + 14, offsetY2 - 1 + 68, str, 82, 10, false);
        }
        offsetY2 += 25;
    }

    /**
     * Maps icon types 1 to 12 to glyphs with small x nudges; types 9 to 12 blink, showing glyph 12
     * or 10 on frames 0 to 4 of every 10 and their own glyph otherwise. Any other type draws
     * nothing.
     */
    public final void drawIcon(byte iconType, int x, int y) {
        switch (iconType) {
            case 1: {
                this.drawGlyph(9, x, y);
                break;
            }
            case 2: {
                this.drawGlyph(8, x, y);
                break;
            }
            case 3: {
                this.drawGlyph(7, x, y);
                break;
            }
            case 4: {
                this.drawGlyph(1, x + 2, y);
                break;
            }
            case 5: {
                this.drawGlyph(0, x + 3, y);
                break;
            }
            case 6: {
                this.drawGlyph(6, x + 1, y);
                break;
            }
            case 7: {
                this.drawGlyph(12, x + 2, y);
                break;
            }
            case 8: {
                this.drawGlyph(11, x + 1, y);
                break;
            }
            case 9: {
                if (animFrame2 % 10 < 5) {
                    this.drawGlyph(12, x + 1, y);
                    break;
                }
                this.drawGlyph(3, x + 1, y);
                break;
            }
            case 10: {
                if (animFrame2 % 10 < 5) {
                    this.drawGlyph(10, x + 1, y);
                    break;
                }
                this.drawGlyph(2, x + 1, y);
                break;
            }
            case 11: {
                if (animFrame2 % 10 < 5) {
                    this.drawGlyph(12, x + 1, y);
                    break;
                }
                this.drawGlyph(4, x + 1, y);
                break;
            }
            case 12: {
                if (animFrame2 % 10 < 5) {
                    this.drawGlyph(10, x + 1, y);
                    break;
                }
                this.drawGlyph(5, x + 1, y);
                break;
            }
        }
    }

    public final void drawGlyph(int glyphIndex, int x, int y) {
        // A glyph's width is the gap to the next start offset, so glyphIndex must be from 0 to 12.
        // Glyph 2 is 23 - 15 = 8 px wide, taken from x = 15.
        int width = glyphOffsets[glyphIndex + 1] - glyphOffsets[glyphIndex];
        drawImageRegion(glyphSheet, glyphOffsets[glyphIndex], 0, width, 15, x, y);
    }

    /**
     * Draws the goal window in the top-right corner and shows the two counters in turn at the same
     * spot. Each counter is first capped at its target, and reaching the target sets its flag.
     */
    public final void drawCounters() {
        int rightEdge = screenWidth - 37;
        int inset = 6;
        int panelX = rightEdge + inset;
        drawWindow(0, panelX - 7, -9, 49, 27, 0, 0, 0, 0, 0);
        BitmapFont.setPalette(0);
        for (int goal = 0; goal < 2; ++goal) {
            // The cap and the flag are updated even while that counter is not on screen.
            if (pendingFlags[goal] >= GameData.codesF[bonusTimer - 1][goal + bonusStep * 2]) {
                pendingFlags[goal] = GameData.codesF[bonusTimer - 1][goal + bonusStep * 2];
                flagsSet[goal] = true;
            }
            // The two counters take turns every 50 frames
            if ((goal != 0 || animFrame2 % 100 < 50) && (goal != 1 || animFrame2 % 100 >= 50)) {
                // Both counters share row 5, because goal is multiplied by 0.
                int iconY = 5 + goal * 0;
                blitImage(GameData.codesE[bonusTimer - 1][goal + bonusStep * 2], panelX - 3, iconY - 4);
                String str = new StringBuffer().append(pendingFlags[goal]).append("/").append(GameData.codesF[bonusTimer - 1][goal + bonusStep * 2]).toString();
                int textWidth = BitmapFont.getTextWidth(str);
                // With screenWidth 176, the text starts at 165; a 15 px string would end at 180,
                // so it is moved to start at 161 and end flush with the edge.
                if (panelX + 20 + 0 + textWidth > screenWidth) {
                    drawTextLine(screenWidth - textWidth, iconY + 0, str);
                } else {
                    drawTextLine(panelX + 20 + 0, iconY + 0, str);
                }
            }
        }
    }

    public final void updateFrameIndex() {
        // difficultyLevel is 1-based here, as the threshold table is indexed from 0.
        frameIndex = GameData.thresholds[difficultyLevel - 1];
    }

    /**
     * Draws up to three overlays on the same HUD plate at (23, 1). Each frame it can run a timed
     * random tip, a count over 5, and an alert arrow chosen by the selected entity's kind.
     */
    public final void drawHudMessages() {
        if (autoMode == 1) {
            if (hudGemCount == 0) {
                // A tip line index is picked once per showing, when the timer is 0. The tip lasts
                // 11 frames and then autoMode is cleared.
                hudCoinCount = this.randomInRange(0, 7);
            }
            ++hudGemCount;
            if (hudGemCount > 10) {
                autoMode = 0;
                hudGemCount = 0;
            }
            drawImageRegion(hudImage, 0, 0, 42, 16, 23, 1);
            BitmapFont.setPalette(3);
            String str = lookupString(35);
            int lineCount = TextBox.wrapText(TextBox.lines, str, screenWidth);
            // If the picked index is beyond the lines of the wrapped string, the plate is shown
            // with no text.
            if (hudCoinCount < lineCount) {
                String line = (String) TextBox.lines.elementAt(hudCoinCount);
                TextBox.drawText((44 - BitmapFont.measureText(line) / 2), 5, line);
            }
        }
        if (bonusActive == 1 && animFrame != 5 && animFrame2 != 0) {
            drawImageRegion(hudImage, 0, 0, 42, 16, 23, 1);
            BitmapFont.setPalette(3);
            String str = new StringBuffer().append(lookupString(376)).append("/5").toString();
            TextBox.drawText((44 - BitmapFont.measureText(str) / 2), 5, str);
        }
        if (alertType == 1 && alertTimer != 0 && selectedIndex != -1) {
            drawImageRegion(hudImage, 0, 0, 42, 16, 23, 1);
            int arrowIndex = 0;
            // By default the arrow alternates between frames 0 and 1 every 3 frames; entity kinds
            // 1 to 4 replace this with a fixed frame.
            if (animFrame2 % 6 < 3) {
                arrowIndex = 1;
            }
            drawImageRegion(gnomeSprites, 0, 0 + 15, 15, 10, 39, 3);
            if (selectedIndex >= 0 && selectedIndex < entities.length) {
                if (entities[selectedIndex][0] == 1) {
                    arrowIndex = 0;
                }
                if (entities[selectedIndex][0] == 2) {
                    arrowIndex = 1;
                }
                if (entities[selectedIndex][0] == 3) {
                    arrowIndex = 3;
                }
                if (entities[selectedIndex][0] == 4) {
                    arrowIndex = 2;
                }
            }
            // The arrow is hidden on every fourth frame, which makes it flicker.
            if (animFrame2 % 4 != 0) {
                drawImageRegion(arrowSprites, 9 * arrowIndex, 0, 9, 9, 29, 4);
            }
            // The alert ends on its own when alertTimer counts down to 0.
            --alertTimer;
            if (alertTimer == 0) {
                alertType = 0;
            }
        }
    }

    /**
     * Draws the play view: backgroundMain, each vehicle, a blinking highlight on the selected
     * entity, the flag, and a 34 px black bar at the bottom holding the stage text. The text is
     * rewrapped and repaged when a reload is pending or a message is showing.
     */
    public final void drawGameWorld() {
        int reserved = 0;
        if (needsReload || messageTimer > 0) {
            // The stage text is string 9 + (currentStage - 1), wrapped to GameData.timeLimit
            // pixels; cursorX receives the line count.
            cursorX = wrapIntoBuffer(textBuffer, lookupString(9 + (currentStage - 1)), bufferLength, GameData.timeLimit, lineWidths);
            mode = 0;
            frameIndex2 = 0;
            levelStep = 3;
            // Three lines per page, rounded up
            if (cursorX % 3 == 0) {
                // Seven lines give 7/3 + 1 = 3 pages, and six lines give exactly 2.
                pageCount = cursorX / 3;
            } else {
                pageCount = cursorX / 3 + 1;
            }
            needsReload = false;
        }
        blitImage(backgroundMain, 0, 0);
        for (int index = 0; index < barX; ++index) {
            updateVehicle(index);
        }
        if (animFrame2 % 4 != 0) {
            // The box is placed from entity columns 4 and 7, offset by -6 on each axis; it is
            // skipped on every fourth frame.
            drawHighlightRect(entities[selectedIndex][4] - 7 + 1, entities[selectedIndex][7] - 5 - 1, 22, 22);
        }
        // Subtracting -5 places the flag 5 px lower, so it overlaps the top of the black bar.
        drawFlag(screenWidth - arrowUpImage.getWidth(), screenHeight - 32 - 2 - arrowUpImage.getHeight() - -5);
        fillRectColor(0, screenHeight - 32 - 2, screenWidth, 34, packRgb(0, 0, 0));
        BitmapFont.setPalette(0);
        drawLogEntries((screenWidth - GameData.timeLimit) / 2, screenHeight - 31 - -1);
        showCommandButtons();
    }

    /**
     * Draws a yellow rectangle, then orange lines one pixel outside each edge. The lines stop
     * short at the corners, leaving the corners notched.
     */
    public final void drawHighlightRect(int x, int y, int width, int height) {
        screenGraphics.setColor(0xFF, 0xFF, 0);
        screenGraphics.drawRect(x, y, width, height);
        screenGraphics.setColor(0xFF, 0x82, 0);
        screenGraphics.drawLine(x - 1, y, x - 1, y + height);
        screenGraphics.drawLine(x + width + 1, y, x + width + 1, y + height);
        screenGraphics.drawLine(x, y - 1, x + width, y - 1);
        screenGraphics.drawLine(x, y + height + 1, x + width, y + height + 1);
    }
}
