/*
 * Renders the fixed layers of a level map onto the canvas, reading per-level coordinate rows from
 * GameData by levelIndex. The layers are a bordered frame with doubled edge lines, corner segments
 * with small number glyphs, dashed guide lines, 16-pixel tile fills and stroke marks placed along
 * four sides. All drawing goes through drawOutlineShape and drawImageRegion. The methods share
 * mutable statics: backgroundColor is rewritten by several methods and read by drawCornerNumbers,
 * so the colour of its segments depends on which method ran last. Images are loaded inside the
 * method that uses them and dropped at its end, so every call loads them again.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Nearly all state is static, so every instance and the static helpers share one screen size,
 * level, colour and pair of Graphics targets.
 */
public class GameBase extends Canvas {
	public Thread gameThread;
	public static Graphics screenGraphics;
	public static Graphics bufferGraphics;
	public static final int cornerIndexB[] = { 0, 1, 5, 0 };
	public static final int cornerIndexC[] = { 2, 4, 6, 3 };
	public static Animation palette;
	public static int screenWidth; // 屏幕宽
	public static int screenHeight; // 屏幕高
	/**
	 * Shared colour slot. drawFrame, drawDashedLines and drawDigitStrokes overwrite it, and
	 * drawCornerNumbers only reads it.
	 */
	public static int backgroundColor;
	/**
	 * Holds the packed grey colour that drawFrame passes for its full-screen call.
	 */
	public static int cursorY;
	/**
	 * drawFrame reuses this as the x shift of the second copy of each edge and resets it to 0 for
	 * every side.
	 */
	public static int hoverIndex;
	/**
	 * drawFrame reuses this as the y shift of the second copy of each edge and resets it to 0 for
	 * every side.
	 */
	public static int pressTimer;
	/**
	 * Row selector for GameData.mapA through mapD in every draw method, so it must stay below the
	 * row count of each of those tables.
	 */
	public static int levelIndex;
	/**
	 * Chooses the 16-pixel-wide column of the tile sheet (source x = attackType * 16) and, when
	 * equal to 3, a white frame colour instead of orange.
	 */
	public static int attackType;
	public static int highPageCount;
	public static int difficulty;
	public static int musicState;
	public static int bonusLevel;
	/**
	 * Loaded on demand by drawTiles and set back to null at its end.
	 */
	public static Image tileImage;
	/**
	 * Loaded at the start of every drawCornerNumbers call and cleared at its end.
	 */
	public static Image numberImage;

	/**
	 * Draws the full-screen outline in grey, then up to four edges from GameData.mapB. Each edge
	 * is drawn twice, the second copy shifted by 2 pixels, so the colour chosen here is left in
	 * backgroundColor for later calls.
	 */
	public final void drawFrame() {
		if (attackType == 3)
			backgroundColor = packRgb(255, 255, 255);
		else
			backgroundColor = packRgb(255, 183, 80);
		// Packs the grey into the shared field before the full-screen call with mode 10; every
		// other call in this method uses mode 11.
		cursorY = packRgb(63, 63, 63);
		drawOutlineShape(0, 0, screenWidth, screenHeight, cursorY, 10);
		// Side i reads the four values at mapB offsets i*4 to i*4+3, so one row holds 16 values
		// for the four sides.
		for (int i = 0; i < 4; i++) {
			hoverIndex = 0;
			pressTimer = 0;
			// 偶数边横向偏移, 奇数边纵向偏移
			if (i % 2 == 0)
				hoverIndex = 2;
			else
				pressTimer = 2;
			// A group whose four values sum to zero is treated as having no edge, and nothing is
			// drawn for that side.
			if (GameData.mapB[levelIndex][0 + i * 4]
					+ GameData.mapB[levelIndex][1 + i * 4]
					+ GameData.mapB[levelIndex][2 + i * 4]
					+ GameData.mapB[levelIndex][3 + i * 4] > 0) {
				drawOutlineShape(GameData.mapB[levelIndex][0 + i * 4],
						GameData.mapB[levelIndex][1 + i * 4],
						GameData.mapB[levelIndex][2 + i * 4],
						GameData.mapB[levelIndex][3 + i * 4], backgroundColor,
						11);
				// Example: side 0 with group (10, 30, 10, 90) is drawn at (10,30)-(10,90) and
				// again at (12,30)-(12,90). Side 1 would shift the y values by 2 instead.
				drawOutlineShape(GameData.mapB[levelIndex][0 + i * 4]
						+ hoverIndex, GameData.mapB[levelIndex][1 + i * 4]
						+ pressTimer, GameData.mapB[levelIndex][2 + i * 4]
						+ hoverIndex, GameData.mapB[levelIndex][3 + i * 4]
						+ pressTimer, backgroundColor, 11);
			}
		}
	}

