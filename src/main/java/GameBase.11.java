/*
 * Draws the game's heads-up display: traffic lights with their fill gauges, the player and rival
 * meters, dialogs and soft keys. It also loads the scene sprite tables and images from resources
 * and prepares each level by choosing a layout and music, resetting state and spawning the
 * starting cars. Nearly all state sits in static fields that every method reads and writes, so the
 * order of calls matters. loadScenes and loadSceneImages must both succeed before prepareLevel
 * does any setup. Dialog and light setup only happen on frames where stateTicks is 0.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas base class whose static fields hold the shared game state; the instance fields markerX,
 * markerY and startTime are the only per-object state.
 */
public class GameBase extends Canvas {
    public Thread thread;
    public static Graphics glob;
    public static final int[] cornerFrames = {6, 2, 0, 7};
    public static final int[] cornerShifts = {0, 1, 5, 0};
    public static final int[] cornerSteps = {2, 4, 6, 3};

    /** Horizontal offset per screen quadrant, see quadrant(). */
    public static final int[] cornerOffsetX = {5, 5, -2, -2};

    /** Vertical offset per screen quadrant, see quadrant(). */
    public static final int[] cornerOffsetY = {6, 8, 6, 8};
    public static GameManager gameManager;
    public static int state;
    public static int screenWidth;
    public static int screenHeight;
    public static int menuItem;
    public static int menuCount;
    public static int menuTop;
    public static int textScroll;
    public static int textLines;
    public static int textTop;
    public static long lastTime;
    public static int viewX;
    public static int viewY;
    /**
     * Tick counter for the current state; 0 marks a first frame, which drawDialog uses for
     * one-time setup and drawMeters restores when the meter fills.
     */
    public static int stateTicks;
    /**
     * Meter values are drawn as 16-pixel bars, with empty = 16 - value * 16 / meterMax, so
     * meterMax must not be zero; a value of 8 out of 16 leaves 8 pixels empty.
     */
    public static int playerMeter;
    public static int rivalMeter;
    public static int meterMax;
    public static int highCount;
    public static int midCount;
    public static int lowCount;
    public static int bonusCount;
    /**
     * The three weights split the 1..sum range of updateRival's rolls into high, mid and low
     * bands.
     */
    public static int highWeight;
    public static int midWeight;
    public static int lowWeight;
    public static int roll;
    public static int bonusValue;
    public static int layoutIndex;
    public static int tutorialStep;
    public static int musicIndex;
    public static int roundNumber;
    /**
     * One entry per light side 1 to 4; a value of 2 draws the lamp in the upper position, and any
     * other value draws it 10 pixels lower.
     */
    public static int[] lightStates = new int[4];
    /**
     * Up to 60 vehicle records of 15 ints; column 0 holds the direction 1 to 4 that drawWaitGauge
     * uses to find a light.
     */
    public static int[][] vehicles = new int[60][15];
    public static int carCount;
    public static int spawnTimer;
    public static int spawnDelay;
    public static int crashX;
    public static int crashY;
    public static int crashTimer;
    public static int scoreValue;
    public static int bestScore;
    public static int timeLeft;
    public static int timeLimit;
    public static int passedCars;
    public static int musicOff;
    public static int vibrationOff;
    public static int hintIndex;
    public long startTime;
    public static int levelNumber;
    public static int savedLevel;
    public static boolean meterFull;
    public static int selectedSide;
    public static int dialogType;
    public static int errorCount;
    /**
     * The hundreds digit selects the screen edge used by awardBonus, and a remainder of 10 banks
     * the points at once.
     */
    public static int bonusCode;
    public static int bonusPoints;
    public static int totalBonus;
    public static boolean soloMode;
    /**
     * 0 means no drain is active; updateRival starts a drain at 1, and drawMeters advances it by 3
     * per frame.
     */
    public static int drainTimer;
    public static int refreshCount;
    public static Image background;
    public static Image titleImage;
    public static Image dialogIcon;
    public static Image backSoftImage;
    public static Image rightSoftImage;
    public static Image leftSoftImage;
    public static Image hudSprites;
    public static int layoutWidth;
    public int markerX;
    public int markerY;
    /**
     * Indexed [scene][sprite][field], where field 0 is the sceneImages index, 1 is x and 2 is y; y
     * is already moved up by 16 when loaded.
     */
    public static short[][][] sceneSprites;
    public static short[] sceneSpriteCounts;
    public static Image[] sceneImages;

