/*
 * Holds the shared game state in static fields and draws the menus, title, loading and splash
 * screens, points labels and tiled windows, and also tests and scores hits between rows of the
 * entity table. Entity rows are int arrays: column 0 is a type from 1 to 4, column 4 is x, column
 * 7 is y, column 6 is a kind, column 12 is a frame and column 13 is a points counter. Most drawing
 * goes to gfx, while window fills and frames go to gfx2. The menu methods shift menuX and menuY
 * for the duration of a draw and undo the shift before returning, so every shift must stay paired
 * with its undo.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Nearly all state is static, so every instance and every method reads and writes one shared set
 * of fields.
 */
public class GameBase extends Canvas {
    public Thread thread;
    /**
     * Text, icons and points labels are drawn through gfx; drawMenuWindow draws window fills and
     * frames through gfx2 instead.
     */
    public static Graphics gfx;
    public static Graphics gfx2;
    /**
     * Picks the vertical menu shift (-7 when true, -12 when false) and the title image y (2 or 0),
     * and drawCursor draws its header box only when this is true.
     */
    public static boolean compactLayout = true;

    public static final int[] columnOffsets = {0, 9, 18, 31, 44, 55, 66, 77, 88, 97, 106, 115, 124, 137, 150, 163, 176};

    public static final int[] offsetsX = {5, 5, -2, -2};
    public static final int[] offsetsY = {6, 8, 6, 8};

    public static Animation animPalette;

    public static int sndToPlay;
    /**
     * A numeric state compared throughout; for example 4099 selects the main menu in drawMenuState
     * and the header text 372 in headerTextId.
     */
    public static int screenState;
    public static int width;
    public static int height;
    public static int lineHeight;
    public static int hitPlayer;
    // extra space above and below the selected menu line
    public static int selectionGapBefore;
    public static int selectionGapAfter;
    public static long lastFrameTime;
    public static int menuX;
    public static int menuY;
    public static int thisTime;
    public static int frameCount;
    public static int energyPlayer;
    public static int levelPlayer;
    public static int powerNum;
    public static int specialModePoints;
    public static int pointsLeft;
    public static int energyNum;
    public static int levelNum;
    public static int distancePlayer;
    public static int powerPlayer;
    public static int levelEffect;
    public static int energyEffect;
    public static int powerEffect;
    public static int distanceEffect;
    public static int tutorCounter;
    public static int displayedPoints;
    public static int hitTimer;
    public static int hitPhase;
    public static int energyPlayerMax;
    public static int levelPlayerMax;
    public static int animPhase;
    public static int areaSub;
    public static int secondaryHidden;
    // hit box sizes of the two entities being tested
    public static int boxW;
    public static int boxH;
    public static int otherBoxW;
    public static int otherBoxH;
    /**
     * 60 entity rows of 15 ints each; the columns used here are listed at the top of the file.
     */
    public static int[][] entities = new int[60][15];
    /**
     * Row count that menuHeight uses for states 4104, 8193, 8194 and 4117.
     */
    public static int visibleRows = 5;
    public static int mainMenuSel;
    public static int subMenuSel;
    public static int settingsSel;
    public static int listSel;
    public static int cursorSel;
    public static boolean optionsOpen;
    /**
     * menuHeight for state 4112 reads this count.
     */
    public static int listItemCount = GameData.modeFall;
    public static int distancePlayerGot;
    public static int levelId;
    /**
     * Any nonzero value makes hasSavedGame return true, which enables main menu item 1.
     */
    public static int savedGame;
    /**
     * Added on each scoring entity, except in state 12294, both to totalPoints and to the
     * displayed label.
     */
    public static int pointBonus;
    public static int subMenuMode;
    public static int animFrame;
    public static int animTicks;
    public static int totalPoints;

    public static Image menuBackground;
    public static Image menuObjectImage;
    public static Image[] loadingImages = new Image[2];
    public static Image splashImage;
    public static Image titleBackImage;
    public static Image titleImage;
    public static Image menuBoxImage;
    public static Image frameSprites;
    public static Image iconSprites;

