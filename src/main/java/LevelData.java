/**
 * Holds static lookup tables and a few mutable tuning values for level progression, animation,
 * sprites and board layout, with no methods of its own. Two counters hand out consecutive small
 * integers to named constants while the class initializes. Several tables share row counts:
 * five-row mission tables, nine-row tutorial frame and road layout tables, and fifteen-entry
 * per-level tables. Zero padding keeps the rows of each table the same length, except
 * in missionDialogTextIds.
 */
public final class LevelData
{
    public static int mainMenuCount = 7;

    /**
     * Static fields initialize in textual order, so this counter is 0 when optionSound reads it; the
     * post-increments give optionSound to optionLanguage the values 0 to 3 and leave the counter at 4.
     */
    public static int optionCounter = 0;

    /**
     * These finals are computed from a non-final field, so they are not compile-time constants and
     * cannot serve as case labels.
     */
    public static final int optionSound = optionCounter++;
    public static final int optionVolume = optionCounter++;
    public static final int optionVibration = optionCounter++;
    public static final int optionLanguage = optionCounter++;
    /**
     * Reads the counter without incrementing it, so baseOptionCount is 3, equal to optionLanguage, and the counter
     * stays at 4.
     */
    public static final int baseOptionCount = optionCounter - 1;

    public static int slotCounter = 0;
    public static final int slotA = slotCounter++;
    public static final int slotB = slotCounter++;
    public static final int slotC = slotCounter++;
    public static final int slotD = slotCounter++;
    public static final int slotE = slotCounter++;
    /**
     * slotA to slotE become 0 to 4; slotF takes the counter's final value 5 without advancing it,
     * so it follows slotE rather than repeating it as baseOptionCount repeats optionLanguage.
     */
    public static final int slotF = slotCounter;

    private static final int[] frameIdList =
    {
        360, 361, 362, 363, 2, 364, 365, 366
    };

    /**
     * Ascending, with gaps that repeat in threes: 200 three times, 450 three times, then 800, 1250
     * and 900; for example 1050 - 600 = 450.
     */
    public static final int[] levelThresholds =
    {
        200, 400, 600, 1050, 1500, 1950, 2750, 3550, 4350, 5600, 6850, 8100,
        9000, 9900, 10800
    };

    /**
     * storyPortraitsOne to storyPortraitsFourteen hold only the values 0, 1 and 2, and all except storyPortraitsEleven begin with 2;
     * storyPortraitsTwo, Three and Four are the same six-entry sequence, as are storyPortraitsSeven and Fourteen.
     */
    public static final byte[] storyPortraitsOne =
    {
        2, 0, 2, 1, 2, 0, 2, 0
    };

    public static final byte[] storyPortraitsTwo =
    {
        2, 0, 2, 0, 2, 0
    };

    public static final byte[] storyPortraitsThree =
    {
        2, 0, 2, 0, 2, 0
    };

    public static final byte[] storyPortraitsFour =
    {
        2, 0, 2, 0, 2, 0
    };

    public static final byte[] storyPortraitsFive =
    {
        2, 1, 0
    };

    public static final byte[] storyPortraitsSix =
    {
        2, 1, 2, 1, 2, 1
    };

    public static final byte[] storyPortraitsSeven =
    {
        2, 0, 2, 0, 2, 0, 2
    };

    public static final byte[] storyPortraitsEight =
    {
        2, 1, 2, 0, 1, 2
    };

    public static final byte[] storyPortraitsNine =
    {
        2, 1, 2, 0, 2, 1
    };

    public static final byte[] storyPortraitsTen =
    {
        2, 0, 2, 0
    };

    public static final byte[] storyPortraitsEleven =
    {
        1, 0, 1, 0
    };

    public static final byte[] storyPortraitsTwelve =
    {
        2, 0, 2, 0, 2
    };

    public static final byte[] storyPortraitsThirteen =
    {
        2, 1, 2, 0, 2
    };

    public static final byte[] storyPortraitsFourteen =
    {
        2, 0, 2, 0, 2, 0, 2
    };

    public static final byte[] storyPortraitsFifteen =
    {
        0
    };

    /**
     * levelDialogCounts, levelDialogTextIds, academyDialogCounts and academyDialogTextIds each have 15 entries, the same count
     * as levelThresholds and the rows of levelSignals.
     */
    public static final byte[] levelDialogCounts =
    {
        8, 6, 6, 6, 3, 6, 7, 6, 6, 4, 4, 5, 5, 7, 1
    };

