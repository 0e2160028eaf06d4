import java.io.OutputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * Stand-in for the Bluetooth GPS receiver (a device): an emulated device on BlueCove's emulated
 * stack that serves NMEA 0183 (GGA and RMC, with checksums, lines ending CR LF) on btspp channel 1,
 * one fix a second, for a vehicle driving round a circle. Position, speed and time of day are
 * computed from the clock. The circle is set with -Dgps.latitude, -Dgps.longitude (centre, degrees
 * north and east), -Dgps.radius (metres) and -Dgps.speed (km/h).
 *
 * main starts the emulated stack and this device, gives the MIDlet's threads a device of their
 * own on the same stack, then hands its arguments to MicroEmulator's org.microemu.app.Main.
 */
public final class GpsReceiverStandIn implements Runnable {
    private final double latitude = Double.parseDouble(System.getProperty("gps.latitude", "48.137"));
    private final double longitude = Double.parseDouble(System.getProperty("gps.longitude", "11.575"));
    private final double radius = Double.parseDouble(System.getProperty("gps.radius", "100"));
    private final double speed = Double.parseDouble(System.getProperty("gps.speed", "60"));

    public static void main(String[] args) throws Exception {
        EmulatorTestsHelper.startInProcessServer();
        EmulatorTestsHelper.runNewEmulatorStack(new GpsReceiverStandIn());
        EmulatorTestsHelper.useThreadLocalEmulator();
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
        org.microemu.app.Main.main(args);
    }

    public void run() {
        try {
            LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
            StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open(
                "btspp://localhost:" + new UUID(0x1101) + ";name=GPS");
            while (true) {
                StreamConnection connection = notifier.acceptAndOpen();
                try {
                    OutputStream out = connection.openOutputStream();
                    while (true) {
                        long now = System.currentTimeMillis();
                        out.write(sentences(now / 1000 * 1000).getBytes("US-ASCII"));
                        out.flush();
                        Thread.sleep(1000 - now % 1000);
                    }
                } catch (Exception closed) {
                    connection.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** The GGA and RMC sentences of the fix at the given time. */
    String sentences(long time) {
        double metresPerSecond = speed / 3.6;
        double angle = metresPerSecond * (time / 1000.0) / radius;
        double north = radius * Math.sin(angle);
        double east = radius * Math.cos(angle);
        double lat = latitude + north / 111320.0;
        double lon = longitude + east / (111320.0 * Math.cos(Math.toRadians(latitude)));
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(time);
        String clock = two(utc.get(Calendar.HOUR_OF_DAY)) + two(utc.get(Calendar.MINUTE))
            + two(utc.get(Calendar.SECOND)) + ".00";
        String position = degrees(lat, 2) + "," + (lat < 0 ? "S" : "N") + ","
            + degrees(lon, 3) + "," + (lon < 0 ? "W" : "E");
        String knots = String.format(Locale.US, "%.1f", speed / 1.852);
        String date = two(utc.get(Calendar.DAY_OF_MONTH)) + two(utc.get(Calendar.MONTH) + 1)
            + two(utc.get(Calendar.YEAR) % 100);
        return sentence("GPGGA," + clock + "," + position + ",1,08,0.9,520.0,M,47.0,M,,")
            + sentence("GPRMC," + clock + ",A," + position + "," + knots + ",0.0," + date + ",,,A");
    }

    private static String sentence(String body) {
        int checksum = 0;
        for (int i = 0; i < body.length(); i++) {
            checksum ^= body.charAt(i);
        }
        return "$" + body + "*" + String.format(Locale.US, "%02X", checksum) + "\r\n";
    }

    /** Degrees as NMEA writes them: whole degrees with the given digits, then minutes. */
    private static String degrees(double value, int digits) {
        value = Math.abs(value);
        int whole = (int) value;
        String minutes = String.format(Locale.US, "%08.5f", (value - whole) * 60.0);
        String text = "" + whole;
        while (text.length() < digits) {
            text = "0" + text;
        }
        return text + minutes;
    }

    private static String two(int value) {
        return value < 10 ? "0" + value : "" + value;
    }
}