    /**
     * Types 1 and 3 share one size table and types 2 and 4 share a mirrored one, with frames taken
     * in reverse order; for example type 1 with kind 3 and frame 1 gives 9x13, but type 2 with
     * kind 3 and frame 1 gives 13x9.
     */
    public final void checkCollision(int i, int j)
    {
        if(entities[i][0] == 1 || entities[i][0] == 3) {
            if(entities[i][6] == 3 && (entities[i][12] == 1 || entities[i][12] == 2) || entities[i][6] == 4 || entities[i][6] == 5 && (entities[i][12] == 0 || entities[i][12] == 1)) {
                boxW = 9;
                boxH = 13;
            } else
            if(entities[i][6] == 3 && (entities[i][12] == 3 || entities[i][12] == 4) || entities[i][6] == 5 && entities[i][12] == 2) {
                boxW = 11;
                boxH = 12;
            } else
            if(entities[i][6] == 3 && entities[i][12] == 5 || entities[i][6] == 5 && entities[i][12] == 3) {
                boxW = 13;
                boxH = 10;
            } else
            if(entities[i][6] == 3 && entities[i][12] == 6) {
                boxW = 13;
                boxH = 9;
            }
        } else
        if(entities[i][0] == 2 || entities[i][0] == 4) {
            if(entities[i][6] == 3 && (entities[i][12] == 5 || entities[i][12] == 6) || entities[i][6] == 5 && entities[i][12] == 3) {
                boxW = 9;
                boxH = 13;
            } else
            if(entities[i][6] == 3 && (entities[i][12] == 3 || entities[i][12] == 4) || entities[i][6] == 5 && entities[i][12] == 2) {
                boxW = 11;
                boxH = 12;
            } else
            if(entities[i][6] == 3 && entities[i][12] == 2 || entities[i][6] == 5 && entities[i][12] == 1) {
                boxW = 13;
                boxH = 10;
            } else
            if(entities[i][6] == 3 && entities[i][12] == 1 || entities[i][6] == 4 || entities[i][6] == 5 && entities[i][12] == 0) {
                boxW = 13;
                boxH = 9;
            }
        }
        // Same lookup as above for entity j, written into otherBoxW and otherBoxH.
        if(entities[j][0] == 1 || entities[j][0] == 3) {
            if(entities[j][6] == 3 && (entities[j][12] == 1 || entities[j][12] == 2) || entities[j][6] == 4 || entities[j][6] == 5 && (entities[j][12] == 0 || entities[j][12] == 1)) {
                otherBoxW = 9;
                otherBoxH = 13;
            } else
            if(entities[j][6] == 3 && (entities[j][12] == 3 || entities[j][12] == 4) || entities[j][6] == 5 && entities[j][12] == 2) {
                otherBoxW = 11;
                otherBoxH = 12;
            } else
            if(entities[j][6] == 3 && entities[j][12] == 5 || entities[j][6] == 5 && entities[j][12] == 3) {
                otherBoxW = 13;
                otherBoxH = 10;
            } else
            if(entities[j][6] == 3 && entities[j][12] == 6) {
                otherBoxW = 13;
                otherBoxH = 9;
            }
        } else
        if(entities[j][0] == 2 || entities[j][0] == 4) {
            if(entities[j][6] == 3 && (entities[j][12] == 5 || entities[j][12] == 6) || entities[j][6] == 5 && entities[j][12] == 3) {
                otherBoxW = 9;
                otherBoxH = 13;
            } else
            if(entities[j][6] == 3 && (entities[j][12] == 3 || entities[j][12] == 4) || entities[j][6] == 5 && entities[j][12] == 2) {
                otherBoxW = 11;
                otherBoxH = 12;
            } else
            if(entities[j][6] == 3 && entities[j][12] == 2 || entities[j][6] == 5 && entities[j][12] == 1) {
                otherBoxW = 13;
                otherBoxH = 10;
            } else
            if(entities[j][6] == 3 && entities[j][12] == 1 || entities[j][6] == 4 || entities[j][6] == 5 && entities[j][12] == 0) {
                otherBoxW = 13;
                otherBoxH = 9;
            }
        }
        // Overlap uses boxes shrunk by one pixel on each side. With i at x 10 and width 9, and j
        // of width 9, x 17 passes (26 > 11 and 17 < 18) but x 18 fails. No new hit is taken while
        // in state 4120 or 4121. Two kind-3 entities of types 2 or 4 pass through each other in
        // levels 7, 8, 13, 14, 15 or in state 12294. Two kind-3 entities of types 1 or 3 pass
        // through each other in levels 9 and 10 while in state 12293.
        if(entities[j][4] + otherBoxW > entities[i][4] + 1 && entities[j][4] < (entities[i][4] + boxW) - 1 && entities[j][7] + otherBoxH > entities[i][7] + 1 && entities[j][7] < (entities[i][7] + boxH) - 1 && screenState != 4120 && screenState != 4121 && (levelId != 7 && levelId != 8 && levelId != 13 && levelId != 14 && levelId != 15 && screenState != 12294 || entities[i][6] != 3 || entities[j][6] != 3 || entities[i][0] != 2 && entities[i][0] != 4 || entities[j][0] != 2 && entities[j][0] != 4) && (levelId != 9 && levelId != 10 || entities[i][6] != 3 || entities[j][6] != 3 || screenState != 12293 || entities[i][0] != 1 && entities[i][0] != 3 || entities[j][0] != 1 && entities[j][0] != 3)) {
            requestSound(4);
            // State 12292 goes to 4121 without vibrating; every other state goes to 4120 and
            // vibrates.
            if(screenState != 12292) {
                screenState = 4120;
                vibrateDevice();
            } else {
                screenState = 4121;
            }
            frameCount = 0;
            hitTimer = 0;
            hitPhase = 0;
            // After a hit the four box fields are reused: otherBoxW and otherBoxH keep i's box
            // size, and boxW and boxH take i's x and y, so the hit spot outlasts this call.
            otherBoxW = boxW;
            otherBoxH = boxH;
            boxW = entities[i][4];
            boxH = entities[i][7];
        }
    }

