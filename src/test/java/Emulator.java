import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Sets up MicroEmulator's default device with no window, as org.microemu.app.Headless does: an
 * EmulatorContext (NoUiDisplayComponent, J2SEInputMethod, J2SEDeviceDisplay, J2SEFontManager),
 * then Common.initParams(args, default DeviceEntry, J2SEDevice.class). device() is enough for
 * Image and Graphics; start() also runs a MIDlet (system class loader, in-memory record store).
 */
public final class Emulator {
    private static Common common;

    public static synchronized void device() {
        if (common == null) init();
    }

    /** Starts the MIDlet class (startApp runs on this thread) and gives back the MIDlet. */
    public static synchronized MIDlet start(String midletClass) {
        init("--appclassloader", "system", midletClass);
        common.initMIDlet(true);
        return MIDletBridge.getCurrentMIDlet();
    }

    private static void init(String... args) {
        System.setProperty("java.awt.headless", "true");
        List<String> params = new ArrayList<>(Arrays.asList("--rms", "memory"));
        params.addAll(Arrays.asList(args));
        common = new Common(new EmulatorContext() {
            final DisplayComponent component = new NoUiDisplayComponent();
            final InputMethod input = new J2SEInputMethod();
            final DeviceDisplay display = new J2SEDeviceDisplay(this);
            final FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return component; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            public boolean platformRequest(String url) { return false; }
        });
        common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                J2SEDevice.class);
    }

    /**
     * Presses and releases a key on the current Displayable (e.g. the game Canvas): the events go
     * through the display's event queue, and this waits until the queue has handled them.
     */
    public static void key(int keyCode) throws InterruptedException {
        DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
        access.keyPressed(keyCode);
        access.keyReleased(keyCode);
        final Object done = new Object();
        synchronized (done) {
            access.getDisplay().callSerially(() -> { synchronized (done) { done.notify(); } });
            done.wait(5000);
        }
    }
}
