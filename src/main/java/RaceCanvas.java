/*
 * Runs the game loop that owns all screens, the key state and the persisted settings objects. The
 * constructor loads each settings object and builds one screen per screen constant. run then
 * repeats: refresh the backlight, update keys, let the current screen handle input, paint and
 * flush. A screen change is requested by setting pending and is applied after that frame is shown;
 * restoreScreen goes back to the screen last left. runModal runs a separate loop for a modal
 * dialog, and shutdown saves the settings and ends run, which then quits the midlet.
 */
import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.GameCanvas;

public final class RaceCanvas extends GameCanvas implements Runnable {
    public static int versionMajor = 1;
    public static int versionMinor = 0;
    public static String serialTag = "M70228";
    public static String serialKey = "YOUR_SERIAL_KEY";
    /**
     * Size of the screens array; each screen constant below is an index into it.
     */
    public static int screenCount = 14;
    public static int screenZero = 0;
    public static int screenOne = 1;
    public static int screenTwo = 2;
    public static int screenThree = 3;
    public static int screenFour = 4;
    public static int screenFive = 5;
    public static int screenSix = 6;
    public static int screenSeven = 7;
    public static int screenEight = 8;
    public static int screenNine = 9;
    public static int screenTen = 10;
    public static int screenEleven = 11;
    public static int screenTwelve = 12;
    public static int screenThirteen = 13;
    private GPSLapTimingMidlet midlet;
    public KeyState keys;
    private Screen[] screens;
    private int current;
    private int previous;
    /**
     * -1 means no screen change is requested; any other value is the index to switch to at the end
     * of the current frame.
     */
    public int pending;
    /**
     * False on the first frame after a switch, so a new screen is painted once before it reads any
     * input.
     */
    private boolean started;
    private boolean stopped;
    /**
     * Holds the time of the last backlight refresh, set only by keepLightOn.
     */
    private long lastActivity;
    public BluetoothReceiver driver;
    public SessionSettings timer;
    public RaceState raceState;
    public Settings settings;
    private static RaceCanvas instance = null;

    public RaceCanvas(GPSLapTimingMidlet midlet) {
        super(false);
        // Stores the object being built so getInstance can return it; it returns null before this
        // constructor runs.
        instance = this;
        this.midlet = midlet;
        setFullScreenMode(true);
        this.keys = new KeyState();
        this.driver = new BluetoothReceiver("Unnamed", "000000000000");
        this.driver.loadSettings();
        this.timer = new SessionSettings();
        this.timer.loadSettings();
        this.raceState = new RaceState();
        this.raceState.load();
        this.settings = new Settings();
        this.settings.load();
        this.screens = new Screen[screenCount];
        this.screens[screenZero] = new MainMenuScreen(this);
        this.screens[screenOne] = new LapTimesScreen(this);
        this.screens[screenTwo] = new LapTimerScreen(this);
        this.screens[screenThree] = new DeviceSearchPage(this);
        this.screens[screenFour] = new NumberEncoder(this);
        this.screens[screenFive] = new AboutScreen(this);
        this.screens[screenSix] = new TrackEditor(this);
        this.screens[screenSeven] = new TrackSelectScreen(this);
        this.screens[screenEight] = new CompetitorScreen(this);
        this.screens[screenNine] = new SessionSettingsScreen(this);
        this.screens[screenTen] = new FileExplorerScreen(this);
        this.screens[screenEleven] = new PreferencesScreen(this);
        this.screens[screenTwelve] = new ResultsScreen(this);
        this.screens[screenThirteen] = new RecordsScreen(this);
        this.current = screenZero;
        this.pending = -1;
        this.started = false;
        this.stopped = false;
        this.lastActivity = System.currentTimeMillis();
    }

    public static RaceCanvas getInstance() {
        return instance;
    }

    public void run() {
        // Only the starting screen is reset here; later screens are reset when the loop switches
        // to them.
        this.screens[this.current].reset();

        while (!this.stopped) {
            keepLightOn();
            this.keys.update();
            if (this.started) {
                this.screens[this.current].handleInput();
            }

            // When the screen just requested a switch, the old screen is not painted again, but
            // the buffer is still flushed.
            if (this.pending == -1) {
                this.screens[this.current].paint(getGraphics());
                this.started = true;
            }

            flushGraphics();

            // Switch to the requested screen after the frame is shown
            if (this.pending > -1) {
                // The order matters: the old screen is hidden, remembered in previous for
                // restoreScreen, and only then is the new one reset.
                this.screens[this.current].onHide();
                this.previous = this.current;
                this.current = this.pending;
                this.screens[this.current].reset();
                this.pending = -1;
                this.started = false;
            }
        }

        this.screens[this.current].onHide();
        this.midlet.quit();
    }