    /**
     * Places the bonus from the hundreds of bonusCode, then scores it by errorCount: 0 errors give
     * 10, up to 5 errors give 3, and more give 0. Example: bonusCode 210 with 2 errors shows 3 at
     * x 23 on the left edge and adds 3 to totalBonus at once; bonusCode 200 would leave the 3 in
     * bonusPoints instead.
     */
    public final void awardBonus() {
        int x = 0;
        int y = 0;
        // the hundreds of bonusCode pick the screen edge where the bonus is shown
        if (bonusCode / 100 == 1) {
            // Centres a 50-pixel-wide area with an 8-pixel shift; on a 176-pixel screen this gives
            // x 71.
            x = screenWidth / 2 - 25 + 8;
            y = screenHeight - 11;
        } else if (bonusCode / 100 == 2) {
            x = 10;
            // Edges 2 and 4 follow the current layout's anchors, so layoutIndex must already be
            // set.
            y = LayoutData.bonusAnchors[layoutIndex][13] - 11;
        } else if (bonusCode / 100 == 3) {
            x = screenWidth / 2 - 25 + 8;
            y = 7;
        } else if (bonusCode / 100 == 4) {
            x = screenWidth - 42;
            y = LayoutData.bonusAnchors[layoutIndex][5] + 4;
        }
        // A hundreds digit outside 1 to 4 leaves x and y at 0, and the score is then shown at (13,
        // 0).
        if (errorCount == 0) {
            bonusValue = 10;
            bonusPoints = 10;
            showScore(x + 13, y, 0);
            if (bonusCode % 100 == 10) {
                totalBonus += bonusPoints;
                bonusPoints = 0;
                return;
            }
        } else if (errorCount <= 5) {
            bonusValue = 3;
            bonusPoints = 3;
            showScore(x + 13, y, 0);
            if (bonusCode % 100 == 10) {
                totalBonus += bonusPoints;
                bonusPoints = 0;
                return;
            }
        } else {
            bonusValue = 0;
            bonusPoints = 0;
            showScore(x + 13, y, 0);
            if (bonusCode % 100 == 10) {
                totalBonus += bonusPoints;
                bonusPoints = 0;
            }
        }
    }

    /**
     * Builds the dialog text only on the first frame and draws the panel, title, icon, text and
     * keys on every frame.
     */
    public final void drawDialog() {
        if (stateTicks == 0) {
            // Opening any dialog sets every light to state 2.
            for (int i = 0; i < 4; i++) {
                lightStates[i] = 2;
            }
        }
        if (dialogType == 3) {
            if (stateTicks == 0) {
                // The hint is drawn once per dialog, but level 5 overrides it to hint 0 on every
                // frame.
                hintIndex = randomBetween(0, 7);
            }
            if (levelNumber == 5) {
                hintIndex = 0;
            }
        }
        if (stateTicks == 0) {
            String s = "";
            if (dialogType == 2) {
                s = new StringBuffer().append(getText(47)).append(" ").append(getText(48)).toString();
            } else if (dialogType == 3) {
                s = new StringBuffer().append(getText(50)).append(" ").append(getText(52 + hintIndex)).append(". |")
                        .append(getText(51)).toString();
            } else if (dialogType == 4) {
                s = getText(49);
            }
            textScroll = 0;
            // Wraps the text to 103 pixels into TextFormatter.lines; the line count then sets the
            // panel height on later frames.
            textLines = TextFormatter.wrap(TextFormatter.lines, s, 103);
        }
        // Height is 13 plus 10 per line, then reduced by 3. Example: 3 lines give 43 and then 40,
        // and on a 208-pixel screen top = (208 - 43 - 6) / 2 = 79.
        int height = 20 + textLines * 10 - 7;
        int top = (screenHeight - height - 6) / 2;
        int left = (screenWidth - 111) / 2;
        left += 3;
        height -= 3;
        drawPanel(0, left, top, 111, height, 0, 0, 0, 0, 0);
        String s;
        if (dialogType == 2) {
            s = getText(21);
        } else if (dialogType == 3) {
            s = getText(20);
        } else {
            s = getText(22);
        }
        drawTitle(s.toUpperCase(), left + 10, top - 38);
        drawImage(dialogIcon, left - 7, top - 9);
        FontRenderer.setFont(0);
        // The text x uses the centred panel position without the 3-pixel shift applied to left, so
        // it sits 6 pixels in from the unshifted edge.
        drawWrappedText((screenWidth - 111) / 2 + 6 + 0, top + 12 - 5);
        drawDialogKeys();
    }