    /**
     * Adds to entity i's counter in column 13 based on how its type relates to j's type in the
     * cycle 1, 2, 3, 4, 1, then scales the counter and pays it out.
     */
    public final void computePoints(int i, int j)
    {
        if(entities[i][0] % 2 == entities[j][0] % 2)
        {
            if(entities[i][6] == 3 && entities[i][6] != 3 || entities[i][6] != 3 && entities[i][6] == 3)
                entities[i][13]++;
        } else
        if(entities[i][0] == 1 && entities[j][0] == 2 || entities[i][0] == 2 && entities[j][0] == 3 || entities[i][0] == 3 && entities[j][0] == 4 || entities[i][0] == 4 && entities[j][0] == 1)
        {
            // j's type follows i's type in the cycle; i scores unless j is kind 5 or i is kind 5
            // against a kind-3 j.
            if(entities[j][6] != 5 && (entities[i][6] != 5 || entities[j][6] != 3))
                entities[i][13]++;
        } else
        if((entities[i][0] == 1 && entities[j][0] == 4 || entities[i][0] == 2 && entities[j][0] == 1 || entities[i][0] == 3 && entities[j][0] == 2 || entities[i][0] == 4 && entities[j][0] == 3) && entities[i][6] != 5 && (entities[i][6] != 3 || entities[j][6] != 5))
            entities[i][13]++;
        // The counter is mapped so values double: 1 and 2 stay as they are, 3 becomes 4, and
        // anything from 4 up becomes 8. The mapping runs on every call, including calls that added
        // nothing.
        if(entities[i][13] == 1)
            entities[i][13] = 1;
        else
        if(entities[i][13] == 2)
            entities[i][13] = 2;
        else
        if(entities[i][13] == 3)
            entities[i][13] = 4;
        else
        if(entities[i][13] >= 4)
            entities[i][13] = 8;
        // A positive counter pays into specialModePoints with no bonus in state 12294, or into
        // totalPoints plus pointBonus otherwise. In both cases pointsLeft drops by the counter
        // alone.
        if(entities[i][13] > 0)
        {
            if(screenState == 12294)
                specialModePoints += entities[i][13];
            else
                totalPoints = totalPoints + entities[i][13] + pointBonus;
            pointsLeft -= entities[i][13];
        }
    }

    /**
     * Sets displayedPoints for drawPointsLabel to read, draws the label 8 pixels right of the
     * entity (4 pixels lower for type 1) only for types 1 to 4, then resets displayedPoints to 0.
     */
    public final void drawEntityPoints(int i)
    {
        if(screenState == 12294)
        {
            displayedPoints = entities[i][13];
        } else
        {
            displayedPoints = entities[i][13] + pointBonus;
        }
        if(entities[i][0] >= 1 && entities[i][0] <= 4)
        {
            drawPointsLabel(entities[i][4] + 8, entities[i][7] + (entities[i][0] == 1 ? 4 : 0), 0);
        }
        displayedPoints = 0;
    }