    /**
     * Loops until handleInput returns a non-zero code and returns that code, so the result is
     * never 0.
     */
    public int runModal(ModalScreen screen) {
        screen.reset();
        boolean first = false;
        int result = 0;

        while (result == 0) {
            keepLightOn();
            this.keys.update();

            // The first pass only paints, so the dialog appears before any input is read.
            if (first) {
                result = screen.handleInput();
            }

            screen.paint(getGraphics());
            first = true;
            flushGraphics();
        }

        return result;
    }

    public void restoreScreen() {
        // previous holds only one step, so calling this twice in a row moves back and forth
        // between the same two screens.
        this.pending = this.previous;
    }

    public final void shutdown() {
        this.settings.save();
        this.timer.saveSettings();
        this.driver.saveSettings();
        // The loop in run exits at its next check, then hides the current screen and calls
        // midlet.quit.
        this.stopped = true;
    }

    /**
     * If raceState is not complete, flag is 1: durationMinutes is set to 5 and 5 is returned
     * whatever the index. If it is complete, the result is durationMinutes plus index, for example
     * 20 + 3 = 23, or just durationMinutes when needsRegistration is true.
     */
    public int computeOffset(int index) {
        int flag;
        if (this.raceState.isComplete()) {
            flag = 0;
        } else {
            flag = 1;
        }

        int offset = flag * (screenTwo + screenThree);

        if (flag + screenOne == screenTwo) {
            this.timer.durationMinutes = screenOne + screenFour;
        }

        return offset > 0 ? offset + index * (1 - flag)
                          : this.timer.durationMinutes + index * (1 - (this.raceState.needsRegistration() ? 1 : flag));
    }

    public Screen getScreen(int index) {
        return this.screens[index];
    }

    public void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);
        int key = -1;

        if (gameAction == Canvas.LEFT) key = KeyState.KEY_LEFT;
        if (gameAction == Canvas.RIGHT) key = KeyState.KEY_RIGHT;
        if (gameAction == Canvas.UP) key = KeyState.KEY_UP;
        if (gameAction == Canvas.DOWN) key = KeyState.KEY_DOWN;
        if (gameAction == Canvas.FIRE) key = KeyState.KEY_FIRE;
        // Key codes -6 and -7 are mapped to the left and right soft keys; any other key stays at
        // -1 and is not queued.
        if (keyCode == -6) key = KeyState.KEY_SOFT_LEFT;
        if (keyCode == -7) key = KeyState.KEY_SOFT_RIGHT;

        if (key > -1) {
            this.keys.queuePress(key);
        }
    }

    public void keyReleased(int keyCode) {
        int gameAction = getGameAction(keyCode);
        int key = -1;

        if (gameAction == Canvas.LEFT) key = KeyState.KEY_LEFT;
        if (gameAction == Canvas.RIGHT) key = KeyState.KEY_RIGHT;
        if (gameAction == Canvas.UP) key = KeyState.KEY_UP;
        if (gameAction == Canvas.DOWN) key = KeyState.KEY_DOWN;
        if (gameAction == Canvas.FIRE) key = KeyState.KEY_FIRE;
        if (keyCode == -6) key = KeyState.KEY_SOFT_LEFT;
        if (keyCode == -7) key = KeyState.KEY_SOFT_RIGHT;

        if (key > -1) {
            this.keys.queueRelease(key);
        }
    }

    public long getAdjustedTime() {
        long time = 0L;
        int length = this.screens.length;

        // The array always has screenCount entries, so time is the current clock reading.
        if (length == screenCount) {
            time = System.currentTimeMillis();
        }

        // Within five minutes of the last light refresh the plain time is returned; after a longer
        // gap the current screen index is added, for example 2 ms on screen two.
        if (time - this.lastActivity < 300000L) {
            return time;
        }

        return time + (long) this.current;
    }

    // Periodically re-enables the backlight so it does not switch off while timing
    private void keepLightOn() {
        if (System.currentTimeMillis() - this.lastActivity > 7000L) {
            // Light 0 is set to level 100 at most once every seven seconds, checked from both
            // loops.
            DeviceControl.setLights(0, 100);
            this.lastActivity = getAdjustedTime();
        }
    }
}