    /**
     * Draws the fill gauge beside a light. With side 0 the side is taken from the vehicle's direction.
     */
    public final void drawWaitGauge(int car, int percent, int side) {
        int x = 0;
        int y = 0;
        // Because && binds tighter than ||, a nonzero side always wins, and side 0 falls back to
        // the car's direction in column 0. Example: side 1 takes this branch for any car.
        if (vehicles[car][0] == 1 && side == 0 || side == 1) {
            if (layoutIndex == 3) {
                x = LayoutData.lightAnchors[layoutIndex][20] - 2 - 18 - 1 - 2;
                y = LayoutData.lightAnchors[layoutIndex][7] - 8 + 9 + 1;
            } else {
                x = LayoutData.lightAnchors[layoutIndex][0] - 2 - 18 - 1 - 2;
                y = LayoutData.lightAnchors[layoutIndex][3] - 8 + 9 + 1;
            }
        } else if (vehicles[car][0] == 2 && side == 0 || side == 2) {
            x = LayoutData.lightAnchors[layoutIndex][4] + 3 + 1 - 2;
            y = LayoutData.lightAnchors[layoutIndex][9] - 2 - 8 + 9 + 1;
        } else if (vehicles[car][0] == 3 && side == 0 || side == 3) {
            // Layouts 0 and 2 take the side-3 position from different anchor columns than the
            // other layouts.
            if (layoutIndex != 0 && layoutIndex != 2) {
                x = LayoutData.lightAnchors[layoutIndex][16] + 3 + 1 - 2;
                y = LayoutData.lightAnchors[layoutIndex][13] + 6;
            } else {
                x = LayoutData.lightAnchors[layoutIndex][4] + 3 + 1 - 2;
                y = LayoutData.lightAnchors[layoutIndex][25] + 6;
            }
        } else if (vehicles[car][0] == 4 && side == 0 || side == 4) {
            if (layoutIndex == 1) {
                x = LayoutData.lightAnchors[layoutIndex][0] - 2 - 18 - 1 - 2;
                y = LayoutData.lightAnchors[layoutIndex][13] + 6;
            } else {
                x = LayoutData.lightAnchors[layoutIndex][20] - 2 - 18 - 1 - 2;
                y = LayoutData.lightAnchors[layoutIndex][25] + 6;
            }
        }
        // The x offset uses the quadrant of the anchor point, but the y offset uses the quadrant
        // of the shifted gaugeX, so a point near the centre can take its two offsets from
        // different quadrants.
        int gaugeX = x + (cornerOffsetX[quadrant(x, y)] + 18 - 3);
        int gaugeY = y + (cornerOffsetY[quadrant(gaugeX, y)] - 7 - 1);
        // Gauges in the left or top half move a further 18 or 17 pixels so they sit on the outer
        // side of the light.
        if (gaugeX < screenWidth / 2) {
            gaugeX -= 18;
        }
        if (gaugeY < screenHeight / 2) {
            gaugeY -= 17;
        }
        // At 100 percent the bar blinks between red and yellow on alternate ticks instead of
        // filling from the sprite.
        if (percent == 100) {
            // a full gauge blinks red and yellow
            if (stateTicks % 2 == 0) {
                fillRect(gaugeX + 2, gaugeY - 3, 3, 21, rgb(255, 0, 0));
            } else {
                fillRect(gaugeX + 2, gaugeY - 3, 3, 21, rgb(255, 255, 0));
            }
        } else if (percent * 20 / 100 > 0) {
            int empty = 21 - percent * 21 / 100;
            drawRegion(hudSprites, 5, 26 + empty, 3, 21 - empty, gaugeX + 2, gaugeY - 3 + empty);
        }
        // The gauge frame is drawn last so it covers the edges of the fill.
        drawRegion(hudSprites, 0, 25, 5, 23, gaugeX + 1, gaugeY - 4);
    }

