/*
 * Draws several game screens on a J2ME canvas and keeps nearly all game state in static fields
 * that these methods share. The screens include a results panel with a progress bar and star rank,
 * a flashing stage intro, unit emblems with their meters, tutorial message boxes, face icons, a
 * header, a progress counter, a story background and a menu panel. screenState2 holds a numeric
 * screen code that several methods read and change, for example to 12297 when elapsedTicks runs
 * out. drawLevelUpPanel moves the shared offsets originX and offsetY2 while it draws and puts them
 * back before it returns, so later drawing sees them unchanged.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameBase extends Canvas {

    public Thread gameThread;
    public static Graphics screenGraphics;

    public static boolean useOffset = true;

    public static final int[] stepValues = {0, 1, 5, 0};
    public static final int[] stepCodes = {2, 4, 6, 3};
    public static final int[] stepIndices = {0, 0, 2, 7};

    public static Animation settings;

    public static int screenState2;

    public static int screenWidth;
    public static int screenHeight;
    public static int scrollOffset;
    public static int gapAfter;
    public static int frameIndex2;
    public static int levelStep;

    public static int accentColor;

    public int pendingInput = -1;

    public static long frameStartTime;

    public static long previousTime;

    public static int originX;

    public static int offsetY2;
    public static int barX;

    public static int animFrame2;

    public static int elapsedTicks;

    public static int remainingCount;

    public static int damage;

    public static int frameIndex;

    public static int bestCount;

    public static int goodCount;

    public static int poorCount;

    public static int autoMode;

    public static int alertType;

    public static int alertTimer;

    public static int backgroundColor;

    public static int animPhase;

    public static int areaSub;

    public static int cursorPos;

    public static int menuSelection;

    public static int menuPage;

    public static int menuRows;

    public static int attackType;

    public static int coinsEarned;

    public static int unusedCounter;

    public static int expression;

    public static int playerLane;

    public static int offsetX;

    public static int offsetY;

    public static int alphaStep;

    public static int boxHeight;

    /**
     * Four lane values; the tutorial sets all of them to 2 when animPhase is 3 and areaSub is 32.
     */
    public static int[] laneState = new int[4];

    /**
     * Up to 60 units with 15 slots each. Column 0 picks emblem kind 1 to 4, columns 4 and 7 are
     * the x and y position, column 8 is a meter, column 9 is the index of a linked unit or -1, and
     * column 11 is a grade from 0 to 2.
     */
    public static int[][] entities = new int[60][15];

    public static int mode;

    public static int bonusCount;

    public static int blinkTick;

    public long startTime;

    public static int difficultyLevel;

    public static int cursorPosition;

    public static int starsCollected;

    public static int targetProgress;

    public static int finished;

    public static int progress;

    public static boolean gameOver;

    public static int bonusTimer;

    public static boolean skipRequested;

    public static boolean autoScore;

    /**
     * Cleared together with flagsSet whenever the automatic bonus round starts in
     * drawLevelUpPanel.
     */
    public static int[] pendingFlags = new int[2];

    public static boolean[] flagsSet = new boolean[2];

    public static int bonusStep;

    public static int bonusDelay;

    public static int actionCode;

    public static Image storyBackground;

    public static Image backgroundImage;

    public static Image frameImage;

    public static Image iconSheet;

    public static Image imgHud;

    public static Image barImage;

    public static Image levelUpStar;

    public static Image starIcons;

    public static Image emblemSheet;

    /**
     * Built on first use by initStarPositions and null before that, so drawStar must not run on an
     * instance before drawLevelUpPanel has run.
     */
    public int[] starXOffsets;

    public int[] starYOffsets;

    /**
     * Indexed by difficultyLevel - 1 to pick the story picture. Level 15 never reads it because
     * drawStoryBackground takes another branch for that level.
     */
    public static final int[] storyImageIds = {4, 4, 3, 9, 4, 4, 9, 4, 3, 4, 4, 4, 4, 4, 4};

    /**
     * baseY and imageWidth record the bottom edge and width of the last story picture drawn, or
     * the fixed values used for level 15.
     */
    public static int baseY;

    public static int imageWidth;

    /**
     * Draws the results panel for one frame, with the date line, a counting progress bar, the star
     * rank and its sparkles. When the bar is full it either starts the bonus round or awards a
     * star. offsetY2 goes down by 20, 3, 4 and 3 (30 in all) and later comes back up by 7, 3 and
     * 20. originX goes up by 4 and later down by 4, so both shared offsets are unchanged once the
     * method returns.
     */
    public final void drawLevelUpPanel() {
        initStarPositions();
        offsetY2 -= 20;
        if (animFrame2 == 0)
            Sound.play(0);
        blitImage(backgroundImage, 0, 0);
        // Centres the 100 pixel wide panel. On a 176 pixel wide screen it starts at x 38.
        int panelX = (screenWidth - 100) / 2;
        int panelY = offsetY2 + 3;
        drawWindow(0, panelX, panelY, 100, 92, offsetY2 + 21, 0, 0, 0, 0);
        if (gameOver)
            drawTextWithBreak(getText(373) + " !", panelX + 10, panelY + -38);
        blitImage(frameImage, panelX - 7, panelY + -9);
        originX += 4;
        offsetY2 -= 3;
        drawCalendar(cursorPosition, originX + 15, offsetY2 + 14);
        offsetY2 -= 4;
        String label = getText(32);
        BitmapFont.draw(screenGraphics, panelX + 8, offsetY2 + 35, label, 0, 3);
        // The count climbs by frameIndex / 20, rounded down, on each call until it reaches
        // targetProgress. With frameIndex 200 it climbs 10 per frame, so the bar fills in about 20
        // frames.
        if (targetProgress > progress)
            progress += frameIndex / 20;
        if (progress >= targetProgress)
            progress = targetProgress;
        int shown;
        // The number shown never goes past frameIndex, even when targetProgress is larger.
        if (progress > frameIndex)
            shown = frameIndex;
        else
            shown = progress;
        int shownWidth = BitmapFont.measure("" + shown);
        // The count is right-aligned so that it ends at rightX (originX + 73), and "/total" is
        // drawn starting at that same x.
        int rightX = originX + 78 - 4;
        rightX--;
        BitmapFont.setStyle(0);
        drawString(rightX - shownWidth, offsetY2 + 35, "" + shown);
        BitmapFont.setStyle(1);
        drawString(rightX, offsetY2 + 35, "/" + frameIndex);
        if (progress >= frameIndex)
            progress = frameIndex;
        // The bar is 82 pixels wide. For example, 50 out of 200 fills 82 * 50 / 200 = 20 pixels.
        // frameIndex must not be zero here.
        drawProgressBar(offsetY2 + 48, 82 * progress / frameIndex);
        int barLeft = originX + 8 + 5;
        int barFill;
        if (progress / frameIndex >= 1)
            barFill = 82;
        else
            barFill = 82 * progress / frameIndex;
        // Draws the 6x6 marker at the current end of the filled bar.
        drawImageRegion(barImage, 0, 6, 6, 6, barLeft + barFill + 0, offsetY2 + 44 + 2);
        // The rank animation plays only on the step that completes a new star, when starsCollected
        // is 1, 4, 7 and so on. Until frame 32 the previous rank (starsCollected - 3) is shown,
        // and the new rank after that.
        if (gameOver && (starsCollected - 1) % 3 == 0) {
            if (animFrame2 < 32)
                drawRank(starsCollected - 3, offsetY2 + 59);
            else
                drawRank(starsCollected, offsetY2 + 59);
            if (animFrame2 == 24)
                playSound(2);
            if (animFrame2 > 16 && animFrame2 < 48) {
                // Three source areas in levelupstar.png: a 15x14 sparkle, a 5x5 one and a 3x3 one.
                int[][] is = {{0, 0, 15, 14}, {0, 15, 5, 5}, {5, 15, 3, 3}};
                for (int part = 0; part < is.length; part++) {
                    int sparkX = nextRandom();
                    // The large sparkle is drawn only on frames where nextRandom() % 4 is at most
                    // 1. The two small ones are drawn on every frame of the window.
                    if (sparkX % 4 <= 1 || part != 0) {
                        // Sparkles land across the bar's width, from originX + 12 plus up to 82,
                        // and at offsetY2 + 54 plus randomInRange(0, 10).
                        sparkX = originX + 12
                                + randomInRange(0, 82);
                        int sparkY = offsetY2 + 58
                                + randomInRange(0, 10)
                                - 0;
                        sparkY -= 4;
                        // The image is loaded once and kept. If loading fails the field stays
                        // null, and loading is tried again on the next sparkle.
                        if (levelUpStar == null) {
                            try {
                                Image image = Image
                                        .createImage("/levelupstar.png");
                                levelUpStar = image;
                                image = null;
                            } catch (Exception exception) {
                                // the sparkle is optional, keep drawing without it
                            }
                        }
                        drawImageRegion(levelUpStar,
                                is[part][0], is[part][1],
                                is[part][2], is[part][3], sparkX,
                                sparkY);
                    }
                }
            }
        } else
            drawRank(starsCollected, offsetY2 + 59);
        offsetY2 -= 3;
        // All five star outlines are drawn empty first, and the loops below draw over them.
        for (int star = 0; star < 5; star++)
            drawStar(star, 0);
        // Every three steps of starsCollected fill one star. With starsCollected 8, (8 - 1) / 3
        // gives 2 full stars, and (8 - 1) % 3 gives 1 notch on star index 2.
        for (int star = 0; star < (starsCollected - 1) / 3; star++) {
            int starX = originX + starXOffsets[star];
            int starY = offsetY2 + starYOffsets[star];
            starX += 4;
            starY += 4;
            // On the newest full star, frames 1 and 2 show a two-step flash (a 6x6 spark, then an
            // 11x10 one) instead of the filled star.
            if (gameOver && (starsCollected - 1) % 3 == 0
                    && star == (starsCollected - 1) / 3 - 1
                    && animFrame2 == 1) {
                drawImageRegion(imgHud, 18, 44, 6, 6, starX + 2,
                        starY + 4);
            } else if (gameOver && (starsCollected - 1) % 3 == 0
                    && star == (starsCollected - 1) / 3 - 1
                    && animFrame2 == 2)
                drawImageRegion(imgHud, 18, 34, 11, 10, starX - 2,
                        starY - 1);
            else
                drawStar(star, 3);
        }
        // currentStar is the partly filled star that sits right after the full ones.
        int currentStar = (starsCollected - 1) / 3;
        // Each pass draws the same star with the current notch count. On the newest notch, frames
        // 1 and 2 show the flash instead.
        for (int notch = 0; notch < (starsCollected - 1) % 3; notch++) {
            int starX = originX + starXOffsets[currentStar];
            int starY = offsetY2 + starYOffsets[currentStar];
            starX += 4;
            starY += 4;
            if (gameOver && (starsCollected - 1) % 3 != 0
                    && notch == (starsCollected - 1) % 3 - 1
                    && animFrame2 == 1) {
                drawImageRegion(imgHud, 18, 44, 6, 6, starX + notch * 7,
                        offsetY2 + starY + 2);
            } else if (gameOver && (starsCollected - 1) % 3 != 0
                    && notch == (starsCollected - 1) % 3 - 1
                    && animFrame2 == 2)
                drawImageRegion(imgHud, 18, 34, 11, 10, starX - 4 + notch * 7,
                        starY - 4);
            else
                drawStar(currentStar, (starsCollected - 1) % 3);
        }
        // Runs once the bar has reached its full value, or on every frame after gameOver is set.
        if (frameIndex <= progress && targetProgress >= frameIndex
                || gameOver) {
            // On every third level, and if no skip was asked for, this starts the bonus round.
            // bonusTimer becomes difficultyLevel / 3, so level 6 gives 2. The gameOver check below
            // clears autoScore again, so the round only really starts before gameOver is set.
            if (difficultyLevel % 3 == 0 && !skipRequested) {
                autoScore = true;
                bonusTimer = difficultyLevel / 3;
                bonusStep = 0;
                bonusCount = 0;
                pendingFlags[0] = 0;
                pendingFlags[1] = 0;
                flagsSet[0] = false;
                flagsSet[1] = false;
            }
            // gameOver guards this block, so the star is awarded only once. The block plays the
            // sound, adds to starsCollected, sets finished at 7 stars and restarts animFrame2 so
            // the rank animation plays from the start.
            if (difficultyLevel % 3 != 0 || skipRequested) {
                if (!gameOver) {
                    actionCode = 0;
                    playSound(14);
                    starsCollected++;
                    if (starsCollected >= 7)
                        finished = 1;
                    animFrame2 = 0;
                }
                gameOver = true;
                autoScore = false;
                skipRequested = false;
            }
            if (gameOver) {
                autoScore = false;
                skipRequested = false;
            }
        }
        // These steps add back the 30 taken from offsetY2 and the 4 added to originX at the start.
        offsetY2 += 7;
        offsetY2 -= -3;
        originX -= 4;
        offsetY2 -= -20;
        finishFrame();
    }
    /**
     * Only the first '|' is replaced. The text is drawn 1 pixel right of x and 31 pixels below y.
     */
    public final void drawTextWithBreak(String string, int x, int y) {
        int breakAt;
        // a '|' marks a line break; it is drawn as a space here
        if ((breakAt = string.indexOf(124)) != -1)
            string = string.substring(0, breakAt) + " "
                    + string.substring(breakAt + 1);
        BitmapFont.draw(screenGraphics, x + 1, y + 31, string, 2, 3);
    }
    /**
     * Lays out five stars 13 pixels apart at x 25, 38, 51, 64 and 77. Their y alternates between
     * 78 and 86, giving a zigzag. It returns at once on later calls.
     */
    public final void initStarPositions() {
        if (starXOffsets != null)
            return;
        int count = 5;
        starXOffsets = new int[count];
        starYOffsets = new int[count];
        for (int star = 0; star < count; star++) {
            starXOffsets[star] = 25 + star * 13;
            starYOffsets[star] = 78 + star % 2 * 8;
        }
    }
    /**
     * fill 0 to 2 uses the empty frame at source x 0, and fill 3 uses the full frame at x 11. A
     * notch piece is added for fill 1 (from x 25, y 7), fill 2 (x 22, y 7) and fill 3 (x 22, y 0).
     * In state 12297 every star sits 12 pixels lower.
     */
    public final void drawStar(int star, int fill) {
        int starX = originX + starXOffsets[star];
        int starY = offsetY2 + starYOffsets[star];
        if (screenState2 == 12297)
            starY += 12;
        int frameX;
        if (fill < 3)
            frameX = 0;
        else
            frameX = 11;
        drawImageRegion(starIcons, frameX, 0, 11,
                15, starX, starY);
        if (fill > 0) {
            int notchX = 22 + (fill > 1 ? 0 : 3);
            int notchY = fill == 3 ? 0 : 7;
            drawImageRegion(starIcons, notchX, notchY, 3, 7, starX + 4, starY + 5);
        }
    }
    /**
     * Splits value into a major count and a minor count from 1 to 12. 25 gives major 3 and minor
     * 1. 24 gives minor 12, and major drops back from 3 to 2. 0 gives major 0 and minor 12. Values
     * above 9999 are capped first.
     */
    public final void drawCalendar(int value, int x, int y) {
        if (value > 9999)
            value = 9999;
        int major = value / 12;
        int minor;
        if ((minor = value % 12) == 0)
            minor = 12;
        major++;
        if (minor == 12)
            major--;
        BitmapFont.setStyle(2);
        drawString(x, y, major + ". " + getAppName() + "  "
                + minor + ". " + getVersionSuffix());
    }
    /**
     * Grades a unit by its meter scaled to sixteenths. A meter up to 37 gives 37 * 16 / 100 = 5,
     * which is grade 2 and adds 2 to elapsedTicks. A meter up to 74 gives 11, which is grade 1 and
     * adds 1. Anything higher is grade 0.
     */
    public final void tallyUnitScore(int i) {
        if (entities[i][8] * 16 / 100 <= 5) {
            bestCount++;
            elapsedTicks += 2;
            entities[i][11] = 2;
        } else if (entities[i][8] * 16 / 100 <= 11) {
            goodCount++;
            elapsedTicks++;
            entities[i][11] = 1;
        } else {
            poorCount++;
            entities[i][11] = 0;
        }
        // Passes part of the meter on to the linked unit: two thirds up to level 6 and three
        // quarters above it. A meter of 60 passes 40 or 45. The unit's own meter is then cleared.
        if (entities[i][9] != -1) {
            if (difficultyLevel <= 6)
                entities[entities[i][9]][8] = entities[i][8] * 2 / 3;
            else
                entities[entities[i][9]][8] = entities[i][8] * 3 / 4;
        }
        entities[i][8] = 0;
    }
    /**
     * Units are always drawn, except in state 12292, where they appear only in animPhase 3 and 4.
     * Each kind draws a body, an 11x11 badge and an 8x5 grade mark. Grade 2 takes the first source
     * column, because the column is 2 - grade. Kinds 1 and 3 use an upright 11x15 body and kinds 2
     * and 4 a wide 15x11 one. The badge offsets differ by kind.
     */
    public final void drawUnitSprite(int i) {
        if (screenState2 != 12292
                || screenState2 == 12292
                && (animPhase == 3 || animPhase == 4)) {
            if (entities[i][0] == 1) {
                drawImageRegion(emblemSheet,
                        8 + (2 - entities[i][11]) * 11, 25, 11, 15,
                        entities[i][4] - 1 + 0,
                        entities[i][7] - 1 + 0);
                drawImageRegion(emblemSheet, 30, 40, 11,
                        11, entities[i][4] - 4, entities[i][7] - 6);
                drawImageRegion(emblemSheet,
                        28 - entities[i][11] * 8, 63, 8, 5,
                        entities[i][4] - 4 + 2 + 0,
                        entities[i][7] - 6 + 3 + 0);
            } else if (entities[i][0] == 2) {
                drawImageRegion(emblemSheet,
                        0 + (2 - entities[i][11]) * 15, 52, 15, 11,
                        entities[i][4] - 1 + 0,
                        entities[i][7] - 1 + 0);
                drawImageRegion(emblemSheet, 30, 40, 11,
                        11, entities[i][4] - 6, entities[i][7] - 6);
                drawImageRegion(emblemSheet,
                        28 - entities[i][11] * 8, 63, 8, 5,
                        entities[i][4] - 6 + 2 + 0,
                        entities[i][7] - 6 + 3 + 0);
            } else if (entities[i][0] == 3) {
                drawImageRegion(emblemSheet,
                        8 + (2 - entities[i][11]) * 11, 25, 11, 15,
                        entities[i][4] - 1 + 0,
                        entities[i][7] - 1 + 0);
                drawImageRegion(emblemSheet, 30, 40, 11,
                        11, entities[i][4] - 4, entities[i][7] - 8);
                drawImageRegion(emblemSheet,
                        28 - entities[i][11] * 8, 63, 8, 5,
                        entities[i][4] - 4 + 2 + 0,
                        entities[i][7] - 8 + 3 + 0);
            } else if (entities[i][0] == 4) {
                drawImageRegion(emblemSheet,
                        0 + (2 - entities[i][11]) * 15, 52, 15, 11,
                        entities[i][4] - 1 + 0,
                        entities[i][7] - 1 + 0);
                drawImageRegion(emblemSheet, 30, 40, 11,
                        11, entities[i][4] + 8, entities[i][7] - 6);
                drawImageRegion(emblemSheet,
                        28 - entities[i][11] * 8, 63, 8, 5,
                        entities[i][4] + 8 + 2 + 0,
                        entities[i][7] - 6 + 3 + 0);
            }
        }
    }
    /**
     * Runs outside states 12292 and 4121, or in 12292 during phase 3 unless areaSub is 32. The
     * marker is capped at 100.
     */
    public final void updateUnitHealth(int i) {
        if (screenState2 != 12292
                && screenState2 != 4121
                || screenState2 == 12292
                && animPhase == 3 && areaSub != 32) {
            if (entities[i][8] > 0) {
                if (entities[i][8] > 100)
                    drawMarker(i, 100, 0);
                else
                    drawMarker(i, entities[i][8], 0);
            }
            // Once the meter is at least 100, a penalty is taken whenever it hits a multiple of
            // 15. The first one is at 105, then 120, 135 and so on.
            if (entities[i][8] >= 100 && entities[i][8] % 15 == 0) {
                playSound(5);
                // The penalty is 1 in state 12293 above level 9, and 2 in every other case.
                if (screenState2 == 12293
                        && difficultyLevel > 9)
                    elapsedTicks--;
                else
                    elapsedTicks -= 2;
                if (elapsedTicks <= 0) {
                    elapsedTicks = 0;
                    // In state 12292 elapsedTicks is only held at 0. In every other state,
                    // reaching 0 switches to 12297, restarts animFrame2 and stops the sound.
                    if (screenState2 != 12292) {
                        playSound(24);
                        screenState2 = 12297;
                        animFrame2 = 0;
                        Sound.stop();
                    }
                }
            }
        }
    }
    /**
     * Frames 0 to 4 show icons on a black screen. From frame 5 on, the background shakes and the
     * field is drawn with sparks. The intro ends after frame 13 if actionCode is 5, or after frame
     * 30 in any case. Frame 10 clears actionCode, so only a change to 5 after that frame can end
     * it early.
     */
    public final void drawStageIntro() {
        int[][] is = {
                {-1, -1}, {1, 1}, {1, -1}, {-1, 1}, {1, 1}, {-1, -1},
                {1, -1}, {-1, 1}};
        // offsetX, offsetY, alphaStep and boxHeight describe the box that the icons are centred
        // in.
        if (animFrame2 < 5) {
            fillRectColor(0, 0, screenWidth, screenHeight,
                    packRgb(0, 0, 0));
            if (animFrame2 < 3) {
                drawImageRegion(imgHud, 0, 34, 18, 18,
                        offsetX + (alphaStep - 23) / 2,
                        offsetY + (boxHeight - 13) / 2 - 7);
                drawImageRegion(imgHud, 0, 0, 30, 9,
                        offsetX + (alphaStep - 45) / 2,
                        offsetY + (boxHeight - 13) / 2);
            } else {
                drawImageRegion(imgHud, 0, 34, 18, 18,
                        offsetX + (alphaStep - 45) / 2 + 5,
                        offsetY - 24 + 14);
                drawImageRegion(imgHud, 0, 34, 18, 18,
                        offsetX + (alphaStep - 45) / 2 + 27,
                        offsetY + boxHeight - 14);
                drawImageRegion(imgHud, 0, 0, 30, 9,
                        offsetX + (alphaStep - 45) / 2 + 6,
                        offsetY + (boxHeight - 13) / 2);
            }
        } else {
            if (animFrame2 == 10) {
                actionCode = 0;
                playSound(5);
            }
            // shake the background by one pixel per frame
            drawImageRegion(backgroundImage, 0, 0, screenWidth,
                    screenHeight, is[animFrame2 % is.length][0],
                    is[animFrame2 % is.length][1]);
            drawField(barX);
            if (actionCode == 5 && animFrame2 > 13 || animFrame2 > 30) {
                // From state 4120 the game goes to 12293, or to 12294 if coinsEarned is not zero.
                // elapsedTicks then drops by damage / 3, so 30 damage costs 10. If that reaches 0
                // the game switches to 12297 as in updateUnitHealth. Otherwise the sound is chosen
                // by attackType.
                if (screenState2 == 4120) {
                    prepareLevel(difficultyLevel);
                    if (coinsEarned == 0)
                        screenState2 = 12293;
                    else
                        screenState2 = 12294;
                    elapsedTicks -= damage / 3;
                    if (elapsedTicks <= 0) {
                        elapsedTicks = 0;
                        playSound(24);
                        screenState2 = 12297;
                        animFrame2 = 0;
                        Sound.stop();
                    } else if (attackType == 0)
                        playSound(6);
                    else if (attackType == 1)
                        playSound(9);
                    else if (attackType == 2)
                        playSound(18);
                    else if (attackType == 3)
                        playSound(8);
                    alertType = 0;
                    alertTimer = 0;
                } else {
                    // Every other state starts the tutorial, state 12292, with areaSub 100.
                    // showStateMessage reads that value in phases 2 and 3.
                    prepareLevel(difficultyLevel);
                    screenState2 = 12292;
                    areaSub = 100;
                    animFrame2 = 0;
                }
            } else if (animFrame2 % 3 == 2)
                drawImageRegion(imgHud, 0, 9, 26, 25, offsetX
                        + (alphaStep - 39) / 2, offsetY
                        + (boxHeight - 38) / 2);
            else if (animFrame2 % 3 == 0) {
                drawImageRegion(imgHud, 18, 34, 11, 10,
                        offsetX + alphaStep / 2 - 15,
                        offsetY + boxHeight / 2 - 16);
                drawImageRegion(imgHud, 18, 34, 11, 10, offsetX
                        + alphaStep / 2 + 0, offsetY + boxHeight / 2
                        - 16);
                drawImageRegion(imgHud, 18, 34, 11, 10, offsetX
                        + alphaStep / 2 - 15, offsetY + boxHeight / 2
                        + 0);
                drawImageRegion(imgHud, 18, 34, 11, 10, offsetX
                        + alphaStep / 2 + 0, offsetY + boxHeight / 2
                        + 0);
            } else if (animFrame2 % 3 == 1) {
                drawImageRegion(imgHud, 18, 34, 11, 10,
                        offsetX + alphaStep / 2 - 20,
                        offsetY + boxHeight / 2 - 21);
                drawImageRegion(imgHud, 18, 34, 11, 10, offsetX
                        + alphaStep / 2 + 5, offsetY + boxHeight / 2
                        - 21);
                drawImageRegion(imgHud, 18, 34, 11, 10, offsetX
                        + alphaStep / 2 - 20, offsetY + boxHeight / 2
                        + 5);
                drawImageRegion(imgHud, 18, 34, 11, 10, offsetX
                        + alphaStep / 2 + 5, offsetY + boxHeight / 2
                        + 5);
            }
        }
    }
    /**
     * Picks a tutorial message from animPhase and areaSub. The text id is a base plus areaSub, so
     * phase 1 with areaSub 2 shows 140. The second and third groups of checks can draw another box
     * over the first in the same place.
     */
    public final void showStateMessage() {
        BitmapFont.setStyle(0);
        if (animPhase == 1) {
            if (areaSub >= 0 && areaSub <= 4)
                showMessageBox(138 + areaSub);
            if (areaSub == 15)
                showMessageBox(142);
        } else if (animPhase == 2) {
            if (areaSub >= 0 && areaSub <= 5) {
                showMessageBox(154 + areaSub);
            } else if (areaSub != 3) {
                if (areaSub == 100)
                    showMessageBox(160);
                else if (areaSub == 101)
                    showMessageBox(161);
            }
        } else if (animPhase == 3) {
            // In phase 3, areaSub 100 becomes 8 and no message is drawn this frame. The next call
            // shows message 171.
            if (areaSub >= 0 && areaSub <= 7)
                showMessageBox(163 + areaSub);
            else if (areaSub == 100)
                areaSub = 8;
        } else if (animPhase == 4 && areaSub >= 0 && areaSub <= 8)
            showMessageBox(172 + areaSub);
        if (animPhase == 1) {
            if (areaSub == 16)
                showMessageBox(182);
            else if (areaSub == 17)
                showMessageBox(183);
            else if (areaSub == 18)
                showMessageBox(184);
            else if (areaSub == 19) {
                showMessageBox(186);
                areaSub = 15;
            }
        }
        if (animPhase == 1 && areaSub == 20)
            showMessageBox(188);
        else if (animPhase == 2 && areaSub >= 50 && areaSub <= 60) {
            showMessageBox(188);
        } else if (animPhase == 3 && areaSub == 32) {
            showMessageBox(188);
            laneState[0] = 2;
            laneState[1] = 2;
            laneState[2] = 2;
            laneState[3] = 2;
        } else if (animPhase == 4 && areaSub == 32)
            showMessageBox(190);
    }
    /**
     * Fills a 37 pixel black band along the bottom of the screen. Text id i is drawn in it,
     * starting 30 pixels above the bottom edge, in a column Layout.messageWidth wide that is
     * centred on the screen.
     */
    public final void showMessageBox(int i) {
        int boxX = (screenWidth - Layout.messageWidth) / 2;
        fillRectColor(0, screenHeight - 35 - 2, screenWidth, 35 + 2,
                packRgb(0, 0, 0));
        TextRenderer.drawMessage(boxX, screenHeight - 31 - -1, i, Layout.messageWidth, 10);
    }
    /**
     * Picks the player's face (expression) and the face on the right (playerLane) by comparing
     * elapsedTicks with remainingCount. Each face is a 20 pixel row of iconSheet. For example,
     * with elapsedTicks 40 and remainingCount 70, 40 is below 65 and above 10 but not above 50, so
     * expression is 3. For the right face, 70 is at least 40 + 20, so playerLane is 1.
     */
    public final void updateFaceIcons() {
        if (autoScore) {
            // While bonusDelay counts down, expression 1 is forced.
            if (bonusDelay != 0) {
                expression = 1;
                bonusDelay--;
                if (bonusDelay < 0)
                    bonusDelay = 0;
            } else if (autoMode == 1)
                expression = 1;
            else if (elapsedTicks <= 10)
                expression = 3;
            else
                expression = 0;
        } else if (difficultyLevel == 1) {
            // On level 1 fixed values are used instead of remainingCount: 90, 10 and 20.
            if (elapsedTicks >= 90)
                expression = 1;
            else if (autoMode == 1)
                expression = 1;
            else if (elapsedTicks <= 10)
                expression = 3;
            else if (elapsedTicks <= 20)
                expression = 2;
            else
                expression = 0;
        } else if (elapsedTicks < remainingCount - 5 && autoMode != 1) {
            if (elapsedTicks <= 10 && elapsedTicks <= remainingCount || elapsedTicks <= remainingCount - 20) {
                if (expression != 3)
                    expression = 3;
            } else if (expression != 2)
                expression = 2;
        } else if (elapsedTicks >= 90 && elapsedTicks >= remainingCount
                || elapsedTicks >= remainingCount + 20 || autoMode == 1) {
            if (expression != 1)
                expression = 1;
        } else if (expression != 0)
            expression = 0;
        // In state 12294 expression depends only on fixed steps of elapsedTicks: 90, 70 and 25.
        if (screenState2 == 12294) {
            if (elapsedTicks >= 90)
                expression = 1;
            else if (elapsedTicks >= 70)
                expression = 0;
            else if (elapsedTicks >= 25)
                expression = 2;
            else
                expression = 3;
        }
        if (remainingCount >= elapsedTicks) {
            if (remainingCount >= 90
                    && remainingCount >= elapsedTicks || remainingCount >= elapsedTicks
                    + 20) {
                // Changing playerLane restarts the shared animFrame2, and that counter also drives
                // other animations.
                if (playerLane != 1) {
                    playerLane = 1;
                    animFrame2 = 0;
                }
            } else if (playerLane != 0) {
                playerLane = 0;
                animFrame2 = 0;
            }
        } else if (remainingCount <= 10
                && remainingCount <= elapsedTicks || remainingCount <= elapsedTicks
                - 20) {
            if (playerLane != 3) {
                playerLane = 3;
                animFrame2 = 0;
            }
        } else if (playerLane != 2) {
            playerLane = 2;
            animFrame2 = 0;
        }
        if (screenState2 == 12292 && animPhase == 4)
            expression = 1;
        drawImageRegion(iconSheet, 0, 20 * expression, 23, 20, 0, 0);
        // The right-hand face is hidden in states 12292 and 12294, during the bonus round and on
        // level 1.
        if (screenState2 != 12292 && screenState2 != 12294
                && !autoScore && difficultyLevel != 1)
            drawImageRegion(iconSheet, 23, 20 * playerLane, 23, 20,
                    screenWidth - 23, 0);
    }
    public final void drawHeaderBar() {
        BitmapFont.setStyle(0);
        // Shows the phase title only at the first tutorial step. The black box is at least 80
        // pixels wide and grows to fit the text plus 2.
        if (screenState2 == 12292 && areaSub == 0) {
            String string = getText(33) + " " + animPhase;
            int textWidth = BitmapFont.stringWidth(string);
            int boxWidth = textWidth + 2 > 80 ? textWidth + 2 : 80;
            fillRectColor((screenWidth - boxWidth) / 2, offsetY2 + 5, boxWidth,
                    16, packRgb(0, 0, 0));
            TextRenderer.drawWrapped((screenWidth - textWidth) / 2, offsetY2 + 10, string,
                    screenWidth, 10, true);
        }
    }
    /**
     * In phase 1, areaSub 16 to 18 shows 1/3 to 3/3. In phase 2, areaSub 6 to 49 shows areaSub -
     * 6, so 10 shows "4/20". The window starts at y -12 and runs past the right edge, so only its
     * lower left part is on screen.
     */
    public final void drawProgressCounter() {
        BitmapFont.setStyle(0);
        if (animPhase == 1) {
            if (areaSub > 15 && areaSub < 19) {
                String string = "" + (areaSub - 15) + "/3";
                int width = BitmapFont.stringWidth(string);
                drawWindow(0, screenWidth - width - 10, -12, width + 10 + 12, 30, 0, 0, 0, 0, 0);
                BitmapFont.setStyle(0);
                drawString(screenWidth - 3 - width, 5, string);
            }
        } else if (animPhase == 2 && areaSub > 5 && areaSub < 50) {
            String string = "" + (areaSub - 6) + "/20";
            int width = BitmapFont.stringWidth(string);
            drawWindow(0, screenWidth - width - 10, -12, width + 10 + 12, 30, 0, 0, 0, 0, 0);
            BitmapFont.setStyle(0);
            drawString(screenWidth - 3 - width, 5, string);
        }
    }
    public final void drawStoryBackground() {
        // Levels other than 15 load their picture again on every call. The picture is centred in
        // the screen minus a 40 pixel band at the bottom, its bottom edge and width are recorded,
        // and it is released at once. If loading fails, baseY and imageWidth keep their previous
        // values.
        if (difficultyLevel != 15) {
            backgroundColor = packRgb(0, 0, 0);
            drawOutlineShape(0, 0, screenWidth, screenHeight, backgroundColor, 10);
            try {
                storyBackground = Image.createImage("/storybg_" + storyImageIds[difficultyLevel - 1] + ".png");
                int top = (screenHeight - 40 - storyBackground.getHeight()) / 2;
                drawImageClipped(storyBackground,
                        (screenWidth - storyBackground.getWidth()) / 2,
                        top, -2, 0, 0, storyBackground.getWidth(),
                        storyBackground.getHeight());
                baseY = top + storyBackground.getHeight();
                imageWidth = storyBackground.getWidth();
                storyBackground = null;
                System.gc();
            } catch (Exception exception) {
                // without the picture only the plain background is shown
            }
            blitImage(backgroundImage, 0, 0);
        } else {
            // Level 15 has no picture. The base line is placed 47 pixels above the bottom and
            // spans the full screen width.
            baseY = screenHeight - 32 - 2 - 13;
            imageWidth = screenWidth;
            prepareLevel(0);
        }
    }
    /**
     * Draws a 100x100 panel, 2 pixels above centre and 4 more when useOffset is false, with an
     * inner box 84x52 that starts 44 pixels down. backgroundColor is reused as a scratch colour.
     * It sets mode to 2.
     */
    public final void drawMenuPanel() {
        backgroundColor = packRgb(40, 100, 150);
        drawOutlineShape(0, 0, screenWidth, screenHeight, backgroundColor, 10);
        int panelX = (screenWidth - 100) / 2;
        int panelY = (screenHeight - 100) / 2 - 2;
        if (!useOffset)
            panelY -= 4;
        drawPanel(0, panelX, panelY, 100, 100);
        backgroundColor = packRgb(90, 110, 150);
        int innerY = panelY + 44;
        drawOutlineShape(panelX + 8, innerY, 84, 52, backgroundColor, 10);
        // Both kind 11 calls pass the same y at both ends, one just above the inner box and one
        // along its bottom edge.
        drawOutlineShape(panelX + 8 + 1, innerY - 1, panelX + 100 - 8
                - 2, innerY - 1, backgroundColor, 11);
        drawOutlineShape(panelX + 8 + 1, innerY + 52, panelX + 100 - 8
                - 2, innerY + 52, backgroundColor, 11);
        blitImage(backgroundImage, 0, 0);
        mode = 2;
    }
}