    /**
     * Strictly increasing, with consecutive differences between 4 and 9, e.g. 202 - 193 = 9 and
     * 227 - 223 = 4.
     */
    public static final int[] levelDialogTextIds =
    {
        193, 202, 209, 216, 223, 227, 234, 242, 249, 256, 261, 266, 272, 278,
        286
    };

    public static final byte[] academyDialogCounts =
    {
        1, 1, 5, 5, 7, 5, 5, 1, 1, 1, 1, 1, 1, 1, 1
    };

    /**
     * Also strictly increasing, from 83 to 133.
     */
    public static final int[] academyDialogTextIds =
    {
        83, 85, 87, 93, 99, 107, 113, 119, 121, 123, 125, 127, 129, 131, 133
    };

    /**
     * academyPortraitsThree to academyPortraitsOther all end with 4 and otherwise hold only 0 and 2.
     */
    public static final byte[] academyPortraitsThree =
    {
        0, 2, 0, 2, 4
    };

    public static final byte[] academyPortraitsFour =
    {
        2, 0, 2, 0, 4
    };

    public static final byte[] academyPortraitsFive =
    {
        2, 0, 2, 0, 2, 0, 4
    };

    public static final byte[] academyPortraitsSix =
    {
        2, 0, 2, 0, 4
    };

    public static final byte[] academyPortraitsSeven =
    {
        2, 0, 2, 0, 4
    };

    public static final byte[] academyPortraitsOther =
    {
        4
    };

    /**
     * Five rows of three, non-zero in exactly the same cells as missionDialogCounts; row 4, {4, 2, 2},
     * lines up with {2, 1, 1}.
     */
    private static final byte[][] frameSizes =
    {
        {6, 0, 0},
        {4, 0, 0},
        {6, 2, 0},
        {4, 2, 0},
        {4, 2, 2}
    };

    /**
     * Rows 2 and 3 hold only two entries, so column 2 exists only in rows 0, 1 and 4, and code
     * must not assume a fixed row length.
     */
    public static final int[][] missionDialogTextIds =
    {
        {288, 0, 0},
        {290, 0, 0},
        {292, 294},
        {296, 298},
        {300, 302, 303}
    };

    public static final byte[][] missionDialogCounts =
    {
        {1, 0, 0},
        {1, 0, 0},
        {2, 1, 0},
        {2, 1, 0},
        {2, 1, 1}
    };

    /**
     * Fifteen rows of eight, with values from 0 to 3.
     */
    public static final byte[][] levelSignals =
    {
        {1, 0, 0, 0, 1, 0, 2, 0},
        {2, 0, 1, 0, 0, 0, 1, 1},
        {1, 0, 0, 0, 1, 2, 2, 0},
        {1, 3, 2, 0, 1, 0, 0, 0},
        {1, 0, 1, 0, 3, 0, 1, 0},
        {1, 0, 3, 0, 1, 0, 3, 0},
        {1, 0, 1, 2, 1, 0, 1, 2},
        {1, 0, 1, 2, 1, 0, 1, 2},
        {1, 2, 3, 0, 1, 2, 1, 0},
        {1, 2, 1, 0, 1, 2, 3, 0},
        {1, 3, 1, 0, 1, 3, 1, 0},
        {1, 3, 3, 0, 1, 1, 2, 0},
        {1, 1, 1, 2, 1, 3, 1, 2},
        {1, 2, 1, 2, 1, 3, 1, 2},
        {1, 3, 1, 2, 1, 3, 1, 2}
    };

    /**
     * Four rows of eight; rows 2 and 3 are identical.
     */
    public static final byte[][] tutorialSignals =
    {
        {  3, 0, 0, 0, 0, 0, 0, 0},
        {  3, 0, 3, 0, 3, 0, 3, 0},
        {1, 3, 2, 0, 1, 0, 0, 0},
        {1, 3, 2, 0, 1, 0, 0, 0}
    };

    /**
     * The non-zero entries per row number 2, 2, 4, 4 and 6, the same values that frameSteps holds,
     * and zeros pad each row to six.
     */
    public static final byte[][] missionGoalIcons =
    {
        {  7, 3, 0, 0, 0, 0},
        {  1, 2, 0, 0, 0, 0},
        {  4, 6, 8, 7, 0, 0},
        {  5,10, 9, 6, 0, 0},
        {  5, 4, 2, 1, 11, 12}
    };

    /**
     * Parallel to missionGoalIcons cell by cell: row 0 pairs icon 7 with 20 and icon 3 with 3, and
     * every zero target sits under a zero icon.
     */
    public static final byte[][] missionGoalTargets =
    {
        { 20, 3, 0, 0, 0, 0},
        {  5, 5, 0, 0, 0, 0},
        {  3, 5, 20, 20, 0, 0},
        {  3, 20, 20, 5, 0, 0},
        {  3, 3, 5, 5, 20, 20}
    };