    public final void drawMeters() {
        // In state 12294 only the player meter and the round label are drawn, and the rival meter
        // is skipped.
        if (state == 12294) {
            int empty = 16 - playerMeter * 16 / meterMax;
            drawRegion(hudSprites, 41, 16, 4, 16, 2, 1);
            drawRegion(hudSprites, 41, 0 + empty, 4, 16 - empty, 2, 1 + empty);
            fillRect(1, 1 + empty - 1, 6, 2, rgb(0, 0, 0));
            // Since playerMeter * 40 / meterMax reaches 40 exactly when playerMeter >= meterMax,
            // the full flag is set and stateTicks reset on every frame the meter stays full.
            if (playerMeter * 40 / meterMax >= 40) {
                meterFull = true;
                stateTicks = 0;
            }
            String s = new StringBuffer().append(getText(15)).append(" ").append(roundNumber).toString();
            int textWidth = FontRenderer.stringWidth(s) + 0;
            // The label panel starts at y -12, so its upper part is off screen and only the lower
            // strip holding the text shows.
            drawPanel(0, screenWidth - 10 - textWidth, -12, textWidth + 10 + 12, 26, 0, 0, 0, 0, 0);
            int textX = screenWidth - (FontRenderer.stringWidth(s) + 1 + 0);
            int spacing = 0;
            FontRenderer.drawString(glob, textX, 4, s, 2, 3);
            return;
        }
        int empty = 16 - playerMeter * 16 / meterMax;
        drawRegion(hudSprites, 41, 16, 4, 16, 2, 1);
        drawRegion(hudSprites, 41, 0 + empty, 4, 16 - empty, 2, 1 + empty);
        fillRect(1, 1 + empty - 1, 6, 2, rgb(0, 0, 0));
        // The rival meter is hidden in level 1, in solo mode and in state 12292.
        if (levelNumber != 1 && !soloMode && state != 12292) {
            // A drain started at 1 runs through 4, 7 and so on to 31 and then resets, so it lasts
            // 10 frames and removes up to 30 from the rival meter, stopping at 0.
            if (drainTimer > 0) {
                rivalMeter -= 3;
                if (rivalMeter < 0) {
                    rivalMeter = 0;
                }
                drainTimer += 3;
                if (drainTimer > 30) {
                    drainTimer = 0;
                }
            }
            int rivalEmpty = 16 - rivalMeter * 16 / meterMax;
            drawRegion(hudSprites, 41, 16, 4, 16, screenWidth - 2 - 4, 1);
            drawRegion(hudSprites, 41, 0 + rivalEmpty, 4, 16 - rivalEmpty, screenWidth - 2 - 4, 1 + rivalEmpty);
            // The expression works out to screenWidth - 7, which puts the black level marker one
            // pixel left of the right-hand bar.
            fillRect(screenWidth - 8 - 1 - -2, 1 + rivalEmpty - 1, 6, 2, rgb(0, 0, 0));
        }
    }

    /**
     * Makes two rolls from 1 to the sum of the weights: the first may start a drain or lower the
     * rival meter, and the second raises it by band. Example: with weights 5, 3 and 2, a second
     * roll of 4 adds 2, a roll of 7 adds 1 and a roll of 9 only counts as low.
     */
    public final void updateRival() {
        roll = randomBetween(1, highWeight + midWeight + lowWeight);
        // A drain starts only on a roll of exactly 1, with no drain already running, and only when
        // the rival leads by more than a third of meterMax.
        if (roll == 1 && drainTimer == 0 && rivalMeter > playerMeter + meterMax / 3) {
            drainTimer = 1;
        } else if (roll > 1 && roll < highWeight
                || rivalMeter > 90 && rivalMeter > playerMeter && roll > 1 && roll < highWeight * 3) {
            rivalMeter--;
            if (rivalMeter < 0) {
                rivalMeter = 0;
            }
        }
        roll = randomBetween(1, highWeight + midWeight + lowWeight);
        // A roll of 1 is counted as a bonus and still falls into the high band below whenever
        // highWeight is at least 1.
        if (roll == 1) {
            bonusCount++;
        }
        if (roll <= highWeight) {
            rivalMeter += 2;
            highCount++;
            return;
        }
        if (roll > highWeight && roll <= highWeight + midWeight) {
            rivalMeter++;
            midCount++;
            return;
        }
        lowCount++;
    }

    public final void drawLeftSoftKey(int x, int y) {
        // In state 12306 the key moves inward by half the width beyond layoutWidth and keeps its
        // y. Example: a 240-pixel screen with a 176-pixel layout moves it 32 pixels right. In
        // other states it is drawn 5 pixels higher.
        if (state == 12306) {
            int shiftedX = x + (screenWidth - layoutWidth) / 2;
            drawImage(leftSoftImage, shiftedX, y);
            return;
        }
        drawImage(leftSoftImage, x, y - 5);
    }

    public final void drawRightSoftKey(int x, int y) {
        if (state == 12306) {
            // The right key moves left by the same half margin that moves the left key right.
            int shiftedX = x - (screenWidth - layoutWidth) / 2;
            drawImage(rightSoftImage, shiftedX, y);
            return;
        }
        drawImage(rightSoftImage, x, y - 5);
    }

    public final void drawBackSoftKey(int x, int y) {
        if (state == 12306) {
            int shiftedX = x - (screenWidth - layoutWidth) / 2;
            drawImage(backSoftImage, shiftedX, y);
            return;
        }
        drawImage(backSoftImage, x, y - 5);
    }

