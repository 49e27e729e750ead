/*
 * Spawns and routes the moving entities kept in the shared entities table. initEntity picks an
 * entity's side (1 to 4) and 0-or-1 slot from levelIndex, then calls updatePosition to place it
 * just off screen behind the entity whose row index sits in column 5. decideAction later fills
 * column 6 from difficultyLevel and the entity's side and slot. All state is static and shared, so
 * levelIndex, difficultyLevel, screenState2, animPhase and areaSub must be set before these calls,
 * and column 5 must already hold a valid row index before initEntity runs.
 */
import javax.microedition.lcdui.Canvas;

public class GameBase extends Canvas {
    public static int screenState2;
    public static int screenWidth;
    public static int screenHeight;
    public static int originX;
    public static int barX;
    public static int levelIndex;
    public static int animPhase;
    public static int areaSub;
    /**
     * Only element 0 is written here; the forced branches of decideAction set it to 2.
     */
    public static int[] laneState = new int[4];
    /**
     * One row of 15 ints per entity, 60 rows: column 0 is the side, 1 the slot that shifts
     * position by 14 pixels, 4 and 7 are x and y, 5 the row this entity queues behind, 6 the
     * chosen action, 10 the spacing gap and 14 a copy of column 6; columns 2 and 3 are set by
     * initEntity but not read here.
     */
    public static int[][] entities = new int[60][15];
    public long lastTickTime;
    /**
     * Chooses case 1 to 15 in decideAction; any other value skips the per-level table, leaving
     * column 6 to the later steps.
     */
    public static int difficultyLevel;
    public static int actionFlag;
    /**
     * -1 means nothing is selected; decideAction assigns it only while it is -1, so the first
     * entity picked stays selected until other code puts -1 back.
     */
    public static int selectedIndex;

    /**
     * Draws a fresh side and slot for row index; columns it does not write keep their old values,
     * and for levelIndex outside 0 to 8 column 0 also keeps its old side.
     */
    public final void initEntity(int index) {
        switch (levelIndex) {
            case 0:
                // For level 0 a result of 2 from the 1-to-3 draw is remapped to 4, so this level
                // uses only sides 1, 3 and 4, as does level 2.
                entities[index][0] = randomInRange(1, 3);
                if (entities[index][0] == 2) {
                    entities[index][0] = 4;
                }
                break;
            case 1:
                // Level 1 remaps 3 to 4 instead, giving sides 1, 2 and 4.
                entities[index][0] = randomInRange(1, 3);
                if (entities[index][0] == 3) {
                    entities[index][0] = 4;
                }
                break;
            case 2:
                entities[index][0] = randomInRange(1, 3);
                if (entities[index][0] == 2) {
                    entities[index][0] = 4;
                }
                break;
            case 3:
                entities[index][0] = randomInRange(1, 3);
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                entities[index][0] = randomInRange(1, 4);
                break;
            default:
                break;
        }
        // These forced sides win over the level draw because they run after the switch; phase 2
        // forces side 2 only while areaSub is below 6.
        if (screenState2 == 12292) {
            if (animPhase == 1) {
                entities[index][0] = 1;
            } else if (animPhase == 2 && areaSub < 6) {
                entities[index][0] = 2;
            }
        }
        // Column 1 is cleared first so any side not listed below gets slot 0; level 8 draws a slot
        // for every side.
        entities[index][1] = 0;
        if (levelIndex == 1 && entities[index][0] == 4) {
            entities[index][1] = randomInRange(0, 1);
        } else if (levelIndex == 2 && entities[index][0] == 3) {
            entities[index][1] = randomInRange(0, 1);
        } else if (levelIndex == 3 && entities[index][0] == 1) {
            entities[index][1] = randomInRange(0, 1);
        }
        // This chain is separate from the one above, but the two test different levels (1 to 3
        // versus 5 to 8), so at most one of them assigns.
        if (levelIndex == 5 && (entities[index][0] == 2 || entities[index][0] == 4)) {
            entities[index][1] = randomInRange(0, 1);
        } else if (levelIndex == 6 && (entities[index][0] == 1 || entities[index][0] == 3)) {
            entities[index][1] = randomInRange(0, 1);
        } else if (levelIndex == 7 && (entities[index][0] == 1 || entities[index][0] == 3)) {
            entities[index][1] = randomInRange(0, 1);
        } else if (levelIndex == 8) {
            entities[index][1] = randomInRange(0, 1);
        }
        entities[index][2] = randomInRange(1, 5);
        entities[index][3] = 6;
        // Column 10 must be set before updatePosition, which spaces this entity 13 plus this gap
        // from its leader.
        entities[index][10] = randomInRange(5, 10);
        updatePosition(index, 1);
    }