    private static final byte[] frameSteps =
    {
        2, 2, 4, 4, 6
    };

    /**
     * tutorialCarFrames and tutorialCrashFrames each have nine rows of six, like the road layout tables; the last
     * column is always 0 in tutorialCarFrames and always 26 in tutorialCrashFrames.
     */
    public static final int[][] tutorialCarFrames =
    {
        {54, 39, 9, 13, 0, 0},
        {54, 39, 9, 13, 0, 0},
        {54, 39, 9, 13, 0, 0},
        {54, 46, 9, 13, 0, 0},
        {56, 57, 9, 13, 106, 0},
        {59, 67, 11, 12, 44, 0},
        {67, 73, 13, 10, 123, 0},
        {79, 75, 13, 9, 18, 0},
        {86, 75, 13, 9, 18, 0}
    };

    public static final int[][] tutorialCrashFrames =
    {
        {85, 59, 13, 9, 31, 26},
        {78, 59, 13, 9, 31, 26},
        {67, 60, 12, 10, 137, 26},
        {58, 64, 11, 12, 66, 26},
        {55, 73, 9, 13, 115, 26},
        {53, 84, 9, 13, 0, 26},
        {53, 92, 9, 13, 0, 26},
        {53, 92, 9, 13, 0, 26},
        {53, 92, 9, 13, 0, 26}
    };

    /**
     * Twenty-nine entries, each between 2 and 5.
     */
    private static final int[] spriteCounts =
    {
        2, 2, 3, 2, 2, 2, 2, 3, 2, 2, 3, 5, 5, 5, 3, 2, 3, 2, 3, 2, 2, 4, 4, 4,
        2, 2, 3, 3, 2
    };

    /**
     * Fourteen rows of six; columns 0 and 2 are always 0, and the other cells hold each id from
     * 315 to 350 exactly once, in reading order, with 0 in the gaps.
     */
    public static final int[][] creditsTextIds =
    {
        {0, 315, 0, 316, 0, 317},
        {0, 318, 0, 319, 0, 320},
        {0, 321, 0, 322, 0, 0},
        {0, 323, 0, 324, 0, 0},
        {0, 325, 0, 326, 327, 0},
        {0, 328, 0, 329, 0, 0},
        {0, 330, 0, 331, 0, 0},
        {0, 332, 0, 333, 334, 0},
        {0, 335, 0, 336, 337, 338},
        {0, 0, 0, 339, 340, 341},
        {0, 0, 0, 342, 343, 0},
        {0, 344, 0, 345, 0, 0},
        {0, 346, 0, 347, 0, 0},
        {0, 348, 0, 349, 350, 0}
    };

    /**
     * Not final, so other code can change it from its starting value of 160.
     */
    public static int messageWidth = 160;

    /**
     * Nine rows of 32 values that read as eight groups of four; a group that opens with -1 is
     * followed by three zeros, and 500 recurs in many groups. The table is not final, so the rows
     * and even the reference can be replaced at runtime.
     */
    public static int[][] roadEdges =
    {
        {
            88, 0, 88, 82, 118, 0, 118, 500, -1, 0, 0, 0, -1, 0, 0,
            0, -1, 0, 0, 0, 88, 116, 88, 500, 0, 114, 86, 114, 0, 84, 86,
            84
        },
        {
            88, 0, 88, 86, 118, 0, 118, 86, 120, 88, 500, 88, 0, 132, 500, 132,
            -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 0, 88, 86,
            88
        },
        {
            88, 0, 88, 82, 132, 0, 132, 500, -1, 0, 0, 0, -1, 0, 0,
            0, -1, 0, 0, 0, 88, 116, 88, 500, 0, 114, 86, 114, 0, 84, 86,
            84
        },
        {
            -1, 0, 0, 0, 125, 0, 125, 82, 127, 84, 500, 84, 127, 114, 500,
            114, 125, 116, 125, 500, 81, 0, 81, 500, -1, 0, 0, 0,
            -1, 0, 0, 0
        },
        {
            88, 0, 88, 82, 118, 0, 118, 82, 120, 84, 500, 84, 120, 114, 500, 114,
            118, 116, 118, 500, 88, 116, 88, 500, 0, 114, 86, 114, 0, 84, 86, 84
        },
        {
            88, 0, 88, 74, 118, 0, 118, 74, 120, 76, 500, 76, 120, 120, 500, 120,
            118, 122, 118, 500, 88, 122, 88, 500, 0, 120, 86, 120, 0, 76, 86, 76
        },
        {
            81, 0, 81, 82, 125, 0, 125, 82, 127, 84, 500, 84, 127, 114, 500, 114,
            125, 116, 125, 500, 81, 116, 81, 500, 0, 114, 79, 114, 0, 84, 79, 84
        },
        {
            74, 0, 74, 82, 132, 0, 132, 82, 134, 84, 500, 84, 134, 114, 500, 114,
            132, 116, 132, 500, 74, 116, 74, 500, 0, 114, 72, 114, 0, 84, 72, 84
        },
        {
            74, 0, 74, 80, 132, 0, 132, 80, 134, 82, 500, 82, 134, 126, 500, 126,
            132, 128, 132, 500, 74, 128, 74, 500, 0, 126, 72, 126, 0, 82, 72, 82
        }
    };

