/*
 * Moves and draws up to 60 entities that live as rows of the static table coordA. Column 0 holds a
 * direction from 1 to 4, column 12 a phase, column 5 a linked row, and columns 4 and 7 the two
 * coordinates: directions 2 and 4 travel along column 4, and directions 1 and 3 along column 7.
 * advanceEntity and updateEntity make one step per call against bounds read from LevelData.mapA or
 * mapB for the current level, then call drawTile with the tile index for that step. moveEntityTo
 * decides, once an entity reaches a line, whether it is held there or scored. All state is static,
 * so every instance shares it.
 */
import javax.microedition.lcdui.Canvas;

public class GameBase extends Canvas
{
    public Thread gameThread;

    public static final int[] cornerIndexC = {2, 4, 6, 3};
    public static final int[] cornerIndexS = {0, 0, 2, 7};

    /**
     * updateEntity changes no state while this is 4120 or 4121. moveEntityTo stops the column 8
     * count when it is 12292 and mapSub is below 8.
     */
    public static int screenState2;

    public static int scroll;
    /**
     * Selects the row of LevelData.mapA and mapB that supplies every bound used by the movement
     * methods.
     */
    public static int level;
    /**
     * Read only together with screenState2 12292, where a value of 8 or more keeps the column 8
     * count running.
     */
    public static int mapSub;

    /**
     * Read in groups of four, one group per direction: moveEntityTo reads index (direction - 1) *
     * 4 or the one after it, with -500 meaning an empty entry.
     */
    public static int[] coord = new int[16];
    /**
     * One entry per direction, indexed by column 0 minus 1; moveEntityTo tests it by remainder and
     * against 0 and 1.
     */
    public static int[] canAscend = new int[4];
    // per entity row: index 5 holds the linked entity's row, or -500 when there is none
    public static int[][] coordA = new int[60][15];
    /**
     * When force_sid is 6 and my_sid equals an entity's row, moveEntityTo skips two of its hold
     * conditions for that entity.
     */
    public static int my_sid;
    public static int force_sid;

