/*
 * Tests the receiver configuration screen, the receiver state screen and BluetoothReceiver against
 * serial-port servers on BlueCove's emulated Bluetooth stack, plus NmeaParser on its own. start
 * runs a server on a new emulated stack that answers every connection with the same burst of
 * sentences every 300 ms, and publishes its device address through a volatile field the test
 * thread polls. Key-driven tests share the harness's canvas; the reconnect and absent-receiver
 * tests build their own BluetoothReceiver and stop it before returning.
 */
import static org.junit.Assert.*;

import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import org.junit.BeforeClass;
import org.junit.Test;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * GPS configuration and receiver state, against a receiver on BlueCove's emulated stack that
 * sends the sentences this test makes: an unknown and a malformed one, then a valid fix.
 */
public class GpsJobsTest {
    private static final String GGA = "$GPGGA,123519.00,4807.03800,N,01131.00000,E,1,08,0.9,545.4,M,46.9,M,,*69\r\n";
    private static final String RMC = "$GPRMC,123519.00,A,4807.03800,N,01131.00000,E,022.4,084.4,230394,,,A*52\r\n";
    private static RaceCanvas canvas;
    /**
     * Written by the server thread and polled by the test thread in start, so volatile makes the
     * write visible across threads.
     */
    private static volatile String address;