    /**
     * Draws the light of each side the layout has: side 1 always, side 2 except in layouts 0 and
     * 2, side 3 except in layout 1, and side 4 except in layout 3. An arrow marks the selected
     * side, whose light is drawn with the larger active frame.
     */
    public final void drawLights() {
        int x;
        int y;
        if (layoutIndex == 3) {
            x = LayoutData.lightAnchors[layoutIndex][20] - 2 - 18;
            y = LayoutData.lightAnchors[layoutIndex][7] - 8 - 4;
        } else {
            x = LayoutData.lightAnchors[layoutIndex][0] - 2 - 18;
            y = LayoutData.lightAnchors[layoutIndex][3] - 8 - 4;
        }
        if (selectedSide == 1) {
            drawRegion(hudSprites, 8, 43, 5, 7,
                    (LayoutData.arrowAnchors[layoutIndex][0] + LayoutData.arrowAnchors[layoutIndex][2]) / 2 - 3,
                    LayoutData.arrowAnchors[layoutIndex][1] + 4);
            // Side numbers 1 to 4 map to lightStates indexes 0 to 3.
            drawActiveLight(0, x, y);
        } else {
            drawIdleLight(0, x, y);
        }
        // layouts 0 and 2 have no light on side 2
        if (layoutIndex != 0 && layoutIndex != 2) {
            int sideX = LayoutData.lightAnchors[layoutIndex][4] + 3;
            int sideY = LayoutData.lightAnchors[layoutIndex][9] - 2 - 8 - 4;
            if (selectedSide == 2) {
                drawRegion(hudSprites, 18, 43, 5, 7, LayoutData.arrowAnchors[layoutIndex][4] - 5 - 3,
                        (LayoutData.arrowAnchors[layoutIndex][5] + LayoutData.arrowAnchors[layoutIndex][7]) / 2 - 4);
                drawActiveLight(1, sideX, sideY);
            } else {
                drawIdleLight(1, sideX, sideY);
            }
        }
        if (layoutIndex != 1) {
            int sideX;
            int sideY;
            if (layoutIndex != 0 && layoutIndex != 2) {
                sideX = LayoutData.lightAnchors[layoutIndex][16] + 3;
                sideY = LayoutData.lightAnchors[layoutIndex][13] + 6 + 4;
            } else {
                sideX = LayoutData.lightAnchors[layoutIndex][4] + 3;
                sideY = LayoutData.lightAnchors[layoutIndex][25] + 6 + 4;
            }
            if (selectedSide == 3) {
                drawRegion(hudSprites, 23, 43, 5, 7,
                        (LayoutData.arrowAnchors[layoutIndex][8] + LayoutData.arrowAnchors[layoutIndex][10]) / 2 - 1,
                        LayoutData.arrowAnchors[layoutIndex][9] - 7 - 3);
                drawActiveLight(2, sideX, sideY);
            } else {
                drawIdleLight(2, sideX, sideY);
            }
        }
        if (layoutIndex != 3) {
            int sideX;
            int sideY;
            if (layoutIndex == 1) {
                sideX = LayoutData.lightAnchors[layoutIndex][0] - 2 - 18;
                sideY = LayoutData.lightAnchors[layoutIndex][13] + 6 + 4;
            } else {
                sideX = LayoutData.lightAnchors[layoutIndex][20] - 2 - 18;
                sideY = LayoutData.lightAnchors[layoutIndex][25] + 6 + 4;
            }
            if (selectedSide == 4) {
                drawRegion(hudSprites, 13, 43, 5, 7, LayoutData.arrowAnchors[layoutIndex][12] + 4,
                        (LayoutData.arrowAnchors[layoutIndex][13] + LayoutData.arrowAnchors[layoutIndex][15]) / 2 - 1);
                drawActiveLight(3, sideX, sideY);
            } else {
                drawIdleLight(3, sideX, sideY);
            }
        }
        // In state 12293 each light present also gets an empty gauge; with percent 0 only the
        // frame is drawn, so car 0's data is never read.
        if (state == 12293) {
            drawWaitGauge(0, 0, 1);
            if (layoutIndex != 0 && layoutIndex != 2) {
                drawWaitGauge(0, 0, 2);
            }
            if (layoutIndex != 1) {
                drawWaitGauge(0, 0, 3);
            }
            if (layoutIndex != 3) {
                drawWaitGauge(0, 0, 4);
            }
        }
    }

    /** Returns the screen quadrant of a point: 0 top left, 1 bottom left, 2 top right, 3 otherwise. */
    public static final int quadrant(int x, int y) {
        // A point exactly on either centre line matches none of the first three tests. Example: x
        // equal to screenWidth / 2 with y in the top half returns 3.
        if (x < screenWidth / 2 && y < screenHeight / 2) {
            return 0;
        }
        if (x < screenWidth / 2 && y > screenHeight / 2) {
            return 1;
        }
        if (x > screenWidth / 2 && y < screenHeight / 2) {
            return 2;
        }
        return 3;
    }