	/**
	 * Draws up to four segments from GameData.mapC in the current backgroundColor, then places 5x7
	 * glyphs cut from the number sheet next to them. The source x values 0, 10, 15 and 5 pick the
	 * glyph for groups 0 to 3.
	 */
	public final void drawCornerNumbers() {

		// Any load failure is swallowed. numberImage then keeps its prior value, which is null
		// after any earlier call of this method.
		try {
			numberImage = Image.createImage("/c_mapnumber.png");
		} catch (Exception e) {
		}

		for (int j = 0; j < 4; j++) {
			// A group is skipped when its first value is -1 or lower. The glyph calls below still
			// read that group's coordinates.
			if (GameData.mapC[levelIndex][0 + j * 4] > -1)
				drawOutlineShape(GameData.mapC[levelIndex][0 + j * 4],
						GameData.mapC[levelIndex][1 + j * 4],
						GameData.mapC[levelIndex][2 + j * 4],
						GameData.mapC[levelIndex][3 + j * 4], backgroundColor,
						11);
		}
		// Centres the first glyph under group 0. Example: mapC x values 20 and 60 give x = 40 - 3
		// = 37, and y is 4 below mapC[1].
		drawImageRegion(
				numberImage,
				(GameData.mapC[levelIndex][0] + GameData.mapC[levelIndex][2])
						/ 2 - 3, GameData.mapC[levelIndex][1] + 4, -2, 0, 0, 5,
				7);
		if (levelIndex != 0 || levelIndex != 2)
			drawImageRegion(
					numberImage,
					GameData.mapC[levelIndex][4] - 5 - 3,
					(GameData.mapC[levelIndex][5] + GameData.mapC[levelIndex][7])
							/ 2 - 4, -2, 10, 0, 5, 7);
		// The third glyph is centred 10 pixels above group 2's y (7-pixel glyph height plus a
		// 3-pixel gap) and is skipped only on level 1.
		if (levelIndex != 1)
			drawImageRegion(
					numberImage,
					(GameData.mapC[levelIndex][8] + GameData.mapC[levelIndex][10])
							/ 2 - 1, GameData.mapC[levelIndex][9] - 7 - 3, -2,
					15, 0, 5, 7);
		// The fourth glyph sits 4 pixels right of group 3's x and is vertically centred on its y
		// span. It is skipped only on level 3.
		if (levelIndex != 3)
			drawImageRegion(
					numberImage,
					GameData.mapC[levelIndex][12] + 4,
					(GameData.mapC[levelIndex][13] + GameData.mapC[levelIndex][15])
							/ 2 - 1, -2, 5, 0, 5, 7);
		// The next call loads the image again.
		numberImage = null;// 释放资源
	}

