/*
 * Draws the game's menu, help, list and message screens onto the shared static Graphics. Layout,
 * selection and paging state live in static fields that these methods read and update. Menu
 * screens paint a backdrop and a centred message box from wrapped text, then the command buttons.
 * Paged text screens fill textBuffer through findText once, when needsReload is set, and compute a
 * page count by rounding up. Every frame they then draw the page with a counter and blinking
 * arrows. Callers must set screenGraphics, screenWidth, screenHeight, originX and offsetY2 before
 * drawing; methods that shift originX or offsetY2 restore them before returning.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameBase extends Canvas {
  public Thread gameThread;
  public static Graphics screenGraphics;
  public static final int[] iconWidths = {4, 5, 4, 1};
  public static final int[] iconHeights = {4, 5, 4, 1};
  public static final int[] slotOrder = {6, 2, 0, 7};
  public static Animation animation;
  public static boolean paused;
  public static int screenState2;
  public static int screenWidth;
  public static int screenHeight;
  public static int lineHeight;
  public static int rowHeight;
  public static int extraGap;
  public static int hitCount;
  public static int missCount;
  public static int scrollOffset;
  public static int frameIndex2;
  public static int levelStep;
  public static int accentColor;
  public static long frameStartTime;
  public static long lastTimeB;
  public static int originX;
  public static int offsetY2;
  public static int animFrame2;
  /**
   * Filled by findText with bufferLength and lineWidths whenever a paged screen reloads;
   * findText's result becomes cursorX, which every panel divides into pages.
   */
  public static char[] textBuffer = new char[1024];
  public static int[] lineWidths = new int[60];
  public static int bufferLength;
  public static int cursorX;
  public static int damage;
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
  public static int bonusActive;
  public static int autoMode;
  public static int hudCoinCount;
  public static int hudGemCount;
  public static int alertType;
  public static int alertTimer;
  public static int pendingCount;
  public static int mode;
  public static int pageCount;
  /**
   * Set true to make the next draw of a paged screen reflow its text and recount pages; each panel
   * clears it after doing so, so the reflow happens once rather than every frame.
   */
  public static boolean needsReload;
  /**
   * Lines per page for the paged lists; page counts round up, so 11 lines give 11 / 5 = 2 plus one
   * for the remainder, 3 pages.
   */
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
  public static int creditsPageCount;
  public static int layoutCount;
  public static int coinCount;
  public static int highPage;
  public static int highPageCount;
  public static int difficulty;
  public static int firstRowSubmode;
  public static int musicFlag;
  public static int saveCounter;
  /**
   * Starts at -1; drawDialogPanel briefly copies it into screenState2 to redraw the screen
   * underneath.
   */
  public static int previousMenu = -1;
  public static int messageTimer;
  public static Image bannerImage;
  public static Image gnomeSprites;
  public static Image frameSprites;
  public static Image uiSprites;
  public static Image buttonSprites;
  public static Image heroSprites;
  public static Image arrowImage;
  public static Image iconImage;
  public static Image cartSprites;
  public static Image arrowSprites;
  public static Image topBorderImage;
  public static Image arrowDownImage;
  /**
   * Tab source offsets are cumulative widths inside buttonSprites: 0+8=8, 8+12=20, 20+9=29,
   * 29+9=38, and 38+11=49 is where drawProgressBar takes its end icons.
   */
  public static final int[] tabXOffsets = {0, 8, 20, 29, 38};
  public static final int[] tabWidths = {8, 12, 9, 9, 11};
  public static final String[] characterNames = {"Nemo", "Lightning", "Jack", "Aladdin", "Cinderella", "Kermit", "Miss Piggy",
      "Fozzie Bear", "Gonzo", "Big Bird"};
  /**
   * Each id indexes characterNames; an id at or past its length makes drawStatsPanel show string
   * 31 instead.
   */
  public static byte[] characterIds = {0, 1, 2, 3, 4};
  public static byte[] secondaryCharacterIds = {5, 6, 7, 8, 9};
  /**
   * Read row by row alongside characterIds and secondaryCharacterIds, so each array needs at least
   * as many entries as the id arrays.
   */
  public static int[] stageScores = {14, 22, 29, 43, 85};
  public static int[] stageValues = {50, 32, 18, 12, 2};

  public final void showOptionsMenu() {
    drawBackdrop();
    drawMessageBox(1, -10);
    showCommandButtons();
  }

  /**
   * Unlike the other menus, no backdrop is drawn first, so whatever is already on screen stays
   * visible around the box.
   */
  public final void showPauseMenu() {
    drawMessageBox(12, -10);
    showCommandButtons();
  }

  public final void showQuitMenu() {
    drawBackdrop();
    drawMessageBox(135, -10);
    showCommandButtons();
  }

  public final void showConfirmMenu() {
    drawBackdrop();
    drawMessageBox(136, -10);
    showCommandButtons();
  }

  /**
   * The box is 100 px wide, and text wraps to 92 px inside a 6 px left margin. Height is 10 px per
   * wrapped line plus 14, so 3 lines give a 44 px box, centred vertically. The line count is also
   * left in levelStep.
   */
  public final void drawMessageBox(int id, int y) {
    String text = lookupString(id);
    levelStep = TextBundle.wrapText(TextBundle.lines, text, 92);
    int boxHeight = 10 * levelStep + 14;
    int boxY = (screenHeight - boxHeight) / 2;
    int boxX = (screenWidth - 100) / 2;
    fillPanel(1, boxX, boxY, 100, boxHeight, 0, 0, 0, 0, 0);
    TextRenderer.setPalette(0);
    TextBundle.drawWrappedText(boxX + 6, boxY + 10, id, 92, 10, false);
  }

  /**
   * Box width is the measured text width plus 20, but never below 112: 80 px text gives 112, 120
   * px text gives 140. Height is fixed at 26 and the text sits 10 px below the box top.
   */
  public final void drawConfirmBox() {
    drawBackdrop();
    int boxY = (screenHeight - 26) / 2;
    String text = lookupString(4);
    int textWidth = TextRenderer.measureText(text);
    int boxWidth = textWidth + 20;
    if (boxWidth < 112) {
      boxWidth = 112;
    }
    fillPanelArea(screenGraphics, 1, (screenWidth - boxWidth) / 2, (screenHeight - 26) / 2, boxWidth, 26);
    drawFramedPanel(screenGraphics, 1, (screenWidth - boxWidth) / 2, (screenHeight - 26) / 2, boxWidth, 26);
    TextRenderer.setPalette(0);
    drawTextLine((screenWidth - textWidth) / 2, boxY + 10, text);
  }

  /**
   * Row pitch in pixels for a list id, matched against fixed ids. Two ids share lineHeight, two
   * share rowHeight, and any unmatched id falls back to 10.
   */
  public static final int getSlotSize(int slot) {
    int v = 10;
    if (slot == 4129) {
      v = lineHeight;
    }
    if (slot == 4099) {
      v = lineHeight;
    }
    if (slot == 4112) {
      v = missCount;
    }
    if (slot == 4113) {
      v = hitCount;
    }
    if (slot == 12296) {
      v = extraGap;
    }
    if (slot == 4100) {
      v = rowHeight;
    }
    if (slot == 4101) {
      v = rowHeight;
    }
    return v;
  }

  /**
   * Vertical offset of the selected row from the list top, computed as selected index times row
   * pitch. For example, index 2 with a 16 px pitch gives 32. List 12296 adds 6 px.
   */
  public final int getItemSpan(int listId) {
    int h = getSelectedIndex(listId) * getSlotSize(listId);
    if (listId == 12296) {
      h += 6;
    }
    return h;
  }

  /**
   * Highlight behind the selected row: a 91 px core plus stacked rectangles. Each step of r widens
   * a rectangle by 2 px and cuts its height by 2 px, so the ends taper (r=1 gives 108x10, r=5
   * gives 116x2).
   */
  public final void drawSelectionBox() {
    int y = offsetY2 + 12 + getItemSpan(screenState2);
    screenGraphics.setColor(6, 37, 108);
    screenGraphics.fillRect((screenWidth - 110) / 2 + 6 + 3, y + 2, 91, 12);
    for (int r = 1; r < 8; r++) {
      screenGraphics.fillRect((screenWidth - 110) / 2 - r + 2, y + r + 2, 110 + r * 2 - 4, 16 - r * 2 - 4);
    }
  }

  /**
   * Frames the selected row with 7x7 tiles from frameSprites. Source x 0, 7 and 14 pick the left,
   * middle and right tiles; source y 0 and 14 pick the top and bottom. The banner image is then
   * drawn 2 px inside each end.
   */
  public final void drawFrameCorners() {
    int y = offsetY2 + 12 + getItemSpan(screenState2);
    int x = (screenWidth - 110) / 2 + 1;
    y++;
    int rightX = 108;
    int bottomY = 14;
    // The middle tiles come first so the end caps drawn after them overlap them.
    drawImageRegionOn(screenGraphics, frameSprites, 7, 0, 7, 7, x - 1, y);
    drawImageRegionOn(screenGraphics, frameSprites, 7, 0, 7, 7, x + rightX - 7 - 1, y);
    drawImageRegionOn(screenGraphics, frameSprites, 7, 0, 7, 7, x - 1, y + bottomY - 7 + 4);
    drawImageRegionOn(screenGraphics, frameSprites, 7, 0, 7, 7, x + rightX - 7 - 1, y + bottomY - 7 + 4);
    drawImageRegionOn(screenGraphics, frameSprites, 0, 0, 7, 7, x - 7 + 2, y);
    drawImageRegionOn(screenGraphics, frameSprites, 14, 0, 7, 7, x + rightX + 7 - 7 - 2, y);
    drawImageRegionOn(screenGraphics, frameSprites, 0, 14, 7, 7, x - 7 + 2, y + bottomY - 7);
    drawImageRegionOn(screenGraphics, frameSprites, 14, 14, 7, 7, x + 7 + rightX - 7 - 2, y + bottomY - 7);
    blitImage(bannerImage, (screenWidth - 110) / 2 + 2, y + 3);
    blitImage(bannerImage, (screenWidth + 110) / 2 - 9 - 2, y + 3);
  }

  public final void refreshMenu() {
    showCommandButtons();
    drawMenuButtons();
  }

  /**
   * Every row is drawn in palette 0, then the selected row is drawn again in palette 2 on top. The
   * highlight therefore depends on this order. List 4100 uses modeSelection and string ids 367+i;
   * list 4101 uses blinkTicks through getIconForIndex.
   */
  public final void drawMenuButtons() {
    TextRenderer.setPalette(0);
    int firstY = offsetY2 + 18;
    int leftX = originX + 38;
    int rightX = originX + 38;
    if (screenState2 == 4100) {
      for (int i = 0; i < 2; i++) {
        TextBundle.drawStyledText(leftX, firstY + i * rowHeight, 367 + i, 97, 15);
      }
      TextRenderer.setPalette(2);
      TextBundle.drawStyledText(leftX, firstY + modeSelection * rowHeight, 367 + modeSelection, 97, 15);
      return;
    }
    if (screenState2 == 4101) {
      for (int i = 0; i < 4; i++) {
        TextBundle.drawStyledText(rightX, firstY + i * rowHeight, getIconForIndex(i), 97, 15);
      }
      TextRenderer.setPalette(2);
      TextBundle.drawStyledText(rightX, firstY + blinkTicks * rowHeight, getIconForIndex(blinkTicks), 97, 15);
    }
  }

  /**
   * Maps rows 0 to 3 to their string ids; any other index gives 0.
   */
  public final int getIconForIndex(int idx) {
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

  public final void redrawButtons() {
    drawMenuButtons();
    showCommandButtons();
  }

  /**
   * Shows the page one-based, so current 0 of total 3 reads "1/3". It is right-aligned 3 px inside
   * a 98 px wide area centred on the screen.
   */
  public static final void drawPageCounter(int current, int total) {
    TextRenderer.setPalette(2);
    String text = new StringBuffer().append(current + 1).append("/").append(total).toString();
    drawTextLine((screenWidth + 98) / 2 - TextRenderer.getTextWidth(text) - 3, offsetY2 + 16, text);
  }

  public final void drawPageArrows(int id) {
    // Subtracting -4 adds 4, so the arrows sit 4 px above the bottom of the list area given by
    // getItemHeight.
    int y = offsetY2 + getItemHeight(id) - 8 - -4;
    int arrowW = 9;
    int leftAx = (screenWidth - 98) / 2 + 0;
    int rightAx = (screenWidth + 98) / 2 - 0 - 9;
    // arrows blink every four frames
    if (animFrame2 % 8 < 4) {
      drawImageRegion(arrowSprites, 2 * arrowW, 0, 9, 9, leftAx, y - 4 + 4);
      drawImageRegion(arrowSprites, 1 * arrowW, 0, 9, 9, rightAx, y - 4 + 4);
    }
    TextRenderer.setPalette(0);
    // The left label sits 4 px right of the left arrow and the right label ends 4 px left of the
    // right arrow; both are lowered 2 px from the arrow top.
    String leftText = lookupString(385);
    String rightText = lookupString(378);
    y += 2;
    drawTextLine(leftAx + 9 + 4, y, leftText);
    drawTextLine(rightAx - TextRenderer.measureText(rightText) - 4, y, rightText);
  }

  public final void drawPagedList() {
    if (needsReload) {
      mode = 0;
      pageCount = 0;
      cursorX = findText(textBuffer, lookupString(30), bufferLength, 98, lineWidths);
      // Rounds the page count up: 10 lines give 2 pages, 11 give 3. alertTicks is the current page
      // shown against it.
      if (cursorX % itemsPerPage == 0) {
        pathX = cursorX / itemsPerPage;
      } else {
        pathX = cursorX / itemsPerPage + 1;
      }
      frameIndex2 = 0;
      levelStep = itemsPerPage;
      needsReload = false;
    }
    TextRenderer.setPalette(0);
    drawLogEntries(originX + 4 + 8, offsetY2 + 26);
    drawPageCounter(alertTicks, pathX);
    drawPageArrows(4104);
    showCommandButtons();
  }

  /**
   * The help dialog has four pages chosen by pathY (0 to 3). A pathY outside that range makes
   * lineYs[pathY] throw ArrayIndexOutOfBoundsException. The origin is shifted by -6 and -22 on
   * entry and undone near the end. Each page branch also leaves originX and offsetY2 as it found
   * them.
   */
  public final void drawDialogPanel() {
    originX -= 6;
    offsetY2 -= 22;
    int offset = 0;
    // Only with difficulty 1 does the panel overlay the previous screen. That path adds an -18
    // vertical offset, which stays in force while the page counter and arrows are drawn.
    if (difficulty == 1) {
      // draw the previous screen beneath the panel
      screenState2 = previousMenu;
      drawScreenContent();
      screenState2 = 4105;
      int panelHeight = getItemHeight(4105);
      offset = -18;
      fillPanel(0, (screenWidth - 110) / 2, offsetY2 + 15, 110, panelHeight, 0, 0, 0, 0, 0);
    }
    offsetY2 += offset;
    // Per-page y of the dashed underline; page 0 has -1 and so gets no underline.
    int[] lineYs = {-1, 65, 68, 77};
    // 15 dashes, each 4 px long and 6 px apart, in a cyan colour.
    for (int i1 = 0; i1 < 15; i1++) {
      if (lineYs[pathY] > 0) {
        drawLineRgb(originX + 19 + i1 * 6, offsetY2 + lineYs[pathY], originX + 23 + i1 * 6, offsetY2 + lineYs[pathY], 0, 216, 255);
      }
    }
    TextRenderer.setPalette(0);
    if (pathY == 0) {
      offsetY2 += 2;
      drawTextLine(originX + 19, offsetY2 + 44, lookupString(13));
      offsetY2 -= 2;
      originX += 10;
      drawImageRegion(uiSprites, 0, 1, 18, 9, originX + 9 + 36, offsetY2 + 63);
      drawImageRegion(uiSprites, 0, 1, 18, 9, originX + 24, offsetY2 + 82 - 5);
      drawImageRegion(uiSprites, 0, 1, 18, 9, originX + 18 + 48, offsetY2 + 82 - 5);
      drawImageRegion(uiSprites, 0, 1, 18, 9, originX + 9 + 36, offsetY2 + 100 - 10);
      drawImageRegion(uiSprites, 6, 10, 3, 5, originX + 9 + 39 + 9, offsetY2 + 65);
      drawImageRegion(uiSprites, 9, 10, 3, 5, originX + 27 + 9, offsetY2 + 84 - 5);
      drawImageRegion(uiSprites, 15, 10, 3, 5, originX + 18 + 51 + 9, offsetY2 + 84 - 5);
      drawImageRegion(uiSprites, 18, 10, 3, 5, originX + 9 + 39 + 9, offsetY2 + 102 - 10);
      drawImageRegion(uiSprites, 28, 0, 5, 6, originX + 9 + 39 - 1, offsetY2 + 66 - 2);
      drawImageRegion(uiSprites, 28, 6, 5, 6, originX + 27 - 1, offsetY2 + 85 - 5 - 1);
      drawImageRegion(uiSprites, 33, 6, 5, 6, originX + 18 + 51 - 1, offsetY2 - 5 + 85 - 1);
      drawImageRegion(uiSprites, 33, 0, 5, 6, originX + 9 + 39 - 1, offsetY2 + 103 - 10 - 2);
      originX -= 10;
    }
    if (pathY == 1) {
      originX += 6;
      offsetY2 -= 2;
      // The icon alternates frames every five ticks of animFrame2, shifting 1 px between frames.
      if (animFrame2 % 10 < 5) {
        drawImageRegion(iconImage, 8, 0, 8, 12, originX + 18 - 2, offsetY2 + 50);
      } else {
        drawImageRegion(iconImage, 0, 0, 8, 12, originX + 18 - 3, offsetY2 + 50 - 1);
      }
      String roomLabel = lookupString(38);
      drawTextLine(originX + 8 + 18, offsetY2 + 17 + 35, roomLabel);
      offsetY2 += 2;
      int labelWidth = TextRenderer.getTextWidth(roomLabel);
      // A label wider than 50 px pushes the following icon right by the excess, less 16: width 62
      // gives -4, width 40 gives -16.
      int baseShift = (labelWidth > 50 ? labelWidth - 50 : 0) - 16;
      drawImageRegion(uiSprites, 9, 1, 9, 9, originX + 8 + 79 + baseShift, offsetY2 + 9 + 39);
      drawImageRegion(uiSprites, 12, 10, 3, 5, originX + 8 + 82 + baseShift, offsetY2 + 9 + 41);
      offsetY2 -= 2;
      offsetY2 -= 2;
      offsetY2 -= 10;
      for (int i2 = 0; i2 < 4; i2++) {
        drawImageRegion(uiSprites, 9, 1, 9, 9, originX + 45 + i2 * 12, offsetY2 + 103);
      }
      drawImageRegion(uiSprites, 18, 0, 5, 5, originX + 48 - 1, offsetY2 + 106 - 1);
      drawImageRegion(uiSprites, 23, 0, 5, 5, originX + 9 + 51 - 1, offsetY2 + 106 - 1);
      drawImageRegion(uiSprites, 18, 5, 5, 5, originX + 18 + 55 - 2, offsetY2 + 106 - 1);
      drawImageRegion(uiSprites, 23, 5, 5, 5, originX + 27 + 58 - 2, offsetY2 + 106 - 1);
      originX -= 2;
      drawRectRgb(originX + 15, offsetY2 + 92, 14, 14, 255, 255, 0);
      // animFrame2 % 8 / 2 steps through 0 to 3, so source x cycles 0, 9, 18, 27 and changes every
      // two frames.
      drawImageRegion(arrowSprites, animFrame2 % 8 / 2 * 9, 0, 9, 9, originX + 18, offsetY2 + 95);
      drawTextLine(originX + 9 + 26, offsetY2 + 90, lookupString(20));
      offsetY2 -= -2;
      originX -= 4;
      offsetY2 += 12;
    }
    if (pathY == 2) {
      originX += 6;
      drawImageRegion(arrowImage, 0, animFrame2 % 2 * 11, 17, 11, originX + 23, offsetY2 + 39);
      drawImageRegion(arrowImage, 0, 22, 17, 11, originX + 24, offsetY2 + 40);
      drawImageRegion(uiSprites, 9, 1, 9, 9, originX + 58 + 17 - 24, offsetY2 + 41);
      drawImageRegion(uiSprites, 12, 10, 3, 5, originX + 61 + 17 - 24, offsetY2 + 43);
      offsetY2 -= 9;
      // Wraps to the width between margins of originX+14 on each side. The pieces are rejoined and
      // centred by the width of the joined text.
      int lineCount = TextBundle.wrapText(TextBundle.lines, lookupString(21), screenWidth - (originX + 14) * 2);
      // join the wrapped lines back into one line
      String tipLine = (String) TextBundle.lines.elementAt(0);
      for (int i2 = 1; i2 < lineCount; i2++) {
        tipLine = new StringBuffer().append(tipLine).append(" ").append(TextBundle.lines.elementAt(i2)).toString();
      }
      int tipWidth = TextRenderer.getTextWidth(tipLine);
      TextBundle.drawText((screenWidth - tipWidth) / 2, offsetY2 + 67, tipLine);
      offsetY2 -= 2;
      originX -= 5;
      offsetY2 -= 5;
      drawImageRegion(uiSprites, 9, 1, 9, 9, originX + 58, offsetY2 + 92);
      drawImageRegion(uiSprites, 9, 1, 9, 9, originX + 9 + 71, offsetY2 + 92);
      drawTextLine(originX + 9 + 62, offsetY2 + 96 - 2, "-");
      drawImageRegion(uiSprites, 3, 10, 3, 5, originX + 61, offsetY2 + 94);
      drawImageRegion(uiSprites, 15, 10, 3, 5, originX + 9 + 74, offsetY2 + 94);
      originX += 5;
      offsetY2 += 5;
      // animFrame2 % 4 / 2 is 0 or 1, so the hero alternates two 17 px frames every two ticks.
      drawImageRegion(heroSprites, animFrame2 % 4 / 2 * 17, 11, 17, 15, originX + 23, offsetY2 + 83);
      drawTextLine(originX + 23, offsetY2 + 15 + 86, lookupString(22));
      originX -= 6;
      offsetY2 += 9;
      offsetY2 -= -2;
    }
    if (pathY == 3) {
      drawImageRegion(gnomeSprites, animFrame2 % 4 / 2 * 10, 0, 10, 15, originX + 20, offsetY2 + 50);
      TextBundle.drawStyledText(originX + 40, offsetY2 + 46, 23, 100, 10);
      offsetY2 += 2;
      offsetY2 -= 10;
      // Uses the same two-frame, two-tick cycle as the gnome sprite above.
      drawImageRegion(cartSprites, animFrame2 % 4 / 2 * 11, 0, 11, 13, originX + 19, offsetY2 + 92);
      TextBundle.drawStyledText(originX + 40, offsetY2 + 90, 24, 100, 10);
      offsetY2 -= 2;
      offsetY2 += 10;
    }
    originX -= -6;
    offsetY2 -= -22;
    // The counter shows pathY out of a fixed 4 pages.
    drawPageCounter(pathY, 4);
    drawPageArrows(4105);
    // The -18 overlay offset is removed only after the counter and arrows, so they follow the
    // overlaid panel.
    offsetY2 -= offset;
    showCommandButtons();
  }

  /**
   * Rows sit missCount apart, starting at y 19. Toggle rows first draw "A/B" in palette 1, then
   * overdraw the active half in palette 2 when that row has focus (pathFrame) or palette 0
   * otherwise. The second half's x is the width of "A/", so it lands exactly over its dim copy.
   */
  public final void drawModeRows() {
    int titleX = originX + 64;
    int barX = titleX + 8;
    int textBaseY = offsetY2 - 1;
    int barBaseY = offsetY2 - 4;
    drawTabButton(19, 0, GameData.modeIdle);
    TextRenderer.setPalette(1);
    drawTextLine(titleX, textBaseY + 19, new StringBuffer().append(lookupString(7)).append("/").append(lookupString(8)).toString());
    if (pathFrame == GameData.modeIdle) {
      TextRenderer.setPalette(2);
    } else {
      TextRenderer.setPalette(0);
    }
    if (firstRowSubmode == 0) {
      drawTextLine(titleX, textBaseY + 19, lookupString(7));
    } else {
      // firstRowSubmode 0 highlights the first label, and any other value highlights the second;
      // saveCounter does the same for the lower row.
      drawTextLine(titleX + TextRenderer.measureText(new StringBuffer().append(lookupString(7)).append("/").toString()), textBaseY + 19, lookupString(8));
    }
    int walkRowY = 19 + missCount;
    drawTabButton(walkRowY, 2, GameData.modeWalk);
    // musicFlag is the number of filled bar segments, 0 to 5.
    drawProgressBar(barX, barBaseY + walkRowY, GameData.modeWalk, musicFlag);
    int runRowY = walkRowY + missCount;
    drawTabButton(runRowY, 1, GameData.modeRun);
    TextRenderer.setPalette(1);
    drawTextLine(titleX, textBaseY + runRowY, new StringBuffer().append(lookupString(7)).append("/").append(lookupString(8)).toString());
    if (pathFrame == GameData.modeRun) {
      TextRenderer.setPalette(2);
    } else {
      TextRenderer.setPalette(0);
    }
    if (saveCounter == 0) {
      drawTextLine(titleX, textBaseY + runRowY, lookupString(7));
    } else {
      drawTextLine(titleX + TextRenderer.measureText(new StringBuffer().append(lookupString(7)).append("/").toString()), textBaseY + runRowY, lookupString(8));
    }
    // The language row appears only when more than one language is available.
    if (MainCanvas.langCount > 1) {
      int langRowY = runRowY + missCount;
      drawTabButton(langRowY, 4, GameData.modeJump);
      if (pathFrame == GameData.modeJump) {
        TextRenderer.setPalette(2);
      } else {
        TextRenderer.setPalette(0);
      }
      String langName = MainCanvas.langNames[MainCanvas.langIndex];
      int sepIndex = langName.indexOf(32);
      // a two-word language name is split over two rows
      if (sepIndex > 0 && sepIndex < langName.length() - 2) {
        drawTextLine(titleX, textBaseY + langRowY, langName.substring(0, sepIndex));
        drawTextLine(titleX, textBaseY + (langRowY + missCount), langName.substring(sepIndex + 1));
      } else {
        drawTextLine(titleX, textBaseY + langRowY, langName);
      }
    }
    showCommandButtons();
  }

  /**
   * Source row 10 of buttonSprites holds the focused look, used when this row's mode equals
   * pathFrame; row 0 holds the normal look.
   */
  public final void drawTabButton(int rowY, int tab, int selected) {
    int x = originX + 40;
    int y = offsetY2 - 4 + rowY;
    int srcY = selected == pathFrame ? 10 : 0;
    drawImageRegion(buttonSprites, tabXOffsets[tab], srcY, tabWidths[tab], 10, x, y);
  }

  /**
   * Five 2 px segments, 4 px apart. Segments below steps are filled, yellow when the row has focus
   * and white otherwise. The rest are pale blue, so steps 3 fills segments 0 to 2. End icons 6x5
   * go at x-8 and x+18, taken 10 px lower in the sprite sheet when the row has focus.
   */
  public final void drawProgressBar(int x, int y, int barMode, int steps) {
    int active = barMode == pathFrame ? 1 : 0;
    for (int i = 0; i < 5; i++) {
      if (i >= steps) {
        fillRectColor(x + i * 2 * 2, y, 2, 10, packRgb(100, 190, 230));
      } else if (active != 0) {
        fillRectColor(x + i * 2 * 2, y, 2, 10, packRgb(255, 255, 0));
      } else {
        fillRectColor(x + i * 2 * 2, y, 2, 10, packRgb(255, 255, 255));
      }
    }
    int postRow = active != 0 ? 10 : 0;
    drawImageRegion(buttonSprites, 49, 0 + postRow, 6, 5, x + 18, y + 3);
    drawImageRegion(buttonSprites, 49, 5 + postRow, 6, 5, x - 8, y + 3);
  }

  /**
   * String 5 holds two parts split by '|' (char 124); this returns the part before it. If there is
   * no '|', indexOf gives -1 and substring throws.
   */
  public static final String getAppName() {
    String label = lookupString(5);
    return label.substring(0, label.indexOf(124));
  }

  public static final String getVersionSuffix() {
    String label = lookupString(5);
    int sep = label.indexOf(124);
    // The returned text starts with the '|' itself, since substring begins at the separator's
    // index.
    return label.substring(sep, label.length());
  }

  /**
   * listMode picks one of two pages. Page 0 pairs names from characterIds with stageScores
   * followed by the suffix; page 1 pairs names from secondaryCharacterIds with string 15 and
   * stageValues. Values are right-aligned at rightX, and rows are hitCount apart.
   */
  public final void drawStatsPanel() {
    int leftX = originX + 5 + 8;
    int rightX = originX + 119 - 8;
    int titleY = offsetY2 + 16;
    int rowY = offsetY2 + 28;
    TextRenderer.setPalette(2);
    if (listMode == 0) {
      drawTextLine(leftX, titleY, lookupString(367));
      TextRenderer.setPalette(0);
      for (int row = 0; row < characterIds.length; row++) {
        String scoreText = new StringBuffer().append("").append(stageScores[row]).toString();
        // Scores above 999 are shown as "999", so 1200 displays as 999 and keeps the column width
        // bounded.
        if (stageScores[row] > 999) {
          scoreText = "999";
        }
        String formatted = new StringBuffer().append(scoreText).append(" ").append(getVersionSuffix()).toString();
        int scoreWidth = TextRenderer.measureText(formatted);
        String name;
        if (characterIds[row] < characterNames.length) {
          name = characterNames[characterIds[row]];
        } else {
          name = lookupString(31);
        }
        drawTextLine(leftX, rowY + row * hitCount, name);
        drawTextLine(rightX - scoreWidth, rowY + row * hitCount, formatted);
      }
    }
    if (listMode == 1) {
      drawTextLine(leftX, titleY, lookupString(368));
      TextRenderer.setPalette(0);
      for (int row = 0; row < secondaryCharacterIds.length; row++) {
        String medalLabel = new StringBuffer().append(lookupString(15)).append(" ").append(stageValues[row]).toString();
        int medalWidth = TextRenderer.measureText(medalLabel);
        String name;
        if (secondaryCharacterIds[row] < characterNames.length) {
          name = characterNames[secondaryCharacterIds[row]];
        } else {
          name = lookupString(31);
        }
        drawTextLine(leftX, rowY + row * hitCount, name);
        drawTextLine(rightX - medalWidth - 1, rowY + row * hitCount, medalLabel);
      }
    }
    TextRenderer.setPalette(0);
    drawPageCounter(listMode, 2);
    drawPageArrows(4113);
    showCommandButtons();
  }

  public final void drawCreditsPanel() {
    if (needsReload) {
      mode = 0;
      pageCount = 0;
      cursorX = findText(textBuffer, lookupString(18), bufferLength, 98, lineWidths);
      // Page count is lines divided by itemsPerPage, plus one for any remainder; the counter and
      // arrows appear only when there is more than one page.
      creditsPageCount = cursorX / itemsPerPage;
      if (cursorX % itemsPerPage != 0) {
        creditsPageCount++;
      }
      frameIndex2 = 0;
      levelStep = itemsPerPage;
      needsReload = false;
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
    drawLogEntries(originX + 5 + 8, offsetY2 + 24);
    if (creditsPageCount > 1) {
      drawPageCounter(creditsPage, creditsPageCount);
      drawPageArrows(4117);
    }
    showCommandButtons();
  }

  public final void drawScoresPanel() {
    if (needsReload) {
      mode = 0;
      pageCount = 0;
      // Same reload pattern as the credits: coinCount receives the rounded-up page count and
      // layoutCount is the page shown.
      cursorX = findText(textBuffer, MainCanvas.portalText, bufferLength, 98, lineWidths);
      if (cursorX % itemsPerPage == 0) {
        coinCount = cursorX / itemsPerPage;
      } else {
        coinCount = cursorX / itemsPerPage + 1;
      }
      frameIndex2 = 0;
      levelStep = itemsPerPage;
      needsReload = false;
    }
    TextRenderer.setPalette(0);
    drawLogEntries(originX + 5 + 8, offsetY2 + 24);
    if (coinCount > 1) {
      drawPageCounter(layoutCount, coinCount);
      drawPageArrows(8193);
    }
    showCommandButtons();
  }

  public final void drawHighScoresPanel() {
    if (needsReload) {
      mode = 0;
      pageCount = 0;
      // highPageCount receives the rounded-up page count and highPage is the current page.
      cursorX = findText(textBuffer, MainCanvas.demoMessage, bufferLength, 98, lineWidths);
      if (cursorX % itemsPerPage == 0) {
        highPageCount = cursorX / itemsPerPage;
      } else {
        highPageCount = cursorX / itemsPerPage + 1;
      }
      frameIndex2 = 0;
      levelStep = itemsPerPage;
      needsReload = false;
    }
    TextRenderer.setPalette(0);
    drawLogEntries(originX + 5 + 8, offsetY2 + 24);
    if (highPageCount > 1) {
      drawPageCounter(highPage, highPageCount);
      drawPageArrows(8194);
    }
    showCommandButtons();
  }

  public final void drawOverlayIfNeeded() {
    // The overlay is drawn while animFrame2 is between 1 and 6, or for as long as messageTimer
    // stays positive.
    if (animFrame2 >= 1 && animFrame2 <= 6 || messageTimer > 0) {
      drawFullscreenOverlay();
    }
    showCommandButtons();
  }

  public final void drawFullscreenOverlay() {
    // Text wraps to GameData.timeLimit minus 4 px. Screen 12289 shows string 25 and all others
    // show string 14.
    int width = GameData.timeLimit - 4;
    int y = (screenHeight - 30) / 2;
    int strId;
    if (screenState2 == 12289) {
      strId = 25;
    } else {
      strId = 14;
    }
    // While messageTimer is positive the text is reflowed every frame, not just once. Pages here
    // are a fixed 5 lines, not itemsPerPage.
    if (needsReload || messageTimer > 0) {
      cursorX = findText(textBuffer, lookupString(strId), bufferLength, width, lineWidths);
      if (cursorX % 5 == 0) {
        pageCount = cursorX / 5;
      } else {
        pageCount = cursorX / 5 + 1;
      }
      needsReload = false;
    }
    fillRectColor(0, 0, screenWidth, screenHeight, packRgb(0, 0, 0));
    blitImage(topBorderImage, 10, y - topBorderImage.getHeight());
    blitImage(arrowDownImage, 10, y - arrowDownImage.getHeight());
    // Sets the page's first and end line from mode: mode 1 gives 5 and 10, matching the 0 and
    // itemsPerPage the other panels start with.
    frameIndex2 = 5 * mode;
    levelStep = 5 * (mode + 1);
    TextRenderer.setPalette(0);
    drawLogEntries(10, y + 7);
  }
}
