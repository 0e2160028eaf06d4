import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * Starts GPSLapTimingMidlet in MicroEmulator without a window, on BlueCove's emulated stack, and
 * drives its RaceCanvas with key events as the phone's keys give them.
 */
public final class MidletHarness {
    public static final int LEFT = -100, RIGHT = -101, UP = -102, DOWN = -103, FIRE = -104;
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;
    private static RaceCanvas canvas;

    public static synchronized RaceCanvas start() throws Exception {
        if (canvas == null) {
            System.setProperty("java.awt.headless", "true");
            EmulatorTestsHelper.startInProcessServer();
            EmulatorTestsHelper.useThreadLocalEmulator();
            BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
            org.microemu.app.Headless.main(new String[] {"--appclassloader", "system",
                "--device", "org/microemu/device/large/device.xml", "GPSLapTimingMidlet"});
            for (int i = 0; i < 100 && (RaceCanvas.getInstance() == null || screen() != 0); i++) {
                Thread.sleep(100);
            }
            canvas = RaceCanvas.getInstance();
            pause();
        }
        return canvas;
    }

    /** Presses and releases the keys one after the other, a few frames apart. */
    public static void keys(int... keys) throws Exception {
        for (int key : keys) {
            int code = key;
            if (key == LEFT) code = canvas.getKeyCode(Canvas.LEFT);
            if (key == RIGHT) code = canvas.getKeyCode(Canvas.RIGHT);
            if (key == UP) code = canvas.getKeyCode(Canvas.UP);
            if (key == DOWN) code = canvas.getKeyCode(Canvas.DOWN);
            if (key == FIRE) code = canvas.getKeyCode(Canvas.FIRE);
            canvas.keyPressed(code);
            canvas.keyReleased(code);
            waitForFrame("pressQueue");
            frames();
        }
    }

    /**
     * Waits for two more frames to start, so the last one has finished: a release of a key that
     * is not held changes nothing and marks a frame.
     */
    public static void frames() throws Exception {
        for (int frame = 0; frame < 2; frame++) {
            canvas.keys.queueRelease(KeyState.KEY_COUNT - 1 - frame);
            waitForFrame("releaseQueue");
        }
    }

    private static void waitForFrame(String queueName) throws Exception {
        boolean[] queue = (boolean[]) field(canvas.keys, queueName);
        for (int i = 0; i < 4000; i++) {
            boolean queued = false;
            for (int k = 0; k < queue.length; k++) queued |= queue[k];
            if (!queued || (Boolean) field(canvas, "stopped")) return;
            Thread.sleep(5);
        }
        throw new IllegalStateException("The main loop takes no more keys.");
    }

    public static void pause() throws Exception {
        Thread.sleep(150);
    }

    /** The index of the screen the canvas shows. */
    public static int screen() throws Exception {
        return (Integer) field(RaceCanvas.getInstance(), "current");
    }

    public static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
