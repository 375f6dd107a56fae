package unnamed;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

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

import MR.MyMIDlet;

/**
 * Starts MR.MyMIDlet in MicroEmulator's headless device, set up as org.microemu.app.Headless does
 * it, and drives the game canvas through its keys while its own thread runs the game.
 */
final class Host implements EmulatorContext {

    /**
     * Soft key codes are fixed, while the arrow codes come from the canvas in start().
     */
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    /** The key codes of the arrows on this device, known once the MIDlet runs. */
    static int up;
    static int down;
    static int left;
    static int right;

    /** The URL the MIDlet handed to the host, if any. */
    static volatile String requested;

    /**
     * Set once the display shows the game canvas.
     */
    static TowerDefenseCanvas canvas;

    /**
     * These are handed to the emulator through the EmulatorContext getters below; this display
     * component draws to no window.
     */
    private final DisplayComponent displayComponent = new NoUiDisplayComponent();
    private final InputMethod inputMethod = new J2SEInputMethod();
    private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
    private final FontManager fontManager = new J2SEFontManager();

    /**
     * Starts the MIDlet and waits for its title screen.
     */
    static void start() {
        List<String> args = new ArrayList<String>();
        // The MIDlet is loaded with the system class loader, so the tests read the same static
        // fields the game writes.
        args.add("--usesystemclassloader");
        args.add("--resizableDevice");
        // The screen is 240 x 320, matching the images painted in the tests.
        args.add("240");
        args.add("320");
        args.add("MR.MyMIDlet");
        Common emulator = new Common(new Host());
        emulator.initParams(args, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        emulator.initMIDlet(true);
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s. If no canvas appears, the next line throws.
        while (canvas == null && System.currentTimeMillis() < end) {
            canvas = (TowerDefenseCanvas) Display.getDisplay(MyMIDlet.instance).getCurrent();
            sleep(10);
        }
        // Arrow key codes depend on the device, so they are asked of the canvas.
        up = canvas.getKeyCode(Canvas.UP);
        down = canvas.getKeyCode(Canvas.DOWN);
        left = canvas.getKeyCode(Canvas.LEFT);
        right = canvas.getKeyCode(Canvas.RIGHT);
        waitFor("gameState", 0);
    }

    /**
     * Starts the MIDlet, turns sound on and goes on to the main menu.
     */
    static void startToMenu() {
        start();
        // SOFT_LEFT turns sound on (soundChoice 0). At gameState 2 any key, here NUM0, goes on to
        // the menu.
        press(SOFT_LEFT);
        waitFor("gameState", 2);
        press(Canvas.KEY_NUM0);
        waitFor("gameState", 3);
    }

    /**
     * Presses a key and holds it until the game has taken it, or for 300 ms, then lets it go and
     * waits while the game runs a fade or loading.
     */
    static void press(int keyCode) {
        // The game reads keys on its own thread. The key stays down until pendingKey reads 0 or
        // 300 ms pass, so that the press is taken before release.
        canvas.keyPressed(keyCode);
        long end = System.currentTimeMillis() + 300;
        while (get("pendingKey") != 0 && System.currentTimeMillis() < end) {
            sleep(5);
        }
        canvas.keyReleased(keyCode);
        // The 100 ms pauses let a state change start before the wait and settle after it. The wait
        // lasts at most 10 s and ends early once running is false, for example after the MIDlet
        // has ended.
        sleep(100);
        end = System.currentTimeMillis() + 10000;
        while ((get("gameState") == 100 || get("gameState") == 6)
                && (Boolean) read(TowerDefenseCanvas.class, null, "running")
                && System.currentTimeMillis() < end) {
            sleep(10);
        }
        sleep(100);
    }

    /**
     * Each key gets a full press, with all its waits, before the next one.
     */
    static void press(int... keyCodes) {
        for (int keyCode : keyCodes) {
            press(keyCode);
        }
    }

    /**
     * Reads a static int field of the canvas.
     */
    static int get(String name) {
        // A null target reads a static field, and the unboxing fails if the field is not an int.
        return (Integer) read(TowerDefenseCanvas.class, null, name);
    }

    /**
     * Reads a field of any access level. Reflection failures become an AssertionError so that they
     * fail the test.
     */
    static Object read(Class<?> type, Object target, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Writes a field by reflection; the value has to fit the field's type.
     */
    static void write(Class<?> type, Object target, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits up to 10 s for a static int field of the canvas to take a value.
     */
    static void waitFor(String name, int value) {
        long end = System.currentTimeMillis() + 10000;
        // The message gives the value found at the timeout.
        while (get(name) != value) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(name + " is " + get(name) + ", not " + value);
            }
            sleep(10);
        }
    }

    /**
     * True once the MIDlet has ended and the host has taken the screen back.
     */
    static boolean ended() {
        long end = System.currentTimeMillis() + 5000;
        // The current MIDlet changes once this one has ended; this polls for up to 5 s.
        while (MIDletBridge.getCurrentMIDlet() == MyMIDlet.instance
                && System.currentTimeMillis() < end) {
            sleep(10);
        }
        return MIDletBridge.getCurrentMIDlet() != MyMIDlet.instance;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt fails the test.
            throw new AssertionError(e);
        }
    }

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
        return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
    }

    /**
     * Nothing is opened; only the URL is kept for the tests to compare.
     */
    public boolean platformRequest(String url) {
        requested = url;
        return false;
    }
}
