/*
 * Draws the bottom command buttons for the current screen state and three scored mini-game panels
 * (a moving arrow to stop on a target, a four-key sequence, a six-slot countdown), all driven by
 * static fields that other code sets each frame. showCommandButtons picks string codes from
 * screenState2 and related flags and passes each to drawButton, which uses isPositiveButton to put
 * it at the bottom left or bottom right. Each panel method lifts offsetY2 by 44 while drawing and
 * adds it back before returning. When a round ends, the panel sets bonusPoints and plays a result
 * sound guarded by rewardGiven, and on some ticks it bumps pendingFlags and sets bonusDelay to 20.
 * These methods only ever set rewardGiven to 1, so it must be 0 at the start of a round for the
 * result sound to play.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏主画布
public class GameBase
  extends Canvas
{

  // === Fields ===
  public Thread gameThread;

  /**
   * The Graphics that drawButton clips and draws its panels on.
   */
  public static Graphics screenGraphics;

  // 为 false 时底部按钮框整体收窄一像素
  public static boolean isHighResScreen = true;

  public static final int[] SOFT_KEYS = { 5, 5, -2, -2 };

  public static Animation palette;

  public static boolean dialogOpen;

  /**
   * Selects which buttons showCommandButtons draws; 12292 also makes drawTargetBar draw its panel
   * 10 px higher.
   */
  public static int screenState2;

  public static int screenWidth;

  /**
   * Default baseline for drawButton; a smaller y raises the button and turns on clipping.
   */
  public static int screenHeight;

  // 底部提示条的填充色
  public static int themeColor;

  public static long frameStartTime;

  /**
   * Horizontal origin that the mini-game panels draw relative to.
   */
  public static int originX;

  /**
   * Vertical origin for the panels; each panel method subtracts 44 while drawing and adds 44 back
   * at the end.
   */
  public static int offsetY2;

  /**
   * Frame counter of the running mini-game; it moves the arrow, runs the countdown bars and
   * triggers timeouts.
   */
  public static int animFrame2;

  // 本轮小游戏结算出的得分
  public static int bonusPoints;

  /**
   * In state 12292, decides which areaSub ranges raise the buttons.
   */
  public static int animPhase;

  public static int areaSub;

  /**
   * extraBonus is added to bonusPoints only while this is zero or less.
   */
  public static int coinsEarned;

  /**
   * Added to the step game's base score; 3 + bonusValue is clamped at 0, but 10 + bonusValue is
   * not.
   */
  public static int bonusValue;

  public static int mode;

  public static int tickBase;

  public static int modeSelection;

  public static int stateTimer;

  public static int alertTicks;

  public static int musicState;

  public static boolean canContinue;

  public static boolean canRetry;

  /**
   * Counters in pendingFlags move only on frames where this is a multiple of 3.
   */
  public static int tickCounter;

  public static int extraBonus;

  public static int disabledFlag;

  /**
   * Slot the arrow must hit; 0 means no target yet, and drawTargetBar sets 24 if it is still 0
   * after frame 35.
   */
  public static int targetSlot;

  /**
   * Counts frames since a result was shown; in state 12295 the button appears only while it is 0.
   */
  public static int animTicks;

  /**
   * Sprite column for each of the four cells in the step game's preview phase.
   */
  public static int[] buttonIcons = new int[4];

  /**
   * What the player entered in each of the four cells; -1 marks a cell not yet filled.
   */
  public static int[] buttonStates = new int[4];

  /**
   * Below 100 the step game is still running; 104 scores 10, 103 scores 3, any other value of 100
   * or more scores 0.
   */
  public static int barState;

  /**
   * Per-slot values for the six-slot game; when all six are zero, drawSlotRow shows the result.
   */
  public static int[] slotCounts = new int[6];

  public static int iconFrame;

  /**
   * 1-based slot that the pop-up icon is drawn over.
   */
  public static int lastSlot;

  /**
   * Frames left to show the pop-up icon; drawSlotRow lowers it by one per draw.
   */
  public static int iconTicks;

  /**
   * animFrame2 at the moment the six-slot round was scored; it freezes once bonusPoints is
   * nonzero.
   */
  public static int lastProgress;

  /**
   * Slot where the player stopped the arrow; each slot is 2 px along the bar.
   */
  public static int selectedSlot;

  /**
   * Length in frames of the step game's countdown, which starts after a 40-frame preview.
   */
  public static int barRange;

  public static int maxProgress;

  public static boolean hasPause;

  /**
   * Picks which pendingFlags entry a scored round increments, together with bonusStep.
   */
  public static int bonusTimer;

  public static boolean autoScore;

  public static int[] pendingFlags = new int[2];

  public static int bonusStep;

  /**
   * Set to 20 whenever a scored round bumps pendingFlags.
   */
  public static int bonusDelay;

  public static int frameFlag;

  // 为 1 时在屏幕底部先画一条提示条
  public static int bottomStripFlag;

  // 0 表示本轮结算音效尚未播放
  public static int rewardGiven;

  /**
   * A 41x12 area at the bottom centre is copied from this onto the same spot once a result shows.
   */
  public static Image backgroundImage;

  public static Image heroSprites;

  /**
   * Holds three 17x11 arrow rows at y 0, 11 and 22: the stopped arrow, the target marker and the
   * moving arrow.
   */
  public static Image arrowImage;

  /**
   * Row of 9x9 icons indexed by buttonIcons and buttonStates.
   */
  public static Image arrowSprites;

  public static Image panelImage;

  // === Methods ===
  // 按当前界面状态绘制底部的命令按钮
  public final void showCommandButtons() {
    // The first matching branch wins, so these special cases take precedence over the later 4100,
    // 4099 and 12296 branches.
    if (screenState2 == 4098
        || (screenState2 == 4099 && canContinue)
        || (screenState2 == 12296 && canRetry)
        || (screenState2 == 4100 && disabledFlag > 0 && modeSelection == 0)) {
      drawButton(386, screenHeight);
      drawButton(387, screenHeight);
    } else if (screenState2 == 4129) {
      drawButton(-201, screenHeight);
    } else if (screenState2 == 4101 || screenState2 == 4100) {
      drawButton(376, screenHeight);
      drawButton(377, screenHeight);
    } else if (screenState2 == 8193) {
      drawButton(384, screenHeight);
      drawButton(377, screenHeight);
    } else if (screenState2 == 8194) {
      // The first button of this pair is drawn only when MainCanvas.demoUrl is set.
      if (MainCanvas.demoUrl != null) {
        drawButton(384, screenHeight);
      }
      drawButton(377, screenHeight);
    } else if ((screenState2 == 4117)
        || (screenState2 == 4105)
        || (screenState2 == 4104)
        || (screenState2 == 4113)) {
      drawButton(377, screenHeight);
    } else if (screenState2 == 4112) {
      drawButton(380, screenHeight);
      drawButton(377, screenHeight);
    } else if (screenState2 == 4099 && !canContinue) {
      drawButton(376, screenHeight);
    } else if (screenState2 == 12297) {
      drawButton(376, screenHeight);
    } else if (screenState2 == 12291
        || screenState2 == 12289
        || screenState2 == 12290
        || (screenState2 == 12306 && mode < 100)) {
      drawButton(379, screenHeight);
      drawButton(378, screenHeight);
    } else if (screenState2 == 12307) {
      if (mode == 3) {
        drawButton(387, screenHeight);
        drawButton(386, screenHeight);
      } else {
        drawButton(376, screenHeight);
      }
    } else if (screenState2 == 12305) {
      drawButton(378, screenHeight);
    } else if (screenState2 == 12293) {
      if (frameFlag == 0) {
        drawButton(376, screenHeight);
      } else {
        drawButton(381, screenHeight);
      }
    } else if (screenState2 == 12306 && mode == 100) {
      drawButton(376, screenHeight);
    } else if (screenState2 == 12294) {
      drawButton(381, screenHeight);
    } else if (screenState2 == 12295) {
      if (animTicks == 0) {
        drawButton(376, screenHeight);
      }
    } else if (screenState2 == 12304) {
      drawButton(376, screenHeight);
    } else if (screenState2 == 12292) {
      // In state 12292 the 378 button is raised 37 px (35 + 2) for certain areaSub ranges per
      // phase; for example, phase 3 with areaSub 10 draws no 378 button.
      switch (animPhase) {
        case 1:
          if ((areaSub >= 0 && areaSub <= 5) || areaSub == 20) {
            drawButton(378, screenHeight - 35 - 2);
          }
          break;
        case 2:
          if ((areaSub >= 0 && areaSub <= 5) || areaSub >= 50) {
            drawButton(378, screenHeight - 35 - 2);
          }
          break;
        case 3:
          if ((areaSub >= 0 && areaSub <= 7) || areaSub >= 32) {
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
      if ((animPhase == 2 && areaSub >= 0 && areaSub <= 5)
          || (animPhase == 2 && areaSub >= 50)
          || animPhase == 1
          || animPhase == 4
          || (animPhase == 3 && areaSub >= 0 && areaSub <= 7)
          || (animPhase == 3 && areaSub >= 32)) {
        if (musicState == 1) {
          drawButton(377, screenHeight - 35 - 2);
        } else {
          drawButton(379, screenHeight - 35 - 2);
        }
      } else {
        if (musicState == 1) {
          drawButton(377, screenHeight);
        } else {
          drawButton(379, screenHeight);
        }
      }
    } else if (screenState2 == 12296) {
      if (hasPause) {
        // With a pause, 378 is raised 34 px; otherwise a single 376 is drawn only when neither
        // continue nor retry applies.
        drawButton(378, screenHeight - 32 - 2);
      } else if (!canContinue && !canRetry) {
        drawButton(376, screenHeight);
      }
    } else if (screenState2 == 12310) {
      // Lays a 14 px themeColor strip across the bottom before the button.
      if (bottomStripFlag == 1) {
        fillStrip(0, screenHeight - 14, screenWidth, 14, themeColor);
      }
      drawButton(379, screenHeight);
    }
  }

  
  public final void drawButton(int code, int y)
  {
    String s;
    // -201 uses a literal label; every other code comes from lookupString.
    if (code == -201) {
      s = "OK";
    } else {
      s = lookupString(code);
    }

    TextRenderer.setPalette(0);
    int textW = TextRenderer.measureText(s);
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
    if (!isHighResScreen) {
      adj--;
    }

    if (isPositiveButton(code)) {
      // The left panel starts at x = -7, so its left edge and rounded side fall off-screen and the
      // text sits at x = 1.
      fillPanel(screenGraphics, 0, -7, (y - 10) - 4 - (adj * 2), (btnW + 7 + 3), (28 + adj * 2));
      drawFramedPanel(screenGraphics, 0, -7, (y - 10) - 4 - (adj * 2), (btnW + 7 + 3), (28 + adj * 2));
      int drawX = 1;
      drawTextLine(drawX, ((y - TextRenderer.font.lineHeight) + 5) - adj, s);
    } else {
      // The right panel is btnW + 10 wide from screenWidth - btnW - 3, so it runs 7 px past the
      // right edge.
      int btnX = screenWidth - btnW - 3;
      fillPanel(screenGraphics, 0, btnX, (y - 10) - 4 - (adj * 2), (btnW + 7 + 3), (28 + adj * 2));
      drawFramedPanel(screenGraphics, 0, btnX, (y - 10) - 4 - (adj * 2), (btnW + 7 + 3), (28 + adj * 2));
      // The text is right-aligned to end 1 px from the screen edge.
      int drawX = screenWidth - 1 - TextRenderer.getTextWidth(s);
      drawTextLine(drawX, ((y - TextRenderer.font.lineHeight) + 5) - adj, s);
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
  public final void drawTargetBar()
  {
      boolean flag = false;

      // In state 12292 the panel is drawn 10 px higher; this is undone after drawing.
      if (screenState2 == 12292) {
          offsetY2 -= 10;
      }

      originX -= -15;
      offsetY2 -= 44;
      drawWindow(0, originX, offsetY2 + 28, 90, 82, 0, originX + 15, offsetY2 + 56, 60, 10);
      int cy = offsetY2 + 47;
      // Right end of the 60 px bar that starts at originX + 15.
      int cx2 = originX + 103 - 30;
      drawLineRgb(originX + 16, cy, cx2, cy, 0, 0, 159);
      fillRectColor(originX + 15, cy + 1, 60, 4, packRgb(0, 0, 159));
      drawLineRgb(originX + 16, cy + 5, cx2, cy + 5, 0, 0, 159);
      drawLineRgb(originX + 16, cy + 10, cx2, cy + 10, 0, 210, 255);
      int arrowY = offsetY2 + 89 - 10;
      drawImageRegion(panelImage, 0, 0, 60, 20, originX + 15, offsetY2 + 57);

      fillRectColor(originX + 15, arrowY - 5, 60, 16, packRgb(0, 32, 80));
      fillRectColor(originX + 15, arrowY - 5, 60, 16, packRgb(0, 32, 80));
      drawLineRgb(originX + 16, arrowY - 5 + 16, cx2, arrowY - 5 + 16, 0, 32, 80);
      // The stopped arrow sits at originX + 62 - selectedSlot * 2.
      drawImageRegion(arrowImage, 0, 0, 17, 11, originX + 84 - 21 - selectedSlot * 2 - 1, arrowY - 1);
      // The moving arrow follows animFrame2, capped at 23: at frame 10 it is at originX + 43, and
      // it stops at originX + 17.
      drawImageRegion(arrowImage, 0, 22, 17, 11, originX + 84 - 21 - (animFrame2 < 23 ? animFrame2 : 23) * 2, arrowY);

      // If no target has been chosen by frame 35, 24 is used; it gets no marker, because markers
      // are drawn only below 24.
      if (animFrame2 > 35 && targetSlot == 0) {
          targetSlot = 24;
      }

      // A nonzero target means the result phase, drawn on every frame from here on.
      if (targetSlot != 0) {
          animTicks++;
          drawImageRegion(backgroundImage, screenWidth / 2 - 20, screenHeight - 12, 41, 12, screenWidth / 2 - 20, screenHeight - 12);

          if (targetSlot < 24) {
              drawImageRegion(arrowImage, 0, 11, 17, 11, originX + 83 - 21 - targetSlot * 2, arrowY - 1);
          }

          // An exact hit scores 10 and a near hit (target - 3 to target + 2) scores 3; for
          // example, with target 10, slot 8 scores 3 and slot 13 scores 0.
          if (selectedSlot == targetSlot) {
              bonusPoints = 10;
              if (extraBonus != 0 && coinsEarned <= 0) {
                  drawLabel(bonusPoints, extraBonus);
                  bonusPoints += extraBonus;
              } else {
                  drawLabel(bonusPoints, extraBonus);
              }

              // rewardGiven makes the sound play once, and flag is true only on the frame that set
              // it.
              if (rewardGiven == 0) {
                    requestSound(25);
                  rewardGiven = 1;
                  flag = true;
              }
          } else if (selectedSlot >= targetSlot - 3 && selectedSlot <= targetSlot + 2) {
              bonusPoints = 3;
              if (extraBonus != 0 && coinsEarned <= 0) {
                  drawLabel(bonusPoints, extraBonus);
                  bonusPoints += extraBonus;
              } else {
                  drawLabel(bonusPoints, extraBonus);
              }

              if (rewardGiven == 0) {
                    requestSound(2);
                  rewardGiven = 1;
                  flag = true;
              }
          } else {
              bonusPoints = 0;
              drawLabel(bonusPoints, 0);
              if (rewardGiven == 0) {
                    requestSound(17);
                  rewardGiven = 1;
              }
          }

          // Counters move only if the sound was latched on this same frame and that frame's
          // tickCounter is a multiple of 3.
          if (selectedSlot >= targetSlot - 3
                  && selectedSlot <= targetSlot + 2
                  && tickCounter % 3 == 0
                  && autoScore
                  && flag) {
              if (bonusTimer == 2) {
                  pendingFlags[0]++;
              }

              if (bonusTimer == 3 && bonusStep == 0) {
                  pendingFlags[1]++;
              }

              if (bonusTimer == 4 && bonusStep == 1) {
                  pendingFlags[1]++;
              }

              if (bonusTimer == 5 && bonusStep == 1) {
                  pendingFlags[1]++;
              }

              bonusDelay = 20;
          }
      }

      originX -= -15;
      if (screenState2 == 12292) {
          offsetY2 += 10;
      }

      offsetY2 -= -44;
  }

  // 绘制按键顺序小游戏面板并结算得分
  public final void drawStepBar()
  {
      boolean flag = false;
      offsetY2 -= 44;
      // Window 108x92 at originX + 6, holding a 90x47 inner area.
      drawWindow(0, originX + 6, offsetY2 + 28, 108, 92, 0, originX + 15, offsetY2 + 56, 90, 47);
      if (barState < 100) {
          drawLineRgb(originX + 16, offsetY2 + 47, originX + 103, offsetY2 + 47, 0, 0, 159);
          fillRectColor(originX + 15, offsetY2 + 48, 90, 4, packRgb(0, 0, 159));
          drawLineRgb(originX + 16, offsetY2 + 52, originX + 103, offsetY2 + 52, 0, 0, 159);
          // During the 40-frame preview the bar is full, in three bands of 29, 29 and 30 px (88 in
          // total).
          if (animFrame2 < 40) {
              fillRectColor(originX + 16, offsetY2 + 48, 29, 4, packRgb(255, 0, 0));
              drawLineRgb(originX + 16, offsetY2 + 49, originX + 44, offsetY2 + 49, 255, 143, 0);
              fillRectColor(originX + 45, offsetY2 + 48, 29, 4, packRgb(255, 153, 0));
              drawLineRgb(originX + 45, offsetY2 + 49, originX + 73, offsetY2 + 49, 255, 183, 0);
              fillRectColor(originX + 74, offsetY2 + 48, 30, 4, packRgb(255, 224, 0));
              drawLineRgb(originX + 74, offsetY2 + 49, originX + 103, offsetY2 + 49, 255, 255, 80);
          } else {
              int k;
              int l;
              // The remaining frames k scale to l ≈ k * 88 / barRange px; for example, barRange
              // 100 at frame 90 gives k = 50, divisor 880 and l = 56, so blue covers the rightmost
              // 32 px.
              if ((k = barRange - (animFrame2 - 40)) > 0 && (l = k * 1000 / (barRange * 1000 / 88)) > 0) {
                  fillRectColor(originX + 16, offsetY2 + 48, 88, 4, packRgb(255, 0, 0));
                  drawLineRgb(originX + 16, offsetY2 + 49, originX + 44 + 59, offsetY2 + 49, 255, 143, 0);
                  fillRectColor(originX + 45, offsetY2 + 48, 59, 4, packRgb(255, 153, 0));
                  drawLineRgb(originX + 45, offsetY2 + 49, originX + 73 + 30, offsetY2 + 49, 255, 183, 0);
                  fillRectColor(originX + 74, offsetY2 + 48, 30, 4, packRgb(255, 224, 0));
                  drawLineRgb(originX + 74, offsetY2 + 49, originX + 103, offsetY2 + 49, 255, 255, 80);
                  fillRectColor(originX + 15 + 89 - (88 - l), offsetY2 + 48, 88 - l, 4, packRgb(0, 0, 159));
              }
          }

          // Draws 29 single-pixel dots, 3 px apart, along the bar's lower edge.
          for (int i1 = 0; i1 < 29; i1++) {
              drawLineRgb(originX + 19 + i1 * 3, offsetY2 + 51, originX + 19 + i1 * 3, offsetY2 + 51, 0, 0, 159);
          }
      }

      // When the countdown runs out the round ends with state 100, which scores nothing.
      if (animFrame2 > 40 + barRange) {
          barState = 100;
      }

      // Preview: each cell's outline alternates grey and yellow on even and odd frames, showing
      // the icon to copy.
      if (animFrame2 < 40 && barState < 100) {
          for (int j1 = 0; j1 < 4; j1++) {
              if (animFrame2 % 2 == 0) {
                  drawRectRgb(originX + 18 + j1 * 22, offsetY2 + 69, 18, 19, 64, 72, 80);
              } else {
                  drawRectRgb(originX + 18 + j1 * 22, offsetY2 + 69, 18, 19, 255, 255, 0);
              }

              drawImageRegion(arrowSprites, 0 + buttonIcons[j1] * 9, 0, 9, 9, originX + 21 + 2 + j1 * 22, offsetY2 + 72 + 2);
          }
      } else if (animFrame2 >= 40 || barState >= 100) {
          // The result is shown once the round has ended and more than 3 frames have passed.
          if (animFrame2 > 3 && barState >= 100) {
              animTicks++;
              drawImageRegion(backgroundImage, screenWidth / 2 - 20, screenHeight - 12, 41, 12, screenWidth / 2 - 20, screenHeight - 12);

              if (barState == 104) {
                  bonusPoints = 10 + bonusValue;
                  if (extraBonus != 0 && coinsEarned <= 0) {
                      drawLabel(bonusPoints, extraBonus);
                      if (bonusPoints > 0) {
                          bonusPoints += extraBonus;
                      }
                  } else {
                      drawLabel(bonusPoints, extraBonus);
                  }

                  // A positive score plays its sound only after frame 5; a zero score plays the
                  // miss sound without checking rewardGiven.
                  if (rewardGiven == 0 && animFrame2 > 5 && bonusPoints > 0) {
                        requestSound(25);
                      rewardGiven = 1;
                      flag = true;
                  } else if (bonusPoints == 0) {
                        requestSound(17);
                      rewardGiven = 1;
                  }
              } else if (barState == 103) {
                  bonusPoints = 3 + bonusValue;
                  if (bonusPoints < 0) {
                      bonusPoints = 0;
                  }

                  if (extraBonus != 0 && coinsEarned <= 0) {
                      drawLabel(bonusPoints, extraBonus);
                      if (bonusPoints > 0) {
                          bonusPoints += extraBonus;
                      }
                  } else {
                      drawLabel(bonusPoints, extraBonus);
                  }

                  if (rewardGiven == 0 && animFrame2 > 5 && bonusPoints > 0) {
                        requestSound(2);
                      rewardGiven = 1;
                      flag = true;
                  } else if (bonusPoints == 0) {
                        requestSound(17);
                      rewardGiven = 1;
                  }
              } else if (barState >= 100) {
                  bonusPoints = 0;
                  drawLabel(bonusPoints, 0);
                  if (rewardGiven == 0 && animFrame2 > 5) {
                        requestSound(17);
                      rewardGiven = 1;
                  }
              }

              // Scored rounds bump pendingFlags under the same tick and flag rules as
              // drawTargetBar.
              if ((barState == 103 || barState == 104) && bonusPoints > 0 && tickCounter % 3 == 0 && autoScore && flag) {
                  if (bonusTimer == 2) {
                      pendingFlags[1]++;
                  }

                  if (bonusTimer == 3 && bonusStep == 0) {
                      pendingFlags[1]++;
                  }

                  if (bonusTimer == 4 && bonusStep == 1) {
                      pendingFlags[1]++;
                  }

                  if (bonusTimer == 5 && bonusStep == 1) {
                      pendingFlags[0]++;
                  }

                  bonusDelay = 20;
              }
          } else {
              // Input phase: draws each entered icon, leaving unfilled cells empty.
              for (int k1 = 0; k1 < 4; k1++) {
                  drawRectRgb(originX + 18 + k1 * 22, offsetY2 + 69, 18, 19, 64, 72, 80);
                  if (buttonStates[k1] != -1) {
                      drawImageRegion(arrowSprites, 0 + buttonStates[k1] * 9, 0, 9, 9, originX + 21 + 2 + k1 * 22, offsetY2 + 72 + 2);
                  }
              }

              // 高亮第一个尚未输入的格子
              if (buttonStates[0] == -1) {
                  drawRectRgb(originX + 18 + 0, offsetY2 + 69, 18, 19, 255, 255, 0);
              } else if (buttonStates[1] == -1) {
                  drawRectRgb(originX + 18 + 22, offsetY2 + 69, 18, 19, 255, 255, 0);
              } else if (buttonStates[2] == -1) {
                  drawRectRgb(originX + 18 + 44, offsetY2 + 69, 18, 19, 255, 255, 0);
              } else if (buttonStates[3] == -1) {
                  drawRectRgb(originX + 18 + 66, offsetY2 + 69, 18, 19, 255, 255, 0);
              }
          }
      }

      offsetY2 -= -44;
  }

  // 绘制六格计时小游戏面板并结算得分
  public final void drawSlotRow()
  {
      boolean flag = false;
      offsetY2 -= 44;
      // k centres the 110 px window; j starts 6 px left of it and is raised by 1 for the bar, then
      // lowered again.
      int k = (screenWidth - 110) / 2;
      drawWindow(0, k, offsetY2 + 28, 110, 86, 0, k + 15 - 6, offsetY2 + 56, 92, 47);
      int j = k - 6;
      // While any slot is nonzero the round is active; when all are zero the result is drawn.
      if (slotCounts[0] + slotCounts[1] + slotCounts[2] + slotCounts[3] + slotCounts[4] + slotCounts[5] != 0) {
          j++;
          drawLineRgb(j + 16, offsetY2 + 47, j + 103, offsetY2 + 47, 0, 0, 159);
          fillRectColor(j + 15, offsetY2 + 48, 90, 4, packRgb(0, 0, 159));
          drawLineRgb(j + 16, offsetY2 + 52, j + 103, offsetY2 + 52, 0, 0, 159);
          int l;
          int i1;
          // Same bar scaling as the step game, with maxProgress - animFrame2 frames remaining.
          if ((l = maxProgress - animFrame2) > 0 && (i1 = l * 1000 / (maxProgress * 1000 / 88)) > 0) {
              fillRectColor(j + 16, offsetY2 + 48, 88, 4, packRgb(255, 0, 0));
              drawLineRgb(j + 16, offsetY2 + 49, j + 44 + 59, offsetY2 + 49, 255, 143, 0);
              fillRectColor(j + 45, offsetY2 + 48, 59, 4, packRgb(255, 153, 0));
              drawLineRgb(j + 45, offsetY2 + 49, j + 73 + 30, offsetY2 + 49, 255, 183, 0);
              fillRectColor(j + 74, offsetY2 + 48, 30, 4, packRgb(255, 224, 0));
              drawLineRgb(j + 74, offsetY2 + 49, j + 103, offsetY2 + 49, 255, 255, 80);
              fillRectColor(j + 15 + 89 - (88 - i1), offsetY2 + 48, 88 - i1, 4, packRgb(0, 0, 159));
          }

          for (int j1 = 0; j1 < 29; j1++) {
              drawLineRgb(j + 19 + j1 * 3, offsetY2 + 51, j + 19 + j1 * 3, offsetY2 + 51, 0, 0, 159);
          }

          j--;

          // The six slots form a 3x2 grid, 28 px apart across and 20 px down; for example, slot
          // index 4 is in column 1, row 1.
          for (int k1 = 0; k1 < 6; k1++) {
              fillRectColor(j + 18 + k1 % 3 * 28, offsetY2 + 60 + k1 / 3 * 20, 6, 7, packRgb(0, 216, 255));
              drawLineRgb(j + 19 + k1 % 3 * 28, offsetY2 + 59 + k1 / 3 * 20, j + 23 + k1 % 3 * 28 - 1, offsetY2 + 59 + k1 / 3 * 20, 0, 216, 255);
              drawLineRgb(j + 19 + k1 % 3 * 28, offsetY2 + 67 + k1 / 3 * 20 + 0, j + 23 + k1 % 3 * 28 - 1, offsetY2 + 67 + k1 / 3 * 20 + 0, 0, 216, 255);
              TextRenderer.setPalette(3);
              drawTextLine(j + 19 + k1 % 3 * 28 + 0, offsetY2 + 60 + k1 / 3 * 20 + 1, "" + (k1 + 1));
              if (slotCounts[k1] != 0) {
                  // The sprite column is 33 - count * 11, so counts 1, 2 and 3 use columns 22, 11
                  // and 0.
                  drawImageRegion(heroSprites, 33 - slotCounts[k1] * 11, 0, 11, 11, j + 25 - 2 + k1 % 3 * 28 + 3, offsetY2 + 61 + k1 / 3 * 20 + 1);
              }
          }

          if (iconTicks > 0) {
              // lastSlot is 1-based, so 1 is subtracted before the grid maths; the parity of
              // iconFrame picks one of two 17 px frames.
              drawImageRegion(heroSprites, 0 + iconFrame % 2 * 17, 11, 17, 14, j + 21 - 2 + (lastSlot - 1) % 3 * 28 + 3, offsetY2 + 57 + (lastSlot - 1) / 3 * 20 + 1);
              iconTicks--;
          }
      } else {
          // Result branch, reached when every slot is zero.
          animTicks++;
          drawImageRegion(backgroundImage, screenWidth / 2 - 20, screenHeight - 12, 41, 12, screenWidth / 2 - 20, screenHeight - 12);
          j++;
          drawLineRgb(j + 16, offsetY2 + 47, j + 103, offsetY2 + 47, 0, 0, 159);
          fillRectColor(j + 15, offsetY2 + 48, 90, 4, packRgb(0, 0, 159));
          drawLineRgb(j + 16, offsetY2 + 52, j + 103, offsetY2 + 52, 0, 0, 159);
          // lastProgress tracks animFrame2 until a nonzero score is set, then stays at the frame
          // of the first score.
          if (bonusPoints == 0) {
              lastProgress = animFrame2;
          }

          int l1;
          int j2;
          if ((l1 = maxProgress - lastProgress) > 0 && (j2 = l1 * 1000 / (maxProgress * 1000 / 88)) > 0) {
              fillRectColor(j + 16, offsetY2 + 48, 88, 4, packRgb(255, 0, 0));
              drawLineRgb(j + 16, offsetY2 + 49, j + 44 + 59, offsetY2 + 49, 255, 143, 0);
              fillRectColor(j + 45, offsetY2 + 48, 59, 4, packRgb(255, 153, 0));
              drawLineRgb(j + 45, offsetY2 + 49, j + 73 + 30, offsetY2 + 49, 255, 183, 0);
              fillRectColor(j + 74, offsetY2 + 48, 30, 4, packRgb(255, 224, 0));
              drawLineRgb(j + 74, offsetY2 + 49, j + 103, offsetY2 + 49, 255, 255, 80);
              fillRectColor(j + 15 + 89 - (88 - j2), offsetY2 + 48, 88 - j2, 4, packRgb(0, 0, 159));
          }

          for (int k2 = 0; k2 < 29; k2++) {
              drawLineRgb(j + 19 + k2 * 3, offsetY2 + 51, j + 19 + k2 * 3, offsetY2 + 51, 0, 0, 159);
          }

          // Scored by thirds; for maxProgress 100, below 33 scores 10, below 66 (33 * 2) scores 3,
          // and anything else scores 0.
          if (lastProgress < maxProgress / 3) {
              bonusPoints = 10;
              drawLabel(bonusPoints, extraBonus);
              if (rewardGiven == 0) {
                    requestSound(25);
                  rewardGiven = 1;
                  flag = true;
              }
          } else if (lastProgress < maxProgress / 3 * 2) {
              bonusPoints = 3;
              drawLabel(bonusPoints, extraBonus);
              if (rewardGiven == 0) {
                    requestSound(2);
                  rewardGiven = 1;
                  flag = true;
              }
          } else {
              bonusPoints = 0;
              drawLabel(bonusPoints, extraBonus);
              if (rewardGiven == 0) {
                    requestSound(17);
                  rewardGiven = 1;
              }
          }

          // The bonusTimer and bonusStep cases here differ from the other two panels; bonusDelay
          // is set to 20 on every qualifying tick.
          if (lastProgress < maxProgress / 3 * 2 && tickCounter % 3 == 0 && autoScore && flag) {
              if (bonusTimer == 1) {
                  pendingFlags[1]++;
              }

              if (bonusTimer == 3 && bonusStep == 0) {
                  pendingFlags[1]++;
              }

              if (bonusTimer == 4 && bonusStep == 1) {
                  pendingFlags[1]++;
              }

              bonusDelay = 20;
          }
      }

      // After maxProgress frames every slot is cleared, so the next draw takes the result branch.
      if (animFrame2 > maxProgress) {
          for (int l2 = 0; l2 < 6; l2++) {
              slotCounts[l2] = 0;
          }
      }

      originX -= -6;
      offsetY2 -= -44;
  }

}