	/**
	 * Reads six groups of three values per level. Direction 1 runs dashes upward, 2 rightward, 3
	 * downward and 4 leftward from the start point. Any other direction value draws nothing for
	 * that group. Each dash is 6 pixels long, repeating every 10 pixels.
	 */
	public final void drawDashedLines() {
		// This colour stays in backgroundColor after the method returns, so a later
		// drawCornerNumbers draws its segments in it.
		backgroundColor = packRgb(159, 159, 191);
		// 每组三个值: 方向, 起点x, 起点y
		for (int i = 0; i < 6; i++) {
			// Upward example with start y = 20: j=0 draws 20 to 14 and j=1 draws 10 to 4. At j=2
			// the end would be -6, which fails the > -5 test, so the loop stops. The other
			// directions stop once a dash passes 5 pixels beyond the screen edge.
			if (GameData.mapD[levelIndex][i * 3] == 1)
				for (int j = 0; GameData.mapD[levelIndex][i * 3 + 2] - j * 10
						- 6 > -5; j++)
					drawOutlineShape(GameData.mapD[levelIndex][i * 3 + 1],
							GameData.mapD[levelIndex][i * 3 + 2] - j * 10,
							GameData.mapD[levelIndex][i * 3 + 1],
							GameData.mapD[levelIndex][i * 3 + 2] - j * 10 - 6,
							backgroundColor, 11);
			else if (GameData.mapD[levelIndex][i * 3] == 2)
				for (int k = 0; GameData.mapD[levelIndex][i * 3 + 1] + k * 10 < screenWidth + 5; k++)
					drawOutlineShape(GameData.mapD[levelIndex][i * 3 + 1] + k
							* 10, GameData.mapD[levelIndex][i * 3 + 2],
							GameData.mapD[levelIndex][i * 3 + 1] + k * 10 + 6,
							GameData.mapD[levelIndex][i * 3 + 2], backgroundColor,
							11);
			else if (GameData.mapD[levelIndex][i * 3] == 3)
				for (int l = 0; GameData.mapD[levelIndex][i * 3 + 2] + l * 10
						+ 6 < screenHeight + 5; l++)
					drawOutlineShape(GameData.mapD[levelIndex][i * 3 + 1],
							GameData.mapD[levelIndex][i * 3 + 2] + l * 10,
							GameData.mapD[levelIndex][i * 3 + 1],
							GameData.mapD[levelIndex][i * 3 + 2] + l * 10 + 6,
							backgroundColor, 11);
			else if (GameData.mapD[levelIndex][i * 3] == 4)
				for (int i1 = 0; GameData.mapD[levelIndex][i * 3 + 1] - i1 * 10 > -5; i1++)
					drawOutlineShape(GameData.mapD[levelIndex][i * 3 + 1] - i1
							* 10, GameData.mapD[levelIndex][i * 3 + 2],
							GameData.mapD[levelIndex][i * 3 + 1] - i1 * 10 - 6,
							GameData.mapD[levelIndex][i * 3 + 2], backgroundColor,
							11);

		}
	}

