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
    // === Fields ===
    public boolean paused = false; // true while the pause menu is open
    public Thread thread; //游戏线程
    /**
     * Text, icons and points labels are drawn through screenGraphics; drawMenuWindow draws window fills and
     * frames through backGraphics instead.
     * The Graphics that drawButton clips and draws its panels on.
     */
    // Shared graphics context
    public static Graphics screenGraphics; //游戏图像
    public static Graphics backGraphics; //缓冲图像
    /**
     * Picks the vertical menu shift (-7 when true, -12 when false) and the title image y (2 or 0),
     * and drawMenuTitle draws its header box only when this is true.
     * When true, drawSkillSelect draws the cursor above the panel; when false, it skips the cursor
     * and lifts the panel 4 px instead.
     */
    // false also makes drawButton's panels 2 px shorter
    public static boolean tallLayout = true; // false when the screen is under 150 px high
    // horizontal start of each vehicle frame in the tile sheet; the last entry closes the final frame
    public static final int[] frameOffsets = { 0, 9, 18, 31, 44, 55, 66, 77, 88, 97, 106, 115, 124, 137, 150, 163, 176 };
    /**
     * Four spark animation frames for drawScoreCount, indexed by frame / 3 % 7 when that is
     * 0..3. Each frame has a source x inside medalImage (after a 7-pixel offset), a width, and an
     * x/y offset measured from the effect's anchor.
     */
    public static final int[] firstSparkSrcX = { 14, 15, 19, 24 };
    public static final int[] secondSparkSrcX = { 0, 4, 9, 13 };
    public static final int[] firstSparkWidths = { 4, 5, 4, 1 };
    public static final int[] secondSparkWidths = { 4, 5, 4, 1 };
    public static final int[] firstSparkOffsetX = { 6, 2, 0, 7 };
    public static final int[] secondSparkOffsetX = { 0, 1, 5, 0 };
    public static final int[] firstSparkOffsetY = { 2, 4, 6, 3 };
    public static final int[] secondSparkOffsetY = { 0, 0, 2, 7 };
    /**
     * Horizontal offset per screen quadrant, see quadrant().
     */
    public static final int[] quadrantOffsetX = { 5, 5, -2, -2 };
    /**
     * Vertical offset per screen quadrant, see quadrant().
     */
    public static final int[] quadrantOffsetY = { 6, 8, 6, 8 };
    public static Animation soundPlayer; // MIDI player for sound tracks 1 to 26
    /**
     * Holds one pending sound id; 0 means nothing is waiting, and tickSound clears it back to
     * 0.
     */
    public static int pendingSound;
    public static boolean hidden;
    public static boolean quitRequested;
    public static boolean pauseOnResume;
    /**
     * Compared against fixed codes below; 4120 suppresses the edge alarm, the entry sounds, the
     * collision pass and drawEntityPoints in this file.
     * stepLeftTurn changes no state while this is 4120 or 4121. handleStopLine stops the column 8
     * count when it is 12292 and tutorialStep is below 8.
     * A numeric state compared throughout; for example 4099 selects the main menu in drawMenuContent
     * and the header text 372 in headerTextId.
     * Passed to menuWidth and menuHeight to size the list window; the end sequence sets it
     * to 4099.
     * Selects which buttons drawSoftKeys draws; 12292 also makes drawTimingEvent draw its panel
     * 10 px higher.
     */
    public static int state;
    public static int screenWidth;
    /**
     * Default baseline for drawButton; a smaller y raises the button and turns on clipping.
     */
    public static int screenHeight;
    public static int originY;
    public static int originX;
    public static int lineHeight;
    public static int titleHeight;
    public static int menuLineHeight;
    public static int smallLineHeight;
    public static int largeLineHeight;
    // extra space above and below the selected menu line
    public static int selectedGapBefore;
    public static int selectedGapAfter;
    /**
     * First wrapped line shown by drawPageLines; it is reset to 0 whenever the text is rewrapped.
     */
    public static int firstLine;
    /**
     * Line count returned by the last wrap; drawSkillSelect and drawReadyScreen use it to size or
     * shift their text.
     */
    public static int lastLine;
    // 底部提示条的填充色
    public static int accentColor;
    public int savedSecondSkillLevel = -1;
    public static long seedTime;
    public static long randomSeed;
    /**
     * Horizontal origin that the mini-game panels draw relative to.
     */
    public static int drawX;
    /**
     * Vertical origin for panels; several methods shift it during a draw and restore some or all
     * of the shift on exit.
     * Vertical origin for the panels; each panel method subtracts 44 while drawing and adds 44 back
     * at the end.
     */
    public static int drawY;
    /**
     * Upper bound of the collision scan; only rows below it are compared against the current
     * vehicle.
     */
    public static int activeCars;
    /**
     * Frame counter read modulo 10, 4, 3 or 2 to alternate sprite frames and blink indicators;
     * values below 4 also select the selected vehicle's burst frames.
     * Frame counter for blinking and timed phases; the screen-sequence and end states reset it to
     * 0 when a phase changes.
     * Frame counter of the running mini-game; it moves the arrow, runs the countdown bars and
     * triggers timeouts.
     * Tick counter for the current state; 0 marks a first frame, which drawEventIntro uses for
     * one-time setup and drawGauges restores when the meter fills.
     */
    public static int frame;
    public static int scrollY;
    /**
     * Filled by findText with bufferLength and lineWidths whenever a paged screen reloads;
     * findText's result becomes textLineCount, which every panel divides into pages.
     * Filled by findText together with lineWidths, whose return value becomes textLineCount; the
     * paging code treats every three lines as one page.
     * Filled by findText; lineWidths receives the width of each wrapped line, up to 60
     * lines.
     */
    public static char[] textBuffer = new char[1024];
    public static int[] lineWidths = new int[60];
    public static int bufferLength;
    public static int textLineCount;
    /**
     * Per-row data for the six rows of drawEnding: measured text width and the current
     * right edge of the covering bar.
     */
    public static int[] rowWidths = new int[6];
    public static boolean endingRedraw;
    /**
     * Lowered by 2 * damage / 100 each time the selected row in eventType 6 is pushed against the
     * row ahead; reaching 0 ends the run through screen state 12297.
     * Meter values are drawn as 16-pixel bars, with empty = 16 - value * 16 / gaugeMax, so
     * gaugeMax must not be zero; a value of 8 out of 16 leaves 8 pixels empty.
     */
    public static int playerGauge;
    public static int rivalGauge;
    public static int gaugeMax;
    /**
     * RGB endpoints of the progress bar gradient: red at the empty end, yellow in the middle,
     * green at the full end.
     */
    public static final int[] colorRed = { 255, 0, 0 };
    public static final int[] colorYellow = { 255, 255, 0 };
    public static final int[] colorGreen = { 0, 255, 0 };
    public static int elapsedTicks2;
    public static int scoreLimit;
    public static int trafficPoints;
    public static int passCount;
    public static int stopCount;
    public static int rivalTrafficPoints;
    public static int rivalMidRolls;
    public static int rivalLowRolls;
    public static int rivalOneRolls;
    /**
     * The three weights split the 1..sum range of simulateRival's rolls into high, mid and low
     * bands.
     */
    public static int rivalHighWeight;
    public static int rivalMidWeight;
    public static int rivalLowWeight;
    public static int rivalRoll;
    public static int starPoints;
    /**
     * Latch for the selected vehicle's entry sound: drawUnitSprite plays the sound only while this
     * is 0 and then sets it to 1.
     */
    public static int eventCarEntered;
    /**
     * Raised from 0 to 1 when a car earns points; drawEventMarker shows the tip for 11 frames and
     * lowers it again.
     */
    public static int tipActive;
    public static int tipLineIndex;
    public static int tipTimer;
    public static int alertType;
    public static int alertTimer;
    /**
     * Shared colour slot. drawRoadAndCenterLines, drawDashedLines and drawLaneArrow overwrite it, and
     * drawStopLinesAndNumbers only reads it.
     */
    public static int backgroundColor;
    /**
     * Holds the packed grey colour that drawRoadAndCenterLines passes for its full-screen call.
     */
    public static int frameOutlineColor;
    /**
     * drawRoadAndCenterLines uses this as the x shift of the second copy of each edge and resets it to 0 for
     * every side.
     */
    public static int edgeShiftX;
    /**
     * drawRoadAndCenterLines uses this as the y shift of the second copy of each edge and resets it to 0 for
     * every side.
     */
    public static int edgeShiftY;
    /**
     * Row of GameData.stopLines used for the stop coordinates, and the key for the lane chosen after a
     * state-3 turn.
     * Selects the row of GameData.roadEdges and centerLines that supplies every bound used by the movement
     * methods.
     * Row selector for GameData.roadEdges, centerLines, stopLines and dashedLines in every draw method, so it must stay below the
     * row count of each of those tables.
     */
    public static int layoutIndex;
    /**
     * In state 12292, decides which tutorialStep ranges raise the buttons.
     */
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
    /**
     * Chooses the 16-pixel-wide column of the tile sheet (source x = levelTheme * 16) and, when
     * equal to 3, a white frame colour instead of orange.
     */
    public static int levelTheme;
    /**
     * secondSkillLevel is added to eventReward only while this is zero or less.
     */
    public static int endlessLevel;
    public static int endlessBonus;
    public static int playerFace;
    public static int rivalFace;
    // hit box sizes of the two entities being tested
    public static int offsetX;
    public static int offsetY;
    public static int alphaStep;
    public static int boxHeight;
    /**
     * Newest row of each of 16 queues, indexed (column 0 - 1) * 4 + column 1 for entry queues,
     * with -500 marking an empty queue. Rows that leave their entry queue are filed under another
     * group: group 1 uses 11 - queue, group 2 uses 15 - queue, group 3 uses 3 - queue and group 4
     * uses 7 - queue.
     * Read in groups of four, one group per direction: handleStopLine reads index (direction - 1) *
     * 4 or the one after it, with -500 meaning an empty entry.
     */
    // head of each lane queue; -500 marks an empty queue
    public static int[] laneSlots = new int[16];
    /**
     * Only element 0 is written here; the forced branches of decideAction set it to 2.
     * One entry per direction, indexed by column 0 minus 1; handleStopLine tests it by remainder and
     * against 0 and 1.
     * Four lane values; the tutorial sets all of them to 2 when tutorialStage is 3 and tutorialStep is 32.
     * One entry per light side 1 to 4; a value of 2 draws the lamp in the upper position, and any
     * other value draws it 10 pixels lower.
     */
    public static int[] signalStates = new int[4];
    public static int spawnIndex;
    /**
     * One row per moving unit. Column 0 is the group code 1-4, and 0 marks a free row. Column 1
     * picks queue 0-3, 3 is speed, 4 and 7 are x and y, 5 and 9 link ahead and behind, 6 is the
     * state and 8 holds the value from maxWaitOnSide. Group 1 moves by +y, group 2 by -x, group 3
     * by -y and group 4 by +x.
     * One row of 15 ints per entity, 60 rows: column 0 is the side, 1 the slot that shifts
     * position by 14 pixels, 4 and 7 are x and y, 5 the row this entity queues behind, 6 the
     * chosen action, 10 the spacing gap and 14 a copy of column 6; columns 2 and 3 are set by
     * initEntity but not read here.
     * 60 entity rows of 15 ints each; the columns used here are listed at the top of the file.
     * Up to 60 units with 15 slots each. Column 0 picks emblem kind 1 to 4, columns 4 and 7 are
     * the x and y position, column 8 is a meter, column 9 is the index of a linked unit or -1, and
     * column 11 is a grade from 0 to 2.
     * Up to 60 entities of 15 ints each; the code shown reads column 0 as a kind from 1 to 4 and
     * columns 4 and 7 as an x and y position.
     * Up to 60 vehicle records of 15 ints; column 0 holds the direction 1 to 4 that drawWaitGauge
     * uses to find a light.
     * 60 rows of 15 ints; setupLevel clears only the first activeCars rows, which the cap of 50 on activeCars
     * keeps in bounds.
     */
    // per-vehicle state: [0] heading, [1] lane, [4] x, [5] next in queue, [6] state, [7] y, [9] previous in queue
    // per entity row: index 5 holds the linked entity's row, or -500 when there is none
    public static int[][] cars = new int[60][15];
    /**
     * Added to the step game's base score; 3 + timeBonus is clamped at 0, but 10 + timeBonus is
     * not.
     */
    public static int timeBonus;
    public static int step;
    public static int pageCount;
    /**
     * Set true to make the next draw of a paged screen reflow its text and recount pages; each panel
     * clears it after doing so, so the reflow happens once rather than every frame.
     * When true, the next drawStory or drawAcademy re-wraps the current message and
     * resets paging to the first page, then clears the flag.
     */
    public static boolean refreshText;
    public static int blinkCounter;
    /**
     * Row count that menuHeight uses for states 4104, 8193, 8194 and 4117.
     * Lines per page for the paged lists; page counts round up, so 11 lines give 11 / 5 = 2 plus one
     * for the remainder, 3 pages.
     */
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
    public static int eventHintIndex;
    public int resumeState = -1;
    public long loadingStartTime;
    public static int[] saveData = new int[44];
    /**
     * Copied from GameData.baseOptionCount once, when the class is initialised; later changes to that
     * field are not seen here.
     * menuHeight for state 4112 reads this count.
     */
    public static int optionCount = GameData.baseOptionCount;
    public static int soundOn;
    public static int volume;
    public static int vibrationOn;
    /**
     * Chooses case 1 to 15 in decideAction; any other value skips the per-level table, leaving
     * column 6 to the later steps.
     * Counters in missionProgress move only on frames where this is a multiple of 3.
     */
    public static int level;
    public static int levelBeforeTutorial;
    /**
     * Any nonzero value makes canContinue return true, which enables main menu item 1.
     */
    public static int playCount;
    public static int highestLevel;
    public static int totalScore;
    public static int resumePoint;
    /**
     * Added on each scoring entity, except in state 12294, both to extraPoints and to the
     * displayed label.
     */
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
     * When eventType is 6 and eventCar equals an entity's row, handleStopLine skips two of its hold
     * conditions for that entity.
     */
    public static int eventCar;
    /**
     * Values 5 and 6 give the selected row its special moves in drawCars; values 1, 5 and 6
     * are reset to 0 together with currentSound when that row leaves.
     * Effect of the selected vehicle; 0 means not chosen yet, and drawUnitSprite maps 1, 5 and 6
     * to three different sprite sheets.
     */
    public static int eventType;
    /**
     * Slot where the player stopped the arrow (the frame of the fire press); 0 means not pressed
     * yet, and drawTimingEvent sets 24 if it is still 0 after frame 35.
     */
    public static int pressFrame;
    public static int bumpCount;
    /**
     * Countdown holding group code * 100 + 10; the end of drawCars lowers it and clears it
     * at the next multiple of 100.
     * The hundreds digit selects the screen edge used by awardBonus, and a remainder of 10 banks
     * the points at once.
     */
    public static int bonusCountdown;
    /**
     * Counts frames since a result was shown; in state 12295 the button appears only while it is 0.
     */
    public static int eventPhase;
    public static int pendingBonus;
    /**
     * Sprite column for each of the four cells in the step game's preview phase.
     */
    public static int sequenceTarget[] = new int[4];
    /**
     * What the player entered in each of the four cells; -1 marks a cell not yet filled.
     */
    public static int sequenceInput[] = new int[4];
    /**
     * Below 100 the step game is still running; 104 scores 10, 103 scores 3, any other value of 100
     * or more scores 0.
     */
    public static int sequenceHits;
    /**
     * Per-slot values for the six-slot game; when all six are zero, drawMashEvent shows the result.
     */
    public static int mashTargets[] = new int[6];
    public static int mashPresses;
    /**
     * 1-based slot that the pop-up icon is drawn over.
     */
    public static int mashKey;
    /**
     * Frames left to show the pop-up icon; drawMashEvent lowers it by one per draw.
     */
    public static int mashFlash;
    public static int mashActiveCount;
    /**
     * Slot the arrow must hit; each slot is 2 px along the bar.
     */
    public static int timingTarget;
    /**
     * Length in frames of the step game's countdown, which starts after a 40-frame preview.
     */
    public static int sequenceTime;
    public static int mashTime;
    public static int bonusPoints;
    public static int eventPoints;
    public static int extraPoints;
    public static int rivalPoints[] = new int[3];
    public static boolean hintActive;
    public static int hintType;
    /**
     * Together with level these decide which random roll picks the selected vehicle's
     * effect.
     * Picks which missionProgress entry a scored round increments, together with missionPart.
     */
    public static int missionId;
    public static boolean missionComplete;
    public static boolean missionMode;
    /**
     * Two bonus counters raised by the tally checks when a row leaves the screen; each raise also
     * sets bonusDelay to 20.
     * Cleared together with missionGoals whenever the automatic bonus round starts in
     * drawResults.
     * Progress on the two current goals; drawMissionInfo caps each at its target and sets the
     * matching missionGoals entry.
     */
    public static int missionProgress[] = new int[2];
    public static boolean missionGoals[] = new boolean[2];
    public static int missionPart;
    /**
     * Set to 20 whenever a scored round bumps missionProgress.
     */
    public static int bonusDelay;
    /**
     * 0 means no drain is active; simulateRival starts a drain at 1, and drawGauges advances it by 3
     * per frame.
     */
    public static int rivalDrainStep;
    public static int gameStarted;
    public static int frameId;
    public static int endingTimer;
    public static boolean signalChanged;
    public static byte currentIconId;
    // page of the ending: 1 scrolling text, 2 to 15 credit rows, 16 closing text, 17 logo
    public static int endingPage;
    public static int endingBarEdges[] = new int[6];
    public static int endingPagePhase;
    // 0 表示本轮结算音效尚未播放
    public static int resultSoundPlayed;
    /**
     * Id of the sound that currently holds playback priority in playSound, or 0 when none does.
     */
    public static int currentSound;
    public static long soundStartTime;
    /**
     * Starts at -1; drawKeysPage briefly copies it into state to redraw the screen
     * underneath.
     */
    public static int stateBeforePause = -1;
    public static int frameBeforePause = -1;
    public static int fullRedraw;
    public static Image splashImage;
    /**
     * A 41x12 area at the bottom centre is copied from this onto the same spot once a result shows.
     */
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
     * drawCarFrame.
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
    /**
     * Holds three 17x11 arrow rows at y 0, 11 and 22: the stopped arrow, the target marker and the
     * moving arrow.
     */
    public static Image starImage;
    public static Image miniCityImage;
    public static Image captainImage;
    public static Image signalImage;
    public static Image talkBoxImage;
    /**
     * Row of 9x9 icons indexed by sequenceTarget and sequenceInput.
     */
    public static Image whereImage;
    /**
     * Loaded on demand by drawTiles and set back to null at its end.
     */
    public static Image tileImage;
    /**
     * Loaded at the start of every drawStopLinesAndNumbers call and cleared at its end.
     */
    public static Image numberImage;
    public static Image missionIconImage;
    public static Image overlayImage;
    /**
     * Tab source offsets are cumulative widths inside menuOptionImage: 0+8=8, 8+12=20, 20+9=29,
     * 29+9=38, and 38+11=49 is where drawProgressBar takes its end icons.
     */
    public static final int[] tabXOffsets = { 0, 8, 20, 29, 38 };
    public static final int[] tabWidths = { 8, 12, 9, 9, 11 };
    public static final String[] characterNames = { "Nemo", "Lightning", "Jack", "Aladdin", "Cinderella", "Kermit", "Miss Piggy",
            "Fozzie Bear", "Gonzo", "Big Bird" };
    /**
     * Values 0-4 and 5-9 together cover the ten positions of characterNames.
     * Each id indexes characterNames; an id at or past its length makes drawRankingsPage show string
     * 31 instead.
     */
    public static byte[] rankMarks = { 0, 1, 2, 3, 4 };
    public static byte[] endlessRankMarks = { 5, 6, 7, 8, 9 };
    /**
     * Read row by row alongside rankMarks and endlessRankMarks, so each array needs at least
     * as many entries as the id arrays.
     */
    public static int[] rankScores = { 14, 22, 29, 43, 85 };
    public static int[] endlessRankScores = { 50, 32, 18, 12, 2 };
    /**
     * Built on first use by initStarPositions and null before that, so drawStar must not run on an
     * instance before drawResults has run.
     */
    public int[] starXOffsets;
    public int[] starYOffsets;
    /**
     * Indexed by level - 1 to pick the story picture. Level 15 never reads it because
     * startAcademy takes another branch for that level.
     */
    public static final int[] storyImageIds = { 4, 4, 3, 9, 4, 4, 9, 4, 3, 4, 4, 4, 4, 4, 4 };
    /**
     * storyBottom and storyWidth record the bottom edge and width of the last story picture drawn, or
     * the fixed values used for level 15.
     */
    public static int storyBottom;
    public static int storyWidth;
    // Start offsets of the glyphs in missionIconImage; a glyph's width is the gap to the next entry
    public static final int[] glyphOffsets = { 0, 8, 15, 23, 32, 40, 47, 57, 70, 79, 90, 97, 104, 110 };
    public int markerX;
    public int markerY;
    /**
     * drawStory does nothing at all until both of these are set.
     * Indexed [scene][sprite][field], where field 0 is the objectImages index, 1 is x and 2 is y; y
     * is already moved up by 16 when loaded.
     */
    public static short objectData[][][];
    public static short frameCounts[];
    public static Image objectImages[];
    /**
     * Indexed by sound id minus 1, so ids 1 to 26 are valid; a true entry makes tickSound
     * call loopTrack, a false one playTrackOnce.
     */
    public static final boolean[] loopingSounds =
            { false, false, false, false, false, false, true, false, false, false, false, false, false, false, false,
                    false, false, false, false, true, false, false, false, false, false, false };
    /**
     * Indexed by level minus 1 in setVolume, so levels 1 to 5 map to these volumes.
     */
    public static final int[] volumeLevels = { 40, 60, 70, 80, 100 };
    public static Image carImage;
    public static int rivalExtra;
    public static int dialogIndex;
    public static Image characterImage;
    public static Image bonusImage;
    // 本轮小游戏结算出的得分
    public static int eventReward;
    /**
     * frame at the moment the six-slot round was scored; it freezes once eventReward is
     * nonzero.
     */
    public static int mashScoreFrame;
    public static int musicOff;
    public static int hintTimer;
    public static int eventTimer;
    public static int signalTimer;
    public static int roundTimer;
    public static int roundTicks;
    public static int shakeTimer;
    public static int signalColumn;
    public static int randomMin;
    public static int eventCombo;
    public static int trafficPaused;
    public static int soundDelay;
    public static int gameImagesLoaded;
    public static int dialogCount;
    public static int resultTotal;
    public static Image bongguImage;
    public static Image endlessImage;


    public void paint(Graphics g) { }


    /**
     * Scans rows 0 to n-1 for those sharing row index's column 0 and returns their largest column
     * 8. The parameter is a row index, compared by group code. The result is 0 if no matching
     * value is positive, and the row itself is included. It is used when a new row finds its queue
     * empty.
     */
    public final int maxWaitOnSide(int index, int n) {
        int max = 0;
        for (int i = 0; i < n; i++) {
            if (cars[index][0] == cars[i][0]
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
                cars[i][5] = laneSlots[(cars[i][0] - 1) * 4 + cars[i][1]];
                // With no tail present, the row leads its queue and takes the group's highest
                // column 8 instead.
                if(cars[i][5] != -500)
                    cars[cars[i][5]][9] = i;
                else
                    cars[i][8] = maxWaitOnSide(i, n);
                // Registering as tail here lets the next free row of the same queue link behind
                // this one.
                laneSlots[(cars[i][0] - 1) * 4 + cars[i][1]] = i;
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
                // Screen states 4120 and 4121 freeze movement; 4120 also skips updateWaitGauge
                // further down.
                if(state != 4120 && state != 4121)
                {
                // A state 4 row past its group's threshold from GameData.stopLines leaves its entry
                // queue. Group 1 must have y beyond column 9 + 5, group 2 x + 13 below column 12 -
                // 5, group 3 y + 13 below column 1 - 5, and group 4 x beyond column 4 + 5.
                if(cars[i][6] == 4 && (cars[i][0] == 1 && cars[i][7] > GameData.stopLines[layoutIndex][9] + 5 || cars[i][0] == 2 && cars[i][4] + 13 < GameData.stopLines[layoutIndex][12] - 5 || cars[i][0] == 3 && cars[i][7] + 13 < GameData.stopLines[layoutIndex][1] - 5 || cars[i][0] == 4 && cars[i][4] > GameData.stopLines[layoutIndex][4] + 5))
                {
                    // Unlinking: the queue is emptied if this row was its tail, and its follower
                    // becomes a leader with no row ahead.
                    if(laneSlots[(cars[i][0] - 1) * 4 + cars[i][1]] == i)
                        laneSlots[(cars[i][0] - 1) * 4 + cars[i][1]] = -500;
                    if(cars[i][9] != -1)
                        cars[cars[i][9]][5] = -500;
                    // State 6 marks a row that has left its entry queue; only state 6 rows are
                    // removed at the screen edge.
                    cars[i][12] = 0;
                    cars[i][6] = 6;
                    cars[i][13] = 0;
                    // Rejoins as tail of the exit queue. For example, group 1 queue 2 goes to
                    // laneSlots[9], and group 2 queue 0 goes to laneSlots[15].
                    if(cars[i][0] == 1 || cars[i][0] == 3)
                    {
                        cars[i][5] = laneSlots[11 - (cars[i][0] - 1) * 4 - cars[i][1]];
                        laneSlots[11 - (cars[i][0] - 1) * 4 - cars[i][1]] = i;
                    } else
                    if(cars[i][0] == 2 || cars[i][0] == 4)
                    {
                        cars[i][5] = laneSlots[19 - (cars[i][0] - 1) * 4 - cars[i][1]];
                        laneSlots[19 - (cars[i][0] - 1) * 4 - cars[i][1]] = i;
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
                    // example, reads laneSlots[10].
                    if(cars[i][5] == -500)
                    {
                        if(cars[i][0] == 1)
                        {
                            if(eventCar != i || eventType != 5 && eventType != 6)
                                cars[i][7] += cars[i][3];
                            if(cars[i][6] == 1 && laneSlots[11 - cars[i][1]] != i && laneSlots[11 - cars[i][1]] != -500 && cars[i][7] > cars[laneSlots[11 - cars[i][1]]][7] - 13 - 2)
                                cars[i][7] = cars[laneSlots[11 - cars[i][1]]][7] - 13 - 2;
                        } else
                        if(cars[i][0] == 2)
                        {
                            if(eventCar != i || eventType != 5 && eventType != 6)
                                cars[i][4] -= cars[i][3];
                            // Group 2 mirrors this on x: the state 1 leader stays at least 15 past
                            // the tail at laneSlots[15 - queue].
                            if(cars[i][6] == 1 && laneSlots[11 - cars[i][1]] != i && laneSlots[15 - cars[i][1]] != -500 && cars[i][4] <= cars[laneSlots[15 - cars[i][1]]][4] + 13 + 2)
                                cars[i][4] = cars[laneSlots[15 - cars[i][1]]][4] + 13 + 2;
                        } else
                        if(cars[i][0] == 3)
                        {
                            if(eventCar != i || eventType != 5 && eventType != 6)
                                cars[i][7] -= cars[i][3];
                            if(cars[i][6] == 1 && laneSlots[11 - cars[i][1]] != i && laneSlots[3 - cars[i][1]] != -500 && cars[i][7] <= cars[laneSlots[3 - cars[i][1]]][7] + 13 + 2)
                                cars[i][7] = cars[laneSlots[3 - cars[i][1]]][7] + 13 + 2;
                        } else
                        if(cars[i][0] == 4)
                        {
                            if(eventCar != i || eventType != 5 && eventType != 6)
                                cars[i][4] += cars[i][3];
                            if(cars[i][6] == 1 && laneSlots[11 - cars[i][1]] != i && laneSlots[7 - cars[i][1]] != -500 && cars[i][4] >= cars[laneSlots[7 - cars[i][1]]][4] - 13 - 2)
                                cars[i][4] = cars[laneSlots[7 - cars[i][1]]][4] - 13 - 2;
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
                            // damage / 100 from playerGauge, so damage 150 takes 3. bumpCount
                            // counts these hits.
                            if(eventType == 6 && eventCar == i && frame % 20 == 0 && cars[i][7] > 0)
                            {
                                playerGauge -= (2 * gaugeMax) / 100;
                                bumpCount++;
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
                                bumpCount++;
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
                            if(eventType == 6 && eventCar == i && frame % 20 == 0 && cars[i][7] < screenHeight - 13)
                            {
                                playerGauge -= (2 * gaugeMax) / 100;
                                bumpCount++;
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
                                bumpCount++;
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
                    // Each group passes handleStopLine a threshold from GameData.stopLines, offset by 13
                    // + 1 or by 1, and three slot numbers.
                    if(cars[i][0] == 1)
                        handleStopLine(i, GameData.stopLines[layoutIndex][1] - 13 - 1, 14, 6, 11);
                    else
                    if(cars[i][0] == 2)
                        handleStopLine(i, GameData.stopLines[layoutIndex][4] + 1, 2, 10, 15);
                    else
                    if(cars[i][0] == 3)
                        handleStopLine(i, GameData.stopLines[layoutIndex][9] + 1, 6, 14, 3);
                    else
                    if(cars[i][0] == 4)
                        handleStopLine(i, GameData.stopLines[layoutIndex][12] - 13 - 1, 10, 2, 7);
                }
                }
                // Runs for live rows in every screen state except 4120.
                if(state != 4120)
                    updateWaitGauge(i);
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
                    if(eventType == 6 && bonusCountdown == 0)
                        bonusCountdown = cars[i][0] * 100 + 10;
                    // Clearing selection here keeps the special moves from applying to whatever
                    // row reuses this index.
                    eventCar = -1;
                    if(eventType == 1 || eventType == 5 || eventType == 6)
                    {
                        currentSound = 0;
                        eventType = 0;
                    }
                    eventCarEntered = 0;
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
                // Clears columns 0-14 of this row and every laneSlots entry still naming it.
                // Column 0 becoming 0 lets the next pass reuse the row.
                for(int j = 0; j < 16; j++)
                {
                    if(j < 15)
                        cars[i][j] = 0;
                    if(laneSlots[j] == i)
                        laneSlots[j] = -500;
                }

                // Reset after the wipe, because 0 would name row 0 as a follower.
                cars[i][9] = -1;
                onCarRemoved();
            }
        }

        // While a countdown is active, awardBonus runs each tick. For example, 210 falls to 200
        // after ten ticks; 200 % 100 is 0, so bonusCountdown and bumpCount are both reset.
        if(bonusCountdown > 0)
        {
            awardBonus();
            bonusCountdown--;
            if(bonusCountdown % 100 == 0)
            {
                bonusCountdown = 0;
                bumpCount = 0;
            }
        }
    }

    /*
     * Spawns and routes the moving entities kept in the shared entities table. initEntity picks an
     * entity's side (1 to 4) and 0-or-1 slot from layoutIndex, then calls updatePosition to place it
     * just off screen behind the entity whose row index sits in column 5. decideAction later fills
     * column 6 from level and the entity's side and slot. All state is static and shared, so
     * layoutIndex, level, state, tutorialStage and tutorialStep must be set before these calls,
     * and column 5 must already hold a valid row index before initEntity runs.
     */

    /**
     * Draws a fresh side and slot for row index; columns it does not write keep their old values,
     * and for layoutIndex outside 0 to 8 column 0 also keeps its old side.
     */
    public final void initEntity(int index) {
        switch (layoutIndex) {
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
        if (layoutIndex == 1 && cars[index][0] == 4) {
            cars[index][1] = randomBetween(0, 1);
        } else if (layoutIndex == 2 && cars[index][0] == 3) {
            cars[index][1] = randomBetween(0, 1);
        } else if (layoutIndex == 3 && cars[index][0] == 1) {
            cars[index][1] = randomBetween(0, 1);
        }
        // This chain is separate from the one above, but the two test different levels (1 to 3
        // versus 5 to 8), so at most one of them assigns.
        if (layoutIndex == 5 && (cars[index][0] == 2 || cars[index][0] == 4)) {
            cars[index][1] = randomBetween(0, 1);
        } else if (layoutIndex == 6 && (cars[index][0] == 1 || cars[index][0] == 3)) {
            cars[index][1] = randomBetween(0, 1);
        } else if (layoutIndex == 7 && (cars[index][0] == 1 || cars[index][0] == 3)) {
            cars[index][1] = randomBetween(0, 1);
        } else if (layoutIndex == 8) {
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
     * Sets the cross-axis coordinate from GameData.roadEdges for the current level, using a second
     * column when the first is -1, plus or minus 14 pixels per slot; with setAlongAxis 1 it also sets the
     * along-axis coordinate just off screen, behind the leader named in column 5, whose position
     * is read without any check.
     */
    public final void updatePosition(int index, int setAlongAxis) {
        if (cars[index][0] == 1) {
            if (GameData.roadEdges[layoutIndex][0] != -1) {
                cars[index][4] = GameData.roadEdges[layoutIndex][0] + 3 + (cars[index][1] * 14);
            } else {
                cars[index][4] = GameData.roadEdges[layoutIndex][20] + 3 + (cars[index][1] * 14);
            }
            if (setAlongAxis == 1) {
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
            if (GameData.roadEdges[layoutIndex][8] != -1) {
                cars[index][7] = GameData.roadEdges[layoutIndex][9] + 3 + (cars[index][1] * 14);
            } else {
                cars[index][7] = GameData.roadEdges[layoutIndex][29] + 3 + (cars[index][1] * 14);
            }
            if (setAlongAxis == 1) {
                // Mirrors side 1 on the right: x is at least screenWidth, or leader x + 13 + gap
                // when that is larger; screenWidth 176, leader x 180 and gap 5 give 198.
                if (cars[cars[index][5]][4] + (13 + cars[index][10]) > screenWidth) {
                    cars[index][4] = cars[cars[index][5]][4] + (13 + cars[index][10]);
                } else {
                    cars[index][4] = screenWidth;
                }
            }
        } else if (cars[index][0] == 3) {
            if (GameData.roadEdges[layoutIndex][16] != -1) {
                // Side 3 subtracts 11 and the slot offset, where sides 1 and 2 add 3 and the
                // offset.
                cars[index][4] = GameData.roadEdges[layoutIndex][16] - 11 - (cars[index][1] * 14);
            } else {
                cars[index][4] = GameData.roadEdges[layoutIndex][4] - 11 - (cars[index][1] * 14);
            }
            if (setAlongAxis == 1) {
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
            if (GameData.roadEdges[layoutIndex][24] != -1) {
                cars[index][7] = GameData.roadEdges[layoutIndex][25] - 13 - (cars[index][1] * 14);
            } else {
                cars[index][7] = GameData.roadEdges[layoutIndex][13] - 13 - (cars[index][1] * 14);
            }
            if (setAlongAxis == 1) {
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
     * laneSlots. updateVehicle advances one vehicle per call: vehicles in turning states
     * 3 and 5 move to another queue when their counter runs out, other vehicles pick an effect if
     * selected and are drawn through drawUnitSprite and drawCarFrame, and vehicles in states 3 to 5 are
     * tested pairwise for collisions.
     */

    /**
     * Besides the slots listed on cars, this reads [2] as the 1-based sprite row, [12] as
     * the turn counter tested against 5 or 2, [13] as the collision marker, and resets [8] to -1
     * after the collision pass.
     */
    public final void updateVehicle(int index) {
        int oldHead = 0;

        // State 3: once [12] exceeds 5 after stepLeftTurn, the vehicle turns and changes
        // queue; [12] is reset so the next turn needs a fresh count.
        if (cars[index][6] == 3) {
            stepLeftTurn(index);
            if (cars[index][12] > 5) {
                cars[index][12] = 0;

                // unlink from the current lane queue
                if (laneSlots[(cars[index][0] - 1) * 4 + cars[index][1]] == index) {
                    // Removing the head: the next vehicle becomes head with its previous link set
                    // to -1, or the queue becomes empty (-500). This must run before the heading
                    // changes, because the index (heading-1)*4+lane uses the old heading; heading
                    // 2 lane 1 gives index 5.
                    if (cars[index][5] != -500) {
                        laneSlots[(cars[index][0] - 1) * 4 + cars[index][1]] = cars[index][5];
                        cars[cars[index][5]][9] = -1;
                    } else {
                        laneSlots[(cars[index][0] - 1) * 4 + cars[index][1]] = -500;
                    }

                } else {

                    // Middle or tail: [9] points at the previous vehicle, which is relinked to this
                    // vehicle's successor, or becomes the tail when it had none.
                    if (cars[index][5] == -500) {
                        cars[cars[index][9]][5] = -500;
                    } else {
                        cars[cars[index][5]][9] = cars[index][9];
                        cars[cars[index][9]][5] = cars[index][5];
                    }
                }

                // Rotates the heading one step down, wrapping 1 to 4; values outside 1 to 4 are
                // left unchanged.
                if (cars[index][0] == 1) {
                    cars[index][0] = 4;
                } else if (cars[index][0] == 2) {
                    cars[index][0] = 1;
                } else if (cars[index][0] == 3) {
                    cars[index][0] = 2;
                } else if (cars[index][0] == 4) {
                    cars[index][0] = 3;
                }

                // Level-specific lane for the new heading; any combination not listed keeps the
                // previous lane, so level 4 never reassigns it.
                if (layoutIndex == 1 && cars[index][0] == 4) {
                    cars[index][1] = 1;
                } else if (layoutIndex == 1 && cars[index][0] == 3) {
                    cars[index][1] = 0;
                } else if (layoutIndex == 2 && cars[index][0] == 2) {
                    cars[index][1] = 0;
                } else if (layoutIndex == 2 && cars[index][0] == 1) {
                    cars[index][1] = 1;
                } else if (layoutIndex == 3 && cars[index][0] == 4) {
                    cars[index][1] = 0;
                } else if (layoutIndex == 3 && cars[index][0] == 1) {
                    cars[index][1] = 1;
                } else if (layoutIndex == 5 && cars[index][0] == 1) {
                    cars[index][1] = 0;
                } else if (layoutIndex == 5 && cars[index][0] == 3) {
                    cars[index][1] = 0;
                } else if (layoutIndex == 6 && cars[index][0] == 2) {
                    cars[index][1] = 0;
                } else if (layoutIndex == 6 && cars[index][0] == 4) {
                    cars[index][1] = 0;
                } else if (layoutIndex == 7 && cars[index][0] == 2) {
                    cars[index][1] = 0;
                } else if (layoutIndex == 7 && cars[index][0] == 4) {
                    cars[index][1] = 0;
                } else if (layoutIndex == 8 && cars[index][0] == 2) {
                    cars[index][1] = 0;
                } else if (layoutIndex == 8 && cars[index][0] == 4) {
                    cars[index][1] = 0;
                }

                // State 6 takes the vehicle out of both turn branches and out of the collision
                // pass below; [13] is cleared so no collision marker is carried into the new
                // queue.
                cars[index][6] = 6;
                cars[index][13] = 0;

                // push onto the queue of the lane it leaves by
                if (cars[index][0] == 1 || cars[index][0] == 3) {
                    // Headings 1 and 3 use 11-(h-1)*4-lane and headings 2 and 4 use
                    // 19-(h-1)*4-lane, so with lanes 0 to 3 heading 1 lands in 8-11, heading 3 in
                    // 0-3, heading 2 in 12-15 and heading 4 in 4-7; heading 1 lane 0 pushes onto
                    // index 11. The vehicle becomes the new head and links to the old one.
                    cars[index][5] = laneSlots[11 - (cars[index][0] - 1) * 4 - cars[index][1]];
                    laneSlots[11 - (cars[index][0] - 1) * 4 - cars[index][1]] = index;
                } else if (cars[index][0] == 2 || cars[index][0] == 4) {
                    cars[index][5] = laneSlots[19 - (cars[index][0] - 1) * 4 - cars[index][1]];
                    laneSlots[19 - (cars[index][0] - 1) * 4 - cars[index][1]] = index;
                }

                // The old head, if any, gets this vehicle as its previous link; -500 means the queue was
                // empty.
                oldHead = cars[index][5];
                if (oldHead != -500) {
                    cars[oldHead][9] = index;
                }

                // -1 in [9] marks this vehicle as head, matching the head test used when it is later
                // unlinked.
                cars[index][9] = -1;
            }
        } else if (cars[index][6] == 5) {
            // State 5 follows the same unlink and push as state 3, but waits only until [12]
            // exceeds 2, rotates the other way and keeps the lane.
            stepRightTurn(index);
            if (cars[index][12] > 2) {
                cars[index][12] = 0;

                // unlink from the current lane queue
                if (laneSlots[(cars[index][0] - 1) * 4 + cars[index][1]] == index) {
                    if (cars[index][5] != -500) {
                        laneSlots[(cars[index][0] - 1) * 4 + cars[index][1]] = cars[index][5];
                        cars[cars[index][5]][9] = -1;
                    } else {
                        laneSlots[(cars[index][0] - 1) * 4 + cars[index][1]] = -500;
                    }

                } else {

                    if (cars[index][5] == -500) {
                        cars[cars[index][9]][5] = -500;
                    } else {
                        cars[cars[index][5]][9] = cars[index][9];
                        cars[cars[index][9]][5] = cars[index][5];
                    }
                }

                // Rotates the heading one step up, wrapping 4 to 1.
                if (cars[index][0] == 1) {
                    cars[index][0] = 2;
                } else if (cars[index][0] == 2) {
                    cars[index][0] = 3;
                } else if (cars[index][0] == 3) {
                    cars[index][0] = 4;
                } else if (cars[index][0] == 4) {
                    cars[index][0] = 1;
                }

                cars[index][6] = 6;
                cars[index][13] = 0;

                // push onto the queue of the lane it leaves by
                if (cars[index][0] == 1 || cars[index][0] == 3) {
                    // Same index formula as the state-3 push; heading 2 lane 1 pushes onto index
                    // 14.
                    cars[index][5] = laneSlots[11 - (cars[index][0] - 1) * 4 - cars[index][1]];
                    laneSlots[11 - (cars[index][0] - 1) * 4 - cars[index][1]] = index;
                } else if (cars[index][0] == 2 || cars[index][0] == 4) {
                    cars[index][5] = laneSlots[19 - (cars[index][0] - 1) * 4 - cars[index][1]];
                    laneSlots[19 - (cars[index][0] - 1) * 4 - cars[index][1]] = index;
                }

                oldHead = cars[index][5];
                if (oldHead != -500) {
                    cars[oldHead][9] = index;
                }

                cars[index][9] = -1;
            }
        } else {
            // The effect is chosen only while eventType is 0; kinds not listed, and kind 9 to 15
            // cases with missionMode set but no matching hold and roll, leave it 0, so the
            // choice is tried again on the next call.
            if (eventCar == index && eventType == 0) {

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
                    && ((cars[index][0] == 1 && cars[index][7] < 15)
                    || (cars[index][0] == 2 && cars[index][4] > screenWidth - 15)
                    || (cars[index][0] == 3 && cars[index][7] > screenHeight - 15)
                    || (cars[index][0] == 4 && cars[index][4] < 15))
                    && state != 4120) {
                playSound(13);
                alertType = 1;
                alertTimer = 15;
            }

            // draw only while on screen; some tutorial steps keep the bottom strip clear
            if (cars[index][0] != 1 && cars[index][0] != 3) {

                // Horizontal headings clip on x and vertical ones on y, allowing 13 pixels past
                // the near edge so a sprite still shows while sliding in.
                if (cars[index][4] >= -13 && cars[index][4] <= screenWidth) {
                    drawUnitSprite(index);
                }
            } else {
                // Outside state 12292 the full height is used; in the listed stage and sub-stage
                // cases a vehicle is drawn only while its top is at most canvasH - 45 (30+2+13),
                // so its 13-pixel body ends at least 32 pixels above the bottom, e.g. a 208-pixel
                // canvas gives a limit of 163.
                if (state != 12292) {
                    if (cars[index][7] >= -13 && cars[index][7] <= screenHeight) {
                        drawUnitSprite(index);
                    }
                } else if (tutorialStage == 1 && tutorialStep >= 0 && tutorialStep != 20) {
                    if (cars[index][7] >= -13 && cars[index][7] <= screenHeight - 30 - 2 - 13) {
                        drawUnitSprite(index);
                    }
                } else if ((tutorialStage == 2 && tutorialStep >= 0 && tutorialStep <= 5)
                        || (tutorialStep == 100 || tutorialStep == 101)
                        || (tutorialStep >= 50 && tutorialStep <= 60)) {
                    if (cars[index][7] >= -13 && cars[index][7] <= screenHeight - 30 - 2 - 13) {
                        drawUnitSprite(index);
                    }
                } else if ((tutorialStage == 3 && tutorialStep >= 0 && tutorialStep <= 7) || tutorialStep == 32) {
                    if (cars[index][7] >= -13 && cars[index][7] <= screenHeight - 30 - 2 - 13) {
                        drawUnitSprite(index);
                    }
                } else {
                    if (cars[index][7] >= -13 && cars[index][7] <= screenHeight) {
                        drawUnitSprite(index);
                    }
                }
            }


            // Labels each unselected vehicle past state 2 once it lies beyond the GameData.stopLines
            // coordinate for its heading (index 9, 12, 1 or 4), except in stage 5 sub-stage 31.
            if (eventCar != index && cars[index][6] > 2
                    && ((cars[index][0] == 1 && cars[index][7] >= GameData.stopLines[layoutIndex][9])
                    || (cars[index][0] == 2 && cars[index][4] + 13 <= GameData.stopLines[layoutIndex][12])
                    || (cars[index][0] == 3 && cars[index][7] + 13 <= GameData.stopLines[layoutIndex][1])
                    || (cars[index][0] == 4 && cars[index][4] >= GameData.stopLines[layoutIndex][4]))
                    && (!(tutorialStage == 5 && tutorialStep == 31))) {
                drawCarGrade(index);
            }
        }

        // Only states 3 to 5 take part, so a vehicle switched to state 6 earlier in this call
        // skips the pass.
        if (cars[index][6] > 2 && cars[index][6] < 6) {
            for (int j = 0; j < activeCars; ++j) {
                // Game states 4120 and 4121 skip every pair; the test sits inside the loop, so the
                // loop still runs but does nothing.
                if (state != 4120 && state != 4121
                        && cars[j][6] > 2 && cars[j][6] < 6
                        && j != index) {
                    // checkCollision runs for every eligible pair, whether or not the bonus
                    // test below passes.
                    checkCollision(index, j);

                    // Both vehicles must be unflagged and this vehicle must be within the map limit for its
                    // heading; the -14 and +13 leave one pixel, e.g. heading 1 needs y <= stopLines[1]
                    // - 1, heading 2 needs x >= stopLines[4] - 12, heading 3 needs y >= stopLines[9] - 12.
                    if (cars[index][13] == 0 && ((cars[index][0] == 1 && cars[index][7] <= GameData.stopLines[layoutIndex][1] - 14 + 13)
                            || (cars[index][0] == 2 && cars[index][4] >= GameData.stopLines[layoutIndex][4] + 1 - 13)
                            || (cars[index][0] == 3 && cars[index][7] >= GameData.stopLines[layoutIndex][9] + 1 - 13)
                            || (cars[index][0] == 4 && cars[index][4] <= GameData.stopLines[layoutIndex][12] - 14 + 13)) && cars[j][13] == 0) {

                        if (state != 12292) {
                            computePoints(index, j);
                            // [13] was 0 before the call, so a positive value means
                            // computePoints flagged this vehicle; later pairs then fail the [13] == 0
                            // test, so sound 14 plays at most once per call.
                            if (cars[index][13] > 0) {
                                playSound(14);
                            }
                        }

                    }

                }
            }

            // A flagged vehicle goes through drawEntityPoints on every call while [13] stays
            // positive, except in game state 4120.
            if (cars[index][13] > 0 && state != 4120) {

                if (tipActive == 0) {
                    tipActive = 1;
                }

                drawEntityPoints(index);
            }

            // [8] is reset to -1 after every pass in states 3 to 5.
            cars[index][8] = -1;
        }
    }


    // draws one frame of a vehicle from the tile sheet
    public final void drawCarFrame(int section, int row, int x, int y) {
        // Frame width comes from consecutive TILE_OFFSETS entries and every row is 13 high:
        // section 0 spans x 0-8 (width 9), section 2 spans 18-30 (width 13), and row 2 starts at y
        // 26. Sections run 0 to 15, since section+1 must stay within the 17 entries.
        int w = frameOffsets[section + 1] - frameOffsets[section];
        drawRegion(carImage, frameOffsets[section], row * 13, w, 13, x, y);
    }


    public final void drawUnitSprite(int index) {
        // The selected vehicle shows effect 1, 5 or 6, or a burst while frame is below 4;
        // every other vehicle, and the selected one otherwise, draws a regular frame plus a
        // blinking indicator for states 0 and 2.
        if (eventCar == index && eventType == 1) {
            // Alternates two 8x12 frames from turtleImage, switching every 5 counts of frame; the
            // second frame is drawn one pixel up and to the left.
            if (frame % 10 < 5) {
                drawRegion(turtleImage, 8, 0, 8, 12, cars[index][4] - 2 + 2, cars[index][7] + 0);
            } else {
                drawRegion(turtleImage, 0, 0, 8, 12, cars[index][4] - 3 + 2, cars[index][7] - 1 + 0);
            }
            // Plays sound 3 once the vehicle is inside the screen limits for its heading, then
            // latches eventCarEntered; effect 5 follows the same pattern with sound 26.
            if (eventCarEntered == 0 && state != 4120) {
                if ((cars[index][0] == 1 && cars[index][7] > -10) || (cars[index][0] == 2 && cars[index][4] < screenWidth - 3)
                        || (cars[index][0] == 3 && cars[index][7] < screenHeight - 3) || (cars[index][0] == 4 && cars[index][4] > -10)) {
                    playSound(3);
                    eventCarEntered = 1;
                }

            }
        } else if (eventCar == index && eventType == 5) {

            // Vertical headings use 11x13 frames in row 0 and horizontal ones 13x11 frames at y
            // 13; heading/3 and heading/4 are 1 only for headings 3 and 4, picking the second
            // pair, e.g. heading 3 reads x 22 and 33. Frames alternate every 2 counts of
            // frame.
            if (cars[index][0] == 1 || cars[index][0] == 3) {
                if ((frame % 4) / 2 == 0) {
                    drawRegion(ambulanceImage, 0 + (cars[index][0] / 3) * 11 * 2, 0, 11, 13, cars[index][4] - 1, cars[index][7]);
                } else {
                    drawRegion(ambulanceImage, 11 + (cars[index][0] / 3) * 11 * 2, 0, 11, 13, cars[index][4] - 1, cars[index][7]);
                }
            } else {
                if ((frame % 4) / 2 == 0) {
                    drawRegion(ambulanceImage, 0 + (cars[index][0] / 4) * 13 * 2, 13, 13, 11, cars[index][4], cars[index][7] - 1);
                } else {
                    drawRegion(ambulanceImage, 13 + (cars[index][0] / 4) * 13 * 2, 13, 13, 11, cars[index][4], cars[index][7] - 1);
                }
            }

            if (eventCarEntered == 0 && state != 4120) {
                if ((cars[index][0] == 1 && cars[index][7] > -10) || (cars[index][0] == 2 && cars[index][4] < screenWidth - 3)
                        || (cars[index][0] == 3 && cars[index][7] < screenHeight - 3) || (cars[index][0] == 4 && cars[index][4] > -10)) {
                    playSound(26);
                    eventCarEntered = 1;
                }

            }

        } else if (eventCar == index && eventType == 6) {

            // Vertical headings alternate 10x15 frames at x 0 and 10, or 20 and 30 for heading 3;
            // horizontal ones use 15x10 frames at x 0 for heading 2 and 15 for heading 4,
            // alternating between y 15 and 25 on each count.
            if (cars[index][0] == 1 || cars[index][0] == 3) {
                if (frame % 2 == 0) {
                    drawRegion(speedImage, 0 + (cars[index][0] / 3) * 10 * 2, 0, 10, 15, cars[index][4] - 1, cars[index][7] - 1);
                } else {
                    drawRegion(speedImage, 10 + (cars[index][0] / 3) * 10 * 2, 0, 10, 15, cars[index][4] - 1, cars[index][7] - 1);
                }
            } else {
                if (frame % 2 == 0) {
                    drawRegion(speedImage, 0 + (cars[index][0] / 3) * 15, 15, 15, 10, cars[index][4] - 1, cars[index][7] - 1);
                } else {
                    drawRegion(speedImage, 0 + (cars[index][0] / 3) * 15, 25, 15, 10, cars[index][4] - 1, cars[index][7] - 1);
                }
            }

        } else if (eventCar == index && frame < 4) {

            // Count 1 draws one 11x10 piece, count 2 draws four 6x6 pieces in a square around the
            // vehicle, and any other count one 6x6 piece near its middle.
            if (cars[index][0] == 1 || cars[index][0] == 3) {
                if (frame == 1) {
                    drawRegion(crashImage, 18, 34, 11, 10, cars[index][4] - 3, cars[index][7] - 1);
                } else if (frame == 2) {
                    drawRegion(crashImage, 18, 44, 6, 6, cars[index][4] + 5 - 8, cars[index][7] + 7 - 6);
                    drawRegion(crashImage, 18, 44, 6, 6, cars[index][4] + 5 - 1, cars[index][7] + 7 - 6);
                    drawRegion(crashImage, 18, 44, 6, 6, cars[index][4] + 5 - 8, cars[index][7] + 7);
                    drawRegion(crashImage, 18, 44, 6, 6, cars[index][4] + 5 - 1, cars[index][7] + 7);
                } else {
                    drawRegion(crashImage, 18, 44, 6, 6, cars[index][4] + 1, cars[index][7] + 3);
                }
            } else {
                if (frame == 1) {
                    drawRegion(crashImage, 18, 44, 11, 10, cars[index][4] - 1, cars[index][7] - 3);
                } else if (frame == 2) {
                    drawRegion(crashImage, 18, 44, 6, 6, cars[index][4] + 7 - 8, cars[index][7] + 5 - 6);
                    drawRegion(crashImage, 18, 44, 6, 6, cars[index][4] + 7 - 1, cars[index][7] + 5 - 6);
                    drawRegion(crashImage, 18, 44, 6, 6, cars[index][4] + 7 - 8, cars[index][7] + 5);
                    drawRegion(crashImage, 18, 44, 6, 6, cars[index][4] + 7 - 1, cars[index][7] + 5);
                } else {
                    drawRegion(crashImage, 18, 44, 6, 6, cars[index][4] + 3, cars[index][7] + 1);
                }
            }

        } else {
            int section = 0;
            int row = 0;

            // Maps the heading to a tile section: 1 to 0, 3 to 1, 4 to 2 and 2 to 3. Sections 0
            // and 1 are 9 wide and 2 and 3 are 13 wide, so vertical headings draw narrow frames
            // and horizontal ones wide frames; [2] chooses the 1-based row.
            if (cars[index][0] == 1) {
                section = 0;
                row = cars[index][2] - 1;
            } else if (cars[index][0] == 2) {
                section = 3;
                row = cars[index][2] - 1;
            } else if (cars[index][0] == 3) {
                section = 1;
                row = cars[index][2] - 1;
            } else if (cars[index][0] == 4) {
                section = 2;
                row = cars[index][2] - 1;
            }

            // blinking indicator phase
            int blinkPhase = frame % 3;

            // Phase 0 draws a 2x2 yellow square, phase 1 a 4x4 square and phase 2 nothing, which
            // makes the blink; state 0 and state 2 light different corners of the frame for each
            // heading.
            if (cars[index][0] == 1) {
                drawCarFrame(section, row, cars[index][4], cars[index][7]);
                if (blinkPhase == 0 && cars[index][6] == 0) {
                    fillRect(cars[index][4] + 6, cars[index][7] + 10, 2, 2, rgb(255, 255, 0));
                } else if (blinkPhase == 1 && cars[index][6] == 0) {
                    fillRect(cars[index][4] + 6, cars[index][7] + 10, 4, 4, rgb(255, 255, 0));
                }

                if (blinkPhase == 0 && cars[index][6] == 2) {
                    fillRect(cars[index][4] + 1, cars[index][7] + 10, 2, 2, rgb(255, 255, 0));
                } else if (blinkPhase == 1 && cars[index][6] == 2) {
                    fillRect(cars[index][4] - 1, cars[index][7] + 10, 4, 4, rgb(255, 255, 0));
                }

            } else if (cars[index][0] == 2) {
                drawCarFrame(section, row, cars[index][4], cars[index][7]);
                if (blinkPhase == 0 && cars[index][6] == 0) {
                    fillRect(cars[index][4] + 1, cars[index][7] + 6, 2, 2, rgb(255, 255, 0));
                } else if (blinkPhase == 1 && cars[index][6] == 0) {
                    fillRect(cars[index][4] - 1, cars[index][7] + 6, 4, 4, rgb(255, 255, 0));
                }

                if (blinkPhase == 0 && cars[index][6] == 2) {
                    fillRect(cars[index][4] + 1, cars[index][7] + 1, 2, 2, rgb(255, 255, 0));
                } else if (blinkPhase == 1 && cars[index][6] == 2) {
                    fillRect(cars[index][4] - 1, cars[index][7] - 1, 4, 4, rgb(255, 255, 0));
                }

            } else if (cars[index][0] == 3) {
                drawCarFrame(section, row, cars[index][4], cars[index][7]);
                if (blinkPhase == 0 && cars[index][6] == 0) {
                    fillRect(cars[index][4] + 1, cars[index][7] + 1, 2, 2, rgb(255, 255, 0));
                } else if (blinkPhase == 1 && cars[index][6] == 0) {
                    fillRect(cars[index][4] - 1, cars[index][7] - 1, 4, 4, rgb(255, 255, 0));
                }

                if (blinkPhase == 0 && cars[index][6] == 2) {
                    fillRect(cars[index][4] + 6, cars[index][7] + 1, 2, 2, rgb(255, 255, 0));
                } else if (blinkPhase == 1 && cars[index][6] == 2) {
                    fillRect(cars[index][4] + 6, cars[index][7] - 1, 4, 4, rgb(255, 255, 0));
                }

            } else if (cars[index][0] == 4) {
                drawCarFrame(section, row, cars[index][4], cars[index][7]);
                if (blinkPhase == 0 && cars[index][6] == 0) {
                    fillRect(cars[index][4] + 10, cars[index][7] + 1, 2, 2, rgb(255, 255, 0));
                } else if (blinkPhase == 1 && cars[index][6] == 0) {
                    fillRect(cars[index][4] + 10, cars[index][7] - 1, 4, 4, rgb(255, 255, 0));
                }

                if (blinkPhase == 0 && cars[index][6] == 2) {
                    fillRect(cars[index][4] + 10, cars[index][7] + 6, 2, 2, rgb(255, 255, 0));
                } else if (blinkPhase == 1 && cars[index][6] == 2) {
                    fillRect(cars[index][4] + 10, cars[index][7] + 6, 4, 4, rgb(255, 255, 0));
                }

            }
        }
    }

    /*
     * Moves and draws up to 60 entities that live as rows of the static table cars. Column 0 holds a
     * direction from 1 to 4, column 12 a phase, column 5 a linked row, and columns 4 and 7 the two
     * coordinates: directions 2 and 4 travel along column 4, and directions 1 and 3 along column 7.
     * stepRightTurn and stepLeftTurn make one step per call against bounds read from GameData.roadEdges or
     * centerLines for the current level, then call drawCarFrame with the frame index for that step. handleStopLine
     * decides, once an entity reaches its stop line, whether it is held there or let through and scored. All state is static,
     * so every instance shares it.
     */

    /**
     * Makes one step per call, so the caller repeats the call to run a whole sequence. Phase 0
     * repeats a 4-unit move toward a roadEdges bound (index 29, 4, 13 or 20 for directions 1 to 4).
     * Each of the next three calls makes one fixed offset step and moves the phase on, ending at
     * 3. At phase 3, or with a direction outside 1 to 4, no branch matches, so the call neither
     * moves nor draws.
     */
    public final void stepRightTurn(int index)
    {
        if (cars[index][0] == 1)
        {
            // The increasing directions test the coordinate plus 13 against the bound. With bound
            // 100 and column 7 at 80: 93 < 100 gives 84, then 97 gives 88, and then 101 switches
            // to phase 1.
            if (cars[index][7] + 13 < GameData.roadEdges[layoutIndex][29] && cars[index][12] == 0)
            {
                cars[index][7] = cars[index][7] + 4;
                drawCarFrame(0, cars[index][2] - 1, cars[index][4], cars[index][7]);
            }
            else if (cars[index][7] + 13 >= GameData.roadEdges[layoutIndex][29] && cars[index][12] == 0)
            {
                cars[index][12] = 1;
                cars[index][4]--;
                // Column 7 is set from the bound rather than advanced, so the turn starts at the
                // same place however far the last 4-unit step overshot. In the example above it
                // becomes 92.
                cars[index][7] = GameData.roadEdges[layoutIndex][29] - 8;
                drawCarFrame(11, cars[index][2] - 1, cars[index][4], cars[index][7]);
            }
            else if (cars[index][12] == 1)
            {
                cars[index][12] = 2;
                cars[index][4] = cars[index][4] - 3;
                cars[index][7] = cars[index][7] + 5;
                drawCarFrame(6, cars[index][2] - 1, cars[index][4], cars[index][7]);
            }
            else if (cars[index][12] == 2)
            {
                cars[index][12] = 3;
                cars[index][4] = cars[index][4] - 5;
                cars[index][7] = cars[index][7] + 4;
                drawCarFrame(13, cars[index][2] - 1, cars[index][4], cars[index][7]);
                // The increment comes after drawCarFrame, so the stored coordinate ends one unit past
                // where the last tile was drawn.
                cars[index][7]++;
            }
        }
        else if (cars[index][0] == 2)
        {
            // The decreasing directions compare the coordinate itself, without the 13 offset.
            if (cars[index][4] > GameData.roadEdges[layoutIndex][4] && cars[index][12] == 0)
            {
                cars[index][4] = cars[index][4] - 4;
                drawCarFrame(3, cars[index][2] - 1, cars[index][4], cars[index][7]);
            }
            else if (cars[index][4] <= GameData.roadEdges[layoutIndex][4] && cars[index][12] == 0)
            {
                cars[index][12] = 1;
                // Snapped to 6 below the bound whatever the overshoot, as with direction 1.
                cars[index][4] = GameData.roadEdges[layoutIndex][4] - 6;
                cars[index][7]--;
                drawCarFrame(14, cars[index][2] - 1, cars[index][4], cars[index][7]);
            }
            else if (cars[index][12] == 1)
            {
                cars[index][12] = 2;
                cars[index][4] = cars[index][4] - 3;
                cars[index][7] = cars[index][7] - 4;
                drawCarFrame(5, cars[index][2] - 1, cars[index][4], cars[index][7]);
            }
            else if (cars[index][12] == 2)
            {
                cars[index][12] = 3;
                cars[index][4]--;
                cars[index][7] = cars[index][7] - 5;
                drawCarFrame(9, cars[index][2] - 1, cars[index][4], cars[index][7]);
                // Applied after drawing, like the final increment of direction 1.
                cars[index][4]--;
            }
        }
        else if (cars[index][0] == 3)
        {
            // Column 7 falls by 4 until it is at or below roadEdges index 13.
            if (cars[index][7] > GameData.roadEdges[layoutIndex][13] && cars[index][12] == 0)
            {
                cars[index][7] = cars[index][7] - 4;
                drawCarFrame(1, cars[index][2] - 1, cars[index][4], cars[index][7]);
            }
            else if (cars[index][7] <= GameData.roadEdges[layoutIndex][13] && cars[index][12] == 0)
            {
                cars[index][12] = 1;
                cars[index][4]++;
                cars[index][7] = cars[index][7] - 4;
                drawCarFrame(8, cars[index][2] - 1, cars[index][4], cars[index][7]);
            }
            else if (cars[index][12] == 1)
            {
                cars[index][12] = 2;
                cars[index][4]++;
                cars[index][7] = cars[index][7] - 4;
                drawCarFrame(7, cars[index][2] - 1, cars[index][4], cars[index][7]);
            }
            else if (cars[index][12] == 2)
            {
                cars[index][12] = 3;
                cars[index][4] = cars[index][4] + 3;
                cars[index][7] = cars[index][7] - 2;
                drawCarFrame(15, cars[index][2] - 1, cars[index][4], cars[index][7]);
                cars[index][7] = cars[index][7];
            }
        }
        else if (cars[index][0] == 4)
        {
            // Mirrors direction 1 along column 4, with the same 13 offset. With bound 60, column 4
            // moves 40, 44 and then 48; 48 + 13 = 61 switches to phase 1.
            if (cars[index][4] + 13 < GameData.roadEdges[layoutIndex][20] && cars[index][12] == 0)
            {
                cars[index][4] = cars[index][4] + 4;
                drawCarFrame(2, cars[index][2] - 1, cars[index][4], cars[index][7]);
            }
            else if (cars[index][4] + 13 >= GameData.roadEdges[layoutIndex][20] && cars[index][12] == 0)
            {
                cars[index][12] = 1;
                // Column 4 is snapped to 6 below the bound, and column 7 is left unchanged on this
                // step.
                cars[index][4] = GameData.roadEdges[layoutIndex][20] - 6;
                drawCarFrame(12, cars[index][2] - 1, cars[index][4], cars[index][7]);
            }
            else if (cars[index][12] == 1)
            {
                cars[index][12] = 2;
                cars[index][4] = cars[index][4] + 5;
                cars[index][7] = cars[index][7] + 2;
                drawCarFrame(4, cars[index][2] - 1, cars[index][4], cars[index][7]);
            }
            else if (cars[index][12] == 2)
            {
                cars[index][12] = 3;
                cars[index][4] = cars[index][4] + 3;
                cars[index][7] = cars[index][7] + 4;
                drawCarFrame(10, cars[index][2] - 1, cars[index][4], cars[index][7]);
                cars[index][4]++;
            }
        }
    }


    // in screen states 4120 and 4121 entities are only drawn, not moved
    public final void stepLeftTurn(int index)
    {
        // Like stepRightTurn but bounded by GameData.centerLines, with phases 1 to 6. Phase 1 repeats
        // while the entity is more than 30 units from the first bound, and phases 2 and 3 are
        // fixed steps. Phases 3, 4 and 6 share one branch, which gives phase 4 until a second
        // bound is passed and then phase 5. Phase 5 gives phase 6, so the last phases keep
        // cycling. A non-negative column 5 keeps this entity from closing on its linked row's
        // coordinate.
        if (cars[index][0] == 1)
        {
            // With centerLines index 5 at 200 and column 7 at 160: 190 < 204, so it steps to 165. At 175,
            // 205 is not below 204, so the next call takes the phase 2 branch.
            if (cars[index][7] + 30 < GameData.centerLines[layoutIndex][5] + 4)
            {
                if (state != 4120 && state != 4121)
                {
                    cars[index][12] = 1;
                    cars[index][7] = cars[index][7] + 5;
                    // Caps column 7 at 14 below the linked row's column 7. With the linked row at
                    // 50 and a step reaching 40: 40 > 35, so it becomes 36.
                    if (cars[index][5] != -500 && cars[index][7] > cars[cars[index][5]][7] - 15)
                        cars[index][7] = cars[cars[index][5]][7] - 13 - 1;
                }
                drawCarFrame(0, cars[index][2] - 1, cars[index][4], cars[index][7]);
                return;
            }
            // Phase 0 lands here when the entity starts inside the 30-unit range and never took an
            // approach step.
            if (cars[index][12] == 0 || cars[index][12] == 1)
            {
                if (state != 4120 && state != 4121)
                {
                    cars[index][12] = 2;
                    cars[index][7] = cars[index][7] + 5;
                    if (cars[index][5] != -500 && cars[index][7] > cars[cars[index][5]][7] - 15)
                        cars[index][7] = cars[cars[index][5]][7] - 13 - 1;
                }
                drawCarFrame(10, cars[index][2] - 1, cars[index][4], cars[index][7]);
                return;
            }
            if (cars[index][12] == 2)
            {
                if (state != 4120 && state != 4121)
                {
                    cars[index][12] = 3;
                    cars[index][4]++;
                    cars[index][7] = cars[index][7] + 5;
                    if (cars[index][5] != -500 && cars[index][7] > cars[cars[index][5]][7] - 15)
                        cars[index][7] = cars[cars[index][5]][7] - 13 - 1;
                }
                drawCarFrame(4, cars[index][2] - 1, cars[index][4], cars[index][7]);
                return;
            }
            // Phases 3, 4 and 6 take this branch, and phase 5 skips it.
            if (cars[index][12] != 5)
            {
                // Once within 2 of the bound, column 7 is set absolutely to 2 past it instead of
                // being advanced.
                if (cars[index][7] >= GameData.centerLines[layoutIndex][5] - 2)
                {
                    if (state != 4120 && state != 4121)
                    {
                        cars[index][12] = 5;
                        cars[index][4] = cars[index][4] + 6;
                        cars[index][7] = GameData.centerLines[layoutIndex][5] + 2;
                        if (cars[index][5] != -500 && cars[index][7] > cars[cars[index][5]][7] - 15)
                        {
                            // The clamp also pulls column 4 back by 5, undoing most of the 6-unit
                            // step it just made.
                            cars[index][4] = cars[index][4] - 5;
                            cars[index][7] = cars[cars[index][5]][7] - 13 - 1;
                        }
                    }
                    drawCarFrame(12, cars[index][2] - 1, cars[index][4], cars[index][7]);
                    return;
                }
                if (state != 4120 && state != 4121)
                {
                    cars[index][12] = 4;
                    cars[index][4] = cars[index][4] + 3;
                    cars[index][7] = cars[index][7] + 4;
                    if (cars[index][5] != -500 && cars[index][7] > cars[cars[index][5]][7] - 15)
                    {
                        cars[index][4]--;
                        cars[index][7] = cars[cars[index][5]][7] - 13 - 1;
                    }
                }
                drawCarFrame(4, cars[index][2] - 1, cars[index][4], cars[index][7]);
                return;
            }
            // Only phase 5 reaches this point.
            if (state != 4120 && state != 4121)
            {
                cars[index][12] = 6;
                cars[index][4] = cars[index][4] + 7;
                cars[index][7] = cars[index][7] + 2;
                if (cars[index][5] != -500 && cars[index][7] > cars[cars[index][5]][7] - 15)
                {
                    cars[index][4] = cars[index][4] - 6;
                    cars[index][7] = cars[cars[index][5]][7] - 13 - 1;
                }
            }
            drawCarFrame(2, cars[index][2] - 1, cars[index][4], cars[index][7]);
            // When movement is frozen, control falls through to the end of the method without this
            // increment.
            if (state != 4120 && state != 4121)
            {
                cars[index][7]++;
                return;
            }
        }
        else if (cars[index][0] == 2)
        {
            // With centerLines index 8 at 50 and column 4 at 100: 70 > 39, so it steps to 95. Once column
            // 4 is 69 or less the phases begin.
            if (cars[index][4] - 30 > GameData.centerLines[layoutIndex][8] - 11)
            {
                if (state != 4120 && state != 4121)
                {
                    cars[index][12] = 1;
                    cars[index][4] = cars[index][4] - 5;
                    // Pushes column 4 back to 14 past the linked row. With the linked row at 60
                    // and a step reaching 70: 70 <= 75, so it becomes 74.
                    if (cars[index][5] != -500 && cars[index][4] <= cars[cars[index][5]][4] + 15)
                        cars[index][4] = cars[cars[index][5]][4] + 14;
                }
                drawCarFrame(3, cars[index][2] - 1, cars[index][4], cars[index][7]);
                return;
            }
            if (cars[index][12] == 0 || cars[index][12] == 1)
            {
                if (state != 4120 && state != 4121)
                {
                    cars[index][12] = 2;
                    cars[index][4] = cars[index][4] - 8;
                    cars[index][7]++;
                    if (cars[index][5] != -500 && cars[index][4] <= cars[cars[index][5]][4] + 15)
                        cars[index][4] = cars[cars[index][5]][4] + 14;
                }
                drawCarFrame(13, cars[index][2] - 1, cars[index][4], cars[index][7]);
                return;
            }
            if (cars[index][12] == 2)
            {
                if (state != 4120 && state != 4121)
                {
                    cars[index][12] = 3;
                    cars[index][4] = cars[index][4] - 6;
                    cars[index][7] = cars[index][7] + 4;
                    if (cars[index][5] != -500 && cars[index][4] <= cars[cars[index][5]][4] + 15)
                    {
                        cars[index][4] = cars[cars[index][5]][4] + 14;
                        // On this clamp column 7 gives back 3 of its 4-unit step.
                        cars[index][7] = cars[index][7] - 3;
                    }
                }
                drawCarFrame(6, cars[index][2] - 1, cars[index][4], cars[index][7]);
                return;
            }
            if (cars[index][12] != 5)
            {
                // At or below 6 under the bound, column 4 is set to 10 under it rather than
                // stepped.
                if (cars[index][4] <= GameData.centerLines[layoutIndex][8] - 6)
                {
                    if (state != 4120 && state != 4121)
                    {
                        cars[index][12] = 5;
                        cars[index][4] = GameData.centerLines[layoutIndex][8] - 10;
                        cars[index][7] = cars[index][7] + 4;
                        if (cars[index][5] != -500 && cars[index][4] <= cars[cars[index][5]][4] + 15)
                        {
                            cars[index][4] = cars[cars[index][5]][4] + 14;
                            cars[index][7] = cars[index][7] - 3;
                        }
                    }
                    drawCarFrame(11, cars[index][2] - 1, cars[index][4], cars[index][7]);
                    return;
                }
                if (state != 4120 && state != 4121)
                {
                    cars[index][12] = 4;
                    cars[index][4] = cars[index][4] - 4;
                    cars[index][7] = cars[index][7] + 3;
                    if (cars[index][5] != -500 && cars[index][4] <= cars[cars[index][5]][4] + 15)
                    {
                        cars[index][4] = cars[cars[index][5]][4] + 14;
                        cars[index][7]--;
                    }
                }
                drawCarFrame(6, cars[index][2] - 1, cars[index][4], cars[index][7]);
                return;
            }
            // Unlike the other steps of this direction, the phase 5 step applies no clamp against
            // the linked row.
            if (state != 4120 && state != 4121)
            {
                cars[index][12] = 6;
                cars[index][7] = cars[index][7] + 4;
            }
            drawCarFrame(0, cars[index][2] - 1, cars[index][4], cars[index][7]);
            if (state != 4120 && state != 4121)
            {
                // Applied after drawing. When frozen, control falls to the method end instead.
                cars[index][4]--;
                return;
            }
        }
        else if (cars[index][0] == 3)
        {
            // Column 7 steps down by 5 while it stays more than 19 above centerLines index 13.
            if (cars[index][7] - 30 > GameData.centerLines[layoutIndex][13] - 11)
            {
                if (state != 4120 && state != 4121)
                {
                    cars[index][12] = 1;
                    cars[index][7] = cars[index][7] - 5;
                    // Keeps column 7 at least 14 above the linked row. With the linked row at 30
                    // and a step reaching 40: 40 <= 45, so it becomes 44.
                    if (cars[index][5] != -500 && cars[index][7] <= cars[cars[index][5]][7] + 15)
                        cars[index][7] = cars[cars[index][5]][7] + 14;
                }
                drawCarFrame(1, cars[index][2] - 1, cars[index][4], cars[index][7]);
                return;
            }
            if (cars[index][12] == 0 || cars[index][12] == 1)
            {
                if (state != 4120 && state != 4121)
                {
                    cars[index][12] = 2;
                    cars[index][4]--;
                    cars[index][7] = cars[index][7] - 5;
                    if (cars[index][5] != -500 && cars[index][7] <= cars[cars[index][5]][7] + 15)
                        cars[index][7] = cars[cars[index][5]][7] + 14;
                }
                drawCarFrame(9, cars[index][2] - 1, cars[index][4], cars[index][7]);
                return;
            }
            if (cars[index][12] == 2)
            {
                if (state != 4120 && state != 4121)
                {
                    cars[index][12] = 3;
                    cars[index][4] = cars[index][4] - 2;
                    cars[index][7] = cars[index][7] - 4;
                    if (cars[index][5] != -500 && cars[index][7] <= cars[cars[index][5]][7] + 15)
                    {
                        cars[index][4]++;
                        cars[index][7] = cars[cars[index][5]][7] + 14;
                    }
                }
                drawCarFrame(5, cars[index][2] - 1, cars[index][4], cars[index][7]);
                return;
            }
            if (cars[index][12] != 5)
            {
                // At or below 6 under the bound, column 7 is set to 10 under it, and column 4
                // jumps back by 8.
                if (cars[index][7] <= GameData.centerLines[layoutIndex][13] - 6)
                {
                    if (state != 4120 && state != 4121)
                    {
                        cars[index][12] = 5;
                        cars[index][4] = cars[index][4] - 8;
                        cars[index][7] = GameData.centerLines[layoutIndex][13] - 10;
                        if (cars[index][5] != -500 && cars[index][7] <= cars[cars[index][5]][7] + 15)
                        {
                            cars[index][4] = cars[index][4] + 7;
                            cars[index][7] = cars[cars[index][5]][7] + 14;
                        }
                    }
                    drawCarFrame(14, cars[index][2] - 1, cars[index][4], cars[index][7]);
                    return;
                }
                if (state != 4120 && state != 4121)
                {
                    cars[index][12] = 4;
                    cars[index][4] = cars[index][4] - 3;
                    cars[index][7] = cars[index][7] - 4;
                    if (cars[index][5] != -500 && cars[index][7] <= cars[cars[index][5]][7] + 15)
                    {
                        cars[index][4]++;
                        cars[index][7] = cars[cars[index][5]][7] + 14;
                    }
                }
                drawCarFrame(5, cars[index][2] - 1, cars[index][4], cars[index][7]);
                return;
            }
            if (state != 4120 && state != 4121)
            {
                cars[index][12] = 6;
                // A clamp here undoes 6 of this 7-unit drop in column 4.
                cars[index][4] = cars[index][4] - 7;
                cars[index][7]--;
                if (cars[index][5] != -500 && cars[index][7] <= cars[cars[index][5]][7] + 15)
                {
                    cars[index][4] = cars[index][4] + 6;
                    cars[index][7] = cars[cars[index][5]][7] + 14;
                }
            }
            drawCarFrame(3, cars[index][2] - 1, cars[index][4], cars[index][7]);
            if (state != 4120 && state != 4121)
            {
                cars[index][7]--;
                return;
            }
        }
        else if (cars[index][0] == 4)
        {
            // The bound is centerLines index 0 plus 4. With index 0 at 100 and column 4 at 60: 90 < 104,
            // so it steps to 65.
            if (cars[index][4] + 30 < GameData.centerLines[layoutIndex][0] + 2 + 2)
            {
                if (state != 4120 && state != 4121)
                {
                    cars[index][12] = 1;
                    cars[index][4] = cars[index][4] + 5;
                    // Caps column 4 at 14 below the linked row. With the linked row at 80 and a
                    // step reaching 70: 70 >= 65, so it becomes 66.
                    if (cars[index][5] != -500 && cars[index][4] >= cars[cars[index][5]][4] - 13 - 2)
                        cars[index][4] = cars[cars[index][5]][4] - 13 - 1;
                }
                drawCarFrame(2, cars[index][2] - 1, cars[index][4], cars[index][7]);
                return;
            }
            if (cars[index][12] == 0 || cars[index][12] == 1)
            {
                if (state != 4120 && state != 4121)
                {
                    cars[index][12] = 2;
                    cars[index][4] = cars[index][4] + 5;
                    cars[index][7] = cars[index][7] - 2;
                    if (cars[index][5] != -500 && cars[index][4] >= cars[cars[index][5]][4] - 13 - 2)
                    {
                        cars[index][4] = cars[cars[index][5]][4] - 13 - 1;
                        cars[index][7]++;
                    }
                }
                drawCarFrame(15, cars[index][2] - 1, cars[index][4], cars[index][7]);
                return;
            }
            if (cars[index][12] == 2)
            {
                if (state != 4120 && state != 4121)
                {
                    cars[index][12] = 3;
                    cars[index][4] = cars[index][4] + 8;
                    cars[index][7] = cars[index][7] - 6;
                    if (cars[index][5] != -500 && cars[index][4] >= cars[cars[index][5]][4] - 13 - 2)
                    {
                        cars[index][4] = cars[cars[index][5]][4] - 13 - 1;
                        cars[index][7] = cars[index][7] + 5;
                    }
                }
                drawCarFrame(7, cars[index][2] - 1, cars[index][4], cars[index][7]);
                return;
            }
            // This direction tests phase 5 before the bound, and phases 3, 4 and 6 take the else
            // branch. That is the same split the other directions make with their != 5 test.
            if (cars[index][12] == 5)
            {
                if (state != 4120 && state != 4121)
                {
                    cars[index][12] = 6;
                    cars[index][7] = cars[index][7] - 4;
                }
                drawCarFrame(1, cars[index][2] - 1, cars[index][4], cars[index][7]);
                if (state != 4120 && state != 4121)
                {
                    cars[index][4]++;
                    return;
                }
            }
            else
            {
                if (cars[index][4] >= GameData.centerLines[layoutIndex][0] - 4)
                {
                    if (state != 4120 && state != 4121)
                    {
                        cars[index][12] = 5;
                        // Column 4 is set to 4 past centerLines index 0, the same value used in the
                        // approach bound.
                        cars[index][4] = GameData.centerLines[layoutIndex][0] + 2 + 2;
                        cars[index][7] = cars[index][7] - 5;
                        if (cars[index][5] != -500 && cars[index][4] >= cars[cars[index][5]][4] - 13 - 2)
                        {
                            cars[index][4] = cars[cars[index][5]][4] - 13 - 1;
                            cars[index][7] = cars[index][7] + 4;
                        }
                    }
                    drawCarFrame(8, cars[index][2] - 1, cars[index][4], cars[index][7]);
                    return;
                }
                if (state != 4120 && state != 4121)
                {
                    cars[index][12] = 4;
                    cars[index][4] = cars[index][4] + 4;
                    cars[index][7] = cars[index][7] - 3;
                    if (cars[index][5] != -500 && cars[index][4] >= cars[cars[index][5]][4] - 13 - 2)
                    {
                        cars[index][4] = cars[cars[index][5]][4] - 13 - 1;
                        cars[index][7]++;
                    }
                }
                drawCarFrame(7, cars[index][2] - 1, cars[index][4], cars[index][7]);
            }
        }
    }


    /**
     * Does nothing until the entity's moving coordinate reaches threshold. From then on the entity
     * is either held on the line, with its column 8 count raised each call, or passed to
     * tallyUnitScore with column 6 moved from 0, 1 or 2 to 3, 4 or 5. Column 6 values of 3 or more
     * never reach tallyUnitScore. They can still be held through the linked-row clause.
     */
    public final void handleStopLine(int index, int threshold, int edxX, int edxY, int sideLength)
    {
        // Directions 1 and 4 reach the line from below, and directions 2 and 3 from above.
        if (cars[index][0] == 1 && cars[index][7] >= threshold ||
            cars[index][0] == 2 && cars[index][4] <= threshold ||
            cars[index][0] == 3 && cars[index][7] <= threshold ||
            cars[index][0] == 4 && cars[index][4] >= threshold)
        {
            // The entity is held if any of three clauses holds. Column 6 is 0 and this direction's
            // signalStates is not a multiple of 3. Or column 6 is 1 or 2 and signalStates is not 1 mod
            // 2. Or the linked row has the same column 6 value, which is not 1 mod 3, and the
            // linked row's column 6 is not 6. Java's remainder keeps the sign, so a negative odd
            // signalStates gives -1 and also counts as not 1.
            if (cars[index][6] == 0 && signalStates[cars[index][0] - 1] % 3 != 0
                || (cars[index][6] == 1 || cars[index][6] == 2) && signalStates[cars[index][0] - 1] % 2 != 1
                   && (eventType != 6 || eventCar != index)
                || cars[index][5] != -500 && cars[cars[index][5]][6] == cars[index][6] && cars[index][6] % 3 != 1
                   && cars[cars[index][5]][6] != 6 && (eventType != 6 || eventCar != index))
            {
                // Snaps the coordinate back onto the line so an overshooting step leaves no gap.
                if (cars[index][0] == 1 || cars[index][0] == 3)
                    cars[index][7] = threshold;
                else cars[index][4] = threshold;
                if (state != 12292 || tutorialStep >= 8) cars[index][8]++;
                // Column 1 chooses the entry in this direction's group of coord: 0 reads the
                // second entry and 1 the first. For direction 3, those are coord[9] and coord[8].
                // When the chosen entry is set and signalStates and column 6 form the pair 0/1 or
                // 1/0, the count is cut to nine tenths with integer division, so 57 becomes 51 and
                // 1 becomes 0.
                if (
                    ((cars[index][1] == 0 && laneSlots[(cars[index][0] - 1) * 4 + 1] != -500) ||
                     (cars[index][1] == 1 && laneSlots[(cars[index][0] - 1) * 4] != -500))
                    && (signalStates[cars[index][0] - 1] == 0 && cars[index][6] == 1 ||
                        signalStates[cars[index][0] - 1] == 1 && cars[index][6] == 0)
                )
                    cars[index][8] = (cars[index][8] * 9) / 10;
                // Only an exact 200 triggers the reset to 100. A count that the nine-tenths cut
                // carries past 200 keeps growing.
                if (cars[index][8] == 200)
                {
                    cars[index][8] = 100;
                    return;
                }
            }
            else
            {
                // tallyUnitScore is called before column 6 changes, so it sees the entity's old
                // column 6 value.
                if (cars[index][6] == 0)
                {
                    tallyUnitScore(index);
                    cars[index][6] = 3;
                    return;
                }
                if (cars[index][6] == 1)
                {
                    tallyUnitScore(index);
                    cars[index][6] = 4;
                    return;
                }
                if (cars[index][6] == 2)
                {
                    tallyUnitScore(index);
                    cars[index][6] = 5;
                }
            }
        }
    }

    /*
     * Holds the shared game state in static fields and draws the menus, title, loading and splash
     * screens, points labels and tiled windows, and also tests and scores hits between rows of the
     * entity table. Entity rows are int arrays: column 0 is a type from 1 to 4, column 4 is x, column
     * 7 is y, column 6 is a kind, column 12 is a frame and column 13 is a points counter. Most drawing
     * goes to gfx, while window fills and frames go to backGraphics. The menu methods shift drawX and drawY
     * for the duration of a draw and undo the shift before returning, so every shift must stay paired
     * with its undo.
     * Nearly all state is static, so every instance and every method reads and writes one shared set
     * of fields.
     */

    /**
     * Types 1 and 3 share one size table and types 2 and 4 share a mirrored one, with frames taken
     * in reverse order; for example type 1 with kind 3 and frame 1 gives 9x13, but type 2 with
     * kind 3 and frame 1 gives 13x9.
     */
    public final void checkCollision(int i, int j)
    {
        if(cars[i][0] == 1 || cars[i][0] == 3) {
            if(cars[i][6] == 3 && (cars[i][12] == 1 || cars[i][12] == 2) || cars[i][6] == 4 || cars[i][6] == 5 && (cars[i][12] == 0 || cars[i][12] == 1)) {
                offsetX = 9;
                offsetY = 13;
            } else
            if(cars[i][6] == 3 && (cars[i][12] == 3 || cars[i][12] == 4) || cars[i][6] == 5 && cars[i][12] == 2) {
                offsetX = 11;
                offsetY = 12;
            } else
            if(cars[i][6] == 3 && cars[i][12] == 5 || cars[i][6] == 5 && cars[i][12] == 3) {
                offsetX = 13;
                offsetY = 10;
            } else
            if(cars[i][6] == 3 && cars[i][12] == 6) {
                offsetX = 13;
                offsetY = 9;
            }
        } else
        if(cars[i][0] == 2 || cars[i][0] == 4) {
            if(cars[i][6] == 3 && (cars[i][12] == 5 || cars[i][12] == 6) || cars[i][6] == 5 && cars[i][12] == 3) {
                offsetX = 9;
                offsetY = 13;
            } else
            if(cars[i][6] == 3 && (cars[i][12] == 3 || cars[i][12] == 4) || cars[i][6] == 5 && cars[i][12] == 2) {
                offsetX = 11;
                offsetY = 12;
            } else
            if(cars[i][6] == 3 && cars[i][12] == 2 || cars[i][6] == 5 && cars[i][12] == 1) {
                offsetX = 13;
                offsetY = 10;
            } else
            if(cars[i][6] == 3 && cars[i][12] == 1 || cars[i][6] == 4 || cars[i][6] == 5 && cars[i][12] == 0) {
                offsetX = 13;
                offsetY = 9;
            }
        }
        // Same lookup as above for entity j, written into alphaStep and boxHeight.
        if(cars[j][0] == 1 || cars[j][0] == 3) {
            if(cars[j][6] == 3 && (cars[j][12] == 1 || cars[j][12] == 2) || cars[j][6] == 4 || cars[j][6] == 5 && (cars[j][12] == 0 || cars[j][12] == 1)) {
                alphaStep = 9;
                boxHeight = 13;
            } else
            if(cars[j][6] == 3 && (cars[j][12] == 3 || cars[j][12] == 4) || cars[j][6] == 5 && cars[j][12] == 2) {
                alphaStep = 11;
                boxHeight = 12;
            } else
            if(cars[j][6] == 3 && cars[j][12] == 5 || cars[j][6] == 5 && cars[j][12] == 3) {
                alphaStep = 13;
                boxHeight = 10;
            } else
            if(cars[j][6] == 3 && cars[j][12] == 6) {
                alphaStep = 13;
                boxHeight = 9;
            }
        } else
        if(cars[j][0] == 2 || cars[j][0] == 4) {
            if(cars[j][6] == 3 && (cars[j][12] == 5 || cars[j][12] == 6) || cars[j][6] == 5 && cars[j][12] == 3) {
                alphaStep = 9;
                boxHeight = 13;
            } else
            if(cars[j][6] == 3 && (cars[j][12] == 3 || cars[j][12] == 4) || cars[j][6] == 5 && cars[j][12] == 2) {
                alphaStep = 11;
                boxHeight = 12;
            } else
            if(cars[j][6] == 3 && cars[j][12] == 2 || cars[j][6] == 5 && cars[j][12] == 1) {
                alphaStep = 13;
                boxHeight = 10;
            } else
            if(cars[j][6] == 3 && cars[j][12] == 1 || cars[j][6] == 4 || cars[j][6] == 5 && cars[j][12] == 0) {
                alphaStep = 13;
                boxHeight = 9;
            }
        }
        // Overlap uses boxes shrunk by one pixel on each side. With i at x 10 and width 9, and j
        // of width 9, x 17 passes (26 > 11 and 17 < 18) but x 18 fails. No new hit is taken while
        // in state 4120 or 4121. Two kind-3 entities of types 2 or 4 pass through each other in
        // levels 7, 8, 13, 14, 15 or in state 12294. Two kind-3 entities of types 1 or 3 pass
        // through each other in levels 9 and 10 while in state 12293.
        if(cars[j][4] + alphaStep > cars[i][4] + 1 && cars[j][4] < (cars[i][4] + offsetX) - 1 && cars[j][7] + boxHeight > cars[i][7] + 1 && cars[j][7] < (cars[i][7] + offsetY) - 1 && state != 4120 && state != 4121 && (level != 7 && level != 8 && level != 13 && level != 14 && level != 15 && state != 12294 || cars[i][6] != 3 || cars[j][6] != 3 || cars[i][0] != 2 && cars[i][0] != 4 || cars[j][0] != 2 && cars[j][0] != 4) && (level != 9 && level != 10 || cars[i][6] != 3 || cars[j][6] != 3 || state != 12293 || cars[i][0] != 1 && cars[i][0] != 3 || cars[j][0] != 1 && cars[j][0] != 3)) {
            playSound(4);
            // State 12292 goes to 4121 without vibrating; every other state goes to 4120 and
            // vibrates.
            if(state != 12292) {
                state = 4120;
                vibrate();
            } else {
                state = 4121;
            }
            frame = 0;
            alertType = 0;
            alertTimer = 0;
            // After a hit the four box fields are reused: alphaStep and boxHeight keep i's box
            // size, and offsetX and offsetY take i's x and y, so the hit spot outlasts this call.
            alphaStep = offsetX;
            boxHeight = offsetY;
            offsetX = cars[i][4];
            offsetY = cars[i][7];
        }
    }


    /**
     * Adds to entity i's counter in column 13 based on how its type relates to j's type in the
     * cycle 1, 2, 3, 4, 1, then scales the counter and pays it out.
     */
    public final void computePoints(int i, int j)
    {
        if(cars[i][0] % 2 == cars[j][0] % 2)
        {
            if(cars[i][6] == 3 && cars[j][6] != 3 || cars[i][6] != 3 && cars[j][6] == 3)
                cars[i][13]++;
        } else
        if(cars[i][0] == 1 && cars[j][0] == 2 || cars[i][0] == 2 && cars[j][0] == 3 || cars[i][0] == 3 && cars[j][0] == 4 || cars[i][0] == 4 && cars[j][0] == 1)
        {
            // j's type follows i's type in the cycle; i scores unless j is kind 5 or i is kind 5
            // against a kind-3 j.
            if(cars[j][6] != 5 && (cars[i][6] != 5 || cars[j][6] != 3))
                cars[i][13]++;
        } else
        if((cars[i][0] == 1 && cars[j][0] == 4 || cars[i][0] == 2 && cars[j][0] == 1 || cars[i][0] == 3 && cars[j][0] == 2 || cars[i][0] == 4 && cars[j][0] == 3) && cars[i][6] != 5 && (cars[i][6] != 3 || cars[j][6] != 5))
            cars[i][13]++;
        // The counter is mapped so values double: 1 and 2 stay as they are, 3 becomes 4, and
        // anything from 4 up becomes 8. The mapping runs on every call, including calls that added
        // nothing.
        if(cars[i][13] == 1)
            cars[i][13] = 1;
        else
        if(cars[i][13] == 2)
            cars[i][13] = 2;
        else
        if(cars[i][13] == 3)
            cars[i][13] = 4;
        else
        if(cars[i][13] >= 4)
            cars[i][13] = 8;
        // A positive counter pays into playerGauge with no bonus in state 12294, or into
        // extraPoints plus firstSkillLevel otherwise. In both cases rivalGauge drops by the counter
        // alone.
        if(cars[i][13] > 0)
        {
            if(state == 12294)
                playerGauge += cars[i][13];
            else
                extraPoints = extraPoints + cars[i][13] + firstSkillLevel;
            rivalGauge -= cars[i][13];
        }
    }


    /**
     * Sets starPoints for drawStar to read, draws the label 8 pixels right of the
     * entity (4 pixels lower for type 1) only for types 1 to 4, then resets starPoints to 0.
     */
    public final void drawEntityPoints(int index)
    {
        if(state == 12294)
        {
            starPoints = cars[index][13];
        } else
        {
            starPoints = cars[index][13] + firstSkillLevel;
        }
        if(cars[index][0] >= 1 && cars[index][0] <= 4)
        {
            drawStar(cars[index][4] + 8, cars[index][7] + (cars[index][0] == 1 ? 4 : 0), 0);
        }
        starPoints = 0;
    }


    /**
     * Draws the 6x6 icon from starImage at (35,1), one pixel below y, then the number 6 pixels
     * to the right. The number is forced to 1 in state 12292 when tutorialStage is 4 and tutorialStep is 7
     * or 8.
     */
    public final void drawStar(int x, int y, int flags)
    {
        if(state == 12292 && tutorialStage == 4 && (tutorialStep == 7 || tutorialStep == 8))
            starPoints = 1;
        drawRegion(starImage, 35, 1, 6, 6, x, y + 1);
        TextRenderer.drawOutlinedText(screenGraphics, x + 6, y, (new StringBuffer()).append("").append(starPoints).toString(), 1, 0);
    }


    /**
     * Centres one row made of string 6, an icon and the points, plus a second icon and the bonus
     * when that is shown.
     */
    public final void drawPointsSummary(int points, int bonus)
    {
        int y = screenHeight / 2 + 2;
        if(state == 12292)
            y -= 10;
        // A bonus is never shown beside zero or negative points, and it is also hidden while
        // endlessLevel is nonzero.
        if(points <= 0)
            bonus = 0;
        boolean showBonus = bonus != 0 && endlessLevel == 0;
        if(state == 12295 && eventPhase > 0 && eventType == 2)
            y -= 10;
        String label = lookupString(6);
        int labelWidth = TextRenderer.getTextWidth(label);
        int total = 0;
        // Total width is label + 1 + icon 6 + 1 + points text. For example, a label 40 wide and
        // points 10 wide give 58, so on a 176-wide screen the row starts at 88 - 29 = 59.
        total += labelWidth;
        total++;
        total += 6;
        total++;
        total += TextRenderer.getTextWidth((new StringBuffer()).append("").append(points).toString());
        if(showBonus)
        {
            total++;
            total += 6;
            total += TextRenderer.getTextWidth((new StringBuffer()).append("").append(bonus).toString());
        }
        int x = screenWidth / 2 - total / 2;
        TextRenderer.drawOutlinedText(screenGraphics, x, y, label, 1, 3);
        x += labelWidth + 1;
        drawRegion(starImage, 35, 1, 6, 6, x, y);
        x += 6 + 1;
        TextRenderer.drawOutlinedText(screenGraphics, x + 1, y, (new StringBuffer()).append("").append(points).toString(), 1, 0);
        x += TextRenderer.getTextWidth((new StringBuffer()).append("").append(points).toString()) + 1;
        if(showBonus)
        {
            // frame % 2 shifts the bonus icon and text one pixel right on odd frames, so the
            // bonus jiggles.
            drawRegion(starImage, 35, 1, 6, 6, x + frame % 2, y);
            TextRenderer.drawOutlinedText(screenGraphics, x + 7 + frame % 2, y, (new StringBuffer()).append("").append(bonus).toString(), 1, 2);
        }
    }


    /**
     * Only on frame 1 does it paint the white background, the first loading image raised by 6% of
     * the height, and the grey 90x6 track at 75% of the height. Every call then paints a yellow
     * fill frame * 3 wide, which reaches the full 90 at frame 30. For example, a height of
     * 208 puts the bar at y 156 with the image raised 12.
     */
    public final void drawLoading()
    {
        int barY = screenHeight * 75 / 100;
        int imageShift = screenHeight * 6 / 100;
        if(frame == 1)
        {
            fillRect(0, 0, screenWidth, screenHeight, 0xffffff);
            screenGraphics.drawImage(logoImages[0], screenWidth / 2, screenHeight / 2 - imageShift, 3);
            fillRect((screenWidth - 90) / 2, barY, 90, 6, rgb(140, 140, 140));
        }
        fillRect((screenWidth - 90) / 2, barY, frame * 3, 6, rgb(255, 200, 0));
    }


    public final void drawSplash()
    {
        fillRect(0, 0, screenWidth, screenHeight, rgb(255, 255, 255));
        drawRegion(logoImage, 0, 0, logoImage.getWidth(), logoImage.getHeight(), screenWidth / 2 - logoImage.getWidth() / 2, (screenHeight - logoImage.getHeight()) / 2);
    }


    /**
     * y starts gapBefore above the base. The selected row adds gapBefore back, and rows after it
     * also add gapAfter. With gaps of 3 and 4 and selection 1, row 0 sits at base - 3, row 1 at
     * base + lineHeight, and row 2 at base + 4 + 2 * lineHeight.
     */
    public final void drawLanguageMenu()
    {
		int y = drawY + 18 - selectedGapBefore;
		for (int idx = 0; idx < MainCanvas.langCount; idx++) {
			if (idx == MainCanvas.langIndex)
				y += selectedGapBefore;
			if (idx == MainCanvas.langIndex + 1)
				y += selectedGapAfter;
			if (idx == MainCanvas.langIndex) {
				TextRenderer.setPalette(2);
				drawTextLine(drawX + 39, y + idx * lineHeight, MainCanvas.langNames[idx]);
			} else {
				TextRenderer.setPalette(0);
				drawTextLine(drawX + 39, y + idx * lineHeight, MainCanvas.langNames[idx]);
			}
		}
		drawSoftKeys();
    }


    public final void drawMainMenu()
    {
		drawMainMenuItems();
		drawSoftKeys();
    }


    public final boolean canContinue()
    {
        if(playCount == 0)
            return false;
        return true;
    }


    /**
     * Uses the same spacing as drawLanguageMenu, drawing text in a 120x15 area at drawX + 43.
     */
    public final void drawMainMenuItems()
    {
		int y = drawY + 18 - selectedGapBefore;
		for (int i = 0; i < GameData.mainMenuCount; i++) {
			int text = mainMenuText(i);
			if (i == menuIndex) {
				y += selectedGapBefore;
			}
			if (i == menuIndex + 1) {
				y += selectedGapAfter;
			}
			// This check comes before the selection check, so item 1 stays in palette 1 with text
			// 361 even when it is selected.
			if ((i == 1) && (!canContinue())) {
				// greyed out while there is nothing to continue
				TextRenderer.setPalette(1);
				TextBundle.drawWrappedTextById(drawX + 43, y + i * lineHeight, 361, 120, 15);
			} else if (i == menuIndex) {
				int selectedText = mainMenuText(menuIndex);
				TextRenderer.setPalette(2);
				TextBundle.drawWrappedTextById(drawX + 43, y + menuIndex * lineHeight, selectedText, 120, 15);
			} else {
				TextRenderer.setPalette(0);
				TextBundle.drawWrappedTextById(drawX + 43, y + i * lineHeight, text, 120, 15);
			}
		}
    }


    /**
     * Images load lazily and only once each. A failed load is swallowed and leaves its field null.
     * The title image is skipped in state 4129.
     */
    public final void resetMenu()
    {
		try {
			if (titleBackImage == null)
				titleBackImage = Image.createImage("/title_back.png");
			if (state != 4129 && textImage == null)
				textImage = Image
					.createImage("/title__" + MainCanvas.langCodes[MainCanvas.langIndex] + ".png");
			if (frameImage == null)
				frameImage = Image.createImage("/c_menubox.png");
			if (menuObjectImage == null)
				menuObjectImage = Image.createImage("/c_menuobject.png");
		} catch (Exception exception) {
		}
		int x = screenWidth / 2 - titleBackImage.getWidth() / 2;
		drawSprite(titleBackImage, x, 0);
		if (state != 4129)
			drawSprite(textImage, x + 30, tallLayout ? 2 : 0);
		// Temporary shift for the window; the matching undo is at the end of this method.
		drawY += (tallLayout ? -7 : -12);

		// No window is drawn behind state 4098, which drawMenuContent renders as the sound prompt.
		if (state != 4098) {
			int menuW = menuWidth(state);
			int menuH = menuHeight(state);
			// The language window moves with the list by languageListOffset and is moved back
			// right after drawing.
			if (state == 4129)
				drawY += languageListOffset();
			drawMenuWindow(1, (screenWidth - menuW) / 2, drawY + 7 + 3, menuW,
				menuH - 3);
			if (state == 4129)
				drawY -= languageListOffset();
		}
		drawY -= (tallLayout ? -7 : -12);
    }


    /**
     * Returns 128 for states not listed. Lists use 11 plus one row height per entry, and panels
     * use 30 plus one per visible row; for example, a row height of 14 and 6 entries give 95.
     */
    public static final int menuHeight(int menuState)
    {
        int height = 128;
        int slotSize = getSlotSize(menuState);
        if(menuState == 4099)
          height = 11 + slotSize * GameData.mainMenuCount;
        else
        if(menuState == 4129)
          height = 11 + slotSize * MainCanvas.langCount;
        else
        if(menuState == 4100)
          height = 11 + slotSize * 2;
        else
        if(menuState == 4101)
          height = 11 + slotSize * 4;
        else
        if(menuState == 4105)
        {
          // State 4105 works out to 24 + 6 * slotSize.
          height = 30 + slotSize * 6;
          height -= 6;
        } else
        if(menuState == 4104)
          height = 30 + slotSize * linesPerPage;
        else
        if(menuState == 12296)
          height = 11 + slotSize * GameData.pauseItemCount;
        else
        if(menuState == 8193)
          height = 30 + slotSize * linesPerPage;
        else
        if(menuState == 8194)
          height = 30 + slotSize * linesPerPage;
        else
        if(menuState == 4112)
          height = 11 + slotSize * (optionCount - 1) + lineHeight;
        else
        if(menuState == 4113)
          height = 86;
        else
        if(menuState == 4117)
          height = 30 + slotSize * linesPerPage;
        return height;
    }


    /**
     * Menus that have a selection are drawn 97 wide, all others 110.
     */
    public static final int menuWidth(int menuState)
    {
        if(getSelectedIndex(menuState) >= 0)
            return 97;
        return 110;
    }


    // Fills the inside of a menu window; style 1 is the lighter colour.
    public static final void fillPanel(Graphics graphics, int style, int x, int y, int w, int h)
    {
        // Net effect: the fill covers x + 2 to x + w - 2 and y + 1 to y + h - 1.
        y--;
        h++;
        if(style == 1)
            graphics.setColor(90, 110, 150);
        else
            graphics.setColor(40, 40, 120);
        graphics.fillRect(x + 2, y + 2, w - 4, h - 3);
    }


    // Draws the window border from 7x7 tiles: corners, top and bottom edges, then the clipped side edges.
    public static final void drawFramedPanel(Graphics graphics, int style, int x, int y, int w, int h)
    {
        // The frame is drawn one pixel higher and three pixels taller than requested.
        y--;
        h++;
        h += 2;
        drawImageRegionOn(graphics, boxImage, 0, 0, 7, 7, x, y);
        drawImageRegionOn(graphics, boxImage, 14, 0, 7, 7, x + w - 7, y);
        drawImageRegionOn(graphics, boxImage, 0, 14, 7, 7, x, y + h - 7);
        drawImageRegionOn(graphics, boxImage, 14, 14, 7, 7, x + w - 7, y + h - 7);
        // The last edge tile is pulled back by 7 - w % 7 so it ends flush with the corner. For
        // example, with w = 97 the shift is 1 and the last top tile lands at x + 83, ending at x +
        // 90 where the right corner starts.
        int shiftX = 7 - w % 7;
        int shiftY = 7 - h % 7;
        for(int col = 0; col < w / 7 - 1; col++)
            if(col + 1 < w / 7 - 1)
            {
                drawImageRegionOn(graphics, boxImage, 7, 0, 7, 7, x + (col + 1) * 7, y);
                drawImageRegionOn(graphics, boxImage, 7, 14, 7, 7, x + (col + 1) * 7, (y + h) - 7);
            } else
            {
                drawImageRegionOn(graphics, boxImage, 7, 0, 7, 7, (x + (col + 1) * 7) - shiftX, y);
                drawImageRegionOn(graphics, boxImage, 7, 14, 7, 7, (x + (col + 1) * 7) - shiftX, (y + h) - 7);
            }

        // The caller's clip is saved here and restored at the end, because the side edges are
        // clipped to the span between the top and bottom corners.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.clipRect(x, y + 7, w, h - 14);
        for(int row = 0; row < h / 7 - 1; row++)
            if(row + 1 < h / 7 - 1)
            {
                drawImageRegionOn(graphics, boxImage, 0, 7, 7, 7, x, y + (row + 1) * 7);
                drawImageRegionOn(graphics, boxImage, 14, 7, 7, 7, x + w - 7, y + (row + 1) * 7);
            } else
            {
                drawImageRegionOn(graphics, boxImage, 0, 7, 7, 7, x, (y + (row + 1) * 7) - shiftY);
                drawImageRegionOn(graphics, boxImage, 14, 7, 7, 7, x + w - 7, (y + (row + 1) * 7) - shiftY);
            }

        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }


    public final void drawMenuWindow(int style, int x, int y, int w, int h)
    {
        // The fill goes first so the frame draws over the edge of the fill.
        fillPanel(backGraphics, style, x, y, w, h);
        drawFramedPanel(backGraphics, style, x, y, w, h);
    }


    public final int languageListOffset()
    {
        // Moves the list up by half a line for each language beyond five; for example, 7 languages
        // with lineHeight 14 give -14. Fewer than five languages give a positive offset.
        return -(MainCanvas.langCount - 5) * lineHeight / 2;
    }


    public final void drawMenu()
    {
        // The options screen returns before drawY is touched, so no undo is needed on that path.
        if(state == 4099 && exitConfirm)
        {
            drawExitConfirm();
            return;
        }
        if(state == 4129)
            drawY += languageListOffset();
        // The cursor y is taken from drawY after the language shift and includes the layout
        // offset.
        int y = drawY + (tallLayout ? -7 : -12) - 4;
        drawMenuContent(state);
        drawMenuTitle(y);
        if(state == 4129)
            drawY -= languageListOffset();
    }


    public final void drawMenuContent(int menuState)
    {
        // The background is blitted first, so everything after it is drawn on top.
        drawImage(backBuffer, 0, 0);
        drawY += (tallLayout ? -7 : -12);

		int selectedIndex = getSelectedIndex(menuState);
		// Menus with a selection are drawn 10 pixels further left, with a selection box underneath
		// and frame corners on top. The shift is undone by drawX -= -10.
		if (selectedIndex >= 0) {
			drawX -= 10;
			drawSelectionBox();
		}
		if (menuState == 4099) {
			drawMainMenu();
		} else if (menuState == 4129) {
			drawLanguageMenu();
		} else if (menuState == 4098) {
			drawSoundPrompt();
		} else if ((menuState == 4100) && (dialogOpen != 1)) {
			drawModeMenu();
		} else if (menuState == 4101) {
			drawHelpMenu();
		} else if (menuState == 4104) {
			drawHowToPlayPage();
		} else if (menuState == 4105) {
			drawKeysPage();
		} else if (menuState == 4117) {
			drawCreditsPanel();
		} else if (menuState == 8193) {
			drawPortalPage();
		} else if (menuState == 8194) {
			drawDemoPage();
		} else if (menuState == 4112) {
			drawOptionsMenu();
		} else if (menuState == 4113) {
			drawRankingsPage();
		}
		if(selectedIndex >= 0)
		{
			drawFrameCorners();
			drawX -= -10;
		}

		drawY -= (tallLayout ? -7 : -12);
    }


    /**
     * Skipped in the non-compact layout and for states whose headerTextId is 0. Otherwise it draws
     * a 74x14 window and frameImage over it, just above y + 9.
     */
    public final void drawMenuTitle(int y)
    {
        if(!tallLayout)
            return;
        if(headerTextId() == 0)
            return;
        y += 9;
        drawWindow(2, drawX + 33, y - 14, 74, 14, 0, 0, 0, 0, 0);
        drawImage(frameImage, drawX + 33 - 26 + 7, y - 16 + 1);
    }


    public static final int getSelectedIndex(int menuState)
    {
        if(menuState == 4129)
            return MainCanvas.langIndex;
        if(menuState == 4099)
            return menuIndex;
        if(menuState == 4100)
            return modeIndex;
        if(menuState == 4101)
            return helpIndex;
        if(menuState == 4112)
            return optionIndex;
        // This test reads the global state rather than the argument menuState.
        if(state == 12296)
            return pauseIndex;
        return -1;
    }


    /**
     * Maps a main menu index to a text id; unknown indices give 0.
     */
    public static final int mainMenuText(int index)
    {
        if(index == 0)
            return 360;
        if(index == 1)
            return 361;
        if(index == 2)
            return 362;
        // one entry is left out when the flag is off
        if(!MainCanvas.hasPortal && index >= 3)
            index++;
        if(index == 3)
            return 2;
        if(index == 4)
            return 363;
        if(index == 5)
            return 364;
        if(index == 6)
            return 366;
        return 0;
    }


    public static final int headerTextId()
    {
        if(state == 4099)
            return 372;
        if(state == 4100)
            return 360;
        if(state == 4101)
            return 364;
        if(state == 4105)
            return 371;
        if(state == 4104)
            return 370;
        if(state == 8193)
            return 2;
        if(state == 4112)
            return 363;
        if(state == 4113)
            return 362;
        if(state == 4117)
            return 365;
        if(state == 12307)
            return 373;
        // A result of 0 means no header; drawMenuTitle checks for it and then draws nothing.
        return state != 12296 ? 0 : 372;
    }


    /**
     * The title image loads only inside the branch that loads the background, and both are then
     * blitted at the same positions that resetMenu uses.
     */
    public final void drawBackdrop()
    {
        if(titleBackImage == null)
            try
            {
                titleBackImage = Image.createImage("/title_back.png");
                if(textImage == null)
                    textImage = Image.createImage((new StringBuffer()).append("/title__").append(MainCanvas.langCodes[MainCanvas.langIndex]).append(".png").toString());
            }
            catch(Exception exception) { }
        int x = screenWidth / 2 - titleBackImage.getWidth() / 2;
        drawImage(titleBackImage, x, 0);
        drawImage(textImage, x + 30, tallLayout ? 2 : 0);
    }


    public final void drawSoundPrompt()
    {
        drawMessageBox(50 - 6, -20);
        drawSoftKeys();
    }

    /*
     * Draws the game's menu, help, list and message screens onto the shared static Graphics. Layout,
     * selection and paging state live in static fields that these methods read and update. Menu
     * screens paint a backdrop and a centred message box from wrapped text, then the command buttons.
     * Paged text screens fill textBuffer through findText once, when refreshText is set, and compute a
     * page count by rounding up. Every frame they then draw the page with a counter and blinking
     * arrows. Callers must set screenGraphics, screenWidth, screenHeight, drawX and drawY before
     * drawing; methods that shift drawX or drawY restore them before returning.
     */

  public final void drawExitConfirm() {
    drawBackdrop();
    drawMessageBox(1, -10);
    drawSoftKeys();
  }


  /**
   * Unlike the other menus, no backdrop is drawn first, so whatever is already on screen stays
   * visible around the box.
   */
  public final void drawQuitConfirm() {
    drawMessageBox(12, -10);
    drawSoftKeys();
  }


  public final void drawNewGameConfirm() {
    drawBackdrop();
    drawMessageBox(135, -10);
    drawSoftKeys();
  }


  public final void drawLockedDialog() {
    drawBackdrop();
    drawMessageBox(136, -10);
    drawSoftKeys();
  }


  /**
   * The box is 100 px wide, and text wraps to 92 px inside a 6 px left margin. Height is 10 px per
   * wrapped line plus 14, so 3 lines give a 44 px box, centred vertically. The line count is also
   * left in lastLine.
   */
  public final void drawMessageBox(int id, int y) {
    lastLine = TextBundle.wrapText(TextBundle.lines, lookupString(id), 92);
    int boxHeight = 10 * lastLine + 14;
    int boxY = (screenHeight - boxHeight) / 2;
    int boxX = (screenWidth - 100) / 2;
    drawWindow(1, boxX, boxY, 100, boxHeight, 0, 0, 0, 0, 0);
    TextRenderer.setPalette(0);
    TextBundle.drawWrappedTextByIdRewrap(boxX + 6, boxY + 10, id, 92, 10, false);
  }


  /**
   * Box width is the measured text width plus 20, but never below 112: 80 px text gives 112, 120
   * px text gives 140. Height is fixed at 26 and the text sits 10 px below the box top.
   */
  public final void drawLoadingScreen() {
    drawBackdrop();
    int boxY = (screenHeight - 26) / 2;
    String text = lookupString(4);
    int textWidth = TextRenderer.measureText(text);
    int boxWidth = textWidth + 20;
    if (boxWidth < 112) {
      boxWidth = 112;
    }
    fillPanel(screenGraphics, 1, (screenWidth - boxWidth) / 2, (screenHeight - 26) / 2, boxWidth, 26);
    drawFramedPanel(screenGraphics, 1, (screenWidth - boxWidth) / 2, (screenHeight - 26) / 2, boxWidth, 26);
    TextRenderer.setPalette(0);
    drawTextLine((screenWidth - textWidth) / 2, boxY + 10, text);
  }


  /**
   * Row pitch in pixels for a list id, matched against fixed ids. Two ids share lineHeight, two
   * share titleHeight, and any unmatched id falls back to 10.
   */
  public static final int getSlotSize(int listId) {
    int size = 10;
    if (listId == 4129) {
      size = lineHeight;
    }
    if (listId == 4099) {
      size = lineHeight;
    }
    if (listId == 4112) {
      size = largeLineHeight;
    }
    if (listId == 4113) {
      size = smallLineHeight;
    }
    if (listId == 12296) {
      size = menuLineHeight;
    }
    if (listId == 4100) {
      size = titleHeight;
    }
    if (listId == 4101) {
      size = titleHeight;
    }
    return size;
  }


  /**
   * Vertical offset of the selected row from the list top, computed as selected index times row
   * pitch. For example, index 2 with a 16 px pitch gives 32. List 12296 adds 6 px.
   */
  public final int getItemSpan(int listId) {
    int span = getSelectedIndex(listId) * getSlotSize(listId);
    if (listId == 12296) {
      span += 6;
    }
    return span;
  }


  /**
   * Highlight behind the selected row: a 91 px core plus stacked rectangles. Each step of r widens
   * a rectangle by 2 px and cuts its height by 2 px, so the ends taper (r=1 gives 108x10, r=5
   * gives 116x2).
   */
  public final void drawSelectionBox() {
    int y = drawY + 12 + getItemSpan(state);
    screenGraphics.setColor(6, 37, 108);
    screenGraphics.fillRect((screenWidth - 110) / 2 + 6 + 3, y + 2, 91, 12);
    for (int r = 1; r < 8; r++) {
      screenGraphics.fillRect((screenWidth - 110) / 2 - r + 2, y + r + 2, 110 + r * 2 - 4, 16 - r * 2 - 4);
    }
  }


  /**
   * Frames the selected row with 7x7 tiles from boxImage. Source x 0, 7 and 14 pick the left,
   * middle and right tiles; source y 0 and 14 pick the top and bottom. The banner image is then
   * drawn 2 px inside each end.
   */
  public final void drawFrameCorners() {
    int y = drawY + 12 + getItemSpan(state);
    int x = (screenWidth - 110) / 2 + 1;
    y++;
    int rightX = 108;
    int bottomY = 14;
    // The middle tiles come first so the end caps drawn after them overlap them.
    drawImageRegionOn(screenGraphics, boxImage, 7, 0, 7, 7, x - 1, y);
    drawImageRegionOn(screenGraphics, boxImage, 7, 0, 7, 7, x + rightX - 7 - 1, y);
    drawImageRegionOn(screenGraphics, boxImage, 7, 0, 7, 7, x - 1, y + bottomY - 7 + 4);
    drawImageRegionOn(screenGraphics, boxImage, 7, 0, 7, 7, x + rightX - 7 - 1, y + bottomY - 7 + 4);
    drawImageRegionOn(screenGraphics, boxImage, 0, 0, 7, 7, x - 7 + 2, y);
    drawImageRegionOn(screenGraphics, boxImage, 14, 0, 7, 7, x + rightX + 7 - 7 - 2, y);
    drawImageRegionOn(screenGraphics, boxImage, 0, 14, 7, 7, x - 7 + 2, y + bottomY - 7);
    drawImageRegionOn(screenGraphics, boxImage, 14, 14, 7, 7, x + 7 + rightX - 7 - 2, y + bottomY - 7);
    drawImage(menuObjectImage, (screenWidth - 110) / 2 + 2, y + 3);
    drawImage(menuObjectImage, (screenWidth + 110) / 2 - 9 - 2, y + 3);
  }


  public final void drawModeMenu() {
    drawSoftKeys();
    drawListRows();
  }


  /**
   * Every row is drawn in palette 0, then the selected row is drawn again in palette 2 on top. The
   * highlight therefore depends on this order. List 4100 uses modeIndex and string ids 367+i;
   * list 4101 uses helpIndex through helpMenuText.
   */
  public final void drawListRows() {
    TextRenderer.setPalette(0);
    int firstY = drawY + 18;
    int leftX = drawX + 38;
    int rightX = drawX + 38;
    if (state == 4100) {
      for (int i = 0; i < 2; i++) {
        TextBundle.drawWrappedTextById(leftX, firstY + i * titleHeight, 367 + i, 97, 15);
      }
      TextRenderer.setPalette(2);
      TextBundle.drawWrappedTextById(leftX, firstY + modeIndex * titleHeight, 367 + modeIndex, 97, 15);
      return;
    }
    if (state == 4101) {
      for (int i = 0; i < 4; i++) {
        TextBundle.drawWrappedTextById(rightX, firstY + i * titleHeight, helpMenuText(i), 97, 15);
      }
      TextRenderer.setPalette(2);
      TextBundle.drawWrappedTextById(rightX, firstY + helpIndex * titleHeight, helpMenuText(helpIndex), 97, 15);
    }
  }


  /**
   * Maps rows 0 to 3 to their string ids; any other index gives 0.
   */
  public final int helpMenuText(int idx) {
    if (idx == 0) {
      return 369;
    }
    if (idx == 1) {
      return 370;
    }
    if (idx == 2) {
      return 371;
    }
    if (idx == 3) {
      return 365;
    }
    return 0;
  }


  public final void drawHelpMenu() {
    drawListRows();
    drawSoftKeys();
  }


  /**
   * Shows the page one-based, so current 0 of total 3 reads "1/3". It is right-aligned 3 px inside
   * a 98 px wide area centred on the screen.
   */
  public static final void drawPageCounter(int current, int total) {
    TextRenderer.setPalette(2);
    String text = new StringBuffer().append(current + 1).append("/").append(total).toString();
    drawTextLine((screenWidth + 98) / 2 - TextRenderer.getTextWidth(text) - 3, drawY + 16, text);
  }


  public final void drawPageArrows(int listId) {
    // Subtracting -4 adds 4, so the arrows sit 4 px above the bottom of the list area given by
    // menuHeight.
    int y = drawY + menuHeight(listId) - 8 - -4;
    int arrowW = 9;
    int leftArrowX = (screenWidth - 98) / 2 + 0;
    int rightArrowX = (screenWidth + 98) / 2 - 0 - 9;
    // arrows blink every four frames
    if (frame % 8 < 4) {
      drawRegion(whereImage, 2 * arrowW, 0, 9, 9, leftArrowX, y - 4 + 4);
      drawRegion(whereImage, 1 * arrowW, 0, 9, 9, rightArrowX, y - 4 + 4);
    }
    TextRenderer.setPalette(0);
    // The left label sits 4 px right of the left arrow and the right label ends 4 px left of the
    // right arrow; both are lowered 2 px from the arrow top.
    String leftText = lookupString(385);
    String rightText = lookupString(378);
    y += 2;
    drawTextLine(leftArrowX + 9 + 4, y, leftText);
    drawTextLine(rightArrowX - TextRenderer.measureText(rightText) - 4, y, rightText);
  }


  public final void drawHowToPlayPage() {
    if (refreshText) {
      step = 0;
      pageCount = 0;
      textLineCount = findText(textBuffer, lookupString(30), bufferLength, 98, lineWidths);
      // Rounds the page count up: 10 lines give 2 pages, 11 give 3. helpPage is the current page
      // shown against it.
      if (textLineCount % linesPerPage == 0) {
        helpPageCount = textLineCount / linesPerPage;
      } else {
        helpPageCount = textLineCount / linesPerPage + 1;
      }
      firstLine = 0;
      lastLine = linesPerPage;
      refreshText = false;
    }
    TextRenderer.setPalette(0);
    drawPageLines(drawX + 4 + 8, drawY + 26);
    drawPageCounter(helpPage, helpPageCount);
    drawPageArrows(4104);
    drawSoftKeys();
  }


  /**
   * The help dialog has four pages chosen by keysPage (0 to 3). A keysPage outside that range makes
   * lineYs[keysPage] throw ArrayIndexOutOfBoundsException. The origin is shifted by -6 and -22 on
   * entry and undone near the end. Each page branch also leaves drawX and drawY as it found
   * them.
   */
  public final void drawKeysPage() {
    drawX -= 6;
    drawY -= 22;
    int offset = 0;
    // Only with difficulty 1 does the panel overlay the previous screen. That path adds an -18
    // vertical offset, which stays in force while the page counter and arrows are drawn.
    if (pauseIndex == 1) {
      // draw the previous screen beneath the panel
      state = stateBeforePause;
      drawMenu();
      state = 4105;
      int panelHeight = menuHeight(4105);
      offset = -18;
      drawWindow(0, (screenWidth - 110) / 2, drawY + 15, 110, panelHeight, 0, 0, 0, 0, 0);
    }
    drawY += offset;
    // Per-page y of the dashed underline; page 0 has -1 and so gets no underline.
    int[] lineYs = {-1, 65, 68, 77};
    // 15 dashes, each 4 px long and 6 px apart, in a cyan colour.
    for (int dash = 0; dash < 15; dash++) {
      if (lineYs[keysPage] > 0) {
        drawLineRgb(drawX + 19 + dash * 6, drawY + lineYs[keysPage], drawX + 23 + dash * 6, drawY + lineYs[keysPage], 0, 216, 255);
      }
    }
    TextRenderer.setPalette(0);
    if (keysPage == 0) {
      drawY += 2;
      drawTextLine(drawX + 19, drawY + 44, lookupString(13));
      drawY -= 2;
      drawX += 10;
      drawRegion(menuHelpImage, 0, 1, 18, 9, drawX + 9 + 36, drawY + 63);
      drawRegion(menuHelpImage, 0, 1, 18, 9, drawX + 24, drawY + 82 - 5);
      drawRegion(menuHelpImage, 0, 1, 18, 9, drawX + 18 + 48, drawY + 82 - 5);
      drawRegion(menuHelpImage, 0, 1, 18, 9, drawX + 9 + 36, drawY + 100 - 10);
      drawRegion(menuHelpImage, 6, 10, 3, 5, drawX + 9 + 39 + 9, drawY + 65);
      drawRegion(menuHelpImage, 9, 10, 3, 5, drawX + 27 + 9, drawY + 84 - 5);
      drawRegion(menuHelpImage, 15, 10, 3, 5, drawX + 18 + 51 + 9, drawY + 84 - 5);
      drawRegion(menuHelpImage, 18, 10, 3, 5, drawX + 9 + 39 + 9, drawY + 102 - 10);
      drawRegion(menuHelpImage, 28, 0, 5, 6, drawX + 9 + 39 - 1, drawY + 66 - 2);
      drawRegion(menuHelpImage, 28, 6, 5, 6, drawX + 27 - 1, drawY + 85 - 5 - 1);
      drawRegion(menuHelpImage, 33, 6, 5, 6, drawX + 18 + 51 - 1, drawY - 5 + 85 - 1);
      drawRegion(menuHelpImage, 33, 0, 5, 6, drawX + 9 + 39 - 1, drawY + 103 - 10 - 2);
      drawX -= 10;
    }
    if (keysPage == 1) {
      drawX += 6;
      drawY -= 2;
      // The icon alternates frames every five ticks of frame, shifting 1 px between frames.
      if (frame % 10 < 5) {
        drawRegion(turtleImage, 8, 0, 8, 12, drawX + 18 - 2, drawY + 50);
      } else {
        drawRegion(turtleImage, 0, 0, 8, 12, drawX + 18 - 3, drawY + 50 - 1);
      }
      String roomLabel = lookupString(38);
      drawTextLine(drawX + 8 + 18, drawY + 17 + 35, roomLabel);
      drawY += 2;
      int labelWidth = TextRenderer.getTextWidth(roomLabel);
      // A label wider than 50 px pushes the following icon right by the excess, less 16: width 62
      // gives -4, width 40 gives -16.
      int baseShift = (labelWidth > 50 ? labelWidth - 50 : 0) - 16;
      drawRegion(menuHelpImage, 9, 1, 9, 9, drawX + 8 + 79 + baseShift, drawY + 9 + 39);
      drawRegion(menuHelpImage, 12, 10, 3, 5, drawX + 8 + 82 + baseShift, drawY + 9 + 41);
      drawY -= 2;
      drawY -= 2;
      drawY -= 10;
      for (int i = 0; i < 4; i++) {
        drawRegion(menuHelpImage, 9, 1, 9, 9, drawX + 45 + i * 12, drawY + 103);
      }
      drawRegion(menuHelpImage, 18, 0, 5, 5, drawX + 48 - 1, drawY + 106 - 1);
      drawRegion(menuHelpImage, 23, 0, 5, 5, drawX + 9 + 51 - 1, drawY + 106 - 1);
      drawRegion(menuHelpImage, 18, 5, 5, 5, drawX + 18 + 55 - 2, drawY + 106 - 1);
      drawRegion(menuHelpImage, 23, 5, 5, 5, drawX + 27 + 58 - 2, drawY + 106 - 1);
      drawX -= 2;
      drawRectRgb(drawX + 15, drawY + 92, 14, 14, 255, 255, 0);
      // frame % 8 / 2 steps through 0 to 3, so source x cycles 0, 9, 18, 27 and changes every
      // two frames.
      drawRegion(whereImage, frame % 8 / 2 * 9, 0, 9, 9, drawX + 18, drawY + 95);
      drawTextLine(drawX + 9 + 26, drawY + 90, lookupString(20));
      drawY -= -2;
      drawX -= 4;
      drawY += 12;
    }
    if (keysPage == 2) {
      drawX += 6;
      drawRegion(starImage, 0, frame % 2 * 11, 17, 11, drawX + 23, drawY + 39);
      drawRegion(starImage, 0, 22, 17, 11, drawX + 24, drawY + 40);
      drawRegion(menuHelpImage, 9, 1, 9, 9, drawX + 58 + 17 - 24, drawY + 41);
      drawRegion(menuHelpImage, 12, 10, 3, 5, drawX + 61 + 17 - 24, drawY + 43);
      drawY -= 9;
      // Wraps to the width between margins of drawX+14 on each side. The pieces are rejoined and
      // centred by the width of the joined text.
      int lineCount = TextBundle.wrapText(TextBundle.lines, lookupString(21), screenWidth - (drawX + 14) * 2);
      // join the wrapped lines back into one line
      String tipLine = (String) TextBundle.lines.elementAt(0);
      for (int i = 1; i < lineCount; i++) {
        tipLine = new StringBuffer().append(tipLine).append(" ").append(TextBundle.lines.elementAt(i)).toString();
      }
      int tipWidth = TextRenderer.getTextWidth(tipLine);
      TextBundle.drawText((screenWidth - tipWidth) / 2, drawY + 67, tipLine);
      drawY -= 2;
      drawX -= 5;
      drawY -= 5;
      drawRegion(menuHelpImage, 9, 1, 9, 9, drawX + 58, drawY + 92);
      drawRegion(menuHelpImage, 9, 1, 9, 9, drawX + 9 + 71, drawY + 92);
      drawTextLine(drawX + 9 + 62, drawY + 96 - 2, "-");
      drawRegion(menuHelpImage, 3, 10, 3, 5, drawX + 61, drawY + 94);
      drawRegion(menuHelpImage, 15, 10, 3, 5, drawX + 9 + 74, drawY + 94);
      drawX += 5;
      drawY += 5;
      // frame % 4 / 2 is 0 or 1, so the hero alternates two 17 px frames every two ticks.
      drawRegion(snowImage, frame % 4 / 2 * 17, 11, 17, 15, drawX + 23, drawY + 83);
      drawTextLine(drawX + 23, drawY + 15 + 86, lookupString(22));
      drawX -= 6;
      drawY += 9;
      drawY -= -2;
    }
    if (keysPage == 3) {
      drawRegion(speedImage, frame % 4 / 2 * 10, 0, 10, 15, drawX + 20, drawY + 50);
      TextBundle.drawWrappedTextById(drawX + 40, drawY + 46, 23, 100, 10);
      drawY += 2;
      drawY -= 10;
      // Uses the same two-frame, two-tick cycle as the gnome sprite above.
      drawRegion(ambulanceImage, frame % 4 / 2 * 11, 0, 11, 13, drawX + 19, drawY + 92);
      TextBundle.drawWrappedTextById(drawX + 40, drawY + 90, 24, 100, 10);
      drawY -= 2;
      drawY += 10;
    }
    drawX -= -6;
    drawY -= -22;
    // The counter shows keysPage out of a fixed 4 pages.
    drawPageCounter(keysPage, 4);
    drawPageArrows(4105);
    // The -18 overlay offset is removed only after the counter and arrows, so they follow the
    // overlaid panel.
    drawY -= offset;
    drawSoftKeys();
  }


  /**
   * Rows sit largeLineHeight apart, starting at y 19. Toggle rows first draw "A/B" in palette 1, then
   * overdraw the active half in palette 2 when that row has focus (optionIndex) or palette 0
   * otherwise. The second half's x is the width of "A/", so it lands exactly over its dim copy.
   */
  public final void drawOptionsMenu() {
    int titleX = drawX + 64;
    int barX = titleX + 8;
    int textBaseY = drawY - 1;
    int barBaseY = drawY - 4;
    drawOptionIcon(19, 0, GameData.optionSound);
    TextRenderer.setPalette(1);
    drawTextLine(titleX, textBaseY + 19, new StringBuffer().append(lookupString(7)).append("/").append(lookupString(8)).toString());
    if (optionIndex == GameData.optionSound) {
      TextRenderer.setPalette(2);
    } else {
      TextRenderer.setPalette(0);
    }
    if (soundOn == 0) {
      drawTextLine(titleX, textBaseY + 19, lookupString(7));
    } else {
      // soundOn 0 highlights the first label, and any other value highlights the second;
      // vibrationOn does the same for the lower row.
      drawTextLine(titleX + TextRenderer.measureText(new StringBuffer().append(lookupString(7)).append("/").toString()), textBaseY + 19, lookupString(8));
    }
    int volumeRowY = 19 + largeLineHeight;
    drawOptionIcon(volumeRowY, 2, GameData.optionVolume);
    // volume is the number of filled bar segments, 0 to 5.
    drawVolumeBar(barX, barBaseY + volumeRowY, GameData.optionVolume, volume);
    int vibrationRowY = volumeRowY + largeLineHeight;
    drawOptionIcon(vibrationRowY, 1, GameData.optionVibration);
    TextRenderer.setPalette(1);
    drawTextLine(titleX, textBaseY + vibrationRowY, new StringBuffer().append(lookupString(7)).append("/").append(lookupString(8)).toString());
    if (optionIndex == GameData.optionVibration) {
      TextRenderer.setPalette(2);
    } else {
      TextRenderer.setPalette(0);
    }
    if (vibrationOn == 0) {
      drawTextLine(titleX, textBaseY + vibrationRowY, lookupString(7));
    } else {
      drawTextLine(titleX + TextRenderer.measureText(new StringBuffer().append(lookupString(7)).append("/").toString()), textBaseY + vibrationRowY, lookupString(8));
    }
    // The language row appears only when more than one language is available.
    if (MainCanvas.langCount > 1) {
      int langRowY = vibrationRowY + largeLineHeight;
      drawOptionIcon(langRowY, 4, GameData.optionLanguage);
      if (optionIndex == GameData.optionLanguage) {
        TextRenderer.setPalette(2);
      } else {
        TextRenderer.setPalette(0);
      }
      String langName = MainCanvas.langNames[MainCanvas.langIndex];
      int sepIndex = langName.indexOf(32);
      // a two-word language name is split over two rows
      if (sepIndex > 0 && sepIndex < langName.length() - 2) {
        drawTextLine(titleX, textBaseY + langRowY, langName.substring(0, sepIndex));
        drawTextLine(titleX, textBaseY + (langRowY + largeLineHeight), langName.substring(sepIndex + 1));
      } else {
        drawTextLine(titleX, textBaseY + langRowY, langName);
      }
    }
    drawSoftKeys();
  }


  /**
   * Source row 10 of menuOptionImage holds the focused look, used when this row's mode equals
   * optionIndex; row 0 holds the normal look.
   */
  public final void drawOptionIcon(int rowY, int tab, int option) {
    int x = drawX + 40;
    int y = drawY - 4 + rowY;
    int srcY = option == optionIndex ? 10 : 0;
    drawRegion(menuOptionImage, tabXOffsets[tab], srcY, tabWidths[tab], 10, x, y);
  }


  /**
   * Five 2 px segments, 4 px apart. Segments below steps are filled, yellow when the row has focus
   * and white otherwise. The rest are pale blue, so steps 3 fills segments 0 to 2. End icons 6x5
   * go at x-8 and x+18, taken 10 px lower in the sprite sheet when the row has focus.
   */
  public final void drawVolumeBar(int x, int y, int option, int steps) {
    int active = option == optionIndex ? 1 : 0;
    for (int i = 0; i < 5; i++) {
      if (i >= steps) {
        fillRect(x + i * 2 * 2, y, 2, 10, rgb(100, 190, 230));
      } else if (active != 0) {
        fillRect(x + i * 2 * 2, y, 2, 10, rgb(255, 255, 0));
      } else {
        fillRect(x + i * 2 * 2, y, 2, 10, rgb(255, 255, 255));
      }
    }
    int srcYOffset = active != 0 ? 10 : 0;
    drawRegion(menuOptionImage, 49, 0 + srcYOffset, 6, 5, x + 18, y + 3);
    drawRegion(menuOptionImage, 49, 5 + srcYOffset, 6, 5, x - 8, y + 3);
  }


  /**
   * String 5 holds two parts split by '|' (char 124); this returns the part before it. If there is
   * no '|', indexOf gives -1 and substring throws.
   */
  public static final String getYearLabel() {
    String label = lookupString(5);
    return label.substring(0, label.indexOf(124));
  }


  public static final String getMonthLabel() {
    String label = lookupString(5);
    int sep = label.indexOf(124);
    // The returned text starts with the '|' itself, since substring begins at the separator's
    // index.
    return label.substring(sep, label.length());
  }


  /**
   * aboutPage picks one of two pages. Page 0 pairs names from rankMarks with rankScores
   * followed by the suffix; page 1 pairs names from endlessRankMarks with string 15 and
   * endlessRankScores. Values are right-aligned at rightX, and rows are smallLineHeight apart.
   */
  public final void drawRankingsPage() {
    int leftX = drawX + 5 + 8;
    int rightX = drawX + 119 - 8;
    int titleY = drawY + 16;
    int rowY = drawY + 28;
    TextRenderer.setPalette(2);
    if (aboutPage == 0) {
      drawTextLine(leftX, titleY, lookupString(367));
      TextRenderer.setPalette(0);
      for (int row = 0; row < rankMarks.length; row++) {
        String scoreText = new StringBuffer().append("").append(rankScores[row]).toString();
        // Scores above 999 are shown as "999", so 1200 displays as 999 and keeps the column width
        // bounded.
        if (rankScores[row] > 999) {
          scoreText = "999";
        }
        String formatted = new StringBuffer().append(scoreText).append(" ").append(getMonthLabel()).toString();
        int scoreWidth = TextRenderer.measureText(formatted);
        String name;
        if (rankMarks[row] < characterNames.length) {
          name = characterNames[rankMarks[row]];
        } else {
          name = lookupString(31);
        }
        drawTextLine(leftX, rowY + row * smallLineHeight, name);
        drawTextLine(rightX - scoreWidth, rowY + row * smallLineHeight, formatted);
      }
    }
    if (aboutPage == 1) {
      drawTextLine(leftX, titleY, lookupString(368));
      TextRenderer.setPalette(0);
      for (int row = 0; row < endlessRankMarks.length; row++) {
        String medalLabel = new StringBuffer().append(lookupString(15)).append(" ").append(endlessRankScores[row]).toString();
        int medalWidth = TextRenderer.measureText(medalLabel);
        String name;
        if (endlessRankMarks[row] < characterNames.length) {
          name = characterNames[endlessRankMarks[row]];
        } else {
          name = lookupString(31);
        }
        drawTextLine(leftX, rowY + row * smallLineHeight, name);
        drawTextLine(rightX - medalWidth - 1, rowY + row * smallLineHeight, medalLabel);
      }
    }
    TextRenderer.setPalette(0);
    drawPageCounter(aboutPage, 2);
    drawPageArrows(4113);
    drawSoftKeys();
  }


  public final void drawCreditsPanel() {
    if (refreshText) {
      step = 0;
      pageCount = 0;
      textLineCount = findText(textBuffer, lookupString(18), bufferLength, 98, lineWidths);
      // Page count is lines divided by linesPerPage, plus one for any remainder; the counter and
      // arrows appear only when there is more than one page.
      creditsPageCount = textLineCount / linesPerPage;
      if (textLineCount % linesPerPage != 0) {
        creditsPageCount++;
      }
      firstLine = 0;
      lastLine = linesPerPage;
      refreshText = false;
      // Overwrites element 2 of TextBundle.lines, so the wrapped credits must have at least three
      // lines or Vector throws. The check skips this only when the version text is empty.
      String versionLabel = new StringBuffer().append("v").append(TrafficMayhem.getVersion()).toString();
      if (MainCanvas.demoMode) {
        versionLabel = new StringBuffer().append(versionLabel).append(" Demo").toString();
      }
      if (versionLabel.length() > 1) {
        TextBundle.lines.setElementAt(versionLabel, 2);
      }
    }
    TextRenderer.setPalette(0);
    drawPageLines(drawX + 5 + 8, drawY + 24);
    if (creditsPageCount > 1) {
      drawPageCounter(creditsPage, creditsPageCount);
      drawPageArrows(4117);
    }
    drawSoftKeys();
  }


  public final void drawPortalPage() {
    if (refreshText) {
      step = 0;
      pageCount = 0;
      // Same reload pattern as the credits: portalPageCount receives the rounded-up page count and
      // portalPage is the page shown.
      textLineCount = findText(textBuffer, MainCanvas.portalText, bufferLength, 98, lineWidths);
      if (textLineCount % linesPerPage == 0) {
        portalPageCount = textLineCount / linesPerPage;
      } else {
        portalPageCount = textLineCount / linesPerPage + 1;
      }
      firstLine = 0;
      lastLine = linesPerPage;
      refreshText = false;
    }
    TextRenderer.setPalette(0);
    drawPageLines(drawX + 5 + 8, drawY + 24);
    if (portalPageCount > 1) {
      drawPageCounter(portalPage, portalPageCount);
      drawPageArrows(8193);
    }
    drawSoftKeys();
  }


  public final void drawDemoPage() {
    if (refreshText) {
      step = 0;
      pageCount = 0;
      // demoPageCount receives the rounded-up page count and demoPage is the current page.
      textLineCount = findText(textBuffer, MainCanvas.demoMessage, bufferLength, 98, lineWidths);
      if (textLineCount % linesPerPage == 0) {
        demoPageCount = textLineCount / linesPerPage;
      } else {
        demoPageCount = textLineCount / linesPerPage + 1;
      }
      firstLine = 0;
      lastLine = linesPerPage;
      refreshText = false;
    }
    TextRenderer.setPalette(0);
    drawPageLines(drawX + 5 + 8, drawY + 24);
    if (demoPageCount > 1) {
      drawPageCounter(demoPage, demoPageCount);
      drawPageArrows(8194);
    }
    drawSoftKeys();
  }


  public final void drawIntro() {
    // The overlay is drawn while frame is between 1 and 6, or for as long as fullRedraw
    // stays positive.
    if (frame >= 1 && frame <= 6 || fullRedraw > 0) {
      showIntroPage();
    }
    drawSoftKeys();
  }


  public final void showIntroPage() {
    // Text wraps to GameData.messageWidth minus 4 px. Screen 12289 shows string 25 and all others
    // show string 14.
    int width = GameData.messageWidth - 4;
    int y = (screenHeight - 30) / 2;
    int strId;
    if (state == 12289) {
      strId = 25;
    } else {
      strId = 14;
    }
    // While fullRedraw is positive the text is reflowed every frame, not just once. Pages here
    // are a fixed 5 lines, not linesPerPage.
    if (refreshText || fullRedraw > 0) {
      textLineCount = findText(textBuffer, lookupString(strId), bufferLength, width, lineWidths);
      if (textLineCount % 5 == 0) {
        pageCount = textLineCount / 5;
      } else {
        pageCount = textLineCount / 5 + 1;
      }
      refreshText = false;
    }
    fillRect(0, 0, screenWidth, screenHeight, rgb(0, 0, 0));
    drawImage(cityImage, 10, y - cityImage.getHeight());
    drawImage(captainImage, 10, y - captainImage.getHeight());
    // Sets the page's first and end line from mode: mode 1 gives 5 and 10, matching the 0 and
    // linesPerPage the other panels start with.
    firstLine = 5 * step;
    lastLine = 5 * (step + 1);
    TextRenderer.setPalette(0);
    drawPageLines(10, y + 7);
  }

    /*
     * Draws the game's message, result, score-board, summary and stats screens onto a J2ME Canvas. All
     * shared state is held in static fields: the current stage and message, the score counters, the
     * panel origin, and the frame counter frame. Setting refreshText makes the next message screen
     * re-wrap its text into textBuffer and reset the three-lines-per-page paging. The panel methods
     * add a per-frame slide offset to drawY (and sometimes drawX) before drawing and subtract it
     * afterwards, so the stored origin is unchanged between frames. Each one draws onto the shared
     * screenGraphics through drawing helpers, then adds command buttons.
     */

    /**
     * Chapter is stage / 3, so stage 7 gives chapter 2. Bonus text is looked up at chapter - 1, so
     * a bonus stage needs stage of at least 3. The message id is a per-stage or per-bonus base id
     * plus dialogIndex.
     */
    public final void drawStory() {
        if(objectData == null || objectImages == null) {
            return;
        }
        missionId = level / 3;
        if(refreshText || fullRedraw > 0) {
            step = 0;
            pageCount = 0;
            if(missionMode) {
                textLineCount = findText(textBuffer, lookupString(GameData.missionDialogTextIds[missionId - 1][missionPart] + dialogIndex), bufferLength, GameData.messageWidth, lineWidths);
            } else {
                textLineCount = findText(textBuffer, lookupString(GameData.levelDialogTextIds[level - 1] + dialogIndex), bufferLength, GameData.messageWidth, lineWidths);
            }
            // three lines of text per page
            if(textLineCount % 3 == 0) pageCount = textLineCount / 3; else pageCount = textLineCount / 3 + 1;
            firstLine = 0;
            lastLine = 3;
            refreshText = false;
        }
        // The full background and text strip are redrawn only on a rewrap, while fullRedraw is
        // positive, or during the first five frames of frame. On other frames only the portrait
        // and buttons are drawn over the existing picture.
        if(refreshText || fullRedraw > 0 || frame < 5) {
            buildLevelScene();
            drawStoryTextStrip();
        }
        // The icon type comes from a per-stage table for stages 3 to 7, is always 4 on a bonus
        // stage, and comes from a default table otherwise. Every table is indexed by dialogIndex.
        byte iconType;
        if(missionMode) {
            iconType = 4;
        } else if(level == 3) {
            iconType = GameData.storyPortraitsThree[dialogIndex];
        } else if(level == 4) {
            iconType = GameData.storyPortraitsFour[dialogIndex];
        } else if(level == 5) {
            iconType = GameData.storyPortraitsFive[dialogIndex];
        } else if(level == 6) {
            iconType = GameData.storyPortraitsSix[dialogIndex];
        } else if(level == 7) {
            iconType = GameData.storyPortraitsSeven[dialogIndex];
        } else {
            iconType = GameData.storyPortraitsOne[dialogIndex];
        }
        // Type 0 draws the captain at the left, 1 the bonus portrait at the left, and 2 or 4 the player
        // at the right.
        // Any other value draws nothing. Each icon's bottom edge sits 42 pixels above the bottom
        // of the screen, just over the text strip.
        switch(iconType) { 
        case 0:
            drawCaptainPortrait(0, screenHeight - 40 - 2 - captainImage.getHeight());
            break;

        case 1:
            drawBonusPortrait(0, screenHeight - 40 - 2 - bonusImage.getHeight());
            break;

        case 2:
        case 4:
            drawPlayerPortrait(screenWidth - playerImage.getWidth(), screenHeight - 40 - 2 - playerImage.getHeight());
            break;

        default:
            break;
        }
        drawSoftKeys();
    }


    /**
     * The background image fills all but the bottom 34 rows. A black 47-pixel strip then starts at
     * screenHeight - 47 and runs to the bottom, and the message is centred in it at y =
     * screenHeight - 43.
     */
    public final void drawStoryTextStrip() {
        drawRegion(backBuffer, 0, 0, screenWidth, screenHeight - 32 - 2, 0, 0);
        fillRect(0, screenHeight - 32 - 2 - 13, screenWidth, 47, rgb(0, 0, 0));
        // Clears the bonus flag whenever the stage is not a multiple of 3, so bonus mode only
        // persists on stages 3, 6, 9 and so on.
        if(level % 3 != 0) missionMode = false;
        TextRenderer.setPalette(0);
        drawPageLines((screenWidth - GameData.messageWidth) / 2, screenHeight - 31 - -1 - 13);
    }


    /**
     * A step of 100 selects a standalone window built from text 46 instead of the paged
     * stage message. The window height grows by 10 pixels per wrapped line, so 3 lines give 50.
     */
    public final void drawAcademy() {
        if(step == 100) {
            lastLine = TextBundle.wrapText(TextBundle.lines, lookupString(46), 77);
            fillRectQuick(0, 0, screenWidth, screenHeight, rgb(40, 100, 150));
            int left = (screenWidth - 97) / 2;
            int top = drawY - 32 + 30;
            drawWindow(0, left, top, 97, 20 + lastLine * 10, 0, 0, 0, 0, 0);
            drawImage(frameImage, left - 7, top - 9);
            TextRenderer.setPalette(0);
            TextBundle.drawWrappedTextById(left + 12, drawY - 32 + 34 + 7, 46, 102, 10);
            drawSoftKeys();
        } else {
            // iconType starts at 0, so a stage outside 1 to 15 falls through the switch and still draws
            // the captain.
            byte iconType = 0;
            if(refreshText) {
                step = 0;
                pageCount = 0;
                textLineCount = findText(textBuffer, lookupString(GameData.academyDialogTextIds[level - 1] + dialogIndex), bufferLength, GameData.messageWidth, lineWidths);
                if(textLineCount % 3 == 0) pageCount = textLineCount / 3; else pageCount = textLineCount / 3 + 1;
                firstLine = 0;
                lastLine = 3;
                refreshText = false;
            }
            drawAcademyTextStrip();
            // Stages 1 to 15 each have their own icon table, indexed by dialogIndex.
            switch(level) { 
            case 1:
                iconType = GameData.academyPortraitsOther[dialogIndex];
                break;

            case 2:
                iconType = GameData.academyPortraitsOther[dialogIndex];
                break;

            case 3:
                iconType = GameData.academyPortraitsThree[dialogIndex];
                break;

            case 4:
                iconType = GameData.academyPortraitsFour[dialogIndex];
                break;

            case 5:
                iconType = GameData.academyPortraitsFive[dialogIndex];
                break;

            case 6:
                iconType = GameData.academyPortraitsSix[dialogIndex];
                break;

            case 7:
                iconType = GameData.academyPortraitsSeven[dialogIndex];
                break;

            case 8:
                iconType = GameData.academyPortraitsOther[dialogIndex];
                break;

            case 9:
                iconType = GameData.academyPortraitsOther[dialogIndex];
                break;

            case 10:
                iconType = GameData.academyPortraitsOther[dialogIndex];
                break;

            case 11:
                iconType = GameData.academyPortraitsOther[dialogIndex];
                break;

            case 12:
                iconType = GameData.academyPortraitsOther[dialogIndex];
                break;

            case 13:
                iconType = GameData.academyPortraitsOther[dialogIndex];
                break;

            case 14:
                iconType = GameData.academyPortraitsOther[dialogIndex];
                break;

            case 15:
                iconType = GameData.academyPortraitsOther[dialogIndex];
                break;

            default:
                break;
            }
            // All portraits stand on storyBottom: the captain at the left edge, and the bonus and player flush
            // with the right edge.
            switch(iconType) { 
            case 0:
                drawCaptainPortrait(0, storyBottom - captainImage.getHeight());
                break;

            case 1:
                drawBonusPortrait(screenWidth - bonusImage.getWidth(), storyBottom - bonusImage.getHeight());
                break;

            case 2:
                drawPlayerPortrait(screenWidth - playerImage.getWidth(), storyBottom - playerImage.getHeight());
                break;

            default:
                break;
            }
        }
        drawSoftKeys();
    }


    /**
     * Draws the same background, black strip and centred message as drawStoryTextStrip, but leaves the
     * bonus flag alone.
     */
    public final void drawAcademyTextStrip() {
        drawRegion(backBuffer, 0, 0, screenWidth, screenHeight - 32 - 2, 0, 0);
        fillRect(0, screenHeight - 32 - 2 - 13, screenWidth, 47, rgb(0, 0, 0));
        TextRenderer.setPalette(0);
        drawPageLines((screenWidth - GameData.messageWidth) / 2, screenHeight - 31 - -1 - 13);
    }


    /**
     * On a bonus stage, the bonus counters, flags and message index are reset to zero every time
     * the board is drawn.
     */
    public final void drawGameOver() {
        initStarPositions();
        if(missionMode) {
            missionProgress[0] = 0;
            missionProgress[1] = 0;
            missionGoals[0] = false;
            missionGoals[1] = false;
            missionPart = 0;
            dialogIndex = 0;
        }
        // the panel slides in during the first frames
        int slideOffset = 0;
        // frame 1 to 4 gives 60, 30, 15 and 7, which become 10, -20, -35 and -43 after
        // subtracting 50. From frame 5 onward the offset settles at -50.
        if(frame == 1) slideOffset = 60; else
        if(frame == 2) slideOffset = 30; else
        if(frame == 3) slideOffset = 15; else
        if(frame == 4) slideOffset = 7;
        slideOffset -= 50;
        // Both shifts are temporary. They are undone by the last two lines, so drawX and drawY
        // keep their stored values between frames.
        drawX += 4;
        drawY += slideOffset;
        int left = (screenWidth - 100) / 2;
        int top = drawY + 38;
        drawWindow(0, left, top, 100, 80, 0, 0, 0, 0, 0);
        drawImage(frameImage, left - 7, top - 9);
        drawPanelTitle(lookupString(375), left + 10, top - 38);
        TextRenderer.setPalette(0);
        TextRenderer.drawOutlinedText(screenGraphics, (screenWidth - 100) / 2 + 8, drawY + 49, lookupString(32), 0, 3);
        // The value is right-aligned so that it ends at drawX + 73, and "/target" starts there in
        // the second palette.
        int scoreWidth = TextRenderer.getTextWidth((new StringBuffer()).append("").append(totalScore).toString());
        int x = drawX + 78 - 4;
        x--;
        TextRenderer.setPalette(0);
        drawTextLine(x - scoreWidth, drawY + 49, (new StringBuffer()).append("").append(totalScore).toString());
        TextRenderer.setPalette(1);
        drawTextLine(x, drawY + 49, (new StringBuffer()).append("/").append(scoreLimit).toString());
        // The bar is 82 pixels at or above the target and proportional below it. For example, 30
        // of 60 gives 82 * 30 / 60 = 41. The marker image then sits at the bar's end.
        int barLength = totalScore / scoreLimit >= 1 ? 82 : 82 * totalScore / scoreLimit;
        drawProgressBar(drawY + 63, barLength);
        int markerX = drawX + 8 + 5 + barLength;
        drawRegion(medalImage, 0, 6, 6, 6, markerX + 0, drawY + 59 + 2);
        drawBanner(highestLevel, drawY + 72);
        // All five stars are drawn empty first. Then (rank - 1) / 3 stars are drawn full, and the
        // next star gets level (rank - 1) % 3 when that is non-zero. For example, rank 8 gives two
        // full stars and star 2 at level 1.
        for(int j = 0; j < 5; j++) drawStar(j, 0);

        for(int star = 0; star < (highestLevel - 1) / 3; star++) drawStar(star, 3);

        int partStar = (highestLevel - 1) / 3;
        for(int i = 0; i < (highestLevel - 1) % 3; i++) drawStar(partStar, (highestLevel - 1) % 3);

        // The two command buttons only appear while dialogOpen is below 1.
        if(dialogOpen < 1) {
            drawButton(381, screenHeight);
            drawButton(383, screenHeight);
        }
        drawX -= 4;
        drawY -= slideOffset;
    }


    /**
     * y is the bar's top y and length its filled length in pixels. The bar is centred in an 82-pixel
     * track with a dark blue one-pixel frame, 84 by 4 pixels.
     */
    public final void drawProgressBar(int y, int length) {
        int height = 4;
        int width = 82;
        int x = (screenWidth - width) / 2;
        fillRect(x - 1, y - 1, width + 2, 4, rgb(0, 0, 159));
        // red to yellow over the first half, yellow to green over the second
        for(int k = 0; k < length; k++)
            if(k < length / 2) drawLineRgb(x + k, y, x + k, (y + height) - 3, colorRed[0] + ((colorYellow[0] - colorRed[0]) * k * 2) / length, colorRed[1] + ((colorYellow[1] - colorRed[1]) * k * 2) / length, colorRed[2] + ((colorYellow[2] - colorRed[2]) * k * 2) / length); else drawLineRgb(x + k, y, x + k, (y + height) - 3, colorYellow[0] + ((colorGreen[0] - colorYellow[0]) * (k - length / 2) * 2) / length, colorYellow[1] + ((colorGreen[1] - colorYellow[1]) * (k - length / 2) * 2) / length, colorYellow[2] + ((colorGreen[2] - colorYellow[2]) * (k - length / 2) * 2) / length);

        // Thirteen dark blue one-pixel ticks are placed every 6 pixels along the lower row of the
        // bar.
        for(int l = 0; l < 13; l++)
            drawLineRgb(x + 6 + l * 6, (y + height) - 3, x + 6 + l * 6, (y + height) - 3, 0, 0, 159);

    }


    /**
     * The two overlapping fills make an 84 by 11 dark blue box with its corner pixels cut off. rank
     * is the rank and y the box's top y.
     */
    public final void drawBanner(int rank, int y) {
        int height = 11;
        int width = 82;
        int x = (screenWidth - 84) / 2;
        fillRect(x + 1, y, width, height, rgb(0, 0, 159));
        fillRect(x, y + 1, width + 2, height - 2, rgb(0, 0, 159));
        TextRenderer.setPalette(0);
        // Every three ranks share one title: ranks 1 to 3 use text 77, ranks 4 to 6 use 78, and so
        // on.
        String title = lookupString(77 + (rank - 1) / 3);
        TextBundle.drawText((screenWidth - TextRenderer.getTextWidth(title)) / 2 + 1, y + 3, title);
    }


    /**
     * Slides in like the score board, but with a base of 45. Frames 1 to 4 give offsets 15, -15,
     * -30 and -38, and later frames -45.
     */
    public final void drawEndlessOver() {
        int slideOffset = 0;
        if(frame == 1) slideOffset = 60; else
        if(frame == 2) slideOffset = 30; else
        if(frame == 3) slideOffset = 15; else
        if(frame == 4) slideOffset = 7;
        slideOffset -= 45;
        drawY += slideOffset;
        int left = (screenWidth - 100) / 2;
        int top = drawY + 39;
        // The inset box at drawX + 18, drawY + 74, 84 by 23 pixels, frames the second row, where
        // the best score is shown.
        drawWindow(0, left, top, 100, 70, 0, drawX + 9 - -9, drawY + 52 + 20 + 2, 84, 23);
        drawImage(frameImage, left - 7, top - 9);
        drawPanelTitle(lookupString(375), left + 10, top - 38);
        drawY += 2;
        TextRenderer.setPalette(0);
        TextBundle.drawWrappedTextById(drawX + 20, drawY + 52, 16, 40, 10);
        TextBundle.drawWrappedTextById(drawX + 20, drawY + 52 + 20 + 5, 17, 40, 10);
        String scoreLine = (new StringBuffer()).append(lookupString(15)).append(" ").append(endlessLevel).toString();
        // Both score lines are right-aligned so that they end at x = 104, with text 15 in front of
        // each number.
        TextBundle.drawText(104 - TextRenderer.measureText(scoreLine), drawY + 52, scoreLine);
        // bestEndlessScore is raised on every frame that shows a higher current score, before the best
        // line is drawn.
        if(endlessLevel > bestEndlessScore) bestEndlessScore = endlessLevel;
        TextRenderer.setPalette(0);
        String bestLine = (new StringBuffer()).append(lookupString(15)).append(" ").append(bestEndlessScore).toString();
        TextBundle.drawText(104 - TextRenderer.measureText(bestLine), drawY + 52 + 20 + 5, bestLine);
        if(dialogOpen < 1) {
            drawButton(381, screenHeight);
            drawButton(383, screenHeight);
        }
        drawY -= 2;
        drawY -= slideOffset;
        // The game is saved only on the first frame of the screen, so the save is written once per
        // visit rather than every frame.
        if(frame == 1) {
            if(bestEndlessScore < endlessLevel) bestEndlessScore = endlessLevel;
            MainCanvas.saveGame(1);
        }
    }


    /**
     * style selects the panel style, with styles 0 and 1 swapped before drawing. (x, y) is the
     * top-left corner and (width, height) the size. A non-zero dividerY is the y of a dashed divider. (insetX, insetY, insetWidth,
     * insetHeight) is an optional inset box.
     */
    public final void drawWindow(int style, int x, int y, int width, int height, int dividerY, int insetX, int insetY, int insetWidth, int insetHeight) {
        int panelStyle = style;
        if(style == 0 || style == 1) panelStyle = 1 - style;
        fillPanel(screenGraphics, panelStyle, x, y, width, height);
        drawFramedPanel(screenGraphics, panelStyle, x, y, width, height);
        if(dividerY != 0) {
            // Draws 14 dashes, each 3 pixels long and 6 pixels apart, starting at drawX + 19.
            for(int dash = 1; dash < 15; dash++) drawLineRgb(drawX + 13 + dash * 6, dividerY, drawX + 16 + dash * 6, dividerY, 0, 0, 159);

        }
        // The inset box is drawn only when both of its sizes are non-zero. Its corner pixels are
        // left out. It is black in game state 12295 unless eventPhase is 1, and slate blue
        // otherwise.
        if(insetWidth != 0 && insetHeight != 0) if(state == 12295 && eventPhase != 1) {
            fillRect(insetX + 1, insetY, insetWidth - 2, insetHeight, rgb(0, 0, 0));
            drawLineRgb(insetX, insetY + 1, insetX, (insetY + insetHeight) - 2, 0, 0, 0);
            drawLineRgb((insetX + insetWidth) - 1, insetY + 1, (insetX + insetWidth) - 1, (insetY + insetHeight) - 2, 0, 0, 0);
        } else {
            fillRect(insetX + 1, insetY, insetWidth - 2, insetHeight, rgb(60, 60, 120));
            drawLineRgb(insetX, insetY + 1, insetX, (insetY + insetHeight) - 2, 60, 60, 120);
            drawLineRgb((insetX + insetWidth) - 1, insetY + 1, (insetX + insetWidth) - 1, (insetY + insetHeight) - 2, 60, 60, 120);
        }
        if(style == 2) {
            TextRenderer.setPalette(2);
            y -= 2;
            int titleRoom;
            // shift long titles left so they stay centred
            if((titleRoom = 74 - TextRenderer.measureText(lookupString(headerTextId()))) < 28) x -= (28 - titleRoom) / 2;
            drawTextLine(x + 8 + 9, y + 4 + 3, lookupString(headerTextId()));
        }
    }

    
    /**
     * drawY is lowered by 42 here and raised by 42 on the last line, so its stored value is
     * unchanged. animFrame advances one animation frame every three ticks of frame.
     */
    public final void drawScoreCount() {
        int rowShift = 0;
        drawY -= 42;
        int animFrame = frame / 3;
        int left = (screenWidth - 106) / 2;
        int top = drawY + 38;
        drawWindow(0, left, top, 106, 84, drawY + 109 - 12 + 0, drawX + 10, drawY + 113 - 16, 100, 17);
        drawImage(frameImage, left - 7, top - 9);
        drawPanelTitle(lookupString(374), left + 10, top - 38);
        int iconX = drawX + 55;
        drawRegion(medalImage, 0, 6, 6, 6, iconX + 1, drawY + 49);
        // The extra effect cycles through three images over four frames, and the fourth frame adds
        // nothing. The character sprite swaps every 5 ticks.
        if(animFrame % 4 == 0) drawRegion(medalImage, 7, 6, 4, 4, iconX + 1, drawY + 49); else
        if(animFrame % 4 == 1) drawRegion(medalImage, 11, 6, 6, 6, iconX + 1 + 1, drawY + 49); else
        if(animFrame % 4 == 2) drawRegion(medalImage, 17, 6, 4, 4, iconX + 1 + 3, drawY + 49 + 2);
        if(frame % 10 < 5) drawRegion(characterImage, 8, 0, 8, 12, iconX + 1, drawY + 61 - 4); else
        drawRegion(characterImage, 0, 0, 8, 12, iconX + 1, drawY + 61 - 4);

        drawRegion(medalImage, 26, 4, 9, 9, iconX, drawY + 80 - 8);

        int spark;
        // Sparks show for animFrame % 7 from 0 to 3 and are hidden for the next three frames.
        if((spark = animFrame % 7) <= 3) {
            drawRegion(medalImage, 7 + firstSparkSrcX[spark], 0, firstSparkWidths[spark], 4, iconX + firstSparkOffsetX[spark], drawY + 80 + firstSparkOffsetY[spark] - 8);
            drawRegion(medalImage, 7 + secondSparkSrcX[spark], 0, secondSparkWidths[spark], 4, iconX + secondSparkOffsetX[spark], drawY + 80 + secondSparkOffsetY[spark] - 8);
        }

        // The icon pair bobs up by one pixel on every other animation frame.
        int bob = animFrame % 2 == 0 ? 1 : 0;
        drawRegion(turtleImage, 0, 0, 9, 7, iconX, drawY + 99 - bob - 12);
        drawRegion(turtleImage, 28, 1, 7, 7, iconX + 1, drawY + 100 - bob - 12);

        // Five label rows are spaced 12 pixels apart, and the fifth is pushed 3 pixels lower. The
        // rival column only exists from stage 2 on.
        for(int row = 0; row < 5; row++) {
            if(row == 4) rowShift = 3;
            TextRenderer.setPalette(0);
            TextBundle.drawText(drawX + 38, drawY + 51 + row * 12 + rowShift, "P");
            if(level > 1) {
                TextRenderer.setPalette(1);
                TextBundle.drawText(drawX + 101, drawY + 51 + row * 12 + rowShift, "P");
            }
        }

        drawNumber(30, 51, playerGauge, 0);
        if(level > 1) drawNumber(93, 51, rivalGauge, 1);
        // Integer division happens before the multiply. For example, a base of 47 with multiplier
        // 3 gives 4 * 3 = 12.
        bonusPoints = trafficPoints / 10 * firstSkillLevel;
        resultTotal = playerGauge + bonusPoints + eventPoints + extraPoints;
        drawNumber(30, 87, bonusPoints, 0);
        if(level > 1) {
            rivalPoints[0] = rivalTrafficPoints / 10 * firstSkillLevel;
            drawNumber(93, 87, rivalPoints[0], 1);
        }
        drawNumber(30, 63, eventPoints, 0);
        if(level > 1) drawNumber(93, 63, rivalPoints[1], 1);
        drawNumber(30, 75, extraPoints, 0);
        if(level > 1) drawNumber(93, 75, rivalPoints[2], 1);
        // the total counts up by five per frame until it reaches the sum
        if(frame <= 4 && step == 0) drawNumber(30, 82, 0, 0); else
        if((frame - 4) * 5 < resultTotal && step == 0) drawNumber(30, 102, (frame - 4) * 5, 0); else
            drawNumber(30, 102, resultTotal, 0);
        // The rival's count-up stops when it reaches rivalGauge + rivalExtra. The figure shown
        // afterwards adds all three rivalPoints to rivalGauge.
        if(level > 1) if(frame <= 4 && step == 0) drawNumber(93, 82, 0, 1); else
        if((frame - 4) * 5 < rivalGauge + rivalExtra && step == 0) drawNumber(93, 102, (frame - 4) * 5, 1); else
            drawNumber(93, 102, rivalGauge + rivalPoints[0] + rivalPoints[1] + rivalPoints[2], 1);
        TextRenderer.setPalette(2);
        drawY = drawY - -25 + 17;
    }


    /**
     * Right-aligns the number value so that it ends at drawX + x + 6 and row drawY + y. Even style
     * uses palette 0 and odd style uses palette 1. style of 2 or more also puts a "+" 14 pixels before
     * the number's first digit.
     */
    public final void drawNumber(int x, int y, int value, int style) {
        if(style % 2 == 0) TextRenderer.setPalette(0); else TextRenderer.setPalette(1);
        String prefix = "";
        int width = TextRenderer.measureText((new StringBuffer()).append(prefix).append(value).toString());
        drawTextLine(drawX + x - width + 6, drawY + y, (new StringBuffer()).append(prefix).append(value).toString());
        if(style >= 2) {
            TextRenderer.setPalette(0);
            drawTextLine(drawX + x - TextRenderer.measureText((new StringBuffer()).append(prefix).append(value).toString()) - 8, drawY + y, "+");
        }
    }

    
    /**
     * Repaints the base screen before drawing the level-up panel, so the panel is always drawn
     * over a fresh background.
     */
    public final void showResults() {
        buildLevelScene();
        drawResults();
    }

    /*
     * Draws several game screens on a J2ME canvas and keeps nearly all game state in static fields
     * that these methods share. The screens include a results panel with a progress bar and star rank,
     * a flashing stage intro, unit emblems with their meters, tutorial message boxes, face icons, a
     * header, a progress counter, a story background and a menu panel. state holds a numeric
     * screen code that several methods read and change, for example to 12297 when playerGauge runs
     * out. drawResults moves the shared offsets drawX and drawY while it draws and puts them
     * back before it returns, so later drawing sees them unchanged.
     */

    /**
     * Draws the results panel for one frame, with the date line, a counting progress bar, the star
     * rank and its sparkles. When the bar is full it either starts the bonus round or awards a
     * star. drawY goes down by 20, 3, 4 and 3 (30 in all) and later comes back up by 7, 3 and
     * 20. drawX goes up by 4 and later down by 4, so both shared offsets are unchanged once the
     * method returns.
     */
    public final void drawResults() {
        initStarPositions();
        drawY -= 20;
        if (frame == 0)
            MainCanvas.saveGame(0);
        drawImage(backBuffer, 0, 0);
        // Centres the 100 pixel wide panel. On a 176 pixel wide screen it starts at x 38.
        int panelX = (screenWidth - 100) / 2;
        int panelY = drawY + 3;
        drawWindow(0, panelX, panelY, 100, 92, drawY + 21, 0, 0, 0, 0);
        if (levelUpPending)
            drawPanelTitle(lookupString(373) + " !", panelX + 10, panelY + -38);
        drawImage(frameImage, panelX - 7, panelY + -9);
        drawX += 4;
        drawY -= 3;
        drawCalendar(playCount, drawX + 15, drawY + 14);
        drawY -= 4;
        TextRenderer.drawOutlinedText(screenGraphics, panelX + 8, drawY + 35, lookupString(32), 0, 3);
        // The count climbs by scoreLimit / 20, rounded down, on each call until it reaches
        // totalScore. With scoreLimit 200 it climbs 10 per frame, so the bar fills in about 20
        // frames.
        if (totalScore > shownScore)
            shownScore += scoreLimit / 20;
        if (shownScore >= totalScore)
            shownScore = totalScore;
        int shown;
        // The number shown never goes past scoreLimit, even when totalScore is larger.
        if (shownScore > scoreLimit)
            shown = scoreLimit;
        else
            shown = shownScore;
        int shownWidth = TextRenderer.measureText("" + shown);
        // The count is right-aligned so that it ends at rightX (drawX + 73), and "/total" is
        // drawn starting at that same x.
        int rightX = drawX + 78 - 4;
        rightX--;
        TextRenderer.setPalette(0);
        drawTextLine(rightX - shownWidth, drawY + 35, "" + shown);
        TextRenderer.setPalette(1);
        drawTextLine(rightX, drawY + 35, "/" + scoreLimit);
        if (shownScore >= scoreLimit)
            shownScore = scoreLimit;
        // The bar is 82 pixels wide. For example, 50 out of 200 fills 82 * 50 / 200 = 20 pixels.
        // scoreLimit must not be zero here.
        drawProgressBar(drawY + 48, 82 * shownScore / scoreLimit);
        int barLeft = drawX + 8 + 5;
        int barFill;
        if (shownScore / scoreLimit >= 1)
            barFill = 82;
        else
            barFill = 82 * shownScore / scoreLimit;
        // Draws the 6x6 marker at the current end of the filled bar.
        drawRegion(medalImage, 0, 6, 6, 6, barLeft + barFill + 0, drawY + 44 + 2);
        // The rank animation plays only on the step that completes a new star, when highestLevel
        // is 1, 4, 7 and so on. Until frame 32 the previous rank (highestLevel - 3) is shown,
        // and the new rank after that.
        if (levelUpPending && (highestLevel - 1) % 3 == 0) {
            if (frame < 32)
                drawBanner(highestLevel - 3, drawY + 59);
            else
                drawBanner(highestLevel, drawY + 59);
            if (frame == 24)
                playSound(2);
            if (frame > 16 && frame < 48) {
                // Three source areas in levelupstar.png: a 15x14 sparkle, a 5x5 one and a 3x3 one.
                int[][] sparkleAreas = {{0, 0, 15, 14}, {0, 15, 5, 5}, {5, 15, 3, 3}};
                for (int part = 0; part < sparkleAreas.length; part++) {
                    int sparkX = nextRandom();
                    // The large sparkle is drawn only on frames where nextRandom() % 4 is at most
                    // 1. The two small ones are drawn on every frame of the window.
                    if (sparkX % 4 <= 1 || part != 0) {
                        // Sparkles land across the bar's width, from drawX + 12 plus up to 82,
                        // and at drawY + 54 plus randomBetween(0, 10).
                        sparkX = drawX + 12
                                + randomBetween(0, 82);
                        int sparkY = drawY + 58
                                + randomBetween(0, 10)
                                - 0;
                        sparkY -= 4;
                        // The image is loaded once and kept. If loading fails the field stays
                        // null, and loading is tried again on the next sparkle.
                        if (levelUpStarImage == null) {
                            try {
                                levelUpStarImage = Image
                                        .createImage("/levelupstar.png");
                            } catch (Exception exception) {
                                // the sparkle is optional, keep drawing without it
                            }
                        }
                        drawRegion(levelUpStarImage,
                                sparkleAreas[part][0], sparkleAreas[part][1],
                                sparkleAreas[part][2], sparkleAreas[part][3], sparkX,
                                sparkY);
                    }
                }
            }
        } else
            drawBanner(highestLevel, drawY + 59);
        drawY -= 3;
        // All five star outlines are drawn empty first, and the loops below draw over them.
        for (int star = 0; star < 5; star++)
            drawStar(star, 0);
        // Every three steps of highestLevel fill one star. With highestLevel 8, (8 - 1) / 3
        // gives 2 full stars, and (8 - 1) % 3 gives 1 notch on star index 2.
        for (int star = 0; star < (highestLevel - 1) / 3; star++) {
            int starX = drawX + starXOffsets[star];
            int starY = drawY + starYOffsets[star];
            starX += 4;
            starY += 4;
            // On the newest full star, frames 1 and 2 show a two-step flash (a 6x6 spark, then an
            // 11x10 one) instead of the filled star.
            if (levelUpPending && (highestLevel - 1) % 3 == 0
                    && star == (highestLevel - 1) / 3 - 1
                    && frame == 1) {
                drawRegion(crashImage, 18, 44, 6, 6, starX + 2,
                        starY + 4);
            } else if (levelUpPending && (highestLevel - 1) % 3 == 0
                    && star == (highestLevel - 1) / 3 - 1
                    && frame == 2)
                drawRegion(crashImage, 18, 34, 11, 10, starX - 2,
                        starY - 1);
            else
                drawStar(star, 3);
        }
        // currentStar is the partly filled star that sits right after the full ones.
        int currentStar = (highestLevel - 1) / 3;
        // Each pass draws the same star with the current notch count. On the newest notch, frames
        // 1 and 2 show the flash instead.
        for (int notch = 0; notch < (highestLevel - 1) % 3; notch++) {
            int starX = drawX + starXOffsets[currentStar];
            int starY = drawY + starYOffsets[currentStar];
            starX += 4;
            starY += 4;
            if (levelUpPending && (highestLevel - 1) % 3 != 0
                    && notch == (highestLevel - 1) % 3 - 1
                    && frame == 1) {
                drawRegion(crashImage, 18, 44, 6, 6, starX + notch * 7,
                        drawY + starY + 2);
            } else if (levelUpPending && (highestLevel - 1) % 3 != 0
                    && notch == (highestLevel - 1) % 3 - 1
                    && frame == 2)
                drawRegion(crashImage, 18, 34, 11, 10, starX - 4 + notch * 7,
                        starY - 4);
            else
                drawStar(currentStar, (highestLevel - 1) % 3);
        }
        // Runs once the bar has reached its full value, or on every frame after levelUpPending is set.
        if (scoreLimit <= shownScore && totalScore >= scoreLimit
                || levelUpPending) {
            // On every third level, and if no skip was asked for, this starts the bonus round.
            // missionId becomes level / 3, so level 6 gives 2. The levelUpPending check below
            // clears missionMode again, so the round only really starts before levelUpPending is set.
            if (level % 3 == 0 && !missionComplete) {
                missionMode = true;
                missionId = level / 3;
                missionPart = 0;
                dialogIndex = 0;
                missionProgress[0] = 0;
                missionProgress[1] = 0;
                missionGoals[0] = false;
                missionGoals[1] = false;
            }
            // levelUpPending guards this block, so the star is awarded only once. The block plays the
            // sound, adds to highestLevel, sets endlessUnlocked at 7 stars and restarts frame so
            // the rank animation plays from the start.
            if (level % 3 != 0 || missionComplete) {
                if (!levelUpPending) {
                    currentSound = 0;
                    playSound(14);
                    highestLevel++;
                    if (highestLevel >= 7)
                        endlessUnlocked = 1;
                    frame = 0;
                }
                levelUpPending = true;
                missionMode = false;
                missionComplete = false;
            }
            if (levelUpPending) {
                missionMode = false;
                missionComplete = false;
            }
        }
        // These steps add back the 30 taken from drawY and the 4 added to drawX at the start.
        drawY += 7;
        drawY -= -3;
        drawX -= 4;
        drawY -= -20;
        drawSoftKeys();
    }

    /**
     * Only the first '|' is replaced. The text is drawn 1 pixel right of x and 31 pixels below y.
     */
    public final void drawPanelTitle(String text, int x, int y) {
        int breakAt;
        // a '|' marks a line break; it is drawn as a space here
        if ((breakAt = text.indexOf(124)) != -1)
            text = text.substring(0, breakAt) + " "
                    + text.substring(breakAt + 1);
        TextRenderer.drawOutlinedText(screenGraphics, x + 1, y + 31, text, 2, 3);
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
        int starX = drawX + starXOffsets[star];
        int starY = drawY + starYOffsets[star];
        if (state == 12297)
            starY += 12;
        int frameX;
        if (fill < 3)
            frameX = 0;
        else
            frameX = 11;
        drawRegion(starImage, frameX, 0, 11,
                15, starX, starY);
        if (fill > 0) {
            int notchX = 22 + (fill > 1 ? 0 : 3);
            int notchY = fill == 3 ? 0 : 7;
            drawRegion(starImage, notchX, notchY, 3, 7, starX + 4, starY + 5);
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
        TextRenderer.setPalette(2);
        drawTextLine(x, y, major + ". " + getYearLabel() + "  "
                + minor + ". " + getMonthLabel());
    }

    /**
     * Grades a unit by its meter scaled to sixteenths. A meter up to 37 gives 37 * 16 / 100 = 5,
     * which is grade 2 and adds 2 to playerGauge. A meter up to 74 gives 11, which is grade 1 and
     * adds 1. Anything higher is grade 0.
     */
    public final void tallyUnitScore(int car) {
        if (cars[car][8] * 16 / 100 <= 5) {
            trafficPoints++;
            playerGauge += 2;
            cars[car][11] = 2;
        } else if (cars[car][8] * 16 / 100 <= 11) {
            passCount++;
            playerGauge++;
            cars[car][11] = 1;
        } else {
            stopCount++;
            cars[car][11] = 0;
        }
        // Passes part of the meter on to the linked unit: two thirds up to level 6 and three
        // quarters above it. A meter of 60 passes 40 or 45. The unit's own meter is then cleared.
        if (cars[car][9] != -1) {
            if (level <= 6)
                cars[cars[car][9]][8] = cars[car][8] * 2 / 3;
            else
                cars[cars[car][9]][8] = cars[car][8] * 3 / 4;
        }
        cars[car][8] = 0;
    }

    /**
     * Units are always drawn, except in state 12292, where they appear only in tutorialStage 3 and 4.
     * Each kind draws a body, an 11x11 badge and an 8x5 grade mark. Grade 2 takes the first source
     * column, because the column is 2 - grade. Kinds 1 and 3 use an upright 11x15 body and kinds 2
     * and 4 a wide 15x11 one. The badge offsets differ by kind.
     */
    public final void drawCarGrade(int car) {
        if (state != 12292
                || state == 12292
                && (tutorialStage == 3 || tutorialStage == 4)) {
            if (cars[car][0] == 1) {
                drawRegion(signalImage,
                        8 + (2 - cars[car][11]) * 11, 25, 11, 15,
                        cars[car][4] - 1 + 0,
                        cars[car][7] - 1 + 0);
                drawRegion(signalImage, 30, 40, 11,
                        11, cars[car][4] - 4, cars[car][7] - 6);
                drawRegion(signalImage,
                        28 - cars[car][11] * 8, 63, 8, 5,
                        cars[car][4] - 4 + 2 + 0,
                        cars[car][7] - 6 + 3 + 0);
            } else if (cars[car][0] == 2) {
                drawRegion(signalImage,
                        0 + (2 - cars[car][11]) * 15, 52, 15, 11,
                        cars[car][4] - 1 + 0,
                        cars[car][7] - 1 + 0);
                drawRegion(signalImage, 30, 40, 11,
                        11, cars[car][4] - 6, cars[car][7] - 6);
                drawRegion(signalImage,
                        28 - cars[car][11] * 8, 63, 8, 5,
                        cars[car][4] - 6 + 2 + 0,
                        cars[car][7] - 6 + 3 + 0);
            } else if (cars[car][0] == 3) {
                drawRegion(signalImage,
                        8 + (2 - cars[car][11]) * 11, 25, 11, 15,
                        cars[car][4] - 1 + 0,
                        cars[car][7] - 1 + 0);
                drawRegion(signalImage, 30, 40, 11,
                        11, cars[car][4] - 4, cars[car][7] - 8);
                drawRegion(signalImage,
                        28 - cars[car][11] * 8, 63, 8, 5,
                        cars[car][4] - 4 + 2 + 0,
                        cars[car][7] - 8 + 3 + 0);
            } else if (cars[car][0] == 4) {
                drawRegion(signalImage,
                        0 + (2 - cars[car][11]) * 15, 52, 15, 11,
                        cars[car][4] - 1 + 0,
                        cars[car][7] - 1 + 0);
                drawRegion(signalImage, 30, 40, 11,
                        11, cars[car][4] + 8, cars[car][7] - 6);
                drawRegion(signalImage,
                        28 - cars[car][11] * 8, 63, 8, 5,
                        cars[car][4] + 8 + 2 + 0,
                        cars[car][7] - 6 + 3 + 0);
            }
        }
    }

    /**
     * Runs outside states 12292 and 4121, or in 12292 during phase 3 unless tutorialStep is 32. The
     * marker is capped at 100.
     */
    public final void updateWaitGauge(int car) {
        if (state != 12292
                && state != 4121
                || state == 12292
                && tutorialStage == 3 && tutorialStep != 32) {
            if (cars[car][8] > 0) {
                if (cars[car][8] > 100)
                    drawWaitGauge(car, 100, 0);
                else
                    drawWaitGauge(car, cars[car][8], 0);
            }
            // Once the meter is at least 100, a penalty is taken whenever it hits a multiple of
            // 15. The first one is at 105, then 120, 135 and so on.
            if (cars[car][8] >= 100 && cars[car][8] % 15 == 0) {
                playSound(5);
                // The penalty is 1 in state 12293 above level 9, and 2 in every other case.
                if (state == 12293
                        && level > 9)
                    playerGauge--;
                else
                    playerGauge -= 2;
                if (playerGauge <= 0) {
                    playerGauge = 0;
                    // In state 12292 playerGauge is only held at 0. In every other state,
                    // reaching 0 switches to 12297, restarts frame and stops the sound.
                    if (state != 12292) {
                        playSound(24);
                        state = 12297;
                        frame = 0;
                        MainCanvas.loadResultImages();
                    }
                }
            }
        }
    }

    /**
     * Frames 0 to 4 show icons on a black screen. From frame 5 on, the background shakes and the
     * field is drawn with sparks. The crash screen ends after frame 13 if currentSound is 5, or after frame
     * 30 in any case. Frame 10 clears currentSound, so only a change to 5 after that frame can end
     * it early.
     */
    public final void drawCrashScreen() {
        int[][] shakeOffsets = {
                {-1, -1}, {1, 1}, {1, -1}, {-1, 1}, {1, 1}, {-1, -1},
                {1, -1}, {-1, 1}};
        // offsetX, offsetY, alphaStep and boxHeight describe the box that the icons are centred
        // in.
        if (frame < 5) {
            fillRect(0, 0, screenWidth, screenHeight,
                    rgb(0, 0, 0));
            if (frame < 3) {
                drawRegion(crashImage, 0, 34, 18, 18,
                        offsetX + (alphaStep - 23) / 2,
                        offsetY + (boxHeight - 13) / 2 - 7);
                drawRegion(crashImage, 0, 0, 30, 9,
                        offsetX + (alphaStep - 45) / 2,
                        offsetY + (boxHeight - 13) / 2);
            } else {
                drawRegion(crashImage, 0, 34, 18, 18,
                        offsetX + (alphaStep - 45) / 2 + 5,
                        offsetY - 24 + 14);
                drawRegion(crashImage, 0, 34, 18, 18,
                        offsetX + (alphaStep - 45) / 2 + 27,
                        offsetY + boxHeight - 14);
                drawRegion(crashImage, 0, 0, 30, 9,
                        offsetX + (alphaStep - 45) / 2 + 6,
                        offsetY + (boxHeight - 13) / 2);
            }
        } else {
            if (frame == 10) {
                currentSound = 0;
                playSound(5);
            }
            // shake the background by one pixel per frame
            drawRegion(backBuffer, 0, 0, screenWidth,
                    screenHeight, shakeOffsets[frame % shakeOffsets.length][0],
                    shakeOffsets[frame % shakeOffsets.length][1]);
            drawCars(activeCars);
            if (currentSound == 5 && frame > 13 || frame > 30) {
                // From state 4120 the game goes to 12293, or to 12294 if endlessLevel is not zero.
                // playerGauge then drops by damage / 3, so 30 damage costs 10. If that reaches 0
                // the game switches to 12297 as in updateWaitGauge. Otherwise the sound is chosen
                // by levelTheme.
                if (state == 4120) {
                    setupLevel(level);
                    if (endlessLevel == 0)
                        state = 12293;
                    else
                        state = 12294;
                    playerGauge -= gaugeMax / 3;
                    if (playerGauge <= 0) {
                        playerGauge = 0;
                        playSound(24);
                        state = 12297;
                        frame = 0;
                        MainCanvas.loadResultImages();
                    } else if (levelTheme == 0)
                        playSound(6);
                    else if (levelTheme == 1)
                        playSound(9);
                    else if (levelTheme == 2)
                        playSound(18);
                    else if (levelTheme == 3)
                        playSound(8);
                    alertType = 0;
                    alertTimer = 0;
                } else {
                    // Every other state starts the tutorial, state 12292, with tutorialStep 100.
                    // drawTutorialText reads that value in phases 2 and 3.
                    setupLevel(level);
                    state = 12292;
                    tutorialStep = 100;
                    frame = 0;
                }
            } else if (frame % 3 == 2)
                drawRegion(crashImage, 0, 9, 26, 25, offsetX
                        + (alphaStep - 39) / 2, offsetY
                        + (boxHeight - 38) / 2);
            else if (frame % 3 == 0) {
                drawRegion(crashImage, 18, 34, 11, 10,
                        offsetX + alphaStep / 2 - 15,
                        offsetY + boxHeight / 2 - 16);
                drawRegion(crashImage, 18, 34, 11, 10, offsetX
                        + alphaStep / 2 + 0, offsetY + boxHeight / 2
                        - 16);
                drawRegion(crashImage, 18, 34, 11, 10, offsetX
                        + alphaStep / 2 - 15, offsetY + boxHeight / 2
                        + 0);
                drawRegion(crashImage, 18, 34, 11, 10, offsetX
                        + alphaStep / 2 + 0, offsetY + boxHeight / 2
                        + 0);
            } else if (frame % 3 == 1) {
                drawRegion(crashImage, 18, 34, 11, 10,
                        offsetX + alphaStep / 2 - 20,
                        offsetY + boxHeight / 2 - 21);
                drawRegion(crashImage, 18, 34, 11, 10, offsetX
                        + alphaStep / 2 + 5, offsetY + boxHeight / 2
                        - 21);
                drawRegion(crashImage, 18, 34, 11, 10, offsetX
                        + alphaStep / 2 - 20, offsetY + boxHeight / 2
                        + 5);
                drawRegion(crashImage, 18, 34, 11, 10, offsetX
                        + alphaStep / 2 + 5, offsetY + boxHeight / 2
                        + 5);
            }
        }
    }

    /**
     * Picks a tutorial message from tutorialStage and tutorialStep. The text id is a base plus tutorialStep, so
     * phase 1 with tutorialStep 2 shows 140. The second and third groups of checks can draw another box
     * over the first in the same place.
     */
    public final void drawTutorialText() {
        TextRenderer.setPalette(0);
        if (tutorialStage == 1) {
            if (tutorialStep >= 0 && tutorialStep <= 4)
                drawTutorialMessage(138 + tutorialStep);
            if (tutorialStep == 15)
                drawTutorialMessage(142);
        } else if (tutorialStage == 2) {
            if (tutorialStep >= 0 && tutorialStep <= 5) {
                drawTutorialMessage(154 + tutorialStep);
            } else if (tutorialStep != 3) {
                if (tutorialStep == 100)
                    drawTutorialMessage(160);
                else if (tutorialStep == 101)
                    drawTutorialMessage(161);
            }
        } else if (tutorialStage == 3) {
            // In phase 3, tutorialStep 100 becomes 8 and no message is drawn this frame. The next call
            // shows message 171.
            if (tutorialStep >= 0 && tutorialStep <= 7)
                drawTutorialMessage(163 + tutorialStep);
            else if (tutorialStep == 100)
                tutorialStep = 8;
        } else if (tutorialStage == 4 && tutorialStep >= 0 && tutorialStep <= 8)
            drawTutorialMessage(172 + tutorialStep);
        if (tutorialStage == 1) {
            if (tutorialStep == 16)
                drawTutorialMessage(182);
            else if (tutorialStep == 17)
                drawTutorialMessage(183);
            else if (tutorialStep == 18)
                drawTutorialMessage(184);
            else if (tutorialStep == 19) {
                drawTutorialMessage(186);
                tutorialStep = 15;
            }
        }
        if (tutorialStage == 1 && tutorialStep == 20)
            drawTutorialMessage(188);
        else if (tutorialStage == 2 && tutorialStep >= 50 && tutorialStep <= 60) {
            drawTutorialMessage(188);
        } else if (tutorialStage == 3 && tutorialStep == 32) {
            drawTutorialMessage(188);
            signalStates[0] = 2;
            signalStates[1] = 2;
            signalStates[2] = 2;
            signalStates[3] = 2;
        } else if (tutorialStage == 4 && tutorialStep == 32)
            drawTutorialMessage(190);
    }

    /**
     * Fills a 37 pixel black band along the bottom of the screen. Text id textId is drawn in it,
     * starting 30 pixels above the bottom edge, in a column GameData.messageWidth wide that is
     * centred on the screen.
     */
    public final void drawTutorialMessage(int textId) {
        int boxX = (screenWidth - GameData.messageWidth) / 2;
        fillRect(0, screenHeight - 35 - 2, screenWidth, 35 + 2,
                rgb(0, 0, 0));
        TextBundle.drawWrappedTextById(boxX, screenHeight - 31 - -1, textId, GameData.messageWidth, 10);
    }

    /**
     * Picks the player's face (playerFace) and the face on the right (rivalFace) by comparing
     * playerGauge with rivalGauge. Each face is a 20 pixel row of playerImage. For example,
     * with playerGauge 40 and rivalGauge 70, 40 is below 65 and above 10 but not above 50, so
     * playerFace is 3. For the right face, 70 is at least 40 + 20, so rivalFace is 1.
     */
    public final void drawFaces() {
        if (missionMode) {
            // While bonusDelay counts down, playerFace 1 is forced.
            if (bonusDelay != 0) {
                playerFace = 1;
                bonusDelay--;
                if (bonusDelay < 0)
                    bonusDelay = 0;
            } else if (tipActive == 1)
                playerFace = 1;
            else if (playerGauge <= 10)
                playerFace = 3;
            else
                playerFace = 0;
        } else if (level == 1) {
            // On level 1 fixed values are used instead of rivalGauge: 90, 10 and 20.
            if (playerGauge >= 90)
                playerFace = 1;
            else if (tipActive == 1)
                playerFace = 1;
            else if (playerGauge <= 10)
                playerFace = 3;
            else if (playerGauge <= 20)
                playerFace = 2;
            else
                playerFace = 0;
        } else if (playerGauge < rivalGauge - 5 && tipActive != 1) {
            if (playerGauge <= 10 && playerGauge <= rivalGauge || playerGauge <= rivalGauge - 20) {
                if (playerFace != 3)
                    playerFace = 3;
            } else if (playerFace != 2)
                playerFace = 2;
        } else if (playerGauge >= 90 && playerGauge >= rivalGauge
                || playerGauge >= rivalGauge + 20 || tipActive == 1) {
            if (playerFace != 1)
                playerFace = 1;
        } else if (playerFace != 0)
            playerFace = 0;
        // In state 12294 playerFace depends only on fixed steps of playerGauge: 90, 70 and 25.
        if (state == 12294) {
            if (playerGauge >= 90)
                playerFace = 1;
            else if (playerGauge >= 70)
                playerFace = 0;
            else if (playerGauge >= 25)
                playerFace = 2;
            else
                playerFace = 3;
        }
        if (rivalGauge >= playerGauge) {
            if (rivalGauge >= 90
                    && rivalGauge >= playerGauge || rivalGauge >= playerGauge
                    + 20) {
                // Changing rivalFace restarts the shared frame, and that counter also drives
                // other animations.
                if (rivalFace != 1) {
                    rivalFace = 1;
                    frame = 0;
                }
            } else if (rivalFace != 0) {
                rivalFace = 0;
                frame = 0;
            }
        } else if (rivalGauge <= 10
                && rivalGauge <= playerGauge || rivalGauge <= playerGauge
                - 20) {
            if (rivalFace != 3) {
                rivalFace = 3;
                frame = 0;
            }
        } else if (rivalFace != 2) {
            rivalFace = 2;
            frame = 0;
        }
        if (state == 12292 && tutorialStage == 4)
            playerFace = 1;
        drawRegion(playerImage, 0, 20 * playerFace, 23, 20, 0, 0);
        // The right-hand face is hidden in states 12292 and 12294, during the bonus round and on
        // level 1.
        if (state != 12292 && state != 12294
                && !missionMode && level != 1)
            drawRegion(playerImage, 23, 20 * rivalFace, 23, 20,
                    screenWidth - 23, 0);
    }

    public final void drawTutorialPartTitle() {
        TextRenderer.setPalette(0);
        // Shows the phase title only at the first tutorial step. The black box is at least 80
        // pixels wide and grows to fit the text plus 2.
        if (state == 12292 && tutorialStep == 0) {
            String title = lookupString(33) + " " + tutorialStage;
            int textWidth = TextRenderer.measureText(title);
            int boxWidth = textWidth + 2 > 80 ? textWidth + 2 : 80;
            fillRect((screenWidth - boxWidth) / 2, drawY + 5, boxWidth,
                    16, rgb(0, 0, 0));
            TextBundle.drawWrappedText((screenWidth - textWidth) / 2, drawY + 10, title,
                    screenWidth, 10, true);
        }
    }

    /**
     * In phase 1, tutorialStep 16 to 18 shows 1/3 to 3/3. In phase 2, tutorialStep 6 to 49 shows tutorialStep -
     * 6, so 10 shows "4/20". The window starts at y -12 and runs past the right edge, so only its
     * lower left part is on screen.
     */
    public final void drawTutorialProgress() {
        TextRenderer.setPalette(0);
        if (tutorialStage == 1) {
            if (tutorialStep > 15 && tutorialStep < 19) {
                String progress = "" + (tutorialStep - 15) + "/3";
                int width = TextRenderer.measureText(progress);
                drawWindow(0, screenWidth - width - 10, -12, width + 10 + 12, 30, 0, 0, 0, 0, 0);
                TextRenderer.setPalette(0);
                drawTextLine(screenWidth - 3 - width, 5, progress);
            }
        } else if (tutorialStage == 2 && tutorialStep > 5 && tutorialStep < 50) {
            String progress = "" + (tutorialStep - 6) + "/20";
            int width = TextRenderer.measureText(progress);
            drawWindow(0, screenWidth - width - 10, -12, width + 10 + 12, 30, 0, 0, 0, 0, 0);
            TextRenderer.setPalette(0);
            drawTextLine(screenWidth - 3 - width, 5, progress);
        }
    }

    public final void startAcademy() {
        // Levels other than 15 load their picture again on every call. The picture is centred in
        // the screen minus a 40 pixel band at the bottom, its bottom edge and width are recorded,
        // and it is released at once. If loading fails, storyBottom and storyWidth keep their previous
        // values.
        if (level != 15) {
            backgroundColor = rgb(0, 0, 0);
            drawOutlineShape(0, 0, screenWidth, screenHeight, backgroundColor, 10);
            try {
                splashImage = Image.createImage("/storybg_" + storyImageIds[level - 1] + ".png");
                int top = (screenHeight - 40 - splashImage.getHeight()) / 2;
                drawBackRegion(splashImage,
                        (screenWidth - splashImage.getWidth()) / 2,
                        top, -2, 0, 0, splashImage.getWidth(),
                        splashImage.getHeight());
                storyBottom = top + splashImage.getHeight();
                storyWidth = splashImage.getWidth();
                splashImage = null;
                System.gc();
            } catch (Exception exception) {
                // without the picture only the plain background is shown
            }
            drawImage(backBuffer, 0, 0);
        } else {
            // Level 15 has no picture. The base line is placed 47 pixels above the bottom and
            // spans the full screen width.
            storyBottom = screenHeight - 32 - 2 - 13;
            storyWidth = screenWidth;
            setupLevel(0);
        }
    }

    /**
     * Draws a 100x100 panel, 2 pixels above centre and 4 more when tallLayout is false, with an
     * inner box 84x52 that starts 44 pixels down. backgroundColor is reused as a scratch colour.
     * It sets mode to 2.
     */
    public final void startSkillSelect() {
        backgroundColor = rgb(40, 100, 150);
        drawOutlineShape(0, 0, screenWidth, screenHeight, backgroundColor, 10);
        int panelX = (screenWidth - 100) / 2;
        int panelY = (screenHeight - 100) / 2 - 2;
        if (!tallLayout)
            panelY -= 4;
        drawMenuWindow(0, panelX, panelY, 100, 100);
        backgroundColor = rgb(90, 110, 150);
        int innerY = panelY + 44;
        drawOutlineShape(panelX + 8, innerY, 84, 52, backgroundColor, 10);
        // Both kind 11 calls pass the same y at both ends, one just above the inner box and one
        // along its bottom edge.
        drawOutlineShape(panelX + 8 + 1, innerY - 1, panelX + 100 - 8
                - 2, innerY - 1, backgroundColor, 11);
        drawOutlineShape(panelX + 8 + 1, innerY + 52, panelX + 100 - 8
                - 2, innerY + 52, backgroundColor, 11);
        drawImage(backBuffer, 0, 0);
        step = 2;
    }

    /*
     * A Canvas that draws the game's screens onto the shared screenGraphics from a large pool of
     * static state: stage select, title logo, an end-sequence state machine, a level-up burst, list
     * and info panels, HUD overlays, goal counters and the in-game view. Nearly every method reads
     * screenWidth, screenHeight, drawX, drawY and the frame counter frame. frame drives
     * blinking (through modulo tests) and phase changes (through thresholds). Several methods move
     * drawY or drawX for the duration of a draw and then move them back, so the order of those
     * adjustments matters. Text goes through BitmapFont and TextBox, whose palette must be set before
     * each draw.
     * All drawing state is static, so every helper and every instance sees the same values. The
     * methods assume screenGraphics, the screen size and the images are set before they run.
     */

    /**
     * Draws three reward slots 28 px apart with boxed value labels, a blinking frame around the
     * selected slot, the slot's title and a wrapped description. In modes 3 and 4 the description
     * is replaced by fixed strings and the text is shifted to stay centred.
     */
    public final void drawSkillSelect() {
        drawImage(backBuffer, 0, 0);
        // Centres a 100x100 panel and lifts it 28 px; with screenHeight 176 the top is 76/2 - 2 -
        // 26 = 10.
        int left = (screenWidth - 100) / 2;
        int top = (screenHeight - 100) / 2 - 2 - 26;
        if (!tallLayout) {
            top -= 4;
        } else {
            drawMenuTitle(top + 10);
        }
        // The highlight is visible on frames 0 to 2 of every 6; for modes above 2 it stays on
        // without blinking.
        if (frame % 6 < 3 || step > 2) {
            // Each ring moves in one pixel horizontally and out one pixel vertically, so the outer
            // set runs from 25x32 to 21x36. For skillCursor 1 the first ring starts at left + 35.
            for (int ring = 0; ring < 3; ++ring) {
                fillRectQuick(left + 7 + ring + skillCursor * 28, top + 33 - ring, 25 - ring * 2, 32 + ring * 2, rgb(0xFF, 0x69, 0xFF));
            }
            for (int ring = 0; ring < 3; ++ring) {
                fillRectQuick(left + 8 + ring + skillCursor * 28, top + 34 - ring, 23 - ring * 2, 30 + ring * 2, rgb(0x8C, 0, 0x9C));
            }
        }
        int[] slotValues = new int[]{firstSkillLevel, secondSkillLevel, thirdSkillLevel};
        // Button images are taken from the sheet in reverse order: button 0 uses the 21 px cell at
        // y = 42 and button 2 the cell at y = 0.
        for (int button = 0; button < 3; ++button) {
            drawRegion(academyImage, 0, (2 - button) * 21, 21, 21, left + 9 + button * 28, top + 33);
        }
        top -= 13;
        String description;
        TextRenderer.setPalette(2);
        int slot;
        for (slot = 0; slot < 3; ++slot) {
            String label = new StringBuffer().append(lookupString(15)).append(slotValues[slot]).toString();
            // The label's left edge works out to left + 20 + slot*28 - width/2, which centres it
            // on the 21 px box starting at left + 9 + slot*28. For example, a 10 px label starts
            // at left + 15.
            int centerShift = 4 - TextRenderer.measureText(label) / 2;
            fillRect(left + 9 + slot * 28, top + 69, 21, 8, rgb(90, 110, 150));
            drawLineRgb(left + 9 + slot * 28, top + 68, left + 9 + slot * 28, top + 69, 90, 110, 150);
            drawLineRgb(left + 21 + 8 + slot * 28, top + 68, left + 21 + 8 + slot * 28, top + 69, 90, 110, 150);
            drawLineRgb(left + 9 + 1 + slot * 28, top + 68 + 1 + 8, left + 9 + 1 + 21 - 3 + slot * 28, top + 68 + 1 + 8, 90, 110, 150);
            drawTextLine(left + 9 + 7 + slot * 28 + centerShift, top + 70, label);
        }
        // Modes 3 and 4 hide the slot title because their own message takes over the text area.
        if (step != 3 && step != 4) {
            TextRenderer.setPalette(2);
            int labelWidth = TextRenderer.measureText(lookupString(37 + skillCursor));
            TextBundle.drawTextById((screenWidth - labelWidth) / 2, top + 86, 37 + skillCursor);
        }
        TextRenderer.setPalette(0);
        // Stays at the loop's end value when no slot matches
        int shownValue = slot;
        if (skillCursor == 0) {
            shownValue = firstSkillLevel;
        } else if (skillCursor == 1) {
            shownValue = secondSkillLevel;
        } else if (skillCursor == 2) {
            shownValue = thirdSkillLevel + 1;
        }
        if (step == 3) {
            TextRenderer.setPalette(2);
            description = lookupString(43);
        } else if (step == 4) {
            TextRenderer.setPalette(0);
            description = lookupString(45);
        } else {
            TextRenderer.setPalette(0);
            description = new StringBuffer().append(shownValue + 1).append(" ").append(lookupString(40 + skillCursor)).toString();
        }
        // Rewraps on reload and on the first frame; in modes 3 and 4 it rewraps every frame, so
        // firstLine stays at 0 there.
        if (refreshText || frame == 1 || step == 3 || step == 4) {
            firstLine = 0;
            // Wraps to a width of 78 px; the returned line count is what the vertical centring
            // below uses.
            lastLine = findText(textBuffer, description, bufferLength, 78, lineWidths);
            TextBundle.resetWrapCache();
        }
        int textTop = top + 26 + 75;
        if (step == 3 || step == 4) {
            // In modes 3 and 4, the text moves down 6 px for each line short of two. A single line
            // with firstLine at 0 is drawn 6 px lower.
            textTop += (2 - lastLine - firstLine) * 6;
        }
        drawPageLines(left + 12, textTop);
        drawSoftKeys();
    }


    /**
     * Fills the screen with black, loads the title picture for the current language, draws it
     * centred, then drops the image and requests garbage collection before redrawing
     * backBuffer over it.
     */
    public final void startEnding() {
        backgroundColor = rgb(0, 0, 0);
        drawOutlineShape(0, 0, screenWidth, screenHeight, backgroundColor, 10);
        try {
            // The resource name is built from the language code; a code of "en" would give
            // "/title__en.png". A load failure is swallowed and leaves splashImage unchanged.
            splashImage = Image.createImage(new StringBuffer().append("/title__").append(MainCanvas.langCodes[MainCanvas.langIndex]).append(".png").toString());
        } catch (Exception ex) {
        }
        drawSprite(splashImage, (screenWidth - splashImage.getWidth()) / 2, drawY + 4 - 28);
        // Clearing the reference before System.gc lets the title image be reclaimed, because it is
        // needed only for this one draw.
        splashImage = null;
        System.gc();
        drawImage(backBuffer, 0, 0);
    }


    /**
     * Runs the end sequence as a state machine in endingPage. State 1 scrolls text upward for 107
     * frames. States 2 to 15 each show up to six rows from GameData.creditsTextIds[endingPage - 2],
     * revealed by sliding bars and then closed by growing bands. State 16 shows three centred
     * strings between dashed lines. State 17 shows logoImage, then saves and returns to the
     * title.
     */
    public final void drawEnding() {
        int rowIndex = 0;
        int[] rowY = new int[]{70, 74, 78, 90, 101, 111};
        // On entry to a state, rows 1 to 5 start off the right edge, 10 px apart; with screenWidth
        // 176, row 1 starts at 186 and row 5 at 226. Row 0 keeps its current value.
        if (endingRedraw) {
            for (int row = 1; row < 6; ++row) {
                endingBarEdges[row] = screenWidth + 10 * row;
            }
            endingPagePhase = 0;
            frame = 0;
            endingRedraw = false;
        }
        endingTimer -= 2;
        // For this draw, everything is placed 42 px higher; the shift is undone just before state
        // 17 and the background strip are handled.
        drawY -= 42;
        if (endingPage == 1) {
            fillRectQuick(0, 0, screenWidth, screenHeight, rgb(0, 0, 0));
        } else if (endingPage == 17) {
            fillRectQuick(0, 0, screenWidth, screenHeight, rgb(0xFF, 0xFF, 0xFF));
        } else {
            // Other states clear only the area below the text band, leaving the top of the screen
            // to the background strip drawn later.
            fillRectQuick(0, drawY + 70, screenWidth, screenHeight, rgb(0, 0, 0));
        }
        TextRenderer.setPalette(0);
        if (endingPage == 1) {
            TextBundle.drawWrappedTextById((screenWidth - 82) / 2, drawY + 130 + endingTimer, 29, 82, 10);
            // The test reduces to endingTimer <= -215. Because the decrement comes before drawing,
            // the text settles at -217 and stops scrolling.
            if (drawY + 240 + endingTimer <= drawY + 25) {
                endingTimer = -215;
            }
            if (frame >= 107) {
                endingPage = 2;
                frame = 0;
                endingRedraw = true;
            }
        } else if (endingPage > 1 && endingPage < 16) {
            // Draws in three passes: the centred text, then accent bars from the left edge to
            // endingBarEdges that cover the text, then a tile at each bar's end. Each bar shrinks by 5
            // px per frame, uncovering the text from the right.
            for (int row = 0; row < 6; ++row) {
                // A zero entry marks an empty row, and no text or tile is drawn for it.
                if (GameData.creditsTextIds[endingPage - 2][row] != 0) {
                    rowWidths[row] = TextRenderer.measureText(lookupString(GameData.creditsTextIds[endingPage - 2][row]));
                    TextBundle.drawWrappedTextById((screenWidth - rowWidths[row]) / 2, drawY + rowY[row], GameData.creditsTextIds[endingPage - 2][row], 176, 10);
                }
            }
            for (int row = 0; row < 6; ++row) {
                if (endingBarEdges[row] > 0) {
                    fillRectQuick(0, drawY + rowY[row] - 3, endingBarEdges[row], 14, accentColor);
                }
            }
            for (int row = 0; row < 6; ++row) {
                if (GameData.creditsTextIds[endingPage - 2][row] != 0) {
                    if (row == 5) {
                        // Row 5 reuses tile 0 instead of a sixth tile.
                        drawCarFrame(3, 0, endingBarEdges[row], drawY + rowY[row]);
                    } else {
                        drawCarFrame(3, row, endingBarEdges[row], drawY + rowY[row]);
                    }
                }
                // Bars shrink even on empty rows, so the phase check below still fires when row 2
                // or row 5 is unused.
                endingBarEdges[row] -= 5;
            }
            if (endingPagePhase == 0) {
                // With screenWidth 176, row 2 starts at 196 and passes -20 after 44 frames, before
                // row 5 (starting at 226) passes -30. Either one moves the state to the closing
                // phase.
                if (endingBarEdges[5] < -30 || endingBarEdges[2] < -20) {
                    endingPagePhase = 1;
                    frame = 0;
                }
            } else if (endingPagePhase == 1) {
                // On frames 31 to 40, two bands grow inward from the top and bottom of each row
                // strip, one pixel per frame each, until they cover the text.
                if (frame > 30 && frame <= 40) {
                    for (int row = 0; row < 6; ++row) {
                        fillRectQuick(0, drawY + rowY[row] - 2, screenWidth, frame - 30, accentColor);
                        fillRectQuick(0, drawY + rowY[row] - 2 + 13 - (frame - 30), screenWidth, frame - 30, accentColor);
                    }
                }
                if (frame >= 40) {
                    // The next state begins with restaggered bars; after state 15 this leads into
                    // state 16.
                    ++endingPage;
                    endingRedraw = true;
                }
            }
        } else if (endingPage == 16) {
            TextRenderer.setPalette(2);
            int titleWidth = TextRenderer.measureText(lookupString(351));
            TextBundle.drawTextById((screenWidth - titleWidth) / 2, drawY + 86, 351);
            TextRenderer.setPalette(0);
            int secondWidth = TextRenderer.measureText(lookupString(352));
            TextBundle.drawTextById((screenWidth - secondWidth) / 2, drawY + 86 + 12, 352);
            int thirdWidth = TextRenderer.measureText(lookupString(353));
            TextBundle.drawTextById((screenWidth - thirdWidth) / 2, drawY + 86 + 24, 353);
            // Two dashed lines, 40 px apart, made of 5 px dashes every 7 px across 120 px starting
            // at drawX.
            for (int dashX = 0; dashX < 120; dashX += 7) {
                for (int line = 0; line < 2; ++line) {
                    fillRectQuick(drawX + dashX, drawY + 80 + 40 * line, 5, 1, rgb(0xFF, 0xFF, 0xFF));
                }
            }
            if (frame >= 40) {
                endingPage = 17;
                frame = 0;
            }
        }
        drawY -= -42;
        if (endingPage == 17) {
            try {
                // The exception is swallowed, so a missing logoImage still lets the timer below
                // finish the sequence.
                drawRegion(logoImage, 0, 0, logoImage.getWidth(), logoImage.getHeight(), screenWidth / 2 - logoImage.getWidth() / 2, (screenHeight - logoImage.getHeight()) / 2);
            } catch (Exception ex) {
            }
            // After 30 frames of the ending picture, saveGame is called with 3, the title state
            // 4099 is set with its sound, and the counters are cleared. Each failing call is
            // swallowed on its own so the later steps still run.
            if (frame > 30) {
                try {
                    MainCanvas.saveGame(3);
                } catch (Exception ex) {
                }
                state = 4099;
                try {
                    playSound(20);
                } catch (Exception ex) {
                }
                MainCanvas.loadOptionImages();
                resetMenu();
                menuIndex = 0;
                frame = 0;
                step = 0;
            }
        }
        if (endingPage != 16) {
            // Redraws the top of backBuffer down to drawY + 28, hiding anything drawn above
            // the text band. This happens in state 1, on a phase's first frame, or while a message
            // is showing.
            if (endingPage == 1 || frame == 0 || fullRedraw > 0) {
                drawRegion(backBuffer, 0, 0, backBuffer.getWidth(), drawY + 70 - 42, 0, 0);
            }
        }
        if (endingPage != 17) {
            drawSoftKeys();
        }
    }


    /**
     * Plays a six-frame star burst for frame from 1 to 6, and otherwise draws a centred
     * outlined message. Each table row is one frame: entry 0 is the position of the large 15x14
     * star relative to drawX and drawY, and entries 1 to 9 place the smaller sparkles
     * relative to it.
     */
    public final void drawLevelUp() {
        int[][] offsetsX = new int[][]{{67, 9, 2, -7, 16, 10, 19, 5, 1, -6}, {39, 15, 24, 33, 10, 18, 8, 26, 31, 0}, {53, -8, -8, -34, 0, -14, 7, -4, -12, -7}, {73, -8, -17, -26, -9, -16, -2, -16, -23, -28}, {67, 9, 2, -7, 16, 10, 19, 5, 1, -6}, {39, 15, 24, 33, 10, 18, 8, 26, 31, 0}};
        int[][] offsetsY = new int[][]{{60, 15, 23, 25, 12, 26, 4, 14, 20, 20}, {62, -9, -3, -1, 24, -1, -9, -7, -7, 0}, {84, 1, -7, -4, -3, -3, -4, 10, 7, -25}, {79, 9, 5, 2, -1, 14, 17, -1, 9, -7}, {60, 15, 23, 25, 12, 26, 4, 14, 20, 20}, {62, -9, -3, -1, -4, -1, -9, -7, -7, 0}};
        drawImage(backBuffer, 0, 0);
        for (int index = 0; index < activeCars; ++index) {
            updateVehicle(index);
        }
        // shiftY makes drawY equal to screenHeight/2 - 79 during the draw; with screenHeight
        // 176, that is 9, and the message baseline lands at 9 + 65 + 5 = 79.
        int shiftY = -(drawY + 65) + screenHeight / 2 - 10;
        drawY -= 4;
        drawY += shiftY;
        if (frame > 0 && frame < 7) {
            drawRegion(levelUpStarImage, 0, 0, 15, 14, drawX + offsetsX[frame - 1][0], drawY + offsetsY[frame - 1][0]);
            drawRegion(levelUpStarImage, 15, 0, 7, 7, drawX + offsetsX[frame - 1][0] + offsetsX[frame - 1][1], drawY + offsetsY[frame - 1][0] + offsetsY[frame - 1][1]);
            drawRegion(levelUpStarImage, 15, 7, 7, 7, drawX + offsetsX[frame - 1][0] + offsetsX[frame - 1][2], drawY + offsetsY[frame - 1][0] + offsetsY[frame - 1][2]);
            drawRegion(levelUpStarImage, 15, 14, 7, 7, drawX + offsetsX[frame - 1][0] + offsetsX[frame - 1][3], drawY + offsetsY[frame - 1][0] + offsetsY[frame - 1][3]);
            drawRegion(levelUpStarImage, 0, 15, 5, 5, drawX + offsetsX[frame - 1][0] + offsetsX[frame - 1][4], drawY + offsetsY[frame - 1][0] + offsetsY[frame - 1][4]);
            drawRegion(levelUpStarImage, 0, 15, 5, 5, drawX + offsetsX[frame - 1][0] + offsetsX[frame - 1][5], drawY + offsetsY[frame - 1][0] + offsetsY[frame - 1][5]);
            drawRegion(levelUpStarImage, 5, 15, 3, 3, drawX + offsetsX[frame - 1][0] + offsetsX[frame - 1][6], drawY + offsetsY[frame - 1][0] + offsetsY[frame - 1][6]);
            drawRegion(levelUpStarImage, 5, 15, 3, 3, drawX + offsetsX[frame - 1][0] + offsetsX[frame - 1][7], drawY + offsetsY[frame - 1][0] + offsetsY[frame - 1][7]);
            drawRegion(levelUpStarImage, 5, 15, 3, 3, drawX + offsetsX[frame - 1][0] + offsetsX[frame - 1][8], drawY + offsetsY[frame - 1][0] + offsetsY[frame - 1][8]);
            // The tenth sparkle is drawn only when both of its offsets are non-zero, so frames
            // with a 0 there show nine sparkles.
            if (offsetsX[frame - 1][9] != 0 && offsetsY[frame - 1][9] != 0) {
                drawRegion(levelUpStarImage, 5, 15, 3, 3, drawX + offsetsX[frame - 1][0] + offsetsX[frame - 1][9], drawY + offsetsY[frame - 1][0] + offsetsY[frame - 1][9]);
            }
        } else {
            String message = lookupString(373) + " !";
            int textX = (screenWidth - TextRenderer.measureText(message)) / 2;
            int textY = drawY + 65;
            TextRenderer.drawOutlinedText(screenGraphics, textX, textY + 5, message, 2, 3);
        }
        // drawX stays 4 px further right and drawY stays 4 px lower after each call, because
        // only shiftY is taken back.
        drawX -= -4;
        drawY -= shiftY;
    }


    /**
     * Draws a window of wrapped option rows taken from string 0, with a cursor, a selection box
     * and corners. The value string 7 + soundOn is drawn on row cursorLeft and highlighted
     * when difficulty equals cursorLeft. drawY ends 20 px lower than on entry.
     */
    public final void drawPauseMenu() {
        drawY -= 10;
        // Width and height both come from lookups keyed by state.
        int panelWidth = menuWidth(state);
        int panelHeight = menuHeight(state);
        drawWindow(0, (screenWidth - panelWidth) / 2, drawY + 16, panelWidth, panelHeight, 0, 0, 0, 0, 0);
        drawMenuTitle(drawY + 2);
        // The selection box and the corners are drawn with drawY moved by menuLineHeight - 10, and
        // the move is undone right after.
        drawY += menuLineHeight - 10;
        drawSelectionBox();
        drawFrameCorners();
        drawY -= menuLineHeight - 10;
        String[] entries = new String[GameData.pauseItemCount];
        TextBundle.wrapText(TextBundle.lines, lookupString(0), 120);
        TextRenderer.setPalette(0);
        // The rows start 13 px plus one menuLineHeight below the window, and each row is one menuLineHeight
        // further down.
        int listTop = drawY + 26 / 2 + menuLineHeight;
        for (int row = 0; row < GameData.pauseItemCount; ++row) {
            int lineIndex = row;
            // One wrapped line is skipped in the list
            if (row > GameData.pauseQuit - 1) {
                ++lineIndex;
            }
            entries[row] = (String) TextBundle.lines.elementAt(lineIndex);
            TextBundle.drawText(drawX + 4 + 22, listTop + row * menuLineHeight, entries[row]);
        }
        TextRenderer.setPalette(pauseIndex == GameData.pauseSound ? 2 : 0);
        drawTextLine(drawX + 4 + 81, listTop + GameData.pauseSound * menuLineHeight, lookupString(7 + soundOn));
        drawY -= 10;
        drawSoftKeys();
    }


    /**
     * Shows either a goal panel or a level description, chosen by missionMode. missionMode only stays
     * set on levels that are a multiple of 3. drawY ends 15 px lower than on entry.
     */
    public final void drawReadyScreen() {
        drawY -= 40;
        if (level % 3 != 0) {
            missionMode = false;
        }
        if (missionMode) {
            // Opening the goal panel resets both goal counters to zero.
            missionProgress[0] = 0;
            missionProgress[1] = 0;
            int panelWidth = 80;
            int panelX = (screenWidth - panelWidth) / 2;
            int panelY = drawY + 41;
            int panelHeight = 65;
            drawWindow(0, panelX, panelY, panelWidth, panelHeight, 0, 0, 0, 0, 0);
            drawImage(frameImage, panelX - 7, panelY - 9);
            TextRenderer.setPalette(0);
            int titleX = drawX + 35;
            int titleY = drawY + 50 + 0;
            TextBundle.drawTextById(titleX, titleY, 34);
            for (int goal = 0; goal < 2; ++goal) {
                int itemX = drawX + 38 - 0;
                int itemY = drawY + 68 + 0 + goal * 18;
                // Goals are read from GameData at [missionId - 1][goal + missionPart*2], so
                // missionId must be at least 1 and missionPart picks a pair of columns. missionPart 1
                // uses columns 2 and 3.
                drawIcon(GameData.missionGoalIcons[missionId - 1][goal + missionPart * 2], itemX, itemY - 4);
                drawTextLine(itemX + 0 + 22, itemY + 0, "x");
                String text = new StringBuffer().append("").append(GameData.missionGoalTargets[missionId - 1][goal + missionPart * 2]).toString();
                // The target count is right-aligned so it ends at itemX + 44.
                drawTextLine(itemX + 0 + 44 - TextRenderer.getTextWidth(text), itemY + 0, text);
            }
        } else {
            String text = lookupString(61 + (level - 1));
            int panelWidth = 96;
            int panelX = (screenWidth - panelWidth) / 2;
            int panelY = drawY + 35;
            // The description is string 61 + (level - 1), wrapped to 82 px. The panel
            // grows 10 px per line, so three lines give a height of 66.
            lastLine = TextBundle.wrapText(TextBundle.lines, text, 82);
            int panelHeight = 36 + lastLine * 10;
            drawWindow(0, panelX, panelY, panelWidth, panelHeight, 0, 0, 0, 0, 0);
            drawImage(frameImage, panelX - 7, panelY - 9);
            int labelShift = 0;
            // Labels for values above 108 are drawn 7 px further left.
            if (playCount > 108) {
                labelShift = 7;
            }
            drawCalendar(playCount, drawX + 6 + 14 - labelShift, drawY + 47);
            // Thirteen short blue dashes, 3 px long and 6 px apart, form a rule under the label.
            for (int dash = 0; dash < 13; ++dash) {
                drawLineRgb(drawX + 6 + 13 + dash * 6, drawY + 0 + 60, drawX + 6 + 16 + dash * 6, drawY + 0 + 60, 0, 0, 159);
            }
            TextRenderer.setPalette(0);
            TextBundle.drawWrappedText(drawX + 6 + 14, drawY - 1 + 68, text, 82, 10, false);
        }
        drawY += 25;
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
                if (frame % 10 < 5) {
                    this.drawGlyph(12, x + 1, y);
                    break;
                }
                this.drawGlyph(3, x + 1, y);
                break;
            }
            case 10: {
                if (frame % 10 < 5) {
                    this.drawGlyph(10, x + 1, y);
                    break;
                }
                this.drawGlyph(2, x + 1, y);
                break;
            }
            case 11: {
                if (frame % 10 < 5) {
                    this.drawGlyph(12, x + 1, y);
                    break;
                }
                this.drawGlyph(4, x + 1, y);
                break;
            }
            case 12: {
                if (frame % 10 < 5) {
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
        drawRegion(missionIconImage, glyphOffsets[glyphIndex], 0, width, 15, x, y);
    }


    /**
     * Draws the goal window in the top-right corner and shows the two counters in turn at the same
     * spot. Each counter is first capped at its target, and reaching the target sets its flag.
     */
    public final void drawMissionInfo() {
        int rightEdge = screenWidth - 37;
        int inset = 6;
        int panelX = rightEdge + inset;
        drawWindow(0, panelX - 7, -9, 49, 27, 0, 0, 0, 0, 0);
        TextRenderer.setPalette(0);
        for (int goal = 0; goal < 2; ++goal) {
            // The cap and the flag are updated even while that counter is not on screen.
            if (missionProgress[goal] >= GameData.missionGoalTargets[missionId - 1][goal + missionPart * 2]) {
                missionProgress[goal] = GameData.missionGoalTargets[missionId - 1][goal + missionPart * 2];
                missionGoals[goal] = true;
            }
            // The two counters take turns every 50 frames
            if ((goal != 0 || frame % 100 < 50) && (goal != 1 || frame % 100 >= 50)) {
                // Both counters share row 5, because goal is multiplied by 0.
                int iconY = 5 + goal * 0;
                drawIcon(GameData.missionGoalIcons[missionId - 1][goal + missionPart * 2], panelX - 3, iconY - 4);
                String progress = new StringBuffer().append(missionProgress[goal]).append("/").append(GameData.missionGoalTargets[missionId - 1][goal + missionPart * 2]).toString();
                int textWidth = TextRenderer.getTextWidth(progress);
                // With screenWidth 176, the text starts at 165; a 15 px string would end at 180,
                // so it is moved to start at 161 and end flush with the edge.
                if (panelX + 20 + 0 + textWidth > screenWidth) {
                    drawTextLine(screenWidth - textWidth, iconY + 0, progress);
                } else {
                    drawTextLine(panelX + 20 + 0, iconY + 0, progress);
                }
            }
        }
    }


    public final void initLevelData() {
        // level is 1-based here, as the threshold table is indexed from 0.
        scoreLimit = GameData.levelScores[level - 1];
    }


    /**
     * Draws up to three overlays on the same HUD plate at (23, 1). Each frame it can run a timed
     * random tip, a count over 5, and an alert arrow chosen by the selected entity's kind.
     */
    public final void drawEventMarker() {
        if (tipActive == 1) {
            if (tipTimer == 0) {
                // A tip line index is picked once per showing, when the timer is 0. The tip lasts
                // 11 frames and then tipActive is cleared.
                tipLineIndex = this.randomBetween(0, 7);
            }
            ++tipTimer;
            if (tipTimer > 10) {
                tipActive = 0;
                tipTimer = 0;
            }
            drawRegion(talkBoxImage, 0, 0, 42, 16, 23, 1);
            TextRenderer.setPalette(3);
            int lineCount = TextBundle.wrapText(TextBundle.lines, lookupString(35), screenWidth);
            // If the picked index is beyond the lines of the wrapped string, the plate is shown
            // with no text.
            if (tipLineIndex < lineCount) {
                String line = (String) TextBundle.lines.elementAt(tipLineIndex);
                TextBundle.drawText((44 - TextRenderer.measureText(line) / 2), 5, line);
            }
        }
        if (eventCarEntered == 1 && eventType != 5 && frame != 0) {
            drawRegion(talkBoxImage, 0, 0, 42, 16, 23, 1);
            TextRenderer.setPalette(3);
            String progress = new StringBuffer().append(lookupString(376)).append("/5").toString();
            TextBundle.drawText((44 - TextRenderer.measureText(progress) / 2), 5, progress);
        }
        if (alertType == 1 && alertTimer != 0 && eventCar != -1) {
            drawRegion(talkBoxImage, 0, 0, 42, 16, 23, 1);
            int arrowIndex = 0;
            // By default the arrow alternates between frames 0 and 1 every 3 frames; entity kinds
            // 1 to 4 replace this with a fixed frame.
            if (frame % 6 < 3) {
                arrowIndex = 1;
            }
            drawRegion(speedImage, 0, 0 + 15, 15, 10, 39, 3);
            if (eventCar >= 0 && eventCar < cars.length) {
                if (cars[eventCar][0] == 1) {
                    arrowIndex = 0;
                }
                if (cars[eventCar][0] == 2) {
                    arrowIndex = 1;
                }
                if (cars[eventCar][0] == 3) {
                    arrowIndex = 3;
                }
                if (cars[eventCar][0] == 4) {
                    arrowIndex = 2;
                }
            }
            // The arrow is hidden on every fourth frame, which makes it flicker.
            if (frame % 4 != 0) {
                drawRegion(whereImage, 9 * arrowIndex, 0, 9, 9, 29, 4);
            }
            // The alert ends on its own when alertTimer counts down to 0.
            --alertTimer;
            if (alertTimer == 0) {
                alertType = 0;
            }
        }
    }


    /**
     * Draws the play view: backBuffer, each vehicle, a blinking highlight on the selected
     * entity, the player portrait, and a 34 px black bar at the bottom holding the stage text. The text is
     * rewrapped and repaged when a reload is pending or a message is showing.
     */
    public final void drawHint() {
        if (refreshText || fullRedraw > 0) {
            // The stage text is string 9 + (hintType - 1), wrapped to GameData.messageWidth
            // pixels; textLineCount receives the line count.
            textLineCount = findText(textBuffer, lookupString(9 + (hintType - 1)), bufferLength, GameData.messageWidth, lineWidths);
            step = 0;
            firstLine = 0;
            lastLine = 3;
            // Three lines per page, rounded up
            if (textLineCount % 3 == 0) {
                // Seven lines give 7/3 + 1 = 3 pages, and six lines give exactly 2.
                pageCount = textLineCount / 3;
            } else {
                pageCount = textLineCount / 3 + 1;
            }
            refreshText = false;
        }
        drawImage(backBuffer, 0, 0);
        for (int index = 0; index < activeCars; ++index) {
            updateVehicle(index);
        }
        if (frame % 4 != 0) {
            // The box is placed from entity columns 4 and 7, offset by -6 on each axis; it is
            // skipped on every fourth frame.
            drawBlinkBox(cars[eventCar][4] - 7 + 1, cars[eventCar][7] - 5 - 1, 22, 22);
        }
        // Subtracting -5 places the portrait 5 px lower, so it overlaps the top of the black bar.
        drawPlayerPortrait(screenWidth - playerImage.getWidth(), screenHeight - 32 - 2 - playerImage.getHeight() - -5);
        fillRect(0, screenHeight - 32 - 2, screenWidth, 34, rgb(0, 0, 0));
        TextRenderer.setPalette(0);
        drawPageLines((screenWidth - GameData.messageWidth) / 2, screenHeight - 31 - -1);
        drawSoftKeys();
    }


    /**
     * Draws a yellow rectangle, then orange lines one pixel outside each edge. The lines stop
     * short at the corners, leaving the corners notched.
     */
    public final void drawBlinkBox(int x, int y, int width, int height) {
        screenGraphics.setColor(0xFF, 0xFF, 0);
        screenGraphics.drawRect(x, y, width, height);
        screenGraphics.setColor(0xFF, 0x82, 0);
        screenGraphics.drawLine(x - 1, y, x - 1, y + height);
        screenGraphics.drawLine(x + width + 1, y, x + width + 1, y + height);
        screenGraphics.drawLine(x, y - 1, x + width, y - 1);
        screenGraphics.drawLine(x, y + height + 1, x + width, y + height + 1);
    }

    /*
     * Draws the bottom command buttons for the current screen state and three scored mini-game panels
     * (a moving arrow to stop on a target, a four-key sequence, a six-slot countdown), all driven by
     * static fields that other code sets each frame. drawSoftKeys picks string codes from
     * state and related flags and passes each to drawButton, which uses isPositiveButton to put
     * it at the bottom left or bottom right. Each panel method lifts drawY by 44 while drawing and
     * adds it back before returning. When a round ends, the panel sets eventReward and plays a result
     * sound guarded by resultSoundPlayed, and on some ticks it bumps missionProgress and sets bonusDelay to 20.
     * These methods only ever set resultSoundPlayed to 1, so it must be 0 at the start of a round for the
     * result sound to play.
     */

  // 按当前界面状态绘制底部的命令按钮
  public final void drawSoftKeys() {
    // The first matching branch wins, so these special cases take precedence over the later 4100,
    // 4099 and 12296 branches.
    if (state == 4098
        || (state == 4099 && exitConfirm)
        || (state == 12296 && quitConfirm)
        || (state == 4100 && dialogOpen > 0 && modeIndex == 0)) {
      drawButton(386, screenHeight);
      drawButton(387, screenHeight);
    } else if (state == 4129) {
      drawButton(-201, screenHeight);
    } else if (state == 4101 || state == 4100) {
      drawButton(376, screenHeight);
      drawButton(377, screenHeight);
    } else if (state == 8193) {
      drawButton(384, screenHeight);
      drawButton(377, screenHeight);
    } else if (state == 8194) {
      // The first button of this pair is drawn only when MainCanvas.demoUrl is set.
      if (MainCanvas.demoUrl != null) {
        drawButton(384, screenHeight);
      }
      drawButton(377, screenHeight);
    } else if ((state == 4117)
        || (state == 4105)
        || (state == 4104)
        || (state == 4113)) {
      drawButton(377, screenHeight);
    } else if (state == 4112) {
      drawButton(380, screenHeight);
      drawButton(377, screenHeight);
    } else if (state == 4099 && !exitConfirm) {
      drawButton(376, screenHeight);
    } else if (state == 12297) {
      drawButton(376, screenHeight);
    } else if (state == 12291
        || state == 12289
        || state == 12290
        || (state == 12306 && step < 100)) {
      drawButton(379, screenHeight);
      drawButton(378, screenHeight);
    } else if (state == 12307) {
      if (step == 3) {
        drawButton(387, screenHeight);
        drawButton(386, screenHeight);
      } else {
        drawButton(376, screenHeight);
      }
    } else if (state == 12305) {
      drawButton(378, screenHeight);
    } else if (state == 12293) {
      if (gameStarted == 0) {
        drawButton(376, screenHeight);
      } else {
        drawButton(381, screenHeight);
      }
    } else if (state == 12306 && step == 100) {
      drawButton(376, screenHeight);
    } else if (state == 12294) {
      drawButton(381, screenHeight);
    } else if (state == 12295) {
      if (eventPhase == 0) {
        drawButton(376, screenHeight);
      }
    } else if (state == 12304) {
      drawButton(376, screenHeight);
    } else if (state == 12292) {
      // In state 12292 the 378 button is raised 37 px (35 + 2) for certain tutorialStep ranges per
      // phase; for example, phase 3 with tutorialStep 10 draws no 378 button.
      switch (tutorialStage) {
        case 1:
          if ((tutorialStep >= 0 && tutorialStep <= 5) || tutorialStep == 20) {
            drawButton(378, screenHeight - 35 - 2);
          }
          break;
        case 2:
          if ((tutorialStep >= 0 && tutorialStep <= 5) || tutorialStep >= 50) {
            drawButton(378, screenHeight - 35 - 2);
          }
          break;
        case 3:
          if ((tutorialStep >= 0 && tutorialStep <= 7) || tutorialStep >= 32) {
            drawButton(378, screenHeight - 35 - 2);
          }
          break;
        case 4:
          drawButton(378, screenHeight - 35 - 2);
          break;
        default:
          break;
      }
      // For phases 2 and 3 this repeats the switch's ranges so the music button sits in the same
      // raised row as 378; phases 1 and 4 always raise it, even where phase 1 drew no 378.
      if ((tutorialStage == 2 && tutorialStep >= 0 && tutorialStep <= 5)
          || (tutorialStage == 2 && tutorialStep >= 50)
          || tutorialStage == 1
          || tutorialStage == 4
          || (tutorialStage == 3 && tutorialStep >= 0 && tutorialStep <= 7)
          || (tutorialStage == 3 && tutorialStep >= 32)) {
        if (tutorialFromMenu == 1) {
          drawButton(377, screenHeight - 35 - 2);
        } else {
          drawButton(379, screenHeight - 35 - 2);
        }
      } else {
        if (tutorialFromMenu == 1) {
          drawButton(377, screenHeight);
        } else {
          drawButton(379, screenHeight);
        }
      }
    } else if (state == 12296) {
      if (hintActive) {
        // With a pause, 378 is raised 34 px; otherwise a single 376 is drawn only when neither
        // continue nor retry applies.
        drawButton(378, screenHeight - 32 - 2);
      } else if (!exitConfirm && !quitConfirm) {
        drawButton(376, screenHeight);
      }
    } else if (state == 12310) {
      // Lays a 14 px accentColor strip across the bottom before the button.
      if (endingPage == 1) {
        fillRect(0, screenHeight - 14, screenWidth, 14, accentColor);
      }
      drawButton(379, screenHeight);
    }
  }


  
  public final void drawButton(int code, int y)
  {
    String label;
    // -201 uses a literal label; every other code comes from lookupString.
    if (code == -201) {
      label = "OK";
    } else {
      label = lookupString(code);
    }

    TextRenderer.setPalette(0);
    int textW = TextRenderer.measureText(label);
    // The box is the text width plus 6; for example, 30 px of text gives 36, and the panel is then
    // 46 px wide (btnW + 10).
    int btnW = textW + 2 + 4;

    // The panel reaches from y - 14 to y + 14, so a raised button is clipped at y to hide its
    // lower half.
    if (y < screenHeight) {
      screenGraphics.setClip(0, 0, screenWidth, y);
    }

    int adj = 0;
    // On low-res screens adj is -1, so the panel starts 2 px lower (y - 12) and is 26 px tall
    // instead of 28.
    if (!tallLayout) {
      adj--;
    }

    if (isPositiveButton(code)) {
      // The left panel starts at x = -7, so its left edge and rounded side fall off-screen and the
      // text sits at x = 1.
      fillPanel(screenGraphics, 0, -7, (y - 10) - 4 - (adj * 2), (btnW + 7 + 3), (28 + adj * 2));
      drawFramedPanel(screenGraphics, 0, -7, (y - 10) - 4 - (adj * 2), (btnW + 7 + 3), (28 + adj * 2));
      int textX = 1;
      drawTextLine(textX, ((y - TextRenderer.font.lineHeight) + 5) - adj, label);
    } else {
      // The right panel is btnW + 10 wide from screenWidth - btnW - 3, so it runs 7 px past the
      // right edge.
      int btnX = screenWidth - btnW - 3;
      fillPanel(screenGraphics, 0, btnX, (y - 10) - 4 - (adj * 2), (btnW + 7 + 3), (28 + adj * 2));
      drawFramedPanel(screenGraphics, 0, btnX, (y - 10) - 4 - (adj * 2), (btnW + 7 + 3), (28 + adj * 2));
      // The text is right-aligned to end 1 px from the screen edge.
      int textX = screenWidth - 1 - TextRenderer.getTextWidth(label);
      drawTextLine(textX, ((y - TextRenderer.font.lineHeight) + 5) - adj, label);
    }
  }


  // 该按钮是否画在屏幕左下角（否则画在右下角）
  public static final boolean isPositiveButton(int code) {
    // Codes in this set are placed at the bottom left; all others go to the bottom right.
    if (code == 378 || code == 380 || code == 383 || code == 384 || code == 376 || code == 386 || code == -201) {
      return true;
    }
    return false;
  }


  // 绘制箭头对准小游戏面板并结算得分
  public final void drawTimingEvent()
  {
      boolean scoredThisFrame = false;

      // In state 12292 the panel is drawn 10 px higher; this is undone after drawing.
      if (state == 12292) {
          drawY -= 10;
      }

      drawX -= -15;
      drawY -= 44;
      drawWindow(0, drawX, drawY + 28, 90, 82, 0, drawX + 15, drawY + 56, 60, 10);
      int barY = drawY + 47;
      // Right end of the 60 px bar that starts at drawX + 15.
      int barRight = drawX + 103 - 30;
      drawLineRgb(drawX + 16, barY, barRight, barY, 0, 0, 159);
      fillRect(drawX + 15, barY + 1, 60, 4, rgb(0, 0, 159));
      drawLineRgb(drawX + 16, barY + 5, barRight, barY + 5, 0, 0, 159);
      drawLineRgb(drawX + 16, barY + 10, barRight, barY + 10, 0, 210, 255);
      int arrowY = drawY + 89 - 10;
      drawRegion(miniCityImage, 0, 0, 60, 20, drawX + 15, drawY + 57);

      fillRect(drawX + 15, arrowY - 5, 60, 16, rgb(0, 32, 80));
      fillRect(drawX + 15, arrowY - 5, 60, 16, rgb(0, 32, 80));
      drawLineRgb(drawX + 16, arrowY - 5 + 16, barRight, arrowY - 5 + 16, 0, 32, 80);
      // The target arrow sits at drawX + 62 - timingTarget * 2.
      drawRegion(starImage, 0, 0, 17, 11, drawX + 84 - 21 - timingTarget * 2 - 1, arrowY - 1);
      // The moving arrow follows frame, capped at 23: at frame 10 it is at drawX + 43, and
      // it stops at drawX + 17.
      drawRegion(starImage, 0, 22, 17, 11, drawX + 84 - 21 - (frame < 23 ? frame : 23) * 2, arrowY);

      // If fire has not been pressed by frame 35, 24 is used; it gets no marker, because markers
      // are drawn only below 24.
      if (frame > 35 && pressFrame == 0) {
          pressFrame = 24;
      }

      // A nonzero press means the result phase, drawn on every frame from here on.
      if (pressFrame != 0) {
          eventPhase++;
          drawRegion(backBuffer, screenWidth / 2 - 20, screenHeight - 12, 41, 12, screenWidth / 2 - 20, screenHeight - 12);

          if (pressFrame < 24) {
              drawRegion(starImage, 0, 11, 17, 11, drawX + 83 - 21 - pressFrame * 2, arrowY - 1);
          }

          // An exact hit scores 10 and a near hit (a press from target - 2 to target + 3) scores 3;
          // for example, with target 10, slots 8 and 13 score 3 and slot 14 scores 0.
          if (timingTarget == pressFrame) {
              eventReward = 10;
              if (secondSkillLevel != 0 && endlessLevel <= 0) {
                  drawPointsSummary(eventReward, secondSkillLevel);
                  eventReward += secondSkillLevel;
              } else {
                  drawPointsSummary(eventReward, secondSkillLevel);
              }

              // resultSoundPlayed makes the sound play once, and scoredThisFrame is true only on the frame that set
              // it.
              if (resultSoundPlayed == 0) {
                    playSound(25);
                  resultSoundPlayed = 1;
                  scoredThisFrame = true;
              }
          } else if (timingTarget >= pressFrame - 3 && timingTarget <= pressFrame + 2) {
              eventReward = 3;
              if (secondSkillLevel != 0 && endlessLevel <= 0) {
                  drawPointsSummary(eventReward, secondSkillLevel);
                  eventReward += secondSkillLevel;
              } else {
                  drawPointsSummary(eventReward, secondSkillLevel);
              }

              if (resultSoundPlayed == 0) {
                    playSound(2);
                  resultSoundPlayed = 1;
                  scoredThisFrame = true;
              }
          } else {
              eventReward = 0;
              drawPointsSummary(eventReward, 0);
              if (resultSoundPlayed == 0) {
                    playSound(17);
                  resultSoundPlayed = 1;
              }
          }

          // Counters move only if the sound was latched on this same frame and that frame's
          // level is a multiple of 3.
          if (timingTarget >= pressFrame - 3
                  && timingTarget <= pressFrame + 2
                  && level % 3 == 0
                  && missionMode
                  && scoredThisFrame) {
              if (missionId == 2) {
                  missionProgress[0]++;
              }

              if (missionId == 3 && missionPart == 0) {
                  missionProgress[1]++;
              }

              if (missionId == 4 && missionPart == 1) {
                  missionProgress[1]++;
              }

              if (missionId == 5 && missionPart == 1) {
                  missionProgress[1]++;
              }

              bonusDelay = 20;
          }
      }

      drawX -= -15;
      if (state == 12292) {
          drawY += 10;
      }

      drawY -= -44;
  }


  // 绘制按键顺序小游戏面板并结算得分
  public final void drawSequenceEvent()
  {
      boolean scoredThisFrame = false;
      drawY -= 44;
      // Window 108x92 at drawX + 6, holding a 90x47 inner area.
      drawWindow(0, drawX + 6, drawY + 28, 108, 92, 0, drawX + 15, drawY + 56, 90, 47);
      if (sequenceHits < 100) {
          drawLineRgb(drawX + 16, drawY + 47, drawX + 103, drawY + 47, 0, 0, 159);
          fillRect(drawX + 15, drawY + 48, 90, 4, rgb(0, 0, 159));
          drawLineRgb(drawX + 16, drawY + 52, drawX + 103, drawY + 52, 0, 0, 159);
          // During the 40-frame preview the bar is full, in three bands of 29, 29 and 30 px (88 in
          // total).
          if (frame < 40) {
              fillRect(drawX + 16, drawY + 48, 29, 4, rgb(255, 0, 0));
              drawLineRgb(drawX + 16, drawY + 49, drawX + 44, drawY + 49, 255, 143, 0);
              fillRect(drawX + 45, drawY + 48, 29, 4, rgb(255, 153, 0));
              drawLineRgb(drawX + 45, drawY + 49, drawX + 73, drawY + 49, 255, 183, 0);
              fillRect(drawX + 74, drawY + 48, 30, 4, rgb(255, 224, 0));
              drawLineRgb(drawX + 74, drawY + 49, drawX + 103, drawY + 49, 255, 255, 80);
          } else {
              int framesLeft;
              int fillWidth;
              // The remaining frames framesLeft scale to fillWidth ≈ framesLeft * 88 / sequenceTime px; for example, sequenceTime
              // 100 at frame 90 gives framesLeft = 50, divisor 880 and fillWidth = 56, so blue covers the rightmost
              // 32 px.
              if ((framesLeft = sequenceTime - (frame - 40)) > 0 && (fillWidth = framesLeft * 1000 / (sequenceTime * 1000 / 88)) > 0) {
                  fillRect(drawX + 16, drawY + 48, 88, 4, rgb(255, 0, 0));
                  drawLineRgb(drawX + 16, drawY + 49, drawX + 44 + 59, drawY + 49, 255, 143, 0);
                  fillRect(drawX + 45, drawY + 48, 59, 4, rgb(255, 153, 0));
                  drawLineRgb(drawX + 45, drawY + 49, drawX + 73 + 30, drawY + 49, 255, 183, 0);
                  fillRect(drawX + 74, drawY + 48, 30, 4, rgb(255, 224, 0));
                  drawLineRgb(drawX + 74, drawY + 49, drawX + 103, drawY + 49, 255, 255, 80);
                  fillRect(drawX + 15 + 89 - (88 - fillWidth), drawY + 48, 88 - fillWidth, 4, rgb(0, 0, 159));
              }
          }

          // Draws 29 single-pixel dots, 3 px apart, along the bar's lower edge.
          for (int dot = 0; dot < 29; dot++) {
              drawLineRgb(drawX + 19 + dot * 3, drawY + 51, drawX + 19 + dot * 3, drawY + 51, 0, 0, 159);
          }
      }

      // When the countdown runs out the round ends with state 100, which scores nothing.
      if (frame > 40 + sequenceTime) {
          sequenceHits = 100;
      }

      // Preview: each cell's outline alternates grey and yellow on even and odd frames, showing
      // the icon to copy.
      if (frame < 40 && sequenceHits < 100) {
          for (int cell = 0; cell < 4; cell++) {
              if (frame % 2 == 0) {
                  drawRectRgb(drawX + 18 + cell * 22, drawY + 69, 18, 19, 64, 72, 80);
              } else {
                  drawRectRgb(drawX + 18 + cell * 22, drawY + 69, 18, 19, 255, 255, 0);
              }

              drawRegion(whereImage, 0 + sequenceTarget[cell] * 9, 0, 9, 9, drawX + 21 + 2 + cell * 22, drawY + 72 + 2);
          }
      } else if (frame >= 40 || sequenceHits >= 100) {
          // The result is shown once the round has ended and more than 3 frames have passed.
          if (frame > 3 && sequenceHits >= 100) {
              eventPhase++;
              drawRegion(backBuffer, screenWidth / 2 - 20, screenHeight - 12, 41, 12, screenWidth / 2 - 20, screenHeight - 12);

              if (sequenceHits == 104) {
                  eventReward = 10 + timeBonus;
                  if (secondSkillLevel != 0 && endlessLevel <= 0) {
                      drawPointsSummary(eventReward, secondSkillLevel);
                      if (eventReward > 0) {
                          eventReward += secondSkillLevel;
                      }
                  } else {
                      drawPointsSummary(eventReward, secondSkillLevel);
                  }

                  // A positive score plays its sound only after frame 5; a zero score plays the
                  // miss sound without checking resultSoundPlayed.
                  if (resultSoundPlayed == 0 && frame > 5 && eventReward > 0) {
                        playSound(25);
                      resultSoundPlayed = 1;
                      scoredThisFrame = true;
                  } else if (eventReward == 0) {
                        playSound(17);
                      resultSoundPlayed = 1;
                  }
              } else if (sequenceHits == 103) {
                  eventReward = 3 + timeBonus;
                  if (eventReward < 0) {
                      eventReward = 0;
                  }

                  if (secondSkillLevel != 0 && endlessLevel <= 0) {
                      drawPointsSummary(eventReward, secondSkillLevel);
                      if (eventReward > 0) {
                          eventReward += secondSkillLevel;
                      }
                  } else {
                      drawPointsSummary(eventReward, secondSkillLevel);
                  }

                  if (resultSoundPlayed == 0 && frame > 5 && eventReward > 0) {
                        playSound(2);
                      resultSoundPlayed = 1;
                      scoredThisFrame = true;
                  } else if (eventReward == 0) {
                        playSound(17);
                      resultSoundPlayed = 1;
                  }
              } else if (sequenceHits >= 100) {
                  eventReward = 0;
                  drawPointsSummary(eventReward, 0);
                  if (resultSoundPlayed == 0 && frame > 5) {
                        playSound(17);
                      resultSoundPlayed = 1;
                  }
              }

              // Scored rounds bump missionProgress under the same tick and scoredThisFrame rules as
              // drawTimingEvent.
              if ((sequenceHits == 103 || sequenceHits == 104) && eventReward > 0 && level % 3 == 0 && missionMode && scoredThisFrame) {
                  if (missionId == 2) {
                      missionProgress[1]++;
                  }

                  if (missionId == 3 && missionPart == 0) {
                      missionProgress[1]++;
                  }

                  if (missionId == 4 && missionPart == 1) {
                      missionProgress[1]++;
                  }

                  if (missionId == 5 && missionPart == 1) {
                      missionProgress[0]++;
                  }

                  bonusDelay = 20;
              }
          } else {
              // Input phase: draws each entered icon, leaving unfilled cells empty.
              for (int cell = 0; cell < 4; cell++) {
                  drawRectRgb(drawX + 18 + cell * 22, drawY + 69, 18, 19, 64, 72, 80);
                  if (sequenceInput[cell] != -1) {
                      drawRegion(whereImage, 0 + sequenceInput[cell] * 9, 0, 9, 9, drawX + 21 + 2 + cell * 22, drawY + 72 + 2);
                  }
              }

              // 高亮第一个尚未输入的格子
              if (sequenceInput[0] == -1) {
                  drawRectRgb(drawX + 18 + 0, drawY + 69, 18, 19, 255, 255, 0);
              } else if (sequenceInput[1] == -1) {
                  drawRectRgb(drawX + 18 + 22, drawY + 69, 18, 19, 255, 255, 0);
              } else if (sequenceInput[2] == -1) {
                  drawRectRgb(drawX + 18 + 44, drawY + 69, 18, 19, 255, 255, 0);
              } else if (sequenceInput[3] == -1) {
                  drawRectRgb(drawX + 18 + 66, drawY + 69, 18, 19, 255, 255, 0);
              }
          }
      }

      drawY -= -44;
  }


  // 绘制六格计时小游戏面板并结算得分
  public final void drawMashEvent()
  {
      boolean scoredThisFrame = false;
      drawY -= 44;
      // windowX centres the 110 px window; barX starts 6 px left of it and is raised by 1 for the bar, then
      // lowered again.
      int windowX = (screenWidth - 110) / 2;
      drawWindow(0, windowX, drawY + 28, 110, 86, 0, windowX + 15 - 6, drawY + 56, 92, 47);
      int barX = windowX - 6;
      // While any slot is nonzero the round is active; when all are zero the result is drawn.
      if (mashTargets[0] + mashTargets[1] + mashTargets[2] + mashTargets[3] + mashTargets[4] + mashTargets[5] != 0) {
          barX++;
          drawLineRgb(barX + 16, drawY + 47, barX + 103, drawY + 47, 0, 0, 159);
          fillRect(barX + 15, drawY + 48, 90, 4, rgb(0, 0, 159));
          drawLineRgb(barX + 16, drawY + 52, barX + 103, drawY + 52, 0, 0, 159);
          int framesLeft;
          int fillWidth;
          // Same bar scaling as the step game, with mashTime - frame frames remaining.
          if ((framesLeft = mashTime - frame) > 0 && (fillWidth = framesLeft * 1000 / (mashTime * 1000 / 88)) > 0) {
              fillRect(barX + 16, drawY + 48, 88, 4, rgb(255, 0, 0));
              drawLineRgb(barX + 16, drawY + 49, barX + 44 + 59, drawY + 49, 255, 143, 0);
              fillRect(barX + 45, drawY + 48, 59, 4, rgb(255, 153, 0));
              drawLineRgb(barX + 45, drawY + 49, barX + 73 + 30, drawY + 49, 255, 183, 0);
              fillRect(barX + 74, drawY + 48, 30, 4, rgb(255, 224, 0));
              drawLineRgb(barX + 74, drawY + 49, barX + 103, drawY + 49, 255, 255, 80);
              fillRect(barX + 15 + 89 - (88 - fillWidth), drawY + 48, 88 - fillWidth, 4, rgb(0, 0, 159));
          }

          for (int dot = 0; dot < 29; dot++) {
              drawLineRgb(barX + 19 + dot * 3, drawY + 51, barX + 19 + dot * 3, drawY + 51, 0, 0, 159);
          }

          barX--;

          // The six slots form a 3x2 grid, 28 px apart across and 20 px down; for example, slot
          // index 4 is in column 1, row 1.
          for (int slot = 0; slot < 6; slot++) {
              fillRect(barX + 18 + slot % 3 * 28, drawY + 60 + slot / 3 * 20, 6, 7, rgb(0, 216, 255));
              drawLineRgb(barX + 19 + slot % 3 * 28, drawY + 59 + slot / 3 * 20, barX + 23 + slot % 3 * 28 - 1, drawY + 59 + slot / 3 * 20, 0, 216, 255);
              drawLineRgb(barX + 19 + slot % 3 * 28, drawY + 67 + slot / 3 * 20 + 0, barX + 23 + slot % 3 * 28 - 1, drawY + 67 + slot / 3 * 20 + 0, 0, 216, 255);
              TextRenderer.setPalette(3);
              drawTextLine(barX + 19 + slot % 3 * 28 + 0, drawY + 60 + slot / 3 * 20 + 1, "" + (slot + 1));
              if (mashTargets[slot] != 0) {
                  // The sprite column is 33 - count * 11, so counts 1, 2 and 3 use columns 22, 11
                  // and 0.
                  drawRegion(snowImage, 33 - mashTargets[slot] * 11, 0, 11, 11, barX + 25 - 2 + slot % 3 * 28 + 3, drawY + 61 + slot / 3 * 20 + 1);
              }
          }

          if (mashFlash > 0) {
              // mashKey is 1-based, so 1 is subtracted before the grid maths; the parity of
              // mashPresses picks one of two 17 px frames.
              drawRegion(snowImage, 0 + mashPresses % 2 * 17, 11, 17, 14, barX + 21 - 2 + (mashKey - 1) % 3 * 28 + 3, drawY + 57 + (mashKey - 1) / 3 * 20 + 1);
              mashFlash--;
          }
      } else {
          // Result branch, reached when every slot is zero.
          eventPhase++;
          drawRegion(backBuffer, screenWidth / 2 - 20, screenHeight - 12, 41, 12, screenWidth / 2 - 20, screenHeight - 12);
          barX++;
          drawLineRgb(barX + 16, drawY + 47, barX + 103, drawY + 47, 0, 0, 159);
          fillRect(barX + 15, drawY + 48, 90, 4, rgb(0, 0, 159));
          drawLineRgb(barX + 16, drawY + 52, barX + 103, drawY + 52, 0, 0, 159);
          // mashScoreFrame tracks frame until a nonzero score is set, then stays at the frame
          // of the first score.
          if (eventReward == 0) {
              mashScoreFrame = frame;
          }

          int framesLeft;
          int fillWidth;
          if ((framesLeft = mashTime - mashScoreFrame) > 0 && (fillWidth = framesLeft * 1000 / (mashTime * 1000 / 88)) > 0) {
              fillRect(barX + 16, drawY + 48, 88, 4, rgb(255, 0, 0));
              drawLineRgb(barX + 16, drawY + 49, barX + 44 + 59, drawY + 49, 255, 143, 0);
              fillRect(barX + 45, drawY + 48, 59, 4, rgb(255, 153, 0));
              drawLineRgb(barX + 45, drawY + 49, barX + 73 + 30, drawY + 49, 255, 183, 0);
              fillRect(barX + 74, drawY + 48, 30, 4, rgb(255, 224, 0));
              drawLineRgb(barX + 74, drawY + 49, barX + 103, drawY + 49, 255, 255, 80);
              fillRect(barX + 15 + 89 - (88 - fillWidth), drawY + 48, 88 - fillWidth, 4, rgb(0, 0, 159));
          }

          for (int dot = 0; dot < 29; dot++) {
              drawLineRgb(barX + 19 + dot * 3, drawY + 51, barX + 19 + dot * 3, drawY + 51, 0, 0, 159);
          }

          // Scored by thirds; for mashTime 100, below 33 scores 10, below 66 (33 * 2) scores 3,
          // and anything else scores 0.
          if (mashScoreFrame < mashTime / 3) {
              eventReward = 10;
              drawPointsSummary(eventReward, secondSkillLevel);
              if (resultSoundPlayed == 0) {
                    playSound(25);
                  resultSoundPlayed = 1;
                  scoredThisFrame = true;
              }
          } else if (mashScoreFrame < mashTime / 3 * 2) {
              eventReward = 3;
              drawPointsSummary(eventReward, secondSkillLevel);
              if (resultSoundPlayed == 0) {
                    playSound(2);
                  resultSoundPlayed = 1;
                  scoredThisFrame = true;
              }
          } else {
              eventReward = 0;
              drawPointsSummary(eventReward, secondSkillLevel);
              if (resultSoundPlayed == 0) {
                    playSound(17);
                  resultSoundPlayed = 1;
              }
          }

          // The missionId and missionPart cases here differ from the other two panels; bonusDelay
          // is set to 20 on every qualifying tick.
          if (mashScoreFrame < mashTime / 3 * 2 && level % 3 == 0 && missionMode && scoredThisFrame) {
              if (missionId == 1) {
                  missionProgress[1]++;
              }

              if (missionId == 3 && missionPart == 0) {
                  missionProgress[1]++;
              }

              if (missionId == 4 && missionPart == 1) {
                  missionProgress[1]++;
              }

              bonusDelay = 20;
          }
      }

      // After mashTime frames every slot is cleared, so the next draw takes the result branch.
      if (frame > mashTime) {
          for (int slot = 0; slot < 6; slot++) {
              mashTargets[slot] = 0;
          }
      }

      drawX -= -6;
      drawY -= -44;
  }

    /*
     * Draws the game's heads-up display: traffic lights with their fill gauges, the player and rival
     * meters, dialogs and portraits. It also loads the scene sprite tables and images from resources
     * and prepares each level by choosing a layout and music, resetting state and painting the
     * level map. Nearly all state sits in static fields that every method reads and writes, so the
     * order of calls matters. loadObjectData and loadImagePack must both succeed before buildLevelScene
     * does any setup. Dialog and light setup only happen on frames where frame is 0.
     * Canvas base class whose static fields hold the shared game state; the instance fields markerX,
     * markerY and loadingStartTime are the only per-object state.
     */

    /**
     * Places the bonus from the hundreds of bonusCountdown, then scores it by bumpCount: 0 errors give
     * 10, up to 5 errors give 3, and more give 0. Example: bonusCountdown 210 with 2 errors shows 3 at
     * x 23 on the left edge and adds 3 to extraPoints at once; bonusCountdown 200 would leave the 3 in
     * pendingBonus instead.
     */
    public final void awardBonus() {
        int x = 0;
        int y = 0;
        // the hundreds of bonusCountdown pick the screen edge where the bonus is shown
        if (bonusCountdown / 100 == 1) {
            // Centres a 50-pixel-wide area with an 8-pixel shift; on a 176-pixel screen this gives
            // x 71.
            x = screenWidth / 2 - 25 + 8;
            y = screenHeight - 11;
        } else if (bonusCountdown / 100 == 2) {
            x = 10;
            // Edges 2 and 4 follow the current layout's anchors, so layoutIndex must already be
            // set.
            y = GameData.centerLines[layoutIndex][13] - 11;
        } else if (bonusCountdown / 100 == 3) {
            x = screenWidth / 2 - 25 + 8;
            y = 7;
        } else if (bonusCountdown / 100 == 4) {
            x = screenWidth - 42;
            y = GameData.centerLines[layoutIndex][5] + 4;
        }
        // A hundreds digit outside 1 to 4 leaves x and y at 0, and the score is then shown at (13,
        // 0).
        if (bumpCount == 0) {
            starPoints = 10;
            pendingBonus = 10;
            drawStar(x + 13, y, 0);
            if (bonusCountdown % 100 == 10) {
                extraPoints += pendingBonus;
                pendingBonus = 0;
                return;
            }
        } else if (bumpCount <= 5) {
            starPoints = 3;
            pendingBonus = 3;
            drawStar(x + 13, y, 0);
            if (bonusCountdown % 100 == 10) {
                extraPoints += pendingBonus;
                pendingBonus = 0;
                return;
            }
        } else {
            starPoints = 0;
            pendingBonus = 0;
            drawStar(x + 13, y, 0);
            if (bonusCountdown % 100 == 10) {
                extraPoints += pendingBonus;
                pendingBonus = 0;
            }
        }
    }


    /**
     * Builds the dialog text only on the first frame and draws the panel, title, icon, text and
     * keys on every frame.
     */
    public final void drawEventIntro() {
        if (frame == 0) {
            // Opening any dialog sets every light to state 2.
            for (int i = 0; i < 4; i++) {
                signalStates[i] = 2;
            }
        }
        if (eventType == 3) {
            if (frame == 0) {
                // The hint is drawn once per dialog, but level 5 overrides it to hint 0 on every
                // frame.
                eventHintIndex = randomBetween(0, 7);
            }
            if (level == 5) {
                eventHintIndex = 0;
            }
        }
        if (frame == 0) {
            String text = "";
            if (eventType == 2) {
                text = new StringBuffer().append(lookupString(47)).append(" ").append(lookupString(48)).toString();
            } else if (eventType == 3) {
                text = new StringBuffer().append(lookupString(50)).append(" ").append(lookupString(52 + eventHintIndex)).append(". |")
                        .append(lookupString(51)).toString();
            } else if (eventType == 4) {
                text = lookupString(49);
            }
            firstLine = 0;
            // Wraps the text to 103 pixels into TextFormatter.lines; the line count then sets the
            // panel height on later frames.
            lastLine = TextBundle.wrapText(TextBundle.lines, text, 103);
        }
        // Height is 13 plus 10 per line, then reduced by 3. Example: 3 lines give 43 and then 40,
        // and on a 208-pixel screen top = (208 - 43 - 6) / 2 = 79.
        int height = 20 + lastLine * 10 - 7;
        int top = (screenHeight - height - 6) / 2;
        int left = (screenWidth - 111) / 2;
        left += 3;
        height -= 3;
        drawWindow(0, left, top, 111, height, 0, 0, 0, 0, 0);
        String title;
        if (eventType == 2) {
            title = lookupString(21);
        } else if (eventType == 3) {
            title = lookupString(20);
        } else {
            title = lookupString(22);
        }
        drawPanelTitle(title.toUpperCase(), left + 10, top - 38);
        drawImage(frameImage, left - 7, top - 9);
        TextRenderer.setPalette(0);
        // The text x uses the centred panel position without the 3-pixel shift applied to left, so
        // it sits 6 pixels in from the unshifted edge.
        drawPageLines((screenWidth - 111) / 2 + 6 + 0, top + 12 - 5);
        drawSoftKeys();
    }


    /**
     * Draws the fill gauge beside a light. With side 0 the side is taken from the vehicle's direction.
     */
    public final void drawWaitGauge(int car, int percent, int side) {
        int x = 0;
        int y = 0;
        // Because && binds tighter than ||, a nonzero side always wins, and side 0 falls back to
        // the car's direction in column 0. Example: side 1 takes this branch for any car.
        if (cars[car][0] == 1 && side == 0 || side == 1) {
            if (layoutIndex == 3) {
                x = GameData.roadEdges[layoutIndex][20] - 2 - 18 - 1 - 2;
                y = GameData.roadEdges[layoutIndex][7] - 8 + 9 + 1;
            } else {
                x = GameData.roadEdges[layoutIndex][0] - 2 - 18 - 1 - 2;
                y = GameData.roadEdges[layoutIndex][3] - 8 + 9 + 1;
            }
        } else if (cars[car][0] == 2 && side == 0 || side == 2) {
            x = GameData.roadEdges[layoutIndex][4] + 3 + 1 - 2;
            y = GameData.roadEdges[layoutIndex][9] - 2 - 8 + 9 + 1;
        } else if (cars[car][0] == 3 && side == 0 || side == 3) {
            // Layouts 0 and 2 take the side-3 position from different anchor columns than the
            // other layouts.
            if (layoutIndex != 0 && layoutIndex != 2) {
                x = GameData.roadEdges[layoutIndex][16] + 3 + 1 - 2;
                y = GameData.roadEdges[layoutIndex][13] + 6;
            } else {
                x = GameData.roadEdges[layoutIndex][4] + 3 + 1 - 2;
                y = GameData.roadEdges[layoutIndex][25] + 6;
            }
        } else if (cars[car][0] == 4 && side == 0 || side == 4) {
            if (layoutIndex == 1) {
                x = GameData.roadEdges[layoutIndex][0] - 2 - 18 - 1 - 2;
                y = GameData.roadEdges[layoutIndex][13] + 6;
            } else {
                x = GameData.roadEdges[layoutIndex][20] - 2 - 18 - 1 - 2;
                y = GameData.roadEdges[layoutIndex][25] + 6;
            }
        }
        // The x offset uses the quadrant of the anchor point, but the y offset uses the quadrant
        // of the shifted gaugeX, so a point near the centre can take its two offsets from
        // different quadrants.
        int gaugeX = x + (quadrantOffsetX[quadrant(x, y)] + 18 - 3);
        int gaugeY = y + (quadrantOffsetY[quadrant(gaugeX, y)] - 7 - 1);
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
            if (frame % 2 == 0) {
                fillRect(gaugeX + 2, gaugeY - 3, 3, 21, rgb(255, 0, 0));
            } else {
                fillRect(gaugeX + 2, gaugeY - 3, 3, 21, rgb(255, 255, 0));
            }
        } else if (percent * 20 / 100 > 0) {
            int empty = 21 - percent * 21 / 100;
            drawRegion(signalImage, 5, 26 + empty, 3, 21 - empty, gaugeX + 2, gaugeY - 3 + empty);
        }
        // The gauge frame is drawn last so it covers the edges of the fill.
        drawRegion(signalImage, 0, 25, 5, 23, gaugeX + 1, gaugeY - 4);
    }


    public final void drawGauges() {
        // In state 12294 only the player meter and the round label are drawn, and the rival meter
        // is skipped.
        if (state == 12294) {
            int empty = 16 - playerGauge * 16 / gaugeMax;
            drawRegion(signalImage, 41, 16, 4, 16, 2, 1);
            drawRegion(signalImage, 41, 0 + empty, 4, 16 - empty, 2, 1 + empty);
            fillRect(1, 1 + empty - 1, 6, 2, rgb(0, 0, 0));
            // Since playerGauge * 40 / gaugeMax reaches 40 exactly when playerGauge >= gaugeMax,
            // the full flag is set and frame reset on every frame the meter stays full.
            if (playerGauge * 40 / gaugeMax >= 40) {
                levelUpPending = true;
                frame = 0;
            }
            String label = new StringBuffer().append(lookupString(15)).append(" ").append(endlessLevel).toString();
            int textWidth = TextRenderer.measureText(label) + 0;
            // The label panel starts at y -12, so its upper part is off screen and only the lower
            // strip holding the text shows.
            drawWindow(0, screenWidth - 10 - textWidth, -12, textWidth + 10 + 12, 26, 0, 0, 0, 0, 0);
            int textX = screenWidth - (TextRenderer.measureText(label) + 1 + 0);
            TextRenderer.drawOutlinedText(screenGraphics, textX, 4, label, 2, 3);
            return;
        }
        int empty = 16 - playerGauge * 16 / gaugeMax;
        drawRegion(signalImage, 41, 16, 4, 16, 2, 1);
        drawRegion(signalImage, 41, 0 + empty, 4, 16 - empty, 2, 1 + empty);
        fillRect(1, 1 + empty - 1, 6, 2, rgb(0, 0, 0));
        // The rival meter is hidden in level 1, in solo mode and in state 12292.
        if (level != 1 && !missionMode && state != 12292) {
            // A drain started at 1 runs through 4, 7 and so on to 31 and then resets, so it lasts
            // 10 frames and removes up to 30 from the rival meter, stopping at 0.
            if (rivalDrainStep > 0) {
                rivalGauge -= 3;
                if (rivalGauge < 0) {
                    rivalGauge = 0;
                }
                rivalDrainStep += 3;
                if (rivalDrainStep > 30) {
                    rivalDrainStep = 0;
                }
            }
            int rivalEmpty = 16 - rivalGauge * 16 / gaugeMax;
            drawRegion(signalImage, 41, 16, 4, 16, screenWidth - 2 - 4, 1);
            drawRegion(signalImage, 41, 0 + rivalEmpty, 4, 16 - rivalEmpty, screenWidth - 2 - 4, 1 + rivalEmpty);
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
    public final void simulateRival() {
        rivalRoll = randomBetween(1, rivalHighWeight + rivalMidWeight + rivalLowWeight);
        // A drain starts only on a roll of exactly 1, with no drain already running, and only when
        // the rival leads by more than a third of gaugeMax.
        if (rivalRoll == 1 && rivalDrainStep == 0 && rivalGauge > playerGauge + gaugeMax / 3) {
            rivalDrainStep = 1;
        } else if (rivalRoll > 1 && rivalRoll < rivalHighWeight
                || rivalGauge > 90 && rivalGauge > playerGauge && rivalRoll > 1 && rivalRoll < rivalHighWeight * 3) {
            rivalGauge--;
            if (rivalGauge < 0) {
                rivalGauge = 0;
            }
        }
        rivalRoll = randomBetween(1, rivalHighWeight + rivalMidWeight + rivalLowWeight);
        // A roll of 1 is counted as a bonus and still falls into the high band below whenever
        // rivalHighWeight is at least 1.
        if (rivalRoll == 1) {
            rivalOneRolls++;
        }
        if (rivalRoll <= rivalHighWeight) {
            rivalGauge += 2;
            rivalTrafficPoints++;
            return;
        }
        if (rivalRoll > rivalHighWeight && rivalRoll <= rivalHighWeight + rivalMidWeight) {
            rivalGauge++;
            rivalMidRolls++;
            return;
        }
        rivalLowRolls++;
    }


    public final void drawCaptainPortrait(int x, int y) {
        // In state 12306 the portrait moves inward by half the width beyond storyWidth and keeps its
        // y. Example: a 240-pixel screen with a 176-pixel layout moves it 32 pixels right. In
        // other states it is drawn 5 pixels higher.
        if (state == 12306) {
            int shiftedX = x + (screenWidth - storyWidth) / 2;
            drawImage(captainImage, shiftedX, y);
            return;
        }
        drawImage(captainImage, x, y - 5);
    }


    public final void drawPlayerPortrait(int x, int y) {
        if (state == 12306) {
            // The player moves left by the same half margin that moves the captain right.
            int shiftedX = x - (screenWidth - storyWidth) / 2;
            drawImage(playerImage, shiftedX, y);
            return;
        }
        drawImage(playerImage, x, y - 5);
    }


    public final void drawBonusPortrait(int x, int y) {
        if (state == 12306) {
            int shiftedX = x - (screenWidth - storyWidth) / 2;
            drawImage(bonusImage, shiftedX, y);
            return;
        }
        drawImage(bonusImage, x, y - 5);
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
            x = GameData.roadEdges[layoutIndex][20] - 2 - 18;
            y = GameData.roadEdges[layoutIndex][7] - 8 - 4;
        } else {
            x = GameData.roadEdges[layoutIndex][0] - 2 - 18;
            y = GameData.roadEdges[layoutIndex][3] - 8 - 4;
        }
        if (signalId == 1) {
            drawRegion(signalImage, 8, 43, 5, 7,
                    (GameData.stopLines[layoutIndex][0] + GameData.stopLines[layoutIndex][2]) / 2 - 3,
                    GameData.stopLines[layoutIndex][1] + 4);
            // Side numbers 1 to 4 map to signalStates indexes 0 to 3.
            drawSelectedLight(0, x, y);
        } else {
            drawUnselectedLight(0, x, y);
        }
        // layouts 0 and 2 have no light on side 2
        if (layoutIndex != 0 && layoutIndex != 2) {
            int sideX = GameData.roadEdges[layoutIndex][4] + 3;
            int sideY = GameData.roadEdges[layoutIndex][9] - 2 - 8 - 4;
            if (signalId == 2) {
                drawRegion(signalImage, 18, 43, 5, 7, GameData.stopLines[layoutIndex][4] - 5 - 3,
                        (GameData.stopLines[layoutIndex][5] + GameData.stopLines[layoutIndex][7]) / 2 - 4);
                drawSelectedLight(1, sideX, sideY);
            } else {
                drawUnselectedLight(1, sideX, sideY);
            }
        }
        if (layoutIndex != 1) {
            int sideX;
            int sideY;
            if (layoutIndex != 0 && layoutIndex != 2) {
                sideX = GameData.roadEdges[layoutIndex][16] + 3;
                sideY = GameData.roadEdges[layoutIndex][13] + 6 + 4;
            } else {
                sideX = GameData.roadEdges[layoutIndex][4] + 3;
                sideY = GameData.roadEdges[layoutIndex][25] + 6 + 4;
            }
            if (signalId == 3) {
                drawRegion(signalImage, 23, 43, 5, 7,
                        (GameData.stopLines[layoutIndex][8] + GameData.stopLines[layoutIndex][10]) / 2 - 1,
                        GameData.stopLines[layoutIndex][9] - 7 - 3);
                drawSelectedLight(2, sideX, sideY);
            } else {
                drawUnselectedLight(2, sideX, sideY);
            }
        }
        if (layoutIndex != 3) {
            int sideX;
            int sideY;
            if (layoutIndex == 1) {
                sideX = GameData.roadEdges[layoutIndex][0] - 2 - 18;
                sideY = GameData.roadEdges[layoutIndex][13] + 6 + 4;
            } else {
                sideX = GameData.roadEdges[layoutIndex][20] - 2 - 18;
                sideY = GameData.roadEdges[layoutIndex][25] + 6 + 4;
            }
            if (signalId == 4) {
                drawRegion(signalImage, 13, 43, 5, 7, GameData.stopLines[layoutIndex][12] + 4,
                        (GameData.stopLines[layoutIndex][13] + GameData.stopLines[layoutIndex][15]) / 2 - 1);
                drawSelectedLight(3, sideX, sideY);
            } else {
                drawUnselectedLight(3, sideX, sideY);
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


    public static final void drawSelectedLight(int light, int x, int y) {
        // As with the gauges, the second quadrant lookup uses the shifted x, so the y offset can
        // come from a different quadrant than the x offset.
        int lightX = x + (10 + quadrantOffsetX[quadrant(x, y)]);
        int lightY = y + (-14 + quadrantOffsetY[quadrant(lightX, y)]);
        drawRegion(signalImage, 0, 0, 15, 25, lightX - 10, lightY - 3);
        // State 2 draws the lamp at the top of the frame; any other state draws it 10 pixels
        // lower.
        if (signalStates[light] == 2) {
            drawRegion(signalImage, 29, 3, 9, 9, lightX - 7, lightY + 0);
            return;
        }
        drawRegion(signalImage, 29, 13, 9, 9, lightX - 7, lightY + 10);
    }


    public static final void drawUnselectedLight(int light, int x, int y) {
        // The idle frame is 13 by 23 against the active 15 by 25, so its offsets are one pixel
        // smaller to keep the lamp aligned.
        int lightX = x + (9 + quadrantOffsetX[quadrant(x, y)]);
        int lightY = y + (-15 + quadrantOffsetY[quadrant(lightX, y)]);
        drawRegion(signalImage, 15, 1, 13, 23, lightX - 8, lightY - 1);
        if (signalStates[light] == 2) {
            drawRegion(signalImage, 29, 3, 9, 9, lightX - 6, lightY + 1);
            return;
        }
        drawRegion(signalImage, 29, 13, 9, 9, lightX - 6, lightY + 11);
    }


    /**
     * Draws every sprite of the zero-based scene in table order, so later sprites cover earlier
     * ones. Nothing is drawn until both tables are loaded.
     */
    public final void drawScene(int scene) {
        if (objectData != null && objectImages != null) {
            // A value of -1 after the loop means the scene had no marker sprite; if there are
            // several, the last one wins.
            markerX = -1;
            for (int j = 0; j < frameCounts[scene]; j++) {
                Image image = objectImages[objectData[scene][j][0]];
                short x = objectData[scene][j][1];
                short y = objectData[scene][j][2];
                // image 70 marks a position that is remembered
                if (objectData[scene][j][0] == 70) {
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
        int scene = GameBase.level;
        if (state == 12292) {
            if (tutorialStage != 1 && tutorialStage != 2) {
                if (tutorialStage != 3 && tutorialStage != 4) {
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
            scene = 15 + endlessLevel % 4;
        }
        drawScene(scene - 1);
    }


    /**
     * Paints each level's lane arrows with drawLaneArrow, taking the side 1 to 4 as the first
     * argument. The tutorial checks come first. Tutorial steps 3 and up reach the level 4 list
     * because selectLayout has already set level to 4.
     */
    public final void drawLaneArrows() {
        if (state == 12292 && tutorialStage == 1) {
            drawLaneArrow(1, 3, 0);
            return;
        }
        if (state == 12292 && tutorialStage == 2) {
            drawLaneArrow(1, 3, 0);
            drawLaneArrow(2, 3, 0);
            drawLaneArrow(3, 3, 0);
            drawLaneArrow(4, 3, 0);
            return;
        }
        if (level == 1) {
            drawLaneArrow(1, 1, 0);
            drawLaneArrow(3, 1, 0);
            drawLaneArrow(4, 2, 0);
            return;
        }
        if (level == 2) {
            drawLaneArrow(1, 2, 0);
            drawLaneArrow(2, 1, 0);
            drawLaneArrow(4, 1, 0);
            drawLaneArrow(4, 1, 1);
            return;
        }
        if (level == 3) {
            drawLaneArrow(1, 1, 0);
            drawLaneArrow(3, 1, 0);
            drawLaneArrow(3, 2, 1);
            drawLaneArrow(4, 2, 0);
            return;
        }
        if (level == 4) {
            drawLaneArrow(1, 1, 0);
            drawLaneArrow(1, 3, 1);
            drawLaneArrow(2, 2, 0);
            drawLaneArrow(3, 1, 0);
            return;
        }
        if (level == 5) {
            drawLaneArrow(1, 1, 0);
            drawLaneArrow(2, 1, 0);
            drawLaneArrow(3, 3, 0);
            drawLaneArrow(4, 1, 0);
            return;
        }
        if (level == 6) {
            drawLaneArrow(1, 1, 0);
            drawLaneArrow(2, 3, 0);
            drawLaneArrow(3, 1, 0);
            drawLaneArrow(4, 3, 0);
            return;
        }
        // Levels 7 and 8 share the list at the end of the method, and levels outside 1 to 15 spawn
        // nothing.
        if (level != 7 && level != 8) {
            if (level == 9) {
                drawLaneArrow(1, 1, 0);
                drawLaneArrow(1, 2, 1);
                drawLaneArrow(2, 3, 0);
                drawLaneArrow(3, 1, 0);
                drawLaneArrow(3, 2, 1);
                drawLaneArrow(4, 1, 0);
                return;
            }
            if (level == 10) {
                drawLaneArrow(1, 1, 0);
                drawLaneArrow(1, 2, 1);
                drawLaneArrow(2, 1, 0);
                drawLaneArrow(3, 1, 0);
                drawLaneArrow(3, 2, 1);
                drawLaneArrow(4, 3, 0);
                return;
            }
            if (level == 11) {
                drawLaneArrow(1, 1, 0);
                drawLaneArrow(1, 3, 1);
                drawLaneArrow(2, 1, 0);
                drawLaneArrow(3, 1, 0);
                drawLaneArrow(3, 3, 1);
                drawLaneArrow(4, 1, 0);
                return;
            }
            if (level == 12) {
                drawLaneArrow(1, 1, 0);
                drawLaneArrow(1, 3, 1);
                drawLaneArrow(2, 3, 0);
                drawLaneArrow(3, 1, 0);
                drawLaneArrow(3, 1, 1);
                drawLaneArrow(4, 2, 0);
                return;
            }
            if (level == 13) {
                drawLaneArrow(1, 1, 0);
                drawLaneArrow(1, 1, 1);
                drawLaneArrow(2, 1, 0);
                drawLaneArrow(2, 2, 1);
                drawLaneArrow(3, 1, 0);
                drawLaneArrow(3, 3, 1);
                drawLaneArrow(4, 1, 0);
                drawLaneArrow(4, 2, 1);
                return;
            }
            if (level == 14) {
                drawLaneArrow(1, 1, 0);
                drawLaneArrow(1, 2, 1);
                drawLaneArrow(2, 1, 0);
                drawLaneArrow(2, 2, 1);
                drawLaneArrow(3, 1, 0);
                drawLaneArrow(3, 3, 1);
                drawLaneArrow(4, 1, 0);
                drawLaneArrow(4, 2, 1);
                return;
            }
            if (level == 15) {
                drawLaneArrow(1, 1, 0);
                drawLaneArrow(1, 3, 1);
                drawLaneArrow(2, 1, 0);
                drawLaneArrow(2, 2, 1);
                drawLaneArrow(3, 1, 0);
                drawLaneArrow(3, 3, 1);
                drawLaneArrow(4, 1, 0);
                drawLaneArrow(4, 2, 1);
            }
            return;
        }
        drawLaneArrow(1, 1, 0);
        drawLaneArrow(2, 1, 0);
        drawLaneArrow(2, 2, 1);
        drawLaneArrow(3, 1, 0);
        drawLaneArrow(4, 1, 0);
        drawLaneArrow(4, 2, 1);
    }


    /**
     * Reads the scene table: a byte scene count, a short sprite count per scene, then
     * image index, x and y as shorts for every sprite.
     */
    public static final void loadObjectData(String path) {
        if (objectData != null) {
            return;
        }
        DataInputStream stream = null;
        try {
            // The stream is opened through the class of the TrafficMayhem instance, so the path is
            // resolved as a resource of that class.
            stream = new DataInputStream(TrafficMayhem.getInstance().getClass().getResourceAsStream(path));
            // The count is a signed byte, so a count byte of 128 or more would read as negative.
            byte count = stream.readByte();
            objectData = new short[count][][];
            frameCounts = new short[count];
            // All sprite counts come first so that every row can be allocated before the sprite
            // data that follows them is read.
            for (int i = 0; i < count; i++) {
                frameCounts[i] = stream.readShort();
                objectData[i] = new short[frameCounts[i]][3];
            }
            for (int i = 0; i < count; i++) {
                for (int j = 0; j < frameCounts[i]; j++) {
                    objectData[i][j][0] = stream.readShort();
                    objectData[i][j][1] = stream.readShort();
                    objectData[i][j][2] = stream.readShort();
                    // Every y is moved up 16 pixels at load time, so drawScene uses the stored
                    // values as they are.
                    objectData[i][j][2] -= 16;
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
    public static final void loadImagePack(String path) {
        if (objectImages != null) {
            return;
        }
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(TrafficMayhem.getInstance().getClass().getResourceAsStream(path));
            int count = stream.readInt();
            objectImages = new Image[count];
            // Each image has its own try, so an image that fails to decode leaves a null slot and
            // loading goes on with the next length.
            for (int i = 0; i < count; i++) {
                try {
                    byte[] bytes = new byte[stream.readInt()];
                    stream.readFully(bytes);
                    objectImages[i] = Image.createImage(bytes, 0, bytes.length);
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
    public final void buildLevelScene() {
        try {
            if (objectData == null || objectImages == null) {
                return;
            }
            // selectLayout must run first, because it fixes level and layoutIndex, which
            // drawLaneArrows and drawCurrentScene read; in tutorial steps 3 and up it forces
            // level to 4.
            selectLayout();
            drawRoadAndCenterLines();
            drawStopLinesAndNumbers();
            drawDashedLines();
            drawTiles();
            drawLaneArrows();
            // Moves the view up by half of any screen height beyond 128. Example: a 208-pixel
            // screen subtracts 40.
            drawY -= (screenHeight - 128) / 2;
            drawCurrentScene();
        } catch (Exception ignored) {}
        try {
            drawImage(backBuffer, 0, 0);
        } catch (Exception ignored) {}
        try {
            // Music is skipped in states 12291 and 12306 and when musicOff is 1; levelTheme 0 to 3
            // selects which track id is passed to playSound.
            if (state != 12291 && state != 12306 && musicOff != 1) {
                if (levelTheme == 0) {
                    playSound(6);
                } else if (levelTheme == 1) {
                    playSound(9);
                } else if (levelTheme == 2) {
                    playSound(18);
                } else if (levelTheme == 3) {
                    playSound(8);
                }
            }
        } catch (Exception ignored) {}
        // The refresh counter restarts for the new level.
        gameStarted = 0;
    }


    /**
     * Maps levels 1 to 4 onto layouts 0 to 3, the pairs 5-6 to 11-12 onto layouts 4 to 7, and 13
     * to 15 onto layout 8. Any other level keeps the previous layoutIndex.
     */
    public final void selectLayout() {
        if (level == 1) {
            layoutIndex = 0;
        } else if (level == 2) {
            layoutIndex = 1;
        } else if (level == 3) {
            layoutIndex = 2;
        } else if (level == 4) {
            layoutIndex = 3;
        } else if (level != 5 && level != 6) {
            if (level != 7 && level != 8) {
                if (level != 9 && level != 10) {
                    if (level != 11 && level != 12) {
                        if (level == 13 || level == 14 || level == 15) {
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
        if (level != 1 && (level < 5 || level > 7)) {
            if (level != 2 && level != 8) {
                if (level >= 12 && level <= 15) {
                    levelTheme = 2;
                } else {
                    levelTheme = 3;
                }
            } else {
                levelTheme = 1;
            }
        } else {
            levelTheme = 0;
        }
        // Early tutorial steps save the current level in levelBeforeTutorial before the tutorial layout
        // takes over; later steps overwrite level with 4 instead.
        if (state == 12292 && tutorialStage < 3) {
            levelBeforeTutorial = level;
            layoutIndex = 4;
            levelTheme = 0;
        } else if (state == 12292 && tutorialStage >= 3) {
            level = 4;
            layoutIndex = 3;
            levelTheme = 0;
        }
        // Rounds after the first override the music with a cycle of four: round 1 gives 0, round 2
        // gives 1, round 3 gives 3 and round 4 gives 2. Example: round 7 has remainder 3 and so
        // plays music 3.
        if (endlessLevel > 0) {
            if (endlessLevel % 4 == 1) {
                levelTheme = 0;
                return;
            }
            if (endlessLevel % 4 == 2) {
                levelTheme = 1;
                return;
            }
            if (endlessLevel % 4 == 0) {
                levelTheme = 2;
                return;
            }
            levelTheme = 3;
        }
    }

    /*
     * Renders the fixed layers of a level map onto the canvas, reading per-level coordinate rows from
     * GameData by layoutIndex. The layers are a dark grey road fill with doubled centre lines, stop lines
     * with small side-number glyphs, dashed lane lines, 16-pixel tile fills and lane arrows placed along
     * four sides. All drawing goes through drawOutlineShape and drawBackRegion. The methods share
     * mutable statics: backgroundColor is rewritten by several methods and read by drawStopLinesAndNumbers,
     * so the colour of its segments depends on which method ran last. Images are loaded inside the
     * method that uses them and dropped at its end, so every call loads them again.
     * Nearly all state is static, so every instance and the static helpers share one screen size,
     * level, colour and pair of Graphics targets.
     */

	/**
	 * Fills the screen dark grey, then draws up to four edges from GameData.centerLines. Each edge
	 * is drawn twice, the second copy shifted by 2 pixels, so the colour chosen here is left in
	 * backgroundColor for later calls.
	 */
	public final void drawRoadAndCenterLines() {
		if (levelTheme == 3)
			backgroundColor = rgb(255, 255, 255);
		else
			backgroundColor = rgb(255, 183, 80);
		// Packs the grey into the shared field before the full-screen call with mode 10; every
		// other call in this method uses mode 11.
		frameOutlineColor = rgb(63, 63, 63);
		drawOutlineShape(0, 0, screenWidth, screenHeight, frameOutlineColor, 10);
		// Side i reads the four values at centerLines offsets i*4 to i*4+3, so one row holds 16 values
		// for the four sides.
		for (int i = 0; i < 4; i++) {
			edgeShiftX = 0;
			edgeShiftY = 0;
			// 偶数边横向偏移, 奇数边纵向偏移
			if (i % 2 == 0)
				edgeShiftX = 2;
			else
				edgeShiftY = 2;
			// A group whose four values sum to zero is treated as having no edge, and nothing is
			// drawn for that side.
			if (GameData.centerLines[layoutIndex][0 + i * 4]
					+ GameData.centerLines[layoutIndex][1 + i * 4]
					+ GameData.centerLines[layoutIndex][2 + i * 4]
					+ GameData.centerLines[layoutIndex][3 + i * 4] > 0) {
				drawOutlineShape(GameData.centerLines[layoutIndex][0 + i * 4],
						GameData.centerLines[layoutIndex][1 + i * 4],
						GameData.centerLines[layoutIndex][2 + i * 4],
						GameData.centerLines[layoutIndex][3 + i * 4], backgroundColor,
						11);
				// Example: side 0 with group (10, 30, 10, 90) is drawn at (10,30)-(10,90) and
				// again at (12,30)-(12,90). Side 1 would shift the y values by 2 instead.
				drawOutlineShape(GameData.centerLines[layoutIndex][0 + i * 4]
						+ edgeShiftX, GameData.centerLines[layoutIndex][1 + i * 4]
						+ edgeShiftY, GameData.centerLines[layoutIndex][2 + i * 4]
						+ edgeShiftX, GameData.centerLines[layoutIndex][3 + i * 4]
						+ edgeShiftY, backgroundColor, 11);
			}
		}
	}


	/**
	 * Draws up to four segments from GameData.stopLines in the current backgroundColor, then places 5x7
	 * glyphs cut from the number sheet next to them. The source x values 0, 10, 15 and 5 pick the
	 * glyph for groups 0 to 3.
	 */
	public final void drawStopLinesAndNumbers() {

		// Any load failure is swallowed. numberImage then keeps its prior value, which is null
		// after any earlier call of this method.
		try {
			numberImage = Image.createImage("/c_mapnumber.png");
		} catch (Exception e) {
		}

		for (int j = 0; j < 4; j++) {
			// A group is skipped when its first value is -1 or lower. The glyph calls below still
			// read that group's coordinates.
			if (GameData.stopLines[layoutIndex][0 + j * 4] > -1)
				drawOutlineShape(GameData.stopLines[layoutIndex][0 + j * 4],
						GameData.stopLines[layoutIndex][1 + j * 4],
						GameData.stopLines[layoutIndex][2 + j * 4],
						GameData.stopLines[layoutIndex][3 + j * 4], backgroundColor,
						11);
		}
		// Centres the first glyph under group 0. Example: stopLines x values 20 and 60 give x = 40 - 3
		// = 37, and y is 4 below stopLines[1].
		drawBackRegion(
				numberImage,
				(GameData.stopLines[layoutIndex][0] + GameData.stopLines[layoutIndex][2])
						/ 2 - 3, GameData.stopLines[layoutIndex][1] + 4, -2, 0, 0, 5,
				7);
		if (layoutIndex != 0 && layoutIndex != 2)
			drawBackRegion(
					numberImage,
					GameData.stopLines[layoutIndex][4] - 5 - 3,
					(GameData.stopLines[layoutIndex][5] + GameData.stopLines[layoutIndex][7])
							/ 2 - 4, -2, 10, 0, 5, 7);
		// The third glyph is centred 10 pixels above group 2's y (7-pixel glyph height plus a
		// 3-pixel gap) and is skipped only on level 1.
		if (layoutIndex != 1)
			drawBackRegion(
					numberImage,
					(GameData.stopLines[layoutIndex][8] + GameData.stopLines[layoutIndex][10])
							/ 2 - 1, GameData.stopLines[layoutIndex][9] - 7 - 3, -2,
					15, 0, 5, 7);
		// The fourth glyph sits 4 pixels right of group 3's x and is vertically centred on its y
		// span. It is skipped only on level 3.
		if (layoutIndex != 3)
			drawBackRegion(
					numberImage,
					GameData.stopLines[layoutIndex][12] + 4,
					(GameData.stopLines[layoutIndex][13] + GameData.stopLines[layoutIndex][15])
							/ 2 - 1, -2, 5, 0, 5, 7);
		// The next call loads the image again.
		numberImage = null;// 释放资源
	}


	/**
	 * Reads six groups of three values per level. Direction 1 runs dashes upward, 2 rightward, 3
	 * downward and 4 leftward from the start point. Any other direction value draws nothing for
	 * that group. Each dash is 6 pixels long, repeating every 10 pixels.
	 */
	public final void drawDashedLines() {
		// This colour stays in backgroundColor after the method returns, so a later
		// drawStopLinesAndNumbers draws its segments in it.
		backgroundColor = rgb(159, 159, 191);
		// 每组三个值: 方向, 起点x, 起点y
		for (int i = 0; i < 6; i++) {
			// Upward example with start y = 20: dash=0 draws 20 to 14 and dash=1 draws 10 to 4. At dash=2
			// the end would be -6, which fails the > -5 test, so the loop stops. The other
			// directions stop once a dash passes 5 pixels beyond the screen edge.
			if (GameData.dashedLines[layoutIndex][i * 3] == 1)
				for (int dash = 0; GameData.dashedLines[layoutIndex][i * 3 + 2] - dash * 10
						- 6 > -5; dash++)
					drawOutlineShape(GameData.dashedLines[layoutIndex][i * 3 + 1],
							GameData.dashedLines[layoutIndex][i * 3 + 2] - dash * 10,
							GameData.dashedLines[layoutIndex][i * 3 + 1],
							GameData.dashedLines[layoutIndex][i * 3 + 2] - dash * 10 - 6,
							backgroundColor, 11);
			else if (GameData.dashedLines[layoutIndex][i * 3] == 2)
				for (int dash = 0; GameData.dashedLines[layoutIndex][i * 3 + 1] + dash * 10 < screenWidth + 5; dash++)
					drawOutlineShape(GameData.dashedLines[layoutIndex][i * 3 + 1] + dash
							* 10, GameData.dashedLines[layoutIndex][i * 3 + 2],
							GameData.dashedLines[layoutIndex][i * 3 + 1] + dash * 10 + 6,
							GameData.dashedLines[layoutIndex][i * 3 + 2], backgroundColor,
							11);
			else if (GameData.dashedLines[layoutIndex][i * 3] == 3)
				for (int dash = 0; GameData.dashedLines[layoutIndex][i * 3 + 2] + dash * 10
						+ 6 < screenHeight + 5; dash++)
					drawOutlineShape(GameData.dashedLines[layoutIndex][i * 3 + 1],
							GameData.dashedLines[layoutIndex][i * 3 + 2] + dash * 10,
							GameData.dashedLines[layoutIndex][i * 3 + 1],
							GameData.dashedLines[layoutIndex][i * 3 + 2] + dash * 10 + 6,
							backgroundColor, 11);
			else if (GameData.dashedLines[layoutIndex][i * 3] == 4)
				for (int dash = 0; GameData.dashedLines[layoutIndex][i * 3 + 1] - dash * 10 > -5; dash++)
					drawOutlineShape(GameData.dashedLines[layoutIndex][i * 3 + 1] - dash
							* 10, GameData.dashedLines[layoutIndex][i * 3 + 2],
							GameData.dashedLines[layoutIndex][i * 3 + 1] - dash * 10 - 6,
							GameData.dashedLines[layoutIndex][i * 3 + 2], backgroundColor,
							11);

		}
	}


	/**
	 * Fills up to four rectangular areas with 16x16 tiles from one sheet. Each area is enabled by
	 * a roadEdges value other than -1 (indices 28, 4, 12, 20) and grows from an anchor toward a screen
	 * edge. Tiles that cross the left or right screen edge are cut to fit, while the top and
	 * bottom rows are drawn whole.
	 */
	public final void drawTiles() {
		// The image is loaded only if null, but the end of this method nulls it, so every call
		// reloads it. A load failure is swallowed.
		try {
			if (tileImage == null)
				tileImage = Image.createImage("/c_tile.png");
		} catch (Exception e) {
		}
		// Fills leftward from x = roadEdges[30] and upward from y = roadEdges[31] - 2. Example with roadEdges[30]
		// = 40: columns start at 25 and 9. The third column's left would be -7, so it is drawn at
		// x 0 from source x 7 + levelTheme*16 with width 9, covering pixels 0 to 8.
		if (GameData.roadEdges[layoutIndex][28] != -1) {
			for (int column = 0; GameData.roadEdges[layoutIndex][30] - column * 16 + 1 > 0; column++)
				for (int row = 0; GameData.roadEdges[layoutIndex][31] - 2 - row * 16 + 1 > 0; row++)
					if (GameData.roadEdges[layoutIndex][30] - (column + 1) * 16 < 0)
						drawBackRegion(
								tileImage,
								0,
								GameData.roadEdges[layoutIndex][31] - 2 - (row + 1) * 16
										+ 1,
								-2,
								-(GameData.roadEdges[layoutIndex][30] - (column + 1) * 16 + 1)
										+ levelTheme * 16,
								0,
								16
										+ (GameData.roadEdges[layoutIndex][30] - (column + 1)
												* 16 + 1), 16);
					else
						drawBackRegion(tileImage, GameData.roadEdges[layoutIndex][30]
								- (column + 1) * 16 + 1,
								GameData.roadEdges[layoutIndex][31] - 2 - (row + 1)
										* 16 + 1, -2, 0 + levelTheme * 16, 0,
								16, 16);
		}
		// Fills rightward from roadEdges[4] + 2 and upward from roadEdges[7]. Example with screenWidth 176
		// and roadEdges[4] = 100: full tiles start at 102, 118, 134 and 150. The tile at 166 is cut to
		// width 176 - 166 = 10, and the loop ends at 182.
		if (GameData.roadEdges[layoutIndex][4] != -1)
			for (int column = 0; GameData.roadEdges[layoutIndex][4] + 3 + column * 16 - 1 < screenWidth; column++)
				for (int row = 0; GameData.roadEdges[layoutIndex][7] - row * 16 + 1 > 0; row++)
					if (GameData.roadEdges[layoutIndex][4] + 3 + (column + 1) * 16 < screenWidth)
						drawBackRegion(tileImage, GameData.roadEdges[layoutIndex][4] + 3
								+ column * 16 - 1, GameData.roadEdges[layoutIndex][7]
								- (row + 1) * 16 + 1, -2, 0 + levelTheme * 16, 0,
								16, 16);
					else
						drawBackRegion(tileImage, GameData.roadEdges[layoutIndex][4] + 3
								+ column * 16 - 1, GameData.roadEdges[layoutIndex][7]
								- (row + 1) * 16 + 1, -2, 0 + levelTheme * 16, 0,
								screenWidth
										- (GameData.roadEdges[layoutIndex][4] + 3 + column
												* 16 - 1), 16);
		// Fills rightward from roadEdges[12] and downward from roadEdges[13] + 2 until a tile would start at
		// or past screenHeight.
		if (GameData.roadEdges[layoutIndex][12] != -1)
			for (int column = 0; GameData.roadEdges[layoutIndex][12] + 1 + column * 16 - 1 < screenWidth; column++)
				for (int row = 0; GameData.roadEdges[layoutIndex][13] + 3 + row * 16
						- 1 < screenHeight; row++) {
					// The tile whose successor would reach screenWidth is narrowed to screenWidth
					// minus its x, as in the roadEdges[4] area.
					if (GameData.roadEdges[layoutIndex][12] + 1 + (column + 1) * 16 < screenWidth)
						drawBackRegion(tileImage, GameData.roadEdges[layoutIndex][12] + 1
								+ column * 16 - 1, GameData.roadEdges[layoutIndex][13]
								+ 3 + row * 16 - 1, -2, 0 + levelTheme * 16, 0,
								16, 16);
					else
						drawBackRegion(tileImage, GameData.roadEdges[layoutIndex][12] + 1
								+ column * 16 - 1, GameData.roadEdges[layoutIndex][13]
								+ 3 + row * 16 - 1, -2, 0 + levelTheme * 16, 0,
								screenWidth
										- (GameData.roadEdges[layoutIndex][12] + 1 + column
												* 16 - 1), 16);
				}

		// Fills leftward from roadEdges[20] - 2 and downward from roadEdges[21]. Columns whose left edge is
		// not above 0 are drawn at x 0, shifted into the sheet by the overhang and narrowed by the
		// same amount.
		if (GameData.roadEdges[layoutIndex][20] != -1)
			for (int column = 0; GameData.roadEdges[layoutIndex][20] - 2 - column * 16 + 1 > 0; column++)
				for (int row = 0; GameData.roadEdges[layoutIndex][21] + 1 + row * 16
						- 1 < screenHeight; row++)
					if (GameData.roadEdges[layoutIndex][20] - 2 - (column + 1) * 16 >= 0)
						drawBackRegion(tileImage, GameData.roadEdges[layoutIndex][20] - 2
								- (column + 1) * 16 + 1, GameData.roadEdges[layoutIndex][21]
								+ 1 + row * 16 - 1, -2, 0 + levelTheme * 16, 0,
								16, 16);
					else
						drawBackRegion(
								tileImage,
								0,
								GameData.roadEdges[layoutIndex][21] + 1 + row * 16 - 1,
								-2,
								-(GameData.roadEdges[layoutIndex][20] - 2 - (column + 1)
										* 16 + 1)
										+ levelTheme * 16,
								0,
								16
										+ (GameData.roadEdges[layoutIndex][20] - 2 - (column + 1)
												* 16 + 1), 16);
		tileImage = null;// 释放资源
	}


	/**
	 * Paints a lane arrow in front of one side's stop line. side 1 to 4 selects the side and
	 * its stopLines anchor. slot places the arrow in that lane, 14 pixels apart along that side. pattern picks
	 * which strokes appear and shifts them: pattern/2*2 moves the stem and the odd-pattern triangle, and pattern/3
	 * moves the extra strokes added when pattern > 1.
	 */
	public final void drawLaneArrow(int side, int pattern, int slot) {
		// Overwrites the shared colour, just as drawDashedLines does.
		backgroundColor = rgb(159, 159, 191);
		// Side 1 works from stopLines[0], stopLines[1], drawing above y and moving right by slot*14.
		if (side == 1) {
			// Odd pattern adds three stacked horizontal strokes of widths 2, 4 and 6 pixels, forming a
			// small wedge.
			if (pattern % 2 == 1) {
				drawOutlineShape(GameData.stopLines[layoutIndex][0] + 6 - pattern / 2 * 2 + slot * 14,
						GameData.stopLines[layoutIndex][1] - 3, GameData.stopLines[layoutIndex][0]
								+ 7 - pattern / 2 * 2 + slot * 14,
						GameData.stopLines[layoutIndex][1] - 3, backgroundColor, 11);
				drawOutlineShape(GameData.stopLines[layoutIndex][0] + 5 - pattern / 2 * 2 + slot * 14,
						GameData.stopLines[layoutIndex][1] - 4, GameData.stopLines[layoutIndex][0]
								+ 8 - pattern / 2 * 2 + slot * 14,
						GameData.stopLines[layoutIndex][1] - 4, backgroundColor, 11);
				drawOutlineShape(GameData.stopLines[layoutIndex][0] + 4 - pattern / 2 * 2 + slot * 14,
						GameData.stopLines[layoutIndex][1] - 5, GameData.stopLines[layoutIndex][0]
								+ 9 - pattern / 2 * 2 + slot * 14,
						GameData.stopLines[layoutIndex][1] - 5, backgroundColor, 11);
			}
			// Example with pattern = 3 and slot = 1: pattern/3 = 1, so these five strokes move 15 pixels right
			// and 3 pixels up from their base.
			if (pattern > 1) {
				drawOutlineShape(GameData.stopLines[layoutIndex][0] + 8 + pattern / 3 + slot * 14,
						GameData.stopLines[layoutIndex][1] - 3 - pattern / 3 * 3,
						GameData.stopLines[layoutIndex][0] + 8 + pattern / 3 + slot * 14,
						GameData.stopLines[layoutIndex][1] - 9 - pattern / 3 * 3,
						backgroundColor, 11);
				drawOutlineShape(GameData.stopLines[layoutIndex][0] + 9 + pattern / 3 + slot * 14,
						GameData.stopLines[layoutIndex][1] - 4 - pattern / 3 * 3,
						GameData.stopLines[layoutIndex][0] + 9 + pattern / 3 + slot * 14,
						GameData.stopLines[layoutIndex][1] - 8 - pattern / 3 * 3,
						backgroundColor, 11);
				drawOutlineShape(GameData.stopLines[layoutIndex][0] + 10 + pattern / 3 + slot * 14,
						GameData.stopLines[layoutIndex][1] - 5 - pattern / 3 * 3,
						GameData.stopLines[layoutIndex][0] + 10 + pattern / 3 + slot * 14,
						GameData.stopLines[layoutIndex][1] - 7 - pattern / 3 * 3,
						backgroundColor, 11);
				drawOutlineShape(GameData.stopLines[layoutIndex][0] + 5 + pattern / 3 + slot * 14,
						GameData.stopLines[layoutIndex][1] - 5 - pattern / 3 * 3,
						GameData.stopLines[layoutIndex][0] + 7 + pattern / 3 + slot * 14,
						GameData.stopLines[layoutIndex][1] - 5 - pattern / 3 * 3,
						backgroundColor, 11);
				drawOutlineShape(GameData.stopLines[layoutIndex][0] + 5 + pattern / 3 + slot * 14,
						GameData.stopLines[layoutIndex][1] - 6 - pattern / 3 * 3,
						GameData.stopLines[layoutIndex][0] + 7 + pattern / 3 + slot * 14,
						GameData.stopLines[layoutIndex][1] - 6 - pattern / 3 * 3,
						backgroundColor, 11);
			}
			// The two-pixel-wide stem is always drawn. With pattern = 3 and slot = 1 it sits at stopLines[0]+18
			// and +19, from 6 to 13 pixels above stopLines[1].
			drawOutlineShape(GameData.stopLines[layoutIndex][0] + 6 - pattern / 2 * 2 + slot * 14,
					GameData.stopLines[layoutIndex][1] - 6, GameData.stopLines[layoutIndex][0] + 6
							- pattern / 2 * 2 + slot * 14,
					GameData.stopLines[layoutIndex][1] - 13, backgroundColor, 11);
			drawOutlineShape(GameData.stopLines[layoutIndex][0] + 7 - pattern / 2 * 2 + slot * 14,
					GameData.stopLines[layoutIndex][1] - 6, GameData.stopLines[layoutIndex][0] + 7
							- pattern / 2 * 2 + slot * 14,
					GameData.stopLines[layoutIndex][1] - 13, backgroundColor, 11);
		} else if (side == 2) {
			// Side 2 repeats side 1 with the axes swapped: it works from stopLines[4], stopLines[5], draws
			// to the right of x and moves down by slot*14.
			if (pattern % 2 == 1) {
				drawOutlineShape(GameData.stopLines[layoutIndex][4] + 3,
						GameData.stopLines[layoutIndex][5] + 6 - pattern / 2 * 2 + slot * 14,
						GameData.stopLines[layoutIndex][4] + 3,
						GameData.stopLines[layoutIndex][5] + 7 - pattern / 2 * 2 + slot * 14,
						backgroundColor, 11);
				drawOutlineShape(GameData.stopLines[layoutIndex][4] + 4,
						GameData.stopLines[layoutIndex][5] + 5 - pattern / 2 * 2 + slot * 14,
						GameData.stopLines[layoutIndex][4] + 4,
						GameData.stopLines[layoutIndex][5] + 8 - pattern / 2 * 2 + slot * 14,
						backgroundColor, 11);
				drawOutlineShape(GameData.stopLines[layoutIndex][4] + 5,
						GameData.stopLines[layoutIndex][5] + 4 - pattern / 2 * 2 + slot * 14,
						GameData.stopLines[layoutIndex][4] + 5,
						GameData.stopLines[layoutIndex][5] + 9 - pattern / 2 * 2 + slot * 14,
						backgroundColor, 11);
			}
			if (pattern > 1) {
				drawOutlineShape(GameData.stopLines[layoutIndex][4] + 3 + pattern / 3 * 3,
						GameData.stopLines[layoutIndex][5] + 8 + pattern / 3 + slot * 14,
						GameData.stopLines[layoutIndex][4] + 8 + pattern / 3 * 3,
						GameData.stopLines[layoutIndex][5] + 8 + pattern / 3 + slot * 14,
						backgroundColor, 11);
				drawOutlineShape(GameData.stopLines[layoutIndex][4] + 4 + pattern / 3 * 3,
						GameData.stopLines[layoutIndex][5] + 9 + pattern / 3 + slot * 14,
						GameData.stopLines[layoutIndex][4] + 7 + pattern / 3 * 3,
						GameData.stopLines[layoutIndex][5] + 9 + pattern / 3 + slot * 14,
						backgroundColor, 11);
				drawOutlineShape(GameData.stopLines[layoutIndex][4] + 5 + pattern / 3 * 3,
						GameData.stopLines[layoutIndex][5] + 10 + pattern / 3 + slot * 14,
						GameData.stopLines[layoutIndex][4] + 6 + pattern / 3 * 3,
						GameData.stopLines[layoutIndex][5] + 10 + pattern / 3 + slot * 14,
						backgroundColor, 11);
				drawOutlineShape(GameData.stopLines[layoutIndex][4] + 5 + pattern / 3 * 3,
						GameData.stopLines[layoutIndex][5] + 5 + pattern / 3 + slot * 14,
						GameData.stopLines[layoutIndex][4] + 5 + pattern / 3 * 3,
						GameData.stopLines[layoutIndex][5] + 7 + pattern / 3 + slot * 14,
						backgroundColor, 11);
				drawOutlineShape(GameData.stopLines[layoutIndex][4] + 6 + pattern / 3 * 3,
						GameData.stopLines[layoutIndex][5] + 5 + pattern / 3 + slot * 14,
						GameData.stopLines[layoutIndex][4] + 6 + pattern / 3 * 3,
						GameData.stopLines[layoutIndex][5] + 7 + pattern / 3 + slot * 14,
						backgroundColor, 11);
			}
			drawOutlineShape(GameData.stopLines[layoutIndex][4] + 6,
					GameData.stopLines[layoutIndex][5] + 6 - pattern / 2 * 2 + slot * 14,
					GameData.stopLines[layoutIndex][4] + 12, GameData.stopLines[layoutIndex][5]
							+ 6 - pattern / 2 * 2 + slot * 14,
					backgroundColor, 11);
			drawOutlineShape(GameData.stopLines[layoutIndex][4] + 6,
					GameData.stopLines[layoutIndex][5] + 7 - pattern / 2 * 2 + slot * 14,
					GameData.stopLines[layoutIndex][4] + 12, GameData.stopLines[layoutIndex][5]
							+ 7 - pattern / 2 * 2 + slot * 14,
					backgroundColor, 11);
		} else if (side == 3) {
			// Side 3 mirrors side 1 from stopLines[10], stopLines[9]: it draws below y and moves left by
			// slot*14, with the pattern shifts reversed.
			if (pattern % 2 == 1) {
				drawOutlineShape(GameData.stopLines[layoutIndex][10] - 6 + pattern / 2 * 2 - slot * 14,
						GameData.stopLines[layoutIndex][9] + 3, GameData.stopLines[layoutIndex][10]
								- 8 + pattern / 2 * 2 - slot * 14,
						GameData.stopLines[layoutIndex][9] + 3, backgroundColor, 11);
				drawOutlineShape(GameData.stopLines[layoutIndex][10] - 5 + pattern / 2 * 2 - slot * 14,
						GameData.stopLines[layoutIndex][9] + 4, GameData.stopLines[layoutIndex][10]
								- 9 + pattern / 2 * 2 - slot * 14,
						GameData.stopLines[layoutIndex][9] + 4, backgroundColor, 11);
				drawOutlineShape(GameData.stopLines[layoutIndex][10] - 4 + pattern / 2 * 2 - slot * 14,
						GameData.stopLines[layoutIndex][9] + 5, GameData.stopLines[layoutIndex][10]
								- 10 + pattern / 2 * 2 - slot * 14,
						GameData.stopLines[layoutIndex][9] + 5, backgroundColor, 11);
			}
			if (pattern > 1) {
				drawOutlineShape(GameData.stopLines[layoutIndex][10] - 8 - pattern / 3 - slot * 14,
						GameData.stopLines[layoutIndex][9] + 3 + pattern / 3 * 3,
						GameData.stopLines[layoutIndex][10] - 8 - pattern / 3 - slot * 14,
						GameData.stopLines[layoutIndex][9] + 8 + pattern / 3 * 3,
						backgroundColor, 11);
				drawOutlineShape(GameData.stopLines[layoutIndex][10] - 9 - pattern / 3 - slot * 14,
						GameData.stopLines[layoutIndex][9] + 4 + pattern / 3 * 3,
						GameData.stopLines[layoutIndex][10] - 9 - pattern / 3 - slot * 14,
						GameData.stopLines[layoutIndex][9] + 7 + pattern / 3 * 3,
						backgroundColor, 11);
				drawOutlineShape(GameData.stopLines[layoutIndex][10] - 10 - pattern / 3 - slot * 14,
						GameData.stopLines[layoutIndex][9] + 5 + pattern / 3 * 3,
						GameData.stopLines[layoutIndex][10] - 10 - pattern / 3 - slot * 14,
						GameData.stopLines[layoutIndex][9] + 6 + pattern / 3 * 3,
						backgroundColor, 11);
				drawOutlineShape(GameData.stopLines[layoutIndex][10] - 5 - pattern / 3 - slot * 14,
						GameData.stopLines[layoutIndex][9] + 5 + pattern / 3 * 3,
						GameData.stopLines[layoutIndex][10] - 8 - pattern / 3 - slot * 14,
						GameData.stopLines[layoutIndex][9] + 5 + pattern / 3 * 3,
						backgroundColor, 11);
				drawOutlineShape(GameData.stopLines[layoutIndex][10] - 5 - pattern / 3 - slot * 14,
						GameData.stopLines[layoutIndex][9] + 6 + pattern / 3 * 3,
						GameData.stopLines[layoutIndex][10] - 8 - pattern / 3 - slot * 14,
						GameData.stopLines[layoutIndex][9] + 6 + pattern / 3 * 3,
						backgroundColor, 11);
			}
			drawOutlineShape(GameData.stopLines[layoutIndex][10] - 6 + pattern / 2 * 2 - slot * 14,
					GameData.stopLines[layoutIndex][9] + 6, GameData.stopLines[layoutIndex][10] - 6
							+ pattern / 2 * 2 - slot * 14,
					GameData.stopLines[layoutIndex][9] + 12, backgroundColor, 11);
			drawOutlineShape(GameData.stopLines[layoutIndex][10] - 7 + pattern / 2 * 2 - slot * 14,
					GameData.stopLines[layoutIndex][9] + 6, GameData.stopLines[layoutIndex][10] - 7
							+ pattern / 2 * 2 - slot * 14,
					GameData.stopLines[layoutIndex][9] + 12, backgroundColor, 11);
		} else if (side == 4) {
			// Side 4 mirrors side 2 from stopLines[12], stopLines[15]: it draws left of x and moves up by
			// slot*14.
			if (pattern % 2 == 1) {
				drawOutlineShape(GameData.stopLines[layoutIndex][12] - 3,
						GameData.stopLines[layoutIndex][15] - 6 + pattern / 2 * 2 - slot * 14,
						GameData.stopLines[layoutIndex][12] - 3,
						GameData.stopLines[layoutIndex][15] - 8 + pattern / 2 * 2 - slot * 14,
						backgroundColor, 11);
				drawOutlineShape(GameData.stopLines[layoutIndex][12] - 4,
						GameData.stopLines[layoutIndex][15] - 5 + pattern / 2 * 2 - slot * 14,
						GameData.stopLines[layoutIndex][12] - 4,
						GameData.stopLines[layoutIndex][15] - 9 + pattern / 2 * 2 - slot * 14,
						backgroundColor, 11);
				drawOutlineShape(GameData.stopLines[layoutIndex][12] - 5,
						GameData.stopLines[layoutIndex][15] - 4 + pattern / 2 * 2 - slot * 14,
						GameData.stopLines[layoutIndex][12] - 5,
						GameData.stopLines[layoutIndex][15] - 10 + pattern / 2 * 2 - slot * 14,
						backgroundColor, 11);
			}
			if (pattern > 1) {
				drawOutlineShape(GameData.stopLines[layoutIndex][12] - 3 - pattern / 3 * 3,
						GameData.stopLines[layoutIndex][15] - 8 - pattern / 3 - slot * 14,
						GameData.stopLines[layoutIndex][12] - 9 - pattern / 3 * 3,
						GameData.stopLines[layoutIndex][15] - 8 - pattern / 3 - slot * 14,
						backgroundColor, 11);
				drawOutlineShape(GameData.stopLines[layoutIndex][12] - 4 - pattern / 3 * 3,
						GameData.stopLines[layoutIndex][15] - 9 - pattern / 3 - slot * 14,
						GameData.stopLines[layoutIndex][12] - 8 - pattern / 3 * 3,
						GameData.stopLines[layoutIndex][15] - 9 - pattern / 3 - slot * 14,
						backgroundColor, 11);
				drawOutlineShape(GameData.stopLines[layoutIndex][12] - 5 - pattern / 3 * 3,
						GameData.stopLines[layoutIndex][15] - 10 - pattern / 3 - slot * 14,
						GameData.stopLines[layoutIndex][12] - 7 - pattern / 3 * 3,
						GameData.stopLines[layoutIndex][15] - 10 - pattern / 3 - slot * 14,
						backgroundColor, 11);
				drawOutlineShape(GameData.stopLines[layoutIndex][12] - 5 - pattern / 3 * 3,
						GameData.stopLines[layoutIndex][15] - 5 - pattern / 3 - slot * 14,
						GameData.stopLines[layoutIndex][12] - 5 - pattern / 3 * 3,
						GameData.stopLines[layoutIndex][15] - 8 - pattern / 3 - slot * 14,
						backgroundColor, 11);
				drawOutlineShape(GameData.stopLines[layoutIndex][12] - 6 - pattern / 3 * 3,
						GameData.stopLines[layoutIndex][15] - 5 - pattern / 3 - slot * 14,
						GameData.stopLines[layoutIndex][12] - 6 - pattern / 3 * 3,
						GameData.stopLines[layoutIndex][15] - 8 - pattern / 3 - slot * 14,
						backgroundColor, 11);
			}
			drawOutlineShape(GameData.stopLines[layoutIndex][12] - 6,
					GameData.stopLines[layoutIndex][15] - 6 + pattern / 2 * 2 - slot * 14,
					GameData.stopLines[layoutIndex][12] - 13, GameData.stopLines[layoutIndex][15]
							- 6 + pattern / 2 * 2 - slot * 14,
					backgroundColor, 11);
			drawOutlineShape(GameData.stopLines[layoutIndex][12] - 6,
					GameData.stopLines[layoutIndex][15] - 7 + pattern / 2 * 2 - slot * 14,
					GameData.stopLines[layoutIndex][12] - 13, GameData.stopLines[layoutIndex][15]
							- 7 + pattern / 2 * 2 - slot * 14,
					backgroundColor, 11);
		}
	}


	/**
	 * Copies the width by height block at (srcX, srcY) of img to (x, y). Drawing into backGraphics goes
	 * through drawBackRegion; any other g is ignored and the block goes through drawRegion.
	 */
	public final static void drawImageRegionOn(Graphics g, Image img, int srcX, int srcY,
			int width, int height, int x, int y) {
		// 缓冲区绘制时按区域绘制
		if (g == backGraphics) {
			// drawBackRegion takes the destination first, then -2, then the source rectangle, so
			// the parameters are reordered here.
			drawBackRegion(img, x, y, -2, srcX, srcY, width, height);
			return;
		}
		drawRegion(img, srcX, srcY, width, height, x, y);
	}


	/**
	 * Draws a whole image at (x, y) onto screenGraphics, doing nothing for a null image.
	 * screenGraphics must already be set.
	 */
	public final static void drawImage(Image image, int x, int y) {
		if (image == null) {
			return;
		}
		// The anchor makes (x, y) the image's top-left corner.
		screenGraphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	}

    /*
     * A Canvas base class that holds the game's shared static state, drawing helpers, a pseudo-random
     * generator and sound priority logic. Drawing helpers write either straight to screenGraphics or
     * to backGraphics, whose clip they reset to the full screen afterwards. setupLevel reads
     * difficulty tables, resets per-round counters, lanes and entity rows, then repaints. Sounds go
     * through playSound, which uses currentSound and soundStartTime to decide whether a new sound may
     * interrupt the current one; queueSound parks it in pendingSound until tickSound hands it to
     * palette. nextRandom draws from a sequence that seedRandom seeds with the current time.
     */

   /**
    * Shows only the srcX/srcY region by shifting the whole image so that point lands on
    * destX/destY and clipping to the destination box; the anchor is TOP | LEFT. Because clipRect
    * intersects with the caller's clip, the old clip is saved first and restored afterwards.
    */
   public static final void drawRegion(Image image, int srcX, int srcY, int width, int height, int destX, int destY) {
      if (image != null) {
         int clipX = screenGraphics.getClipX();
         int clipY = screenGraphics.getClipY();
         int clipWidth = screenGraphics.getClipWidth();
         int clipHeight = screenGraphics.getClipHeight();
         screenGraphics.clipRect(destX, destY, width, height);
         screenGraphics.drawImage(image, destX - srcX, destY - srcY, Graphics.TOP | Graphics.LEFT);
         screenGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
      }
   }


   /**
    * Same region technique on backGraphics, but the clip is reset to the full screen rather than
    * restored, so any clip the caller had set is lost.
    */
   public static final void drawBackRegion(Image image, int x, int y, int ignored, int srcX, int srcY, int width, int height) {
      if (image != null) {
         backGraphics.setClip(x, y, width, height);
         backGraphics.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
         backGraphics.setClip(0, 0, screenWidth, screenHeight);
      }
   }


   public static final void drawSprite(Image image, int x, int y) {
      if (image != null) {
         backGraphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
      }
   }


   // Mode 10 fills a rectangle (x2/y2 are width/height), mode 11 draws a line between two points.
   public static final void drawOutlineShape(int x1, int y1, int x2, int y2, int color, int mode) {
      backGraphics.setColor(color);
      // Mode 10 clips to the filled box itself; any mode other than 10 or 11 draws nothing and
      // only resets the clip.
      if (mode == 10) {
         backGraphics.setClip(x1, y1, x2, y2);
         backGraphics.fillRect(x1, y1, x2, y2);
      } else if (mode == 11) {
         int swap;
         if (x1 > x2) {
            swap = x1;
            x1 = x2;
            x2 = swap;
         }

         if (y1 > y2) {
            swap = y1;
            y1 = y2;
            y2 = swap;
         }

         // The sorted corners give the clip box, and the +1 keeps both end pixels inside it; for
         // example (10,5) and (4,8) clip to x 4, y 5, width 7, height 4.
         backGraphics.setClip(x1, y1, x2 - x1 + 1, y2 - y1 + 1);
         backGraphics.drawLine(x1, y1, x2, y2);
      }

      backGraphics.setClip(0, 0, screenWidth, screenHeight);
   }


   public static final void drawLineRgb(int x1, int y1, int x2, int y2, int red, int green, int blue) {
      screenGraphics.setColor(red, green, blue);
      screenGraphics.drawLine(x1, y1, x2, y2);
   }


   public static final void fillRect(int x, int y, int width, int height, int color) {
      screenGraphics.setColor(color);
      screenGraphics.fillRect(x, y, width, height);
   }


   public static final void fillRectQuick(int x, int y, int width, int height, int color) {
      fillRect(x, y, width, height, color);
   }


   public static final void drawRectRgb(int x, int y, int width, int height, int red, int green, int blue) {
      screenGraphics.setColor(red, green, blue);
      screenGraphics.drawRect(x, y, width, height);
   }


   /**
    * Components are expected in 0 to 255; larger values spill into the neighbouring byte. For
    * example (255,128,0) gives 0xFF8000.
    */
   public static final int rgb(int red, int green, int blue) {
      return red << 16 | green << 8 | blue;
   }


   /**
    * Wrapping is delegated to TextBundle.wrapText with TextBundle.lines, the same vector that
    * drawPageLines reads, and its result is returned.
    */
   public static final int findText(char[] chars, String text, int offset, int width, int[] result) {
      return TextBundle.wrapText(TextBundle.lines, text, width);
   }


   /**
    * Draws entries firstLine up to lastLine minus 1, 10 pixels apart; for example 3 and 6 draw
    * entries 3, 4 and 5 at y, y+10 and y+20. The loop stops early if lines is null or runs out.
    */
   public static final void drawPageLines(int x, int y) {
      int first = firstLine;
      int last = lastLine;

      for(int index = first; index < last; ++index) {
         if (TextBundle.lines == null || TextBundle.lines.size() <= index) {
            break;
         }

         // Concatenating with an empty string turns the element into a String, so a null element
         // prints as "null".
         drawTextLine(x, y + (index - first) * 10, "" + TextBundle.lines.elementAt(index));
      }

   }


   public static final void drawTextLine(int x, int y, String text) {
      TextRenderer.drawText(screenGraphics, x, y, text);
   }


   public final void setupLevel(int unused) {
      int[] barValues = new int[]{5, 5, 5, 10, 10, 10, 15, 15, 15, 20, 20, 20, 25, 25, 25};
      int[] maxStages = new int[]{10, 10, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22};
      int[] powers = new int[]{10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10};
      int[] thresholds = new int[]{15, 14, 13, 12, 11, 10, 5, 5, 5, 4, 3, 2, 1, 1, 1};
      // level must be 1 to 15 or these lookups throw ArrayIndexOutOfBoundsException.
      activeCars = barValues[level - 1];
      rivalHighWeight = maxStages[level - 1];
      rivalMidWeight = powers[level - 1];
      rivalLowWeight = thresholds[level - 1];
      // damage depends on state; other states keep the previous value. In state 12293,
      // level 7 gives 100 + 50 * 2 = 200.
      if (state == 12294) {
         gaugeMax = 90 + endlessLevel * 10;
      } else if (state == 12292) {
         gaugeMax = 50;
      } else if (state == 12293) {
         gaugeMax = 100 + 50 * ((level - 1) / 3);
         if (!missionMode) {
            ++playCount;
         }
      }

      // This overrides the table value of activeCars: coins give 5 + 3 per coin, capped at 50, so 10
      // coins give 35 and 20 give 50. States 4121 and 12292 always force 5.
      if (state != 4121 && state != 12292) {
         if (endlessLevel > 0) {
            activeCars = 5 + 3 * endlessLevel;
            if (activeCars > 50) {
               activeCars = 50;
            }
         }
      } else {
         activeCars = 5;
      }

      // In state 4120 the counters, bonuses and flashes carry over. Otherwise both tick counts
      // start at a third of damage, for example 66 for damage 200.
      if (state != 4120) {
         playerGauge = gaugeMax / 3;
         rivalGauge = gaugeMax / 3;
         trafficPoints = 0;
         passCount = 0;
         stopCount = 0;
         rivalTrafficPoints = 0;
         rivalMidRolls = 0;
         rivalLowRolls = 0;
         rivalOneRolls = 0;
         rivalRoll = 0;
         bonusPoints = 0;
         eventPoints = 0;
         extraPoints = 0;
      }

      eventPhase = 0;
      levelUpPending = false;
      menuIndex = this.canContinue() ? 1 : 0;
      modeIndex = 0;
      helpIndex = 0;
      keysPage = 0;
      optionIndex = 0;
      creditsPage = 0;
      portalPage = 0;
      playerFace = 0;
      rivalFace = 0;
      eventCar = -1;
      eventType = 0;
      eventCarEntered = 0;
      currentSound = 0;

      for(int slot = 0; slot < 16; ++slot) {
         laneSlots[slot] = -500;
      }

      signalStates[0] = 2;
      signalStates[1] = 2;
      signalStates[2] = 2;
      signalStates[3] = 2;
      if (state != 12292) {
         signalId = 1;
      }

      // Only rows below activeCars are cleared, and only fields 0 to 13; field 9 is then set to -1 in
      // each cleared row.
      for(int entity = 0; entity < activeCars; ++entity) {
         for(int field = 0; field < 14; ++field) {
            cars[entity][field] = 0;
         }

         cars[entity][9] = -1;
      }

      // States 4120 and 4121 skip the repaint.
      if (state != 4120 && state != 4121) {
         this.buildLevelScene();
      }

   }


   /**
    * Both timestamps get the same moment, so the random sequence from nextRandom starts from this
    * time.
    */
   public final void seedRandom() {
      seedTime = System.currentTimeMillis();
      randomSeed = seedTime;
   }


   // Linear congruential generator seeded from the clock by seedRandom.
   public final int nextRandom() {
      // The long state overflows and can go negative, so the result lies in -32767 to 32767;
      // randomBetween handles the negative case.
      randomSeed = randomSeed * 1103515245L + 12345L;
      return (int)(randomSeed / 65536L % 32768L);
   }


   public final int randomBetween(int min, int max) {
      int value;
      // A negative draw is negated, reduced modulo the range size and offset by min, so both ends
      // are included. For min 2, max 5 and a draw of -13: 13 % 4 = 1, giving 3. max must be at
      // least min.
      return (value = this.nextRandom()) < 0 ? (value = -value) % (max - min + 1) + min : value % (max - min + 1) + min;
   }


   public static final String lookupString(int id) {
      return TextBundle.getText(id);
   }


   // Expires the current sound after its playing time, then decides whether the new one may interrupt it.
   public final void playSound(int sound) {
      // The whole method is gated on soundOn, the same gate as queueSound.
      if (soundOn > 0) {
         // Each tracked sound has a fixed lifetime in milliseconds; once it has passed, currentSound
         // is cleared so lower-priority sounds can play again. For example sound 3 stops blocking
         // 4100 ms after it started. Sounds 4, 19, 24 and 20 have no expiry here and keep priority
         // until replaced.
         if (currentSound == 4 && soundStartTime + 800L < System.currentTimeMillis()) {
            currentSound = 0;
         } else if (currentSound == 3 && soundStartTime + 4100L < System.currentTimeMillis()) {
            currentSound = 0;
         } else if (currentSound == 26 && soundStartTime + 7300L < System.currentTimeMillis()) {
            currentSound = 0;
         } else if (currentSound == 12 && soundStartTime + 900L < System.currentTimeMillis()) {
            currentSound = 0;
         } else if (currentSound == 13 && soundStartTime + 2000L < System.currentTimeMillis()) {
            currentSound = 0;
         } else if (currentSound == 5 && soundStartTime + 1300L < System.currentTimeMillis()) {
            currentSound = 0;
         } else if (currentSound == 10 && soundStartTime + 500L < System.currentTimeMillis()) {
            currentSound = 0;
         } else if (currentSound == 11 && soundStartTime + 400L < System.currentTimeMillis()) {
            currentSound = 0;
         } else if (currentSound == 15 && soundStartTime + 400L < System.currentTimeMillis()) {
            currentSound = 0;
         }

         // Sound 20 always plays and takes priority, whatever is active.
         if (sound == 20) {
            this.queueSound(sound);
            currentSound = sound;
            soundStartTime = System.currentTimeMillis();
         } else {
            if (sound != 4 && sound != 19 && sound != 24) {
               // Sounds 3, 26 and 12 give way only to 4, 19 and 24, which in turn always play
               // through the final else branch.
               if (sound == 3 || sound == 26 || sound == 12) {
                  if (currentSound == 4 || currentSound == 19 || currentSound == 24) {
                     return;
                  }

                  this.queueSound(sound);
                  currentSound = sound;
                  soundStartTime = System.currentTimeMillis();
                  return;
               }

               // Sound 13 also refuses to restart itself while it is still active.
               if (sound == 13) {
                  if (currentSound != 4 && currentSound != 19 && currentSound != 24 && currentSound != 13) {
                     this.queueSound(sound);
                     currentSound = sound;
                     soundStartTime = System.currentTimeMillis();
                     return;
                  }
               } else if (sound == 15) {
                  if (currentSound != 15) {
                     this.queueSound(sound);
                     currentSound = sound;
                     soundStartTime = System.currentTimeMillis();
                     return;
                  }
               } else if (sound != 14 && sound != 5) {
                  if (currentSound != 4 && currentSound != 19 && currentSound != 24 && currentSound != 3 && currentSound != 26 && currentSound != 12 && currentSound != 13 && currentSound != 5 && currentSound != 10 && currentSound != 11) {
                     this.queueSound(sound);
                     currentSound = sound;
                     soundStartTime = System.currentTimeMillis();
                  }
               } else {
                  if (currentSound != 4 && currentSound != 19 && currentSound != 24 && currentSound != 3 && currentSound != 26 && currentSound != 12 && currentSound != 13 && currentSound != 5) {
                     this.queueSound(sound);
                     currentSound = sound;
                     soundStartTime = System.currentTimeMillis();
                     return;
                  }
               }
            } else {
               this.queueSound(sound);
               currentSound = sound;
               soundStartTime = System.currentTimeMillis();
               return;
            }

         }
      }
   }


   /**
    * There is only one slot, so a second call before tickSound overwrites the first.
    */
   public final void queueSound(int sound) {
      if (soundOn > 0) {
         pendingSound = sound;
      }
   }


   /**
    * Sound id n plays track n minus 1. Sound 10 is consumed without playback, and ids above 26
    * would overrun loopingSounds.
    */
   public final void tickSound() {
      if (pendingSound > 0) {
         if (pendingSound != 10) {
            if (loopingSounds[pendingSound - 1]) {
               soundPlayer.loopTrack(pendingSound - 1);
            } else {
               soundPlayer.playTrackOnce(pendingSound - 1);
            }
         }

         pendingSound = 0;
      }

   }


   public final void stopSound() {
      try {
         // Any exception from the player is swallowed, so stopping never interrupts the caller.
         soundPlayer.stop();
      } catch (Exception ignored) {
      }

   }


   public final void silenceSound() {
      this.stopSound();
   }


   public final void vibrate() {
      // Vibrates for 1000 ms only when vibrationOn is non-zero; failures from the display are
      // ignored.
      if (vibrationOn != 0) {
         try {
            TrafficMayhem.display.vibrate(1000);
         } catch (Exception ignored) {
         }

      }
   }


   public final void startSound() {
      // Sound 1 goes through the general branch of playSound, so it is dropped while any
      // tracked priority sound is active.
      this.playSound(1);
   }


   public final void setVolume(int level) {
      // Out-of-range levels or a missing palette are ignored. Level 3, for example, sets volume
      // 70.
      if (soundPlayer != null && level >= 1 && level <= volumeLevels.length) {
         soundPlayer.setVolume(volumeLevels[level - 1]);
      }
   }

    /**
     * Runs after a car has left the screen and its row was wiped. Every tally that depends on that
     * car is kept where it happens (grades in tallyUnitScore, mission and endless counts in
     * drawCars), so nothing is left to update here.
     */
    public final void onCarRemoved() {
    }

    /**
     * Clears what an earlier run left behind before a fresh story, endless or tutorial run; Continue
     * does not call it. The mission state and the point pools go back to their start; the gauges and
     * per-level tallies are set by setupLevel.
     */
    public final void resetRound() {
        missionMode = false;
        missionComplete = false;
        missionId = 0;
        missionPart = 0;
        missionProgress[0] = 0;
        missionProgress[1] = 0;
        missionGoals[0] = false;
        missionGoals[1] = false;
        eventReward = 0;
        bonusPoints = 0;
        eventPoints = 0;
        extraPoints = 0;
    }

    // Puts the main menu's selection gaps back to their start, as initLayout sets them.
    public final void resetMenuScroll() {
        selectedGapBefore = 0;
        selectedGapAfter = 0;
    }
}