    /**
     * Nine rows of 16 in four groups of four; here an empty group is all zeros rather than opening
     * with -1, as in row 0's second group.
     */
    public static int[][] centerLines =
    {
        {
            102, 0, 102, 80, 0, 0, 0, 0, 102, 118, 102, 500, 0, 98, 85, 98
        },
        {
            102, 0, 102, 85, 122, 102, 500, 102, 0, 0, 0, 0, 0, 102, 85, 102
        },
        {
            102, 0, 102, 80, 0, 0, 0, 0, 102, 118, 102, 500, 0, 98, 85, 98
        },
        {
            109, 0, 109, 80, 129, 98, 500, 98, 109, 118, 109, 500, 0, 0, 0, 0
        },
        {
            102, 0, 102, 80, 122, 98, 500, 98, 102, 118, 102, 500, 0, 98, 85, 98
        },
        {
            102, 0, 102, 72, 122, 104, 500, 104, 102, 124, 102, 500, 0, 90, 85,
            90
        },
        {
            109, 0, 109, 80, 129, 98, 500, 98, 95, 118, 95, 500, 0, 98, 78, 98
        },
        {
            102, 0, 102, 80, 136, 98, 500, 98, 102, 118, 102, 500, 0, 98, 70, 98
        },
        {
            102, 0, 102, 78, 136, 110, 500, 110, 102, 130, 102, 500, 0, 96, 70,
            96
        }
    };

    /**
     * Nine rows of 16 in groups of four, where an empty group is -1 followed by zeros, as in
     * roadEdges.
     */
    public static int[][] stopLines =
    {
        {
            89, 81, 104, 81, -1, 0, 0, 0, 102, 117, 117, 117, 85, 98, 85, 113
        },
        {
            89, 85, 104, 85, 121, 89, 121, 104, -1, 0, 0, 0, 85, 102, 85,
            131
        },
        {
            89, 81, 104, 81, -1, 0, 0, 0, 102, 117, 131, 117, 85, 98, 85, 113
        },
        {
            82, 81, 111, 81, 128, 85, 128, 100, 109, 117, 124, 117, -1, 0,
            0, 0
        },
        {
            89, 81, 104, 81, 121, 85, 121, 100, 102, 117, 117, 117, 85, 98, 85, 113
        },
        {
            89, 73, 104, 73, 121, 77, 121, 106, 102, 123, 117, 123, 85, 90, 85,
            119
        },
        {
            82, 81, 111, 81, 128, 85, 128, 100, 95, 117, 124, 117, 78, 98, 78, 113
        },
        {
            75, 81, 104, 81, 135, 85, 135, 100, 102, 117, 131, 117, 71, 98, 71, 113
        },
        {
            75, 79, 104, 79, 135, 83, 135, 112, 102, 129, 131, 129, 71, 96, 71, 125
        }
    };

    /**
     * Nine rows of 18 that read as six triples whose first value is 1 to 4; unused triples are
     * zero-filled, rows 0 and 4 are entirely zero, and only row 8 fills all six.
     */
    public static int[][] dashedLines =
    {
        {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        },
        {
            2, 121, 118, 4, 85, 118, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        },
        {
            1, 118, 81, 3, 118, 118, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        },
        {
            1, 95, 81, 3, 95, 118, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        },
        {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        },
        {
            2, 121, 90, 4, 85, 106, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        },
        {
            1, 95, 81, 3, 111, 118, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        },
        {
            1, 88, 81, 1, 118, 81, 3, 118, 118, 3, 88, 118, 0, 0, 0, 0, 0, 0
        },
        {
            1, 88, 79, 1, 118, 79, 2, 135, 96, 3, 118, 129, 3, 88, 129, 4, 71,
            112
        }
    };
}