	/**
	 * Fills up to four rectangular areas with 16x16 tiles from one sheet. Each area is enabled by
	 * a mapA value other than -1 (indices 28, 4, 12, 20) and grows from an anchor toward a screen
	 * edge. Tiles that cross the left or right screen edge are cut to fit, while the top and
	 * bottom rows are drawn whole.
	 */
	public final void drawTiles() {
		// The image is loaded only if null, but the end of this method nulls it, so every call
		// reloads it. A load failure is swallowed.
		try {
			if (tileImage == null)
				tileImage = Image.createImage("/c_tile.png");
		} catch (Exception e) {
		}
		// Fills leftward from x = mapA[30] and upward from y = mapA[31] - 2. Example with mapA[30]
		// = 40: columns start at 25 and 9. The third column's left would be -7, so it is drawn at
		// x 0 from source x 7 + attackType*16 with width 9, covering pixels 0 to 8.
		if (GameData.mapA[levelIndex][28] != -1) {
			for (int i = 0; GameData.mapA[levelIndex][30] - i * 16 + 1 > 0; i++)
				for (int j = 0; GameData.mapA[levelIndex][31] - 2 - j * 16 + 1 > 0; j++)
					if (GameData.mapA[levelIndex][30] - (i + 1) * 16 < 0)
						drawImageRegion(
								tileImage,
								0,
								GameData.mapA[levelIndex][31] - 2 - (j + 1) * 16
										+ 1,
								-2,
								-(GameData.mapA[levelIndex][30] - (i + 1) * 16 + 1)
										+ attackType * 16,
								0,
								16
										+ (GameData.mapA[levelIndex][30] - (i + 1)
												* 16 + 1), 16);
					else
						drawImageRegion(tileImage, GameData.mapA[levelIndex][30]
								- (i + 1) * 16 + 1,
								GameData.mapA[levelIndex][31] - 2 - (j + 1)
										* 16 + 1, -2, 0 + attackType * 16, 0,
								16, 16);
		}
		// Fills rightward from mapA[4] + 2 and upward from mapA[7]. Example with screenWidth 176
		// and mapA[4] = 100: full tiles start at 102, 118, 134 and 150. The tile at 166 is cut to
		// width 176 - 166 = 10, and the loop ends at 182.
		if (GameData.mapA[levelIndex][4] != -1)
			for (int k = 0; GameData.mapA[levelIndex][4] + 3 + k * 16 - 1 < screenWidth; k++)
				for (int l = 0; GameData.mapA[levelIndex][7] - l * 16 + 1 > 0; l++)
					if (GameData.mapA[levelIndex][4] + 3 + (k + 1) * 16 < screenWidth)
						drawImageRegion(tileImage, GameData.mapA[levelIndex][4] + 3
								+ k * 16 - 1, GameData.mapA[levelIndex][7]
								- (l + 1) * 16 + 1, -2, 0 + attackType * 16, 0,
								16, 16);
					else
						drawImageRegion(tileImage, GameData.mapA[levelIndex][4] + 3
								+ k * 16 - 1, GameData.mapA[levelIndex][7]
								- (l + 1) * 16 + 1, -2, 0 + attackType * 16, 0,
								screenWidth
										- (GameData.mapA[levelIndex][4] + 3 + k
												* 16 - 1), 16);
		// Fills rightward from mapA[12] and downward from mapA[13] + 2 until a tile would start at
		// or past screenHeight.
		if (GameData.mapA[levelIndex][12] != -1)
			for (int i1 = 0; GameData.mapA[levelIndex][12] + 1 + i1 * 16 - 1 < screenWidth; i1++)
				for (int j1 = 0; GameData.mapA[levelIndex][13] + 3 + j1 * 16
						- 1 < screenHeight; j1++) {
					// The tile whose successor would reach screenWidth is narrowed to screenWidth
					// minus its x, as in the mapA[4] area.
					if (GameData.mapA[levelIndex][12] + 1 + (i1 + 1) * 16 < screenWidth)
						drawImageRegion(tileImage, GameData.mapA[levelIndex][12] + 1
								+ i1 * 16 - 1, GameData.mapA[levelIndex][13]
								+ 3 + j1 * 16 - 1, -2, 0 + attackType * 16, 0,
								16, 16);
					else
						drawImageRegion(tileImage, GameData.mapA[levelIndex][12] + 1
								+ i1 * 16 - 1, GameData.mapA[levelIndex][13]
								+ 3 + j1 * 16 - 1, -2, 0 + attackType * 16, 0,
								screenWidth
										- (GameData.mapA[levelIndex][12] + 1 + i1
												* 16 - 1), 16);
				}

		// Fills leftward from mapA[20] - 2 and downward from mapA[21]. Columns whose left edge is
		// not above 0 are drawn at x 0, shifted into the sheet by the overhang and narrowed by the
		// same amount.
		if (GameData.mapA[levelIndex][20] != -1)
			for (int k1 = 0; GameData.mapA[levelIndex][20] - 2 - k1 * 16 + 1 > 0; k1++)
				for (int l1 = 0; GameData.mapA[levelIndex][21] + 1 + l1 * 16
						- 1 < screenHeight; l1++)
					if (GameData.mapA[levelIndex][20] - 2 - (k1 + 1) * 16 > 0)
						drawImageRegion(tileImage, GameData.mapA[levelIndex][20] - 2
								- (k1 + 1) * 16 + 1, GameData.mapA[levelIndex][21]
								+ 1 + l1 * 16 - 1, -2, 0 + attackType * 16, 0,
								16, 16);
					else
						drawImageRegion(
								tileImage,
								0,
								GameData.mapA[levelIndex][21] + 1 + l1 * 16 - 1,
								-2,
								-(GameData.mapA[levelIndex][20] - 2 - (k1 + 1)
										* 16 + 1)
										+ attackType * 16,
								0,
								16
										+ (GameData.mapA[levelIndex][20] - 2 - (k1 + 1)
												* 16 + 1), 16);
		tileImage = null;// 释放资源
	}

