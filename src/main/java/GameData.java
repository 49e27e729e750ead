/**
 * Holds constant tables and a few mutable settings, with no behaviour of its own. Mode and cursor
 * constants are numbered from running counters during class initialisation. Most tables come in
 * groups whose rows line up by index: fifteen-entry levelScores, levelDialogCounts, levelDialogTextIds, academyDialogCounts, academyDialogTextIds and
 * storyPortraits arrays; five-row mission tables; nine-row tutorial frame and map tables. Several tables hold values
 * that fall inside the text slot ranges that TextBundle.loadTexts assigns.
 */
public final class GameData {
    public static int mainMenuCount = 7;
    public static int optionCounter = 0;
    /**
     * Static initialisers run in textual order, so optionCounter++ gives optionSound 0, optionVolume 1, optionVibration
     * 2 and optionLanguage 3, leaving optionCounter at 4.
     */
    public static final int optionSound = optionCounter++;
    public static final int optionVolume = optionCounter++;
    public static final int optionVibration = optionCounter++;
    public static final int optionLanguage = optionCounter++;
    /**
     * optionCounter - 1 is 3 here, so baseOptionCount equals optionLanguage: the options before the language option.
     */
    public static final int baseOptionCount = optionCounter - 1;
    public static int pauseItemCounter = 0;
    public static final int pauseResume = pauseItemCounter++;
    public static final int pauseHelp = pauseItemCounter++;
    public static final int pauseSound = pauseItemCounter++;
    public static final int pauseQuit = pauseItemCounter++;
    /**
     * The four cursor constants take 0 to 3, and pauseItemCount ends at 4, the number of them.
     */
    public static final int pauseItemCount = pauseItemCounter;
    /**
     * Starting at 200, the values rise by 200 twice, then by 450, 800 and 1250 three times each,
     * then by 900 three times.
     */
    public static final int[] levelScores = new int[]{200, 400, 600, 1050, 1500, 1950, 2750, 3550, 4350, 5600, 6850, 8100, 9000, 9900, 10800};
    /**
     * The lengths of storyPortraitsOne to storyPortraitsFifteen are 8, 6, 6, 6, 3, 6, 7, 6, 6, 4, 4, 5, 5, 7 and
     * 1, the same as levelDialogCounts in order, and every entry is 0, 1 or 2.
     */
    public static final byte[] storyPortraitsOne = new byte[]{2, 0, 2, 1, 2, 0, 2, 0};
    public static final byte[] storyPortraitsTwo = new byte[]{2, 0, 2, 0, 2, 0};
    public static final byte[] storyPortraitsThree = new byte[]{2, 0, 2, 0, 2, 0};
    public static final byte[] storyPortraitsFour = new byte[]{2, 0, 2, 0, 2, 0};
    public static final byte[] storyPortraitsFive = new byte[]{2, 1, 0};
    public static final byte[] storyPortraitsSix = new byte[]{2, 1, 2, 1, 2, 1};
    public static final byte[] storyPortraitsSeven = new byte[]{2, 0, 2, 0, 2, 0, 2};
    public static final byte[] storyPortraitsEight = new byte[]{2, 1, 2, 0, 1, 2};
    public static final byte[] storyPortraitsNine = new byte[]{2, 1, 2, 0, 2, 1};
    public static final byte[] storyPortraitsTen = new byte[]{2, 0, 2, 0};
    public static final byte[] storyPortraitsEleven = new byte[]{1, 0, 1, 0};
    public static final byte[] storyPortraitsTwelve = new byte[]{2, 0, 2, 0, 2};
    public static final byte[] storyPortraitsThirteen = new byte[]{2, 1, 2, 0, 2};
    public static final byte[] storyPortraitsFourteen = new byte[]{2, 0, 2, 0, 2, 0, 2};
    public static final byte[] storyPortraitsFifteen = new byte[]{0};
    public static final byte[] levelDialogCounts = new byte[]{8, 6, 6, 6, 3, 6, 7, 6, 6, 4, 4, 5, 5, 7, 1};
    /**
     * Each id equals the previous id plus the previous levelDialogCounts entry plus one, e.g. 193 + 8 + 1 =
     * 202. The run covers 193 to 287, the slots TextBundle fills from the "story" section.
     */
    public static final int[] levelDialogTextIds = new int[]{193, 202, 209, 216, 223, 227, 234, 242, 249, 256, 261, 266, 272, 278, 286};
    /**
     * Entries are 1, 5 or 7, and only indices 2 to 6 differ from 1.
     */
    public static final byte[] academyDialogCounts = new byte[]{1, 1, 5, 5, 7, 5, 5, 1, 1, 1, 1, 1, 1, 1, 1};
    /**
     * The values rise from 83 to 133, all within the 83 to 134 slots TextBundle fills from
     * "briefing". The gaps are 2, except for 6, 6, 8, 6 and 6 between 87 and 119.
     */
    public static final int[] academyDialogTextIds = new int[]{83, 85, 87, 93, 99, 107, 113, 119, 121, 123, 125, 127, 129, 131, 133};
    /**
     * Every academyPortraits array ends in 4, preceded by alternating 0 and 2; academyPortraitsOther holds only the 4.
     */
    public static final byte[] academyPortraitsThree = new byte[]{0, 2, 0, 2, 4};
    public static final byte[] academyPortraitsFour = new byte[]{2, 0, 2, 0, 4};
    public static final byte[] academyPortraitsFive = new byte[]{2, 0, 2, 0, 2, 0, 4};
    public static final byte[] academyPortraitsSix = new byte[]{2, 0, 2, 0, 4};
    public static final byte[] academyPortraitsSeven = new byte[]{2, 0, 2, 0, 4};
    public static final byte[] academyPortraitsOther = new byte[]{4};
    /**
     * Values from 288 to 303 lie in the slots TextBundle fills from "promo". Rows 2 and 3 have two
     * entries, while the others have three, padded with 0.
     */
    public static final int[][] missionDialogTextIds = new int[][]{new int[]{288, 0, 0}, new int[]{290, 0, 0}, new int[]{292, 294}, new int[]{296, 298}, new int[]{300, 302, 303}};
    public static final byte[][] missionDialogCounts = new byte[][]{new byte[]{1, 0, 0}, new byte[]{1, 0, 0}, new byte[]{2, 1, 0}, new byte[]{2, 1, 0}, new byte[]{2, 1, 1}};
    /**
     * Fifteen rows of eight, as many as levelScores and levelDialogCounts have entries, with every value from
     * 0 to 3.
     */
    public static final byte[][] levelSignals = new byte[][]{new byte[]{1, 0, 0, 0, 1, 0, 2, 0}, new byte[]{2, 0, 1, 0, 0, 0, 1, 1}, new byte[]{1, 0, 0, 0, 1, 2, 2, 0}, new byte[]{1, 3, 2, 0, 1, 0, 0, 0}, new byte[]{1, 0, 1, 0, 3, 0, 1, 0}, new byte[]{1, 0, 3, 0, 1, 0, 3, 0}, new byte[]{1, 0, 1, 2, 1, 0, 1, 2}, new byte[]{1, 0, 1, 2, 1, 0, 1, 2}, new byte[]{1, 2, 3, 0, 1, 2, 1, 0}, new byte[]{1, 2, 1, 0, 1, 2, 3, 0}, new byte[]{1, 3, 1, 0, 1, 3, 1, 0}, new byte[]{1, 3, 3, 0, 1, 1, 2, 0}, new byte[]{1, 1, 1, 2, 1, 3, 1, 2}, new byte[]{1, 2, 1, 2, 1, 3, 1, 2}, new byte[]{1, 3, 1, 2, 1, 3, 1, 2}};
    /**
     * Four rows of eight, with values from 0 to 3.
     */
    public static final byte[][] tutorialSignals = new byte[][]{new byte[]{3, 0, 0, 0, 0, 0, 0, 0}, new byte[]{3, 0, 3, 0, 3, 0, 3, 0}, new byte[]{1, 3, 2, 0, 1, 0, 0, 0}, new byte[]{1, 3, 2, 0, 1, 0, 0, 0}};
    /**
     * missionGoalIcons and missionGoalTargets both have five rows of six, with their zeros at exactly the same
     * positions.
     */
    public static final byte[][] missionGoalIcons = new byte[][]{new byte[]{7, 3, 0, 0, 0, 0}, new byte[]{1, 2, 0, 0, 0, 0}, new byte[]{4, 6, 8, 7, 0, 0}, new byte[]{5, 10, 9, 6, 0, 0}, new byte[]{5, 4, 2, 1, 11, 12}};
    public static final byte[][] missionGoalTargets = new byte[][]{new byte[]{20, 3, 0, 0, 0, 0}, new byte[]{5, 5, 0, 0, 0, 0}, new byte[]{3, 5, 20, 20, 0, 0}, new byte[]{3, 20, 20, 5, 0, 0}, new byte[]{3, 3, 5, 5, 20, 20}};
    /**
     * tutorialCarFrames and tutorialCrashFrames each have nine rows of six; the last column is always 0 in tutorialCarFrames
     * and always 26 in tutorialCrashFrames.
     */
    public static final int[][] tutorialCarFrames = new int[][]{new int[]{54, 39, 9, 13, 0, 0}, new int[]{54, 39, 9, 13, 0, 0}, new int[]{54, 39, 9, 13, 0, 0}, new int[]{54, 46, 9, 13, 0, 0}, new int[]{56, 57, 9, 13, 106, 0}, new int[]{59, 67, 11, 12, 44, 0}, new int[]{67, 73, 13, 10, 123, 0}, new int[]{79, 75, 13, 9, 18, 0}, new int[]{86, 75, 13, 9, 18, 0}};
    public static final int[][] tutorialCrashFrames = new int[][]{new int[]{85, 59, 13, 9, 31, 26}, new int[]{78, 59, 13, 9, 31, 26}, new int[]{67, 60, 12, 10, 137, 26}, new int[]{58, 64, 11, 12, 66, 26}, new int[]{55, 73, 9, 13, 115, 26}, new int[]{53, 84, 9, 13, 0, 26}, new int[]{53, 92, 9, 13, 0, 26}, new int[]{53, 92, 9, 13, 0, 26}, new int[]{53, 92, 9, 13, 0, 26}};
    /**
     * Fourteen rows of six, in which columns 0 and 2 are always 0. The other nonzero values rise
     * one by one from 315 to 350 in row order, within the slots TextBundle fills from "credits".
     */
    public static final int[][] creditsTextIds = new int[][]{new int[]{0, 315, 0, 316, 0, 317}, new int[]{0, 318, 0, 319, 0, 320}, new int[]{0, 321, 0, 322, 0, 0}, new int[]{0, 323, 0, 324, 0, 0}, new int[]{0, 325, 0, 326, 327, 0}, new int[]{0, 328, 0, 329, 0, 0}, new int[]{0, 330, 0, 331, 0, 0}, new int[]{0, 332, 0, 333, 334, 0}, new int[]{0, 335, 0, 336, 337, 338}, new int[]{0, 0, 0, 339, 340, 341}, new int[]{0, 0, 0, 342, 343, 0}, new int[]{0, 344, 0, 345, 0, 0}, new int[]{0, 346, 0, 347, 0, 0}, new int[]{0, 348, 0, 349, 350, 0}};
    public static int messageWidth = 120;
    /**
     * Every map table has nine rows. roadEdges rows hold eight groups of four, and each group that
     * starts with -1 is followed by zeros.
     */
    public static int[][] roadEdges = new int[][]{{48, 0, 48, 46, 78, 0, 78, 500, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 48, 80, 48, 500, 0, 78, 46, 78, 0, 48, 46, 48}, {48, 0, 48, 50, 78, 0, 78, 50, 80, 52, 500, 52, 0, 96, 500, 96, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 0, 52, 46, 52}, {48, 0, 48, 46, 92, 0, 92, 500, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, 48, 80, 48, 500, 0, 78, 46, 78, 0, 48, 46, 48}, {-1, 0, 0, 0, 85, 0, 85, 46, 87, 48, 500, 48, 87, 78, 500, 78, 85, 80, 85, 500, 41, 0, 41, 500, -1, 0, 0, 0, -1, 0, 0, 0}, {48, 0, 48, 46, 78, 0, 78, 46, 80, 48, 500, 48, 80, 78, 500, 78, 78, 80, 78, 500, 48, 80, 48, 500, 0, 78, 46, 78, 0, 48, 46, 48}, {48, 0, 48, 38, 78, 0, 78, 38, 80, 40, 500, 40, 80, 84, 500, 84, 78, 86, 78, 500, 48, 86, 48, 500, 0, 84, 46, 84, 0, 40, 46, 40}, {41, 0, 41, 46, 85, 0, 85, 46, 87, 48, 500, 48, 87, 78, 500, 78, 85, 80, 85, 500, 41, 80, 41, 500, 0, 78, 39, 78, 0, 48, 39, 48}, {34, 0, 34, 46, 92, 0, 92, 46, 94, 48, 500, 48, 94, 78, 500, 78, 92, 80, 92, 500, 34, 80, 34, 500, 0, 78, 32, 78, 0, 48, 32, 48}, {34, 0, 34, 44, 92, 0, 92, 44, 94, 46, 500, 46, 94, 90, 500, 90, 92, 92, 92, 500, 34, 92, 34, 500, 0, 90, 32, 90, 0, 46, 32, 46}};
    /**
     * Four groups of four per row, where some groups are all zeros.
     */
    public static int[][] centerLines = new int[][]{{62, 0, 62, 44, 0, 0, 0, 0, 62, 82, 62, 500, 0, 62, 45, 62}, {62, 0, 62, 49, 82, 66, 500, 66, 0, 0, 0, 0, 0, 66, 45, 66}, {62, 0, 62, 44, 0, 0, 0, 0, 62, 82, 62, 500, 0, 62, 45, 62}, {69, 0, 69, 44, 89, 62, 500, 62, 69, 82, 69, 500, 0, 0, 0, 0}, {62, 0, 62, 44, 82, 62, 500, 62, 62, 82, 62, 500, 0, 62, 45, 62}, {62, 0, 62, 36, 82, 68, 500, 68, 62, 88, 62, 500, 0, 54, 45, 54}, {69, 0, 69, 44, 89, 62, 500, 62, 55, 82, 55, 500, 0, 62, 38, 62}, {62, 0, 62, 44, 96, 62, 500, 62, 62, 82, 62, 500, 0, 62, 30, 62}, {62, 0, 62, 42, 96, 74, 500, 74, 62, 94, 62, 500, 0, 60, 30, 60}};
    /**
     * Four groups of four per row, using the same -1 then zeros pattern as roadEdges.
     */
    public static int[][] stopLines = new int[][]{{49, 45, 64, 45, -1, 0, 0, 0, 62, 81, 77, 81, 45, 62, 45, 77}, {49, 49, 64, 49, 81, 53, 81, 68, -1, 0, 0, 0, 45, 66, 45, 95}, {49, 45, 64, 45, -1, 0, 0, 0, 62, 81, 91, 81, 45, 62, 45, 77}, {42, 45, 71, 45, 88, 49, 88, 64, 69, 81, 84, 81, -1, 0, 0, 0}, {49, 45, 64, 45, 81, 49, 81, 64, 62, 81, 77, 81, 45, 62, 45, 77}, {49, 37, 64, 37, 81, 41, 81, 70, 62, 87, 77, 87, 45, 54, 45, 83}, {42, 45, 71, 45, 88, 49, 88, 64, 55, 81, 84, 81, 38, 62, 38, 77}, {35, 45, 64, 45, 95, 49, 95, 64, 62, 81, 91, 81, 31, 62, 31, 77}, {35, 43, 64, 43, 95, 47, 95, 76, 62, 93, 91, 93, 31, 60, 31, 89}};
    /**
     * Six groups of three per row, padded with zeros; rows 0 and 4 are entirely zero.
     */
    public static int[][] dashedLines = new int[][]{{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {2, 81, 82, 4, 45, 82, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {1, 78, 45, 3, 78, 82, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {1, 55, 45, 3, 55, 82, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {2, 81, 54, 4, 45, 70, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {1, 55, 45, 3, 71, 82, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {1, 48, 45, 1, 78, 45, 3, 78, 82, 3, 48, 82, 0, 0, 0, 0, 0, 0}, {1, 48, 43, 1, 78, 43, 2, 95, 60, 3, 78, 93, 3, 48, 93, 4, 31, 76}};
}
