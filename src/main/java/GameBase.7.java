/*
 * Draws the game's message, result, score-board, summary and stats screens onto a J2ME Canvas. All
 * shared state is held in static fields: the current stage and message, the score counters, the
 * panel origin, and the frame counter screenTimer. Setting textDirty makes the next message screen
 * re-wrap its text into textBuffer and reset the three-lines-per-page paging. The panel methods
 * add a per-frame slide offset to panelY (and sometimes panelX) before drawing and subtract it
 * afterwards, so the stored origin is unchanged between frames. Each one draws onto the shared
 * screenGraphics through drawing helpers, then adds command buttons.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameBase extends Canvas {

    public Thread gameThread;
    public static Graphics screenGraphics;
    public static final int[] stripOffsets = { 0, 9, 18, 31, 44, 55, 66, 77, 88, 97, 106, 115, 124,
            137, 150, 163, 176 };
    /**
     * Four spark animation frames for drawStatsPanel2, indexed by screenTimer / 3 % 7 when that is
     * 0..3. Each frame has a source x inside effectImage (after a 7-pixel offset), a width, and an
     * x/y offset measured from the effect's anchor.
     */
    public static final int[] firstSparkSrcX = { 14, 15, 19, 24 };
    public static final int[] secondSparkSrcX = { 0, 4, 9, 13 };
    public static final int[] firstSparkWidth = { 4, 5, 4, 1 };
    public static final int[] secondSparkWidth = { 4, 5, 4, 1 };
    public static final int[] firstSparkOffsetX = { 6, 2, 0, 7 };
    public static final int[] secondSparkOffsetX = { 0, 1, 5, 0 };
    public static final int[] firstSparkOffsetY = { 2, 4, 6, 3 };
    public static final int[] secondSparkOffsetY = { 0, 0, 2, 7 };
    public static final int[] driftX = { 5, 5, -2, -2 };
    public static final int[] driftY = { 6, 8, 6, 8 };
    public static Animation animation;
    public static int gameState;
    public static int screenWidth;
    public static int screenHeight;
    public static int stateTimer;
    public static int stateParam;
    public static int stateStep;
    public static int textScrollLine;
    public static int textVisibleLines;
    public static long timestamp;
    public static int panelX;
    public static int panelY;
    public static int screenTimer;
    /**
     * Filled by wrapText together with lineStarts, whose return value becomes lineCount; the
     * paging code treats every three lines as one page.
     */
    public static char[] textBuffer = new char[1024];
    public static int lineStarts[] = new int[60];
    public static int wrapWidth;
    public static int lineCount;
    public static int playerScore;
    public static int rivalScore;
    /**
     * RGB endpoints of the progress bar gradient: red at the empty end, yellow in the middle,
     * green at the full end.
     */
    public static final int[] colorLow = { 255, 0, 0 };
    public static final int[] colorMid = { 255, 255, 0 };
    public static final int[] colorHigh = { 0, 255, 0 };
    public static int progressTarget;
    public static int playerBonusBase;
    public static int rivalBonusBase;
    public static int rivalExtra;
    public static int menuIndex;
    public static int menuCount;
    public static int menuScroll;
    public static int menuTimer;
    public static int cursorX;
    public static int cursorY;
    public static int cursorFrame;
    public static int scrollX;
    public static int scrollY;
    public static int scrollSpeed;
    public static int currentScore;
    public static int currentPage;
    public static int pageCount;
    public static int messageIndex;
    /**
     * When true, the next drawStatusIcons or drawResultScreen re-wraps the current message and
     * resets paging to the first page, then clears the flag.
     */
    public static boolean textDirty;
    public static int idleCounter;
    public static int pressedKey;
    public static int stage;
    public static int rank;
    public static int progressValue;
    public static int bonusMultiplier;
    public static int bestScore;
    public static int inputLock;
    public static int stateSubMode;
    public static int playerBonusA;
    public static int playerBonusB;
    public static int playerBonusC;
    public static int[] rivalBonuses = new int[3];
    public static int chapter;
    public static boolean bonusStage;
    public static int[] bonusCounts = new int[2];
    public static boolean[] bonusFlags = new boolean[2];
    public static int bonusIndex;
    public static int forceRefresh;
    public static Image backgroundImage;
    public static Image titleImage;
    public static Image characterImage;
    public static Image trophyImage;
    public static Image iconImage;
    public static Image flagImage;
    public static Image effectImage;
    public static Image coinImage;
    public static int baseY;
    /**
     * drawStatusIcons does nothing at all until both of these are set.
     */
    public static short tileData[][][];
    public static Image tileImages[];

    /**
     * Chapter is stage / 3, so stage 7 gives chapter 2. Bonus text is looked up at chapter - 1, so
     * a bonus stage needs stage of at least 3. The message id is a per-stage or per-bonus base id
     * plus messageIndex.
     */
    public final void drawStatusIcons() {
        if(tileData == null || tileImages == null) {
            return;
        }
        chapter = stage / 3;
        if(textDirty || forceRefresh > 0) {
            currentPage = 0;
            pageCount = 0;
            if(bonusStage) {
                lineCount = wrapText(textBuffer, lookupText(GameData.bonusTextIds[chapter - 1][bonusIndex] + messageIndex), wrapWidth, GameData.textBoxWidth, lineStarts);
            } else {
                lineCount = wrapText(textBuffer, lookupText(GameData.stageTextIds[stage - 1] + messageIndex), wrapWidth, GameData.textBoxWidth, lineStarts);
            }
            // three lines of text per page
            if(lineCount % 3 == 0) pageCount = lineCount / 3; else pageCount = lineCount / 3 + 1;
            textScrollLine = 0;
            textVisibleLines = 3;
            textDirty = false;
        }
        // The full background and header are redrawn only on a rewrap, while forceRefresh is
        // positive, or during the first five frames of screenTimer. On other frames only the icon
        // and buttons are drawn over the existing picture.
        if(textDirty || forceRefresh > 0 || screenTimer < 5) {
            paintScreen();
            drawHeader();
        }
        // The icon type comes from a per-stage table for stages 3 to 7, is always 4 on a bonus
        // stage, and comes from a default table otherwise. Every table is indexed by messageIndex.
        byte c7;
        if(bonusStage) {
            c7 = 4;
        } else if(stage == 3) {
            c7 = GameData.iconTypesStage3[messageIndex];
        } else if(stage == 4) {
            c7 = GameData.iconTypesStage4[messageIndex];
        } else if(stage == 5) {
            c7 = GameData.iconTypesStage5[messageIndex];
        } else if(stage == 6) {
            c7 = GameData.iconTypesStage6[messageIndex];
        } else if(stage == 7) {
            c7 = GameData.iconTypesStage7[messageIndex];
        } else {
            c7 = GameData.iconTypesDefault[messageIndex];
        }
        // Type 0 draws a coin at the left, 1 a trophy at the left, and 2 or 4 a flag at the right.
        // Any other value draws nothing. Each icon's bottom edge sits 42 pixels above the bottom
        // of the screen, just over the text strip.
        switch(c7) { 
        case 0:
            drawCoin(0, screenHeight - 40 - 2 - coinImage.getHeight());
            break;

        case 1:
            drawTrophy(0, screenHeight - 40 - 2 - trophyImage.getHeight());
            break;

        case 2:
        case 4:
            drawFlag(screenWidth - flagImage.getWidth(), screenHeight - 40 - 2 - flagImage.getHeight());
            break;

        default:
            break;
        }
        showCommandButtons();
    }

    /**
     * The background image fills all but the bottom 34 rows. A black 47-pixel strip then starts at
     * screenHeight - 47 and runs to the bottom, and the message is centred in it at y =
     * screenHeight - 43.
     */
    public final void drawHeader() {
        drawImageRegion(backgroundImage, 0, 0, screenWidth, screenHeight - 32 - 2, 0, 0);
        fillRectColor(0, screenHeight - 32 - 2 - 13, screenWidth, 47, packRgb(0, 0, 0));
        // Clears the bonus flag whenever the stage is not a multiple of 3, so bonus mode only
        // persists on stages 3, 6, 9 and so on.
        if(stage % 3 != 0) bonusStage = false;
        TextRenderer.setPalette(0);
        drawMessageText((screenWidth - GameData.textBoxWidth) / 2, screenHeight - 31 - -1 - 13);
    }

    /**
     * A currentPage of 100 selects a standalone window built from text 46 instead of the paged
     * stage message. The window height grows by 10 pixels per wrapped line, so 3 lines give 50.
     */
    public final void drawResultScreen() {
        if(currentPage == 100) {
            textVisibleLines = TextBundle.wrapText(TextBundle.sharedBuffer, lookupText(46), 77);
            fillBackground(0, 0, screenWidth, screenHeight, packRgb(40, 100, 150));
            int left = (screenWidth - 97) / 2;
            int top = panelY - 32 + 30;
            drawWindow(0, left, top, 97, 20 + textVisibleLines * 10, 0, 0, 0, 0, 0);
            blitImage(titleImage, left - 7, top - 9);
            TextRenderer.setPalette(0);
            TextBundle.drawStyledText(left + 12, panelY - 32 + 34 + 7, 46, 102, 10);
            showCommandButtons();
        } else {
            // p starts at 0, so a stage outside 1 to 15 falls through the switch and still draws
            // the coin.
            byte p = 0;
            if(textDirty) {
                currentPage = 0;
                pageCount = 0;
                lineCount = wrapText(textBuffer, lookupText(GameData.resultTextIds[stage - 1] + messageIndex), wrapWidth, GameData.textBoxWidth, lineStarts);
                if(lineCount % 3 == 0) pageCount = lineCount / 3; else pageCount = lineCount / 3 + 1;
                textScrollLine = 0;
                textVisibleLines = 3;
                textDirty = false;
            }
            drawTopBar();
            // Stages 1 to 15 each have their own icon table, indexed by messageIndex.
            switch(stage) { 
            case 1:
                p = GameData.resultIconsStage1[messageIndex];
                break;

            case 2:
                p = GameData.resultIconsStage2[messageIndex];
                break;

            case 3:
                p = GameData.resultIconsStage3[messageIndex];
                break;

            case 4:
                p = GameData.resultIconsStage4[messageIndex];
                break;

            case 5:
                p = GameData.resultIconsStage5[messageIndex];
                break;

            case 6:
                p = GameData.resultIconsStage6[messageIndex];
                break;

            case 7:
                p = GameData.resultIconsStage7[messageIndex];
                break;

            case 8:
                p = GameData.resultIconsStage8[messageIndex];
                break;

            case 9:
                p = GameData.resultIconsStage9[messageIndex];
                break;

            case 10:
                p = GameData.resultIconsStage10[messageIndex];
                break;

            case 11:
                p = GameData.resultIconsStage11[messageIndex];
                break;

            case 12:
                p = GameData.resultIconsStage12[messageIndex];
                break;

            case 13:
                p = GameData.resultIconsStage13[messageIndex];
                break;

            case 14:
                p = GameData.resultIconsStage14[messageIndex];
                break;

            case 15:
                p = GameData.resultIconsStage15[messageIndex];
                break;

            default:
                break;
            }
            // All icons stand on baseY: the coin at the left edge, and the trophy and flag flush
            // with the right edge.
            switch(p) { 
            case 0:
                drawCoin(0, baseY - coinImage.getHeight());
                break;

            case 1:
                drawTrophy(screenWidth - trophyImage.getWidth(), baseY - trophyImage.getHeight());
                break;

            case 2:
                drawFlag(screenWidth - flagImage.getWidth(), baseY - flagImage.getHeight());
                break;

            default:
                break;
            }
        }
        showCommandButtons();
    }

    /**
     * Draws the same background, black strip and centred message as drawHeader, but leaves the
     * bonus flag alone.
     */
    public final void drawTopBar() {
        drawImageRegion(backgroundImage, 0, 0, screenWidth, screenHeight - 32 - 2, 0, 0);
        fillRectColor(0, screenHeight - 32 - 2 - 13, screenWidth, 47, packRgb(0, 0, 0));
        TextRenderer.setPalette(0);
        drawMessageText((screenWidth - GameData.textBoxWidth) / 2, screenHeight - 31 - -1 - 13);
    }

    /**
     * On a bonus stage, the bonus counters, flags and message index are reset to zero every time
     * the board is drawn.
     */
    public final void drawScoreBoard() {
        initStarPositions();
        if(bonusStage) {
            bonusCounts[0] = 0;
            bonusCounts[1] = 0;
            bonusFlags[0] = false;
            bonusFlags[1] = false;
            bonusIndex = 0;
            messageIndex = 0;
        }
        // the panel slides in during the first frames
        int i3 = 0;
        // screenTimer 1 to 4 gives 60, 30, 15 and 7, which become 10, -20, -35 and -43 after
        // subtracting 50. From frame 5 onward the offset settles at -50.
        if(screenTimer == 1) i3 = 60; else
        if(screenTimer == 2) i3 = 30; else
        if(screenTimer == 3) i3 = 15; else
        if(screenTimer == 4) i3 = 7;
        i3 -= 50;
        // Both shifts are temporary. They are undone by the last two lines, so panelX and panelY
        // keep their stored values between frames.
        panelX += 4;
        panelY += i3;
        int left = (screenWidth - 100) / 2;
        int top = panelY + 38;
        drawWindow(0, left, top, 100, 80, 0, 0, 0, 0, 0);
        blitImage(titleImage, left - 7, top - 9);
        drawTextWithBreak(lookupText(375), left + 10, top - 38);
        TextRenderer.setPalette(0);
        String s2 = lookupText(32);
        TextRenderer.drawOutlinedText(screenGraphics, (screenWidth - 100) / 2 + 8, panelY + 49, s2, 0, 3);
        // The value is right-aligned so that it ends at panelX + 73, and "/target" starts there in
        // the second palette.
        int i6 = TextRenderer.getTextWidth((new StringBuffer()).append("").append(progressValue).toString());
        int x = panelX + 78 - 4;
        x--;
        TextRenderer.setPalette(0);
        drawTextLine(x - i6, panelY + 49, (new StringBuffer()).append("").append(progressValue).toString());
        TextRenderer.setPalette(1);
        drawTextLine(x, panelY + 49, (new StringBuffer()).append("/").append(progressTarget).toString());
        // The bar is 82 pixels at or above the target and proportional below it. For example, 30
        // of 60 gives 82 * 30 / 60 = 41. The marker image then sits at the bar's end.
        int k10 = progressValue / progressTarget >= 1 ? 82 : 82 * progressValue / progressTarget;
        drawProgressBar(panelY + 63, k10);
        int markerX = panelX + 8 + 5 + k10;
        drawImageRegion(effectImage, 0, 6, 6, 6, markerX + 0, panelY + 59 + 2);
        drawBanner(rank, panelY + 72);
        // All five stars are drawn empty first. Then (rank - 1) / 3 stars are drawn full, and the
        // next star gets level (rank - 1) % 3 when that is non-zero. For example, rank 8 gives two
        // full stars and star 2 at level 1.
        for(int j = 0; j < 5; j++) drawStar(j, 0);

        for(int i13 = 0; i13 < (rank - 1) / 3; i13++) drawStar(i13, 3);

        int k12 = (rank - 1) / 3;
        for(int i12 = 0; i12 < (rank - 1) % 3; i12++) drawStar(k12, (rank - 1) % 3);

        // The two command buttons only appear while inputLock is below 1.
        if(inputLock < 1) {
            drawButton(381, screenHeight);
            drawButton(383, screenHeight);
        }
        panelX -= 4;
        panelY -= i3;
    }

    /**
     * i2 is the bar's top y and i3 its filled length in pixels. The bar is centred in an 82-pixel
     * track with a dark blue one-pixel frame, 84 by 4 pixels.
     */
    public final void drawProgressBar(int i2, int i3) {
        int i = 4;
        int i1 = 82;
        int x = (screenWidth - i1) / 2;
        fillRectColor(x - 1, i2 - 1, i1 + 2, 4, packRgb(0, 0, 159));
        // red to yellow over the first half, yellow to green over the second
        for(int k = 0; k < i3; k++)
            if(k < i3 / 2) drawLineRgb(x + k, i2, x + k, (i2 + i) - 3, colorLow[0] + ((colorMid[0] - colorLow[0]) * k * 2) / i3, colorLow[1] + ((colorMid[1] - colorLow[1]) * k * 2) / i3, colorLow[2] + ((colorMid[2] - colorLow[2]) * k * 2) / i3); else drawLineRgb(x + k, i2, x + k, (i2 + i) - 3, colorMid[0] + ((colorHigh[0] - colorMid[0]) * (k - i3 / 2) * 2) / i3, colorMid[1] + ((colorHigh[1] - colorMid[1]) * (k - i3 / 2) * 2) / i3, colorMid[2] + ((colorHigh[2] - colorMid[2]) * (k - i3 / 2) * 2) / i3);

        // Thirteen dark blue one-pixel ticks are placed every 6 pixels along the lower row of the
        // bar.
        for(int l = 0; l < 13; l++)
            drawLineRgb(x + 6 + l * 6, (i2 + i) - 3, x + 6 + l * 6, (i2 + i) - 3, 0, 0, 159);

    }

    /**
     * The two overlapping fills make an 84 by 11 dark blue box with its corner pixels cut off. i
     * is the rank and i1 the box's top y.
     */
    public final void drawBanner(int i, int i1) {
        int j = 11;
        int k = 82;
        int l = (screenWidth - 84) / 2;
        fillRectColor(l + 1, i1, k, j, packRgb(0, 0, 159));
        fillRectColor(l, i1 + 1, k + 2, j - 2, packRgb(0, 0, 159));
        TextRenderer.setPalette(0);
        // Every three ranks share one title: ranks 1 to 3 use text 77, ranks 4 to 6 use 78, and so
        // on.
        String s2 = lookupText(77 + (i - 1) / 3);
        TextBundle.drawText((screenWidth - TextRenderer.getTextWidth(s2)) / 2 + 1, i1 + 3, s2);
    }

    /**
     * Slides in like the score board, but with a base of 45. Frames 1 to 4 give offsets 15, -15,
     * -30 and -38, and later frames -45.
     */
    public final void drawSummaryPanel() {
        int i3 = 0;
        if(screenTimer == 1) i3 = 60; else
        if(screenTimer == 2) i3 = 30; else
        if(screenTimer == 3) i3 = 15; else
        if(screenTimer == 4) i3 = 7;
        i3 -= 45;
        panelY += i3;
        int left = (screenWidth - 100) / 2;
        int top = panelY + 39;
        // The inset box at panelX + 18, panelY + 74, 84 by 23 pixels, frames the second row, where
        // the best score is shown.
        drawWindow(0, left, top, 100, 70, 0, panelX + 9 - -9, panelY + 52 + 20 + 2, 84, 23);
        blitImage(titleImage, left - 7, top - 9);
        drawTextWithBreak(lookupText(375), left + 10, top - 38);
        panelY += 2;
        TextRenderer.setPalette(0);
        TextBundle.drawStyledText(panelX + 20, panelY + 52, 16, 40, 10);
        TextBundle.drawStyledText(panelX + 20, panelY + 52 + 20 + 5, 17, 40, 10);
        String s2 = (new StringBuffer()).append(lookupText(15)).append(" ").append(currentScore).toString();
        // Both score lines are right-aligned so that they end at x = 104, with text 15 in front of
        // each number.
        TextBundle.drawText(104 - TextRenderer.measureText(s2), panelY + 52, s2);
        // bestScore is raised on every frame that shows a higher current score, before the best
        // line is drawn.
        if(currentScore > bestScore) bestScore = currentScore;
        TextRenderer.setPalette(0);
        String s3 = (new StringBuffer()).append(lookupText(15)).append(" ").append(bestScore).toString();
        TextBundle.drawText(104 - TextRenderer.measureText(s3), panelY + 52 + 20 + 5, s3);
        if(inputLock < 1) {
            drawButton(381, screenHeight);
            drawButton(383, screenHeight);
        }
        panelY -= 2;
        panelY -= i3;
        // The game is saved only on the first frame of the screen, so the save is written once per
        // visit rather than every frame.
        if(screenTimer == 1) {
            if(bestScore < currentScore) bestScore = currentScore;
            GameMainCanvas.saveGame(1);
        }
    }

    /**
     * i2 selects the panel style, with styles 0 and 1 swapped before drawing. (i3, i4) is the
     * top-left corner and (i5, j) the size. A non-zero k is the y of a dashed divider. (l, i1, j1,
     * k1) is an optional inset box.
     */
    public final void drawWindow(int i2, int i3, int i4, int i5, int j, int k, int l, int i1, int j1, int k1) {
        int l1 = i2;
        if(i2 == 0 || i2 == 1) l1 = 1 - i2;
        fillPanel(screenGraphics, l1, i3, i4, i5, j);
        drawFramedPanel(screenGraphics, l1, i3, i4, i5, j);
        if(k != 0) {
            // Draws 14 dashes, each 3 pixels long and 6 pixels apart, starting at panelX + 19.
            for(int i6 = 1; i6 < 15; i6++) drawLineRgb(panelX + 13 + i6 * 6, k, panelX + 16 + i6 * 6, k, 0, 0, 159);

        }
        // The inset box is drawn only when both of its sizes are non-zero. Its corner pixels are
        // left out. It is black in game state 12295 unless stateSubMode is 1, and slate blue
        // otherwise.
        if(j1 != 0 && k1 != 0) if(gameState == 12295 && stateSubMode != 1) {
            fillRectColor(l + 1, i1, j1 - 2, k1, packRgb(0, 0, 0));
            drawLineRgb(l, i1 + 1, l, (i1 + k1) - 2, 0, 0, 0);
            drawLineRgb((l + j1) - 1, i1 + 1, (l + j1) - 1, (i1 + k1) - 2, 0, 0, 0);
        } else {
            fillRectColor(l + 1, i1, j1 - 2, k1, packRgb(60, 60, 120));
            drawLineRgb(l, i1 + 1, l, (i1 + k1) - 2, 60, 60, 120);
            drawLineRgb((l + j1) - 1, i1 + 1, (l + j1) - 1, (i1 + k1) - 2, 60, 60, 120);
        }
        if(i2 == 2) {
            TextRenderer.setPalette(2);
            i4 -= 2;
            int j2;
            int l2 = 74;
            // shift long titles left so they stay centred
            if((j2 = l2 - TextRenderer.measureText(lookupText(getWindowType()))) < 28) i3 -= (28 - j2) / 2;
            drawTextLine(i3 + 8 + 9, i4 + 4 + 3, lookupText(getWindowType()));
        }
    }
    
    /**
     * panelY is lowered by 42 here and raised by 42 on the last line, so its stored value is
     * unchanged. k1 advances one animation frame every three ticks of screenTimer.
     */
    public final void drawStatsPanel2() {
        int i1 = 0;
        panelY -= 42;
        int k1 = screenTimer / 3;
        int j1 = (screenWidth - 106) / 2;
        int l1 = panelY + 38;
        drawWindow(0, j1, l1, 106, 84, panelY + 109 - 12 + 0, panelX + 10, panelY + 113 - 16, 100, 17);
        blitImage(titleImage, j1 - 7, l1 - 9);
        drawTextWithBreak(lookupText(374), j1 + 10, l1 - 38);
        int i5 = panelX + 55;
        drawImageRegion(effectImage, 0, 6, 6, 6, i5 + 1, panelY + 49);
        // The extra effect cycles through three images over four frames, and the fourth frame adds
        // nothing. The character sprite swaps every 5 ticks.
        if(k1 % 4 == 0) drawImageRegion(effectImage, 7, 6, 4, 4, i5 + 1, panelY + 49); else
        if(k1 % 4 == 1) drawImageRegion(effectImage, 11, 6, 6, 6, i5 + 1 + 1, panelY + 49); else
        if(k1 % 4 == 2) drawImageRegion(effectImage, 17, 6, 4, 4, i5 + 1 + 3, panelY + 49 + 2);
        if(screenTimer % 10 < 5) drawImageRegion(characterImage, 8, 0, 8, 12, i5 + 1, panelY + 61 - 4); else
        drawImageRegion(characterImage, 0, 0, 8, 12, i5 + 1, panelY + 61 - 4);

        drawImageRegion(effectImage, 26, 4, 9, 9, i5, panelY + 80 - 8);

        int l5;
        // Sparks show for k1 % 7 from 0 to 3 and are hidden for the next three frames.
        if((l5 = k1 % 7) <= 3) {
            drawImageRegion(effectImage, 7 + firstSparkSrcX[l5], 0, firstSparkWidth[l5], 4, i5 + firstSparkOffsetX[l5], panelY + 80 + firstSparkOffsetY[l5] - 8);
            drawImageRegion(effectImage, 7 + secondSparkSrcX[l5], 0, secondSparkWidth[l5], 4, i5 + secondSparkOffsetX[l5], panelY + 80 + secondSparkOffsetY[l5] - 8);
        }

        // The icon pair bobs up by one pixel on every other animation frame.
        int i7 = k1 % 2 == 0 ? 1 : 0;
        drawImageRegion(iconImage, 0, 0, 9, 7, i5, panelY + 99 - i7 - 12);
        drawImageRegion(iconImage, 28, 1, 7, 7, i5 + 1, panelY + 100 - i7 - 12);

        // Five label rows are spaced 12 pixels apart, and the fifth is pushed 3 pixels lower. The
        // rival column only exists from stage 2 on.
        for(int i3 = 0; i3 < 5; i3++) {
            if(i3 == 4) i1 = 3;
            TextRenderer.setPalette(0);
            TextBundle.drawText(panelX + 38, panelY + 51 + i3 * 12 + i1, "P");
            if(stage > 1) {
                TextRenderer.setPalette(1);
                TextBundle.drawText(panelX + 101, panelY + 51 + i3 * 12 + i1, "P");
            }
        }

        drawNumber(30, 51, playerScore, 0);
        if(stage > 1) drawNumber(93, 51, rivalScore, 1);
        // Integer division happens before the multiply. For example, a base of 47 with multiplier
        // 3 gives 4 * 3 = 12.
        playerBonusA = playerBonusBase / 10 * bonusMultiplier;
        drawNumber(30, 87, playerBonusA, 0);
        if(stage > 1) {
            rivalBonuses[0] = rivalBonusBase / 10 * bonusMultiplier;
            drawNumber(93, 87, rivalBonuses[0], 1);
        }
        drawNumber(30, 63, playerBonusB, 0);
        if(stage > 1) drawNumber(93, 63, rivalBonuses[1], 1);
        drawNumber(30, 75, playerBonusC, 0);
        if(stage > 1) drawNumber(93, 75, rivalBonuses[2], 1);
        // the total counts up by five per frame until it reaches the sum
        if(screenTimer <= 4 && currentPage == 0) drawNumber(30, 82, 0, 0); else
        if((screenTimer - 4) * 5 < playerScore + playerBonusA + playerBonusB + playerBonusC && currentPage == 0) drawNumber(30, 102, (screenTimer - 4) * 5, 0); else
            drawNumber(30, 102, playerScore + playerBonusA + playerBonusB + playerBonusC, 0);
        // The rival's count-up stops when it reaches rivalScore + rivalExtra. The figure shown
        // afterwards adds all three rivalBonuses to rivalScore.
        if(stage > 1) if(screenTimer <= 4 && currentPage == 0) drawNumber(93, 82, 0, 1); else
        if((screenTimer - 4) * 5 < rivalScore + rivalExtra && currentPage == 0) drawNumber(93, 102, (screenTimer - 4) * 5, 1); else
            drawNumber(93, 102, rivalScore + rivalBonuses[0] + rivalBonuses[1] + rivalBonuses[2], 1);
        TextRenderer.setPalette(2);
        panelY = panelY - -25 + 17;
    }

    /**
     * Right-aligns the number i1 so that it ends at panelX + i2 + 6 and row panelY + i3. Even j1
     * uses palette 0 and odd j1 uses palette 1. j1 of 2 or more also puts a "+" 14 pixels before
     * the number's first digit.
     */
    public final void drawNumber(int i2, int i3, int i1, int j1) {
        if(j1 % 2 == 0) TextRenderer.setPalette(0); else TextRenderer.setPalette(1);
        String s3 = "";
        int d3 = TextRenderer.measureText((new StringBuffer()).append(s3).append(i1).toString());
        drawTextLine(panelX + i2 - d3 + 6, panelY + i3, (new StringBuffer()).append(s3).append(i1).toString());
        if(j1 >= 2) {
            TextRenderer.setPalette(0);
            int d;
            d = TextRenderer.measureText((new StringBuffer()).append(s3).append(i1).toString());
            drawTextLine(panelX + i2 - d - 8, panelY + i3, "+");
        }
    }
    
    /**
     * Repaints the base screen before drawing the level-up panel, so the panel is always drawn
     * over a fresh background.
     */
    public final void refresh() {
        paintScreen();
        drawLevelUpPanel();
    }
}
