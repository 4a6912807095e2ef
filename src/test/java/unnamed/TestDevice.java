/*
 * Sets up a headless MicroEmulator once per JVM and builds games on it for the tests. init builds
 * an emulator context with a no-UI display and J2SE input, display and fonts, registers the
 * default device, then makes a GameMidlet the current MIDlet. game() calls init before each new
 * GameRoot, so the emulator is ready whenever the game runs onInit.
 */
package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * The headless MicroEmulator device the tests run on, set up once, with a current MIDlet as the
 * host has one.
 */
final class TestDevice {

    /**
     * Set only after init finishes, so later calls return at once; synchronized keeps two threads
     * from setting up twice.
     */
    private static boolean ready;

    private TestDevice() {
    }

    static synchronized void init() {
        if (ready) return;
        // Set before any emulator class is built, so AWT runs without a display.
        System.setProperty("java.awt.headless", "true");
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                // Resources come from the test classpath through this class's loader.
                return TestDevice.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                // Requests to open URLs are refused by returning false.
                return false;
            }
        };
        // Empty parameter list; the default device description is loaded from the emulator's
        // bundled device.xml.
        new Common(context).initParams(new ArrayList(),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        MIDletBridge.setCurrentMIDlet(new GameMidlet());
        ready = true;
    }

    /**
     * A game as onInit leaves it, on the splash screen; its loop thread is not started, the test
     * drives it.
     */
    static GameRoot game() {
        init();
        GameRoot game = new GameRoot();
        game.onInit();
        return game;
    }
}
