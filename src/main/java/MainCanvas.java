/*
 * Runs the whole game as one full-screen MIDP canvas. A worker thread started by the constructor
 * loops at a fixed pace: it calls update for timed work, then repaint and serviceRepaints so paint
 * draws the current state, then tickSound. One integer state decides what keyPressed, update and
 * render do, and all three change it; render also ends rounds and starts events. keyPressed,
 * update and paint are synchronized on the canvas, so a key press never runs in the middle of a
 * frame update or a draw. Progress, options and rankings persist as 44 ints in one RecordStore
 * record, and texts and store links come from text resources.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Fields used here but not declared in this class are inherited from GameBase or its superclasses;
 * the Runnable side is the frame loop in run.
 */
public final class MainCanvas extends GameBase implements Runnable {
    // Typing # 0 0 * toggles the cheat mode
    public static final int[] cheatKeys = {'#', '0', '0', '*'};
    /**
     * Number of cheatKeys matched in a row so far, from 0 to 3; it returns to 0 when the fourth
     * key completes the sequence.
     */
    public static int cheatIndex = 0;
    /**
     * While true, keyPressed accepts level stepping on the main menu and the '7' and '0' shortcuts
     * during play, and paint overlays the current level number.
     */
    public static boolean cheatEnabled = false;
    /**
     * Re-entry guard for paint. It starts true, so paint calls that arrive before the loop's first
     * frame draw nothing; run clears it just before repaint, and paint holds it true while render
     * runs.
     */
    private static boolean painting = true;
    /**
     * Shared handle opened by loadSave, saveGame and isSaveEmpty and released by closeStore, which
     * also sets it back to null; each of those methods calls closeStore before it returns.
     */
    public static RecordStore recordStore = null;
    /**
     * Name of the record store; isSaveEmpty appends the suffix demo to it when demoMode is set, so
     * a demo keeps its save apart from the full game's.
     */
    public static String storeName = "dpd";
    /**
     * Index of the active language in langCodes and langNames. It is stored in slot 23 of the save
     * record and is reset to 0 at start-up when it falls outside 0 to langCount - 1.
     */
    public static int langIndex = 0;
    /**
     * Number of languages whose text resource was found by loadLanguageList. Above 1, it adds a
     * language row to the options and makes a first run show the language chooser.
     */
    public static int langCount;
    /**
     * Codes used to build resource names such as /text__ plus the code plus .txt; only the first
     * langCount entries hold valid codes.
     */
    public static String[] langCodes;
    public static String[] langNames;
    /**
     * Temporary parser for the text resource being read; the loaders clear its entries and set it
     * to null once they have taken what they need, so the memory can be collected.
     */
    public static TextFile textLoader = null;
    /**
     * Set at start-up frame 3, one frame before loadSave runs, because loadSave writes a default
     * record when none exists and would otherwise hide a first run.
     */
    public static boolean saveEmpty;
    /**
     * Turned on by loadStoreLinks when the current language has a non-empty demo message. When
     * set, Continue and the last skill-select step go to showDemoEnd, and the level cheat is
     * disabled.
     */
    public static boolean demoMode = false;
    public static String demoMessage;
    public static String demoUrl;
    /**
     * Target of the portal page's -6 key; hasPortal is set together with it and decides whether
     * the main menu shows a portal item.
     */
    public static String portalUrl = null;
    public static String portalText = null;
    public static boolean hasPortal = false;

    /**
     * Switches the canvas to full-screen mode and starts run on a new thread when the inherited
     * thread field is still null.
     */
    public MainCanvas() {
        setFullScreenMode(true);
        if (super.thread == null) {
            super.thread = new Thread(this);
            super.thread.start();
        }
    }

    /**
     * Reads the screen size, builds the back buffer and resets the round, tutorial, event and
     * mission counters; run calls it before the loop starts. The origin centres a 120 by 60 area:
     * on a 176 by 208 screen, originX is (176 - 120) / 2 = 28 and originY is (208 - 60) / 2 = 74.
     */
    public final void initLayout() {
        hidden = false;
        quitRequested = false;
        screenWidth = getWidth();
        screenHeight = getHeight();
        originY = (screenHeight - 60) / 2;
        originX = (screenWidth - 120) / 2;
        // Screens shorter than 150 pixels never use the tall layout, and the tall layout also
        // decides the line height below.
        if (screenHeight < 150) {
            tallLayout = false;
        }
        // Line height is 12 on a normal layout taller than 140 pixels or a tall layout taller than
        // 150 pixels, else 11. A tall layout survives the check above only from 150 up, so a
        // 150-pixel tall screen gets 11 and a 160-pixel one gets 12.
        lineHeight = !tallLayout && screenHeight > 140 || tallLayout && screenHeight > 150 ? 12 : 11;
        titleHeight = 14;
        menuLineHeight = 12;
        smallLineHeight = 11;
        largeLineHeight = 15;
        selectedGapBefore = 0;
        selectedGapAfter = 0;
        // Each threshold takes one line off the page, so a 120-pixel screen loses two lines; the
        // change is made to the value linesPerPage already holds.
        if (screenHeight < 140) {
            linesPerPage--;
        }
        if (screenHeight < 126) {
            linesPerPage--;
        }
        seedRandom();
        // The back buffer is the size of the screen; later states copy it to the screen with
        // drawImage and drawRegion as a fixed background and draw moving parts over it.
        backBuffer = javax.microedition.lcdui.Image.createImage(screenWidth, screenHeight);
        backGraphics = backBuffer.getGraphics();
        frame = 0;
        endlessLevel = 0;
        endlessBonus = 0;
        tutorialStage = 1;
        tutorialStep = 0;
        tutorialBlink = 0;
        tutorialSavedY = 0;
        tutorialTimer = 0;
        tutorialFrame = 0;
        tutorialPause = 0;
        step = 0;
        dialogIndex = 0;
        refreshText = false;
        eventCar = -1;
        eventType = 0;
        timingTarget = 0;
        sequenceTime = 0;
        mashTime = 0;
        hintActive = false;
        roundTimer = 0;
        roundTicks = 0;
        trafficPoints = 0;
        passCount = 0;
        stopCount = 0;
        rivalTrafficPoints = 0;
        rivalMidRolls = 0;
        rivalLowRolls = 0;
        rivalOneRolls = 0;
        eventReward = 0;
        shakeTimer = 0;
        bonusPoints = 0;
        eventPoints = 0;
        extraPoints = 0;
        eventHintShown = 0;
        specialHintShown = 0;
        bonusHintShown = 0;
        // Both gauges start at 50; the round logic in render compares them with gaugeMax and with
        // 0 to decide a win or a loss.
        playerGauge = 50;
        rivalGauge = 50;
        resultTotal = 0;
        tutorialFromMenu = 0;
        signalTimer = 0;
        eventTimer = 0;
        missionId = 0;
        missionComplete = false;
        missionMode = false;
        exitConfirm = false;
        // -1 means no real second-skill level is parked. The tutorial's event demo stores the real
        // level here before it forces the level to 1, and the tutorial's exits put it back.
        super.savedSecondSkillLevel = -1;
        missionProgress[0] = 0;
        missionProgress[1] = 0;
    }

