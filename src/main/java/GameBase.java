/*
 * Holds the game's shared state as static fields on a Canvas subclass and advances up to 60 moving
 * rows kept in the entities table. updateEntities walks the first n rows each tick. A free row is
 * initialised and appended to its queue in laneSlots. A live row is moved along its axis, kept a
 * fixed gap behind the row ahead, moved to an exit queue once it passes a map threshold, and
 * cleared once it leaves the screen. Rows link through column 5 (row ahead, -500 for none) and
 * column 9 (row behind, -1 for none), and laneSlots holds the newest row of each queue, so every
 * step that moves a row between queues must update all three together. Leaving the screen also
 * updates bonus tallies, selection state and stage counters.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameBase extends Canvas {
    public boolean started = false; //是否启动
    public Thread gameThread; //游戏线程
    public static Graphics screenGraphics; //游戏图像
    public static Graphics bufferGraphics; //缓冲图像
    public static boolean active = true; //是否激活
    public static final int[] frameOffsets = { 0, 9, 18, 31, 44, 55, 66, 77, 88, 97, 106, 115, 124, 137, 150, 163, 176 };
    public static final int[] iconOffsetsX = { 14, 15, 19, 24 };
    public static final int[] iconOffsetsY = { 0, 4, 9, 13 };
    public static final int[] iconWidths = { 4, 5, 4, 1 };
    public static final int[] iconHeights = { 4, 5, 4, 1 };
    public static final int[] cornerIndexA = { 6, 2, 0, 7 };
    public static final int[] cornerIndexB = { 0, 1, 5, 0 };
    public static final int[] cornerIndexC = { 2, 4, 6, 3 };
    public static final int[] iconOffsetsY2 = { 0, 0, 2, 7 };
    public static final int[] buttonOffsets = { 5, 5, -2, -2 };
    public static final int[] hudMarginY = { 6, 8, 6, 8 };

    public static Animation settings; //字体动画
    public static int pendingKey; //按键
    public static boolean paused;
    public static boolean dialogOpen;
    public static boolean showHud;
    public static int screenState2;
    public static int screenWidth;
    public static int screenHeight;
    public static int viewTop;
    public static int viewLeft;
    public static int lineHeight;
    public static int rowHeight;
    public static int extraGap;
    public static int hitCount;
    public static int missCount;
    public static int scrollOffset;
    public static int gapAfter;
    public static int frameIndex2;
    public static int levelStep;
    public static int accentColor;
    public int pendingInput = -1;
    public static long frameStartTime;
    public static long lastTimeB;
    public static int originX;
    public static int offsetY2;
    public static int barX;
    public static int animFrame2;
    public static int scrollY;
    public static char[] textBuffer = new char[1024];
    public static int[] lineWidths = new int[60];
    public static int bufferLength;
    public static int cursorX;
    public static int[] rowWidths = new int[6];
    public static boolean needsReset;
    /**
     * Lowered by 2 * damage / 100 each time the selected row in animFrame 6 is pushed against the
     * row ahead; reaching 0 ends the run through screen state 12297.
     */
    public static int elapsedTicks;
    public static int remainingCount;
    public static int damage;
    public static final int[] colorRed = { 255, 0, 0 };
    public static final int[] colorYellow = { 255, 255, 0 };
    public static final int[] colorGreen = { 0, 255, 0 };
    public static int elapsedTicks2;
    public static int frameIndex;
    public static int cooldownG;
    public static int cooldownH;
    public static int cooldownI;
    public static int cooldownJ;
    public static int cooldownK;
    public static int badCount;
    public static int bonusTotal;
    public static int hudMaxStage;
    public static int hudPower;
    public static int highThreshold;
    public static int hudDistance;
    public static int hudTimer;
    public static int bonusActive;
    public static int autoMode;
    public static int hudCoinCount;
    public static int hudGemCount;
    public static int alertType;
    public static int alertTimer;
    public static int backgroundColor;
    public static int cursorY;
    public static int hoverIndex;
    public static int pressTimer;
    public static int levelIndex;
    public static int animPhase;
    public static int areaSub;
    public static boolean highlightOn;
    public static int flashTimer;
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
     * Newest row of each of 16 queues, indexed (column 0 - 1) * 4 + column 1 for entry queues,
     * with -500 marking an empty queue. Rows that leave their entry queue are filed under another
     * group: group 1 uses 11 - queue, group 2 uses 15 - queue, group 3 uses 3 - queue and group 4
     * uses 7 - queue.
     */
    public static int[] laneSlots = new int[16];
    public static int[] laneCounters = new int[4];
    public static int spawnIndex;
    /**
     * One row per moving unit. Column 0 is the group code 1-4, and 0 marks a free row. Column 1
     * picks queue 0-3, 3 is speed, 4 and 7 are x and y, 5 and 9 link ahead and behind, 6 is the
     * state and 8 holds the value from maxBonusInLane. Group 1 moves by +y, group 2 by -x, group 3
     * by -y and group 4 by +x.
     */
    public static int[][] entities = new int[60][15];
    public static int bonusValue;
    public static int mode;
    public static int pageCount;
    public static boolean blinkOn;
    public static int blinkCounter;
    public static int itemsPerPage = 5;
    public static int blinkTick;
    public static int modeSelection;
    public static int blinkTicks;
    public static int alertTicks;
    public static int pathX;
    public static int pathY;
    public static int pathFrame;
    public static int listMode;
    public static int creditsPage;
    public static int backdropIndex;
    public static int layoutCount;
    public static int coinCount;
    public static int highPage;
    public static int highPageCount;
    public static int difficulty;
    public static int musicState;
    public static boolean flagA;
    public static boolean flagB;
    public static int bonusLevel;
    public int lastSoundId = -1;
    public long startTime;
    public static int[] tableValues = new int[44];
    /**
     * Copied from GameData.modeFall once, when the class is initialised; later changes to that
     * field are not seen here.
     */
    public static int baseSpeed = GameData.modeFall;
    public static int firstRowSubmode;
    public static int musicFlag;
    public static int saveCounter;
    public static int difficultyLevel;
    public static int previousStage;
    public static int cursorPosition;
    public static int starsCollected;
    public static int targetProgress;
    public static int rewardCount;
    public static int bestCoins;
    public static int extraBonus;
    public static int bonusScore;
    public static int totalLives;
    public static int finished;
    public static int bestScore;
    public static int starsLeft;
    public static int speedLevel;
    public static int jumpCount;
    public static int disabledFlag;
    public static int slotIndex;
    public static int menuDepth;
    public static int fadeStep;
    public static int flashCount;
    public static int progress;
    public static boolean soundMuted;
    public static int actionFlag;
    /**
     * Row the player acts on; set to -1 when that row leaves the screen, so no row matches it
     * afterwards.
     */
    public static int selectedIndex;
    /**
     * Values 5 and 6 give the selected row its special moves in updateEntities; values 1, 5 and 6
     * are reset to 0 together with actionCode when that row leaves.
     */
    public static int animFrame;
    public static int targetSlot;
    public static int introTimer;
    /**
     * Countdown holding group code * 100 + 10; the end of updateEntities lowers it and clears it
     * at the next multiple of 100.
     */
    public static int introStep;
    public static int animTicks;
    public static int introSpacing;
    public static int laneOffsets[] = new int[4];
    public static int laneSpeeds[] = new int[4];
    public static int barState;
    public static int slotCounts[] = new int[6];
    public static int cursorOffset;
    public static int tickCount;
    public static int iconTicks;
    public static int lastProgress;
    public static int selectedSlot;
    public static int barRange;
    public static int maxProgress;
    public static int flashG;
    public static int flashH;
    public static int flashI;
    public static int barPositions[] = new int[3];
    public static boolean extraFlag;
    public static int currentStage;
    public static int bonusTimer;
    public static boolean skipRequested;
    public static boolean scoreEnabled;
    /**
     * Two bonus counters raised by the tally checks when a row leaves the screen; each raise also
     * sets bonusDelay to 20.
     */
    public static int scoreTallies[] = new int[2];
    public static boolean flagsSet[] = new boolean[2];
    public static int bonusStep;
    public static int bonusDelay;
    public static int flashTimer2;
    public static int frameFlag;
    public static int frameId;
    public static int slideOffset;
    public static boolean wasPressed;
    public static byte currentIconId;
    public static int screenState;
    public static int ringCounts[] = new int[6];
    public static int rowPhase;
    public static int rewardGiven;
    public static int actionCode;
    public static long soundStartTime;
    public static int previousMenu = -1;
    public static int previousSelection = -1;
    public static int messageTimer;
    public static Image storyBackground;
    public static Image backgroundImage;
    public static Image menuObjectImage;
    public static Image numberImages[] = new Image[2];
    public static Image endingImage;
    public static Image bannerImage;
    public static Image titleBackImage;
    public static Image titleImage;
    public static Image frameImage;
    public static Image gnomeSprites;
    public static Image uiSprites;
    public static Image buttonSprites;
    public static Image frameSprites;
    public static Image heroSprites;
    public static Image iconImage;
    public static Image cartSprites;
    public static Image buttonSheet;
    public static Image topBorderImage;
    public static Image arrowRightImage;
    public static Image digitImage;
    public static Image arrowUpImage;
    public static Image imgRoad;
    public static Image iconSheet;
    public static Image imgHud;
    public static Image barImage;
    public static Image leftArrowImage;
    public static Image starIcons;
    public static Image panelImage;
    public static Image arrowDownImage;
    public static Image emblemSheet;
    public static Image hudImage;
    public static Image arrowSprites;
    public static Image tileImage;
    public static Image numberImage;
    public static Image glyphSheet;
    public static Image overlayImage;
    public static final int[] tabXOffsets = { 0, 8, 20, 29, 38 };
    public static final int[] tabWidths = { 8, 12, 9, 9, 11 };
    public static final String[] characterNames = { "Nemo", "Lightning", "Jack", "Aladdin", "Cinderella", "Kermit", "Miss Piggy",
            "Fozzie Bear", "Gonzo", "Big Bird" };
    /**
     * Values 0-4 and 5-9 together cover the ten positions of characterNames.
     */
    public static byte[] characterIds = { 0, 1, 2, 3, 4 };
    public static byte[] secondaryCharacterIds = { 5, 6, 7, 8, 9 };
    public static int[] scoreLevels = { 14, 22, 29, 43, 85 };
    public static int[] scoreWeights = { 50, 32, 18, 12, 2 };
    public int[] starXOffsets;
    public int[] starYOffsets;
    public static final int[] storyImageIds = { 4, 4, 3, 9, 4, 4, 9, 4, 3, 4, 4, 4, 4, 4, 4 };
    public static int lastRowIndex;
    public static int lastCol;
    public static final int[] glyphOffsets = { 0, 8, 15, 23, 32, 40, 47, 57, 70, 79, 90, 97, 104, 110 };
    public int lastFrameX;
    public int lastFrameY;
    public static short frameData[][][];
    public static short frameCounts[];
    public static Image frameBuffer[];
    public static final boolean[] oneShotSounds =
            { false, false, false, false, false, false, true, false, false, false, false, false, false, false, false,
                    false, false, false, false, true, false, false, false, false, false, false };
    public static final int[] volumeLevels = { 40, 60, 70, 80, 100 };

    public void paint(Graphics g) { }

    /**
     * Scans rows 0 to n-1 for those sharing row lane's column 0 and returns their largest column
     * 8. The parameter is a row index, compared by group code. The result is 0 if no matching
     * value is positive, and the row itself is included. It is used when a new row finds its queue
     * empty.
     */
    public final int maxBonusInLane(int lane, int n) {
        int max = 0;
        for (int i = 0; i < n; i++) {
            if (entities[lane][0] == entities[i][0]
                    && max < entities[i][8])
                max = entities[i][8];
        }

        return max;
    }

    /**
     * Advances rows 0 to n-1 by one tick, so n must be at most 60, the number of rows in entities.
     * Rows are handled in index order, so a row may see its leader's position from this tick or
     * the last.
     */
    public final void updateEntities(int n) {
        int i=0;
        for(i = 0; i < n; i++)
        {
            // A free row is set up by initEntity and then appended to its queue. It takes the old
            // tail as its row ahead, and that tail records it as its follower in column 9.
            if(entities[i][0] == 0)
            {
                initEntity(i);
                entities[i][5] = laneSlots[(entities[i][0] - 1) * 4 + entities[i][1]];
                // With no tail present, the row leads its queue and takes the group's highest
                // column 8 instead.
                if(entities[i][5] != -500)
                    entities[entities[i][5]][9] = i;
                else
                    entities[i][8] = maxBonusInLane(i, n);
                // Registering as tail here lets the next free row of the same queue link behind
                // this one.
                laneSlots[(entities[i][0] - 1) * 4 + entities[i][1]] = i;
                // decideAction runs only once per row, right after it is linked.
                decideAction(i);
            } else
            {
                // The selected row is forced from state 0 or 2 into state 1 before updateVehicle
                // runs.
                if(selectedIndex == i && (entities[i][6] == 0 || entities[i][6] == 2))
                    entities[i][6] = 1;
                // updateVehicle runs for every live row, even when screen state 4120 or 4121
                // blocks the movement below.
                updateVehicle(i);
                // Screen states 4120 and 4121 freeze movement; 4120 also skips updateUnitHealth
                // further down.
                if(screenState2 != 4120 && screenState2 != 4121)
                {
                // A state 4 row past its group's threshold from GameData.mapC leaves its entry
                // queue. Group 1 must have y beyond column 9 + 5, group 2 x + 13 below column 12 -
                // 5, group 3 y + 13 below column 1 - 5, and group 4 x beyond column 4 + 5.
                if(entities[i][6] == 4 && (entities[i][0] == 1 && entities[i][7] > GameData.mapC[levelIndex][9] + 5 || entities[i][0] == 2 && entities[i][4] + 13 < GameData.mapC[levelIndex][12] - 5 || entities[i][0] == 3 && entities[i][7] + 13 < GameData.mapC[levelIndex][1] - 5 || entities[i][0] == 4 && entities[i][4] > GameData.mapC[levelIndex][4] + 5))
                {
                    // Unlinking: the queue is emptied if this row was its tail, and its follower
                    // becomes a leader with no row ahead.
                    if(laneSlots[(entities[i][0] - 1) * 4 + entities[i][1]] == i)
                        laneSlots[(entities[i][0] - 1) * 4 + entities[i][1]] = -500;
                    if(entities[i][9] != -1)
                        entities[entities[i][9]][5] = -500;
                    // State 6 marks a row that has left its entry queue; only state 6 rows are
                    // removed at the screen edge.
                    entities[i][12] = 0;
                    entities[i][6] = 6;
                    entities[i][13] = 0;
                    // Rejoins as tail of the exit queue. For example, group 1 queue 2 goes to
                    // laneSlots[9], and group 2 queue 0 goes to laneSlots[15].
                    if(entities[i][0] == 1 || entities[i][0] == 3)
                    {
                        entities[i][5] = laneSlots[11 - (entities[i][0] - 1) * 4 - entities[i][1]];
                        laneSlots[11 - (entities[i][0] - 1) * 4 - entities[i][1]] = i;
                    } else
                    if(entities[i][0] == 2 || entities[i][0] == 4)
                    {
                        entities[i][5] = laneSlots[19 - (entities[i][0] - 1) * 4 - entities[i][1]];
                        laneSlots[19 - (entities[i][0] - 1) * 4 - entities[i][1]] = i;
                    }
                    if(entities[i][5] != -500)
                        entities[entities[i][5]][9] = i;
                    // The row is now the newest in its exit queue, so it has no follower yet.
                    entities[i][9] = -1;
                }
                // Rows move only while column 12 is 0 or 10.
                if(entities[i][12] == 0 || entities[i][12] == 10)
                {
                    // Speed grows by 1 per tick when a row ahead exists and this row is either in
                    // state 6, or in state 4 while the row ahead is not in state 3.
                    if(entities[i][5] >= 0 && (entities[i][6] == 6 || entities[i][6] == 4 && entities[entities[i][5]][6] != 3))
                        entities[i][3]++;
                    // The selected row in animFrame 5 or 6 moves here instead of in the normal
                    // step below, which tests the same condition so the row is not moved twice.
                    // animFrame 5 adds its speed in state 6 and a flat 3 otherwise.
                    if(selectedIndex == i && animFrame == 5)
                    {
                        if(entities[i][6] == 6)
                        {
                            if(entities[i][0] == 1)
                                entities[i][7] += entities[i][3];
                            else
                            if(entities[i][0] == 2)
                                entities[i][4] -= entities[i][3];
                            else
                            if(entities[i][0] == 3)
                                entities[i][7] -= entities[i][3];
                            else
                            if(entities[i][0] == 4)
                                entities[i][4] += entities[i][3];
                        } else
                        if(entities[i][0] == 1)
                            entities[i][7] += 3;
                        else
                        if(entities[i][0] == 2)
                            entities[i][4] -= 3;
                        else
                        if(entities[i][0] == 3)
                            entities[i][7] -= 3;
                        else
                        if(entities[i][0] == 4)
                            entities[i][4] += 3;
                    } else
                    if(selectedIndex == i && animFrame == 6)
                    {
                        // animFrame 6 adds speed + 2, so a speed of 4 moves the row 6 units per
                        // tick.
                        if(entities[i][0] == 1)
                            entities[i][7] += entities[i][3] + 2;
                        else
                        if(entities[i][0] == 2)
                            entities[i][4] -= entities[i][3] + 2;
                        else
                        if(entities[i][0] == 3)
                            entities[i][7] -= entities[i][3] + 2;
                        else
                        if(entities[i][0] == 4)
                            entities[i][4] += entities[i][3] + 2;
                    }
                    // A leading row moves freely. A state 1 leader is then held 15 units (13 + 2)
                    // short of the tail of the exit queue it would join; group 1 queue 1, for
                    // example, reads laneSlots[10].
                    if(entities[i][5] == -500)
                    {
                        if(entities[i][0] == 1)
                        {
                            if(selectedIndex != i || animFrame != 5 && animFrame != 6)
                                entities[i][7] += entities[i][3];
                            if(entities[i][6] == 1 && laneSlots[11 - entities[i][1]] != i && laneSlots[11 - entities[i][1]] != -500 && entities[i][7] > entities[laneSlots[11 - entities[i][1]]][7] - 13 - 2)
                                entities[i][7] = entities[laneSlots[11 - entities[i][1]]][7] - 13 - 2;
                        } else
                        if(entities[i][0] == 2)
                        {
                            if(selectedIndex != i || animFrame != 5 && animFrame != 6)
                                entities[i][4] -= entities[i][3];
                            // Group 2 mirrors this on x: the state 1 leader stays at least 15 past
                            // the tail at laneSlots[15 - queue].
                            if(entities[i][6] == 1 && laneSlots[11 - entities[i][1]] != i && laneSlots[15 - entities[i][1]] != -500 && entities[i][4] <= entities[laneSlots[15 - entities[i][1]]][4] + 13 + 2)
                                entities[i][4] = entities[laneSlots[15 - entities[i][1]]][4] + 13 + 2;
                        } else
                        if(entities[i][0] == 3)
                        {
                            if(selectedIndex != i || animFrame != 5 && animFrame != 6)
                                entities[i][7] -= entities[i][3];
                            if(entities[i][6] == 1 && laneSlots[11 - entities[i][1]] != i && laneSlots[3 - entities[i][1]] != -500 && entities[i][7] <= entities[laneSlots[3 - entities[i][1]]][7] + 13 + 2)
                                entities[i][7] = entities[laneSlots[3 - entities[i][1]]][7] + 13 + 2;
                        } else
                        if(entities[i][0] == 4)
                        {
                            if(selectedIndex != i || animFrame != 5 && animFrame != 6)
                                entities[i][4] += entities[i][3];
                            if(entities[i][6] == 1 && laneSlots[11 - entities[i][1]] != i && laneSlots[7 - entities[i][1]] != -500 && entities[i][4] >= entities[laneSlots[7 - entities[i][1]]][4] - 13 - 2)
                                entities[i][4] = entities[laneSlots[7 - entities[i][1]]][4] - 13 - 2;
                        }
                    } else
                    if(entities[i][0] == 1)
                    {
                        if(selectedIndex != i || animFrame != 5 && animFrame != 6)
                            entities[i][7] += entities[i][3];
                        // A follower is clamped 15 units behind the row named in column 5. For
                        // group 1, with the row ahead at y 100, the follower stops at y 85.
                        if(entities[i][7] > entities[entities[i][5]][7] - 13 - 2)
                        {
                            entities[i][7] = entities[entities[i][5]][7] - 13 - 2;
                            // While the selected row in animFrame 6 is pressed against the row
                            // ahead and still on screen, every 20th value of animFrame2 takes 2 *
                            // damage / 100 from elapsedTicks, so damage 150 takes 3. introTimer
                            // counts these hits.
                            if(animFrame == 6 && selectedIndex == i && animFrame2 % 20 == 0 && entities[i][7] > 0)
                            {
                                elapsedTicks -= (2 * damage) / 100;
                                introTimer++;
                                // Running out clamps the counter at 0, plays sound 24, switches to
                                // screen state 12297, restarts animFrame2 and loads the medal
                                // images.
                                if(elapsedTicks <= 0)
                                {
                                    elapsedTicks = 0;
                                    requestSound(24);
                                    screenState2 = 12297;
                                    animFrame2 = 0;
                                    MainCanvas.loadMedalImages();
                                }
                            }
                        }
                    } else
                    if(entities[i][0] == 2)
                    {
                        if(selectedIndex != i || animFrame != 5 && animFrame != 6)
                            entities[i][4] -= entities[i][3];
                        // Group 2 mirrors this on x: x may not fall below the row ahead's x + 15.
                        if(entities[i][4] < entities[entities[i][5]][4] + 13 + 2)
                        {
                            entities[i][4] = entities[entities[i][5]][4] + 13 + 2;
                            if(animFrame == 6 && selectedIndex == i && animFrame2 % 20 == 0 && entities[i][4] < screenWidth - 13)
                            {
                                elapsedTicks -= (2 * damage) / 100;
                                introTimer++;
                                if(elapsedTicks <= 0)
                                {
                                    elapsedTicks = 0;
                                    requestSound(24);
                                    screenState2 = 12297;
                                    animFrame2 = 0;
                                    MainCanvas.loadMedalImages();
                                }
                            }
                        }
                    } else
                    if(entities[i][0] == 3)
                    {
                        if(selectedIndex != i || animFrame != 5 && animFrame != 6)
                            entities[i][7] -= entities[i][3];
                        // Group 3 keeps y at least 15 above the row ahead's y.
                        if(entities[i][7] < entities[entities[i][5]][7] + 13 + 2)
                        {
                            entities[i][7] = entities[entities[i][5]][7] + 13 + 2;
                            if(animFrame == 6 && selectedIndex == i && animFrame2 % 20 == 0 && entities[i][7] < screenWidth - 13)
                            {
                                elapsedTicks -= (2 * damage) / 100;
                                introTimer++;
                                if(elapsedTicks <= 0)
                                {
                                    elapsedTicks = 0;
                                    requestSound(24);
                                    screenState2 = 12297;
                                    animFrame2 = 0;
                                    MainCanvas.loadMedalImages();
                                }
                            }
                        }
                    } else
                    if(entities[i][0] == 4)
                    {
                        if(selectedIndex != i || animFrame != 5 && animFrame != 6)
                            entities[i][4] += entities[i][3];
                        // Group 4 keeps x at most the row ahead's x - 15.
                        if(entities[i][4] > entities[entities[i][5]][4] - 13 - 2)
                        {
                            entities[i][4] = entities[entities[i][5]][4] - 13 - 2;
                            if(animFrame == 6 && selectedIndex == i && animFrame2 % 20 == 0 && entities[i][4] > 0)
                            {
                                elapsedTicks -= (2 * damage) / 100;
                                introTimer++;
                                if(elapsedTicks <= 0)
                                {
                                    elapsedTicks = 0;
                                    requestSound(24);
                                    screenState2 = 12297;
                                    animFrame2 = 0;
                                    MainCanvas.loadMedalImages();
                                }
                            }
                        }
                    }
                    // Each group passes moveEntityTo a threshold from GameData.mapC, offset by 13
                    // + 1 or by 1, and three slot numbers.
                    if(entities[i][0] == 1)
                        moveEntityTo(i, GameData.mapC[levelIndex][1] - 13 - 1, 14, 6, 11);
                    else
                    if(entities[i][0] == 2)
                        moveEntityTo(i, GameData.mapC[levelIndex][4] + 1, 2, 10, 15);
                    else
                    if(entities[i][0] == 3)
                        moveEntityTo(i, GameData.mapC[levelIndex][9] + 1, 6, 14, 3);
                    else
                    if(entities[i][0] == 4)
                        moveEntityTo(i, GameData.mapC[levelIndex][12] - 13 - 1, 10, 2, 7);
                }
                }
                // Runs for live rows in every screen state except 4120.
                if(screenState2 != 4120)
                    updateUnitHealth(i);
            }
            // A state 6 row is removed once it is more than 43 units past the left or top edge, or
            // 30 past the right or bottom edge.
            if((entities[i][4] < -43 || entities[i][4] > screenWidth + 30 || entities[i][7] < -43 || entities[i][7] > screenHeight + 30) && entities[i][6] == 6)
            {
                // In screen state 12294 every removal is counted in unusedCounter.
                if(screenState2 == 12294)
                    unusedCounter++;
                if(selectedIndex == i)
                {
                    // Tallies run only when difficultyLevel is a multiple of 3 and scoreEnabled is
                    // set, and only while bonusStep is 0. bonusTimer 3 with animFrame 5, or 4 with
                    // animFrame 6, scores slot 0; bonusTimer 5 scores slot 0 in animFrame 6 and
                    // slot 1 in animFrame 5.
                    if(difficultyLevel % 3 == 0 && scoreEnabled)
                    {
                        if(bonusTimer == 3 && bonusStep == 0 && animFrame == 5)
                        {
                            scoreTallies[0]++;
                            bonusDelay = 20;
                        }
                        if(bonusTimer == 4 && bonusStep == 0 && animFrame == 6)
                        {
                            scoreTallies[0]++;
                            bonusDelay = 20;
                        }
                        if(bonusTimer == 5 && bonusStep == 0)
                        {
                            if(animFrame == 6)
                            {
                                scoreTallies[0]++;
                                bonusDelay = 20;
                            }
                            if(animFrame == 5)
                            {
                                scoreTallies[1]++;
                                bonusDelay = 20;
                            }
                        }
                    }
                    // The countdown starts at group * 100 + 10, such as 310 for group 3, so it
                    // runs ten ticks.
                    if(animFrame == 6 && introStep == 0)
                        introStep = entities[i][0] * 100 + 10;
                    // Clearing selection here keeps the special moves from applying to whatever
                    // row reuses this index.
                    selectedIndex = -1;
                    if(animFrame == 1 || animFrame == 5 || animFrame == 6)
                    {
                        actionCode = 0;
                        animFrame = 0;
                    }
                    bonusActive = 0;
                    alertType = 0;
                    alertTimer = 0;
                } else
                {
                    // For unselected rows the tally depends on bonusTimer, bonusStep and columns
                    // 14 and 2; bonusTimer values other than 1, 3, 4 and 5 score nothing.
                    if(difficultyLevel % 3 == 0 && scoreEnabled)
                        switch(bonusTimer)
                        {
                            case 1:
                                if(entities[i][14] == 1)
                                {
                                    scoreTallies[0]++;
                                    bonusDelay = 20;
                                }
                                break;

                            case 3:
                                if(bonusStep == 1)
                                {
                                    if(entities[i][14] == 2)
                                    {
                                        scoreTallies[0]++;
                                        bonusDelay = 20;
                                    }
                                    if(entities[i][14] == 1)
                                    {
                                        scoreTallies[1]++;
                                        bonusDelay = 20;
                                    }
                                }
                                break;

                            case 4:
                                if(bonusStep == 0 && entities[i][14] == 0 && entities[i][2] == 1)
                                {
                                    scoreTallies[1]++;
                                    bonusDelay = 20;
                                }
                                if(bonusStep == 1 && entities[i][14] == 1 && entities[i][2] == 2)
                                {
                                    scoreTallies[0]++;
                                    bonusDelay = 20;
                                }
                                break;

                            case 5:
                                if(bonusStep == 2)
                                {
                                    if(entities[i][14] == 1 && entities[i][2] == 3)
                                    {
                                        scoreTallies[0]++;
                                        bonusDelay = 20;
                                    }
                                    if(entities[i][14] == 0 && entities[i][2] == 4)
                                    {
                                        scoreTallies[1]++;
                                        bonusDelay = 20;
                                    }
                                }
                                break;
                        }
                    // In screen state 12292 an unselected removal advances areaSub and restarts
                    // animFrame2. In animPhase 1 this happens only when areaSub is 6 or at least
                    // 14; in animPhase 2 it happens when areaSub is at least 6.
                    if(screenState2 == 12292)
                    {
                        if(animPhase == 1 && (areaSub == 6 || areaSub >= 14))
                        {
                            areaSub++;
                            animFrame2 = 0;
                        }
                        if(animPhase == 2 && areaSub >= 6)
                        {
                            areaSub++;
                            animFrame2 = 0;
                        }
                    }
                }
                // The follower is detached before the wipe, so it becomes a leader.
                if(entities[i][9] != -1)
                    entities[entities[i][9]][5] = -500;
                // Clears columns 0-14 of this row and every laneSlots entry still naming it.
                // Column 0 becoming 0 lets the next pass reuse the row.
                for(int j = 0; j < 16; j++)
                {
                    if(j < 15)
                        entities[i][j] = 0;
                    if(laneSlots[j] == i)
                        laneSlots[j] = -500;
                }

                // Reset after the wipe, because 0 would name row 0 as a follower.
                entities[i][9] = -1;
                updateSpectators();
            }
        }

        // While a countdown is active, drawStatusBar runs each tick. For example, 210 falls to 200
        // after ten ticks; 200 % 100 is 0, so introStep and introTimer are both reset.
        if(introStep > 0)
        {
            drawStatusBar();
            introStep--;
            if(introStep % 100 == 0)
            {
                introStep = 0;
                introTimer = 0;
            }
        }
    }
}