    /**
     * Makes one step per call, so the caller repeats the call to run a whole sequence. Phase 0
     * repeats a 4-unit move toward a mapA bound (index 29, 4, 13 or 20 for directions 1 to 4).
     * Each of the next three calls makes one fixed offset step and moves the phase on, ending at
     * 3. At phase 3, or with a direction outside 1 to 4, no branch matches, so the call neither
     * moves nor draws.
     */
    public final void advanceEntity(int ii)
    {
        if (coordA[ii][0] == 1)
        {
            // The increasing directions test the coordinate plus 13 against the bound. With bound
            // 100 and column 7 at 80: 93 < 100 gives 84, then 97 gives 88, and then 101 switches
            // to phase 1.
            if (coordA[ii][7] + 13 < LevelData.mapA[level][29] && coordA[ii][12] == 0)
            {
                coordA[ii][7] = coordA[ii][7] + 4;
                drawTile(0, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
            }
            else if (coordA[ii][7] + 13 >= LevelData.mapA[level][29] && coordA[ii][12] == 0)
            {
                coordA[ii][12] = 1;
                coordA[ii][4]--;
                // Column 7 is set from the bound rather than advanced, so the turn starts at the
                // same place however far the last 4-unit step overshot. In the example above it
                // becomes 92.
                coordA[ii][7] = LevelData.mapA[level][29] - 8;
                drawTile(11, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
            }
            else if (coordA[ii][12] == 1)
            {
                coordA[ii][12] = 2;
                coordA[ii][4] = coordA[ii][4] - 3;
                coordA[ii][7] = coordA[ii][7] + 5;
                drawTile(6, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
            }
            else if (coordA[ii][12] == 2)
            {
                coordA[ii][12] = 3;
                coordA[ii][4] = coordA[ii][4] - 5;
                coordA[ii][7] = coordA[ii][7] + 4;
                drawTile(13, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
                // The increment comes after drawTile, so the stored coordinate ends one unit past
                // where the last tile was drawn.
                coordA[ii][7]++;
            }
        }
        else if (coordA[ii][0] == 2)
        {
            // The decreasing directions compare the coordinate itself, without the 13 offset.
            if (coordA[ii][4] > LevelData.mapA[level][4] && coordA[ii][12] == 0)
            {
                coordA[ii][4] = coordA[ii][4] - 4;
                drawTile(3, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
            }
            else if (coordA[ii][4] <= LevelData.mapA[level][4] && coordA[ii][12] == 0)
            {
                coordA[ii][12] = 1;
                // Snapped to 6 below the bound whatever the overshoot, as with direction 1.
                coordA[ii][4] = LevelData.mapA[level][4] - 6;
                coordA[ii][7]--;
                drawTile(14, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
            }
            else if (coordA[ii][12] == 1)
            {
                coordA[ii][12] = 2;
                coordA[ii][4] = coordA[ii][4] - 3;
                coordA[ii][7] = coordA[ii][7] - 4;
                drawTile(5, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
            }
            else if (coordA[ii][12] == 2)
            {
                coordA[ii][12] = 3;
                coordA[ii][4]--;
                coordA[ii][7] = coordA[ii][7] - 5;
                drawTile(9, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
                // Applied after drawing, like the final increment of direction 1.
                coordA[ii][4]--;
            }
        }
        else if (coordA[ii][0] == 3)
        {
            // Column 7 falls by 4 until it is at or below mapA index 13.
            if (coordA[ii][7] > LevelData.mapA[level][13] && coordA[ii][12] == 0)
            {
                coordA[ii][7] = coordA[ii][7] - 4;
                drawTile(1, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
            }
            else if (coordA[ii][7] <= LevelData.mapA[level][13] && coordA[ii][12] == 0)
            {
                coordA[ii][12] = 1;
                coordA[ii][4]++;
                coordA[ii][7] = coordA[ii][7] - 4;
                drawTile(8, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
            }
            else if (coordA[ii][12] == 1)
            {
                coordA[ii][12] = 2;
                coordA[ii][4]++;
                coordA[ii][7] = coordA[ii][7] - 4;
                drawTile(7, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
            }
            else if (coordA[ii][12] == 2)
            {
                coordA[ii][12] = 3;
                coordA[ii][4] = coordA[ii][4] + 3;
                coordA[ii][7] = coordA[ii][7] - 2;
                drawTile(15, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
                coordA[ii][7] = coordA[ii][7];
            }
        }
        else if (coordA[ii][0] == 4)
        {
            // Mirrors direction 1 along column 4, with the same 13 offset. With bound 60, column 4
            // moves 40, 44 and then 48; 48 + 13 = 61 switches to phase 1.
            if (coordA[ii][4] + 13 < LevelData.mapA[level][20] && coordA[ii][12] == 0)
            {
                coordA[ii][4] = coordA[ii][4] + 4;
                drawTile(2, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
            }
            else if (coordA[ii][4] + 13 >= LevelData.mapA[level][20] && coordA[ii][12] == 0)
            {
                coordA[ii][12] = 1;
                // Column 4 is snapped to 6 below the bound, and column 7 is left unchanged on this
                // step.
                coordA[ii][4] = LevelData.mapA[level][20] - 6;
                drawTile(12, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
            }
            else if (coordA[ii][12] == 1)
            {
                coordA[ii][12] = 2;
                coordA[ii][4] = coordA[ii][4] + 5;
                coordA[ii][7] = coordA[ii][7] + 2;
                drawTile(4, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
            }
            else if (coordA[ii][12] == 2)
            {
                coordA[ii][12] = 3;
                coordA[ii][4] = coordA[ii][4] + 3;
                coordA[ii][7] = coordA[ii][7] + 4;
                drawTile(10, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
                coordA[ii][4]++;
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
        if (coordA[ii][0] == 1)
        {
            // With mapB index 5 at 200 and column 7 at 160: 190 < 204, so it steps to 165. At 175,
            // 205 is not below 204, so the next call takes the phase 2 branch.
            if (coordA[ii][7] + 30 < LevelData.mapB[level][5] + 4)
            {
                if (screenState2 != 4120 && screenState2 != 4121)
                {
                    coordA[ii][12] = 1;
                    coordA[ii][7] = coordA[ii][7] + 5;
                    // Caps column 7 at 14 below the linked row's column 7. With the linked row at
                    // 50 and a step reaching 40: 40 > 35, so it becomes 36.
                    if (coordA[ii][5] != -500 && coordA[ii][7] > coordA[coordA[ii][5]][7] - 15)
                        coordA[ii][7] = coordA[coordA[ii][5]][7] - 13 - 1;
                }
                drawTile(0, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
                return;
            }
            // Phase 0 lands here when the entity starts inside the 30-unit range and never took an
            // approach step.
            if (coordA[ii][12] == 0 || coordA[ii][12] == 1)
            {
                if (screenState2 != 4120 && screenState2 != 4121)
                {
                    coordA[ii][12] = 2;
                    coordA[ii][7] = coordA[ii][7] + 5;
                    if (coordA[ii][5] != -500 && coordA[ii][7] > coordA[coordA[ii][5]][7] - 15)
                        coordA[ii][7] = coordA[coordA[ii][5]][7] - 13 - 1;
                }
                drawTile(10, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
                return;
            }
            if (coordA[ii][12] == 2)
            {
                if (screenState2 != 4120 && screenState2 != 4121)
                {
                    coordA[ii][12] = 3;
                    coordA[ii][4]++;
                    coordA[ii][7] = coordA[ii][7] + 5;
                    if (coordA[ii][5] != -500 && coordA[ii][7] > coordA[coordA[ii][5]][7] - 15)
                        coordA[ii][7] = coordA[coordA[ii][5]][7] - 13 - 1;
                }
                drawTile(4, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
                return;
            }
            // Phases 3, 4 and 6 take this branch, and phase 5 skips it.
            if (coordA[ii][12] != 5)
            {
                // Once within 2 of the bound, column 7 is set absolutely to 2 past it instead of
                // being advanced.
                if (coordA[ii][7] >= LevelData.mapB[level][5] - 2)
                {
                    if (screenState2 != 4120 && screenState2 != 4121)
                    {
                        coordA[ii][12] = 5;
                        coordA[ii][4] = coordA[ii][4] + 6;
                        coordA[ii][7] = LevelData.mapB[level][5] + 2;
                        if (coordA[ii][5] != -500 && coordA[ii][7] > coordA[coordA[ii][5]][7] - 15)
                        {
                            // The clamp also pulls column 4 back by 5, undoing most of the 6-unit
                            // step it just made.
                            coordA[ii][4] = coordA[ii][4] - 5;
                            coordA[ii][7] = coordA[coordA[ii][5]][7] - 13 - 1;
                        }
                    }
                    drawTile(12, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
                    return;
                }
                if (screenState2 != 4120 && screenState2 != 4121)
                {
                    coordA[ii][12] = 4;
                    coordA[ii][4] = coordA[ii][4] + 3;
                    coordA[ii][7] = coordA[ii][7] + 4;
                    if (coordA[ii][5] != -500 && coordA[ii][7] > coordA[coordA[ii][5]][7] - 15)
                    {
                        coordA[ii][4]--;
                        coordA[ii][7] = coordA[coordA[ii][5]][7] - 13 - 1;
                    }
                }
                drawTile(4, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
                return;
            }
            // Only phase 5 reaches this point.
            if (screenState2 != 4120 && screenState2 != 4121)
            {
                coordA[ii][12] = 6;
                coordA[ii][4] = coordA[ii][4] + 7;
                coordA[ii][7] = coordA[ii][7] + 2;
                if (coordA[ii][5] != -500 && coordA[ii][7] > coordA[coordA[ii][5]][7] - 15)
                {
                    coordA[ii][4] = coordA[ii][4] - 6;
                    coordA[ii][7] = coordA[coordA[ii][5]][7] - 13 - 1;
                }
            }
            drawTile(2, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
            // When movement is frozen, control falls through to the end of the method without this
            // increment.
            if (screenState2 != 4120 && screenState2 != 4121)
            {
                coordA[ii][7]++;
                return;
            }
        }
        else if (coordA[ii][0] == 2)
        {
            // With mapB index 8 at 50 and column 4 at 100: 70 > 39, so it steps to 95. Once column
            // 4 is 69 or less the phases begin.
            if (coordA[ii][4] - 30 > LevelData.mapB[level][8] - 11)
            {
                if (screenState2 != 4120 && screenState2 != 4121)
                {
                    coordA[ii][12] = 1;
                    coordA[ii][4] = coordA[ii][4] - 5;
                    // Pushes column 4 back to 14 past the linked row. With the linked row at 60
                    // and a step reaching 70: 70 <= 75, so it becomes 74.
                    if (coordA[ii][5] != -500 && coordA[ii][4] <= coordA[coordA[ii][5]][4] + 15)
                        coordA[ii][4] = coordA[coordA[ii][5]][4] + 14;
                }
                drawTile(3, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
                return;
            }
            if (coordA[ii][12] == 0 || coordA[ii][12] == 1)
            {
                if (screenState2 != 4120 && screenState2 != 4121)
                {
                    coordA[ii][12] = 2;
                    coordA[ii][4] = coordA[ii][4] - 8;
                    coordA[ii][7]++;
                    if (coordA[ii][5] != -500 && coordA[ii][4] <= coordA[coordA[ii][5]][4] + 15)
                        coordA[ii][4] = coordA[coordA[ii][5]][4] + 14;
                }
                drawTile(13, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
                return;
            }
            if (coordA[ii][12] == 2)
            {
                if (screenState2 != 4120 && screenState2 != 4121)
                {
                    coordA[ii][12] = 3;
                    coordA[ii][4] = coordA[ii][4] - 6;
                    coordA[ii][7] = coordA[ii][7] + 4;
                    if (coordA[ii][5] != -500 && coordA[ii][4] <= coordA[coordA[ii][5]][4] + 15)
                    {
                        coordA[ii][4] = coordA[coordA[ii][5]][4] + 14;
                        // On this clamp column 7 gives back 3 of its 4-unit step.
                        coordA[ii][7] = coordA[ii][7] - 3;
                    }
                }
                drawTile(6, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
                return;
            }
            if (coordA[ii][12] != 5)
            {
                // At or below 6 under the bound, column 4 is set to 10 under it rather than
                // stepped.
                if (coordA[ii][4] <= LevelData.mapB[level][8] - 6)
                {
                    if (screenState2 != 4120 && screenState2 != 4121)
                    {
                        coordA[ii][12] = 5;
                        coordA[ii][4] = LevelData.mapB[level][8] - 10;
                        coordA[ii][7] = coordA[ii][7] + 4;
                        if (coordA[ii][5] != -500 && coordA[ii][4] <= coordA[coordA[ii][5]][4] + 15)
                        {
                            coordA[ii][4] = coordA[coordA[ii][5]][4] + 14;
                            coordA[ii][7] = coordA[ii][7] - 3;
                        }
                    }
                    drawTile(11, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
                    return;
                }
                if (screenState2 != 4120 && screenState2 != 4121)
                {
                    coordA[ii][12] = 4;
                    coordA[ii][4] = coordA[ii][4] - 4;
                    coordA[ii][7] = coordA[ii][7] + 3;
                    if (coordA[ii][5] != -500 && coordA[ii][4] <= coordA[coordA[ii][5]][4] + 15)
                    {
                        coordA[ii][4] = coordA[coordA[ii][5]][4] + 14;
                        coordA[ii][7]--;
                    }
                }
                drawTile(6, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
                return;
            }
            // Unlike the other steps of this direction, the phase 5 step applies no clamp against
            // the linked row.
            if (screenState2 != 4120 && screenState2 != 4121)
            {
                coordA[ii][12] = 6;
                coordA[ii][7] = coordA[ii][7] + 4;
            }
            drawTile(0, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
            if (screenState2 != 4120 && screenState2 != 4121)
            {
                // Applied after drawing. When frozen, control falls to the method end instead.
                coordA[ii][4]--;
                return;
            }
        }
        else if (coordA[ii][0] == 3)
        {
            // Column 7 steps down by 5 while it stays more than 19 above mapB index 13.
            if (coordA[ii][7] - 30 > LevelData.mapB[level][13] - 11)
            {
                if (screenState2 != 4120 && screenState2 != 4121)
                {
                    coordA[ii][12] = 1;
                    coordA[ii][7] = coordA[ii][7] - 5;
                    // Keeps column 7 at least 14 above the linked row. With the linked row at 30
                    // and a step reaching 40: 40 <= 45, so it becomes 44.
                    if (coordA[ii][5] != -500 && coordA[ii][7] <= coordA[coordA[ii][5]][7] + 15)
                        coordA[ii][7] = coordA[coordA[ii][5]][7] + 14;
                }
                drawTile(1, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
                return;
            }
            if (coordA[ii][12] == 0 || coordA[ii][12] == 1)
            {
                if (screenState2 != 4120 && screenState2 != 4121)
                {
                    coordA[ii][12] = 2;
                    coordA[ii][4]--;
                    coordA[ii][7] = coordA[ii][7] - 5;
                    if (coordA[ii][5] != -500 && coordA[ii][7] <= coordA[coordA[ii][5]][7] + 15)
                        coordA[ii][7] = coordA[coordA[ii][5]][7] + 14;
                }
                drawTile(9, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
                return;
            }
            if (coordA[ii][12] == 2)
            {
                if (screenState2 != 4120 && screenState2 != 4121)
                {
                    coordA[ii][12] = 3;
                    coordA[ii][4] = coordA[ii][4] - 2;
                    coordA[ii][7] = coordA[ii][7] - 4;
                    if (coordA[ii][5] != -500 && coordA[ii][7] <= coordA[coordA[ii][5]][7] + 15)
                    {
                        coordA[ii][4]++;
                        coordA[ii][7] = coordA[coordA[ii][5]][7] + 14;
                    }
                }
                drawTile(5, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
                return;
            }
            if (coordA[ii][12] != 5)
            {
                // At or below 6 under the bound, column 7 is set to 10 under it, and column 4
                // jumps back by 8.
                if (coordA[ii][7] <= LevelData.mapB[level][13] - 6)
                {
                    if (screenState2 != 4120 && screenState2 != 4121)
                    {
                        coordA[ii][12] = 5;
                        coordA[ii][4] = coordA[ii][4] - 8;
                        coordA[ii][7] = LevelData.mapB[level][13] - 10;
                        if (coordA[ii][5] != -500 && coordA[ii][7] <= coordA[coordA[ii][5]][7] + 15)
                        {
                            coordA[ii][4] = coordA[ii][4] + 7;
                            coordA[ii][7] = coordA[coordA[ii][5]][7] + 14;
                        }
                    }
                    drawTile(14, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
                    return;
                }
                if (screenState2 != 4120 && screenState2 != 4121)
                {
                    coordA[ii][12] = 4;
                    coordA[ii][4] = coordA[ii][4] - 3;
                    coordA[ii][7] = coordA[ii][7] - 4;
                    if (coordA[ii][5] != -500 && coordA[ii][7] <= coordA[coordA[ii][5]][7] + 15)
                    {
                        coordA[ii][4]++;
                        coordA[ii][7] = coordA[coordA[ii][5]][7] + 14;
                    }
                }
                drawTile(5, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
                return;
            }
            if (screenState2 != 4120 && screenState2 != 4121)
            {
                coordA[ii][12] = 6;
                // A clamp here undoes 6 of this 7-unit drop in column 4.
                coordA[ii][4] = coordA[ii][4] - 7;
                coordA[ii][7]--;
                if (coordA[ii][5] != -500 && coordA[ii][7] <= coordA[coordA[ii][5]][7] + 15)
                {
                    coordA[ii][4] = coordA[ii][4] + 6;
                    coordA[ii][7] = coordA[coordA[ii][5]][7] + 14;
                }
            }
            drawTile(3, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
            if (screenState2 != 4120 && screenState2 != 4121)
            {
                coordA[ii][7]--;
                return;
            }
        }
        else if (coordA[ii][0] == 4)
        {
            // The bound is mapB index 0 plus 4. With index 0 at 100 and column 4 at 60: 90 < 104,
            // so it steps to 65.
            if (coordA[ii][4] + 30 < LevelData.mapB[level][0] + 2 + 2)
            {
                if (screenState2 != 4120 && screenState2 != 4121)
                {
                    coordA[ii][12] = 1;
                    coordA[ii][4] = coordA[ii][4] + 5;
                    // Caps column 4 at 14 below the linked row. With the linked row at 80 and a
                    // step reaching 70: 70 >= 65, so it becomes 66.
                    if (coordA[ii][5] != -500 && coordA[ii][4] >= coordA[coordA[ii][5]][4] - 13 - 2)
                        coordA[ii][4] = coordA[coordA[ii][5]][4] - 13 - 1;
                }
                drawTile(2, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
                return;
            }
            if (coordA[ii][12] == 0 || coordA[ii][12] == 1)
            {
                if (screenState2 != 4120 && screenState2 != 4121)
                {
                    coordA[ii][12] = 2;
                    coordA[ii][4] = coordA[ii][4] + 5;
                    coordA[ii][7] = coordA[ii][7] - 2;
                    if (coordA[ii][5] != -500 && coordA[ii][4] >= coordA[coordA[ii][5]][4] - 13 - 2)
                    {
                        coordA[ii][4] = coordA[coordA[ii][5]][4] - 13 - 1;
                        coordA[ii][7]++;
                    }
                }
                drawTile(15, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
                return;
            }
            if (coordA[ii][12] == 2)
            {
                if (screenState2 != 4120 && screenState2 != 4121)
                {
                    coordA[ii][12] = 3;
                    coordA[ii][4] = coordA[ii][4] + 8;
                    coordA[ii][7] = coordA[ii][7] - 6;
                    if (coordA[ii][5] != -500 && coordA[ii][4] >= coordA[coordA[ii][5]][4] - 13 - 2)
                    {
                        coordA[ii][4] = coordA[coordA[ii][5]][4] - 13 - 1;
                        coordA[ii][7] = coordA[ii][7] + 5;
                    }
                }
                drawTile(7, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
                return;
            }
            // This direction tests phase 5 before the bound, and phases 3, 4 and 6 take the else
            // branch. That is the same split the other directions make with their != 5 test.
            if (coordA[ii][12] == 5)
            {
                if (screenState2 != 4120 && screenState2 != 4121)
                {
                    coordA[ii][12] = 6;
                    coordA[ii][7] = coordA[ii][7] - 4;
                }
                drawTile(1, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
                if (screenState2 != 4120 && screenState2 != 4121)
                {
                    coordA[ii][4]++;
                    return;
                }
            }
            else
            {
                if (coordA[ii][4] >= LevelData.mapB[level][0] - 4)
                {
                    if (screenState2 != 4120 && screenState2 != 4121)
                    {
                        coordA[ii][12] = 5;
                        // Column 4 is set to 4 past mapB index 0, the same value used in the
                        // approach bound.
                        coordA[ii][4] = LevelData.mapB[level][0] + 2 + 2;
                        coordA[ii][7] = coordA[ii][7] - 5;
                        if (coordA[ii][5] != -500 && coordA[ii][4] >= coordA[coordA[ii][5]][4] - 13 - 2)
                        {
                            coordA[ii][4] = coordA[coordA[ii][5]][4] - 13 - 1;
                            coordA[ii][7] = coordA[ii][7] + 4;
                        }
                    }
                    drawTile(8, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
                    return;
                }
                if (screenState2 != 4120 && screenState2 != 4121)
                {
                    coordA[ii][12] = 4;
                    coordA[ii][4] = coordA[ii][4] + 4;
                    coordA[ii][7] = coordA[ii][7] - 3;
                    if (coordA[ii][5] != -500 && coordA[ii][4] >= coordA[coordA[ii][5]][4] - 13 - 2)
                    {
                        coordA[ii][4] = coordA[coordA[ii][5]][4] - 13 - 1;
                        coordA[ii][7]++;
                    }
                }
                drawTile(7, coordA[ii][2] - 1, coordA[ii][4], coordA[ii][7]);
            }
        }
    }

    /**
     * Does nothing until the entity's moving coordinate reaches sideLim. From then on the entity
     * is either held on the line, with its column 8 count raised each call, or passed to
     * scoreEntity with column 6 moved from 0, 1 or 2 to 3, 4 or 5. Column 6 values of 3 or more
     * never reach scoreEntity. They can still be held through the linked-row clause.
     */
    public final void moveEntityTo(int ii, int sideLim, int edxX, int edxY, int sideLength)
    {
        // Directions 1 and 4 reach the line from below, and directions 2 and 3 from above.
        if (coordA[ii][0] == 1 && coordA[ii][7] >= sideLim ||
            coordA[ii][0] == 2 && coordA[ii][4] <= sideLim ||
            coordA[ii][0] == 3 && coordA[ii][7] <= sideLim ||
            coordA[ii][0] == 4 && coordA[ii][4] >= sideLim)
        {
            // The entity is held if any of three clauses holds. Column 6 is 0 and this direction's
            // canAscend is not a multiple of 3. Or column 6 is 1 or 2 and canAscend is not 1 mod
            // 2. Or the linked row has the same column 6 value, which is not 1 mod 3, and the
            // linked row's column 6 is not 6. Java's remainder keeps the sign, so a negative odd
            // canAscend gives -1 and also counts as not 1.
            if (coordA[ii][6] == 0 && canAscend[coordA[ii][0] - 1] % 3 != 0
                || (coordA[ii][6] == 1 || coordA[ii][6] == 2) && canAscend[coordA[ii][0] - 1] % 2 != 1
                   && (force_sid != 6 || my_sid != ii)
                || coordA[ii][5] != -500 && coordA[coordA[ii][5]][6] == coordA[ii][6] && coordA[ii][6] % 3 != 1
                   && coordA[coordA[ii][5]][6] != 6 && (force_sid != 6 || my_sid != ii))
            {
                // Snaps the coordinate back onto the line so an overshooting step leaves no gap.
                if (coordA[ii][0] == 1 || coordA[ii][0] == 3)
                    coordA[ii][7] = sideLim;
                else coordA[ii][4] = sideLim;
                if (screenState2 != 12292 || mapSub >= 8) coordA[ii][8]++;
                // Column 1 chooses the entry in this direction's group of coord: 0 reads the
                // second entry and 1 the first. For direction 3, those are coord[9] and coord[8].
                // When the chosen entry is set and canAscend and column 6 form the pair 0/1 or
                // 1/0, the count is cut to nine tenths with integer division, so 57 becomes 51 and
                // 1 becomes 0.
                if (
                    ((coordA[ii][1] == 0 && coord[(coordA[ii][0] - 1) * 4 + 1] != -500) ||
                     (coordA[ii][1] == 1 && coord[(coordA[ii][0] - 1) * 4] != -500))
                    && (canAscend[coordA[ii][0] - 1] == 0 && coordA[ii][6] == 1 ||
                        canAscend[coordA[ii][0] - 1] == 1 && coordA[ii][6] == 0)
                )
                    coordA[ii][8] = (coordA[ii][8] * 9) / 10;
                // Only an exact 200 triggers the reset to 100. A count that the nine-tenths cut
                // carries past 200 keeps growing.
                if (coordA[ii][8] == 200)
                {
                    coordA[ii][8] = 100;
                    return;
                }
            }
            else
            {
                // scoreEntity is called before column 6 changes, so it sees the entity's old
                // column 6 value.
                if (coordA[ii][6] == 0)
                {
                    scoreEntity(ii);
                    coordA[ii][6] = 3;
                    return;
                }
                if (coordA[ii][6] == 1)
                {
                    scoreEntity(ii);
                    coordA[ii][6] = 4;
                    return;
                }
                if (coordA[ii][6] == 2)
                {
                    scoreEntity(ii);
                    coordA[ii][6] = 5;
                }
            }
        }
    }
}
