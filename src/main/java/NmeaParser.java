/**
 * Reads one NMEA sentence and writes its values into a GpsFix.
 */
public final class NmeaParser {
    /**
     * Only these three sentence ids are recognized; any other id gives TYPE_INVALID.
     */
    public static int TYPE_INVALID = -1;
    public static int TYPE_RMC = 0;
    public static int TYPE_GGA = 1;
    public static int TYPE_VTG = 2;
    private String sentence;

    public NmeaParser(String sentence) {
        this.sentence = sentence;
    }

    /**
     * Re-reads field 0 on each call; parse calls it up to four times per sentence.
     */
    private int getSentenceType() {
        int result = TYPE_INVALID;
        String type = getField(0);
        if (type.equals("$GPRMC")) {
            result = TYPE_RMC;
        } else if (type.equals("$GPGGA")) {
            result = TYPE_GGA;
        } else if (type.equals("$GPVTG")) {
            result = TYPE_VTG;
        }
        return result;
    }

    /**
     * GGA sets position, satellites and time of day; RMC sets position and speed; VTG sets speed
     * only. Empty or short fields throw from parseDouble, parseInt or substring instead of
     * returning false.
     */
    public final synchronized boolean parse(GpsFix fix) {
        int intMinute;
        if (getSentenceType() == TYPE_GGA) {
            String lon = getField(4);
            // Longitude has three degree digits followed by minutes: "01030.5000" gives 10 +
            // 30.5/60 = 10.5083. Latitude below uses two degree digits.
            double longitude = Double.parseDouble(lon.substring(0, 3)) + (Double.parseDouble(lon.substring(3)) / 60.0d);
            if (getField(5).equals("W")) {
                longitude *= -1.0d;
            }
            fix.setLongitude(longitude);
            String lat = getField(2);
            double latitude = Double.parseDouble(lat.substring(0, 2)) + (Double.parseDouble(lat.substring(2)) / 60.0d);
            if (getField(3).equals("S")) {
                latitude *= -1.0d;
            }
            fix.setLatitude(latitude);
            // GGA field 7 is parsed as an integer and passed to setSatellites.
            fix.setSatellites(Integer.parseInt(getField(7)));
            String time = getField(1);
            int intHour = Integer.parseInt(time.substring(0, 2));
            intMinute = Integer.parseInt(time.substring(2, 4));
            int intSecond = Integer.parseInt(time.substring(4, 6));
            int milliSecond = 0;
            // The three digits after the point are added as milliseconds only when the time field
            // is exactly 10 characters long.
            if (time.length() == 10) {
                milliSecond = Integer.parseInt(time.substring(7, 10));
            }
            // hhmmss is turned into milliseconds since midnight: "123045.250" gives
            // 43200000+1800000+45000+250 = 45045250.
            fix.setFixTime(((((intHour * 60) * 60) * 1000) + ((intMinute * 60) * 1000) + (intSecond * 1000)) + milliSecond);
        } else if (getSentenceType() == TYPE_RMC) {
            String lon = getField(5);
            double longitude = Double.parseDouble(lon.substring(0, 3)) + (Double.parseDouble(lon.substring(3)) / 60.0d);
            if (getField(6).equals("W")) {
                longitude *= -1.0d;
            }
            fix.setLongitude(longitude);
            String lat = getField(3);
            double latitude = Double.parseDouble(lat.substring(0, 2)) + (Double.parseDouble(lat.substring(2)) / 60.0d);
            if (getField(4).equals("S")) {
                latitude *= -1.0d;
            }
            fix.setLatitude(latitude);
            // RMC speed is in knots; dividing by 0.54 gives about km/h, so 10 knots gives 18.52.
            // VTG field 7 below is used as is.
            fix.setSpeed(Double.parseDouble(getField(7)) / 0.54d);
        } else if (getSentenceType() == TYPE_VTG) {
            fix.setSpeed(Double.parseDouble(getField(7)));
        }
        if (getSentenceType() != TYPE_INVALID) {
            return true;
        }
        return false;
    }

    // Returns the comma-separated field at the given index of the sentence.
    private String getField(int index) {
        // Skips index commas from the start. If there are fewer commas, pos stops after the last
        // one, so "$GPVTG,a,b" returns "b" for index 5.
        String str = ",";
        int pos = 0;
        for (int i = 0; i < index; i++) {
            int n = this.sentence.indexOf(str, pos);
            if (n >= 0) {
                pos = n + 1;
            }
        }
        int n2 = this.sentence.indexOf(str, pos);
        if (n2 >= 0) {
            return this.sentence.substring(pos, n2);
        }
        return this.sentence.substring(pos);
    }
}
