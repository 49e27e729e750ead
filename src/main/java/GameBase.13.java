/*
 * A Canvas base class that holds the game's shared static state, drawing helpers, a pseudo-random
 * generator and sound priority logic. Drawing helpers write either straight to screenGraphics or
 * to bufferGraphics, whose clip they reset to the full screen afterwards. initLevel reads
 * difficulty tables, resets per-round counters, lanes and entity rows, then repaints. Sounds go
 * through requestSound, which uses actionCode and soundStartTime to decide whether a new sound may
 * interrupt the current one; queueSound parks it in queuedSound until playQueuedSound hands it to
 * palette. nextRandom draws from a sequence that resetFrameTimer seeds with the current time.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameBase extends Canvas {
   public Thread gameThread;
   public static Graphics screenGraphics;
   public static Graphics bufferGraphics;
   public static Animation palette;
   /**
    * Holds one pending sound id; 0 means nothing is waiting, and playQueuedSound clears it back to
    * 0.
    */
   public static int queuedSound;
   public static int screenState2;
   public static int screenWidth;
   public static int screenHeight;
   public static int scrollOffset;
   public static int frameIndex2;
   public static int levelStep;
   public int pendingInput = -1;
   public static long frameStartTime;
   public static long lastTimeB;
   public static int originX;
   public static int offsetY2;
   public static int barX;
   public static int elapsedTicks;
   public static int remainingCount;
   public static int damage;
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
   public static int pendingBonus;
   public static int bonusActive;
   public static int coinsEarned;
   public static int expression;
   public static int playerLane;
   public static int[] laneSlots = new int[16];
   public static int[] laneState = new int[4];
   /**
    * 60 rows of 15 ints; initLevel clears only the first barX rows, which the cap of 50 on barX
    * keeps in bounds.
    */
   public static int[][] entities = new int[60][15];
   public static int blinkTick;
   public static int modeSelection;
   public static int blinkTicks;
   public static int pathY;
   public static int pathFrame;
   public static int creditsPage;
   public static int layoutCount;
   public static int coinCount;
   public int lastSoundId = -1;
   public long startTime;
   public static int baseSpeed = GameConfig.baseSpeed;
   public static int firstRowSubmode;
   public static int musicFlag;
   public static int saveCounter;
   public static int difficultyLevel;
   public static int cursorPosition;
   public static boolean gameOver;
   public static int actionFlag;
   public static int selectedIndex;
   public static int animFrame;
   public static int animTicks;
   public static int flashG;
   public static int flashH;
   public static int flashI;
   public static boolean rewardPending;
   /**
    * Id of the sound that currently holds playback priority in requestSound, or 0 when none does.
    */
   public static int actionCode;
   public static long soundStartTime;
   /**
    * Indexed by sound id minus 1, so ids 1 to 26 are valid; a true entry makes playQueuedSound
    * call loopTrack, a false one playTrackOnce.
    */
   public static final boolean[] oneShotSounds = new boolean[]{false, false, false, false, false, false, true, false, false, false, false, false, false, false, false, false, false, false, false, true, false, false, false, false, false, false};
   /**
    * Indexed by level minus 1 in playVolumeLevel, so levels 1 to 5 map to these volumes.
    */
   public static final int[] volumeLevels = new int[]{40, 60, 70, 80, 100};

   /**
    * Shows only the srcX/srcY region by shifting the whole image so that point lands on
    * destX/destY and clipping to the destination box; anchor 20 is TOP|LEFT. Because clipRect
    * intersects with the caller's clip, the old clip is saved first and restored afterwards.
    */
   public static final void drawImageRegion(Image image, int srcX, int srcY, int width, int height, int destX, int destY) {
      if (image != null) {
         int clipX = screenGraphics.getClipX();
         int clipY = screenGraphics.getClipY();
         int clipWidth = screenGraphics.getClipWidth();
         int clipHeight = screenGraphics.getClipHeight();
         screenGraphics.clipRect(destX, destY, width, height);
         screenGraphics.drawImage(image, destX - srcX, destY - srcY, 20);
         screenGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
      }
   }

   /**
    * Same region technique on bufferGraphics, but the clip is reset to the full screen rather than
    * restored, so any clip the caller had set is lost.
    */
   public static final void drawImageAt(Image image, int x, int y, int ignored, int srcX, int srcY, int width, int height) {
      if (image != null) {
         bufferGraphics.setClip(x, y, width, height);
         bufferGraphics.drawImage(image, x - srcX, y - srcY, 20);
         bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
      }
   }

   public static final void drawImage(Image image, int x, int y) {
      if (image != null) {
         bufferGraphics.drawImage(image, x, y, 20);
      }
   }

   // Mode 10 fills a rectangle (x2/y2 are width/height), mode 11 draws a line between two points.
   public static final void drawOutlineShape(int x1, int y1, int x2, int y2, int color, int mode) {
      bufferGraphics.setColor(color);
      // Mode 10 clips to the filled box itself; any mode other than 10 or 11 draws nothing and
      // only resets the clip.
      if (mode == 10) {
         bufferGraphics.setClip(x1, y1, x2, y2);
         bufferGraphics.fillRect(x1, y1, x2, y2);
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
         bufferGraphics.setClip(x1, y1, x2 - x1 + 1, y2 - y1 + 1);
         bufferGraphics.drawLine(x1, y1, x2, y2);
      }

      bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
   }

   public static final void drawLineRgb(int x1, int y1, int x2, int y2, int red, int green, int blue) {
      screenGraphics.setColor(red, green, blue);
      screenGraphics.drawLine(x1, y1, x2, y2);
   }

   public static final void fillRectColor(int x, int y, int width, int height, int color) {
      screenGraphics.setColor(color);
      screenGraphics.fillRect(x, y, width, height);
   }

   public static final void fillRectQuick(int x, int y, int width, int height, int color) {
      fillRectColor(x, y, width, height, color);
   }

   public static final void drawRectRgb(int x, int y, int width, int height, int red, int green, int blue) {
      screenGraphics.setColor(red, green, blue);
      screenGraphics.drawRect(x, y, width, height);
   }

   /**
    * Components are expected in 0 to 255; larger values spill into the neighbouring byte. For
    * example (255,128,0) gives 0xFF8000.
    */
   public static final int packRgb(int red, int green, int blue) {
      int rgb;
      return rgb = red << 16 | green << 8 | blue;
   }

   /**
    * Wrapping is delegated to TextBundle.wrapText with TextBundle.lines, the same vector that
    * drawLogEntries reads, and its result is returned.
    */
   public static final int findText(char[] chars, String text, int offset, int width, int[] result) {
      return TextBundle.wrapText(TextBundle.lines, text, width);
   }

   /**
    * Draws entries frameIndex2 up to levelStep minus 1, 10 pixels apart; for example 3 and 6 draw
    * entries 3, 4 and 5 at y, y+10 and y+20. The loop stops early if lines is null or runs out.
    */
   public static final void drawLogEntries(int x, int y) {
      int first = frameIndex2;
      int last = levelStep;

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

   public final void initLevel(int level) {
      int[] barValues = new int[]{5, 5, 5, 10, 10, 10, 15, 15, 15, 20, 20, 20, 25, 25, 25};
      int[] maxStages = new int[]{10, 10, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22};
      int[] powers = new int[]{10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10};
      int[] thresholds = new int[]{15, 14, 13, 12, 11, 10, 5, 5, 5, 4, 3, 2, 1, 1, 1};
      // difficultyLevel must be 1 to 15 or these lookups throw ArrayIndexOutOfBoundsException.
      barX = barValues[difficultyLevel - 1];
      hudMaxStage = maxStages[difficultyLevel - 1];
      hudPower = powers[difficultyLevel - 1];
      highThreshold = thresholds[difficultyLevel - 1];
      // damage depends on screenState2; other states keep the previous value. In state 12293,
      // level 7 gives 100 + 50 * 2 = 200.
      if (screenState2 == 12294) {
         damage = 90 + coinsEarned * 10;
      } else if (screenState2 == 12292) {
         damage = 50;
      } else if (screenState2 == 12293) {
         damage = 100 + 50 * ((difficultyLevel - 1) / 3);
         if (!rewardPending) {
            ++cursorPosition;
         }
      }

      // This overrides the table value of barX: coins give 5 + 3 per coin, capped at 50, so 10
      // coins give 35 and 20 give 50. States 4121 and 12292 always force 5.
      if (screenState2 != 4121 && screenState2 != 12292) {
         if (coinsEarned > 0) {
            barX = 5 + 3 * coinsEarned;
            if (barX > 50) {
               barX = 50;
            }
         }
      } else {
         barX = 5;
      }

      // In state 4120 the counters, bonuses and flashes carry over. Otherwise both tick counts
      // start at a third of damage, for example 66 for damage 200.
      if (screenState2 != 4120) {
         elapsedTicks = damage / 3;
         remainingCount = damage / 3;
         cooldownG = 0;
         cooldownH = 0;
         cooldownI = 0;
         cooldownJ = 0;
         cooldownK = 0;
         badCount = 0;
         bonusTotal = 0;
         pendingBonus = 0;
         flashG = 0;
         flashH = 0;
         flashI = 0;
      }

      animTicks = 0;
      gameOver = false;
      blinkTick = this.hasOptions() ? 1 : 0;
      modeSelection = 0;
      blinkTicks = 0;
      pathY = 0;
      pathFrame = 0;
      creditsPage = 0;
      layoutCount = 0;
      expression = 0;
      playerLane = 0;
      selectedIndex = -1;
      animFrame = 0;
      bonusActive = 0;
      actionCode = 0;

      for(int slot = 0; slot < 16; ++slot) {
         laneSlots[slot] = -500;
      }

      laneState[0] = 2;
      laneState[1] = 2;
      laneState[2] = 2;
      laneState[3] = 2;
      if (screenState2 != 12292) {
         actionFlag = 1;
      }

      // Only rows below barX are cleared, and only fields 0 to 13; field 9 is then set to -1 in
      // each cleared row.
      for(int entity = 0; entity < barX; ++entity) {
         for(int field = 0; field < 14; ++field) {
            entities[entity][field] = 0;
         }

         entities[entity][9] = -1;
      }

      // States 4120 and 4121 skip the repaint.
      if (screenState2 != 4120 && screenState2 != 4121) {
         this.paintScreen();
      }

   }

   /**
    * Both timestamps get the same moment, so the random sequence from nextRandom starts from this
    * time.
    */
   public final void resetFrameTimer() {
      frameStartTime = System.currentTimeMillis();
      lastTimeB = frameStartTime;
   }

   // Linear congruential generator seeded from the frame timer.
   public final int nextRandom() {
      // The long state overflows and can go negative, so the result lies in -32767 to 32767;
      // randomInRange handles the negative case.
      lastTimeB = lastTimeB * 1103515245L + 12345L;
      return (int)(lastTimeB / 65536L % 32768L);
   }

   public final int randomInRange(int min, int max) {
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
   public final void requestSound(int sound) {
      // The whole method is gated on firstRowSubmode, the same gate as queueSound.
      if (firstRowSubmode > 0) {
         // Each tracked sound has a fixed lifetime in milliseconds; once it has passed, actionCode
         // is cleared so lower-priority sounds can play again. For example sound 3 stops blocking
         // 4100 ms after it started. Sounds 4, 19, 24 and 20 have no expiry here and keep priority
         // until replaced.
         if (actionCode == 4 && soundStartTime + 800L < System.currentTimeMillis()) {
            actionCode = 0;
         } else if (actionCode == 3 && soundStartTime + 4100L < System.currentTimeMillis()) {
            actionCode = 0;
         } else if (actionCode == 26 && soundStartTime + 7300L < System.currentTimeMillis()) {
            actionCode = 0;
         } else if (actionCode == 12 && soundStartTime + 900L < System.currentTimeMillis()) {
            actionCode = 0;
         } else if (actionCode == 13 && soundStartTime + 2000L < System.currentTimeMillis()) {
            actionCode = 0;
         } else if (actionCode == 5 && soundStartTime + 1300L < System.currentTimeMillis()) {
            actionCode = 0;
         } else if (actionCode == 10 && soundStartTime + 500L < System.currentTimeMillis()) {
            actionCode = 0;
         } else if (actionCode == 11 && soundStartTime + 400L < System.currentTimeMillis()) {
            actionCode = 0;
         } else if (actionCode == 15 && soundStartTime + 400L < System.currentTimeMillis()) {
            actionCode = 0;
         }

         // Sound 20 always plays and takes priority, whatever is active.
         if (sound == 20) {
            this.queueSound(sound);
            actionCode = sound;
            soundStartTime = System.currentTimeMillis();
         } else {
            if (sound != 4 && sound != 19 && sound != 24) {
               // Sounds 3, 26 and 12 give way only to 4, 19 and 24, which in turn always play
               // through the final else branch.
               if (sound == 3 || sound == 26 || sound == 12) {
                  if (actionCode == 4 || actionCode == 19 || actionCode == 24) {
                     return;
                  }

                  this.queueSound(sound);
                  actionCode = sound;
                  soundStartTime = System.currentTimeMillis();
                  return;
               }

               // Sound 13 also refuses to restart itself while it is still active.
               if (sound == 13) {
                  if (actionCode != 4 && actionCode != 19 && actionCode != 24 && actionCode != 13) {
                     this.queueSound(sound);
                     actionCode = sound;
                     soundStartTime = System.currentTimeMillis();
                     return;
                  }
               } else if (sound == 15) {
                  if (actionCode != 15) {
                     this.queueSound(sound);
                     actionCode = sound;
                     soundStartTime = System.currentTimeMillis();
                     return;
                  }
               } else if (sound != 14 && sound != 5) {
                  if (actionCode != 4 && actionCode != 19 && actionCode != 24 && actionCode != 3 && actionCode != 26 && actionCode != 12 && actionCode != 13 && actionCode != 5 && actionCode != 10 && actionCode != 11) {
                     this.queueSound(sound);
                     actionCode = sound;
                     soundStartTime = System.currentTimeMillis();
                  }
               } else {
                  if (actionCode != 4 && actionCode != 19 && actionCode != 24 && actionCode != 3 && actionCode != 26 && actionCode != 12 && actionCode != 13 && actionCode != 5) {
                     this.queueSound(sound);
                     actionCode = sound;
                     soundStartTime = System.currentTimeMillis();
                     return;
                  }
               }
            } else {
               this.queueSound(sound);
               actionCode = sound;
               soundStartTime = System.currentTimeMillis();
               return;
            }

         }
      }
   }

   /**
    * There is only one slot, so a second call before playQueuedSound overwrites the first.
    */
   public final void queueSound(int sound) {
      if (firstRowSubmode > 0) {
         queuedSound = sound;
      }
   }

   /**
    * Sound id n plays track n minus 1. Sound 10 is consumed without playback, and ids above 26
    * would overrun oneShotSounds.
    */
   public final void playQueuedSound() {
      if (queuedSound > 0) {
         if (queuedSound != 10) {
            if (oneShotSounds[queuedSound - 1]) {
               palette.loopTrack(queuedSound - 1);
            } else {
               palette.playTrackOnce(queuedSound - 1);
            }
         }

         queuedSound = 0;
      }

   }

   public final void stopSound() {
      try {
         // Any exception from the player is swallowed, so stopping never interrupts the caller.
         palette.stop();
      } catch (Exception ignored) {
      }

   }

   public final void silenceSound() {
      this.stopSound();
   }

   public final void vibrateDevice() {
      // Vibrates for 1000 ms only when saveCounter is non-zero; failures from the display are
      // ignored.
      if (saveCounter != 0) {
         try {
            TrafficMayhem.display.vibrate(1000);
         } catch (Exception ignored) {
         }

      }
   }

   public final void resetSoundRequest() {
      // Sound 1 goes through the general branch of requestSound, so it is dropped while any
      // tracked priority sound is active.
      this.requestSound(1);
   }

   public final void playVolumeLevel(int level) {
      // Out-of-range levels or a missing palette are ignored. Level 3, for example, sets volume
      // 70.
      if (palette != null && level >= 1 && level <= volumeLevels.length) {
         palette.setVolume(volumeLevels[level - 1]);
      }
   }
}