    /**
     * Draws the 6x6 icon from iconSprites at (35,1), one pixel below y, then the number 6 pixels
     * to the right. The number is forced to 1 in state 12292 when animPhase is 4 and areaSub is 7
     * or 8.
     */
    public final void drawPointsLabel(int x, int y, int flags)
    {
        if(screenState == 12292 && animPhase == 4 && (areaSub == 7 || areaSub == 8))
            displayedPoints = 1;
        drawImageRegion(iconSprites, 35, 1, 6, 6, x, y + 1);
        TextRenderer.drawOutlinedText(gfx, x + 6, y, (new StringBuffer()).append("").append(displayedPoints).toString(), 1, 0);
    }

    /**
     * Centres one row made of string 6, an icon and the points, plus a second icon and the bonus
     * when that is shown.
     */
    public final void drawPointsSummary(int points, int bonus)
    {
        int y = height / 2 + 2;
        if(screenState == 12292)
            y -= 10;
        // A bonus is never shown beside zero or negative points, and it is also hidden while
        // secondaryHidden is nonzero.
        if(points <= 0)
            bonus = 0;
        boolean showBonus = bonus != 0 && secondaryHidden == 0;
        if(screenState == 12295 && animTicks > 0 && animFrame == 2)
            y -= 10;
        String s = lookupString(6);
        int labelWidth = TextRenderer.getTextWidth(s);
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
        int x = width / 2 - total / 2;
        TextRenderer.drawOutlinedText(gfx, x, y, s, 1, 3);
        x += labelWidth + 1;
        drawImageRegion(iconSprites, 35, 1, 6, 6, x, y);
        x += 6 + 1;
        TextRenderer.drawOutlinedText(gfx, x + 1, y, (new StringBuffer()).append("").append(points).toString(), 1, 0);
        x += TextRenderer.getTextWidth((new StringBuffer()).append("").append(points).toString()) + 1;
        if(showBonus)
        {
            // frameCount % 2 shifts the bonus icon and text one pixel right on odd frames, so the
            // bonus jiggles.
            drawImageRegion(iconSprites, 35, 1, 6, 6, x + frameCount % 2, y);
            TextRenderer.drawOutlinedText(gfx, x + 7 + frameCount % 2, y, (new StringBuffer()).append("").append(bonus).toString(), 1, 2);
        }
    }

    /**
     * Only on frame 1 does it paint the white background, the first loading image raised by 6% of
     * the height, and the grey 90x6 track at 75% of the height. Every call then paints a yellow
     * fill frameCount * 3 wide, which reaches the full 90 at frame 30. For example, a height of
     * 208 puts the bar at y 156 with the image raised 12.
     */
    public final void drawLoading()
    {
        int barY = height * 75 / 100;
        int imageShift = height * 6 / 100;
        if(frameCount == 1)
        {
            fillRectColor(0, 0, width, height, 0xffffff);
            gfx.drawImage(loadingImages[0], width / 2, height / 2 - imageShift, 3);
            fillRectColor((width - 90) / 2, barY, 90, 6, packRgb(140, 140, 140));
        }
        fillRectColor((width - 90) / 2, barY, frameCount * 3, 6, packRgb(255, 200, 0));
    }

    public final void drawSplash()
    {
        fillRectColor(0, 0, width, height, packRgb(255, 255, 255));
        drawImageRegion(splashImage, 0, 0, splashImage.getWidth(), splashImage.getHeight(), width / 2 - splashImage.getWidth() / 2, (height - splashImage.getHeight()) / 2);
    }

