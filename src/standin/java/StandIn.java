/*
 * Compile-time stand-in for the two GameBase members that TextBundle names (screenWidth and
 * drawTextLine), while GameBase.java stays out of the build until its GameBase.N.java pieces are
 * merged. Nothing runs it: only MainCanvas calls TextBundle's drawing methods. Delete this file and
 * src/standin/java in pom.xml when GameBase.java comes into the build.
 */
class GameBase {
    public static int screenWidth;

    public static final void drawTextLine(int x, int y, String text) {
    }
}
