/*
 * Simulates and draws vehicles moving through a junction on a MIDP Canvas, keeping all state in
 * static fields shared with the rest of the program. Each vehicle is a row of m_vehicles, and lane
 * queues are doubly linked lists threaded through those rows, with queue heads in
 * s_trafficLightCounts. simulateVehicle advances one vehicle per call: vehicles in turning states
 * 3 and 5 move to another queue when their counter runs out, other vehicles pick an effect if
 * selected and are drawn through drawUnitSprite and drawTile, and vehicles in states 3 to 5 are
 * tested pairwise for collisions.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameBase extends Canvas {
    public Thread m_thread;

    // horizontal start of each vehicle frame in the tile sheet; the last entry closes the final frame
    public static final int[] TILE_OFFSETS = {0, 9, 18, 31, 44, 55, 66, 77, 88, 97, 106, 115, 124, 137, 150, 163, 176};

    public static final int[] CORNER_OFFSETS_DX = { 6, 2, 0, 7 };
    public static final int[] CORNER_OFFSETS_DY = { 0, 1, 5, 0 };

    public static final int[] CORNER_ORIENT_Y = { 0, 0, 2, 7 };
    public static final int[] CORNER_ORIENT_X = { 5, 5, -2, -2 };
    public static Animation spriteData;

    /**
     * Compared against fixed codes below; 4120 suppresses the edge alarm, the entry sounds, the
     * collision pass and handleCollision in this file.
     */
    public static int m_gameState;
    public static int m_canvasW;
    public static int m_canvasH;
    public static int m_sectorsPerLaneV;
    public static int m_totalFramesV;
    /**
     * Upper bound of the collision scan; only rows below it are compared against the current
     * vehicle.
     */
    public static int m_vehicleCount;
    /**
     * Frame counter read modulo 10, 4, 3 or 2 to alternate sprite frames and blink indicators;
     * values below 4 also select the selected vehicle's burst frames.
     */
    public static int m_animSeq;
    /**
     * Latch for the selected vehicle's entry sound: drawUnitSprite plays the sound only while this
     * is 0 and then sets it to 1.
     */
    public static int m_levelBonusFlip;
    /**
     * Raised from 0 to 1 the first time a collision is flagged; nothing here lowers it.
     */
    public static int m_selectAvoidInput;
    public static int m_countdownTimer;
    public static int m_bonusTimer1;
    /**
     * Row of MapData.mapC used for the stop coordinates, and the key for the lane chosen after a
     * state-3 turn.
     */
    public static int m_levelId;
    public static int m_stage;
    public static int m_subStage;

    // head of each lane queue; -500 marks an empty queue
    public static int[] s_trafficLightCounts = new int[16];

    // per-vehicle state: [0] heading, [1] lane, [4] x, [5] next in queue, [6] state, [7] y, [9] previous in queue
    public static int[][] m_vehicles = new int[60][15];

    public long m_gameStartTime;

    public static int m_levelKind;
    public static int m_selectedVehicle;
    /**
     * Effect of the selected vehicle; 0 means not chosen yet, and drawUnitSprite maps 1, 5 and 6
     * to three different sprite sheets.
     */
    public static int m_animTick0;
    /**
     * Together with m_levelKind these decide which random roll picks the selected vehicle's
     * effect.
     */
    public static int m_exceptionBonusHold;
    public static boolean m_operationEnabled;
    public static int m_randBonusRoll;

    /**
     * Sheets read by drawUnitSprite: imgTmp for effect 1, imgMaps for effect 5, imgPowerUp for
     * effect 6, imgEfx for the short burst, and img_m2 for the regular vehicle frames read through
     * drawTile.
     */
    public static Image imgPowerUp;
    public static Image imgTmp;
    public static Image imgMaps;
    public static Image img_m2;
    public static Image imgEfx;

    /**
     * Besides the slots listed on m_vehicles, this reads [2] as the 1-based sprite row, [12] as
     * the turn counter tested against 5 or 2, [13] as the collision marker, and resets [8] to -1
     * after the collision pass.
     */
    public final void simulateVehicle(int i) {
        int val = 0;

        // State 3: once [12] exceeds 5 after simulateWalkingUnit, the vehicle turns and changes
        // queue; [12] is reset so the next turn needs a fresh count.
        if (m_vehicles[i][6] == 3) {
            simulateWalkingUnit(i);
            if (m_vehicles[i][12] > 5) {
                m_vehicles[i][12] = 0;

                // unlink from the current lane queue
                if (s_trafficLightCounts[(m_vehicles[i][0] - 1) * 4 + m_vehicles[i][1]] == i) {
                    // Removing the head: the next vehicle becomes head with its previous link set
                    // to -1, or the queue becomes empty (-500). This must run before the heading
                    // changes, because the index (heading-1)*4+lane uses the old heading; heading
                    // 2 lane 1 gives index 5.
                    if (m_vehicles[i][5] != -500) {
                        s_trafficLightCounts[(m_vehicles[i][0] - 1) * 4 + m_vehicles[i][1]] = m_vehicles[i][5];
                        m_vehicles[m_vehicles[i][5]][9] = -1;
                    } else {
                        s_trafficLightCounts[(m_vehicles[i][0] - 1) * 4 + m_vehicles[i][1]] = -500;
                    }

                } else {

                    // Middle or tail: [9] points at the previous vehicle, which is relinked to i's
                    // successor, or becomes the tail when i had none.
                    if (m_vehicles[i][5] == -500) {
                        m_vehicles[m_vehicles[i][9]][5] = -500;
                    } else {
                        m_vehicles[m_vehicles[i][5]][9] = m_vehicles[i][9];
                        m_vehicles[m_vehicles[i][9]][5] = m_vehicles[i][5];
                    }
                }

                // Rotates the heading one step down, wrapping 1 to 4; values outside 1 to 4 are
                // left unchanged.
                if (m_vehicles[i][0] == 1) {
                    m_vehicles[i][0] = 4;
                } else if (m_vehicles[i][0] == 2) {
                    m_vehicles[i][0] = 1;
                } else if (m_vehicles[i][0] == 3) {
                    m_vehicles[i][0] = 2;
                } else if (m_vehicles[i][0] == 4) {
                    m_vehicles[i][0] = 3;
                }

                // Level-specific lane for the new heading; any combination not listed keeps the
                // previous lane, so level 4 never reassigns it.
                if (m_levelId == 1 && m_vehicles[i][0] == 4) {
                    m_vehicles[i][1] = 1;
                } else if (m_levelId == 1 && m_vehicles[i][0] == 3) {
                    m_vehicles[i][1] = 0;
                } else if (m_levelId == 2 && m_vehicles[i][0] == 2) {
                    m_vehicles[i][1] = 0;
                } else if (m_levelId == 2 && m_vehicles[i][0] == 1) {
                    m_vehicles[i][1] = 1;
                } else if (m_levelId == 3 && m_vehicles[i][0] == 4) {
                    m_vehicles[i][1] = 0;
                } else if (m_levelId == 3 && m_vehicles[i][0] == 1) {
                    m_vehicles[i][1] = 1;
                } else if (m_levelId == 5 && m_vehicles[i][0] == 1) {
                    m_vehicles[i][1] = 0;
                } else if (m_levelId == 5 && m_vehicles[i][0] == 3) {
                    m_vehicles[i][1] = 0;
                } else if (m_levelId == 6 && m_vehicles[i][0] == 2) {
                    m_vehicles[i][1] = 0;
                } else if (m_levelId == 6 && m_vehicles[i][0] == 4) {
                    m_vehicles[i][1] = 0;
                } else if (m_levelId == 7 && m_vehicles[i][0] == 2) {
                    m_vehicles[i][1] = 0;
                } else if (m_levelId == 7 && m_vehicles[i][0] == 4) {
                    m_vehicles[i][1] = 0;
                } else if (m_levelId == 8 && m_vehicles[i][0] == 2) {
                    m_vehicles[i][1] = 0;
                } else if (m_levelId == 8 && m_vehicles[i][0] == 4) {
                    m_vehicles[i][1] = 0;
                }

                // State 6 takes the vehicle out of both turn branches and out of the collision
                // pass below; [13] is cleared so no collision marker is carried into the new
                // queue.
                m_vehicles[i][6] = 6;
                m_vehicles[i][13] = 0;

                // push onto the queue of the lane it leaves by
                if (m_vehicles[i][0] == 1 || m_vehicles[i][0] == 3) {
                    // Headings 1 and 3 use 11-(h-1)*4-lane and headings 2 and 4 use
                    // 19-(h-1)*4-lane, so with lanes 0 to 3 heading 1 lands in 8-11, heading 3 in
                    // 0-3, heading 2 in 12-15 and heading 4 in 4-7; heading 1 lane 0 pushes onto
                    // index 11. The vehicle becomes the new head and links to the old one.
                    m_vehicles[i][5] = s_trafficLightCounts[11 - (m_vehicles[i][0] - 1) * 4 - m_vehicles[i][1]];
                    s_trafficLightCounts[11 - (m_vehicles[i][0] - 1) * 4 - m_vehicles[i][1]] = i;
                } else if (m_vehicles[i][0] == 2 || m_vehicles[i][0] == 4) {
                    m_vehicles[i][5] = s_trafficLightCounts[19 - (m_vehicles[i][0] - 1) * 4 - m_vehicles[i][1]];
                    s_trafficLightCounts[19 - (m_vehicles[i][0] - 1) * 4 - m_vehicles[i][1]] = i;
                }

                // The old head, if any, gets i as its previous link; -500 means the queue was
                // empty.
                val = m_vehicles[i][5];
                if (val != -500) {
                    m_vehicles[val][9] = i;
                }

                // -1 in [9] marks i as head, matching the head test used when it is later
                // unlinked.
                m_vehicles[i][9] = -1;
            }
        } else if (m_vehicles[i][6] == 5) {
            // State 5 follows the same unlink and push as state 3, but waits only until [12]
            // exceeds 2, rotates the other way and keeps the lane.
            computePotion(i);
            if (m_vehicles[i][12] > 2) {
                m_vehicles[i][12] = 0;

                // unlink from the current lane queue
                if (s_trafficLightCounts[(m_vehicles[i][0] - 1) * 4 + m_vehicles[i][1]] == i) {
                    if (m_vehicles[i][5] != -500) {
                        s_trafficLightCounts[(m_vehicles[i][0] - 1) * 4 + m_vehicles[i][1]] = m_vehicles[i][5];
                        m_vehicles[m_vehicles[i][5]][9] = -1;
                    } else {
                        s_trafficLightCounts[(m_vehicles[i][0] - 1) * 4 + m_vehicles[i][1]] = -500;
                    }

                } else {

                    if (m_vehicles[i][5] == -500) {
                        m_vehicles[m_vehicles[i][9]][5] = -500;
                    } else {
                        m_vehicles[m_vehicles[i][5]][9] = m_vehicles[i][9];
                        m_vehicles[m_vehicles[i][9]][5] = m_vehicles[i][5];
                    }
                }

                // Rotates the heading one step up, wrapping 4 to 1.
                if (m_vehicles[i][0] == 1) {
                    m_vehicles[i][0] = 2;
                } else if (m_vehicles[i][0] == 2) {
                    m_vehicles[i][0] = 3;
                } else if (m_vehicles[i][0] == 3) {
                    m_vehicles[i][0] = 4;
                } else if (m_vehicles[i][0] == 4) {
                    m_vehicles[i][0] = 1;
                }

                m_vehicles[i][6] = 6;
                m_vehicles[i][13] = 0;

                // push onto the queue of the lane it leaves by
                if (m_vehicles[i][0] == 1 || m_vehicles[i][0] == 3) {
                    // Same index formula as the state-3 push; heading 2 lane 1 pushes onto index
                    // 14.
                    m_vehicles[i][5] = s_trafficLightCounts[11 - (m_vehicles[i][0] - 1) * 4 - m_vehicles[i][1]];
                    s_trafficLightCounts[11 - (m_vehicles[i][0] - 1) * 4 - m_vehicles[i][1]] = i;
                } else if (m_vehicles[i][0] == 2 || m_vehicles[i][0] == 4) {
                    m_vehicles[i][5] = s_trafficLightCounts[19 - (m_vehicles[i][0] - 1) * 4 - m_vehicles[i][1]];
                    s_trafficLightCounts[19 - (m_vehicles[i][0] - 1) * 4 - m_vehicles[i][1]] = i;
                }

                val = m_vehicles[i][5];
                if (val != -500) {
                    m_vehicles[val][9] = i;
                }

                m_vehicles[i][9] = -1;
            }
        } else {
            // The effect is chosen only while m_animTick0 is 0; kinds not listed, and kind 9 to 15
            // cases with m_operationEnabled set but no matching hold and roll, leave it 0, so the
            // choice is tried again on the next call.
            if (m_selectedVehicle == i && m_animTick0 == 0) {

                if (m_gameState == 12294) {
                    m_animTick0 = 1;
                } else if (m_levelKind == 3 || m_levelKind == 4 || m_levelKind == 5) {
                    m_animTick0 = 1;
                } else if (m_levelKind == 6) {
                    if (m_operationEnabled) {
                        // Rolls below 5 collapse to effect 1, so only the top roll gives 5; with
                        // operation disabled the effect is always 5.
                        m_animTick0 = randomInRange(2, 5);
                        if (m_animTick0 < 5) {
                            m_animTick0 = 1;
                        }
                    } else {
                        m_animTick0 = 5;
                    }

                } else if (m_levelKind == 7) {
                    // A roll of 2 becomes effect 6; a roll of 1 stays as effect 1.
                    m_animTick0 = randomInRange(1, 2);
                    if (m_animTick0 == 2) {
                        m_animTick0 = 6;
                    }
                } else if (m_levelKind == 8) {
                    // A roll of 4 becomes 1, while 5 and 6 are kept as rolled.
                    m_animTick0 = randomInRange(4, 6);
                    if (m_animTick0 < 5) {
                        m_animTick0 = 1;
                    }
                } else if (m_levelKind == 9 || m_levelKind == 10 || m_levelKind == 11) {
                    if (!m_operationEnabled) {
                        // Rolls below 5 become 1, so the possible effects are 1, 5 and 6.
                        m_animTick0 = randomInRange(2, 6);
                        if (m_animTick0 < 5) {
                            m_animTick0 = 1;
                        }
                    }
                    // With operation enabled, only kind 9 with hold 3 and roll 0 or 1 sets the
                    // effect; roll 1 can only give 5 or 6.
                    if (m_operationEnabled && m_levelKind == 9 && m_exceptionBonusHold == 3) {
                        if (m_randBonusRoll == 0) {
                            m_animTick0 = randomInRange(2, 6);
                            if (m_animTick0 < 5) {
                                m_animTick0 = 1;
                            }
                        }
                        if (m_randBonusRoll == 1) {
                            m_animTick0 = randomInRange(5, 6);
                        }
                    }
                } else if (m_levelKind == 12 || m_levelKind == 13 || m_levelKind == 14 || m_levelKind == 15) {
                    if (!m_operationEnabled) {
                        m_animTick0 = randomInRange(3, 6);
                        if (m_animTick0 < 5) {
                            m_animTick0 = 1;
                        }
                    }
                    if (m_operationEnabled) {
                        // Kinds 12 and 15 need hold values 4 and 5; kinds 13 and 14, or other hold
                        // or roll values, leave the effect 0 while operation is enabled.
                        if (m_levelKind == 12 && m_exceptionBonusHold == 4) {
                            if (m_randBonusRoll == 0) {
                                m_animTick0 = randomInRange(5, 6);
                            }
                            if (m_randBonusRoll == 1) {
                                m_animTick0 = randomInRange(2, 6);
                                if (m_animTick0 < 5) {
                                    m_animTick0 = 1;
                                }
                            }
                        }
                        if (m_levelKind == 15 && m_exceptionBonusHold == 5) {
                            if (m_randBonusRoll == 0) {
                                m_animTick0 = randomInRange(5, 6);
                            }
                            if (m_randBonusRoll == 1) {
                                m_animTick0 = randomInRange(2, 6);
                                if (m_animTick0 < 5) {
                                    m_animTick0 = 1;
                                }
                            }
                            if (m_randBonusRoll == 2) {
                                m_animTick0 = randomInRange(5, 6);
                            }
                        }
                    }
                }
            }


            // Fires for any vehicle near the edge while the effect is 6, not only the selected
            // one: within 15 pixels of the top for heading 1, the right for 2, the bottom for 3
            // and the left for 4. It repeats on every call while this holds, setting the timers to
            // 1 and 15 again each time.
            if (m_animTick0 == 6
                    && ((m_vehicles[i][0] == 1 && m_vehicles[i][7] < 15)
                    || (m_vehicles[i][0] == 2 && m_vehicles[i][4] > m_canvasW - 15)
                    || (m_vehicles[i][0] == 3 && m_vehicles[i][7] > m_canvasH - 15)
                    || (m_vehicles[i][0] == 4 && m_vehicles[i][4] < 15))
                    && m_gameState != 4120) {
                playSound(13);
                m_countdownTimer = 1;
                m_bonusTimer1 = 15;
            }

            // draw only while on screen; some tutorial steps keep the bottom strip clear
            if (m_vehicles[i][0] != 1 && m_vehicles[i][0] != 3) {

                // Horizontal headings clip on x and vertical ones on y, allowing 13 pixels past
                // the near edge so a sprite still shows while sliding in.
                if (m_vehicles[i][4] >= -13 && m_vehicles[i][4] <= m_canvasW) {
                    drawUnitSprite(i);
                }
            } else {
                // Outside state 12292 the full height is used; in the listed stage and sub-stage
                // cases a vehicle is drawn only while its top is at most canvasH - 45 (30+2+13),
                // so its 13-pixel body ends at least 32 pixels above the bottom, e.g. a 208-pixel
                // canvas gives a limit of 163.
                if (m_gameState != 12292) {
                    if (m_vehicles[i][7] >= -13 && m_vehicles[i][7] <= m_canvasH) {
                        drawUnitSprite(i);
                    }
                } else if (m_stage == 1 && m_subStage >= 0 && m_subStage != 20) {
                    if (m_vehicles[i][7] >= -13 && m_vehicles[i][7] <= m_canvasH - 30 - 2 - 13) {
                        drawUnitSprite(i);
                    }
                } else if ((m_stage == 2 && m_subStage >= 0 && m_subStage <= 5)
                        || (m_subStage == 100 || m_subStage == 101)
                        || (m_subStage >= 50 && m_subStage <= 60)) {
                    if (m_vehicles[i][7] >= -13 && m_vehicles[i][7] <= m_canvasH - 30 - 2 - 13) {
                        drawUnitSprite(i);
                    }
                } else if ((m_stage == 3 && m_subStage >= 0 && m_subStage <= 7) || m_subStage == 32) {
                    if (m_vehicles[i][7] >= -13 && m_vehicles[i][7] <= m_canvasH - 30 - 2 - 13) {
                        drawUnitSprite(i);
                    }
                } else {
                    if (m_vehicles[i][7] >= -13 && m_vehicles[i][7] <= m_canvasH) {
                        drawUnitSprite(i);
                    }
                }
            }


            // Labels each unselected vehicle past state 2 once it lies beyond the MapData.mapC
            // coordinate for its heading (index 9, 12, 1 or 4), except in stage 5 sub-stage 31.
            if (m_selectedVehicle != i && m_vehicles[i][6] > 2
                    && ((m_vehicles[i][0] == 1 && m_vehicles[i][7] >= MapData.mapC[m_levelId][9])
                    || (m_vehicles[i][0] == 2 && m_vehicles[i][4] + 13 <= MapData.mapC[m_levelId][12])
                    || (m_vehicles[i][0] == 3 && m_vehicles[i][7] + 13 <= MapData.mapC[m_levelId][1])
                    || (m_vehicles[i][0] == 4 && m_vehicles[i][4] >= MapData.mapC[m_levelId][4]))
                    && (!(m_stage == 5 && m_subStage == 31))) {
                drawUnitValue(i);
            }
        }

        // Only states 3 to 5 take part, so a vehicle switched to state 6 earlier in this call
        // skips the pass.
        if (m_vehicles[i][6] > 2 && m_vehicles[i][6] < 6) {
            for (int j = 0; j < m_vehicleCount; ++j) {
                // Game states 4120 and 4121 skip every pair; the test sits inside the loop, so the
                // loop still runs but does nothing.
                if (m_gameState != 4120 && m_gameState != 4121
                        && m_vehicles[j][6] > 2 && m_vehicles[j][6] < 6
                        && j != i) {
                    // calculateDistanceXY runs for every eligible pair, whether or not the bonus
                    // test below passes.
                    calculateDistanceXY(i, j);

                    // Both vehicles must be unflagged and i must be within the map limit for its
                    // heading; the -14 and +13 leave one pixel, e.g. heading 1 needs y <= mapC[1]
                    // - 1, heading 2 needs x >= mapC[4] - 12, heading 3 needs y >= mapC[9] - 12.
                    if (m_vehicles[i][13] == 0 && ((m_vehicles[i][0] == 1 && m_vehicles[i][7] <= MapData.mapC[m_levelId][1] - 14 + 13)
                            || (m_vehicles[i][0] == 2 && m_vehicles[i][4] >= MapData.mapC[m_levelId][4] + 1 - 13)
                            || (m_vehicles[i][0] == 3 && m_vehicles[i][7] >= MapData.mapC[m_levelId][9] + 1 - 13)
                            || (m_vehicles[i][0] == 4 && m_vehicles[i][4] <= MapData.mapC[m_levelId][12] - 14 + 13)) && m_vehicles[j][13] == 0) {

                        if (m_gameState != 12292) {
                            processExceptionBonus(i, j);
                            // [13] was 0 before the call, so a positive value means
                            // processExceptionBonus flagged i; later pairs then fail the [13] == 0
                            // test, so sound 14 plays at most once per call.
                            if (m_vehicles[i][13] > 0) {
                                playSound(14);
                            }
                        }

                    }

                }
            }

            // A flagged vehicle goes through handleCollision on every call while [13] stays
            // positive, except in game state 4120.
            if (m_vehicles[i][13] > 0 && m_gameState != 4120) {

                if (m_selectAvoidInput == 0) {
                    m_selectAvoidInput = 1;
                }

                handleCollision(i);
            }

            // [8] is reset to -1 after every pass in states 3 to 5.
            m_vehicles[i][8] = -1;
        }
    }

    // draws one frame of a vehicle from the tile sheet
    public final void drawTile(int section, int row, int x, int y) {
        // Frame width comes from consecutive TILE_OFFSETS entries and every row is 13 high:
        // section 0 spans x 0-8 (width 9), section 2 spans 18-30 (width 13), and row 2 starts at y
        // 26. Sections run 0 to 15, since section+1 must stay within the 17 entries.
        int w = TILE_OFFSETS[section + 1] - TILE_OFFSETS[section];
        drawImageRegion(img_m2, TILE_OFFSETS[section], row * 13, w, 13, x, y);
    }

    public final void drawUnitSprite(int i) {
        // The selected vehicle shows effect 1, 5 or 6, or a burst while m_animSeq is below 4;
        // every other vehicle, and the selected one otherwise, draws a regular frame plus a
        // blinking indicator for states 0 and 2.
        if (m_selectedVehicle == i && m_animTick0 == 1) {
            // Alternates two 8x12 frames from imgTmp, switching every 5 counts of m_animSeq; the
            // second frame is drawn one pixel up and to the left.
            if (m_animSeq % 10 < 5) {
                drawImageRegion(imgTmp, 8, 0, 8, 12, m_vehicles[i][4] - 2 + 2, m_vehicles[i][7] + 0);
            } else {
                drawImageRegion(imgTmp, 0, 0, 8, 12, m_vehicles[i][4] - 3 + 2, m_vehicles[i][7] - 1 + 0);
            }
            // Plays sound 3 once the vehicle is inside the screen limits for its heading, then
            // latches m_levelBonusFlip; effect 5 follows the same pattern with sound 26.
            if (m_levelBonusFlip == 0 && m_gameState != 4120) {
                if ((m_vehicles[i][0] == 1 && m_vehicles[i][7] > -10) || (m_vehicles[i][0] == 2 && m_vehicles[i][4] < m_canvasW - 3)
                        || (m_vehicles[i][0] == 3 && m_vehicles[i][7] < m_canvasH - 3) || (m_vehicles[i][0] == 4 && m_vehicles[i][4] > -10)) {
                    playSound(3);
                    m_levelBonusFlip = 1;
                }

            }
        } else if (m_selectedVehicle == i && m_animTick0 == 5) {

            // Vertical headings use 11x13 frames in row 0 and horizontal ones 13x11 frames at y
            // 13; heading/3 and heading/4 are 1 only for headings 3 and 4, picking the second
            // pair, e.g. heading 3 reads x 22 and 33. Frames alternate every 2 counts of
            // m_animSeq.
            if (m_vehicles[i][0] == 1 || m_vehicles[i][0] == 3) {
                if ((m_animSeq % 4) / 2 == 0) {
                    drawImageRegion(imgMaps, 0 + (m_vehicles[i][0] / 3) * 11 * 2, 0, 11, 13, m_vehicles[i][4] - 1, m_vehicles[i][7]);
                } else {
                    drawImageRegion(imgMaps, 11 + (m_vehicles[i][0] / 3) * 11 * 2, 0, 11, 13, m_vehicles[i][4] - 1, m_vehicles[i][7]);
                }
            } else {
                if ((m_animSeq % 4) / 2 == 0) {
                    drawImageRegion(imgMaps, 0 + (m_vehicles[i][0] / 4) * 13 * 2, 13, 13, 11, m_vehicles[i][4], m_vehicles[i][7] - 1);
                } else {
                    drawImageRegion(imgMaps, 13 + (m_vehicles[i][0] / 4) * 13 * 2, 13, 13, 11, m_vehicles[i][4], m_vehicles[i][7] - 1);
                }
            }

            if (m_levelBonusFlip == 0 && m_gameState != 4120) {
                if ((m_vehicles[i][0] == 1 && m_vehicles[i][7] > -10) || (m_vehicles[i][0] == 2 && m_vehicles[i][4] < m_canvasW - 3)
                        || (m_vehicles[i][0] == 3 && m_vehicles[i][7] < m_canvasH - 3) || (m_vehicles[i][0] == 4 && m_vehicles[i][4] > -10)) {
                    playSound(26);
                    m_levelBonusFlip = 1;
                }

            }

        } else if (m_selectedVehicle == i && m_animTick0 == 6) {

            // Vertical headings alternate 10x15 frames at x 0 and 10, or 20 and 30 for heading 3;
            // horizontal ones use 15x10 frames at x 0 for heading 2 and 15 for heading 4,
            // alternating between y 15 and 25 on each count.
            if (m_vehicles[i][0] == 1 || m_vehicles[i][0] == 3) {
                if (m_animSeq % 2 == 0) {
                    drawImageRegion(imgPowerUp, 0 + (m_vehicles[i][0] / 3) * 10 * 2, 0, 10, 15, m_vehicles[i][4] - 1, m_vehicles[i][7] - 1);
                } else {
                    drawImageRegion(imgPowerUp, 10 + (m_vehicles[i][0] / 3) * 10 * 2, 0, 10, 15, m_vehicles[i][4] - 1, m_vehicles[i][7] - 1);
                }
            } else {
                if (m_animSeq % 2 == 0) {
                    drawImageRegion(imgPowerUp, 0 + (m_vehicles[i][0] / 3) * 15, 15, 15, 10, m_vehicles[i][4] - 1, m_vehicles[i][7] - 1);
                } else {
                    drawImageRegion(imgPowerUp, 0 + (m_vehicles[i][0] / 3) * 15, 25, 15, 10, m_vehicles[i][4] - 1, m_vehicles[i][7] - 1);
                }
            }

        } else if (m_selectedVehicle == i && m_animSeq < 4) {

            // Count 1 draws one 11x10 piece, count 2 draws four 6x6 pieces in a square around the
            // vehicle, and any other count one 6x6 piece near its middle.
            if (m_vehicles[i][0] == 1 || m_vehicles[i][0] == 3) {
                if (m_animSeq == 1) {
                    drawImageRegion(imgEfx, 18, 34, 11, 10, m_vehicles[i][4] - 3, m_vehicles[i][7] - 1);
                } else if (m_animSeq == 2) {
                    drawImageRegion(imgEfx, 18, 44, 6, 6, m_vehicles[i][4] + 5 - 8, m_vehicles[i][7] + 7 - 6);
                    drawImageRegion(imgEfx, 18, 44, 6, 6, m_vehicles[i][4] + 5 - 1, m_vehicles[i][7] + 7 - 6);
                    drawImageRegion(imgEfx, 18, 44, 6, 6, m_vehicles[i][4] + 5 - 8, m_vehicles[i][7] + 7);
                    drawImageRegion(imgEfx, 18, 44, 6, 6, m_vehicles[i][4] + 5 - 1, m_vehicles[i][7] + 7);
                } else {
                    drawImageRegion(imgEfx, 18, 44, 6, 6, m_vehicles[i][4] + 1, m_vehicles[i][7] + 3);
                }
            } else {
                if (m_animSeq == 1) {
                    drawImageRegion(imgEfx, 18, 44, 11, 10, m_vehicles[i][4] - 1, m_vehicles[i][7] - 3);
                } else if (m_animSeq == 2) {
                    drawImageRegion(imgEfx, 18, 44, 6, 6, m_vehicles[i][4] + 7 - 8, m_vehicles[i][7] + 5 - 6);
                    drawImageRegion(imgEfx, 18, 44, 6, 6, m_vehicles[i][4] + 7 - 1, m_vehicles[i][7] + 5 - 6);
                    drawImageRegion(imgEfx, 18, 44, 6, 6, m_vehicles[i][4] + 7 - 8, m_vehicles[i][7] + 5);
                    drawImageRegion(imgEfx, 18, 44, 6, 6, m_vehicles[i][4] + 7 - 1, m_vehicles[i][7] + 5);
                } else {
                    drawImageRegion(imgEfx, 18, 44, 6, 6, m_vehicles[i][4] + 3, m_vehicles[i][7] + 1);
                }
            }

        } else {
            int u = 0;
            int v = 0;

            // Maps the heading to a tile section: 1 to 0, 3 to 1, 4 to 2 and 2 to 3. Sections 0
            // and 1 are 9 wide and 2 and 3 are 13 wide, so vertical headings draw narrow frames
            // and horizontal ones wide frames; [2] chooses the 1-based row.
            if (m_vehicles[i][0] == 1) {
                u = 0;
                v = m_vehicles[i][2] - 1;
            } else if (m_vehicles[i][0] == 2) {
                u = 3;
                v = m_vehicles[i][2] - 1;
            } else if (m_vehicles[i][0] == 3) {
                u = 1;
                v = m_vehicles[i][2] - 1;
            } else if (m_vehicles[i][0] == 4) {
                u = 2;
                v = m_vehicles[i][2] - 1;
            }

            // blinking indicator phase
            int f = m_animSeq % 3;

            // Phase 0 draws a 2x2 yellow square, phase 1 a 4x4 square and phase 2 nothing, which
            // makes the blink; state 0 and state 2 light different corners of the frame for each
            // heading.
            if (m_vehicles[i][0] == 1) {
                drawTile(u, v, m_vehicles[i][4], m_vehicles[i][7]);
                if (f == 0 && m_vehicles[i][6] == 0) {
                    fillRectColor(m_vehicles[i][4] + 6, m_vehicles[i][7] + 10, 2, 2, packRgb(255, 255, 0));
                } else if (f == 1 && m_vehicles[i][6] == 0) {
                    fillRectColor(m_vehicles[i][4] + 6, m_vehicles[i][7] + 10, 4, 4, packRgb(255, 255, 0));
                }

                if (f == 0 && m_vehicles[i][6] == 2) {
                    fillRectColor(m_vehicles[i][4] + 1, m_vehicles[i][7] + 10, 2, 2, packRgb(255, 255, 0));
                } else if (f == 1 && m_vehicles[i][6] == 2) {
                    fillRectColor(m_vehicles[i][4] - 1, m_vehicles[i][7] + 10, 4, 4, packRgb(255, 255, 0));
                }

            } else if (m_vehicles[i][0] == 2) {
                drawTile(u, v, m_vehicles[i][4], m_vehicles[i][7]);
                if (f == 0 && m_vehicles[i][6] == 0) {
                    fillRectColor(m_vehicles[i][4] + 1, m_vehicles[i][7] + 6, 2, 2, packRgb(255, 255, 0));
                } else if (f == 1 && m_vehicles[i][6] == 0) {
                    fillRectColor(m_vehicles[i][4] - 1, m_vehicles[i][7] + 6, 4, 4, packRgb(255, 255, 0));
                }

                if (f == 0 && m_vehicles[i][6] == 2) {
                    fillRectColor(m_vehicles[i][4] + 1, m_vehicles[i][7] + 1, 2, 2, packRgb(255, 255, 0));
                } else if (f == 1 && m_vehicles[i][6] == 2) {
                    fillRectColor(m_vehicles[i][4] - 1, m_vehicles[i][7] - 1, 4, 4, packRgb(255, 255, 0));
                }

            } else if (m_vehicles[i][0] == 3) {
                drawTile(u, v, m_vehicles[i][4], m_vehicles[i][7]);
                if (f == 0 && m_vehicles[i][6] == 0) {
                    fillRectColor(m_vehicles[i][4] + 1, m_vehicles[i][7] + 1, 2, 2, packRgb(255, 255, 0));
                } else if (f == 1 && m_vehicles[i][6] == 0) {
                    fillRectColor(m_vehicles[i][4] - 1, m_vehicles[i][7] - 1, 4, 4, packRgb(255, 255, 0));
                }

                if (f == 0 && m_vehicles[i][6] == 2) {
                    fillRectColor(m_vehicles[i][4] + 6, m_vehicles[i][7] + 1, 2, 2, packRgb(255, 255, 0));
                } else if (f == 1 && m_vehicles[i][6] == 2) {
                    fillRectColor(m_vehicles[i][4] + 6, m_vehicles[i][7] - 1, 4, 4, packRgb(255, 255, 0));
                }

            } else if (m_vehicles[i][0] == 4) {
                drawTile(u, v, m_vehicles[i][4], m_vehicles[i][7]);
                if (f == 0 && m_vehicles[i][6] == 0) {
                    fillRectColor(m_vehicles[i][4] + 10, m_vehicles[i][7] + 1, 2, 2, packRgb(255, 255, 0));
                } else if (f == 1 && m_vehicles[i][6] == 0) {
                    fillRectColor(m_vehicles[i][4] + 10, m_vehicles[i][7] - 1, 4, 4, packRgb(255, 255, 0));
                }

                if (f == 0 && m_vehicles[i][6] == 2) {
                    fillRectColor(m_vehicles[i][4] + 10, m_vehicles[i][7] + 6, 2, 2, packRgb(255, 255, 0));
                } else if (f == 1 && m_vehicles[i][6] == 2) {
                    fillRectColor(m_vehicles[i][4] + 10, m_vehicles[i][7] + 6, 4, 4, packRgb(255, 255, 0));
                }

            }
        }
    }

}