    /**
     * Frame loop. After a 100 ms start delay it lays out the screen and enters the splash state,
     * then repeats update, drawing and the sound tick until quitRequested is set.
     */
    public final void run() {
        try {
            Thread.sleep(100L);
        } catch (Exception ex) {
        }
        initLayout();
        // 12288 is the splash state: update loads text rendering, the logo, the title images and
        // the sound player on frames 1 to 3, and moves to the start-up loader 4097 after frame 30.
        state = 12288;
        while (true) {
            // Checked at the top of each pass, so a quit requested from keyPressed takes effect
            // within one frame, and TrafficMayhem.quit is called from this thread.
            if (quitRequested) {
                TrafficMayhem.quit();
                return;
            }
            long startTime = System.currentTimeMillis();
            // While hidden, no frame is counted and nothing is updated or drawn; the loop only
            // checks again every 200 ms.
            if (hidden) {
                try {
                    Thread.sleep(200L);
                    continue;
                } catch (Exception ex) {
                    continue;
                }
            }
            frame++;
            // frame wraps at 100000 so it cannot overflow. Most states reset it to 0 on entry and
            // compare it with small values, so the wrap is rarely reached.
            if (frame >= 100000) {
                frame = 0;
            }
            update();
            // Clearing the flag lets the paint requested next go through. serviceRepaints waits
            // until that paint has finished, so tickSound and the timing below run after the frame
            // is drawn.
            painting = false;
            repaint();
            serviceRepaints();
            tickSound();
            long frameTime = System.currentTimeMillis() - startTime;
            long frameDelay;
            // Play states 12293 and 12294 aim for 85 ms per frame and every other state for 100
            // ms. The sleep is whatever time remains, but never less than 10 ms: a 30 ms frame
            // during play sleeps 55 ms, and a 95 ms frame sleeps 10 ms.
            if (state != 12293 && state != 12294) {
                frameDelay = 100L;
            } else {
                frameDelay = 85L;
            }
            long sleepTime;
            if ((sleepTime = frameDelay - frameTime) <= 10L) {
                sleepTime = 10L;
            }
            try {
                Thread.sleep(sleepTime);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Clears hidden so run resumes updating, and sets fullRedraw to 4, which paint counts down by
     * one per frame.
     */
    public final void showNotify() {
        hidden = false;
        fullRedraw = 4;
    }

    /**
     * Stops sound at once. For play states it only records a pause request; update turns that into
     * pauseGame on the first frame after the canvas is shown again.
     */
    public final void hideNotify() {
        stopSound();
        if (state == 12293 || state == 12294) {
            pauseOnResume = true;
        }
        hidden = true;
    }

    /**
     * Enters the pause state 12296. stateBeforePause is taken only when not already paused, so a
     * second pause does not overwrite it with 12296 and resume still returns to the state that was
     * running.
     */
    public final void pauseGame() {
        if (!super.paused) {
            stateBeforePause = state;
        }
        super.paused = true;
        // frameBeforePause is overwritten on every call, unlike stateBeforePause; resume restores
        // both.
        frameBeforePause = frame;
        state = 12296;
        stopSound();
    }

    /**
     * Handles one key press. It resets the drawing origin, tracks the cheat sequence, maps device
     * game actions to internal codes, then dispatches on state; handlers change state and call
     * draw helpers directly when a page changes. Most fire checks go through isFireKey, which
     * ignores presses in the first two frames of a state, and a final check sends states that need
     * object assets to the loader.
     */
    public final synchronized void keyPressed(int keyCode) {
        // A key that arrives while hidden acts as a show event, so the loop resumes.
        if (hidden) {
            showNotify();
        }
        drawX = originX;
        drawY = originY;
        if (keyCode == cheatKeys[cheatIndex]) {
            if (++cheatIndex == cheatKeys.length) {
                cheatIndex = 0;
                cheatEnabled = !cheatEnabled;
                // The key that completes the sequence is turned into 0, so it has no other effect
                // in the current state.
                keyCode = 0;
            }
        } else {
            cheatIndex = 0;
        }
        // Map game actions to internal codes: fire -804, up -800, down -801, left -802, right -803
        if (keyCode != -6 && keyCode != -7) {
            // Codes -6 and -7 keep their value because the handlers test them directly.
            // getGameAction may also report a game action for a number key, which is why the
            // direction helpers accept both the mapped code and the digit; an exception for an
            // unmapped code leaves the key unchanged.
            try {
                int gameAction;
                if ((gameAction = getGameAction(keyCode)) == FIRE) {
                    keyCode = -804;
                }
                if (gameAction == UP) {
                    keyCode = -800;
                }
                if (gameAction == DOWN) {
                    keyCode = -801;
                }
                if (gameAction == LEFT) {
                    keyCode = -802;
                }
                if (gameAction == RIGHT) {
                    keyCode = -803;
                }
            } catch (Exception ex) {
            }
        }
        switch (state) {
            // Sound question. Fire turns sound on and plays sound 20, and -7 leaves it off. Either
            // answer is saved with resumePoint 0 before the main menu 4099 opens.
            case 4098:
                if (!isFireKey(keyCode) && keyCode != -7) {
                    break;
                }
                if (isFireKey(keyCode)) {
                    soundOn = 1;
                    playSound(20);
                } else {
                    soundOn = 0;
                }
                resumePoint = 0;
                saveGame(0);
                state = 4099;
                resetMenu();
                frame = 0;
                break;
            // Main menu. The exit question and open dialogs take the key first; then fire selects,
            // and up and down move the cursor.
            case 4099:
                // Level cheat: # steps the level down and * up, wrapping within 1 to 15.
                // totalScore comes from the table entry for the level before, so level 5 reads
                // levelScores[3], and level 7 or higher also unlocks endless mode. The change is
                // saved at once.
                if (cheatEnabled && !demoMode && (keyCode == '#' || keyCode == '*')) {
                    if (keyCode == '#' && --level < 1) {
                        level = 15;
                    }
                    if (keyCode == '*' && ++level > 15) {
                        level = 1;
                    }
                    if (level < 2) {
                        totalScore = 0;
                    } else {
                        totalScore = GameData.levelScores[level - 2];
                    }
                    highestLevel = level;
                    if (playCount == 0) {
                        playCount = 1;
                    }
                    if (level >= 7) {
                        endlessUnlocked = 1;
                    }
                    tutorialDone = 1;
                    saveGame(0);
                }
                // While the exit question is open, only -6 (quit) and -7 (cancel) count, and only
                // after frame 3, so the press that opened the question cannot also answer it.
                if (exitConfirm) {
                    if (frame > 3) {
                        if (keyCode == -6) {
                            quitRequested = true;
                            break;
                        }
                        if (keyCode == -7) {
                            exitConfirm = false;
                            stopSound();
                            playSound(20);
                            frame = 0;
                        }
                    }
                    break;
                }
                // -7 closes an open dialog without acting on the menu.
                if (dialogOpen > 0 && keyCode == -7) {
                    dialogOpen = 0;
                    break;
                }
                // Fire acts on the selected item. menuSel is the logical item: 0 new game, 1
                // continue, 2 rankings, 3 portal, 4 options, 5 help and 6 exit. Without a portal,
                // the visible index 3 becomes 4 and opens the options.
                if (isFireKey(keyCode)) {
                    titleBackImage = null;
                    stopSound();
                    int menuSel = menuIndex;
                    // Without a portal entry the items after index 2 shift by one
                    if (!hasPortal && menuSel >= 3) {
                        menuSel++;
                    }
                    if (menuSel == 0) {
                        state = 4100;
                        resetMenu();
                        frame = 0;
                        break;
                    }
                    if (menuSel == 1) {
                        // Continue in a demo goes to the demo-over page instead of the game.
                        if (demoMode) {
                            showDemoEnd();
                            break;
                        }
                        // Past level 15, with the level at 15 or more, continue always resumes in
                        // the academy (resumePoint 2).
                        if (highestLevel > 15 && level >= 15) {
                            resumePoint = 2;
                        }
                        // Game images are loaded once per run. gameImagesLoaded can stay 1 because
                        // releaseImages keeps the bonus, crash, endless, signal and mission-icon
                        // images that loadGameImages sets.
                        if (gameImagesLoaded != 1) {
                            loadGameImages();
                            gameImagesLoaded = 1;
                        }
                        frame = 0;
                        step = 0;
                        missionPart = 0;
                        stopSound();
                        // resumePoint chooses where a saved run restarts: 0 the story dialog of
                        // the current level, 1 the results screen, 2 the academy, and 3 skill
                        // selection.
                        if (resumePoint == 0) {
                            state = 12291;
                            refreshText = true;
                            dialogIndex = 0;
                            loadStoryImages();
                            endlessLevel = 0;
                            setupLevel(0);
                            playSound(7);
                            break;
                        }
                        if (resumePoint == 1) {
                            state = 12305;
                            stopSound();
                            frame = 0;
                            loadResultImages();
                            showResults();
                            break;
                        }
                        if (resumePoint == 2) {
                            state = 12306;
                            refreshText = true;
                            dialogIndex = 0;
                            loadAcademyImages();
                            fullRedraw = 2;
                            startAcademy();
                            playSound(7);
                            break;
                        }
                        if (resumePoint == 3) {
                            state = 12307;
                            loadAcademyImages();
                            startSkillSelect();
                            step = 0;
                        }
                        break;
                    }
                    if (menuSel == 2) {
                        state = 4113;
                        resetMenu();
                        frame = 0;
                        aboutPage = 0;
                        break;
                    }
                    if (menuSel == 4) {
                        state = 4112;
                        resetMenu();
                        frame = 0;
                        break;
                    }
                    if (menuSel == 5) {
                        state = 4101;
                        resetMenu();
                        frame = 0;
                        break;
                    }
                    if (menuSel == 3) {
                        state = 8193;
                        refreshText = true;
                        resetMenu();
                        frame = 0;
                        break;
                    }
                    if (menuSel == 6) {
                        exitConfirm = true;
                        frame = 0;
                    }
                    break;
                }
                // Up and down move the cursor with wrap-around. Item 1 is stepped over while
                // canContinue is false, so down from 0 lands on 2 and up from 2 lands on 0.
                if (dialogOpen == 0 && (isDownKey(keyCode) || isUpKey(keyCode))) {
                    if (isDownKey(keyCode)) {
                        menuIndex++;
                        if (menuIndex == 1 && !canContinue()) {
                            menuIndex++;
                        }
                        // mainMenuCount was already lowered by one at start-up when there is no
                        // portal, so the wrap covers only the visible items.
                        if (menuIndex > GameData.mainMenuCount - 1) {
                            menuIndex = 0;
                        }
                        break;
                    }
                    if (isUpKey(keyCode)) {
                        menuIndex--;
                        if (menuIndex == 1 && !canContinue()) {
                            menuIndex--;
                        }
                        if (menuIndex < 0) {
                            menuIndex = GameData.mainMenuCount - 1;
                        }
                    }
                }
                break;
            // Mode select: modeIndex 0 is the story and 1 is endless.
            case 4100:
                // With a dialog open, story mode shows the overwrite question: -6 after frame 2
                // starts a fresh story and -7 closes it. Endless mode shows the locked notice,
                // which any key closes.
                if (dialogOpen > 0) {
                    if (modeIndex == 0) {
                        if (keyCode == -6 && frame > 2) {
                            if (gameImagesLoaded != 1) {
                                loadGameImages();
                                gameImagesLoaded = 1;
                            }
                            resetRound();
                            missionMode = false;
                            // Mode 3 zeroes the story progress both in memory and in the record
                            // before the intro starts; the assignments below repeat the same reset
                            // for the fields that saveGame does not cover.
                            saveGame(3);
                            dialogOpen = 0;
                            state = 12289;
                            step = 0;
                            pageCount = 0;
                            refreshText = true;
                            highestLevel = 1;
                            totalScore = 0;
                            firstSkillLevel = 0;
                            secondSkillLevel = 0;
                            thirdSkillLevel = 0;
                            modeIndex = 0;
                            frame = 0;
                            fullRedraw = 2;
                            loadStoryImages();
                            showIntroPage();
                            stopSound();
                            playSound(7);
                            break;
                        }
                        if (keyCode == -7) {
                            dialogOpen = 0;
                            drawModeMenu();
                        }
                        break;
                    }
                    if (modeIndex == 1) {
                        dialogOpen = 0;
                        drawModeMenu();
                    }
                    break;
                }
                // Fire asks for confirmation when a story save exists (playCount above 0) and
                // shows the locked notice for endless until it is unlocked. Otherwise it starts
                // the chosen intro: 12289 for the story, 12290 for endless.
                if (dialogOpen == 0 && isFireKey(keyCode)) {
                    if (modeIndex == 0 && playCount > 0 && dialogOpen == 0) {
                        modeIndex = 0;
                        dialogOpen = 1;
                        break;
                    }
                    if (modeIndex == 1 && endlessUnlocked == 0) {
                        modeIndex = 1;
                        dialogOpen = 1;
                        break;
                    }
                    if (gameImagesLoaded != 1) {
                        loadGameImages();
                        gameImagesLoaded = 1;
                    }
                    if (modeIndex == 0) {
                        step = 0;
                        pageCount = 0;
                        refreshText = true;
                        state = 12289;
                        highestLevel = 1;
                        totalScore = 0;
                        firstSkillLevel = 0;
                        secondSkillLevel = 0;
                        thirdSkillLevel = 0;
                        resetRound();
                    } else if (modeIndex == 1) {
                        state = 12290;
                        step = 0;
                        pageCount = 0;
                        refreshText = true;
                        resetRound();
                    }
                    modeIndex = 0;
                    frame = 0;
                    fullRedraw = 2;
                    loadStoryImages();
                    showIntroPage();
                    playSound(7);
                    break;
                }
                if (keyCode == -7) {
                    state = 4099;
                    stopSound();
                    playSound(20);
                    modeIndex = 0;
                    resetMenu();
                    frame = 0;
                    break;
                }
                if (!isDownKey(keyCode) && !isUpKey(keyCode)) {
                    break;
                }
                // With only two modes, up and down both flip between them.
                modeIndex = 1 - modeIndex;
                break;
            // Help menu with four items that wrap from 0 to 3: the tutorial, the how-to-play pages
            // 4104, the key pages 4105 and the credits 4117.
            case 4101:
                if (isFireKey(keyCode)) {
                    if (helpIndex == 0) {
                        if (gameImagesLoaded != 1) {
                            loadGameImages();
                            gameImagesLoaded = 1;
                        }
                        // tutorialFromMenu set to 1 makes the tutorial return to this help menu
                        // instead of going on to the story.
                        tutorialFromMenu = 1;
                        state = 12292;
                        resetRound();
                        tutorialBlink = 0;
                        tutorialSavedY = 0;
                        tutorialTimer = 0;
                        tutorialPause = 0;
                        pressFrame = 0;
                        tutorialStage = 1;
                        stopSound();
                        loadPlayImages();
                        setupLevel(0);
                        frame = 0;
                        break;
                    }
                    if (helpIndex == 1) {
                        state = 4104;
                        refreshText = true;
                        resetMenu();
                        frame = 0;
                        break;
                    }
                    if (helpIndex == 2) {
                        state = 4105;
                        resetMenu();
                        frame = 0;
                        break;
                    }
                    if (helpIndex == 3) {
                        state = 4117;
                        refreshText = true;
                        resetMenu();
                        frame = 0;
                    }
                    break;
                }
                if (keyCode == -7) {
                    state = 4099;
                    stopSound();
                    playSound(20);
                    helpIndex = 0;
                    resetMenu();
                    frame = 0;
                    break;
                }
                if (!isDownKey(keyCode) && !isUpKey(keyCode)) {
                    break;
                }
                if (isDownKey(keyCode)) {
                    helpIndex++;
                    if (helpIndex > 3) {
                        helpIndex = 0;
                    }
                    break;
                }
                if (isUpKey(keyCode)) {
                    helpIndex--;
                    if (helpIndex < 0) {
                        helpIndex = 3;
                    }
                }
                break;
            // Paged text. Left and right turn pages with wrap-around, and -7 leaves; any other key
            // is ignored.
            case 4104:
            case 4105:
                if (keyCode != -802 && keyCode != -803) {
                    if (keyCode == -7) {
                        // Key pages opened from the pause menu return to the pause state 12296 and
                        // redraw the frozen back buffer instead of going to the help menu.
                        if (pauseIndex == GameData.pauseHelp) {
                            state = 12296;
                            keysPage = 0;
                            drawImage(backBuffer, 0, 0);
                            break;
                        }
                        state = 4101;
                        helpPage = 0;
                        keysPage = 0;
                        resetMenu();
                        frame = 0;
                    }
                    break;
                }
                if (state == 4104) {
                    if (keyCode == -802) {
                        helpPage--;
                        if (helpPage < 0) {
                            helpPage = helpPageCount - 1;
                        }
                    } else if (keyCode == -803) {
                        helpPage++;
                        if (helpPage >= helpPageCount) {
                            helpPage = 0;
                        }
                    }
                    firstLine = helpPage * linesPerPage;
                    lastLine = (helpPage + 1) * linesPerPage;
                    drawHowToPlayPage();
                } else if (state == 4105) {
                    if (keyCode == -802) {
                        // The key pages are fixed at four, numbered 0 to 3.
                        if (keysPage > 0) {
                            keysPage--;
                        } else {
                            keysPage = 3;
                        }
                    } else if (keyCode == -803) {
                        if (keysPage < 3) {
                            keysPage++;
                        } else {
                            keysPage = 0;
                        }
                    }
                    drawKeysPage();
                }
                frame = 0;
                break;
            // Options. -7 saves everything and returns to the main menu, with soundDelay set to 20
            // while sound is on. Left, right or fire change the selected row, and up and down move
            // across optionCount rows.
            case 4112:
                if (keyCode == -7) {
                    if (soundOn == 1) {
                        soundDelay = 20;
                    }
                    resumePoint = 0;
                    saveGame(0);
                    state = 4099;
                    stopSound();
                    playSound(20);
                    optionIndex = 0;
                    resetMenu();
                    frame = 0;
                    break;
                }
                if (!isDownKey(keyCode) && !isUpKey(keyCode)) {
                    if (!isLeftKey(keyCode) && !isRightKey(keyCode) && !isFireKey(keyCode)) {
                        break;
                    }
                    if (optionIndex == GameData.optionSound) {
                        soundOn = 1 - soundOn;
                        if (soundOn == 0) {
                            stopSound();
                            break;
                        }
                        startSound();
                        break;
                    }
                    if (optionIndex == GameData.optionVolume) {
                        if (isLeftKey(keyCode)) {
                            // Volume cycles through 1 to 5 in both directions, so left from 1
                            // gives 5 and right from 5 gives 1; setVolume and startSound follow
                            // each change.
                            volume--;
                            if (volume < 1) {
                                volume = 5;
                            }
                            setVolume(volume);
                            startSound();
                            break;
                        }
                        volume++;
                        if (volume > 5) {
                            volume = 1;
                        }
                        setVolume(volume);
                        startSound();
                        break;
                    }
                    if (optionIndex == GameData.optionVibration) {
                        vibrationOn = 1 - vibrationOn;
                        if (vibrationOn == 0) {
                            break;
                        }
                        vibrate();
                        break;
                    }
                    // The language row exists only when more than one language was found. The
                    // cached textImage is dropped and garbage collected before the new texts load,
                    // and resetMenu follows the load.
                    if (optionIndex == GameData.optionLanguage) {
                        textImage = null;
                        System.gc();
                        if (isLeftKey(keyCode)) {
                            langIndex--;
                            if (langIndex < 0) {
                                langIndex = langCount - 1;
                            }
                        } else {
                            langIndex++;
                            if (langIndex > langCount - 1) {
                                langIndex = 0;
                            }
                        }
                        loadLanguage(langIndex);
                        resetMenu();
                    }
                    break;
                }
                if (isDownKey(keyCode)) {
                    if (++optionIndex > optionCount - 1) {
                        optionIndex = 0;
                    }
                    break;
                }
                if (isUpKey(keyCode) && --optionIndex < 0) {
                    optionIndex = optionCount - 1;
                }
                break;
            // Rankings: left or right flips between page 0 and page 1 and redraws at once, and -7
            // returns to the main menu.
            case 4113:
                if (keyCode == -802 || keyCode == -803) {
                    aboutPage = 1 - aboutPage;
                    drawRankingsPage();
                }
                if (keyCode == -7) {
                    state = 4099;
                    stopSound();
                    playSound(20);
                    resetMenu();
                    frame = 0;
                }
                break;
            // Credits pages reuse drawHowToPlayPage, with firstLine and lastLine taken from
            // creditsPage. Leaving returns to the help menu with all page counters reset.
            case 4117:
                if (keyCode != -802 && keyCode != -803) {
                    if (keyCode == -7) {
                        creditsPage = 0;
                        state = 4101;
                        helpPage = 0;
                        keysPage = 0;
                        resetMenu();
                        frame = 0;
                    }
                    break;
                }
                if (keyCode == -802) {
                    creditsPage--;
                    if (creditsPage < 0) {
                        creditsPage = creditsPageCount - 1;
                    }
                } else if (keyCode == -803) {
                    creditsPage++;
                    if (creditsPage >= creditsPageCount) {
                        creditsPage = 0;
                    }
                }
                firstLine = creditsPage * linesPerPage;
                lastLine = (creditsPage + 1) * linesPerPage;
                drawHowToPlayPage();
                frame = 0;
                break;
            // Language choice shown at start-up when no save exists yet and more than one language is
            // installed. Fire loads the chosen language and goes on to the sound question.
            case 4129:
                if (isFireKey(keyCode)) {
                    loadLanguage(langIndex);
                    state = 4098;
                    resetMenu();
                    break;
                }
                if (!isDownKey(keyCode) && !isUpKey(keyCode)) {
                    break;
                }
                if (isDownKey(keyCode)) {
                    langIndex++;
                    if (langIndex > langCount - 1) {
                        langIndex = 0;
                    }
                    break;
                }
                if (isUpKey(keyCode)) {
                    langIndex--;
                    if (langIndex < 0) {
                        langIndex = langCount - 1;
                    }
                }
                break;
            // Portal page. -6 opens portalUrl through TrafficMayhem.openUrl and then calls
            // TrafficMayhem.quit, -7 returns to the main menu, and left and right turn pages with
            // wrap-around.
            case 8193:
                if (keyCode == -6) {
                    TrafficMayhem.openUrl(portalUrl);
                    TrafficMayhem.quit();
                    break;
                }
                if (keyCode == -7) {
                    state = 4099;
                    stopSound();
                    playSound(20);
                    resetMenu();
                    frame = 0;
                    break;
                }
                if (keyCode != -802 && keyCode != -803) {
                    break;
                }
                if (keyCode == -802) {
                    portalPage--;
                    if (portalPage < 0) {
                        portalPage = portalPageCount - 1;
                    }
                } else if (keyCode == -803) {
                    portalPage++;
                    if (portalPage >= portalPageCount) {
                        portalPage = 0;
                    }
                }
                firstLine = portalPage * linesPerPage;
                lastLine = (portalPage + 1) * linesPerPage;
                drawPortalPage();
                frame = 0;
                break;
            // Demo-over page. -6 opens demoUrl only when one was read for the language and more
            // than 5 frames have passed, then calls quit; the other keys behave as on the portal
            // page.
            case 8194:
                if (demoUrl != null && keyCode == -6 && frame > 5) {
                    TrafficMayhem.openUrl(demoUrl);
                    TrafficMayhem.quit();
                    break;
                }
                if (keyCode == -7) {
                    state = 4099;
                    stopSound();
                    playSound(20);
                    resetMenu();
                    frame = 0;
                    break;
                }
                if (keyCode != -802 && keyCode != -803) {
                    break;
                }
                if (keyCode == -802) {
                    demoPage--;
                    if (demoPage < 0) {
                        demoPage = demoPageCount - 1;
                    }
                } else if (keyCode == -803) {
                    demoPage++;
                    if (demoPage >= demoPageCount) {
                        demoPage = 0;
                    }
                }
                firstLine = demoPage * linesPerPage;
                lastLine = (demoPage + 1) * linesPerPage;
                drawDemoPage();
                frame = 0;
                break;
            // Story intro pages. Fire or -7 act only after frame 6: fire shows the next page until
            // pageCount, and -7 skips the rest. The first story start without tutorialDone goes
            // through the tutorial 12292; otherwise play begins with the level 1 story dialog
            // 12291.
            case 12289:
                if (!isFireKey(keyCode) && keyCode != -7 || frame <= 6) {
                    break;
                }
                frame = 0;
                step++;
                if (step < pageCount && keyCode != -7) {
                    showIntroPage();
                    break;
                }
                step = 0;
                if (tutorialDone != 1) {
                    state = 12292;
                    stopSound();
                    loadPlayImages();
                    setupLevel(0);
                    break;
                }
                state = 12291;
                refreshText = true;
                dialogIndex = 0;
                level = 1;
                setupLevel(0);
                playSound(7);
                break;
            // Endless intro, paged the same way, then endless play 12294 starts on level 15 data
            // with endlessLevel 1 and no bonus.
            case 12290:
                if (!isFireKey(keyCode) && keyCode != -7 || frame <= 6) {
                    break;
                }
                frame = 0;
                step++;
                if (step < pageCount && keyCode != -7) {
                    showIntroPage();
                    break;
                }
                step = 0;
                state = 12294;
                stopSound();
                loadEndlessImages();
                level = 15;
                endlessLevel = 1;
                endlessBonus = 0;
                setupLevel(0);
                break;
            // Story dialog before a round. step counts three-line pages within one dialog and
            // dialogIndex counts dialogs; dialogCount comes from the mission table for the current
            // part or from the level table. -7, or passing the last dialog, starts the round.
            case 12291:
                if (!isFireKey(keyCode) && keyCode != -7 || frame <= 2) {
                    break;
                }
                frame = 0;
                step++;
                if (missionMode) {
                    dialogCount = GameData.missionDialogCounts[missionId - 1][missionPart];
                } else {
                    dialogCount = GameData.levelDialogCounts[level - 1];
                }
                // Once the pages of the current dialog are used up, the next dialog is chosen and
                // refreshText is set for it.
                if (step >= pageCount) {
                    dialogIndex++;
                    if (dialogIndex < dialogCount) {
                        refreshText = true;
                    }
                }
                if (dialogIndex < dialogCount && keyCode != -7) {
                    if (!refreshText) {
                        firstLine = 3 * step;
                        lastLine = 3 * (step + 1);
                    }
                    break;
                }
                // initLevelData and setupLevel prepare the round. endlessLevel 0 marks it as a
                // story round, which the event and round-over code check to choose between story
                // and endless handling.
                initLevelData();
                step = 0;
                endlessLevel = 0;
                state = 12293;
                stopSound();
                loadPlayImages();
                setupLevel(0);
                break;
            // Tutorial input. tutorialStage runs from 1 to 4, and tutorialStep walks through
            // scripted text and play steps within each stage. Fire advances text steps, and some
            // steps jump ahead past the numbers used for play sections.
            case 12292:
                // signalsEnabled opens signal control only in each stage's play window: stage 1
                // steps 14 to 19, stage 2 steps 6 to 26, and stage 3 steps 8 to 30.
                signalsEnabled = false;
                if (tutorialStage == 1 && tutorialStep >= 14 && tutorialStep < 20) {
                    signalsEnabled = true;
                }
                if (tutorialStage == 2 && tutorialStep > 5 && tutorialStep < 27 && tutorialStep < 50) {
                    signalsEnabled = true;
                }
                if (tutorialStage == 3 && tutorialStep > 7 && tutorialStep < 31) {
                    signalsEnabled = true;
                }
                // Stage 1 text: steps 0 to 3 advance by one, and step 4 jumps to 15, inside the
                // play window.
                if (tutorialStage == 1 && tutorialStep < 5 && !signalsEnabled && isFireKey(keyCode)) {
                    if (tutorialStep == 4) {
                        tutorialStep = 15;
                    } else {
                        tutorialStep++;
                    }
                    frame = 0;
                    break;
                }
                // Step 20 ends stage 1; fire moves to stage 2 and rebuilds the scene through
                // setupLevel(level).
                if (tutorialStage == 1 && tutorialStep == 20 && isFireKey(keyCode)) {
                    tutorialStage++;
                    tutorialStep = 0;
                    frame = 0;
                    setupLevel(level);
                    break;
                }
                // Stage 2 text: steps 0 to 2 advance by one, and step 3 jumps to 6, the first play
                // step.
                if (tutorialStage == 2 && tutorialStep <= 3 && isFireKey(keyCode)) {
                    if (tutorialStep == 3) {
                        tutorialStep = 6;
                    } else {
                        tutorialStep++;
                    }
                    frame = 0;
                    break;
                }
                // Steps 50 to 60 end stage 2; render sets step 50 once the play steps reach 26.
                if (tutorialStage == 2 && tutorialStep >= 50 && tutorialStep <= 60 && keyCode != -7 && isFireKey(keyCode)) {
                    tutorialStage = 3;
                    tutorialStep = 0;
                    setupLevel(level);
                    frame = 0;
                    break;
                }
                // Steps 100 and 101 are two extra text pages that lead back to play step 6.
                if (tutorialStage == 2 && tutorialStep == 100 && isFireKey(keyCode)) {
                    tutorialStep++;
                    frame = 0;
                    break;
                }
                if (tutorialStage == 2 && tutorialStep == 101 && isFireKey(keyCode)) {
                    tutorialStep = 6;
                    frame = 0;
                    break;
                }
                // Stage 3 text: steps 0 to 3 advance by one, and step 4 jumps to play step 8.
                if (tutorialStage == 3 && tutorialStep <= 4 && isFireKey(keyCode)) {
                    if (tutorialStep == 4) {
                        tutorialStep = 8;
                    } else {
                        tutorialStep++;
                    }
                    frame = 0;
                    break;
                }
                // Stage 3 finishes at step 32, which render sets when a gauge fills; fire then
                // starts stage 4. Fire on other steps from 33 to 99 does nothing.
                if (tutorialStage == 3 && tutorialStep > 31 && tutorialStep < 100 && isFireKey(keyCode)) {
                    if (tutorialStage == 3 && tutorialStep == 32) {
                        tutorialStage = 4;
                        tutorialStep = 0;
                        setupLevel(level);
                        frame = 0;
                    }
                    break;
                }
                // Stage 4 is text and scripted demos, and fire steps through them with some
                // exceptions: step 1 jumps to 3, step 4 restarts tutorialTimer for the event demo,
                // step 6 resets the scene with setupLevel(0), and step 8 is set to 31 and then
                // raised to 32 by the increment below.
                if (tutorialStage == 4 && tutorialStep < 32 && isFireKey(keyCode)) {
                    if (tutorialStep == 4) {
                        tutorialTimer = 0;
                    } else if (tutorialStep == 6) {
                        setupLevel(0);
                    } else if (tutorialStep == 8) {
                        tutorialStep = 31;
                    }
                    if (tutorialStep == 1) {
                        tutorialStep = 3;
                    } else {
                        tutorialStep++;
                    }
                    frame = 0;
                    break;
                }
                // -7 in any stage, or fire at stage 4 step 32, ends the tutorial.
                if (tutorialStage == 4 && tutorialStep == 32 || keyCode == -7) {
                    if (tutorialStage == 4 && tutorialStep == 32) {
                        tutorialStage = 5;
                    }
                    tutorialStep++;
                    tutorialStep = 0;
                    frame = 0;
                    if (tutorialStage != 5 && keyCode != -7) {
                        setupLevel(level);
                        break;
                    }
                    // The real second-skill level parked by the event demo is restored, and the
                    // slot goes back to -1 so a later demo can park it again.
                    if (super.savedSecondSkillLevel != -1) {
                        secondSkillLevel = super.savedSecondSkillLevel;
                        super.savedSecondSkillLevel = -1;
                    }
                    tutorialDone = 1;
                    // A tutorial started from the help menu returns there and restores the level
                    // that was saved before it. Otherwise the level is set to 1, saved, and the
                    // level 1 story dialog opens.
                    if (tutorialFromMenu == 1) {
                        if (levelBeforeTutorial != 0) {
                            level = levelBeforeTutorial;
                            levelBeforeTutorial = 0;
                        }
                        tutorialFromMenu = 0;
                        state = 4101;
                        stopSound();
                        loadOptionImages();
                        resetMenu();
                        drawHelpMenu();
                    } else {
                        level = 1;
                        saveGame(0);
                        state = 12291;
                        refreshText = true;
                        dialogIndex = 0;
                        loadStoryImages();
                        level = 1;
                        setupLevel(0);
                        playSound(7);
                    }
                    frame = 0;
                    tutorialStage = 1;
                    break;
                }
                // Direction keys toggle the four signals: up is signal 1, right 2, down 3 and left
                // 4, and each works only when this stage's table row has a non-zero entry for it.
                if (signalsEnabled) {
                    signalChanged = false;
                    // Each signal has two columns in the table: column c says whether and how the
                    // signal toggles (0 means it is not present), and c+1 qualifies it. isUpKey
                    // matches -800 and '2', and it drives signal 1 (column 0).
                    if (isUpKey(keyCode) && GameData.tutorialSignals[tutorialStage - 1][0] != 0) {
                        signalId = 1;
                        signalChanged = true;
                        signalColumn = 0;
                        if (tutorialStage == 1) {
                            // Stage 1 step 9 advances when the first car is still before stage 3
                            // and the signal was not at rest; the check reads signalStates before
                            // the toggle below. Step 14 advances on the first press.
                            if (tutorialStep == 9 && cars[0][6] < 3 && signalStates[signalId - 1] != 2) {
                                tutorialStep++;
                                frame = 0;
                            }
                            if (tutorialStep == 14) {
                                tutorialStep++;
                                frame = 0;
                            }
                        }
                    } else if (isLeftKey(keyCode) && GameData.tutorialSignals[tutorialStage - 1][6] != 0) {
                        signalId = 4;
                        signalChanged = true;
                        signalColumn = 6;
                    } else if (isRightKey(keyCode) && GameData.tutorialSignals[tutorialStage - 1][2] != 0) {
                        signalId = 2;
                        signalChanged = true;
                        signalColumn = 2;
                    } else if (isDownKey(keyCode) && GameData.tutorialSignals[tutorialStage - 1][4] != 0) {
                        signalId = 3;
                        signalChanged = true;
                        signalColumn = 4;
                    }
                    // State 2 is the resting value. A press from 2 moves the signal to the state
                    // the table asks for: 1 gives 1, or 3 when its qualifier is 2 or 3; 2 gives 0;
                    // 3 gives 3. Any press from another state returns the signal to 2. Example:
                    // entry 1 with qualifier 0 goes from 2 to 1, and the next press goes from 1
                    // back to 2.
                    if (signalChanged) {
                        if (signalStates[signalId - 1] == 2) {
                            if (GameData.tutorialSignals[tutorialStage - 1][signalColumn] == 1) {
                                if (GameData.tutorialSignals[tutorialStage - 1][signalColumn + 1] != 2 && GameData.tutorialSignals[tutorialStage - 1][signalColumn + 1] != 3) {
                                    signalStates[signalId - 1] = 1;
                                } else {
                                    signalStates[signalId - 1] = 3;
                                }
                            } else if (GameData.tutorialSignals[tutorialStage - 1][signalColumn] == 2) {
                                signalStates[signalId - 1] = 0;
                            } else if (GameData.tutorialSignals[tutorialStage - 1][signalColumn] == 3) {
                                signalStates[signalId - 1] = 3;
                            }
                            // laneSlots holds 4 slots per signal, and -500 marks an empty slot.
                            // The switch sound is skipped when no car is waiting or when a waiting
                            // car is already past stage 2.
                            if (laneSlots[(signalId - 1) * 4] == -500 && laneSlots[(signalId - 1) * 4 + 1] == -500
                                    || laneSlots[(signalId - 1) * 4] != -500 && cars[laneSlots[(signalId - 1) * 4]][6] > 2
                                    || laneSlots[(signalId - 1) * 4 + 1] != -500 && cars[laneSlots[(signalId - 1) * 4 + 1]][6] > 2) {
                                break;
                            }
                            // Sound 10 marks a signal leaving the rest state, and sound 11 below
                            // marks it returning.
                            playSound(10);
                            break;
                        }
                        signalStates[signalId - 1] = 2;
                        if (laneSlots[(signalId - 1) * 4] == -500 && laneSlots[(signalId - 1) * 4 + 1] == -500
                                || laneSlots[(signalId - 1) * 4] != -500 && cars[laneSlots[(signalId - 1) * 4]][6] > 2
                                || laneSlots[(signalId - 1) * 4 + 1] != -500 && cars[laneSlots[(signalId - 1) * 4 + 1]][6] > 2) {
                            break;
                        }
                        playSound(11);
                    }
                }
                break;
            // Story and endless play. A story round first waits on the ready screen until fire is
            // pressed. After that, direction keys toggle signals with the same rules as the
            // tutorial, using the level's row of levelSignals.
            case 12293:
            case 12294:
                // Fire counts only after frame 2 through isFireKey. It clears the round's bonus,
                // event and extra points and the event and hint timers.
                if (state == 12293 && gameStarted == 0 && frame > 1) {
                    if (isFireKey(keyCode)) {
                        gameStarted = 1;
                        bonusPoints = 0;
                        eventPoints = 0;
                        extraPoints = 0;
                        eventTimer = 0;
                        hintTimer = 0;
                        // Only the first three signals are put at rest when the round starts; the
                        // fourth keeps its value.
                        signalStates[0] = 2;
                        signalStates[1] = 2;
                        signalStates[2] = 2;
                    }
                } else {
                    signalChanged = false;
                    if (isUpKey(keyCode) && GameData.levelSignals[level - 1][0] != 0) {
                        signalId = 1;
                        signalChanged = true;
                        signalColumn = 0;
                    } else if (isLeftKey(keyCode) && GameData.levelSignals[level - 1][6] != 0) {
                        signalId = 4;
                        signalChanged = true;
                        signalColumn = 6;
                    } else if (isRightKey(keyCode) && GameData.levelSignals[level - 1][2] != 0) {
                        signalId = 2;
                        signalChanged = true;
                        signalColumn = 2;
                    } else if (isDownKey(keyCode) && GameData.levelSignals[level - 1][4] != 0) {
                        signalId = 3;
                        signalChanged = true;
                        signalColumn = 4;
                    }
                    if (signalChanged) {
                        if (signalStates[signalId - 1] == 2) {
                            if (GameData.levelSignals[level - 1][signalColumn] == 1) {
                                if (GameData.levelSignals[level - 1][signalColumn + 1] != 2 && GameData.levelSignals[level - 1][signalColumn + 1] != 3) {
                                    signalStates[signalId - 1] = 1;
                                } else {
                                    signalStates[signalId - 1] = 3;
                                }
                            } else if (GameData.levelSignals[level - 1][signalColumn] == 2) {
                                signalStates[signalId - 1] = 0;
                            } else if (GameData.levelSignals[level - 1][signalColumn] == 3) {
                                signalStates[signalId - 1] = 3;
                            }
                            // Same sound rule as in the tutorial, written the other way round: at
                            // least one of the signal's first two lane slots holds a car, and no
                            // car held there is past stage 2.
                            if ((laneSlots[(signalId - 1) * 4] != -500 || laneSlots[(signalId - 1) * 4 + 1] != -500)
                                    && (laneSlots[(signalId - 1) * 4] == -500 || cars[laneSlots[(signalId - 1) * 4]][6] <= 2)
                                    && (laneSlots[(signalId - 1) * 4 + 1] == -500 || cars[laneSlots[(signalId - 1) * 4 + 1]][6] <= 2)) {
                                playSound(10);
                            }
                        } else {
                            signalStates[signalId - 1] = 2;
                            if ((laneSlots[(signalId - 1) * 4] != -500 || laneSlots[(signalId - 1) * 4 + 1] != -500)
                                    && (laneSlots[(signalId - 1) * 4] == -500 || cars[laneSlots[(signalId - 1) * 4]][6] <= 2)
                                    && (laneSlots[(signalId - 1) * 4 + 1] == -500 || cars[laneSlots[(signalId - 1) * 4 + 1]][6] <= 2)) {
                                playSound(11);
                            }
                        }
                    }
                    // An event starts on '5' or the mapped fire code while an event car is marked
                    // with eventType 1, in endless play or from story level 3 on. In any other
                    // case, only -7 after frame 2 does something: it pauses the round.
                    if (keyCode != '5' && keyCode != -804 || eventCar == -1 || state != 12294 && level < 3 || eventType != 1) {
                        if (keyCode == -7 && frame > 2) {
                            pauseGame();
                            drawImage(backBuffer, 0, 0);
                            stopSound();
                        }
                    } else {
                        eventCombo = 0;
                        eventCarEntered = 0;
                        // Field 8 of each active car is cleared as the event begins.
                        for (int i = 0; i < activeCars; i++) {
                            cars[i][8] = 0;
                        }
                        frame = 0;
                        // Choice of event. Endless play draws types 2 to 3, or 2 to 4 on every
                        // fourth endless level (endlessLevel 3, 7, 11 and so on). Story levels 3,
                        // 4 and 5 each fix one type, later levels draw at random, and in missions
                        // a goal already met forces a fixed type.
                        if (state == 12294) {
                            if (endlessLevel % 4 == 3) {
                                eventType = randomBetween(2, 4);
                            } else {
                                eventType = randomBetween(2, 3);
                            }
                        } else if (level == 3) {
                            eventType = 4;
                        } else if (level == 4) {
                            eventType = 2;
                        } else if (level == 5) {
                            eventType = 3;
                        } else if (level == 6) {
                            if (missionMode) {
                                eventType = randomBetween(2, 3);
                                if (missionGoals[0]) {
                                    eventType = 3;
                                }
                                if (missionGoals[1]) {
                                    eventType = 2;
                                }
                            }
                        } else if (level == 8) {
                            eventType = 2;
                        } else if (level == 9 || level == 10 || level == 11) {
                            eventType = randomBetween(2, 4);
                        } else if (level == 7 || level == 12 || level == 13 || level == 14 || level == 15) {
                            eventType = randomBetween(2, 3);
                            // Among these levels, level / 3 == 5 holds only for 15, so the
                            // override applies to part 1 of the level 15 mission; when both goals
                            // are met, the later check wins.
                            if (missionMode && missionPart == 1 && level / 3 == 5) {
                                if (missionGoals[0]) {
                                    eventType = 2;
                                }
                                if (missionGoals[1]) {
                                    eventType = 3;
                                }
                            }
                        }
                        // Each type gets its own random setting: timingTarget from
                        // randomBetween(11, 20), sequenceTime from (20, 88) or mashTime from (45,
                        // 88). render moves to the event state 12295 once frame reaches 5.
                        if (eventType == 2) {
                            timingTarget = randomBetween(11, 20);
                        }
                        if (eventType == 3) {
                            sequenceTime = randomBetween(20, 88);
                        }
                        if (eventType == 4) {
                            mashTime = randomBetween(45, 88);
                        }
                        playSound(12);
                    }
                }
                // Cheat keys during play. '7' adds 100 to the player gauge (200, plus an endless
                // bonus of 100, in endless play) and completes a mission. '0' jumps straight to
                // the ending and adds a story ranking with the current playCount.
                if (cheatEnabled) {
                    if (keyCode == '7') {
                        playerGauge += 100;
                        if (missionMode) {
                            missionComplete = true;
                        }
                        if (state == 12294) {
                            playerGauge += 100;
                            endlessBonus += 100;
                        }
                    }
                    if (keyCode == '0') {
                        step = 0;
                        state = 12310;
                        endingPage = 1;
                        endingBarEdges[0] = 0;
                        endingBarEdges[1] = 0;
                        endingBarEdges[2] = 0;
                        addRanking(12293, playCount);
                        endingRedraw = false;
                        startEnding();
                        loadEndingImages();
                        endingTimer = 0;
                    }
                }
                break;
            // Event input. Once eventPhase is above 5, any key closes the event early with the
            // same bookkeeping render uses after phase 30: endless play adds the reward to the
            // player gauge, while a story adds it to eventPoints, and a reward of exactly 10 also
            // lowers the rival gauge by 10.
            case 12295:
                if (eventPhase > 5) {
                    frame = 0;
                    if (endlessLevel > 0) {
                        state = 12294;
                        playerGauge += eventReward;
                    } else {
                        state = 12293;
                        eventPoints += eventReward;
                        if (eventReward == 10) {
                            rivalGauge -= 10;
                        }
                    }
                    eventReward = 0;
                    eventType = 0;
                    eventPhase = 0;
                    resultSoundPlayed = 0;
                    break;
                }
                if (eventType == 2) {
                    // During the intro (phase 0), fire sets frame to 51, which render takes as the
                    // end of the intro; until then render holds frame at 28.
                    if (eventPhase == 0 && isFireKey(keyCode)) {
                        frame = 51;
                        break;
                    }
                    // Only the first press after the intro is recorded, as the frame number it
                    // happened on.
                    if (isFireKey(keyCode) && pressFrame == 0) {
                        pressFrame = frame;
                    }
                    break;
                }
                if (eventType == 3) {
                    if (eventPhase == 0 && isFireKey(keyCode)) {
                        frame = 51;
                        break;
                    }
                    // The four arrows are accepted one after another, each no sooner than one
                    // frame after the previous slot opened (frames 40 to 43). Up is 0, right 1,
                    // left 2, down 3, matching sequenceTarget.
                    if (sequenceInput[0] == -1 && frame >= 40) {
                        if (isUpKey(keyCode)) {
                            sequenceInput[0] = 0;
                        } else if (isRightKey(keyCode)) {
                            sequenceInput[0] = 1;
                        } else if (isDownKey(keyCode)) {
                            sequenceInput[0] = 3;
                        } else if (isLeftKey(keyCode)) {
                            sequenceInput[0] = 2;
                        }
                        // Each slot is scored as soon as it is filled. A key that is not an arrow
                        // leaves the slot at -1, so the next key tries the same slot again.
                        if (sequenceInput[0] == sequenceTarget[0]) {
                            sequenceHits++;
                        }
                        break;
                    }
                    if (sequenceInput[1] == -1 && frame >= 41) {
                        if (isUpKey(keyCode)) {
                            sequenceInput[1] = 0;
                        } else if (isRightKey(keyCode)) {
                            sequenceInput[1] = 1;
                        } else if (isDownKey(keyCode)) {
                            sequenceInput[1] = 3;
                        } else if (isLeftKey(keyCode)) {
                            sequenceInput[1] = 2;
                        }
                        if (sequenceInput[1] == sequenceTarget[1]) {
                            sequenceHits++;
                        }
                        break;
                    }
                    if (sequenceInput[2] == -1 && frame >= 42) {
                        if (isUpKey(keyCode)) {
                            sequenceInput[2] = 0;
                        } else if (isRightKey(keyCode)) {
                            sequenceInput[2] = 1;
                        } else if (isDownKey(keyCode)) {
                            sequenceInput[2] = 3;
                        } else if (isLeftKey(keyCode)) {
                            sequenceInput[2] = 2;
                        }
                        if (sequenceInput[2] == sequenceTarget[2]) {
                            sequenceHits++;
                        }
                        break;
                    }
                    // The fourth arrow ends input. timeBonus depends on how much of sequenceTime
                    // is left after frame 40, and 100 is added to sequenceHits while the hit count
                    // stays in the last two digits. Example: with sequenceTime 60 and the last
                    // arrow at frame 70, (60 - 30) * 100 / 60 = 50 percent is left, so timeBonus
                    // is -3.
                    if (sequenceInput[3] == -1 && frame >= 43) {
                        int pressed = 0;
                        if (isUpKey(keyCode)) {
                            sequenceInput[3] = 0;
                            pressed = 1;
                        } else if (isRightKey(keyCode)) {
                            sequenceInput[3] = 1;
                            pressed = 1;
                        } else if (isDownKey(keyCode)) {
                            sequenceInput[3] = 3;
                            pressed = 1;
                        } else if (isLeftKey(keyCode)) {
                            sequenceInput[3] = 2;
                            pressed = 1;
                        }
                        if (pressed == 1) {
                            if (sequenceInput[3] == sequenceTarget[3]) {
                                sequenceHits++;
                            }
                            int percentLeft;
                            if ((percentLeft = (sequenceTime - (frame - 40)) * 100 / sequenceTime) >= 66) {
                                timeBonus = 0;
                            } else if (percentLeft >= 33) {
                                timeBonus = -3;
                            } else {
                                timeBonus = -6;
                            }
                            sequenceHits += 100;
                            frame = 0;
                        }
                    }
                    break;
                }
                if (eventType == 4) {
                    if (eventPhase == 0 && isFireKey(keyCode)) {
                        frame = 51;
                        break;
                    }
                    // Mash input runs while any of the six counters is above zero. Keys 1 to 6
                    // each lower their own counter, and up, left, fire and right also count as 2,
                    // 4, 5 and 6. A press on a key whose counter is already 0 still adds to
                    // mashPresses; mashKey records which key was pressed and mashFlash is set to
                    // 3.
                    if (mashTargets[0] + mashTargets[1] + mashTargets[2] + mashTargets[3] + mashTargets[4] + mashTargets[5] != 0) {
                        if (keyCode == '1') {
                            if (mashTargets[0] > 0) {
                                mashTargets[0] = mashTargets[0] - 1;
                            }
                            mashPresses++;
                            mashKey = 1;
                            mashFlash = 3;
                            break;
                        }
                        if (keyCode != '2' && !isUpKey(keyCode)) {
                            if (keyCode == '3') {
                                if (mashTargets[2] > 0) {
                                    mashTargets[2] = mashTargets[2] - 1;
                                }
                                mashPresses++;
                                mashKey = 3;
                                mashFlash = 3;
                                break;
                            }
                            if (keyCode != '4' && !isLeftKey(keyCode)) {
                                if (keyCode != '5' && !isFireKey(keyCode)) {
                                    if (keyCode != '6' && !isRightKey(keyCode)) {
                                        break;
                                    }
                                    if (mashTargets[5] > 0) {
                                        mashTargets[5] = mashTargets[5] - 1;
                                    }
                                    mashPresses++;
                                    mashKey = 6;
                                    mashFlash = 3;
                                    break;
                                }
                                if (mashTargets[4] > 0) {
                                    mashTargets[4] = mashTargets[4] - 1;
                                }
                                mashPresses++;
                                mashKey = 5;
                                mashFlash = 3;
                                break;
                            }
                            if (mashTargets[3] > 0) {
                                mashTargets[3] = mashTargets[3] - 1;
                            }
                            mashPresses++;
                            mashKey = 4;
                            mashFlash = 3;
                            break;
                        }
                        if (mashTargets[1] > 0) {
                            mashTargets[1] = mashTargets[1] - 1;
                        }
                        mashPresses++;
                        mashKey = 2;
                        mashFlash = 3;
                    }
                }
                break;
            // Pause state, which also carries in-play hints. The quit question is handled first,
            // then an open hint, then the pause menu.
            case 12296:
                if (quitConfirm) {
                    if (keyCode == -6) {
                        quitConfirm = false;
                        // Quitting a story round takes one play back off playCount and saves with
                        // resumePoint 0. Quitting endless reloads the saved record, which brings
                        // back fields the endless run replaced such as level, keeps any sound
                        // setting changed since, and ranks the endless level reached.
                        if (endlessLevel == 0) {
                            playCount--;
                            resumePoint = 0;
                            saveGame(0);
                        } else {
                            int prevSound = soundOn;
                            loadSave();
                            if (soundOn != prevSound) {
                                soundOn = prevSound;
                                saveGame(0);
                            }
                            addRanking(12294, endlessLevel);
                            endlessLevel = 0;
                        }
                        pauseIndex = 0;
                        state = 4099;
                        stopSound();
                        playSound(20);
                        super.paused = false;
                        if (soundOn == 1) {
                            soundDelay = 20;
                        }
                        loadOptionImages();
                        resetMenu();
                        // The cursor lands on Continue when a run can be resumed.
                        menuIndex = canContinue() ? 1 : 0;
                        frame = 0;
                        step = 0;
                        break;
                    }
                    if (keyCode == -7) {
                        quitConfirm = false;
                    }
                    break;
                }
                // A hint pages three lines per fire press. After the last page, the matching hint
                // flag is set and saveGame(4) stores the hint flags, volume, language and rankings
                // without updating the progress slots; play then resumes in 12293.
                if (hintActive) {
                    if (isFireKey(keyCode)) {
                        frame = 0;
                        step++;
                        if (step >= pageCount) {
                            state = 12293;
                            if (hintType == 1) {
                                eventHintShown = 1;
                            } else if (hintType == 2) {
                                specialHintShown = 1;
                            } else if (hintType == 3) {
                                bonusHintShown = 1;
                            }
                            hintActive = false;
                            saveGame(4);
                            break;
                        }
                        if (!refreshText) {
                            firstLine = step * 3;
                            lastLine = (step + 1) * 3;
                        }
                    }
                    break;
                }
                if (!isDownKey(keyCode) && !isUpKey(keyCode)) {
                    if (isFireKey(keyCode)) {
                        // Resume restores the saved state and frame. An event intro still in its
                        // first 30 frames is drawn again, and sounds 3 and 26 are replayed for
                        // event types 1 and 5.
                        if (pauseIndex == GameData.pauseResume) {
                            super.paused = false;
                            frame = frameBeforePause;
                            state = stateBeforePause;
                            fullRedraw = 2;
                            if (state == 12295 && frame < 30) {
                                drawEventIntro();
                            }
                            if (eventType == 1) {
                                playSound(3);
                                break;
                            }
                            if (eventType == 5) {
                                playSound(26);
                            }
                            break;
                        }
                        // Help opens the key pages; their -7 handler returns here because
                        // pauseIndex still equals pauseHelp.
                        if (pauseIndex == GameData.pauseHelp) {
                            state = 4105;
                            break;
                        }
                        if (pauseIndex == GameData.pauseSound) {
                            if (soundOn == 0) {
                                soundOn = 1;
                                startSound();
                                break;
                            }
                            soundOn = 0;
                            stopSound();
                            break;
                        }
                        if (pauseIndex == GameData.pauseQuit) {
                            quitConfirm = true;
                        }
                    }
                    break;
                }
                // The pause cursor wraps across pauseItemCount entries.
                if (isDownKey(keyCode)) {
                    pauseIndex++;
                    if (pauseIndex > GameData.pauseItemCount - 1) {
                        pauseIndex = 0;
                    }
                    break;
                }
                if (isUpKey(keyCode)) {
                    pauseIndex--;
                    if (pauseIndex < 0) {
                        pauseIndex = GameData.pauseItemCount - 1;
                    }
                }
                break;
            // Round over. A won round (player gauge above 0, rival gauge below gaugeMax) moves on
            // to the score count 12304 after frame 10, and a key after frame 3 jumps ahead to
            // frame 10. A lost round retries on fire and returns to the main menu on -7.
            case 12297:
                if (playerGauge > 0 && rivalGauge < gaugeMax) {
                    if (frame > 10) {
                        state = 12304;
                        randomMin = 0;
                        // Each rival total is drawn from up to 20 below the player's:
                        // trafficPoints 35 gives randomBetween(15, 35), and trafficPoints 12 gives
                        // randomBetween(0, 12).
                        if (trafficPoints > 20) {
                            randomMin = trafficPoints - 20;
                        }
                        rivalTrafficPoints = randomBetween(randomMin, trafficPoints);
                        randomMin = 0;
                        if (eventPoints > 20) {
                            randomMin = eventPoints - 20;
                        }
                        rivalPoints[1] = randomBetween(randomMin, eventPoints);
                        randomMin = 0;
                        if (extraPoints > 20) {
                            randomMin = extraPoints - 20;
                        }
                        rivalPoints[2] = randomBetween(randomMin, extraPoints);
                        frame = 0;
                        step = 0;
                        break;
                    }
                    if (frame > 3) {
                        frame = 10;
                    }
                    break;
                }
                // A dialog open over a lost round closes only with -6.
                if (dialogOpen > 0) {
                    if (keyCode == -6) {
                        dialogOpen = 0;
                    }
                    break;
                }
                if (isFireKey(keyCode)) {
                    frame = 0;
                    step = 0;
                    // Retry. A mission replays its story dialog from part 0 with its goals
                    // cleared, a normal story round restarts play at once, and endless play
                    // reloads the save, ranks the level reached and restarts from endless level 1.
                    if (endlessLevel == 0) {
                        if (missionMode) {
                            state = 12291;
                            missionProgress[0] = 0;
                            missionProgress[1] = 0;
                            missionGoals[0] = false;
                            missionGoals[1] = false;
                            refreshText = true;
                            dialogIndex = 0;
                            missionPart = 0;
                            loadStoryImages();
                            setupLevel(0);
                            resumePoint = 0;
                            saveGame(0);
                            playSound(7);
                            fullRedraw = 2;
                            drawStory();
                            break;
                        }
                        state = 12293;
                        loadPlayImages();
                        setupLevel(0);
                        resumePoint = 0;
                        saveGame(0);
                        break;
                    }
                    state = 12294;
                    stopSound();
                    loadEndlessImages();
                    loadSave();
                    addRanking(12294, endlessLevel);
                    level = 15;
                    endlessLevel = 1;
                    endlessBonus = 0;
                    setupLevel(0);
                    break;
                }
                // -7 after frame 1 returns to the main menu, with the same save and ranking
                // handling as quitting from the pause menu, except that playCount is not reduced.
                if (keyCode == -7 && frame > 1) {
                    if (endlessLevel == 0) {
                        resumePoint = 0;
                        saveGame(0);
                    } else {
                        int prevSound = soundOn;
                        loadSave();
                        if (soundOn != prevSound) {
                            soundOn = prevSound;
                            saveGame(0);
                        }
                        addRanking(12294, endlessLevel);
                        endlessLevel = 0;
                    }
                    state = 4099;
                    stopSound();
                    playSound(20);
                    loadOptionImages();
                    if (soundOn == 1) {
                        soundDelay = 20;
                    }
                    resetMenu();
                    menuIndex = canContinue() ? 1 : 0;
                    resetMenuScroll();
                    frame = 0;
                    step = 0;
                }
                break;
            // Score count. The count is complete once (frame - 4) * 5 reaches resultTotal. A first
            // fire jumps frame to resultTotal / 5 + 5: a total of 123 gives frame 29, and (29 - 4)
            // * 5 = 125. A fire after completion sets step 1, and render goes to the results after
            // frame 7.
            case 12304:
                if (isFireKey(keyCode)) {
                    if (frame > 4 && (frame - 4) * 5 < resultTotal && step == 0) {
                        frame = resultTotal / 5 + 5;
                        break;
                    }
                    if ((frame - 4) * 5 >= resultTotal && step == 0) {
                        step = 1;
                        frame = 0;
                    }
                }
                break;
            // Results. Fire while shownScore is still short of totalScore and not at scoreLimit
            // finishes the count. The next fire goes to the academy when a level-up is pending, to
            // the mission dialog in mission mode, or straight to the next round, and then saves.
            case 12305:
                if (isFireKey(keyCode)) {
                    if (totalScore != shownScore && shownScore != scoreLimit || frame <= 1) {
                        shownScore = totalScore;
                        frame = 0;
                        break;
                    }
                    frame = 0;
                    shownScore = 0;
                    if (levelUpPending) {
                        state = 12306;
                        refreshText = true;
                        dialogIndex = 0;
                        loadAcademyImages();
                        fullRedraw = 2;
                        startAcademy();
                        resumePoint = 2;
                        playSound(7);
                    } else if (missionMode) {
                        state = 12291;
                        refreshText = true;
                        dialogIndex = 0;
                        loadStoryImages();
                        setupLevel(0);
                        resumePoint = 0;
                        playSound(7);
                    } else {
                        state = 12293;
                        stopSound();
                        loadPlayImages();
                        setupLevel(0);
                        resumePoint = 0;
                    }
                    saveGame(0);
                }
                break;
            // Academy dialog, paged like the story dialog. step 100 holds after the last dialog:
            // the next fire saves resumePoint 3 and opens skill selection. At level 15, the end of
            // the dialog goes to the ending 12310 instead and records a story ranking with
            // playCount.
            case 12306:
                if (step == 100) {
                    if (isFireKey(keyCode)) {
                        step = 0;
                        state = 12307;
                        stopSound();
                        resumePoint = 3;
                        saveGame(0);
                        startSkillSelect();
                        refreshText = true;
                    }
                    break;
                }
                if (keyCode != -7 && !isFireKey(keyCode)) {
                    break;
                }
                frame = 0;
                step++;
                dialogCount = GameData.academyDialogCounts[level - 1];
                if (step >= pageCount) {
                    dialogIndex++;
                    if (dialogIndex < dialogCount) {
                        refreshText = true;
                    }
                }
                if (step <= 100 && (dialogIndex >= dialogCount || keyCode == -7)) {
                    if (level != 15) {
                        step = 100;
                        break;
                    }
                    step = 0;
                    state = 12310;
                    stopSound();
                    endingPage = 1;
                    endingBarEdges[0] = 0;
                    endingBarEdges[1] = 0;
                    endingBarEdges[2] = 0;
                    addRanking(12293, playCount);
                    endingRedraw = false;
                    startEnding();
                    loadEndingImages();
                    endingTimer = 0;
                    break;
                }
                // Within one dialog the text window moves by three lines and the academy is drawn
                // again at once.
                if (!refreshText) {
                    firstLine = 3 * step;
                    lastLine = 3 * (step + 1);
                    fullRedraw = 2;
                    drawAcademy();
                }
                break;
            // Skill selection in steps. Step 0 waits for any key. Step 2 moves skillCursor over
            // three skills with left and right, and fire goes to confirmation. Step 3 takes -6 to
            // accept or -7 to go back. Step 4 waits for fire after frame 2 to start the next
            // level.
            case 12307:
                if (step == 0) {
                    step = 2;
                    frame = 0;
                    break;
                }
                if (step == 2) {
                    if (keyCode == -803) {
                        skillCursor++;
                        if (skillCursor > 2) {
                            skillCursor = 0;
                        }
                        frame = 0;
                    } else if (keyCode == -802) {
                        skillCursor--;
                        if (skillCursor < 0) {
                            skillCursor = 2;
                        }
                        frame = 0;
                    } else if (isFireKey(keyCode)) {
                        step = 3;
                    }
                    // The choice flags are cleared on every key handled in step 2, so only the -6
                    // in step 3 sets one of them.
                    firstSkillChosen = 0;
                    secondSkillChosen = 0;
                    thirdSkillChosen = 0;
                    break;
                }
                if (step == 3) {
                    if (keyCode == -6) {
                        if (skillCursor == 0) {
                            firstSkillChosen = 1;
                        } else if (skillCursor == 1) {
                            secondSkillChosen = 1;
                        } else if (skillCursor == 2) {
                            thirdSkillChosen = 1;
                        }
                        step = 4;
                        frame = 0;
                        playSound(14);
                        break;
                    }
                    if (keyCode == -7) {
                        step = 2;
                        frame = 0;
                    }
                    break;
                }
                if (step == 4 && frame > 2 && isFireKey(keyCode)) {
                    if (demoMode) {
                        showDemoEnd();
                        break;
                    }
                    // Moving on raises level by one and the chosen skill by one, then saves with
                    // resumePoint 0 and opens the next story dialog.
                    level++;
                    state = 12291;
                    refreshText = true;
                    dialogIndex = 0;
                    setupLevel(0);
                    frame = 0;
                    step = 0;
                    skillCursor = 0;
                    if (firstSkillChosen == 1) {
                        firstSkillLevel++;
                    } else if (secondSkillChosen == 1) {
                        secondSkillLevel++;
                    } else if (thirdSkillChosen == 1) {
                        thirdSkillLevel++;
                    }
                    resumePoint = 0;
                    saveGame(0);
                    fullRedraw = 2;
                    drawStory();
                    playSound(7);
                }
                break;
            // Ending pages 1 to 16: fire, down or right each advance one page, up to 16. -7 on
            // page 1 advances one page, on pages 2 to 15 jumps to 16, and on 16 moves to page 17
            // and resets frame.
            case 12310:
                if ((isFireKey(keyCode) || isDownKey(keyCode) || isRightKey(keyCode)) && endingPage < 16) {
                    endingPage++;
                    endingRedraw = true;
                }
                if (keyCode == -7) {
                    if (endingPage == 1) {
                        endingPage++;
                        endingRedraw = true;
                        break;
                    }
                    if (endingPage > 1 && endingPage < 16) {
                        endingPage = 16;
                        endingRedraw = true;
                        break;
                    }
                    if (endingPage == 16) {
                        endingPage = 17;
                        frame = 0;
                    }
                }
                break;
        }
        // Game states need the object data; reload it first if it was released
        if (isAssetState(state) && (objectData == null || objectImages == null)) {
            // resumeState keeps the target state while update runs the loading state 8195, which
            // reloads the assets and then switches to it.
            super.resumeState = state;
            state = 8195;
            frame = 0;
            super.loadingStartTime = System.currentTimeMillis();
        }
    }

    /**
     * True for the intros 12289 and 12290, the story dialog 12291, the tutorial 12292 and endless
     * play 12294, and for the academy 12306 only at level 15; story play 12293 is not included.
     */
    public final boolean isAssetState(int stateId) {
        if (stateId != 12289 && stateId != 12291 && stateId != 12294 && stateId != 12290 && stateId != 12292 && (stateId != 12306 || level != 15)) {
            return false;
        }
        return true;
    }

    /**
     * Fire is the mapped fire code, -6 or '5'. Except in the tutorial, presses in the first two
     * frames after frame was reset are ignored, so a press right after a state change is dropped.
     */
    public final boolean isFireKey(int keyCode) {
        if (frame <= 2 && state != 12292) {
            return false;
        }
        if (keyCode != -804 && keyCode != -6 && keyCode != '5') {
            return false;
        }
        return true;
    }

    /**
     * Up is the mapped code -800 or the '2' key; the other direction helpers pair -801 with '8',
     * -802 with '4' and -803 with '6' in the same way.
     */
    public final boolean isUpKey(int keyCode) {
        if (keyCode != -800 && keyCode != '2') {
            return false;
        }
        return true;
    }

    public final boolean isDownKey(int keyCode) {
        if (keyCode != -801 && keyCode != '8') {
            return false;
        }
        return true;
    }

    public final boolean isLeftKey(int keyCode) {
        if (keyCode != -802 && keyCode != '4') {
            return false;
        }
        return true;
    }

    public final boolean isRightKey(int keyCode) {
        if (keyCode != -803 && keyCode != '6') {
            return false;
        }
        return true;
    }

    /**
     * Shows the demo-over page 8194 with the option images loaded; reached from Continue and from
     * skill selection when demoMode is set.
     */
    public final void showDemoEnd() {
        state = 8194;
        refreshText = true;
        frame = 0;
        loadOptionImages();
        resetMenu();
    }

    /**
     * Timed work that needs no key: the staged start-up, the asset reload screen, the splash, and
     * applying a pending pause during play.
     */
    public final synchronized void update() {
        switch (state) {
            // The start-up loader spreads its work over frames. The order matters: frame 1 reads
            // the language list whose codes frame 2 needs, frame 2 may set demoMode, which changes
            // the store name used on frame 3, and frame 3 checks for a save before loadSave on
            // frame 4 can write a default one.
            case 4097:
                if (frame == 1) {
                    loadLanguageList();
                    if (langCount > 1) {
                        optionCount++;
                    }
                }
                if (frame == 2) {
                    loadStoreLinks(0);
                    if (!hasPortal) {
                        GameData.mainMenuCount--;
                    }
                }
                if (frame == 3) {
                    saveEmpty = isSaveEmpty();
                }
                if (frame == 4) {
                    loadSave();
                    setVolume(volume);
                    initLevelData();
                }
                // Frame 5 loads the texts now, unless the language chooser will be shown; the
                // chooser loads them after the choice.
                if (frame == 5 && (!saveEmpty || langCount <= 1)) {
                    if (langIndex < 0 || langIndex >= langCount) {
                        langIndex = 0;
                    }
                    loadLanguage(langIndex);
                }
                // After frame 28 the menu images are loaded. A first run with several languages
                // goes to the chooser 4129, and everything else goes to the sound question 4098.
                if (frame > 28) {
                    frame = 0;
                    loadMenuImages();
                    loadOptionImages();
                    if (saveEmpty && langCount > 1) {
                        state = 4129;
                    } else {
                        state = 4098;
                    }
                    resetMenu();
                    return;
                }
                break;
            // Asset reload, done at frame 2. Current images are released, the object pack and data
            // are loaded if missing, and the images for resumeState are loaded. For the tutorial,
            // and for the academy at level 15, state is set to 12292 only for the buildLevelScene
            // call and then put back; any exception is ignored and the target state is entered
            // anyway.
            case 8195:
                if (frame == 2) {
                    if (isAssetState(super.resumeState)) {
                        try {
                            releaseImages();
                            if (objectImages == null) {
                                loadImagePack("/object.pak");
                            }
                            if (objectData == null) {
                                loadObjectData("/object.bin");
                            }
                            if (super.resumeState == 12294) {
                                loadEndlessImages();
                            } else if (super.resumeState != 12292 && (super.resumeState != 12306 || level != 15)) {
                                loadStoryImages();
                            } else {
                                state = 12292;
                                buildLevelScene();
                                state = 8195;
                                loadPlayImages();
                            }
                        } catch (Exception ex) {
                        }
                    }
                    // Keep the loading screen up for at least 1.2 seconds
                    long now;
                    // Example: if loading took 500 ms, the thread sleeps the remaining 700 ms
                    // before returning to resumeState.
                    if ((now = System.currentTimeMillis()) - super.loadingStartTime < 1200L) {
                        try {
                            Thread.sleep(1200L - now + super.loadingStartTime);
                        } catch (Exception ex) {
                        }
                    }
                    state = super.resumeState;
                    frame = 0;
                    fullRedraw = 2;
                    return;
                }
                break;
            // Splash. Frame 1 sets up text rendering and loads the logo, frame 2 loads the title
            // images, and frame 3 creates soundPlayer; after frame 30 the start-up loader takes
            // over.
            case 12288:
                if (frame == 1) {
                    TextRenderer.init();
                    loadLogo();
                } else if (frame == 2) {
                    loadTitleImages();
                } else if (frame == 3) {
                    soundPlayer = new Animation(1, 26);
                }
                if (frame > 30) {
                    state = 4097;
                    frame = 0;
                    System.gc();
                    return;
                }
                break;
            case 12293:
            case 12294:
                // A story round waiting on the ready screen does nothing here. Otherwise a pause
                // requested by hideNotify is applied now, on the loop thread.
                if (state == 12293 && gameStarted == 0 && frame > 1) {
                    return;
                }
                if (pauseOnResume) {
                    pauseOnResume = false;
                    pauseGame();
                    drawImage(backBuffer, 0, 0);
                    stopSound();
                }
                break;
        }
    }

    /**
     * Draws one frame. It skips while hidden or while a paint is already running, points the
     * drawing helpers at the screen Graphics, and catches any exception from render, so the guard
     * flag is always cleared for the next frame.
     */
    public final synchronized void paint(Graphics graphics) {
        if (hidden) {
            return;
        }
        if (painting) {
            return;
        }
        painting = true;
        screenGraphics = graphics;
        drawX = originX;
        drawY = originY;
        try {
            render();
        } catch (Exception ex) {
        }
        // fullRedraw counts down by one per paint until it reaches 0.
        if (fullRedraw > 0) {
            fullRedraw--;
        }
        if (cheatEnabled) {
            // In cheat mode the current level is drawn in the top-left corner as L followed by the
            // number.
            TextRenderer.drawOutlinedText(screenGraphics, 6, 6, new StringBuffer().append("L").append(level).toString(), 2, 3);
        }
        painting = false;
    }

    /**
     * Draws the current state. For the tutorial, play, events and round results it also runs game
     * logic and state changes, so those advance as the loop paints frames.
     */
    public final void render() {
        switch (state) {
            case 4097:
                drawLoading();
                return;
            case 4098:
                drawMenuContent(4098);
                return;
            case 4099:
                drawMenu();
                if (dialogOpen > 0 && menuIndex == 4100) {
                    drawNewGameConfirm();
                    return;
                }
                break;
            case 4100:
                drawMenu();
                if (dialogOpen > 0 && modeIndex == 0) {
                    drawNewGameConfirm();
                    return;
                }
                if (dialogOpen > 0 && modeIndex == 1) {
                    drawLockedDialog();
                    return;
                }
                break;
            case 4101:
            case 4112:
                drawMenu();
                return;
            case 4104:
                drawMenu();
                return;
            case 4105:
                if (pauseIndex == 0) {
                    drawMenu();
                    return;
                }
                drawKeysPage();
                return;
            case 4113:
                drawMenu();
                return;
            case 4117:
                drawMenu();
                return;
            case 4120:
            case 4121:
                drawCrashScreen();
                return;
            case 4129:
                drawMenu();
                return;
            case 8193:
                drawMenu();
                return;
            case 8194:
                drawMenu();
                return;
            case 8195:
                drawLoadingScreen();
                break;
            case 12288:
                drawSplash();
                return;
            // On the first frame of a new story intro, progress is reset to level 1 with playCount
            // 0 and saved. The case then falls through and draws the intro as 12290 does.
            case 12289:
                if (frame == 1 && step == 0) {
                    level = 1;
                    playCount = 0;
                    highestLevel = 1;
                    totalScore = 0;
                    resumePoint = 0;
                    firstSkillLevel = 0;
                    secondSkillLevel = 0;
                    thirdSkillLevel = 0;
                    saveGame(0);
                }
            case 12290:
                drawIntro();
                return;
            case 12291:
                drawStory();
                return;
            // Tutorial drawing and scripting. The back buffer is copied whole during play steps,
            // and without the bottom 37 rows (35 + 2) during text steps.
            case 12292:
                if (tutorialStage == 1) {
                    drawRegion(backBuffer, 0, 0, screenWidth, screenHeight - 35 - 2, 0, 0);
                } else if (tutorialStage == 2) {
                    if (tutorialStep > 5 && tutorialStep != 100 && tutorialStep != 101 && (tutorialStep < 50 || tutorialStep > 60)) {
                        drawRegion(backBuffer, 0, 0, screenWidth, screenHeight, 0, 0);
                    } else {
                        drawRegion(backBuffer, 0, 0, screenWidth, screenHeight - 35 - 2, 0, 0);
                    }
                } else if (tutorialStage == 3) {
                    if (tutorialStep >= 0 && tutorialStep <= 7 || tutorialStep == 32) {
                        drawRegion(backBuffer, 0, 0, screenWidth, screenHeight - 35 - 2, 0, 0);
                    } else {
                        drawRegion(backBuffer, 0, 0, screenWidth, screenHeight, 0, 0);
                    }
                } else if (tutorialStage == 4) {
                    drawRegion(backBuffer, 0, 0, screenWidth, screenHeight - 35 - 2, 0, 0);
                }
                if (tutorialStage == 4) {
                    if (tutorialStep != 3 && tutorialStep != 4) {
                        if (tutorialStep != 5 && tutorialStep != 6) {
                            // Steps 7 and 8 loop a crash animation drawn 40 pixels above the
                            // origin. tutorialFrame cycles from 4 to 21, and (tutorialFrame - 4) /
                            // 2 picks table rows 0 to 8. At frame 12 the animation holds for about
                            // 20 frames while a star is drawn, and the highlight box blinks off on
                            // every sixth frame.
                            if (tutorialStep == 7 || tutorialStep == 8) {
                                drawY -= 40;
                                signalStates[0] = 3;
                                signalStates[1] = 0;
                                if (tutorialFrame > 4) {
                                    drawRegion(carImage, GameData.tutorialCarFrames[(tutorialFrame - 4) / 2][4], GameData.tutorialCarFrames[(tutorialFrame - 4) / 2][5], GameData.tutorialCarFrames[(tutorialFrame - 4) / 2][2], GameData.tutorialCarFrames[(tutorialFrame - 4) / 2][3], drawX + GameData.tutorialCarFrames[(tutorialFrame - 4) / 2][0], drawY + GameData.tutorialCarFrames[(tutorialFrame - 4) / 2][1]);
                                    drawRegion(carImage, GameData.tutorialCrashFrames[(tutorialFrame - 4) / 2][4], GameData.tutorialCrashFrames[(tutorialFrame - 4) / 2][5], GameData.tutorialCrashFrames[(tutorialFrame - 4) / 2][2], GameData.tutorialCrashFrames[(tutorialFrame - 4) / 2][3], drawX + GameData.tutorialCrashFrames[(tutorialFrame - 4) / 2][0], drawY + GameData.tutorialCrashFrames[(tutorialFrame - 4) / 2][1]);
                                }
                                if (tutorialPause == 0) {
                                    tutorialFrame++;
                                    if (tutorialFrame >= 22) {
                                        tutorialFrame = 4;
                                    }
                                } else {
                                    tutorialPause++;
                                    if (tutorialPause > 20) {
                                        tutorialPause = 0;
                                        tutorialFrame++;
                                    }
                                }
                                if (tutorialFrame == 12) {
                                    tutorialPause++;
                                }
                                if (frame % 6 != 0) {
                                    drawBlinkBox(drawX + 35, drawY + 52, 51, 39);
                                }
                                if (tutorialPause != 0) {
                                    drawStar(drawX + 61, drawY + 55, 0);
                                }
                                drawY += 40;
                            }
                        } else {
                            // Steps 5 and 6 demonstrate an event. For the first 25 timer ticks the
                            // event car marker is shown; at tick 25 a timing event with target 20
                            // starts; after that a press at frame 20 is simulated with
                            // secondSkillLevel forced to 1.
                            if (tutorialTimer < 25) {
                                eventCar = 0;
                                eventCarEntered = 1;
                                drawFaces();
                                drawEventMarker();
                            } else if (tutorialTimer == 25) {
                                eventType = 2;
                                timingTarget = 20;
                                frame = 0;
                            } else {
                                if (frame == 20) {
                                    pressFrame = 20;
                                    // Step 6 replays the demo; only the first pass holds the real level.
                                    if (super.savedSecondSkillLevel == -1) {
                                        super.savedSecondSkillLevel = secondSkillLevel;
                                    }
                                    secondSkillLevel = 1;
                                }
                                drawTimingEvent();
                            }
                            tutorialTimer++;
                        }
                    } else {
                        // Steps 3 and 4: once the first car's y passes 88, it is held at that y
                        // while tutorialBlink is below 10 and left free until the count reaches
                        // 16, when the cycle resets.
                        signalStates[0] = 3;
                        if (tutorialBlink == 0) {
                            if (cars[0][7] > 88) {
                                tutorialSavedY = cars[0][7];
                                tutorialBlink++;
                            }
                        } else {
                            tutorialBlink++;
                            if (tutorialBlink >= 16) {
                                tutorialBlink = 0;
                                tutorialSavedY = 0;
                            } else if (tutorialBlink < 10) {
                                cars[0][7] = tutorialSavedY;
                            }
                        }
                    }
                }
                // During the event demo after tick 25, neither lights nor cars are drawn.
                if (tutorialStage != 4 || tutorialStep != 5 && tutorialStep != 6 || tutorialTimer <= 25) {
                    drawLights();
                }
                setTutorialCarCount();
                // Step 100, or step 50 after a signal was touched, puts all four signals back at
                // rest, clears signalId and sets frame to 1.
                if (tutorialStep == 100 || tutorialStep == 50 && signalId != 0) {
                    signalStates[0] = 2;
                    signalStates[1] = 2;
                    signalStates[2] = 2;
                    signalStates[3] = 2;
                    signalId = 0;
                    frame = 1;
                }
                if (tutorialStage != 4 || tutorialStep != 5 && tutorialStep != 6 || tutorialTimer <= 25) {
                    drawCars(activeCars);
                }
                if (tutorialStage == 3) {
                    drawGauges();
                }
                drawTutorialProgress();
                if (frame < 50) {
                    drawTutorialPartTitle();
                }
                drawTutorialText();
                // Script checks after drawing. A full gauge ends stage 3 at step 32, stage 1 ends
                // at step 20 once signal 1 is at rest after step 18, stage 2 jumps to step 50
                // after step 26, and stage 3 step 32 rolls into stage 4 after 8 frames.
                if ((playerGauge >= gaugeMax || rivalGauge >= gaugeMax) && tutorialStage == 3) {
                    tutorialStep = 32;
                    frame = 0;
                }
                if (tutorialStep == 9 && cars[0][6] == 1 && signalStates[signalId - 1] == 2) {
                    tutorialStep++;
                }
                if (tutorialStage == 1 && tutorialStep >= 18 && signalStates[0] == 2) {
                    tutorialStep = 20;
                    frame = 0;
                }
                if (tutorialStage == 2 && tutorialStep >= 26 && tutorialStep <= 40) {
                    tutorialStep = 50;
                    frame = 0;
                }
                if (tutorialStage == 3 && tutorialStep == 32 && frame > 8) {
                    tutorialStage = 4;
                    tutorialStep = 0;
                    frame = 0;
                }
                // Stage 4 step 32 also finishes by itself after 50 frames, with the same restore
                // as the -7 path in keyPressed. The return to the menu or the story happens here
                // only when the tutorial was done before or was started from the help menu.
                if (tutorialStage == 4 && tutorialStep == 32 && frame > 50) {
                    frame = 0;
                    tutorialStage = 5;
                    tutorialStep++;
                    tutorialStep = 0;
                    if (super.savedSecondSkillLevel != -1) {
                        secondSkillLevel = super.savedSecondSkillLevel;
                        super.savedSecondSkillLevel = -1;
                    }
                    if (tutorialDone == 1 || tutorialFromMenu == 1) {
                        if (tutorialStage == 5) {
                            tutorialDone = 1;
                        }
                        if (tutorialFromMenu == 1) {
                            tutorialFromMenu = 0;
                            if (levelBeforeTutorial != 0) {
                                level = levelBeforeTutorial;
                                levelBeforeTutorial = 0;
                            }
                            state = 4101;
                            stopSound();
                            loadOptionImages();
                            resetMenu();
                            drawHelpMenu();
                        } else {
                            level = 1;
                            saveGame(0);
                            state = 12291;
                            refreshText = true;
                            dialogIndex = 0;
                            loadStoryImages();
                            setupLevel(0);
                        }
                        frame = 0;
                        tutorialStage = 1;
                    }
                }
                drawSoftKeys();
                return;
            // Story play frame: the ready screen before the start, otherwise the scene, gauges,
            // markers and mission info, followed by the rules that start events, run the rival and
            // end the round.
            case 12293:
                drawImage(backBuffer, 0, 0);
                if (gameStarted == 0) {
                    drawReadyScreen();
                    drawSoftKeys();
                    return;
                }
                drawFaces();
                drawLights();
                drawCars(activeCars);
                if (super.markerX >= 0) {
                    drawImage(objectImages[70], super.markerX, super.markerY);
                }
                drawGauges();
                drawEventMarker();
                if (missionMode) {
                    drawMissionInfo();
                }
                // An event chosen in keyPressed starts here once frame reaches 5. The screen
                // freezes to the back buffer with the cars and the intro, eventCar is cleared, and
                // the event's inputs are prepared.
                if ((eventType == 2 || eventType == 3 || eventType == 4) && frame >= 5) {
                    state = 12295;
                    frame = 0;
                    eventCar = -1;
                    drawImage(backBuffer, 0, 0);
                    drawCars(activeCars);
                    drawEventIntro();
                    if (eventType == 2) {
                        pressFrame = 0;
                    } else if (eventType == 3) {
                        // The sequence event gets four random targets and four empty inputs set to
                        // -1.
                        for (int i = 0; i < 4; i++) {
                            sequenceTarget[i] = randomBetween(0, 3);
                            sequenceInput[i] = -1;
                        }
                        sequenceHits = 0;
                    } else if (eventType == 4) {
                        mashPresses = 0;
                        mashKey = 0;
                        mashFlash = 0;
                        mashActiveCount = 0;
                        // Mash setup ends with exactly three of the six keys needing 3 presses
                        // each. Each key rolls 0 or 3, a fourth hit is zeroed, and the checks at
                        // keys 2, 4 and 5 top up a short count. Example: rolls of 3, 0, 0, 0 and 0
                        // for keys 0 to 4 leave one active key at index 4, so keys 4 and 5 are set
                        // to 3 and the loop stops.
                        for (int i = 0; i < 6; i++) {
                            mashTargets[i] = randomBetween(0, 1) * 3;
                            if (mashTargets[i] == 3) {
                                mashActiveCount++;
                            }
                            if (mashActiveCount > 3) {
                                mashTargets[i] = 0;
                            }
                            if (i == 2 && mashActiveCount == 0) {
                                mashTargets[2] = 3;
                                mashActiveCount = 1;
                            } else {
                                if (i == 4 && mashActiveCount == 1) {
                                    mashTargets[4] = 3;
                                    mashTargets[5] = 3;
                                    mashActiveCount = 3;
                                    break;
                                }
                                if (i == 5 && mashActiveCount == 2) {
                                    mashTargets[5] = 3;
                                    mashActiveCount = 3;
                                    break;
                                }
                            }
                        }
                    }
                }
                // The rival is simulated on every tenth frame unless traffic is paused.
                if (trafficPaused == 0 && frame % 10 == 0) {
                    simulateRival();
                }
                // Mission mode holds only on levels divisible by 3.
                if (level % 3 != 0) {
                    missionMode = false;
                }
                // In a mission the gauges are capped, and a full rival gauge drops back to half
                // instead of ending the round; the round ends on an empty player gauge or when
                // both goals are met. Outside missions it ends on a full player gauge, an empty
                // one, or a full rival gauge except on level 1. Sound 19 marks a win and 24 a
                // loss.
                if (missionMode) {
                    if (playerGauge >= gaugeMax) {
                        playerGauge = gaugeMax;
                    }
                    if (rivalGauge >= gaugeMax) {
                        rivalGauge = gaugeMax / 2;
                    }
                    if (missionGoals[0] && missionGoals[1]) {
                        missionComplete = true;
                    }
                    if (playerGauge <= 0) {
                        playSound(24);
                        state = 12297;
                        frame = 0;
                        loadResultImages();
                    } else if (missionComplete) {
                        playSound(19);
                        state = 12297;
                        frame = 0;
                        loadResultImages();
                    }
                } else if (playerGauge >= gaugeMax || rivalGauge >= gaugeMax && level != 1 || playerGauge <= 0) {
                    if (playerGauge >= gaugeMax) {
                        playerGauge = gaugeMax;
                    }
                    if (rivalGauge >= gaugeMax) {
                        rivalGauge = gaugeMax;
                    }
                    state = 12297;
                    frame = 0;
                    loadResultImages();
                    if (playerGauge > 0 && rivalGauge < gaugeMax) {
                        playSound(19);
                    } else {
                        playSound(24);
                    }
                }
                drawSoftKeys();
                checkHints();
                return;
            case 12294:
                // Endless play: a pending level-up shows for 15 frames, with sound 14 at frame 2,
                // and then the next endless level is set up.
                if (levelUpPending) {
                    drawLevelUp();
                    if (frame == 2) {
                        playSound(14);
                    }
                    if (frame >= 15) {
                        endlessLevel++;
                        setupLevel(0);
                        levelUpPending = false;
                        hintTimer = 0;
                        eventTimer = 0;
                    }
                }
                if (!levelUpPending) {
                    drawImage(backBuffer, 0, 0);
                    drawFaces();
                    drawLights();
                    drawCars(activeCars);
                    drawGauges();
                    drawEventMarker();
                    if ((eventType == 2 || eventType == 3 || eventType == 4) && frame >= 5) {
                        state = 12295;
                        frame = 0;
                        eventCar = -1;
                        drawImage(backBuffer, 0, 0);
                        drawCars(activeCars);
                        drawEventIntro();
                        if (eventType == 2) {
                            pressFrame = 0;
                        } else if (eventType == 3) {
                            for (int i = 0; i < 4; i++) {
                                sequenceTarget[i] = randomBetween(0, 3);
                                sequenceInput[i] = -1;
                            }
                            sequenceHits = 0;
                        } else if (eventType == 4) {
                            mashPresses = 0;
                            mashKey = 0;
                            mashFlash = 0;
                            mashActiveCount = 0;
                            for (int i = 0; i < 6; i++) {
                                mashTargets[i] = randomBetween(0, 1) * 3;
                                if (mashTargets[i] == 3) {
                                    mashActiveCount++;
                                }
                                if (mashActiveCount > 3) {
                                    mashTargets[i] = 0;
                                }
                                if (i == 2 && mashActiveCount == 0) {
                                    mashTargets[2] = 3;
                                    mashActiveCount = 1;
                                } else {
                                    if (i == 4 && mashActiveCount == 1) {
                                        mashTargets[4] = 3;
                                        mashTargets[5] = 3;
                                        mashActiveCount = 3;
                                        break;
                                    }
                                    if (i == 5 && mashActiveCount == 2) {
                                        mashTargets[5] = 3;
                                        mashActiveCount = 3;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    drawSoftKeys();
                    // Endless play ends only when the player gauge is empty; the rival gauge never
                    // ends it.
                    if (playerGauge <= 0) {
                        state = 12297;
                        frame = 0;
                        playSound(24);
                        loadResultImages();
                        return;
                    }
                }
                break;
            case 12295:
                // Event intro: frame is held at 28 until keyPressed moves it to 51, so the intro
                // waits for fire. The event itself then starts at phase 1 with frame 0, or 20 for
                // the sequence event, so the sequence input slots open 20 frames later at frame
                // 40.
                if (eventPhase == 0 && frame < 30) {
                    if (frame >= 28) {
                        frame = 28;
                        return;
                    }
                    break;
                }
                if (eventPhase == 0 && frame > 50) {
                    if (eventType != 3) {
                        frame = 0;
                    } else {
                        frame = 20;
                    }
                    eventPhase = 1;
                    drawRegion(backBuffer, 0, 0, backBuffer.getWidth(), backBuffer.getHeight(), 0, 0);
                    return;
                }
                if (eventPhase > 0) {
                    if (eventType == 2) {
                        drawTimingEvent();
                    } else if (eventType == 3) {
                        drawSequenceEvent();
                    } else if (eventType == 4) {
                        drawMashEvent();
                    }
                    // After phase 30 the event ends by itself, with the same reward handling as
                    // the early close in keyPressed.
                    if (eventPhase > 30) {
                        frame = 0;
                        if (endlessLevel > 0) {
                            state = 12294;
                            playerGauge += eventReward;
                        } else {
                            state = 12293;
                            eventPoints += eventReward;
                            if (eventReward == 10) {
                                rivalGauge -= 10;
                            }
                        }
                        eventReward = 0;
                        eventType = 0;
                        eventPhase = 0;
                        resultSoundPlayed = 0;
                        return;
                    }
                }
                break;
            case 12296:
                if (hintActive) {
                    drawHint();
                    return;
                }
                // The pause backdrop is the frozen play picture for play states and plain black
                // for any other state.
                if (stateBeforePause != 12293 && stateBeforePause != 12294) {
                    fillRect(0, 0, screenWidth, screenHeight, rgb(0, 0, 0));
                } else {
                    drawImage(backBuffer, 0, 0);
                }
                if (quitConfirm) {
                    drawQuitConfirm();
                    return;
                }
                drawPauseMenu();
                return;
            case 12297:
                drawImage(backBuffer, 0, 0);
                // A won round; frame is forced to 11 so the branch below runs at once. Missions 3
                // and 4 have two parts and mission 5 has three; an unfinished part returns to the
                // story dialog with its goals cleared. A finished mission, or one numbered below
                // 3, goes to the results, and a normal round goes to the score count.
                if (playerGauge > 0 && rivalGauge < gaugeMax) {
                    drawFaces();
                    frame = 11;
                    if (frame > 10) {
                        if (missionMode) {
                            if (missionId >= 3) {
                                if (missionId != 3 && missionId != 4) {
                                    if (missionId == 5) {
                                        if (missionPart != 0 && missionPart != 1) {
                                            state = 12305;
                                            step = 0;
                                            frame = 0;
                                            shownScore = totalScore;
                                            // totalScore gains the gauge, bonus, event and extra
                                            // points, while shownScore keeps the old total to
                                            // count up from: 200 with 80, 10, 20 and 5 gives 315.
                                            totalScore = totalScore + playerGauge + bonusPoints + eventPoints + extraPoints;
                                            resumePoint = 1;
                                            saveGame(0);
                                            showResults();
                                            return;
                                        }
                                        missionPart++;
                                        dialogIndex = 0;
                                        missionProgress[0] = 0;
                                        missionProgress[1] = 0;
                                        missionGoals[0] = false;
                                        missionGoals[1] = false;
                                        missionComplete = false;
                                        state = 12291;
                                        playSound(7);
                                        refreshText = true;
                                        dialogIndex = 0;
                                        loadStoryImages();
                                        setupLevel(0);
                                        frame = 1;
                                        step = 0;
                                        fullRedraw = 2;
                                        drawStory();
                                        return;
                                    }
                                    break;
                                }
                                if (missionPart == 0) {
                                    missionPart++;
                                    dialogIndex = 0;
                                    missionProgress[0] = 0;
                                    missionProgress[1] = 0;
                                    missionGoals[0] = false;
                                    missionGoals[1] = false;
                                    missionComplete = false;
                                    state = 12291;
                                    refreshText = true;
                                    dialogIndex = 0;
                                    loadStoryImages();
                                    setupLevel(0);
                                    frame = 0;
                                    fullRedraw = 2;
                                    step = 0;
                                    playSound(7);
                                    drawStory();
                                    return;
                                }
                                state = 12305;
                                step = 0;
                                frame = 0;
                                shownScore = totalScore;
                                totalScore = totalScore + playerGauge + bonusPoints + eventPoints + extraPoints;
                                resumePoint = 1;
                                saveGame(0);
                                showResults();
                                return;
                            }
                            state = 12305;
                            step = 0;
                            frame = 0;
                            shownScore = totalScore;
                            totalScore = totalScore + playerGauge + bonusPoints + eventPoints + extraPoints;
                            resumePoint = 1;
                            saveGame(0);
                            showResults();
                            return;
                        }
                        state = 12304;
                        randomMin = 0;
                        if (trafficPoints > 20) {
                            randomMin = trafficPoints - 20;
                        }
                        rivalTrafficPoints = randomBetween(randomMin, trafficPoints);
                        randomMin = 0;
                        if (eventPoints > 20) {
                            randomMin = eventPoints - 20;
                        }
                        rivalPoints[1] = randomBetween(randomMin, eventPoints);
                        randomMin = 0;
                        if (extraPoints > 20) {
                            randomMin = extraPoints - 20;
                        }
                        rivalPoints[2] = randomBetween(randomMin, extraPoints);
                        frame = 0;
                        step = 0;
                        return;
                    }
                    break;
                }
                // A lost round draws the game-over screen for a story round or the endless
                // summary.
                if (endlessLevel == 0) {
                    drawGameOver();
                    return;
                }
                drawEndlessOver();
                return;
            case 12304:
                drawImage(backBuffer, 0, 0);
                if (step != 1) {
                    drawGauges();
                    drawFaces();
                }
                // Once the count is confirmed (step 1) and 7 frames have passed, the same score
                // transfer to the results runs as for missions.
                if (frame > 7 && step == 1) {
                    state = 12305;
                    step = 0;
                    frame = 0;
                    shownScore = totalScore;
                    totalScore = totalScore + playerGauge + bonusPoints + eventPoints + extraPoints;
                    resumePoint = 1;
                    saveGame(0);
                    showResults();
                    return;
                }
                if (frame == 1) {
                    frame = 6;
                }
                drawScoreCount();
                drawSoftKeys();
                return;
            case 12305:
                drawResults();
                return;
            case 12306:
                drawAcademy();
                return;
            case 12307:
                drawSkillSelect();
                return;
            case 12310:
                drawEnding();
                return;
        }
    }

    /**
     * Sets the number of cars for the tutorial: one in stage 1 and five in stages other than 1 and
     * 4. In stage 4 it is one up to step 4, one during the first 25 ticks of step 5 and none
     * after, and none for steps 7 to 9; other stage-4 steps keep the previous count.
     */
    public final void setTutorialCarCount() {
        if (tutorialStage == 1) {
            activeCars = 1;
            return;
        }
        if (tutorialStage == 4) {
            if (tutorialStep <= 4) {
                activeCars = 1;
                return;
            }
            if (tutorialStep == 5) {
                if (tutorialTimer < 25) {
                    activeCars = 1;
                    return;
                }
                activeCars = 0;
                return;
            }
            if (tutorialStep == 7 || tutorialStep == 8 || tutorialStep == 9) {
                activeCars = 0;
                return;
            }
        } else {
            activeCars = 5;
        }
    }

    /**
     * Shows a one-time hint when the marked event car is well inside the screen, with x between 25
     * and screenWidth - 25 and y between 24 and screenHeight - 50. Type 1 is for ordinary events,
     * 2 for eventType 6 and 3 for eventType 5, each only until its flag is set. A hint pauses play
     * into 12296 with hintActive, where keyPressed pages it.
     */
    public final void checkHints() {
        int showHint = 0;
        hintType = 0;
        if (eventHintShown == 0 && eventCar != -1 && eventType != 6 && eventType != 5 && cars[eventCar][4] > 25 && cars[eventCar][4] < screenWidth - 25
                && cars[eventCar][7] > 24 && cars[eventCar][7] < screenHeight - 50) {
            showHint = 1;
            hintType = 1;
        }
        if (specialHintShown == 0 && eventCar != -1 && eventType == 6 && cars[eventCar][4] > 25 && cars[eventCar][4] < screenWidth - 25
                && cars[eventCar][7] > 24 && cars[eventCar][7] < screenHeight - 50) {
            showHint = 1;
            hintType = 2;
        }
        if (bonusHintShown == 0 && eventCar != -1 && eventType == 5 && cars[eventCar][4] > 25 && cars[eventCar][4] < screenWidth - 25
                && cars[eventCar][7] > 24 && cars[eventCar][7] < screenHeight - 50) {
            showHint = 1;
            hintType = 3;
        }
        if (showHint != 0) {
            state = 12296;
            drawImage(backBuffer, 0, 0);
            stopSound();
            hintActive = true;
            refreshText = true;
            frame = 0;
            step = 0;
            pageCount = 0;
        }
    }

    /**
     * Loads the first logo frame into logoImages; a failure is caught and ignored.
     */
    public final void loadLogo() {
        try {
            logoImages[0] = javax.microedition.lcdui.Image.createImage("/lm_logo1.png");
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Each image loader catches any exception, so a failing image stops the method there and
     * leaves the images after it unloaded.
     */
    public final void loadTitleImages() {
        try {
            logoImage = javax.microedition.lcdui.Image.createImage("/logo.png");
            menuObjectImage = javax.microedition.lcdui.Image.createImage("/c_menuobject.png");
            titleBackImage = javax.microedition.lcdui.Image.createImage("/title_back.png");
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Box, star, turtle and ambulance images are loaded once and kept, since releaseImages does
     * not clear them; the other four are reloaded on each call.
     */
    public static final void loadMenuImages() {
        try {
            if (boxImage == null) {
                boxImage = javax.microedition.lcdui.Image.createImage("/c_box.png");
            }
            if (starImage == null) {
                starImage = javax.microedition.lcdui.Image.createImage("/star.png");
            }
            if (turtleImage == null) {
                turtleImage = javax.microedition.lcdui.Image.createImage("/turtle.png");
            }
            if (ambulanceImage == null) {
                ambulanceImage = javax.microedition.lcdui.Image.createImage("/ambulance.png");
            }
            menuHelpImage = javax.microedition.lcdui.Image.createImage("/menuhelp.png");
            snowImage = javax.microedition.lcdui.Image.createImage("/snow.png");
            speedImage = javax.microedition.lcdui.Image.createImage("/speed.png");
            whereImage = javax.microedition.lcdui.Image.createImage("/where.png");
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * This and the loaders below, except loadEndlessImages, first call releaseImages; afterwards
     * only the images they set and those releaseImages leaves alone are held.
     */
    public static final void loadOptionImages() {
        releaseImages();
        try {
            menuOptionImage = javax.microedition.lcdui.Image.createImage("/menuoption.png");
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * The bonus, crash, endless, signal and mission icon images are kept by releaseImages. Player
     * and captain are cleared by it and reloaded by the play, story and academy loaders.
     */
    public static final void loadGameImages() {
        releaseImages();
        try {
            bonusImage = javax.microedition.lcdui.Image.createImage("/bonus.png");
            crashImage = javax.microedition.lcdui.Image.createImage("/crashimg.png");
            endlessImage = javax.microedition.lcdui.Image.createImage("/endless.png");
            signalImage = javax.microedition.lcdui.Image.createImage("/signal.png");
            playerImage = javax.microedition.lcdui.Image.createImage("/player.png");
            captainImage = javax.microedition.lcdui.Image.createImage("/captain.png");
            missionIconImage = javax.microedition.lcdui.Image.createImage("/mission_icon.png");
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Stops sound first, then loads the city background and both portraits for the story dialogs.
     */
    public final void loadStoryImages() {
        stopSound();
        releaseImages();
        try {
            cityImage = javax.microedition.lcdui.Image.createImage("/bgcity.png");
            playerImage = javax.microedition.lcdui.Image.createImage("/player.png");
            captainImage = javax.microedition.lcdui.Image.createImage("/captain.png");
            return;
        } catch (Exception ex) {
            return;
        }
    }

    public static final void loadPlayImages() {
        releaseImages();
        try {
            carImage = javax.microedition.lcdui.Image.createImage("/car.png");
            characterImage = javax.microedition.lcdui.Image.createImage("/character.png");
            talkBoxImage = javax.microedition.lcdui.Image.createImage("/talkbox.png");
            miniCityImage = javax.microedition.lcdui.Image.createImage("/minicity.png");
            playerImage = javax.microedition.lcdui.Image.createImage("/player.png");
            captainImage = javax.microedition.lcdui.Image.createImage("/captain.png");
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Builds on the play set and then adds the level-up star, which loadPlayImages has just
     * cleared.
     */
    public final void loadEndlessImages() {
        loadPlayImages();
        try {
            levelUpStarImage = javax.microedition.lcdui.Image.createImage("/levelupstar.png");
            return;
        } catch (Exception ex) {
            return;
        }
    }

    public static final void loadResultImages() {
        releaseImages();
        try {
            characterImage = javax.microedition.lcdui.Image.createImage("/character.png");
            medalImage = javax.microedition.lcdui.Image.createImage("/medal.png");
            return;
        } catch (Exception ex) {
            return;
        }
    }

    public final void loadAcademyImages() {
        releaseImages();
        try {
            academyImage = javax.microedition.lcdui.Image.createImage("/academy.png");
            bongguImage = javax.microedition.lcdui.Image.createImage("/bonggu.png");
            captainImage = javax.microedition.lcdui.Image.createImage("/captain.png");
            playerImage = javax.microedition.lcdui.Image.createImage("/player.png");
            return;
        } catch (Exception ex) {
            return;
        }
    }

    public final void loadEndingImages() {
        releaseImages();
        try {
            carImage = javax.microedition.lcdui.Image.createImage("/car.png");
            logoImage = javax.microedition.lcdui.Image.createImage("/logo.png");
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Drops the per-screen images and the logo array and asks for garbage collection. Menu images,
     * the images kept from loadGameImages and the object pack are not touched here.
     */
    public static final void releaseImages() {
        splashImage = null;
        if (logoImages != null) {
            javax.microedition.lcdui.Image[] images = logoImages;
            logoImages[1] = null;
            images[0] = null;
            logoImages = null;
        }
        logoImage = null;
        titleBackImage = null;
        textImage = null;
        menuOptionImage = null;
        academyImage = null;
        cityImage = null;
        bongguImage = null;
        captainImage = null;
        carImage = null;
        characterImage = null;
        levelUpStarImage = null;
        medalImage = null;
        miniCityImage = null;
        playerImage = null;
        talkBoxImage = null;
        System.gc();
    }

    // Inserts a score into the ranking of the given mode, shifting lower entries down
    public static final void addRanking(int stateId, int value) {
        // Story rankings (12293) are kept ascending, so the value goes before the first larger
        // entry: [2, 4, 6, 9, 12] with 5 becomes [2, 4, 5, 6, 9]. Endless rankings (12294) are
        // kept descending: [10, 7, 3, 0, 0] with 5 becomes [10, 7, 5, 3, 0]. The last entry drops
        // off and the new one is marked 50; a value that fits nowhere is not inserted, and the
        // save is written either way.
        byte[] marks = rankMarks;
        int[] scores = rankScores;
        if (stateId == 12294) {
            marks = endlessRankMarks;
            scores = endlessRankScores;
        }
        int pos = 0;
        while (pos < scores.length) {
            if ((stateId != 12293 || value >= scores[pos]) && (stateId != 12294 || value <= scores[pos])) {
                pos++;
                continue;
            }
            for (int shift = scores.length - 1; shift >= pos + 1; shift--) {
                marks[shift] = marks[shift - 1];
                scores[shift] = scores[shift - 1];
            }
            marks[pos] = 50;
            scores[pos] = value;
            break;
        }
        saveGame(0);
    }

    /**
     * Converts a save-record int to a boolean: 0 is false and any other value is true.
     */
    public static final boolean intToBool(int value) {
        if (value == 0) {
            return false;
        }
        return true;
    }

    public static final int boolToInt(boolean value) {
        if (value) {
            return 1;
        }
        return 0;
    }

    /**
     * Reads the 44 ints of record 1 into saveData and copies them into the game fields. Slots: 0
     * sound, 1 vibration, 3 level, 4 playCount, 5 highest level, 6 total score, 7 resume point, 8
     * to 10 skill levels, 11 tutorial done, 14 endless unlocked, 15 mission mode, 19 to 21 hint
     * flags, 22 volume and 23 language. Rank marks start at 24 (story) and 29 (endless) and scores
     * at 34 and 39, five slots each.
     */
    public final void loadSave() {
        RecordStore store = null;
        java.io.DataInputStream stream = null;
        try {
            store = recordStore = RecordStore.openRecordStore(storeName, true);
            byte[] record = store.getRecord(1);
            // The store is closed before parsing, so a short or damaged record fails in the stream
            // reads with the store already closed.
            closeStore();
            stream = new java.io.DataInputStream(new java.io.ByteArrayInputStream(record));
            for (int i = 0; i < 44; i++) {
                saveData[i] = stream.readInt();
            }
            soundOn = saveData[0];
            vibrationOn = saveData[1];
            level = saveData[3];
            playCount = saveData[4];
            highestLevel = saveData[5];
            totalScore = saveData[6];
            resumePoint = saveData[7];
            firstSkillLevel = saveData[8];
            secondSkillLevel = saveData[9];
            thirdSkillLevel = saveData[10];
            tutorialDone = saveData[11];
            endlessUnlocked = saveData[14];
            missionMode = intToBool(saveData[15]);
            eventHintShown = saveData[19];
            specialHintShown = saveData[20];
            bonusHintShown = saveData[21];
            volume = saveData[22];
            langIndex = saveData[23];
            for (int i = 0; i < rankMarks.length; i++) {
                rankMarks[i] = (byte) saveData[24 + i];
                rankScores[i] = saveData[34 + i];
            }
            for (int i = 0; i < endlessRankMarks.length; i++) {
                endlessRankMarks[i] = (byte) saveData[29 + i];
                endlessRankScores[i] = saveData[39 + i];
            }
            // The menu cursor starts on Continue when a run can be resumed.
            menuIndex = canContinue() ? 1 : 0;
        } catch (Exception ex) {
            // Any failure, including a missing record, resets progress and options to first-run
            // defaults and writes a new record. This is why start-up calls isSaveEmpty before this
            // method.
            soundOn = 0;
            vibrationOn = 0;
            level = 1;
            playCount = 0;
            highestLevel = 1;
            totalScore = 0;
            resumePoint = 0;
            firstSkillLevel = 0;
            secondSkillLevel = 0;
            thirdSkillLevel = 0;
            tutorialDone = 0;
            endlessUnlocked = 0;
            bestEndlessScore = 0;
            missionMode = false;
            missionComplete = false;
            eventHintShown = 0;
            specialHintShown = 0;
            bonusHintShown = 0;
            volume = 3;
            langIndex = 0;
            closeStore();
            saveGame(0);
        }
        // bestEndlessScore is the top endless ranking, which addRanking keeps in descending order.
        bestEndlessScore = endlessRankScores[0];
    }

    // Mode 0 saves the current progress, mode 3 resets the story progress before saving
    public static final void saveGame(int mode) {
        // Other modes, such as 4 used after hints, write only the hint flags, volume, language and
        // rankings, and keep the other slots as they are in saveData. Mode 3 also resets the live
        // progress fields, not just the record.
        RecordStore store = null;
        java.io.ByteArrayOutputStream stream = null;
        java.io.DataOutputStream dataStream = null;
        if (mode == 0 || mode == 3) {
            saveData[0] = soundOn;
            saveData[1] = vibrationOn;
            saveData[11] = tutorialDone;
            saveData[14] = endlessUnlocked;
            saveData[15] = boolToInt(missionMode);
            saveData[17] = boolToInt(missionComplete);
            if (mode == 0) {
                saveData[3] = level;
                saveData[4] = playCount;
                saveData[5] = highestLevel;
                saveData[6] = totalScore;
                saveData[7] = resumePoint;
                saveData[8] = firstSkillLevel;
                saveData[9] = secondSkillLevel;
                saveData[10] = thirdSkillLevel;
            } else if (mode == 3) {
                level = 1;
                saveData[3] = 1;
                playCount = 0;
                saveData[4] = 0;
                highestLevel = 1;
                saveData[5] = 1;
                totalScore = 0;
                saveData[6] = 0;
                resumePoint = 0;
                saveData[7] = 0;
                firstSkillLevel = 0;
                saveData[8] = 0;
                secondSkillLevel = 0;
                saveData[9] = 0;
                thirdSkillLevel = 0;
                saveData[10] = 0;
            }
        }
        saveData[19] = eventHintShown;
        saveData[20] = specialHintShown;
        saveData[21] = bonusHintShown;
        saveData[22] = volume;
        saveData[23] = langIndex;
        // Ranking slots match loadSave: 24 and 34 for the story list, 29 and 39 for the endless
        // list.
        for (int i = 0; i < rankMarks.length; i++) {
            saveData[24 + i] = rankMarks[i];
            saveData[34 + i] = rankScores[i];
        }
        for (int i = 0; i < endlessRankMarks.length; i++) {
            saveData[29 + i] = endlessRankMarks[i];
            saveData[39 + i] = endlessRankScores[i];
        }
        stream = new java.io.ByteArrayOutputStream();
        dataStream = new java.io.DataOutputStream(stream);
        try {
            for (int i = 0; i < 44; i++) {
                dataStream.writeInt(saveData[i]);
            }
            dataStream.flush();
            byte[] record = stream.toByteArray();
            // A store with no records gets the array added as its first record; otherwise record 1
            // is overwritten. Errors are caught and ignored, and the store is closed in both
            // cases.
            if ((store = recordStore = RecordStore.openRecordStore(storeName, true)).getNumRecords() == 0) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(1, record, 0, record.length);
            }
        } catch (Exception ex) {
        }
        closeStore();
    }

    /**
     * Returns true when the store has no record or any store operation fails; record 1 is read
     * only to check that it exists.
     */
    public static final boolean isSaveEmpty() {
        if (demoMode) {
            storeName = new StringBuffer().append(storeName).append("demo").toString();
        }
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            if (recordStore == null || recordStore.getNumRecords() == 0) {
                closeStore();
                return true;
            }
            recordStore.getRecord(1);
        } catch (Exception ex) {
            closeStore();
            return true;
        }
        closeStore();
        return false;
    }

    /**
     * Errors, including a null handle, are caught and ignored; the handle is set to null only when
     * closing succeeds.
     */
    public static final void closeStore() {
        try {
            recordStore.closeRecordStore();
            recordStore = null;
            return;
        } catch (Exception ex) {
            return;
        }
    }

    // Reads the language list and keeps only languages whose text file exists
    public static final void loadLanguageList() {
        // Each line of the lang section has the form code,name, and reading stops at the first
        // empty line. An entry whose text resource cannot be opened is skipped without advancing
        // count, so the next entry reuses its slot: en, xx (no resource), de give langCodes en and
        // de and langCount 2. A line without a comma throws and ends the read, leaving langCount
        // unchanged.
        try {
            textLoader = new TextFile("lang.txt");
        } catch (Exception ex) {
            return;
        }
        try {
            String[] ss = textLoader.getSection("lang");
            textLoader.entries.clear();
            textLoader = null;
            System.gc();
            langCodes = new String[ss.length];
            langNames = new String[ss.length];
            int count = 0;
            java.io.DataInputStream tempD = null;
            java.util.Vector vector = new java.util.Vector();
            for (int i = 0; i < ss.length && ss[i].length() != 0; i++) {
                int indexOf = ss[i].indexOf(",");
                langCodes[count] = ss[i].substring(0, indexOf);
                langNames[count] = ss[i].substring(indexOf + 1, ss[i].length());
                try {
                    // For an absent resource the stream is null, and closing the wrapper then
                    // throws, which sends control to the skip below.
                    tempD = new java.io.DataInputStream(TrafficMayhem.getInstance().getClass().getResourceAsStream(new StringBuffer().append("/text__").append(langCodes[count]).append(".txt").toString()));
                    tempD.close();
                    System.gc();
                } catch (Exception ex) {
                    continue;
                }
                vector.addElement(langNames[count]);
                count++;
            }
            // langNames is rebuilt with exactly langCount entries, while langCodes keeps its first
            // length, with unused slots at the end.
            langCount = count;
            langNames = new String[langCount];
            int j = 0;
            java.util.Enumeration enumeration = vector.elements();
            while (enumeration.hasMoreElements()) {
                langNames[j] = (String) enumeration.nextElement();
                j++;
            }
            System.gc();
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Refreshes the demo and portal links, then loads the texts of the language at index into
     * TextBundle and frees the parser. The links are read for langIndex, which every call in this
     * class also passes as index; a failing load is caught and ignored.
     */
    public static final void loadLanguage(int index) {
        loadStoreLinks(langIndex);
        String suffix = new StringBuffer().append("__").append(langCodes[index]).toString();
        try {
            textLoader = new TextFile(new StringBuffer().append("/text").append(suffix).append(".txt").toString());
            TextBundle.loadTexts(textLoader);
            textLoader.entries.clear();
            textLoader = null;
            System.gc();
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Reads lang.txt again for the current language's store links. In the demo section, a line
     * containing msg__ plus the code gives demoMessage, and a non-empty message turns demoMode on.
     * A line containing url__ plus the code gives demoUrl, which is reset to null first. A first
     * urls line that starts with portal= gives portalUrl and enables the portal menu item, and
     * portalText comes from portal__code.txt.
     */
    public static final void loadStoreLinks(int index) {
        try {
            textLoader = new TextFile("lang.txt");
        } catch (Exception ex) {
            return;
        }
        demoUrl = null;
        try {
            String[] ss = textLoader.getSection("demo");
            for (int i = 0; i < ss.length; i++) {
                if (ss[i].indexOf(new StringBuffer().append("msg__").append(langCodes[langIndex]).toString()) != -1) {
                    demoMessage = valueAfterEquals(ss[i]);
                    if (demoMessage.length() > 0) {
                        demoMode = true;
                    }
                }
                if (ss[i].indexOf(new StringBuffer().append("url__").append(langCodes[langIndex]).toString()) != -1) {
                    demoUrl = valueAfterEquals(ss[i]);
                }
            }
        } catch (Exception ex) {
            // If the demo section cannot be read, a default message is used, but only when no
            // message was set before.
            if (demoMessage == null) {
                demoMessage = "Demo is over";
            }
        }
        try {
            String[] ss;
            if ((ss = textLoader.getSection("urls")) != null && ss[0].indexOf("portal=") == 0) {
                portalUrl = ss[0].substring("portal=".length());
                hasPortal = true;
            }
        } catch (Exception ex) {
        }
        String code = langCodes[langIndex];
        try {
            textLoader = new TextFile(new StringBuffer().append("portal__").append(code).append(".txt").toString());
            portalText = textLoader.getSection("portal")[0];
        } catch (Exception ex) {
            return;
        }
        if (textLoader != null) {
            textLoader.entries.clear();
            textLoader = null;
            System.gc();
        }
    }

    /**
     * Returns the text after the first '=': msg__en=Hello gives Hello. A line without '=' is
     * returned whole, since indexOf gives -1 and the substring starts at 0.
     */
    public static final String valueAfterEquals(String line) {
        return line.substring(line.indexOf("=") + 1, line.length());
    }
}