    public static final void drawActiveLight(int light, int x, int y) {
        // As with the gauges, the second quadrant lookup uses the shifted x, so the y offset can
        // come from a different quadrant than the x offset.
        int lightX = x + (10 + cornerOffsetX[quadrant(x, y)]);
        int lightY = y + (-14 + cornerOffsetY[quadrant(lightX, y)]);
        drawRegion(hudSprites, 0, 0, 15, 25, lightX - 10, lightY - 3);
        // State 2 draws the lamp at the top of the frame; any other state draws it 10 pixels
        // lower.
        if (lightStates[light] == 2) {
            drawRegion(hudSprites, 29, 3, 9, 9, lightX - 7, lightY + 0);
            return;
        }
        drawRegion(hudSprites, 29, 13, 9, 9, lightX - 7, lightY + 10);
    }

    public static final void drawIdleLight(int light, int x, int y) {
        // The idle frame is 13 by 23 against the active 15 by 25, so its offsets are one pixel
        // smaller to keep the lamp aligned.
        int lightX = x + (9 + cornerOffsetX[quadrant(x, y)]);
        int lightY = y + (-15 + cornerOffsetY[quadrant(lightX, y)]);
        drawRegion(hudSprites, 15, 1, 13, 23, lightX - 8, lightY - 1);
        if (lightStates[light] == 2) {
            drawRegion(hudSprites, 29, 3, 9, 9, lightX - 6, lightY + 1);
            return;
        }
        drawRegion(hudSprites, 29, 13, 9, 9, lightX - 6, lightY + 11);
    }

    /**
     * Draws every sprite of the zero-based scene in table order, so later sprites cover earlier
     * ones. Nothing is drawn until both tables are loaded.
     */
    public final void drawScene(int scene) {
        if (sceneSprites != null && sceneImages != null) {
            // A value of -1 after the loop means the scene had no marker sprite; if there are
            // several, the last one wins.
            markerX = -1;
            for (int j = 0; j < sceneSpriteCounts[scene]; j++) {
                Image image = sceneImages[sceneSprites[scene][j][0]];
                short x = sceneSprites[scene][j][1];
                short y = sceneSprites[scene][j][2];
                // image 70 marks a position that is remembered
                if (sceneSprites[scene][j][0] == 70) {
                    markerX = x;
                    markerY = y;
                }
                drawSprite(image, x, y);
            }
        }
    }

    public final void drawCurrentScene() {
        // Levels map one-to-one onto scenes numbered from 1, and the subtraction at the end makes
        // the index zero-based.
        int scene = GameBase.levelNumber;
        if (state == 12292) {
            if (tutorialStep != 1 && tutorialStep != 2) {
                if (tutorialStep != 3 && tutorialStep != 4) {
                    // Tutorial steps 1 and 2 use scene 6, steps 3 and 4 use scene 20, and any
                    // other step uses scene 4.
                    scene = 4;
                } else {
                    scene = 20;
                }
            } else {
                scene = 6;
            }
        } else if (state == 12294) {
            // Cycles scenes 15 to 18 by round. Example: round 6 gives 15 + 2 = 17, which is drawn
            // as index 16.
            scene = 15 + roundNumber % 4;
        }
        drawScene(scene - 1);
    }