    /**
     * y starts gapBefore above the base. The selected row adds gapBefore back, and rows after it
     * also add gapAfter. With gaps of 3 and 4 and selection 1, row 0 sits at base - 3, row 1 at
     * base + lineHeight, and row 2 at base + 4 + 2 * lineHeight.
     */
    public final void drawLanguageMenu()
    {
		int y = menuY + 18 - selectionGapBefore;
		for (int idx = 0; idx < MainCanvas.langCount; idx++) {
			if (idx == MainCanvas.langIndex)
				y += selectionGapBefore;
			if (idx == MainCanvas.langIndex + 1)
				y += selectionGapAfter;
			if (idx == MainCanvas.langIndex) {
				TextRenderer.setPalette(2);
				drawTextLine(menuX + 39, y + idx * lineHeight, MainCanvas.langNames[idx]);
			} else {
				TextRenderer.setPalette(0);
				drawTextLine(menuX + 39, y + idx * lineHeight, MainCanvas.langNames[idx]);
			}
		}
		showCommandButtons();
    }

    public final void drawMainMenu()
    {
		drawMainMenuItems();
		showCommandButtons();
    }

    public final boolean hasSavedGame()
    {
        if(savedGame == 0)
            return false;
        return true;
    }

    /**
     * Uses the same spacing as drawLanguageMenu, drawing text in a 120x15 area at menuX + 43.
     */
    public final void drawMainMenuItems()
    {
		int y = menuY + 18 - selectionGapBefore;
		for (int i = 0; i < GameData.startCount; i++) {
			int text = mainMenuText(i);
			if (i == mainMenuSel) {
				y += selectionGapBefore;
			}
			if (i == mainMenuSel + 1) {
				y += selectionGapAfter;
			}
			// This check comes before the selection check, so item 1 stays in palette 1 with text
			// 361 even when it is selected.
			if ((i == 1) && (!hasSavedGame())) {
				// greyed out while there is nothing to continue
				TextRenderer.setPalette(1);
				TextBundle.drawStyledText(menuX + 43, y + i * lineHeight, 361, 120, 15);
			} else if (i == mainMenuSel) {
				int selectedText = mainMenuText(mainMenuSel);
				TextRenderer.setPalette(2);
				TextBundle.drawStyledText(menuX + 43, y + mainMenuSel * lineHeight, selectedText, 120, 15);
			} else {
				TextRenderer.setPalette(0);
				TextBundle.drawStyledText(menuX + 43, y + i * lineHeight, text, 120, 15);
			}
		}
    }

    /**
     * Images load lazily and only once each. A failed load is swallowed and leaves its field null.
     * The title image is skipped in state 4129.
     */
    public final void drawTitleFrame()
    {
		try {
			if (titleBackImage == null)
				titleBackImage = Image.createImage("/title_back.png");
			if (screenState != 4129 && titleImage == null)
				titleImage = Image
					.createImage("/title__" + MainCanvas.langCodes[MainCanvas.langIndex] + ".png");
			if (menuBoxImage == null)
				menuBoxImage = Image.createImage("/c_menubox.png");
			if (menuObjectImage == null)
				menuObjectImage = Image.createImage("/c_menuobject.png");
		} catch (Exception exception) {
		}
		int x = width / 2 - titleBackImage.getWidth() / 2;
		drawImage(titleBackImage, x, 0);
		if (screenState != 4129)
			drawImage(titleImage, x + 30, compactLayout ? 2 : 0);
		// Temporary shift for the window; the matching undo is at the end of this method.
		menuY += (compactLayout ? -7 : -12);

		// No window is drawn behind state 4098, which drawMenuState renders as a message screen.
		if (screenState != 4098) {
			int menuW = menuWidth(screenState);
			int menuH = menuHeight(screenState);
			// The language window moves with the list by languageListOffset and is moved back
			// right after drawing.
			if (screenState == 4129)
				menuY += languageListOffset();
			drawMenuWindow(1, (width - menuW) / 2, menuY + 7 + 3, menuW,
				menuH - 3);
			if (screenState == 4129)
				menuY -= languageListOffset();
		}
		menuY -= (compactLayout ? -7 : -12);
    }