    @BeforeClass
    public static void start() throws Exception {
        canvas = MidletHarness.start();
        // The Runnable runs on a thread with its own emulated stack, so the server is a separate
        // device that the canvas's search can find.
        EmulatorTestsHelper.runNewEmulatorStack(new Runnable() {
            public void run() {
                try {
                    LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
                    address = LocalDevice.getLocalDevice().getBluetoothAddress();
                    StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open(
                        "btspp://localhost:" + new UUID(0x1101) + ";name=GPS");
                    while (true) {
                        StreamConnection connection = notifier.acceptAndOpen();
                        try {
                            OutputStream out = connection.openOutputStream();
                            while (true) {
                                // Each burst leads with a blank line, a sentence of an unknown
                                // type and a GGA too short to read, before the valid pair.
                                out.write(("\r\n$GPXYZ,1,2*4F\r\n$GPGGA,12,x*2D\r\n" + GGA + RMC).getBytes());
                                out.flush();
                                Thread.sleep(300);
                            }
                        } catch (Exception closed) {
                            // A write fails once the client closes the link; closing here and
                            // looping back to acceptAndOpen readies the server for the next
                            // connection.
                            connection.close();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        while (address == null) Thread.sleep(50);
    }

    private static void waitFor(String field, Object owner, boolean value) throws Exception {
        // Polls up to 300 times 100 ms, 30 seconds, and returns without failing on time-out,
        // leaving the assertions that follow to catch it; a null field never equals the Boolean.
        for (int i = 0; i < 300 && !Boolean.valueOf(value).equals(MidletHarness.field(owner, field)); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void configureFindsSelectsAndRemembersTheReceiver() throws Exception {
        MidletHarness.keys(MidletHarness.SOFT_LEFT, MidletHarness.RIGHT, MidletHarness.RIGHT,
            MidletHarness.DOWN, MidletHarness.FIRE);
        assertEquals(3, MidletHarness.screen());
        MidletHarness.keys(MidletHarness.UP, MidletHarness.FIRE);
        Thread.sleep(1000);
        // discovery becomes null when the search ends; this waits up to 30 more seconds after the
        // first second.
        for (int i = 0; i < 300 && MidletHarness.field(canvas.getScreen(3), "discovery") != null; i++) {
            Thread.sleep(100);
        }
        assertEquals(address, canvas.driver.address);
        // Fire on the receiver opens its state screen.
        MidletHarness.keys(MidletHarness.DOWN, MidletHarness.DOWN, MidletHarness.FIRE);
        assertEquals(4, MidletHarness.screen());
        assertSame(canvas.driver, ((NumberEncoder) canvas.getScreen(4)).receiver);
        MidletHarness.keys(MidletHarness.SOFT_RIGHT);
        assertEquals(3, MidletHarness.screen());

        // Remembered: the next start has the receiver; not remembered: none.
        canvas.driver.saveSettings();
        // A fresh receiver whose constructor address remains when nothing is remembered, as the
        // last assertion shows.
        BluetoothReceiver next = new BluetoothReceiver("Unnamed", "000000000000");
        next.loadSettings();
        assertEquals(address, next.address);
        // After these two keys the main screen shows and the next save stores no address, so the
        // fresh receiver keeps its constructor value.
        MidletHarness.keys(MidletHarness.SOFT_LEFT, MidletHarness.SOFT_RIGHT);
        assertEquals(0, MidletHarness.screen());
        canvas.driver.saveSettings();
        next.loadSettings();
        assertEquals("000000000000", next.address);
        // Turns remembering back on for the tests that follow, which share the canvas.
        BluetoothReceiver.setRememberDefault(true);
    }

    @Test
    public void searchThatCannotStartReturnsToTheList() throws Exception {
        // Bluetooth is busy with another inquiry.
        DiscoveryListener other = new DiscoveryListener() {
            public void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) { }
            public void inquiryCompleted(int type) { }
            public void servicesDiscovered(int transaction, ServiceRecord[] records) { }
            public void serviceSearchCompleted(int transaction, int response) { }
        };
        DiscoveryAgent agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
        // startInquiry returns true, so an inquiry is now running and the configuration screen's
        // own search cannot start while it lasts.
        assertTrue(agent.startInquiry(DiscoveryAgent.GIAC, other));
        MidletHarness.keys(MidletHarness.SOFT_LEFT, MidletHarness.RIGHT, MidletHarness.RIGHT,
            MidletHarness.DOWN, MidletHarness.FIRE);
        MidletHarness.keys(MidletHarness.UP, MidletHarness.FIRE);
        Thread.sleep(1000);
        agent.cancelInquiry(other);
        // state 0 is the receiver list the screen falls back to when the search fails to start.
        assertEquals(0, MidletHarness.field(canvas.getScreen(3), "state"));
        MidletHarness.keys(MidletHarness.SOFT_RIGHT);
        assertEquals(0, MidletHarness.screen());
    }

    @Test
    public void stateScreenStartsReceivingAndStops() throws Exception {
        // A receiver that points straight at the server from start, so no search is needed.
        canvas.driver = new BluetoothReceiver("GPS", address);
        MidletHarness.keys(MidletHarness.SOFT_LEFT, MidletHarness.RIGHT, MidletHarness.RIGHT,
            MidletHarness.DOWN, MidletHarness.DOWN, MidletHarness.FIRE);
        assertEquals(4, MidletHarness.screen());
        MidletHarness.keys(MidletHarness.SOFT_LEFT);
        waitFor("receiving", canvas.driver, true);
        BluetoothReceiver gps = canvas.driver;
        // speedSet comes from the RMC, last in each burst, so once it is up the GGA before it has
        // been read too; this waits up to 5 seconds.
        for (int i = 0; i < 100 && !gps.speedSet; i++) Thread.sleep(50);
        assertTrue(gps.isConnected());
        assertTrue(gps.receiving);
        // The unknown and malformed sentences were passed over; the fix reads as sent.
        assertEquals(11.0 + 31.0 / 60.0, gps.longitude, 1e-9);
        assertEquals(48.0 + 7.038 / 60.0, gps.latitude, 1e-9);
        assertEquals(8, gps.satellites);
        // 12 h 35 min 19 s is 45319 s, or 45,319,000 ms.
        assertEquals((12 * 3600 + 35 * 60 + 19) * 1000, gps.fixTime);
        // The RMC speed is in knots; 22.4 divided by 0.54 is about 41.48.
        assertEquals(22.4 / 0.54, gps.speed, 1e-9);
        MidletHarness.keys(MidletHarness.SOFT_LEFT);
        assertFalse(gps.running);
        assertFalse(gps.isConnected());
        MidletHarness.keys(MidletHarness.SOFT_RIGHT);
    }

    @Test
    public void fixesReadAsReceiversWriteThem() {
        GpsFix gga = new GpsFix();
        // S and W give negative degrees: 15112.00000 W is -(151 + 12/60) and 3352.00000 S is -(33
        // + 52/60), for both sentence types.
        new NmeaParser("$GPGGA,123519.00,3352.00000,S,15112.00000,W,1,08,0.9,5.0,M,20.0,M,,*00").parse(gga);
        GpsFix rmc = new GpsFix();
        new NmeaParser("$GPRMC,123519.00,A,3352.00000,S,15112.00000,W,010.0,084.4,230394,,,A*00").parse(rmc);
        for (GpsFix fix : new GpsFix[] { gga, rmc }) {
            assertEquals(-(151.0 + 12.0 / 60.0), fix.longitude, 1e-9);
            assertEquals(-(33.0 + 52.0 / 60.0), fix.latitude, 1e-9);
        }
        // Four decimals of minutes and three of seconds.
        GpsFix fix = new GpsFix();
        new NmeaParser("$GPGGA,123519.123,4807.0380,N,01131.0000,E,1,08,0.9,545.4,M,46.9,M,,*00").parse(fix);
        // 123519.123 carries milliseconds: 45,319,000 + 123 = 45,319,123.
        assertEquals((12 * 3600 + 35 * 60 + 19) * 1000 + 123, fix.fixTime);
        // The RMC parsed into the same fix, with four decimals of minutes, gives the same position
        // as the five-decimal one above.
        new NmeaParser("$GPRMC,123519.123,A,4807.0380,N,01131.0000,E,022.4,084.4,230394,,,A*00").parse(fix);
        assertEquals(11.0 + 31.0 / 60.0, fix.longitude, 1e-9);
        assertEquals(48.0 + 7.038 / 60.0, fix.latitude, 1e-9);
    }

    @Test
    public void droppedLinkIsOpenedAgain() throws Exception {
        // The receiver closes the link a second after each fix; it is opened again.
        final AtomicInteger accepted = new AtomicInteger();
        // A one-element array lets the anonymous Runnable hand its address out; the test thread
        // polls it.
        final String[] server = new String[1];
        Thread stack = EmulatorTestsHelper.runNewEmulatorStack(new Runnable() {
            public void run() {
                try {
                    StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open(
                        "btspp://localhost:" + new UUID(0x1101) + ";name=GPS");
                    server[0] = LocalDevice.getLocalDevice().getBluetoothAddress();
                    // Two connections are served, the second only if the receiver reconnects after
                    // the first drop.
                    while (accepted.get() < 2) {
                        StreamConnection connection = notifier.acceptAndOpen();
                        accepted.incrementAndGet();
                        OutputStream out = connection.openOutputStream();
                        out.write((GGA + RMC).getBytes());
                        out.flush();
                        // One burst, then a second of silence before this side closes the link.
                        Thread.sleep(1000);
                        out.close();
                        connection.close();
                    }
                    // The device goes, so later searches do not find it.
                    notifier.close();
                    BlueCoveImpl.shutdownThreadBluetoothStack();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        while (server[0] == null) Thread.sleep(50);
        BluetoothReceiver gps = new BluetoothReceiver("GPS", server[0]);
        gps.start();
        for (int i = 0; i < 100 && accepted.get() < 2; i++) Thread.sleep(100);
        gps.stop();
        assertEquals(2, accepted.get());
        stack.join(5000);
    }

    @Test
    public void receiverThatIsNotThereStaysConnecting() throws Exception {
        // An address that no server in this test has.
        BluetoothReceiver gone = new BluetoothReceiver("Gone", "0B10000000FF");
        gone.start();
        Thread.sleep(2000);
        assertTrue(gone.running);
        assertFalse(gone.isConnected());
        assertFalse(gone.receiving);
        // Stopped and started again at once, the first worker ends; stopped, the second ends.
        Thread first = (Thread) MidletHarness.field(gone, "thread");
        gone.stop();
        gone.start();
        first.join(5000);
        assertFalse(first.isAlive());
        Thread second = (Thread) MidletHarness.field(gone, "thread");
        gone.stop();
        second.join(5000);
        assertFalse(second.isAlive());
    }
}
