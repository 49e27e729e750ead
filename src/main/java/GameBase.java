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
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameBase extends Canvas {
    public boolean paused = false; //是否启动
    public Thread thread; //游戏线程
    public static Graphics screenGraphics; //游戏图像
    public static Graphics backGraphics; //缓冲图像
    public static boolean tallLayout = true; //是否激活
    // horizontal start of each vehicle frame in the tile sheet; the last entry closes the final frame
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
    public static Animation loadingAnim; //字体动画
    public static int pendingKey; //按键
    public static boolean hidden;
    public static boolean quitRequested;
    public static boolean pauseOnResume;
    /**
     * Compared against fixed codes below; 4120 suppresses the edge alarm, the entry sounds, the
     * collision pass and drawEntityPoints in this file.
     * updateEntity changes no state while this is 4120 or 4121. moveEntityTo stops the column 8
     * count when it is 12292 and tutorialStep is below 8.
     */
    public static int state;
    public static int screenWidth;
    public static int screenHeight;
    public static int originY;
    public static int originX;
    public static int lineHeight;
    public static int titleHeight;
    public static int menuLineHeight;
    public static int smallLineHeight;
    public static int largeLineHeight;
    public static int textOffsetX;
    public static int textOffsetY;
    public static int firstLine;
    public static int lastLine;
    public static int accentColor;
    public int savedSecondSkillLevel = -1;
    public static long frameStartTime;
    public static long lastTimeB;
    public static int drawX;
    public static int drawY;
    /**
     * Upper bound of the collision scan; only rows below it are compared against the current
     * vehicle.
     */
    public static int activeCars;
    /**
     * Frame counter read modulo 10, 4, 3 or 2 to alternate sprite frames and blink indicators;
     * values below 4 also select the selected vehicle's burst frames.
     */
    public static int frame;
    public static int scrollY;
    public static char[] textBuffer = new char[1024];
    public static int[] lineWidths = new int[60];
    public static int bufferLength;
    public static int cursorX;
    public static int[] rowWidths = new int[6];
    public static boolean endingRedraw;
    /**
     * Lowered by 2 * damage / 100 each time the selected row in eventType 6 is pushed against the
     * row ahead; reaching 0 ends the run through screen state 12297.
     */
    public static int playerGauge;
    public static int chaosGauge;
    public static int gaugeMax;
    public static final int[] colorRed = { 255, 0, 0 };
    public static final int[] colorYellow = { 255, 255, 0 };
    public static final int[] colorGreen = { 0, 255, 0 };
    public static int elapsedTicks2;
    public static int scoreLimit;
    public static int trafficPoints;
    public static int passCount;
    public static int stopCount;
    public static int shownTrafficPoints;
    public static int crashCount;
    public static int waitCount;
    public static int comboCount;
    public static int hudMaxStage;
    public static int hudPower;
    public static int highThreshold;
    public static int hudDistance;
    public static int hudTimer;
    /**
     * Latch for the selected vehicle's entry sound: drawUnitSprite plays the sound only while this
     * is 0 and then sets it to 1.
     */
    public static int eventFlag;
    /**
     * Raised from 0 to 1 the first time a collision is flagged; nothing here lowers it.
     */
    public static int autoMode;
    public static int hudCoinCount;
    public static int hudGemCount;
    public static int alertType;
    public static int alertTimer;
    public static int backgroundColor;
    public static int cursorY;
    public static int hoverIndex;
    public static int pressTimer;
    /**
     * Row of MapData.mapC used for the stop coordinates, and the key for the lane chosen after a
     * state-3 turn.
     * Selects the row of LevelData.mapA and mapB that supplies every bound used by the movement
     * methods.
     */
    public static int levelIndex;
    public static int tutorialStage;
    /**
     * Read only together with state 12292, where a value of 8 or more keeps the column 8
     * count running.
     */
    public static int tutorialStep;
    public static boolean signalsEnabled;
    public static int tutorialBlink;
    public static int tutorialSavedY;
    public static int tutorialTimer;
    public static int tutorialFrame;
    public static int tutorialPause;
    public static int attackType;
    public static int endlessLevel;
    public static int endlessBonus;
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
     * Read in groups of four, one group per direction: moveEntityTo reads index (direction - 1) *
     * 4 or the one after it, with -500 meaning an empty entry.
     */
    // head of each lane queue; -500 marks an empty queue
    public static int[] signalCars = new int[16];
    /**
     * Only element 0 is written here; the forced branches of decideAction set it to 2.
     * One entry per direction, indexed by column 0 minus 1; moveEntityTo tests it by remainder and
     * against 0 and 1.
     */
    public static int[] signalStates = new int[4];
    public static int spawnIndex;
    /**
     * One row per moving unit. Column 0 is the group code 1-4, and 0 marks a free row. Column 1
     * picks queue 0-3, 3 is speed, 4 and 7 are x and y, 5 and 9 link ahead and behind, 6 is the
     * state and 8 holds the value from maxBonusInLane. Group 1 moves by +y, group 2 by -x, group 3
     * by -y and group 4 by +x.
     * One row of 15 ints per entity, 60 rows: column 0 is the side, 1 the slot that shifts
     * position by 14 pixels, 4 and 7 are x and y, 5 the row this entity queues behind, 6 the
     * chosen action, 10 the spacing gap and 14 a copy of column 6; columns 2 and 3 are set by
     * initEntity but not read here.
     */
    // per-vehicle state: [0] heading, [1] lane, [4] x, [5] next in queue, [6] state, [7] y, [9] previous in queue
    // per entity row: index 5 holds the linked entity's row, or -500 when there is none
    public static int[][] cars = new int[60][15];
    public static int timeBonus;
    public static int step;
    public static int pageCount;
    public static boolean refreshText;
    public static int blinkCounter;
    public static int linesPerPage = 5;
    public static int menuIndex;
    public static int modeIndex;
    public static int helpIndex;
    public static int helpPage;
    public static int helpPageCount;
    public static int keysPage;
    public static int optionIndex;
    public static int aboutPage;
    public static int creditsPage;
    public static int creditsPageCount;
    public static int portalPage;
    public static int portalPageCount;
    public static int demoPage;
    public static int demoPageCount;
    public static int pauseIndex;
    public static int tutorialFromMenu;
    public static boolean exitConfirm;
    public static boolean quitConfirm;
    public static int bonusLevel;
    public int resumeState = -1;
    public long loadingStartTime;
    public static int[] saveData = new int[44];
    /**
     * Copied from GameData.modeFall once, when the class is initialised; later changes to that
     * field are not seen here.
     */
    public static int optionCount = GameData.modeFall;
    public static int soundOn;
    public static int volume;
    public static int vibrationOn;
    /**
     * Chooses case 1 to 15 in decideAction; any other value skips the per-level table, leaving
     * column 6 to the later steps.
     */
    public static int level;
    public static int levelBeforeTutorial;
    public static int playCount;
    public static int highestLevel;
    public static int totalScore;
    public static int resumePoint;
    public static int firstSkillLevel;
    public static int secondSkillLevel;
    public static int thirdSkillLevel;
    public static int tutorialDone;
    public static int endlessUnlocked;
    public static int bestEndlessScore;
    public static int firstSkillChosen;
    public static int secondSkillChosen;
    public static int thirdSkillChosen;
    public static int dialogOpen;
    public static int skillCursor;
    public static int eventHintShown;
    public static int specialHintShown;
    public static int bonusHintShown;
    public static int shownScore;
    public static boolean levelUpPending;
    public static int signalId;
    /**
     * Row the player acts on; set to -1 when that row leaves the screen, so no row matches it
     * afterwards.
     * -1 means nothing is selected; decideAction assigns it only while it is -1, so the first
     * entity picked stays selected until other code puts -1 back.
     * When eventType is 6 and eventCar equals an entity's row, moveEntityTo skips two of its hold
     * conditions for that entity.
     */
    public static int eventCar;
    /**
     * Values 5 and 6 give the selected row its special moves in drawCars; values 1, 5 and 6
     * are reset to 0 together with actionCode when that row leaves.
     * Effect of the selected vehicle; 0 means not chosen yet, and drawUnitSprite maps 1, 5 and 6
     * to three different sprite sheets.
     */
    public static int eventType;
    public static int pressFrame;
    public static int introTimer;
    /**
     * Countdown holding group code * 100 + 10; the end of drawCars lowers it and clears it
     * at the next multiple of 100.
     */
    public static int introStep;
    public static int eventPhase;
    public static int introSpacing;
    public static int sequenceTarget[] = new int[4];
    public static int sequenceInput[] = new int[4];
    public static int sequenceHits;
    public static int mashTargets[] = new int[6];
    public static int mashPresses;
    public static int mashKey;
    public static int mashFlash;
    public static int mashActiveCount;
    public static int timingTarget;
    public static int sequenceTime;
    public static int mashTime;
    public static int bonusPoints;
    public static int eventPoints;
    public static int extraPoints;
    public static int shownPoints[] = new int[3];
    public static boolean hintActive;
    public static int hintType;
    /**
     * Together with level these decide which random roll picks the selected vehicle's
     * effect.
     */
    public static int missionId;
    public static boolean missionComplete;
    public static boolean missionMode;
    /**
     * Two bonus counters raised by the tally checks when a row leaves the screen; each raise also
     * sets bonusDelay to 20.
     */
    public static int missionProgress[] = new int[2];
    public static boolean missionGoals[] = new boolean[2];
    public static int missionPart;
    public static int bonusDelay;
    public static int flashTimer2;
    public static int gameStarted;
    public static int frameId;
    public static int endingTimer;
    public static boolean signalChanged;
    public static byte currentIconId;
    public static int endingPage;
    public static int endingStats[] = new int[6];
    public static int rowPhase;
    public static int eventPenalty;
    public static int actionCode;
    public static long soundStartTime;
    public static int stateBeforePause = -1;
    public static int frameBeforePause = -1;
    public static int fullRedraw;
    public static Image splashImage;
    public static Image backBuffer;
    public static Image menuObjectImage;
    public static Image logoImages[] = new Image[2];
    public static Image logoImage;
    public static Image bannerImage;
    public static Image titleBackImage;
    public static Image textImage;
    public static Image frameImage;
    /**
     * Sheets read by drawUnitSprite: turtleImage for effect 1, ambulanceImage for effect 5, speedImage for
     * effect 6, crashImage for the short burst, and carImage for the regular vehicle frames read through
     * drawTile.
     */
    public static Image speedImage;
    public static Image menuHelpImage;
    public static Image menuOptionImage;
    public static Image boxImage;
    public static Image snowImage;
    public static Image turtleImage;
    public static Image ambulanceImage;
    public static Image academyImage;
    public static Image cityImage;
    public static Image arrowRightImage;
    public static Image digitImage;
    public static Image playerImage;
    public static Image imgRoad;
    public static Image crashImage;
    public static Image medalImage;
    public static Image levelUpStarImage;
    public static Image starImage;
    public static Image miniCityImage;
    public static Image captainImage;
    public static Image signalImage;
    public static Image talkBoxImage;
    public static Image whereImage;
    public static Image tileImage;
    public static Image numberImage;
    public static Image missionIconImage;
    public static Image overlayImage;
    public static final int[] tabXOffsets = { 0, 8, 20, 29, 38 };
    public static final int[] tabWidths = { 8, 12, 9, 9, 11 };
    public static final String[] characterNames = { "Nemo", "Lightning", "Jack", "Aladdin", "Cinderella", "Kermit", "Miss Piggy",
            "Fozzie Bear", "Gonzo", "Big Bird" };
    /**
     * Values 0-4 and 5-9 together cover the ten positions of characterNames.
     */
    public static byte[] rankMarks = { 0, 1, 2, 3, 4 };
    public static byte[] endlessRankMarks = { 5, 6, 7, 8, 9 };
    public static int[] rankScores = { 14, 22, 29, 43, 85 };
    public static int[] endlessRankScores = { 50, 32, 18, 12, 2 };
    public int[] starXOffsets;
    public int[] starYOffsets;
    public static final int[] storyImageIds = { 4, 4, 3, 9, 4, 4, 9, 4, 3, 4, 4, 4, 4, 4, 4 };
    public static int lastRowIndex;
    public static int lastCol;
    public static final int[] glyphOffsets = { 0, 8, 15, 23, 32, 40, 47, 57, 70, 79, 90, 97, 104, 110 };
    public int markerX;
    public int markerY;
    public static short objectData[][][];
    public static short frameCounts[];
    public static Image objectImages[];
    public static final boolean[] oneShotSounds =
            { false, false, false, false, false, false, true, false, false, false, false, false, false, false, false,
                    false, false, false, false, true, false, false, false, false, false, false };
    public static final int[] volumeLevels = { 40, 60, 70, 80, 100 };
    public static Image carImage;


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
            if (cars[lane][0] == cars[i][0]
                    && max < cars[i][8])
                max = cars[i][8];
        }

        return max;
    }


    /**
     * Advances rows 0 to n-1 by one tick, so n must be at most 60, the number of rows in entities.
     * Rows are handled in index order, so a row may see its leader's position from this tick or
     * the last.
     */
    public final void drawCars(int n) {
        int i=0;
        for(i = 0; i < n; i++)
        {
            // A free row is set up by initEntity and then appended to its queue. It takes the old
            // tail as its row ahead, and that tail records it as its follower in column 9.
            if(cars[i][0] == 0)
            {
                initEntity(i);
                cars[i][5] = signalCars[(cars[i][0] - 1) * 4 + cars[i][1]];
                // With no tail present, the row leads its queue and takes the group's highest
                // column 8 instead.
                if(cars[i][5] != -500)
                    cars[cars[i][5]][9] = i;
                else
                    cars[i][8] = maxBonusInLane(i, n);
                // Registering as tail here lets the next free row of the same queue link behind
                // this one.
                signalCars[(cars[i][0] - 1) * 4 + cars[i][1]] = i;
                // decideAction runs only once per row, right after it is linked.
                decideAction(i);
            } else
            {
                // The selected row is forced from state 0 or 2 into state 1 before updateVehicle
                // runs.
                if(eventCar == i && (cars[i][6] == 0 || cars[i][6] == 2))
                    cars[i][6] = 1;
                // updateVehicle runs for every live row, even when screen state 4120 or 4121
                // blocks the movement below.
                updateVehicle(i);
                // Screen states 4120 and 4121 freeze movement; 4120 also skips updateUnitHealth
                // further down.
                if(state != 4120 && state != 4121)
                {
                // A state 4 row past its group's threshold from GameData.mapC leaves its entry
                // queue. Group 1 must have y beyond column 9 + 5, group 2 x + 13 below column 12 -
                // 5, group 3 y + 13 below column 1 - 5, and group 4 x beyond column 4 + 5.
                if(cars[i][6] == 4 && (cars[i][0] == 1 && cars[i][7] > GameData.mapC[levelIndex][9] + 5 || cars[i][0] == 2 && cars[i][4] + 13 < GameData.mapC[levelIndex][12] - 5 || cars[i][0] == 3 && cars[i][7] + 13 < GameData.mapC[levelIndex][1] - 5 || cars[i][0] == 4 && cars[i][4] > GameData.mapC[levelIndex][4] + 5))
                {
                    // Unlinking: the queue is emptied if this row was its tail, and its follower
                    // becomes a leader with no row ahead.
                    if(signalCars[(cars[i][0] - 1) * 4 + cars[i][1]] == i)
                        signalCars[(cars[i][0] - 1) * 4 + cars[i][1]] = -500;
                    if(cars[i][9] != -1)
                        cars[cars[i][9]][5] = -500;
                    // State 6 marks a row that has left its entry queue; only state 6 rows are
                    // removed at the screen edge.
                    cars[i][12] = 0;
                    cars[i][6] = 6;
                    cars[i][13] = 0;
                    // Rejoins as tail of the exit queue. For example, group 1 queue 2 goes to
                    // signalCars[9], and group 2 queue 0 goes to signalCars[15].
                    if(cars[i][0] == 1 || cars[i][0] == 3)
                    {
                        cars[i][5] = signalCars[11 - (cars[i][0] - 1) * 4 - cars[i][1]];
                        signalCars[11 - (cars[i][0] - 1) * 4 - cars[i][1]] = i;
                    } else
                    if(cars[i][0] == 2 || cars[i][0] == 4)
                    {
                        cars[i][5] = signalCars[19 - (cars[i][0] - 1) * 4 - cars[i][1]];
                        signalCars[19 - (cars[i][0] - 1) * 4 - cars[i][1]] = i;
                    }
                    if(cars[i][5] != -500)
                        cars[cars[i][5]][9] = i;
                    // The row is now the newest in its exit queue, so it has no follower yet.
                    cars[i][9] = -1;
                }
                // Rows move only while column 12 is 0 or 10.
                if(cars[i][12] == 0 || cars[i][12] == 10)
                {
                    // Speed grows by 1 per tick when a row ahead exists and this row is either in
                    // state 6, or in state 4 while the row ahead is not in state 3.
                    if(cars[i][5] >= 0 && (cars[i][6] == 6 || cars[i][6] == 4 && cars[cars[i][5]][6] != 3))
                        cars[i][3]++;
                    // The selected row in eventType 5 or 6 moves here instead of in the normal
                    // step below, which tests the same condition so the row is not moved twice.
                    // eventType 5 adds its speed in state 6 and a flat 3 otherwise.
                    if(eventCar == i && eventType == 5)
                    {
                        if(cars[i][6] == 6)
                        {
                            if(cars[i][0] == 1)
                                cars[i][7] += cars[i][3];
                            else
                            if(cars[i][0] == 2)
                                cars[i][4] -= cars[i][3];
                            else
                            if(cars[i][0] == 3)
                                cars[i][7] -= cars[i][3];
                            else
                            if(cars[i][0] == 4)
                                cars[i][4] += cars[i][3];
                        } else
                        if(cars[i][0] == 1)
                            cars[i][7] += 3;
                        else
                        if(cars[i][0] == 2)
                            cars[i][4] -= 3;
                        else
                        if(cars[i][0] == 3)
                            cars[i][7] -= 3;
                        else
                        if(cars[i][0] == 4)
                            cars[i][4] += 3;
                    } else
                    if(eventCar == i && eventType == 6)
                    {
                        // eventType 6 adds speed + 2, so a speed of 4 moves the row 6 units per
                        // tick.
                        if(cars[i][0] == 1)
                            cars[i][7] += cars[i][3] + 2;
                        else
                        if(cars[i][0] == 2)
                            cars[i][4] -= cars[i][3] + 2;
                        else
                        if(cars[i][0] == 3)
                            cars[i][7] -= cars[i][3] + 2;
                        else
                        if(cars[i][0] == 4)
                            cars[i][4] += cars[i][3] + 2;
                    }
                    // A leading row moves freely. A state 1 leader is then held 15 units (13 + 2)
                    // short of the tail of the exit queue it would join; group 1 queue 1, for
                    // example, reads signalCars[10].
                    if(cars[i][5] == -500)
                    {
                        if(cars[i][0] == 1)
                        {
                            if(eventCar != i || eventType != 5 && eventType != 6)
                                cars[i][7] += cars[i][3];
                            if(cars[i][6] == 1 && signalCars[11 - cars[i][1]] != i && signalCars[11 - cars[i][1]] != -500 && cars[i][7] > cars[signalCars[11 - cars[i][1]]][7] - 13 - 2)
                                cars[i][7] = cars[signalCars[11 - cars[i][1]]][7] - 13 - 2;
                        } else
                        if(cars[i][0] == 2)
                        {
                            if(eventCar != i || eventType != 5 && eventType != 6)
                                cars[i][4] -= cars[i][3];
                            // Group 2 mirrors this on x: the state 1 leader stays at least 15 past
                            // the tail at signalCars[15 - queue].
                            if(cars[i][6] == 1 && signalCars[11 - cars[i][1]] != i && signalCars[15 - cars[i][1]] != -500 && cars[i][4] <= cars[signalCars[15 - cars[i][1]]][4] + 13 + 2)
                                cars[i][4] = cars[signalCars[15 - cars[i][1]]][4] + 13 + 2;
                        } else
                        if(cars[i][0] == 3)
                        {
                            if(eventCar != i || eventType != 5 && eventType != 6)
                                cars[i][7] -= cars[i][3];
                            if(cars[i][6] == 1 && signalCars[11 - cars[i][1]] != i && signalCars[3 - cars[i][1]] != -500 && cars[i][7] <= cars[signalCars[3 - cars[i][1]]][7] + 13 + 2)
                                cars[i][7] = cars[signalCars[3 - cars[i][1]]][7] + 13 + 2;
                        } else
                        if(cars[i][0] == 4)
                        {
                            if(eventCar != i || eventType != 5 && eventType != 6)
                                cars[i][4] += cars[i][3];
                            if(cars[i][6] == 1 && signalCars[11 - cars[i][1]] != i && signalCars[7 - cars[i][1]] != -500 && cars[i][4] >= cars[signalCars[7 - cars[i][1]]][4] - 13 - 2)
                                cars[i][4] = cars[signalCars[7 - cars[i][1]]][4] - 13 - 2;
                        }
                    } else
                    if(cars[i][0] == 1)
                    {
                        if(eventCar != i || eventType != 5 && eventType != 6)
                            cars[i][7] += cars[i][3];
                        // A follower is clamped 15 units behind the row named in column 5. For
                        // group 1, with the row ahead at y 100, the follower stops at y 85.
                        if(cars[i][7] > cars[cars[i][5]][7] - 13 - 2)
                        {
                            cars[i][7] = cars[cars[i][5]][7] - 13 - 2;
                            // While the selected row in eventType 6 is pressed against the row
                            // ahead and still on screen, every 20th value of frame takes 2 *
                            // damage / 100 from playerGauge, so damage 150 takes 3. introTimer
                            // counts these hits.
                            if(eventType == 6 && eventCar == i && frame % 20 == 0 && cars[i][7] > 0)
                            {
                                playerGauge -= (2 * gaugeMax) / 100;
                                introTimer++;
                                // Running out clamps the counter at 0, plays sound 24, switches to
                                // screen state 12297, restarts frame and loads the medal
                                // images.
                                if(playerGauge <= 0)
                                {
                                    playerGauge = 0;
                                    playSound(24);
                                    state = 12297;
                                    frame = 0;
                                    MainCanvas.loadResultImages();
                                }
                            }
                        }
                    } else
                    if(cars[i][0] == 2)
                    {
                        if(eventCar != i || eventType != 5 && eventType != 6)
                            cars[i][4] -= cars[i][3];
                        // Group 2 mirrors this on x: x may not fall below the row ahead's x + 15.
                        if(cars[i][4] < cars[cars[i][5]][4] + 13 + 2)
                        {
                            cars[i][4] = cars[cars[i][5]][4] + 13 + 2;
                            if(eventType == 6 && eventCar == i && frame % 20 == 0 && cars[i][4] < screenWidth - 13)
                            {
                                playerGauge -= (2 * gaugeMax) / 100;
                                introTimer++;
                                if(playerGauge <= 0)
                                {
                                    playerGauge = 0;
                                    playSound(24);
                                    state = 12297;
                                    frame = 0;
                                    MainCanvas.loadResultImages();
                                }
                            }
                        }
                    } else
                    if(cars[i][0] == 3)
                    {
                        if(eventCar != i || eventType != 5 && eventType != 6)
                            cars[i][7] -= cars[i][3];
                        // Group 3 keeps y at least 15 above the row ahead's y.
                        if(cars[i][7] < cars[cars[i][5]][7] + 13 + 2)
                        {
                            cars[i][7] = cars[cars[i][5]][7] + 13 + 2;
                            if(eventType == 6 && eventCar == i && frame % 20 == 0 && cars[i][7] < screenWidth - 13)
                            {
                                playerGauge -= (2 * gaugeMax) / 100;
                                introTimer++;
                                if(playerGauge <= 0)
                                {
                                    playerGauge = 0;
                                    playSound(24);
                                    state = 12297;
                                    frame = 0;
                                    MainCanvas.loadResultImages();
                                }
                            }
                        }
                    } else
                    if(cars[i][0] == 4)
                    {
                        if(eventCar != i || eventType != 5 && eventType != 6)
                            cars[i][4] += cars[i][3];
                        // Group 4 keeps x at most the row ahead's x - 15.
                        if(cars[i][4] > cars[cars[i][5]][4] - 13 - 2)
                        {
                            cars[i][4] = cars[cars[i][5]][4] - 13 - 2;
                            if(eventType == 6 && eventCar == i && frame % 20 == 0 && cars[i][4] > 0)
                            {
                                playerGauge -= (2 * gaugeMax) / 100;
                                introTimer++;
                                if(playerGauge <= 0)
                                {
                                    playerGauge = 0;
                                    playSound(24);
                                    state = 12297;
                                    frame = 0;
                                    MainCanvas.loadResultImages();
                                }
                            }
                        }
                    }
                    // Each group passes moveEntityTo a threshold from GameData.mapC, offset by 13
                    // + 1 or by 1, and three slot numbers.
                    if(cars[i][0] == 1)
                        moveEntityTo(i, GameData.mapC[levelIndex][1] - 13 - 1, 14, 6, 11);
                    else
                    if(cars[i][0] == 2)
                        moveEntityTo(i, GameData.mapC[levelIndex][4] + 1, 2, 10, 15);
                    else
                    if(cars[i][0] == 3)
                        moveEntityTo(i, GameData.mapC[levelIndex][9] + 1, 6, 14, 3);
                    else
                    if(cars[i][0] == 4)
                        moveEntityTo(i, GameData.mapC[levelIndex][12] - 13 - 1, 10, 2, 7);
                }
                }
                // Runs for live rows in every screen state except 4120.
                if(state != 4120)
                    updateUnitHealth(i);
            }
            // A state 6 row is removed once it is more than 43 units past the left or top edge, or
            // 30 past the right or bottom edge.
            if((cars[i][4] < -43 || cars[i][4] > screenWidth + 30 || cars[i][7] < -43 || cars[i][7] > screenHeight + 30) && cars[i][6] == 6)
            {
                // In screen state 12294 every removal is counted in endlessBonus.
                if(state == 12294)
                    endlessBonus++;
                if(eventCar == i)
                {
                    // Tallies run only when level is a multiple of 3 and missionMode is
                    // set, and only while missionPart is 0. missionId 3 with eventType 5, or 4 with
                    // eventType 6, scores slot 0; missionId 5 scores slot 0 in eventType 6 and
                    // slot 1 in eventType 5.
                    if(level % 3 == 0 && missionMode)
                    {
                        if(missionId == 3 && missionPart == 0 && eventType == 5)
                        {
                            missionProgress[0]++;
                            bonusDelay = 20;
                        }
                        if(missionId == 4 && missionPart == 0 && eventType == 6)
                        {
                            missionProgress[0]++;
                            bonusDelay = 20;
                        }
                        if(missionId == 5 && missionPart == 0)
                        {
                            if(eventType == 6)
                            {
                                missionProgress[0]++;
                                bonusDelay = 20;
                            }
                            if(eventType == 5)
                            {
                                missionProgress[1]++;
                                bonusDelay = 20;
                            }
                        }
                    }
                    // The countdown starts at group * 100 + 10, such as 310 for group 3, so it
                    // runs ten ticks.
                    if(eventType == 6 && introStep == 0)
                        introStep = cars[i][0] * 100 + 10;
                    // Clearing selection here keeps the special moves from applying to whatever
                    // row reuses this index.
                    eventCar = -1;
                    if(eventType == 1 || eventType == 5 || eventType == 6)
                    {
                        actionCode = 0;
                        eventType = 0;
                    }
                    eventFlag = 0;
                    alertType = 0;
                    alertTimer = 0;
                } else
                {
                    // For unselected rows the tally depends on missionId, missionPart and columns
                    // 14 and 2; missionId values other than 1, 3, 4 and 5 score nothing.
                    if(level % 3 == 0 && missionMode)
                        switch(missionId)
                        {
                            case 1:
                                if(cars[i][14] == 1)
                                {
                                    missionProgress[0]++;
                                    bonusDelay = 20;
                                }
                                break;

                            case 3:
                                if(missionPart == 1)
                                {
                                    if(cars[i][14] == 2)
                                    {
                                        missionProgress[0]++;
                                        bonusDelay = 20;
                                    }
                                    if(cars[i][14] == 1)
                                    {
                                        missionProgress[1]++;
                                        bonusDelay = 20;
                                    }
                                }
                                break;

                            case 4:
                                if(missionPart == 0 && cars[i][14] == 0 && cars[i][2] == 1)
                                {
                                    missionProgress[1]++;
                                    bonusDelay = 20;
                                }
                                if(missionPart == 1 && cars[i][14] == 1 && cars[i][2] == 2)
                                {
                                    missionProgress[0]++;
                                    bonusDelay = 20;
                                }
                                break;

                            case 5:
                                if(missionPart == 2)
                                {
                                    if(cars[i][14] == 1 && cars[i][2] == 3)
                                    {
                                        missionProgress[0]++;
                                        bonusDelay = 20;
                                    }
                                    if(cars[i][14] == 0 && cars[i][2] == 4)
                                    {
                                        missionProgress[1]++;
                                        bonusDelay = 20;
                                    }
                                }
                                break;
                        }
                    // In screen state 12292 an unselected removal advances tutorialStep and restarts
                    // frame. In tutorialStage 1 this happens only when tutorialStep is 6 or at least
                    // 14; in tutorialStage 2 it happens when tutorialStep is at least 6.
                    if(state == 12292)
                    {
                        if(tutorialStage == 1 && (tutorialStep == 6 || tutorialStep >= 14))
                        {
                            tutorialStep++;
                            frame = 0;
                        }
                        if(tutorialStage == 2 && tutorialStep >= 6)
                        {
                            tutorialStep++;
                            frame = 0;
                        }
                    }
                }
                // The follower is detached before the wipe, so it becomes a leader.
                if(cars[i][9] != -1)
                    cars[cars[i][9]][5] = -500;
                // Clears columns 0-14 of this row and every signalCars entry still naming it.
                // Column 0 becoming 0 lets the next pass reuse the row.
                for(int j = 0; j < 16; j++)
                {
                    if(j < 15)
                        cars[i][j] = 0;
                    if(signalCars[j] == i)
                        signalCars[j] = -500;
                }

                // Reset after the wipe, because 0 would name row 0 as a follower.
                cars[i][9] = -1;
                updateSpectators();
            }
        }

        // While a countdown is active, awardBonus runs each tick. For example, 210 falls to 200
        // after ten ticks; 200 % 100 is 0, so introStep and introTimer are both reset.
        if(introStep > 0)
        {
            awardBonus();
            introStep--;
            if(introStep % 100 == 0)
            {
                introStep = 0;
                introTimer = 0;
            }
        }
    }

    /*
     * Spawns and routes the moving entities kept in the shared entities table. initEntity picks an
     * entity's side (1 to 4) and 0-or-1 slot from levelIndex, then calls updatePosition to place it
     * just off screen behind the entity whose row index sits in column 5. decideAction later fills
     * column 6 from level and the entity's side and slot. All state is static and shared, so
     * levelIndex, level, state, tutorialStage and tutorialStep must be set before these calls,
     * and column 5 must already hold a valid row index before initEntity runs.
     */

    /**
     * Draws a fresh side and slot for row index; columns it does not write keep their old values,
     * and for levelIndex outside 0 to 8 column 0 also keeps its old side.
     */
    public final void initEntity(int index) {
        switch (levelIndex) {
            case 0:
                // For level 0 a result of 2 from the 1-to-3 draw is remapped to 4, so this level
                // uses only sides 1, 3 and 4, as does level 2.
                cars[index][0] = randomBetween(1, 3);
                if (cars[index][0] == 2) {
                    cars[index][0] = 4;
                }
                break;
            case 1:
                // Level 1 remaps 3 to 4 instead, giving sides 1, 2 and 4.
                cars[index][0] = randomBetween(1, 3);
                if (cars[index][0] == 3) {
                    cars[index][0] = 4;
                }
                break;
            case 2:
                cars[index][0] = randomBetween(1, 3);
                if (cars[index][0] == 2) {
                    cars[index][0] = 4;
                }
                break;
            case 3:
                cars[index][0] = randomBetween(1, 3);
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                cars[index][0] = randomBetween(1, 4);
                break;
            default:
                break;
        }
        // These forced sides win over the level draw because they run after the switch; phase 2
        // forces side 2 only while tutorialStep is below 6.
        if (state == 12292) {
            if (tutorialStage == 1) {
                cars[index][0] = 1;
            } else if (tutorialStage == 2 && tutorialStep < 6) {
                cars[index][0] = 2;
            }
        }
        // Column 1 is cleared first so any side not listed below gets slot 0; level 8 draws a slot
        // for every side.
        cars[index][1] = 0;
        if (levelIndex == 1 && cars[index][0] == 4) {
            cars[index][1] = randomBetween(0, 1);
        } else if (levelIndex == 2 && cars[index][0] == 3) {
            cars[index][1] = randomBetween(0, 1);
        } else if (levelIndex == 3 && cars[index][0] == 1) {
            cars[index][1] = randomBetween(0, 1);
        }
        // This chain is separate from the one above, but the two test different levels (1 to 3
        // versus 5 to 8), so at most one of them assigns.
        if (levelIndex == 5 && (cars[index][0] == 2 || cars[index][0] == 4)) {
            cars[index][1] = randomBetween(0, 1);
        } else if (levelIndex == 6 && (cars[index][0] == 1 || cars[index][0] == 3)) {
            cars[index][1] = randomBetween(0, 1);
        } else if (levelIndex == 7 && (cars[index][0] == 1 || cars[index][0] == 3)) {
            cars[index][1] = randomBetween(0, 1);
        } else if (levelIndex == 8) {
            cars[index][1] = randomBetween(0, 1);
        }
        cars[index][2] = randomBetween(1, 5);
        cars[index][3] = 6;
        // Column 10 must be set before updatePosition, which spaces this entity 13 plus this gap
        // from its leader.
        cars[index][10] = randomBetween(5, 10);
        updatePosition(index, 1);
    }


    /**
     * Sets column 6 from level, side and slot; when no branch matches, as for side 2 at
     * level 1 or side 4 at level 4, column 6 keeps its previous value rather than being reset. For
     * example at level 4, side 1 slot 0 gives 1.
     */
    public final void decideAction(int index) {
        switch (level) {
            case 1:
                if (cars[index][0] == 1) {
                    cars[index][6] = randomBetween(1, 2);
                }
                if (cars[index][0] == 3) {
                    cars[index][6] = 1;
                }
                if (cars[index][0] == 4) {
                    cars[index][6] = 0;
                }
                break;
            case 2:
                if (cars[index][0] == 1) {
                    cars[index][6] = 0;
                }
                if (cars[index][0] == 2) {
                    cars[index][6] = randomBetween(1, 2);
                }
                if (cars[index][0] == 4) {
                    cars[index][6] = 1;
                }
                break;
            case 3:
                if (cars[index][0] == 1) {
                    cars[index][6] = randomBetween(1, 2);
                }
                // At this level side 3 splits by slot: slot 0 gets 1, slot 1 gets 0; side 2
                // matches no branch.
                if ((cars[index][0] == 3) && cars[index][1] == 0) {
                    cars[index][6] = 1;
                }
                if ((cars[index][0] == 3) && cars[index][1] == 1) {
                    cars[index][6] = 0;
                }
                if (cars[index][0] == 4) {
                    cars[index][6] = 0;
                }
                break;
            case 4:
                if ((cars[index][0] == 1) && cars[index][1] == 0) {
                    cars[index][6] = 1;
                }
                if ((cars[index][0] == 1) && cars[index][1] == 1) {
                    cars[index][6] = randomBetween(0, 1);
                }
                if (cars[index][0] == 2) {
                    cars[index][6] = 0;
                }
                if (cars[index][0] == 3) {
                    cars[index][6] = randomBetween(1, 2);
                }
                break;
            case 5:
                if (cars[index][0] == 1 || cars[index][0] == 2 || cars[index][0] == 4) {
                    cars[index][6] = randomBetween(1, 2);
                }
                if (cars[index][0] == 3) {
                    cars[index][6] = randomBetween(0, 1);
                }
                break;
            case 6:
                if (cars[index][0] == 1 || cars[index][0] == 3) {
                    cars[index][6] = randomBetween(1, 2);
                }
                if (cars[index][0] == 2 || cars[index][0] == 4) {
                    cars[index][6] = randomBetween(0, 1);
                }
                break;
            case 7:
                if (cars[index][0] == 1 || cars[index][0] == 3) {
                    cars[index][6] = randomBetween(1, 2);
                }
                if (cars[index][0] == 2 || cars[index][0] == 4) {
                    // At levels 7 and 8, slot 1 on sides 2 and 4 is fixed at 0 while slot 0 draws
                    // from 1 to 2.
                    if (cars[index][1] == 0) {
                        cars[index][6] = randomBetween(1, 2);
                    } else {
                        cars[index][6] = 0;
                    }
                }
                break;
            case 8:
                if (cars[index][0] == 1) {
                    cars[index][6] = randomBetween(1, 2);
                }
                if (cars[index][0] == 2 || cars[index][0] == 4) {
                    if (cars[index][1] == 0) {
                        cars[index][6] = randomBetween(1, 2);
                    } else {
                        cars[index][6] = 0;
                    }
                }
                if (cars[index][0] == 3) {
                    cars[index][6] = 1;
                }
                break;
            case 9:
                if (cars[index][0] == 1 || cars[index][0] == 3) {
                    if (cars[index][1] == 0) {
                        cars[index][6] = randomBetween(1, 2);
                    } else {
                        cars[index][6] = 0;
                    }
                }
                if (cars[index][0] == 2) {
                    cars[index][6] = randomBetween(0, 1);
                }
                if (cars[index][0] == 4) {
                    cars[index][6] = randomBetween(1, 2);
                }
                break;
            case 10:
                if (cars[index][0] == 1 || cars[index][0] == 3) {
                    if (cars[index][1] == 0) {
                        cars[index][6] = randomBetween(1, 2);
                    } else {
                        cars[index][6] = 0;
                    }
                }
                if (cars[index][0] == 2) {
                    cars[index][6] = randomBetween(1, 2);
                }
                if (cars[index][0] == 4) {
                    cars[index][6] = randomBetween(0, 1);
                }
                break;
            case 11:
                if (cars[index][0] == 1 || cars[index][0] == 3) {
                    if (cars[index][1] == 0) {
                        cars[index][6] = randomBetween(1, 2);
                    } else {
                        cars[index][6] = randomBetween(0, 1);
                    }
                }
                if (cars[index][0] == 2 || cars[index][0] == 4) {
                    cars[index][6] = randomBetween(1, 2);
                }
                break;
            case 12:
                if ((cars[index][0] == 1) && cars[index][1] == 0) {
                    cars[index][6] = randomBetween(1, 2);
                }
                if ((cars[index][0] == 1) && cars[index][1] == 1) {
                    cars[index][6] = randomBetween(0, 1);
                }
                if (cars[index][0] == 2) {
                    cars[index][6] = randomBetween(0, 1);
                }
                if ((cars[index][0] == 3) && cars[index][1] == 0) {
                    cars[index][6] = randomBetween(1, 2);
                }
                if ((cars[index][0] == 3) && cars[index][1] == 1) {
                    cars[index][6] = 1;
                }
                if (cars[index][0] == 4) {
                    cars[index][6] = 0;
                }
                break;
            case 13:
                if ((cars[index][0] == 1) && cars[index][1] == 0) {
                    cars[index][6] = randomBetween(1, 2);
                }
                if ((cars[index][0] == 1) && cars[index][1] == 1) {
                    cars[index][6] = 1;
                }
                if ((cars[index][0] == 2) && cars[index][1] == 0) {
                    cars[index][6] = randomBetween(1, 2);
                }
                if ((cars[index][0] == 2) && cars[index][1] == 1) {
                    cars[index][6] = 0;
                }
                if ((cars[index][0] == 3) && cars[index][1] == 0) {
                    cars[index][6] = randomBetween(1, 2);
                }
                if ((cars[index][0] == 3) && cars[index][1] == 1) {
                    cars[index][6] = randomBetween(0, 1);
                }
                if ((cars[index][0] == 4) && cars[index][1] == 0) {
                    cars[index][6] = randomBetween(1, 2);
                }
                if ((cars[index][0] == 4) && cars[index][1] == 1) {
                    cars[index][6] = 0;
                }
                break;
            case 14:
                if ((cars[index][0] == 1) && cars[index][1] == 0) {
                    cars[index][6] = randomBetween(1, 2);
                }
                if ((cars[index][0] == 1) && cars[index][1] == 1) {
                    cars[index][6] = 0;
                }
                if ((cars[index][0] == 2) && cars[index][1] == 0) {
                    cars[index][6] = randomBetween(1, 2);
                }
                if ((cars[index][0] == 2) && cars[index][1] == 1) {
                    cars[index][6] = 0;
                }
                if ((cars[index][0] == 3) && cars[index][1] == 0) {
                    cars[index][6] = randomBetween(1, 2);
                }
                if ((cars[index][0] == 3) && cars[index][1] == 1) {
                    cars[index][6] = randomBetween(0, 1);
                }
                if ((cars[index][0] == 4) && cars[index][1] == 0) {
                    cars[index][6] = randomBetween(1, 2);
                }
                if ((cars[index][0] == 4) && cars[index][1] == 1) {
                    cars[index][6] = 0;
                }
                break;
            case 15:
                if ((cars[index][0] == 1) && cars[index][1] == 0) {
                    cars[index][6] = randomBetween(1, 2);
                }
                if ((cars[index][0] == 1) && cars[index][1] == 1) {
                    cars[index][6] = randomBetween(0, 1);
                }
                if ((cars[index][0] == 2) && cars[index][1] == 0) {
                    cars[index][6] = randomBetween(1, 2);
                }
                if ((cars[index][0] == 2) && cars[index][1] == 1) {
                    cars[index][6] = 0;
                }
                if ((cars[index][0] == 3) && cars[index][1] == 0) {
                    cars[index][6] = randomBetween(1, 2);
                }
                if ((cars[index][0] == 3) && cars[index][1] == 1) {
                    cars[index][6] = randomBetween(0, 1);
                }
                if ((cars[index][0] == 4) && cars[index][1] == 0) {
                    cars[index][6] = randomBetween(1, 2);
                }
                if ((cars[index][0] == 4) && cars[index][1] == 1) {
                    cars[index][6] = 0;
                }
                break;
            default:
                break;
        }
        // Forced choices in state 12292 override the table: phase 1 always ends with action 1, and
        // phase 4 also rebuilds the entity as side 1, slot 0.
        if (state == 12292) {
            if (tutorialStage == 1) {
                signalId = 1;
                // At tutorialStep 0 and 10 the first signalStates entry is also set to 2.
                if (tutorialStep == 0) {
                    cars[index][6] = 1;
                    signalStates[0] = 2;
                } else if (tutorialStep == 10) {
                    cars[index][6] = 1;
                    signalStates[0] = 2;
                } else {
                    cars[index][6] = 1;
                }
            } else if (tutorialStage == 4) {
                signalId = 1;
                if (tutorialStep >= 0 || tutorialStep <= 4) {
                    cars[index][6] = 1;
                    cars[index][0] = 1;
                    cars[index][1] = 0;
                    cars[index][2] = 1;
                    // In this forced case x comes from drawX rather than the map, and y is set
                    // to 0 instead of an off-screen value.
                    cars[index][4] = drawX + 40;
                    cars[index][7] = 0;
                    if (tutorialStep == 0) {
                        signalStates[0] = 2;
                    }
                }
            }
        }
        // An action of 2 becomes 1 whenever this extra draw returns 1, so 2 survives only when it
        // returns something else.
        if (cars[index][6] == 2 && randomBetween(1, 2) == 1) {
            cars[index][6] = 1;
        }
        // For difficulty 3, 6, 9, 12 and 15 the final action is copied into column 14; at other
        // levels column 14 keeps whatever it held.
        if (level % 3 == 0) {
            cars[index][14] = cars[index][6];
        }
        // In state 12294, or in 12293 from difficulty 3 up, an entity ending with action 1 may
        // become the selected one if none is selected yet; it is chosen only when randomBetween(1,
        // activeCars) returns 1.
        if (((state == 12293 && level >= 3) || state == 12294)
                && cars[index][6] == 1 && eventCar == -1) {
            if (randomBetween(1, activeCars) == 1) {
                eventCar = index;
            }
        }
    }


    /**
     * Sets the cross-axis coordinate from GameData.mapA for the current level, using a second
     * column when the first is -1, plus or minus 14 pixels per slot; with flag 1 it also sets the
     * along-axis coordinate just off screen, behind the leader named in column 5, whose position
     * is read without any check.
     */
    public final void updatePosition(int index, int flag) {
        if (cars[index][0] == 1) {
            if (GameData.mapA[levelIndex][0] != -1) {
                cars[index][4] = GameData.mapA[levelIndex][0] + 3 + (cars[index][1] * 14);
            } else {
                cars[index][4] = GameData.mapA[levelIndex][20] + 3 + (cars[index][1] * 14);
            }
            if (flag == 1) {
                // y is at most -13: the entity sits 13 + gap above its leader when that is further
                // up. Leader y -20 with gap 7 gives -40; leader y 50 gives 30, which is not below
                // -13, so -13 is used.
                if (cars[cars[index][5]][7] - (13 + cars[index][10]) < -13) {
                    cars[index][7] = cars[cars[index][5]][7] - (13 + cars[index][10]);
                } else {
                    cars[index][7] = -13;
                }
            }
        } else if (cars[index][0] == 2) {
            // Side 2 tests column 8 for -1 but reads its value from column 9, using column 29
            // otherwise.
            if (GameData.mapA[levelIndex][8] != -1) {
                cars[index][7] = GameData.mapA[levelIndex][9] + 3 + (cars[index][1] * 14);
            } else {
                cars[index][7] = GameData.mapA[levelIndex][29] + 3 + (cars[index][1] * 14);
            }
            if (flag == 1) {
                // Mirrors side 1 on the right: x is at least screenWidth, or leader x + 13 + gap
                // when that is larger; screenWidth 176, leader x 180 and gap 5 give 198.
                if (cars[cars[index][5]][4] + (13 + cars[index][10]) > screenWidth) {
                    cars[index][4] = cars[cars[index][5]][4] + (13 + cars[index][10]);
                } else {
                    cars[index][4] = screenWidth;
                }
            }
        } else if (cars[index][0] == 3) {
            if (GameData.mapA[levelIndex][16] != -1) {
                // Side 3 subtracts 11 and the slot offset, where sides 1 and 2 add 3 and the
                // offset.
                cars[index][4] = GameData.mapA[levelIndex][16] - 11 - (cars[index][1] * 14);
            } else {
                cars[index][4] = GameData.mapA[levelIndex][4] - 11 - (cars[index][1] * 14);
            }
            if (flag == 1) {
                // y is at least screenHeight, stacking below a leader already at or past the
                // bottom edge.
                if (cars[cars[index][5]][7] + (13 + cars[index][10]) > screenHeight) {
                    cars[index][7] = cars[cars[index][5]][7] + (13 + cars[index][10]);
                } else {
                    cars[index][7] = screenHeight;
                }
            }
        } else if (cars[index][0] == 4) {
            // Like side 2, the test uses one column (24) and the value another (25), with column
            // 13 as the other source; here the 13 and the slot offset are subtracted.
            if (GameData.mapA[levelIndex][24] != -1) {
                cars[index][7] = GameData.mapA[levelIndex][25] - 13 - (cars[index][1] * 14);
            } else {
                cars[index][7] = GameData.mapA[levelIndex][13] - 13 - (cars[index][1] * 14);
            }
            if (flag == 1) {
                // x is at most -13, moving further left only when the leader's x minus 13 + gap
                // lies below -13.
                if (cars[cars[index][5]][4] - (13 + cars[index][10]) < -13) {
                    cars[index][4] = cars[cars[index][5]][4] - (13 + cars[index][10]);
                } else {
                    cars[index][4] = -13;
                }
            }
        }
    }

    /*
     * Simulates and draws vehicles moving through a junction on a MIDP Canvas, keeping all state in
     * static fields shared with the rest of the program. Each vehicle is a row of cars, and lane
     * queues are doubly linked lists threaded through those rows, with queue heads in
     * signalCars. updateVehicle advances one vehicle per call: vehicles in turning states
     * 3 and 5 move to another queue when their counter runs out, other vehicles pick an effect if
     * selected and are drawn through drawUnitSprite and drawTile, and vehicles in states 3 to 5 are
     * tested pairwise for collisions.
     */

    /**
     * Besides the slots listed on cars, this reads [2] as the 1-based sprite row, [12] as
     * the turn counter tested against 5 or 2, [13] as the collision marker, and resets [8] to -1
     * after the collision pass.
     */
    public final void updateVehicle(int i) {
        int val = 0;

        // State 3: once [12] exceeds 5 after updateEntity, the vehicle turns and changes
        // queue; [12] is reset so the next turn needs a fresh count.
        if (cars[i][6] == 3) {
            updateEntity(i);
            if (cars[i][12] > 5) {
                cars[i][12] = 0;

                // unlink from the current lane queue
                if (signalCars[(cars[i][0] - 1) * 4 + cars[i][1]] == i) {
                    // Removing the head: the next vehicle becomes head with its previous link set
                    // to -1, or the queue becomes empty (-500). This must run before the heading
                    // changes, because the index (heading-1)*4+lane uses the old heading; heading
                    // 2 lane 1 gives index 5.
                    if (cars[i][5] != -500) {
                        signalCars[(cars[i][0] - 1) * 4 + cars[i][1]] = cars[i][5];
                        cars[cars[i][5]][9] = -1;
                    } else {
                        signalCars[(cars[i][0] - 1) * 4 + cars[i][1]] = -500;
                    }

                } else {

                    // Middle or tail: [9] points at the previous vehicle, which is relinked to i's
                    // successor, or becomes the tail when i had none.
                    if (cars[i][5] == -500) {
                        cars[cars[i][9]][5] = -500;
                    } else {
                        cars[cars[i][5]][9] = cars[i][9];
                        cars[cars[i][9]][5] = cars[i][5];
                    }
                }

                // Rotates the heading one step down, wrapping 1 to 4; values outside 1 to 4 are
                // left unchanged.
                if (cars[i][0] == 1) {
                    cars[i][0] = 4;
                } else if (cars[i][0] == 2) {
                    cars[i][0] = 1;
                } else if (cars[i][0] == 3) {
                    cars[i][0] = 2;
                } else if (cars[i][0] == 4) {
                    cars[i][0] = 3;
                }

                // Level-specific lane for the new heading; any combination not listed keeps the
                // previous lane, so level 4 never reassigns it.
                if (levelIndex == 1 && cars[i][0] == 4) {
                    cars[i][1] = 1;
                } else if (levelIndex == 1 && cars[i][0] == 3) {
                    cars[i][1] = 0;
                } else if (levelIndex == 2 && cars[i][0] == 2) {
                    cars[i][1] = 0;
                } else if (levelIndex == 2 && cars[i][0] == 1) {
                    cars[i][1] = 1;
                } else if (levelIndex == 3 && cars[i][0] == 4) {
                    cars[i][1] = 0;
                } else if (levelIndex == 3 && cars[i][0] == 1) {
                    cars[i][1] = 1;
                } else if (levelIndex == 5 && cars[i][0] == 1) {
                    cars[i][1] = 0;
                } else if (levelIndex == 5 && cars[i][0] == 3) {
                    cars[i][1] = 0;
                } else if (levelIndex == 6 && cars[i][0] == 2) {
                    cars[i][1] = 0;
                } else if (levelIndex == 6 && cars[i][0] == 4) {
                    cars[i][1] = 0;
                } else if (levelIndex == 7 && cars[i][0] == 2) {
                    cars[i][1] = 0;
                } else if (levelIndex == 7 && cars[i][0] == 4) {
                    cars[i][1] = 0;
                } else if (levelIndex == 8 && cars[i][0] == 2) {
                    cars[i][1] = 0;
                } else if (levelIndex == 8 && cars[i][0] == 4) {
                    cars[i][1] = 0;
                }

                // State 6 takes the vehicle out of both turn branches and out of the collision
                // pass below; [13] is cleared so no collision marker is carried into the new
                // queue.
                cars[i][6] = 6;
                cars[i][13] = 0;

                // push onto the queue of the lane it leaves by
                if (cars[i][0] == 1 || cars[i][0] == 3) {
                    // Headings 1 and 3 use 11-(h-1)*4-lane and headings 2 and 4 use
                    // 19-(h-1)*4-lane, so with lanes 0 to 3 heading 1 lands in 8-11, heading 3 in
                    // 0-3, heading 2 in 12-15 and heading 4 in 4-7; heading 1 lane 0 pushes onto
                    // index 11. The vehicle becomes the new head and links to the old one.
                    cars[i][5] = signalCars[11 - (cars[i][0] - 1) * 4 - cars[i][1]];
                    signalCars[11 - (cars[i][0] - 1) * 4 - cars[i][1]] = i;
                } else if (cars[i][0] == 2 || cars[i][0] == 4) {
                    cars[i][5] = signalCars[19 - (cars[i][0] - 1) * 4 - cars[i][1]];
                    signalCars[19 - (cars[i][0] - 1) * 4 - cars[i][1]] = i;
                }

                // The old head, if any, gets i as its previous link; -500 means the queue was
                // empty.
                val = cars[i][5];
                if (val != -500) {
                    cars[val][9] = i;
                }

                // -1 in [9] marks i as head, matching the head test used when it is later
                // unlinked.
                cars[i][9] = -1;
            }
        } else if (cars[i][6] == 5) {
            // State 5 follows the same unlink and push as state 3, but waits only until [12]
            // exceeds 2, rotates the other way and keeps the lane.
            advanceEntity(i);
            if (cars[i][12] > 2) {
                cars[i][12] = 0;

                // unlink from the current lane queue
                if (signalCars[(cars[i][0] - 1) * 4 + cars[i][1]] == i) {
                    if (cars[i][5] != -500) {
                        signalCars[(cars[i][0] - 1) * 4 + cars[i][1]] = cars[i][5];
                        cars[cars[i][5]][9] = -1;
                    } else {
                        signalCars[(cars[i][0] - 1) * 4 + cars[i][1]] = -500;
                    }

                } else {

                    if (cars[i][5] == -500) {
                        cars[cars[i][9]][5] = -500;
                    } else {
                        cars[cars[i][5]][9] = cars[i][9];
                        cars[cars[i][9]][5] = cars[i][5];
                    }
                }

                // Rotates the heading one step up, wrapping 4 to 1.
                if (cars[i][0] == 1) {
                    cars[i][0] = 2;
                } else if (cars[i][0] == 2) {
                    cars[i][0] = 3;
                } else if (cars[i][0] == 3) {
                    cars[i][0] = 4;
                } else if (cars[i][0] == 4) {
                    cars[i][0] = 1;
                }

                cars[i][6] = 6;
                cars[i][13] = 0;

                // push onto the queue of the lane it leaves by
                if (cars[i][0] == 1 || cars[i][0] == 3) {
                    // Same index formula as the state-3 push; heading 2 lane 1 pushes onto index
                    // 14.
                    cars[i][5] = signalCars[11 - (cars[i][0] - 1) * 4 - cars[i][1]];
                    signalCars[11 - (cars[i][0] - 1) * 4 - cars[i][1]] = i;
                } else if (cars[i][0] == 2 || cars[i][0] == 4) {
                    cars[i][5] = signalCars[19 - (cars[i][0] - 1) * 4 - cars[i][1]];
                    signalCars[19 - (cars[i][0] - 1) * 4 - cars[i][1]] = i;
                }

                val = cars[i][5];
                if (val != -500) {
                    cars[val][9] = i;
                }

                cars[i][9] = -1;
            }
        } else {
            // The effect is chosen only while eventType is 0; kinds not listed, and kind 9 to 15
            // cases with missionMode set but no matching hold and roll, leave it 0, so the
            // choice is tried again on the next call.
            if (eventCar == i && eventType == 0) {

                if (state == 12294) {
                    eventType = 1;
                } else if (level == 3 || level == 4 || level == 5) {
                    eventType = 1;
                } else if (level == 6) {
                    if (missionMode) {
                        // Rolls below 5 collapse to effect 1, so only the top roll gives 5; with
                        // operation disabled the effect is always 5.
                        eventType = randomBetween(2, 5);
                        if (eventType < 5) {
                            eventType = 1;
                        }
                    } else {
                        eventType = 5;
                    }

                } else if (level == 7) {
                    // A roll of 2 becomes effect 6; a roll of 1 stays as effect 1.
                    eventType = randomBetween(1, 2);
                    if (eventType == 2) {
                        eventType = 6;
                    }
                } else if (level == 8) {
                    // A roll of 4 becomes 1, while 5 and 6 are kept as rolled.
                    eventType = randomBetween(4, 6);
                    if (eventType < 5) {
                        eventType = 1;
                    }
                } else if (level == 9 || level == 10 || level == 11) {
                    if (!missionMode) {
                        // Rolls below 5 become 1, so the possible effects are 1, 5 and 6.
                        eventType = randomBetween(2, 6);
                        if (eventType < 5) {
                            eventType = 1;
                        }
                    }
                    // With operation enabled, only kind 9 with hold 3 and roll 0 or 1 sets the
                    // effect; roll 1 can only give 5 or 6.
                    if (missionMode && level == 9 && missionId == 3) {
                        if (missionPart == 0) {
                            eventType = randomBetween(2, 6);
                            if (eventType < 5) {
                                eventType = 1;
                            }
                        }
                        if (missionPart == 1) {
                            eventType = randomBetween(5, 6);
                        }
                    }
                } else if (level == 12 || level == 13 || level == 14 || level == 15) {
                    if (!missionMode) {
                        eventType = randomBetween(3, 6);
                        if (eventType < 5) {
                            eventType = 1;
                        }
                    }
                    if (missionMode) {
                        // Kinds 12 and 15 need hold values 4 and 5; kinds 13 and 14, or other hold
                        // or roll values, leave the effect 0 while operation is enabled.
                        if (level == 12 && missionId == 4) {
                            if (missionPart == 0) {
                                eventType = randomBetween(5, 6);
                            }
                            if (missionPart == 1) {
                                eventType = randomBetween(2, 6);
                                if (eventType < 5) {
                                    eventType = 1;
                                }
                            }
                        }
                        if (level == 15 && missionId == 5) {
                            if (missionPart == 0) {
                                eventType = randomBetween(5, 6);
                            }
                            if (missionPart == 1) {
                                eventType = randomBetween(2, 6);
                                if (eventType < 5) {
                                    eventType = 1;
                                }
                            }
                            if (missionPart == 2) {
                                eventType = randomBetween(5, 6);
                            }
                        }
                    }
                }
            }


            // Fires for any vehicle near the edge while the effect is 6, not only the selected
            // one: within 15 pixels of the top for heading 1, the right for 2, the bottom for 3
            // and the left for 4. It repeats on every call while this holds, setting the timers to
            // 1 and 15 again each time.
            if (eventType == 6
                    && ((cars[i][0] == 1 && cars[i][7] < 15)
                    || (cars[i][0] == 2 && cars[i][4] > screenWidth - 15)
                    || (cars[i][0] == 3 && cars[i][7] > screenHeight - 15)
                    || (cars[i][0] == 4 && cars[i][4] < 15))
                    && state != 4120) {
                playSound(13);
                alertType = 1;
                alertTimer = 15;
            }

            // draw only while on screen; some tutorial steps keep the bottom strip clear
            if (cars[i][0] != 1 && cars[i][0] != 3) {

                // Horizontal headings clip on x and vertical ones on y, allowing 13 pixels past
                // the near edge so a sprite still shows while sliding in.
                if (cars[i][4] >= -13 && cars[i][4] <= screenWidth) {
                    drawUnitSprite(i);
                }
            } else {
                // Outside state 12292 the full height is used; in the listed stage and sub-stage
                // cases a vehicle is drawn only while its top is at most canvasH - 45 (30+2+13),
                // so its 13-pixel body ends at least 32 pixels above the bottom, e.g. a 208-pixel
                // canvas gives a limit of 163.
                if (state != 12292) {
                    if (cars[i][7] >= -13 && cars[i][7] <= screenHeight) {
                        drawUnitSprite(i);
                    }
                } else if (tutorialStage == 1 && tutorialStep >= 0 && tutorialStep != 20) {
                    if (cars[i][7] >= -13 && cars[i][7] <= screenHeight - 30 - 2 - 13) {
                        drawUnitSprite(i);
                    }
                } else if ((tutorialStage == 2 && tutorialStep >= 0 && tutorialStep <= 5)
                        || (tutorialStep == 100 || tutorialStep == 101)
                        || (tutorialStep >= 50 && tutorialStep <= 60)) {
                    if (cars[i][7] >= -13 && cars[i][7] <= screenHeight - 30 - 2 - 13) {
                        drawUnitSprite(i);
                    }
                } else if ((tutorialStage == 3 && tutorialStep >= 0 && tutorialStep <= 7) || tutorialStep == 32) {
                    if (cars[i][7] >= -13 && cars[i][7] <= screenHeight - 30 - 2 - 13) {
                        drawUnitSprite(i);
                    }
                } else {
                    if (cars[i][7] >= -13 && cars[i][7] <= screenHeight) {
                        drawUnitSprite(i);
                    }
                }
            }


            // Labels each unselected vehicle past state 2 once it lies beyond the MapData.mapC
            // coordinate for its heading (index 9, 12, 1 or 4), except in stage 5 sub-stage 31.
            if (eventCar != i && cars[i][6] > 2
                    && ((cars[i][0] == 1 && cars[i][7] >= GameData.mapC[levelIndex][9])
                    || (cars[i][0] == 2 && cars[i][4] + 13 <= GameData.mapC[levelIndex][12])
                    || (cars[i][0] == 3 && cars[i][7] + 13 <= GameData.mapC[levelIndex][1])
                    || (cars[i][0] == 4 && cars[i][4] >= GameData.mapC[levelIndex][4]))
                    && (!(tutorialStage == 5 && tutorialStep == 31))) {
                drawUnitValue(i);
            }
        }

        // Only states 3 to 5 take part, so a vehicle switched to state 6 earlier in this call
        // skips the pass.
        if (cars[i][6] > 2 && cars[i][6] < 6) {
            for (int j = 0; j < activeCars; ++j) {
                // Game states 4120 and 4121 skip every pair; the test sits inside the loop, so the
                // loop still runs but does nothing.
                if (state != 4120 && state != 4121
                        && cars[j][6] > 2 && cars[j][6] < 6
                        && j != i) {
                    // checkCollision runs for every eligible pair, whether or not the bonus
                    // test below passes.
                    checkCollision(i, j);

                    // Both vehicles must be unflagged and i must be within the map limit for its
                    // heading; the -14 and +13 leave one pixel, e.g. heading 1 needs y <= mapC[1]
                    // - 1, heading 2 needs x >= mapC[4] - 12, heading 3 needs y >= mapC[9] - 12.
                    if (cars[i][13] == 0 && ((cars[i][0] == 1 && cars[i][7] <= GameData.mapC[levelIndex][1] - 14 + 13)
                            || (cars[i][0] == 2 && cars[i][4] >= GameData.mapC[levelIndex][4] + 1 - 13)
                            || (cars[i][0] == 3 && cars[i][7] >= GameData.mapC[levelIndex][9] + 1 - 13)
                            || (cars[i][0] == 4 && cars[i][4] <= GameData.mapC[levelIndex][12] - 14 + 13)) && cars[j][13] == 0) {

                        if (state != 12292) {
                            computePoints(i, j);
                            // [13] was 0 before the call, so a positive value means
                            // computePoints flagged i; later pairs then fail the [13] == 0
                            // test, so sound 14 plays at most once per call.
                            if (cars[i][13] > 0) {
                                playSound(14);
                            }
                        }

                    }

                }
            }

            // A flagged vehicle goes through drawEntityPoints on every call while [13] stays
            // positive, except in game state 4120.
            if (cars[i][13] > 0 && state != 4120) {

                if (autoMode == 0) {
                    autoMode = 1;
                }

                drawEntityPoints(i);
            }

            // [8] is reset to -1 after every pass in states 3 to 5.
            cars[i][8] = -1;
        }
    }


    // draws one frame of a vehicle from the tile sheet
    public final void drawTile(int section, int row, int x, int y) {
        // Frame width comes from consecutive TILE_OFFSETS entries and every row is 13 high:
        // section 0 spans x 0-8 (width 9), section 2 spans 18-30 (width 13), and row 2 starts at y
        // 26. Sections run 0 to 15, since section+1 must stay within the 17 entries.
        int w = frameOffsets[section + 1] - frameOffsets[section];
        drawRegion(carImage, frameOffsets[section], row * 13, w, 13, x, y);
    }


    public final void drawUnitSprite(int i) {
        // The selected vehicle shows effect 1, 5 or 6, or a burst while frame is below 4;
        // every other vehicle, and the selected one otherwise, draws a regular frame plus a
        // blinking indicator for states 0 and 2.
        if (eventCar == i && eventType == 1) {
            // Alternates two 8x12 frames from turtleImage, switching every 5 counts of frame; the
            // second frame is drawn one pixel up and to the left.
            if (frame % 10 < 5) {
                drawRegion(turtleImage, 8, 0, 8, 12, cars[i][4] - 2 + 2, cars[i][7] + 0);
            } else {
                drawRegion(turtleImage, 0, 0, 8, 12, cars[i][4] - 3 + 2, cars[i][7] - 1 + 0);
            }
            // Plays sound 3 once the vehicle is inside the screen limits for its heading, then
            // latches eventFlag; effect 5 follows the same pattern with sound 26.
            if (eventFlag == 0 && state != 4120) {
                if ((cars[i][0] == 1 && cars[i][7] > -10) || (cars[i][0] == 2 && cars[i][4] < screenWidth - 3)
                        || (cars[i][0] == 3 && cars[i][7] < screenHeight - 3) || (cars[i][0] == 4 && cars[i][4] > -10)) {
                    playSound(3);
                    eventFlag = 1;
                }

            }
        } else if (eventCar == i && eventType == 5) {

            // Vertical headings use 11x13 frames in row 0 and horizontal ones 13x11 frames at y
            // 13; heading/3 and heading/4 are 1 only for headings 3 and 4, picking the second
            // pair, e.g. heading 3 reads x 22 and 33. Frames alternate every 2 counts of
            // frame.
            if (cars[i][0] == 1 || cars[i][0] == 3) {
                if ((frame % 4) / 2 == 0) {
                    drawRegion(ambulanceImage, 0 + (cars[i][0] / 3) * 11 * 2, 0, 11, 13, cars[i][4] - 1, cars[i][7]);
                } else {
                    drawRegion(ambulanceImage, 11 + (cars[i][0] / 3) * 11 * 2, 0, 11, 13, cars[i][4] - 1, cars[i][7]);
                }
            } else {
                if ((frame % 4) / 2 == 0) {
                    drawRegion(ambulanceImage, 0 + (cars[i][0] / 4) * 13 * 2, 13, 13, 11, cars[i][4], cars[i][7] - 1);
                } else {
                    drawRegion(ambulanceImage, 13 + (cars[i][0] / 4) * 13 * 2, 13, 13, 11, cars[i][4], cars[i][7] - 1);
                }
            }

            if (eventFlag == 0 && state != 4120) {
                if ((cars[i][0] == 1 && cars[i][7] > -10) || (cars[i][0] == 2 && cars[i][4] < screenWidth - 3)
                        || (cars[i][0] == 3 && cars[i][7] < screenHeight - 3) || (cars[i][0] == 4 && cars[i][4] > -10)) {
                    playSound(26);
                    eventFlag = 1;
                }

            }

        } else if (eventCar == i && eventType == 6) {

            // Vertical headings alternate 10x15 frames at x 0 and 10, or 20 and 30 for heading 3;
            // horizontal ones use 15x10 frames at x 0 for heading 2 and 15 for heading 4,
            // alternating between y 15 and 25 on each count.
            if (cars[i][0] == 1 || cars[i][0] == 3) {
                if (frame % 2 == 0) {
                    drawRegion(speedImage, 0 + (cars[i][0] / 3) * 10 * 2, 0, 10, 15, cars[i][4] - 1, cars[i][7] - 1);
                } else {
                    drawRegion(speedImage, 10 + (cars[i][0] / 3) * 10 * 2, 0, 10, 15, cars[i][4] - 1, cars[i][7] - 1);
                }
            } else {
                if (frame % 2 == 0) {
                    drawRegion(speedImage, 0 + (cars[i][0] / 3) * 15, 15, 15, 10, cars[i][4] - 1, cars[i][7] - 1);
                } else {
                    drawRegion(speedImage, 0 + (cars[i][0] / 3) * 15, 25, 15, 10, cars[i][4] - 1, cars[i][7] - 1);
                }
            }

        } else if (eventCar == i && frame < 4) {

            // Count 1 draws one 11x10 piece, count 2 draws four 6x6 pieces in a square around the
            // vehicle, and any other count one 6x6 piece near its middle.
            if (cars[i][0] == 1 || cars[i][0] == 3) {
                if (frame == 1) {
                    drawRegion(crashImage, 18, 34, 11, 10, cars[i][4] - 3, cars[i][7] - 1);
                } else if (frame == 2) {
                    drawRegion(crashImage, 18, 44, 6, 6, cars[i][4] + 5 - 8, cars[i][7] + 7 - 6);
                    drawRegion(crashImage, 18, 44, 6, 6, cars[i][4] + 5 - 1, cars[i][7] + 7 - 6);
                    drawRegion(crashImage, 18, 44, 6, 6, cars[i][4] + 5 - 8, cars[i][7] + 7);
                    drawRegion(crashImage, 18, 44, 6, 6, cars[i][4] + 5 - 1, cars[i][7] + 7);
                } else {
                    drawRegion(crashImage, 18, 44, 6, 6, cars[i][4] + 1, cars[i][7] + 3);
                }
            } else {
                if (frame == 1) {
                    drawRegion(crashImage, 18, 44, 11, 10, cars[i][4] - 1, cars[i][7] - 3);
                } else if (frame == 2) {
                    drawRegion(crashImage, 18, 44, 6, 6, cars[i][4] + 7 - 8, cars[i][7] + 5 - 6);
                    drawRegion(crashImage, 18, 44, 6, 6, cars[i][4] + 7 - 1, cars[i][7] + 5 - 6);
                    drawRegion(crashImage, 18, 44, 6, 6, cars[i][4] + 7 - 8, cars[i][7] + 5);
                    drawRegion(crashImage, 18, 44, 6, 6, cars[i][4] + 7 - 1, cars[i][7] + 5);
                } else {
                    drawRegion(crashImage, 18, 44, 6, 6, cars[i][4] + 3, cars[i][7] + 1);
                }
            }

        } else {
            int u = 0;
            int v = 0;

            // Maps the heading to a tile section: 1 to 0, 3 to 1, 4 to 2 and 2 to 3. Sections 0
            // and 1 are 9 wide and 2 and 3 are 13 wide, so vertical headings draw narrow frames
            // and horizontal ones wide frames; [2] chooses the 1-based row.
            if (cars[i][0] == 1) {
                u = 0;
                v = cars[i][2] - 1;
            } else if (cars[i][0] == 2) {
                u = 3;
                v = cars[i][2] - 1;
            } else if (cars[i][0] == 3) {
                u = 1;
                v = cars[i][2] - 1;
            } else if (cars[i][0] == 4) {
                u = 2;
                v = cars[i][2] - 1;
            }

            // blinking indicator phase
            int f = frame % 3;

            // Phase 0 draws a 2x2 yellow square, phase 1 a 4x4 square and phase 2 nothing, which
            // makes the blink; state 0 and state 2 light different corners of the frame for each
            // heading.
            if (cars[i][0] == 1) {
                drawTile(u, v, cars[i][4], cars[i][7]);
                if (f == 0 && cars[i][6] == 0) {
                    fillRect(cars[i][4] + 6, cars[i][7] + 10, 2, 2, rgb(255, 255, 0));
                } else if (f == 1 && cars[i][6] == 0) {
                    fillRect(cars[i][4] + 6, cars[i][7] + 10, 4, 4, rgb(255, 255, 0));
                }

                if (f == 0 && cars[i][6] == 2) {
                    fillRect(cars[i][4] + 1, cars[i][7] + 10, 2, 2, rgb(255, 255, 0));
                } else if (f == 1 && cars[i][6] == 2) {
                    fillRect(cars[i][4] - 1, cars[i][7] + 10, 4, 4, rgb(255, 255, 0));
                }

            } else if (cars[i][0] == 2) {
                drawTile(u, v, cars[i][4], cars[i][7]);
                if (f == 0 && cars[i][6] == 0) {
                    fillRect(cars[i][4] + 1, cars[i][7] + 6, 2, 2, rgb(255, 255, 0));
                } else if (f == 1 && cars[i][6] == 0) {
                    fillRect(cars[i][4] - 1, cars[i][7] + 6, 4, 4, rgb(255, 255, 0));
                }

                if (f == 0 && cars[i][6] == 2) {
                    fillRect(cars[i][4] + 1, cars[i][7] + 1, 2, 2, rgb(255, 255, 0));
                } else if (f == 1 && cars[i][6] == 2) {
                    fillRect(cars[i][4] - 1, cars[i][7] - 1, 4, 4, rgb(255, 255, 0));
                }

            } else if (cars[i][0] == 3) {
                drawTile(u, v, cars[i][4], cars[i][7]);
                if (f == 0 && cars[i][6] == 0) {
                    fillRect(cars[i][4] + 1, cars[i][7] + 1, 2, 2, rgb(255, 255, 0));
                } else if (f == 1 && cars[i][6] == 0) {
                    fillRect(cars[i][4] - 1, cars[i][7] - 1, 4, 4, rgb(255, 255, 0));
                }

                if (f == 0 && cars[i][6] == 2) {
                    fillRect(cars[i][4] + 6, cars[i][7] + 1, 2, 2, rgb(255, 255, 0));
                } else if (f == 1 && cars[i][6] == 2) {
                    fillRect(cars[i][4] + 6, cars[i][7] - 1, 4, 4, rgb(255, 255, 0));
                }

            } else if (cars[i][0] == 4) {
                drawTile(u, v, cars[i][4], cars[i][7]);
                if (f == 0 && cars[i][6] == 0) {
                    fillRect(cars[i][4] + 10, cars[i][7] + 1, 2, 2, rgb(255, 255, 0));
                } else if (f == 1 && cars[i][6] == 0) {
                    fillRect(cars[i][4] + 10, cars[i][7] - 1, 4, 4, rgb(255, 255, 0));
                }

                if (f == 0 && cars[i][6] == 2) {
                    fillRect(cars[i][4] + 10, cars[i][7] + 6, 2, 2, rgb(255, 255, 0));
                } else if (f == 1 && cars[i][6] == 2) {
                    fillRect(cars[i][4] + 10, cars[i][7] + 6, 4, 4, rgb(255, 255, 0));
                }

            }
        }
    }

    /*
     * Moves and draws up to 60 entities that live as rows of the static table cars. Column 0 holds a
     * direction from 1 to 4, column 12 a phase, column 5 a linked row, and columns 4 and 7 the two
     * coordinates: directions 2 and 4 travel along column 4, and directions 1 and 3 along column 7.
     * advanceEntity and updateEntity make one step per call against bounds read from LevelData.mapA or
     * mapB for the current level, then call drawTile with the tile index for that step. moveEntityTo
     * decides, once an entity reaches a line, whether it is held there or scored. All state is static,
     * so every instance shares it.
     */

    /**
     * Makes one step per call, so the caller repeats the call to run a whole sequence. Phase 0
     * repeats a 4-unit move toward a mapA bound (index 29, 4, 13 or 20 for directions 1 to 4).
     * Each of the next three calls makes one fixed offset step and moves the phase on, ending at
     * 3. At phase 3, or with a direction outside 1 to 4, no branch matches, so the call neither
     * moves nor draws.
     */
    public final void advanceEntity(int ii)
    {
        if (cars[ii][0] == 1)
        {
            // The increasing directions test the coordinate plus 13 against the bound. With bound
            // 100 and column 7 at 80: 93 < 100 gives 84, then 97 gives 88, and then 101 switches
            // to phase 1.
            if (cars[ii][7] + 13 < GameData.mapA[levelIndex][29] && cars[ii][12] == 0)
            {
                cars[ii][7] = cars[ii][7] + 4;
                drawTile(0, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
            }
            else if (cars[ii][7] + 13 >= GameData.mapA[levelIndex][29] && cars[ii][12] == 0)
            {
                cars[ii][12] = 1;
                cars[ii][4]--;
                // Column 7 is set from the bound rather than advanced, so the turn starts at the
                // same place however far the last 4-unit step overshot. In the example above it
                // becomes 92.
                cars[ii][7] = GameData.mapA[levelIndex][29] - 8;
                drawTile(11, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
            }
            else if (cars[ii][12] == 1)
            {
                cars[ii][12] = 2;
                cars[ii][4] = cars[ii][4] - 3;
                cars[ii][7] = cars[ii][7] + 5;
                drawTile(6, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
            }
            else if (cars[ii][12] == 2)
            {
                cars[ii][12] = 3;
                cars[ii][4] = cars[ii][4] - 5;
                cars[ii][7] = cars[ii][7] + 4;
                drawTile(13, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
                // The increment comes after drawTile, so the stored coordinate ends one unit past
                // where the last tile was drawn.
                cars[ii][7]++;
            }
        }
        else if (cars[ii][0] == 2)
        {
            // The decreasing directions compare the coordinate itself, without the 13 offset.
            if (cars[ii][4] > GameData.mapA[levelIndex][4] && cars[ii][12] == 0)
            {
                cars[ii][4] = cars[ii][4] - 4;
                drawTile(3, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
            }
            else if (cars[ii][4] <= GameData.mapA[levelIndex][4] && cars[ii][12] == 0)
            {
                cars[ii][12] = 1;
                // Snapped to 6 below the bound whatever the overshoot, as with direction 1.
                cars[ii][4] = GameData.mapA[levelIndex][4] - 6;
                cars[ii][7]--;
                drawTile(14, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
            }
            else if (cars[ii][12] == 1)
            {
                cars[ii][12] = 2;
                cars[ii][4] = cars[ii][4] - 3;
                cars[ii][7] = cars[ii][7] - 4;
                drawTile(5, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
            }
            else if (cars[ii][12] == 2)
            {
                cars[ii][12] = 3;
                cars[ii][4]--;
                cars[ii][7] = cars[ii][7] - 5;
                drawTile(9, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
                // Applied after drawing, like the final increment of direction 1.
                cars[ii][4]--;
            }
        }
        else if (cars[ii][0] == 3)
        {
            // Column 7 falls by 4 until it is at or below mapA index 13.
            if (cars[ii][7] > GameData.mapA[levelIndex][13] && cars[ii][12] == 0)
            {
                cars[ii][7] = cars[ii][7] - 4;
                drawTile(1, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
            }
            else if (cars[ii][7] <= GameData.mapA[levelIndex][13] && cars[ii][12] == 0)
            {
                cars[ii][12] = 1;
                cars[ii][4]++;
                cars[ii][7] = cars[ii][7] - 4;
                drawTile(8, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
            }
            else if (cars[ii][12] == 1)
            {
                cars[ii][12] = 2;
                cars[ii][4]++;
                cars[ii][7] = cars[ii][7] - 4;
                drawTile(7, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
            }
            else if (cars[ii][12] == 2)
            {
                cars[ii][12] = 3;
                cars[ii][4] = cars[ii][4] + 3;
                cars[ii][7] = cars[ii][7] - 2;
                drawTile(15, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
                cars[ii][7] = cars[ii][7];
            }
        }
        else if (cars[ii][0] == 4)
        {
            // Mirrors direction 1 along column 4, with the same 13 offset. With bound 60, column 4
            // moves 40, 44 and then 48; 48 + 13 = 61 switches to phase 1.
            if (cars[ii][4] + 13 < GameData.mapA[levelIndex][20] && cars[ii][12] == 0)
            {
                cars[ii][4] = cars[ii][4] + 4;
                drawTile(2, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
            }
            else if (cars[ii][4] + 13 >= GameData.mapA[levelIndex][20] && cars[ii][12] == 0)
            {
                cars[ii][12] = 1;
                // Column 4 is snapped to 6 below the bound, and column 7 is left unchanged on this
                // step.
                cars[ii][4] = GameData.mapA[levelIndex][20] - 6;
                drawTile(12, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
            }
            else if (cars[ii][12] == 1)
            {
                cars[ii][12] = 2;
                cars[ii][4] = cars[ii][4] + 5;
                cars[ii][7] = cars[ii][7] + 2;
                drawTile(4, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
            }
            else if (cars[ii][12] == 2)
            {
                cars[ii][12] = 3;
                cars[ii][4] = cars[ii][4] + 3;
                cars[ii][7] = cars[ii][7] + 4;
                drawTile(10, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
                cars[ii][4]++;
            }
        }
    }


    // in screen states 4120 and 4121 entities are only drawn, not moved
    public final void updateEntity(int ii)
    {
        // Like advanceEntity but bounded by LevelData.mapB, with phases 1 to 6. Phase 1 repeats
        // while the entity is more than 30 units from the first bound, and phases 2 and 3 are
        // fixed steps. Phases 3, 4 and 6 share one branch, which gives phase 4 until a second
        // bound is passed and then phase 5. Phase 5 gives phase 6, so the last phases keep
        // cycling. A non-negative column 5 keeps this entity from closing on its linked row's
        // coordinate.
        if (cars[ii][0] == 1)
        {
            // With mapB index 5 at 200 and column 7 at 160: 190 < 204, so it steps to 165. At 175,
            // 205 is not below 204, so the next call takes the phase 2 branch.
            if (cars[ii][7] + 30 < GameData.mapB[levelIndex][5] + 4)
            {
                if (state != 4120 && state != 4121)
                {
                    cars[ii][12] = 1;
                    cars[ii][7] = cars[ii][7] + 5;
                    // Caps column 7 at 14 below the linked row's column 7. With the linked row at
                    // 50 and a step reaching 40: 40 > 35, so it becomes 36.
                    if (cars[ii][5] != -500 && cars[ii][7] > cars[cars[ii][5]][7] - 15)
                        cars[ii][7] = cars[cars[ii][5]][7] - 13 - 1;
                }
                drawTile(0, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
                return;
            }
            // Phase 0 lands here when the entity starts inside the 30-unit range and never took an
            // approach step.
            if (cars[ii][12] == 0 || cars[ii][12] == 1)
            {
                if (state != 4120 && state != 4121)
                {
                    cars[ii][12] = 2;
                    cars[ii][7] = cars[ii][7] + 5;
                    if (cars[ii][5] != -500 && cars[ii][7] > cars[cars[ii][5]][7] - 15)
                        cars[ii][7] = cars[cars[ii][5]][7] - 13 - 1;
                }
                drawTile(10, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
                return;
            }
            if (cars[ii][12] == 2)
            {
                if (state != 4120 && state != 4121)
                {
                    cars[ii][12] = 3;
                    cars[ii][4]++;
                    cars[ii][7] = cars[ii][7] + 5;
                    if (cars[ii][5] != -500 && cars[ii][7] > cars[cars[ii][5]][7] - 15)
                        cars[ii][7] = cars[cars[ii][5]][7] - 13 - 1;
                }
                drawTile(4, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
                return;
            }
            // Phases 3, 4 and 6 take this branch, and phase 5 skips it.
            if (cars[ii][12] != 5)
            {
                // Once within 2 of the bound, column 7 is set absolutely to 2 past it instead of
                // being advanced.
                if (cars[ii][7] >= GameData.mapB[levelIndex][5] - 2)
                {
                    if (state != 4120 && state != 4121)
                    {
                        cars[ii][12] = 5;
                        cars[ii][4] = cars[ii][4] + 6;
                        cars[ii][7] = GameData.mapB[levelIndex][5] + 2;
                        if (cars[ii][5] != -500 && cars[ii][7] > cars[cars[ii][5]][7] - 15)
                        {
                            // The clamp also pulls column 4 back by 5, undoing most of the 6-unit
                            // step it just made.
                            cars[ii][4] = cars[ii][4] - 5;
                            cars[ii][7] = cars[cars[ii][5]][7] - 13 - 1;
                        }
                    }
                    drawTile(12, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
                    return;
                }
                if (state != 4120 && state != 4121)
                {
                    cars[ii][12] = 4;
                    cars[ii][4] = cars[ii][4] + 3;
                    cars[ii][7] = cars[ii][7] + 4;
                    if (cars[ii][5] != -500 && cars[ii][7] > cars[cars[ii][5]][7] - 15)
                    {
                        cars[ii][4]--;
                        cars[ii][7] = cars[cars[ii][5]][7] - 13 - 1;
                    }
                }
                drawTile(4, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
                return;
            }
            // Only phase 5 reaches this point.
            if (state != 4120 && state != 4121)
            {
                cars[ii][12] = 6;
                cars[ii][4] = cars[ii][4] + 7;
                cars[ii][7] = cars[ii][7] + 2;
                if (cars[ii][5] != -500 && cars[ii][7] > cars[cars[ii][5]][7] - 15)
                {
                    cars[ii][4] = cars[ii][4] - 6;
                    cars[ii][7] = cars[cars[ii][5]][7] - 13 - 1;
                }
            }
            drawTile(2, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
            // When movement is frozen, control falls through to the end of the method without this
            // increment.
            if (state != 4120 && state != 4121)
            {
                cars[ii][7]++;
                return;
            }
        }
        else if (cars[ii][0] == 2)
        {
            // With mapB index 8 at 50 and column 4 at 100: 70 > 39, so it steps to 95. Once column
            // 4 is 69 or less the phases begin.
            if (cars[ii][4] - 30 > GameData.mapB[levelIndex][8] - 11)
            {
                if (state != 4120 && state != 4121)
                {
                    cars[ii][12] = 1;
                    cars[ii][4] = cars[ii][4] - 5;
                    // Pushes column 4 back to 14 past the linked row. With the linked row at 60
                    // and a step reaching 70: 70 <= 75, so it becomes 74.
                    if (cars[ii][5] != -500 && cars[ii][4] <= cars[cars[ii][5]][4] + 15)
                        cars[ii][4] = cars[cars[ii][5]][4] + 14;
                }
                drawTile(3, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
                return;
            }
            if (cars[ii][12] == 0 || cars[ii][12] == 1)
            {
                if (state != 4120 && state != 4121)
                {
                    cars[ii][12] = 2;
                    cars[ii][4] = cars[ii][4] - 8;
                    cars[ii][7]++;
                    if (cars[ii][5] != -500 && cars[ii][4] <= cars[cars[ii][5]][4] + 15)
                        cars[ii][4] = cars[cars[ii][5]][4] + 14;
                }
                drawTile(13, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
                return;
            }
            if (cars[ii][12] == 2)
            {
                if (state != 4120 && state != 4121)
                {
                    cars[ii][12] = 3;
                    cars[ii][4] = cars[ii][4] - 6;
                    cars[ii][7] = cars[ii][7] + 4;
                    if (cars[ii][5] != -500 && cars[ii][4] <= cars[cars[ii][5]][4] + 15)
                    {
                        cars[ii][4] = cars[cars[ii][5]][4] + 14;
                        // On this clamp column 7 gives back 3 of its 4-unit step.
                        cars[ii][7] = cars[ii][7] - 3;
                    }
                }
                drawTile(6, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
                return;
            }
            if (cars[ii][12] != 5)
            {
                // At or below 6 under the bound, column 4 is set to 10 under it rather than
                // stepped.
                if (cars[ii][4] <= GameData.mapB[levelIndex][8] - 6)
                {
                    if (state != 4120 && state != 4121)
                    {
                        cars[ii][12] = 5;
                        cars[ii][4] = GameData.mapB[levelIndex][8] - 10;
                        cars[ii][7] = cars[ii][7] + 4;
                        if (cars[ii][5] != -500 && cars[ii][4] <= cars[cars[ii][5]][4] + 15)
                        {
                            cars[ii][4] = cars[cars[ii][5]][4] + 14;
                            cars[ii][7] = cars[ii][7] - 3;
                        }
                    }
                    drawTile(11, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
                    return;
                }
                if (state != 4120 && state != 4121)
                {
                    cars[ii][12] = 4;
                    cars[ii][4] = cars[ii][4] - 4;
                    cars[ii][7] = cars[ii][7] + 3;
                    if (cars[ii][5] != -500 && cars[ii][4] <= cars[cars[ii][5]][4] + 15)
                    {
                        cars[ii][4] = cars[cars[ii][5]][4] + 14;
                        cars[ii][7]--;
                    }
                }
                drawTile(6, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
                return;
            }
            // Unlike the other steps of this direction, the phase 5 step applies no clamp against
            // the linked row.
            if (state != 4120 && state != 4121)
            {
                cars[ii][12] = 6;
                cars[ii][7] = cars[ii][7] + 4;
            }
            drawTile(0, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
            if (state != 4120 && state != 4121)
            {
                // Applied after drawing. When frozen, control falls to the method end instead.
                cars[ii][4]--;
                return;
            }
        }
        else if (cars[ii][0] == 3)
        {
            // Column 7 steps down by 5 while it stays more than 19 above mapB index 13.
            if (cars[ii][7] - 30 > GameData.mapB[levelIndex][13] - 11)
            {
                if (state != 4120 && state != 4121)
                {
                    cars[ii][12] = 1;
                    cars[ii][7] = cars[ii][7] - 5;
                    // Keeps column 7 at least 14 above the linked row. With the linked row at 30
                    // and a step reaching 40: 40 <= 45, so it becomes 44.
                    if (cars[ii][5] != -500 && cars[ii][7] <= cars[cars[ii][5]][7] + 15)
                        cars[ii][7] = cars[cars[ii][5]][7] + 14;
                }
                drawTile(1, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
                return;
            }
            if (cars[ii][12] == 0 || cars[ii][12] == 1)
            {
                if (state != 4120 && state != 4121)
                {
                    cars[ii][12] = 2;
                    cars[ii][4]--;
                    cars[ii][7] = cars[ii][7] - 5;
                    if (cars[ii][5] != -500 && cars[ii][7] <= cars[cars[ii][5]][7] + 15)
                        cars[ii][7] = cars[cars[ii][5]][7] + 14;
                }
                drawTile(9, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
                return;
            }
            if (cars[ii][12] == 2)
            {
                if (state != 4120 && state != 4121)
                {
                    cars[ii][12] = 3;
                    cars[ii][4] = cars[ii][4] - 2;
                    cars[ii][7] = cars[ii][7] - 4;
                    if (cars[ii][5] != -500 && cars[ii][7] <= cars[cars[ii][5]][7] + 15)
                    {
                        cars[ii][4]++;
                        cars[ii][7] = cars[cars[ii][5]][7] + 14;
                    }
                }
                drawTile(5, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
                return;
            }
            if (cars[ii][12] != 5)
            {
                // At or below 6 under the bound, column 7 is set to 10 under it, and column 4
                // jumps back by 8.
                if (cars[ii][7] <= GameData.mapB[levelIndex][13] - 6)
                {
                    if (state != 4120 && state != 4121)
                    {
                        cars[ii][12] = 5;
                        cars[ii][4] = cars[ii][4] - 8;
                        cars[ii][7] = GameData.mapB[levelIndex][13] - 10;
                        if (cars[ii][5] != -500 && cars[ii][7] <= cars[cars[ii][5]][7] + 15)
                        {
                            cars[ii][4] = cars[ii][4] + 7;
                            cars[ii][7] = cars[cars[ii][5]][7] + 14;
                        }
                    }
                    drawTile(14, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
                    return;
                }
                if (state != 4120 && state != 4121)
                {
                    cars[ii][12] = 4;
                    cars[ii][4] = cars[ii][4] - 3;
                    cars[ii][7] = cars[ii][7] - 4;
                    if (cars[ii][5] != -500 && cars[ii][7] <= cars[cars[ii][5]][7] + 15)
                    {
                        cars[ii][4]++;
                        cars[ii][7] = cars[cars[ii][5]][7] + 14;
                    }
                }
                drawTile(5, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
                return;
            }
            if (state != 4120 && state != 4121)
            {
                cars[ii][12] = 6;
                // A clamp here undoes 6 of this 7-unit drop in column 4.
                cars[ii][4] = cars[ii][4] - 7;
                cars[ii][7]--;
                if (cars[ii][5] != -500 && cars[ii][7] <= cars[cars[ii][5]][7] + 15)
                {
                    cars[ii][4] = cars[ii][4] + 6;
                    cars[ii][7] = cars[cars[ii][5]][7] + 14;
                }
            }
            drawTile(3, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
            if (state != 4120 && state != 4121)
            {
                cars[ii][7]--;
                return;
            }
        }
        else if (cars[ii][0] == 4)
        {
            // The bound is mapB index 0 plus 4. With index 0 at 100 and column 4 at 60: 90 < 104,
            // so it steps to 65.
            if (cars[ii][4] + 30 < GameData.mapB[levelIndex][0] + 2 + 2)
            {
                if (state != 4120 && state != 4121)
                {
                    cars[ii][12] = 1;
                    cars[ii][4] = cars[ii][4] + 5;
                    // Caps column 4 at 14 below the linked row. With the linked row at 80 and a
                    // step reaching 70: 70 >= 65, so it becomes 66.
                    if (cars[ii][5] != -500 && cars[ii][4] >= cars[cars[ii][5]][4] - 13 - 2)
                        cars[ii][4] = cars[cars[ii][5]][4] - 13 - 1;
                }
                drawTile(2, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
                return;
            }
            if (cars[ii][12] == 0 || cars[ii][12] == 1)
            {
                if (state != 4120 && state != 4121)
                {
                    cars[ii][12] = 2;
                    cars[ii][4] = cars[ii][4] + 5;
                    cars[ii][7] = cars[ii][7] - 2;
                    if (cars[ii][5] != -500 && cars[ii][4] >= cars[cars[ii][5]][4] - 13 - 2)
                    {
                        cars[ii][4] = cars[cars[ii][5]][4] - 13 - 1;
                        cars[ii][7]++;
                    }
                }
                drawTile(15, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
                return;
            }
            if (cars[ii][12] == 2)
            {
                if (state != 4120 && state != 4121)
                {
                    cars[ii][12] = 3;
                    cars[ii][4] = cars[ii][4] + 8;
                    cars[ii][7] = cars[ii][7] - 6;
                    if (cars[ii][5] != -500 && cars[ii][4] >= cars[cars[ii][5]][4] - 13 - 2)
                    {
                        cars[ii][4] = cars[cars[ii][5]][4] - 13 - 1;
                        cars[ii][7] = cars[ii][7] + 5;
                    }
                }
                drawTile(7, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
                return;
            }
            // This direction tests phase 5 before the bound, and phases 3, 4 and 6 take the else
            // branch. That is the same split the other directions make with their != 5 test.
            if (cars[ii][12] == 5)
            {
                if (state != 4120 && state != 4121)
                {
                    cars[ii][12] = 6;
                    cars[ii][7] = cars[ii][7] - 4;
                }
                drawTile(1, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
                if (state != 4120 && state != 4121)
                {
                    cars[ii][4]++;
                    return;
                }
            }
            else
            {
                if (cars[ii][4] >= GameData.mapB[levelIndex][0] - 4)
                {
                    if (state != 4120 && state != 4121)
                    {
                        cars[ii][12] = 5;
                        // Column 4 is set to 4 past mapB index 0, the same value used in the
                        // approach bound.
                        cars[ii][4] = GameData.mapB[levelIndex][0] + 2 + 2;
                        cars[ii][7] = cars[ii][7] - 5;
                        if (cars[ii][5] != -500 && cars[ii][4] >= cars[cars[ii][5]][4] - 13 - 2)
                        {
                            cars[ii][4] = cars[cars[ii][5]][4] - 13 - 1;
                            cars[ii][7] = cars[ii][7] + 4;
                        }
                    }
                    drawTile(8, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
                    return;
                }
                if (state != 4120 && state != 4121)
                {
                    cars[ii][12] = 4;
                    cars[ii][4] = cars[ii][4] + 4;
                    cars[ii][7] = cars[ii][7] - 3;
                    if (cars[ii][5] != -500 && cars[ii][4] >= cars[cars[ii][5]][4] - 13 - 2)
                    {
                        cars[ii][4] = cars[cars[ii][5]][4] - 13 - 1;
                        cars[ii][7]++;
                    }
                }
                drawTile(7, cars[ii][2] - 1, cars[ii][4], cars[ii][7]);
            }
        }
    }


    /**
     * Does nothing until the entity's moving coordinate reaches sideLim. From then on the entity
     * is either held on the line, with its column 8 count raised each call, or passed to
     * tallyUnitScore with column 6 moved from 0, 1 or 2 to 3, 4 or 5. Column 6 values of 3 or more
     * never reach tallyUnitScore. They can still be held through the linked-row clause.
     */
    public final void moveEntityTo(int ii, int sideLim, int edxX, int edxY, int sideLength)
    {
        // Directions 1 and 4 reach the line from below, and directions 2 and 3 from above.
        if (cars[ii][0] == 1 && cars[ii][7] >= sideLim ||
            cars[ii][0] == 2 && cars[ii][4] <= sideLim ||
            cars[ii][0] == 3 && cars[ii][7] <= sideLim ||
            cars[ii][0] == 4 && cars[ii][4] >= sideLim)
        {
            // The entity is held if any of three clauses holds. Column 6 is 0 and this direction's
            // signalStates is not a multiple of 3. Or column 6 is 1 or 2 and signalStates is not 1 mod
            // 2. Or the linked row has the same column 6 value, which is not 1 mod 3, and the
            // linked row's column 6 is not 6. Java's remainder keeps the sign, so a negative odd
            // signalStates gives -1 and also counts as not 1.
            if (cars[ii][6] == 0 && signalStates[cars[ii][0] - 1] % 3 != 0
                || (cars[ii][6] == 1 || cars[ii][6] == 2) && signalStates[cars[ii][0] - 1] % 2 != 1
                   && (eventType != 6 || eventCar != ii)
                || cars[ii][5] != -500 && cars[cars[ii][5]][6] == cars[ii][6] && cars[ii][6] % 3 != 1
                   && cars[cars[ii][5]][6] != 6 && (eventType != 6 || eventCar != ii))
            {
                // Snaps the coordinate back onto the line so an overshooting step leaves no gap.
                if (cars[ii][0] == 1 || cars[ii][0] == 3)
                    cars[ii][7] = sideLim;
                else cars[ii][4] = sideLim;
                if (state != 12292 || tutorialStep >= 8) cars[ii][8]++;
                // Column 1 chooses the entry in this direction's group of coord: 0 reads the
                // second entry and 1 the first. For direction 3, those are coord[9] and coord[8].
                // When the chosen entry is set and signalStates and column 6 form the pair 0/1 or
                // 1/0, the count is cut to nine tenths with integer division, so 57 becomes 51 and
                // 1 becomes 0.
                if (
                    ((cars[ii][1] == 0 && signalCars[(cars[ii][0] - 1) * 4 + 1] != -500) ||
                     (cars[ii][1] == 1 && signalCars[(cars[ii][0] - 1) * 4] != -500))
                    && (signalStates[cars[ii][0] - 1] == 0 && cars[ii][6] == 1 ||
                        signalStates[cars[ii][0] - 1] == 1 && cars[ii][6] == 0)
                )
                    cars[ii][8] = (cars[ii][8] * 9) / 10;
                // Only an exact 200 triggers the reset to 100. A count that the nine-tenths cut
                // carries past 200 keeps growing.
                if (cars[ii][8] == 200)
                {
                    cars[ii][8] = 100;
                    return;
                }
            }
            else
            {
                // tallyUnitScore is called before column 6 changes, so it sees the entity's old
                // column 6 value.
                if (cars[ii][6] == 0)
                {
                    tallyUnitScore(ii);
                    cars[ii][6] = 3;
                    return;
                }
                if (cars[ii][6] == 1)
                {
                    tallyUnitScore(ii);
                    cars[ii][6] = 4;
                    return;
                }
                if (cars[ii][6] == 2)
                {
                    tallyUnitScore(ii);
                    cars[ii][6] = 5;
                }
            }
        }
    }

}