    /**
     * Spawns each level's starting cars with spawnCar, taking the side 1 to 4 as the first
     * argument. The tutorial checks come first. Tutorial steps 3 and up reach the level 4 list
     * because selectLayout has already set levelNumber to 4.
     */
    public final void setupLanes() {
        if (state == 12292 && tutorialStep == 1) {
            spawnCar(1, 3, 0);
            return;
        }
        if (state == 12292 && tutorialStep == 2) {
            spawnCar(1, 3, 0);
            spawnCar(2, 3, 0);
            spawnCar(3, 3, 0);
            spawnCar(4, 3, 0);
            return;
        }
        if (levelNumber == 1) {
            spawnCar(1, 1, 0);
            spawnCar(3, 1, 0);
            spawnCar(4, 2, 0);
            return;
        }
        if (levelNumber == 2) {
            spawnCar(1, 2, 0);
            spawnCar(2, 1, 0);
            spawnCar(4, 1, 0);
            spawnCar(4, 1, 1);
            return;
        }
        if (levelNumber == 3) {
            spawnCar(1, 1, 0);
            spawnCar(3, 1, 0);
            spawnCar(3, 2, 1);
            spawnCar(4, 2, 0);
            return;
        }
        if (levelNumber == 4) {
            spawnCar(1, 1, 0);
            spawnCar(1, 3, 1);
            spawnCar(2, 2, 0);
            spawnCar(3, 1, 0);
            return;
        }
        if (levelNumber == 5) {
            spawnCar(1, 1, 0);
            spawnCar(2, 1, 0);
            spawnCar(3, 3, 0);
            spawnCar(4, 1, 0);
            return;
        }
        if (levelNumber == 6) {
            spawnCar(1, 1, 0);
            spawnCar(2, 3, 0);
            spawnCar(3, 1, 0);
            spawnCar(4, 3, 0);
            return;
        }
        // Levels 7 and 8 share the list at the end of the method, and levels outside 1 to 15 spawn
        // nothing.
        if (levelNumber != 7 && levelNumber != 8) {
            if (levelNumber == 9) {
                spawnCar(1, 1, 0);
                spawnCar(1, 2, 1);
                spawnCar(2, 3, 0);
                spawnCar(3, 1, 0);
                spawnCar(3, 2, 1);
                spawnCar(4, 1, 0);
                return;
            }
            if (levelNumber == 10) {
                spawnCar(1, 1, 0);
                spawnCar(1, 2, 1);
                spawnCar(2, 1, 0);
                spawnCar(3, 1, 0);
                spawnCar(3, 2, 1);
                spawnCar(4, 3, 0);
                return;
            }
            if (levelNumber == 11) {
                spawnCar(1, 1, 0);
                spawnCar(1, 3, 1);
                spawnCar(2, 1, 0);
                spawnCar(3, 1, 0);
                spawnCar(3, 3, 1);
                spawnCar(4, 1, 0);
                return;
            }
            if (levelNumber == 12) {
                spawnCar(1, 1, 0);
                spawnCar(1, 3, 1);
                spawnCar(2, 3, 0);
                spawnCar(3, 1, 0);
                spawnCar(3, 1, 1);
                spawnCar(4, 2, 0);
                return;
            }
            if (levelNumber == 13) {
                spawnCar(1, 1, 0);
                spawnCar(1, 1, 1);
                spawnCar(2, 1, 0);
                spawnCar(2, 2, 1);
                spawnCar(3, 1, 0);
                spawnCar(3, 3, 1);
                spawnCar(4, 1, 0);
                spawnCar(4, 2, 1);
                return;
            }
            if (levelNumber == 14) {
                spawnCar(1, 1, 0);
                spawnCar(1, 2, 1);
                spawnCar(2, 1, 0);
                spawnCar(2, 2, 1);
                spawnCar(3, 1, 0);
                spawnCar(3, 3, 1);
                spawnCar(4, 1, 0);
                spawnCar(4, 2, 1);
                return;
            }
            if (levelNumber == 15) {
                spawnCar(1, 1, 0);
                spawnCar(1, 3, 1);
                spawnCar(2, 1, 0);
                spawnCar(2, 2, 1);
                spawnCar(3, 1, 0);
                spawnCar(3, 3, 1);
                spawnCar(4, 1, 0);
                spawnCar(4, 2, 1);
            }
            return;
        }
        spawnCar(1, 1, 0);
        spawnCar(2, 1, 0);
        spawnCar(2, 2, 1);
        spawnCar(3, 1, 0);
        spawnCar(4, 1, 0);
        spawnCar(4, 2, 1);
    }

    /**
     * Reads the scene table: a byte scene count, a short sprite count per scene, then
     * image index, x and y as shorts for every sprite.
     */
    public static final void loadScenes(String path) {
        if (sceneSprites != null) {
            return;
        }
        DataInputStream stream = null;
        try {
            // The stream is opened through the class of the TrafficMayhem instance, so the path is
            // resolved as a resource of that class.
            stream = new DataInputStream(TrafficMayhem.getInstance().getClass().getResourceAsStream(path));
            // The count is a signed byte, so a count byte of 128 or more would read as negative.
            byte count = stream.readByte();
            sceneSprites = new short[count][][];
            sceneSpriteCounts = new short[count];
            // All sprite counts come first so that every row can be allocated before the sprite
            // data that follows them is read.
            for (int i = 0; i < count; i++) {
                sceneSpriteCounts[i] = stream.readShort();
                sceneSprites[i] = new short[sceneSpriteCounts[i]][3];
            }
            for (int i = 0; i < count; i++) {
                for (int j = 0; j < sceneSpriteCounts[i]; j++) {
                    sceneSprites[i][j][0] = stream.readShort();
                    sceneSprites[i][j][1] = stream.readShort();
                    sceneSprites[i][j][2] = stream.readShort();
                    // Every y is moved up 16 pixels at load time, so drawScene uses the stored
                    // values as they are.
                    sceneSprites[i][j][2] -= 16;
                }
            }
        } catch (Exception ignored) {}
        try {
            stream.close();
            return;
        } catch (Exception ignored) {
            return;
        }
    }