    /**
     * Returns 128 for states not listed. Lists use 11 plus one row height per entry, and panels
     * use 30 plus one per visible row; for example, a row height of 14 and 6 entries give 95.
     */
    public static final int menuHeight(int i)
    {
        int j = 128;
        int k = rowHeight(i);
        if(i == 4099)
          j = 11 + k * GameData.startCount;
        else
        if(i == 4129)
          j = 11 + k * MainCanvas.langCount;
        else
        if(i == 4100)
          j = 11 + k * 2;
        else
        if(i == 4101)
          j = 11 + k * 4;
        else
        if(i == 4105)
        {
          // State 4105 works out to 24 + 6 * k.
          j = 30 + k * 6;
          j -= 6;
        } else
        if(i == 4104)
          j = 30 + k * visibleRows;
        else
        if(i == 12296)
          j = 11 + k * GameData.cursorCount;
        else
        if(i == 8193)
          j = 30 + k * visibleRows;
        else
        if(i == 8194)
          j = 30 + k * visibleRows;
        else
        if(i == 4112)
          j = 11 + k * (listItemCount - 1) + lineHeight;
        else
        if(i == 4113)
          j = 86;
        else
        if(i == 4117)
          j = 30 + k * visibleRows;
        return j;
    }

    /**
     * Menus that have a selection are drawn 97 wide, all others 110.
     */
    public static final int menuWidth(int i)
    {
        if(selectedIndex(i) >= 0)
            return 97;
        return 110;
    }