	/**
	 * Draws a stroke figure beside one side of the corner layout. d 1 to 4 selects the side and
	 * its mapC anchor. a places the figure in slot a, 14 pixels apart along that side. i picks
	 * which strokes appear and shifts them: i/2*2 moves the stem and the odd-i triangle, and i/3
	 * moves the extra strokes added when i > 1.
	 */
	public final void drawDigitStrokes(int d, int i, int a) {
		// Overwrites the shared colour, just as drawDashedLines does.
		backgroundColor = packRgb(159, 159, 191);
		// Side 1 works from mapC[0], mapC[1], drawing above y and moving right by a*14.
		if (d == 1) {
			// Odd i adds three stacked horizontal strokes of widths 2, 4 and 6 pixels, forming a
			// small wedge.
			if (i % 2 == 1) {
				drawOutlineShape(GameData.mapC[levelIndex][0] + 6 - i / 2 * 2 + a * 14,
						GameData.mapC[levelIndex][1] - 3, GameData.mapC[levelIndex][0]
								+ 7 - i / 2 * 2 + a * 14,
						GameData.mapC[levelIndex][1] - 3, backgroundColor, 11);
				drawOutlineShape(GameData.mapC[levelIndex][0] + 5 - i / 2 * 2 + a * 14,
						GameData.mapC[levelIndex][1] - 4, GameData.mapC[levelIndex][0]
								+ 8 - i / 2 * 2 + a * 14,
						GameData.mapC[levelIndex][1] - 4, backgroundColor, 11);
				drawOutlineShape(GameData.mapC[levelIndex][0] + 4 - i / 2 * 2 + a * 14,
						GameData.mapC[levelIndex][1] - 5, GameData.mapC[levelIndex][0]
								+ 9 - i / 2 * 2 + a * 14,
						GameData.mapC[levelIndex][1] - 5, backgroundColor, 11);
			}
			// Example with i = 3 and a = 1: i/3 = 1, so these five strokes move 15 pixels right
			// and 3 pixels up from their base.
			if (i > 1) {
				drawOutlineShape(GameData.mapC[levelIndex][0] + 8 + i / 3 + a * 14,
						GameData.mapC[levelIndex][1] - 3 - i / 3 * 3,
						GameData.mapC[levelIndex][0] + 8 + i / 3 + a * 14,
						GameData.mapC[levelIndex][1] - 9 - i / 3 * 3,
						backgroundColor, 11);
				drawOutlineShape(GameData.mapC[levelIndex][0] + 9 + i / 3 + a * 14,
						GameData.mapC[levelIndex][1] - 4 - i / 3 * 3,
						GameData.mapC[levelIndex][0] + 9 + i / 3 + a * 14,
						GameData.mapC[levelIndex][1] - 8 - i / 3 * 3,
						backgroundColor, 11);
				drawOutlineShape(GameData.mapC[levelIndex][0] + 10 + i / 3 + a * 14,
						GameData.mapC[levelIndex][1] - 5 - i / 3 * 3,
						GameData.mapC[levelIndex][0] + 10 + i / 3 + a * 14,
						GameData.mapC[levelIndex][1] - 7 - i / 3 * 3,
						backgroundColor, 11);
				drawOutlineShape(GameData.mapC[levelIndex][0] + 5 + i / 3 + a * 14,
						GameData.mapC[levelIndex][1] - 5 - i / 3 * 3,
						GameData.mapC[levelIndex][0] + 7 + i / 3 + a * 14,
						GameData.mapC[levelIndex][1] - 5 - i / 3 * 3,
						backgroundColor, 11);
				drawOutlineShape(GameData.mapC[levelIndex][0] + 5 + i / 3 + a * 14,
						GameData.mapC[levelIndex][1] - 6 - i / 3 * 3,
						GameData.mapC[levelIndex][0] + 7 + i / 3 + a * 14,
						GameData.mapC[levelIndex][1] - 6 - i / 3 * 3,
						backgroundColor, 11);
			}
			// The two-pixel-wide stem is always drawn. With i = 3 and a = 1 it sits at mapC[0]+18
			// and +19, from 6 to 13 pixels above mapC[1].
			drawOutlineShape(GameData.mapC[levelIndex][0] + 6 - i / 2 * 2 + a * 14,
					GameData.mapC[levelIndex][1] - 6, GameData.mapC[levelIndex][0] + 6
							- i / 2 * 2 + a * 14,
					GameData.mapC[levelIndex][1] - 13, backgroundColor, 11);
			drawOutlineShape(GameData.mapC[levelIndex][0] + 7 - i / 2 * 2 + a * 14,
					GameData.mapC[levelIndex][1] - 6, GameData.mapC[levelIndex][0] + 7
							- i / 2 * 2 + a * 14,
					GameData.mapC[levelIndex][1] - 13, backgroundColor, 11);
		} else if (d == 2) {
			// Side 2 repeats side 1 with the axes swapped: it works from mapC[4], mapC[5], draws
			// to the right of x and moves down by a*14.
			if (i % 2 == 1) {
				drawOutlineShape(GameData.mapC[levelIndex][4] + 3,
						GameData.mapC[levelIndex][5] + 6 - i / 2 * 2 + a * 14,
						GameData.mapC[levelIndex][4] + 3,
						GameData.mapC[levelIndex][5] + 7 - i / 2 * 2 + a * 14,
						backgroundColor, 11);
				drawOutlineShape(GameData.mapC[levelIndex][4] + 4,
						GameData.mapC[levelIndex][5] + 5 - i / 2 * 2 + a * 14,
						GameData.mapC[levelIndex][4] + 4,
						GameData.mapC[levelIndex][5] + 8 - i / 2 * 2 + a * 14,
						backgroundColor, 11);
				drawOutlineShape(GameData.mapC[levelIndex][4] + 5,
						GameData.mapC[levelIndex][5] + 4 - i / 2 * 2 + a * 14,
						GameData.mapC[levelIndex][4] + 5,
						GameData.mapC[levelIndex][5] + 9 - i / 2 * 2 + a * 14,
						backgroundColor, 11);
			}
			if (i > 1) {
				drawOutlineShape(GameData.mapC[levelIndex][4] + 3 + i / 3 * 3,
						GameData.mapC[levelIndex][5] + 8 + i / 3 + a * 14,
						GameData.mapC[levelIndex][4] + 8 + i / 3 * 3,
						GameData.mapC[levelIndex][5] + 8 + i / 3 + a * 14,
						backgroundColor, 11);
				drawOutlineShape(GameData.mapC[levelIndex][4] + 4 + i / 3 * 3,
						GameData.mapC[levelIndex][5] + 9 + i / 3 + a * 14,
						GameData.mapC[levelIndex][4] + 7 + i / 3 * 3,
						GameData.mapC[levelIndex][5] + 9 + i / 3 + a * 14,
						backgroundColor, 11);
				drawOutlineShape(GameData.mapC[levelIndex][4] + 5 + i / 3 * 3,
						GameData.mapC[levelIndex][5] + 10 + i / 3 + a * 14,
						GameData.mapC[levelIndex][4] + 6 + i / 3 * 3,
						GameData.mapC[levelIndex][5] + 10 + i / 3 + a * 14,
						backgroundColor, 11);
				drawOutlineShape(GameData.mapC[levelIndex][4] + 5 + i / 3 * 3,
						GameData.mapC[levelIndex][5] + 5 + i / 3 + a * 14,
						GameData.mapC[levelIndex][4] + 5 + i / 3 * 3,
						GameData.mapC[levelIndex][5] + 7 + i / 3 + a * 14,
						backgroundColor, 11);
				drawOutlineShape(GameData.mapC[levelIndex][4] + 6 + i / 3 * 3,
						GameData.mapC[levelIndex][5] + 5 + i / 3 + a * 14,
						GameData.mapC[levelIndex][4] + 6 + i / 3 * 3,
						GameData.mapC[levelIndex][5] + 7 + i / 3 + a * 14,
						backgroundColor, 11);
			}
			drawOutlineShape(GameData.mapC[levelIndex][4] + 6,
					GameData.mapC[levelIndex][5] + 6 - i / 2 * 2 + a * 14,
					GameData.mapC[levelIndex][4] + 12, GameData.mapC[levelIndex][5]
							+ 6 - i / 2 * 2 + a * 14,
					backgroundColor, 11);
			drawOutlineShape(GameData.mapC[levelIndex][4] + 6,
					GameData.mapC[levelIndex][5] + 7 - i / 2 * 2 + a * 14,
					GameData.mapC[levelIndex][4] + 12, GameData.mapC[levelIndex][5]
							+ 7 - i / 2 * 2 + a * 14,
					backgroundColor, 11);
		} else if (d == 3) {
			// Side 3 mirrors side 1 from mapC[10], mapC[9]: it draws below y and moves left by
			// a*14, with the i shifts reversed.
			if (i % 2 == 1) {
				drawOutlineShape(GameData.mapC[levelIndex][10] - 6 + i / 2 * 2 - a * 14,
						GameData.mapC[levelIndex][9] + 3, GameData.mapC[levelIndex][10]
								- 8 + i / 2 * 2 - a * 14,
						GameData.mapC[levelIndex][9] + 3, backgroundColor, 11);
				drawOutlineShape(GameData.mapC[levelIndex][10] - 5 + i / 2 * 2 - a * 14,
						GameData.mapC[levelIndex][9] + 4, GameData.mapC[levelIndex][10]
								- 9 + i / 2 * 2 - a * 14,
						GameData.mapC[levelIndex][9] + 4, backgroundColor, 11);
				drawOutlineShape(GameData.mapC[levelIndex][10] - 4 + i / 2 * 2 - a * 14,
						GameData.mapC[levelIndex][9] + 5, GameData.mapC[levelIndex][10]
								- 10 + i / 2 * 2 - a * 14,
						GameData.mapC[levelIndex][9] + 5, backgroundColor, 11);
			}
			if (i > 1) {
				drawOutlineShape(GameData.mapC[levelIndex][10] - 8 - i / 3 - a * 14,
						GameData.mapC[levelIndex][9] + 3 + i / 3 * 3,
						GameData.mapC[levelIndex][10] - 8 - i / 3 - a * 14,
						GameData.mapC[levelIndex][9] + 8 + i / 3 * 3,
						backgroundColor, 11);
				drawOutlineShape(GameData.mapC[levelIndex][10] - 9 - i / 3 - a * 14,
						GameData.mapC[levelIndex][9] + 4 + i / 3 * 3,
						GameData.mapC[levelIndex][10] - 9 - i / 3 - a * 14,
						GameData.mapC[levelIndex][9] + 7 + i / 3 * 3,
						backgroundColor, 11);
				drawOutlineShape(GameData.mapC[levelIndex][10] - 10 - i / 3 - a * 14,
						GameData.mapC[levelIndex][9] + 5 + i / 3 * 3,
						GameData.mapC[levelIndex][10] - 10 - i / 3 - a * 14,
						GameData.mapC[levelIndex][9] + 6 + i / 3 * 3,
						backgroundColor, 11);
				drawOutlineShape(GameData.mapC[levelIndex][10] - 5 - i / 3 - a * 14,
						GameData.mapC[levelIndex][9] + 5 + i / 3 * 3,
						GameData.mapC[levelIndex][10] - 8 - i / 3 - a * 14,
						GameData.mapC[levelIndex][9] + 5 + i / 3 * 3,
						backgroundColor, 11);
				drawOutlineShape(GameData.mapC[levelIndex][10] - 5 - i / 3 - a * 14,
						GameData.mapC[levelIndex][9] + 6 + i / 3 * 3,
						GameData.mapC[levelIndex][10] - 8 - i / 3 - a * 14,
						GameData.mapC[levelIndex][9] + 6 + i / 3 * 3,
						backgroundColor, 11);
			}
			drawOutlineShape(GameData.mapC[levelIndex][10] - 6 + i / 2 * 2 - a * 14,
					GameData.mapC[levelIndex][9] + 6, GameData.mapC[levelIndex][10] - 6
							+ i / 2 * 2 - a * 14,
					GameData.mapC[levelIndex][9] + 12, backgroundColor, 11);
			drawOutlineShape(GameData.mapC[levelIndex][10] - 7 + i / 2 * 2 - a * 14,
					GameData.mapC[levelIndex][9] + 6, GameData.mapC[levelIndex][10] - 7
							+ i / 2 * 2 - a * 14,
					GameData.mapC[levelIndex][9] + 12, backgroundColor, 11);
		} else if (d == 4) {
			// Side 4 mirrors side 2 from mapC[12], mapC[15]: it draws left of x and moves up by
			// a*14.
			if (i % 2 == 1) {
				drawOutlineShape(GameData.mapC[levelIndex][12] - 3,
						GameData.mapC[levelIndex][15] - 6 + i / 2 * 2 - a * 14,
						GameData.mapC[levelIndex][12] - 3,
						GameData.mapC[levelIndex][15] - 8 + i / 2 * 2 - a * 14,
						backgroundColor, 11);
				drawOutlineShape(GameData.mapC[levelIndex][12] - 4,
						GameData.mapC[levelIndex][15] - 5 + i / 2 * 2 - a * 14,
						GameData.mapC[levelIndex][12] - 4,
						GameData.mapC[levelIndex][15] - 9 + i / 2 * 2 - a * 14,
						backgroundColor, 11);
				drawOutlineShape(GameData.mapC[levelIndex][12] - 5,
						GameData.mapC[levelIndex][15] - 4 + i / 2 * 2 - a * 14,
						GameData.mapC[levelIndex][12] - 5,
						GameData.mapC[levelIndex][15] - 10 + i / 2 * 2 - a * 14,
						backgroundColor, 11);
			}
			if (i > 1) {
				drawOutlineShape(GameData.mapC[levelIndex][12] - 3 - i / 3 * 3,
						GameData.mapC[levelIndex][15] - 8 - i / 3 - a * 14,
						GameData.mapC[levelIndex][12] - 9 - i / 3 * 3,
						GameData.mapC[levelIndex][15] - 8 - i / 3 - a * 14,
						backgroundColor, 11);
				drawOutlineShape(GameData.mapC[levelIndex][12] - 4 - i / 3 * 3,
						GameData.mapC[levelIndex][15] - 9 - i / 3 - a * 14,
						GameData.mapC[levelIndex][12] - 8 - i / 3 * 3,
						GameData.mapC[levelIndex][15] - 9 - i / 3 - a * 14,
						backgroundColor, 11);
				drawOutlineShape(GameData.mapC[levelIndex][12] - 5 - i / 3 * 3,
						GameData.mapC[levelIndex][15] - 10 - i / 3 - a * 14,
						GameData.mapC[levelIndex][12] - 7 - i / 3 * 3,
						GameData.mapC[levelIndex][15] - 10 - i / 3 - a * 14,
						backgroundColor, 11);
				drawOutlineShape(GameData.mapC[levelIndex][12] - 5 - i / 3 * 3,
						GameData.mapC[levelIndex][15] - 5 - i / 3 - a * 14,
						GameData.mapC[levelIndex][12] - 5 - i / 3 * 3,
						GameData.mapC[levelIndex][15] - 8 - i / 3 - a * 14,
						backgroundColor, 11);
				drawOutlineShape(GameData.mapC[levelIndex][12] - 6 - i / 3 * 3,
						GameData.mapC[levelIndex][15] - 5 - i / 3 - a * 14,
						GameData.mapC[levelIndex][12] - 6 - i / 3 * 3,
						GameData.mapC[levelIndex][15] - 8 - i / 3 - a * 14,
						backgroundColor, 11);
			}
			drawOutlineShape(GameData.mapC[levelIndex][12] - 6,
					GameData.mapC[levelIndex][15] - 6 + i / 2 * 2 - a * 14,
					GameData.mapC[levelIndex][12] - 13, GameData.mapC[levelIndex][15]
							- 6 + i / 2 * 2 - a * 14,
					backgroundColor, 11);
			drawOutlineShape(GameData.mapC[levelIndex][12] - 6,
					GameData.mapC[levelIndex][15] - 7 + i / 2 * 2 - a * 14,
					GameData.mapC[levelIndex][12] - 13, GameData.mapC[levelIndex][15]
							- 7 + i / 2 * 2 - a * 14,
					backgroundColor, 11);
		}
	}

	/**
	 * Copies the w by h block at (sx, sy) of img to (x, y). Drawing into bufferGraphics goes
	 * through drawImageRegion; any other g is ignored and the block goes through drawImageClipped.
	 */
	public final static void drawImage(Graphics g, Image img, int sx, int sy,
			int w, int h, int x, int y) {
		// 缓冲区绘制时按区域绘制
		if (g == bufferGraphics) {
			// drawImageRegion takes the destination first, then -2, then the source rectangle, so
			// the parameters are reordered here.
			drawImageRegion(img, x, y, -2, sx, sy, w, h);
			return;
		}
		drawImageClipped(img, sx, sy, w, h, x, y);
	}

	/**
	 * Draws a whole image at (i, j) onto screenGraphics, doing nothing for a null image.
	 * screenGraphics must already be set.
	 */
	public final static void blitImage(Image image, int i, int j) {
		if (image == null) {
			return;
		}
		// Anchor 20 is Graphics.TOP | Graphics.LEFT, so (i, j) is the image's top-left corner.
		screenGraphics.drawImage(image, i, j, 20);
	}
}
