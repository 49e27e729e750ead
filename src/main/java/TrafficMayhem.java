/*
 * Holds the MIDlet and exposes it through static members so other code can quit, read the version
 * or open a URL; startApp builds the MainCanvas once and shows it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TrafficMayhem
extends MIDlet {
    public static Display display = null;
    public static TrafficMayhem instance;
    public MainCanvas screen;

    public final void startApp() {
        // Display doubles as a first-start flag, so a resume after pauseApp keeps the existing
        // canvas instead of building a new one.
        if (display != null) return;
        display = Display.getDisplay(this);
        instance = this;
        this.screen = new MainCanvas();
        display.setCurrent(this.screen);
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
    }

    public static final void quit() {
        GameBase.quitRequested = true;
        instance.screen.stopSound();
        instance.notifyDestroyed();
    }

    public static final String getVersion() {
        String version;
        // Returns an empty string, not null, when the descriptor has no MIDlet-Version.
        if ((version = instance.getAppProperty("MIDlet-Version")) == null) return "";
        return version;
    }

    public static final TrafficMayhem getInstance() {
        return instance;
    }

    public static final boolean openUrl(String url) {
        try {
            instance.platformRequest(url);
            return true;
        }
        catch (Exception exception) {
            return false;
        }
    }

    static {
        instance = null;
    }
}