    /**
     * Sets column 6 from difficultyLevel, side and slot; when no branch matches, as for side 2 at
     * level 1 or side 4 at level 4, column 6 keeps its previous value rather than being reset. For
     * example at level 4, side 1 slot 0 gives 1.
     */
    public final void decideAction(int index) {
        switch (difficultyLevel) {
            case 1:
                if (entities[index][0] == 1) {
                    entities[index][6] = randomInRange(1, 2);
                }
                if (entities[index][0] == 3) {
                    entities[index][6] = 1;
                }
                if (entities[index][0] == 4) {
                    entities[index][6] = 0;
                }
                break;
            case 2:
                if (entities[index][0] == 1) {
                    entities[index][6] = 0;
                }
                if (entities[index][0] == 2) {
                    entities[index][6] = randomInRange(1, 2);
                }
                if (entities[index][0] == 4) {
                    entities[index][6] = 1;
                }
                break;
            case 3:
                if (entities[index][0] == 1) {
                    entities[index][6] = randomInRange(1, 2);
                }
                // At this level side 3 splits by slot: slot 0 gets 1, slot 1 gets 0; side 2
                // matches no branch.
                if ((entities[index][0] == 3) && entities[index][1] == 0) {
                    entities[index][6] = 1;
                }
                if ((entities[index][0] == 3) && entities[index][1] == 1) {
                    entities[index][6] = 0;
                }
                if (entities[index][0] == 4) {
                    entities[index][6] = 0;
                }
                break;
            case 4:
                if ((entities[index][0] == 1) && entities[index][1] == 0) {
                    entities[index][6] = 1;
                }
                if ((entities[index][0] == 1) && entities[index][1] == 1) {
                    entities[index][6] = randomInRange(0, 1);
                }
                if (entities[index][0] == 2) {
                    entities[index][6] = 0;
                }
                if (entities[index][0] == 3) {
                    entities[index][6] = randomInRange(1, 2);
                }
                break;
            case 5:
                if (entities[index][0] == 1 || entities[index][0] == 2 || entities[index][0] == 4) {
                    entities[index][6] = randomInRange(1, 2);
                }
                if (entities[index][0] == 3) {
                    entities[index][6] = randomInRange(0, 1);
                }
                break;
            case 6:
                if (entities[index][0] == 1 || entities[index][0] == 3) {
                    entities[index][6] = randomInRange(1, 2);
                }
                if (entities[index][0] == 2 || entities[index][0] == 4) {
                    entities[index][6] = randomInRange(0, 1);
                }
                break;
            case 7:
                if (entities[index][0] == 1 || entities[index][0] == 3) {
                    entities[index][6] = randomInRange(1, 2);
                }
                if (entities[index][0] == 2 || entities[index][0] == 4) {
                    // At levels 7 and 8, slot 1 on sides 2 and 4 is fixed at 0 while slot 0 draws
                    // from 1 to 2.
                    if (entities[index][1] == 0) {
                        entities[index][6] = randomInRange(1, 2);
                    } else {
                        entities[index][6] = 0;
                    }
                }
                break;
            case 8:
                if (entities[index][0] == 1) {
                    entities[index][6] = randomInRange(1, 2);
                }
                if (entities[index][0] == 2 || entities[index][0] == 4) {
                    if (entities[index][1] == 0) {
                        entities[index][6] = randomInRange(1, 2);
                    } else {
                        entities[index][6] = 0;
                    }
                }
                if (entities[index][0] == 3) {
                    entities[index][6] = 1;
                }
                break;
            case 9:
                if (entities[index][0] == 1 || entities[index][0] == 3) {
                    if (entities[index][1] == 0) {
                        entities[index][6] = randomInRange(1, 2);
                    } else {
                        entities[index][6] = 0;
                    }
                }
                if (entities[index][0] == 2) {
                    entities[index][6] = randomInRange(0, 1);
                }
                if (entities[index][0] == 4) {
                    entities[index][6] = randomInRange(1, 2);
                }
                break;
            case 10:
                if (entities[index][0] == 1 || entities[index][0] == 3) {
                    if (entities[index][1] == 0) {
                        entities[index][6] = randomInRange(1, 2);
                    } else {
                        entities[index][6] = 0;
                    }
                }
                if (entities[index][0] == 2) {
                    entities[index][6] = randomInRange(1, 2);
                }
                if (entities[index][0] == 4) {
                    entities[index][6] = randomInRange(0, 1);
                }
                break;
            case 11:
                if (entities[index][0] == 1 || entities[index][0] == 3) {
                    if (entities[index][1] == 0) {
                        entities[index][6] = randomInRange(1, 2);
                    } else {
                        entities[index][6] = randomInRange(0, 1);
                    }
                }
                if (entities[index][0] == 2 || entities[index][0] == 4) {
                    entities[index][6] = randomInRange(1, 2);
                }
                break;
            case 12:
                if ((entities[index][0] == 1) && entities[index][1] == 0) {
                    entities[index][6] = randomInRange(1, 2);
                }
                if ((entities[index][0] == 1) && entities[index][1] == 1) {
                    entities[index][6] = randomInRange(0, 1);
                }
                if (entities[index][0] == 2) {
                    entities[index][6] = randomInRange(0, 1);
                }
                if ((entities[index][0] == 3) && entities[index][1] == 0) {
                    entities[index][6] = randomInRange(1, 2);
                }
                if ((entities[index][0] == 3) && entities[index][1] == 1) {
                    entities[index][6] = 1;
                }
                if (entities[index][0] == 4) {
                    entities[index][6] = 0;
                }
                break;
            case 13:
                if ((entities[index][0] == 1) && entities[index][1] == 0) {
                    entities[index][6] = randomInRange(1, 2);
                }
                if ((entities[index][0] == 1) && entities[index][1] == 1) {
                    entities[index][6] = 1;
                }
                if ((entities[index][0] == 2) && entities[index][1] == 0) {
                    entities[index][6] = randomInRange(1, 2);
                }
                if ((entities[index][0] == 2) && entities[index][1] == 1) {
                    entities[index][6] = 0;
                }
                if ((entities[index][0] == 3) && entities[index][1] == 0) {
                    entities[index][6] = randomInRange(1, 2);
                }
                if ((entities[index][0] == 3) && entities[index][1] == 1) {
                    entities[index][6] = randomInRange(0, 1);
                }
                if ((entities[index][0] == 4) && entities[index][1] == 0) {
                    entities[index][6] = randomInRange(1, 2);
                }
                if ((entities[index][0] == 4) && entities[index][1] == 1) {
                    entities[index][6] = 0;
                }
                break;
            case 14:
                if ((entities[index][0] == 1) && entities[index][1] == 0) {
                    entities[index][6] = randomInRange(1, 2);
                }
                if ((entities[index][0] == 1) && entities[index][1] == 1) {
                    entities[index][6] = 0;
                }
                if ((entities[index][0] == 2) && entities[index][1] == 0) {
                    entities[index][6] = randomInRange(1, 2);
                }
                if ((entities[index][0] == 2) && entities[index][1] == 1) {
                    entities[index][6] = 0;
                }
                if ((entities[index][0] == 3) && entities[index][1] == 0) {
                    entities[index][6] = randomInRange(1, 2);
                }
                if ((entities[index][0] == 3) && entities[index][1] == 1) {
                    entities[index][6] = randomInRange(0, 1);
                }
                if ((entities[index][0] == 4) && entities[index][1] == 0) {
                    entities[index][6] = randomInRange(1, 2);
                }
                if ((entities[index][0] == 4) && entities[index][1] == 1) {
                    entities[index][6] = 0;
                }
                break;
            case 15:
                if ((entities[index][0] == 1) && entities[index][1] == 0) {
                    entities[index][6] = randomInRange(1, 2);
                }
                if ((entities[index][0] == 1) && entities[index][1] == 1) {
                    entities[index][6] = randomInRange(0, 1);
                }
                if ((entities[index][0] == 2) && entities[index][1] == 0) {
                    entities[index][6] = randomInRange(1, 2);
                }
                if ((entities[index][0] == 2) && entities[index][1] == 1) {
                    entities[index][6] = 0;
                }
                if ((entities[index][0] == 3) && entities[index][1] == 0) {
                    entities[index][6] = randomInRange(1, 2);
                }
                if ((entities[index][0] == 3) && entities[index][1] == 1) {
                    entities[index][6] = randomInRange(0, 1);
                }
                if ((entities[index][0] == 4) && entities[index][1] == 0) {
                    entities[index][6] = randomInRange(1, 2);
                }
                if ((entities[index][0] == 4) && entities[index][1] == 1) {
                    entities[index][6] = 0;
                }
                break;
            default:
                break;
        }
        // Forced choices in state 12292 override the table: phase 1 always ends with action 1, and
        // phase 4 also rebuilds the entity as side 1, slot 0.
        if (screenState2 == 12292) {
            if (animPhase == 1) {
                actionFlag = 1;
                // At areaSub 0 and 10 the first laneState entry is also set to 2.
                if (areaSub == 0) {
                    entities[index][6] = 1;
                    laneState[0] = 2;
                } else if (areaSub == 10) {
                    entities[index][6] = 1;
                    laneState[0] = 2;
                } else {
                    entities[index][6] = 1;
                }
            } else if (animPhase == 4) {
                actionFlag = 1;
                if (areaSub >= 0 || areaSub <= 4) {
                    entities[index][6] = 1;
                    entities[index][0] = 1;
                    entities[index][1] = 0;
                    entities[index][2] = 1;
                    // In this forced case x comes from originX rather than the map, and y is set
                    // to 0 instead of an off-screen value.
                    entities[index][4] = originX + 40;
                    entities[index][7] = 0;
                    if (areaSub == 0) {
                        laneState[0] = 2;
                    }
                }
            }
        }
        // An action of 2 becomes 1 whenever this extra draw returns 1, so 2 survives only when it
        // returns something else.
        if (entities[index][6] == 2 && randomInRange(1, 2) == 1) {
            entities[index][6] = 1;
        }
        // For difficulty 3, 6, 9, 12 and 15 the final action is copied into column 14; at other
        // levels column 14 keeps whatever it held.
        if (difficultyLevel % 3 == 0) {
            entities[index][14] = entities[index][6];
        }
        // In state 12294, or in 12293 from difficulty 3 up, an entity ending with action 1 may
        // become the selected one if none is selected yet; it is chosen only when randomInRange(1,
        // barX) returns 1.
        if (((screenState2 == 12293 && difficultyLevel >= 3) || screenState2 == 12294)
                && entities[index][6] == 1 && selectedIndex == -1) {
            if (randomInRange(1, barX) == 1) {
                selectedIndex = index;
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
        if (entities[index][0] == 1) {
            if (GameData.mapA[levelIndex][0] != -1) {
                entities[index][4] = GameData.mapA[levelIndex][0] + 3 + (entities[index][1] * 14);
            } else {
                entities[index][4] = GameData.mapA[levelIndex][20] + 3 + (entities[index][1] * 14);
            }
            if (flag == 1) {
                // y is at most -13: the entity sits 13 + gap above its leader when that is further
                // up. Leader y -20 with gap 7 gives -40; leader y 50 gives 30, which is not below
                // -13, so -13 is used.
                if (entities[entities[index][5]][7] - (13 + entities[index][10]) < -13) {
                    entities[index][7] = entities[entities[index][5]][7] - (13 + entities[index][10]);
                } else {
                    entities[index][7] = -13;
                }
            }
        } else if (entities[index][0] == 2) {
            // Side 2 tests column 8 for -1 but reads its value from column 9, using column 29
            // otherwise.
            if (GameData.mapA[levelIndex][8] != -1) {
                entities[index][7] = GameData.mapA[levelIndex][9] + 3 + (entities[index][1] * 14);
            } else {
                entities[index][7] = GameData.mapA[levelIndex][29] + 3 + (entities[index][1] * 14);
            }
            if (flag == 1) {
                // Mirrors side 1 on the right: x is at least screenWidth, or leader x + 13 + gap
                // when that is larger; screenWidth 176, leader x 180 and gap 5 give 198.
                if (entities[entities[index][5]][4] + (13 + entities[index][10]) > screenWidth) {
                    entities[index][4] = entities[entities[index][5]][4] + (13 + entities[index][10]);
                } else {
                    entities[index][4] = screenWidth;
                }
            }
        } else if (entities[index][0] == 3) {
            if (GameData.mapA[levelIndex][16] != -1) {
                // Side 3 subtracts 11 and the slot offset, where sides 1 and 2 add 3 and the
                // offset.
                entities[index][4] = GameData.mapA[levelIndex][16] - 11 - (entities[index][1] * 14);
            } else {
                entities[index][4] = GameData.mapA[levelIndex][4] - 11 - (entities[index][1] * 14);
            }
            if (flag == 1) {
                // y is at least screenHeight, stacking below a leader already at or past the
                // bottom edge.
                if (entities[entities[index][5]][7] + (13 + entities[index][10]) > screenHeight) {
                    entities[index][7] = entities[entities[index][5]][7] + (13 + entities[index][10]);
                } else {
                    entities[index][7] = screenHeight;
                }
            }
        } else if (entities[index][0] == 4) {
            // Like side 2, the test uses one column (24) and the value another (25), with column
            // 13 as the other source; here the 13 and the slot offset are subtracted.
            if (GameData.mapA[levelIndex][24] != -1) {
                entities[index][7] = GameData.mapA[levelIndex][25] - 13 - (entities[index][1] * 14);
            } else {
                entities[index][7] = GameData.mapA[levelIndex][13] - 13 - (entities[index][1] * 14);
            }
            if (flag == 1) {
                // x is at most -13, moving further left only when the leader's x minus 13 + gap
                // lies below -13.
                if (entities[entities[index][5]][4] - (13 + entities[index][10]) < -13) {
                    entities[index][4] = entities[entities[index][5]][4] - (13 + entities[index][10]);
                } else {
                    entities[index][4] = -13;
                }
            }
        }
    }
}