    /** Reads an int image count, then each image as an int length followed by its bytes. */
    public static final void loadSceneImages(String path) {
        if (sceneImages != null) {
            return;
        }
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(TrafficMayhem.getInstance().getClass().getResourceAsStream(path));
            int count = stream.readInt();
            sceneImages = new Image[count];
            // Each image has its own try, so an image that fails to decode leaves a null slot and
            // loading goes on with the next length.
            for (int i = 0; i < count; i++) {
                try {
                    byte[] bytes = new byte[stream.readInt()];
                    stream.readFully(bytes);
                    sceneImages[i] = Image.createImage(bytes, 0, bytes.length);
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
        try {
            stream.close();
            return;
        } catch (Exception ignored) {
            return;
        }
    }

    /**
     * Sets up and draws a level, but only after both scene tables are loaded. Setup errors are
     * swallowed so that the background and music steps still run.
     */
    public final void prepareLevel() {
        try {
            if (sceneSprites == null || sceneImages == null) {
                return;
            }
            // selectLayout must run first, because it fixes levelNumber and layoutIndex, which
            // setupLanes and drawCurrentScene read; in tutorial steps 3 and up it forces
            // levelNumber to 4.
            selectLayout();
            resetVehicles();
            resetLights();
            resetCounters();
            resetTimers();
            setupLanes();
            // Moves the view up by half of any screen height beyond 128. Example: a 208-pixel
            // screen subtracts 40.
            viewY -= (screenHeight - 128) / 2;
            drawCurrentScene();
        } catch (Exception ignored) {}
        try {
            drawImage(background, 0, 0);
        } catch (Exception ignored) {}
        try {
            // Music is skipped in states 12291 and 12306 and when musicOff is 1; musicIndex 0 to 3
            // selects which track id is passed to playMusic.
            if (state != 12291 && state != 12306 && musicOff != 1) {
                if (musicIndex == 0) {
                    playMusic(6);
                } else if (musicIndex == 1) {
                    playMusic(9);
                } else if (musicIndex == 2) {
                    playMusic(18);
                } else if (musicIndex == 3) {
                    playMusic(8);
                }
            }
        } catch (Exception ignored) {}
        // The refresh counter restarts for the new level.
        refreshCount = 0;
    }

    /**
     * Maps levels 1 to 4 onto layouts 0 to 3, the pairs 5-6 to 11-12 onto layouts 4 to 7, and 13
     * to 15 onto layout 8. Any other level keeps the previous layoutIndex.
     */
    public final void selectLayout() {
        if (levelNumber == 1) {
            layoutIndex = 0;
        } else if (levelNumber == 2) {
            layoutIndex = 1;
        } else if (levelNumber == 3) {
            layoutIndex = 2;
        } else if (levelNumber == 4) {
            layoutIndex = 3;
        } else if (levelNumber != 5 && levelNumber != 6) {
            if (levelNumber != 7 && levelNumber != 8) {
                if (levelNumber != 9 && levelNumber != 10) {
                    if (levelNumber != 11 && levelNumber != 12) {
                        if (levelNumber == 13 || levelNumber == 14 || levelNumber == 15) {
                            layoutIndex = 8;
                        }
                    } else {
                        layoutIndex = 7;
                    }
                } else {
                    layoutIndex = 6;
                }
            } else {
                layoutIndex = 5;
            }
        } else {
            layoutIndex = 4;
        }
        // Music 0 plays for levels 1 and 5 to 7, music 1 for levels 2 and 8, music 2 for levels 12
        // to 15, and music 3 for all others.
        if (levelNumber != 1 && (levelNumber < 5 || levelNumber > 7)) {
            if (levelNumber != 2 && levelNumber != 8) {
                if (levelNumber >= 12 && levelNumber <= 15) {
                    musicIndex = 2;
                } else {
                    musicIndex = 3;
                }
            } else {
                musicIndex = 1;
            }
        } else {
            musicIndex = 0;
        }
        // Early tutorial steps save the current level in savedLevel before the tutorial layout
        // takes over; later steps overwrite levelNumber with 4 instead.
        if (state == 12292 && tutorialStep < 3) {
            savedLevel = levelNumber;
            layoutIndex = 4;
            musicIndex = 0;
        } else if (state == 12292 && tutorialStep >= 3) {
            levelNumber = 4;
            layoutIndex = 3;
            musicIndex = 0;
        }
        // Rounds after the first override the music with a cycle of four: round 1 gives 0, round 2
        // gives 1, round 3 gives 3 and round 4 gives 2. Example: round 7 has remainder 3 and so
        // plays music 3.
        if (roundNumber > 0) {
            if (roundNumber % 4 == 1) {
                musicIndex = 0;
                return;
            }
            if (roundNumber % 4 == 2) {
                musicIndex = 1;
                return;
            }
            if (roundNumber % 4 == 0) {
                musicIndex = 2;
                return;
            }
            musicIndex = 3;
        }
    }
}