    // Fills the inside of a menu window; style 1 is the lighter colour.
    public static final void fillWindow(Graphics graphics, int style, int x, int y, int w, int h)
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
    public static final void drawWindowFrame(Graphics graphics, int style, int x, int y, int w, int h)
    {
        // The frame is drawn one pixel higher and three pixels taller than requested.
        y--;
        h++;
        h += 2;
        drawTile(graphics, frameSprites, 0, 0, 7, 7, x, y);
        drawTile(graphics, frameSprites, 14, 0, 7, 7, x + w - 7, y);
        drawTile(graphics, frameSprites, 0, 14, 7, 7, x, y + h - 7);
        drawTile(graphics, frameSprites, 14, 14, 7, 7, x + w - 7, y + h - 7);
        // The last edge tile is pulled back by 7 - w % 7 so it ends flush with the corner. For
        // example, with w = 97 the shift is 1 and the last top tile lands at x + 83, ending at x +
        // 90 where the right corner starts.
        int shiftX = 7 - w % 7;
        int shiftY = 7 - h % 7;
        for(int col = 0; col < w / 7 - 1; col++)
            if(col + 1 < w / 7 - 1)
            {
                drawTile(graphics, frameSprites, 7, 0, 7, 7, x + (col + 1) * 7, y);
                drawTile(graphics, frameSprites, 7, 14, 7, 7, x + (col + 1) * 7, (y + h) - 7);
            } else
            {
                drawTile(graphics, frameSprites, 7, 0, 7, 7, (x + (col + 1) * 7) - shiftX, y);
                drawTile(graphics, frameSprites, 7, 14, 7, 7, (x + (col + 1) * 7) - shiftX, (y + h) - 7);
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
                drawTile(graphics, frameSprites, 0, 7, 7, 7, x, y + (row + 1) * 7);
                drawTile(graphics, frameSprites, 14, 7, 7, 7, x + w - 7, y + (row + 1) * 7);
            } else
            {
                drawTile(graphics, frameSprites, 0, 7, 7, 7, x, (y + (row + 1) * 7) - shiftY);
                drawTile(graphics, frameSprites, 14, 7, 7, 7, x + w - 7, (y + (row + 1) * 7) - shiftY);
            }

        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void drawMenuWindow(int style, int x, int y, int w, int h)
    {
        // The fill goes first so the frame draws over the edge of the fill.
        fillWindow(gfx2, style, x, y, w, h);
        drawWindowFrame(gfx2, style, x, y, w, h);
    }

    public final int languageListOffset()
    {
        // Moves the list up by half a line for each language beyond five; for example, 7 languages
        // with lineHeight 14 give -14. Fewer than five languages give a positive offset.
        return -(MainCanvas.langCount - 5) * lineHeight / 2;
    }

    public final void drawMenu()
    {
        // The options screen returns before menuY is touched, so no undo is needed on that path.
        if(screenState == 4099 && optionsOpen)
        {
            showOptionsMenu();
            return;
        }
        if(screenState == 4129)
            menuY += languageListOffset();
        // The cursor y is taken from menuY after the language shift and includes the layout
        // offset.
        int y = menuY + (compactLayout ? -7 : -12) - 4;
        drawMenuState(screenState);
        drawCursor(y);
        if(screenState == 4129)
            menuY -= languageListOffset();
    }

    public final void drawMenuState(int i)
    {
        // The background is blitted first, so everything after it is drawn on top.
        blitImage(menuBackground, 0, 0);
        menuY += (compactLayout ? -7 : -12);

		int state = selectedIndex(i);
		// Menus with a selection are drawn 10 pixels further left, with a selection box underneath
		// and frame corners on top. The shift is undone by menuX -= -10.
		if (state >= 0) {
			menuX -= 10;
			drawSelectionBox();
		}
		if (i == 4099) {
			drawMainMenu();
		} else if (i == 4129) {
			drawLanguageMenu();
		} else if (i == 4098) {
			drawMessageScreen();
		} else if ((i == 4100) && (subMenuMode != 1)) {
			refreshMenu();
		} else if (i == 4101) {
			redrawButtons();
		} else if (i == 4104) {
			drawPagedList();
		} else if (i == 4105) {
			drawDialogPanel();
		} else if (i == 4117) {
			drawScoresPanel();
		} else if (i == 8193) {
			drawHighScoresPanel();
		} else if (i == 8194) {
			drawCreditsPanel();
		} else if (i == 4112) {
			drawInfoPanel();
		} else if (i == 4113) {
			drawStatsPanel();
		}
		if(state >= 0)
		{
			drawFrameCorners();
			menuX -= -10;
		}

		menuY -= (compactLayout ? -7 : -12);
    }

    /**
     * Skipped in the non-compact layout and for states whose headerTextId is 0. Otherwise it draws
     * a 74x14 window and menuBoxImage over it, just above y + 9.
     */
    public final void drawCursor(int i)
    {
        if(!compactLayout)
            return;
        if(headerTextId() == 0)
            return;
        i += 9;
        drawWindow(2, menuX + 33, i - 14, 74, 14, 0, 0, 0, 0, 0);
        blitImage(menuBoxImage, menuX + 33 - 26 + 7, i - 16 + 1);
    }

    public static final int selectedIndex(int i)
    {
        if(i == 4129)
            return MainCanvas.langIndex;
        if(i == 4099)
            return mainMenuSel;
        if(i == 4100)
            return subMenuSel;
        if(i == 4101)
            return settingsSel;
        if(i == 4112)
            return listSel;
        // This test reads the global screenState rather than the argument i.
        if(screenState == 12296)
            return cursorSel;
        return -1;
    }

    /**
     * Maps a main menu index to a text id; unknown indices give 0.
     */
    public static final int mainMenuText(int i)
    {
        if(i == 0)
            return 360;
        if(i == 1)
            return 361;
        if(i == 2)
            return 362;
        // one entry is left out when the flag is off
        if(!MainCanvas.hasPortal && i >= 3)
            i++;
        if(i == 3)
            return 2;
        if(i == 4)
            return 363;
        if(i == 5)
            return 364;
        if(i == 6)
            return 366;
        return 0;
    }

    public static final int headerTextId()
    {
        if(screenState == 4099)
            return 372;
        if(screenState == 4100)
            return 360;
        if(screenState == 4101)
            return 364;
        if(screenState == 4105)
            return 371;
        if(screenState == 4104)
            return 370;
        if(screenState == 8193)
            return 2;
        if(screenState == 4112)
            return 363;
        if(screenState == 4113)
            return 362;
        if(screenState == 4117)
            return 365;
        if(screenState == 12307)
            return 373;
        // A result of 0 means no header; drawCursor checks for it and then draws nothing.
        return screenState != 12296 ? 0 : 372;
    }

    /**
     * The title image loads only inside the branch that loads the background, and both are then
     * blitted at the same positions that drawTitleFrame uses.
     */
    public final void drawTitle()
    {
        if(titleBackImage == null)
            try
            {
                titleBackImage = Image.createImage("/title_back.png");
                if(titleImage == null)
                    titleImage = Image.createImage((new StringBuffer()).append("/title__").append(MainCanvas.langCodes[MainCanvas.langIndex]).append(".png").toString());
            }
            catch(Exception exception) { }
        int x = width / 2 - titleBackImage.getWidth() / 2;
        blitImage(titleBackImage, x, 0);
        blitImage(titleImage, x + 30, compactLayout ? 2 : 0);
    }

    public final void drawMessageScreen()
    {
        drawMessageBox(50 - 6, -20);
        showCommandButtons();
    }

}
